package unnamed;

import as.leap.LASMessage;

import java.util.Comparator;

public final class MessageTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByCreatedAt((LASMessage) o1, (LASMessage) o2);
    }

    public int compareByCreatedAt(LASMessage m1, LASMessage m2) {
        // If either creation time is missing, the first argument is always ordered first.
        if (m1.getCreatedAt() == null || m2.getCreatedAt() == null) return -1;

        return m1.getCreatedAt().compareTo(m2.getCreatedAt());
    }
}
