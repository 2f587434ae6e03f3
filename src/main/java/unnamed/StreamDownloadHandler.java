/*
 * Copies a response body chunk by chunk into a caller-supplied output stream and reports
 * percentage progress through the HttpHandle. Both streams are closed when reading ends, including
 * on an early stop or a failure, so the output is finished afterwards. The data lives only in the
 * output, and read returns null.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.utils.HttpHandle;
import as.leap.utils.SourceHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamDownloadHandler implements HttpHandle.ResponseReader {
    final HttpHandle handle;
    final OutputStream output;
    final SourceHandle.ProgressCallback callback;

    public StreamDownloadHandler ( HttpHandle handle, OutputStream output, SourceHandle
            .ProgressCallback callback ) {
        this.handle = handle;
        this.output = output;
        this.callback = callback;
    }

    @Override
    public Object read ( int contentLength, InputStream input ) throws LASException, IOException {
        byte[] buffer = new byte[HttpHandle.getBufferSize( handle )];
        int count;
        int totalRead = 0;
        boolean finished = false;

        try {
            while ( ( count = input.read( buffer ) ) > 0 ) {
                output.write( buffer, 0, count );
                totalRead += count;
                // 300 of 1200 bytes gives 25. A declared length of 0 makes the division infinite,
                // and the cast clamps it.
                int progress = ( int ) ( ( float ) totalRead * 100 / contentLength );
                // Returning here skips the final 100 report. The finally block still closes both
                // streams.
                if ( !handle.reportProgress( callback, progress ) ) {
                    return null;
                }
            }
            // Reached only after a read count that is not positive has ended the loop.
            finished = true;

            if ( finished ) {
                handle.reportProgress( callback, 100 );
            }
        } finally {
            // Output is closed before input, and failures while closing are ignored.
            if ( output != null )
                try {
                    output.close();
                } catch ( IOException e ) {

                }
            if ( input != null )
                try {
                    input.close();
                } catch ( IOException e ) {
                }
        }

        return null;
    }
}
