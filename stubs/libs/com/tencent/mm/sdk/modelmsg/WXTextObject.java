package com.tencent.mm.sdk.modelmsg;

// Stand-in for the WeChat SDK's WXTextObject (WeChat is a host app; no registry serves its SDK):
// the text of a message to share.

public class WXTextObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
