/*
 * Shows the about screen. It has a version header, linkified content whose links are drawn without
 * underline, partner logos that open web pages, and buttons to rate the app in the store or send
 * feedback mail. Every click reports an analytics event under the "About screen" page name before
 * it acts. The page view starts in onCreate and ends in onDestroy, and the Up button finishes the
 * activity.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;

public class AboutActivity extends BaseSherlockFragmentActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.ac_about);

        ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.about_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Paired with onEndPageView in onDestroy; both calls must use the same page name.
        EventManagerFactory.getManager().onPageView("About screen");

        final TextView header = (TextView) findViewById(R.id.textHeader);
        final TextView content = (TextView) findViewById(R.id.textContent);
        final Button rate = (Button) findViewById(R.id.btnRateApp);
        final Button feedback = (Button) findViewById(R.id.btnFeedback);

        ImageView connekt = (ImageView) findViewById(R.id.connekt);
        ImageView rws = (ImageView) findViewById(R.id.rws);
        ImageView talvolin = (ImageView) findViewById(R.id.talvolin);

        // Each logo logs its click and then opens a fixed partner web page in a browser.
        connekt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManagerFactory.getManager().onButtonClicked("About screen", "connekt clicked");
                openWebURL("http://www.partner-one.example");
            }
        });

        rws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManagerFactory.getManager().onButtonClicked("About screen", "rws clicked");
                openWebURL("http://www.partner-two.example");
            }
        });

        talvolin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManagerFactory.getManager().onButtonClicked("About screen", "talvolin clicked");
                openWebURL("http://www.developer.example");
            }
        });

        // Version header
        header.setText(String.format(getString(R.string.about_header), getVersionName()));

        // Pretty links
        content.setLinkTextColor(getResources().getColorStateList(R.drawable.state_list_links));
        // Linkify turns the text into a Spannable with URLSpans. The movement method makes those
        // spans clickable, and stripUnderlines depends on both, so it must come last.
        Linkify.addLinks(content, Linkify.ALL);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(content);

        // Rate application with Google Play
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManagerFactory.getManager().onButtonClicked("About screen", "app rate clicked");
                // The market scheme is handled by the store app.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (final ActivityNotFoundException e) {
                    // If no app handles the store link, the error is only logged and the tap does
                    // nothing visible.
                    Log.e(TAG, "ActivityNotFoundException: " + e.getMessage());
                }
            }
        });

        // Send feedback e-mail
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManagerFactory.getManager().onButtonClicked("About screen", "send feedback clicked");
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // This MIME type narrows the chooser to mail apps.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_feedback_subject));
                // The argument order (device, SDK level, version) must match the placeholders in
                // about_feedback_body.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.about_feedback_body), getDeviceType(), Build.VERSION.SDK_INT, getVersionName()));
                startActivity(Intent.createChooser(intent, getString(R.string.about_feedback_chooser)));
            }
        });

    }

    private void openWebURL( String inURL ) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(inURL) );

        startActivity( browse );
    }

    // Get app version, falling back to a default when it cannot be read
    private String getVersionName() {
        String version = "1.0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException: " + e.getMessage());
        }
        return version;
    }

    // Get device type
    private String getDeviceType() {
        // Gives, for example, "DEVICE MODEL (PRODUCT)" from the build properties.
        return Build.DEVICE + " " + Build.MODEL + " (" + Build.PRODUCT + ")";
    }

    // Replaces every URL span with one that draws without underline
    private void stripUnderlines(TextView textView) {
        // The cast holds because Linkify has already made the text Spannable.
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            // The positions are read before removeSpan, because a removed span no longer reports
            // its start and end.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // Setting the text again makes the view draw the replaced spans.
        textView.setText(s);
    }

    // URL span that is drawn without underline
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {super(url);}
        @Override public void updateDrawState(TextPaint ds) {
            // super sets the link color and underline first, and the underline is then turned off,
            // so this order matters.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            // Action bar Up closes the screen and returns to the previous one.
            case android.R.id.home: {
                finish();
                returnValue = true;
                break;
            }
            default: {
                // Unexpected items are logged as errors but still handed to the superclass.
                Log.e(TAG, "Invalid menu item" + item);
                returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the page view that onCreate opened, under the same page name.
        EventManagerFactory.getManager().onEndPageView("About screen");
    }
}
