/*
 * Runs a three-page wizard (select ship, details, register) that fills one Voyage object shared
 * with the page fragments through getVoyage and setVoyage. The voyage comes from saved state
 * first, then from the intent's "voyage" extra with its time reset to now, otherwise it is a new
 * voyage for the app's current skipper. While the pager scrolls, the keyboard is hidden and the
 * page at the scroll position writes its fields into the voyage. Reaching the register page makes
 * it reload from the voyage, and saving state first makes the current page write its fields before
 * the voyage is parcelled.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.commons.fragments.AlertDialogFragment;
import com.talvolin.commons.fragments.IAlertDialogFragment;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.Typefaces;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.fragments.RegisterVoyageFragment;
import com.talvolin.connekt.binnenvaart.fragments.SelectDetailsFragment;
import com.talvolin.connekt.binnenvaart.fragments.SelectShipFragment;
import com.talvolin.connekt.binnenvaart.fragments.VoyageFragment;
import com.talvolin.connekt.binnenvaart.view.adapter.DynamicPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

import org.joda.time.DateTime;

public class NewVoyageActivity extends BaseSherlockFragmentActivity implements IAlertDialogFragment {
	private static final String TAG = NewVoyageActivity.class.getSimpleName();
	/**
	 * These indices follow the order of the addPage calls in createTabs.
	 */
	public static final int PAGE_SELECT = 0;
	public static final int PAGE_DETAILS = 1;
	public static final int PAGE_REGISTER = 2;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;
	private DynamicPagerAdapter adapter;

	private Voyage voyage;
	private FragmentManager mFragmentManager;

	/**
	 * Only the register page reloads; it is looked up by the adapter's tag and may be null while
	 * the pager has not yet created it.
	 */
	private void loadVoyageDetails(final int page) {
		if (page == PAGE_REGISTER) {
			RegisterVoyageFragment registerFragment = ((RegisterVoyageFragment) getSupportFragmentManager().findFragmentByTag(
					adapter.getTag(page)));
			if (registerFragment != null) {
				registerFragment.loadVoyageData();
			}
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_new_voyage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The progress spinner is requested but starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);
		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.new_voyage_title));
		EventManagerFactory.getManager().onPageView("New voyage screen");

		mFragmentManager = getSupportFragmentManager();

		// Saved state takes precedence over the intent so that edits survive recreation instead of
		// being replaced by the original extra.
		if (savedInstanceState != null) {
			Voyage voyageSaved = savedInstanceState.getParcelable("voyage");
			setVoyage(voyageSaved);
		} else if (getVoyageFromIntent() != null) {
			Voyage voyageEdit = getVoyageFromIntent();
			// An edited voyage is given the current time rather than keeping its old one.
			voyageEdit.setDateTime(new DateTime());
			setVoyage(voyageEdit);
		} else {
			DateTime dateTime = new DateTime();
			voyage = new Voyage();
			voyage.setDateTime(dateTime);
			Skipper skipper = BinnenvaartApp.getInstance().getSkipper();
			voyage.setSkipper(skipper);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int index) {
				loadVoyageDetails(index);
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
				// This runs on every scroll frame, so the save repeats throughout a swipe;
				// position is the page at the left edge of the scroll.
				hideKeyboard();
				VoyageFragment currentFragment = (VoyageFragment) getSupportFragmentManager().findFragmentByTag(
						adapter.getTag(position));
				currentFragment.saveVoyageData();
				loadVoyageDetails(position);
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});

		createTabs();

	}

	private Voyage getVoyageFromIntent() {
		return getIntent().getParcelableExtra("voyage");
	}

	private void createTabs() {
		adapter = new DynamicPagerAdapter(this, getSupportFragmentManager());
		adapter.addPage(SelectShipFragment.class, getString(R.string.new_voyage_viewpager_select_title));
		adapter.addPage(SelectDetailsFragment.class, getString(R.string.new_voyage_viewpager_ship_detail));
		adapter.addPage(RegisterVoyageFragment.class, getString(R.string.new_voyage_viewpager_submit));
		viewPager.setAdapter(adapter);

		// Converts 12 dp to pixels for the tab strip, for example 24 px at a density of 2.0, with
		// the cast truncating any fraction.
		final int ptsSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tabs.setTextSize(ptsSize);
		Typeface roboto14 = Typefaces.get(this, "fonts/Roboto-Regular.ttf");
		tabs.setTypeface(roboto14, Typeface.NORMAL);
		tabs.setTextColorResource(R.color.tab_color);
		tabs.setViewPager(viewPager);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public Voyage getVoyage() {
		return voyage;
	}

	public void setVoyage(Voyage voyage) {
		this.voyage = voyage;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			Log.e(TAG, "Invalid menu item" + item);
			return super.onOptionsItemSelected(item);
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The visible page writes its pending input into the voyage first, so the parcelled voyage
		// includes fields not yet saved by a page change.
		VoyageFragment currentFragment = (VoyageFragment) getSupportFragmentManager().findFragmentByTag(
				adapter.getTag(viewPager.getCurrentItem()));
		currentFragment.saveVoyageData();
		outState.putParcelable("voyage", getVoyage());
	}

	@Override
	public void showDialog(final String title, final String message, final int btnCode, final String tag,
			final boolean showPositive, final boolean showNegative, int positiveButtonTextResId, int negativeButtonTextResId) {
		// Shown under the tag "AlertDialog", which doPositiveClick uses to find and dismiss it.
		DialogFragment newFragment = AlertDialogFragment.newInstance(title, message, showPositive, showNegative);
		newFragment.show(mFragmentManager, "AlertDialog");
	}

	@Override
	public void doPositiveClick(final int btnCode, final String tag) {
		AlertDialogFragment fragment = (AlertDialogFragment) mFragmentManager.findFragmentByTag("AlertDialog");
		fragment.dismiss();
	}

	@Override
	public void doNegativeClick(final int btnCode) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the page view here, in onDestroy, matching where onCreate opened it.
		EventManagerFactory.getManager().onEndPageView("New voyage screen");
	}

}
