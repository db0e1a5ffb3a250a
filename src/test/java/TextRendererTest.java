import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The text layout, through the screens' own drawing: texts are centred on the x given, the
 * soft-key labels sit in the bottom corners, and the pause screen's bold text leaves the plain
 * style behind it.
 */
public class TextRendererTest {
	/** The leftmost and rightmost x of text pixels (near white) in rows top..bottom, or -1s. */
	static int[] textSpan(Image image, int top, int bottom) {
		return textSpan(image, top, bottom, 0, 128);
	}

	/** The same, in columns left..right - 1. */
	static int[] textSpan(Image image, int top, int bottom, int left, int right) {
		int[] span = { -1, -1 };
		int[] rgb = new int[128];
		for (int y = top; y <= bottom; y++) {
			image.getRGB(rgb, 0, 128, 0, y, 128, 1);
			for (int x = left; x < right; x++) {
				if ((rgb[x] & 0xFF) > 0xE0 && (rgb[x] >> 8 & 0xFF) > 0xE0 && (rgb[x] >> 16 & 0xFF) > 0xE0) {
					if (span[0] == -1)
						span[0] = x;
					span[0] = Math.min(span[0], x);
					span[1] = Math.max(span[1], x);
				}
			}
		}
		return span;
	}

	/** A snapshot of the screen once it is drawn: its bottom left pixel has the given colour. */
	static Image drawn(final int color) throws Exception {
		final Image[] shot = new Image[1];
		Handset.waitFor("the screen drawn", () -> StartupTest.pixel(shot[0] = Handset.snapshot(), 0, 149) == color);
		return shot[0];
	}

	static void assertCentredOn(String what, int x, int[] span) {
		assertTrue(what + " drawn", span[0] != -1);
		assertEquals(what + " centred", x, (span[0] + span[1] + 1) / 2, 1);
	}

	@Test
	public void textsAreCentredAndLabelsSitInTheCorners() throws Exception {
		Handset.start();
		Handset.toMainMenu();
		Image menu = drawn(0x183060);
		assertCentredOn("the current menu item", 64, textSpan(menu, 94, 105));
		int line = TextRenderer.getLineHeight();
		// Only the right label ("select") is set on the main menu.
		assertEquals("no left label", -1, textSpan(menu, 150 - line, 149, 0, 64)[0]);
		assertCentredOn("the right label", 128 - TextRenderer.getCharWidth() * 10 / 2, textSpan(menu, 150 - line, 149, 64, 128));
	}

	@Test
	public void thePauseScreenRestoresThePlainStyle() throws Exception {
		GameCanvas canvas = Handset.start();
		Handset.toMainMenu();
		Handset.pressAll(Handset.RIGHT_SOFT);
		Handset.waitForScreen(3);
		Handset.waitFor("the map", () -> LevelMap.state == 1);
		canvas.hideNotify();
		assertTrue(canvas.inPauseMenu);
		Image pause = drawn(0x74B5FD);
		assertFalse("plain again after the bold pause text", TextRenderer.font.isBold());
		int line = TextRenderer.getLineHeight();
		assertCentredOn("the pause title", 64, textSpan(pause, 75 - line - line / 2, 75 - line / 2 - 1));
		assertCentredOn("press 5", 64, textSpan(pause, 75 - line / 2, 75 + line / 2 - 1));
		Handset.press(53);
		assertFalse(canvas.inPauseMenu);
	}
}
