/*
 * Shows the HTML details of the POI passed in the intent's "poi" extra inside a WebView. onCreate
 * requests the POI by its RIS index, cached for a day, and the spice manager runs between onStart
 * and onStop. On success the returned long description is loaded after its stylesheet reference is
 * rewritten. On failure the user sees a network or no-data toast, or, when the server has no data,
 * the long description already held by the intent's POI.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.bo.ris.PostPOI;
import com.talvolin.connekt.binnenvaart.service.AFLConnektRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.exception.NoPOIDataException;
import com.talvolin.connekt.binnenvaart.service.request.connekt.ConnektPOIRetrofitSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class POIDetailActivity extends BaseSherlockFragmentActivity {

	private static final String TAG = POIDetailActivity.class.getSimpleName();

	private POI poi;
	private WebView poiDetail;
	/**
	 * Started in onStart and stopped in onStop; the request is queued from onCreate.
	 */
	private SpiceManager spiceManager = new SpiceManager(AFLConnektRetrofitSpiceService.class);

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
		EventManagerFactory.getManager().onEndPageView("Poi detail screen");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poi_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		EventManagerFactory.getManager().onPageView("Poi detail screen");
		// The "poi" extra must be present; the title falls back to the RIS index when the POI has
		// no name.
		poi = (POI) getIntent().getExtras().get("poi");
		poiDetail = (WebView) findViewById(R.id.poiDetail);
		ActionBarTypefaceHelper.setActionBarTitleAndFont(this, poi.getName() == null ? poi.getRisIndex() : poi.getName());
		PostPOI postReference = new PostPOI("http://www.river-info.example", "NL", true, null, 10, 0);

		// The RIS index selects the POI and also forms the cache key "poi_<index>", so each POI is
		// cached separately for one day.
		postReference.setRisIndex(poi.getRisIndex());
		ConnektPOIRetrofitSpiceRequest poiRetrofitSpiceRequest = new ConnektPOIRetrofitSpiceRequest(this, postReference);
		spiceManager.execute(poiRetrofitSpiceRequest, "poi_" + poi.getRisIndex(), DurationInMillis.ONE_DAY,
				new PoiRetrofitSpiceRequestListener());
		// The spinner stays visible until one of the listener callbacks hides it.
		setSupportProgressBarIndeterminateVisibility(true);
		poiDetail.getSettings().setJavaScriptEnabled(true);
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

	private class PoiRetrofitSpiceRequestListener implements RequestListener<POI> {

		@Override
		public void onRequestFailure(final SpiceException e) {
			setSupportProgressBarIndeterminateVisibility(false);
			// Exceptions thrown by the request arrive as the cause of RoboSpice's NetworkException
			if (e instanceof NoNetworkException || e.getCause() instanceof NoNetworkException
					|| e instanceof com.octo.android.robospice.exception.NoNetworkException) {
				Toast.makeText(POIDetailActivity.this, POIDetailActivity.this.getString(R.string.error_netowrk), Toast.LENGTH_LONG)
						.show();
			} else if (e.getCause() != null && "poi_detail_deleted".equals(e.getCause().getMessage())) {
				Toast.makeText(POIDetailActivity.this, POIDetailActivity.this.getString(R.string.error_poi_no_data), Toast.LENGTH_LONG)
						.show();
			} else if (e instanceof NoPOIDataException || e.getCause() instanceof NoPOIDataException) {
				if (poi.getLongDescription() == null || poi.getLongDescription().equals("")) {
					Toast.makeText(POIDetailActivity.this, POIDetailActivity.this.getString(R.string.error_poi_no_data),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// The search text ends with a literal backslash, so only references
						// written with that trailing backslash are rewritten.
						String replaceCss = poi.getLongDescription().replace(
								"http://www.river-info.example/app/app.css\\",
								"http://www.river-info.example/app/appws.css");
						// loadData reads non-base64 data as URL-encoded; URLEncoder turns spaces
						// into "+", which would show literally, so they become spaces again, for
						// example "a b" to "a+b" to "a b", while a real "+" stays encoded as
						// "%2B".
						poiDetail.loadData(URLEncoder.encode(replaceCss, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
					} catch (UnsupportedEncodingException uee) {
						Toast.makeText(POIDetailActivity.this, POIDetailActivity.this.getString(R.string.error_poi_no_data),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		public void onRequestSuccess(final POI result) {
			// The spinner is hidden before anything else so that it also stops when loading fails.
			setSupportProgressBarIndeterminateVisibility(false);
			try {
				String replaceCss = result.getLongDescription().replace("http://www.river-info.example/app/app.css\\",
						"http://www.river-info.example/app/appws.css");
				String data = URLEncoder.encode(replaceCss, "utf-8").replaceAll("\\+", " ");
				poiDetail.loadData(data, "text/html", "utf-8");
			} catch (UnsupportedEncodingException uee) {
				Toast.makeText(POIDetailActivity.this, POIDetailActivity.this.getString(R.string.error_poi_no_data), Toast.LENGTH_LONG)
						.show();
			}

		}
	}

}
