import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The first board, entered from the map and played by keys to a win: walk, lift, climb, set
 * down, push. The game then goes on to the level's second board.
 */
public class BoardWinTest {
	@Test
	public void theFirstBoardIsWonByKeys() throws Exception {
		BoardKeys.enter(1, 0);
		// Tiles come from the tileset, 8 to a row: floor 1 under cell (5, 8), ladder 9 at (7, 5).
		Image board = (Image) Handset.get(GameScreen.class, "backBuffer");
		Image tileset = ImageCache.images[16];
		assertEquals(pixel(tileset, 12 + 5, 5), pixel(board, 5 * 12 - 2 + 5, 8 * 12 + 19 + 5));
		assertEquals(pixel(tileset, 12 + 5, 12 + 5), pixel(board, 7 * 12 - 2 + 5, 5 * 12 + 19 + 5));
		assertEquals(pixel(ImageCache.images[13], 58, 40), pixel(board, 58, 40));

		// Lift the basic penguin, carry it up the ladder, set it down right of the king and push.
		BoardKeys.play(BoardKeys.LEFT, BoardKeys.LIFT, BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.UP,
				BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LIFT, BoardKeys.RIGHT,
				BoardKeys.RIGHT, BoardKeys.LEFT, BoardKeys.PUSH);
		assertTrue("won", BoardKeys.result());
		BoardKeys.assertAt("the king, fallen to the lower floor", 2, 7, 0);
		BoardKeys.assertAt("the basic penguin, stopped by the floor", 4, 4, 1);

		// The left soft key twice: past the points offer to the level's second board.
		BoardKeys.press(Handset.LEFT_SOFT);
		Handset.waitFor("the points offer", () -> GameScreen.currentState == 9);
		BoardKeys.press(Handset.LEFT_SOFT);
		BoardKeys.start();
		assertEquals(1, Progress.savedStates[0]);
		assertEquals(5, BoardKeys.piece(2).kind);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
