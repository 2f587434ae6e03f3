/*
 * Base for readable sources. Subclasses supply string and byte reads, where the try forms declare
 * no checked exceptions, and the class adds throttled progress reporting.
 */
package as.leap.utils;

import as.leap.exception.LASException;

import java.io.IOException;

/**
 * Exposes read methods and progress report etc.
 * 
 */
public abstract class SourceHandle {

    public SourceHandle() {
    }

    abstract public String tryReadString();

    abstract public byte[] tryReadBytes();

    abstract public String readString() throws LASException, IOException;

    abstract public byte[] readBytes() throws LASException, IOException;

    public static abstract class ProgressCallback {
        private Integer progress = 0;

        public abstract boolean onProgress(int progress);

        // only reports progress that is larger than the last reported one
        boolean updateProgress(Integer p) {
            // Reports of 10, 10, 5, 20 call onProgress only for 10 and 20. Repeats and drops
            // return true.
            if (p > progress) {
                progress = p;
                return this.onProgress(p);
            } else {
                return true;
            }
        }
    }

    /**
     * A null callback counts as true.
     */
    public boolean reportProgress(ProgressCallback callback, int progress) {
        return callback == null || callback.updateProgress(progress);
    }
}
