/*
 * Shows the intro layout and closes when its Done button is pressed, returning to whatever screen
 * is below it. Nothing is stored to mark the intro as seen.
 */
package glance.mc.yonydeveloper.android_intern_app.Intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import glance.mc.yonydeveloper.android_intern_app.R;

// Tutorial of the app's parts. Done closes it.
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        Button doneButton = findViewById(R.id.introDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
