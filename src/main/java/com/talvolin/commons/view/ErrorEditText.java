/*
 * An EditText that swaps between a default and an error look. The constructor reads three styled
 * attributes, applies the default background and then records the normal text colour and padding.
 * setErrorHighlight and resetErrorHighlight switch between the two looks and reapply the saved
 * padding.
 */
package com.talvolin.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Error highlight capable edittext
 * */
public class ErrorEditText extends NiftyEditText {
	int errorTextColor, textColor, background, errorBackground, paddingBottom,
			paddingRight, paddingLeft, paddingTop;

	public ErrorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initialize must run before the padding is read, so the saved padding is the padding in
		// effect with the default background.
		initialize(attrs);
		textColor = getCurrentTextColor();

		paddingBottom = getPaddingBottom();
		paddingRight = getPaddingRight();
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
	}

	private void initialize(AttributeSet attrs) {

		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
				R.styleable.ErrorEditText, 0, 0);

		// When an attribute is missing, the colour falls back to 0 and the resource IDs fall back
		// to 0.
		errorTextColor = a.getColor(R.styleable.ErrorEditText_errorColor, 0);
		errorBackground = a.getResourceId(
				R.styleable.ErrorEditText_errorBackground, 0);
		background = a.getResourceId(
				R.styleable.ErrorEditText_defaultBackground, 0);
		this.setBackgroundResource(background);
		a.recycle();
	}

	public void setErrorHighlight() {
		this.setBackgroundResource(errorBackground);
		this.setTextColor(errorTextColor);
		// Changing the background resource can reset padding from the new drawable, so the
		// recorded values are restored.
		this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public void resetErrorHighlight() {
		this.setBackgroundResource(background);
		this.setTextColor(textColor);
		this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

}
