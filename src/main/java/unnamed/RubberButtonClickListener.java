/*
 * Undoes through cancel() and then enables the rubber button only while isDrawed() is still true,
 * so the button greys out once the last stroke is gone.
 */
package unnamed;

import android.view.View;

import as.leap.LASDrawingFragment;
import as.leap.views.PaintImageView;

/**
 * Undoes the last stroke; the rubber stays enabled while strokes are left.
 */
public class RubberButtonClickListener implements View.OnClickListener {
    final LASDrawingFragment fragment;

    public RubberButtonClickListener(LASDrawingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PaintImageView paintImageView = LASDrawingFragment.getPaintImageView(fragment);
        paintImageView.cancel();
        LASDrawingFragment.getRubberButton(fragment).setEnabled(paintImageView.isDrawed());
    }
}
