package com.talvolin.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a custom typeface: the nifty_typeface attribute names a font file in the assets,
 * e.g. "fonts/Roboto-Regular.ttf". Without it the default typeface stays.
 */
public class NiftyEditText extends EditText {

	public NiftyEditText(Context context) {
		super(context);
	}

	public NiftyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public NiftyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	private void initialize(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Nifty, 0, 0);
		String typeface = a.getString(R.styleable.Nifty_nifty_typeface);
		a.recycle();
		if (typeface != null && !isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeface));
		}
	}
}
