/*
 * Helpers that fill a byte array from a stream. readAvailable loops because one read may return
 * fewer bytes than asked, and readExactly turns a short fill into an EOFException.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    static int readAvailable(InputStream inputStream, byte[] bytes) throws IOException {
        int read = 0;
        int offset = 0;
        // Stops when the array is full or the stream ends. An empty array reads nothing and
        // returns 0.
        while (offset < bytes.length && (read = inputStream.read(bytes, offset, bytes.length - offset)) != -1) {
            offset += read;
        }
        return offset;
    }

    /**
     * 读取输入流的值
     */
    public static void readExactly(InputStream inputStream, byte[] bytes) throws IOException {
        int read = readAvailable(inputStream, bytes);
        // For example, a 16-byte array with only 10 bytes left fails with "Expected 16 bytes but
        // read 10 bytes."
        if (read != bytes.length) {
            throw new EOFException(String.format("Expected %d bytes but read %d bytes.", bytes.length, read));
        }
    }
}
