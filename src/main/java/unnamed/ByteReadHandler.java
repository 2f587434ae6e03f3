/*
 * Reads a whole response body into memory as a byte array and reports percentage progress through
 * the HttpHandle after each chunk. The caller supplies the stream and its declared length. The
 * stream is closed whether reading ends normally, is stopped by the progress callback, or fails.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.utils.HttpHandle;
import as.leap.utils.SourceHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteReadHandler implements HttpHandle.ResponseReader {
    final HttpHandle handle;
    final SourceHandle.ProgressCallback callback;

    public ByteReadHandler ( HttpHandle handle, SourceHandle.ProgressCallback callback ) {
        this.handle = handle;
        this.callback = callback;
    }

    @Override
    public Object read ( int contentLength, InputStream destination ) throws LASException,
            IOException {
        byte[] buffer = new byte[HttpHandle.getBufferSize( handle )];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int count;
        int totalRead = 0;
        boolean finished = false;

        try {
            while ( true ) {
                // Any read count that is not positive ends the loop and counts as a finished read.
                if ( ( count = destination.read( buffer ) ) > 0 ) {
                    byteArrayOutputStream.write( buffer, 0, count );
                    totalRead += count;
                    // Progress is measured against the declared length: 512 of 2048 bytes gives
                    // 25. With a length of 0 the float division is infinite, and the cast clamps
                    // it to Integer.MAX_VALUE.
                    int progress = ( int ) ( ( ( float ) totalRead * 100 ) / contentLength );
                    // When reportProgress returns false, reading stops early. The bytes gathered
                    // so far are still returned, but 100 is never reported.
                    if ( !handle.reportProgress( callback, progress ) ) {
                        break;
                    }
                } else {
                    finished = true;
                    break;
                }
            }
            if ( finished ) {
                handle.reportProgress( callback, 100 );
            }
        } finally {
            // Close errors are swallowed so they cannot replace the result or an exception already
            // in flight.
            if ( destination != null )
                try {
                    destination.close();
                } catch ( IOException e ) {
                }
        }

        return byteArrayOutputStream.toByteArray();
    }
}
