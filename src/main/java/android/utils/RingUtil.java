/*
 * Plays a looping ringtone through a MediaPlayer. init creates and resets the player and stores
 * the given asset descriptor in a static field. playRing loads that stored descriptor, so init
 * must run first, and releaseRingtone stops and frees the player.
 */
package android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * 铃声管理类 
 */
public final class RingUtil {
	private static final String TAG = "RingUtils";
	private static AssetFileDescriptor ringfd;
	
	@SuppressWarnings("deprecation")
	public static MediaPlayer init(Context ctx,AssetFileDescriptor afd,int musicResId) {
		MediaPlayer myMediaPlayer = MediaPlayer.create(ctx, musicResId);
		ringfd=afd;
		if (myMediaPlayer != null) {
			try {
				// reset returns the player to the idle state, which is required before playRing
				// can call setDataSource on it.
				myMediaPlayer.reset();
				return myMediaPlayer;
			} catch (IllegalStateException e) {
				L.e(TAG, e.toString());
				releaseRingtone(myMediaPlayer);
			}
			}
		return null;
	}

	/**  
     * 循环播放铃声  
     */  
	@SuppressLint("NewApi")
	public static void playRing(MediaPlayer myMediaPlayer) {
		if (myMediaPlayer != null) {
			myMediaPlayer.setLooping(true);
			if (Build.VERSION.SDK_INT >= 21) {
				AudioAttributes.Builder builder = new AudioAttributes.Builder();
				builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
				myMediaPlayer.setAudioAttributes(builder.build());
			} else {
				myMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			}
			try {
				myMediaPlayer.setDataSource(ringfd.getFileDescriptor(), ringfd.getStartOffset(), ringfd.getLength());
				myMediaPlayer.prepare();
			} catch (Exception e) {
				// If loading or preparing fails, the player is left unstarted and unreleased; the
				// caller still owns it and must release it.
				L.e(TAG, e.toString());
				return;
			}
			myMediaPlayer.start();
		}
	}
	
	/**
	 * 释放铃声
	 */
	public static void releaseRingtone(MediaPlayer myMediaPlayer) {
		if(myMediaPlayer != null){
			if(myMediaPlayer.isPlaying())
				myMediaPlayer.stop();
			myMediaPlayer.release();
		} 
	}
}
