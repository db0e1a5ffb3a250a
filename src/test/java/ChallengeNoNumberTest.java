import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Without the SMS-Number application property no service number is made up: even a connection
 * that accepts gets only the recommend message to the friend, and the second one fails, so the
 * request shows the failure and grants no points.
 */
public class ChallengeNoNumberTest {
	@Test
	public void recommendWithoutServiceNumberSendsOnlyToTheFriendAndGrantsNothing() throws Exception {
		ChallengeMenuTest.start(false);
		ChallengeMenuTest.open(1);
		ChallengeMenuTest.type(ChallengeMenuTest.FRIEND);
		Connection.paid = true;
		int pointsBefore = MainMidlet.points;
		Handset.pressAll(Handset.RIGHT_SOFT);
		ChallengeMenuTest.awaitResult(() -> Challenge.busy,
				() -> ChallengeMenuTest.menu("textLines") == TextResources.shareTexts[3]);
		// The friend's message succeeded; its report must not count for the second one, whose
		// success would show ten ticks (2 s) after the start.
		Thread.sleep(2500);
		assertSame(TextResources.shareTexts[3], ChallengeMenuTest.menu("textLines"));
		assertEquals(1, Connection.sent.size());
		assertEquals(pointsBefore, MainMidlet.points);
	}
}
