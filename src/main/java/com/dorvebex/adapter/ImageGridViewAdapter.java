/*
 * Shows each entry of a list of local image paths as a thumbnail in an item_image_grid cell,
 * loaded asynchronously by Universal Image Loader.
 */
package com.dorvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The picked pictures (local paths), each cell showing the picture's thumbnail.
 */
public class ImageGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public ImageGridViewAdapter(Context context, List<String> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
		// The list holds bare paths; FileUtils.PATHHEAD is put in front of each one to form the
		// address the loader takes. The shared ImageLoader must have been initialised with a
		// configuration before this runs, or displayImage throws.
		ImageLoader.getInstance().displayImage(FileUtils.PATHHEAD + list.get(position), iv_image);
		return convertView;
	}
}
