/*
 * Holds a stroke width and an ARGB color, defaulting to 5 and red when a constructor leaves them
 * unset, and copies both onto an Android Paint through update.
 */
package as.leap.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class Brush {

	/** Stroke width */
	private float size = 5.0f;

	/** Paint color */
	private int color = Color.RED;

	public Brush(float size) {
		this.size = size;
	}

	public Brush(float size, int color) {
		this.size = size;
		this.color = color;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public float getSize() {
		return this.size;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * Also forces anti-aliasing and fill style on the given Paint.
	 */
	public void update(Paint paint) {
		paint.setColor(getColor());
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(getSize());
	}
}
