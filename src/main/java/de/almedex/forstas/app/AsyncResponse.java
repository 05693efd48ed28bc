/*
 * Callback contract: an implementer receives a finished task's result string.
 */
package de.almedex.forstas.app;

public interface AsyncResponse {
        void onProcessFinish(String result);
}
