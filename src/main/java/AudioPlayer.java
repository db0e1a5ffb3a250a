import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI tunes, one at a time, through javax.microedition.media. GameCanvas makes
 * it while sound is on. Both the game loop and the key thread call it, so its methods are
 * synchronized. A tune that cannot be played leaves the game silent and running: every media
 * failure is caught here.
 */
public final class AudioPlayer {
	/**
	 * The tune in hand, null when none is.
	 */
	private Player player = null;

	/**
	 * Set when a tune starts and cleared when it is stopped. pause() sets it to whether the tune
	 * was still playing, so it then tells GameScreen whether the tune was cut short, and resume()
	 * goes on only with such a tune.
	 */
	public boolean playing = false;

	/**
	 * Stops the tune in hand and plays the resource at path; loops is the number of times it plays,
	 * -1 for ever.
	 */
	public final synchronized void play(String path, int loops) {
		stopAll();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
			player.start();
			playing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the tune; the player is kept until the next play or stopAll.
	 */
	public final synchronized void stop() {
		playing = false;
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the tune and gives its player back.
	 */
	public final synchronized void stopAll() {
		playing = false;
		if (player == null)
			return;
		try {
			player.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		player = null;
	}

	/**
	 * Halts the tune where it is. A tune that has ended, or is already paused, counts as not
	 * playing.
	 */
	public final synchronized void pause() {
		playing = player != null && player.getState() == Player.STARTED;
		try {
			if (playing)
				player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes on with a tune that pause() halted, from the place where it halted.
	 */
	public final synchronized void resume() {
		try {
			if (playing)
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
