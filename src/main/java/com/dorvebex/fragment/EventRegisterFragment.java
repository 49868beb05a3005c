/*
 * Collects the first page of a report: details of the reported party, a description, and the
 * reporter's contact data, with a city spinner holding one city and a district spinner fed from
 * resources. Two headers toggle the visibility of the reported-party and reporter sections.
 * Pressing next runs a fixed chain of checks; on success it builds a three-part JSON object,
 * stores it in InformFragment's static jsonObject and then posts InformEvent.sjdjNext on the
 * default EventBus, while the back button posts sjdjLast. The reporter name is prefilled from the
 * "login" preferences when islogin is true.
 */
package com.dorvebex.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.event.InformEvent;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRegisterFragment extends Fragment implements View.OnClickListener {

	private View view;
	private EditText edt_byreportPersonName;
	private EditText edt_byreportPersonAddress1;
	private EditText edt_recordContents;
	private EditText edt_reportPersonName;
	private EditText edt_reportPersonMobile;
	private EditText edt_reportPersonTel;
	private EditText edt_reportPersonAddress;
	private EditText edt_reportPersonMail;
	private EditText edt_reportPersonPostcode;
	private EditText edt_byreportPersonAddress2;
	private RadioGroup radioGroup;
	/**
	 * Sent as reportPersonSex: "-1" until a radio button is picked, then "1" for the male button
	 * and "0" for the female one.
	 */
	private String sex = "-1";
	private Spinner sp_city, sp_district;
	private String[] city = { "厦门市" };// 心事市的值不需要传后台
	private String[] district;
	/**
	 * Text of the selected district, written by the spinner listener and joined into both
	 * reported-party addresses; it stays null until a selection is reported.
	 */
	private String districtString;
	/**
	 * Both flags start false, so the first tap on a header makes its section visible and each
	 * later tap flips it.
	 */
	private boolean IsByReportInfoShow;
	private boolean IsReportInfoShow;
	/**
	 * Prefix of both reported-party addresses; nothing in this class assigns it again.
	 */
	private String area = "福建省厦门市";
	/**
	 * Opened on the "login" file; islogin, nickname and userid are read from it.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Rebuilt from scratch by CreateJsonData on every successful press of next.
	 */
	private JSONObject jo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.event_register_fragment_layout,
				container, false);
		Initview();
		return view;
	}

	private void Initview() {
		district = getResources().getStringArray(R.array.district);
		mSharedPreferences = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		sp_city = (Spinner) view.findViewById(R.id.sp_city);
		sp_district = (Spinner) view.findViewById(R.id.sp_district);
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item,
				R.id.tv_spinner_itemname, city);
		sp_city.setAdapter(cityAdapter);
		ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item,
				R.id.tv_spinner_itemname, district);
		sp_district.setAdapter(districtAdapter);
		sp_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the same district array handed to the adapter, so the position always
				// maps to the shown text.
				districtString = district[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		view.findViewById(R.id.btn_event_register_last)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_event_register_next)
				.setOnClickListener(this);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_male);
		final TextView tv_female = (TextView) view
				.findViewById(R.id.tv_female);
		radioGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup_register_sex);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Besides setting sex, the chosen label turns blue and the other turns
						// black.
						switch (checkedId) {
						case R.id.radiobutton_male:
							sex = "1";
							tv_man.setTextColor(getResources().getColor(
									R.color.blue));
							tv_female.setTextColor(getResources().getColor(
									R.color.black));
							break;
						case R.id.radiobutton_female:
							sex = "0";
							tv_man.setTextColor(getResources().getColor(
									R.color.black));
							tv_female.setTextColor(getResources().getColor(
									R.color.blue));
							break;
						default:
							break;
						}
					}
				});
		// 被举报人信息组件初始化
		edt_byreportPersonName = (EditText) view
				.findViewById(R.id.edt_register_byReportPerson);
		edt_byreportPersonAddress1 = (EditText) view
				.findViewById(R.id.edt_register_byreportPersonAddress1);
		edt_byreportPersonAddress2 = (EditText) view
				.findViewById(R.id.edt_register_byreportPersonAddress2);
		edt_recordContents = (EditText) view
				.findViewById(R.id.edt_register_recordContents);
		// 举报人信息
		edt_reportPersonName = (EditText) view
				.findViewById(R.id.edt_register_reportPersonName);
		edt_reportPersonMobile = (EditText) view
				.findViewById(R.id.edt_register_reportPersonMobile);
		edt_reportPersonTel = (EditText) view
				.findViewById(R.id.edt_register_reportPersonTel);
		edt_reportPersonAddress = (EditText) view
				.findViewById(R.id.edt_register_reportPersonAddress);
		edt_reportPersonMail = (EditText) view
				.findViewById(R.id.edt_register_reportPersonMail);
		edt_reportPersonPostcode = (EditText) view
				.findViewById(R.id.edt_register_reportPersonPostcode);
		view.findViewById(R.id.tv_ER_reportInfo).setOnClickListener(this);
		view.findViewById(R.id.tv_ER_ByReportInfo).setOnClickListener(this);
		// Only when islogin is true is the nickname copied in; an absent nickname yields an empty
		// field.
		if (mSharedPreferences.getBoolean("islogin", false)) {
			edt_reportPersonName.setText(mSharedPreferences.getString(
					"nickname", ""));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.tv_ER_ByReportInfo:
			if (IsByReportInfoShow) {
				view.findViewById(R.id.layout_ER_ByReportInfo).setVisibility(
						View.GONE);
				IsByReportInfoShow = false;
			} else {
				view.findViewById(R.id.layout_ER_ByReportInfo).setVisibility(
						View.VISIBLE);
				IsByReportInfoShow = true;
			}
			break;
		case R.id.tv_ER_reportInfo:
			if (IsReportInfoShow) {
				view.findViewById(R.id.layout_ER_reportInfo).setVisibility(
						View.GONE);
				IsReportInfoShow = false;
			} else {
				view.findViewById(R.id.layout_ER_reportInfo).setVisibility(
						View.VISIBLE);
				IsReportInfoShow = true;
			}
			break;
		case R.id.btn_event_register_last:
			EventBus.getDefault().post(InformEvent.sjdjLast);
			break;
		case R.id.btn_event_register_next:
			// 输入检查,各项是否为空
			if (edt_byreportPersonName.getText().length() == 0) {
				MyToast("被举报人名称不能为空");
			} else if (area.equals("请选择地区")) {
				MyToast("请选择被举报人所在地区");
			} else if (edt_byreportPersonAddress1.getText().length() == 0) {
				MyToast("经营地不能为空");
			} else if (edt_recordContents.getText().length() == 0) {
				MyToast("举报事件描述不能为空");
			} else if (!RegexUtils.isMobileNO(edt_reportPersonMobile.getText()
					.toString())) {
				MyToast("请输入正确的手机号");
			} else if (!RegexUtils.isEmail(edt_reportPersonMail.getText()
					.toString())) {
				MyToast("请输入正确的邮箱");
			} else if (!RegexUtils.isZipNO(edt_reportPersonPostcode.getText()
					.toString())) {
				MyToast("请输入正确的邮编");
			} else {
				// 创建json数据
				CreateJsonData();
				// The data is stored before the event is posted, so a handler of sjdjNext can
				// already read it from InformFragment.jsonObject.
				InformFragment.jsonObject = jo;
				EventBus.getDefault().post(InformEvent.sjdjNext);
			}
			break;
		default:
			break;
		}

	}

	private void MyToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds an object with baseInfo, reportPerson and byReportPerson parts. Many fields are sent
	 * as empty strings, and baseInfo carries the fixed codes 1, 1 and 6 for recordType,
	 * recordReceiveType and recordChannel.
	 */
	private void CreateJsonData() {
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
			// reportUserID stays empty unless islogin is true; then the stored userid is used, or
			// an empty string if none is saved.
			if (mSharedPreferences.getBoolean("islogin", false)) {
				id = mSharedPreferences.getString("userid", "");
			}
			reportPerson.put("reportUserID", id);
			reportPerson.put("reportPersonName", edt_reportPersonName.getText()
					.toString());
			reportPerson.put("reportPersonSex", sex);
			reportPerson.put("reportPersonTel", edt_reportPersonTel.getText()
					.toString());
			reportPerson.put("reportPersonMobile", edt_reportPersonMobile
					.getText().toString());
			reportPerson.put("reportPersonPostcode", edt_reportPersonPostcode
					.getText().toString());
			reportPerson.put("reportPersonType", "");
			reportPerson.put("reportPersonAddress",
					edt_reportPersonAddress.getText().toString());
			reportPerson.put("reportPersonMail", edt_reportPersonMail.getText()
					.toString());

			JSONObject byReportPerson = new JSONObject();
			byReportPerson.put("byreportPersonName",
					edt_byreportPersonName.getText().toString());
			byReportPerson.put("byreportPersonCorpLegalname", "");
			byReportPerson.put("byreportPersonAreaCode", "");
			byReportPerson.put("byreportPersonTel", "");
			// Example: with district D and field text "X" the value is "福建省厦门市" + D + "X", with no
			// separator between the parts; address2 is built the same way.
			byReportPerson.put("byreportPersonAddress1", area+ districtString+edt_byreportPersonAddress1.getText()
					.toString());
			byReportPerson.put("byreportPersonAddress2", area +districtString+ edt_byreportPersonAddress2.getText()
					.toString());
			byReportPerson.put("recordContents", edt_recordContents.getText()
					.toString());

			jo.put("baseInfo", baseInfo);
			jo.put("reportPerson", reportPerson);
			jo.put("byReportPerson", byReportPerson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
