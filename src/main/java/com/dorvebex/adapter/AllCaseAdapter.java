/*
 * Binds a list of Case objects to rows inflated from case_item, filling the state, reported-party
 * and content views. The adapter keeps the caller's list itself, so the owner changes that list
 * and calls notifyDataSetChanged; each position doubles as the item id.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.bean.Case;
import com.dorvebex.lujiatongpublic.R;

import java.util.List;

/**
 * Rows of a company's cases: reported party, state and content of each case.
 */
public class AllCaseAdapter extends BaseAdapter {

	private Context context;
	private List<Case> list;

	public AllCaseAdapter(Context context, List<Case> list) {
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
		// A row is inflated only when the list view offers none to recycle; its three views are
		// looked up once and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.case_item, parent, false);
			holder = new ViewHolder();
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_case_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_case_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_case_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the text of the case
		// it held before.
		Case mcase = list.get(position);
		holder.tv_state.setText(mcase.getStatus());
		holder.tv_name.setText(mcase.getByreportPersonName());
		holder.tv_content.setText(mcase.getRecordContents());
		return convertView;
	}

	class ViewHolder {
		TextView tv_state, tv_name, tv_content;
	}
}
