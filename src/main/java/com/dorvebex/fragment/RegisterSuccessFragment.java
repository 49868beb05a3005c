/*
 * Shows the name and case id stored in the private "record" preferences. When the back button is
 * pressed, it posts InformEvent.jbcg on the default EventBus for a subscriber to act on.
 */
package com.dorvebex.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvebex.event.InformEvent;
import com.dorvebex.lujiatongpublic.R;

import de.greenrobot.event.EventBus;

public class RegisterSuccessFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView tv_name, tv_caseid;
	private SharedPreferences recordPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_success_fragment_layout, container, false);
		InitView();
		return view;
	}

	private void InitView() {
		recordPreferences = getActivity().getSharedPreferences("record", Context.MODE_PRIVATE);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.tv_register_success_username);
		tv_caseid = (TextView) view.findViewById(R.id.tv_register_success_caseid);
		// Defaults apply when a key is absent: the literal text "null" for the name and "1" for
		// the id.
		tv_name.setText(recordPreferences.getString("name", "null"));
		tv_caseid.setText(recordPreferences.getString("id", "1"));
		// Lets the user select and copy the id.
		tv_caseid.setTextIsSelectable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			EventBus.getDefault().post(InformEvent.jbcg);
			break;

		default:
			break;
		}
	}
}
