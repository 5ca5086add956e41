/*
 * Wraps an output stream. No write method is overridden, so every byte goes to the wrapped stream
 * as FilterOutputStream passes it.
 */
package android.utils;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * 带进度的输出流
 */
public class OutputStreamProgress extends FilterOutputStream {
    public OutputStreamProgress(OutputStream outstream) {
        super(outstream);
    }
}
