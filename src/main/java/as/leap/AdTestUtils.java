/*
 * Test helpers that open the ad dialogs with fixed placeholder arguments and hold a download url
 * in a static field.
 */
package as.leap;

import android.content.Context;

import unnamed.EmptyAdClickCallback;

public class AdTestUtils {
    public static void showAdActive(Context ctx){
        AdActiveDialog dialog = new AdActiveDialog(ctx, new EmptyAdClickCallback(), "packagename", "schecudleId", "locale", "language");
        dialog.show();
    }
    
    public static void showCongratulation(Context ctx){
        AdCongratulationDialog dialog = new AdCongratulationDialog(ctx);
        dialog.show();
    }
    
    /**
     * Public and static, so one value is shared process-wide.
     */
    public static String dummyDownloadUrl;
    
    public static void setDummyDownloadUrl(String url){
        dummyDownloadUrl = url;
    }
}
