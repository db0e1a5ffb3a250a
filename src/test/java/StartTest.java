import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: MainMidlet on the handset shows the start-up screen, then the main menu. */
public class StartTest {
	@Test
	public void startReachesTheMainMenu() throws Exception {
		assertEquals("full-screen height", 150, Handset.start().getHeight());
		// The start-up screen asks about sound; the left soft key answers no.
		Handset.toMainMenu();
		assertEquals("1.0.0", MainMidlet.appVersion);
	}
}
