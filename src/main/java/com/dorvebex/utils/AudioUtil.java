package com.dorvebex.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * Records a voice clip with MediaRecorder to the path set before, plays a clip with MediaPlayer
 * and gives the level of the voice being recorded.
 */
public class AudioUtil {

	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private String audioPath;

	public void setAudioPath(String path) {
		audioPath = path;
	}

	public void recordAudio() {
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(audioPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void startPlay(String path) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The level of the voice being recorded, 1 to max; 1 when nothing is recording. */
	public int getVolumn(int max) {
		if (mRecorder != null) {
			try {
				int level = max * mRecorder.getMaxAmplitude() / 32768 + 1;
				return Math.min(level, max);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}
}
