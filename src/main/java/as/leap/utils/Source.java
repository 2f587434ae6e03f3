package as.leap.utils;

import java.io.File;

/**
 * A source provider for http or file path resource
 * 
 */
public class Source {

    private Source() {
        // prevent from initalizing
    }

    public static HttpHandle fromURL(String url) {
        return new HttpHandle(url);
    }

    public static FileHandle fromPath(String path) {
        // The path is only wrapped, and new File does not check that the file exists.
        return FileHandles.absolute(new File(path));
    }
}
