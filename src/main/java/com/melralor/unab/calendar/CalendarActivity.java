/*
 * Shows the calendar events stored for one key, either as a single list under a title or as one
 * tab per category. onCreate reads the key from the launching intent's content map, then asks
 * CalenderModel for that key's categories and picks the layout from how many there are. Each
 * category gets its own CalenderListFragment whose arguments carry the category name. Selecting a
 * tab swaps which fragment fills the main container.
 */
package com.melralor.unab.calendar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.calendar.model.CalenderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarActivity extends FragmentActivityMelralor implements TabLayout.OnTabSelectedListener {

    private String key;
    private TabLayout mTabLayout;
    private TextView mTitleTV;
    private List<String> mCategories;
    /**
     * Filled in the same order the tabs are added, so a tab's position is the index of its
     * fragment here.
     */
    private List<CalenderListFragment> frags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        processExtras();
        init();

    }

    private void processExtras(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // This is the map CalendarTask puts under this extra name, with the key stored as
            // "key". When any extras exist, this map must be among them, since it is used without
            // a null check.
            HashMap<String, Object> b = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");
            if(b.containsKey("key")){
                this.key = (String) b.get("key");
            }
        }
    }

    private void init(){
        mCategories = CalenderModel.getInstance().getCategories(key);

        mTitleTV =  findViewById(R.id.calendar_title);
        mTabLayout =  findViewById(R.id.calendar_tab_layout);
        // Example: categories [A, B] give two tabs and no title, while [A] hides the tabs, shows A
        // as the title and loads one fragment. An empty list hides both the tabs and the title.
        if(mCategories.size() > 1){
            mTabLayout.setVisibility(View.VISIBLE);
            mTitleTV.setVisibility(View.GONE);
            this.setupTabLayout();
        }else{
            mTabLayout.setVisibility(View.GONE);
            mTitleTV.setVisibility(View.VISIBLE);
            if(!mCategories.isEmpty()){
                mTitleTV.setText(mCategories.get(0));
                // getExtras returns a fresh copy of the intent extras, so adding the event type
                // here does not change the intent itself.
                Bundle extras = getIntent().getExtras();
                extras.putString(CalendarConstants.KEY_BUNDLE_CALENDAR_EVENT_TYPE, mCategories.get(0));
                CalenderListFragment fragment = new CalenderListFragment();
                fragment.setArguments(extras);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.calendar_main_container, fragment);
                ft.commit();
            }else{
                //TODO  load EMPTY view
                mTitleTV.setVisibility(View.GONE);
            }
        }
    }

    private void setupTabLayout(){

        for(String title: mCategories){
            View view = getLayoutInflater().inflate(R.layout.finance_custom_tab, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView textView = view.findViewById(R.id.finance_custom_tab_tv);
            textView.setText(title);

            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(view);
            tab.setTag(title);
            mTabLayout.addTab(tab);

            // Each call returns a new copy of the extras, so each fragment keeps its own event
            // type even though the same bundle key is written on every pass.
            Bundle extras = getIntent().getExtras();
            extras.putString(CalendarConstants.KEY_BUNDLE_CALENDAR_EVENT_TYPE, title);
            extras.putBoolean(CalendarConstants.KEY_BUNDLE_LAUNCH_MODE_TABS, true);

            CalenderListFragment fragment = new CalenderListFragment();
            fragment.setArguments(extras);
            frags.add(fragment);

        }
        // show the first tab's fragment directly
        if(!frags.isEmpty()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.calendar_main_container, frags.get(0));
            ft.commit();
        }
        // The listener is registered only after all tabs exist, so the automatic selection of the
        // first added tab does not fire onTabSelected. The first fragment is committed explicitly
        // above instead.
        mTabLayout.setOnTabSelectedListener(this);
    }

    @Override
    protected void addToRemove() {
        // Adds this activity class to the inherited activities list at most once.
        if(!activities.contains(this.getClass())){
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        CalenderModel.getInstance().removeModel();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        if (frags.size() > index){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.calendar_main_container, frags.get(index));
            ft.commit();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }
}
