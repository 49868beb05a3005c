/*
 * Settings screen that shows the cache size and installed version, clears the external cache,
 * opens the feedback and password screens, and checks for and downloads an app update. InitView
 * reads the login flag and wires the click listeners, and onClick dispatches on the view id.
 * CheckForUpdate posts the app name and type to the version endpoint. When the server version
 * differs from the installed one, it stores the version and download URL in fields and offers
 * DownLoad. DownLoad fetches the APK into FileUtils.DownLoadPath and then offers openFile, so both
 * fields must be set by the version response before DownLoad runs.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.AppUtil;
import com.dorvebex.utils.DataCleanManager;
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

public class SettingActivity extends Activity implements View.OnClickListener {

  private TextView tv_Cache;
  /**
   * Installed version name from AppUtil, compared only for string equality with the server's
   * version in CheckForUpdate.
   */
  private String Cversion;
  private ProgressDialog progressDialog;
  private FileUtils fileUtils = new FileUtils();
  /**
   * Set from the version response's url field and read by DownLoad, so it is filled only after a
   * differing version was found.
   */
  private String downloadURl;
  /**
   * Server version from the last successful check, also used to build the saved APK's file name.
   */
  String version;
  /**
   * Login state read once in InitView and not re-read while the screen stays open.
   */
  private boolean islogin;
  private SharedPreferences preferences;
  TextView tv_checkUpdate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_layout);
    InitView();
  }

  private void InitView() {
    // A missing key defaults to false, so the change-password entry is hidden until a login has
    // stored true.
    preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
    islogin = preferences.getBoolean("islogin", false);
    ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.setting);
    findViewById(R.id.img_back).setOnClickListener(this);
    findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);

    Cversion = AppUtil.getVersion(getApplicationContext());
    tv_Cache = (TextView) findViewById(R.id.tv_set_cacheSize);
    try {
      // Size is computed from the external cache directory, the same one the clean action empties;
      // any exception leaves the label at its layout text.
      tv_Cache.setText(DataCleanManager.getCacheSize(getExternalCacheDir()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    tv_checkUpdate = (TextView) findViewById(R.id.tv_checkForUpdate);

    // Label concatenates the crt_version string, the version name and MyApplication.name with no
    // separators.
    tv_checkUpdate.setText(getString(R.string.crt_version) + Cversion + MyApplication.name);

    findViewById(R.id.tv_set_feedback).setOnClickListener(this);


    findViewById(R.id.tv_set_CleanCache).setOnClickListener(this);
    findViewById(R.id.layout_check_for_update).setOnClickListener(this);
    findViewById(R.id.tv_changePsd).setOnClickListener(this);
    if (!islogin)
      findViewById(R.id.tv_changePsd).setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_check_for_update:
        CheckForUpdate();
        break;
      case R.id.img_back:
        finish();
        break;
      case R.id.tv_set_CleanCache:
        new AlertDialog.Builder(this).setTitle(R.string.whether_clean_cache)
            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Cleaning runs synchronously before the size is recomputed, so the label reflects
                // the emptied directory.
                DataCleanManager.cleanExternalCache(getApplicationContext());
                try {
                  tv_Cache.setText(DataCleanManager
                      .getCacheSize(getApplicationContext().getExternalCacheDir()));
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }).setNegativeButton(R.string.cancel, null).show();
        break;
      case R.id.tv_changePsd:
        if (islogin) {
          Intent psdintent = new Intent(getApplicationContext(), PasswordManagerActivity.class);
          startActivity(psdintent);
        } else {
          Intent psdintent = new Intent(this, PasswordManagerActivity.class);
          startActivity(psdintent);
        }
        break;
      case R.id.tv_set_feedback:
        Intent intent = new Intent(getApplicationContext(), APPFeedBackActivity.class);
        startActivity(intent);
        break;
    }
  }

  // 检查新版本
  private void CheckForUpdate() {
    // Request body is {"appname":"lujiatongpublic","apptype":"android"}, sent as a UTF-8 string
    // entity.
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

    // The handler is created on the UI thread, and its callbacks update views and show dialogs
    // directly.
    MyApplication.getInstance().getAsyncHttpClient().post(this.getApplicationContext(),
        MyApplication.url + "/api/base/app/version", entity, MyApplication.contentType,
        new TextHttpResponseHandler() {

          @Override
          public void onSuccess(int statusCode, Header[] headers, String responseString) {
            System.out.println(responseString);
            MyResponse response = MyResponse.parse(responseString);
            // Status 1 is the only success value; any other status shows the server's message as a
            // toast.
            if (response.getStatus() == 1) {
              try {
                version = response.getData().getString("version");

                // Only equality is tested, so any server version other than the installed one,
                // higher or not, counts as an update.
                if (!Cversion.equals(version)) {
                  tv_checkUpdate.setText(R.string.haveNewVersion);
                  tv_checkUpdate.setTextColor(getResources().getColor(R.color.red));
                  // Stored before the dialog is shown so DownLoad can read it when the user
                  // confirms.
                  downloadURl = response.getData().getString("url");
                  AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                  builder.setTitle(getString(R.string.find_new_version) + version
                      + getString(R.string.whether_updata));
                  builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      DownLoad();
                    }
                  });
                  builder.setNegativeButton(R.string.cancel, null);
                  builder.show();

                } else {
                  tv_checkUpdate.setText(R.string.islatestVersion);
                  Toast.makeText(getApplicationContext(), R.string.islatestVersion,
                      Toast.LENGTH_SHORT).show();
                }
              } catch (JSONException e) {
                // A missing version key skips every UI change; a missing url key throws after the
                // label already shows the new-version text, so no dialog appears.
                e.printStackTrace();
              }

            } else {
              Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }

          }

          @Override
          public void onFailure(int statusCode, Header[] headers, String responseString,
              Throwable throwable) {
            // Failures only show a toast, and the version label keeps its current text.
            Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
          }

        });

  }


  // 下载新版本
  private void DownLoad() {
    // A new dialog is built on each call and kept in a field so the response callbacks can update
    // and dismiss it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(getString(R.string.downloading));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(true);
    // Cancelling the dialog cancels every request on the shared client, not only this download.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        MyApplication.getInstance().getAsyncHttpClient().cancelAllRequests(true);
      }
    });
    progressDialog.show();
    // The handler hands over the whole APK as a byte array, so the file is held in memory before
    // it is written.
    MyApplication.getInstance().getAsyncHttpClient().get(downloadURl, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Creates the download directory when absent; the result of mkdirs is not checked.
        File dir = new File(FileUtils.DownLoadPath);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        InputStream inputStream = new ByteArrayInputStream(responseBody);

        if (inputStream != null) {
          // Name is a fixed prefix, the server version and .apk, e.g. version 2.1 gives
          // lujiatongpublic2.1.apk. The click handler rebuilds the path by plain string
          // concatenation, so the file lands inside the directory only if DownLoadPath ends with a
          // separator.
          final String filename = "lujiatongpublic" + version + ".apk";
          fileUtils.write2SDFromInput(filename, inputStream);
          try {
            inputStream.close();
            // Dismissed only after the stream closes; an IOException from close skips the dismiss
            // and the open prompt.
            progressDialog.dismiss();
            AlertDialog.Builder builder =
                new AlertDialog.Builder(SettingActivity.this)
                    .setTitle(R.string.done_upload_whether_open).setNegativeButton(R.string.cancel,
                        null).setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {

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

      @Override
      public void onProgress(int bytesWritten, int totalSize) {
        // The division is done in double to avoid integer truncation, e.g. 512 of 2048 bytes gives
        // 0.25 * 100 = 25.
        int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
        progressDialog.setProgress(count);
        super.onProgress(bytesWritten, totalSize);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Dismissing first keeps the progress dialog from staying on screen behind the failure
        // toast.
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
      }
    });

  }


  // 开启文件
  private void openFile(File file) {
    // Views the file through ACTION_VIEW with a file URI and the MIME type chosen by FileUtils, so
    // whichever app handles that type opens it.
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_VIEW);
    String type = fileUtils.getMIMEType(file);
    intent.setDataAndType(Uri.fromFile(file), type);
    startActivity(intent);
  }

}
