/*
 * Feeds a grid from two parallel arrays: icons[i] is a drawable resource id and names[i] its
 * caption, shown together in a bm_item cell.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;

/**
 * Cells of a convenience grid: an icon above its name, one cell per icon.
 */
public class BmItemAdapter extends BaseAdapter {

	private Context context;
	private int[] icons;
	private String[] names;

	public BmItemAdapter(Context context, int[] icons, String[] names) {
		this.context = context;
		this.icons = icons;
		this.names = names;
	}

	@Override
	public int getCount() {
		// The count comes from icons alone, so names must be at least as long; a shorter names
		// array throws ArrayIndexOutOfBoundsException in getItem or getView.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the caption, not the icon resource id.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bm_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.img_bm_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_bm_name)).setText(names[position]);
		return convertView;
	}
}
