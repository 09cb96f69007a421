/*
 * Fills a ListView with search-result VideoRows, recycling row views through a ViewHolder kept in
 * each view's tag. Every bind resets the play icon, the difficulty label and the visibility of the
 * label and chord preview, then adjusts them by difficulty. Difficulty 0 marks a row with no
 * difficulty: its difficulty area is hidden, and a YouTube play icon at 0.5 scale replaces the
 * normal 0.7-scale icon. Icons and the thumbnail are loaded with Picasso using the stored context.
 */
package io.norterio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class searchResultsAdapter extends ArrayAdapter<VideoRow> {
    /**
     * Used for every Picasso load.
     */
    private Context context;
    private LayoutInflater inflater;
    private int resource;

    public searchResultsAdapter(Context context, int resource, List<VideoRow> objects) {
        super(context, resource, objects);

        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final VideoRow video = getItem(position);
        ViewHolder holder;

        // A new row has its views looked up and saved in a holder, while a recycled row gets its
        // holder back from the tag. Both branches then apply the same icon, label and difficulty
        // setup.
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.videoTitle = (TextView) v.findViewById(R.id.videoTitle);
            holder.videoId = (TextView) v.findViewById(R.id.videoId);
            holder.chordsPreviewTextView = (TextView) v.findViewById(R.id.chords_preview);
            holder.songImageView = ((ImageView) v.findViewById(R.id.videoImage));
            holder.difficultyContainer=((LinearLayout) v.findViewById(R.id.difficulty_container));
            holder.difficultyImageView=((ImageView) v.findViewById(R.id.difficulty_image));
            holder.difficulty_label=((TextView) v.findViewById(R.id.difficulty_label));
            holder.song_info_container =((LinearLayout) v.findViewById(R.id.song_info_container));

            holder.imageURL = video.getThumbUrl();

            // play_image is not kept in the holder, so each branch looks it up again.
            ImageView im = ((ImageView) v.findViewById(R.id.play_image));
            // Starts from the default play icon at 0.7 scale. The difficulty-0 case below
            // overrides it, and resetting it here undoes that override when the view is reused for
            // another row.
            im.setImageResource(R.drawable.video_play);
            im.setScaleX(0.7F);
            im.setScaleY(0.7F);

            holder.difficulty_label.setText("Difficulty");

            setSongInfosVisibility(holder, View.VISIBLE);

            // Difficulty 0 loads a transparent pixel, blanks the label and swaps in the YouTube
            // icon at 0.5 scale, while 1 to 3 each load their matching icon. Other values match no
            // case, so no icon is loaded.
            switch(video.getDifficulty()){
                case 0:
                    Picasso.with(context).load(R.drawable.transparent_pixel).into(holder.difficultyImageView);
                    holder.difficulty_label.setText("");
                    im.setImageResource(R.drawable.youtube_icon_play);
                    im.setScaleX(0.5F);
                    im.setScaleY(0.5F);
                    break;
                case 1:
                    Picasso.with(context).load(R.drawable.difficulty_1).into(holder.difficultyImageView);
                    break;
                case 2:
                    Picasso.with(context).load(R.drawable.difficulty_2).into(holder.difficultyImageView);
                    break;
                case 3:
                    Picasso.with(context).load(R.drawable.difficulty_3).into(holder.difficultyImageView);
                    break;
            }

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
            ImageView im = ((ImageView) v.findViewById(R.id.play_image));
            im.setImageResource(R.drawable.video_play);
            im.setScaleX(0.7F);
            im.setScaleY(0.7F);

            holder.difficulty_label.setText("Difficulty");

            setSongInfosVisibility(holder, View.VISIBLE);

            switch(video.getDifficulty()){
                case 0:
                    Picasso.with(context).load(R.drawable.transparent_pixel).into(holder.difficultyImageView);
                    holder.difficulty_label.setText("");
                    im.setImageResource(R.drawable.youtube_icon_play);
                    im.setScaleX(0.5F);
                    im.setScaleY(0.5F);
                    break;
                case 1:
                    Picasso.with(context).load(R.drawable.difficulty_1).into(holder.difficultyImageView);
                    break;
                case 2:
                    Picasso.with(context).load(R.drawable.difficulty_2).into(holder.difficultyImageView);
                    break;
                case 3:
                    Picasso.with(context).load(R.drawable.difficulty_3).into(holder.difficultyImageView);
                    break;
            }

        }

        // Shown for any non-zero difficulty and hidden for 0. It is set on each bind so a reused
        // view takes the current row's state.
        if (video.getDifficulty() != 0) {
            holder.difficultyContainer.setVisibility(View.VISIBLE);
        }
        else {
            holder.difficultyContainer.setVisibility(View.GONE);
        }

        holder.videoId.setText(video.getVideoId());
        holder.videoTitle.setText(video.getVideoTitle());
        holder.chordsPreviewTextView.setText(video.getChordsPreview());

        // The URL is read fresh from the VideoRow on every bind and handed to Picasso for the
        // thumbnail view.
        holder.imageURL = video.getThumbUrl();
        Picasso.with(context).load(holder.imageURL).into(holder.songImageView);

        return v;
    }

    /**
     * Applies one visibility to the difficulty label and chord preview together; getView always
     * calls it with VISIBLE.
     */
    private void setSongInfosVisibility(ViewHolder holder, int visibility) {
        holder.difficulty_label.setVisibility(visibility);
        holder.chordsPreviewTextView.setVisibility(visibility);
    }

    private class ViewHolder {
        TextView videoId;
        TextView videoTitle;
        TextView chordsPreviewTextView;
        ImageView songImageView;
        Bitmap bitmap;
        String imageURL;
        int position;
        TextView difficulty_label;
        LinearLayout difficultyContainer;
        LinearLayout song_info_container;
        ImageView difficultyImageView;
    }


    private class DownloadAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ViewHolder doInBackground(ViewHolder... params) {
            ViewHolder viewHolder = params[0];
            try {
                URL imageURL = new URL(viewHolder.imageURL);
                viewHolder.bitmap = BitmapFactory.decodeStream(imageURL.openStream());
            } catch (IOException e) {
                viewHolder.bitmap = null;
            }
            return viewHolder;
        }

        @Override
        protected void onPostExecute(ViewHolder result) {
        }
    }
}
