import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Progress and the record store, through the game: the first run goes straight to the map; won
 * boards are recorded and saved and lead to the next; the level's third board completes it and
 * the map opens the next levels; new game clears the progress. Then the store reads back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
	@Test
	public void a_firstRunGoesToTheMapAndAWonBoardLeadsToTheNext() throws Exception {
		Handset.start();
		Handset.waitFor("the sound question", StartupTest::questionUp);
		assertNull("no settings before the first run", SaveStore.load());
		Handset.press(Handset.LEFT_SOFT);
		Handset.waitForScreen(2);
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitForScreen(3);
		assertArrayEquals(new byte[] { 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0 },
				SaveStore.loadProgress());
		assertEquals("level 22 hidden while the bonus is shut", -1,
				((int[]) Handset.get(Handset.start().levelScreen, "nodes"))[21 * 3]);
		Handset.pressAll(53);
		Handset.waitForScreen(4);
		assertEquals(1, Progress.getBoard());
		Handset.winBoardsUntil("the second board", () -> Progress.getBoard() == 2 && GameScreen.currentState == 1);
		assertEquals("board 1 recorded", 1, Progress.savedStates[0]);
		assertEquals("and saved", 1, SaveStore.loadProgress()[0]);
	}

	@Test
	public void b_theThirdBoardCompletesTheLevelAndTheMapOpensTheNext() throws Exception {
		Handset.winBoardsUntil("the map", () -> {
			try {
				return Handset.screen() == 3;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The reveal ends by clearing the input after it enters state 1: wait for its phase reset.
		Handset.waitFor("the unlock", () -> {
			try {
				return LevelMap.state == 1 && ((Byte) Handset.get(Handset.start().levelScreen, "revealPhase")).byteValue() == 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		byte[] saved = SaveStore.loadProgress();
		assertEquals("level 1 complete", 3, saved[0]);
		assertEquals("level 2 open", 0, saved[1]);
		assertEquals("level 3 open", 0, saved[2]);
		assertEquals("level 4 locked", -1, saved[3]);
	}

	@Test
	public void c_newGameClearsTheProgress() throws Exception {
		Handset.pressAll(Handset.LEFT_SOFT);
		Handset.waitForScreen(2);
		// Start asks continue or new game: down to new game, then confirm it.
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitFor("continue or new game", () -> Handset.menuState() == 1);
		Handset.pressAll(56, Handset.RIGHT_SOFT);
		Handset.waitFor("the confirmation", () -> Handset.menuState() == 8);
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitForScreen(3);
		assertEquals(0, SaveStore.loadProgress()[0]);
		assertEquals(-1, SaveStore.loadProgress()[1]);
	}

	@Test
	public void d_theStoreReadsBackWhatWasWritten() throws Exception {
		SaveStore.saveSettings(new byte[] { 1, 0 });
		SaveStore.saveProgress(new byte[] { 3, 3, 2, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0 });
		MainMidlet.challengeDone[7] = 1;
		SaveStore.saveChallenges();
		MainMidlet.points = 1234;
		SaveStore.savePoints();
		MainMidlet.challengeDone[7] = 0;
		MainMidlet.points = 0;
		// init opens the store again and loads the flags and the points.
		SaveStore.init();
		assertArrayEquals(new byte[] { 1, 0 }, SaveStore.load());
		assertEquals(2, SaveStore.loadProgress()[2]);
		assertEquals(1, MainMidlet.challengeDone[7]);
		assertEquals(1234, MainMidlet.points);
	}
}
