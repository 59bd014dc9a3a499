/*
 * Builds the form for writing a new announcement. onCreateView reads an optional type and course
 * from the arguments, fills the course labels and prepares a progress dialog and an alert builder
 * held in static fields. The send menu item hides the keyboard and calls createAnn, which checks
 * the title and detail, then passes the getParametersBB map plus subject and description to an
 * AnnouncementTask with this fragment attached. The public static isCreated is read in onResume to
 * leave the screen once a creation is flagged, and onDestroyView clears the static references.
 */
package com.melralor.unab.announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

/**
 * Fragmento de creación de nuevo anuncio
 */
public class AnnouncementNewFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";

	private View view;
	private static Activity mActivity;
    private EditText mAnnTitle, mAnnDetail;

    private CourseVO courseSelected;

    private AnnouncementConstants.TYPE type;

    /**
     * Set to an empty string in onCreateView, which runs before onResume, so the equals calls in
     * onResume never see null; "COURSE" and "DASH" select how onResume leaves the screen.
     */
    public static String isCreated;
    public static boolean isVisible;

    /**
     * Created anew in each onCreateView and set to null in onDestroyView, so showAlert and any use
     * of the dialog only work while the view exists.
     */
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ann_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mActivity = getActivity();

        // Se agrega el título a la barra de herramientas
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.ann_new_title_text_view);
        // Se limpia el texto secundario
        mActionBar.setSubtitle(null);
        
        //Accesibilidad
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.ann_new_title_text_view);

        TextView courseName = (TextView) view.findViewById(R.id.ann_course_text_view);
        TextView courseCode = (TextView) view.findViewById(R.id.ann_code_text_view);

        // Obtener referencia a los componentes de la vista
        mAnnTitle = (EditText) view.findViewById(R.id.ann_new_title_edit_text);
        mAnnDetail = (EditText) view.findViewById(R.id.ann_new_detail_edit_text);

        Bundle bundle = getArguments();

        if(bundle != null) {
            type = (AnnouncementConstants.TYPE) bundle.get("type");

            // Reemplazar el nombre del curso
            if(bundle.containsKey("course")) {
                // Precondition: a "course" entry must hold a non-null CourseVO, because its name
                // and short name are read right away.
                this.courseSelected = (CourseVO) getArguments().get("course");
                courseName.setText(courseSelected.getCourseName());
                courseCode.setText(courseSelected.getCourseShortName());
            }
        }

        // Textos para los diálogos de envío y alerta
        String acepptString = getString(R.string.ok);
        String sendingString = getString(R.string.sending);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingString);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the back key does not close it; code has to dismiss it.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(acepptString, null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        isVisible = true;

        isCreated = "";

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_announcement, menu);

        // Eliminar el icono para agregar el nuevo mensaje
        menu.removeItem(R.id.menu_ann_new);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_ann_send) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs the window token of the view inflated in onCreateView, so the keyboard is
            // hidden from that window before sending.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            createAnn();
            
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Crear un nuevo anuncio
     */
    private void createAnn() {
    	// Only the title is trimmed, so a title of spaces counts as empty while a detail of spaces
    	// counts as filled. Example: title "  " and detail "x" give lengths 0 and 1, which skips
    	// the first two branches and shows ann_error_empty_title.
    	String announcementTitle = mAnnTitle.getText().toString().trim();
    	String announcementDetail = mAnnDetail.getText().toString();

    	// Si faltan los dos campos, mostrar un mensaje de alerta
    	if(announcementTitle.length() <= 0 && announcementDetail.length() <= 0) {
            showAlert(getString(R.string.ann_error_empty_both));
    	} else if(announcementTitle.length() > 0) {

    		if(announcementDetail.length() > 0) {
	    		// Construir la consulta de nuevo anuncio
	    		HashMap<String, Object> informationMap = getParametersBB();
                informationMap.put("subject", announcementTitle);
                informationMap.put("description", announcementDetail);

                AnnouncementTask task  = new AnnouncementTask(getActivity());
                task.setFragment(this);

                // Especificar el servicio de consulta que deberá llamarse
                if(type == null) {
                    task.executeTask(Action.NEW_ANN_COURSE, "annBBNewClientV5", informationMap);
                }
                else {
                    task.executeTask(Action.NEW_ANN_DASH, "annBBNewClientV5", informationMap);
                }
    		} else {
                showAlert(getString(R.string.ann_error_empty_detail));
    		}
    	} else {
            showAlert(getString(R.string.ann_error_empty_title));
    	}
    }

    /**
     * Reuses the single builder; each call replaces its message and shows a new dialog built from
     * it, with one OK button that just closes it.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    /**
     * Construir los parámetros generales de la consulta
     * @return HashMap<String, Object> con parámetros generales que se requieren para invocar el servicio web
     */
    private HashMap<String, Object> getParametersBB() {
        HashMap<String, Object> informationMap = new HashMap<>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);

        informationMap.put("lang", "es");
        informationMap.put("roleId", pref.getString("profile", null));
        informationMap.put("userTokens", pref.getString("userTokens", null));
        informationMap.put("userId", pref.getString("userId", null));
        informationMap.put("userNC", pref.getString("userNC", null));

        if(courseSelected != null) {
            informationMap.put("userData", pref.getString("username", ""));
            informationMap.put("courseData", courseSelected.getPlatformId());
        }

        return informationMap;
    }

    /**
     * Construir los parámetros generales de la consulta
     * @return HashMap<String, Object> con parámetros generales que se requieren para invocar el servicio web
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> informationMap = new HashMap<>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);

        informationMap.put("lang", "es");
        informationMap.put("roleId", pref.getString("profile", null));
        informationMap.put("userTokens", pref.getString("userTokens", null));
        informationMap.put("userId", pref.getString("userId", null));

        // Source is "MOOCOM" when the Moodle id is "0", otherwise the course type id; this matches
        // the annSource rule in the list fragment.
        if(courseSelected != null) {
            if(courseSelected.getCourseIdMoodle().equals("0")) {
                informationMap.put("source", "MOOCOM");
            } else {
                informationMap.put("source", courseSelected.getTypeId());
            }
            informationMap.put("courseIdWS", courseSelected.getCourseId());
            informationMap.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            informationMap.put("courseIdMelralor", courseSelected.getCourseShortName());
            informationMap.put("courseName", courseSelected.getCourseName());
            informationMap.put("period", courseSelected.getPeriod());
            informationMap.put("reference", courseSelected.getReference());
        }


        return informationMap;
    }

    public void onResume() {
        super.onResume();

        isVisible = true;

        // "COURSE" clears isCreated and pops every back stack entry, since a null name with
        // POP_BACK_STACK_INCLUSIVE removes all of them. "DASH" finishes the activity with result
        // 200, the same request code the list fragment used in startActivityForResult, so its
        // onActivityResult sees requestCode equal to resultCode and refreshes.
        if(isCreated.equals("COURSE")) {
            isCreated = "";
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if(isCreated.equals("DASH")) {
            Intent resultIntent = new Intent();
            getActivity().setResult(200, resultIntent);
            getActivity().finish();
        }
    }

    public void onPause() {
        super.onPause();
        // Cleared on pause and set again in onResume, so the flag is true only while this screen
        // is in the foreground.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Static fields keep whatever they reference reachable, so clearing them here stops the
        // activity and its dialogs from outliving this view.
        mActivity = null;
        mProgressDialog = null;
        alert = null;
        super.onDestroyView();
    }
}
