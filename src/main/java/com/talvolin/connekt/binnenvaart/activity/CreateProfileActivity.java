/*
 * Collects a skipper's first name, last name, city, address and phone number, checks them, and
 * sends them to the server as an add-account request. The skipper passed in the intent supplies
 * only the id. On a valid save click, the form values are combined with that id and executed
 * through the SpiceManager, which is started in onStart and stopped in onStop. The nested listener
 * stores the skipper the server returns, makes it the current skipper and opens the home screen. A
 * failure shows a toast chosen by the exception.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.exception.BadCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.afl.AddAccountSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CreateProfileActivity extends BaseSherlockFragmentActivity {

	/**
	 * Form inputs read by checkFormData and saveSkipperProfile; each one has a matching container
	 * whose background marks the field as valid or invalid.
	 */
	private EditText vBics, vFirstName, vLastName, vCity, vAddress, vPhone;
	/**
	 * Runs requests on AFLRetrofitSpiceService; it is started in onStart and released in onStop,
	 * so requests are executed between those two calls.
	 */
	private SpiceManager spiceManager = new SpiceManager(AFLRetrofitSpiceService.class);

	private LinearLayout vFirstNameContainer, vLastNameContainer, vAddressContainer, vCityContainer, vPhoneContainer;

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
		// Closes the page view opened in onCreate under the same screen name.
		EventManagerFactory.getManager().onEndPageView("Create profile screen");
	}

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_create_profile);
		// Keeps the keyboard closed when the screen opens, so nothing appears focused until the
		// user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		EventManagerFactory.getManager().onPageView("Create profile screen");

		getSupportActionBar().hide();

		// Only this skipper's id is used later; the name, address and phone come from the form.
		final Skipper skipper = (Skipper) getIntent().getExtras().get("skipper");

		Button vProfileButton = (Button) findViewById(R.id.btnSaveProfile);
		vFirstName = (EditText) findViewById(R.id.firstName);
		vLastName = (EditText) findViewById(R.id.lastName);
		vCity = (EditText) findViewById(R.id.city);
		vAddress = (EditText) findViewById(R.id.address);
		vPhone = (EditText) findViewById(R.id.phone);
		vFirstNameContainer = (LinearLayout) findViewById(R.id.firstNameContainer);
		vLastNameContainer = (LinearLayout) findViewById(R.id.lastNameContainer);
		vCityContainer = (LinearLayout) findViewById(R.id.cityContainer);
		vAddressContainer = (LinearLayout) findViewById(R.id.addressContainer);
		vPhoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);

		// The first name field shows a cursor only after it has been tapped; the other fields keep
		// their default cursor.
		vFirstName.setCursorVisible(false);

		vFirstName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				vFirstName.setCursorVisible(true);
			}
		});

		vProfileButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Nothing is sent unless every field passes, and the analytics event is logged
				// only for valid submissions.
				boolean isFormCorrect = checkFormData();

				if (isFormCorrect) {
					EventManagerFactory.getManager().onButtonClicked("Create profile screen", "profile created");
					saveSkipperProfile(skipper);
				}
			}
		});
	}

	/**
	 * Opens home with "login" set to true; this activity is not finished here.
	 */
	private void gotoHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);

	}

	/**
	 * Checks every field without stopping at the first failure, so all invalid fields turn red at
	 * once and fields that are now valid get their normal background back; returns false if any
	 * check failed.
	 */
	private boolean checkFormData() {

		boolean isFormCorrect = true;

		if (vFirstName.getText().toString().isEmpty()) {
			vFirstNameContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			isFormCorrect = false;
		} else {
			vFirstNameContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (vLastName.getText().toString().isEmpty()) {
			vLastNameContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			isFormCorrect = false;
		} else {
			vLastNameContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (vCity.getText().toString().isEmpty()) {
			vCityContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			isFormCorrect = false;
		} else {
			vCityContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		if (vAddress.getText().toString().isEmpty()) {
			vAddressContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			isFormCorrect = false;
		} else {
			vAddressContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		// The phone must be exactly 10 characters and its digits are not checked: "0123456789"
		// passes, while 9 or 11 characters fail.
		if (vPhone.getText().toString().length() != 10) {
			vPhoneContainer.setBackgroundResource(R.drawable.textfield_activated_holo_red);
			isFormCorrect = false;
		} else {
			vPhoneContainer.setBackgroundResource(R.drawable.bg_autocomplete);
		}

		return isFormCorrect;
	}

	private void saveSkipperProfile(final Skipper skipper) {

		// Keeps the incoming skipper's id and takes every other value from the form text exactly
		// as typed, without trimming.
		Skipper updatedSkipper = new Skipper(skipper.getSkipperId(), vFirstName.getText().toString(), vLastName
				.getText().toString(), vCity.getText().toString(), vAddress.getText().toString(), vPhone.getText()
				.toString());

		AddAccountSpiceRequest accountRequest = new AddAccountSpiceRequest(updatedSkipper, this.getBaseContext());
		// Requests share the cache key "add_account", whose cached result is never returned, so
		// every save reaches the server.
		spiceManager.execute(accountRequest, "add_account", DurationInMillis.ALWAYS_EXPIRED, new AddAccountSpiceRequestListener());
	}

	/**
	 * Callbacks for the add-account request; RoboSpice delivers them on the main thread, so they
	 * can show toasts and start activities directly.
	 */
	private class AddAccountSpiceRequestListener implements RequestListener<Skipper> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The checks are tried in turn, and a failure matching none shows that the profile was
			// not saved.
			if (spiceException != null) {
				if (spiceException.getMessage().equals("Network is not available")) {
					Toast.makeText(CreateProfileActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG)
					     .show();
				} else if (spiceException.getCause() instanceof NoNetworkException) {
					Toast.makeText(CreateProfileActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG)
					     .show();
				} else if (spiceException.getCause() instanceof BadCredentialsException) {
					Toast.makeText(CreateProfileActivity.this, getString(R.string.error_email_auth), Toast.LENGTH_LONG)
					     .show();
				} else {
					Toast.makeText(CreateProfileActivity.this, getString(R.string.error_profile_update), Toast.LENGTH_LONG)
					     .show();
				}
			}
		}

		@Override
		public void onRequestSuccess(Skipper resultSkipper) {
			EventManagerFactory.getManager().onApplicationAction("profile created on server");
			// Stores the skipper returned by the server, not the one built from the form, and
			// makes its id the current skipper before going home.
			getContentResolver().insert(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, resultSkipper.toContentValues());
			BinnenvaartApp.getInstance().setCurrentSkipperId(resultSkipper.getSkipperId());
			gotoHome();
		}

	}
}
