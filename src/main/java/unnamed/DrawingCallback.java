package unnamed;

import as.leap.LASDrawingFragment;
import as.leap.views.PaintImageView;

/**
 * Enables the rubber (undo) button once something has been drawn.
 */
public class DrawingCallback implements PaintImageView.DrawingCallback {
    final LASDrawingFragment fragment;

    public DrawingCallback(LASDrawingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only enables the button. Nothing here disables it again.
     */
    @Override
    public void onDrawing() {
        LASDrawingFragment.getRubberButton(fragment).setEnabled(true);
    }
}
