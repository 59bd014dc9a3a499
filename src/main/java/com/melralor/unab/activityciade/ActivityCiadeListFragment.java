/*
 * Shows a swipe-refreshable list of activities for one of three roles and opens a detail or
 * attendance screen for the tapped row. onCreateView reads the static type, key and profile from
 * the fragment arguments and shared preferences, fills the adapter from ActivityCiadeModel's
 * cached list for key, then calls executeTask. executeTask picks a server action and parameter map
 * from type and profile and hands this fragment to an ActivityCiadeTask. The list views, adapter,
 * action bar and flags are static so the static helpers at the end can reach them without an
 * instance, and onDestroyView clears them only while they still point at this fragment's own
 * views.
 */
package com.melralor.unab.activityciade;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeModel;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityCiadeListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    private static final String SCREEN_NAME = "ACTIVITIES LIST";
    private List<ActivityCiadeVO> mItems;
    /**
     * These views are static so the static helpers updateLastUpdate and setVisibilityEmptyList can
     * reach them; each onCreateView overwrites them and onDestroyView may set them to null.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActivityCiadeAdapter mAdapter;
    public static ActionBar mActionBar;
    private static TextView mEmptyList;
    /**
     * Public flags: while updateAdapter is true, onResume reloads the list from the model for key;
     * isVisible is true from onCreateView or onResume until onPause.
     */
    public static boolean updateAdapter;
    public static boolean isVisible;
    /**
     * Campus id sent as headquarterId when type is null; it comes from the CAMPUS argument or else
     * the "campus" preference, and can be null.
     */
    private String campus;
    SharedPreferences user;
    //tipo fragmento, null es de alumno
    public static String type;
    //representa el role del fragment (alumno, coordinador o tutor)
    public static String profile;
    //si es alumno key ira vacia, si es tutor va la id del tutor, si es coordinator va la id de la sede
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activityciade_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        //type va a representar el tipo de fragment que se creo
        //null = alumno
        //HQ = coordinador desde el detalle de la sede cade
        type = null;

        // type is reset to null above because it is static and would otherwise keep the previous
        // instance's value. profile defaults to "0", so the equals call in executeTask never runs
        // on null.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        profile = user.getString("profile","0");
        //SI VIENE ALGO EN EL ARGUMENTO AL CREAR EL FRAGMENT
        //TYPE VA A QUEDAR CON ALGUN VALOR DISTINTO
        if (getArguments() != null) {
            // Without arguments, key keeps whatever a previous instance left in this static field,
            // and campus comes from preferences.
            key = getArguments().getString("key");
            // Only an explicit type argument changes the role; a bundle without it leaves type
            // null, which is the student list.
            if(getArguments().containsKey("type")){
                type = getArguments().getString("type");
            }
            if(getArguments().containsKey("CAMPUS")){
                campus = getArguments().getString("CAMPUS");
            }else{
                campus = user.getString("campus", null);
            }
        }else{
            campus = user.getString("campus", null);
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // A non-null type other than "HQ" leaves the title as the previous screen set it.
        if(type != null){
            //SI IS HEADQUARTER = TRUE = VIENE DEL DETALLE BOTON ASISTENCIA SI ABRIO EL DETALLE COMO ALUMNO NO HAY BOTON DE ASISTENCIA
            if(type.equals("HQ")) mActionBar.setTitle(R.string.activity_list_attendance_title_text_view);
        }else{
            mActionBar.setTitle(R.string.activity_list_title_text_view);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.activityciade_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // 24 dp converted to pixels for the spinner's end position, e.g. 48 px on a screen with
        // density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        ListView listView;
        mEmptyList = (TextView)view.findViewById(R.id.activityciade_list_empty);
        //SI EL FRAGMENT TENGA QUE MOSTRAR LA LISTA TANTO DE ALUMNO, COMO EL COORDINADOR o el TUTOR
        mItems = ActivityCiadeModel.getInstance().getActivityCiadeList(key);
        // The cached items for key are shown at once, before the network task returns; onItemClick
        // looks tapped positions up in mItems.
        mAdapter = new ActivityCiadeAdapter(getActivity(), mItems, type);

        setVisibilityEmptyList(mItems.size());

        listView = (ListView) view.findViewById(R.id.activityciade_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;

        // Passes false as the force-refresh flag; only a swipe, through onRefresh, passes true.
        executeTask(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Routes taps by type: "HQ" opens the attendance list for the row, null opens its detail,
        // and any other type ignores the tap. Both routes pass the row's item and the current key,
        // replace main_container and push a named back-stack entry.
        if(type != null){
            if(type.equals("HQ")){//SI IS HEADQUARTER = TRUE = VIENE DEL DETALLE BOTON ASISTENCIA SI ABRIO EL DETALLE COMO ALUMNO NO HAY BOTON DE ASISTENCIA
                //displays the selected fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                ActivityCiadeVO itemSelected = mItems.get(position);

                Bundle args = new Bundle();
                args.putSerializable("activity", itemSelected);
                args.putSerializable("key", key);

                ActivityCiadeAttendanceListFragment detail = new ActivityCiadeAttendanceListFragment();
                detail.setArguments(args);

                transaction.replace(R.id.main_container, detail);
                transaction.addToBackStack("ATTENDANCE");

                // Commit the transaction
                transaction.commit();
                // Runs the committed replace right away instead of on the next main-loop pass.
                fragmentManager.executePendingTransactions();
            }
        }else{
            //displays the selected fragment
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            ActivityCiadeVO itemSelected = mItems.get(position);

            Bundle args = new Bundle();
            args.putSerializable("activity", itemSelected);
            args.putSerializable("key", key);

            ActivityCiadeDetailFragment detail = new ActivityCiadeDetailFragment();
            detail.setArguments(args);

            transaction.replace(R.id.main_container, detail);
            transaction.addToBackStack("DETAIL");

            // Commit the transaction
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }


    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the shared request map from preferences; numMax is "20" when "numMaxList" is unset.
     * headquarterId is the selected headquarters key for "HQ", the user's campus for null, and
     * absent for any other type.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("username", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("userData", "ADD USERDATA");
        parameters.put("lang", "es");
        parameters.put("numMax", sharedPreferences.getString("numMaxList", "20"));

        if(type != null){
            if(type.equals("HQ")){
                //SI IS HEADQUARTER = TRUE = VIENE DEL DETALLE BOTON ASISTENCIA SI ABRIO EL DETALLE COMO ALUMNO NO HAY BOTON DE ASISTENCIA
                //en key viene la id de la sede cade que selecciono
                parameters.put("headquarterId", key);
            }
        }else{
            parameters.put("headquarterId", campus);
        }

        return parameters;
    }

    /**
     * Tutor variant: sends the stored username as tutorId and carries no headquarterId or userData
     * entry.
     */
    private HashMap<String, Object> getParametersTutor(){
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("username", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("tutorId", sharedPreferences.getString("username", null));
        parameters.put("lang", "es");
        parameters.put("numMax", sharedPreferences.getString("numMaxList", "20"));

        return parameters;
    }


    /**
     * Chooses one of three server calls. Example: type "HQ" with profile "coordinator" uses the
     * coordinator action with headquarterId = key; type "HQ" with profile "tutor", or any other
     * non-null type, takes the tutor action; type null uses the per-user list with headquarterId =
     * campus.
     */
    private void executeTask(boolean isRefresh){
        ActivityCiadeTask task = new ActivityCiadeTask(getActivity());
        task.setForceRefresh(isRefresh);
        task.setFragment(this);
        task.setKey(key);

        if(type != null){
            if(type.equals("HQ") && profile.equals("coordinator")){
                //SI IS HEADQUARTER = TRUE = VIENE DEL DETALLE BOTON ASISTENCIA
                task.executeTask(Action.GET_ACTIVITY_CIADE_COORDINATOR, "attendanceByActivityListClient", getParameters());
            }else{
                task.executeTask(Action.GET_ACTIVITY_CIADE_TUTOR, "attendanceByActivityListTutorClient", getParametersTutor());
            }

        }else{
            task.executeTask(Action.GET_ACTIVITY_CIADE, "activityGetListByUserClient", getParameters());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(getActivity());

        // updateAdapter is public and static so other code can raise it; the adapter is refilled
        // from the model's list for key and the flag lowered so the reload happens once.
        if (updateAdapter) {
            setVisibilityEmptyList(ActivityCiadeModel.getInstance().getActivityCiadeList(key));
            updateAdapter = false;
        }

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView(){
        View view = getView();
        // Clears the statics only when they still belong to this fragment's view, so views another
        // instance has assigned since are left alone. Removing the refresh listener drops the
        // layout's reference to this fragment.
        if(view != null && mSwipeRefreshLayout != null && view.findViewById(R.id.activityciade_container) == mSwipeRefreshLayout){
            mSwipeRefreshLayout.setOnRefreshListener(null);
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    /**
     * Sets the action-bar subtitle to the time since the model's last update for key, or to the
     * "never" string when that date equals Date(0). Nothing is shown when mActionBar is null, e.g.
     * after onDestroyView.
     */
    public static void updateLastUpdate(Context context) {
        String lastUpdate = "" + context.getString(R.string.never);

        if (!ActivityCiadeModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            lastUpdate = MelralorDate.getTimeAgo(ActivityCiadeModel.getInstance().getLastUpdate(key).getTime());
        }

        if(mActionBar != null) mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);
    }

    /**
     * The empty text is made visible first and hidden only for a positive count: 0 keeps it
     * visible, 3 hides it.
     */
    public static void setVisibilityEmptyList(int itemCount) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (itemCount > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter's contents with items and shows the empty text only when items is
     * empty; needs mEmptyList and mAdapter to be set, that is, a live view.
     */
    public static void setVisibilityEmptyList(List<ActivityCiadeVO> items){
        mEmptyList.setVisibility(View.VISIBLE);
        mAdapter.clear();
        if(items.size() > 0){
            mEmptyList.setVisibility(View.GONE);

            for (ActivityCiadeVO item : items){
                mAdapter.add(item);
            }
        }
    }

}
