/*
 * Runs three steps in sequence: the Google sign-in screen, FirebaseAuth, and a Volley GET to the
 * wallet server. onCreate builds the clients and sets the buttons for the current Firebase user.
 * The sign-in result then flows through onActivityResult, firebaseSignIn and fetchStudentCard, and
 * both the card answer and a card error end in backToHome. Both stored values live in the default
 * shared preferences.
 */
package glance.mc.yonydeveloper.android_intern_app.ProfileActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import glance.mc.yonydeveloper.android_intern_app.Home.Home;
import glance.mc.yonydeveloper.android_intern_app.R;

/**
 * Shows who is signed in, or a sign-in button. Google sign-in signs the student into FirebaseAuth,
 * then the Google token is saved as "googleToken" and the student card from the wallet server as
 * "studentCard". Sign-out clears both. Once either is done, a fresh Home takes over.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code that ties the sign-in screen's result back to onActivityResult, which ignores
     * results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private GoogleSignInClient googleSignInClient;
    private SharedPreferences preferences;
    private TextView profileName;
    private Button signInButton;
    private Button signOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        mAuth = FirebaseAuth.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Asks for an ID token as well as the email, since firebaseSignIn turns that token into a
        // Firebase credential and fetchStudentCard sends it as the bearer token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        profileName = findViewById(R.id.profileName);
        signInButton = findViewById(R.id.signInButton);
        signOutButton = findViewById(R.id.signOutButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase and the Google client keep separate sessions, so both are signed out.
                mAuth.signOut();
                googleSignInClient.signOut();
                // commit writes synchronously, so the cleared values are already stored when
                // backToHome starts the next Home.
                preferences.edit().remove("googleToken").remove("studentCard").commit();
                updateUI(null);
                backToHome();
            }
        });
        updateUI(mAuth.getCurrentUser());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // The task fails when the sign-in screen is cancelled or the Google sign-in fails. Either
        // way only a toast appears, and the buttons stay as they were.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    firebaseSignIn(task.getResult());
                } else {
                    Toast.makeText(ProfileActivity.this, "Sign-in failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void firebaseSignIn(final GoogleSignInAccount account) {
        // The Google ID token becomes a Firebase credential, with null passed for the access
        // token.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(ProfileActivity.this, "Sign-in failed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The token is committed before the card request goes out, and the same
                        // token is sent as that request's bearer header.
                        preferences.edit().putString("googleToken", account.getIdToken()).commit();
                        // The request runs in the background, so updateUI below shows the new user
                        // until the answer or the error leads to backToHome.
                        fetchStudentCard(account.getIdToken());
                        updateUI(task.getResult().getUser());
                    }
                });
    }

    // The student card (with SPRIDEN_PIDM for the profile picture) comes from the wallet server
    private void fetchStudentCard(final String googleToken) {
        // A new queue is built on each call, and the request is sent once it is added at the end.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest cardRequest = new JsonObjectRequest(Request.Method.GET,
                "https://wallet.example/wallet/user/studentcard_json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole JSON answer is stored as one string and committed before the
                        // screen is left.
                        preferences.edit().putString("studentCard", response.toString()).commit();
                        backToHome();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed card request still leaves the screen. The token stays stored and no new
                // card is saved.
                backToHome();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParams = new HashMap<>();
                headerParams.put("Authorization", "Bearer " + googleToken);
                return headerParams;
            }
        };
        queue.add(cardRequest);
    }

    // Home reads the sign-in state when it is created, so a fresh Home takes over
    private void backToHome() {
        // CLEAR_TOP removes any screens above an existing Home in the task. finish then removes
        // this screen as well.
        startActivity(new Intent(this, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * With a null user, only the sign-in button shows. Otherwise the name and email show, together
     * with only the sign-out button.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            profileName.setText("Signed in as " + user.getDisplayName() + "\n" + user.getEmail());
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            profileName.setText("Not signed in");
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
        }
    }
}
