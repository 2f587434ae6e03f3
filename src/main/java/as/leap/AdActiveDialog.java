/*
 * A full-screen dialog with no title that shows the las_dialog_ad_active layout, and the back key
 * cannot cancel it. Taps on the whole content area and on the las_ad_active_button view both go to
 * an AdActiveDialogClickListener built around this dialog. That listener can read the stored
 * ClickCallback through the static getClickCallback accessor.
 */
package as.leap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import as.leap.utils.ResourcesUtils;

import unnamed.AdActiveDialogClickListener;

public class AdActiveDialog extends Dialog {
    
    public interface ClickCallback {
        public void onClick();
    }

    private ClickCallback clickCallback;

    public static ClickCallback getClickCallback(AdActiveDialog dialog) {
        return dialog.clickCallback;
    }

    public AdActiveDialog(Context ctx, ClickCallback clickCallback, String packageName, String scheduleId, String locale, String language) {
        super(ctx, android.R.style.Theme);
        this.clickCallback = clickCallback;
        this.setCancelable(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.layout("las_dialog_ad_active"));

        findViewById(android.R.id.content).setOnClickListener(new AdActiveDialogClickListener(this));
        
        View view = findViewById(ResourcesUtils.id(getContext(), "las_ad_active_button"));
        view.setOnClickListener(new AdActiveDialogClickListener(this));
    }
}
