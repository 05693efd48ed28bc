package de.almedex.forstas.app;

/**
 * Enumerated type for specifying
 * a save or load operation
 *
 */
public enum FileOperation {

    /**
     * Only these two values exist, so a switch over them covers every case.
     */
    SAVE, LOAD;

}
