/*
 * Dialog for one nudge, looked up by its notificationId argument in the nud category of the
 * notification store. The OK button marks it read; when the nudge carries an androidUrl, a second
 * button hands a NotificationVO built from the nudge to NudgeActions and then marks it read too.
 */
package com.melralor.unab.nudges;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.notification.model.NotificationVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import org.json.JSONObject;

/**
 * Shows a nudge (a notification of category "nud") with arguments notificationId and nudgeId;
 * closing it marks the nudge read, and its action opens the screen its androidUrl names.
 */
public class NudgeDetailDialogFragment extends DialogFragment {

    public static final String CATEGORY = "nud";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set and hold a notificationId; an id not in the store yields an empty
        // object, so the default title and an empty message are shown.
        final String notificationId = getArguments().getString("notificationId");
        final JSONObject nudge = NotificationCoreModel.getInstance().getNotification(CATEGORY, notificationId);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(nudge.optString("title", getString(R.string.nudge_title)))
                .setMessage(nudge.optString("description", ""))
                .setPositiveButton(R.string.ok, (dialog, which) -> NotificationCore.markRead(CATEGORY, null, notificationId));
        // Only the two button handlers call markRead, so dismissing the dialog any other way
        // leaves the nudge unread.
        if (!nudge.optString("androidUrl").isEmpty()) {
            builder.setNegativeButton(R.string.nudge_go, (dialog, which) -> {
                NotificationVO vo = new NotificationVO();
                vo.setId(notificationId);
                vo.setCategoryId(CATEGORY);
                vo.setTitle(nudge.optString("title"));
                vo.setDescription(nudge.optString("description"));
                vo.setgTag(nudge.optString("gTag"));
                NudgeActions actions = new NudgeActions(requireActivity(), Uri.parse(nudge.optString("androidUrl")));
                actions.setNudge(vo);
                actions.load();
                NotificationCore.markRead(CATEGORY, null, notificationId);
            });
        }
        return builder.create();
    }
}
