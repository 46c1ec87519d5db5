/*
 * Shows a read-only summary of the voyage held by the hosting NewVoyageActivity, and on the
 * register button validates it and posts it through a RoboSpice request. onViewCreated binds the
 * views and calls loadVoyageData, which copies the activity's voyage into the voyage field. The
 * click handler, createSendErinotMessage and the request listener all work on that field. The
 * spice manager is started in onStart and asked to stop in onStop, so a send is issued while the
 * fragment is started. On both success and failure the voyage is written through the content
 * resolver with its send status, and the activity finishes with RESULT_OK, carrying the voyage as
 * the "voyage" extra.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.NewVoyageActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.bo.Location;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.Voyage;
import com.talvolin.connekt.binnenvaart.bo.afl.PostVoyage;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.request.afl.SendTripSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Map;

public class RegisterVoyageFragment extends SherlockFragment implements VoyageFragment {

    private static final String TAG = RegisterVoyageFragment.class.getSimpleName();

    private final boolean sendMessage = true;
    private TextView date;
    private LinearLayout locDepContainer;
    private TextView locDep;
    private TextView locDest;
    private TextView shipName;
    private TextView firstReport;
    private TextView numPeopleOnBoard;
    private TextView passengers;
    private TextView depth;
    private TextView cones;
    private TableLayout goodsContainer;

    /**
     * Set by loadVoyageData from the hosting activity. The click handler and the request listener
     * read this field, so loadVoyageData has to run before either of them.
     */
    private Voyage voyage;

    /**
     * Bound to AFLRetrofitSpiceService and created with the fragment, but it runs requests only
     * between start in onStart and shouldStop in onStop.
     */
    private SpiceManager cachedSpiceManager = new SpiceManager(AFLRetrofitSpiceService.class);

    @Override
    public void onStart() {
        cachedSpiceManager.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pairs with the start in onStart. The end-of-page event pairs with the onPageView sent in
        // onCreate.
        cachedSpiceManager.shouldStop();
        super.onStop();
        EventManagerFactory.getManager().onEndPageView("Register voyage screen");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManagerFactory.getManager().onPageView("Register voyage screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_register_voyage, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        date = (TextView) view.findViewById(R.id.date);
        locDep = (TextView) view.findViewById(R.id.txtLocationDep);
        locDest = (TextView) view.findViewById(R.id.txtLocationDest);
        firstReport = (TextView) view.findViewById(R.id.txtFirstReport);
        shipName = (TextView) view.findViewById(R.id.shipName);
        numPeopleOnBoard = (TextView) view.findViewById(R.id.peopleOnBoard);
        passengers = (TextView) view.findViewById(R.id.passengers);
        depth = (TextView) view.findViewById(R.id.depth);
        cones = (TextView) view.findViewById(R.id.cones);

        goodsContainer = (TableLayout) view.findViewById(R.id.goodsContainer);
        locDepContainer = (LinearLayout) view.findViewById(R.id.locDepContainer);

        Button sendMessage = (Button) view.findViewById(R.id.btnRegister);

        // Runs before the click listener is attached, so the voyage field is already set when the
        // handler dereferences it.
        loadVoyageData();

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkVoyage returns a map from error title to error message. An empty map means
                // the voyage passes and is sent.
                Map<String, String> errorMessages = voyage.checkVoyage(getActivity().getBaseContext());
                if (errorMessages.isEmpty()) {
                    EventManagerFactory.getManager().onButtonClicked("Register voyage screen", "register voyage clicked");
                    createSendErinotMessage(voyage);
                } else {
                    // Joins every error into one dialog, titles separated by " & " and messages by
                    // a blank line. For two errors A and B the title is "A & B" and the message is
                    // "msgA\n\nmsgB", in the map's key iteration order.
                    StringBuilder titleBuilder = new StringBuilder();
                    StringBuilder messageBuilder = new StringBuilder();
                    boolean isFirst = true;
                    for (String key : errorMessages.keySet()) {
                        if (!isFirst) {
                            titleBuilder.append(" & ");
                            messageBuilder.append("\n\n");
                        }
                        isFirst = false;
                        titleBuilder.append(key);
                        messageBuilder.append(errorMessages.get(key));
                    }
                    ((NewVoyageActivity) getActivity()).showDialog(
                            titleBuilder.toString(), messageBuilder.toString(), 0, "", true, false, 0, 0);
                }
            }
        });
    }

    /**
     * Clears the goods rows first so a repeat call does not add the same rows twice. It then
     * re-reads the voyage from the activity and fills each view from it.
     */
    public void loadVoyageData() {
        goodsContainer.removeAllViews();

        voyage = ((NewVoyageActivity) getActivity()).getVoyage();

        date.setText(voyage.getDateTime().toString("dd-MM-yyyy"));

        Location locDepObj = voyage.getLocDeparture();
        Location locDestObj = voyage.getLocDestination();
        Ship ship = voyage.getShip();

        // With no departure location the whole departure block is hidden rather than shown empty.
        if (locDepObj == null) {
            locDepContainer.setVisibility(View.GONE);
        } else {
            locDepContainer.setVisibility(View.VISIBLE);
            // Prefers the terminal's full name and falls back to the location's full name when the
            // terminal name is null.
            locDep.setText(locDepObj.getTerminalFullName() == null ? locDepObj.getFullName()
                    : locDepObj.getTerminalFullName());
        }

        firstReport.setText(voyage.getAuthorityName());
        // Same terminal-then-location rule as departure, except that a missing destination gives
        // empty text instead of hiding the row.
        locDest.setText(locDestObj == null ? "" : locDestObj.getTerminalFullName() == null ? locDestObj.getFullName()
                : locDestObj.getTerminalFullName());
        shipName.setText(ship == null ? "" : ship.getName());
        // Each count is inserted into its own localized format string.
        numPeopleOnBoard.setText(String.format(getString(R.string.register_voyage_people_on_board),
                voyage.getNumPeopleOnBoard()));
        passengers.setText(String.format(getString(R.string.register_voyage_passengers),
                voyage.getNumPassengers()));
        depth.setText(String.format(getString(R.string.register_voyage_depth),
                voyage.getDepth()));
        cones.setText(String.format(getString(R.string.register_voyage_cones),
                voyage.getCones()));

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Adds one inflated row per goods item. The row is inflated without a parent and then
        // added to the table.
        for (Goods good : voyage.getGoods()) {
            View v = layoutInflater.inflate(R.layout.list_voyage_log_goods, null, false);

            TextView weight = (TextView) v.findViewById(R.id.goodsDetailsWeight);
            TextView name = (TextView) v.findViewById(R.id.goodsDetailsName);

            // A negative weight is shown as "?". For example, -1.0 prints "?", while 12.5 is
            // passed to the format unchanged.
            weight.setText(String.format(getString(R.string.voyage_log_goods_details),
                    good.getWeightTne() < 0.0D ? "?" : good.getWeightTne()));

            name.setText(good.getName());

            goodsContainer.addView(v);
        }
    }

    /**
     * Nothing to write back: this screen only displays the voyage in text views.
     */
    @Override
    public void saveVoyageData() {
    }

    /**
     * Shows the indeterminate progress spinner and marks the voyage as a new function type before
     * sending. The skipper id comes from the voyage's skipper, or from the app's current skipper
     * id when that is null.
     */
    private void createSendErinotMessage(Voyage voyage) {
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        voyage.setFunctionType(Voyage.FUNCTION_TYPE_NEW);

        SendTripSpiceRequest voyageSpiceRequest = new SendTripSpiceRequest(voyage.getSkipper() == null ?
                BinnenvaartApp.getInstance().getCurrentSkipperId() : voyage.getSkipper().getSkipperId(), new PostVoyage(voyage), getActivity());

        // Cache key "email_" with ALWAYS_EXPIRED means a cached result is never reused, so each
        // press goes to the service.
        cachedSpiceManager.execute(voyageSpiceRequest, "email_", DurationInMillis.ALWAYS_EXPIRED, new SendSimpleVoyageRequestListener());
    }

    /**
     * Both outcomes hide the spinner, store the voyage locally and leave the screen. They differ
     * only in the send status and remote fields recorded.
     */
    private final class SendSimpleVoyageRequestListener implements RequestListener<ResponseVoyage> {
        @Override
        public void onRequestFailure(SpiceException e) {
            EventManagerFactory.getManager().onApplicationAction("voyage register via email failed");
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            Log.e(TAG, "Request failed: " + e.getMessage());
            // The voyage is stored with STATUS_NOT_SEND, so the database row shows it was not
            // delivered.
            voyage.setSend(Voyage.STATUS_NOT_SEND);
            voyage.insertVoyageInDb(getActivity().getContentResolver());
            gotoHomeActivity();
        }

        @Override
        public void onRequestSuccess(ResponseVoyage responseVoyage) {
            EventManagerFactory.getManager().onApplicationAction("voyage registered via email");
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            // Copies the server's short status, remote id and creation time into the voyage before
            // it is stored.
            voyage.setSend(responseVoyage.getShortStatus());
            voyage.setVoyageId(responseVoyage.getRemoteId());
            voyage.setCreated(responseVoyage.getCreated());
            voyage.insertVoyageInDb(getActivity().getContentResolver());
            gotoHomeActivity();
        }
    }

    /**
     * Returns the voyage to the caller as the "voyage" extra with RESULT_OK and closes the
     * activity.
     */
    private void gotoHomeActivity() {
        Intent intent = new Intent();

        intent.putExtra("voyage", voyage);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }
}
