/*
 * Shows the saved playlist, held as a JSONArray in the controller singleton, in two views: a
 * tappable ListView and a DragListView for reordering. Drag reorder and long-press delete change
 * controller.getInstance().playlist in place, call Yalp_update_playlist and show the locking
 * spinner. The local broadcast receiver answers an update result by asking for the playlist again,
 * and answers get-playlist-event by rebuilding both lists and hiding the spinner. Tapping a row or
 * Play all sets the controller's playlist_index and opens Elaboration with that row's video
 * extras. The receiver is registered in onResume and removed in onStop, so broadcasts sent while
 * the fragment is stopped never reach it.
 */
package io.norterio.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.YouTube;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String STARTING_TEXT = "3 Buttons Bottom Navigation";
    private static YouTube youtube;
    private MySwipeRefreshLayout mRefreshLayout;
    TextView difficulty_label;
    ImageView play_icon;
    ListView favourites;
    Button play_all;
    TextView playlist_message;
    /**
     * Backs the ListView; refreshList clears and refills it on every playlist event.
     */
    favsResultsAdapter favsAdapter;
    private String mParam1;
    private String mParam2;
    /**
     * Locking overlay shown while a playlist update is pending; showSpinner and hideSpinner keep
     * its visibility and the controller flag in step.
     */
    private LinearLayout spinner;
    /**
     * One receiver for all three playlist actions; onResume registers it for each action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()){

                case "get-playlist-event":
                    // On a fetch error, the error text is shown and both lists are rebuilt from
                    // whatever playlist the controller still holds, leaving the Play all button
                    // and label as they were.
                    if (intent.hasExtra("error") ){
                        playlist_message.setText(intent.getStringExtra("error"));
                        refreshList();
                        refreshDraggableList();
                        hideSpinner();
                        break;
                    }
                    // A non-empty playlist hides the empty message and shows Play all and the
                    // difficulty label; an empty one does the reverse.
                    if (controller.getInstance().playlist.length() > 0){
                        playlist_message.setVisibility(View.GONE);
                        play_all.setVisibility(View.VISIBLE);
                        difficulty_label.setVisibility(View.VISIBLE);
                    }
                    else{
                        playlist_message.setVisibility(View.VISIBLE);
                        play_all.setVisibility(View.GONE);
                        difficulty_label.setVisibility(View.GONE);
                    }

                    refreshList();
                    refreshDraggableList();

                    hideSpinner();

                    break;

                // The server took the edit, so the playlist is fetched again. The spinner set by
                // the edit stays up, as this branch does not hide it.
                case "update-playlist-ok-event":
                    controller.getInstance().Yalp_get_playlist();

                    break;

                case "update-playlist-fail-event":
                    try {
                        if (intent.hasExtra("error") ){
                            // An empty title is used when the broadcast carries its own error
                            // text.
                            messageDialog("", intent.getStringExtra("error") );
                        }
                        else{
                            messageDialog("Error", "There was a problem updating your playlist");
                        }
                        // The lists were changed before the update: reload what the server holds.
                        controller.getInstance().Yalp_get_playlist();
                        hideSpinner();
                    }
                    catch(Exception e){}
                    break;

            }
        }
    };

    public void showSpinner() {
        // The flag is kept in the controller as well as on the view, so onCreateView can restore
        // the overlay when the view is rebuilt.
        controller.getInstance().playlist_locking_overlay_visible = true;
        spinner.setVisibility(View.VISIBLE);
    }


    public void hideSpinner() {
        controller.getInstance().playlist_locking_overlay_visible = false;
        spinner.setVisibility(View.GONE);
    }

    /**
     * Builds the fragment with its text stored in the arguments bundle under STARTING_TEXT.
     */
    public static FavsFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(STARTING_TEXT, text);

        FavsFragment sampleFragment = new FavsFragment();
        sampleFragment.setArguments(args);
        return sampleFragment;
    }



    @Override
    public void onStop() {
        // Unregistering here matches the registration in onResume, so each resume adds the
        // receiver only once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        long duration = 200;
        // The same 200 ms slide from the left is used for both entering and leaving.
        Transition dSlideLeft = new Slide(Gravity.LEFT);
        dSlideLeft.setDuration(duration);
        setEnterTransition(dSlideLeft);
        setExitTransition(dSlideLeft);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myInflatedView = inflater.inflate(R.layout.fragment_favs, container, false);

        favourites = (ListView)myInflatedView.findViewById(R.id.fav_list_view);

        // Starts with an empty list; refreshList fills it once a playlist is available.
        favsAdapter = new favsResultsAdapter(getActivity(), R.layout.favourite_view, new ArrayList<VideoRow>());
        favourites.setAdapter(favsAdapter);

        final LinearLayout tutorial_overlay = (LinearLayout) myInflatedView.findViewById(R.id.tutorial_overlay);
        // A tap anywhere on the tutorial overlay hides it, and the showTutorial button brings it
        // back.
        tutorial_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                tutorial_overlay.setVisibility(View.GONE);
            }
        }
        );

        Button show_tutorial = (Button)myInflatedView.findViewById(R.id.showTutorial);
        show_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorial_overlay.setVisibility(View.VISIBLE);

            }
        });

        spinner = (LinearLayout)myInflatedView.findViewById(R.id.spinner);

        // Restores the overlay if an update was still pending when the previous view was torn
        // down.
        if ( controller.getInstance().playlist_locking_overlay_visible ){
            spinner.setVisibility(View.VISIBLE);
        }
        else
            spinner.setVisibility(View.GONE);

        // Play all and the difficulty label start hidden. Only a get-playlist-event with a
        // non-empty playlist shows them.
        play_all = (Button)myInflatedView.findViewById(R.id.play_all);
        play_all.setVisibility(View.GONE);

        difficulty_label = (TextView)myInflatedView.findViewById(R.id.difficulty_label);
        difficulty_label.setVisibility(View.GONE);

        playlist_message = (TextView)myInflatedView.findViewById(R.id.playlist_message);

        favourites.setClickable(true);
        favourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // The playlist index of this list position, as refreshList skips rows that don't
                // parse.
                controller.getInstance().playlist_index = list_rows.get(i);
                // The tapped row's video id, token, title and chords preview are passed to
                // Elaboration as extras.
                VideoRow obj = (VideoRow) favourites.getItemAtPosition(i);

                Intent myIntent = new Intent(getActivity(), Elaboration.class);
                myIntent.putExtra("videoId", obj.getVideoId());
                myIntent.putExtra("videoToken", obj.getVideoToken());
                myIntent.putExtra("videoTitle", obj.getVideoTitle());
                myIntent.putExtra("videoChordsPreview", obj.getChordsPreview());
                myIntent.putExtra("calling_from", "favourites");

                getActivity().startActivity(myIntent);
            }
        });

        favourites.setLongClickable(true);
        favourites.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
                                           long id) {
                // Returns true, so the long press is consumed and no item click follows it.
                return onLongListItemClick(v ,pos, id);
            }
        });

        //Handle button "Play all"
        play_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play all always starts from the first shown row. list_rows maps that row to its
                // playlist index, which may be above 0 when earlier entries failed to parse. The
                // button is visible only when the playlist is non-empty.
                VideoRow obj = (VideoRow) favourites.getItemAtPosition(0);
                controller.getInstance().playlist_index = list_rows.get(0);
                controller.getInstance().play_all_mode = true;

                Intent myIntent = new Intent(getActivity(), Elaboration.class);
                myIntent.putExtra("videoId", obj.getVideoId());
                myIntent.putExtra("videoToken", obj.getVideoToken());
                myIntent.putExtra("videoTitle", obj.getVideoTitle());
                myIntent.putExtra("videoChordsPreview", obj.getChordsPreview());
                myIntent.putExtra("calling_from", "favourites");

                getActivity().startActivity(myIntent);

            }
        });


        // Clears play-all mode each time the view is built, so coming back to this tab ends a
        // play-all run.
        controller.getInstance().play_all_mode = false;
        //Swipe gesture handler -- begin
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        Log.i("gesture", "onFling has been called!");
                        // Thresholds are in pixels and pixels per second. For example, a fling 150
                        // px to the left at 300 px/s with 40 px of vertical drift logs Right to
                        // Left, while one that drifts 300 px vertically returns false at once.
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_MAX_OFF_PATH = 250;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("gesture", "Right to Left");
                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("gesture", "Left to Right");

                            }
                        } catch (Exception e) {
                        }
                        // SimpleOnGestureListener.onFling returns false, so a detected swipe is
                        // only logged and not reported as handled.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        // The root view and the list feed touches into the same detector, so a fling is seen
        // wherever it starts.
        myInflatedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        favourites.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        //Swipe gesture handler --- end

        mDragListView = (DragListView) myInflatedView.findViewById(R.id.fav_list_view_reorder);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Moves the dragged entry in the controller's playlist. Positions are taken as
                // playlist indices.
                if (fromPosition != toPosition) {
                    JSONArray playlist = controller.getInstance().playlist;
                    JSONArray newPlaylist = new JSONArray();
                    try {
                        JSONObject from = playlist.getJSONObject(fromPosition);
                        // Moving down needs one extra slot because the dragged entry is skipped
                        // while copying. For example, with [A,B,C,D], dragging from 1 to 2 makes
                        // toPosition 3, so the copy runs A, C, then B, then D, giving [A,C,B,D].
                        // Dragging from 2 to 0 gives [C,A,B,D].
                        if (fromPosition < toPosition) {
                            toPosition++;
                        }
                        int i = 0;
                        for (; i < toPosition; i++) {
                            if (i != fromPosition) {
                                newPlaylist.put(playlist.get(i));
                            }
                        }
                        newPlaylist.put(from);
                        for (; i < playlist.length(); i++) {
                            if (i != fromPosition) {
                                newPlaylist.put(playlist.get(i));
                            }
                        }
                        playlist = newPlaylist;
                    } catch (JSONException e) {}

                    // If reading the array threw, playlist still points to the unchanged array,
                    // which is written back and sent to the server anyway.
                    controller.getInstance().playlist = playlist;
                    controller.getInstance().Yalp_update_playlist();
                    // The overlay stays up until the receiver's get-playlist-event or failure
                    // branch hides it.
                    showSpinner();
                }
            }
        });

        mItemArray = new ArrayList<>();
        // Fills the drag list from mItemArray. refreshDraggableList later replaces both the array
        // and the adapter.
        listAdapter = new favsDragAdapter(getContext(), mItemArray, R.layout.list_item, R.id.image, false);
        mDragListView.setAdapter(listAdapter, true);

        setupListRecyclerView();
        return myInflatedView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // All three actions go to one receiver, and onReceive dispatches on the action name.
        // Registered here as onStop unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("get-playlist-event"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
        new IntentFilter("update-playlist-ok-event"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("update-playlist-fail-event"));

        // The playlist is null until the first fetch has finished. Both refresh methods
        // dereference it, so they run only once it exists.
        if (controller.getInstance().playlist != null) {
            refreshList();
            refreshDraggableList();
        }
    }

    /**
     * Sets up the drag list: a vertical LinearLayoutManager, vertical-only dragging, and
     * MyDragItem as the floating view.
     */
    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        favsDragAdapter listAdapter = new favsDragAdapter(getContext(), mItemArray, R.layout.list_item, R.id.image, false);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.list_item));
    }

    /**
     * Floating view shown under the finger while dragging. It copies the title, chords preview and
     * difficulty image from the pressed row.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.fav_title)).getText();
            ((TextView) dragView.findViewById(R.id.fav_title)).setText(text);
            CharSequence chordsPreviewTextView = ((TextView) clickedView.findViewById(R.id.fav_chords_preview)).getText();
            ((TextView) dragView.findViewById(R.id.fav_chords_preview)).setText(chordsPreviewTextView);
            ImageView difficultyImageView = (ImageView) clickedView.findViewById(R.id.fav_difficulty);
            // The difficulty is read from the tag on the row's image. A null tag counts as 0, and
            // 0 or any value other than 1 to 3 leaves the drag view's image as inflated.
            Integer integer = (Integer) difficultyImageView.getTag();
            switch ( integer == null ? 0 : integer ){
                case 1:
                    ((ImageView) dragView.findViewById(R.id.fav_difficulty)).setImageResource(R.drawable.difficulty_1);
                    break;
                case 2:
                    ((ImageView) dragView.findViewById(R.id.fav_difficulty)).setImageResource(R.drawable.difficulty_2);
                    break;
                case 3:
                    ((ImageView) dragView.findViewById(R.id.fav_difficulty)).setImageResource(R.drawable.difficulty_3);
                    break;
            }
            // Makes the floating copy see-through behind its content.
            dragView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private DragListView mDragListView;
    /**
     * Each pair's id is the entry's playlist index, so every id appears only once within a
     * refresh.
     */
    private ArrayList<Pair<Long, VideoRow>> mItemArray;
    favsDragAdapter listAdapter;

    /**
     * Moves the host's bottom bar one tab right when next is true, otherwise one tab left. The
     * host activity must be a MainActivity.
     */
    void selectNextTab(boolean next) {
        MainActivity m = (MainActivity)getActivity();
        if (next) {
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition() + 1, true);
        } else {
            m.bottomBar.selectTabAtPosition(m.bottomBar.getCurrentTabPosition() - 1, true);
        }
    }


    /**
     * Shows a one-button dialog built from custom_dialog. Its title bar, logo image and cancel
     * button are hidden, and OK closes it.
     */
    public void messageDialog(String title, String message){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView title_ = (TextView)dialog.findViewById(R.id.custom_title);
        title_.setText(title);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(message);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.logo);
        image.setVisibility(View.GONE);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCANCEL);

        dialogButtonCancel.setVisibility(View.GONE);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the drag list from the controller's playlist. A row missing any of the required
     * keys is skipped.
     */
    public void refreshDraggableList(){
        mItemArray = new ArrayList<>();
        JSONArray res = controller.getInstance().playlist;
        for (int i = 0; i < res.length(); i++) {
            try {
                JSONObject row = (JSONObject) res.get(i);
                String token = row.getString("token");
                String title = row.getString("title");
                String youtube_url = row.getString("youtube_url");
                String id = getId(youtube_url);
                String author = row.getString("author");
                // The author is prefixed only when it is non-empty and not the literal text
                // "null".
                if (author.length() > 0 && !"null".equals(author)){
                    title = author + " - " + title;
                }
                String chords_preview = row.getString("chords_preview");
                int diff = row.getInt("difficulty");
                VideoRow v = new VideoRow(id, title, token, chords_preview, R.drawable.maxresdefault, diff, "");
                mItemArray.add(new Pair<Long, VideoRow>((long)i, v));
            } catch (JSONException e) {}
        }

        // A new adapter is set on each refresh instead of changing the old one, because mItemArray
        // was replaced above.
        listAdapter = new favsDragAdapter(getContext(), mItemArray, R.layout.list_item, R.id.image, false);
        mDragListView.setAdapter(listAdapter, true);
    }

    /**
     * The playlist index of each position in the list.
     */
    ArrayList<Integer> list_rows = new ArrayList<>();

    /**
     * Rebuilds the tappable list and list_rows together. The two stay the same length, since a row
     * that fails to parse is added to neither.
     */
    public void refreshList(){
        favsAdapter.clear();
        list_rows.clear();
        JSONArray res = controller.getInstance().playlist;

        for (int i = 0; i < res.length(); i++) {
            try {
                JSONObject row = (JSONObject) res.get(i);
                String token = row.getString("token");
                String title = row.getString("title");
                String youtube_url = row.getString("youtube_url");
                String id = getId(youtube_url);
                String author = row.getString("author");
                if (author.length() > 0 && !"null".equals(author)) {
                    title = author + " - " + title;
                }
                String chords_preview = row.getString("chords_preview");
                // Previews of 30 characters or more are cut to 29. A '|' in the last two places is
                // then dropped so the preview doesn't end on a separator, and " ..." is added. For
                // example, a 40-character preview whose 28th character is '|' keeps its first 27
                // characters.
                if (chords_preview.length() >= 30) {
                    chords_preview = chords_preview.substring(0, 29);
                    if (chords_preview.charAt(chords_preview.length() - 2) == '|') {
                        chords_preview = chords_preview.substring(0, chords_preview.length() - 2);
                    }
                    if (chords_preview.charAt(chords_preview.length() - 1) == '|') {
                        chords_preview = chords_preview.substring(0, chords_preview.length() - 1);
                    }
                    chords_preview = chords_preview.concat(" ...");
                }
                int diff = row.getInt("difficulty");
                VideoRow v = new VideoRow(id, title, token, chords_preview, R.drawable.maxresdefault, diff, "");
                favsAdapter.add(v);
                // Records which playlist index this list position shows, for taps, Play all and
                // deletion.
                list_rows.add(i);

            } catch (JSONException e) {}
        }


    }


    //Extract youtube ID from url
    public static String getId(String url){
        // Takes the characters that follow watch?v=, /videos/ or embed/, stopping at #, & or ?.
        // For example, ...watch?v=abc123&t=5 gives abc123.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        } else {
            // With no match, the row gets an empty video id.
            return "";
        }
    }

    private void deleteRow(int row_index){
        showSpinner();
        // row_index is a list position; list_rows turns it into the playlist index to remove
        // before the change is sent to the server.
        controller.getInstance().playlist.remove(list_rows.get(row_index));
        controller.getInstance().Yalp_update_playlist();
    }

    int selected_index_for_deletion = -1;
    protected boolean onLongListItemClick(final View v, int pos, long id) {
        // Stored in a field because the confirm dialog's Yes handler runs later and reads it from
        // there.
        selected_index_for_deletion = pos; //Store index for deletion

        VideoRow obj = (VideoRow) favourites.getItemAtPosition(pos);

        deleteConfirmDialog("", "Are you sure to delete " + obj.getVideoTitle() + " from your playlist?");
        return true;
    }

    public void deleteConfirmDialog(String title, String message){

        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only on Yes; No just closes the dialog.
                        deleteRow(selected_index_for_deletion);
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Dismiss
                    }
                })
                .show();
    }

    static void delete(VideoRow v){
    }


    // *********************************
    //** BEGIN -- Implementation of Fragment Interaction Interface

    private OnFragmentInteractionListener mListener;

    /**
     * The host activity must implement this interface; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once.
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
        // Dropped on detach so onButtonPressed does nothing once the fragment has no host.
        mListener = null;
    }

    //** END -- Implementation of Fragment Interaction Interface
    // *********************************
}
