/*
 * Shows the installed version and offers four actions: go back, call a fixed number after
 * confirmation, open the feedback screen, and check for an update. CheckForUpdate posts the app
 * name and type to the version endpoint and compares the returned version string with the
 * installed one. On a mismatch it stores the new version and download URL, then asks whether to
 * download. DownLoad fetches that URL behind a cancelable progress dialog, writes it under
 * FileUtils.DownLoadPath as an .apk named after the version, and offers to open it through
 * openFile. The version and downloadURl fields carry the server's answer from the check through to
 * the download and open steps.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.AppUtil;
import com.dorvebex.utils.FileUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity implements OnClickListener {

	TextView tv_checkUpdate;
	TextView tv_about;
	/**
	 * Installed version from AppUtil, compared by exact string equality with the server's version.
	 */
	private String Cversion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		InitView();

	}

	private void InitView() {
		Cversion = AppUtil.getVersion(getApplicationContext());
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(R.string.about_lujiatong);
		
		tv_checkUpdate = (TextView) findViewById(R.id.tv_checkForUpdate);
		// The label is the localized prefix, then the version string, then MyApplication.name.
		tv_checkUpdate.setText(getString(R.string.crt_version)+Cversion+MyApplication.name);
		tv_about = (TextView) findViewById(R.id.tv_about);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_callPhone).setOnClickListener(this);
		findViewById(R.id.layout_check_for_update).setOnClickListener(this);
		findViewById(R.id.layout_feedback).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_callPhone:
			new AlertDialog.Builder(this)
			.setTitle(R.string.whether_call)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials directly instead of opening the dialer, so the app needs
					// the call-phone permission for this start to succeed.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12358"));
					startActivity(callIntent);
				}
			}).show();

			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.layout_check_for_update:
			CheckForUpdate();
			break;
		case R.id.layout_feedback:
			Intent intent = new Intent(getApplicationContext(),APPFeedBackActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sends {appname, apptype} as UTF-8 JSON. The handler runs later, so version and downloadURl
	 * are set only once a successful answer arrives.
	 */
	private void CheckForUpdate() {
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
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/base/app/version", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(responseString);
				MyResponse response = MyResponse.parse(responseString);
				if (response.getStatus() == 1) {
					try {
						version = response.getData().getString("version");
						// Any inequality counts as a new version, not just a higher number. For
						// example, installed 1.2 and server 1.1 still prompts for an update.
						if (!Cversion.equals(version)) {
							tv_checkUpdate.setText(R.string.haveNewVersion);
							tv_checkUpdate.setTextColor(getResources().getColor(R.color.red));
							// Saved here so that DownLoad, started from the dialog below, knows
							// what to fetch.
							downloadURl = response.getData().getString("url");

							AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
							builder.setTitle(getString(R.string.find_new_version)+version+getString(R.string.whether_updata));
							builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DownLoad();
								}
							});
							builder.setNegativeButton(R.string.cancel, null);
							builder.show();
						} else {
							tv_checkUpdate.setText(R.string.islatestVersion);
							Toast.makeText(getApplicationContext(), R.string.islatestVersion, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String version;
	private String downloadURl;
	private FileUtils fileUtils = new FileUtils();

	private ProgressDialog progressDialog;

	private void DownLoad() {
		// A new dialog is built on each call. The field is the one the progress and result
		// callbacks update and dismiss.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.downloading);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		// Cancelling cancels every pending request on the shared client, not only this download.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				MyApplication.getInstance().getAsyncHttpClient().cancelAllRequests(true);
			}
		});
		progressDialog.show();
		// AsyncHttpResponseHandler buffers the whole body in memory and delivers it as one byte
		// array on success.
		MyApplication.getInstance().getAsyncHttpClient().get(downloadURl, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				File file = new File(FileUtils.DownLoadPath);
				// Creates the target folder on the first download.
				if (!file.exists()) {
					file.mkdirs();
				}
				// 把传递过来的二进制数据转换成流
				InputStream inputStream = new ByteArrayInputStream(responseBody);
				if (inputStream != null) {
					// 写入手机中
					final String filename = "lujiatongpublic" + version + ".apk";
					fileUtils.write2SDFromInput(filename, inputStream);
					try {
						inputStream.close();
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this).setTitle(R.string.done_upload_whether_open).setNegativeButton(R.string.cancel, null)
								.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The path is the folder string joined directly to the
										// name, so it points inside the folder only when
										// DownLoadPath ends with a separator.
										File file = new File(FileUtils.DownLoadPath + filename);
										openFile(file);
									}
								});
						builder.show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			public void onProgress(int bytesWritten, int totalSize) {
				// Percentage of bytes received. For example, 512 of 2048 gives 0.25, times 100,
				// cast to 25.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				// 下载进度
				progressDialog.setProgress(count);
				super.onProgress(bytesWritten, totalSize);
			}

			// Closes the progress dialog so a failed download does not leave it showing.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Asks the system for a viewer of the file, using the MIME type from FileUtils. NEW_TASK
	 * starts that viewer in its own task.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = fileUtils.getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}
}
