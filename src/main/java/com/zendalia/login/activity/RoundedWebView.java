/*
 * WebView that draws itself with rounded corners. draw paints the page into a fresh offscreen
 * bitmap, erases a wedge at each corner with a DST_OUT paint, then copies the bitmap to the real
 * canvas. setSize supplies the width, height and 20 px radius that the wedges need, and it must be
 * called before the first draw.
 */
package com.zendalia.login.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.webkit.WebView;

final class RoundedWebView extends WebView {

	/**
	 * Stays zero until setSize runs; every corner wedge uses it.
	 */
	private float radius;
	private int width;
	private int height;
	private int scrollX;
	private int scrollY;
	private Paint paint; 
	private Paint bitmapPaint;
	public RoundedWebView(Context context) {
		super(context);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// DST_OUT clears destination pixels wherever this opaque paint draws, leaving those
		// corners transparent.
		paint.setXfermode(
			new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		// A null transfer mode means normal source-over drawing when the bitmap is copied out.
		bitmapPaint.setXfermode(null);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		radius = 20.0f;
	}

	// Renders into an offscreen bitmap, then cuts each corner out with DST_OUT
	// so the view is drawn with rounded corners.
	@Override
	public void draw(Canvas canvas) {
		Canvas mCanvas;
		Bitmap bitmap;

		scrollX = getScrollX();
		scrollY = getScrollY();

		// The bitmap reaches from the origin to the edge of the scrolled visible area, so content
		// drawn at the scroll offset fits. With width 0 and no scroll, createBitmap throws, which
		// is why setSize must come first.
		bitmap = Bitmap.createBitmap(
			scrollX + this.width,
			scrollY + this.height,
			Bitmap.Config.ARGB_8888);


		mCanvas = new Canvas(bitmap);

		super.draw(mCanvas);
		Path path = new Path();
		// Top-left wedge: a line down the left edge and along the top, then an arc of -90 degrees
		// from the top point toward the left edge, closed into a corner shape.
		path.moveTo(scrollX, radius);
		path.lineTo(scrollX, scrollY);
		path.lineTo(radius, scrollY);
		path.arcTo(
			new RectF(
				scrollX, scrollY, 
				scrollX + radius * 2,
				scrollY + radius * 2),
			-90.0f, -90.0f);
		path.close();
		mCanvas.drawPath(path, paint);

		path = new Path();
		path.moveTo(
			scrollX + this.width,
			scrollY + radius);
		path.lineTo(
			scrollX + this.width,
			scrollY);
		path.lineTo(
			scrollX + this.width - radius,
			scrollY);
		// Each arc's bounding box is the 2r square at its corner; with r = 20 that is a 40x40 px
		// box.
		path.arcTo(
			new RectF(
				scrollX + this.width - radius * 2, 
				scrollY,
				scrollX + this.width,
				scrollY + radius * 2),
			-90.0f, 90.0f);
		path.close();
		mCanvas.drawPath(path, paint);

		path = new Path();
		path.moveTo(
			scrollX, 
			scrollY + this.height - radius);
		path.lineTo(
			scrollX, 
			scrollY + this.height);
		path.lineTo(
			scrollX + radius, 
			scrollY + this.height);
		path.arcTo(
			new RectF(
				scrollX, 
				scrollY + this.height - radius * 2, 
				scrollX + radius * 2,
				scrollY + this.height),
			90.0f, 90.0f);
		path.close();
		mCanvas.drawPath(path, paint);

		path = new Path();
		path.moveTo(
			scrollX + this.width - radius, 
			scrollY + this.height);
		path.lineTo(
			scrollX + this.width, 
			scrollY + this.height);
		path.lineTo(
			scrollX + this.width,
			scrollY + this.height - radius);
		path.arcTo(
			new RectF(
				scrollX + this.width - radius * 2,
				scrollY + this.height - radius * 2,
				scrollX + this.width,
				scrollY + this.height),
			0.0f, 90.0f);
		path.close();
		mCanvas.drawPath(path, paint);

		canvas.drawBitmap(bitmap, 0.0f, 0.0f, bitmapPaint);
		// Freed at once, because every draw makes a new bitmap.
		bitmap.recycle();
	}
}
