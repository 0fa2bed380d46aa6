package com.evrevia.net;

/**
 * Told how far a download through {@link HttpRequest} has come.
 */
public interface ProgressListener {

	/**
	 * @param processed bytes read so far
	 * @param total     length of the body, or -1 when unknown
	 * @param done      true once the whole body has been read
	 */
	void onProgress(long processed, long total, boolean done);
}
