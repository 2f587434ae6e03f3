package unnamed;

import as.leap.LASObject;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders FAQ sections and items by their "sortIndex", then by creation time. A missing
 * sortIndex counts as 0 and a missing creation time as the oldest.
 */
public class FaqObjectComparator implements Comparator<LASObject> {

    @Override
    public int compare(LASObject o1, LASObject o2) {
        int i1 = o1.getInt("sortIndex");
        int i2 = o2.getInt("sortIndex");
        if (i1 != i2) {
            // Compared rather than subtracted, so extreme sortIndex values cannot overflow.
            return i1 < i2 ? -1 : 1;
        }
        Date d1 = o1.getCreatedAt();
        Date d2 = o2.getCreatedAt();
        if (d1 == null || d2 == null) {
            // Two missing dates compare equal, and a missing date sorts first.
            return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
        }
        return d1.compareTo(d2);
    }
}
