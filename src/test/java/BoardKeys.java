import static org.junit.Assert.assertEquals;

/**
 * Test helper of the board tests: takes the game from its main menu through the map into a
 * board, as a player does, with the level states saved beforehand; then plays keys on it.
 */
final class BoardKeys {
	static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, LIFT = 53, PUSH = 49;

	static GameCanvas canvas;

	/**
	 * Saves the states of levels 1, 2, ... (the rest locked), puts the map on the level and
	 * starts the board the map picks for it: the one after those won.
	 */
	static void enter(int level, int... states) throws Exception {
		canvas = Handset.start();
		Handset.toMainMenu();
		// A saved game: the menu reads these states instead of writing fresh ones.
		canvas.loadFailed = false;
		byte[] saved = new byte[16];
		for (int i = 0; i < 15; i++)
			saved[i] = (byte) (i < states.length ? states[i] : -1);
		SaveStore.saveProgress(saved);
		Progress.setLevel((byte) level);
		// The main menu's first entry opens the map; fire there starts the level.
		pressUntil(2, 3);
		pressUntil(3, 4);
		start();
	}

	private static void pressUntil(int screen, int next) throws Exception {
		Handset.waitForScreen(screen);
		long end = System.currentTimeMillis() + 20000;
		while (Handset.screen() == screen && !(Boolean) Handset.get(canvas, "transitioning")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("screen " + screen + " took no key");
			Handset.pressAll(LIFT);
			Thread.sleep(500);
		}
		Handset.waitForScreen(next);
	}

	/** From the help text shown as a board opens: the right soft key starts play. */
	static void start() throws Exception {
		Handset.waitFor("the help text", () -> GameScreen.currentState == 10);
		press(Handset.RIGHT_SOFT);
		Handset.waitFor("play", () -> GameScreen.currentState == 1);
	}

	/** After a loss: the left soft key plays the board again from its start. */
	static void retry() throws Exception {
		press(Handset.LEFT_SOFT);
		start();
	}

	/** Presses a key once the board's state has settled and takes keys. */
	static void press(int key) throws Exception {
		Handset.waitFor("the board to take keys", () -> {
			try {
				return !canvas.locked && !(Boolean) Handset.get(canvas, "suspended");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Handset.press(key);
	}

	static GameScreen screen() throws Exception {
		return (GameScreen) Handset.get(canvas, "boardScreen");
	}

	static Walker walker() throws Exception {
		return (Walker) Handset.get(screen(), "walker");
	}

	/** Presses each key once the walker stands still in play again. */
	static void play(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			Handset.waitFor("the walker to stand", () -> {
				try {
					return !canvas.locked && GameScreen.currentState == 1 && walker().isStanding();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			Handset.press(keys[i]);
			// One pass of the game loop takes the key before the walker is asked again.
			Thread.sleep(150);
		}
	}

	/** Waits for the result banner; true for a win. */
	static boolean result() throws Exception {
		Handset.waitFor("the result", () -> {
			try {
				return GameScreen.currentState == 3 && (Boolean) Handset.get(screen(), "resultShown");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return screen().won;
	}

	/** The actor of the given index: pieces are numbered row by row, brothers twice. */
	static Actor piece(int index) throws Exception {
		return ((Actor[]) Handset.get(screen(), "pieces"))[index];
	}

	static void assertAt(String what, int col, int row, int index) throws Exception {
		Actor actor = piece(index);
		assertEquals(what + ": column", col, ((Byte) Handset.get(actor, "col")).intValue());
		assertEquals(what + ": row", row, actor.row);
	}

	static int tile(int col, int row) throws Exception {
		return ((byte[]) Handset.get(screen(), "tileGrid"))[row * 11 + col];
	}
}
