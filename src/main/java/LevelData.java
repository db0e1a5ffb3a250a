/**
 * The pieces of every board, pieceData[level index][board index], in the order and layout of
 * MapData.tiles: 1 the walker's start, 2 basic, 3 fat, 4 alien, 5 clown, 6 brothers, 7 worker,
 * 8 bridger, 9 king, 0 nothing. On each board the king must fall last, after all the others.
 */
public final class LevelData {
	// Carry the basic penguin up the ladder and set it right of the king, then push it left.
	private static final byte[] CLIMB = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// Set the clown between the king and the fat one (not on the crack), push it toward the king.
	private static final byte[] SLIDE = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 9, 0, 0, 3, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 1, 0, 5, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// Bring the worker down beside the ladder's foot and push it left: it digs down onto the
	// bridger, which falls to the water, fills it and pushes the king in.
	private static final byte[] DIG = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 7, 0, 0, 1, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0,
		0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// Set the alien under the shaft and push it: it rises and pushes the basic penguin off the
	// ledge onto the brothers, who split and push the king into the hole.
	private static final byte[] FLOAT = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 9, 6, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 1,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static final byte[][][] pieceData = {
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT }
	};
}
