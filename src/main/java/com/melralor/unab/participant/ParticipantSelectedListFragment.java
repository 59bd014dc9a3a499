/*
 * Shows a read-only list of participants already chosen, passed in under "user" as a map keyed by
 * Integer. Nothing is loaded: pull-to-refresh is turned off, the empty label is hidden and the
 * action bar subtitle is cleared. The map's values are handed to a ParticipantAdapter with the
 * selected-item cell layout.
 */
package com.melralor.unab.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Administra la vista de los participantes selecionados
 */
public class ParticipantSelectedListFragment extends FragmentMelralor{

    private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS";

    /**
     * Static and public, so it holds the action bar of the most recently created instance.
     */
    public static ActionBar mActionBar;
    private HashMap<Integer, ParticipantVO> participants;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.unab.content");
            if (content.containsKey("key")) {
                // The key is stored, but the list shown here does not depend on it.
                setKey((String) content.get("key"));
            }
            if (content.containsKey("user")) {
                setParticipants((HashMap<Integer, ParticipantVO>) content.get("user"));
            }
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_text_view_msg);
        // Clears any subtitle already on the action bar, since this list has no last-update time
        // to show.
        mActionBar.setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.participant_list_title_text_view_msg);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        // The list comes only from the arguments, so refresh is disabled and the empty label stays
        // hidden even for an empty map.
        mSwipeRefreshLayout.setEnabled(false);
        TextView mEmptyList = view.findViewById(R.id.participant_list_empty);
        mEmptyList.setVisibility(View.GONE);
        ParticipantAdapter mAdapter = new ParticipantAdapter(getActivity(), getmItems(), R.layout.participant_list_selected_item_normal_p_style1);
        ListView mListView = (ListView) view.findViewById(R.id.participant_list);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParticipants(HashMap<Integer, ParticipantVO> participants) {
        this.participants = participants;
    }

    /**
     * Returns the map's values in HashMap iteration order, which does not follow the Integer keys.
     * participants must be set, from the "user" argument or setParticipants, before onCreateView
     * calls this.
     */
    private List<ParticipantVO> getmItems(){
        List<ParticipantVO> listParticipant = new ArrayList<>();
        List<ParticipantVO> listSingParticipant = new ArrayList<>();
        for(Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()){
            listParticipant.add(entry.getValue());
            Set<ParticipantVO> setSingParticipant = Collections.singleton(entry.getValue());
            listSingParticipant = new ArrayList<>(setSingParticipant);
        }
        Collections.sort(listSingParticipant);
        return listParticipant;
    }
}
