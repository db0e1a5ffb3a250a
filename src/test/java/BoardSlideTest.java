import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sliding board: the clown slides until it meets a penguin, the fat one turns it back and
 * never moves, and nothing can be set down above a crack.
 */
public class BoardSlideTest {
	private static final int L = BoardKeys.LEFT, R = BoardKeys.RIGHT, LIFT = BoardKeys.LIFT;

	@Test
	public void theClownSlidesAndTheFatOneTurnsItBack() throws Exception {
		// Level 2 with two boards won: its third board. King 0, fat one 1, clown 2.
		BoardKeys.enter(2, 0, 2);
		// Lift the clown and climb to the upper floor.
		BoardKeys.play(R, R, LIFT, R, R, R, BoardKeys.UP);
		// Above the crack at column 3 the clown cannot be set down.
		BoardKeys.play(L, L, L, L, L, L, L, LIFT);
		assertTrue("still carried", BoardKeys.walker().hasPiece());
		// Set down right of the fat one and pushed left, it slides to the fat one, turns back and
		// slides off the board on the right.
		BoardKeys.play(R, R, R, R, R, LIFT, R, L, BoardKeys.PUSH);
		assertFalse("lost", BoardKeys.result());
		assertEquals("the clown, gone off the board", 11, ((Byte) Handset.get(BoardKeys.piece(2), "col")).intValue());
		BoardKeys.assertAt("the fat one, unmoved", 5, 5, 1);
		BoardKeys.assertAt("the king, never reached", 2, 5, 0);

		// Set down between the king and the fat one, it slides over the crack into the king and
		// stops; the king falls last.
		BoardKeys.retry();
		BoardKeys.play(R, R, LIFT, R, R, R, BoardKeys.UP, L, L, L, L, L, L, LIFT, R, R, L, BoardKeys.PUSH);
		assertTrue("won", BoardKeys.result());
		BoardKeys.assertAt("the clown, stopped at the king's side", 3, 5, 2);
		BoardKeys.assertAt("the king, fallen to the lower floor", 1, 8, 0);
	}
}
