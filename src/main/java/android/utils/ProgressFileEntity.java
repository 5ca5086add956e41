/*
 * Holds the progress listener passed to the constructor and declares the callback that receives an
 * integer percent.
 */
package android.utils;

import java.io.File;

public class ProgressFileEntity {
	private OutputStreamProgress outstream;
	private ProgressListener progressListener;

	public ProgressFileEntity(File file, String contentType,ProgressListener listener) {
		this.progressListener=listener;
	}

	public static interface ProgressListener {
		void onProgress(int percent);
	}
}
