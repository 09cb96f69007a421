/*
 * Hosts the main screen: a three-tab bottom bar that swaps the playlist, play and profile
 * fragments into one container. On every create and resume it checks the shared controller's
 * token. If that check fails, it finishes and relaunches the app's launch activity. Choosing a tab
 * starts controller requests and broadcasts "show-spinner" locally, so the shown fragment can lock
 * itself until its data event arrives. The controller's user_authenticated flag decides where back
 * goes and whether the playlist and profile tabs open.
 */
package io.norterio.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.facebook.login.LoginManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarFragment;
import com.roughike.bottombar.OnTabSelectedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends app_activity_for_bg implements VideoSearchFragment.OnFragmentInteractionListener, LoginFragment.OnFragmentInteractionListener, FavsFragment.OnFragmentInteractionListener {
    private CoordinatorLayout coordinatorLayout;
    /**
     * Public so hosted fragments can move the selection; ProfileFragment.selectNextTab reads the
     * current position and selects a neighbour.
     */
    public BottomBar bottomBar;
    @Override
    public void onBackPressed() {
        // Signed-out users get normal back handling. Signed-in users are sent to the home screen
        // in a new task instead, so back does not finish this activity.
        if (controller.getInstance().user_authenticated==false)
        super.onBackPressed();
        else
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        // Clearing the flag here means the next MainActivity starts out treating the user as
        // signed out; a recreation for a configuration change, such as a rotation, keeps it.
        if (controller.getInstance() != null && !isChangingConfigurations())
        controller.getInstance().user_authenticated=false;
    }
    /**
     * Returns true when there is no controller instance or its token check fails. In that case it
     * finishes this activity and starts the package's launch intent with CLEAR_TOP, so callers
     * must skip any further setup. Otherwise it returns false and does nothing.
     */
    boolean checkRestart()
    {
        if (controller.getInstance()==null || !controller.getInstance().checkToken()) {
            this.finish();
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
            return true;
        }
        else
            return false;
    }
    @Override
    public void onResume()
    {
        // The result is ignored here: on failure the activity is already finishing and the
        // relaunch has been started, and super.onResume still runs.
        checkRestart();
        super.onResume();
    }
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // When a restart was triggered, no layout is set and no tabs, listeners or fonts are
        // configured.
        if (!checkRestart())
        {
            setContentView(R.layout.activity_main);
            // Allocate Views
            bottomBar = BottomBar.attach(this, savedInstanceState);
            bottomBar.noTabletGoodness();
            // The order given to setFragmentItems fixes the tab positions: 0 is the playlist, 1 is
            // play and 2 is the profile. The listener's switch and the signed-out check below
            // depend on that order.
            BottomBarFragment favs = new BottomBarFragment(FavsFragment.newInstance("Playlist"), R.drawable.ic_play_list_icon2x, "PLAYLIST");
            BottomBarFragment search = new BottomBarFragment(VideoSearchFragment.newInstance("Play"), R.drawable.ic_action_play_ico_2x, "PLAY");
            BottomBarFragment profile = new BottomBarFragment(ProfileFragment.newInstance("Profile"), R.drawable.ic_action_profile_icon_2x, "PROFILE");

            bottomBar.setFragmentItems(getSupportFragmentManager(), R.id.fragmentContainer, favs,
                    search, profile);
            bottomBar.getBar().setBackgroundColor(getResources().getColor(android.R.color.black));
            bottomBar.getBar().setPadding(0,0,0,0);
            bottomBar.selectTabAtPosition(1,false); // PLAY CENTER is the default view
            // The flag lives on the controller, so the random track request runs once for the
            // controller's lifetime rather than on every onCreate.
            if (!controller.getInstance().startup_video_search) { // random video search to init
                controller.getInstance().startup_video_search = true;
                controller.getInstance().Yalp_get_random_tracks(false);
            }

            // Attached after the initial selectTabAtPosition(1,false), so that first selection
            // never reaches this listener.
            bottomBar.setOnItemSelectedListener(new OnTabSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Signed-out users are held on tab 1. Choosing 0 or 2 snaps back and
                    // relaunches into the login/registration screen with the Facebook session
                    // cleared, and the switch below is skipped.
                    if (controller.getInstance().user_authenticated == false) { // check login
                        if (position == 1)
                            bottomBar.selectTabAtPosition(1, false);
                        else {
                            bottomBar.selectTabAtPosition(1, false);

                            // force the login / registration screen
                            controller.getInstance().force_registration = true;
                            controller.getInstance().force_login_text = "Please login or create account to manage your playlist and profile.";

                            // facebook signout
                            LoginManager.getInstance().logOut();

                            // reset
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(i);
                            return;
                        }
                    }
                    switch (position) {
                        case 0:
                            // The flag is kept on the controller as well as broadcast, so a
                            // fragment that builds its view after the broadcast can still show its
                            // lock; ProfileFragment does this with its own flag in onCreateView.
                            controller.getInstance().playlist_locking_overlay_visible = true;
                            // show spinner on favorites / playlist
                            Intent intent = new Intent("show-spinner");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            controller.getInstance().Yalp_get_playlist();
                            break;
                        case 1:
                            break;
                        case 2:
                            // Show profile / options
                            controller.getInstance().profile_locking_overlay_visible = true;
                            // show spinner
                            Intent intent2 = new Intent("show-spinner");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                            // Both answers reach ProfileFragment's receiver. It hides the spinner
                            // when a profile arrives with countries already loaded, or when the
                            // countries event comes in.
                            controller.getInstance().Yalp_get_user_profile();
                            controller.getInstance().Yalp_get_countries();
                            break;
                    }
                }
            });

            // Relax StrictMode so HTTP calls may run on the main thread
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    // Any failure in these reflective steps, such as a missing class or field, is
                    // caught and ignored, leaving the current thread policy in place.
                    Class<?> strictModeClass = Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
                    Class<?> threadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
                    Field laxField = threadPolicyClass.getField("LAX");
                    Method setThreadPolicyMethod = strictModeClass.getMethod("setThreadPolicy", threadPolicyClass);
                    // setThreadPolicy is static, so the receiver argument is ignored; LAX is a
                    // static field, hence get(null).
                    setThreadPolicyMethod.invoke(strictModeClass, laxField.get(null));
                } catch (Exception ignored) {
                }
            }
            // Init font
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/sf_regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );

        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through Calligraphy, so the default font
        // configured in onCreate is applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    // UI event callers
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * A public method taking one View matches the signature an android:onClick layout attribute
     * needs; its body is empty.
     */
    public void restTestClick (View v)
    {
    }

}
