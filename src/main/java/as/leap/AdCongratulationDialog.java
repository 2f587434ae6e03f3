/*
 * A full-screen, untitled dialog that shows the las_dialog_congratulation layout and wires its OK
 * button to an AdCongratulationClickListener bound to this dialog. It also starts two background
 * animations when it is created. The ClickCallback is held here and read back through the static
 * getClickCallback accessor.
 */
package as.leap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import as.leap.utils.ResourcesUtils;

import unnamed.AdCongratulationClickListener;

public class AdCongratulationDialog extends Dialog {

    /**
     * Null until setClickCallback is called; the constructor does not take one.
     */
    private AdActiveDialog.ClickCallback clickCallback;

    public static AdActiveDialog.ClickCallback getClickCallback(AdCongratulationDialog dialog) {
        return dialog.clickCallback;
    }

    public AdCongratulationDialog(Context ctx) {
        super(ctx, android.R.style.Theme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.layout("las_dialog_congratulation"));

        Button okButton = (Button) ResourcesUtils.find(this, "las_ok_button");
        okButton.setOnClickListener(new AdCongratulationClickListener(this));
        
        View bg1 = ResourcesUtils.find(this, "las_background1");
        // Each background view runs its own animation resource, started once in onCreate.
        bg1.startAnimation(AnimationUtils.loadAnimation(this.getContext(), ResourcesUtils.anim("las_bg_congratulation")));
        
        View bg2 = ResourcesUtils.find(this, "las_background2");
        bg2.startAnimation(AnimationUtils.loadAnimation(this.getContext(), ResourcesUtils.anim("las_bg_congratulation2")));
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching from the window also dismisses the dialog.
        super.onDetachedFromWindow();
        this.dismiss();
    }

    public void setClickCallback(AdActiveDialog.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
    
}
