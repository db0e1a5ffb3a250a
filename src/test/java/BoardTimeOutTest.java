/*
 * Enters level 1's first board, cuts its clock to two seconds, and checks the board is lost with
 * the clock at zero and the king still in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Running out of the level's time loses the board. */
public class BoardTimeOutTest {
	@Test
	public void theBoardIsLostWhenTheTimeRunsOut() throws Exception {
		BoardKeys.enter(1, 0);
		assertEquals("level 1's seconds", 60, MainMidlet.secondsLeft);
		MainMidlet.secondsLeft = 2;
		assertFalse("lost", BoardKeys.result());
		assertEquals(0, MainMidlet.secondsLeft);
		BoardKeys.assertAt("the king, not pushed", 3, 4, 0);
	}
}
