/*
 * Shows the rows of a cursor in a spinner, using each row's name_nl column as its text. newView
 * and newDropDownView inflate the closed-spinner and drop-down layouts and attach a holder for the
 * name view. bindView fills that holder for the current row, so it depends on one of them having
 * run first.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;

public class CountrySpinnerAdapter extends CursorAdapter {

    private static final String TAG = CountrySpinnerAdapter.class.getSimpleName();
    /**
     * The layoutresource that will be used to inflate a new View item
     */
    private int resourceId;

    /**
     * The Inflater that is responsible for inflating new Views
     */
    private LayoutInflater layoutInflater;

    private static class ViewHolderShip {
        TextView name;
    }

    public CountrySpinnerAdapter(Context context, Cursor c, int resID) {
        // Passing false turns off automatic requery, so the adapter does not reload the cursor on
        // content changes.
        super(context, c, false);

        this.resourceId = resID;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolderShip holder = (ViewHolderShip) view.getTag();

        // The cursor must include a name_nl column.
        String name = cursor.getString(cursor.getColumnIndex("name_nl"));

        holder.name.setText(name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = layoutInflater.inflate(resourceId, parent, false);

        ViewHolderShip holder = new ViewHolderShip();
        holder.name = ((TextView) v.findViewById(R.id.shipName));

        v.setTag(holder);
        return v;
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {

        // The drop-down uses a fixed layout rather than the resource given to the constructor, but
        // must still contain the shipName view id.
        View v = layoutInflater.inflate(R.layout.dropdown_spinner_ship, parent, false);

        ViewHolderShip holder = new ViewHolderShip();
        holder.name = ((TextView) v.findViewById(R.id.shipName));
        v.setTag(holder);
        return v;
    }
}
