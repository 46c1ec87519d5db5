/*
 * Shows a searchable list of stored locations and returns the one the user taps to the calling
 * activity. The fragment is its own loader callback. The first load has no arguments and lists
 * every location. Each text change in the action-bar search field restarts loader 0 with the typed
 * text, which builds a filtered query instead. Finished cursors go to the shared list adapter,
 * whose rows back the click handler. On a click, the chosen row gets a fresh updated time written
 * back through the content resolver, is put into the result intent, and the host activity
 * finishes.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.Location;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.view.adapter.LocationsAdapter;

import org.joda.time.DateTime;

public class SearchLocationsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the search text passed to restartLoader. onCreateLoader reads the same key,
     * and a loader started without a bundle means no search.
     */
    public static final String EXTRA_CONSTRAINT = "constraint";

    /**
     * Created in onViewCreated with no cursor. It gets cursors only through onLoadFinished and
     * onLoaderReset, and the click handler reads rows from it by position.
     */
    private LocationsAdapter locationSuggestionAdapter;
    /**
     * Loading indicator made visible once in onViewCreated and hidden on every finished load.
     * Later restarts do not show it again.
     */
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_search_locations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens, even though the search field sits
        // in the action bar.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initialize action bar
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Turns off the home, up and title displays and shows the custom search layout in their
        // place.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.ab_search);

        // The search field lives in the action bar's custom view, not in this fragment's layout,
        // so it can only be found after setCustomView.
        final AutoCompleteTextView searchView = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.searchView);

        progress = (ProgressBar) view.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);

        // Loader 0 starts with a null bundle, which onCreateLoader treats as an unfiltered listing
        // of all locations.
        getLoaderManager().initLoader(0, null, this);
        locationSuggestionAdapter = new LocationsAdapter(view.getContext(), null, false, R.layout.list_search_location);
        setListAdapter(locationSuggestionAdapter);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Bundle args = new Bundle();
                args.putCharSequence(EXTRA_CONSTRAINT, String.valueOf(s));
                // Every keystroke restarts the same loader id with the new text, so a newer query
                // replaces the previous one. An empty field still passes a bundle and so takes the
                // filtered path.
                getLoaderManager().restartLoader(0, args, SearchLocationsFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on key-down, so one press is handled once. Returning true consumes the
                // three confirm keys, while every other key falls through to the field's default
                // handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            //Hide keyboard
                            hideKeyboard();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard using the window token of whichever view has focus in the activity. With
     * nothing focused it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter's item at a position is its cursor moved to that row, so the Location is
        // built from the row the user tapped.
        Location location = new Location((Cursor) locationSuggestionAdapter.getItem(position));
        // Stamping the current time as updated makes this location sort first in later listings,
        // since onCreateLoader orders by updated descending.
        location.setUpdated(new DateTime().toString());

        StringBuilder where = new StringBuilder();
        where.append(BaseColumns._ID);
        where.append(" = ");
        where.append(" ? ");

        // Writes the row back, matching on _ID with the list's row id as the single bound
        // argument.
        getActivity().getContentResolver().update(BinnenvaartContentProvider.LocationContract.CONTENT_URI,
                location.toContentValues(),
                where.toString(),
                new String[]{Long.toString(id)});

        // The chosen Location is returned under the key selected_location with RESULT_OK, and then
        // the host activity closes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selected_location", location);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Most recently updated locations come first, with ties broken alphabetically by terminal
        // name. The same order applies to both the filtered and the unfiltered query.
        StringBuilder sort = new StringBuilder();
        sort.append("updated");
        sort.append(" DESC ");
        sort.append(" , ");
        sort.append("terminal_name");
        sort.append(" ASC ");

        if (bundle != null) {
            StringBuilder where = new StringBuilder();
            String constraint = bundle.getString(EXTRA_CONSTRAINT);
            // Default second-word pattern when the text has no space. As a LIKE pattern it matches
            // any value.
            String secondWordWildcard = "%%";

            // Only the first two space-separated words are used. "Rotterdam Maas" gives constraint
            // "Rotterdam" and secondWordWildcard "%Maas%". "abc " splits to just ["abc"] because
            // trailing empties are dropped, hence the length check.
            if (constraint.contains(" ")) {
                String[] names = constraint.split(" ");
                constraint = names[0];
                if (names.length > 1)
                    secondWordWildcard = "%" + names[1] + "%";
            }

            where.append("name");
            where.append(" LIKE ");
            where.append(" ? ");
            where.append(" OR ");
            where.append("terminal_name");
            where.append(" LIKE ");
            where.append(" ? ");
            where.append(" OR ");
            where.append("terminal_code");
            where.append(" LIKE ");
            where.append(" ? ");
            where.append(" OR ");
            where.append("code");
            where.append(" LIKE ");
            where.append(" ? ");


            // For constraint "Rot" these give "%Rot%" (text anywhere) and "Rot%" (text at the
            // start). With an empty constraint they become "%%" and "%".
            String constraintWildcard = "%" + constraint + "%";
            String constraintWildcardEnd = constraint + "%";

            // These arguments are positional: four prefix patterns, four substring patterns, four
            // prefix patterns again, then two second-word patterns. Reordering them changes which
            // pattern fills which slot.
            String[] whereArgs = {
                    constraintWildcardEnd, constraintWildcardEnd, constraintWildcardEnd, constraintWildcardEnd,
                    constraintWildcard, constraintWildcard, constraintWildcard, constraintWildcard,
                    constraintWildcardEnd, constraintWildcardEnd, constraintWildcardEnd, constraintWildcardEnd,
                    secondWordWildcard, secondWordWildcard
            };

            // Filtered queries go to the search URI rather than the plain location URI used below,
            // passing the clause, arguments and sort built above.
            return new CursorLoader(getActivity().getBaseContext(),
                    BinnenvaartContentProvider.CONTENT_URI_SEARCH_LOCATIONS, null,
                    where.toString(), whereArgs, sort.toString());
        } else {
            // Without a bundle, the whole location table is listed in the sort order above.
            return new CursorLoader(getActivity().getBaseContext(),
                    BinnenvaartContentProvider.LocationContract.CONTENT_URI, null,
                    null, null, sort.toString());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Hides the spinner on every finished load, including later search results.
        progress.setVisibility(View.GONE);
        // From Honeycomb on, swapCursor hands over the new cursor without closing the old one,
        // leaving that to the loader that owns it. changeCursor, used on older versions, closes
        // the previous cursor itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            locationSuggestionAdapter.swapCursor(cursor);
        } else {
            locationSuggestionAdapter.changeCursor(cursor);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is about to release, so the list
        // stops reading from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            locationSuggestionAdapter.swapCursor(null);
        } else {
            locationSuggestionAdapter.changeCursor(null);
        }
    }
}
