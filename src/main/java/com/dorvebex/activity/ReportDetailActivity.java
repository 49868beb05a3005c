/*
 * Shows the details of one complaint or report case. The case id, number and state come from the
 * launching intent, and the rest is fetched from the case detail API by that id. GetData() posts
 * the id, fastjson maps the reply onto CaseDetaiData, and FillTextData() fills the reporter and
 * reported-party fields. FillTextData() also picks which result section to show, based on the
 * record type and handle state. Tapping the informant header opens or closes that section, and the
 * publish button opens the case's public page in WebViewActivity.
 */
package com.dorvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.bean.CaseDetaiData;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 投诉举报案件详情
 */
public class ReportDetailActivity extends Activity implements View.OnClickListener  {
	TextView tv_case_time;// 受理时间
	TextView tv_case_state;// 受理状态
	TextView tv_caseid;
	TextView tv_reportName;// 投诉人
	TextView tv_byreportPersonName;// 被投诉人
	TextView tv_recordContents;// 投诉内容

	TextView tv_reportPersonSex;// 性别
	TextView tv_reportPersonTel;// 电话
	TextView tv_reportPersonMail;// 邮箱
	TextView tv_reportPersonMobile;// 手机
	TextView tv_reportPersonType;// 证件类型
	TextView tv_reportPersonAddress;// 地址
	TextView tv_reportPersonPostcode;// 邮编
	TextView tv_byreportPersonAddress1;// 地址
	private Button btn;

	private CaseDetaiData caseDetaiData;
	private CaseDetaiData.data data;

	private String recordid;

	private String recordType;

	private boolean isreportshow = false;
	private boolean isbyreportshow = false;
	private boolean isresultshow = false;

	private String handleState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail_layout);
		initView();
	}

	private void initView() {
		// "id" names the case for both the request and the public page, and "no" is the case
		// number shown. A "type" of "company" hides the state label and its value.
		Bundle bundle = getIntent().getExtras();
		recordid = bundle.getString("id");
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(R.string.case_detail);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_back).setOnClickListener(this);

		tv_caseid = (TextView) findViewById(R.id.tv_cd_caseid);
		tv_case_time = (TextView) findViewById(R.id.tv_inform_time);
		tv_case_state = (TextView) findViewById(R.id.tv_inform_state);
		// When flowname is missing, the state text keeps whatever the layout sets.
		if (bundle.getString("flowname") != null) {
			tv_case_state.setText(bundle.getString("flowname"));
		}
		tv_caseid.setText(bundle.getString("no"));

		if (bundle.getString("type") != null) {
			if (bundle.getString("type").equals("company")) {
				findViewById(R.id.textView3).setVisibility(View.GONE);
				findViewById(R.id.tv_inform_state).setVisibility(View.GONE);
			}
		}

		findViewById(R.id.tv_ByReportInfo).setOnClickListener(this);
		findViewById(R.id.tv_ReportInfo).setOnClickListener(this);
		findViewById(R.id.tv_HandleResult).setOnClickListener(this);

		GetData();
	}

	/**
	 * Runs only from GetData()'s success callback, after caseDetaiData has been parsed. The
	 * reporter views are looked up here because only this method writes to them.
	 */
	private void FillTextData() {

		data = caseDetaiData.getData();
		tv_case_time.setText(data.getBaseInfo().getRecordReceiveTime());

		tv_reportName = (TextView) findViewById(R.id.tv_casedetail_reportPersonName);
		tv_reportPersonSex = (TextView) findViewById(R.id.tv_casedetail_reportPersonSex);
		tv_reportPersonTel = (TextView) findViewById(R.id.tv_casedetail_reportPersonTel);
		tv_reportPersonMail = (TextView) findViewById(R.id.tv_casedetail_reportPersonMail);
		tv_reportPersonMobile = (TextView) findViewById(R.id.tv_casedetail_reportPersonMobile);
		tv_reportPersonType = (TextView) findViewById(R.id.tv_casedetail_reportPersonType);
		tv_reportPersonAddress = (TextView) findViewById(R.id.tv_casedetail_reportPersonAddress);
		tv_reportPersonPostcode = (TextView) findViewById(R.id.tv_casedetail_reportPersonPostcode);

		tv_reportName.setText(data.getReportPerson().getReportPersonName());

		if (data.getReportPerson().getReportPersonSex() != null) {
			switch (data.getReportPerson().getReportPersonSex()) {
			case "-1":

				break;

			case "0":
				break;

			case "1":

				break;
			default:
				break;
			}
		}

		tv_byreportPersonName = (TextView) findViewById(R.id.tv_casedetail_byreportPersonName);
		tv_byreportPersonAddress1 = (TextView) findViewById(R.id.tv_casedetail_byreportPersonAddress1);
		tv_recordContents = (TextView) findViewById(R.id.tv_recordContents);

		tv_byreportPersonName.setText(data.getByReportPerson()
				.getByreportPersonName());
		tv_byreportPersonAddress1.setText(data.getByReportPerson()
				.getByreportPersonAddress1());
		tv_recordContents.setText(data.getByReportPerson().getRecordContents());
		// recordType selects the result section below: "1", "2" and "4" show the handle-result
		// amounts and types, "3" shows the consultation reply, and any other value shows neither.
		recordType = data.getBaseInfo().getRecordType();

		// 办理结果
		if (data.getHandleResult() != null
				&& data.getHandleResult().getHandleState() != null) {
			handleState = data.getHandleResult().getHandleState();
		}

		if (recordType.equals("1") || recordType.equals("2")
				|| recordType.equals("4")) {
			findViewById(R.id.layout_handle_result).setVisibility(View.VISIBLE);
			TextView tv_extendDrawbackAmount = (TextView) findViewById(R.id.tv_casedetail_extendDrawbackAmount);
			TextView tv_extendConfiscateAmount = (TextView) findViewById(R.id.tv_casedetail_extendConfiscateAmount);
			TextView tv_extendTransferAmount = (TextView) findViewById(R.id.tv_casedetail_extendTransferAmount);
			TextView tv_extendBackPersonNum = (TextView) findViewById(R.id.tv_casedetail_extendBackPersonNum);
			TextView tv_extendInvestigateType = (TextView) findViewById(R.id.tv_casedetail_extendInvestigateType);
			TextView tv_extendViolationType = (TextView) findViewById(R.id.tv_casedetail_extendViolationType);

			if (data != null && data.getHandleResult() != null) {
				tv_extendDrawbackAmount.setText(data.getHandleResult()
						.getExtendDrawbackAmount());
				tv_extendConfiscateAmount.setText(data.getHandleResult()
						.getExtendConfiscateAmount());
				tv_extendTransferAmount.setText(data.getHandleResult()
						.getExtendTransferAmount());
				tv_extendBackPersonNum.setText(data.getHandleResult()
						.getExtendBackPersonNum());
				tv_extendInvestigateType.setText(data.getHandleResult()
						.getExtendInvestigateType());
				tv_extendViolationType.setText(data.getHandleResult()
						.getExtendViolationType());
			}

		} else if (recordType.equals("3")) {
			findViewById(R.id.layout_consultation).setVisibility(View.VISIBLE);
			TextView tv_result = (TextView) findViewById(R.id.tv_consultation_result);
			// An empty reply is replaced by a no-feedback placeholder text.
			if (data.getHandleResult().getReplyContents().equals("")) {
				tv_result.setText("暂无反馈结果");
			} else {
				tv_result.setText(data.getHandleResult().getReplyContents());
			}

		}
		// State "-3" overrides the section chosen above. Both result sections are hidden and the
		// invalid section shows the handle result text, so a type "3" record with state "-3" shows
		// only the invalid section.
		if (handleState.equals("-3")) {
			findViewById(R.id.layout_handle_result).setVisibility(View.GONE);
			findViewById(R.id.layout_consultation).setVisibility(View.GONE);
			findViewById(R.id.layout_invalid).setVisibility(View.VISIBLE);

			TextView tv_type = (TextView) findViewById(R.id.tv_invalid_type);
			TextView tv_result = (TextView) findViewById(R.id.tv_invalid_result);
			tv_type.setText("");
			tv_result.setText(data.getHandleResult().getHandleResult());
		}
		// 发布案件按钮
		btn = (Button) findViewById(R.id.btn_case_public_info);
		// Flag "0" removes the button from the layout. Any other value (a published case) shows it.
		// A null flag leaves the layout's default visibility.
		if (data.getBaseInfo().getRecordPublishFlag() != null) {
			if (data.getBaseInfo().getRecordPublishFlag().equals("0")) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
		btn.setOnClickListener(this);

	}

	/**
	 * Fetches the case by recordid and passes the parsed reply to FillTextData(). A failed request
	 * only shows a toast, so the fields keep their layout text.
	 */
	private void GetData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("unid", recordid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MyApplication
				.getInstance()
				.getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url + "/api/case/detail",
						entity, MyApplication.contentType,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Toast.makeText(getApplication(),
										R.string.load_failed, Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								Log.d("tag", responseString);
								// fastjson maps the reply's fields onto CaseDetaiData by name, and
								// FillTextData() then reads its data part.
								caseDetaiData = JSON.parseObject(responseString,
										CaseDetaiData.class);
								FillTextData();
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_ReportInfo:
			// isreportshow tracks whether the informant section is visible, and each tap flips
			// both. The flag starts false, so the first tap sets the section VISIBLE and the
			// second sets it GONE.
			if (isreportshow) {
				findViewById(R.id.layout_informants_info).setVisibility(
						View.GONE);
				isreportshow = false;
			} else {
				findViewById(R.id.layout_informants_info).setVisibility(
						View.VISIBLE);
				isreportshow = true;
			}
			break;
		case R.id.btn_case_public_info:
			
			// Opens the case's public detail page, passing recordid as the id query parameter.
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "https://portal.example/web-app/ljtPublic/case/casePublicDetail?id=" + recordid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
