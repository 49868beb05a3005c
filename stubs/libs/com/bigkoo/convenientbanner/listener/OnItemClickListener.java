package com.bigkoo.convenientbanner.listener;

// Stand-in for the ConvenientBanner library's tap listener (no registry serves that library).

/** Told the position of the banner page that was tapped. */
public interface OnItemClickListener {
	void onItemClick(int position);
}
