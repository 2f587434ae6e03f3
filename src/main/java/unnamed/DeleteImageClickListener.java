/*
 * Removes the picked image from a new message: it clears the image view, hides the view, its
 * container and the delete button, and resets the fragment's stored image path to null.
 */
package unnamed;

import android.view.View;

import as.leap.LASNewMessageFragment;

public class DeleteImageClickListener implements View.OnClickListener {
    final LASNewMessageFragment fragment;

    public DeleteImageClickListener(LASNewMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Resource id 0 leaves the view with no drawable, so the old image is released before the
        // view is hidden.
        LASNewMessageFragment.getImageView(fragment).setImageResource(0);
        LASNewMessageFragment.getImageView(fragment).setVisibility(View.GONE);
        LASNewMessageFragment.getImageContainer(fragment).setVisibility(View.GONE);
        LASNewMessageFragment.getDeleteButton(fragment).setVisibility(View.GONE);
        LASNewMessageFragment.setImagePath(fragment, null);
    }
}
