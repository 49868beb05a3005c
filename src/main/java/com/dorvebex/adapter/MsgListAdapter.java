/*
 * Binds MsgBean objects to msg_item rows with title, content and a time. The caller's list is kept
 * by reference, and a ViewHolder on each row's tag saves repeated view lookups.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.bean.MsgBean;
import com.dorvebex.lujiatongpublic.R;

import java.util.List;

/**
 * Rows of the message list: title, content and time of each message.
 */
public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private List<MsgBean> list;

	public MsgListAdapter(Context context, List<MsgBean> list) {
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
		// A new row is inflated and its three text views cached only when no recycled row is
		// offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean msg = list.get(position);
		holder.tv_title.setText(msg.getTitle());
		holder.tv_content.setText(msg.getContent());
		// The send time wins when present; a null send time falls back to the creation time, so a
		// message with sendtime null and createtime "X" shows X.
		holder.tv_time.setText(msg.getSendtime() != null ? msg.getSendtime() : msg.getCreatetime());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content, tv_time;
	}
}
