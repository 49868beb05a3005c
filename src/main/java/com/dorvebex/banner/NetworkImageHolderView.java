/*
 * Supplies the pages of a ConvenientBanner: createView builds the holder's single ImageView, and
 * UpdateUI fills it from an image address. createView must run before UpdateUI on the same holder.
 */
package com.dorvebex.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dorvebex.lujiatongpublic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页广告的一页：按图片地址由ImageLoader加载
 */
public class NetworkImageHolderView implements Holder<String> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		// The placeholder is set first, so a reused page shows the default image, not the previous
		// one, while the new image loads.
		imageView.setImageResource(R.drawable.default_image);
		ImageLoader.getInstance().displayImage(data, imageView);
	}
}
