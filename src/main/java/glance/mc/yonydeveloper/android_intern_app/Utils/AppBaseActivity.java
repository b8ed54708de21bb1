/*
 * Wraps each subclass screen in one navigation drawer and turns drawer picks into screen starts. A
 * subclass passes its layout id to setContentView, which builds the drawer around that layout.
 * Until then drawerLayout is null, which is why both handlers check it. The invite pick depends on
 * isRaffle, which a subclass sets through setIsRaffle. As a MenuItem.OnMenuItemClickListener,
 * onMenuItemClick can also be attached to menu items directly.
 */
package glance.mc.yonydeveloper.android_intern_app.Utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import glance.mc.yonydeveloper.android_intern_app.AppInvite.AppInviteActivity;
import glance.mc.yonydeveloper.android_intern_app.Calendar.CalendarActivity;
import glance.mc.yonydeveloper.android_intern_app.ExtraLinks.FeaturedActivity;
import glance.mc.yonydeveloper.android_intern_app.Feed.FeedActivity;
import glance.mc.yonydeveloper.android_intern_app.Home.Home;
import glance.mc.yonydeveloper.android_intern_app.Quadrangle.QuadrangleActivity;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Settings.SettingsActivity;

/**
 * Base of the drawer screens. setContentView puts the screen's layout inside the drawer, the
 * action bar's home button opens it, and every drawer selection goes to onMenuItemClick.
 */
public class AppBaseActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    // Index 6 of the drawer menu is the invite item
    protected static final int INVITE_ITEM = 6;
    /**
     * Null until setContentView(int) runs; nothing else assigns it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Starts false, so the invite pick sends a plain invitation until a subclass calls
     * setIsRaffle(true).
     */
    private boolean isRaffle = false;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent because it becomes the window's root view.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.app_base, null);
        FrameLayout content = drawerLayout.findViewById(R.id.content_frame);
        // Passing true adds the screen's layout into the content frame, so the screen's own views
        // sit inside the drawer.
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        super.setContentView(drawerLayout);

        NavigationView navigationView = drawerLayout.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // NavigationView shows the item as selected only when this returns true, that is,
                // only when a screen was started.
                return onMenuItemClick(item);
            }
        });
        // Inviting friends needs a signed-in student
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // The item is looked up by position, so the menu must keep the invite item at that
            // index. The check runs only when the layout is set, so signing in or out later has no
            // effect until a screen sets its content again.
            navigationView.getMenu().getItem(INVITE_ITEM).setVisible(false);
        }
        if (getSupportActionBar() != null) {
            // The home button shows the drawer (hamburger) icon
            getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));
            // Without this the home button would not show, and onOptionsItemSelected would never
            // receive android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setIsRaffle(boolean isRaffle) {
        this.isRaffle = isRaffle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens the drawer
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The drawer is closed before the next screen starts, so it is shut when the user comes
        // back.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.nav_home) {
            intent = new Intent(this, Home.class);
            // Combined with SINGLE_TOP, CLEAR_TOP returns to an existing Home by removing the
            // screens above it, instead of stacking a new Home.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (id == R.id.nav_feed) {
            intent = new Intent(this, FeedActivity.class);
        } else if (id == R.id.nav_quadrangle) {
            intent = new Intent(this, QuadrangleActivity.class);
        } else if (id == R.id.nav_calendar) {
            intent = new Intent(this, CalendarActivity.class);
        } else if (id == R.id.nav_featured) {
            intent = new Intent(this, FeaturedActivity.class);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.nav_invite) {
            if (isRaffle) {
                intent = new Intent(this, AppInviteActivity.class);
            } else {
                // A plain app invitation while no raffle is running
                intent = new AppInviteInvitation.IntentBuilder("Invite Friends")
                        .setMessage("Try the campus app!")
                        .build();
            }
        }
        // Ids without a branch above leave intent null, so the click is reported as not handled.
        if (intent == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }
}
