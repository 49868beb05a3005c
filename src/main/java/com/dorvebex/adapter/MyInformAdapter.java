package com.dorvebex.adapter;

import android.content.Context;

import com.dorvebex.bean.CaseData;

import java.util.List;

/**
 * The rows of "my reports": the user's cases, shown as the case query shows them.
 */
public class MyInformAdapter extends QueryCaseAdapter {

	public MyInformAdapter(Context context, List<CaseData> list) {
		super(context, list);
	}
}
