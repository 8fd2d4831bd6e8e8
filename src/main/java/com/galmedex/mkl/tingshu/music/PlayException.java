package com.galmedex.mkl.tingshu.music;

/**
 * Thrown by MusicPlayerService.playPrepare when starting the prepared player fails.
 */
public class PlayException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 1L;
}
