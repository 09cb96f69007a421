/*
 * Draws a row of grey bars whose heights follow a rectified sine wave, with each bar shifted in
 * phase, fading in over the first frames. onDraw asks for another frame every time, so the view
 * animates without stopping.
 */
package io.norterio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IdleAnimationView extends View {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color;
    int numero_rect = 8;
    int time = 0;
    int width;
    int height;
    int spacing = 10;
    int rect_w;
    int height_mult;
    int min_height= 0;
    boolean setup = false;

    public IdleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void getWindowSize(){
        width = getWidth();
        height = getHeight();
        // Splits the width into 8 columns less their spacing; for example, 800 px gives (800 - 80)
        // / 8 = 90 px per bar.
        rect_w = (width - numero_rect * spacing) / numero_rect;
        height_mult = (int) (height / 1.3);
    }

    private void drawBox(Canvas c, int center_x, int center_y, int w, int h){
        int origin_x = center_x - w/2;
        int origin_y = center_y - h/2;
        int destination_x = origin_x + w;
        int destination_y = origin_y + h;
        c.drawRect(origin_x, origin_y, destination_x, destination_y, paint);

    }

    @Override
    public void onDraw(Canvas canvas) {

        // The size is read on the first draw, once layout has given the view its dimensions.
        if (!setup){
            getWindowSize();
            setup = true;
        }

        int alpha = 255;
        // Alpha rises by 4 per frame and is full from frame 64 onward.
        if (time * 4 < 255) alpha = time * 4;

        color = Color.argb(alpha, 190, 190, 190);
        paint.setColor(color);
        paint.setStrokeWidth(3);

        // Starting at 1 draws 7 bars, each centred vertically at i times the column pitch.
        for (int i = 1; i < numero_rect; i++) {
            // Each bar lags its left neighbour by 10 frames. Because of abs, a bar's height
            // repeats every 90 frames.
            int h = min_height + (int) (height_mult * Math.abs(Math.sin(Math.toRadians((time - i * 10) * 2))));
            drawBox(canvas, i * (spacing + rect_w), height / 2, rect_w, h);

        }
        time++;
        invalidate();
    }
}
