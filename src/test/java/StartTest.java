import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: MainMidlet on the handset shows the start-up screen, then the main menu. */
public class StartTest {
	@Test
	public void startReachesTheMainMenu() throws Exception {
		Handset.start();
		assertEquals("full-screen height", 150, Handset.start().getHeight());
		// The start-up screen asks about sound; the left soft key answers no.
		Handset.waitFor("the main menu", () -> {
			try {
				if (Handset.screen() == 1)
					Handset.press(Handset.LEFT_SOFT);
				return Handset.screen() == 2;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("1.0.0", MainMidlet.appVersion);
	}
}
