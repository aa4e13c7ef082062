package com.lorreto.wear.chargingwidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Process;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorreto.wear.chargingwidget.R;

/**
 * It is compass Viewer
 */
public class CompassView extends View {
	/**
	 * Orientation angle
	 */
	private float heading;

	/**
	 * Width and Height of the widget
	 */
	private int size;

	/**
	 * Direct reference to the app Context
	 */
	private Context context;

	/**
	 * Middle point of the compass
	 */
	private int center;

	/**
	 * Flags to enable highlight status
	 */
	private boolean highlighted;

	/**
	 * Bitmap to be used in Surface view
	 */
	private Bitmap arrowBitmap, compassBitmap, backgroundBitmap, needleBitmap;

	/**
	 * Highlighted arrow bitmap
	 */
	private Bitmap arrowHighlightBitmap;

	/**
	 * Container of the Compass and arrow surfaces
	 */
	private RelativeLayout container;
	private ArrowSurfaceView arrowSurface;
	private CompassSurfaceView compassSurface;

	/**
	 * Matrix for surface view bitmaps
	 */
	private Matrix arrowMatrix, compassMatrix;

	/**
	 * Drawing primitives
	 */
	private Paint paint;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param size
	 * @param container
	 */
	public CompassView(Context context, int size, RelativeLayout container) {
		super(context);
		heading = 0;
		this.context = context;
		this.size = size;
		this.container = container;

		// Order matters: initDrawing must run first because updateRotation needs compassMatrix and
		// center, and both surfaces need paint.
		initDrawing();
		initBitmaps();
		updateCompassSurface();
		updateArrowSurface();
	}

	/**
	 * Initialization the compass requirement
	 */
	private void initDrawing() {
		// Center of the widget
		center = size / 2;

		// Initiate the matrices
		arrowMatrix = new Matrix();
		compassMatrix = new Matrix();

		// Drawing primitives
		paint = new Paint();
		// Filtering and antialiasing keep the bitmap smooth when the matrix rotates it.
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

	}

	/**
	 * Initialization of the Bitmaps
	 */
	private void initBitmaps() {
		needleBitmap = loadBitmap(R.drawable.compass_needle, size);
		arrowBitmap = loadBitmap(R.drawable.compass_arrow, size / 5);
		arrowHighlightBitmap = loadBitmap(R.drawable.compass_arrow_highlight, size / 5);
		compassBitmap = needleBitmap;

	}

	/**
	 * Decodes a drawable and scales it to a square of the given side
	 */
	private Bitmap loadBitmap(int resId, int side) {
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), side, side, true);

	}

	/**
	 * Set the heading value rather than the bearing value
	 * 
	 * @param heading
	 */
	public void setHeading(float heading) {
		// Only the compass surface is redrawn; the arrow stays as last drawn.
		this.heading = heading;
		updateCompassSurface();
	}

	/**
	 * Update the compass rotation and redraw the compass surface
	 */
	private void updateCompassSurface() {
		// Created once and added to the container; later heading changes reuse the same surface.
		if (compassSurface == null) {
			compassSurface = new CompassSurfaceView(context);
			container.addView(compassSurface);
		}

		updateRotation();
		compassSurface.startDrawing();
	}

	/**
	 * Update the arrow surface
	 */
	private void updateArrowSurface() {
		if (arrowSurface == null) {
			arrowSurface = new ArrowSurfaceView(context);
			container.addView(arrowSurface);
		}
		arrowSurface.startDrawing();
	}

	/**
	 * Update the rotation of the Compass
	 */
	private void updateRotation() {
		// Without a bitmap the matrix keeps its previous value.
		if (compassBitmap != null) {
			compassMatrix.reset();
			// Moves the bitmap center to the origin, rotates by -heading, then moves to the widget
			// center. For a 200x200 bitmap and size 300 that is a shift of -100,-100 and then
			// +150,+150.
			compassMatrix.postTranslate(-compassBitmap.getWidth() / 2,
					-compassBitmap.getHeight() / 2);
			compassMatrix.postRotate(-heading);
			compassMatrix.postTranslate(center, center);
		}
	}

	/**
	 * Release the memory
	 */
	public void release() {
		// Drawing is stopped before the bitmaps are recycled. Afterwards matrices and paint are
		// null, so the view cannot draw again.
		if (compassSurface != null) {
			compassSurface.stopDrawing();
			compassSurface = null;
		}
		if (arrowSurface != null) {
			arrowSurface.stopDrawing();
			arrowSurface = null;
		}
		if (arrowHighlightBitmap != null) {
			arrowHighlightBitmap.recycle();
			arrowHighlightBitmap = null;
		}
		if (arrowBitmap != null) {
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
		if (needleBitmap != null) {
			needleBitmap.recycle();
			needleBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		arrowMatrix = null;
		compassMatrix = null;
		paint = null;
	}

	/**
	 * Surface view used to draw the compass
	 * 
	 */
	public class CompassSurfaceView extends SurfaceView implements Runnable {
		/**
		 * Drawing thread
		 */
		private Thread thread;

		/**
		 * Running flag
		 */
		boolean running;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            of the View
		 */
		public CompassSurfaceView(Context context) {
			super(context);
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			// Puts the surface above the window so it is not hidden after a redraw.
			setZOrderOnTop(true); // force a surface on top (after redraw its
			// getting hidden behind)
		}

		/**
		 * It run the new thread and draw the compass
		 */
		public void startDrawing() {
			// Each call starts a new thread. An earlier thread is stopped and waited for first, so
			// only one thread at a time runs on the running flag and the surface.
			Thread previous = thread;
			stopDrawing();
			if (previous != null) {
				try {
					previous.join();
				} catch (InterruptedException e) {
				}
			}
			running = true;
			thread = null;
			startThread();
		}

		/**
		 * Start the thread
		 */
		private void startThread() {
			thread = new Thread(this);
			thread.start();
		}

		/**
		 * It stops the thread loop and set thread reference to null
		 */
		public void stopDrawing() {
			// Does nothing once the outer context is null.
			if (context != null) {

				running = false;
				if (thread != null) {
					thread.interrupt();
					thread = null;
				}
			}
		}

		/**
		 * Draws one frame once the surface is valid and then stops
		 */
		@Override
		public void run() {
			// setting low priority to the thread execution
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Spins until the surface is valid, then draws a single frame and leaves the loop.
			while (context != null && running) {
				if (getHolder().getSurface().isValid()) {
					Canvas canvas = null;
					try {
						canvas = getHolder().lockCanvas();
						synchronized (getHolder()) {
							canvas.save();
							// clear to transparent
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							drawCompass(canvas);

							// Exit now
							running = false;
							canvas.restore();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// Stops the loop so a failing draw, including a null canvas from
						// lockCanvas, is not retried over and over.
						running = false;
					} finally {
						// Posts only a canvas that was actually locked.
						if (canvas != null) {
							try {
								getHolder().unlockCanvasAndPost(canvas);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		/**
		 * Draws the compass bitmap
		 * 
		 * @param canvas
		 */
		private void drawCompass(Canvas canvas) {
			canvas.drawBitmap(compassBitmap, compassMatrix, paint);
		}
	}

	/**
	 * Surface view used to draw the arrow
	 * 
	 */
	public class ArrowSurfaceView extends SurfaceView implements Runnable {
		/**
		 * Drawing thread
		 */
		private Thread thread;

		/**
		 * Running flag
		 */
		boolean running;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            of the View
		 */
		public ArrowSurfaceView(Context context) {
			super(context);
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			setZOrderOnTop(true); // force a surface on top (after redraw its
			// getting hidden behind)
		}

		/**
		 * It start a new drawing thread
		 */
		public void startDrawing() {
			running = true;
			thread = null;
			startThread();
		}

		/**
		 * Start the thread
		 */
		private void startThread() {
			thread = new Thread(this);
			thread.start();
		}

		/**
		 * It stops the thread loop and set thread reference to null
		 */
		public void stopDrawing() {
			if (context != null) {

				running = false;
				if (thread != null) {
					thread.interrupt();
					thread = null;
				}
			}
		}

		/**
		 * Draws one frame once the surface is valid and then stops
		 */
		@Override
		public void run() {
			// setting low priority to the thread execution
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (context != null && running) {
				if (getHolder().getSurface().isValid()) {
					Canvas canvas = null;
					try {
						canvas = getHolder().lockCanvas();
						synchronized (getHolder()) {
							canvas.save();
							// clear to transparent
							canvas.drawColor(Color.TRANSPARENT);
							// CLEAR mode erases the previous arrow frame to transparent.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							drawArrow(canvas);

							// Exit now
							running = false;
							canvas.restore();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						running = false;
					} finally {
						if (canvas != null) {
							try {
								getHolder().unlockCanvasAndPost(canvas);
							} catch (Exception e) {
								// ignored
							}
						}
					}
				}
			}
		}

		/**
		 * Draws the arrow bitmap, highlighted or not
		 * 
		 * @param canvas
		 */
		private void drawArrow(Canvas canvas) {
			// arrowMatrix is never changed after creation, so either bitmap is drawn unrotated at
			// the surface origin.
			if (highlighted) {

				canvas.drawBitmap(arrowHighlightBitmap, arrowMatrix, paint);
			} else {
				canvas.drawBitmap(arrowBitmap, arrowMatrix, paint);
			}

		}

	}
}
