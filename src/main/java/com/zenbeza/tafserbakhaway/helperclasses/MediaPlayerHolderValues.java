/*
 * The fields are static, so the values outlive the finished player but not the process.
 */
package com.zenbeza.tafserbakhaway.helperclasses;

/**
 * What the back key saves of the lecture playing, for the player to offer resuming it.
 */
public class MediaPlayerHolderValues {
	public static int lastSeekPosition = 0;
	public static boolean needresumeing = false;
	public static int trackID = 0;
}
