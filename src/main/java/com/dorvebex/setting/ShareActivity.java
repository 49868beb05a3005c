/*
 * Share screen that sends a text with the app's download link to a chat or the timeline through
 * the IWXAPI client, or into an SMS draft. InitView registers the IWXAPI with APP_ID and starts
 * CheckDownloadUrl. That method posts the same version request as the settings screen and stores
 * the returned url in downloadURl. Each share method appends downloadURl to the share_content
 * string, so a share made before the response arrives, or after a failed one, ends with the text
 * null.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {
  private IWXAPI api;
  /**
   * Holds the result of the last isWXAppInstalledAndSupported call.
   */
  private boolean isWXinstalled;
  private String APP_ID = "YOUR_WECHAT_APP_ID";
  private String downloadURl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_layout);
    InitView();
  }

  private void InitView() {
    ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.share_to_friend);
    findViewById(R.id.img_back).setOnClickListener(this);
    findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);

    findViewById(R.id.layout_friend).setOnClickListener(this);
    findViewById(R.id.layout_weibo).setOnClickListener(this);
    findViewById(R.id.layout_timeline).setOnClickListener(this);
    findViewById(R.id.layout_qZone).setOnClickListener(this);

    // Created and registered in each onCreate, before any click can reach sendReq.
    api = WXAPIFactory.createWXAPI(this, APP_ID, false);
    api.registerApp(APP_ID);

    CheckDownloadUrl();
  }

  private void CheckDownloadUrl() {
    JSONObject jo = new JSONObject();
    try {
      jo.put("appname", "lujiatongpublic");
      jo.put("apptype", "android");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    StringEntity entity = null;
    try {
      entity = new StringEntity(jo.toString(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(),
        MyApplication.url + "/api/base/app/version", entity, MyApplication.contentType,
        new TextHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, String responseString) {
            System.out.println(responseString);
            MyResponse response = MyResponse.parse(responseString);
            // Status 1 means success, and only then is the url read; other statuses toast the
            // server message.
            if (response.getStatus() == 1) {
              try {
                downloadURl = response.getData().getString("url");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }

          }

          // Failure is silent, with no toast, and downloadURl stays null.
          @Override
          public void onFailure(int statusCode, Header[] headers, String responseString,
              Throwable throwable) {}

        });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_back:
        finish();
        break;
      case R.id.layout_friend:
        // Both chat shares require the client to be installed and to support the API; the SMS path
        // has no such check.
        if (isWXAppInstalledAndSupported(getApplicationContext(), api))
          shareToFriend();
        break;
      case R.id.layout_timeline:
        if (isWXAppInstalledAndSupported(getApplicationContext(), api))
          shareToTimeLine();
        break;
      // The qZone entry opens an SMS draft rather than a chat share.
      case R.id.layout_qZone:
        shareToSms();
        break;
    }
  }

  private void shareToTimeLine() {
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The transaction id is text followed by the millisecond clock, so requests sent in different
    // milliseconds get distinct ids.
    req.transaction = "text" + System.currentTimeMillis();
    // WXSceneTimeline posts to the timeline; shareToFriend differs only by using WXSceneSession.
    req.scene = SendMessageToWX.Req.WXSceneTimeline;
    req.message = new WXMediaMessage();
    req.message.description = "Hello";
    req.message.mediaObject = new WXTextObject(getString(R.string.share_content) + downloadURl);
    api.sendReq(req);
  }

  private void shareToFriend() {
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "text" + System.currentTimeMillis();
    req.scene = SendMessageToWX.Req.WXSceneSession;
    req.message = new WXMediaMessage();
    req.message.description = "Hello";
    req.message.mediaObject = new WXTextObject(getString(R.string.share_content) + downloadURl);
    api.sendReq(req);
  }

  private void shareToSms() {
    // smsto: with no number opens a draft without a recipient, and sms_body pre-fills the message.
    Uri smsToUri = Uri.parse("smsto:");
    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
    intent.putExtra("sms_body", getString(R.string.share_content) + downloadURl);
    startActivity(intent);

  }

  private boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
    // Both checks must pass; a failure shows a toast and returns false.
    isWXinstalled = api.isWXAppInstalled() && api.isWXAppSupportAPI();
    if (!isWXinstalled) {
      Toast.makeText(context, R.string.WXNotInstalled, Toast.LENGTH_SHORT).show();
    }
    return isWXinstalled;
  }
}
