/*
 * Hosts LASImageDialogFragment as a dialog-style screen with no title or action bar. It passes the
 * fragment the image URL and cached file name taken from the launching intent's extras.
 */
package as.leap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Window;

public class LASImageDialogActivity extends LASSingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings come before super.onCreate because window features must be requested
        // before content is added.
        dialogMode =true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
    }

    @Override
    protected Fragment createFragment() {
        // Either extra may be missing; the fragment then receives null for it.
        String url = null;
        Intent intent = getIntent();
        String cachedName = null;
        if(intent!=null){
            url = intent.getStringExtra(LASImageDialogFragment.EXTRA_URL);
            cachedName = intent.getStringExtra(LASImageDialogFragment.EXTRA_CACHED_NAME);
        }
        return LASImageDialogFragment.newInstance(url, cachedName);
    }
}
