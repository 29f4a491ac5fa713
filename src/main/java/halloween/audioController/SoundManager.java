/*
 * Plays the game's background music and short sound effects. The constructor loads seven effect
 * samples into a SoundPool and subscribes to nine Messenger messages, and receive maps each
 * message to one sample at its own volume. Music goes through one MediaPlayer at a time, either
 * the title track or a world track, and pause, resume and releaseResource all act on that same
 * player. Every field except the context and the finishing flag is static, so a later instance
 * replaces the pool, sample ids and music player that earlier instances use.
 */
package halloween.audioController;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;

import halloween.loopController.free.R;
import halloween.userController.UserData;

public class SoundManager implements MessengerReceiver, MediaPlayer.OnPreparedListener {
	private static MediaPlayer currentMusic;
	/**
	 * Picks the next world track: true gives world1 and false gives world2, and each world call
	 * flips it.
	 */
	private static boolean musicSwitch;

	private static SoundPool sp;

	private static int key_Id;
	private static int diamond_Id;
	private static int bonus_Id;
	private static int dig_break_Id;
	private static int dig_unbreak_Id;
	private static int mandragora_Id;
	private static int crow_Id;

	/**
	 * Set once the sound pool is released, and from then on playMusic starts nothing.
	 */
	private boolean isFinishing;

	private Context context;
	
	public SoundManager(Context context) {
		this.context = context;

		// Up to 10 effects can sound at once on the music stream, and the last argument is the
		// sample-rate quality.
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		musicSwitch = true;
		isFinishing = false;

		// The ids returned by load are what receive later passes to play; SoundPool loads
		// asynchronously, so an effect requested before its load finishes may not sound.
		key_Id = sp.load(this.context, R.raw.key, 1);
		diamond_Id = sp.load(this.context, R.raw.diamond, 1);
		bonus_Id = sp.load(this.context, R.raw.bonus, 1);
		mandragora_Id = sp.load(this.context, R.raw.mandragora, 1);

		dig_break_Id = sp.load(this.context, R.raw.dig, 1);
		dig_unbreak_Id = sp.load(this.context, R.raw.dig_unbreak, 1);
		crow_Id = sp.load(this.context, R.raw.crow, 1);

		Messenger.register("Remove-Key", this);
		Messenger.register("Remove-Diamond", this);
		Messenger.register("Nullify-Enemy", this);
		Messenger.register("Nullify-MalusEnemy", this);
		Messenger.register("Add-Time", this);
		Messenger.register("Slow-Enemy", this);
		Messenger.register("Dig-Break", this);
		Messenger.register("Dig-Unbreak", this);
		Messenger.register("Crow-Release", this);

	}
	
	/**
	 * A new player is created on each call; musicSwitch starts true, so the first world call after
	 * construction gets world1, the next gets world2, and so on.
	 */
	public synchronized void playMusic(boolean titleMusic) {
		if (UserData.isSoundsEnable() && !isFinishing) {
			if (titleMusic)
				currentMusic = MediaPlayer.create(context, R.raw.title);
			else {
				// alternate between the two world tracks
				if (musicSwitch) {
					currentMusic = MediaPlayer.create(context, R.raw.world1);
					musicSwitch = false;
				} else {
					currentMusic = MediaPlayer.create(context, R.raw.world2);
					musicSwitch = true;
				}
			}

			// MediaPlayer.create returns null when the resource cannot be prepared, and playback
			// is skipped in that case.
			if (currentMusic != null) {
				currentMusic.setOnPreparedListener(this);
				currentMusic.setLooping(true);
				currentMusic.start();
			}
		}
	}

	public synchronized void pauseMusic() {
		if (currentMusic != null && currentMusic.isPlaying())
			currentMusic.pause();
	}

	public synchronized void resumeMusic() {
		if (currentMusic != null && !currentMusic.isPlaying())
			currentMusic.start();
	}

	/**
	 * The two flags work independently: releasing only the music keeps effects working, while
	 * releasing the pool also blocks later playMusic calls through isFinishing.
	 */
	public synchronized void releaseResource(boolean deallocateSound, boolean deallocateTitle) {
		
		if (deallocateTitle && currentMusic != null) {
			currentMusic.release();
			currentMusic = null;
		}
		
		if (deallocateSound && sp != null) {
			sp.release();
			sp = null;
			
			isFinishing = true;
		}
	}

	@Override
	public void receive(String message, Bundle data) {
		if(!UserData.isSoundsEnable())
			return;
		
		// The play arguments are left and right volume, priority 1, loop count 0 for a single play
		// and rate 1 for normal speed; the three bonus messages share one sample at volume 0.8.
		if (message.equals("Remove-Key"))
			sp.play(key_Id, 0.5f, 0.5f, 1, 0, 1f);

		else if (message.equals("Remove-Diamond"))
			sp.play(diamond_Id, 0.5f, 0.5f, 1, 0, 1f);

		else if (message.equals("Nullify-Enemy") || message.equals("Nullify-MalusEnemy") || message.equals("Add-Time"))
			sp.play(bonus_Id, 0.8f, 0.8f, 1, 0, 1f);
		
		else if (message.equals("Slow-Enemy"))
			sp.play(mandragora_Id, 0.6f, 0.6f, 1, 0, 1f);
		
		else if (message.equals("Dig-Break"))
			sp.play(dig_break_Id, 0.5f, 0.5f, 1, 0, 1f);
		
		else if (message.equals("Dig-Unbreak"))
			sp.play(dig_unbreak_Id, 0.5f, 0.5f, 1, 0, 1f);
		
		else if (message.equals("Crow-Release"))
			sp.play(crow_Id, 0.6f, 0.6f, 1, 0, 1f);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the prepared player unless it is already playing or sounds were turned off in the
		// meantime.
		if (currentMusic != null && UserData.isSoundsEnable())
			if (!currentMusic.isPlaying())
				currentMusic.start();
	}
}
