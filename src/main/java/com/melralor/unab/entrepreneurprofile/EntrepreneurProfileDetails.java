/*
 * Displays a registered entrepreneur's profile. onCreateView binds the views into public static
 * fields, fills the name and program list from SharedPreferences, wires tap and long-press
 * handlers, and requests details from EntrepreneurTask. The static methods updateProfile and
 * setEmail_Phone copy values from preferences into those static views. updateProfile also fills
 * the s* strings that the handlers read at tap time, so both methods can run only after
 * onCreateView has bound the views. The edit menu item pushes EntrepreneurProfileEdit onto the
 * back stack.
 */
package com.melralor.unab.entrepreneurprofile;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * EntrepreneurProfileDetails class is used to display the entrepreneur profile details
 */
public class EntrepreneurProfileDetails extends FragmentMelralor {

    private static final String SCREEN_NAME = "PROFILE DETAILS";
    public static TextView entrepreneurPhone, entrepreneurEmail, startupName, startupDescription;
    public static TextView startupFacebook, startupTwitter, startupIndustry, startupCity;
    //Action bar
    public static ActionBar mActionBar;
    public static ImageView entrepreneurImage;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * The web page is read by the tap and long-press handlers when they fire, so they use the
     * latest updateProfile values rather than those present at bind time.
     */
    public static String sWebpage;
    public static String sEmail, sPhone, sTwitter, sFacebook;
    public static TextView startupWebpage, startupPhone, startupEmail;
    /**
     * Taken from the arguments' content map; when the fragment has no arguments, the previous
     * static value remains.
     */
    public static String key;
    public LinearLayout programNameContainer;
    public LinearLayout lin_edit_profile;
    private TextView entrepreneurName, entrepreneurProgramName;
    private SharedPreferences user;

    /**
     * It sets up the layout to fragments
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entrepreneur_profile_details, container, false);
        Bundle bundle = getArguments();
        // The map stored under "com.melralor.unab.content" supplies the key passed to
        // EntrepreneurTask.
        if (bundle != null) {
            // Unchecked cast: the extra must be a string-keyed map, and a missing "key" entry
            // leaves key null.
            Map<String, String> map = (HashMap<String, String>) bundle.get("com.melralor.unab.content");
            key = map.get("key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();//Get action bar
        mActionBar.setTitle(R.string.profile_emprendedor_title);//Change action bar title
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        entrepreneurImage = (ImageView) view.findViewById(R.id.entrepreneur_image);
        entrepreneurName = (TextView) view.findViewById(R.id.entrepreneur_name);
        entrepreneurEmail = (TextView) view.findViewById(R.id.entrepreneur_email);
        entrepreneurPhone = (TextView) view.findViewById(R.id.entrepreneur_phone);
        startupName = (TextView) view.findViewById(R.id.startup_name);
        startupDescription = (TextView) view.findViewById(R.id.startup_description);
        startupWebpage = (TextView) view.findViewById(R.id.startup_webpage);
        startupPhone = (TextView) view.findViewById(R.id.startup_phone);
        startupEmail = (TextView) view.findViewById(R.id.startup_email);
        startupFacebook = (TextView) view.findViewById(R.id.startup_facebook);
        startupTwitter = (TextView) view.findViewById(R.id.startup_twitter);
        startupIndustry = (TextView) view.findViewById(R.id.startup_industry);
        startupCity = (TextView) view.findViewById(R.id.startup_city);
        programNameContainer = (LinearLayout) view.findViewById(R.id.program_name_container);

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String entrepreneurUserName = user.getString("name", "");
        // Splits a comma-separated list. For example, "Design,Marketing" gives two rows. An empty
        // or missing value gives one empty row, because splitting "" yields a single empty string.
        // Spaces after commas are kept.
        String userPrograms[] = user.getString("programName", "").split(",");

        for (int i=0; i<userPrograms.length; i++){
            TextView txt_name = new TextView(getActivity());
            txt_name.setTextSize(10f);
            txt_name.setTextColor(getResources().getColor(R.color.s_black));
            Drawable icon = getContext().getResources().getDrawable(R.drawable.arrow_name_icon);
            // setCompoundDrawables draws with the drawable's own bounds, so a 25x25 pixel box is
            // set first; without it the icon would have no size.
            icon.setBounds(0, 0, 25, 25);
            txt_name.setCompoundDrawables(icon, null, null, null);
            // Rows are appended in the order they appear in the preference.
            programNameContainer.addView(txt_name);
            txt_name.setText(userPrograms[i].toString());
        }

        entrepreneurName.setText(entrepreneurUserName);

        startupWebpage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // openUrl handles a blank or scheme-less sWebpage.
                openUrl(sWebpage);
            }
        });

        startupWebpage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Direccion", sWebpage);
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });

        startupPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_DIAL only pre-fills the dialer with sPhone and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + sPhone));
                startActivity(intent);

            }
        });

        startupPhone.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Teléfono", sPhone);
                return true;
            }
        });

        startupEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // SENDTO with a mailto URI limits the choice to email apps and sets sEmail as
                // recipient; the chooser title is empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .fromParts("mailto", sEmail, null));
                startActivity(Intent.createChooser(intent, ""));

            }
        });

        startupEmail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("E-mail", sEmail);
                return true;
            }
        });

        startupFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Facebook and Twitter values go through the same openUrl path as the web page.
                openUrl(sFacebook);
            }
        });

        startupFacebook.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Facebook", sFacebook);
                return true;
            }
        });

        startupTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openUrl(sTwitter);
            }
        });

        startupTwitter.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Twitter", sTwitter);
                return true;
            }
        });

        isVisible = true;

        executeTask(true);
        return view;
    }

    /**
     * It shows the Email and Phone details of user in profile details screen
     */
    public static void setEmail_Phone(SharedPreferences user) {
        String userEmail = user.getString("eemail", "");
        String userPhone = user.getString("ephone", "");

        if (!userEmail.equalsIgnoreCase("")) {
            entrepreneurEmail.setVisibility(View.VISIBLE);
            entrepreneurEmail.setText(userEmail);
        }
        if (!userPhone.equals("")) {
            entrepreneurPhone.setVisibility(View.VISIBLE);
            entrepreneurPhone.setText(userPhone);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited screenName already holds this value while
        // the base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_entrepreneur_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handles the items
        switch (item.getItemId()) {
            case R.id.edit_profile:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transactionHome = fragmentManager.beginTransaction();
                EntrepreneurProfileEdit ep = new EntrepreneurProfileEdit();
                // Same transaction as in EntrepreneurFragment: the edit screen replaces this one
                // under "EntrepreneurFragmentEdit", so Back returns here.
                transactionHome.replace(R.id.main_container, ep);
                transactionHome.addToBackStack("EntrepreneurFragmentEdit");
                transactionHome.commit();
                fragmentManager.executePendingTransactions();
                return true;
            default:
                // Any other item falls through to the base handler.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * It calls the EntrepreneurTask for getting profile details
     */
    private void executeTask(boolean b) {
        HashMap<String, Object> contentMap = new HashMap<>();
        contentMap.put("userId", user.getString("userId", ""));
        EntrepreneurTask task = new EntrepreneurTask(getActivity(), true);
        task.setKey(this.key);
        task.executeTask(Action.ACTION_ENTREPRENEUR_GET_DETAILS, EntrepreneurConstant.ENREPRENEUR_GET_DETAILS, contentMap);
    }

    /**
     * It open URL in Browser
     */
    void openUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            Toast.makeText(getActivity(), "No se pudo abrir el enlace", Toast.LENGTH_SHORT).show();
            return;
        }
        url = url.trim();
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(getActivity(), "No se pudo abrir el enlace", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * It used to copy text to clipboard
     */
    private void copyToClipboard(String data, String copyMsg) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copyMsg);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Texto", copyMsg);
            try {
                clipboard.setPrimaryClip(clip);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getActivity(), data + " fue copiado al portapapeles", Toast.LENGTH_SHORT).show();
    }

    /**
     * It used to show user profile details stored on shared preference
     */
    public static void updateProfile(SharedPreferences user) {

        startupName.setText(user.getString("estartupName", ""));
        startupDescription.setText(user.getString("edescription", ""));

        sWebpage = user.getString("ewebpage", "");

        if (!sWebpage.equals("")) {
            startupWebpage.setVisibility(View.VISIBLE);
            startupWebpage.setText(sWebpage);
        }

        // Uses the same "ephone" and "eemail" keys that setEmail_Phone shows in the entrepreneur
        // contact fields, so both sections display the same values.
        sPhone = user.getString("ephone", "");

        if (!sPhone.equals("")) {
            startupPhone.setVisibility(View.VISIBLE);
            startupPhone.setText(sPhone);
        }

        sEmail = user.getString("eemail", "");

        if (!sEmail.equals("")) {
            startupEmail.setVisibility(View.VISIBLE);
            startupEmail.setText(sEmail);
        }

        sFacebook = user.getString("efacebook", "");
        if (!sFacebook.equals("")) {
            startupFacebook.setVisibility(View.VISIBLE);
            startupFacebook.setText(sFacebook);
        }

        sTwitter = user.getString("etwitter", "");
        if (!sTwitter.equals("")) {
            startupTwitter.setVisibility(View.VISIBLE);
            startupTwitter.setText(sTwitter);
        }
        // Industry and city have no visibility check and are always shown with their stored text.
        startupIndustry.setText(user.getString("eindustry", ""));
        startupCity.setText(user.getString("ecity", ""));

    }
}
