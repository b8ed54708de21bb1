// Stand-in helper (no real counterpart): the Google accounts the Google sign-in stand-in has
// handed out, by id token, so that the Firebase Auth stand-in can turn a credential back into its
// account.
package com.google.firebase.standin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAccounts {

    // Guarded by itself
    public static final Map<String, GoogleSignInAccount> byIdToken = new HashMap<String, GoogleSignInAccount>();

    private GoogleAccounts() {
    }
}
