/*
 * Shows the profile screen that EntrepreneurProfileActivity picks when the stored status is not
 * "1". onCreateView fills the name, program, email, phone and photo from the app's private
 * SharedPreferences. It then asks EntrepreneurTask for profile details using the stored userId.
 * The views are held in public static fields, shared by every instance and reachable from other
 * classes. Tapping the profile-detail text swaps in EntrepreneurProfileEdit on the back stack.
 */
package com.melralor.unab.entrepreneurprofile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * EntrepreneurFragment class is to display the profile screen of a user not yet registered as entrepreneur
 */
public class EntrepreneurFragment extends FragmentMelralor implements View.OnClickListener {
    private static final String SCREEN_NAME = "ENTREPRENEUR_PROFILE";
    public static TextView mProfiledetail;
    public static ActionBar mActionBar; //Action bar
    /**
     * Passed to EntrepreneurTask.setKey; nothing in this class assigns it, so it holds whatever
     * value was last stored in the static field.
     */
    public static String key;
    public static TextView name, designation, txt_phone, txt_email;
    public static ImageView img_profile;
    private SharedPreferences user;

    /**
     * set up the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entrepreneur_profile, container, false);
        // Requires the host to be an AppCompatActivity with a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();//Get action bar
        mActionBar.setTitle(R.string.profile_emprendedor_title);//Change action bar title
        // Same preferences file as the activity and EntrepreneurProfileDetails: named after the
        // package and opened in private mode.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mProfiledetail = (TextView) view.findViewById(R.id.txt_profile_detail); //Profile detail button
        name = (TextView) view.findViewById(R.id.name);
        designation = (TextView) view.findViewById(R.id.designation);
        txt_email = (TextView) view.findViewById(R.id.txt_email);
        txt_phone = (TextView) view.findViewById(R.id.txt_phone);
        img_profile = (ImageView) view.findViewById(R.id.img_profile);

        // set the user details to the view
        String entrepreneurUserName = user.getString("name", null);
        String programName = user.getString("programName", null);
        String userEmail = user.getString("email", null);
        // Email comes from key "email" but phone from "ephone", the key EntrepreneurProfileDetails
        // uses for the startup phone.
        String userPhone = user.getString("ephone", null);
        // An absent or empty value leaves the layout's default text in place.
        if (userEmail != null && !userEmail.isEmpty()) {
            txt_email.setText(userEmail);
        }
        if (userPhone != null && !userPhone.isEmpty()) {
            txt_phone.setText(userPhone);
        }

        // Runs only after the views are bound and the preference values applied.
        executeTask(true);

        name.setText(entrepreneurUserName);
        designation.setText(programName);

        // If the load fails, error() shows user_image; placeholder() shows the same image while
        // loading.
        Glide.with(getActivity()).load(user.getString("imageUrl", "ERROR")).
                error(R.drawable.user_image).placeholder(R.drawable.user_image).into(img_profile);

        //Event on profile detail button click
        mProfiledetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = getActivity().getIntent().getExtras();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transactionHome = fragmentManager.beginTransaction();
                EntrepreneurProfileEdit ep = new EntrepreneurProfileEdit();
                // Replaces whatever occupies main_container and records the change under
                // "EntrepreneurFragmentEdit", so Back returns to this screen.
                transactionHome.replace(R.id.main_container, ep);
                transactionHome.addToBackStack("EntrepreneurFragmentEdit");
                transactionHome.commit();
                // Applies the commit immediately instead of on a later main-thread pass.
                fragmentManager.executePendingTransactions();
            }
        });
        return view;
    }


    /**
     * Sends the stored userId (an empty string if none) to EntrepreneurTask under
     * ACTION_ENTREPRENEUR_GET_DETAILS. The task is built with getActivity(), so this must run
     * while the fragment is attached.
     */
    private void executeTask(boolean b) {
        HashMap<String, Object> contentMap = new HashMap<>();
        contentMap.put("userId", user.getString("userId", ""));
        EntrepreneurTask task = new EntrepreneurTask(getActivity(), true);
        task.setKey(this.key);
        task.executeTask(Action.ACTION_ENTREPRENEUR_GET_DETAILS, EntrepreneurConstant.ENREPRENEUR_GET_DETAILS, contentMap);
    }

    /**
     * The class-level handler is empty; the profile-detail text uses its own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }
}
