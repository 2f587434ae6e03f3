/*
 * An AdActiveDialog click callback whose onClick does nothing.
 */
package unnamed;

import as.leap.AdActiveDialog;

public final class EmptyAdClickCallback implements AdActiveDialog.ClickCallback {
    @Override
    public void onClick() {
        // do nothing
    }
}
