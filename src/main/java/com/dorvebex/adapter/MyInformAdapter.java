package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.bean.CaseData;
import com.dorvebex.lujiatongpublic.R;

import java.util.List;

/**
 * The rows of "my reports": case number, state, reported name and time.
 */
public class MyInformAdapter extends BaseAdapter {

	private Context context;
	private List<CaseData> list;

	public MyInformAdapter(Context context, List<CaseData> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myinform_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_item_no);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_item_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaseData data = list.get(position);
		holder.tv_no.setText(data.getRecordViewNo());
		holder.tv_state.setText(data.getStatus());
		holder.tv_name.setText(data.getByreportPersonName());
		holder.tv_time.setText(data.getRecordReceiveTime());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_no, tv_state, tv_name, tv_time;
	}
}
