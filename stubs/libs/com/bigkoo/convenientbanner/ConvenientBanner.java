/*
 * Pages the items through a plain ViewPager, so a swipe stops at the first and last page and only
 * the timer task wraps round; the library instead uses its own looping pager, which by default
 * lets a swipe run on past either end.
 */
package com.bigkoo.convenientbanner;

// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), the home banner library that no
// registry serves: a ViewPager with one page per item, made by the given holders, paged by swipe
// and by a timer, with a row of dots under it and a listener told of taps. Called members only.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
	private ViewPager viewPager;
	private LinearLayout layout_dots;
	private List<T> datas = new ArrayList<T>();
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private long turningTime;
	private boolean turning;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = datas.size();
			if (turning && count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			if (turning) {
				handler.postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout_dots = new LinearLayout(context);
		layout_dots.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = dp(8);
		addView(layout_dots, params);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots();
			}
		});
	}

	/** One page per item, each made by a holder from the creator. */
	public ConvenientBanner setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas == null ? new ArrayList<T>() : datas;
		viewPager.setAdapter(new BannerAdapter());
		buildDots();
		return this;
	}

	/** Dot images: {normal, focused}. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		buildDots();
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	/** Turns to the next page every autoTurningTime ms, from the last page back to the first. */
	public ConvenientBanner startTurning(long autoTurningTime) {
		handler.removeCallbacks(turnTask);
		turningTime = autoTurningTime;
		turning = true;
		handler.postDelayed(turnTask, turningTime);
		return this;
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turnTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurning();
		super.onDetachedFromWindow();
	}

	private void buildDots() {
		layout_dots.removeAllViews();
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
			params.leftMargin = dp(3);
			params.rightMargin = dp(3);
			layout_dots.addView(dot, params);
		}
		updateDots();
	}

	private void updateDots() {
		if (indicatorIds == null) {
			return;
		}
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < layout_dots.getChildCount(); i++) {
			((ImageView) layout_dots.getChildAt(i)).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = holderCreator.createHolder();
			View page = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, datas.get(position));
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
