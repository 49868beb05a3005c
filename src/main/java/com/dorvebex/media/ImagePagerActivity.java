/*
 * Pages through a list of pictures handed over in the intent and shows a "current/total" counter.
 * Each page is a new ImageView filled by the shared ImageLoader and removed when the pager drops
 * it. Remote addresses are loaded as they are; bare local paths get the file scheme first.
 */
package com.dorvebex.media;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through the pictures in "image_urls" (local paths or addresses), opening on "image_index"
 * and showing "n/total".
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

	private ViewPager vp_image;
	private TextView tv_indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		initView();
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_actionbar_title)).setText("图片");
		// A missing extra becomes an empty list, so the adapter reports zero pages instead of
		// failing on null.
		urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		tv_indicator = (TextView) findViewById(R.id.tv_image_indicator);
		vp_image = (ViewPager) findViewById(R.id.vp_image_pager);
		vp_image.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a view matches
				// only its own key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = urls.get(position);
				ImageLoader.getInstance().displayImage(url.contains("://") ? url : FileUtils.PATHHEAD + url, imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager no longer keeps are removed from the container so views do not
				// pile up.
				container.removeView((View) object);
			}
		});
		vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		vp_image.setCurrentItem(index);
		// The counter is set directly, so it is right on opening whether or not the pager reports
		// a page change for the initial item.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Positions count from 0 but the text counts from 1: position 2 of 5 pictures shows "3/5".
		tv_indicator.setText((position + 1) + "/" + urls.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
