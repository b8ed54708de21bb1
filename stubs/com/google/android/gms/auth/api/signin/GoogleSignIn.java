// Stand-in for Google Sign-In (play-services-auth, not on the classpath here): a plain sign-in
// that checks nothing. The sign-in Intent (action com.google.android.gms.auth.GOOGLE_SIGN_IN) is
// handled by nothing; the caller is handed back a result Intent whose String extras "id", "email",
// "displayName" and optional "idToken" describe the account, and getSignedInAccountFromIntent signs
// that account in (generating an id token when none is given). No data, or no "id", fails with
// ApiException status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.GoogleAccounts;

import java.util.UUID;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) {
            idToken = "idtoken-" + UUID.randomUUID();
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName"), idToken);
        synchronized (GoogleAccounts.byIdToken) {
            GoogleAccounts.byIdToken.put(idToken, account);
        }
        return Tasks.forResult(account);
    }
}
