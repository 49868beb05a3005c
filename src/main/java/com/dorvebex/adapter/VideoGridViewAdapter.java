/*
 * Lists recorded video paths as item_video_grid cells, each showing the value
 * FileUtils.getFileName gives for its path. The list is held by reference and refreshed through
 * notifyDataSetChanged.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.FileUtils;

import java.util.List;

/**
 * The recorded videos (local paths), each cell naming its file.
 */
public class VideoGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public VideoGridViewAdapter(Context context, List<String> list) {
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
		// A cell is inflated only when none is offered for reuse; the name view is found again on
		// each call, as there is no holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_video_name);
		// The stored entry stays the full path; only the displayed text is reduced by getFileName.
		tv_name.setText(FileUtils.getFileName(list.get(position)));
		return convertView;
	}
}
