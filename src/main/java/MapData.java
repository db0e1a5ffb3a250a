/**
 * The tiles of every board: tiles[level index][board index] holds 11 rows of 11 tile codes
 * (TileRenderer), row by row. Four boards serve the 48 places in turn; LevelData holds their
 * pieces in the same order.
 */
public final class MapData {
	// A ladder (19 its foot, 8, 9 through the upper floor, 8 its top) joins two floors.
	private static final byte[] CLIMB = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0,
		0, 0, 0, 1, 1, 1, 1, 9, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 19, 0, 0, 0,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// The upper floor has a crack (14) at column 3.
	private static final byte[] SLIDE = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0,
		0, 0, 1, 14, 1, 1, 1, 1, 1, 9, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 19, 0,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// The worker's floor is the middle one, under the ladder's foot; water (13) lies below.
	private static final byte[] DIG = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0,
		0, 0, 1, 1, 9, 1, 1, 0, 0, 0, 0,
		0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 19, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0,
		0, 0, 1, 13, 13, 13, 13, 0, 0, 0, 0
	};

	// A shaft in column 6 up to a ledge (6, 3); the bottom floor has a hole (12) at column 2.
	private static final byte[] FLOAT = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		1, 1, 12, 1, 1, 1, 1, 1, 1, 1, 1
	};

	public static final byte[][][] tiles = {
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT },
		{ CLIMB, SLIDE, DIG }, { FLOAT, CLIMB, SLIDE }, { DIG, FLOAT, CLIMB }, { SLIDE, DIG, FLOAT }
	};
}
