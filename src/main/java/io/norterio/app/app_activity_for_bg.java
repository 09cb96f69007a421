package io.norterio.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class app_activity_for_bg extends AppCompatActivity {
}
