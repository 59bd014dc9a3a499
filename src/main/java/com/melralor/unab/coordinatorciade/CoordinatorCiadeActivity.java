/*
 * Opens the coordinator screen by choosing its first fragment from the programs saved in shared
 * preferences. Later, it turns a returned coordinator and conversation id into a message detail
 * screen. onCreate counts the saved programs whose current period equals their start year. More
 * than one match shows a program list to choose from, while zero or one goes to the coordinator
 * list, with the matched campus and program passed on in the intent extras. A static context
 * refers to the live instance until that instance is destroyed, and onActivityResult opens
 * MessageActivity when the returned extras carry both a coordinator and a conversation id.
 */
package com.melralor.unab.coordinatorciade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesModel;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeModel;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.programsummary.ProgramSummaryListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Activity class for CoordinatorCiade List
 */
public class CoordinatorCiadeActivity extends FragmentActivityMelralor {

    /**
     * Static reference to the latest instance; set in onCreate and cleared in onDestroy only by
     * the instance it still points to.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        // On recreation the fragment manager restores the existing fragment
        if (savedInstanceState != null)
            return;
        Bundle extras = getIntent().getExtras();
        Fragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();

        // Obtiene las carreras
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


        // Starts at 1 so that, if reading the saved program list throws before the count is
        // replaced, the else branch below shows the coordinator list.
        int totalProgramInPeriodo = 1;

        try {

            List<String[]> programList = new ArrayList<>();

            JSONArray programJsonArray = new JSONArray(user.getString("programList", ""));
            // Count of all saved programs; after the loop it is replaced by the count of matching
            // ones, so an empty array leaves 0 and also leads to the coordinator list.
            totalProgramInPeriodo = programJsonArray.length();

            // Si hay programas se procede
            if (totalProgramInPeriodo > 0) {

                for (int x = 0; x < totalProgramInPeriodo; x++) {

                    JSONObject objectProgram = programJsonArray.getJSONObject(x);

                    // Keeps only programs whose current period equals their start year; for
                    // example, three saved programs with two matches leave two entries.
                    if (objectProgram.getString("actualPeriod").equals(objectProgram.getString("programStartYear"))) {

                        //agrega el programID y programName al array
                        String programName = objectProgram.getString("programName");
                        String programId = objectProgram.getString("programId");
                        String programCampus = objectProgram.getString("campus_code");

                        programList.add(new String[]{programName, programId, programCampus});
                        // Overwritten on each match, so with several matches the campus of the
                        // last one is kept.
                        extras.putString("CAMPUS",programCampus);

                    }

                }

                // Se añade el programa
                if (programList.size() == 1) {
                    // The one-entry list is passed only when the choice is already made; with
                    // several matches the program list fragment lets the user choose.
                    extras.putSerializable("PROGRAM_LIST", (Serializable) programList);
                }

                totalProgramInPeriodo = programList.size();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Two or more matches need a choice first; zero or one go straight to the coordinator
        // list, which reads CAMPUS from these extras when present.
        if (totalProgramInPeriodo > 1) {

            // Se muestra la lista de programas para que pueda escogerse uno
            fragment = new ProgramSummaryListFragment();
            extras.putString("type", "coordinator");
            fragment.setArguments(extras);
            fragTransaction.add(R.id.main_container, fragment);
        } else {

            // Se muestra la lista de los coordinadores
            fragment = new CoordinatorCiadeListFragment();
            fragment.setArguments(extras);
            fragTransaction.add(R.id.main_container, fragment);
        }

        fragTransaction.commit();
        // Runs the add at once so the fragment exists before onCreate returns.
        fm.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // while it still points to this one.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {

        // Registers this class once and skips duplicates.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        // Clears the coordinator list and appointment date singletons together.
        CoordinatorCiadeModel.getInstance().removeModel();
        AppointmentDatesModel.getInstance().removeModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results whose result code equals the request code.
        if (requestCode == resultCode) {
            Bundle extras = data.getExtras();
            if ((extras != null) && extras.containsKey("coordinator") && extras.containsKey("conversationId")) {

                CoordinatorCiadeVO coordinator = (CoordinatorCiadeVO) extras.get("coordinator");
                String idConversation = extras.getString("conversationId");

                MessageVO message = new MessageVO();
                message.setId(idConversation);
                message.setFromUser(coordinator.getCoordinatorName());

                // CIADE and BNA coordinators are shown under the MOOCOM message source; any other
                // type is used as the source unchanged.
                if (coordinator.getType().equals("CIADE") || coordinator.getType().equals("BNA")) {
                    message.setMessageSource("MOOCOM");
                } else {
                    message.setMessageSource(coordinator.getType());
                }

                HashMap<String, Object> content = new HashMap<>();
                content.put("type", MessageConstants.TYPE.DETAIL);

                Intent msgIntent = new Intent(this, MessageActivity.class);

                // The coordinator's user id goes under key, next to the built message and a
                // content map whose type asks MessageActivity for the detail view.
                msgIntent.putExtra("key", coordinator.getUserId());
                msgIntent.putExtra("isDetailUpdate", true);
                msgIntent.putExtra("message", message);
                msgIntent.putExtra("com.melralor.unab.content", content);

                startActivity(msgIntent);
            }
        }

    }
}
