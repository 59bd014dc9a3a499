package com.melralor.unab.announcement;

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
import com.melralor.unab.announcement.model.AnnouncementModel;
import com.melralor.unab.announcement.model.AnnouncementVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseConstants;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.GaEvent;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragmento de lista de anuncio
 */
public class AnnouncementListFragment extends FragmentMelralor implements ListView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Screen name given to the base class in onCreate.
	 */
	private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";

    private List<AnnouncementVO> mItems;

    // Variable para acceder a la barra de acción y refrescar el Last Update
    public static ActionBar mActionBar;
    /**
     * Static so that static helpers such as updateLastUpdate can reach it without an instance. It
     * always holds the view of the most recently created list fragment.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static AnnouncementAdapter mAdapter;
    private static TextView mEmptyList;

    private AnnouncementConstants.TYPE type;
    /**
     * Static and shared by all instances. updateLastUpdate reads the key of the most recently
     * created or resumed list fragment.
     */
    public static String key;
    private CourseVO courseSelected;

    /**
     * Set to true when the user backs out of announcement creation. onResume then reloads the list
     * from the cache once and clears it.
     */
    public static boolean updateAdapter;
    public static boolean isVisible;
    /**
     * Read and cleared once in onResume, so each request triggers one forced refresh.
     */
    public static boolean forceToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ann_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = getArguments();

        if(bundle != null) {
        	key = bundle.getString("key");
            type = (AnnouncementConstants.TYPE) bundle.get("type");

            if(bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        // Se agrega el título a la barra de herramientas
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.ann_list_title_text_view);

        // Configurar refresh y sus características
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.announcement_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels. For example, on a screen with density 2.0 this gives 48 px.
        int refreshCircleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                this.getResources().getDisplayMetrics());
        // The spinner starts at the top edge and comes to rest 24dp lower.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, refreshCircleHeight);
        // Fin de configuración

        // Obntener el componente para mostrar la lista de mensajes vacía
        mEmptyList = (TextView) view.findViewById(R.id.ann_list_empty);

        // Obtener el listado de anuncios del caché
        mItems = AnnouncementModel.getInstance().getAnnList(key);

        // Se instancia un adaptador personalizado para la lista de anuncios
        mAdapter = new AnnouncementAdapter(getActivity(), mItems);
        // Se muestra/oculta el mensaje de la lista vacía
        setVisibilityEmptyList(mItems.size());

        // Obtener el componente y agregar los eventos correspondientes
        final ListView mList = (ListView) view.findViewById(R.id.ann_list);
        //SE DISPONIBILIZA EL ADAPTADOR
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Indicador que nos deja saber en cualquier momento si el fragment de lista es visible o no
        isVisible = true;
        // Cuando el indicador está encendido, es porque el usuario salio del caso de creación
        updateAdapter = false;

        // Realizar consulta de anuncios al iniciar el fragmento
        executeTask(false, courseSelected);

        // Precondition: when the activity's fromStudentDashboard is true, courseSelected must be set, because its
        // course id is read here.
        setHasOptionsMenu(true);
        AnnouncementActivity aList = (AnnouncementActivity) getActivity();
        if (aList.fromStudentDashboard){
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Announcements list", courseSelected.getCourseId() + "||Announcement list viewed",  null));
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the value is already in place while the base class's
    	// onCreate runs.
    	screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Evento de lista de anuncios
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Obtener la referencia del manejador de fragmentos
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Abrir una nueva transacción
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Obtener el objeto anuncio que será mostrado en el detalle
        AnnouncementVO announcement = mItems.get(position);

        // Se empaqueta la información del anuncio seleccionado para ser pasada al fragment de detalle
        Bundle bundle = new Bundle();
        // The key and course go with the announcement so the detail screen knows the same list
        // context.
        bundle.putSerializable("announcement", announcement);

        bundle.putSerializable("key", key);
        bundle.putSerializable("course", courseSelected);

        // Crear una instancia del fragment y agregar los datos
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        fragment.setArguments(bundle);

        // Reemplazar el contenedor principal con el detalle del mensaje seleccionado
        fragmentTransaction.replace(R.id.main_container, fragment);
        // Back returns to this list. The name "DETAIL" identifies this entry on the back stack.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();

        // Ejecutar las transacciones que estén pendientes por ejecutar
        fragmentManager.executePendingTransactions();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_announcement, menu);

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
        // If no role is stored this is null. The equals test below then fails, and the "new" item
        // stays visible.
        String role = pref.getString("roleId", null);

        // Si el usuario es estudiante, remover el item "Nuevo anuncio"
        if(Role.STUDENT.getRole().equals(role)) {
            menu.removeItem(R.id.menu_ann_new);
        }

        // Esconder item de "Enviar" en Lista
        menu.removeItem(R.id.menu_ann_send);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_ann_new) {
            // Obtener la referencia del manejador de fragmentos
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // Abrir una nueva transacción
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if(AnnouncementConstants.TYPE.DASH.equals(type)) {
                // Tomar al usuario al flujo de selección de cursos
                Intent intent = new Intent(getActivity(), CourseActivity.class);

                // Inner map with the arguments for the creation step after a course has been
                // chosen. It is nested under the same extra key as the outer map.
                HashMap contentMap = new HashMap();
                contentMap.put("type", AnnouncementConstants.TYPE.NEW);
                contentMap.put("key", key);

                HashMap<String, Object> tmpMap = new HashMap<>();
                tmpMap.put("type", CourseConstants.TYPE.NO_DASH);
                tmpMap.put("key", key);
                tmpMap.put("class", getActivity().getClass());
                tmpMap.put("com.melralor.unab.content", contentMap);
                intent.putExtra("com.melralor.unab.content", tmpMap);

                // Request code 200 matches the result code set by AnnouncementNewFragment when a
                // dashboard announcement is created. onActivityResult relies on this match.
                startActivityForResult(intent, 200);
            }
            else if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                // Crear una instancia del fragment y agregar los datos
                AnnouncementNewFragment fragment = new AnnouncementNewFragment();

                // No "type" is put in these arguments, so AnnouncementNewFragment sees a null type
                // and sends with the course action.
                Bundle bundle = new Bundle();
                if(courseSelected != null) {
                    bundle.putSerializable("course", courseSelected);
                }

                fragment.setArguments(bundle);

                // Reemplazar el contenedor principal con el fragmento de nuevo anuncio
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                // Ejecutar las transacciones que estén pendientes por ejecutar
                fragmentManager.executePendingTransactions();
            }
        }


        // Runs for every item, including after "new" has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

        if(AnnouncementConstants.TYPE.DASH.equals(type)) {
            // Dashboard lists are not scoped to a course, so no course is passed. For any other
            // type, no task is started.
            executeTask(true, null);
        }
        else if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
            executeTask(true, courseSelected);
        }
    }

    /**
     * Construir los parámetros generales de la consulta
     * @return HashMap<String, Object> con parámetros generales que se requieren para invocar el servicio web
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> informationMap = new HashMap<>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);

        informationMap.put("userId", pref.getString("userId", null));
        informationMap.put("userNC", pref.getString("username", null));
        // The role sent to the service comes from the "profile" preference. The options menu reads
        // "roleId" instead.
        informationMap.put("roleId", pref.getString("profile", null));
        // Defaults used when a key is absent: "NOMOODLE" for tokens, and "20" (a string) as the
        // maximum number of items.
        informationMap.put("userTokens", pref.getString("userTokens", "NOMOODLE"));
        informationMap.put("lang", "es");
        informationMap.put("numMax", pref.getString("numMaxList", "20"));
        informationMap.put("source", "BOTH");

        return informationMap;
    }

    /**
     * Construir los parámetros generales de la consulta
     * @return HashMap<String, Object> con parámetros generales que se requieren para invocar el servicio web
     */
    private HashMap<String, Object> getParameters(CourseVO course) {
        HashMap<String, Object> informationMap = getParameters();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);

        informationMap.put("roleId", pref.getString("profile", null));
        informationMap.put("numMax", pref.getString("numMaxList", "20"));
        String lang = pref.getString("lang", "");

        // Si el curso ya se encuentra en Melralor, no enviar el identificador del curso en la plataforma,
        // se envía el shortName del curso en Moodle
        if(course != null) {
            // Precondition: the course's Moodle id must be non-null. "0" selects the MOOCOM source
            // and the course short name; any other value sends the type id and the Moodle id.
            if(courseSelected.getCourseIdMoodle().equals("0")) {
                informationMap.put("annSource", "MOOCOM");
                informationMap.put("courseId", course.getCourseShortName());
            } else {
                informationMap.put("annSource", courseSelected.getTypeId());
                informationMap.put("courseId", course.getCourseIdMoodle());
            }
            informationMap.put("reference", courseSelected.getReference());
        }

        return informationMap;
    }
    /**
     * Construir los parámetros generales de la consulta
     * @return HashMap<String, Object> con parámetros generales que se requieren para invocar el servicio web
     */
    private HashMap<String, Object> getParametersBB(CourseVO course) {
        HashMap<String, Object> informationMap = getParameters();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);

        informationMap.put("roleId", pref.getString("profile", null));
        informationMap.put("numMax", pref.getString("numMaxList", "20"));

        String lang = pref.getString("lang", "");

        // The user and platform id are added only when a course is selected.
        if(courseSelected != null) {
            informationMap.put("userData", pref.getString("username", ""));
            informationMap.put("courseData", courseSelected.getPlatformId());
        }

        // Si el curso ya se encuentra en Melralor, no enviar el identificador del curso en la plataforma,
        // se envía el shortName del curso en Moodle
        if(course != null) {
            if(courseSelected.getCourseIdMoodle().equals("0")) {
                informationMap.put("annSource", "MOOCOM");
                informationMap.put("courseId", course.getCourseShortName());
            } else {
                informationMap.put("annSource", courseSelected.getTypeId());
                informationMap.put("courseId", course.getCourseIdMoodle());
            }
            informationMap.put("reference", courseSelected.getReference());
        }

        return informationMap;
    }

    /**
     * The type decides the service: DASH uses the per-user list; COURSE uses the two-source
     * service for "Tradicional" courses (case-insensitive), and the BB service otherwise. An
     * unknown type starts no task.
     */
    private void executeTask(boolean forceRefresh, CourseVO course) {
        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);

        // Especificar el servicio de consulta que deberá llamarse
        if(AnnouncementConstants.TYPE.DASH.equals(type)) {
            task.executeTask(Action.GET_ANN_LIST_DASH, "annBBGetListByUserClient", getParameters());
        }
        else if(AnnouncementConstants.TYPE.COURSE.equals(type)) {

            // Si el curso es tradicional se obtienen los anuncios de ambas fuentes
            // Si es Blackboard usar el otro servicio
            if(courseSelected!=null && courseSelected.getCourseType().equalsIgnoreCase("Tradicional")) {
                // A null courseSelected always takes the BB branch below.
                task.executeTask(Action.GET_ANN_LIST, "annGetListBothSourcesForCourseClientV2", getParameters(course));
            } else {
                task.executeTask(Action.GET_ANN_LIST_BB, "annBBGetListByUserAndCourseClientV5", getParametersBB(course));
            }
        }
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;

        // Si el anuncio se envío a un curso, se deberá refrescar el fragmento
        if(requestCode == resultCode) {
            if(AnnouncementConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            }
            else if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Takes the static key back from another list fragment created meanwhile.
        Bundle args = getArguments();
        if(args != null) {
            key = args.getString("key");
        }

        // Se actualiza el subtítulo con la última actualización
        updateLastUpdate(getActivity());

        // Si el refresh tiene forze especificado, se actualizara la lista
        if(forceToRefresh) {
            // Cleared before the task starts, so it will not fire again on the next resume.
            forceToRefresh = false;

            if(AnnouncementConstants.TYPE.DASH.equals(type)) {
                executeTask(true, null);
            }
            else if(AnnouncementConstants.TYPE.COURSE.equals(type)) {
                executeTask(true, courseSelected);
            }
        }

        // Si se abandonó el caso de creación de anuncio con un back, actualizar la lista (Refrescar listado)
        if(updateAdapter) {
            List<AnnouncementVO> myAnnouncements = AnnouncementModel.getInstance().getAnnList(key);

            setVisibilityEmptyList(myAnnouncements);
            updateAdapter = false;
        }

        isVisible = true;
    }

    public void onPause() {
        super.onPause();
        // Lets other code tell whether this list is showing. It is set back to true in onResume
        // and onActivityResult.
        isVisible = false;
    }

    public static void updateLastUpdate(Context context) {
        String lastUpdate = context.getString(R.string.never);

        // Date(0) marks a list that has never been updated. getLastUpdate must not return null for
        // the current key.
        if(!AnnouncementModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            lastUpdate = MelralorDate.getTimeAgo(AnnouncementModel.getInstance().getLastUpdate(key).getTime());
        }

        // The action bar may be null before any list fragment has created its view.
        if(mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);
        }
    }

    /**
     * Establecer la visibilidad de la vista cuando la lista de anuncios está o no vacía
     * @param announcementSize Tamañno de la lista de anuncios
     */
    public static void setVisibilityEmptyList(int announcementSize) {
        // Visible by default; hidden only when there is at least one item. For example, a size of
        // 0 keeps the empty message shown.
        mEmptyList.setVisibility(View.VISIBLE);

        if(announcementSize > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * Establecer la visibilidad de la vista cuando la lista de anuncios está o no vacía y
     * actualizar la lista con los nuevos anuncios
     * @param myAnnouncements Listado de anuncios
     */
    public static void setVisibilityEmptyList(List<AnnouncementVO> myAnnouncements) {
        // With an empty list the empty message is shown and the adapter is left empty.
        mEmptyList.setVisibility(View.VISIBLE);

        // Limpiar el listado de anuncios
        mAdapter.clear();

        if(myAnnouncements.size() > 0) {
            mEmptyList.setVisibility(View.GONE);

            // Ingresar los anuncios nuevos a la lista
            for(AnnouncementVO myAnnouncement : myAnnouncements) {
                mAdapter.add(myAnnouncement);
            }
        }
    }
}
