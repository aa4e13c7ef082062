/*
 * Draws the ImageView's content clipped to a rounded rectangle that covers the whole view, with
 * corners of radius 18 canvas units.
 */
package com.lorreto.wear.chargingwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

 public class RoundedImageView extends ImageView {
	 private float cornerRadius = 18.0f;
	 private Path clipPath;
	 private RectF bounds;
	
	public RoundedImageView(Context context) {
		super(context);
		
		initClipPath();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initClipPath();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initClipPath();
	}

	private void initClipPath() {
        clipPath = new Path();
    }

	@Override
	protected void onDraw(Canvas canvas) {
        // Bounds are rebuilt on every draw from the current size, so the clip follows any resize.
        bounds = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Reset first, or each draw would add another rectangle to the path.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // Drawn after clipping, so the image corners are cut off.
        super.onDraw(canvas);
    }

}
