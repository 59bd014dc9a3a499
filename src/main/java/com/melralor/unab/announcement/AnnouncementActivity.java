/*
 * Reads a serialized content map from the launching intent and stores its key, type, optional
 * course and flow marker. It then synchronously places one announcement fragment, whose arguments
 * carry the key and the type, plus the course for the course and new views. Two static values are
 * left for fragments to read: the current activity as context, and whether the screen was opened
 * from the student dashboard.
 */
package com.melralor.unab.announcement;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.announcement.model.AnnouncementModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.course.model.CourseVO;

import java.util.HashMap;

/**
 * Hosts one announcement fragment in main_container. The fragment is chosen by the "type" entry of
 * the serialized "com.melralor.unab.content" map.
 */
public class AnnouncementActivity extends FragmentActivityMelralor {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older activity does not erase a newer one's reference.
     */
    public static Context context;

    private AnnouncementConstants.TYPE type;
    private String key;
    private CourseVO course;
    /**
     * Static, so it outlives the instance; onCreate resets it to false on every launch before
     * checking the flow, so one launch's value does not carry over to the next.
     */
    public static Boolean fromStudentDashboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        // With no extras, onCreate returns after setting the layout, and the container stays
        // empty.
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show
        if (bundle == null) {
            return;
        }

        // retrieve content
        HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");

        // When extras are present, the content map itself must also be present, because these
        // containsKey calls have no null guard.
        if (content.containsKey("key")) {
            this.key = (String) content.get("key");
        }

        if (content.containsKey("type")) {
            this.type = (AnnouncementConstants.TYPE) content.get("type");
        }

        if (content.containsKey("course")) {
            this.course = (CourseVO) content.get("course");
        }

        fromStudentDashboard = false;
        if (content.containsKey("com.melralor.unab.flow") && ((String) content.get("com.melralor.unab.flow")).equalsIgnoreCase("dashStudent")) {
            fromStudentDashboard = true;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle args = new Bundle();
        args.putSerializable("key", this.key);
        args.putSerializable("type", this.type);

        // A "type" entry is required, because switching on a null enum throws
        // NullPointerException. DETAIL has no case here and leaves the container empty.
        switch (this.type) {
            case DASH:
                final AnnouncementListFragment dashListFragment = new AnnouncementListFragment();
                dashListFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, dashListFragment);
                fragmentTransaction.commit();
                // Runs the commit at once, so the fragment is attached before onCreate returns.
                fragmentManager.executePendingTransactions();
                break;
            case COURSE:
                final AnnouncementListFragment courseListFragment = new AnnouncementListFragment();
                if (this.course != null) {
                    args.putSerializable("course", this.course);
                }
                courseListFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, courseListFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            case NEW:
                final AnnouncementNewFragment newFragment = new AnnouncementNewFragment();
                if (this.course != null) {
                    args.putSerializable("course", this.course);
                }
                newFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, newFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds this class to the inherited activities list; the contains check means it is added
        // only once.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        AnnouncementModel.getInstance().removeModel();
    }
}
