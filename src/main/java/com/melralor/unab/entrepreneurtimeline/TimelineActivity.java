/*
 * Hosts a four-page ViewPager (timeline, job portal, messages and entrepreneur search) under a bar
 * of icons. Tapping an icon moves the pager to its page. The pager's FragmentStatePagerAdapter
 * asks loadFragment for each page's fragment when it is needed. Both onPageSelected and
 * refreshCurrentPage highlight the current page's icon and set the action bar title for it.
 * SearchFragment calls refreshCurrentPage from its onResume. The pager and navigation views are
 * kept in static fields so other code can reach them.
 */
package com.melralor.unab.entrepreneurtimeline;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.entrepreneurmessagesnew.MessageListFragment;
import com.melralor.unab.entrepreneursearch.SearchFragment;
import com.melralor.unab.jobportal.EntrepreneurPortalFragment;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;

public class TimelineActivity extends FragmentActivityMelralor implements ViewPager.OnPageChangeListener {

    /**
     * The count must match the cases 0 to 3 handled in loadFragment, onPageSelected and
     * refreshCurrentPage.
     */
    private static final int NUM_PAGES = 4;
    public ImageView img_timeline;
    public ImageView img_portemployeee;
    public ImageView img_message;
    public ImageView img_search;
    /**
     * These fields are static, and onDestroy clears them only while they still refer to this
     * activity's views.
     */
    public static LinearLayout navigation;
    public static ViewPager mPager;
    String key;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.entrepreneur_timeline_activity);

        // Of the four pages, only the job portal fragment receives this key.
        key = getIntent().getStringExtra("key");

        getSupportActionBar().setTitle(TimelineListFragment.FRAGMENT_TITLE);

        // Instantiate a ViewPager and a PagerAdapter.
        img_timeline = (ImageView) findViewById(R.id.img_timeline);
        img_portemployeee = (ImageView) findViewById(R.id.img_portemployeee);
        img_search = (ImageView) findViewById(R.id.img_buscar_entrepreneur);
        img_message = (ImageView) findViewById(R.id.img_message);

        navigation = (LinearLayout) findViewById(R.id.navigation);

        mPager = (ViewPager) findViewById(R.id.pager);
        // FragmentStatePagerAdapter calls getItem for a page only when it needs a new fragment for
        // it.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(this);

        img_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons map to pages in order: timeline 0, job portal 1, messages 2, search 3.
                mPager.setCurrentItem(0);
            }
        });

        img_portemployeee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });

        img_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(2);
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(3);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TimelineActivity", "" + mPager.getCurrentItem());
        mPager.setCurrentItem(mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // This check stops the destruction of an older activity from clearing views that a newer
        // instance has already stored.
        if (navigation == findViewById(R.id.navigation)) {
            navigation = null;
        }
        if (mPager == findViewById(R.id.pager)) {
            mPager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {

    }

    /**
     * The adapter never asks for a position of getCount() or higher, so the null default is not
     * reached through the pager.
     */
    public Fragment loadFragment(int position) {
        Bundle args;
        switch (position) {
            case 0:
                args = new Bundle();

                return timelineFragment();
            case 1:
                args = new Bundle();

                return employmentPortalFragment();
            case 2:
                args = new Bundle();

                return messageFragment();
            case 3:
                return searchFragment();
            default:
                return null;
        }
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return loadFragment(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }


    }

    private Fragment timelineFragment() {
        Fragment fragment = new TimelineListFragment();
        // The timeline and message fragments receive the activity's own intent extras.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    private Fragment employmentPortalFragment() {
        final Bundle bundleJobPortal = new Bundle();
        bundleJobPortal.putString("key", key);
        Fragment fragmentJobPortal = new EntrepreneurPortalFragment();
        fragmentJobPortal.setArguments(bundleJobPortal);
        return fragmentJobPortal;
    }

    private Fragment messageFragment() {
        Fragment fragment = new MessageListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    private Fragment searchFragment() {
        final Bundle bundlex = new Bundle();
        // The search page always gets "dashStudent" as its key, not the key from the intent.
        bundlex.putString("key", "dashStudent");
        Fragment fragment = new SearchFragment();
        fragment.setArguments(bundlex);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("TimelineActivity", "onPageSelected: " + position);

        // Each case sets the same icons as timeline(), jobs(), messages() or entrepreneurs(). Page
        // 2 here leaves the title to MessageListFragment.setActionBar.
        switch (position) {
            case 0:
                // The timeline icon's highlight is set as a background, while the other three
                // icons change their image.
                img_timeline.setBackgroundResource(R.drawable.timeline_icon_highlighted);
                img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
                img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
                img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
                TimelineListFragment.setActionBar();
                getSupportActionBar().setTitle(TimelineListFragment.FRAGMENT_TITLE);
                break;
            case 1:
                img_timeline.setBackgroundResource(R.drawable.timeline_icon);
                img_portemployeee.setImageResource(R.drawable.portal_de_empleo_highlighted_);
                img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
                img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
                getSupportActionBar().setTitle(EntrepreneurPortalFragment.FRAGMENT_TITLE);
                getSupportActionBar().setSubtitle(null);
                break;
            case 2:
                img_timeline.setBackgroundResource(R.drawable.timeline_icon);
                img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
                img_message.setImageResource(R.drawable.mensajes_icon_highlighted);
                img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
                MessageListFragment.setActionBar();
                break;
            case 3:
                img_timeline.setBackgroundResource(R.drawable.timeline_icon);
                img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
                img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
                img_search.setImageResource(R.drawable.new_buscar_emprendedor_highlighted);
                getSupportActionBar().setTitle(SearchFragment.FRAGMENT_TITLE);
                getSupportActionBar().setSubtitle(null);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void removeModel() {
        // This clears the timeline model's cache.
        TimelineModel.getInstance().removeModel();
    }

    @Override
    public void onBackPressed() {
        // When the back stack is not empty, onResume is called on the fragment at index count - 1
        // of the manager's fragment list. The default back handling runs afterwards.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().getFragments().get(this.getSupportFragmentManager().getBackStackEntryCount() - 1).onResume();
        }

        super.onBackPressed();
    }

    /**
     * The page is read from the static pager, so it must not run after onDestroy has cleared
     * mPager.
     */
    public void refreshCurrentPage() {
        Log.d("TimelineActivity", "currentPage: " + mPager.getCurrentItem());

        switch (mPager.getCurrentItem()) {
            case 0:
                timeline();
                break;
            case 1:
                jobs();
                break;
            case 2:
                messages();
                break;
            case 3:
                entrepreneurs();
                break;
        }
        // The pager is set to the index it already holds.
        mPager.setCurrentItem(mPager.getCurrentItem());
    }

    public void timeline() {
        // Only one icon is shown highlighted at a time; each of these four methods resets the
        // other three.
        img_timeline.setBackgroundResource(R.drawable.timeline_icon_highlighted);
        img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
        img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
        img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
        TimelineListFragment.setActionBar();
        getSupportActionBar().setTitle(TimelineListFragment.FRAGMENT_TITLE);
    }

    public void jobs() {
        img_timeline.setBackgroundResource(R.drawable.timeline_icon);
        img_portemployeee.setImageResource(R.drawable.portal_de_empleo_highlighted_);
        img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
        img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
        getSupportActionBar().setTitle(EntrepreneurPortalFragment.FRAGMENT_TITLE);
        getSupportActionBar().setSubtitle(null);
    }

    public void messages() {
        img_timeline.setBackgroundResource(R.drawable.timeline_icon);
        img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
        img_message.setImageResource(R.drawable.mensajes_icon_highlighted);
        img_search.setImageResource(R.drawable.new_buscar_emprendedor_icon);
        MessageListFragment.setActionBar();
        // Unlike onPageSelected case 2, this method also sets the messages title explicitly.
        getSupportActionBar().setTitle(MessageListFragment.FRAGMENT_TITLE);
    }

    public void entrepreneurs() {
        img_timeline.setBackgroundResource(R.drawable.timeline_icon);
        img_portemployeee.setImageResource(R.drawable.portal_empleo_icon);
        img_message.setImageResource(R.drawable.mensaje_list_icon_unhighlited);
        img_search.setImageResource(R.drawable.new_buscar_emprendedor_highlighted);
        getSupportActionBar().setTitle(SearchFragment.FRAGMENT_TITLE);
        getSupportActionBar().setSubtitle(null);
    }
}
