/*
 * Shows one coordinator's name, office hours and avatar, taken from the fragment arguments under
 * KEY_CORDINATOR as the list fragment's item click places them. It sets the action bar title and
 * clears the subtitle the list fragment uses for its last-update text. The list fragment restores
 * its title when it resumes.
 */
package com.melralor.unab.coordinatorciade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows a coordinator detail.
 */
public class CoordinatorCiadeDetailFragment extends FragmentMelralor {

    private CoordinatorCiadeVO coordinatorCiadeVO;

    /**
     * Assigned to the inherited screenName in onCreate.
     */
    private final static String SCREEN_NAME = "COORDINATOR DETAIL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.coordinatorciade_detail_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        // ⇤•••••••••••• GESTION DE COMPONENTES ⇥••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.coordinator_detail_title_text_view);
        // Clears the list's last-update subtitle while the detail is shown.
        mActionBar.setSubtitle(null);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.coordinator_detail_title_text_view);


        TextView coordinatorName = (TextView) view.findViewById(R.id.coordinator_name);
        CircleImageView coordinatorImage = (CircleImageView) view.findViewById(R.id.coordinator_image);
        TextView coordinatorOfficeHours = (TextView) view.findViewById(R.id.coordinator_office_hours);

        // The fragment expects arguments that hold a coordinator under KEY_CORDINATOR.
        Bundle extras = getArguments();
        coordinatorCiadeVO = (CoordinatorCiadeVO) extras.get(CoordinatorCiadeConstants.KEY_CORDINATOR);

        coordinatorName.setText(coordinatorCiadeVO.getCoordinatorName());
        coordinatorOfficeHours.setText(coordinatorCiadeVO.getOfficeHours());

        // A null or empty image URL shows the default user image, and the same image stands in
        // while loading and on error.
        if (null != coordinatorCiadeVO.getImageURL() && !coordinatorCiadeVO.getImageURL().equals("")) {
            Glide.with(getContext()).load(coordinatorCiadeVO.getImageURL()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(coordinatorImage);
        } else {
            Glide.with(getContext()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(coordinatorImage);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
