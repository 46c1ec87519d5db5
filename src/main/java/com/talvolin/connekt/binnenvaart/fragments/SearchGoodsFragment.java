/*
 * Lets the user search the stored goods and pick one item, which is returned to the calling
 * activity. onViewCreated puts a search box in the action bar and starts loader 0 without
 * arguments to list all goods. Each text change restarts that loader with the typed text.
 * onCreateLoader builds the query and onLoadFinished hands the cursor to the adapter. Picking a
 * row writes the current time into that goods item's updated column, which the lists are ordered
 * by in descending order, then finishes the activity with the item as the "selected_good" extra.
 */
package com.talvolin.connekt.binnenvaart.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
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
import com.talvolin.connekt.binnenvaart.bo.Goods;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.db.SqlStatement;
import com.talvolin.connekt.binnenvaart.view.adapter.GoodsAdapter;

import org.joda.time.DateTime;

public class SearchGoodsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the search text that restartLoader passes and onCreateLoader reads.
     */
    public static final String EXTRA_CONSTRAINT = "constraint";
    private GoodsAdapter goodsAdapter;
    private ProgressBar progress;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fg_search_locations layout. It has to hold the list view and a ProgressBar with
        // id loading.
        return inflater.inflate(R.layout.fg_search_locations, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Replaces the title and home areas of the action bar with the custom search layout.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setCustomView(R.layout.ab_search);

        AutoCompleteTextView searchView = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.searchView);

        progress = (ProgressBar) view.findViewById(R.id.loading);
        // The progress bar stays visible until onLoadFinished. Loader id 0 with null args makes
        // onCreateLoader query all goods.
        progress.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(0, null, this);

        // Starts with a null cursor. The data arrives in onLoadFinished.
        goodsAdapter = new GoodsAdapter(view.getContext(), null, false, R.layout.list_search_goods);
        setListAdapter(goodsAdapter);

        searchView.setHint(R.string.search_goods_menu_search_hint);

        searchView.addTextChangedListener(new TextWatcher() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change restarts loader 0 with the current text, so the new query replaces
                // the previous one. Empty text gives the pattern "%%", which with LIKE matches
                // every non-null value.
                Bundle bundle = new Bundle();
                bundle.putCharSequence(EXTRA_CONSTRAINT, String.valueOf(s));
                getLoaderManager().restartLoader(0, bundle, SearchGoodsFragment.this);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of center, enter or search is consumed, and it just hides the
                // keyboard, since the query already runs on each change.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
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
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter item is the cursor positioned at this row, and Goods reads its columns from
        // it.
        final Goods good = new Goods((Cursor) goodsAdapter.getItem(position));
        good.setUpdated(new DateTime().toString());
        StringBuilder whereClause = new StringBuilder();
        // Updates the row whose remote_id matches the picked item. For example, remote id 42 gives
        // the selection "remote_id = ?" with argument "42".
        whereClause.append("remote_id").append(SqlStatement.EQUAL)
                .append(SqlStatement.Q_PARAM);
        getActivity().getContentResolver().update(BinnenvaartContentProvider.GoodsContract.CONTENT_URI,
                good.toContentValues(),
                whereClause.toString(), new String[]{Integer.toString(good.getRemoteId())});

        Intent returnIntent = new Intent();
        returnIntent.putExtra("selected_good", good);

        // The keyboard is hidden before finishing so it does not stay open over the caller.
        hideKeyboard();
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * getCurrentFocus may be null, and without a focused view there is no window token to pass.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Results are always ordered by updated, descending. With args, the constraint is wrapped
        // in % on both sides and matched against name, hs_code and adnr_code joined by OR, so
        // "abc" becomes "%abc%". Without args no selection is applied.
        CursorLoader cursorLoader;
        StringBuilder sortBy = new StringBuilder();
        sortBy.append("updated")
                .append(SqlStatement.DESC);
        if (args != null) {
            String constraint = args.getString(EXTRA_CONSTRAINT);
            StringBuilder where = new StringBuilder();

            where.append("name")
                    .append(SqlStatement.LIKE).append(SqlStatement.Q_PARAM)
                    .append(SqlStatement.OR)
                    .append("hs_code")
                    .append(SqlStatement.LIKE).append(SqlStatement.Q_PARAM)
                    .append(SqlStatement.OR)
                    .append("adnr_code")
                    .append(SqlStatement.LIKE).append(SqlStatement.Q_PARAM);

            String constraintWildcard = SqlStatement.WILDCARD + constraint + SqlStatement.WILDCARD;

            // One argument for each of the three placeholders, in the same order as the columns.
            String[] selectionArgs = {constraintWildcard, constraintWildcard,
                    constraintWildcard};

            cursorLoader = new CursorLoader(getActivity().getBaseContext(),
                    BinnenvaartContentProvider.GoodsContract.CONTENT_URI, BinnenvaartContentProvider.GoodsContract.PROJECTION,
                    where.toString(), selectionArgs, sortBy.toString());
        } else {
            cursorLoader = new CursorLoader(getActivity().getBaseContext(),
                    BinnenvaartContentProvider.GoodsContract.CONTENT_URI, BinnenvaartContentProvider.GoodsContract.PROJECTION,
                    null, null, sortBy.toString());
        }
        return cursorLoader;
    }

    /**
     * Hides the progress bar and gives the new cursor to the adapter. It uses swapCursor on
     * Honeycomb and later and changeCursor before it, with the version check guarding the newer
     * call.
     */
    @SuppressLint("NewApi")
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        progress.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            goodsAdapter.swapCursor(data);
        } else {
            goodsAdapter.changeCursor(data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from the cursor the loader is
        // releasing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            goodsAdapter.swapCursor(null);
        } else {
            goodsAdapter.changeCursor(null);
        }
    }
}
