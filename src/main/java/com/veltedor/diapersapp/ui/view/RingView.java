/*
 * Draws a decorative target: two light-grey concentric rings centred horizontally at three
 * quarters of the view's height, the baby bitmap centred on the inner ring 15 degrees left of its
 * top, a translucent filled centre dot, and the focos bitmap beside the centre. Each draw stores
 * the baby's centre in the public babyX and babyY fields so other code can read where it landed.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.veltedor.diapersapp.R;

public class RingView extends View {
    private final Paint ringPaint;
    private final Context context;
    public float babyX, babyY;

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
    }

    /**
     * Scales dp by the screen density and adds 0.5 so the int cast rounds to nearest, e.g. 2 dp at
     * density 2.625 gives 5.75, cast to 5.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int xPoint = width / 2;
        // Integer division runs first, so a height of 1001 gives 250 * 3 = 750.
        int yPoint = height / 4 * 3;
        // With a width of 1080 the inner radius is 2160 / 3.4, about 635 px, which is wider than
        // half the view; the outer ring below is 3 / 2.2 times that, about 866 px.
        float radius = width  * 2 / 3.4f;
        dpToPx(context, 2);
        ringPaint.setStrokeWidth(2.0f);
        canvas.drawCircle(xPoint, yPoint, radius, ringPaint);
        ringPaint.setStrokeWidth(2.0f);
        canvas.drawCircle(xPoint, yPoint, radius * 3/2.2f, ringPaint);
        Bitmap baby = ((BitmapDrawable) getResources().getDrawable(R.drawable.baby)).getBitmap();
        int babyWidth = baby.getWidth();
        int babyHeight = baby.getHeight();
        // Point on the inner ring 15 degrees anticlockwise from its top: sin 15 is about 0.259 and
        // cos 15 about 0.966, so with radius 635 the baby sits about 164 px left of and 613 px
        // above the centre.
        babyX = (float) (xPoint - radius * Math.sin(Math.toRadians(15)));
        babyY = (float) (yPoint - radius * Math.cos(Math.toRadians(15)));
        canvas.drawBitmap(baby, babyX - babyWidth / 2, babyY - babyHeight / 2, null);
        //draw center dot
        ringPaint.setARGB(155, 0xa7, 0xbe, 0xce);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeWidth(2.0f);
        canvas.drawCircle(xPoint, yPoint, radius / 16, ringPaint);
        Bitmap focos = ((BitmapDrawable) getResources().getDrawable(R.drawable.focos)).getBitmap();
        int focosWidth = focos.getWidth();
        int focosHeight = focos.getHeight();
        // Only the vertical position is centred on the ring centre; horizontally the bitmap starts
        // half its own width to the right of it.
        canvas.drawBitmap(focos, xPoint + focosWidth / 2, yPoint - focosHeight / 2, null);
        super.onDraw(canvas);
    }
}
