/*
 * Holds one content entry: five text fields plus a flag kept as the string "1" or "0". fromArray
 * reads title, subtitle, summary, detail, key and an optional flag from a string array. toArray
 * writes the five text fields back in that order without the flag, and toString joins all six with
 * LASUtils.joinCollection.
 */
package unnamed;

import as.leap.utils.LASUtils;

public class ContentRecord {

    private String title;
    private String subtitle;
    private String summary;
    private String detail;
    private String key;
    private String flag;

    public ContentRecord(String key, String title, String subtitle, String summary,
                         String detail, int flag) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.detail = detail;
        // Any positive int counts as set: 3 gives "1", while 0 or -1 give "0".
        this.flag = flag > 0 ? "1" : "0";
    }

    public ContentRecord(String key, String title, String subtitle, String summary,
                         String detail, String flag) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.detail = detail;
        // The string flag is stored as given, so isFlagSet is true only for exactly "1".
        this.flag = flag;
    }

    public static ContentRecord fromArray(String[] array) {
        ContentRecord record = null;
        String title;
        String subtitle;
        String summary;
        String detail;
        String key;
        String flag;
        // A six-element array carries the flag last, and five elements default it to set. Any
        // other length returns null.
        if (array.length == 6) {
            title = array[0];
            subtitle = array[1];
            summary = array[2];
            detail = array[3];
            key = array[4];
            flag = array[5];
            record = new ContentRecord(key, title, subtitle, summary, detail, flag);
        } else if (array.length == 5) {
            title = array[0];
            subtitle = array[1];
            summary = array[2];
            detail = array[3];
            key = array[4];
            flag = "1";
            record = new ContentRecord(key, title, subtitle, summary, detail, flag);
        }
        return record;
    }

    /**
     * The flag is left out, so fromArray on this output yields a record with the flag set.
     */
    public String[] toArray() {
        return new String[]{title, subtitle, summary, detail, key};
    }

    @Override
    public String toString() {
        return LASUtils.joinCollection(title, subtitle, summary, detail, key, flag);
    }

    public boolean isFlagSet() {
        return "1".equals(flag);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }
}
