package unnamed;

import as.leap.LASMessage;

import java.util.Comparator;

public final class MessageTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByCreatedAt((LASMessage) o1, (LASMessage) o2);
    }

    public int compareByCreatedAt(LASMessage m1, LASMessage m2) {
        // A missing creation time is ordered before any present one; two missing ones are equal.
        if (m1.getCreatedAt() == null || m2.getCreatedAt() == null) return m1.getCreatedAt() == null ? (m2.getCreatedAt() == null ? 0 : -1) : 1;

        return m1.getCreatedAt().compareTo(m2.getCreatedAt());
    }
}
