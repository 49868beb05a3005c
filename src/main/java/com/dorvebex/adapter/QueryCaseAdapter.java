/*
 * Binds CaseData objects to case_item rows, filling number, state, reported party, content and
 * receive time. MyInformAdapter reuses it unchanged for the user's own cases. getItem returns the
 * CaseData itself, so a click handler can read fields not shown in the row. The list is kept by
 * reference and is refreshed through notifyDataSetChanged.
 */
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
 * Rows of the case query: number, state, reported party, content and time of each case.
 */
public class QueryCaseAdapter extends BaseAdapter {

	private Context context;
	private List<CaseData> list;

	public QueryCaseAdapter(Context context, List<CaseData> list) {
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
		// The five text views are found once per inflated row and cached in the tag; recycled rows
		// take them from there.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.case_item, parent, false);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_case_no);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_case_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_case_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_case_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_case_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are written on every call, since a recycled row still carries the
		// previous case's text; a null field shows as empty.
		CaseData caseData = list.get(position);
		holder.tv_no.setText(caseData.getRecordViewNo());
		holder.tv_state.setText(caseData.getStatus());
		holder.tv_name.setText(caseData.getByreportPersonName());
		holder.tv_content.setText(caseData.getRecordContents());
		holder.tv_time.setText(caseData.getRecordReceiveTime());
		return convertView;
	}

	class ViewHolder {
		TextView tv_no, tv_state, tv_name, tv_content, tv_time;
	}
}
