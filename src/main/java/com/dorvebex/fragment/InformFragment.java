/*
 * Hosts a multi-step report flow in Framelayout_inform: a reading notice first, then, after the
 * agree button, an event-register step, an evidence step and a success step. Child screens drive
 * the flow by posting InformEvent values on the EventBus, and onEventMainThread swaps the shown
 * fragment and highlights the matching step icon and label. EventBus registration in InitView is
 * paired with unregistration in onDestroyView.
 */
package com.dorvebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvebex.event.InformEvent;
import com.dorvebex.lujiatongpublic.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class InformFragment extends Fragment implements OnClickListener {

	private View view;
	private SubmitEvidenceFragment submitEvidenceFragment;
	private RegisterSuccessFragment registerSuccessFragment;
	private EventRegisterFragment eventRegisterFragment;
	private ReadNoteFragment readNoteFragment;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ImageView img_eventRegister, img_SubmitEvidence, img_registerSussess;
	private TextView tv_eventRegister, tv_SubmitEvidence, tv_registerSussess;

	/**
	 * Static, so one value is shared by every instance and outlives the fragment; it is read
	 * through getJsonObject.
	 */
	public static JSONObject jsonObject;

	public static JSONObject getJsonObject() {
		return jsonObject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.inform_fragment_layout, container,
				false);
		InitView();
		return view;
	}

	private void InitView() {
		// Runs on each view creation, and onDestroyView unregisters, keeping one registration per
		// view.
		EventBus.getDefault().register(this);
		((TextView) view.findViewById(R.id.tv_actionbar_title))
				.setText(R.string.inform);
		img_eventRegister = (ImageView) view.findViewById(R.id.img_eventRegister);
		img_SubmitEvidence = (ImageView) view.findViewById(R.id.img_SubmitEvidence);
		img_registerSussess = (ImageView) view.findViewById(R.id.img_registerSussess);
		tv_eventRegister = (TextView) view.findViewById(R.id.tv_eventRegister);
		tv_SubmitEvidence = (TextView) view.findViewById(R.id.tv_SubmitEvidence);
		tv_registerSussess = (TextView) view.findViewById(R.id.tv_registerSussess);
		view.findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tv_actionbar_add).setOnClickListener(this);
		// All four step fragments are built here, but only the notice is added; the others come in
		// later by replace.
		readNoteFragment = new ReadNoteFragment();
		eventRegisterFragment = new EventRegisterFragment();
		submitEvidenceFragment = new SubmitEvidenceFragment();
		registerSuccessFragment = new RegisterSuccessFragment();
		// The support getFragmentManager returns the manager tied to the host activity, so these
		// transactions work on the activity's fragments.
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		transaction.add(R.id.Framelayout_inform, readNoteFragment);
		transaction.show(readNoteFragment);
		transaction.commit();
		view.findViewById(R.id.btn_agree).setOnClickListener(this);
	}

	/**
	 * Returns all three step indicators to their unselected icon and black text.
	 */
	private void clean() {
		img_eventRegister.setImageResource(R.drawable.sjdj);
		img_SubmitEvidence.setImageResource(R.drawable.tjfj);
		img_registerSussess.setImageResource(R.drawable.jbcg);
		tv_eventRegister.setTextColor(getResources().getColor(R.color.black));
		tv_SubmitEvidence.setTextColor(getResources().getColor(R.color.black));
		tv_registerSussess.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * EventBus calls this on the main thread for each posted InformEvent, and every case opens and
	 * commits its own transaction.
	 */
	public void onEventMainThread(InformEvent event) {
		FragmentTransaction transaction = fm.beginTransaction();
		switch (event) {
		// Back from the event-register step: the notice and the agree bar return, and the first
		// step loses its highlight.
		case sjdjLast:
			transaction.replace(R.id.Framelayout_inform, readNoteFragment);
			view.findViewById(R.id.layout_agree).setVisibility(View.VISIBLE);
			img_eventRegister.setImageResource(R.drawable.sjdj);
			tv_eventRegister.setTextColor(getResources().getColor(R.color.black));
			transaction.commit();
			break;
		// Forward to evidence: the second step is highlighted while the first stays highlighted,
		// so highlights build up as steps are completed.
		case sjdjNext:
			transaction.replace(R.id.Framelayout_inform, submitEvidenceFragment);
			img_SubmitEvidence.setImageResource(R.drawable.tjfj_press);
			tv_SubmitEvidence.setTextColor(getResources().getColor(R.color.actionbar_color));
			transaction.commit();
			break;
		// Back from evidence to event register, where only the second step loses its highlight.
		case tjfjLast:
			transaction.replace(R.id.Framelayout_inform, eventRegisterFragment);
			img_SubmitEvidence.setImageResource(R.drawable.tjfj);
			tv_SubmitEvidence.setTextColor(getResources().getColor(R.color.black));
			transaction.commit();
			break;
		case tjfjNext:
			transaction.replace(R.id.Framelayout_inform, registerSuccessFragment);
			img_registerSussess.setImageResource(R.drawable.jbcg_press);
			tv_registerSussess.setTextColor(getResources().getColor(R.color.actionbar_color));
			transaction.commit();
			break;
		// Finished: the flow goes back to the notice with all steps reset. The three step
		// fragments are replaced by new instances so the next report does not reuse the previous
		// ones.
		case jbcg:
			transaction.replace(R.id.Framelayout_inform, readNoteFragment);
			view.findViewById(R.id.layout_agree).setVisibility(View.VISIBLE);
			transaction.commit();
			clean();
			eventRegisterFragment = new EventRegisterFragment();
			submitEvidenceFragment = new SubmitEvidenceFragment();
			registerSuccessFragment = new RegisterSuccessFragment();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Agreeing hides the agree bar, shows the event-register step and highlights it.
		case R.id.btn_agree:
			hide();
			view.findViewById(R.id.layout_agree).setVisibility(View.GONE);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.Framelayout_inform, eventRegisterFragment);
			transaction.commit();
			img_eventRegister.setImageResource(R.drawable.sjdj_press);
			tv_eventRegister.setTextColor(getResources().getColor(R.color.actionbar_color));
			break;
		case R.id.tv_actionbar_add:
			Intent intent = new Intent(getActivity(), QueryCaseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Queues hide calls for all four step fragments on the transaction field opened in InitView.
	 */
	private void hide() {
		transaction.hide(readNoteFragment);
		transaction.hide(eventRegisterFragment);
		transaction.hide(submitEvidenceFragment);
		transaction.hide(registerSuccessFragment);
	}
}
