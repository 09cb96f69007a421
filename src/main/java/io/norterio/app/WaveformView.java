/*
 * Draws 80 bars from slides_array over a white background, behind which a filled slider covers
 * sliderPos percent of the width. onDraw stretches the canvas horizontally by the factor from
 * precalcDims so the 80 whole-pixel slots span the view. It then paints background, slider and
 * bars in that order, and each bar blends over what is beneath with OVERLAY before the background
 * is repainted above it and in the gap to its right.
 */
package io.norterio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveformView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int sliderPos = 0;
    /**
     * Holds exactly 80 heights. setDatas needs an argument of at least 80 entries and replaces
     * each zero with 5, so every bar keeps a visible minimum.
     */
    int[] slides_array = new int[80];
    int color_t = 0;
    int color_bg = Color.WHITE;
    int color_slider = Color.argb(255, 40, 194, 171);
    int color_bin = Color.argb(50, 100, 100, 100);
    int padding_size;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setDatas(int[] datas){
        slides_array = new int[80];
        for(int i=0;i<slides_array.length;i++){
            slides_array[i] = datas[i] != 0 ? datas[i] : 5;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scaleX = precalcDims(getWidth(), 80);
        canvas.save();
        canvas.scale(scaleX, 1f);
        drawBG(canvas);
        drawSlider(canvas);
        makeWave(canvas, 80, getWidth(), getHeight());
        canvas.restore();
    }
    private void drawBG(Canvas canvas) {
        paint.setColor(color_bg);
        paint.setStrokeWidth(0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
    private void drawSlider(Canvas canvas) {
        paint.setColor(color_slider);
        paint.setStrokeWidth(0);
        // sliderPos is a percentage: 50 on a 400 px view gives 200, and values over 100 are
        // clamped to the full width.
        int position = (int) (getWidth()*(sliderPos*.01));
        if (position > getWidth()) {
            position = getWidth();
        }
        canvas.drawRect(3, 0, position, getHeight(), paint);
    }
    private void rect(Canvas canvas, int col, int x, int y, int w, int h) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        paint.setColor(color_bin);
        paint.setStrokeWidth(0);
        canvas.drawRect(x, y, x + w, y + h, paint);
        // Only the bar blends: the background is painted over, here and in the next redraw.
        paint.setXfermode(null);
        paint.setColor(color_bg);
        paint.setStrokeWidth(0);
        canvas.drawRect(x, 0, x + w, y,  paint);
        canvas.drawRect(x + w, 0, x + w + padding_size, y + h, paint);
    }

    private void makeWave(Canvas canvas, int slices, int width, int height){
        int waveform_max_value = 0;
        for(int i=0;i<slides_array.length;i++) {
            if (slides_array[i]>waveform_max_value){
                waveform_max_value = slides_array[i];
            }
        }

        int paddingTop = (int) Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        // The tallest value maps to the height minus a 10 dp top margin. For example, with max 40,
        // height 300 and a 30 px margin, a value of 20 is drawn 135 px tall.
        float normalization_factor = (float) (height-paddingTop)/waveform_max_value;

        // Each of the 80 slots is floor(width/80) px, with a gap of floor(30%) of that. For
        // example, width 500 gives 6 px slots, a 1 px gap and 5 px bars, 480 px in all, which
        // precalcDims scales by 500/480.
        double temp_slice_width = Math.floor(((float)width)/slices);
        double temp_padding = Math.floor(0.3 * temp_slice_width);
        int padding = (int) temp_padding;
        int slice_width = ((int) temp_slice_width) - padding;

        // rect reads this to repaint the gap after each bar, so it must be set before the loop.
        padding_size = padding;

        int last_x = 0;
        for(int i=0;i<slices;i++) {
            int slice_height = Math.round(slides_array[i]*normalization_factor);
            int x = last_x;
            rect(canvas, color_t, x, height-slice_height, slice_width, height);
            last_x += slice_width + padding;
        }
    }

    private float precalcDims(int width, int slices){
        double temp_slice_width = Math.floor(((float)width)/slices);
        double temp_padding = Math.floor(0.3 * temp_slice_width);
        int padding = (int) temp_padding;
        int slice_width = (int) temp_slice_width - padding;

        int totx = (slice_width + padding) * slices;
        float xfactor = ((float) width) / totx;
        return xfactor;
    }
}
