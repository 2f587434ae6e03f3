/*
 * Gives DiskCache.trimToLimits its eviction order: the least recently modified file sorts first,
 * and equal times fall back to name order so the sort is deterministic.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

// order by last modified time, ascending, then by name.
class FileAgeComparator implements Comparator {

    final DiskCache cache;

    FileAgeComparator(DiskCache cache) {
        this.cache = cache;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File)lhs, (File)rhs);
    }

    public int compareFiles(File a, File b) {
        Long ta = a.lastModified();
        Long tb = b.lastModified();
        int result = compareLongs(ta, tb);
        if (result == 0) {
            String na = a.getName();
            String nb = b.getName();
            return na.compareTo(nb);
        }
        return result;
    }

    public int compareLongs(long lhs, long rhs) {
        // Three-way compare returning -1, 0 or 1; for example, 5 against 9 gives -1 and 9 against
        // 9 gives 0.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

}
