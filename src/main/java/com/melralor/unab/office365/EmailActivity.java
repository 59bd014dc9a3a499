/*
 * Chooses how to reach the email list from the state of the AuthenticationManager singleton. It
 * loads the list when the session is valid and the extras carry "key". It exchanges an AppAuth
 * authorization response found in the intent, with this activity as the callback. It asks the user
 * to sign in when there is no access token, or refreshes when a token exists but the session is
 * not valid, and otherwise closes. A successful token exchange loads the list with "key" set to
 * "dashStudent", and removeModel disconnects and clears the shared Office365 models.
 */
package com.melralor.unab.office365;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.office365.model.Office365Model;
import com.melralor.unab.office365.network.PendingRequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

public class EmailActivity extends FragmentActivityMelralor implements AuthorizationService.TokenResponseCallback {

    /**
     * Static, so it holds the action bar of the most recently created instance of this activity.
     */
    public static ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.office365_list_title);
        // Registers this activity with the authentication manager before any of the branches below
        // call into it.
        AuthenticationManager.getInstance().setContextActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Order matters: the authorization-response check comes before the null-token check, so an
        // intent returning from sign-in is exchanged rather than prompting for sign-in again.
        if (AuthenticationManager.getInstance().hasValidSession() && bundle.containsKey("key")) {
            loadFragmentList(bundle);
        } else if (getIntent().hasExtra("net.openid.appauth.AuthorizationResponse")) {
            AuthenticationManager.getInstance().processAuthorizationCode(getIntent(), this);
        } else if (AuthenticationManager.getInstance().getAccessToken() == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(EmailActivity.this);
            alert.setCancelable(false);
            alert.setMessage(R.string.office365_error_no_token);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK starts the sign-in flow and closes this activity. The dialog cannot be
                    // dismissed without a choice because it is not cancelable.
                    AuthenticationManager.getInstance().startAuthenticationFlow();
                    finish();
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alert.show();
        } else if (!AuthenticationManager.getInstance().hasValidSession() && AuthenticationManager.getInstance().getAccessToken() != null) {
            AuthenticationManager.getInstance().refreshToken();
            loadFragmentList(bundle);

        } else {
            finish();
        }
    }

    /**
     * Replaces whatever sits in main_container with a new list fragment that takes the bundle as
     * its arguments. It is not added to the back stack, and executePendingTransactions runs the
     * commit at once so the fragment is in place when this returns.
     */
    private void loadFragmentList(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EmailListFragment newFragment = new EmailListFragment();
        newFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, newFragment);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onTokenRequestCompleted(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {
        // On success the list is opened with "key" set to "dashStudent". On failure the error text
        // is shown as a toast. If both arguments are null, nothing happens.
        if (response != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key", "dashStudent");
            loadFragmentList(bundle);
        } else if (ex != null) {
            Toast.makeText(this, "Error: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back from a message being written asks before dropping it.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof EmailReplyFragment) {
            ((EmailReplyFragment) current).showDiscardMessageAlert();
        } else if (current instanceof EmailNewFragment) {
            ((EmailNewFragment) current).showDiscardMessageAlert();
        } else {
            // Any other fragment, or an empty container, gets the default back handling.
            super.onBackPressed();
        }
    }

    @Override
    protected void addToRemove() {
        // Adds this class to the inherited activities list only if it is not there yet, so
        // repeated calls leave a single entry.
        if(!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        // Disconnects authentication first, then clears the shared email model and the
        // pending-request manager.
        AuthenticationManager.getInstance().disconnect();
        Office365Model.getInstance().removeModel();
        PendingRequestManager.getInstance().removeModel();
    }
}
