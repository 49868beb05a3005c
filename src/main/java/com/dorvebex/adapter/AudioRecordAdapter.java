/*
 * Lists AudioBean entries as item_audio_record rows, each showing the clip length followed by a
 * double-quote mark used as the seconds sign.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.bean.AudioBean;
import com.dorvebex.lujiatongpublic.R;

import java.util.List;

/**
 * The recorded voice clips, each row showing the clip's length.
 */
public class AudioRecordAdapter extends BaseAdapter {

	private Context context;
	private List<AudioBean> list;

	public AudioRecordAdapter(Context context, List<AudioBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when the list offers one, but without a holder the text view is looked
		// up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_audio_record, parent, false);
		}
		TextView tv_length = (TextView) convertView.findViewById(R.id.tv_audio_length);
		// The int is joined to the quote character, so a length of 7 shows as 7" and 0 as 0".
		tv_length.setText(list.get(position).getLength() + "\"");
		return convertView;
	}
}
