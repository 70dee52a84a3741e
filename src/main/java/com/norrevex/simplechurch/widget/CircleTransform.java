/*
 * Picasso transformation that crops a bitmap to a centred square and draws it as a circle. It can
 * optionally paint a coloured ring of a given width around the image. The cache key passed in is
 * returned by key(), and Picasso uses it to cache the transformed result.
 */
package com.norrevex.simplechurch.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

	private final String cacheKey;
	/**
	 * Only the three-argument constructor sets drawBorder to true; the one-argument constructor
	 * leaves the border off.
	 */
	private boolean drawBorder;
	private int borderColor = 0;
	private int borderWidth = 0;


	public CircleTransform(String cacheKey){
		this.cacheKey = cacheKey;
		drawBorder = false;
	}

	public CircleTransform(String cacheKey, int borderColor, int borderWidth){
		this(cacheKey);
		this.drawBorder = true;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	@Override 
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());

		// Offsets centre the square crop. For a 300x200 source, size is 200, x is 50 and y is 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		// read the config before the source may be recycled
		Bitmap.Config config = source.getConfig();

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		// Picasso expects a transformation that returns a new bitmap to recycle the source.
		// createBitmap can return the source itself, and recycling it in that case would destroy
		// the pixels still needed.
		if (squaredBitmap != source) {
			source.recycle();
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, config);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squaredBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		// With a border, a full circle is filled in the border colour first. The image circle is
		// then drawn borderWidth pixels smaller on top, leaving a ring of that width.
		float r = size/2f;
		if(this.drawBorder){
			Paint strokePaint = new Paint();
			strokePaint.setColor(this.borderColor);
			strokePaint.setAntiAlias(true);
			canvas.drawCircle(r, r, r, strokePaint);
			canvas.drawCircle(r, r, r - this.borderWidth, paint);
		}else{
			canvas.drawCircle(r, r, r, paint);
		}
		// The square crop was needed only as the shader's pixel source, so it is freed once the
		// circle is drawn.
		squaredBitmap.recycle();
		return bitmap;
	}

	@Override 
	public String key() { return cacheKey; }
}
