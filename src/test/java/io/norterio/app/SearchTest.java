/*
 * Robolectric tests of the search tab: its list of rows, paging on scroll, pull to refresh, the
 * clear button, the results label and the tutorial overlay. The helpers drive the screen as a user
 * would, by typing into the search field and clicking, or by calling the list's scroll listener
 * and the container fragment's refresh callback directly. Each helper runs idle() afterwards, so
 * the list's count can be read at once. The expected counts follow pages of 10 rows.
 */
package io.norterio.app;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.videoListView);
    }

    static void search(MainActivity main, String term) {
        ((EditText) main.findViewById(R.id.searchField)).setText(term);
        main.findViewById(R.id.searchButton).performClick();
        idle();
    }

    /**
     * Brings the last row into view, as a user scrolling to the bottom does.
     */
    static void scrollToBottom(ListView list) {
        // Tells the list's scroll listener that the last five rows are visible. With 10 rows that
        // is first visible item 5, 5 visible and 10 in total, so first plus visible reaches the
        // total.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScroll(list, list.getCount() - 5, 5, list.getCount());
        idle();
    }

    /**
     * A pull at the top of the list: what the SwipeRefreshLayout calls.
     */
    static void pullToRefresh(MainActivity main) {
        // Puts the list back at its top first, since a pull only starts there.
        list(main).setSelection(0);
        idle();
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onRefresh();
        idle();
    }

    @Test
    public void randomTracksComeOnScrollRefreshAndTheClearButton() {
        MainActivity main = start();
        scrollToBottom(list(main));
        // One scroll to the bottom adds a second page of 10 random tracks to the first 10.
        assertEquals(20, list(main).getCount());

        pullToRefresh(main);
        // A refresh replaces the list with one page of 10 instead of appending to it.
        assertEquals(10, list(main).getCount());

        search(main, "river");
        // The button with id clean_login_button empties the search field. The list then returns to
        // 10 random tracks under the community label.
        main.findViewById(R.id.clean_login_button).performClick();
        idle();
        assertEquals("", ((EditText) main.findViewById(R.id.searchField)).getText().toString());
        assertEquals(10, list(main).getCount());
        assertEquals("Uploads from the community", text(main, R.id.results_label));
    }

    /**
     * The term is cleaned, the results are labelled, and scrolling pages on while a page brings
     * more than one row: "e" matches 21 tracks and 3 videos.
     */
    @Test
    public void aSearchListsAndPagesItsResults() {
        MainActivity main = start();
        search(main, "  E!! ");
        // Here "  E!! " becomes " E ": the exclamation marks are gone and each run of spaces is
        // left as a single space.
        assertEquals(" E ", ((EditText) main.findViewById(R.id.searchField)).getText().toString());
        assertEquals("Search results for: E ", text(main, R.id.results_label));
        assertEquals(10, list(main).getCount());
        scrollToBottom(list(main));
        assertEquals(20, list(main).getCount());
        scrollToBottom(list(main));
        // 21 tracks and 3 videos make 24 rows, which come in pages of 10, 10 and 4.
        assertEquals(24, list(main).getCount());
        scrollToBottom(list(main));
        // A further scroll adds nothing, and the controller's last_page_result then reads 0.
        assertEquals(24, list(main).getCount());
        assertEquals(0, controller.getInstance().last_page_result);
    }

    /**
     * A search from the keyboard's Done key, or a pull to refresh, pages on from its first page.
     */
    @Test
    public void aNewSearchPagesOnFromItsFirstPage() {
        MainActivity main = start();
        search(main, "e");
        scrollToBottom(list(main));
        EditText field = (EditText) main.findViewById(R.id.searchField);
        field.setText("e");
        // The same term is searched again from the Done key. Had paging carried on from page 2,
        // the next scroll would fetch page 3 and add only its 4 rows; 20 rows show that it fetched
        // page 2 again.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        scrollToBottom(list(main));
        assertEquals(20, list(main).getCount());

        // After a pull to refresh, one scroll must again end at 20 rows.
        pullToRefresh(main);
        scrollToBottom(list(main));
        assertEquals(20, list(main).getCount());
    }

    @Test
    public void nothingFoundAndTheErrorAreSaid() {
        MainActivity main = start();
        search(main, "zzzz");
        // zzzz matches no row, so the list is empty and the label names the term.
        assertEquals(0, list(main).getCount());
        assertTrue(text(main, R.id.results_label).startsWith("Nothing found for zzzz!"));

        // With the server stopped, the next search fails. The label must show the error and stay
        // visible, and the spinner must be hidden again instead of being left running.
        server.stop();
        search(main, "river");
        assertTrue(text(main, R.id.results_label).startsWith("Something went wrong: "));
        assertEquals(View.VISIBLE, main.findViewById(R.id.results_label).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void aYoutubeRowOpensElaborationAsANewVideo() {
        MainActivity main = start();
        search(main, "harbor");

        // harbor gives three rows; the one at position 2 is a YouTube result whose token is
        // NEW_VIDEO.
        assertEquals(3, list(main).getCount());
        VideoRow video = (VideoRow) list(main).getItemAtPosition(2);
        assertEquals("NEW_VIDEO", video.getVideoToken());
        shadowOf(list(main)).performItemClick(2);
        // The click must start Elaboration, passing the token, the video id and the calling screen
        // as extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Elaboration.class.getName(), intent.getComponent().getClassName());
        assertEquals("NEW_VIDEO", intent.getStringExtra("videoToken"));
        assertEquals("yt0001", intent.getStringExtra("videoId"));
        assertEquals("video_search", intent.getStringExtra("calling_from"));
    }

    @Test
    public void theTutorialOpensAndCloses() {
        MainActivity main = start();
        View overlay = main.findViewById(R.id.tutorial_overlay);
        main.findViewById(R.id.showTutorial).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A click anywhere on the overlay hides it again.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
