/*
 * Lookup table filled once when the class loads. It gives each storage location a fixed case
 * number from 1 to 5, so a switch can read STORAGE_TYPE_CASES[loc.ordinal()] and switch on that
 * number.
 */
package unnamed;

import as.leap.utils.FileHandles;

/**
 * Maps each storage type to its case number in switches over it.
 */
public class FileHandlesSwitchMap {
    /**
     * Sized by the number of Location constants. Any slot not set below keeps 0.
     */
    public static final int[] STORAGE_TYPE_CASES = new int[FileHandles.Location.values().length];

    static {
        // Each entry is set in its own try, so a constant missing at run time, which throws
        // NoSuchFieldError, leaves only its own slot at 0.
        try {
            STORAGE_TYPE_CASES[FileHandles.Location.ASSETS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            STORAGE_TYPE_CASES[FileHandles.Location.SDCARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            STORAGE_TYPE_CASES[FileHandles.Location.FILES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            STORAGE_TYPE_CASES[FileHandles.Location.ABSOLUTE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            STORAGE_TYPE_CASES[FileHandles.Location.CACHE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
