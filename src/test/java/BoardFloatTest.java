import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rising board: the alien climbs to a ledge, the brothers split when a penguin lands. */
public class BoardFloatTest {
	@Test
	public void theAlienRisesAndTheBrothersSplit() throws Exception {
		// Level 3 with one board won: its second board. Basic 0, king 1, brothers 2 and 3, alien 4.
		BoardKeys.enter(3, 0, -1, 1);
		// Carry the alien under the shaft and push it left.
		BoardKeys.play(BoardKeys.LEFT, BoardKeys.LIFT, BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LEFT,
				BoardKeys.LIFT, BoardKeys.RIGHT, BoardKeys.RIGHT, BoardKeys.LEFT, BoardKeys.PUSH);
		assertTrue("won", BoardKeys.result());
		BoardKeys.assertAt("the alien, risen to the ledge", 6, 4, 4);
		BoardKeys.assertAt("the basic penguin, pushed off the ledge onto the brothers", 4, 7, 0);
		BoardKeys.assertAt("one brother, gone left", 3, 7, 2);
		BoardKeys.assertAt("the other, gone right", 5, 7, 3);
		assertTrue(BoardKeys.piece(3).enabled);
		BoardKeys.assertAt("the king, down the hole", 2, 10, 1);
		assertEquals(12, BoardKeys.tile(2, 10));
	}
}
