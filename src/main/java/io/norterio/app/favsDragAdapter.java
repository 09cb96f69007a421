/*
 * Feeds a draggable favourites list in which each item pairs a long key with a VideoRow, and that
 * key is the stable id the drag library tracks. Binding fills each row with a difficulty icon, a
 * shortened title and chord preview, and a gray or clear stripe, and it tags the row view with its
 * VideoRow. The row holder reads that tag back. A tap opens Elaboration for the video, or shows a
 * warning when the video id is empty. A long press offers to delete the song from the shared
 * controller playlist, matched by token, and then calls Yalp_update_playlist.
 */
package io.norterio.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class favsDragAdapter extends DragItemAdapter<Pair<Long, VideoRow>, favsDragAdapter.ViewHolder> {
    private int mLayoutId;
    /**
     * The adapter does not use the grab handle id or the long-press flag itself; each ViewHolder
     * passes them to the DragItemAdapter.ViewHolder constructor.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Kept for reading resources, starting Elaboration, building dialogs and reaching the vibrator
     * service.
     */
    private Context context;

    public favsDragAdapter(Context c, ArrayList<Pair<Long, VideoRow>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // With stable ids on, getItemId returns each pair's first value, so those keys need to
        // differ between items.
        setHasStableIds(true);
        setItemList(list);
        context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoRow video = mItemList.get(position).second;
        holder.position=position;
        // Only 2 and 3 have their own icons; any other value, 0 included, gets the level-1 icon.
        // The tag records the level shown, as an Integer.
        switch (video.getDifficulty()){
            case 2:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_2);
                holder.difficultyImageView.setTag(2);
                break;
            case 3:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_3);
                holder.difficultyImageView.setTag(3);
                break;
            default:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_1);
                holder.difficultyImageView.setTag(1);
                break;
        }
        String title_text;
        // A title of 35 characters or more keeps its first 35 and gains "...", so a 40-character
        // title shows as 38 characters, and one of exactly 35 still gets the dots.
        int max_length=35;
        if(video.getVideoTitle().length()>=max_length){
            title_text=video.getVideoTitle().substring(0,max_length)+"...";
        }
        else{
            title_text=video.getVideoTitle();
        }
        holder.titleView.setText(title_text);

        // Shorten long chord previews without leaving a trailing separator
        String caps = video.getChordsPreview();
        // A preview of 30 or more characters is cut to its first 29. If the second-to-last kept
        // character is '|', the last two are dropped, and then a trailing '|' is dropped. For
        // example, a cut ending "C|G|A" becomes "C|G ...", and one ending "Em|" becomes "Em ...".
        if (caps.length() >= 30){
            caps = caps.substring(0, 29);
            if (caps.charAt(caps.length()-2) == '|')
                caps=caps.substring(0,caps.length()-2);
            if (caps.charAt(caps.length()-1) == '|')
                caps=caps.substring(0,caps.length()-1);
            caps = caps.concat(" ...");
        }
        holder.chordsPreviewTextView.setText(caps);
        // Both branches are needed because a holder is reused at other positions: even positions
        // get the gray stripe and odd ones are reset to transparent.
        if(position%2==0)
            holder.bg.setBackgroundColor(context.getResources().getColor(R.color.row_item_gray));
        else
            holder.bg.setBackgroundColor(Color.TRANSPARENT);


        // Both click handlers read the VideoRow back from this tag, so it is set again on every
        // bind.
        holder.itemView.setTag(video);
        holder.titleView.setTextColor(Color.BLACK);
        holder.chordsPreviewTextView.setTextColor(Color.BLACK);

    }

    @Override
    public long getItemId(int position) {
        // Returns the pair's Long key, which the drag library uses as the stable id; a tap also
        // casts it to int to store it as the playlist index.
        return mItemList.get(position).first;
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder{
        public TextView titleView;
        public TextView chordsPreviewTextView;
        public ImageView difficultyImageView;
        public String imageURL;
        public Bitmap bitmap;
        public int position;
        public LinearLayout bg;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            titleView = (TextView) itemView.findViewById(R.id.fav_title);
            chordsPreviewTextView = (TextView) itemView.findViewById(R.id.fav_chords_preview);
            difficultyImageView = ((ImageView) itemView.findViewById(R.id.fav_difficulty));
            bg = (LinearLayout) itemView.findViewById(R.id.row_background);
        }

        @Override
        public void onItemClicked(View view) {
            final VideoRow obj = (VideoRow) view.getTag();
            // An empty video id leads to a warning dialog instead of Elaboration. Its button has
            // an empty listener, so pressing it only closes the dialog.
            if(!obj.getVideoId().equals("")){
                // The row's playlist index, which is its stable id.
                controller.getInstance().playlist_index=(int) getItemId();
                Intent myIntent = new Intent(context, Elaboration.class);
                myIntent.putExtra("videoId", obj.getVideoId());
                myIntent.putExtra("videoToken", obj.getVideoToken());
                myIntent.putExtra("videoTitle", obj.getVideoTitle());
                myIntent.putExtra("videoChordsPreview", obj.getChordsPreview());
                myIntent.putExtra("calling_from", "favourites");
                context.startActivity(myIntent);
            }
            else{
                new AlertDialog.Builder(context)
                        .setTitle("Info")
                        .setMessage(context.getResources().getString(R.string.playlist_mp3_warning))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            final VideoRow target = (VideoRow) view.getTag();
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView; the heading is provided by
            // the layout's custom_title view instead.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView title = ((TextView) dialog.findViewById(R.id.custom_title));
            title.setText("Remove song from playlist");

            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText("Are you sure to delete "+target.getVideoTitle()+" from your playlist?");

            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            image.setImageResource(R.drawable.logo);
            image.setVisibility(View.GONE);

            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry in the shared playlist whose "token" equals this
                    // row's token. The break stops after that one removal, so no index is visited
                    // after the array shifts, and any later duplicates stay. An entry without a
                    // "token" throws JSONException and is skipped.
                    JSONArray res = controller.getInstance().playlist;
                    for(int i=0; i<res.length(); i++) {
                        try {
                            JSONObject item = (JSONObject) res.get(i);
                            String token = item.getString("token");
                            if (token.equals(target.getVideoToken())) {
                                controller.getInstance().playlist.remove(i);
                                break;
                            }
                        }
                        catch (JSONException e) {}
                    }

                    // Runs whether or not a match was found; the dialog closes afterwards.
                    controller.getInstance().Yalp_update_playlist();

                    dialog.dismiss();
                }
            });

            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCANCEL);
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButton.setText("YES");
            dialogButtonCancel.setText("NO");

            dialog.show();

            return true;
        }
    }
}
