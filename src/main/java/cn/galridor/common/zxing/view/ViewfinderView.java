/*
 * On each onDraw it works out a square, 5/8 of the shorter side, centred in the view, and paints
 * the mask around it. It then draws the scan line at its current offset, moves the offset on and
 * outlines the square. Last, it asks for a redraw of the square only after 20 ms, so the line
 * keeps moving while the view draws. drawViewfinder puts the line back at the top.
 */
package cn.galridor.common.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.veltedor.diapersapp.R;

/**
 * Lies over the camera preview: darkens all but a centred square where the code should be held,
 * outlines that square and moves a scan line down through it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int LINE_WIDTH = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    /**
     * Draws the viewfinder anew, with the scan line from the top.
     */
    public void drawViewfinder() {
        laserOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080x1920 view gives side 675, left 202 and top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Rect frame = new Rect(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The four mask bands cover the areas above, left of, right of and below the frame without
        // overlapping it, so the square stays clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(laserColor);
        int y = frame.top + laserOffset;
        canvas.drawRect(frame.left + LINE_WIDTH, y, frame.right - LINE_WIDTH, y + LINE_WIDTH, paint);
        // The line moves 5 px per frame and wraps modulo side-LINE_WIDTH+1, so its bottom never
        // passes the frame; with side 675 the offset runs 0, 5 … 670, then 675%672 = 3.
        laserOffset = (laserOffset + 5) % (side - LINE_WIDTH + 1);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);

        // Only the frame area is redrawn on each step, because the mask outside it does not
        // change.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
