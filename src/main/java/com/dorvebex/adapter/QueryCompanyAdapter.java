/*
 * Binds Company objects to company_item rows showing name, business address and registered
 * address. The caller's list is kept by reference, so the owner refills it and calls
 * notifyDataSetChanged. getItem returns the Company, so a click handler can reach its id.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvebex.bean.Company;
import com.dorvebex.lujiatongpublic.R;

import java.util.List;

/**
 * Rows of the company query: name, business address and registered address.
 */
public class QueryCompanyAdapter extends BaseAdapter {

	private Context context;
	private List<Company> list;

	public QueryCompanyAdapter(Context context, List<Company> list) {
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
		// Views are found once per inflated row and kept in a ViewHolder on its tag; recycled rows
		// read them back instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.company_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_company_item_name);
			holder.tv_business = (TextView) convertView.findViewById(R.id.tv_company_business_address);
			holder.tv_register = (TextView) convertView.findViewById(R.id.tv_company_register_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each of the three texts is set on every call, so a reused row never keeps another
		// company's values.
		Company company = list.get(position);
		holder.tv_name.setText(company.getName());
		holder.tv_business.setText(company.getBusinessAddress());
		holder.tv_register.setText(company.getRegisterAddress());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_business, tv_register;
	}
}
