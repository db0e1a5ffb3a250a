import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The final level won: its three boards, then the map's exit, lead to the ending with its tune;
 * 5 leaves it for the main menu, stopping the tune and giving the images back.
 */
public class EndingTest {
	@Test
	public void finalLevelWonShowsTheEndingThenTheMenu() throws Exception {
		GameCanvas canvas = Handset.start();
		Handset.waitFor("the sound question", StartupTest::questionUp);
		Handset.press(Handset.RIGHT_SOFT);
		Handset.waitForScreen(2);
		// A first game writes fresh progress; back on the menu, the player is made one who has
		// levels 1-15 complete, the final level (id 16) unlocked and current.
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitForScreen(3);
		Handset.pressAll(Handset.LEFT_SOFT);
		Handset.waitForScreen(2);
		byte[] states = new byte[16];
		for (int i = 0; i < 15; i++)
			states[i] = 3;
		SaveStore.saveProgress(states);
		MainMidlet.challengeDone[21] = 1;
		Progress.setLevel((byte) 16);
		// Start, continue, then 5 on the map starts the final level.
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitFor("continue or new game", () -> Handset.menuState() == 1);
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitForScreen(3);
		Handset.pressAll(53);
		Handset.waitForScreen(4);

		Handset.winBoardsUntil("the ending", () -> {
			try {
				return Handset.screen() == 5;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("the final level complete", 3, SaveStore.loadProgress()[15]);
		Handset.waitFor("the ending's pictures", () -> StartupTest.shows(46, 2, 75) && StartupTest.shows(44, 64, 20));
		AudioPlayer audio = canvas.audioPlayer;
		Player tune = (Player) Handset.get(audio, "player");
		assertEquals("the ending's tune", Player.STARTED, tune.getState());

		Handset.press(50);
		assertEquals("other keys stay", 5, Handset.screen());
		Handset.press(53);
		Handset.waitForScreen(2);
		assertNotEquals(Player.STARTED, tune.getState());
		assertTrue("the menu music", audio.playing);
		int[] counts = (int[]) Handset.get(ImageCache.class, "refCounts");
		assertEquals(0, counts[44]);
		assertEquals(0, counts[46]);
	}
}
