/*
 * Stores cache entries one file per entry in a directory, encoding the entry's create time and a
 * key built from operation, version and condition in the file name. A write replaces any file
 * whose name ends in the same key, then trims the directory by file count and total size, evicting
 * the least recently modified files first. A read treats a file as expired by the create time in
 * its name and touches its last-modified time on a hit, so eviction follows recent use. Public
 * methods are synchronized on the instance; FileAgeComparator and SuffixFilter serve trimming and
 * lookup.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.ILASCache;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.FileUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.Md5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DiskCache implements ILASCache {

    private final File directory;

    /**
     * Upper bound on the summed length of all files in the directory, checked after each write.
     */
    private final int maxBytes;

    private FileHandle fileHandle;

    /**
     * Static, so the counter is shared by every DiskCache; it feeds nextHexSuffix for entries
     * without a condition.
     */
    private static int nextId = 0;

    /**
     * Upper bound on the number of files in the directory, checked after each write.
     */
    private final int maxFiles;

    public DiskCache(FileHandle rootDir, int maxByteSize, int maxItemCount) {
        if (rootDir == null) {
            throw new NullPointerException("Cache Directory cannot be null.");
        }
        this.directory = rootDir.getFile();
        this.maxBytes = maxByteSize;
        this.maxFiles = maxItemCount;

        //obtain a synchronized Handle.
        this.fileHandle = FileHandles.synchronizedHandle(rootDir);
        // The directory is created up front so later listFiles calls have a directory to read.
        this.fileHandle.mkDirs();
    }


    @Override
    public synchronized void clear() {
        fileHandle.deleteChildren();
    }

    @Override
    public synchronized void remove(Entry input) {
        // For an entry with an empty condition, buildKey appends a new counter value on each call,
        // so only entries with a condition map to the same key as when they were written.
        String key = buildKey(input);

        File file = findFile(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public synchronized Entry readEntry(Entry input, long maxAgeMillis) {
        String key = buildKey(input);

        File file = findFile(key);
        if (file == null) {
            input.mData = null;
        } else {
            Date date = new Date();
            // A file counts as expired when its create time is older than now minus maxAgeMillis;
            // for example, maxAgeMillis 60000 at now 1000000 gives cleanTime 940000, so a file
            // named with 930000 reads as null.
            long cleanTime = date.getTime() - maxAgeMillis;
            long time = parseCreateTime(file);

            if (time < cleanTime) {
                input.mData = null;
            } else {
                // set last modify time.
                file.setLastModified(date.getTime());

                // The touch above makes FileAgeComparator sort this file later, so trimToLimits
                // evicts it after files that were not read recently; expired files are not deleted
                // here.
                FileHandle handle = FileHandles.absolute(file);
                input.mData = handle.tryReadString();
            }
        }

        return input;
    }

    @Override
    public synchronized File write(Entry entry) {
        String key = buildKey(entry);

        // The old file is deleted first because the new name may carry a different create-time
        // prefix and would otherwise sit beside it under the same key.
        File oldFile = findFile(key);
        if (oldFile != null && oldFile.exists()) {
            oldFile.delete();
        }

        File file = newFile(key, entry);
        FileHandle handle = FileHandles.absolute(file);
        // Null or empty data still leaves an empty file, so the key exists on disk afterwards.
        if (!TextUtils.isEmpty(entry.mData)) {
            handle.tryWriteString(entry.mData);
        } else {
            handle.createNewFile();
        }

        // Limits are enforced only here, after the new file exists.
        trimToLimits();
        return file;
    }

    @Override
    public synchronized void deleteFiles(List<File> files) {
        FileUtils.deleteFiles(files);
    }

    @Override
    public synchronized void deleteFile(File file) {
        FileUtils.recursiveDelete(file);
    }


    @Override
    public synchronized List<File> listFiles(int limit) {
        File[] files = this.getDirectory().listFiles();
        List<File> _files = new ArrayList<>();
        if (files != null && files.length > 0) {
            // Returns at most limit files in listFiles order, which File does not define; an empty
            // or unreadable directory yields null rather than an empty list.
            int offset = files.length < limit ? files.length : limit;
            _files.addAll(Arrays.asList(files).subList(0, offset));
        } else {
            _files = null;
        }
        return _files;
    }

    // private method.

    private synchronized long parseCreateTime(File file) {
        String _name = file.getName();
        // Names start with the create time up to the first WAVE separator, as newFile builds them;
        // a name without the separator throws from substring, and a non-numeric prefix throws from
        // parseLong.
        String timestamp = _name.substring(0, _name.indexOf(LASUtils.Separator.WAVE.value()));
        return Long.parseLong(timestamp);
    }

    private synchronized void trimToLimits() {
        File[] files = getDirectory().listFiles();

        int count = files.length;
        int bytes = 0;
        for (File file : files) {
            bytes += file.length();
        }
        boolean remove = false;
        // Trimming starts only when either limit is exceeded; for example, maxFiles 3 with 5 small
        // files deletes the two least recently modified and then stops.
        if (count > maxFiles || bytes > maxBytes) {
            remove = true;
        }

        if (remove) {
            // delete old files which out of limit
            Arrays.sort(files, new FileAgeComparator(this));
            // Each deletion lowers the running count and byte total, and the loop stops as soon as
            // both are within their limits.
            for (File file : files) {
                count--;
                bytes -= file.length();
                FileUtils.recursiveDelete(file);

                if (count <= maxFiles && bytes <= maxBytes) {
                    break;
                }
            }
        }
    }

    private String buildKey(ILASCache.Entry entry) {
        String condition = entry.mCondition;
        String key = null;
        // Without a condition the key ends in a new hex counter, so each call gives a distinct
        // key; with a condition, the tag is appended if present and the MD5 of the result ends the
        // key, so equal op, version, condition and tag give equal keys.
        if (TextUtils.isEmpty(condition)) {
            key = entry.mOp + LASUtils.Separator.WAVE.value() + entry.mVersion + LASUtils.Separator.WAVE.value() + nextHexSuffix();
        } else {
            if (!TextUtils.isEmpty(entry.mTag)) {
                condition = condition + entry.mTag;
            }

            key = entry.mOp + LASUtils.Separator.WAVE.value() + entry.mVersion + LASUtils.Separator.WAVE.value() + Md5.encode(condition);
        }

        return key;
    }

    private synchronized String nextHexSuffix() {
        int id = nextId++;
        String hexSuffix = Integer.toHexString(id);

        // Left-pads to 8 hex digits; for example, id 26 gives 1a, which becomes 0000001a.
        if (hexSuffix.length() < 8) {
            char[] zeroChars = new char[8 - hexSuffix.length()];
            Arrays.fill(zeroChars, '0');
            String suffixFix = new String(zeroChars);
            hexSuffix = suffixFix + hexSuffix;
        }

        return hexSuffix;
    }

    private synchronized File newFile(String baseName, Entry entry) {
        // A zero create time is replaced with the current time and written back to the entry, so
        // the caller sees the time used in the name.
        if (entry.mCreateTime == 0) {
            entry.mCreateTime = new Date().getTime();
        }

        String name = entry.mCreateTime + LASUtils.Separator.WAVE.value() + baseName;
        return new File(getDirectory(), name);
    }

    // return null if no file found.
    private synchronized File findFile(String baseName) {
        // Matching on the name suffix ignores the create-time prefix; if several files match, the
        // first one that listFiles returns is used.
        final String suffix = LASUtils.Separator.WAVE.value() + baseName;
        File[] files = getDirectory().listFiles(new SuffixFilter(this,suffix));

        return ((files == null || files.length == 0) ? null : files[0]);
    }

    private File getDirectory() {
        return directory;
    }

}
