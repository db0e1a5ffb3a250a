import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board's tiles: what each tile code is, and its drawing. A code numbers a 12 x 12 tile of the
 * level's tileset sheet, row by row, so on a 96 px wide sheet code 9 is the second tile of the
 * second row. The cell (col, row) of a board drawn from (ox, oy) covers ox + 12 * col,
 * oy + 12 * row - 3.
 */
public final class TileRenderer {
	// Floor: penguins and the walker stand on it, falls stop on it.
	private static final byte FLOOR = 1;
	// Ladder: the walker climbs through it.
	private static final byte LADDER = 2;
	// Water or a hole: penguins fall in, the bridger fills it.
	private static final byte HOLE = 4;
	// Crack in a floor: nothing can be set down above it, the bridger plugs it.
	private static final byte CRACK = 8;

	/**
	 * The kinds of each code. 0 empty; 1 ice; 2 bridged, where the bridger filled a hole; 8
	 * ladder; 9 ladder through a floor; 12 dug, where the worker broke a floor; 13 water; 14
	 * crack; 19 foot of a ladder, standing on a floor; 31 dug under a ladder's foot. The other
	 * codes are scenery.
	 */
	private static final byte[] KINDS = {
		0, FLOOR, FLOOR, 0, 0, 0, 0, 0,
		LADDER, LADDER | FLOOR, 0, 0, HOLE, HOLE, FLOOR | CRACK, 0,
		0, 0, 0, LADDER, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, HOLE
	};

	private static Image sheet;

	/**
	 * The tileset to draw from; null until a board is loaded and after it is released.
	 */
	public static final void setSheet(Image tiles) {
		sheet = tiles;
	}

	/**
	 * Draws one cell's tile and leaves the clip set to it. Code 0 and a missing sheet draw nothing.
	 */
	public static final void drawTile(Graphics g, int tile, int col, int row, int ox, int oy) {
		if (sheet == null || tile == 0) {
			return;
		}
		int perRow = sheet.getWidth() / 12;
		ImageCache.drawClipped(g, sheet, tile % perRow * 12, tile / perRow * 12, 12, 12,
				ox + 12 * col, oy + 12 * row - 3, Graphics.TOP | Graphics.LEFT);
	}

	public static final boolean isFloor(int tile) {
		return (KINDS[tile] & FLOOR) != 0;
	}

	public static final boolean isLadder(int tile) {
		return (KINDS[tile] & LADDER) != 0;
	}

	public static final boolean isCrack(int tile) {
		return (KINDS[tile] & CRACK) != 0;
	}

	public static final boolean isHole(int tile) {
		return (KINDS[tile] & HOLE) != 0;
	}

	/**
	 * The tile a cell takes when the worker digs it: a floor becomes the dug hole 12 (digCell
	 * makes it 31 under a ladder's foot); anything else stays.
	 */
	public static final byte dugTile(int tile) {
		if (isFloor(tile)) {
			return 12;
		}
		return (byte) tile;
	}
}
