package com.dorvebex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on external storage (each ends with "/", callers add a file name straight
 * after them), new file names, and turning picked URIs into paths.
 */
public class FileUtils {

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/lujiatongpublic/";
	/** 录音 */
	public static final String AUDIOPATH = ROOT + "audio/";
	/** 照片和视频 */
	public static final String picPath = ROOT + "picture/";
	/** 下载的安装包 */
	public static final String DownLoadPath = ROOT + "download/";
	/** Put before a local path to show it with ImageLoader. */
	public static final String PATHHEAD = "file://";

	private static String timeName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
	}

	public static String createAudioName() {
		return "audio_" + timeName() + ".amr";
	}

	public static String createVideoName() {
		return "video_" + timeName() + ".mp4";
	}

	public static String createFileName() {
		return "img_" + timeName() + ".jpg";
	}

	public static boolean delFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A file URI, a document picked through the system picker (external storage or media), or a
	 * media content URI, as a path on the device.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = MediaStore.Files.getContentUri("external");
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
			}
		}
		return getPath(context, uri);
	}

	/** A file URI or a content URI with a data column, as a path. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Writes the stream into DownLoadPath under that name. */
	public File write2SDFromInput(String fileName, InputStream input) {
		File dir = new File(DownLoadPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(DownLoadPath + fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** The MIME type that opens the file; an .apk gives the package installer's. */
	public String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String end = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		if ("apk".equals(end)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}
}
