/*
 * Gives each thread its own 1024-char array, created the first time that thread calls get().
 */
package unnamed;

// ThreadLocal 是jdk中的类.
public final class ThreadLocalCharBuffer extends ThreadLocal<char[]> {

    @Override
    protected char[] initialValue() {
        return createCharBuffer();
    }

    protected char[] createCharBuffer() {
        return new char[1024];
    }

}
