/*
 * Shows, read-only, the recipients already chosen for a new message. MessageNewFragment opens it
 * when its recipients label is tapped, passing its participant map under "user" inside the
 * "com.melralor.unab.content" bundle entry. onCreateView stores that map, and getmItems turns its
 * values into the list behind a ParticipantAdapter that uses the selected-item cell layout. Swipe
 * refresh is disabled and the empty-list text is hidden, so no task runs and nothing reloads. The
 * key argument is stored but not used to build the view.
 */
package com.melralor.unab.entrepreneurmessagesnew;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment que contiene la lista de participantes
 */
public class MessageRecipantSelectedListFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS";
    /* Action bar de la actividad. */
    public static ActionBar     mActionBar;

    /**
     * Llave para identificar los participants.
     */
    private String                      key;
    /**
     * Only the values are displayed; the Integer keys are ignored when the list is built.
     */
    private HashMap<Integer, ParticipantVO> participants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // El contenido que llega
        Bundle bundle = getArguments();
        HashMap<String, Object> content;
        // Callers must supply the "user" entry, because getmItems, called later in this method,
        // iterates participants directly and needs it to be set.
        if (bundle != null) {
            content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            if (content.containsKey("key")) {
                setKey((String) content.get("key"));
            }
            if (content.containsKey("user")) {
                setParticipants((HashMap<Integer, ParticipantVO>) content.get("user"));
            }
        }

        // Obtiene la referencia a la actionBar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // inicializa debido a que la carga trae un subtitulo
        mActionBar.setTitle(R.string.participant_list_title_text_view_msg);
        mActionBar.setSubtitle(null);
        // Nombre de la pantalla para accesibilidad
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(),
                R.string.participant_list_title_text_view_msg);
        // deshabilito el swipe refresh layout
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        // The list comes only from the arguments, so a pull gesture would have nothing to reload.
        swipe.setEnabled(false);
        // oculta el mensaje de lista vacia
        TextView emptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        emptyList.setVisibility(View.GONE);
        // crea el adapter con los participantes seleccionados
        ParticipantAdapter pparticipantAdapter = new ParticipantAdapter(
                getActivity(), getmItems(), R.layout.participant_list_selected_item_normal_p_style1);
        // asigna el participantAdapter a la lista
        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(pparticipantAdapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that FragmentMelralor already sees this screen's name
        // during that call.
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

    private List<ParticipantVO> getmItems() {

        List<ParticipantVO> participantVOList = new ArrayList<ParticipantVO>();

        // Rows follow the HashMap's iteration order, not the order of selection; a map with two
        // entries yields a two-row list, one row per value.
        for (Map.Entry<Integer, ParticipantVO> entry : this.participants.entrySet()) {
            participantVOList.add(entry.getValue());
        }
        return participantVOList;
    }
}
