/*
 * Static precondition helpers that throw IllegalArgumentException or NullPointerException with a
 * String.format message, which is built only when the check fails.
 */
package unnamed;

public class Checks {
    public static void checkArgument(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    public static void checkNotNull(Object reference, String message, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(message, args));
        }
    }

    public static void checkByteLength(byte[] bytes, int length, String name) {
        Checks.checkNotNull(bytes, "%s cannot be null.", name);
        // Null fails first with 'name cannot be null.'; a 16-byte array checked against 32 gives
        // 'name should be 32 bytes, found 16 bytes.'
        Checks.checkArgument(bytes.length == length, "%s should be %d bytes, found %d bytes.", name, length, bytes.length);
    }
}
