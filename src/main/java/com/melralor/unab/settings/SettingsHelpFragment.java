/*
 * Builds a help screen that lists app sections, each with a name, an icon and a description,
 * chosen by the user's role read from shared preferences. onCreate sets the screen name before the
 * base class runs. onCreateView inflates the layout, sets the title, then calls loadItems and
 * passes the resulting list to a SettingHelpAdapter that backs the ListView. loadItems rebuilds
 * the shared mItems list in place: coordinators get one fixed set, and every other role gets a
 * common set. Students and professors then get extra or reworded entries depending on a stored
 * user type, and the whole list is finally sorted by name.
 */
package com.melralor.unab.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.settings.model.SettingsHelpVO;
import com.melralor.unab.utils.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is responsible for loading the fragment help for configuration page
 */
public class SettingsHelpFragment extends FragmentMelralor {

    /**
     * Backing list for the adapter. loadItems clears and refills this same object and returns it,
     * so the assignment in onCreateView keeps pointing at one list instance for the life of the
     * fragment.
     */
    private List<SettingsHelpVO> mItems = new ArrayList<>();

    /**
     * Screen name.
     */
    private static final String SCREEN_NAME = "SETTINGS HELP";

    /**
     * Creates the help list view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Get the view
        View view = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
        // Set background color
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_help_title);
        // Reuses the action bar's title resource. Both this line and the previous one cast the
        // host activity, so the fragment must be attached to an AppCompatActivity or a
        // ClassCastException is thrown here.
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.settings_help_title);
        // Get items
        mItems = loadItems();
        // Set adapter
        SettingHelpAdapter msgAdapter = new SettingHelpAdapter(getActivity(), mItems);
        // Add adapter
        ListView itemsList = (ListView) view.findViewById(R.id.settings_help_list);
        // The adapter receives the list after loadItems has already filled and sorted it, so rows
        // appear in alphabetical order by name from the first draw.
        itemsList.setAdapter(msgAdapter);

        // The view is inflated with attachToRoot false, so the container is only used for layout
        // parameters and the fragment framework attaches the returned view itself.
        return view;
    }

    /**
     * On create of fragment
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place for anything the base
        // class's onCreate does with screenName.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Load items for help by role and user.
     */
    private List<SettingsHelpVO> loadItems() {
        // Reads the preferences file named after the app's package in private mode; roleId and the
        // user-type keys below all come from this one file.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // A missing roleId becomes the empty string, which matches no Role constant. Such a user
        // falls into the else branch and gets only the 17 common entries, with no student or
        // professor extras.
        String roleId = preferences.getString("roleId", "");
        // Clearing is needed because onCreateView can run again on the same fragment instance when
        // its view is recreated; without it every rebuild would append a second copy of every
        // entry.
        mItems.clear();
        // Coordinators get their own block of 18 entries, including the campus-support entry
        // unconditionally, and skip all role-specific rewording below. Insertion order here does
        // not matter because the list is sorted at the end.
        if(Role.COORDINATOR.getRole().equals(roleId)) {
            SettingsHelpVO s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_settings));
            s.setIconName(R.drawable.adjustments_icon);
            s.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_noticies));
            s.setIconName(R.drawable.news_icon);
            s.setDesc(getString(R.string.settings_help_news_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_notifications));
            s.setIconName(R.drawable.notifications_icon);
            s.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_ciade));
            s.setIconName(R.drawable.ciade_icon);
            s.setDesc(getString(R.string.settings_help_ciade_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_social));
            s.setIconName(R.drawable.social_icon);
            s.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_courses_professor));
            s.setIconName(R.drawable.academy_icon);
            s.setDesc(getString(R.string.settings_help_course_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_ads));
            s.setIconName(R.drawable.announcement_icon);
            s.setDesc(getString(R.string.settings_help_announcement_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_files));
            s.setIconName(R.drawable.files_icon);
            s.setDesc(getString(R.string.settings_help_files_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_campus));
            s.setIconName(R.drawable.campus_icon);
            s.setDesc(getString(R.string.settings_help_campus_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_survey));
            s.setIconName(R.drawable.quiz_icon);
            s.setDesc(getString(R.string.settings_help_survey_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_events));
            s.setIconName(R.drawable.events_icons);
            s.setDesc(getString(R.string.settings_help_event_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_schedule));
            s.setIconName(R.drawable.schedule_icon);
            s.setDesc(getString(R.string.settings_help_schedule_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_messages));
            s.setIconName(R.drawable.messages_icon);
            s.setDesc(getString(R.string.settings_help_message_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_ratings));
            s.setIconName(R.drawable.grades_icon);
            s.setDesc(getString(R.string.settings_help_grades_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_particicpants));
            s.setIconName(R.drawable.participants_icon);
            s.setDesc(getString(R.string.settings_help_participant_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_qr));
            s.setIconName(R.drawable.qr_icon);
            s.setDesc(getString(R.string.settings_help_qr_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_task));
            s.setIconName(R.drawable.tasks_icon);
            s.setDesc(getString(R.string.settings_help_task_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_phone));
            s.setIconName(R.drawable.emergency_phone_icon);
            s.setDesc(getString(R.string.settings_help_phone_desc));
            mItems.add(s);

        }else {
            // Common block for every role that is not coordinator: 17 entries. Their order matters
            // for students, because the fix-ups below address entries by position: 0 courses, 9
            // events, 10 announcements, 12 grades. Inserting or removing an entry before position
            // 12 here would make those fix-ups change the wrong items.
            SettingsHelpVO s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_courses_professor));
            s.setIconName(R.drawable.academy_icon);
            s.setDesc(getString(R.string.settings_help_course_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_messages));
            s.setIconName(R.drawable.messages_icon);
            s.setDesc(getString(R.string.settings_help_message_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_settings));
            s.setIconName(R.drawable.adjustments_icon);
            s.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_files));
            s.setIconName(R.drawable.files_icon);
            s.setDesc(getString(R.string.settings_help_files_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_noticies));
            s.setIconName(R.drawable.news_icon);
            s.setDesc(getString(R.string.settings_help_news_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_particicpants));
            s.setIconName(R.drawable.participants_icon);
            s.setDesc(getString(R.string.settings_help_participant_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_notifications));
            s.setIconName(R.drawable.notifications_icon);
            s.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_survey));
            s.setIconName(R.drawable.quiz_icon);
            s.setDesc(getString(R.string.settings_help_survey_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_schedule));
            s.setIconName(R.drawable.schedule_icon);
            s.setDesc(getString(R.string.settings_help_schedule_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_events));
            s.setIconName(R.drawable.events_icons);
            s.setDesc(getString(R.string.settings_help_event_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_ads));
            s.setIconName(R.drawable.announcement_icon);
            s.setDesc(getString(R.string.settings_help_announcement_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_task));
            s.setIconName(R.drawable.tasks_icon);
            s.setDesc(getString(R.string.settings_help_task_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_ratings));
            s.setIconName(R.drawable.grades_icon);
            s.setDesc(getString(R.string.settings_help_grades_desc_professor));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_social));
            s.setIconName(R.drawable.social_icon);
            s.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_qr));
            s.setIconName(R.drawable.qr_icon);
            s.setDesc(getString(R.string.settings_help_qr_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_campus));
            s.setIconName(R.drawable.campus_icon);
            s.setDesc(getString(R.string.settings_help_campus_desc));
            mItems.add(s);

            s = new SettingsHelpVO();
            s.setName(getString(R.string.settings_help_phone));
            s.setIconName(R.drawable.emergency_phone_icon);
            s.setDesc(getString(R.string.settings_help_phone_desc));
            mItems.add(s);

            // Students keep the common 17 entries and add 8 or 9 more, giving 25 or 26 in total,
            // the extra one being the conditional campus-support entry.
            if(Role.STUDENT.getRole().equals(roleId)) {
                // The generic userType key takes precedence; the student-specific key is read only
                // when the generic one is missing or empty, and the empty-string defaults mean
                // neither read returns null.
                String userType = preferences.getString("userType", "");
                if(userType.isEmpty()) {
                    userType = preferences.getString("studentUserType", "");
                }
                // Matching ignores case, so stored values such as FOCALIZED or First_Year also
                // qualify. This entry is appended after position 16, so it does not shift the
                // indices used in the fix-ups below.
                if(userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year")) {
                    s = new SettingsHelpVO();
                    s.setName(getString(R.string.settings_help_ciade));
                    s.setIconName(R.drawable.ciade_icon);
                    s.setDesc(getString(R.string.settings_help_ciade_desc));
                    mItems.add(s);
                }

                // These seven student-only entries (finance, calendar, historical grades, academic
                // info, professor survey, contacts, entrepreneurship) are added whatever the user
                // type is.
                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_finance));
                s.setIconName(R.drawable.settings_finanzas);
                s.setDesc(getString(R.string.settings_help_finance_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_calendar));
                s.setIconName(R.drawable.settings_calendario);
                s.setDesc(getString(R.string.settings_help_calendar_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_historical_ratings));
                s.setIconName(R.drawable.academic_summary_icon);
                s.setDesc(getString(R.string.settings_help_historical_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_academic_info));
                s.setIconName(R.drawable.academicrecords_icon);
                s.setDesc(getString(R.string.settings_help_academic_info_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_survey_professor));
                s.setIconName(R.drawable.professor_evaluation_icon);
                s.setDesc(getString(R.string.settings_help_survey_professor_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_contacts));
                s.setIconName(R.drawable.contactanos_icon);
                s.setDesc(getString(R.string.settings_help_contacts_desc));
                mItems.add(s);

                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_entrepreunership));
                s.setIconName(R.drawable.emprender_icon);
                s.setDesc(getString(R.string.settings_help_entreprenuership_desc));
                mItems.add(s);

                //Course title
                SettingsHelpVO sCp = mItems.get(0);
                // Position 0 is still the courses entry from the common block, because sorting
                // happens only at the end of the method. The professor wording of its name is
                // replaced with the student wording.
                sCp.setName(getString(R.string.settings_help_courses_student));

                //Announcements
                SettingsHelpVO newS = mItems.get(10);
                // Position 10 is the announcements entry; its professor description is swapped for
                // the student one while the name and icon are kept.
                newS.setDesc(getString(R.string.settings_help_announcement_desc));

                //Events
                newS = mItems.get(9);
                // Position 9 is the events entry, given the student description instead of the
                // professor one.
                newS.setDesc(getString(R.string.settings_help_event_desc));

                //Grades
                newS = mItems.get(12);
                // Position 12 is the grades entry; after this line entries 0, 9, 10 and 12 all
                // carry student text.
                newS.setDesc(getString(R.string.settings_help_grades_desc));

                // The courses entry also gets a different icon. sCp still refers to the object at
                // position 0, so this applies to the same item renamed above.
                sCp.setIconName(R.drawable.backpack_icon);

                // Added after the index-based fix-ups, so its position has no effect on them.
                s = new SettingsHelpVO();
                s.setName(getString(R.string.settings_help_office365));
                s.setIconName(R.drawable.correo_icon_help);
                s.setDesc(getString(R.string.settings_help_office365_desc));
                mItems.add(s);

            }else if(Role.PROFESSOR.getRole().equals(roleId)) {
                // Same lookup order as for students, but the fallback key is the
                // professor-specific one.
                String userType = preferences.getString("userType", "");
                if(userType.isEmpty()) {
                    userType = preferences.getString("professorUserType", "");
                }
                // Only professors whose type equals tutor, ignoring case, get the campus-support
                // entry, giving 18 entries instead of 17. Professors otherwise keep the common
                // wording unchanged, and no index-based fix-ups run for them.
                if(userType.equalsIgnoreCase("tutor")) {
                    s = new SettingsHelpVO();
                    s.setName(getString(R.string.settings_help_ciade));
                    s.setIconName(R.drawable.ciade_icon);
                    s.setDesc(getString(R.string.settings_help_ciade_desc));
                    mItems.add(s);
                }
            }
        }

        // Sorting makes the final on-screen order independent of the insertion order in every
        // branch above. Collections.sort is stable, so entries with equal names keep their
        // relative insertion order.
        Collections.sort(mItems, new Comparator<SettingsHelpVO>() {
            @Override
            public int compare(SettingsHelpVO a, SettingsHelpVO b) {
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive and
                // not locale-aware. For example, a name starting with an uppercase letter sorts
                // before any name starting with a lowercase letter, and accented first letters
                // sort after the plain alphabet.
                return a.getName().compareTo(b.getName());
            }
        });

        // Returns the same object as the mItems field, so the caller's assignment changes no
        // reference and the adapter shares this list.
        return mItems;
    }
}
