import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The SMS requests of the main menu's community page: the leaderboard and recommend a friend.
 * The handset has no sms connection, so a request fails; a test sets Connection.paid to have the
 * test-only one accept. The static helpers serve the other Challenge tests too.
 */
public class ChallengeMenuTest {
	/** The service number the tests put in the application properties. */
	static final String SERVICE = "12345";
	static final String FRIEND = "13800138000";

	static GameCanvas canvas;

	interface Check {
		boolean ok() throws Exception;
	}

	/** Starts the game, with SMS-Number set unless told otherwise, and waits for the main menu. */
	static GameCanvas start(boolean serviceNumber) throws Exception {
		if (serviceNumber) {
			Path jad = Files.createTempFile("challenge", ".jad");
			jad.toFile().deleteOnExit();
			String text = new String(Files.readAllBytes(Paths.get(System.getProperty("handset.jad"))), "UTF-8");
			Files.write(jad, (text + "SMS-Number: " + SERVICE + "\n").getBytes("UTF-8"));
			System.setProperty("handset.jad", jad.toString());
		}
		canvas = Handset.start();
		Handset.toMainMenu();
		await("the main menu", state(0));
		return canvas;
	}

	static void await(String what, Check check) throws Exception {
		Handset.waitFor(what, () -> {
			try {
				return check.ok();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Presses a key once the canvas takes keys, then waits for what it should bring. */
	static void press(int key, String what, Check check) throws Exception {
		Handset.pressAll(key);
		await(what, check);
	}

	/** Waits for the request to show its sending text, then its result text. */
	static void awaitResult(Check sending, Check result) throws Exception {
		await("the sending text", sending);
		await("the result text", result);
		await("the request to end", () -> !Challenge.busy);
	}

	/** The main menu's state; -2 off the menu. */
	static int state() throws Exception {
		MenuPage page = canvas.mainMenuScreen;
		return page == null ? -2 : ((Byte) Handset.get(page, "curState")).intValue();
	}

	/** The menu's state, once it is entered and takes keys. */
	static Check state(int state) {
		return () -> Handset.screen() == 2 && state() == state && !canvas.locked;
	}

	/** Starts a game from the main menu: the map. */
	static void openMap() throws Exception {
		Handset.pressAll(53);
		Handset.waitForScreen(3);
		await("the map", () -> LevelMap.state == 1 && !canvas.locked);
	}

	static Object menu(String field) throws Exception {
		return Handset.get(canvas.mainMenuScreen, field);
	}

	/** From the main menu or the community page, opens community item 0 (leaderboard) or 1. */
	static void open(int item) throws Exception {
		if (state() == 0) {
			select(3);
			press(53, "the community page", state(11));
		}
		select(item);
		press(53, "the request page", state(12 + item));
	}

	/** Moves the menu's cursor down to the item. */
	static void select(int item) throws Exception {
		while (cursor() != item) {
			int from = cursor();
			press(56, "the cursor to move", () -> cursor() != from);
		}
	}

	static int cursor() throws Exception {
		return ((Byte) menu("cursor")).intValue();
	}

	/** Types the digits of a number on the recommend page, one at a time. */
	static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			int length = MainMidlet.text.length();
			press(digits.charAt(i), "the digit", () -> MainMidlet.text.length() == length + 1);
		}
	}

	@BeforeClass
	public static void startGame() throws Exception {
		start(true);
	}

	@Before
	public void refuse() {
		Connection.paid = false;
		Connection.sent.clear();
	}

	@Test
	public void leaderboardRefusedShowsTheFailureAndReturns() throws Exception {
		open(0);
		int pointsBefore = MainMidlet.points;
		Handset.pressAll(Handset.RIGHT_SOFT);
		awaitResult(() -> menu("textLines") == TextResources.rankTexts[1],
				() -> menu("textLines") == TextResources.rankTexts[3]);
		press(Handset.RIGHT_SOFT, "the community page", state(11));
		assertEquals(pointsBefore, MainMidlet.points);
	}

	@Test
	public void recommendSendsOnlyElevenDigitsAndGrantsNothingWhenRefused() throws Exception {
		open(1);
		type("1380013800");
		Handset.pressAll(Handset.RIGHT_SOFT);
		Thread.sleep(500); // two ticks of the menu
		assertFalse("a 10-digit number is not sent", Challenge.busy);
		press('*', "the last digit deleted", () -> MainMidlet.text.length() == 9);
		type("00");
		Handset.pressAll('0');
		Thread.sleep(500);
		assertEquals("no 12th digit", "13800138000", MainMidlet.text);
		int pointsBefore = MainMidlet.points;
		Handset.pressAll(Handset.RIGHT_SOFT);
		awaitResult(() -> menu("textLines") == TextResources.shareTexts[1],
				() -> menu("textLines") == TextResources.shareTexts[3]);
		press(Handset.RIGHT_SOFT, "the community page", state(11));
		assertEquals(pointsBefore, MainMidlet.points);
	}

	@Test
	public void recommendPaidSendsBothMessagesThenAddsAndSavesTwentyPoints() throws Exception {
		open(1);
		type(FRIEND);
		Connection.paid = true;
		int pointsBefore = MainMidlet.points;
		Handset.pressAll(Handset.RIGHT_SOFT);
		awaitResult(() -> menu("textLines") == TextResources.shareTexts[1],
				() -> menu("textLines") == TextResources.shareTexts[2]);
		String code = MainMidlet.smsCodes[2] + MainMidlet.smsChannel + MainMidlet.smsGameId;
		assertEquals("[sms://" + FRIEND + " " + code + ", sms://" + SERVICE + " " + code + FRIEND + "]",
				Connection.sent.toString());
		assertEquals(pointsBefore + 20, MainMidlet.points);
		MainMidlet.points = 0;
		SaveStore.init();
		assertEquals("the points are saved", pointsBefore + 20, MainMidlet.points);
		press(Handset.RIGHT_SOFT, "the community page", state(11));
	}
}
