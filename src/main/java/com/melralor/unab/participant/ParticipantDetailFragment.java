/*
 * Shows one participant's details. They come from the bundle built by
 * ParticipantListFragment.onItemClick, with the participant under "key" and the course under
 * "course". Tapping the email opens a chooser for an ACTION_SEND intent carrying that address. The
 * send-message button starts MessageActivity with a content map of type NEW, holding the course
 * and a one-entry map of recipients. For a participant with id "-1", the button is greyed and made
 * non-clickable.
 */
package com.melralor.unab.participant;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.participant.model.ParticipantVO;

import java.util.HashMap;

/**
 * The Class ParticipantDetailFragment.
 */
public class ParticipantDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PARTICIPANT DETAIL";

    /**
     * The Action bar.
     */
    public static ActionBar mActionBar;

    /**
     * The participant.
     */
    public ParticipantVO participant;

    /**
     * The course selected.
     */
    public CourseVO courseSelected;

    /**
     * One map reused for every tap; each click overwrites the same three entries before passing it
     * to the intent.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    /**
     * Filled at the end of onCreateView with the shown participant under key 1; MessageActivity
     * receives this map as "participant".
     */
    private HashMap<Integer, ParticipantVO> participants;

    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            contentToLoad.put("course", courseSelected);
            contentToLoad.put("participant", participants);
            contentToLoad.put("type", MessageConstants.TYPE.NEW);
            intent.putExtra("com.melralor.unab.content", contentToLoad);
            // Request code 200 identifies this launch in any result callback on this fragment.
            startActivityForResult(intent, 200);
        }

    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // "-" and the empty string count as no address, so tapping then does nothing.
            if (!participant.getEmail().equals("-") && !participant.getEmail().equals("")) {
                String[] addresses = new String[]{participant.getEmail()};

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                // If no app can handle the chooser, the ActivityNotFoundException is caught and a
                // short toast is shown instead.
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_detail_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        // These are plain bundle entries, not the content map the list fragment reads;
        // getArguments() must be non-null here.
        participant = (ParticipantVO) getArguments().get("key");
        courseSelected = (CourseVO) getArguments().get("course");
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_detail_title_text_view);
        // Clears the subtitle, removing the last-update text the list screen puts on the same
        // action bar.
        mActionBar.setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.participant_detail_title_text_view);

        ImageView userImage = (ImageView) view.findViewById(R.id.participant_full_image);
        if (participant.getFullImage() != null && !participant.getFullImage().equals("")) {
            Glide.with(getActivity())
                    .load(participant.getFullImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(userImage);

        } else {
            Glide.with(getActivity())
                    .load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(userImage);

        }

        TextView name = (TextView) view.findViewById(R.id.participant_name);
        name.setText(participant.getName());

        TextView email = (TextView) view.findViewById(R.id.participant_email);
        email.setText(participant.getEmail());
        email.setOnClickListener(sendEmail);

        TextView profile = (TextView) view.findViewById(R.id.participant_profile);
        profile.setText(participant.getProfileName());

        TextView lastSeen = (TextView) view.findViewById(R.id.participant_lastseen);
        lastSeen.setText(participant.getLastSeen());

        Button sendMessage = (Button) view.findViewById(R.id.participant_send_message_btn);
        sendMessage.setOnClickListener(loadNewMessageFragment);

        View participantCircle = (View) view.findViewById(R.id.participant_circle_view);
        if (participant.getStatusIcon().equals("userActive.png")) {
            participantCircle.setBackgroundResource(R.drawable.circle_green);
        } else if (participant.getStatusIcon().equals("userInactive.png")) {
            participantCircle.setBackgroundResource(R.drawable.circle_red);
        }

        // Only the look and clickability change; the click listener set above stays attached.
        if (participant.getId().equals("-1")) {
            view.findViewById(R.id.participant_send_message_btn).setClickable(false);
            view.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }
        participants = new HashMap<>();
        // Key 1 gives a single-recipient map in the same shape other screens send to
        // MessageActivity.
        participants.put(1, participant);
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
