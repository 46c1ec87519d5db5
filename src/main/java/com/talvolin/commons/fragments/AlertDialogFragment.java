/*
 * Builds an alert dialog from values stored in the fragment's argument bundle and routes button
 * clicks to the hosting activity. newInstance packs the title, message, action code, action,
 * button flags and button text ids under the ARG_ keys. onCreateDialog reads them back under the
 * same keys each time the dialog is created, so the keys must match on both sides.
 */
package com.talvolin.commons.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert dialog with a title, a message and an optional positive and negative button. The buttons
 * call back the hosting activity, which must implement {@link IAlertDialogFragment}.
 */
public class AlertDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_ACTION_CODE = "action_code";
	private static final String ARG_ACTION = "action";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";
	private static final String ARG_POSITIVE_RES_ID = "positive_res_id";
	private static final String ARG_NEGATIVE_RES_ID = "negative_res_id";

	/**
	 * A button text id of 0 stands for android.R.string.ok (positive) or android.R.string.cancel
	 * (negative).
	 */
	public static AlertDialogFragment newInstance(String title, String message, int actionCode, String action,
			boolean posButton, boolean negButton, int positiveBtnResId, int negativeBtnResId) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_ACTION_CODE, actionCode);
		args.putString(ARG_ACTION, action);
		args.putBoolean(ARG_POSITIVE, posButton);
		args.putBoolean(ARG_NEGATIVE, negButton);
		args.putInt(ARG_POSITIVE_RES_ID, positiveBtnResId);
		args.putInt(ARG_NEGATIVE_RES_ID, negativeBtnResId);
		// The values travel in the arguments rather than in fields because the framework recreates
		// a fragment with its no-argument constructor and restores the arguments bundle, not the
		// fields.
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Action code 0 and an empty action, with the default button texts.
	 */
	public static AlertDialogFragment newInstance(String title, String message, boolean posButton, boolean negButton) {
		return newInstance(title, message, 0, "", posButton, negButton, 0, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// These locals are final so the click listeners below can capture them.
		final int actionCode = args.getInt(ARG_ACTION_CODE);
		final String action = args.getString(ARG_ACTION);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE));

		if (args.getBoolean(ARG_POSITIVE)) {
			int textResId = args.getInt(ARG_POSITIVE_RES_ID);
			builder.setPositiveButton(textResId != 0 ? textResId : android.R.string.ok,
					new DialogInterface.OnClickListener() {
						// The activity is fetched at click time, so after recreation the current
						// activity is called; an activity that does not implement
						// IAlertDialogFragment makes this cast throw ClassCastException.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((IAlertDialogFragment) getActivity()).doPositiveClick(actionCode, action);
						}
					});
		}
		if (args.getBoolean(ARG_NEGATIVE)) {
			int textResId = args.getInt(ARG_NEGATIVE_RES_ID);
			builder.setNegativeButton(textResId != 0 ? textResId : android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						// The negative callback receives only the action code; the action string
						// is not passed.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((IAlertDialogFragment) getActivity()).doNegativeClick(actionCode);
						}
					});
		}
		// With neither flag set the dialog has no buttons, and cancelling it calls neither
		// callback.
		return builder.create();
	}
}
