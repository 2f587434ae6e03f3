/*
 * Touch listener that records finger drawing on a PaintImageView as strokes of points. A down
 * event starts a new point list and registers it, together with the current paint, in the view's
 * paint and stroke lists. Move and up events append to that list and ask the view to redraw.
 */
package unnamed;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import as.leap.views.PaintImageView;

import java.util.ArrayList;

public class PaintTouchListener implements View.OnTouchListener {
    final PaintImageView view;

    public PaintTouchListener(final PaintImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View ignored, MotionEvent event) {
        // Coordinates are truncated to whole pixels.
        Point point = new Point((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PaintImageView.setCurrentPoints(view, new ArrayList<Point>());
            PaintImageView.getCurrentPoints(view).add(point);
            // The paint and stroke lists grow together, so index i of each describes the same
            // stroke.
            PaintImageView.getPaints(view).add(PaintImageView.getPaint(view));
            PaintImageView.getStrokes(view).add(PaintImageView.getCurrentPoints(view));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            PaintImageView.getCurrentPoints(view).add(point);
            view.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            PaintImageView.getCurrentPoints(view).add(point);
            view.postInvalidate();
        }
        // Returning true consumes the down event, which keeps the move and up events of the
        // gesture coming to this listener.
        return true;
    }
}
