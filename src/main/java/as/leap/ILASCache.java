package as.leap;

import java.io.File;
import java.util.List;

/**
 * A store of cached entries, each kept under a key built from its op, version, condition and tag.
 */
public interface ILASCache {

    void clear();

    void remove(Entry entry);

    /**
     * Fills the entry's data from the cache, or sets it to null when missing or older than
     * maxAgeMillis.
     */
    Entry readEntry(Entry entry, long maxAgeMillis);

    File write(Entry entry);

    void deleteFiles(List<File> files);

    void deleteFile(File file);

    List<File> listFiles(int limit);

    /**
     * mOp, mVersion, mCondition and mTag form the key. mData holds the cached text, and
     * mCreateTime its creation time.
     */
    public static class Entry {
        public String mOp;
        public String mVersion;
        public String mCondition;
        public String mTag;
        public String mData;
        public long mCreateTime;

        public static Entry createEntry(String op, String version) {
            // Condition and tag stay null, so the key rests on op and version alone.
            return createEntry(op, version, null, null);
        }

        public static Entry createEntry(String op, String version, String condition, String tag) {
            Entry entry = new Entry();
            entry.mOp = op;
            entry.mVersion = version;
            entry.mCondition = condition;
            entry.mTag = tag;
            return entry;
        }
    }
}
