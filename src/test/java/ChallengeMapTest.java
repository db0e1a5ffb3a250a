import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Unlocking a locked level from the map: fire on level 4 (index 3, locked at the start) opens the
 * unlock page, whose right soft key sends the request.
 */
public class ChallengeMapTest {
	@BeforeClass
	public static void openTheMap() throws Exception {
		ChallengeMenuTest.start(true);
		Progress.setLevel((byte) 4);
		ChallengeMenuTest.openMap();
	}

	@Before
	public void lockLevelFour() {
		MainMidlet.challengeDone[3] = 0;
		Connection.paid = false;
		Connection.sent.clear();
	}

	/** Asks to unlock level 4, then acknowledges the result shown. */
	private static void unlock(int result) throws Exception {
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "the unlock page", () -> help() == TextResources.helpTexts[1]);
		assertEquals(2, Challenge.mode);
		Handset.pressAll(Handset.RIGHT_SOFT);
		ChallengeMenuTest.await("the sending text", () -> help() == TextResources.helpTexts[3]);
		Handset.snapshot(); // the page paints (its images are loaded)
		ChallengeMenuTest.awaitResult(() -> true, () -> help() == TextResources.helpTexts[result]);
		ChallengeMenuTest.press(Handset.RIGHT_SOFT, "the map", () -> LevelMap.state == 1);
	}

	private static Object help() throws Exception {
		return Handset.get(Handset.start().levelScreen, "helpLines");
	}

	@Test
	public void unlockRefusedLeavesTheLevelLocked() throws Exception {
		unlock(5);
		assertEquals(0, MainMidlet.challengeDone[3]);
	}

	@Test
	public void unlockPaidUnlocksAndSavesTheLevel() throws Exception {
		Connection.paid = true;
		unlock(4);
		assertEquals("[sms://" + ChallengeMenuTest.SERVICE + " " + MainMidlet.smsCodes[0] + MainMidlet.smsChannel
				+ MainMidlet.smsGameId + "]", Connection.sent.toString());
		assertEquals(1, MainMidlet.challengeDone[3]);
		MainMidlet.challengeDone[3] = 0;
		SaveStore.init();
		assertEquals("the unlock is saved", 1, MainMidlet.challengeDone[3]);
	}
}
