/*
 * Builds the marker icon for a map cluster by copying the ic_cluster bitmap and drawing the
 * cluster's marker count on it in bold white text, centred both ways. The constructor decodes the
 * base bitmap and sets up the paint once. getClusterOptions then looks the count up in the cache,
 * draws a new icon only when the count is missing, and stores it there, so every 7-marker cluster
 * shares one icon.
 */
package com.talvolin.connekt.binnenvaart.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;

import com.talvolin.connekt.binnenvaart.R;
import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Gives each map cluster the ic_cluster icon with the number of its markers drawn in the middle.
 * One icon is made per count and reused.
 */
public class ClusterOptionsProvider implements com.androidmapsextensions.ClusterOptionsProvider {

    /**
     * Decoded once and never drawn on, because each icon starts from a copy of it.
     */
    private final Bitmap base;
    private final Paint paint;
    /**
     * Keyed by marker count; nothing removes entries, so it gains one entry for each distinct
     * count drawn.
     */
    private final SparseArray<BitmapDescriptor> icons = new SparseArray<BitmapDescriptor>();

    public ClusterOptionsProvider(Resources resources) {
        base = BitmapFactory.decodeResource(resources, R.drawable.ic_cluster);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 14 sp to pixels with the device's display metrics, so the number follows the
        // user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, resources.getDisplayMetrics()));
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int count = markers.size();
        BitmapDescriptor icon = icons.get(count);
        if (icon == null) {
            // The copy is mutable ARGB_8888, so the Canvas can draw on it while base stays clean
            // for the next count.
            Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            // baseline that puts the text's vertical centre on the bitmap's centre
            float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            // x is the bitmap's horizontal middle, because the paint aligns text to CENTER.
            canvas.drawText(String.valueOf(count), bitmap.getWidth() / 2f, y, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            icons.put(count, icon);
        }
        return new ClusterOptions().icon(icon);
    }
}
