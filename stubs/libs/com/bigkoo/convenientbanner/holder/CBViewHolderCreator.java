package com.bigkoo.convenientbanner.holder;

// Stand-in for the ConvenientBanner library's holder factory (no registry serves that library).

/** Gives the banner a new Holder for each page it builds. */
public interface CBViewHolderCreator<H> {
	H createHolder();
}
