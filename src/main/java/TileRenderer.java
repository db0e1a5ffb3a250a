import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
/** Skeleton: to be written (issue 6). */
public final class TileRenderer {
	public static final void setSheet(Image sheet) {}
	public static final void drawTile(Graphics g, int tile, int col, int row, int ox, int oy) {}
	public static final boolean isOpen(int tile) { return false; }
	public static final boolean isDoor(int tile) { return false; }
	public static final boolean isCorridor(int tile) { return false; }
	public static final boolean isWall(int tile) { return false; }
	public static final byte restoreTile(int tile) { return 0; }
}
