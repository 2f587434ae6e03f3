/*
 * Handles clicks on the drawing fragment's colour button. It flips the palette scroll view and
 * palette container together, so the two always match, and closes the brush container.
 */
package unnamed;

import android.view.View;

import as.leap.LASDrawingFragment;

/**
 * Shows or hides the colour palette; the brush sizes are hidden either way.
 */
public class ColorSelectorClickListener implements View.OnClickListener {
    final LASDrawingFragment fragment;

    public ColorSelectorClickListener(LASDrawingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The new state comes from the scroll view alone; the container is set to match it.
        int visibility = LASDrawingFragment.getPalletScrollView(fragment).getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE;
        LASDrawingFragment.getPalletScrollView(fragment).setVisibility(visibility);
        LASDrawingFragment.getPalletContainer(fragment).setVisibility(visibility);
        LASDrawingFragment.getBrushContainer(fragment).setVisibility(View.GONE);
    }
}
