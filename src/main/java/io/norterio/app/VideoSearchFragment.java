/*
 * Shows a searchable list of videos. The search button, the keyboard action and pull-to-refresh
 * each send either a term search or a random-tracks request through controller.getInstance(), and
 * most paths show a blocking spinner first. The broadcast receiver is registered in onResume and
 * unregistered in onStop. When a search-track-event or get-random-tracks-event arrives, it hides
 * the spinner and rebuilds the list from the controller's search_results JSON. searchTerm holds
 * the cleaned term behind the current list, and an empty term means random-tracks mode. Scrolling
 * to the end asks for more rows, and tapping a row opens Elaboration with that row's data.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.YouTube;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link VideoSearchFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link VideoSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoSearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String STARTING_TEXT = "3 Buttons Bottom Navigation";

    private String mParam1;
    private String mParam2;
    SwipeRefreshLayout swipeLayout;
    ListView listView;
    Button clean_login_button;
    /**
     * Cleaned term for the listed results, where empty means random tracks. It is emptied in
     * onCreateView and by the clear button, and reassigned on each search and in onResume.
     */
    private String searchTerm;
    searchResultsAdapter videoAdapter;
    TextView results_label;
    /**
     * Set when onScroll requests more rows and cleared by the receiver and onStop, so the
     * end-of-list check fires once per pending request instead of on every scroll callback.
     */
    boolean request_more = false;
    /**
     * Page number for term searches; every new search or refresh resets it to 1, and onScroll
     * increments it before each next-page request, so the first such request asks for page 2.
     */
    int current_page = 1;
    /**
     * Assigned only on the first search-button click, so the receiver's color reset is skipped
     * until then.
     */
    ImageView search_icon;

    private OnFragmentInteractionListener mListener;
    private static YouTube youtube;
    private LinearLayout spinner;

    public VideoSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param text the starting text stored in the fragment arguments
     * @return A new instance of fragment VideoSearchFragment.
     */
    public static VideoSearchFragment newInstance(String text) {
        Bundle args = new Bundle();
        // The text is stored under the STARTING_TEXT key, while onCreate reads only ARG_PARAM1 and
        // ARG_PARAM2.
        args.putString(STARTING_TEXT, text);

        VideoSearchFragment sampleFragment = new VideoSearchFragment();
        sampleFragment.setArguments(args);

        return sampleFragment;
    }

    /**
     * Raises the controller's overlay flag and stops the swipe indicator, so only the spinner
     * shows during a request; spinner must already be inflated, so this works only after
     * onCreateView.
     */
    public void showSpinner(){
        controller.getInstance().search_locking_overlay_visible = true;
        swipeLayout.setRefreshing(false);
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the overlay flag; runs on each received result, in onStop, and once right after
     * inflation so the view starts without the spinner.
     */
    public void hideSpinner(){
        controller.getInstance().search_locking_overlay_visible = false;
        spinner.setVisibility(View.GONE);
    }

    /**
     * Both actions feed the same receiver, and the single unregisterReceiver call in onStop
     * removes it for both filters.
     */
    void registerBroadcastReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("get-random-tracks-event"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("search-track-event"));
    }

    /**
     * Restores the search icon from the highlight color set on click. For either action it then
     * hides the spinner, stops the swipe indicator, rebuilds the list from the controller and
     * clears request_more so loading more can fire again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (search_icon != null) {
                    search_icon.setBackgroundResource(R.color.colorPrimary);
                }
            }catch (Exception e){

            }

            switch(intent.getAction()) {
                case "get-random-tracks-event":
                case "search-track-event":
                    hideSpinner();
                    swipeLayout.setRefreshing(false);
                    refreshList();
                    request_more = false;
                    // refreshList has already set the label, so an error extra overwrites that
                    // text and the list scrolls back to its first row.
                    if (intent.hasExtra("error")) {
                        results_label.setText(intent.getStringExtra("error"));
                        listView.smoothScrollToPosition(0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // One 200 ms fade object serves as both the enter and exit transition.
        Transition fade = new Fade();
        fade.setDuration(200);
        setEnterTransition(fade);
        setExitTransition(fade);
    }

    @Override
    public void onStop() {
        // While stopped, results are not applied; onResume registers the receiver again but does
        // not refresh the list, so the next broadcast brings it up to date.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        hideSpinner();
        // Clearing the pending flag keeps a request cut off by stopping from blocking end-of-list
        // loading after the fragment returns.
        request_more = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        EditText mTextView = (EditText) getView().findViewById(R.id.searchField);
        // Resyncs searchTerm with the field, which may differ from the listed results if the field
        // was edited without searching.
        searchTerm = cleanString(mTextView.getText().toString());
        registerBroadcastReceivers();
    }

    /**
     * Collapses each whitespace run, tabs and newlines included, to one space, then drops
     * everything but ASCII letters and spaces. For example, "AC/DC  -\tT.N.T." becomes "AC/DC -
     * T.N.T." and then "ACDC  TNT", keeping two spaces where the dash was. An input of only digits
     * or symbols becomes empty and so falls into random-tracks mode.
     */
    String cleanString(String text){
        String result = text;
        result = result.replaceAll("\\s+", " ");
        result = result.replaceAll("[^a-zA-Z ]","");
        return result;
    }

    /**
     * When controller.getInstance() returns null, relaunches the app's launch activity with
     * CLEAR_TOP and returns true; otherwise it returns false.
     */
    boolean checkRestart(){
        boolean restart = false;
        if (controller.getInstance() == null){
            Intent i = getContext().getPackageManager()
                    .getLaunchIntentForPackage( getContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            restart = true;
        }
        return restart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View myInflatedView = inflater.inflate(R.layout.fragment_video_search, container, false);

        // Tapping the overlay hides it, and the showTutorial button shows it again.
        final LinearLayout tutorial_overlay = (LinearLayout) myInflatedView.findViewById(R.id.tutorial_overlay);
        tutorial_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorial_overlay.setVisibility(View.GONE);
            }
        });

        Button show_tutorial = (Button) myInflatedView.findViewById(R.id.showTutorial);
        show_tutorial.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                tutorial_overlay.setVisibility(View.VISIBLE);
            }
        });

        results_label = (TextView) myInflatedView.findViewById(R.id.results_label);

        listView = (ListView) myInflatedView.findViewById(R.id.videoListView);
        // The adapter starts empty; refreshList at the end of onCreateView fills it from whatever
        // results the controller already holds.
        videoAdapter = new searchResultsAdapter(getActivity(), R.layout.row_view, new ArrayList<VideoRow>());
        listView.setAdapter(videoAdapter);

        spinner = (LinearLayout) myInflatedView.findViewById(R.id.spinner);
        // Must come after spinner is looked up, since hideSpinner dereferences it.
        hideSpinner();

        myInflatedView.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                search_icon = (ImageView) myInflatedView.findViewById(R.id.search_icon);
                search_icon.setBackgroundResource(R.color.colorPrimaryHighlight);
                // Resets paging, hides the keyboard and writes the cleaned term back into the
                // field so the user sees what is searched. It then searches that term or, if
                // cleaning left nothing, requests random tracks with false, where onScroll passes
                // true when loading more.
                current_page = 1;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                EditText mTextView = (EditText) getView().findViewById(R.id.searchField);
                searchTerm = cleanString(mTextView.getText().toString());
                mTextView.setText(searchTerm);
                if (!searchTerm.equals("")) {
                    showSpinner();
                    controller.getInstance().Yalp_search_track(searchTerm);
                } else {
                    showSpinner();
                    controller.getInstance().Yalp_get_random_tracks(false);
                }

                // Jumps to the first row immediately, before any result arrives.
                listView.setSelectionAfterHeaderView();
            }
        });

        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows come from refreshList. YouTube-type rows carry the NEW_VIDEO token and the
                // transcribe text as their preview.
                VideoRow obj = (VideoRow) listView.getItemAtPosition(i);
                Intent myIntent = new Intent(getActivity(), Elaboration.class);
                myIntent.putExtra("videoId", obj.getVideoId());
                myIntent.putExtra("videoToken", obj.getVideoToken());
                myIntent.putExtra("videoTitle", obj.getVideoTitle());
                myIntent.putExtra("videoChordsPreview", obj.getFullChordsPreview());
                myIntent.putExtra("calling_from", "video_search");
                getActivity().startActivity(myIntent);
            }
        });


        // Starts empty; together with searchTerm being emptied below, this puts a fresh view in
        // random-tracks mode.
        final EditText mTextView = (EditText) myInflatedView.findViewById(R.id.searchField);
        mTextView.setText("");
        mTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Same flow as the search button, minus the keyboard hiding and icon highlight. Returning
        // false leaves the action to the TextView's default handling as well.
        mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                EditText mTextView = (EditText) getView().findViewById(R.id.searchField);
                searchTerm = cleanString(mTextView.getText().toString());
                mTextView.setText(searchTerm);
                current_page = 1;
                if (!searchTerm.equals("")) {
                    showSpinner();
                    controller.getInstance().Yalp_search_track(searchTerm);
                } else {
                    showSpinner();
                    controller.getInstance().Yalp_get_random_tracks(false);
                }

                listView.setSelectionAfterHeaderView();
                return false;
            }
        });

        searchTerm = "";
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myInflatedView.getWindowToken(), 0);

        swipeLayout = (SwipeRefreshLayout) myInflatedView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);

        // Classifies horizontal flings for logging only. A fling counts when it moves more than
        // 120 px sideways at over 200 px/s with at most 250 px of vertical drift; for example, x
        // 400 to 250 at -900 px/s logs right to left. The base onFling result is returned, so the
        // fling is not reported as consumed.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        Log.i("gesture", "onFling has been called!");
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_MAX_OFF_PATH = 250;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                                /* Right to Left */
                                Log.i("gesture", "Right to Left");
                            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                                /* Left to Right */
                                Log.i("gesture", "Left to Right");
                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });


        // Each touch on the root view and the list goes to the detector, and its return value
        // decides whether the listener consumes the event.
        myInflatedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible in a non-empty list; for example, 12 first +
                // 8 visible == 20 total. In random mode it shows the spinner and asks for the next
                // batch.
                if ( firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount!=0 && !request_more && searchTerm.equals("")) {
                    request_more = true;
                    showSpinner();
                    controller.getInstance().Yalp_get_random_tracks(true);
                }
                // In search mode it also needs the controller's last_page_result above 1, and it
                // requests without showing the spinner; the list's own footer state is all the
                // user sees.
                if ( firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount!=0 && !request_more && !searchTerm.equals("") && controller.getInstance().last_page_result > 1) {
                    request_more = true;
                    current_page += 1;
                    // The term of the search on screen, not the field's text edited since.
                    controller.getInstance().Yalp_search_track_page(searchTerm, "" + current_page);
                }
            }
        });

        clean_login_button = (Button) myInflatedView.findViewById(R.id.clean_login_button);
        // Empties the field, which the text watcher answers by hiding this button, then requests
        // random tracks and empties searchTerm so later refreshes stay in random mode.
        clean_login_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EditText mTextView = (EditText) getView().findViewById(R.id.searchField);
                mTextView.setText("");
                showSpinner();
                controller.getInstance().Yalp_get_random_tracks(false);
                searchTerm = "";
            }
        });

        mTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows and enables the clear button only while the field holds text, including
                // text set by setText.
                if (s.length()>0) {
                    clean_login_button.setVisibility(View.VISIBLE);
                    clean_login_button.setEnabled(true);
                } else {
                    clean_login_button.setVisibility(View.GONE);
                    clean_login_button.setEnabled(false);
                }
            }
        });

        // Fills the new adapter from results the controller may still hold from an earlier view.
        refreshList();

        return myInflatedView;
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 of whatever mode the list is in. Only the random branch shows the
        // spinner; a term search keeps the swipe indicator until the receiver stops it.
        current_page = 1;
        if (searchTerm.equals("")) {
            showSpinner();
            controller.getInstance().Yalp_get_random_tracks(false);
        }else{
            controller.getInstance().Yalp_search_track(searchTerm);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Moves MainActivity's bottom bar one tab right when next is true and one tab left otherwise;
     * the host activity must be a MainActivity or the cast throws.
     */
    void selectNextTab(boolean next){
        MainActivity m = (MainActivity) getActivity();
        if (next){
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition()+1, true);
        }else{
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition()-1, true);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener; onDetach clears it,
        // so onButtonPressed then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns the characters after the first "watch?v=", "/videos/" or "embed/", up to the next
     * '#', '&' or '?', or an empty string if none of these appears. For example, a url ending in
     * watch?v=abc123&t=10 yields "abc123".
     */
    public static String getId(String url) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.find()){
            return matcher.group();
        } else {
            return "";
        }
    }

    /**
     * Rebuilds the adapter from the controller's search_results. null leaves the list empty and
     * the label untouched, and an empty array shows the nothing-found label. Any other array hides
     * the label, sets its text by mode, and turns each element into one VideoRow.
     */
    public void refreshList() {
        videoAdapter.clear();

        JSONArray res = controller.getInstance().search_results;
        if (res != null) {
            if (res.length() == 0) {
                results_label.setVisibility(View.VISIBLE);
                results_label.setText("Nothing found for " + searchTerm + "!\n\rPlease try with another song or artist");
            } else {
                results_label.setVisibility(View.GONE);
                String text = "Search results for: <b>"+searchTerm+"</b>";
                if (searchTerm.equals("")){
                    results_label.setText(getContext().getText(R.string.uploads_from_community));
                }else{
                    results_label.setText(Html.fromHtml(text));
                }

                for (int i = 0; i < res.length(); i++) {
                    JSONObject row = null;
                    try {
                        row = (JSONObject) res.get(i);

                        String token, id, title, thumb_url, youtube_url, chords_preview;

                        try{
                            // YouTube rows take video_id as is, a fixed NEW_VIDEO token and the
                            // transcribe text in both preview slots, and skip community parsing
                            // through continue. A JSONException here falls through to the
                            // community parsing below.
                            if (row.has("type") && row.getString("type").equals("youtube")) {
                                String video_id = row.getString("video_id");
                                String video_title = row.getString("title");
                                String video_thumb_url = row.getString("thumbnail");
                                String new_video_token = "NEW_VIDEO";

                                int difficulty = 0;
                                VideoRow v = new VideoRow(video_id, video_title, new_video_token,
                                        getResources().getString(R.string.transcribe_youtube),
                                        R.drawable.maxresdefault, difficulty, video_thumb_url,
                                        getResources().getString(R.string.transcribe_youtube));
                                videoAdapter.add(v);
                                continue;
                            }
                        }catch (JSONException e){

                        }

                        // A missing token, title, thumbnail, youtube_url, author or
                        // chords_preview, or a non-integer difficulty, throws JSONException and
                        // drops the whole row.
                        token = row.getString("token");
                        title = row.getString("title");
                        thumb_url = row.getString("thumbnail");
                        youtube_url = row.getString("youtube_url");
                        // Community rows carry a full video url, and the id is cut out of it by
                        // getId.
                        id = getId(youtube_url);
                        String author = row.getString("author");

                        // A JSON null author reads back as the text "null", so that value and the
                        // empty string leave the title unprefixed.
                        if (author.length()>0 && !author.equals("null")){
                            title = author+" - "+title;
                        }

                        chords_preview = row.getString("chords_preview");

                        // Previews of 30 or more characters are cut to 29. If the second-to-last
                        // char is '|', the last two chars go, and then a trailing '|' goes too,
                        // before " ..." is added. For example, "...Am|G" becomes "...Am ..." and
                        // "...Am|" becomes "...Am ...". The untrimmed text is passed as the last
                        // constructor argument.
                        if (chords_preview.length()>=30){
                            chords_preview = chords_preview.substring(0, 29);
                            if (chords_preview.charAt(chords_preview.length()-2) == '|'){
                                chords_preview = chords_preview.substring(0, chords_preview.length()-2);
                            }
                            if (chords_preview.charAt(chords_preview.length()-1) == '|'){
                                chords_preview = chords_preview.substring(0, chords_preview.length()-1);
                            }
                            chords_preview += " ...";
                        }

                        int difficulty = row.getInt("difficulty");


                        VideoRow v = new VideoRow(id, title, token, chords_preview,
                                R.drawable.maxresdefault, difficulty,
                                thumb_url, row.getString("chords_preview"));
                        videoAdapter.add(v);

                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
