package com.dorvebex.event;

/**
 * Each constant names the screen to close; no payload goes with it.
 */
public enum CloseEvent {

	CLOSE_FASTINFORM, // 关闭快速举报

	CLOSE_LOGIN // 关闭登录
}
