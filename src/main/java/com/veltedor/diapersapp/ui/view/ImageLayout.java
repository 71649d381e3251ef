/*
 * Draws the baby drawable at its decoded size, centred in the view, decoding it again on every
 * draw pass.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veltedor.diapersapp.R;

public class ImageLayout extends View {
    Bitmap bitmap;

    public ImageLayout(Context context) {
        this(context, null);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = canvas.getHeight();
        float cx = canvas.getWidth() / 2.0f;

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先开启一个选项，true，为了获取bitmap的属性
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills options with the image size without allocating pixels, and
        // the second decode with the same options returns the full bitmap.
        BitmapFactory.decodeResource(getResources(), R.drawable.baby, options);
        // 再关闭该选项，解码出真正的bitmap
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baby, options);
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Halving the bitmap size uses integer division, so an odd width or height shifts the
        // image by half a pixel.
        canvas.drawBitmap(bitmap, cx - bmpWidth / 2, height / 2.0f - bmpHeight / 2, bitmapPaint);
    }

}
