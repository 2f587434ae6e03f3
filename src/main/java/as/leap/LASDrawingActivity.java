/*
 * Hosts the drawing fragment for the image path passed in the launching intent. When the fragment
 * sends its result, it writes the bytes through LASHelpCenter and finishes with the file name as
 * the result.
 */
package as.leap;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class LASDrawingActivity extends LASSingleFragmentActivity implements LASDrawingFragment.SendAttachmentCallback {

    public static final int REQUEST_ATTACHMENT = 100;
    public static final String EXTRA_FILE_NAME = "fileName";

    @Override
    protected Fragment createFragment() {
        return LASDrawingFragment.newInstance(getIntent() != null ? getIntent().getStringExtra(LASDrawingFragment.EXTRA_PATH) : null);
    }


    /**
     * The fragment calls this through SendAttachmentCallback. The data is written first, and only
     * the name goes back in EXTRA_FILE_NAME; the bytes are not put in the intent.
     */
    @Override
    public void onAttachmentSend(String fileName, byte[] data) {
        LASHelpCenter.writeHcFile(fileName, data);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
