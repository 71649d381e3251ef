/*
 * Draws a round avatar inside a thin coloured ring, optionally covered by a scaled water image
 * with a line of text, and handles touches only inside the circle. onDraw recomputes all geometry
 * from the canvas size on every call and takes the avatar from setBitmap or from stored images. It
 * scales both images to the circle's diameter. The setters store a value and call invalidate, so
 * each change shows on the next draw.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.util.UnitUtils;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.AppUtils;

public class CicleView extends View {
	private Context context;
	float centerX, centerY, arcRadius, ringRadius, strokeWidth = 50.0f;
	Paint ringPaint;
	RectF ringRect;
	/**
	 * A waterResId of 0 means no overlay and, with it, no text.
	 */
	int ringColor = GREY, waterResId = 0;
	public static final int RED = Color.parseColor("#FF0000"), BLUE = Color.parseColor("#00CCFF"),
			ORANGE = Color.parseColor("#FF6600"), GREY = Color.parseColor("#E7E7E7");

	Bitmap bitmap = null;
	Paint textPaint;
	String cicleText = "";

	public CicleView(Context context) {
		this(context, null);
	}

	public CicleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CicleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = canvas.getWidth();
		int viewHeight = canvas.getHeight();

		this.strokeWidth = UnitUtils.dpToPx(context, 16);
		centerX = viewWidth / 2.0f;
		centerY = viewHeight / 2.0f;
		// Example: a 400 px wide view with a 32 px stroke gives ringRadius 100 and arcRadius 84,
		// so the ring is drawn at radius 84 with a 6.4 px stroke.
		ringRadius = viewWidth / 4.0f;
		arcRadius = ringRadius - (strokeWidth / 2);

		// new一个画笔
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 设置没有填充
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(getResources().getColor(R.color.transparent));

		// 绘制环
		ringPaint.setColor(ringColor);
		ringPaint.setStrokeWidth(strokeWidth / 5.0f);
		// The ring is drawn before the clip below, so the clip does not cut it.
		ringRect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
		// 绘制边框
		canvas.drawArc(ringRect, 0, 360, false, ringPaint);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bitmap = this.bitmap;
		String brandCode="";
		String SNStr=AppUtils.loadString(context, "SN");
		// A stored SN must have at least six characters, since substring(3, 6) throws otherwise.
		// Its characters three to five name the avatar directory.
		if(!SNStr.equals(""))
			brandCode = SNStr.substring(3, 6);
		
		// A bitmap passed to setBitmap is drawn as given. Else, in the IS_GALRIDOR build, the avatar
		// comes from the Xuxukou directory it is saved to. Otherwise the Xuxukou user avatar comes
		// first, then the SN avatar directory, then the default baby drawable.
		if (bitmap != null) {
			// setBitmap's bitmap, kept for the next draw
		} else if (AppUtils.isGalridorBuild == true) {
			Drawable headDrawable = ImageUtils.loadDrawable(context, "Xuxukou", "head_portrait_" + CommonUtil.getUserId(context));
			if (headDrawable == null)
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baby, options);
			else
				bitmap = ImageFileUtils.drawableToBitmap(headDrawable);
		} else {
			// 优先取用户头像，再取SN目录
			Drawable userHead = ImageUtils.loadDrawable(context, "Xuxukou", "head_portrait_" + CommonUtil.getUserId(context));

			// 自定义专用目录
			Drawable brandDrawable = ImageUtils.loadDrawableInDir(context, "Xuxukou", brandCode, "avatar");

			if (userHead != null) {
				bitmap = ImageFileUtils.drawableToBitmap(userHead);
			} else if (brandDrawable == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baby, options);
			} else {
				bitmap = ImageFileUtils.drawableToBitmap(brandDrawable);
			}

		}

		// Scaling to 2 * arcRadius on each axis stretches the image into a square whatever its
		// aspect ratio.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = (arcRadius * 2) / width;
		float scaleHeight = (arcRadius * 2) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		Bitmap avatarBit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// Only a bitmap decoded or converted in this draw is recycled; the one given to setBitmap
		// stays usable for later draws.
		if (bitmap != this.bitmap)
			bitmap.recycle();

		Path path = new Path();
		path.addCircle(centerX, centerY, arcRadius * 2 / 2, Path.Direction.CW);
		// Clipping to a circle of radius arcRadius makes the square avatar and overlay round.
		canvas.clipPath(path);

		canvas.drawBitmap(avatarBit, centerX - (arcRadius), centerY - (arcRadius), ringPaint);

		// Without a water resource the draw ends here, so cicleText is not shown.
		if (waterResId == 0)
			return;

		// 缩放图片
		Bitmap bit = BitmapFactory.decodeResource(getResources(), waterResId, options);

		width = bit.getWidth();
		height = bit.getHeight();
		scaleWidth = (arcRadius * 2) / width;
		scaleHeight = (arcRadius * 2) / height;
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		Bitmap waterBit = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
		// The decoded resource is recycled once scaled and is decoded again on every draw.
		bit.recycle();

		canvas.drawBitmap(waterBit, centerX - (arcRadius), centerY - (arcRadius), ringPaint);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint.setColor(Color.WHITE);
		int smilingFaceFontSize = UnitUtils.spToPx(context, 13);
		textPaint.setTextSize(smilingFaceFontSize);
		textPaint.setStrokeWidth(10);

		float fontHeight = 0;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		fontHeight = (float) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
		float strLength = textPaint.measureText(cicleText);
		// The text is centred horizontally, with its baseline two thirds of arcRadius below the
		// centre plus half the font height. With arcRadius 84 that is 56 px plus half the font
		// height.
		canvas.drawText(cicleText, centerX - strLength / 2, centerY + arcRadius * 2 / 3 + fontHeight / 2, textPaint);

	}

	/**
	 * 触摸事件 设置 圆内部可以点击
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the circle are reported as consumed with no handling. Inside it,
		// View.onTouchEvent decides, so clicks fire only within the circle.
		boolean consumedEvent = true;
		float touchX = event.getX();
		float touchY = event.getY();
		// centerX, centerY and arcRadius come from the last onDraw. Before the first draw the
		// circle has zero radius at the top-left corner.
		double distanceFromCenter = Math.sqrt(Math.pow(touchX - centerX, 2) + Math.pow(touchY - centerY, 2));

		if (distanceFromCenter <= arcRadius) {
			consumedEvent = super.onTouchEvent(event);
		}
		return consumedEvent;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setCicleText(String text) {
		this.cicleText = text;
		invalidate();
	}

	public void setRingColor(int color) {
		this.ringColor = color;
		invalidate();
	}

	/**
	 * Sets both the overlay and its text with one invalidate.
	 */
	public void setWaterResource(String text, int waterResId) {
		this.cicleText = text;
		this.waterResId = waterResId;
		invalidate();
	}

}
