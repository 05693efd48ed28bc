package de.almedex.forstas.app;

/**
 * Called by FileSelector with the full path of the chosen or named file.
 */
public interface OnHandleFileListener {
    void handleFile(String filePath);
}
