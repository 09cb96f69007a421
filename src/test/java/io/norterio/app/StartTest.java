package io.norterio.app;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void aFreshStartLandsOnPlayAsAGuestWithRandomTracks() {
        MainActivity main = start();
        assertFalse(controller.getInstance().user_authenticated);
        assertEquals(1, main.bottomBar.getCurrentTabPosition());
        ListView list = (ListView) main.findViewById(R.id.videoListView);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Uploads from the community", ((TextView) main.findViewById(R.id.results_label)).getText().toString());
    }
}
