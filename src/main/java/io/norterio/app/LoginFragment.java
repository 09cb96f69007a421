/*
 * Lets the user log in or create an account. Both buttons pass the typed email and password to
 * controller.Yalp_login, differing only in the create-account flag. The controller answers with
 * "login-event". The receiver shows an error extra in the message view, or clears
 * force_registration and has the hosting SplashActivity open the main screen. The message view
 * starts with controller's force_login_text.
 */
package io.norterio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Login and account creation with email and password, shown by SplashActivity.
 */
public class LoginFragment extends Fragment {
    private TextView message;
    private EditText email;
    private EditText password;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The user stays on this screen to try again, and force_registration stays set.
            if (intent.hasExtra("error")) {
                message.setText(intent.getStringExtra("error"));
                return;
            }
            // Cleared first because SplashActivity shows this fragment again on any start while
            // the flag is set.
            controller.getInstance().force_registration = false;
            ((SplashActivity) getActivity()).openMain();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myInflatedView = inflater.inflate(R.layout.fragment_login, container, false);
        message = (TextView) myInflatedView.findViewById(R.id.login_message);
        message.setText(controller.getInstance().force_login_text);
        email = (EditText) myInflatedView.findViewById(R.id.login_email);
        password = (EditText) myInflatedView.findViewById(R.id.login_password);
        myInflatedView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false logs in with the existing account. On success the controller has already
                // signed in and saved the token when the broadcast is sent.
                controller.getInstance().Yalp_login(email.getText().toString(), password.getText().toString(), false);
            }
        });
        myInflatedView.findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks the server to register; a success signs in and saves the token just as
                // a login does.
                controller.getInstance().Yalp_login(email.getText().toString(), password.getText().toString(), true);
            }
        });
        return myInflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only between resume and stop; an answer broadcast while stopped is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("login-event"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
