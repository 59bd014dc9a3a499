package com.melralor.unab.entrepreneurmessagesnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment nuevo mensaje
 */
public class MessageNewFragment extends FragmentMelralor {

    /**
     * The screen name constant, the views and the dialogs below are configured in onCreateView;
     * alert and mProgressDialog are static, so each new view replaces the previous instances.
     */
    private static final String SCREEN_NAME = "CONVERSATION NEW";

    /* View principal del fragmento nuevo mensaje */
    private View view;
    private TextView mParticipantsName;
    /**
     * Recipients keyed by Integer, read from the "participant" argument. When arguments are
     * present, getParticipantsName iterates this map, so that entry must be supplied with them.
     */
    private HashMap<Integer, ParticipantVO> participants;
    /* El curso seleccionado */
    private CourseVO course;
    /* Array de participantes */
    private JSONArray participantsArray;
    /* Mensaje */
    private EditText mMessage;
    /* Listener que muestra los participantes seleccionados */
    private View.OnClickListener loadParticipants = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            HashMap<String, Object> content = new HashMap<String, Object>();
            // The selected-list screen reads this map back under the "user" key, so the two key
            // names must stay in step.
            content.put("user", participants);
            bundle.putSerializable("com.melralor.unab.content", content);

            MessageRecipantSelectedListFragment participantListFragment = new MessageRecipantSelectedListFragment();
            participantListFragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.main_container, participantListFragment);
            fragmentTransaction.addToBackStack("SELECTED PARTICIPANT");
            fragmentTransaction.commit();
            // Runs the committed replace now instead of on a later main-loop pass, so the list
            // screen is in place when onClick returns.
            fragmentManager.executePendingTransactions();
        }
    };
    /* Alert dialogo generico */
    public static AlertDialog.Builder alert;
    /* Progress dialog de envio */
    public static ProgressDialog mProgressDialog;
    /**
     * Set from "NEW_MESSAGE_FROM". When non-null, sendMessage sends only for the value
     * "fromEntreprenuar".
     */
    String newMessageFrom;
    /* Fragment con la lista de mensajes */
    MessageListFragment messageListFragment;
    private CoordinatorCiadeVO coordinator; // Solo tiene valor cuando el mensaje va dirigido al
    // coordinador CIADE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asigna el layout para esta actividad
        view = inflater.inflate(R.layout.message_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Obtiene referencia a la actionBar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.message_new_title_text_view);
        // Remueve el subtitulo del actionBar
        actionBar.setSubtitle(null);
        // Nombre de la pantalla para accesibilidad
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.message_new_title_text_view);

        // Arguments carry a HashMap under "com.melralor.unab.content". Without arguments, no
        // recipients, course or coordinator are loaded and the name label gets no listener.
        Bundle bundle = getArguments();
        HashMap<String, Object> contenidoOrigen;
        if (bundle != null) {
            contenidoOrigen = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            if (contenidoOrigen.containsKey("course")) {
                course = (CourseVO) contenidoOrigen.get("course");
            }
            if (contenidoOrigen.containsKey("participant")) {
                participants = (HashMap<Integer, ParticipantVO>) contenidoOrigen.get("participant");
            }
            mParticipantsName = (TextView) view.findViewById(R.id.message_new_participants);
            // Besides returning the label text, this call fills participantsArray, which
            // sendMessage places under "messageTo". It must run before any send.
            mParticipantsName.setText(getParticipantsName());
            // With a CIADE coordinator as recipient the list is fixed, so tapping the names does
            // nothing.
            if (contenidoOrigen.containsKey("COORDINATOR")) {
                coordinator = (CoordinatorCiadeVO) contenidoOrigen.get("COORDINATOR");
                mParticipantsName.setClickable(false);
                mParticipantsName.setOnClickListener(null);
            } else {
                mParticipantsName.setOnClickListener(loadParticipants);
            }
            if (contenidoOrigen.containsKey("NEW_MESSAGE_FROM")) {
                newMessageFrom = (String) contenidoOrigen.get("NEW_MESSAGE_FROM");
            }
        }
        final String ok = this.getString(R.string.ok);
        final String sendingText = this.getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        TextView mCourseNameTextView = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView mCodeTextView = (TextView) view.findViewById(R.id.message_new_code_text_view);
        View mContainerCourse = view.findViewById(R.id.message_new_course_container);
        mContainerCourse.setVisibility(View.GONE);

        /* Creacion progress dialog */
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingText);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        /* Alert dialogo */
        alert = new AlertDialog.Builder(getActivity());
        // The null listener means the OK button only dismisses. showAlert uses whichever builder
        // the latest onCreateView stored.
        alert.setPositiveButton(ok, null);
        alert.setCancelable(false);

        // Este fragmento agrega un boton en la actionbar
        // Por lo tanto, llamar este metodo para noitificarlo
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything FragmentMelralor does with screenName during
        // that call already sees this screen's name.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared menu_messages menu is reused. Removing these three items leaves the send item
        // handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_messages, menu);
        // Remueve los items de nuevo mensaje, refrescar y seleccionar participantes
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_participant_select);
    }

    /**
     * Atiende el click del boton enviar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.menu_messages_send:
                // Se oculta el teclado.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the alert shown for an empty
                // message.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendMessage();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Metodo para enviar el mensaje
     */
    private void sendMessage() {
        // The text is trimmed, so input of only spaces counts as empty and shows the error instead
        // of sending.
        String messageText = mMessage.getText().toString().trim();
        if (messageText.length() > 0) {
            // Armo el hash map con los valores que enviare mas el array de partificants
            HashMap<String, Object> content = new HashMap<String, Object>();

            // Lleno el array de participants con los destinatarios
            JSONObject messageTo = new JSONObject();
            try {
                // participantsArray holds one object per recipient with roster_username, roster_id
                // and roster_name.
                messageTo.put("messageTo", participantsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The preferences file is named after the package. Missing keys are sent as null,
            // except userTokens, which falls back to "NOMOODLE".
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            /* Usuario Id, valor que es enviado en cada peticion */
            content.put("userId", sharedPref.getString("userId", null));
            /* Numero Cuenta */
            content.put("userNC", sharedPref.getString("userNC", null));
            /* Perfil del usuario */
            content.put("roleId", sharedPref.getString("profile", null));
            /* Nombre del usuario */
            content.put("userFullName", sharedPref.getString("name", null));
            /* Lenguaje */
            content.put("lang", "es");
            /* Lista de tokens del usuario */
            content.put("userTokens", sharedPref.getString("userTokens", "NOMOODLE"));

            // Agrego el mensaje al content
            content.put("messageText", messageText);
            // Agrego los destinatarios
            content.put("messageRecipients", messageTo);
            // Agrego el invoked
            content.put("invoked", "new_message");

            content.put("courseIdMoodle", "0");
            // course is only set when the arguments carried "course".
            content.put("messageSource", course != null ? course.getTypeId() : null);

            // El valor de la variable profile procede de las preferencias de usuario.
            String profile = sharedPref.getString("profile", "0");
            // Los valores del rol son capturados desde el enum Role.
            // Se lee el tipo de usuario segun el rol; el valor no se agrega al content.
            if (sharedPref.getString("userType", "").isEmpty()) {
                // si es estudiante
                if (Role.PROFILE_STUDENT.getRole().equals(profile)) {
                    sharedPref.getString("studentUserType", "");
                } else // si es profesor
                    if (Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
                        sharedPref.getString("professorUserType", "");
                    }
            }
            // Ejecuta la tarea para enviar el mensaje
            MessageTask task = new MessageTask(getActivity());
            task.setFragment(this);
            task.setMessageListFragment(getMessageListFragment());
            task.setCoordinator(coordinator);
            // A null newMessageFrom sends as NEW_MESSAGE. Both branches use the same client name,
            // "entreprenurMessageNewClient".
            if (newMessageFrom != null) {
                if (newMessageFrom.equals("fromEntreprenuar")) {
                    task.executeTask(Action.NEW_MESSAGE_ENT, "entreprenurMessageNewClient", content);
                }
            } else {
                task.executeTask(Action.NEW_MESSAGE, "entreprenurMessageNewClient", content);
            }
        } else {
            // Muestro un mensaje alerta indicando que el contenido del
            // mensaje no puede ser vacio
            showAlert(getString(R.string.message_error_empty_detail));
        }
    }

    /**
     * Builds the comma-separated recipient label and, as a side effect, replaces
     * participantsArray.
     */
    private String getParticipantsName() {
        participantsArray = new JSONArray();
        String participantsName = "";
        for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) {
            JSONObject participant = new JSONObject();
            try {
                participant.put("roster_username", entry.getValue().getUsername());
                participant.put("roster_id", entry.getValue().getId());
                participant.put("roster_name", entry.getValue().getName());
                participantsArray.put(participant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Order follows HashMap iteration, not the order in which recipients were selected.
            participantsName = participantsName + entry.getValue().getName() + ", ";
        }
        // Drops the trailing ", ". Example: "Ana" and "Luis" give "Ana, Luis, ", which returns as
        // "Ana, Luis".
        return participantsName.substring(0, participantsName.length() - 2);
    }

    /**
     * Metodo que se encarga de mostrar un AlertDialog
     *
     * @param message El mensaje del caja de dialogo
     */
    public void showAlert(String message) {
        // Agrega la texto
        alert.setMessage(message);
        alert.show();
    }

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public void setMessageListFragment(MessageListFragment messageListFragment) {
        this.messageListFragment = messageListFragment;
    }
}
