/*
 * Filename filter for DiskCache.findFile that accepts only names ending in the given suffix,
 * ignoring the directory argument.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter {

    final DiskCache cache;
    final String suffix;

    SuffixFilter(DiskCache cache, String suffix) {
        this.cache = cache;
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }

}
