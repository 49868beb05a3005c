package com.dorvebex.event;

/**
 * EventRegisterFragment posts sjdjLast and sjdjNext on the default EventBus to move between form
 * pages.
 */
public enum InformEvent {
	
	sjdjLast, //事件登记上一页
	sjdjNext, //事件登记下一页
	tjfjLast, //添加附件上一页
	tjfjNext, //添加附件下一页
	jbcg, //举报成功
}
