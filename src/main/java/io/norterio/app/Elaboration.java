/*
 * Shows one song and, in play-all mode, walks the controller's playlist. load puts up the known
 * title and chord preview with the idle animation and asks the controller for the elaboration. The
 * controller stores the answer in its elaboration field and sends "elaboration-event", and the
 * receiver reads that field to fill in the views, or shows the error extra. The Next button moves
 * controller's playlist_index on and calls load again for that row. The receiver is registered
 * before the first load and removed in onDestroy.
 */
package io.norterio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The song screen: the title and chords it was opened with, then the song's elaboration from the
 * server, its chords and waveform. In play-all mode a Next button walks the playlist.
 */
public class Elaboration extends app_activity_for_bg {
    TextView title;
    TextView chords;
    IdleAnimationView idle_animation;
    WaveformView waveform;
    Button next;

    /**
     * Runs once per "elaboration-event". The song comes from controller's elaboration field, not
     * from the intent; only an error travels as an extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller c = controller.getInstance();
            // Hidden in both outcomes, so a failure never leaves the animation running.
            idle_animation.setVisibility(View.GONE);
            // On an error the waveform and Next stay hidden, as load left them.
            if (intent.hasExtra("error")) {
                chords.setText(intent.getStringExtra("error"));
                return;
            }
            try {
                title.setText(c.elaboration.getString("title"));
                chords.setText(c.elaboration.getString("chords"));
                JSONArray bins = c.elaboration.getJSONArray("waveform");
                // Copies the bins in order; a 16-value array gives datas of length 16.
                int[] datas = new int[bins.length()];
                for (int i = 0; i < datas.length; i++) {
                    datas[i] = bins.getInt(i);
                }
                waveform.setDatas(datas);
                // The slider colours the bars up to sliderPos percent; with no playback here it
                // shows the whole waveform.
                waveform.sliderPos = 100;
                waveform.setVisibility(View.VISIBLE);
                waveform.invalidate();
            } catch (JSONException e) {
                // A missing key or a non-integer bin ends here, with the title possibly already
                // replaced. The Next check below still runs.
                chords.setText("This song could not be read.");
            }
            // Next shows only when a row follows the current one. With three rows and
            // playlist_index 2, 2 + 1 < 3 is false, so the last song has no Next.
            if (c.play_all_mode && c.playlist_index + 1 < c.playlist.length())
                next.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elaboration);
        title = (TextView) findViewById(R.id.elaboration_title);
        chords = (TextView) findViewById(R.id.elaboration_chords);
        idle_animation = (IdleAnimationView) findViewById(R.id.elaboration_idle);
        waveform = (WaveformView) findViewById(R.id.elaboration_waveform);
        next = (Button) findViewById(R.id.elaboration_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller c = controller.getInstance();
                // The index stays advanced even when the row below can't be read.
                c.playlist_index += 1;
                try {
                    JSONObject row = c.playlist.getJSONObject(c.playlist_index);
                    load(row.getString("token"), FavsFragment.getId(row.getString("youtube_url")),
                            row.getString("title"), row.getString("chords_preview"));
                } catch (JSONException e) {
                    chords.setText("This song could not be read.");
                }
            }
        });
        // Must come before load: the controller's call runs on this thread and sends its broadcast
        // before load returns, so a receiver registered afterwards would miss the first answer.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("elaboration-event"));
        Intent intent = getIntent();
        load(intent.getStringExtra("videoToken"), intent.getStringExtra("videoId"),
                intent.getStringExtra("videoTitle"), intent.getStringExtra("videoChordsPreview"));
    }

    /**
     * Shows what is known of the song and the idle animation until the elaboration arrives.
     */
    void load(String token, String video_id, String video_title, String chords_preview) {
        title.setText(video_title);
        chords.setText(chords_preview);
        idle_animation.setVisibility(View.VISIBLE);
        waveform.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        // Blocks until the server answers; the result arrives through the receiver, not as a
        // return value.
        controller.getInstance().Yalp_get_elaboration(token, video_id);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Leaving the song screen ends play-all mode.
        if (isFinishing())
            controller.getInstance().play_all_mode = false;
        // isFinishing is false when the activity is only recreated, as on rotation, so play-all
        // mode survives that.
        super.onDestroy();
    }
}
