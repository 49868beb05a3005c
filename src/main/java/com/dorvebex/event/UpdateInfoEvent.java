/*
 * Single-value event marking that the user's basic profile information changed.
 */
package com.dorvebex.event;

public enum UpdateInfoEvent {
	
	SETINFO //设置基本资料发生改变
}
