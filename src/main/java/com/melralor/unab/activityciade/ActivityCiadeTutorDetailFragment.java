/*
 * Shows the tutor of one activity, with name and round photo, and retitles the action bar for this
 * screen. The ActivityCiadeVO comes from the "activity" argument, and onCreate sets the screen
 * name before the base class's onCreate runs.
 */
package com.melralor.unab.activityciade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.app.FragmentMelralor;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityCiadeTutorDetailFragment extends FragmentMelralor{
    private static final String SCREEN_NAME = "ACTIVITY TUTOR DETAIL";
    private ActivityCiadeVO activitySelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activityciade_tutor_detail_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.activity_tutor_detail_title_text_view);
        // Clears any subtitle left by the previous screen, such as the list's last-update text.
        actionBar.setSubtitle(null);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.activity_tutor_detail_title_text_view);

        TextView textView = (TextView)view.findViewById(R.id.tutor_name);
        CircleImageView mCircularImageView = (CircleImageView)view.findViewById(R.id.tutor_image);

        // Requires arguments holding an ActivityCiadeVO under "activity"; without arguments this
        // line throws NullPointerException.
        activitySelected = (ActivityCiadeVO)getArguments().get("activity");

        textView.setText(activitySelected.getTutor());

        // A null or empty URL falls back to the bundled user_image; while a URL loads, or if it
        // fails, the same drawable is shown as placeholder and error image.
        if (activitySelected.getTutorImageUrl() != null && !activitySelected.getTutorImageUrl().equals("")){

            Glide.with(getContext()).load(activitySelected.getTutorImageUrl())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(mCircularImageView);

        }else{
            Glide.with(getContext()).load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(mCircularImageView);

        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }



}
