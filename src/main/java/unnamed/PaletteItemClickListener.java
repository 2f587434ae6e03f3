/*
 * Handles a click on one palette swatch. It sets the drawing view's pen colour, tells the colour
 * observer which view was chosen, shows the colour on the selector button, and hides the palette.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import as.leap.LASDrawingFragment;

/**
 * Takes a palette colour as the pen colour, marks it selected and closes the palette.
 */
public class PaletteItemClickListener implements View.OnClickListener {
    final LASDrawingFragment fragment;
    final int color;

    public PaletteItemClickListener(LASDrawingFragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        // The colour stored at construction is used, not anything read from the clicked view.
        LASDrawingFragment.getPaintImageView(fragment).setColor(color);
        LASDrawingFragment.getColorObserver(fragment).notifySelected(view);
        LASDrawingFragment.getColorSelectorButton(fragment).setImageDrawable(new ColorDrawable(color));
        // Both the scroll view and its container are hidden, so the whole palette closes.
        LASDrawingFragment.getPalletScrollView(fragment).setVisibility(View.GONE);
        LASDrawingFragment.getPalletContainer(fragment).setVisibility(View.GONE);
    }
}
