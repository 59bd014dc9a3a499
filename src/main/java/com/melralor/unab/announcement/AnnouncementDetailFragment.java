/*
 * Shows one announcement passed in the fragment arguments: its title, date and code as text, and
 * its HTML description in a WebView. Opening the view marks that announcement's notification as
 * read. In the student-dashboard flow it also sends an analytics event. The WebView's pause and
 * resume follow the fragment's lifecycle.
 */
package com.melralor.unab.announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.announcement.model.AnnouncementVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.GaEvent;

public class AnnouncementDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "ANNOUNCEMENT DETAIL";
    /**
     * Assigned in onCreateView. onPause and onResume use it without a null check, so they depend
     * on the view having been created.
     */
    WebView mAnnDetail;
    private AnnouncementVO announcementVO;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ann_detail_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));
        // course is optional here. When AnnouncementActivity.fromStudentDashboard is true, the analytics call below
        // reads courseSelected's id, so that flow must supply it.
        if (getArguments() != null && getArguments().containsKey("course")) {
            courseSelected = (CourseVO) getArguments().get("course");
        }

        // The host must be an AppCompatActivity with a support action bar; without one, these
        // calls would throw NullPointerException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.ann_detail_title_text_view);
        actionBar.setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.ann_detail_title_text_view);

        // Arguments are required here: the "announcement" entry must hold an AnnouncementVO,
        // because its fields are read right away.
        announcementVO = (AnnouncementVO) getArguments().get(AnnouncementConstants.KEY_ANNOUNCEMENT);
        getArguments().getString("key");

        TextView titleTextView = v.findViewById(R.id.ann_title_text_view);
        TextView codeTextView = v.findViewById(R.id.ann_code_text_view);
        TextView dateTextView = v.findViewById(R.id.ann_date_text_view);

        mAnnDetail = (WebView) v.findViewById(R.id.ann_detail_text_view);


        titleTextView.setText(announcementVO.getTitle());
        dateTextView.setText(announcementVO.getDate());
        codeTextView.setText(announcementVO.getCode());

        // Show the description as HTML
        String detail = announcementVO.getDescription();
        // Sets UTF-8 as the default encoding and loads with a null base URL, so the page is built
        // from the description string alone.
        mAnnDetail.getSettings().setDefaultTextEncodingName("utf-8");
        mAnnDetail.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);

        // Mark the notification as read
        NotificationCore.markRead("ann", announcementVO.getSubreference(), null);

        AnnouncementActivity act = (AnnouncementActivity) getActivity();
        // The event label joins course id, title and "viewed" with "||"; for example, course id 42
        // and title Exam give 42||Exam||viewed.
        if (AnnouncementActivity.fromStudentDashboard) MelralorApp.sendEvent(new GaEvent("Course Interaction", "Announcement detail", courseSelected.getCourseId() + "||" + announcementVO.getTitle() + "||viewed", null));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while FragmentMelralor's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the WebView so it stops its processing while the fragment is not
        // visible.
        mAnnDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAnnDetail.onResume();
    }
}
