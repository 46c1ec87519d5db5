/*
 * Fills the rows of a list that shows the markers in a map cluster, each row with an icon, title,
 * description and distance from the user. getView reuses a recycled row only when it carries this
 * adapter's view holder. It then picks the content from the marker's data: a POI, a message, or a
 * placeholder that blanks the row. Distances come from the map's current location and are rounded
 * to two decimals; when the location is unknown, a fixed text is shown instead.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.bo.POI;
import com.talvolin.connekt.binnenvaart.bo.map.DummyMarkerData;
import com.talvolin.connekt.binnenvaart.map.GeoLocation;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.math.BigDecimal;
import java.util.List;

public class ClusterAdapter  extends ArrayAdapter<Marker> {

    private static final String TAG = ClusterAdapter.class.getSimpleName();

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    private static class ViewHolderCluster {
        ImageView icon;
        TextView title;
        TextView description;
        TextView distance;
        View divider;
    }

    private int resourceId = 0;
    private Context context;
    /**
     * Source of the user's location for the distances.
     */
    private GoogleMap mMap;

    public ClusterAdapter(Context context, int resourceId, List<Marker> cluster, GoogleMap map) {
        super(cluster);
        this.resourceId = resourceId;
        this.context = context;
        mMap = map;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderCluster holder;

        // A row whose tag is missing or holds a different type is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolderCluster)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(resourceId, null);

            // well set up the ViewHolder
            holder = new ViewHolderCluster();
            holder.icon= (ImageView)convertView.findViewById(R.id.clusterIcon);
            holder.title = (TextView)convertView.findViewById(R.id.infoTitle);
            holder.description = (TextView)convertView.findViewById(R.id.infoDescription);
            holder.distance = (TextView)convertView.findViewById(R.id.distance);
            holder.divider = convertView.findViewById(R.id.divider);

            // store the holder with the view.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderCluster) convertView.getTag();
        }

        Marker marker = this.getItem(position);
        Object markerData = marker.getData();

        if(markerData instanceof POI) {
            POI poi = (POI) markerData;
            holder.icon.setImageResource(POI.getFilterDrawable(poi.getType()));
            // A POI without a name shows its description as the title.
            holder.title.setText(poi.getName() == null?poi.getDescription():poi.getName());
            holder.description.setText(poi.getDescription());
            holder.divider.setVisibility(View.VISIBLE);

        } else if(markerData instanceof Message) {
            Message message = (Message) markerData;
            holder.icon.setImageResource(message.getClusterIconResourceId());
            // An empty message title falls back to the description.
            holder.title.setText(message.getTitle().equals("")?message.getDescription():message.getTitle());
            holder.description.setText(message.getDescription());
            holder.divider.setVisibility(View.VISIBLE);

        } else if(markerData instanceof DummyMarkerData) {
            // Placeholder rows are blanked, their divider is removed and their distance is
            // cleared, and no distance is computed for them.
            holder.icon.setImageResource(0);
            holder.title.setText("");
            holder.description.setText("");
            holder.divider.setVisibility(View.GONE);
            holder.distance.setText("");
        }

        if(!(markerData instanceof DummyMarkerData)) {
            double distance = calcDistance(marker);
            // calcDistance returns -1 only when there is no location, which shows the fixed text;
            // otherwise the kilometre value goes through the map_distance format string.
            holder.distance.setText(((distance == -1)?"Onbekend":String.format(context.getString(R.string.map_distance), distance)));
        }

        return convertView;
    }

    /**
     * Returns the kilometre distance from the map's current location to the marker, computed by
     * GeoLocation with the earth-radius constant, or -1 when the map has no location yet.
     */
    private double calcDistance(Marker marker) {
        Location myLoc = mMap.getMyLocation();
        if (myLoc == null) {
            return -1;
        }

        GeoLocation me = GeoLocation.fromDegrees(myLoc.getLatitude(), myLoc.getLongitude());
        GeoLocation there = GeoLocation.fromDegrees(marker.getPosition().latitude, marker.getPosition().longitude);

        // 6371.01 is the earth radius in km
        double distanceInKM = me.distanceTo(there, Constants.EARTH_RADIUS);

        // Rounds to two places, e.g. 3.14159 km becomes 3.14.
        return round(distanceInKM, 2);
    }

    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Rounds half-up on a BigDecimal built from the double; a negative place count is rejected
        // before this point.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
