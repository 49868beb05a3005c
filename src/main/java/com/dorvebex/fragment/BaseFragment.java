package com.dorvebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page that loads its data once per view, the first time it is visible to the user.
 */
public abstract class BaseFragment extends Fragment {

	private boolean isViewCreated;

	private boolean isLoaded;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
		isLoaded = false;
		tryLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		tryLoad();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
	}

	private void tryLoad() {
		if (isViewCreated && !isLoaded && getUserVisibleHint()) {
			isLoaded = true;
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
