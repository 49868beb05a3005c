/*
 * Collects a quick report made of the reporter's name and phone, the reported person's name, and
 * evidence: hold-to-record audio clips, photos from the camera or a picker, and camera videos.
 * Each evidence list backs an adapter, and every change to a list is followed by
 * notifyDataSetChanged. Submitting validates the fields, posts a JSON case to /api/case/add, then
 * uploads every evidence file as multipart parts tied to the returned case id, and finally opens
 * the success screen. Saving writes the evidence lists and text fields to preferences and opens
 * FillMoreActivity; on creation the saved evidence lists are read back. The touch handler and the
 * level-polling thread share the volatile recordState.
 */
package com.dorvebex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.adapter.AudioRecordAdapter;
import com.dorvebex.adapter.ImageGridViewAdapter;
import com.dorvebex.adapter.VideoGridViewAdapter;
import com.dorvebex.bean.AudioBean;
import com.dorvebex.event.CloseEvent;
import com.dorvebex.lujiatongpublic.DialogManager;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.NoScrollGridView;
import com.dorvebex.lujiatongpublic.NoScrollListView;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.media.ImagePagerActivity;
import com.dorvebex.utils.AudioUtil;
import com.dorvebex.utils.FileUtils;
import com.dorvebex.utils.RegexUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for its buttons and also for the cancel item of the
 * photo popup, so all of them route through onClick.
 */
public class FastInformActivity extends AppCompatActivity implements View.OnClickListener {


    private static final int RECORD_ON = 1;
    private static final int RECORD_OFF = 0;
    /**
     * Declared volatile because the level thread polls it while the UI thread flips it on
     * touch-down and touch-up.
     */
    private volatile int recordState = RECORD_OFF;
    /**
     * The minimum length in whole seconds, compared against an elapsed time truncated by integer
     * division.
     */
    private static final int MIN_RECORD_TIME = 1;
    private List<AudioBean> recordList;
    private List<String> videoList;
    /**
     * Running index for multipart part names in PostFile, reset to 0 on each upload.
     */
    private int fileNum;
    private ArrayList<String> imgList;
    /**
     * Name of the clip being recorded, relative to FileUtils.AUDIOPATH; it is set on touch-down
     * and read again on touch-up.
     */
    private String RecordFilename;
    /**
     * Chosen when the camera is launched and read back in onActivityResult, because the camera's
     * result does not carry the path.
     */
    private String ImageFilename;
    private String ImageUrl;
    private long recordTime;
    AudioUtil audioUtil;
    /**
     * Request codes that onActivityResult switches on to decide how to read each returned result.
     */
    final int TAKE_PIC_CODE = 10;
    final int CHOOSE_PIC_CODE = 11;
    final int CHOOSE_KITKAT_PIC = 12;
    final int TAKE_VIDEO = 13;
    /**
     * Filled by CreateJsonData and serialised by postData right after it is built.
     */
    private JSONObject jo;
    private AudioRecordAdapter recordAdapter;
    private ImageGridViewAdapter imageGridViewAdapter;
    private VideoGridViewAdapter videoGridViewAdapter;
    private String VideoFilename;
    private NoScrollListView lv_record;
    private NoScrollGridView gv_img;
    private NoScrollGridView gv_video;
    private DialogManager mDialogManager;
    private PopupWindow popupWindow;
    public static final int MSG_VOICE_CHANGED = 0x110;
    private ProgressDialog dialog;
    private SharedPreferences sharedPreferences;
    /**
     * Editor for the "file" preferences, which hold the evidence draft written by saveFile and
     * read by LoadDraft.
     */
    private android.content.SharedPreferences.Editor file_editor;
    /**
     * The "record" preferences receive the draft text fields from saveFile and the case name and
     * id after a successful submission.
     */
    private SharedPreferences recordPreferences;
    private SharedPreferences mSharedPreferences;
    private TextInputEditText edt_name, edt_byreportname, edt_phone;
    /**
     * Case id (unid) returned by /api/case/add and sent as the recordid query value of the
     * evidence upload.
     */
    private String recordId;
    private android.content.SharedPreferences.Editor caseEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_inform);
        initView();
    }

    /**
     * The lists and adapters are created before LoadDraft runs, because its onPostExecute appends
     * to those same lists and refreshes the adapters.
     */
    private void initView() {
        // Registered here and unregistered in onDestroy, so a CloseEvent can finish the activity
        // while it exists.
        EventBus.getDefault().register(this);
        sharedPreferences = getSharedPreferences("file", MODE_PRIVATE);
        file_editor = sharedPreferences.edit();
        mDialogManager = new DialogManager(FastInformActivity.this);
        findViewById(R.id.img_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("快速举报");
        findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_take_pic).setOnClickListener(this);
        findViewById(R.id.iv_take_video).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mSharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        recordPreferences = getSharedPreferences("record", MODE_PRIVATE);
        caseEditor = recordPreferences.edit();
        edt_byreportname = (TextInputEditText) findViewById(R.id.edt_byreport_name);
        edt_name = (TextInputEditText) findViewById(R.id.edt_name);
        edt_phone = (TextInputEditText) findViewById(R.id.edt_phone);
        audioUtil = new AudioUtil();
        lv_record = (NoScrollListView) findViewById(R.id.lv_submit_evidence_audio);
        recordList = new ArrayList<AudioBean>();
        recordAdapter = new AudioRecordAdapter(FastInformActivity.this, recordList);
        lv_record.setAdapter(recordAdapter);
        lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row plays that clip from its stored file path.
                audioUtil.startPlay(recordList.get(position).getPath());
            }
        });
        gv_img = (NoScrollGridView) findViewById(R.id.gv_submit_evidence_image);
        imgList = new ArrayList<>();
        imageGridViewAdapter = new ImageGridViewAdapter(FastInformActivity.this, imgList);
        gv_img.setAdapter(imageGridViewAdapter);
        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                // The whole image list and the tapped index are passed, so the pager opens on the
                // tapped image and can page through the others.
                intent.putStringArrayListExtra("image_urls", imgList);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });
        gv_video = (NoScrollGridView) findViewById(R.id.gv_submit_evidence_video);
        videoList = new ArrayList<String>();
        videoGridViewAdapter = new VideoGridViewAdapter(FastInformActivity.this, videoList);
        gv_video.setAdapter(videoGridViewAdapter);
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse("file://" + videoList.get(position));
                //调用系统自带的播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }
        });
        // Audio is recorded for as long as the finger is held: touch-down starts recording, and
        // touch-up or cancel ends it.
        findViewById(R.id.layout_record).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The dialog is shown on every touch-down, even when a recording is
                        // already running.
                        mDialogManager.showRecordingDialog();
                        //判断文件目录是否存在
                        File dir = new File(FileUtils.AUDIOPATH);
                        if (!dir.exists())
                            dir.mkdirs();
                        // The state guard keeps a repeated ACTION_DOWN from starting a second
                        // recording, or a second level thread, over the running one.
                        if (recordState != RECORD_ON) {
                            RecordFilename = FileUtils.createAudioName();
                            File audioFile = new File(FileUtils.AUDIOPATH, RecordFilename);
                            audioUtil.setAudioPath(audioFile.getAbsolutePath());
                            // This start time feeds both the minimum-length check and the stored
                            // clip length.
                            recordTime = System.currentTimeMillis();
                            audioUtil.recordAudio();
                            recordState = RECORD_ON;
                            // The thread's loop ends on its own once recordState leaves RECORD_ON.
                            new Thread(mGetVoiceLevelRunnable).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Whole seconds truncated: releasing after 1900 ms gives 1 and the clip is
                        // kept, while 900 ms gives 0 and it is discarded as too short.
                        long intervalTime = (System.currentTimeMillis() - recordTime) / 1000;
                        if (intervalTime < MIN_RECORD_TIME) {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.record_to_short, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            try {
                                // Blocks the calling thread for one second while the toast shows,
                                // before the recorder is stopped.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            audioUtil.stopRecord();
                            mDialogManager.dismissDialog();
                            // A too-short clip is stopped and its file deleted, so it never enters
                            // recordList.
                            FileUtils.delFile(FileUtils.AUDIOPATH + RecordFilename);
                            recordState = RECORD_OFF;
                        } else {
                            // A clip is added only when a recording is actually running, so an up
                            // or cancel event with no matching start adds nothing.
                            if (recordState == RECORD_ON) {
                                audioUtil.stopRecord();
                                recordState = RECORD_OFF;
                                AudioBean audiobean = new AudioBean();
                                audiobean.setPath(FileUtils.AUDIOPATH + RecordFilename);
                                // Length recomputed at stop time in whole seconds, for example 3.7
                                // s is stored as 3.
                                audiobean.setLength((int) ((System.currentTimeMillis() - recordTime) / 1000));
                                Log.d("path", audiobean.getPath());
                                recordList.add(audiobean);
                                recordAdapter.notifyDataSetChanged();
                                mDialogManager.dismissDialog();
                            }
                        }
                        break;
                }
                // Returning true consumes the gesture, so the view keeps receiving the later UP or
                // CANCEL events for it.
                return true;
            }
        });
        // LoadDraft restores only the evidence lists; the text fields below come from the login
        // preferences and the launching intent.
        LoadDraft();
        if (mSharedPreferences.getBoolean("islogin", false)) {
            edt_name.setText(mSharedPreferences.getString("nickname", ""));
            edt_phone.setText(mSharedPreferences.getString("phone", ""));
        }
        // A "name" extra from the caller prefills the reported person's name.
        if (getIntent().getStringExtra("name") != null) {
            edt_byreportname.setText(getIntent().getStringExtra("name"));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With EventBus, a method named onEventMainThread receives posted events on the main thread; a
     * CLOSE_FASTINFORM event closes this screen.
     */
    public void onEventMainThread(CloseEvent event) {
        if (event == CloseEvent.CLOSE_FASTINFORM) {
            finish();
        }
    }

    /**
     * Created during activity construction, so it posts to the main thread; this lets the level
     * thread's messages update the dialog safely.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_VOICE_CHANGED:
                    // 获取语音大小
                    mDialogManager.updateVoiceLevel(audioUtil.getVolumn(7));
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Posts MSG_VOICE_CHANGED every 100 ms, about ten level updates a second while a recording
     * runs, and ends with it.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the volatile state, so it stops within one 100 ms sleep of touch-up setting
            // RECORD_OFF; at most one more message may follow.
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_take_pic:
                // The popup is rebuilt on every tap before it is shown at the bottom of the
                // screen.
                InitImgPickPopup();
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_take_video:
                // The video is written to a generated file under FileUtils.picPath. VideoFilename
                // is remembered because the TAKE_VIDEO result rebuilds the path from it.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                VideoFilename = FileUtils.createVideoName();
                File file = new File(FileUtils.picPath, VideoFilename);
                Uri fileuri = Uri.fromFile(file);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                //控制视频质量
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(takeVideoIntent, TAKE_VIDEO);
                break;
            case R.id.tv_save:
                saveFile();
                break;
            case R.id.tv_submit:
                // Checks run in order: phone empty, name empty, reported name empty, phone format.
                // Only the first failure is reported, and postData runs only when all pass.
                if (edt_phone.getText().length() == 0) {
                    Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (edt_name.getText().length() == 0) {
                    Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (edt_byreportname.getText().length() == 0) {
                    Toast.makeText(this, "被举报人姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (!RegexUtils.isMobileNO(edt_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    postData();
                }
                break;
            // The popup's cancel item is wired to this listener in InitImgPickPopup.
            case R.id.cancel_pic:
                popupWindow.dismiss();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_take_file:
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Both branches use ACTION_GET_CONTENT; they differ only in the request code, 14
                // or 15.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
            case TAKE_PIC_CODE:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to ImageFilename because that file was passed as
                    // EXTRA_OUTPUT, so the result intent is not read. If any step here throws, the
                    // image is not added and the user is told.
                    File file = new File(FileUtils.picPath + ImageFilename);
                    try {
                        // insertImage copies the photo into MediaStore and returns its content URI
                        // as a string; FileUtils then resolves that URI to the absolute path kept
                        // in imgList.
                        Uri take_pic = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null));
                        ImageUrl = FileUtils.getImageAbsolutePath(this, take_pic);
                        imgList.add(ImageUrl);
                        imageGridViewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "照片保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CHOOSE_PIC_CODE:
                if (resultCode == RESULT_OK) {
                    // Below KitKat the picked URI is resolved through the MediaStore DATA column.
                    // A URI with no authority, or a null cursor, adds nothing.
                    Uri uri = data.getData();
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getApplicationContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            ImageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            imgList.add(ImageUrl);
                            imageGridViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CHOOSE_KITKAT_PIC:
                if (resultCode == RESULT_OK) {
                    Uri kitkat_uri = data.getData();
                    // From KitKat on, the picked URI is turned into a path by
                    // FileUtils.getImageAbsolutePath instead of a direct column query.
                    ImageUrl = FileUtils.getImageAbsolutePath(this, kitkat_uri);
                    imgList.add(ImageUrl);
                    imageGridViewAdapter.notifyDataSetChanged();
                }
                break;
            case TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    // The result intent is not read; the path comes from the name chosen when
                    // capture started.
                    videoList.add(FileUtils.picPath + VideoFilename);
                    videoGridViewAdapter.notifyDataSetChanged();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "您取消了录制", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "录制失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds the case payload in three sections: baseInfo, reportPerson and byReportPerson. Most
     * fields are empty strings or fixed values. Only the reporter's name and phone, the reported
     * person's name and the logged-in user id come from the user. The phone number fills both Tel
     * and Mobile. A JSONException is only logged, so jo may be left partly filled.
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
            // A fixed area-name string; the matching area code is sent empty.
            baseInfo.put("recordBelongtoAreaName", "福建省->厦门市");
            baseInfo.put("recordBelongtoAreaCode", "");
            baseInfo.put("recordDocNo", "");
            baseInfo.put("recordViewNo", "");
            baseInfo.put("recordComments", "");
            JSONObject reportPerson = new JSONObject();
            String id = "";
            // When not logged in, reportUserID is sent as an empty string.
            if (mSharedPreferences.getBoolean("islogin", false)) {
                id = mSharedPreferences.getString("userid", "");
            }
            reportPerson.put("reportUserID", id);
            reportPerson.put("reportPersonName", edt_name.getText().toString());
            reportPerson.put("reportPersonSex", "");
            reportPerson.put("reportPersonTel", edt_phone.getText().toString());
            reportPerson.put("reportPersonMobile", edt_phone.getText().toString());
            reportPerson.put("reportPersonPostcode", "");
            reportPerson.put("reportPersonType", "");
            reportPerson.put("reportPersonAddress", "");
            reportPerson.put("reportPersonMail", "");
            JSONObject byReportPerson = new JSONObject();
            byReportPerson.put("byreportPersonName", edt_byreportname.getText().toString());
            byReportPerson.put("byreportPersonCorpLegalname", "");
            byReportPerson.put("byreportPersonAreaCode", "");
            byReportPerson.put("byreportPersonTel", "");
            byReportPerson.put("byreportPersonAddress1", "");
            byReportPerson.put("byreportPersonAddress2", "");
            byReportPerson.put("recordContents", "");
            jo.put("baseInfo", baseInfo);
            jo.put("reportPerson", reportPerson);
            jo.put("byReportPerson", byReportPerson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a two-stage upload under one progress dialog. The dialog cannot be cancelled and stays
     * open from the case post until the evidence upload ends. Every failure branch in both stages
     * dismisses it.
     */
    private void postData() {
        CreateJsonData();
        dialog = new ProgressDialog(FastInformActivity.this);
        dialog.setTitle(getString(R.string.file_uploading));
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        StringEntity entity = null;
        try {
            // The JSON is sent as a UTF-8 body with MyApplication.contentType, so non-ASCII names
            // survive the trip.
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/case/add", entity, MyApplication.contentType, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    JSONObject jo = new JSONObject(arg2);
                    if (jo.getInt("status") == 1) {
                        // The case id from the response becomes recordId, which PostFile needs for
                        // its upload URL.
                        recordId = jo.getJSONObject("data").getString("unid");
                        String name = jo.getJSONObject("data").getJSONObject("reportPerson").getString("reportPersonName");
                        // The server's reporter name and recordViewNo are saved to the "record"
                        // preferences under the keys "name" and "id".
                        caseEditor.putString("name", name);
                        caseEditor.putString("id", jo.getJSONObject("data").getJSONObject("baseInfo").getString("recordViewNo"));
                        caseEditor.commit();
                        // With no evidence at all the second request is skipped, and the flow ends
                        // here with success.
                        if (imgList.size() == 0 && recordList.size() == 0 && videoList.size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            submitSuccess();
                        } else {
                            // The dialog is left showing so that PostFile can report upload
                            // progress on it.
                            PostFile();
                        }
                    } else {
                        Log.d("mytag", arg2);
                        Toast.makeText(getApplicationContext(), getString(R.string.upload_failed) + arg0, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.d("mytag", String.valueOf(arg2));
                Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * finish() only marks this activity to close, so the startActivity call after it still opens
     * the success screen.
     */
    private void submitSuccess() {
        Intent intent = new Intent();
        intent.setClass(FastInformActivity.this, InformSuccessActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Numbers the parts file0, file1 and so on: audio first, then images, then videos. For
     * example, 2 clips, 1 image and 1 video give audio in file0 and file1, the image in file2 and
     * the video in file3. A file that throws FileNotFoundException is skipped without using up a
     * number, so the names stay contiguous.
     */
    private void PostFile() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        formatter.format(curDate);
        RequestParams params = new RequestParams();
        fileNum = 0;
        for (int i = 0; i < recordList.size(); i++) {
            File file = new File(recordList.get(i).getPath());
            try {
                params.put("file" + fileNum, file);
                fileNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < imgList.size(); i++) {
            File file = new File(imgList.get(i));
            try {
                params.put("file" + fileNum, file);
                fileNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < videoList.size(); i++) {
            File file = new File(videoList.get(i));
            try {
                params.put("file" + fileNum, file);
                fileNum++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The case id from the first stage and type=2 go in the query string; the files go in the
        // multipart body.
        MyApplication.getInstance().getAsyncHttpClient().post(MyApplication.url + "/api/case/flow/evidence/submit?recordid=" + recordId + "&type=2", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    JSONObject jo = new JSONObject(arg2);
                    if (jo.getInt("status") == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        // Clears the saved evidence draft, so LoadDraft finds nothing on the next
                        // visit.
                        file_editor.clear();
                        file_editor.commit();
                        dialog.dismiss();
                        submitSuccess();
                    } else {
                        Log.d("mytag", arg2);
                        Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Multiplying by 1.0 forces floating-point division before truncation. For
                // example, 250000 of 1000000 bytes gives 25, where integer division would give 0.
                int count = (int) (bytesWritten * 1.0 / totalSize * 100);
                // 上传进度显示
                dialog.setProgress(count);
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inflates a fresh menu with three items: take a photo, choose a photo, and cancel, which
     * routes to onClick. It then wraps the menu in a full-screen focusable popup.
     */
    private void InitImgPickPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_pop_dialog_menu, null);
        TextView takePic = (TextView) contentView.findViewById(R.id.take_pic);
        TextView choosePic = (TextView) contentView.findViewById(R.id.choose_pic);
        contentView.findViewById(R.id.cancel_pic).setOnClickListener(this);
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs mounted external storage, because the photo is written to
                // a file under FileUtils.picPath.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(FileUtils.picPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The generated name is kept in ImageFilename so that the TAKE_PIC_CODE
                        // branch can find the file the camera wrote.
                        ImageFilename = FileUtils.createFileName();
                        File file = new File(dir, ImageFilename);
                        Uri u = Uri.fromFile(file);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, TAKE_PIC_CODE);
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_file_catalog), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        choosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The request code chosen here decides which branch of onActivityResult turns the
                // returned URI into a path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, CHOOSE_KITKAT_PIC);
                } else {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, CHOOSE_PIC_CODE);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Being outside-touchable and focusable, with a background drawable set, lets an outside
        // touch or Back close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Each list is saved as a count key plus indexed keys. For example, two images become
     * imageSize=2, image0 and image1, and LoadDraft reads the same keys back. Stale higher indices
     * from an earlier, larger save are ignored because the count bounds the read. The activity
     * stays open beneath FillMoreActivity.
     */
    private void saveFile() {
        file_editor.putInt("recordSize", recordList.size());
        for (int i = 0; i < recordList.size(); i++) {
            file_editor.putString("recordPath" + i, recordList.get(i).getPath());
            file_editor.putInt("recordLength" + i, recordList.get(i).getLength());
        }
        file_editor.putInt("imageSize", imgList.size());
        for (int i = 0; i < imgList.size(); i++) {
            file_editor.putString("image" + i, imgList.get(i));
        }
        file_editor.putInt("videoSize", videoList.size());
        for (int i = 0; i < videoList.size(); i++) {
            file_editor.putString("video" + i, videoList.get(i));
        }
        file_editor.commit();
        // The text fields go to the separate "record" preferences, not to the "file" draft that
        // LoadDraft reads.
        caseEditor.putString("byreportPersonName", edt_byreportname.getText().toString());
        caseEditor.putString("reportPersonName", edt_name.getText().toString());
        caseEditor.putString("reportPersonMobile", edt_phone.getText().toString());
        caseEditor.commit();
        Intent intent = new Intent();
        intent.setClass(FastInformActivity.this, FillMoreActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the saved draft off the UI thread, then appends it to the adapters' lists and refreshes
     * the adapters in onPostExecute. Missing counts default to 0, so nothing loads when no draft
     * exists.
     */
    private void LoadDraft() {
        new AsyncTask<String, String, String>() {
            // Results are gathered in task-local lists, so the shared lists and adapters are only
            // touched on the UI thread in onPostExecute.
            private List<AudioBean> records = new ArrayList<AudioBean>();
            private List<String> images = new ArrayList<String>(), videos = new ArrayList<String>();

            @Override
            protected String doInBackground(String... params) {
                // 载入列表
                int recordSize = sharedPreferences.getInt("recordSize", 0);
                for (int i = 0; i < recordSize; i++) {
                    AudioBean audiobean = new AudioBean();
                    audiobean.setPath(sharedPreferences.getString("recordPath" + i, ""));
                    audiobean.setLength(sharedPreferences.getInt("recordLength" + i, 0));
                    records.add(audiobean);
                }
                int imageSize = sharedPreferences.getInt("imageSize", 0);
                for (int i = 0; i < imageSize; i++) {
                    images.add(sharedPreferences.getString("image" + i, ""));
                }
                int videoSize = sharedPreferences.getInt("videoSize", 0);
                for (int i = 0; i < videoSize; i++) {
                    videos.add(sharedPreferences.getString("video" + i, ""));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Draft entries are appended after anything already in the lists, not swapped in
                // for them.
                recordList.addAll(records);
                imgList.addAll(images);
                videoList.addAll(videos);
                recordAdapter.notifyDataSetChanged();
                imageGridViewAdapter.notifyDataSetChanged();
                videoGridViewAdapter.notifyDataSetChanged();
            }
        }.execute("");

    }
}
