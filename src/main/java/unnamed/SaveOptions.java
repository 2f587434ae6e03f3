package unnamed;

/**
 * The encoder used when objects are saved: related objects are written as pointers.
 */
public class SaveOptions extends PointerEncoder {

    private static final SaveOptions INSTANCE = new SaveOptions();

    public static SaveOptions getInstance() {
        return INSTANCE;
    }

    private SaveOptions() {
    }
}
