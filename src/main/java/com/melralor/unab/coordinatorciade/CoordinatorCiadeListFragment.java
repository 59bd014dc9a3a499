/*
 * Shows the coordinators stored for a key in the CoordinatorCiadeModel singleton, and asks a
 * CoordinatorCiadeTask to load them when the view is built and again, forced, on swipe refresh.
 * Most state is static (key, type, flags, adapter, empty-list text, refresh layout, action bar),
 * so the static helpers can update the screen without an instance, but only after onCreateView has
 * run. When updateAdapter is set, onResume copies the model's list into the adapter and clears the
 * flag. Tapping a row opens the coordinator detail on the back stack. isVisible is set true on
 * view creation and resume and false on pause.
 */
package com.melralor.unab.coordinatorciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeModel;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a list of CoordinatorCiade
 */
public class CoordinatorCiadeListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private List<CoordinatorCiadeVO> mItems;
    /**
     * Static, so when the fragment has no arguments the key from an earlier instance stays in use
     * for the model and task.
     */
    public static String key;
    public static String type;
    /**
     * Sent as headquarterId; taken from the CAMPUS argument when present and otherwise from the
     * campus saved in preferences, and left unset when there are no arguments.
     */
    private String campus;
    /**
     * When set, the next onResume reloads the adapter from the model and resets the flag.
     */
    public static boolean updateAdapter;
    /**
     * True from view creation or resume until pause.
     */
    public static boolean isVisible;

    private static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static CoordinatorCiadeAdapter mAdapter;
    public static ActionBar mActionBar;
    private final static String SCREEN_NAME = "COORDINATOR LIST";
    SharedPreferences user;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.coordinatorciade_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));


        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle extras = getArguments();

        if (extras != null) {

            key = extras.getString("key");

            // type is replaced only when the argument is present; otherwise any earlier static
            // value is kept.
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
            if (extras.containsKey("CAMPUS")){
                campus=extras.getString("CAMPUS");
            }else{
                campus = user.getString("campus", null);
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.coordinator_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.coordinatorciade_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Schema colors for the progress bar
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Moves the refresh spinner's end position down by 24dp converted to pixels, for example
        // 48 pixels on a screen with density 2.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.coordinatorciade_list_empty);


        // ⇤•••••••••••• CONFIGURACION DEL ADAPTADOR ⇥••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
        mItems = CoordinatorCiadeModel.getInstance().getCoordinatorCiadeList(key);

        // The adapter is built over the list the model already holds for key, and executeTask runs
        // only after that.
        mAdapter = new CoordinatorCiadeAdapter(getActivity(), mItems);

        setVisibilityEmptyList(mItems.size());

        // ⇤•••••••••••• CONFIGURACION DE LA LISTA ⇥••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
        ListView listView = (ListView) view.findViewById(R.id.coordinatorciade_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // ⇤•••••••••••• TAREA DE GESTION DE DATOS ⇥•••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
        isVisible = true;
        // Cleared before the first load so a flag left by an earlier instance does not trigger a
        // reload on the first resume.
        updateAdapter = false;
        // Not forced on creation; swipe refresh passes true.
        executeTask(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> parameters = new HashMap();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", user.getString("userId", null));
        parameters.put("userNC", user.getString("username", null));

        parameters.put("roleId", user.getString("profile", null));
        // The campus chosen in onCreateView; it may be null when no arguments were given.
        parameters.put("headquarterId", campus);
        parameters.put("role_type", user.getString("roleType", null));
        parameters.put("lang", "es");
        // Page size from preferences, falling back to 20 when none is saved.
        parameters.put("numMax", user.getString("numMaxList", "20"));

        return parameters;
    }

    /**
     * Process request to load the coordinators.
     */
    private void executeTask(boolean force) {

        // Se carga la información
        CoordinatorCiadeTask coordinatorCiadeTask = new CoordinatorCiadeTask(getActivity());
        coordinatorCiadeTask.setForceRefresh(force);
        coordinatorCiadeTask.setKey(key);
        coordinatorCiadeTask.executeTask(Action.GET_COORDINATOR, CoordinatorCiadeConstants.COORDINATOR_GET_LIST_CLIENT, getParameters());

    }

    @Override
    public void onResume() {
        super.onResume();

        updateLastUpdate(getActivity());
        // Redraws existing rows so changes made to items in place, such as the unread flag cleared
        // by the message button, show up.
        mAdapter.notifyDataSetChanged();

        if (updateAdapter) {
            // Applies the model's current list for key and clears the flag so this happens only
            // once per request.
            setVisibilityEmptyList(CoordinatorCiadeModel.getInstance().getCoordinatorCiadeList(key));
            updateAdapter = false;
        }
        // Restores the title that the detail fragment replaced.
        mActionBar.setTitle(R.string.coordinator_list_title_text_view);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Update the header to the last synchronization.
     */
    public static void updateLastUpdate(Context context) {

        String textoUltimaActualizacion = context.getString(R.string.never);
        // A last update equal to Date(0) is treated as never loaded and shows the never text; any
        // other time is shown as time ago.
        if (!CoordinatorCiadeModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            textoUltimaActualizacion = MelralorDate.getTimeAgo(CoordinatorCiadeModel.getInstance().getLastUpdate(key).getTime());
        }

        // Skipped when no fragment has set the action bar yet.
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + textoUltimaActualizacion);
        }
    }

    /**
     * Sets the visibility of empty List.
     */
    public static void setVisibilityEmptyList(int size) {

        // Shown by default and hidden only for a positive size; for example, size 0 keeps it
        // visible and size 3 hides it.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the visibility of empty List.
     */
    public static void setVisibilityEmptyList(List<CoordinatorCiadeVO> items) {
        // Like the int overload, but it also loads the given items into the shared adapter.
        mEmptyList.setVisibility(View.VISIBLE);

        // An empty list clears the previous rows in the adapter. A non-empty list replaces
        // them.
        if (items.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for (CoordinatorCiadeVO item : items) {
                mAdapter.add(item);
            }
        } else {
            mAdapter.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentTransaction fragTransaction;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fragTransaction = fm.beginTransaction();

        //Comunica el coordinador al siguiente fragment
        CoordinatorCiadeVO coordinator = mItems.get(position);
        Bundle arguments = new Bundle();
        arguments.putSerializable(CoordinatorCiadeConstants.KEY_CORDINATOR, coordinator);

        //Se crea el fragment donde se muestra el detalle del coordinador
        Fragment fragment = new CoordinatorCiadeDetailFragment();
        fragment.setArguments(arguments);
        // Replacing the list and adding the transaction to the back stack lets Back return to the
        // list, which then resumes and restores its title.
        fragTransaction.replace(R.id.main_container, fragment);

        //Nombre dónde se queda el estado del Fragment
        fragTransaction.addToBackStack("COORDINATOR DETAIL");

        //Commiting
        fragTransaction.commit();
        // Runs the transaction now rather than on a later main-loop pass.
        fm.executePendingTransactions();
    }

}
