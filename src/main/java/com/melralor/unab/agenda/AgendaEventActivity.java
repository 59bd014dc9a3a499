/*
 * Shows agenda events and news in one screen behind a three-tab bar built in onCreate. One event
 * list fragment and one news list fragment are created once and swapped into main_container. Both
 * fragments get keys built from the launch "key" and filter keys built from the stored "profile".
 * onTabUnselected remembers the tab being left, and onResume uses it to restore that tab after the
 * open-days screen, a separate activity, returns. A static context points at the live instance
 * while it exists.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.services.ServicesActivity;

import java.util.HashMap;

/**
 * Three tabs. "ACTUAL" shows eventList and "PAST" shows newsList. The selected tab's colours are
 * swapped in onTabSelected. "OPEN_DAYS" opens the open days list (loadOpenDays).
 */
public class AgendaEventActivity extends FragmentActivityMelralor implements TabLayout.OnTabSelectedListener {
    public static Context context;
    private AgendaNewsListFragment newsList;
    private AgendaEventListFragment eventList;
    private TabLayout.Tab previousTab;
    private SharedPreferences user;
    private String key;
    /**
     * Index 0 is the selected tab background, 1 the unselected background, 2 the selected text
     * colour and 3 the unselected text colour.
     */
    private int[] colors;
    private View tabView, pastTabView, actualTabView;
    /**
     * Set when the open-days tab starts ServicesActivity; read and reset in onResume.
     */
    private boolean openDaysSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_activity);

        context = this;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Launch data arrives as a serializable HashMap. Without it, or without "key", key
            // stays null and the fragment keys below become "null-EVENTS" and "null-NEWS".
            HashMap arguments = (HashMap) extras.getSerializable("com.melralor.unab.content");

            if (arguments != null && arguments.containsKey("key"))
                key = arguments.get("key").toString();
        }

        colors = new int[]{Color.parseColor("#ad162e"), Color.parseColor("#535353"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(this);

        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        TabLayout.Tab tab3 = tabLayout.newTab();

        final LayoutInflater viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        actualTabView = viewInflater.inflate(R.layout.event_tab, null);
        pastTabView = viewInflater.inflate(R.layout.event_tab, null);
        tabView = viewInflater.inflate(R.layout.event_tab, null);

        // The first tab starts in the selected colours because TabLayout selects the first tab
        // added. The open-days tab keeps the unselected colours throughout, since onTabSelected
        // never recolours it.
        actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        tabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        ((TextView) actualTabView.findViewById(R.id.text1)).setText(R.string.eventnews_tab_old);
        ((TextView) pastTabView.findViewById(R.id.text1)).setText(R.string.eventnews_tab_new);
        ((TextView) tabView.findViewById(R.id.text1)).setText(R.string.opendays_title);

        ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
        ((TextView) tabView.findViewById(R.id.text1)).setTextColor(colors[3]);

        tab1.setCustomView(actualTabView);
        tab2.setCustomView(pastTabView);
        tab3.setCustomView(tabView);

        tab1.setTag("ACTUAL");
        tab2.setTag("PAST");
        tab3.setTag("OPEN_DAYS");

        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.addTab(tab3);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        String filterEvents;
        // Falls back to "public" when no profile is stored; with profile "public" the filter keys
        // are "public-EVENTS" and "public-NEWS".
        filterEvents = user.getString("profile", "public");

        Bundle arguments1 = new Bundle();
        // With key "agenda" this gives "agenda-EVENTS"; the news bundle below follows the same
        // pattern with "-NEWS".
        arguments1.putSerializable("key", key + "-EVENTS");
        arguments1.putSerializable("type", "EVENTS");
        arguments1.putSerializable("minidash", true);
        arguments1.putString("screenListName", getString(R.string.eventnews_list_title));
        arguments1.putString("screenDetailName", getString(R.string.eventnews_detail_title_text_view));
        arguments1.putString("filterKey", filterEvents + "-EVENTS");
        arguments1.putString("screenNameDetailGA", "LATEST EVENT DETAIL");

        Bundle arguments2 = new Bundle();
        arguments2.putSerializable("key", key + "-NEWS");
        arguments2.putSerializable("type", "NEWS");
        arguments2.putSerializable("minidash", true);
        arguments2.putString("screenListName", getString(R.string.news_title));
        arguments2.putString("screenDetailName", getString(R.string.news_title_detail));
        arguments2.putString("filterKey", filterEvents + "-NEWS");
        arguments2.putString("screenNameDetailGA", "LATEST NEWS DETAIL");

        newsList = new AgendaNewsListFragment();
        eventList = new AgendaEventListFragment();

        newsList.setArguments(arguments2);
        eventList.setArguments(arguments1);


        // eventList is the initial screen, matching the "ACTUAL" tab shown selected. newsList is
        // attached only when a tab selection replaces the container.
        t.replace(R.id.main_container, eventList);
        t.commit();
        fm.executePendingTransactions();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // eventList is still null while onCreate adds the tabs. The selection fired by the first
        // addTab is therefore ignored, and only the replace in onCreate places the first fragment.
        if (eventList == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        if (tab.getTag().equals("ACTUAL")) {
            actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);

            ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
            ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
            // The same fragment instances are reused on every switch, so each keeps its arguments;
            // the commit is queued rather than executed at once.
            t.replace(R.id.main_container, eventList);
            t.commit();

        } else if (tab.getTag().equals("PAST")) {
            actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);

            ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[2]);

            t.replace(R.id.main_container, newsList);
            t.commit();

        } else if (tab.getTag().equals("OPEN_DAYS")) {
            // The open-days tab stays selected while ServicesActivity is on top; onResume uses
            // this flag and previousTab to switch back.
            openDaysSelected = true;
            loadOpenDays();
        }

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Called for the tab being left on each switch, so when open days is chosen this holds the
        // events or news tab shown before it.
        previousTab = tab;
    }

    @Override
    public void removeModel() {
        AgendaNewsModel.getInstance().removeModel();
    }

    /**
     * Starts ServicesActivity for the open-days list. The key is the fixed "public-OPEN_DAYS"
     * whatever profile is stored, and the other extras give its title, empty-list text and screen
     * names.
     */
    private void loadOpenDays() {
        Intent loadOpenDays = new Intent(this, ServicesActivity.class);
        loadOpenDays.putExtra("key", "public-OPEN_DAYS");
        loadOpenDays.putExtra("type", "OPEN_DAYS_TYPE");
        loadOpenDays.putExtra("MASHUP_NAME", "openDaysClient");
        loadOpenDays.putExtra("SCREEN_TITLE", getString(R.string.opendays_title));
        loadOpenDays.putExtra("EMPTY_LIST_TEXT", getString(R.string.empty_list));
        loadOpenDays.putExtra("SCREEN_NAME", "OPEN DAYS LIST");
        loadOpenDays.putExtra("DETAIL_NAME", "OPEN DAYS DETAIL");
        startActivity(loadOpenDays);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Selecting previousTab runs onTabSelected for it, which recolours the tabs and swaps its
        // fragment back. The flag is cleared so later resumes leave the tabs alone.
        if (previousTab != null && openDaysSelected) {
            previousTab.select();
            openDaysSelected = false;
        }

    }


    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance that already replaced it keeps
        // its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Unlike AgendaActivity, which only records its class here, this override clears the
        // AgendaNewsModel data directly, the same call removeModel makes.
        AgendaNewsModel.getInstance().removeModel();
    }

}
