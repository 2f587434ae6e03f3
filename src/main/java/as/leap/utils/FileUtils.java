/*
 * Static helpers that move data between java.io streams and strings, byte arrays, JSON objects and
 * separator-delimited rows, plus file deletion and external-storage checks. Each read, write and
 * copy method closes the streams it is given when it finishes, even on failure, so the caller
 * hands over the stream and must not reuse it. The try variants call the throwing version, log any
 * IOException through LASLog, and return null or nothing instead of throwing. readJSONObject
 * builds on readString, the JSON writers build on writeString, and copyLargeTo falls back to
 * copyTo unless both ends are file streams.
 */
package as.leap.utils;

import android.os.Environment;
import android.text.TextUtils;

import as.leap.LASLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Fully qualified class name, used as the log tag for every error logged here.
     */
    private final static String TAG = FileUtils.class.getName();

    /**
     * Try write String to the stream, logging errors.
     */
    public static void tryWriteString(OutputStream outputStream, String str) {
        try {
            // writeString closes the stream even when the write fails, so the stream is unusable
            // afterwards either way.
            writeString(outputStream, str);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }

    /**
     * Write String to the stream and close it.
     */
    public static void writeString(OutputStream outputStream, String str) throws IOException {
        try {
            // getBytes encodes with the platform default charset; readString and readCSV decode
            // with the default charset too, so the two sides match on the same device.
            outputStream.write(str.getBytes());
        } finally {
            // If outputStream is null, the write above has already thrown NullPointerException;
            // the close is skipped and that exception propagates, and tryWriteString does not
            // catch it because it is not an IOException.
            if (outputStream != null) {
                try {
                    // A failed close is only logged, so a write that succeeded is not reported to
                    // the caller as a failure.
                    outputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }
        }
    }


    /**
     * Try write JSONObject to the stream, logging errors.
     */
    public static void tryWriteJSONObject(OutputStream outputStream, JSONObject jsonObject) {
        try {
            writeString(outputStream, jsonObject.toString());
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }


    /**
     * Write JSONObject to the stream.
     */
    public static void writeJSONObject(OutputStream outputStream, JSONObject jsonObject) throws IOException {
        // Goes through writeString, so the stream is closed afterwards.
        writeString(outputStream, jsonObject.toString());
    }


    public static void tryWriteBytes(OutputStream outputStream, byte[] bData) {
        try {
            writeBytes(outputStream, bData);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }


    /**
     * Same contract as writeString, for raw bytes: write everything in one call, then close the
     * stream whatever happens.
     */
    public static void writeBytes(OutputStream outputStream, byte[] bData) throws IOException {
        try {
            outputStream.write(bData);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }
        }
    }


    public static void tryWriteCSV(OutputStream outputStream, List<String[]> arrays, String separator) {
        try {
            writeCSV(outputStream, arrays, separator);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }


    /**
     * Write rows joined by the separator, one row per line.
     */
    public static void writeCSV(OutputStream outputStream, List<String[]> arrays, String separator) throws IOException {

        // The writer encodes with the platform default charset and wraps the caller's stream,
        // which ends up closed by the finally block.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
        try {
            for (String[] row : arrays) {
                int length = row.length;
                for (int i = 0; i < length; i++) {
                    String data = row[i];
                    // Fields are written as-is with no quoting, so a field must not contain the
                    // separator or a newline if readCSV is to give back the same rows; a null
                    // field makes the writer throw NullPointerException.
                    bufferedWriter.write(data);
                    // The separator goes only between fields: row {"a","b","c"} with "," gives
                    // "a,b,c\n", and an empty row gives just "\n", which readCSV skips on the way
                    // back.
                    if (i != (length - 1)) {
                        bufferedWriter.write(separator);
                    }
                }
                bufferedWriter.write("\n");
            }
        } finally {
            try {
                // Closing the BufferedWriter flushes its buffer and closes the wrapped writer and
                // stream, so this is the call that actually pushes the rows out; an error during
                // that flush is logged, not thrown. The two closes after it act on streams that
                // are already closed.
                bufferedWriter.close();
            } catch (IOException e) {
                LASLog.e(TAG, e);
            }

            try {
                outputStreamWriter.close();
            } catch (IOException ioe) {
                LASLog.e(TAG, ioe);
            }

            try {
                outputStream.close();
            } catch (IOException ioe) {
                LASLog.e(TAG, ioe);
            }
        }
    }

    /**
     * Returns false both when the path is missing and when the delete fails.
     */
    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    /**
     * Delete local files recursively.
     */
    public static void recursiveDelete(File f) {
        // Depth-first: children are deleted before their directory, because File.delete only
        // removes a directory once it is empty.
        if (f.isDirectory()) {
            if (f.exists()) {
                for (File file : f.listFiles())
                    recursiveDelete(file);
            }
        }
        // For a plain file or a missing path this is the only step; a missing path just gives
        // false, which is ignored.
        deleteFile(f);
    }

    /**
     * Delete files under a folder (in sub folder)
     */
    public static void deleteChildren(File dir) {
        // Unlike recursiveDelete, the directory itself is kept and only its contents are removed.
        if (dir.isDirectory()) {
            if (dir.exists()) {
                for (File f : dir.listFiles()) {
                    recursiveDelete(f);
                }
            }
        }
    }

    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            // Each entry may be a file or a directory tree.
            FileUtils.recursiveDelete(file);
        }
    }

    /**
     * Get OutputStream of the file, appending if requested.
     */
    public static OutputStream getOutputStream(File file, boolean append) throws FileNotFoundException {
        // With append false, an existing file is truncated when the stream opens.
        return new FileOutputStream(file, append);
    }


    /**
     * Try read String from the stream, return null on errors.
     */
    public static String tryReadString(InputStream inputStream) {
        // Null means a read failed; an empty stream gives "" instead, so the two cases can be told
        // apart.
        String content = null;
        try {
            content = readString(inputStream);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
        return content;
    }

    /**
     * Read String from the stream and close it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The stream is read in 4098-byte chunks.
        byte[] in = new byte[4098];
        int count;

        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = inputStream.read(in)) > 0) {
                outputStream.write(in, 0, count);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }
        }

        // The bytes are decoded once at the end, so a multi-byte character split across two chunks
        // is still decoded correctly.
        return outputStream.toString();
    }

    public static List<String[]> tryReadCSV(InputStream inputStream, String separator) {
        List<String[]> result = null;
        try {
            result = readCSV(inputStream, separator);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
        return result;
    }


    public static List<String[]> readCSV(InputStream inputStream, String separator) throws IOException {
        String str;
        List<String[]> result = new ArrayList<String[]>();

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        // Decodes with the platform default charset and buffers 4098 characters at a time.
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 4098);
        try {
            while ((str = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, and blank lines are skipped, so the empty rows
                // writeCSV can produce do not come back.
                if (!TextUtils.isEmpty(str) && !"\n".equals(str)) {
                    // split treats separator as a regular expression, so characters such as "|" or
                    // "." must be escaped by the caller. The limit -1 keeps trailing empty fields:
                    // "a,b," gives ["a","b",""] instead of ["a","b"].
                    result.add(str.split(separator, -1));
                }
            }
        } finally {
            try {
                // Each close has its own try, so a failure in one does not skip the others.
                inputStream.close();
            } catch (IOException e) {
                LASLog.e(TAG, e);
            }

            try {
                inputStreamReader.close();
            } catch (IOException e) {
                LASLog.e(TAG, e);
            }

            try {
                bufferedReader.close();
            } catch (IOException e) {
                LASLog.e(TAG, e);
            }
        }

        return result;
    }

    /**
     * Try read JSONObject from the stream, return null on errors or exceptions.
     */
    public static JSONObject tryReadJSONObject(InputStream inputStream) {
        // Catches every Exception, not only IOException, so a JSONException or a runtime error
        // also ends in null, the same as empty content.
        JSONObject jsonObject = null;
        try {
            jsonObject = readJSONObject(inputStream);
        } catch (Exception e) {
            LASLog.e(TAG, e);
        }
        return jsonObject;
    }


    /**
     * Read JSONObject from stream, null if the content is empty.
     */
    public static JSONObject readJSONObject(InputStream inputStream) throws IOException, JSONException {
        JSONObject jsonObject = null;

        String jsonStr = readString(inputStream);
        // An empty stream gives null here instead of the JSONException that parsing "" would
        // raise.
        if (!TextUtils.isEmpty(jsonStr)) {
            jsonObject = new JSONObject(jsonStr);
        }

        return jsonObject;
    }

    public static byte[] tryReadBytes(InputStream inputStream) {
        byte[] data = null;
        try {
            data = readBytes(inputStream);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
        return data;
    }

    /**
     * Same chunked read and close as readString, but returns raw bytes; an empty stream gives a
     * zero-length array.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] in = new byte[4098];
        int count;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            while ((count = inputStream.read(in)) > 0) {
                outputStream.write(in, 0, count);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }
        }

        return outputStream.toByteArray();
    }

    public static void tryCopyTo(InputStream inputStream, OutputStream outputStream) {
        try {
            copyTo(inputStream, outputStream);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }

    /**
     * Copies in 4098-byte chunks, then closes the output and, with one exception, the input.
     */
    public static void copyTo(InputStream inputStream, OutputStream outputStream) throws IOException {
        final byte[] buffer = new byte[4098];
        int count;

        try {
            while ((count = inputStream.read(buffer)) > 0) {
                // No explicit flush is done; the close in finally flushes any buffered output.
                outputStream.write(buffer, 0, count);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }

            try {
                // A ZipInputStream is left open. Its read returns -1 at the end of the current
                // entry, so copyTo copies one entry and the caller can then move on with
                // getNextEntry.
                if (inputStream != null && !(inputStream instanceof ZipInputStream)) {
                    inputStream.close();
                }

            } catch (IOException e) {
                LASLog.e(TAG, e);
            }
        }
    }


    public static void tryCopyLargeTo(InputStream inputStream, OutputStream outputStream) {
        try {
            copyLargeTo(inputStream, outputStream);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
    }


    /**
     * Large files copy using FileChannel.
     */
    public static void copyLargeTo(InputStream inputStream, OutputStream outputStream) throws IOException {
        // The channel transfer is used only when both ends are file streams; any other pair,
        // including a ZipInputStream input, goes through copyTo.
        if (inputStream instanceof FileInputStream && outputStream instanceof FileOutputStream) {
            FileInputStream fileInputStream = (FileInputStream) inputStream;
            FileOutputStream fileOutputStream = (FileOutputStream) outputStream;

            FileChannel src = fileInputStream.getChannel();
            FileChannel dest = fileOutputStream.getChannel();

            try {
                // Asks for src.size() bytes to be written into dest starting at file position 0.
                dest.transferFrom(src, 0, src.size());
            } finally {
                try {
                    // The channels are closed first and then the two streams, each in its own try
                    // so one failure does not skip the rest.
                    dest.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }

                try {
                    if (src != null) {
                        src.close();
                    }
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }

                try {
                    inputStream.close();
                } catch (IOException e) {
                    LASLog.e(TAG, e);
                }
            }
        } else {
            copyTo(inputStream, outputStream);
        }
    }


    /**
     * Get InputStream from local file.
     */
    public static InputStream getInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }


    /**
     * Get SD card directory.
     */
    public static File getSDCardDir() {
        // Get external storage dir, return null if not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only also gives null.
        return sdCardExist ? Environment.getExternalStorageDirectory() : null;
    }

    /**
     * Whether the SD card enabled.
     */
    public static boolean isSDCardEnabled() {
        // True only when external storage is mounted read-write.
        return getSDCardDir() != null;
    }
}
