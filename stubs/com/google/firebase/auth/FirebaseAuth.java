// Stand-in for Firebase Authentication (not served here): a plain sign-in that checks nothing.
// signInWithCredential signs in the Google account whose id token the credential carries (the
// account GoogleSignIn.getSignedInAccountFromIntent handed out): uid = the Google account id. An
// id token it has not seen signs in a user whose uid is that token. The signed-in user lasts for
// the JVM, until signOut().
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.GoogleAccounts;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // null when signed out
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account;
        synchronized (GoogleAccounts.byIdToken) {
            account = GoogleAccounts.byIdToken.get(credential.idToken);
        }
        if (account == null) {
            currentUser = new FirebaseUser(credential.idToken, null, null);
        } else {
            currentUser = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail());
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
