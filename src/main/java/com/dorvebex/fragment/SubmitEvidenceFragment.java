/*
 * Collects evidence for a case into four lists (press-and-hold audio recordings, photos from the
 * camera or a picker, camera videos, and any picked files) and shows each list in its own list or
 * grid view. A file name is stored in a field before the camera or recorder starts, and the
 * matching onActivityResult branch or touch release reads it back to build the path it appends.
 * The "next" button calls postData, which posts the case JSON. On success that request saves
 * recordId, and PostFile then uploads every listed file under that id, so the two requests must
 * run in that order. One progress dialog spans both requests and is dismissed by whichever
 * callback ends the chain, while the "last" and finished steps are announced through EventBus.
 */
package com.dorvebex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.adapter.AttachAdapter;
import com.dorvebex.adapter.AudioRecordAdapter;
import com.dorvebex.adapter.ImageGridViewAdapter;
import com.dorvebex.adapter.VideoGridViewAdapter;
import com.dorvebex.bean.AudioBean;
import com.dorvebex.event.InformEvent;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.NoScrollGridView;
import com.dorvebex.lujiatongpublic.NoScrollListView;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.media.ImagePagerActivity;
import com.dorvebex.utils.AudioUtil;
import com.dorvebex.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitEvidenceFragment extends Fragment implements OnClickListener{
	/**
	 * Minimum length in whole seconds. The elapsed milliseconds are divided by 1000 with integer
	 * division, so a 999 ms press gives 0 and is discarded, while a 1000 ms press gives 1 and is
	 * kept.
	 */
	private static final int MIN_RECORD_TIME = 1;
	private static final int RECORD_ON = 1;
	private static final int RECORD_OFF = 0;
	/**
	 * Guards against a second recording starting while one runs: ACTION_DOWN starts recording only
	 * when this is not RECORD_ON, and a release adds a recording only when it is.
	 */
	private int recordState = RECORD_OFF;
	/**
	 * Wall-clock milliseconds when the current press began; used both for the minimum-length check
	 * and for the stored length.
	 */
	private long recordTime;
	private View view;
	private AttachAdapter attachAdapter;
	private AudioRecordAdapter recordAdapter;
	private ImageGridViewAdapter imageGridViewAdapter;
	private VideoGridViewAdapter videoGridViewAdapter;
	private NoScrollListView lv_record;
	private List<AudioBean> recordList;
	private NoScrollGridView gv_img;
	private NoScrollGridView gv_video;
	/**
	 * Name of the file being recorded, set on press and read on release to either delete the file
	 * or add it to recordList.
	 */
	private String RecordFilename;
	/**
	 * Set just before the video camera is launched; the TAKE_VIDEO result rebuilds the path from
	 * this field and not from the returned intent.
	 */
	private String VideoFilename;
	private ArrayList<String> imgList;
	private List<String> videoList;
	private NoScrollListView lv_attach;
	/**
	 * Each entry holds the keys "name" and "path"; PostFile uploads the "path" value.
	 */
	private List<Map<String, String>> attach_list;
	private SharedPreferences recordPreferences;
	private Editor caseEditor;
	private ProgressDialog dialog;
	/**
	 * Taken from data.unid in the case-creation response and passed as the recordid query
	 * parameter of the file upload.
	 */
	private String recordId;
	AudioUtil audioUtil;
	private int fileNum;
	private PopupWindow popupWindow;
	/**
	 * Request codes for the image and video intents; file attachments use the literal codes 14 and
	 * 15 instead.
	 */
	final int TAKE_PIC_CODE = 10;
	final int CHOOSE_PIC_CODE = 11;
	final int CHOOSE_KITKAT_PIC = 12;
	final int TAKE_VIDEO= 13;
	/**
	 * Name of the photo file handed to the camera, read back in the TAKE_PIC_CODE result.
	 */
	private String ImageFilename;
	private String ImageUrl;
	private String attachUrl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.submit_evidence_fragment_layout, container, false);
		Initview();
		return view;
	}

	/**
	 * Binds every list to its adapter and wires all click and touch handlers. Each later add to a
	 * list is followed by notifyDataSetChanged on that list's adapter.
	 */
	private void Initview() {
		recordPreferences = getActivity().getSharedPreferences("record", Context.MODE_PRIVATE);
		caseEditor = recordPreferences.edit();
		audioUtil = new AudioUtil();
		/* 录音 */
		lv_record = (NoScrollListView) view.findViewById(R.id.lv_submit_evidence_audio);
		recordList = new ArrayList<AudioBean>();
		recordAdapter = new AudioRecordAdapter(getActivity(), recordList);
		lv_record.setAdapter(recordAdapter);
		lv_record.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				audioUtil.startPlay(recordList.get(position).getPath());
			}
		});
		
		/* 图片 */
		gv_img = (NoScrollGridView) view.findViewById(R.id.gv_submit_evidence_image);
		imgList = new ArrayList<String>();
        imageGridViewAdapter=new ImageGridViewAdapter(getActivity(),imgList);
		gv_img.setAdapter(imageGridViewAdapter);
		gv_img.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				// The whole image list goes to the viewer together with the tapped index, so it
				// opens at that image and can page through the rest.
				intent.putStringArrayListExtra("image_urls", imgList);
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});
		/* 视频 */
		gv_video = (NoScrollGridView) view.findViewById(R.id.gv_submit_evidence_video);
		videoList = new ArrayList<String>();
        videoGridViewAdapter=new VideoGridViewAdapter(getActivity(),videoList);
		gv_video.setAdapter(videoGridViewAdapter);
		gv_video.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				Uri uri=Uri.parse("file://"+videoList.get(position));
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(uri,"video/*");
				startActivity(intent);
			}
		});
		/* 附件 */
		lv_attach = (NoScrollListView) view.findViewById(R.id.lv_submit_evidence_attach);
		attach_list = new ArrayList<Map<String,String>>();
		attachAdapter = new AttachAdapter(getActivity(), attach_list);
		lv_attach.setOnItemClickListener(new OnItemClickListener() {
		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		lv_attach.setAdapter(attachAdapter);
		view.findViewById(R.id.btn_submit_evidence_last).setOnClickListener(this);
		view.findViewById(R.id.btn_submit_evidence_next).setOnClickListener(this);
		/* 录音需长按：按下开始录音，松开结束录音 */
			view.findViewById(R.id.layout_record).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Toast.makeText(getActivity(), R.string.recording, Toast.LENGTH_SHORT).show();
					// 按下开始计时
					File dir = new File(FileUtils.AUDIOPATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (recordState != RECORD_ON) {
						RecordFilename = FileUtils.createAudioName();
						File audioFile = new File(FileUtils.AUDIOPATH, RecordFilename);
						audioUtil.setAudioPath(audioFile.getAbsolutePath());
						recordTime = System.currentTimeMillis();
						audioUtil.recordAudio();
						recordState = RECORD_ON;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 松开结束计时
					if (((System.currentTimeMillis() - recordTime) / 1000) < MIN_RECORD_TIME) {
						Toast.makeText(getActivity(), R.string.record_too_short,
								Toast.LENGTH_SHORT).show();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						audioUtil.stopRecord();
						FileUtils.delFile(FileUtils.AUDIOPATH + RecordFilename);
						recordState = RECORD_OFF;
					} else {
						// Without this check, a release with no running recording would add an
						// entry pointing at a stale file name.
						if (recordState == RECORD_ON) {
							audioUtil.stopRecord();
							recordState = RECORD_OFF;
							AudioBean audiobean = new AudioBean();
							audiobean.setPath(FileUtils.AUDIOPATH + RecordFilename);
							// Length is stored in truncated whole seconds, so 3.7 s is stored as
							// 3.
							audiobean.setLength((int) ((System.currentTimeMillis() - recordTime) / 1000));
							recordList.add(audiobean);
							recordAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), R.string.record_done,Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		view.findViewById(R.id.iv_take_pic).setOnClickListener(this);
		view.findViewById(R.id.iv_take_video).setOnClickListener(this);
		view.findViewById(R.id.iv_take_file).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_take_pic:
			// A new popup is built before every show, so the popupWindow field always refers to
			// the one currently on screen, which the popup's own handlers then dismiss.
			InitImgPickPopup();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_take_video:
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			VideoFilename = FileUtils.createVideoName();
			File file = new File(FileUtils.picPath, VideoFilename);
			Uri fileuri = Uri.fromFile(file);
			takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
			// A value of 1 asks the camera for high quality, as defined for EXTRA_VIDEO_QUALITY.
			takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);  
			startActivityForResult(takeVideoIntent, TAKE_VIDEO);
			break;
		case R.id.cancel_pic:
			popupWindow.dismiss();
			break;
		case R.id.btn_submit_evidence_last:
			EventBus.getDefault().post(InformEvent.tjfjLast);
			break;
		case R.id.btn_submit_evidence_next:
			postData();
			break;
		case R.id.iv_take_file:
			Intent intent = new Intent();
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			// Both branches send the same GET_CONTENT intent. Only the request code differs, and
			// it picks the path resolver in onActivityResult: getImageAbsolutePath for 14 and
			// getPath for 15.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				startActivityForResult(intent, 14); 
	        } else {
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				startActivityForResult(intent, 15); 
    		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PIC_CODE:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to the file given as EXTRA_OUTPUT, so the path comes from the
				// stored ImageFilename and not from the result intent.
				File file = new File(FileUtils.picPath + ImageFilename);
				 try {  
	                    // 把图片插入系统相册
					Uri take_pic=Uri.parse(Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), null, null));  
					ImageUrl= FileUtils.getImageAbsolutePath(getActivity(),take_pic);
					imgList.add(ImageUrl);
					imageGridViewAdapter.notifyDataSetChanged();
				 } catch (Exception e) {
					Toast.makeText(getActivity(), "照片保存失败", Toast.LENGTH_SHORT).show();
	                }  
			}
			break;
		case CHOOSE_PIC_CODE:// 低版本
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
	            // Only URIs that have an authority are queried; any other URI adds nothing to the
	            // list.
	            if(!TextUtils.isEmpty(uri.getAuthority())){
	                //查询选择图片
	                Cursor cursor = getActivity().getContentResolver().query(
	                        uri,
	                        new String[] { MediaStore.Images.Media.DATA },
	                        null,
	                        null,
	                        null);
	                //返回 没找到选择图片
	                
	                if (null == cursor) {
	                    // Returning here also skips every later step of this call.
	                    return;
	                }   
	                //光标移动至开头 获取图片路径
	                cursor.moveToFirst();
	                ImageUrl = cursor.getString(cursor
	                        .getColumnIndex(MediaStore.Images.Media.DATA));
	                cursor.close();
	                imgList.add(ImageUrl);
		 			imageGridViewAdapter.notifyDataSetChanged();  
	            }
			}
			break;
		case CHOOSE_KITKAT_PIC:// 高版本
			if (resultCode == Activity.RESULT_OK) {
				Uri kitkat_uri =data.getData();
				ImageUrl=FileUtils.getImageAbsolutePath(getActivity(), kitkat_uri);
				imgList.add(ImageUrl);
	 			imageGridViewAdapter.notifyDataSetChanged();  
			}
			break;
		case TAKE_VIDEO:// 摄像  
			if (resultCode == Activity.RESULT_OK) {  
				// The path is rebuilt from picPath and the name chosen at launch.
				videoList.add(FileUtils.picPath + VideoFilename);
				videoGridViewAdapter.notifyDataSetChanged(); 
            } else if (resultCode == Activity.RESULT_CANCELED) {  
            	 Toast.makeText(getActivity(), "您取消了录制", Toast.LENGTH_SHORT).show();
            } else {  
            	 Toast.makeText(getActivity(), "录制失败", Toast.LENGTH_SHORT).show();
            }  
			break;
		case 14:
			if(resultCode == Activity.RESULT_OK){ 
		        Uri uri = data.getData(); 
		        String path = FileUtils.getImageAbsolutePath(getActivity(), uri);
		        Map<String, String> map = new HashMap<String, String>();
				// The display name is taken from the resolved path, and both the name and the path
				// are kept for the adapter and the upload.
				map.put("name", FileUtils.getFileName(path));
				map.put("path", path);
				attach_list.add(map);
				attachAdapter.notifyDataSetChanged();
		    }
			break;
		case 15:
			if(resultCode == Activity.RESULT_OK){ 
		        Uri uri = data.getData(); 
		        String path = FileUtils.getPath(getActivity(), uri);
		        Map<String, String> map = new HashMap<String, String>();
				map.put("name", FileUtils.getFileName(path));
				map.put("path", path);
				attach_list.add(map);
				attachAdapter.notifyDataSetChanged();
		    }
			break;
		default:
			break;
		}
	}
	
	private void postData() {
		// The dialog is not cancelable, so it stays up until one of the response callbacks below,
		// or in PostFile, dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.file_uploading));
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.show();
		StringEntity entity = null;
		try {
			// The request body is the case JSON built and held in InformFragment.jsonObject.
			entity = new StringEntity(InformFragment.jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance()
				.getAsyncHttpClient()
				.post(getActivity(),
						MyApplication.url + "/api/case/add",
						entity, MyApplication.contentType,
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								JSONObject jo;
								try {
									jo = new JSONObject(arg2);
									// A status of 1 means the case was created. The reporter name
									// and the record view number are then saved to the "record"
									// preferences before the evidence step goes on.
									if (jo.getInt("status") == 1) {
										recordId = jo.getJSONObject("data").getString("unid");
										String name = jo.getJSONObject("data").getJSONObject("reportPerson").getString("reportPersonName");
										caseEditor.putString("name", name);
										caseEditor.putString("id", jo.getJSONObject("data").getJSONObject("baseInfo").getString("recordViewNo"));
										caseEditor.commit();
										// When there are no recordings, images, videos or
										// attachments, the step ends here without a second
										// request, and the dialog is closed on this path.
										if((imgList.size() == 0) && (recordList.size() == 0) && (videoList.size() == 0) && (attach_list.size() == 0)) {
											EventBus.getDefault().post(InformEvent.tjfjNext);
											Toast.makeText(getActivity(), R.string.upload_success,
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										} else {
											PostFile();
										}
									} else {
										// Any other status shows the failure text followed by the
										// HTTP status code.
										Toast.makeText(getActivity(), getString(R.string.upload_failed) + arg0, Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								Toast.makeText(getActivity(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
	}
	
	/**
	 * Must run only after postData has succeeded, since the URL needs the recordId set there. The
	 * dialog stays open and now shows upload progress.
	 */
	private void PostFile(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
	    Date curDate = new Date(System.currentTimeMillis());// 获取系统时间
	    formatter.format(curDate);
		RequestParams params = new RequestParams();
		fileNum = 0;
		// Part names are "file" plus a running number, and recordings come first. fileNum counts
		// the parts added, and each part takes the next number. With 2 recordings and 3 images,
		// the parts are file0 and file1, then file2 to file4.
		for(int i = 0; i < recordList.size(); i ++) {
			File file = new File(recordList.get(i).getPath());
			try {
				// If a file cannot be opened, the exception skips the increment, so numbering
				// stays contiguous. With three recordings and the second missing, the parts are
				// file0 and file1.
				params.put("file" + fileNum, file);
				fileNum ++ ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0; i < imgList.size(); i ++) {
			File file = new File(imgList.get(i));
			try {
				params.put("file" + fileNum, file);
				fileNum ++ ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0; i < videoList.size(); i ++) {
			File file = new File(videoList.get(i));
			try {
				params.put("file" + fileNum, file);
				fileNum ++ ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0; i < attach_list.size(); i ++) {
			File file = new File(attach_list.get(i).get("path"));
			try {
				params.put("file" + fileNum, file);
				fileNum ++ ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The files go as multipart params. The case id and type=2 travel in the query string.
		MyApplication.getInstance().getAsyncHttpClient().post(MyApplication.url + "/api/case/flow/evidence/submit?recordid="+ recordId + "&type=2", params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JSONObject jo;
				try {
					jo = new JSONObject(arg2);
					if (jo.getInt("status") == 1) {
						EventBus.getDefault().post(InformEvent.tjfjNext);
						Toast.makeText(getActivity(), getString(R.string.upload_success),
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
					} else {
						// On a non-1 status, the server's own msg text is shown instead of a fixed
						// string.
						Toast.makeText(getActivity(),jo.getString("msg"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Multiplying by 1.0 avoids integer division, which would give 0 until the upload
				// ends. For example, 512000 of 2048000 bytes gives 25.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				dialog.setProgress(count);
				super.onProgress(bytesWritten, totalSize);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				dialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Builds a full-screen popup with take-photo, choose-photo and cancel items. It is rebuilt on
	 * every click, and each item's handler dismisses it.
	 */
	private void InitImgPickPopup() {
		// 获取自定义布局文件的视图
		View popupWindow_view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_pop_dialog_menu, null);
		TextView take_pic = (TextView) popupWindow_view
				.findViewById(R.id.take_pic);
		TextView choose_pic = (TextView) popupWindow_view
				.findViewById(R.id.choose_pic);
		// 各文本添加监听
		popupWindow_view.findViewById(R.id.cancel_pic).setOnClickListener(this);
		take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is launched only when external storage is mounted, because the photo
				// is written under picPath.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(FileUtils.picPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The name is stored before launching so that onActivityResult can find
						// the file the camera writes.
						ImageFilename = FileUtils.createFileName();
						File file = new File(dir, ImageFilename);
						Uri u = Uri.fromFile(file);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, TAKE_PIC_CODE);
						popupWindow.dismiss();
					} catch (Exception e) {
						Toast.makeText(getActivity(), getString(R.string.no_file_catalog), Toast.LENGTH_SHORT).show();
					}
				  } else {
					  Toast.makeText(getActivity(), R.string.no_storage, Toast.LENGTH_SHORT).show();
				  }
			}
		});
		choose_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_GET_CONTENT);  
					// The request code records which Android version branch was taken, and
					// onActivityResult uses it to choose how the returned URI is resolved to a
					// path.
					startActivityForResult(intent, CHOOSE_KITKAT_PIC); 
		        } else {
					intent.setAction(Intent.ACTION_GET_CONTENT);  
					startActivityForResult(intent, CHOOSE_PIC_CODE); 
        		}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 设置弹出框以外区域可点
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key events, including back, while it is shown.
		popupWindow.setFocusable(true);
		// 设置背景，使点击返回键也能让弹出框消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
}
