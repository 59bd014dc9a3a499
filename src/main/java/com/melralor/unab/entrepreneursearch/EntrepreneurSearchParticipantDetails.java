/*
 * Shows the profile of one search result, passed in the arguments as a SearchVO under
 * "SearchModel". onCreateView fills the entrepreneur views, then calls the static updateProfile to
 * fill the startup views and the static contact strings. Tap and long-press handlers read those
 * strings when fired, to dial, send email, open a link or copy to the clipboard. The options menu
 * offers messaging through MessageTask unless the profile is the signed-in user. onDestroyView
 * clears the static views only when they still belong to this instance's layout.
 */
package com.melralor.unab.entrepreneursearch;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurmessagesnew.MessageTask;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;

import java.util.Arrays;
import java.util.HashMap;

public class EntrepreneurSearchParticipantDetails extends FragmentMelralor implements View.OnClickListener {

    /**
     * Contact values written by updateProfile and read by the handlers when they fire, so a
     * handler acts on whatever the last updateProfile call stored.
     */
    public static String sEmail;
    public static String sPhone;
    public static String sWebpage;
    public static String sFacebook;
    public static String sTwitter;

    FragmentManager fm;
    FragmentTransaction ft;
    LinearLayout designationLayout;


    private TextView entrepreneurName;
    private TextView entrepreneurProgramName;
    private TextView entrepreneurEmail;
    private TextView entrepreneurPhone;

    private ProgressDialog mProgressDialog;
    /**
     * Holds one entry, under key 1, built in onCreateView from the SearchVO's identity fields.
     */
    private HashMap<Integer, ParticipantVO> participants;
    SearchVO searchVO;
    /**
     * Static so the static updateProfile can reach them; they point at the most recently created
     * layout until onDestroyView clears them.
     */
    public static ImageView entrepreneurImage;
    public static TextView startupName;
    public static TextView startupDescription;
    public static TextView startupWebpage;
    public static TextView startupPhone;
    public static TextView startupEmail;
    public static TextView startupFacebook;
    public static TextView startupTwitter;
    public static TextView startupIndustry;
    public static TextView startupCity;




    public static ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_entrepreneur_search_participant_details_p_style1, container, false);
        setHasOptionsMenu(true);
        // Arguments must be present and hold "SearchModel", or this line throws; the list
        // fragment's onItemClick supplies them.
        searchVO = (SearchVO) getArguments().getSerializable("SearchModel");


        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.search_list_title);
        mActionBar.setSubtitle(null);
        entrepreneurImage = (ImageView) rootView.findViewById(R.id.entrepreneur_image);

        entrepreneurName = (TextView) rootView.findViewById(R.id.entrepreneur_name);

        entrepreneurProgramName = (TextView) rootView.findViewById(R.id.entrepreneur_program_name);

        entrepreneurEmail = (TextView) rootView.findViewById(R.id.entrepreneur_email);
        entrepreneurPhone = (TextView) rootView.findViewById(R.id.entrepreneur_phone);

        startupName = (TextView) rootView.findViewById(R.id.startup_name);
        startupDescription = (TextView) rootView.findViewById(R.id.startup_description);
        startupWebpage = (TextView) rootView.findViewById(R.id.startup_webpage);
        startupPhone = (TextView) rootView.findViewById(R.id.startup_phone);
        startupEmail = (TextView) rootView.findViewById(R.id.startup_email);
        startupFacebook = (TextView) rootView.findViewById(R.id.startup_facebook);
        startupTwitter = (TextView) rootView.findViewById(R.id.startup_twitter);
        startupIndustry = (TextView) rootView.findViewById(R.id.startup_industry);
        startupCity = (TextView) rootView.findViewById(R.id.startup_city);




        entrepreneurName.setText(searchVO.getName());

        // Both branches below show the same text; the comma branch only adds a log of the split
        // values.
        String programList = searchVO.getProgramName().toString();




            if (programList.length() > 0) {

                if (programList.contains(",")) {
                    Log.d("Aman", "Aman="+ Arrays.asList(programList.split(",")));
                    entrepreneurProgramName.setText(programList);
                } else {
                    entrepreneurProgramName.setText(programList);
                }

            } else {
                // INVISIBLE rather than GONE, so the empty program line still takes up its space
                // in the layout.
                entrepreneurProgramName.setVisibility(View.INVISIBLE);
            }

        // Must run after the static startup views above are assigned, because updateProfile writes
        // straight into them.
        updateProfile(searchVO);


        // Listeners take the static fields at click time, not the values present when they were
        // attached.
        startupWebpage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(sWebpage);
            }
        });

        startupWebpage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Direccion",sWebpage);
                return true;
            }
        });



        startupPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                phoneIntent.setData(Uri.parse("tel:"+ sPhone));
                startActivity(phoneIntent);
            }
        });

        startupPhone.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("Teléfono",sPhone);
                return true;
            }
        });



        startupEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A mailto URI sent through a chooser with an empty title, so the user picks the
                // mail app.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",sEmail, null));
                startActivity(Intent.createChooser(Email, ""));
            }
        });

        startupEmail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("email",sEmail);
                return true;
            }
        });


        startupFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(sFacebook);
            }
        });

        startupFacebook.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("facebook",sFacebook);
                return true;
            }
        });





        startupTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(sTwitter);
            }
        });

        startupTwitter.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyToClipboard("twitter",sTwitter);
                return true;
            }
        });

        // The literal "ERROR" marks a missing picture and gives the default drawable; any other
        // value is loaded by Glide, with the same drawable as placeholder and on failure. A null
        // icon value throws here.
        if (searchVO.getIconImage().equalsIgnoreCase("ERROR")) {
            entrepreneurImage.setImageResource(R.drawable.user_image);
        } else {

            Glide.with(getContext())
                    .load(searchVO.getIconImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .centerCrop()
                    .dontAnimate()
                    .into(entrepreneurImage);

        }

        // Copies the identity and presence fields of the search result into a participant record.
        ParticipantVO participantVO = new ParticipantVO();
        participantVO.setUsername(searchVO.getUsername());
        participantVO.setId(searchVO.getId());
        participantVO.setName(searchVO.getName());
        participantVO.setStatusIcon(searchVO.getStatusIcon());
        participantVO.setIconImage(searchVO.getIconImage());
        participantVO.setDeltaSeconds(searchVO.getDeltaSeconds());
        participantVO.setLastSeen(searchVO.getLastSeen());
        participantVO.setProfileName(searchVO.getProfileName());

        participants = new HashMap<>();
        participants.put(1, participantVO);
        // Built here and handed to MessageTask when the message item is chosen; not cancelable, so
        // the user cannot dismiss it by hand.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getContext().getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_entrepreneur_participant_details, menu);
        // The preferences file is named after the app package; "userId" holds the signed-in user's
        // id and defaults to null.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // No messaging option when viewing one's own profile
        if (searchVO.getId().equals(preferences.getString("userId", null))) {
            menu.removeItem(R.id.message_icon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.message_icon) {
            // Asks for the conversation id between the signed-in user ("userNC") and this
            // profile's username, with type "SE"; the parameter key spelling "recipent" is sent as
            // written.
            MessageTask mt = new MessageTask(getContext(), mProgressDialog);
            mt.setSearchVO(searchVO);
            mt.setMessageFrom("SE");
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("sender", preferences.getString("userNC", null));
            parameters.put("recipent", searchVO.getUsername());
            parameters.put("typeTemp", "SE");
            mt.executeTask(Action.GET_CONVERSATION_ID,"getConversationIdBySenderAndRecipentEntrepreneur",parameters);
        }

        // Falls through to super even after handling the message item, so the return value comes
        // from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the subtitle, since the list fragment sets a "last update" subtitle on the shared
        // action bar.
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        // The identity check on the image view means a newer instance that has already replaced
        // the static views keeps them; only this instance's own references are nulled.
        if (rootView != null && rootView.findViewById(R.id.entrepreneur_image) == entrepreneurImage) {
            entrepreneurImage = null;
            startupName = null;
            startupDescription = null;
            startupWebpage = null;
            startupPhone = null;
            startupEmail = null;
            startupFacebook = null;
            startupTwitter = null;
            startupIndustry = null;
            startupCity = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home) {
            getFragmentManager().popBackStack();
        }
    }


    /**
     * An address without a scheme is opened as http. If no app can open it, the exception is
     * logged and a toast says so. A null address fails in Uri.parse, outside the try.
     */
    void openUrl(String address){

        Uri uri = Uri.parse(address);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + address);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "No se pudo abrir el enlace", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Below Honeycomb it uses the older text-only clipboard; otherwise it uses a ClipData labelled
     * "Texto", catching a NullPointerException from the clipboard call. The toast is shown in both
     * cases, even when that exception was caught.
     */
    @SuppressWarnings("deprecation")
    private void copyToClipboard(String type, String valor) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(valor);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Texto",valor);
            try{
                clipboard.setPrimaryClip(clip);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        Toast.makeText(getActivity(), type + " fue copiado al portapapeles", Toast.LENGTH_SHORT).show();
    }





    /**
     * Static, so it needs the static views assigned, that is, after onCreateView and before
     * onDestroyView clears them. A contact row is made visible only for a non-empty value and is
     * never hidden here, so a row shown earlier stays visible. A null value from any contact
     * getter throws at its equals call.
     */
    public static void updateProfile(SearchVO searchVO) {

        startupName.setText(searchVO.getSubTitle());
        startupDescription.setText(searchVO.getDescription());


        sWebpage = searchVO.getWebPageUrl();
        if (!sWebpage.equals("")) {
            startupWebpage.setVisibility(View.VISIBLE);
            startupWebpage.setText(sWebpage);
        }

        sPhone = searchVO.getMobileNumber();
        if (!sPhone.equals("")) {
            startupPhone.setVisibility(View.VISIBLE);
            startupPhone.setText(sPhone);
        }

        sEmail = searchVO.getEmail();
        if (!sEmail.equals("")) {
            startupEmail.setVisibility(View.VISIBLE);
            startupEmail.setText(sEmail);
        }

        sFacebook = searchVO.getFacebookUrl();
        if (!sFacebook.equals("")) {
            startupFacebook.setVisibility(View.VISIBLE);
            startupFacebook.setText(sFacebook);
        }

        sTwitter = searchVO.getTwitterUrl();
        if (!sTwitter.equals("")) {
            startupTwitter.setVisibility(View.VISIBLE);
            startupTwitter.setText(sTwitter);
        }

        // Industry and city are set without an emptiness check, so their views always stay in the
        // layout.
        startupIndustry.setText(searchVO.getIndustry());

        startupCity.setText(searchVO.getSubzone());


    }

}
