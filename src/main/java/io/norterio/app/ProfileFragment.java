/*
 * Shows and edits the user's profile form. While resumed it listens for four local broadcasts:
 * profile data fills the name, email and a numeric country id, the controller's country list sets
 * the country text and its autocomplete choices, and a save result appears in a dialog. The update
 * button turns the typed country name back into an id and sends the form through the controller. A
 * loading overlay is mirrored in the controller's profile_locking_overlay_visible flag so it
 * survives view recreation.
 */
package io.norterio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.api.services.youtube.YouTube;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String STARTING_TEXT = "3 Buttons Bottom Navigation";
    private static YouTube youtube;
    private String mParam1;
    private String mParam2;

    /**
     * Stores the text under the STARTING_TEXT key; onCreate reads only ARG_PARAM1 and ARG_PARAM2.
     */
    public static ProfileFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(STARTING_TEXT, text);
        ProfileFragment sampleFragment = new ProfileFragment();
        sampleFragment.setArguments(args);
        return sampleFragment;
    }

    private OnFragmentInteractionListener mListener;

    private EditText firstname;
    private EditText lastname;
    private EditText email;
    private EditText newpassword;
    private EditText oldpassword;
    private EditText confirmnewpassword;
    private LinearLayout spinner;
    private AutoCompleteTextView country;
    /**
     * Numeric id from the last profile event, compared with each country's integer "id" in
     * setupCountryField. With -1 no country matches unless one has that id, so the field keeps its
     * text.
     */
    private int country_id=-1;
    /**
     * Set only when attached to an Activity; it is the context for the autocomplete adapter.
     */
    private Activity this_parent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this_parent =(Activity) context;
        }
    }
    /**
     * Setting the controller flag along with the view means onCreateView restores the overlay if
     * the view is rebuilt while a request is pending.
     */
    public void showSpinner()
    {
        controller.getInstance().profile_locking_overlay_visible = true;
        spinner.setVisibility(View.VISIBLE);
    }
    public void hideSpinner()
    {
        controller.getInstance().profile_locking_overlay_visible = false;
        spinner.setVisibility(View.GONE);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()){
                case "get-profile-event":
                    ArrayList<String> array = intent.getStringArrayListExtra("profile-datas");
                    try {
                        if (!array.get(0).equals("null"))
                            firstname.setText(array.get(0));
                        if (!array.get(1).equals("null"))
                            lastname.setText(array.get(1));
                        if (!array.get(2).equals("null"))
                            email.setText(array.get(2));
                        country_id = Integer.parseInt(array.get(3));
                    }  catch (Exception e) { }


                    // With countries already loaded the form is completed and unlocked now.
                    // Otherwise a country request is made, and the spinner stays until
                    // get-countries-event arrives.
                    if (controller.getInstance().countries!=null)
                    {
                        try {
                            setupCountryField();
                            setupAutocomplete();
                        } catch (JSONException e) {
                        }
                        hideSpinner();
                    }
                    else
                        getCountries();
                    break;
                case "set-profile-event":
                    String set_profile_message = intent.getStringExtra("set-profile-message");
                    messageDialog("Info",set_profile_message);
                    hideSpinner();
                    break;
                case "show-spinner":
                    showSpinner();
                    break;
                case "get-countries-event":
                    // The country text is set here too, because a profile may have set country_id
                    // before the list existed.
                    try {
                        setupCountryField();
                        setupAutocomplete();
                    } catch (JSONException e) {
                    }
                    hideSpinner();
                    break;
            }
        }
    };
    @Override
    public void onStop() {
        // Broadcasts sent while the fragment is stopped are not delivered to it; only the
        // controller flag carries the overlay state across.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        // All four actions share one receiver. The action names must match the cases in onReceive.
        // Registered here as onStop unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("get-profile-event"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("set-profile-event"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("get-countries-event"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("show-spinner"));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A 200 ms slide from the right edge is used for both entering and leaving.
        long duration = 200;
        Transition dSlideRight = new Slide(Gravity.RIGHT);
        dSlideRight.setDuration(duration);

        setEnterTransition(dSlideRight);
        setExitTransition(dSlideRight);
    }


    /**
     * Builds the name array in the JSON array's order. Any entry without a "name" throws
     * JSONException before the adapter is replaced.
     */
    public void setupAutocomplete() throws JSONException {
        String[] COUNTRIES = new String[controller.getInstance().countries.length()];
        for (int i=0;i<controller.getInstance().countries.length();i++)
        {
            JSONObject nation = (JSONObject) controller.getInstance().countries.get(i);
            COUNTRIES[i]=nation.getString("name");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this_parent, android.R.layout.simple_dropdown_item_1line, COUNTRIES);
        country.setAdapter(adapter);
    }
    /**
     * Requests the list only when the controller has none yet.
     */
    private void getCountries()
    {
        if (controller.getInstance().countries==null)
            controller.getInstance().Yalp_get_countries();
    }
    /**
     * Scans linearly for an exact, case-sensitive name match; the first match wins. It returns ""
     * when nothing matches, so a typed name that differs in case sends an empty id. The id is read
     * with getString, which also returns numeric ids as text.
     */
    private String getCountryId(String name) throws JSONException {
        String country_id="";
        for (int i=0;i<controller.getInstance().countries.length();i++)
        {
            JSONObject nation = (JSONObject) controller.getInstance().countries.get(i);
            String current_country_name = nation.getString("name");
            if (current_country_name.equals(name))
            {
                country_id=nation.getString("id");
                break;
            }
        }
        return  country_id;
    }
    /**
     * The reverse of getCountryId: it finds the entry whose integer id equals country_id and
     * writes its name. With no match the field keeps whatever text it had.
     */
    public void setupCountryField() throws JSONException {
        for (int i=0;i<controller.getInstance().countries.length();i++)
        {
            JSONObject nation = (JSONObject) controller.getInstance().countries.get(i);
            int current_country_id=nation.getInt("id");
            if (current_country_id==country_id)
            {
                country.setText(nation.getString("name"));
                break;
            }
        }
    }
    /**
     * Builds an OK-only dialog from custom_dialog with the cancel button and image hidden. Any
     * exception while building or showing it is swallowed, and then no dialog appears.
     */
    public void messageDialog(String title,String message)
    {
        try {
            final Dialog dialog = new Dialog(this.getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView title_ = (TextView) dialog.findViewById(R.id.custom_title);
            title_.setText(title);
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(message);
            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            image.setImageResource(R.drawable.logo);
            image.setVisibility(View.GONE);
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            Button dialogButtonCANCEL = (Button) dialog.findViewById(R.id.dialogButtonCANCEL);
            dialogButtonCANCEL.setVisibility(View.GONE);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception ignored)
        {}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View myInflatedView = inflater.inflate(R.layout.fragment_profile,container,false);

        firstname = (EditText) myInflatedView.findViewById(R.id.profileFirstName);
        lastname = (EditText) myInflatedView.findViewById(R.id.profileLastName);
        email = (EditText) myInflatedView.findViewById(R.id.profileEmail);
        country = (AutoCompleteTextView) myInflatedView.findViewById(R.id.profileCountry);
        oldpassword = (EditText) myInflatedView.findViewById(R.id.profileOldpassword);
        newpassword = (EditText) myInflatedView.findViewById(R.id.profileNewpassword);
        confirmnewpassword = (EditText) myInflatedView.findViewById(R.id.profileConfirmpassword);

        spinner = (LinearLayout) myInflatedView.findViewById(R.id.spinner);
        // Restores the overlay from the controller flag, since the view can be recreated while a
        // request is still pending.
        if (controller.getInstance().profile_locking_overlay_visible)
            spinner.setVisibility(View.VISIBLE);
        else
            spinner.setVisibility(View.GONE);


        Button b = (Button) myInflatedView.findViewById(R.id.updateProfile);
        b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            try {
                // The country is resolved first; a JSONException here skips the whole submit with
                // no message.
                String country_id = getCountryId(country.getText().toString());
                // Filling any one of the three password fields selects the password update, which
                // runs only if checkPasswords passes; no spinner is shown when it fails.
                if ((oldpassword.getText().length()>0) || (newpassword.getText().length()>0) || (confirmnewpassword.getText().length()>0))
                {
                    // PASSWORD UPDATE
                    if (checkPasswords()) {
                        showSpinner();
                        controller.getInstance().Yalp_save_user_profile(firstname.getText().toString(),
                                lastname.getText().toString(),
                                email.getText().toString(),
                                country_id,
                                oldpassword.getText().toString(),
                                newpassword.getText().toString(),
                                confirmnewpassword.getText().toString()
                                );
                    }
                }
                else {
                    // GENERAL UPDATE
                    showSpinner();
                    // Without a password change, the three password arguments are sent as empty
                    // strings.
                    controller.getInstance().Yalp_save_user_profile(firstname.getText().toString(),
                            lastname.getText().toString(),
                            email.getText().toString(),
                            country_id,
                            "",
                            "",
                            "");
                }
            } catch (JSONException e) {}
        }});


        // In order, this starts the launch intent with skipSplashScreen set, signs out of
        // Facebook, then deletes the stored token under the "__TOKEN__" key.
        Button c = (Button) myInflatedView.findViewById(R.id.logout);
        c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {

            //restart app
            Intent i = getActivity().getPackageManager()
                    .getLaunchIntentForPackage( getActivity().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("skipSplashScreen",true);
            startActivity(i);
            LoginManager.getInstance().logOut();
            PrefUtils.delToken(getActivity(),"__TOKEN__");
        }});


        // Wires keyboard hiding on the whole tree first. The root's own listener is then replaced
        // by the gesture listener below, since a view holds a single touch listener; the children
        // keep theirs.
        setupUI(myInflatedView);

        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown lets the detector keep receiving the rest of
                        // the gesture, which onFling needs.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        Log.i("gesture", "onFling has been called!");
                        // Distances are in pixels and velocity in pixels per second. A vertical
                        // drift over 250 rejects the fling. Example: x from 400 to 250 is 150,
                        // more than 120, so at over 200 px/s it logs "Right to Left". Both
                        // directions only log.
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_MAX_OFF_PATH = 250;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("gesture", "Right to Left");
                            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("gesture", "Left to Right");
                            }
                        } catch (Exception e) {
                        }
                        // The default listener returns false here, so a fling is never reported as
                        // consumed.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        // We have to tell the top Layout about the gesture.
        // Otherwise all touch events will fall through to it,
        // preventing our layout from knowing about the touch.
        myInflatedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        return myInflatedView;
    }
    /**
     * Checks old, new and confirm in that order for at least 6 characters, then that new equals
     * confirm. The first failure shows its dialog and returns false. Example: "abc123", "abcdef1",
     * "abcdef2" passes all lengths but fails the match.
     */
    boolean checkPasswords()
    {
        String old_psw =oldpassword.getText().toString();
        String new_psw =newpassword.getText().toString();
        String con_psw =confirmnewpassword.getText().toString();
        if (old_psw.length()<6)
        {
            messageDialog("Old Password","Password too short");
            return false;
        }
        if (new_psw.length()<6)
        {
            messageDialog("New Password","Password too short");
            return false;
        }
        if (con_psw.length()<6)
        {
            messageDialog("Confirm Password","Password too short");
            return false;
        }
        if (!new_psw.equals(con_psw))
        {
            messageDialog("Info","New Password and Confirm Password not matching");
            return false;
        }
        return true;
    }
    /**
     * Moves the bar one position with animation. The cast requires the host to be MainActivity.
     */
    void selectNextTab(boolean next)
    {
        MainActivity m = (MainActivity) getActivity();
        if (next)
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition()+1,true);
        else
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition()-1,true);
    }
    /**
     * Forwards only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public void changeText(String s)
    {

        // Needs the view to exist, since getView() is null before onCreateView and after the view
        // is destroyed.
        TextView mTextView = (TextView) getView().findViewById(R.id.test_text);
        mTextView.setText(s);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Walks the tree depth-first. Every view that is not an EditText gets a listener that hides
     * the keyboard and returns false, so the touch still goes on to normal handling. Any exception
     * stops the walk where it is.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        try {
            if (!(view instanceof EditText)) {

                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        hideSoftKeyboard(getActivity());
                        return false;
                    }
                });
            }

            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                    View innerView = ((ViewGroup) view).getChildAt(i);

                    setupUI(innerView);
                }
            }
        }
        catch (Exception ignored)
        {}
    }
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token; with nothing focused, getCurrentFocus returns
            // null, the exception is swallowed and the keyboard stays.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception ignored)
        {}
    }
    public class User {

        private String name;

        private String username;

        private String email;

        private String website;

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getWebsite() {
            return website;
        }

    }
}
