package com.talvolin.commons.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Progress dialog without a frame: its window background is transparent, so only the progress
 * indicator (and any title or message) shows over the dimmed screen.
 */
public class BorderlessProgressDialog extends ProgressDialog {

	public BorderlessProgressDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
