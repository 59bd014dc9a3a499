package com.melralor.unab.nudges;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import org.json.JSONObject;

/**
 * Shows a nudge (a notification of category "nud") with arguments notificationId and nudgeId;
 * closing it marks the nudge read.
 */
public class NudgeDetailDialogFragment extends DialogFragment {

    public static final String CATEGORY = "nud";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String notificationId = getArguments().getString("notificationId");
        JSONObject nudge = NotificationCoreModel.getInstance().getNotification(CATEGORY, notificationId);
        return new AlertDialog.Builder(requireContext())
                .setTitle(nudge.optString("title", getString(R.string.nudge_title)))
                .setMessage(nudge.optString("description", ""))
                .setPositiveButton(R.string.ok, (dialog, which) -> NotificationCore.markRead(CATEGORY, null, notificationId))
                .create();
    }
}
