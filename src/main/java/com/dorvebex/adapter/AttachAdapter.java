/*
 * Adapts a list of string maps to attach_list_item rows, showing only each map's "name" entry. The
 * list is kept by reference, so the owner adds or removes maps and then calls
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

import java.util.List;
import java.util.Map;

/**
 * SubmitEvidenceFragment's attachment list: one row per picked file, showing its "name".
 */
public class AttachAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public AttachAdapter(Context context, List<Map<String, String>> list) {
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
		ViewHolder holder;
		// The name view is found once per inflated row and cached in a ViewHolder on the row's
		// tag, so recycled rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attach_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_attach_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map with no "name" key yields null, which TextView shows as empty text.
		holder.tv_name.setText(list.get(position).get("name"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
