package com.dorvebex.event;

/**
 * Each constant carries no data; which constant arrives is the whole message.
 */
public enum ChangeVPEvent {
	
	WANT_TO_REPORT_EVENT, // 跳转到快速举报
	NEARBY_EVENT, // 查看附近案件
	REFRESH_NEARBY  //刷新附近案件列表

}
