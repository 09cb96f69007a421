/*
 * Tests the playlist tab for a signed-in user against the stub server, whose playlist holds t1, t5
 * and t22 in that order. They check both list views (the plain list and the drag list), play all,
 * the tutorial overlay, deleting by long press from either list, reordering by drag, a row without
 * a YouTube video, and failures. After each change tokens() reads the controller's playlist to see
 * the order that resulted.
 */
package io.norterio.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaylistTest extends AppTest {

    /**
     * Signs in and opens tab 0, which loads the playlist.
     */
    static MainActivity playlist() {
        MainActivity main = signedIn();
        tab(main, 0);
        return main;
    }

    static ListView favourites(MainActivity main) {
        return (ListView) main.findViewById(R.id.fav_list_view);
    }

    static RecyclerView dragList(MainActivity main) {
        return ((DragListView) main.findViewById(R.id.fav_list_view_reorder)).getRecyclerView();
    }

    /**
     * The playlist's tokens joined by spaces, as "t1 t5 t22".
     */
    static String tokens() {
        StringBuilder tokens = new StringBuilder();
        JSONArray playlist = controller.getInstance().playlist;
        for (int i = 0; i < playlist.length(); i++) {
            tokens.append(playlist.optJSONObject(i).optString("token")).append(' ');
        }
        return tokens.toString().trim();
    }

    @Test
    public void thePlaylistShowsInBothListsWithPlayAllAndItsTutorial() {
        MainActivity main = playlist();
        assertEquals(3, favourites(main).getCount());
        // Both lists show all three rows.
        assertEquals(3, dragList(main).getAdapter().getItemCount());
        assertEquals("The Harbor Lights - Blue River", ((VideoRow) favourites(main).getItemAtPosition(0)).getVideoTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_all).getVisibility());
        // A non-empty playlist hides the message, and the finished load hides the spinner.
        assertEquals(View.GONE, main.findViewById(R.id.playlist_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());

        View overlay = main.findViewById(R.id.tutorial_overlay);
        main.findViewById(R.id.showTutorial).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void anEmptyPlaylistIsSaid() {
        // Creates a new account, which saves its token, so start() signs it in with an empty
        // playlist.
        controller.getInstance().Yalp_login("new@example.com", "secret2", true);
        MainActivity main = start();
        tab(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.playlist_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.play_all).getVisibility());
    }

    @Test
    public void aFailedFirstLoadIsSaid() {
        MainActivity main = signedIn();
        // Stopped after sign-in, so the tab's first playlist load fails.
        server.stop();
        tab(main, 0);
        assertTrue(text(main, R.id.playlist_message).startsWith("Something went wrong: "));
        // The controller falls back to an empty playlist when nothing was loaded before.
        assertEquals(0, favourites(main).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
    }

    /**
     * A long press in the list asks first; yes deletes the song on the server and reloads.
     */
    @Test
    public void aLongPressDeletesFromTheList() {
        MainActivity main = playlist();
        // Position 1 is the t5 row.
        favourites(main).getOnItemLongClickListener().onItemLongClick(favourites(main), null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // t5 is gone after the update and reload.
        assertEquals("t1 t22", tokens());
        assertEquals(2, favourites(main).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
    }

    /**
     * Also after a song was opened and closed, which stops MainActivity and its fragments.
     */
    @Test
    public void aLongPressDeletesFromTheDragListAfterASongWasOpened() {
        // The controller is kept so the activity can go through stop and restart, as it does
        // around opening a song.
        ActivityController<MainActivity> activity = followController(launcherAfterLogin(), MainActivity.class);
        MainActivity main = activity.get();
        tab(main, 0);
        favourites(main).performItemClick(null, 0, 0);
        follow(main, Elaboration.class).finish();
        // The lifecycle MainActivity goes through when the song screen closes.
        activity.pause().stop().restart().start().resume();
        idle();

        // The first row, t1.
        dragList(main).getChildAt(0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete The Harbor Lights - Blue River from your playlist?",
                ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.dialogButtonOK).performClick();
        idle();
        // t1 is gone, and the drag list still works after the restart.
        assertEquals("t5 t22", tokens());
        assertEquals(2, dragList(main).getAdapter().getItemCount());
    }

    @Test
    public void aDragReordersOnTheServer() throws Exception {
        MainActivity main = playlist();
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        // what DragListView reports when a drag from the first row ends on the last
        ((DragListView.DragListListener) listener.get(main.findViewById(R.id.fav_list_view_reorder))).onItemDragEnded(0, 2);
        idle();
        // The first row, t1, now comes last.
        assertEquals("t5 t22 t1", tokens());
        assertEquals("The Harbor Lights - Blue River", ((VideoRow) favourites(main).getItemAtPosition(2)).getVideoTitle());
    }

    /**
     * A row that the list can't show is skipped; a long press still deletes the row pressed.
     */
    @Test
    public void aLongPressDeletesThePressedRowAfterASkippedOne() throws Exception {
        MainActivity main = playlist();
        // Puts a row with only a token first. The list skips that row, so list positions are one
        // behind playlist positions.
        JSONArray held = new JSONArray().put(new JSONObject().put("token", "t2"));
        for (int i = 0; i < 3; i++) {
            held.put(controller.getInstance().playlist.get(i));
        }
        controller.getInstance().playlist = held;
        // Sends the event without a server call, so both lists are rebuilt from the edited
        // playlist.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("get-playlist-event"));
        idle();
        assertEquals(3, favourites(main).getCount());
        // List position 0 shows t1, which is the second row of the held array.
        favourites(main).getOnItemLongClickListener().onItemLongClick(favourites(main), null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // t1 is deleted and the skipped t2 keeps its place.
        assertEquals("t2 t5 t22", tokens());
    }

    /**
     * The lists go back to what the server holds once it answers again.
     */
    @Test
    public void aFailedUpdateShowsItsDialog() throws Exception {
        MainActivity main = playlist();
        // The update fails while the server is down. The server starts again before idling, so the
        // reload after the failure gets the original rows.
        server.stop();
        dragList(main).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        server.start(Uri.parse(main.getString(R.string.server_url)).getPort());
        idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) failed.findViewById(R.id.text)).getText().toString().startsWith("Something went wrong: "));
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
        assertEquals("t1 t5 t22", tokens());
        assertEquals(3, favourites(main).getCount());
    }

    @Test
    public void aRowWithoutAYoutubeVideoShowsTheMp3Warning() {
        MainActivity main = playlist();
        // Scrolled so the third row has a view holder to click.
        dragList(main).scrollToPosition(2);
        idle();
        // The third row, t22, has no YouTube video in the stub.
        dragList(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.playlist_mp3_warning),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
    }
}
