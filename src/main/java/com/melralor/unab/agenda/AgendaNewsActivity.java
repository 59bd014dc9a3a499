/*
 * Hosts a two-tab screen that switches one container between a news list fragment and an event
 * list fragment. onCreate reads the optional launch key and adds the "ACTUAL" and "PAST"
 * action-bar tabs. It then builds each fragment's arguments from that key and the stored profile,
 * and shows the news list first. onTabSelected swaps the same two fragment instances into the
 * container, so both must exist before a tab change has any effect. onResume can reselect a
 * remembered tab once, when its flag is set.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.event.EventConstants;

import java.util.HashMap;

public class AgendaNewsActivity extends FragmentActivityMelralor implements ActionBar.TabListener{


    /**
     * Static reference to the latest instance, assigned in onCreate, so it points at whichever
     * instance was created last.
     */
    static public Context context;
    private String key;
    public static ActionBar mActionBar;
    private TabLayout.Tab previousTab;
    private boolean openDaysSelected;
    private int[] colors;
    private EventConstants.TYPE type;
    TabLayout tabLayout;
    String profile;
    private View view1;
    private View view2;
    private View view3;
    private SharedPreferences user;
    private AgendaEventListFragment eventList;
    private AgendaNewsListFragment newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context=this;

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // Launch arguments arrive as a serialized HashMap under "com.melralor.unab.content".
            // "key" and "type" are optional. When "key" is absent it stays null, and the fragment
            // keys become "null-NEWS" and "null-EVENTS".
            HashMap<String, Object>  args = (HashMap<String, Object>)bundle.getSerializable("com.melralor.unab.content");
            if(args!=null){
                if(args.containsKey("key"))this.key= args.get("key").toString();
                if(args.containsKey("type"))this.type = (EventConstants.TYPE) args.get("type");
            }
        }
        colors = new int[] {
                Color.parseColor("#ad162e"),
                Color.parseColor("#535353"),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF")
        };

        mActionBar = getSupportActionBar();
        // Tab navigation mode is needed for the tabs added below to show; the detail fragment
        // switches this same bar back to standard mode.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab1 = mActionBar.newTab()
                .setText(getString(R.string.eventnews_tab_old))
                .setTag("ACTUAL")
                .setTabListener(this);

        ActionBar.Tab tab2 = mActionBar.newTab()
                .setText(getString(R.string.eventnews_tab_new))
                .setTag("PAST")
                .setTabListener(this);

        // Adding the first tab makes it the selected tab and calls onTabSelected right away,
        // before the fragments below exist.
        mActionBar.addTab(tab1);
        mActionBar.addTab(tab2);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();


        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing profile falls back to "public", which gives filter keys such as
        // "public-EVENTS" and "public-NEWS".
        profile =user.getString("profile","public");
        Bundle bundleEvent = new Bundle();
        // With a launch key of "home" the event list is keyed "home-EVENTS"; the news bundle below
        // uses the same pattern with the "-NEWS" suffix.
        bundleEvent.putSerializable("key",key+"-EVENTS");
        bundleEvent.putSerializable("type","EVENTS");
        bundleEvent.putSerializable("minidash",true);
        bundleEvent.putString("screenListName",getString(R.string.eventnews_list_title));
        bundleEvent.putString("screenDetailName",getString(R.string.eventnews_detail_title_text_view));
        bundleEvent.putString("filterKey",profile+"-EVENTS");
        bundleEvent.putString("screenNameDetailGA","LATEST EVENT DETAIL");
        Bundle bundleNews = new Bundle();
        bundleNews.putSerializable("key",key+"-NEWS");
        bundleNews.putSerializable("type","NEWS");
        bundleNews.putSerializable("minidash",true);
        bundleNews.putString("screenListName",getString(R.string.news_title));
        bundleNews.putString("screenDetailName",getString(R.string.news_title_detail));
        bundleNews.putString("filterKey",profile+"-NEWS");
        bundleNews.putString("screenNameDetailGA","LATEST NEWS DETAIL");

        // Both fragments are created once here and reused by every tab switch, so each keeps the
        // arguments set here.
        newsList = new AgendaNewsListFragment();
        eventList = new AgendaEventListFragment();
        newsList.setArguments(bundleNews);
        eventList.setArguments(bundleEvent);

        ft.replace(R.id.main_container, newsList);
        ft.commit();
        // Runs the replace right away, so the fragment is in the container before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        // Clearing is delegated to the shared AgendaNewsModel singleton, not to state held by this
        // activity.
        AgendaNewsModel.getInstance().removeModel();
    }

    protected void onResume(){
        super.onResume();
        // Reselection happens only when a tab was remembered and the flag is set; clearing the
        // flag makes it happen once per setting.
        if(previousTab!=null){
            if(openDaysSelected){
                previousTab.select();
                openDaysSelected =false;
            }
        }


    }

    protected void addToRemove(){
        // The contains check keeps each activity class in the shared activities list at most once.
        if(!activities.contains(this.getClass()))activities.add(this.getClass());
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Bundle bundle = new Bundle();
        // newsList is still null during the first selection that addTab triggers in onCreate, so
        // that call does nothing and onCreate shows the news list itself.
        if(newsList!=null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fr = fragmentManager.beginTransaction();
            // Tag "ACTUAL" maps to the news list and "PAST" to the event list; the tag must be
            // non-null because equals is called on it.
            if (tab.getTag().equals("ACTUAL")){
                bundle.putSerializable("key",key+"-NEWS");
                bundle.putSerializable("type","NEWS");
                bundle.putSerializable("minidash",true);
                bundle.putString("screenListName",getString(R.string.news_title));
                bundle.putString("screenDetailName",getString(R.string.news_title_detail));
                bundle.putString("filterKey",profile+"-NEWS");
                bundle.putString("screenNameDetailGA","LATEST NEWS DETAIL");
                fr.replace(R.id.main_container,newsList);
                fr.commit();

            }else if(tab.getTag().equals("PAST")){
                bundle.putSerializable("key",key+"-EVENTS");
                bundle.putSerializable("type","EVENTS");
                bundle.putSerializable("minidash",true);
                bundle.putString("screenListName",getString(R.string.eventnews_list_title));
                bundle.putString("screenDetailName",getString(R.string.eventnews_detail_title_text_view));
                bundle.putString("filterKey",profile+"-EVENTS");
                bundle.putString("screenNameDetailGA","LATEST EVENT DETAIL");
                fr.replace(R.id.main_container,eventList);
                fr.commit();

            }



        }


    }

    /**
     * Unselect and reselect need no work because onTabSelected replaces the container's whole
     * content.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
