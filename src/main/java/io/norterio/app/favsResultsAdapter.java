/*
 * Fills a ListView with favourite VideoRows, reusing recycled row views through a ViewHolder
 * stored in each view's tag. Each bind sets a difficulty icon, a title cut at 25 characters, the
 * full chord preview and an alternating background. A nested AsyncTask can download a thumbnail
 * bitmap for a holder off the main thread.
 */
package io.norterio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class favsResultsAdapter extends ArrayAdapter<VideoRow> {
    private LayoutInflater inflater;
    private int resource;

    public favsResultsAdapter(Context context, int resource, List<VideoRow> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final VideoRow video = getItem(position);
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; a recycled view brings its holder
        // back through the tag.
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.fav_title);
            holder.chordsPreviewTextView = (TextView) v.findViewById(R.id.fav_chords_preview);
            holder.difficultyImageView = ((ImageView) v.findViewById(R.id.fav_difficulty));
            holder.imageURL = video.getThumbUrl();

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();

        }

        // Levels 2 and 3 have their own icons; any other value shows the level-1 icon.
        switch (video.getDifficulty()){
            case 2:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_2);
                break;
            case 3:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_3);
                break;
            default:
                holder.difficultyImageView.setImageResource(R.drawable.difficulty_1);
                break;
        }

        String title_text;
        // A title of 25 characters or more keeps its first 25 and gains "...", so a 30-character
        // title shows as 28 characters.
        int max_length=25;
        if(video.getVideoTitle().length()>=max_length){
            title_text=video.getVideoTitle().substring(0,max_length)+"...";
        }
        else{
            title_text=video.getVideoTitle();
        }
        holder.titleView.setText(title_text);
        holder.chordsPreviewTextView.setText(video.getChordsPreview());

        LinearLayout bg = (LinearLayout)v.findViewById(R.id.row_background);
        // Even rows are gray and odd rows transparent; the else branch clears any colour left on a
        // recycled view.
        if(position%2==0)
            bg.setBackgroundColor(getContext().getResources().getColor(R.color.row_item_gray));
        else
            bg.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView chordsPreviewTextView;
        ImageView difficultyImageView;
        String imageURL;
        Bitmap bitmap;
        int position;
    }

    private class DownloadAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {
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
            if(result.bitmap == null){
            }
        }
    }
}
