package com.dorvebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvebex.lujiatongpublic.R;

/**
 * The reporting notice InformFragment shows first and after each report; its agree button
 * (btn_agree) sits below it in InformFragment's own layout.
 */
public class ReadNoteFragment extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.read_note_fragment_layout, container,
				false);
		return view;
	}
}
