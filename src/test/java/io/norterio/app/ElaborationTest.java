/*
 * Drives the song screen against the stub server. The tests cover opening a search row,
 * elaborating a new YouTube video, a server that is down, and play-all with Next. Each test starts
 * from MainActivity with AppTest's helpers, follows the Elaboration it started, and checks its
 * views or the controller's fields. One test draws a WaveformView on its own to check how its
 * background is painted.
 */
package io.norterio.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Xfermode;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ElaborationTest extends AppTest {

    /**
     * Clicks the row and starts the Elaboration that MainActivity launched. follow idles the
     * looper, so the elaboration broadcast has been handled before the checks.
     */
    static Elaboration open(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.videoListView);
        shadowOf(list).performItemClick(row);
        return follow(main, Elaboration.class);
    }

    /**
     * The chords and the waveform of the song replace the idle animation.
     */
    @Test
    public void aSearchRowOpensTheSongWithItsChordsAndWaveform() {
        MainActivity main = start();
        SearchTest.search(main, "blue river");
        Elaboration song = open(main, 0);
        assertEquals("Blue River", text(song, R.id.elaboration_title));
        // The elaboration's chords have replaced the preview shown while loading.
        assertEquals("C|G|Am|F|C|G|Am|F|C|G|Am|F|C|G|Am|F", text(song, R.id.elaboration_chords));
        assertEquals(View.GONE, song.findViewById(R.id.elaboration_idle).getVisibility());
        WaveformView waveform = (WaveformView) song.findViewById(R.id.elaboration_waveform);
        assertEquals(View.VISIBLE, waveform.getVisibility());
        // The first and the sixteenth bin of the stub's waveform, as setDatas stored them.
        assertEquals(68, waveform.slides_array[0]);
        assertEquals(5, waveform.slides_array[15]);
        // Opened from a search, not play-all, so there is no Next.
        assertEquals(View.GONE, song.findViewById(R.id.elaboration_next).getVisibility());
    }

    /**
     * Only the bars blend; the background is painted over, in the first draw and in a redraw.
     */
    @Test
    public void theWaveformPaintsItsBackgroundOver() {
        final WaveformView waveform = new WaveformView(RuntimeEnvironment.getApplication(), null);
        // The value Elaboration sets, so every bar is coloured.
        waveform.sliderPos = 100;
        waveform.layout(0, 0, 800, 200);
        final List<Xfermode> background = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Records only rectangles in the background colour, with the transfer mode each
                // was painted with.
                if (paint.getColor() == waveform.color_bg)
                    background.add(paint.getXfermode());
            }
        };
        waveform.draw(canvas);
        waveform.draw(canvas);
        // Each draw is expected to paint 1 + 2 * 80 = 161 background rectangles, 322 over the two
        // draws.
        assertEquals(2 * (1 + 2 * 80), background.size());
        for (Xfermode mode : background) {
            // A null Xfermode is plain source-over painting, so the background covers what was
            // there; the second draw must not differ.
            assertNull(mode);
        }
    }

    @Test
    public void aYoutubeVideoIsElaboratedIntoANewSong() {
        MainActivity main = start();
        SearchTest.search(main, "pier");
        Elaboration song = open(main, 0);
        assertEquals("Harbor Lights live at the pier", text(song, R.id.elaboration_title));
        // The server gave the new song its own token.
        assertEquals("yt-yt0001", controller.getInstance().elaboration.optString("token"));

        // Searching again must show the video as a stored song with that token and its video id.
        song.finish();
        SearchTest.search(main, "pier");
        VideoRow row = (VideoRow) ((ListView) main.findViewById(R.id.videoListView)).getItemAtPosition(0);
        assertEquals("yt-yt0001", row.getVideoToken());
        assertEquals("yt0001", row.getVideoId());
    }

    @Test
    public void theServerDownShowsTheError() {
        MainActivity main = start();
        // Stopped once MainActivity has loaded its list, so only the elaboration call fails.
        server.stop();
        Elaboration song = open(main, 0);
        // The controller's error text replaces the chord preview.
        assertTrue(text(song, R.id.elaboration_chords).startsWith("Something went wrong: "));
        assertEquals(View.GONE, song.findViewById(R.id.elaboration_idle).getVisibility());
    }

    /**
     * Play all opens the first song; Next walks the playlist and is gone on the last song.
     */
    @Test
    public void playAllWalksThePlaylist() {
        MainActivity main = PlaylistTest.playlist();
        main.findViewById(R.id.play_all).performClick();
        Elaboration song = follow(main, Elaboration.class);
        assertEquals("Blue River", text(song, R.id.elaboration_title));
        song.findViewById(R.id.elaboration_next).performClick();
        idle();
        assertEquals("Seven Lanterns", text(song, R.id.elaboration_title));
        // One Next moved the index from 0 to 1.
        assertEquals(1, controller.getInstance().playlist_index);
        song.findViewById(R.id.elaboration_next).performClick();
        idle();
        assertEquals("Home Demo", text(song, R.id.elaboration_title));
        // The third and last row, index 2, has no Next.
        assertEquals(View.GONE, song.findViewById(R.id.elaboration_next).getVisibility());
    }
}
