package com.melralor.unab.entrepreneurmessagesnew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment que contiene la lista de participantes
 */
public class MessageRecipantEntrepreneurListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The public static fields below are shared by all instances and reassigned in onCreateView
     * and onCreateOptionsMenu. The static helpers showItemMenu, updateLastUpdate and
     * setVisibilityEmptyList act on whichever instance set them last.
     */
    private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS SELECTION";

    /* El adapter con la informacion de los participantes */
    public static ParticipantAdapter mAdapter;
    /* Instancia de la referencia a los menu. */
    public static Menu mOptionsMenu;
    /* Layout de refresco de la app */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /* Action bar de la actividad. */
    public static ActionBar mActionBar;
    /* Indica si el fragmento actualmente se encuentra visible o no */
    public static boolean isVisible;
    /* Mensaje que se presenta cuando no hay participants disponibly. */
    @SuppressLint("StaticFieldLeak")
    private static TextView mEmptyList;
    // La llave para buscar los participantes del local storage.
    public static String key;
    /* El contenido que llega a este fragment */
    private HashMap<String, Object> contentToLoad;
    /* La clase a cargar. */
    private Class<?> classToLoad;
    /* Lista de los participants. */
    private List<ParticipantVO> mItems;
    /* Es curso seleccionado */
    private CourseVO courseSelected;
    /* MEssage list fragment, el que carga el listado de los mensajes. */
    MessageListFragment messageListFragment;

    /**
     * Constructor de clase.
     */
    public MessageRecipantEntrepreneurListFragment() {
        // Inicializa el contenido a empty.
        contentToLoad = new HashMap<String, Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            // key selects which list is read from ParticipantModel and which one MessageTask
            // fetches. It is static, so it keeps its last value when the arguments lack "key".
            if (content.containsKey("key")) {
                key = (String) content.get("key");
            }
        }
        // Obtiene la referencia a la actionBar y pone el titulo
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_text_view_msg);
        // Nombre de la pantalla para accesibilidad
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(),
                R.string.participant_list_title_text_view_msg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // The spinner ends 24dp below the top, converted to pixels. For example, at density 2.0
        // that is 48 px; the float result is truncated by the cast.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        // Inicializo el texto mEmptyList
        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        mEmptyList.setText(getString(R.string.recipents_empty_list));

        // Obtiene la lista de participantes
        mItems = ParticipantModel.getInstance().getParticipantList(key);

        // This needs mEmptyList assigned just above, because the static helper reads that field
        // rather than a local.
        setVisibilityEmptyList(this.mItems.size());
        // Desmarca los checkbox.
        for (ParticipantVO participant : mItems) {
            // Items come straight from ParticipantModel. Clearing checked here makes the screen
            // open with nothing selected, even if a previous visit left marks.
            participant.setChecked(false);
        }
        // Crea el adapter con los detalles de los participants.
        mAdapter = new ParticipantAdapter(
                getActivity(), mItems, R.layout.participant_list_cell_select_normal_p_style1);
        // Asigna el adapter a la lista
        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(mAdapter);

        // Asigna el listener con los eventos on click
        listView.setOnItemClickListener(this);
        // Si no hay participants, muestra un mensaje en la lista
        // de lo contrario, oculta el listview.
        listView.setEmptyView(view.findViewById(R.id.participant_list_empty));

        // Marked visible when the view is built; onPause clears it and onResume sets it again.
        isVisible = true;

        // The initial load is not forced; pull-to-refresh calls with true.
        executeTask(false);
        // Este fragmento agrega un boton en la actionbar
        // Por lo tanto, llamar este metodo para noitificarlo
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored before use because the static showItemMenu reads mOptionsMenu.
        mOptionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, mOptionsMenu);
        mOptionsMenu.removeItem(R.id.menu_messages_new);
        mOptionsMenu.removeItem(R.id.menu_messages_refresh);
        mOptionsMenu.removeItem(R.id.menu_messages_send);
        // mItems comes from onCreateView. The select item is shown only when the list has entries.
        showItemMenu(mItems.size() > 0);
    }

    /**
     * Muestra u oculta el item de seleccion del menu.
     *
     * @param show si el item debe mostrarse
     */
    public static void showItemMenu(boolean show) {
        // Obtiene la referencia a los items del menu
        // para hacerlos visibles o no de acuerdo al evento.
        MenuItem itemSelect = mOptionsMenu.findItem(R.id.menu_participant_select);

        if (show) {
            itemSelect.setVisible(true);
            itemSelect.setEnabled(false);
        } else {
            itemSelect.setVisible(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Metodo para ver los participants seleccionados.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_select) {
            // Si vienen participants seleccionados,
            // muestra la pantalla Enviar.
            if (mAdapter.getItemSelected() != null && mAdapter.getItemSelected().size() > 0) {
                // Obtiene el fragment manager y el fragment transaction.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // MessageNewFragment casts the "participant" entry to HashMap<Integer,
                // ParticipantVO>, so getItemSelected must keep returning that type.
                Bundle bundle = new Bundle();
                // El contenido que carga el fragmento.
                HashMap<String, Object> content = new HashMap<>();

                // Envia los participants seleccionados.
                content.put("participant", mAdapter.getItemSelected());
                // MessageNewFragment sends the course's typeId as the message source; these are
                // entrepreneur messages, "SE" as when writing from the search.
                courseSelected = new CourseVO();
                courseSelected.setTypeId("SE");
                content.put("course", courseSelected);

                // Agrega el contenido
                bundle.putSerializable("com.melralor.unab.content", content);

                MessageNewFragment newMessageFragment = new MessageNewFragment();
                // Passed on to MessageNewFragment, which hands it to MessageTask when sending.
                newMessageFragment.setMessageListFragment(getMessageListFragment());
                newMessageFragment.setArguments(bundle);

                // Reemplaza el fragmento
                fragmentTransaction.replace(R.id.main_container, newMessageFragment);
                // Transacion
                fragmentTransaction.addToBackStack("MESSAGE NEW");
                fragmentTransaction.commit();
                // Obliga a ejecutar la transaccion de inmediato.
                fragmentManager.executePendingTransactions();
            } else {//Si no se seleccionan participants, desplegar mensaje.
                // With nothing selected, only an OK dialog is shown and there is no navigation.
                final String ok = getString(R.string.ok);
                final String participantEmptySend = getString(R.string.participant_empty_send);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(participantEmptySend);
                alert.setPositiveButton(ok, null);
                alert.show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {
            Intent i = new Intent();
            getActivity().setResult(200, i);
            getActivity().finish();
        }
    }

    /**
     * Arma los parametros de la peticion.
     *
     * @return the parameters
     */
    private HashMap<String, Object> getParameters() {

        // El hashmap con los posirbles valores a enviar
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // Obtiene las SharedPreferences desde la actividad
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        /* Role */
        parameters.put("roleId", sharedPref.getString("profile", null));
        /* Usuario Id */
        parameters.put("userId", sharedPref.getString("userId", null));
        /* Lista de tokens del usuario */
        parameters.put("userTokens", sharedPref.getString("userTokens", "NOMOODLE"));
        /* Lenguaje */
        parameters.put("lang", "es");

        // roleId comes from the "profile" preference. Missing values go as null, except
        // userTokens, which falls back to "NOMOODLE".
        return parameters;
    }

    /**
     * Ejecuta tarea de para obtener los participants seleccionados.
     *
     * @param forceRefresh Whether a refresh is required or not
     */
    private void executeTask(final boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(forceRefresh);
        // The same key that onCreateView and onResume use to read ParticipantModel.
        task.setKey(key);
        task.executeTask(Action.GET_PARTICIPANT_SELECT_LIST, "particiantGetEntreprenuerListClient",
                getParameters());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is the only caller that forces a new fetch.
        executeTask(true);
    }

    @Override
    public void onResume() {
        // The model size is read again on resume, since the list for key may have changed while
        // the screen was paused.
        super.onResume();
        // Pone la ultima fecha de actualizacion
        updateLastUpdate(getActivity());
        // Valida si hay que mostrar el mensaje indicando
        // que l alista no tiene datos
        setVisibilityEmptyList(ParticipantModel.getInstance().getParticipantList(key).size());
        // Indica que el fragmento esta visible
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Indica que el fragmento ya no esta visible
        isVisible = false;
    }

    /**
     * Metodo para ubicar la ultima actualizacion.
     *
     * @param context
     */
    public static void updateLastUpdate(Context context) {
        // Por defecto toma la cadena 'Never'
        String lastUpdateString = context.getString(R.string.never);

        // En caso de haber una fecha de actualizacion
        if (!ParticipantModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            // Carga la cadena con la fecha formateada
            lastUpdateString = MelralorDate.getTimeAgo(ParticipantModel.getInstance().getLastUpdate(key).getTime());
        }
        // Si el action bar es diferente de null
        // carga el texto en el subTitle con el valor de la cadena.
        if (mActionBar != null) {
            // new Date(0) marks a key that was never updated and shows the "never" string;
            // otherwise a relative time is shown. mActionBar is static, so the subtitle goes to
            // the last stored action bar.
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdateString);
        }
    }

    /**
     * Metodo helper que se encarga de mostrar el mensaje de que no
     * hay datos en el adapter.
     *
     * @param listSize Tamanio de la lista de participants
     */
    public static void setVisibilityEmptyList(final int listSize) {
        // Muestra el mensaje
        mEmptyList.setVisibility(View.VISIBLE);
        // Si la lista tiene elementos, no muestra el mensaje
        if (listSize > 0) {
            // The message is visible by default and hidden for any positive size, so a size of
            // zero leaves it shown.
            mEmptyList.setVisibility(View.GONE);
        }
    }

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public void setMessageListFragment(MessageListFragment messageListFragment) {
        this.messageListFragment = messageListFragment;
    }
}
