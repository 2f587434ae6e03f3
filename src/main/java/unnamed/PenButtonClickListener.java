/*
 * One listener serves both the pen button and every brush-size dot it creates. A view tagged with
 * a Float is a dot: its size goes to the PaintImageView, the fragment's brush observer marks it
 * selected, and the size row closes. Any other click fills the empty size row with one oval per
 * factor, toggles the row, and hides the colour palette views so only one chooser is open at a
 * time.
 */
package unnamed;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import as.leap.LASDrawingFragment;
import as.leap.utils.ResourcesUtils;
import as.leap.views.PaintImageView;

/**
 * The pen button shows or hides the brush sizes (a dot of each size, made on first use); a tap
 * on a size sets it as the brush size and closes the sizes.
 */
public class PenButtonClickListener implements View.OnClickListener {
    /**
     * Multiples of the default brush dimension; with a default of 10 px the dots are 5, 10, 20 and
     * 30 px.
     */
    private static final float[] SIZE_FACTORS = {0.5f, 1f, 2f, 3f};

    final LASDrawingFragment fragment;

    public PenButtonClickListener(LASDrawingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LinearLayout brushContainer = LASDrawingFragment.getBrushContainer(fragment);
        PaintImageView paintImageView = LASDrawingFragment.getPaintImageView(fragment);
        // A dot's tag is its size, autoboxed to Float by setTag(size) below; that tag is how this
        // shared listener tells a dot from the pen button.
        if (view.getTag() instanceof Float) {
            paintImageView.setBrushSize((Float) view.getTag());
            LASDrawingFragment.getBrushObserver(fragment).notifySelected(view);
            brushContainer.setVisibility(View.GONE);
            return;
        }
        // Dots are built only while the container is empty, so the first click creates them and
        // later clicks only toggle visibility.
        if (brushContainer.getChildCount() == 0) {
            float defaultSize = ResourcesUtils.dimen("las_hc_default_brush_size");
            for (float factor : SIZE_FACTORS) {
                float size = defaultSize * factor;
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                // The drawn oval is truncated to whole pixels (3.5 becomes 3), while the tag keeps
                // the exact float that becomes the brush size.
                dot.setIntrinsicWidth((int) size);
                dot.setIntrinsicHeight((int) size);
                dot.getPaint().setColor(0xff000000);
                ImageView sizeView = (ImageView) LayoutInflater.from(view.getContext())
                        .inflate(ResourcesUtils.layout("las_hc_drawing_pallet_item"), brushContainer, false);
                sizeView.setScaleType(ImageView.ScaleType.CENTER);
                sizeView.setImageDrawable(dot);
                sizeView.setTag(size);
                // Exact float equality preselects the dot that matches the current brush size; a
                // size set some other way marks no dot.
                sizeView.setSelected(size == paintImageView.getBrushSize());
                // Each dot reuses this listener, so tapping it takes the Float branch above.
                sizeView.setOnClickListener(this);
                brushContainer.addView(sizeView);
                LASDrawingFragment.getBrushObserver(fragment).register(sizeView);
            }
        }
        // Toggles the row: a second tap on the pen button hides it again.
        brushContainer.setVisibility(brushContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        LASDrawingFragment.getPalletScrollView(fragment).setVisibility(View.GONE);
        LASDrawingFragment.getPalletContainer(fragment).setVisibility(View.GONE);
    }
}
