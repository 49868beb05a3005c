package com.tencent.mm.sdk.modelmsg;

// Stand-in for the WeChat SDK's WXMediaMessage (WeChat is a host app; no registry serves its
// SDK): a message to share, with its text object.

public class WXMediaMessage {
	public String description;
	public WXTextObject mediaObject;
}
