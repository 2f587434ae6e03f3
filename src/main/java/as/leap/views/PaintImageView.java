/*
 * Lets the user draw freehand over an image: touch events build strokes of screen points, and
 * onDraw replays every stroke as joined line segments on top of the image. Two index-aligned
 * lists, strokes and paints, hold each stroke and the Paint it was started with, so entry i of one
 * belongs to entry i of the other. The Brush keeps the current width and color, and each change
 * swaps in a new Paint so earlier strokes keep their look; cancel drops the newest stroke.
 */
package as.leap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;

public class PaintImageView extends ImageView {

	/** Callback for drawing */
	public interface DrawingCallback {
		/** Called while {@link ImageView} is drawing. */
		void onDrawing();
	}

	/** Current {@link Paint} */
	private Paint paint;

	/** {@link ArrayList} of {@link Paint} */
	private ArrayList<Paint> paints;

	/** {@link ArrayList} of strokes */
	private ArrayList<ArrayList<Point>> strokes;

	/** Current positions */
	private ArrayList<Point> currentPoints;

	/** {@link Brush} for brush information */
	private Brush brush;

	/** Instance of {@link DrawingCallback} */
	private DrawingCallback drawingCallback;

	/**
	 * Starts a stroke on ACTION_DOWN and registers it at once, appends points while the finger
	 * moves, and on ACTION_UP swaps in a fresh list that is never registered, so moves after that
	 * are not drawn. Returning true keeps the rest of the gesture coming to this listener.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent me) {

			// Masking strips the pointer index bits, so secondary-pointer down and up events land
			// in the default case.
			int action = me.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
			case MotionEvent.ACTION_DOWN:

				Point p = new Point((int) me.getX(), (int) me.getY());
				currentPoints = new ArrayList<Point>();
				currentPoints.add(p);
				// The same Paint object is shared by every stroke begun before the next setColor
				// or setBrushSize call.
				paints.add(paint);
				strokes.add(currentPoints);
				break;
			case MotionEvent.ACTION_MOVE:

				Point p1 = new Point((int) me.getX(), (int) me.getY());
				currentPoints.add(p1);
				break;
			case MotionEvent.ACTION_UP:

				currentPoints = new ArrayList<Point>();
				break;
			default:
				break;
			}

			postInvalidate();
			return true;

		}

	};

	// Accessors used by the touch listener in the unnamed package
	public static ArrayList<Point> getCurrentPoints(PaintImageView view) {
		return view.currentPoints;
	}

	public static void setCurrentPoints(PaintImageView view, ArrayList<Point> currentPoints) {
		view.currentPoints = currentPoints;
	}

	public static ArrayList<Paint> getPaints(PaintImageView view) {
		return view.paints;
	}

	public static Paint getPaint(PaintImageView view) {
		return view.paint;
	}

	public static ArrayList<ArrayList<Point>> getStrokes(PaintImageView view) {
		return view.strokes;
	}

	public PaintImageView(Context context) {
		super(context);
		super.setOnTouchListener(touchListener);
		
		float brushSize = ResourcesUtils.dimen("las_hc_default_brush_size");

		brush = new Brush(brushSize, Color.RED);
		paints = new ArrayList<Paint>();
		strokes = new ArrayList<ArrayList<Point>>();

		paint = new Paint();
		brush.update(paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A stroke of n points yields n-1 segments plus a circle of half the stroke width at each
		// point but the last, rounding joints between widely spaced samples; a one-point tap draws
		// nothing. Example: 3 points give 2 lines and 2 circles.
		for (int i = 0; i < paints.size(); i++) {

			ArrayList<Point> points = strokes.get(i);

			for (int j = 0; j < points.size() - 1; j++) {

				canvas.drawLine(points.get(j).x, points.get(j).y,
						points.get(j + 1).x, points.get(j + 1).y,
						paints.get(i));
				// For discontinuous points
				canvas.drawCircle(points.get(j).x, points.get(j).y,
						paints.get(i).getStrokeWidth() / 2, paints.get(i));
			}
			
			if (drawingCallback != null) {
				drawingCallback.onDrawing();
			}
		}
	}

	public void setOnDrawingCallback(DrawingCallback callback) {
		this.drawingCallback = callback;
	}

	/**
	 * Set brush color
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		// A new Paint rather than changing the old one, since recorded strokes still reference it
		// and would change color on the next redraw.
		paint = new Paint();

		brush.setColor(color);
		brush.update(paint);
	}

	/**
	 * Returns brush color
	 */
	public int getColor() {
		return brush.getColor();
	}

	/**
	 * Sets brush size
	 * 
	 * @param size
	 */
	public void setBrushSize(float size) {
		paint = new Paint();

		brush.setSize(size);
		brush.update(paint);
	}

	/**
	 * Returns brush size
	 */
	public float getBrushSize() {
		return brush.getSize();
	}

	/** Cancels last paint operation */
	public void cancel() {
		if (paints.size() > 0) {
			strokes.remove(strokes.size() - 1);
			paints.remove(paints.size() - 1);
			postInvalidate();
		}
	}

	/**
	 * @return boolean value of is drawed
	 */
	public boolean isDrawed() {
		return paints.size() > 0 ? true : false;
	}
}
