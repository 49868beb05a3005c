/*
 * Collects an email address and a locally generated captcha, checks both on the device, then posts
 * the address as JSON to the password-forget endpoint on the server. The expected captcha text is
 * held in a field and replaced whenever a new image is drawn, so the image and the stored text
 * stay paired. On a response with status 1 the fragment hands control to its host activity through
 * the nested callback interface. Other outcomes show a toast and close the progress dialog.
 */
package com.dorvebex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;
import com.dorvebex.utils.ValidationCodeUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAccountFragment extends Fragment implements View.OnClickListener {

	private View view;
	private EditText edt_email;
	private EditText edt_validationcode;
	private ImageView iv_code;
	/**
	 * Captcha text the user must type; it has to be reread every time a new bitmap is created, or
	 * the comparison checks against an old image.
	 */
	private String code;
	/**
	 * Static, so the submitted address stays readable from other classes after this fragment
	 * instance is gone; it is set just before the request is sent.
	 */
	public static String Email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.confirm_account_fragment_layout,
				container, false);
		InitView();
		return view;
	}

	private void InitView() {
		view.findViewById(R.id.btn_confirm_next).setOnClickListener(this);
		edt_email = (EditText) view.findViewById(R.id.edt_email);
		edt_validationcode = (EditText) view
				.findViewById(R.id.edt_validationcode);
		iv_code = (ImageView) view.findViewById(R.id.iv_code);
		iv_code.setImageBitmap(ValidationCodeUtil.getInstance().createBitmap());
		// Read after createBitmap so the stored text belongs to the image just drawn.
		code = ValidationCodeUtil.getInstance().getCode();
		view.findViewById(R.id.tv_changeCode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changeCode:
			// 重新生成验证码
			iv_code.setImageBitmap(ValidationCodeUtil.getInstance()
					.createBitmap());
			// Same order as in InitView: draw first, then read the matching text.
			code = ValidationCodeUtil.getInstance().getCode();
			break;
		case R.id.btn_confirm_next:
			// 点击下一步
			if (!RegexUtils.isEmail(edt_email.getText().toString())) {
				Toast.makeText(getActivity(), R.string.email_not_null,
						Toast.LENGTH_SHORT).show();
			} else if (!edt_validationcode.getText().toString().equals(code)) {
				Toast.makeText(getActivity(),
						R.string.validation_code_not_the_same,
						Toast.LENGTH_SHORT).show();
			} else if (edt_validationcode.getText().toString().length() == 0) {
				Toast.makeText(getActivity(), R.string.validation_code_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				// 验证邮箱
				final ProgressDialog dialog = new ProgressDialog(getActivity());
				dialog.setTitle("正在验证,请稍候");
				dialog.setCancelable(true);
				dialog.show();
				// The request body ends up as {"email":"<typed address>"}, encoded as UTF-8.
				Email = edt_email.getText().toString();
				JSONObject jo = new JSONObject();
				try {
					jo.put("email", Email);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				StringEntity entity = null;
				try {
					entity = new StringEntity(jo.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				MyApplication.getInstance().getAsyncHttpClient().post(
						getActivity(), MyApplication.url
								+ "/api/app/password/forget", entity,
						MyApplication.contentType, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								// The response can arrive after the fragment is detached; this
								// guard keeps the toast and the activity cast from running with a
								// null activity.
								if (getActivity() == null) return;
								try {
									JSONObject jsonObject = new JSONObject(arg2);
									// Only status 1 moves on, and only if the host implements
									// ConfirmNextBtnClick; any other status shows the server's msg
									// text.
									if (jsonObject.getInt("status") == 1) {
										if (getActivity() instanceof ConfirmNextBtnClick) {
											dialog.dismiss();
											((ConfirmNextBtnClick) getActivity())
													.onConfirmNextBtnClick();
										}
									} else {
										Toast.makeText(getActivity(),
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), R.string.load_failed,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								if (getActivity() == null) return;
								Toast.makeText(getActivity(),
										R.string.load_failed,
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Host activities implement this to be told that the server answered with status 1 for the
	 * submitted address.
	 */
	public interface ConfirmNextBtnClick {
		public void onConfirmNextBtnClick();
	}
}
