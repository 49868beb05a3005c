/*
 * Shows and edits the logged-in user's profile: it fetches the user's detail record into a User
 * bean, fills the views, and lets the user edit nickname, phone and sex. Tapping the avatar opens
 * a popup to take a photo or pick one; each route ends in the system crop activity. The crop
 * result is shown locally and uploaded, and the returned server path is saved with the rest of the
 * profile by Post. On a successful update, nickname and avatar are cached in the "login"
 * preferences and an UpdateInfoEvent is posted on the default EventBus. The fields user, sex,
 * ImgURLDone, take_pic and ImageUrl carry state across these asynchronous steps.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.bean.MyResponse;
import com.dorvebex.bean.User;
import com.dorvebex.event.UpdateInfoEvent;
import com.dorvebex.lujiatongpublic.CircleImageView;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity implements View.OnClickListener {

	private EditText edt_nickname, edt_phone;// 显示昵称，联系电话
	private TextView tv_name, tv_email, tv_IdEntity;// 显示账号，邮箱，身份证
	/**
	 * Replaced by the parsed server record once the detail request succeeds; until then it is an
	 * empty User whose fields Post fills from the inputs.
	 */
	private User user;
	private CircleImageView iv_headIcon;// 头像
	private RadioGroup radioGroup;// 性别选择
	private PopupWindow popupWindow;
	/**
	 * ImageUrl is a local file path of the picked or cropped image; ImgURLDone is the avatar value
	 * Post sends, taken first from the loaded record, then from the upload reply.
	 */
	private String ImageUrl, ImgURLDone;// 头像解析地址，头像URL
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Shared between the capture or pick result and the crop intent; the crop writes its output
	 * back into this same URI.
	 */
	private Uri take_pic;
	/**
	 * Generated when the camera is launched and read again in onActivityResult to locate the
	 * photo.
	 */
	private String filename;
	/**
	 * "1" for male, "0" for female; null until the record loads or the user picks a button.
	 */
	private String sex;// 性别

	/**
	 * Request codes that let onActivityResult tell the camera, the two picker paths and the crop
	 * apart.
	 */
	final int TAKE_PIC_CODE = 10, CHOOSE_PIC_CODE = 11, CHOOSE_KITKAT_PIC = 12;// 选择图片
	private final int CROP_PHOTO = 13;// 截图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_layout);
		InitView();

	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.personal_info);// 标题
		findViewById(R.id.img_back).setOnClickListener(this);// 返回
		TextView tv_add = (TextView) findViewById(R.id.tv_actionbar_add);// 标题栏的保存
		tv_add.setOnClickListener(this);
		
		mSharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Kept as a field so the update callback can write the cached nickname and avatar.
		editor = mSharedPreferences.edit();
		user = new User();
		iv_headIcon = (CircleImageView) findViewById(R.id.img_user_icon);// 头像
		iv_headIcon.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
		tv_name = (TextView) findViewById(R.id.tv_username);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_IdEntity = (TextView) findViewById(R.id.tv_IdEntity);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		edt_phone = (EditText) findViewById(R.id.edt_phone);

		// The detail request is asynchronous, so the listener below is attached before the reply
		// arrives and SetText's radioGroup.check calls also update sex.
		initData();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_male:
					sex = "1";
					break;
				case R.id.radiobutton_female:
					sex = "0";
					break;
				}
			}
		});
	}

	/**
	 * Posts the stored user id (empty if none) to the detail endpoint; on status 1, the "data"
	 * object is mapped into User with fastjson and shown, otherwise the server message is toasted.
	 */
	private void initData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", mSharedPreferences.getString("userid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// Uses StringEntity's default charset, unlike the UTF-8 given for the update request.
			entity = new StringEntity(jo.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url + "/api/app/user/detail", entity, MyApplication.contentType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject jsonObject = new JSONObject(arg2);
							Log.d("mytag", arg2);
							if (jsonObject.getInt("status") == 1) {
								user = JSON.parseObject(jsonObject.getJSONObject("data").toString(), User.class);
								SetText();

							} else {
								Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void SetText() {
		ImgURLDone = user.getHeadimage();
		tv_name.setText(user.getUsername());
		edt_nickname.setText(user.getNickname());
		edt_phone.setText(user.getPhone());
		tv_email.setText(user.getEmail());
		tv_IdEntity.setText(user.getCardId());
		// Any non-null value other than "0" selects male, so "1" and also "2" give male; a null
		// sex leaves the group unchecked.
		if (user.getSex() !=	null) {
			sex = user.getSex();
			if (user.getSex().equals("0")) {
				radioGroup.check(R.id.radiobutton_female);
			} else {
				radioGroup.check(R.id.radiobutton_male);
			}
		}

		// The default head image is shown when the URL is empty or the load fails; RGB_565 uses
		// two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.user_default_head_image)
				.showImageForEmptyUri(R.drawable.user_default_head_image).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(user.getHeadimage(), iv_headIcon, options);

	}

	/**
	 * Shows the cropped local image at once, before the upload finishes, loading
	 * FileUtils.PATHHEAD followed by the given path.
	 */
	private void setHeadIcon(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(FileUtils.PATHHEAD + url, iv_headIcon, options);

	}

	/**
	 * Hands take_pic to the system crop action with "output" pointing at the same URI; take_pic
	 * must already be set by one of the result branches.
	 */
	private void startCropIntent() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(take_pic, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("output", take_pic);
		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * A new full-screen popup is built on each avatar tap; the cancel item is handled by this
	 * activity's onClick, and the other two items dismiss it after launching their intents.
	 */
	private void initPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_pop_dialog_menu, null);
		TextView takePic = (TextView) contentView.findViewById(R.id.take_pic);
		TextView choosePic = (TextView) contentView.findViewById(R.id.choose_pic);
		contentView.findViewById(R.id.cancel_pic).setOnClickListener(this);

		takePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is offered only when external storage is mounted, since the photo is
				// written under FileUtils.picPath.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(FileUtils.picPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 获取照片保存路径
						filename = FileUtils.createFileName();
						File file = new File(dir, filename);
						Uri u = Uri.fromFile(file);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, TAKE_PIC_CODE);
						popupWindow.dismiss();
					} catch (Exception e) {
						// A failure creating the folder or starting the camera shows this message,
						// and the popup stays open.
						Toast.makeText(PersonalInfoActivity.this.getApplication(), R.string.no_file_catalog, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PersonalInfoActivity.this.getApplication(), R.string.no_storage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		choosePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择文件，并返回图片地址
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// The request code decides how the result's path is resolved: through FileUtils on
				// 4.4 and above, or through a MediaStore DATA query below it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
					startActivityForResult(intent, CHOOSE_KITKAT_PIC);
				} else {

					startActivityForResult(intent, CHOOSE_PIC_CODE);
				}
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background is set together with outside-touchable and focusable so that touching
		// outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	// 提交头像
	private void PostHeadIcon() {
		RequestParams params = new RequestParams();
		File file = new File(ImageUrl);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplication(), R.string.no_file_catalog, Toast.LENGTH_SHORT).show();
			return;
		}
		MyApplication.getInstance().getAsyncHttpClient()
				.post(MyApplication.url + "/api/base/fileupload", params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						MyResponse response = MyResponse.parse(arg2);
						if (response.getStatus() == 1) {
							try {
								ImgURLDone = response.getData().getString("fjlj");
								Post();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplication(), R.string.load_failed, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Toast.makeText(getApplication(), R.string.load_failed, Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 提交数据
	private void Post() {
		// Copies ImgURLDone and the current inputs into the bean and posts the whole bean as UTF-8
		// JSON; this runs both from the save button and after an avatar upload.
		user.setHeadimage(ImgURLDone);
		user.setPhone(edt_phone.getText().toString());
		user.setNickname(edt_nickname.getText().toString());
		// Can still be null when neither the record nor the user supplied a value.
		user.setSex(sex);
		String joString = JSON.toJSONString(user);
		StringEntity entity = null;
		try {
			entity = new StringEntity(joString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url + "/api/app/user/update", entity, MyApplication.contentType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject jo = new JSONObject(arg2);
							if (jo.getInt("status") == 1) {
								editor.putString("nickname", user.getNickname());
								editor.putString("head", user.getHeadimage());
								// commit writes synchronously, so the cached values are stored
								// before the event is posted.
								editor.commit();
								Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
								// Posted only on status 1; the screen stays open in either case.
								EventBus.getDefault().post(UpdateInfoEvent.SETINFO);
							} else {
								Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PIC_CODE:// 拍照后返回
			if (resultCode == RESULT_OK) {
				// Rebuilds the photo path from picPath and the filename set when the camera was
				// launched.
				File file = new File(FileUtils.picPath + filename);
				try {
					// insertImage copies the photo into MediaStore and returns a content URI
					// string, which the crop then uses; a failure here ends in the toast below.
					take_pic = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null));
					startCropIntent();
				} catch (Exception e) {
					Toast.makeText(PersonalInfoActivity.this.getApplication(), R.string.no_file_catalog, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CHOOSE_PIC_CODE:
			if (resultCode == RESULT_OK) {
				take_pic = data.getData();
				// Only URIs with an authority are queried; a URI with an empty authority skips the
				// crop altogether.
				if (!TextUtils.isEmpty(take_pic.getAuthority())) {
					// 查询我们需要的数据
					Cursor cursor = getContentResolver().query(take_pic, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// This path is later replaced in the CROP_PHOTO branch, which resolves
						// take_pic again.
						ImageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						startCropIntent();
					}
				}
			}
			break;
		case CHOOSE_KITKAT_PIC:
			if (resultCode == RESULT_OK) {
				take_pic = data.getData();
				ImageUrl = FileUtils.getImageAbsolutePath(this, take_pic);
				startCropIntent();
			}
			break;
		case CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				// Resolved again from take_pic because the crop wrote its output into that URI.
				ImageUrl = FileUtils.getImageAbsolutePath(this, take_pic);
				setHeadIcon(ImageUrl);
				PostHeadIcon();
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel item lives in the popup's view, with this activity as its listener.
		case R.id.cancel_pic:
			popupWindow.dismiss();
			break;
		case R.id.img_back:
			finish();// 返回
			break;
		case R.id.tv_actionbar_add:// 保存
			// Saving without a new avatar sends the ImgURLDone loaded from the server, so the
			// existing avatar is kept.
			Post();
			break;
		case R.id.img_user_icon:// 弹出activity_pop_dialog_menu.xml中的拍照、选图等
			initPopupWindow();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			break;
		}
	}
}
