/*
 * Holds string constants grouped into nested interfaces named anim, layout and id; each constant's
 * value equals its field name, so renaming a field without its string breaks that match.
 */
package as.leap.advertisement;

public interface L {
    public interface anim {
        String las_bg_congratulation = "las_bg_congratulation";
        String las_bg_congratulation2 = "las_bg_congratulation2";
    }

    public interface layout {
        String las_dialog_ad_active = "las_dialog_ad_active";
        String las_dialog_congratulation = "las_dialog_congratulation";
    }

    public interface id {
        String las_ad_active_button = "las_ad_active_button";
        String las_background1 = "las_background1";
        String las_background2 = "las_background2";
        String las_ok_button = "las_ok_button";
    }
}
