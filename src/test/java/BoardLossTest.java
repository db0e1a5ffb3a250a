import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The king pushed off before the other penguin loses the board; retrying brings it back. */
public class BoardLossTest {
	@Test
	public void theKingPushedFirstLosesAndRetryRestoresTheBoard() throws Exception {
		BoardKeys.enter(1, 0);
		// Past the basic penguin without lifting it, up the ladder, and push the king.
		BoardKeys.play(BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.UP, BoardKeys.LEFT,
				BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.PUSH);
		assertFalse("lost", BoardKeys.result());
		BoardKeys.assertAt("the king, fallen", 2, 7, 0);
		BoardKeys.assertAt("the basic penguin, never pushed", 9, 7, 1);

		BoardKeys.retry();
		BoardKeys.assertAt("the king, back on the upper floor", 3, 4, 0);
		BoardKeys.assertAt("the basic penguin", 9, 7, 1);
		assertEquals("the walker's start", 10 * 11 + 7, BoardKeys.walker().x * 11 + BoardKeys.walker().y);
		assertEquals(60, MainMidlet.secondsLeft);
	}
}
