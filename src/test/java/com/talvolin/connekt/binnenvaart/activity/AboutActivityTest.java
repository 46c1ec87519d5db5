/*
 * Checks that AboutActivity shows the installed version name in its header and that its rate and
 * feedback buttons start a market view and a mail chooser. It also checks that, once Robolectric
 * rejects unresolvable intents, tapping rate starts nothing and does not throw.
 */
package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvolin.connekt.binnenvaart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensRatingAndFeedback() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The expected header is the about_header string formatted with the package's versionName.
        assertEquals(about.getString(R.string.about_header, version), ((TextView) about.findViewById(R.id.textHeader)).getText().toString());

        about.findViewById(R.id.btnRateApp).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.talvolin.connekt.binnenvaart", rate.getDataString());

        about.findViewById(R.id.btnFeedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(about.getString(R.string.about_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must mention the version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(version));

        shadowOf(about.getApplication()).checkActivities(true); // no app handles the market scheme
        about.findViewById(R.id.btnRateApp).performClick();
        // With activity checks on, the click must neither throw nor record a started activity.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
