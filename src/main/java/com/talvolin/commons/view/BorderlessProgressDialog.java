package com.talvolin.commons.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog in the BorderlessDialog style: no window frame and a transparent window
 * background over the dimmed screen.
 */
public class BorderlessProgressDialog extends ProgressDialog {

	public BorderlessProgressDialog(Context context) {
		super(context, R.style.BorderlessDialog);
	}

	public static BorderlessProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		BorderlessProgressDialog dialog = new BorderlessProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}
}
