import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start-up hidden while its logo shows: the pause menu opens over the sound question, only 5
 * closes it, and the question answered no leads to the main menu with sound off.
 */
public class PauseTest {
	@Test
	public void hiddenStartUpResumesWith5AtTheQuestion() throws Exception {
		GameCanvas canvas = Handset.start();
		Handset.waitForScreen(1);
		Handset.waitFor("the publisher's logo", () -> StartupTest.shows(0, 64, 75));
		canvas.hideNotify();
		assertTrue(canvas.inPauseMenu);
		assertTrue("the question is brought up at once", StartupTest.questionUp());
		Handset.press(Handset.LEFT_SOFT);
		assertTrue("only 5 closes the pause menu", canvas.inPauseMenu);

		Handset.press(53);
		assertFalse(canvas.inPauseMenu);
		Handset.waitFor("the restart", () -> !canvas.restartRequested);
		assertEquals(1, Handset.screen());
		assertTrue(StartupTest.questionUp());

		Handset.press(Handset.LEFT_SOFT);
		Handset.waitForScreen(2);
		assertFalse(canvas.soundEnabled);
		assertNull(canvas.audioPlayer);
		assertEquals(0, SaveStore.load()[0]);
	}
}
