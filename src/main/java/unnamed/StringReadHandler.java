/*
 * Reads a whole response body into memory and returns it as one String, reporting percentage
 * progress through the HttpHandle after each chunk. The input stream is closed in all cases. If
 * the progress callback asks to stop, the text read so far is still returned.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.utils.HttpHandle;
import as.leap.utils.SourceHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringReadHandler implements HttpHandle.ResponseReader {
    final HttpHandle handle;
    final SourceHandle.ProgressCallback callback;

    public StringReadHandler ( HttpHandle handle, SourceHandle.ProgressCallback callback ) {
        this.handle = handle;
        this.callback = callback;
    }

    @Override
    public Object read ( int contentLength, InputStream input ) throws LASException, IOException {
        ByteArrayOutputStream remoteBuilder = new ByteArrayOutputStream();
        // Chunks arrive in pieces no larger than the buffer size that the handle provides.
        byte[] buffer = new byte[HttpHandle.getBufferSize( handle )];
        int count;
        int totalRead = 0;
        boolean finished = false;

        try {
            while ( true ) {
                if ( ( count = input.read( buffer ) ) > 0 ) {
                    // Bytes are collected and decoded once at the end with the platform default charset.
                    remoteBuilder.write( buffer, 0, count );
                    totalRead += count;
                    // With contentLength 4000 and 1000 bytes read, progress is 25.
                    int progress = ( int ) ( ( float ) totalRead * 100 / contentLength );
                    // A stop leaves finished false, so 100 is never reported for a cut-short read.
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
            // Close errors are ignored so they cannot mask the result or an exception already
            // thrown.
            if ( input != null )
                try {
                    input.close();
                } catch ( IOException e ) {
                }
        }

        // Decoding all bytes at once keeps a multibyte character that was split across two chunks
        // intact.
        return new String( remoteBuilder.toByteArray() );
    }
}
