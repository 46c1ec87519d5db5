/*
 * Robolectric tests of three commons view classes through their public API: ErrorEditText built
 * from an attribute set, NiftyStateCheckBox with its drawables set and cleared, and
 * SectionedAdapter with a captioned, an empty and a caption-less section. Private helpers check a
 * background by the resource id that Robolectric's shadow records, the alpha of both check-box
 * drawables, and all four paddings at once.
 */
package com.talvolin.commons.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvolin.commons.view.adapter.SectionedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The commons view library as callers build and use it. */
@RunWith(RobolectricTestRunner.class)
public class CommonsViewTest {

    /**
     * The Robolectric application context, used by every view and adapter the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Built from layout attributes; the error highlight swaps background and colour and keeps the padding. */
    @Test
    public void errorEditTextHighlightsAndResets() {
        // The attributes resolve as layout XML would: 3px padding on all sides, opaque black text,
        // and an opaque red errorColor that the highlight applies.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.padding, "3px")
                .addAttribute(android.R.attr.textColor, "#FF000000")
                .addAttribute(com.talvolin.connekt.binnenvaart.R.attr.errorColor, "#FFCC0000")
                .addAttribute(com.talvolin.connekt.binnenvaart.R.attr.errorBackground, "@drawable/textfield_activated_holo_red")
                .addAttribute(com.talvolin.connekt.binnenvaart.R.attr.defaultBackground, "@color/field_background")
                .build();
        ErrorEditText field = new ErrorEditText(context, attrs);
        assertBackground(com.talvolin.connekt.binnenvaart.R.color.field_background, field);
        // Padding must survive each background swap, so it is checked after construction, after
        // the highlight and after the reset.
        assertPadding(3, field);

        field.setErrorHighlight();
        assertBackground(com.talvolin.connekt.binnenvaart.R.drawable.textfield_activated_holo_red, field);
        // 0xFFCC0000 is the errorColor attribute; the reset below must bring back textColor
        // 0xFF000000.
        assertEquals(0xFFCC0000, field.getCurrentTextColor());
        assertPadding(3, field);

        field.resetErrorHighlight();
        assertBackground(com.talvolin.connekt.binnenvaart.R.color.field_background, field);
        assertEquals(0xFF000000, field.getCurrentTextColor());
        assertPadding(3, field);
    }

    /** Button and background drawables are at full alpha when checked, dimmed (0x73) when not; both can be cleared. */
    @Test
    public void niftyStateCheckBoxDimsWhenUnchecked() {
        NiftyStateCheckBox box = new NiftyStateCheckBox(context);
        box.setButtonDrawable(new GradientDrawable());
        box.setBackgroundDrawable(new GradientDrawable());
        // A new box is unchecked, so the dimmed alpha applies as soon as the drawables are set.
        assertAlpha(0x73, box);
        box.setChecked(true);
        assertAlpha(255, box);
        box.setChecked(false);
        assertAlpha(0x73, box);
        // Passing null clears each drawable, and the getters then return null.
        box.setBackground(null);
        box.setButtonDrawable(null);
        assertNull(box.getBackground());
        assertNull(box.getButtonDrawable());
    }

    /** Captioned sections over child adapters: counts, header rows, items, view types per section, positions. */
    @Test
    public void sectionedAdapterJoinsSections() {
        // Only getHeaderView has to be supplied; here it returns a TextView that shows the
        // caption.
        SectionedAdapter adapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, int position, View convertView, ViewGroup parent) {
                TextView header = new TextView(context);
                header.setText(caption);
                return header;
            }
        };
        adapter.addSection("Schepen", list("Vrouwe Johanna", "Noordster"));
        // The empty section is added with the extra true argument; the counts below expect it to
        // add no row at all, not even a header.
        adapter.addSection("Leeg", list(), true);
        adapter.addSection(list("Zonder kop"));

        // Rows: 0 is the first header, 1 and 2 are its items, 3 is the caption-less item. View
        // types: 0 for headers, then one range per section in order (1, 2, 3), each as wide as its
        // child adapter's type count (1 for an ArrayAdapter), which gives 4.
        assertEquals(4, adapter.getCount());
        assertEquals(4, adapter.getViewTypeCount());
        // A header row's item is the section object itself, the same one that getSections returns.
        assertSame(adapter.getSections()[0], adapter.getItem(0));
        assertEquals("Noordster", adapter.getItem(2));
        assertEquals("Zonder kop", adapter.getItem(3));
        // Position 4 is one past the last row, and it is expected to give null rather than throw.
        assertNull(adapter.getItem(4));
        assertEquals(Arrays.asList(0, 1, 1, 3), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3)));
        // Header rows report disabled, so a list does not treat them as clickable.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals("Schepen", ((TextView) adapter.getView(0, null, null)).getText().toString());
        // Row 3 is drawn by its child ArrayAdapter, whose simple_list_item_1 layout is a TextView.
        assertEquals("Zonder kop", ((TextView) adapter.getView(3, null, null)).getText().toString());
    }

    /**
     * The items are copied into an ArrayList so the adapter's list can grow; the list from
     * Arrays.asList alone has a fixed size.
     */
    private ArrayAdapter<String> list(String... items) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(items)));
    }

    /** The wrapping layers report the alpha of the drawables they hold. */
    private static void assertAlpha(int alpha, NiftyStateCheckBox box) {
        assertEquals(alpha, box.getButtonDrawable().getAlpha());
        assertEquals(alpha, box.getBackground().getAlpha());
    }

    private static void assertBackground(int resId, View view) {
        // Compares the resource id the drawable was created from, so the check does not depend on
        // how the drawable renders.
        assertEquals(resId, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static void assertPadding(int px, View view) {
        // All four sides go into one list, so a failure shows every side at once.
        assertEquals(Arrays.asList(px, px, px, px), Arrays.asList(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom()));
    }
}
