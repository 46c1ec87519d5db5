/*
 * A CheckBox that wraps every button and background drawable it is given in a layer. On each state
 * change, the layer sets itself fully opaque when the state is checked and faded otherwise.
 */
package com.talvolin.commons.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class NiftyStateCheckBox extends CheckBox {
	/**
	 * Alpha used when the box is unchecked: 0x73 is 115 of 255, about 45% opacity.
	 */
	private int alpha = 0x73;

	public NiftyStateCheckBox(Context context) {
		super(context);
	}

	public NiftyStateCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		// A null drawable is passed through as null rather than wrapped.
		SAutoBgButtonBackgroundDrawable layer = d == null ? null : new SAutoBgButtonBackgroundDrawable(
				d);
		super.setButtonDrawable(layer);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		SAutoBgButtonBackgroundDrawable layer = d == null ? null : new SAutoBgButtonBackgroundDrawable(
				d);
		super.setBackgroundDrawable(layer);
	}

	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
		protected ColorFilter _pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
		protected int _noAlpha = 255;

		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		protected boolean onStateChange(int[] states) {
			// The loop looks only for state_checked, so pressed or focused states alone leave the
			// layer faded. mutate() keeps the alpha change from reaching other users of the
			// drawable's shared state.
			if (states == null) {
				return false;
			}
			boolean enabled = false;
			for (int state : states)
				if (state == android.R.attr.state_checked)
					enabled = true;
			mutate();
			if (enabled) {
				setAlpha(_noAlpha);
			} else {
				setAlpha(alpha);
			}
			invalidateSelf();

			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			// Always returning true makes the view deliver state changes, so onStateChange runs
			// even when the wrapped drawable is not stateful.
			return true;
		}
	}
}
