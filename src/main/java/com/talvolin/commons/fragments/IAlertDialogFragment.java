package com.talvolin.commons.fragments;

/**
 * Implemented by the activities that show an AlertDialogFragment; the dialog calls them back when
 * one of its buttons is clicked.
 */
public interface IAlertDialogFragment {

	/**
	 * Shows an alert dialog fragment.
	 *
	 * @param title            the title of the dialog
	 * @param message          the body of the dialog
	 * @param actionCode       identifies the dialog in the callbacks
	 * @param action           handed back to doPositiveClick
	 * @param posButton        when true the dialog has a positive button
	 * @param negButton        when true the dialog has a negative button
	 * @param positiveBtnResId string resource id of the positive button text
	 * @param negativeBtnResId string resource id of the negative button text
	 */
	void showDialog(String title, String message, int actionCode, String action, boolean posButton, boolean negButton,
			int positiveBtnResId, int negativeBtnResId);

	void doPositiveClick(int actionCode, String action);

	void doNegativeClick(int actionCode);
}
