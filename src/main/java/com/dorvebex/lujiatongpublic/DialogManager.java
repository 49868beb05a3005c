package com.dorvebex.lujiatongpublic;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The dialog shown while a voice clip is recorded, with the level of the voice.
 */
public class DialogManager {

	private Context mContext;
	private Dialog mDialog;
	private ProgressBar pb_voice_level;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		mDialog = new Dialog(mContext);
		mDialog.setTitle(R.string.recording);
		mDialog.setContentView(R.layout.dialog_recording);
		pb_voice_level = (ProgressBar) mDialog.findViewById(R.id.pb_voice_level);
		mDialog.show();
	}

	/** Called by a timer, also when no dialog shows. */
	public void updateVoiceLevel(int level) {
		if (mDialog != null && mDialog.isShowing()) {
			pb_voice_level.setProgress(level);
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
