import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The start-up answered yes: the two logos, then the sound question; the right soft key turns
 * sound on and opens the main menu with its music, which hiding the game pauses and showing it
 * resumes.
 */
public class StartupTest {
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** True while the screen shows image id's colour at (x, y). */
	static boolean shows(int id, int x, int y) {
		Image image = ImageCache.images[id];
		return image != null && pixel(Handset.snapshot(), x, y) == pixel(image, 0, 0);
	}

	static boolean questionUp() {
		try {
			return TextResources.menuTexts[0][7].equals(Handset.get(MessageBanner.class, "rightText"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void soundOnLeadsToTheMenuWithMusic() throws Exception {
		GameCanvas canvas = Handset.start();
		Handset.waitForScreen(1);
		Handset.waitFor("the publisher's logo", () -> shows(0, 64, 75));
		assertEquals("white around the publisher's logo", 0xFFFFFF, pixel(Handset.snapshot(), 0, 0));
		// Keys count only once the question is up.
		Handset.press(Handset.RIGHT_SOFT);
		Handset.waitFor("the game's logo", () -> shows(1, 64, 50));
		assertFalse(questionUp());
		Handset.waitFor("the sound question", StartupTest::questionUp);
		assertEquals(1, Handset.screen());
		assertFalse(canvas.soundEnabled);

		Handset.press(Handset.RIGHT_SOFT);
		Handset.waitForScreen(2);
		assertTrue(canvas.soundEnabled);
		assertEquals(1, SaveStore.load()[0]);
		AudioPlayer audio = canvas.audioPlayer;
		Handset.waitFor("the menu music", () -> audio.playing);
		Player tune = (Player) Handset.get(audio, "player");
		assertEquals(Player.STARTED, tune.getState());

		canvas.hideNotify();
		assertFalse("no pause menu on the main menu", canvas.inPauseMenu);
		assertEquals(Player.PREFETCHED, tune.getState());
		assertTrue("the paused tune was cut short", audio.playing);
		canvas.showNotify();
		assertSame("the same tune goes on", tune, Handset.get(audio, "player"));
		assertEquals(Player.STARTED, tune.getState());
	}
}
