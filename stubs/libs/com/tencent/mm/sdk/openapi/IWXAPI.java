package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's IWXAPI (WeChat is a host app; no registry serves its SDK).

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
