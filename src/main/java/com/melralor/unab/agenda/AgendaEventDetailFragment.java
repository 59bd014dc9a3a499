/*
 * Shows one AgendaEventVO, passed in the "event" argument, as a detail screen. It displays the
 * title, code, HTML description in a WebView, start and end dates and times, categories, place,
 * audience and image. Opening it marks the event's "emp" notification read. Its options menu
 * either hands the event to a calendar app as a new entry or opens the event's URL in
 * WebviewActivity. onPause and onResume forward to the WebView, which exists only after
 * onCreateView has run.
 */
package com.melralor.unab.agenda;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaEventVO;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.WebviewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AgendaEventDetailFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "EVENT DETAIL";
    /**
     * Static reference to the hosting activity, reassigned by every onCreateView.
     */
    public static FragmentActivityMelralor activity;
    WebView mEventDetail;
    private AgendaEventVO eventSelected;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_detail_view_normal_p_style, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        activity = (FragmentActivityMelralor) getActivity();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        // The host must be an AppCompatActivity with a support action bar; its title is replaced
        // and any subtitle removed.
        ActionBar actionBar = appCompatActivity.getSupportActionBar();

        // Title view
        actionBar.setTitle(R.string.eventnews_tab_new1);
        actionBar.setSubtitle(null);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        TextView eventTextTitle, eventCode, eventTime, eventEndTime, eventCategories, eventPlace, eventOriented, eventDateStart, eventDateEnd;
        ImageView image, image1;
        eventTextTitle = (TextView) view.findViewById(R.id.event_title_text_view);
        eventCode = (TextView) view.findViewById(R.id.event_title_code);
        mEventDetail = (WebView) view.findViewById(R.id.event_detail_text_view);
        eventDateStart = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view);
        eventTime = (TextView) view.findViewById(R.id.event_date_starthour_list_text_view);
        eventDateEnd = (TextView) view.findViewById(R.id.event_date_enddate_list_text_view);
        eventEndTime = (TextView) view.findViewById(R.id.event_date_endhour_list_text_view);
        eventCategories = (TextView) view.findViewById(R.id.agenda_topic);
        eventPlace = (TextView) view.findViewById(R.id.agenda_place);
        eventOriented = (TextView) view.findViewById(R.id.agenda_oriented);
        image = (ImageView) view.findViewById(R.id.EventImage);
        image1 = (ImageView) view.findViewById(R.id.EventImage1);
        // formatter parses the VO's stored dd/MM/yyyy strings, and newFormat reprints them as
        // abbreviated month, day and two-digit year in the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM d, yy");

        // The arguments must hold an AgendaEventVO under "event"; every view below is filled from
        // it once, when the view is built.
        eventSelected = (AgendaEventVO) getArguments().get("event");
        eventTextTitle.setText(eventSelected.getTitle());
        eventCode.setText(eventSelected.getCode());

        String eventDescription = eventSelected.getDescription();
        WebSettings eventWebSettings = mEventDetail.getSettings();
        eventWebSettings.setDefaultTextEncodingName("utf-8");
        // A null base URL loads the description string directly as HTML, with utf-8 given so that
        // non-ASCII text is decoded correctly.
        mEventDetail.loadDataWithBaseURL(null, eventDescription, "text/html", "utf-8", null);


        eventTime.setText(eventSelected.getTimeStart());
        eventEndTime.setText(eventSelected.getTimeEnd());
        // getCategoryList holds a JSON array of objects with a "name" field. For names A and B the
        // loop builds "A , B , " and the cut leaves "A , B". An empty array leaves the view's text
        // unchanged, and malformed JSON is only logged.
        if (eventSelected.getCategoryList() != null && eventSelected.getCategoryList().length() > 0) {

            try {
                JSONArray categories = new JSONArray(eventSelected.getCategoryList());

                int size = categories.length();
                String category = "";
                for (int x = 0; x < size; x++) {
                    category += categories.getJSONObject(x).getString("name") + " , ";
                }
                // Strip the trailing " , " separator
                if (category.length() >= 3)
                    eventCategories.setText(category.substring(0, category.length() - 3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        eventOriented.setText(eventSelected.getOriented());

        eventPlace.setText(eventSelected.getPlace());

        // Both dates share one try, so if the end date fails to parse, the start date view is left
        // unset too.
        try {
            eventDateEnd.setText(MelralorApp.capitalize(newFormat.format(formatter.parse(eventSelected.getDateEnd()))));
            eventDateStart.setText(MelralorApp.capitalize(newFormat.format(formatter.parse(eventSelected.getDateStart()))));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With an image URL, Glide loads it and shows no_img_holder while loading or on error.
        // Without one, the alternative image1 view is shown and image is hidden.
        if (eventSelected.getImage() != null && !eventSelected.getImage().equals("")) {
            image1.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(eventSelected.getImage()).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(image);
        } else {
            image1.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            Glide.with(getContext()).load(R.drawable.no_img_holder).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(image);
        }

        getArguments().getBoolean("type");

        // Marks read the notification tied to this event's reference under "emp".
        NotificationCore.markRead("emp", null, eventSelected.getReference());

        // For Fragment Menu
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the inherited onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_agenda, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_event_add:
                // ACTION_EDIT with the calendar event item type opens a calendar app's new-event
                // editor, prefilled from the extras below.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                SimpleDateFormat simpleDateFormat;
                try {
                    // The English locale fixes how getTimestart and getStrTimeEnd are parsed
                    // whatever the device language. If the start fails to parse, neither time is
                    // sent; if only the end fails, only the begin time is sent. The editor opens
                    // in every case.
                    simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date startTime = simpleDateFormat.parse(eventSelected.getTimestart());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
                    Date endTime = simpleDateFormat.parse(eventSelected.getStrTimeEnd());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                intent.putExtra(CalendarContract.Events.TITLE, eventSelected.getTitle());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, eventSelected.getDescription());

                startActivity(intent);
                return true;
            case R.id.menu_news_more:
                // The event URL goes as a Uri extra under "URL", with the screen title under
                // "title".
                Uri assetUrl = Uri.parse(eventSelected.getUrl());
                Intent intent1 = new Intent(getContext(), WebviewActivity.class);
                intent1.putExtra("URL", assetUrl);
                intent1.putExtra("title", getResources().getString(R.string.eventnews_tab_new1));
                getContext().startActivity(intent1);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's page processing along with the fragment; onResume below resumes it.
        mEventDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventDetail.onResume();
    }
}
