/*
 * Shows one message passed in the "message" extra. The screen displays a static map image centred
 * on the message's stored location, an icon chosen by message type, the issue date, the title, and
 * the HTML long description in a WebView. A progress bar stays visible until the WebView reports
 * that the page has finished. For "FTM" messages, the leading info part of the description is
 * removed from the HTML and the WebView ignores touches. The Up button closes the screen.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.connekt.binnenvaart.ActionBarTypefaceHelper;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.base.BaseSherlockFragmentActivity;
import com.talvolin.connekt.binnenvaart.bo.Message;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessageDetailActivity extends BaseSherlockFragmentActivity {
    private static final String TAG = MessageDetailActivity.class.getSimpleName();
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private DateTimeFormatter dateTimeFormatter;
    private ProgressBar progress;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_message_detail);
        ActionBarTypefaceHelper.setActionBarTitleAndFont(this, getString(R.string.message_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventManagerFactory.getManager().onPageView("Message detail screen");

        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory().resetViewBeforeLoading().build();
        // Must match the format of the message's date-issued string, which is parsed later in
        // onCreate.
        dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        Message message = (Message) getIntent().getExtras().get("message");

        // Without a message, the views keep their layout defaults.
        if (message != null)
        {
            ImageView mapImage = (ImageView) findViewById(R.id.mapImage);
            ImageView shipMessageIcon = (ImageView) findViewById(R.id.shipMessageIcon);
            TextView messageDate = (TextView) findViewById(R.id.messageDate);
            TextView messageTitle = (TextView) findViewById(R.id.messageTitle);
            WebView messageDetail = (WebView) findViewById(R.id.messageDetail);
            progress = (ProgressBar) findViewById(R.id.loading);
            progress.setVisibility(View.VISIBLE);

            // Only the first location row is used, and the cursor is closed once the URL has been
            // built.
            Cursor messageLocationCursor = getMessageLocation(message.getId());
            StringBuilder staticMapUrl = new StringBuilder();

            // The same latitude,longitude pair is used as the map centre and after the marker
            // icon. %7C is the URL-encoded "|" that separates the icon from the marker position;
            // for example, latitude 51.9 and longitude 4.4 give center=51.9,4.4 and
            // ...%7C51.9,4.4.
            if (messageLocationCursor.moveToFirst())
            {
                staticMapUrl.append("http://maps.google.com/maps/api/staticmap?center=");
                staticMapUrl.append(messageLocationCursor.getString(messageLocationCursor.getColumnIndex("latitude")));
                staticMapUrl.append(",");
                staticMapUrl.append(messageLocationCursor.getString(messageLocationCursor.getColumnIndex("longitude")));
                staticMapUrl.append("&zoom=13&size=577x300&markers=icon:");
                staticMapUrl.append("http://cdn.example/in-app/ic_poi_message.png");
                staticMapUrl.append("%7C");
                staticMapUrl.append(messageLocationCursor.getString(messageLocationCursor.getColumnIndex("latitude")));
                staticMapUrl.append(",");
                staticMapUrl.append(messageLocationCursor.getString(messageLocationCursor.getColumnIndex("longitude")));
                staticMapUrl.append("&sensor=false");
                staticMapUrl.append("&key=");
                staticMapUrl.append(getString(R.string.google_api_key));
            }
            messageLocationCursor.close();

            if (message.getType().equals("FTM"))
            {
                shipMessageIcon.setImageResource(R.drawable.ic_message);
            }
            else
            {
                shipMessageIcon.setImageResource(R.drawable.ic_watermessage);
            }

           imageLoader.displayImage(staticMapUrl.toString(),mapImage);

            // The date string is parsed with the yyyy-MM-dd HH:mm:ss pattern. The text combines
            // the day label from Message.getMessageDay with the time formatted as HH:mm.
            DateTime dateTime = dateTimeFormatter.parseDateTime(message.getDateIssued());
            messageDate.setText(String.format(getString(R.string.messages_time), Message.getMessageDay(dateTime), dateTime.toString("HH:mm")));
            messageTitle.setText(message.getDescription());
            messageDetail.getSettings().setJavaScriptEnabled(true);



            // Hides the progress bar shown earlier in onCreate once the HTML has loaded.
            messageDetail.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progress.setVisibility(View.GONE);
                }
            });

            // Replaces one stylesheet reference in the HTML, including its trailing backslash,
            // with another before loading.
            String data = message.getLongDescription().replace("http://www.riverinformationservices.com/app/app.css\\","http://www.riverinformationservices.com/app/appws.css");

            // Start fixing messages that start with info in the description
            if (message.getType().equals("FTM")) {
                // For the description "Info; Text here", ';' is at index 4, so descInfo is "Info;"
                // and descText starts at index 6: "Text here". Both pieces, together with their
                // surrounding span markup, are then removed from the HTML. With no ';', descInfo
                // is empty and descText is the description without its first character.
                String msgDescr = message.getDescription();
                String descInfo = msgDescr.substring(0, msgDescr.indexOf(';') + 1);
                String descText = msgDescr.substring(Math.min(msgDescr.indexOf(';') + 2, msgDescr.length()), msgDescr.length());
                data = data.replace("<span style=\"text-decoration:underline; \">" + descInfo, "");
                data = data.replace(" </span>" + descText, "");
            }

            // A data URL: '%' and '#' in the HTML must be escaped
            messageDetail.loadData(Uri.encode(data), "text/html", "utf-8");

            if (message.getType().equals("FTM"))
            {
                // Returning true consumes every touch, so FTM message content cannot be scrolled
                // or tapped.
                messageDetail.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return true;
                    }
                });
            }
        }
    }



    /**
     * Returns the location rows for one message id; the caller must close the cursor.
     */
    private Cursor getMessageLocation(int messageId)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("message_id");
        sb.append(" = ");
        sb.append(" ? ");
        String selectionStrings[] = new String[] { Integer.toString(messageId) };

        return getContentResolver().query(BinnenvaartContentProvider.Locations4MessageContract.CONTENT_URI, BinnenvaartContentProvider.Locations4MessageContract.PROJECTION, sb.toString(), selectionStrings, null);
    }

    /**
     * The Up button closes the screen. Any other item is logged and passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                Log.e(TAG, "Invalid menu item" + item);
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the page view that onCreate opened for this screen.
        EventManagerFactory.getManager().onEndPageView("Message detail screen");
    }
}
