/*
 * Collects a report about a person: the reporter's contact details, the reported person's name and
 * address (prefixed with a fixed area and a chosen district) and the report text. Fields are
 * prefilled from the login profile and then from a text draft in the "record" store, which the
 * save button writes back. Submit validates the form, builds a JSON case with CreateJsonData and
 * posts it. On acceptance it stores the returned name and view number in "record". If LoadDraft
 * found attachment paths in the "file" store, PostFile uploads them against the returned unid. The
 * activity then finishes and opens InformSuccessActivity, with one progress dialog spanning both
 * requests.
 */
package com.dorvebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.event.CloseEvent;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FillMoreActivity extends Activity implements View.OnClickListener{
	private EditText edt_byreportPersonName,edt_byreportPersonAddress1, edt_recordContents,
	edt_reportPersonName,edt_reportPersonMobile,edt_reportPersonMail;
	private Spinner sp_city,sp_district;
	/**
	 * Filled from a resource array; the district spinner uses this same array, so a spinner
	 * position indexes it directly.
	 */
	private String [] district;
	private String [] city = {"厦门市"};
	/**
	 * Prefix for the reported person's address; the district and the typed address are appended to
	 * it without separators.
	 */
	private String area = "福建省厦门市";
	/**
	 * Set only by the district spinner listener and read when the JSON is built.
	 */
	private String districtString;
	/**
	 * Attachment paths built by LoadDraft: recordings first, then images, then videos; an empty
	 * list means the case is submitted without an upload step.
	 */
	private List<String> list;
	/**
	 * The server's unid for the case just created, passed to PostFile as the recordid query
	 * parameter.
	 */
	private String recordId;
	private JSONObject jo;
	/**
	 * Shared by the case post and the file upload; every terminal branch of either callback
	 * dismisses it.
	 */
	private ProgressDialog dialog;

	/**
	 * "record" holds the text draft and later the submit result, "login" holds the profile, and
	 * "file" holds the attachment counts and paths.
	 */
	private SharedPreferences recordPreferences,mSharedPreferences,sharedPreferences;
	private SharedPreferences.Editor caseEditor,file_editor;
	private boolean IsReportInfoShow = false,IsByReportInfoShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_more);
		initview();
	}

	private void initview() {
		sharedPreferences = getSharedPreferences("file", MODE_PRIVATE);
		file_editor = sharedPreferences.edit();
		recordPreferences = getSharedPreferences("record",MODE_PRIVATE);
		caseEditor = recordPreferences.edit();
		findViewById(R.id.img_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_actionbar_title)).setText("填写更多");
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		district = getResources().getStringArray(R.array.district);
		mSharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_district= (Spinner) findViewById(R.id.sp_district);
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,R.id.tv_spinner_itemname, city);
		sp_city.setAdapter(cityAdapter);
		ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,R.id.tv_spinner_itemname, district);
		sp_district.setAdapter(districtAdapter);
		sp_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				districtString = district[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		edt_byreportPersonName = (EditText) findViewById(R.id.edt_register_byReportPerson);	
		edt_byreportPersonAddress1 = (EditText) findViewById(R.id.edt_register_byreportPersonAddress1);
		edt_recordContents = (EditText) findViewById(R.id.edt_register_recordContents);
		edt_reportPersonName = (EditText) findViewById(R.id.edt_register_reportPersonName);
		edt_reportPersonMobile = (EditText) findViewById(R.id.edt_register_reportPersonMobile);
		edt_reportPersonMail = (EditText) findViewById(R.id.edt_register_reportPersonMail);
		findViewById(R.id.tv_ER_reportInfo).setOnClickListener(this);
		findViewById(R.id.tv_ER_ByReportInfo).setOnClickListener(this);
		// LoadText runs after this and sets these same two fields from the "record" store, so a
		// saved draft's values replace the login profile values.
		if(mSharedPreferences.getBoolean("islogin", false)){
			edt_reportPersonName.setText(mSharedPreferences.getString("nickname", ""));
			edt_reportPersonMobile.setText(mSharedPreferences.getString("phone",""));
		}
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		LoadText();
		LoadDraft();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			SaveText();
			break;
		case R.id.tv_submit:	
			// Checks run in this order and the first failure shows its toast and returns without
			// posting; mail, address and report text are not checked.
			if(edt_reportPersonMobile.getText().length() == 0){
				Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(edt_reportPersonName.getText().length() == 0){
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(edt_byreportPersonName.getText().length() == 0){
				Toast.makeText(this, "被举报人姓名不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!RegexUtils.isMobileNO(edt_reportPersonMobile.getText().toString())){
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
				return ;
			}
			postData();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Keys must match SaveText exactly; an absent key loads as an empty field, except that the
	 * reporter's name and mobile keep what the field already holds.
	 */
	private void LoadText(){
		edt_byreportPersonName.setText(recordPreferences.getString("byreportPersonName", ""));
		edt_byreportPersonAddress1.setText(recordPreferences.getString("byreportPersonAddress1", ""));
		edt_reportPersonName.setText(recordPreferences.getString("reportPersonName", edt_reportPersonName.getText().toString()));
		edt_reportPersonMobile.setText(recordPreferences.getString("reportPersonMobile", edt_reportPersonMobile.getText().toString()));
		edt_reportPersonMail.setText(recordPreferences.getString("reportPersonMail", ""));
		edt_recordContents.setText(recordPreferences.getString("recordContents", ""));
	}
	/**
	 * Saves only the six text fields, not the district, and commit writes them synchronously
	 * before the toast.
	 */
	private void SaveText(){
		caseEditor.putString("byreportPersonName", edt_byreportPersonName.getText().toString());
		caseEditor.putString("byreportPersonAddress1",edt_byreportPersonAddress1.getText().toString());
		caseEditor.putString("reportPersonName", edt_reportPersonName.getText().toString());
		caseEditor.putString("reportPersonMobile",edt_reportPersonMobile.getText().toString());
		caseEditor.putString("reportPersonMail",edt_reportPersonMail.getText().toString());
		caseEditor.putString("recordContents",edt_recordContents.getText().toString());
		caseEditor.commit();
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds jo first, since the entity below is serialized from it, then shows a non-cancelable
	 * horizontal dialog that stays up until a callback dismisses it.
	 */
	private void postData(){
		CreateJsonData();
		dialog = new ProgressDialog(this);
		dialog.setTitle(getString(R.string.file_uploading));
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.show();
		StringEntity entity = null;
		try {
			// Encoded as UTF-8 so the non-ASCII text in the fields and constants reaches the
			// server unchanged.
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(),
				MyApplication.url + "/api/case/add",entity, MyApplication.contentType, 
				new TextHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JSONObject jo;
						try {
							jo = new JSONObject(responseString);
							// Only status 1 counts as accepted; any other value logs the body and
							// shows the failure toast with the HTTP code.
							if(jo.getInt("status") == 1){
								recordId = jo.getJSONObject("data").getString("unid");
								String name = jo.getJSONObject("data").getJSONObject("reportPerson").getString("reportPersonName");
								// Stored under "name" and "id" so InformSuccessActivity can show
								// them after this activity has finished.
								caseEditor.putString("name", name);	
								caseEditor.putString("id", jo.getJSONObject("data").getJSONObject("baseInfo").getString("recordViewNo"));
								caseEditor.commit();
								// With no attachments the flow ends here; otherwise the dialog
								// stays open and PostFile takes over, dismissing it itself.
								if(list.size() == 0){
									Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									submitSuccess();
								}else{
									PostFile();
								}
							}else{
								Log.d("mytag", responseString);
								Toast.makeText(getApplicationContext(),getString(R.string.upload_failed) + statusCode, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d("mytag", String.valueOf(responseString));
						Toast.makeText(getApplicationContext(),getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
		});
	}

	/**
	 * Posts CLOSE_FASTINFORM on the default bus for any subscriber, then finishes this screen and
	 * starts the success screen.
	 */
	private void submitSuccess() {
		Intent intent = new Intent();
		intent.setClass(this,InformSuccessActivity.class);
		EventBus.getDefault().post(CloseEvent.CLOSE_FASTINFORM);
		finish();
		startActivity(intent);
	}
	/**
	 * Runs off the main thread and replaces list with a fresh one. Each group stores a count key
	 * plus indexed keys, for example "imageSize" of 2 reads "image0" and "image1". A missing
	 * indexed key adds an empty path.
	 */
	private void LoadDraft(){
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				list = new ArrayList<String>();
				int recordSize = sharedPreferences.getInt("recordSize", 0);
				for(int i = 0; i < recordSize; i++){
					list.add(sharedPreferences.getString("recordPath"+i,""));
				}

				int imageSize = sharedPreferences.getInt("imageSize", 0);
				for(int i = 0; i < imageSize; i++){
					list.add(sharedPreferences.getString("image"+i,""));
				}
				int videoSize = sharedPreferences.getInt("videoSize", 0);	
				for(int i = 0; i < videoSize; i++){
					list.add(sharedPreferences.getString("video"+i,""));
				}
				return null;
			}
		}.execute("");
	}

	/**
	 * Each path becomes a multipart part named "file0", "file1" and so on in list order. A path
	 * whose file can't be opened is skipped, leaving a gap in the numbering, and the rest are
	 * still sent.
	 */
	private void PostFile(){		
		RequestParams params = new RequestParams();
		for (int i = 0; i < list.size(); i++){
			File file = new File(list.get(i));
			try {
				params.put("file"+ i, file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The case id from the first request goes in the query string, and type=2 is sent with
		// every upload.
		MyApplication.getInstance().getAsyncHttpClient().post(MyApplication.url + "/api/case/flow/evidence/submit?recordid="+recordId+"&type=2", params,new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				JSONObject jo;
				try {
					jo = new JSONObject(responseString);
					if(jo.getInt("status") == 1){
						Toast.makeText(getApplicationContext(),getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
						// Clearing the whole "file" store removes the attachment counts and paths,
						// and happens only after the server accepts the upload, so a failed upload
						// keeps them for a retry.
						file_editor.clear();
						file_editor.commit();
						dialog.dismiss();
						submitSuccess();
					}else{
						Log.d("mytag", responseString);
						// On a rejected upload the toast shows the server's own "msg" text rather
						// than the status code.
						Toast.makeText(getApplicationContext(),jo.getString("msg"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(getApplicationContext(),getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Multiplying by 1.0 forces floating division, because integer division would give
				// 0 until the end. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
				int c =(int) ((bytesWritten * 1.0 / totalSize)*100);
				dialog.setProgress(c);//设置当前进度  
				super.onProgress(bytesWritten, totalSize);

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(),getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
			}

		});
	}
	/**
	 * Builds three nested objects: baseInfo with fixed codes, reportPerson and byReportPerson. Any
	 * field the form doesn't collect is sent as an empty string, and a JSONException leaves jo
	 * with whatever was put before it.
	 */
	private void CreateJsonData(){
		jo = new JSONObject();
		try {
			JSONObject baseInfo = new JSONObject();
			baseInfo.put("recordType", 1);
			baseInfo.put("recordReceiveType", 1);
			baseInfo.put("recordKindNo", "");
			baseInfo.put("recordChannel", 6);
			baseInfo.put("recordReceiveTime", "");
			baseInfo.put("handleUserName", "");

			baseInfo.put("recordCurrentHandleDept", "");
			baseInfo.put("recordBelongtoAreaName", "福建省->厦门市");
			baseInfo.put("recordBelongtoAreaCode", "");
			baseInfo.put("recordDocNo", "");
			baseInfo.put("recordViewNo", "");
			baseInfo.put("recordComments", "");
			JSONObject reportPerson = new JSONObject();
			String id = "";			
			// The user id is sent only when logged in; otherwise reportUserID is an empty string.
			if(mSharedPreferences.getBoolean("islogin", false)){
				id = mSharedPreferences.getString("userid", "");
			}
			reportPerson.put("reportUserID", id);
			reportPerson.put("reportPersonName", edt_reportPersonName.getText().toString());
			reportPerson.put("reportPersonSex", "");
			// Tel and mobile both carry the single mobile field.
			reportPerson.put("reportPersonTel", edt_reportPersonMobile.getText().toString());
			reportPerson.put("reportPersonMobile", edt_reportPersonMobile.getText().toString());
			reportPerson.put("reportPersonPostcode", "");
			reportPerson.put("reportPersonType", "");
			reportPerson.put("reportPersonAddress", "");
			reportPerson.put("reportPersonMail", edt_reportPersonMail.getText().toString());
			JSONObject byReportPerson = new JSONObject();
			byReportPerson.put("byreportPersonName",edt_byreportPersonName.getText().toString());
			byReportPerson.put("byreportPersonCorpLegalname", "");
			byReportPerson.put("byreportPersonAreaCode", "");
			byReportPerson.put("byreportPersonTel", "");
			// Concatenates area, the selected district and the typed address, so the server gets
			// one combined address string.
			byReportPerson.put("byreportPersonAddress1", area+districtString+edt_byreportPersonAddress1.getText().toString());
			byReportPerson.put("byreportPersonAddress2","");
			byReportPerson.put("recordContents", edt_recordContents.getText().toString());

			jo.put("baseInfo",baseInfo);
			jo.put("reportPerson",reportPerson);
			jo.put("byReportPerson", byReportPerson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
