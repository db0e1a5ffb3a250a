/*
 * Plays the requests of level 1's first board in name order, because each test starts from the
 * screen the previous one leaves: the pass page reached with #, refused, then paid, then the
 * upload page after that win. The board screen is kept in a static field. Before each test the
 * test-only connection is set to refuse and its sent list is cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * The requests of a board, in the order a player meets them: # during play offers to pass the
 * board, refused then paid; the win it gives offers to upload the points, refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeBoardTest {
	static GameScreen board;

	/**
	 * Starts the game with a service number, opens the map and passes the board's help page so the
	 * tests begin in play.
	 */
	@BeforeClass
	public static void playLevelOne() throws Exception {
		ChallengeMenuTest.start(true);
		ChallengeMenuTest.openMap();
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "the board's help", () -> GameScreen.currentState == 10);
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "play", () -> GameScreen.currentState == 1);
		board = Handset.start().boardScreen;
	}

	@Before
	public void refuse() {
		Connection.paid = false;
		Connection.sent.clear();
	}

	/** Sends the request of state 9 and waits for the result shown. */
	private static void send(int result) throws Exception {
		// The right soft key sends the request. The result index picks the help text expected at
		// the end: 4 after a paid request, 5 after a refused one, as the tests use them.
		Handset.pressAll(Handset.RIGHT_SOFT);
		// Compared with ==, so menuItems must hold the very array from TextResources.
		ChallengeMenuTest.awaitResult(() -> texts() == TextResources.helpTexts[3],
				() -> texts() == TextResources.helpTexts[result]);
	}

	private static Object texts() throws Exception {
		return Handset.get(board, "menuItems");
	}

	@Test
	public void pass1RefusedReturnsToPlay() throws Exception {
		ChallengeMenuTest.press('#', "the pass page", () -> texts() == TextResources.helpTexts[0]);
		assertEquals(1, Challenge.mode);
		send(5);
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "play", () -> GameScreen.currentState == 1);
		assertFalse("the board is not passed", board.won);
	}

	@Test
	public void pass2PaidWinsTheBoard() throws Exception {
		ChallengeMenuTest.press('#', "the pass page", () -> texts() == TextResources.helpTexts[0]);
		Connection.paid = true;
		send(4);
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "the win", () -> GameScreen.currentState == 3);
		assertTrue(board.won);
		// The sent list was cleared before this test, so the one entry is the paid pass request.
		assertEquals(1, Connection.sent.size());
	}

	@Test
	public void upload3RefusedTakesThePointsBack() throws Exception {
		ChallengeMenuTest.await("the result banner", () -> (Boolean) Handset.get(board, "resultShown"));
		int pointsBefore = MainMidlet.points;
		ChallengeMenuTest.press(Handset.LEFT_SOFT, "the upload page", () -> texts() == TextResources.helpTexts[2]);
		assertEquals(3, Challenge.mode);
		// Entering the upload page adds the seconds left to the points, and the refused upload
		// below takes them back.
		assertEquals("the seconds left are added", pointsBefore + MainMidlet.secondsLeft, MainMidlet.points);
		send(5);
		assertEquals(pointsBefore, MainMidlet.points);
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "the next board", () -> GameScreen.currentState != 9);
	}
}
