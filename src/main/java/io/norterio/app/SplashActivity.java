package io.norterio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import com.facebook.FacebookSdk;

/**
 * The app's launch activity. It creates the controller, decides on each start whether the saved
 * token signs the user in, and opens MainActivity after the splash; when a screen forced the
 * login it shows LoginFragment instead.
 */
public class SplashActivity extends app_activity_for_bg {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginManager, which the screens call, needs the SDK initialised first.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The controller's HTTP calls run on the main thread.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        if (controller.getInstance() == null)
            controller.createInstance(this);
        setContentView(R.layout.activity_splash);

        controller c = controller.getInstance();
        if (c.force_registration) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_container, new LoginFragment()).commit();
            return;
        }
        c.user_authenticated = false;
        String token = PrefUtils.getToken(this, "__TOKEN__");
        if (token != null) {
            c.signIn(token);
            if (!c.checkToken()) {
                PrefUtils.delToken(this, "__TOKEN__");
                c.user_authenticated = false;
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, getIntent().getBooleanExtra("skipSplashScreen", false) ? 0 : 1500);
    }

    /**
     * A signed-in user goes back to the MainActivity already in the task, if any, since its
     * onDestroy would sign a newer one out; a guest gets a new task.
     */
    void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (controller.getInstance().user_authenticated)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the login screen leaves the user a guest.
        controller.getInstance().force_registration = false;
        super.onBackPressed();
    }
}
