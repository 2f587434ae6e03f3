/*
 * Click listener that delegates every tap to the action provider's contact action, ignoring which
 * view was clicked.
 */
package unnamed;

import android.view.View;

import as.leap.LASActionProvider;

public class ContactClickListener implements View.OnClickListener {

    final LASActionProvider provider;

    public ContactClickListener(LASActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        provider.actionContact();
    }
}
