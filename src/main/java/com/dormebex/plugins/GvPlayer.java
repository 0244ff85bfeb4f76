/*
 * Plays an audio file from a path once, and the player releases itself when playback completes.
 */
package com.dormebex.plugins;

import android.media.MediaPlayer;

import java.io.IOException;

public class GvPlayer {

	public static void playBeep(String FilePath) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(FilePath);
		player.prepare();
		player.setOnCompletionListener(MediaPlayer::release);
		player.start();
	}
}
