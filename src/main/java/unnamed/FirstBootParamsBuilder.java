package unnamed;

import android.content.Context;

import as.leap.LASInstallation;

import java.util.Map;

/**
 * Builds the record of the first boot (NewUser): the base params plus uuid and user create time.
 */
public class FirstBootParamsBuilder extends BaseParamsBuilder {

    /**
     * One timestamp feeds both the base params and userCreateTime, so the two always agree for the
     * first boot.
     */
    public Map<String, Object> buildParams(String uuid, Context context) {
        long now = System.currentTimeMillis();
        Map<String, Object> params = buildBaseParams(context, false, false, now,
                LASInstallation.getCurrentDownloadChannel());
        params.put("uuid", uuid);
        // The first boot is when the user of this installation is created.
        params.put("userCreateTime", toSeconds(now));
        return params;
    }
}
