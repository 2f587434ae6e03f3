package as.leap;

/**
 * Marks a LASObject subclass whose fields may not be set or deleted by the app.
 */
public interface IObjectReadOnly {
}
