package com.talvolin.connekt.binnenvaart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Helper class for setting the actionbar title/typeface.
 */
public class ActionBarTypefaceHelper {

	/**
	 * Private constructor to prevent instantiation
	 */
	private ActionBarTypefaceHelper() {
	}

	/**
	 * Sets the title and typeface on the actionbar
	 * 
	 * @param actionBarSherlock
	 * @param context
	 * @param title
	 */
	public static void setActionBarTitleAndFont(ActionBarSherlock actionBarSherlock, Context context, String title) {
		// The custom view is enabled and the built-in title is hidden. Otherwise the custom view
		// is not shown, or the title appears next to it.
		actionBarSherlock.getActionBar().setDisplayShowCustomEnabled(true);
		actionBarSherlock.getActionBar().setDisplayShowTitleEnabled(false);
		View v = setActionBarTitleAndFontInternal(context, title);
		actionBarSherlock.getActionBar().setCustomView(v);
	}

	/**
	 * Sets the title and typeface on the actionbar
	 * 
	 * @param activity
	 * @param title
	 */
	public static void setActionBarTitleAndFont(SherlockListActivity activity, String title) {
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = setActionBarTitleAndFontInternal(activity, title);
		activity.getSupportActionBar().setCustomView(v);
	}

	/**
	 * Sets the title and typeface on the actionbar
	 * 
	 * @param activity
	 * @param title
	 */
	public static void setActionBarTitleAndFont(SherlockFragmentActivity activity, String title) {
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = setActionBarTitleAndFontInternal(activity, title);
		activity.getSupportActionBar().setCustomView(v);
	}

	/**
	 * Sets the title and typeface on the actionbar
	 * 
	 * @param activity
	 * @param title
	 */
	public static void setActionBarTitleAndFont(SherlockActivity activity, String title) {
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = setActionBarTitleAndFontInternal(activity, title);
		activity.getSupportActionBar().setCustomView(v);
	}

	
	
	/**
	 * Inflates view for actionbar and sets supplied title and text appearance.
	 * 
	 * @param context
	 * @param title
	 * @return View
	 */
	@SuppressLint("NewApi")
	// Display.getSize is only called on API 13 and up
	private static View setActionBarTitleAndFontInternal(Context context, String title) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setCustomView attaches it to the action bar.
		View v = inflater.inflate(R.layout.titleview, null);
		TextView mTitleTV = (TextView) v.findViewById(R.id.title);
		mTitleTV.setText(title);
		// setTextAppearance also sets the text size. The small-screen resize below must come after
		// it, or the style's size would replace it.
		mTitleTV.setTextAppearance(context, R.style.Binnenvaart_Text_Actionbar);

		// Resize font for certain screen sizes
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int width = 0;
		// Display.getSize exists only from API 13, so older devices use getWidth. Both give the
		// width in pixels.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}
		// On displays narrower than 320 pixels the title drops to 16, which setTextSize reads as
		// sp.
		if (width < 320) {
			mTitleTV.setTextSize(16);
		}

		return v;
	}
}
