import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The digging board: the worker digs through its floor, the bridger fills the water. */
public class BoardDigTest {
	@Test
	public void theWorkerDigsAndTheBridgerFillsTheWater() throws Exception {
		// Level 3, open: its first board. Worker 0, bridger 1, king 2.
		BoardKeys.enter(3, 0, -1, 0);
		// Lift the worker, climb down, set it right of the ladder's foot and push it left.
		BoardKeys.play(BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LEFT, BoardKeys.LIFT, BoardKeys.RIGHT,
				BoardKeys.RIGHT, BoardKeys.DOWN, BoardKeys.RIGHT, BoardKeys.LIFT, BoardKeys.RIGHT,
				BoardKeys.LEFT, BoardKeys.PUSH);
		assertTrue("won", BoardKeys.result());
		assertEquals("the floor under the ladder's foot, dug", 31, BoardKeys.tile(4, 6));
		BoardKeys.assertAt("the worker, down through its hole onto the bridger's floor", 4, 8, 0);
		assertEquals("the water, bridged", 2, BoardKeys.tile(3, 10));
		BoardKeys.assertAt("the bridger, in the water it filled", 3, 10, 1);
		BoardKeys.assertAt("the king, pushed in by the bridger", 1, 10, 2);

		// A crack in the last column has no right side, so it never blocks the bridger, even on
		// the last row.
		byte[] grid = (byte[]) Handset.get(BoardKeys.screen(), "tileGrid");
		grid[10 * 11 + 9] = 1;
		grid[10 * 11 + 10] = 14;
		assertFalse(BoardKeys.screen().isCellBlocked((byte) 10, (byte) 10));
	}
}
