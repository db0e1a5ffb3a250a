import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's texts. They are Chinese, which a glyph sheet cannot hold, so every string is
 * drawn with the handset's small system font. All members are static.
 */
public final class TextRenderer
{
	/**
	 * The font in use; setBold swaps it between the plain and the bold style.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static final int TEXT_COLOR = 0xFFFFFF;

	private static boolean bold = false;

	/**
	 * Horizontal alignment as a Graphics anchor bit mask: with HCENTER (1) set, x is the centre of
	 * the line, otherwise its left edge. The callers pass 3 or 1, both centred.
	 */
	private static int horizontal = 3;

	/**
	 * Called once at start with the glyph sheet (image 45, null when it failed to load). The sheet
	 * holds no Chinese glyphs, so it is not drawn from: the renderer starts plain, centred.
	 */
	public static final void setGlyphs(Image sheet, boolean proportional, int spacing)
	{
		setBold(false);
		setAlignment(3, 3);
	}

	/**
	 * Sets the alignment; y is always the top of the line, so only the horizontal mask is kept.
	 */
	public static final void setAlignment(int horizontalMask, int verticalMask)
	{
		horizontal = horizontalMask;
	}

	/**
	 * Sets the bold style and returns the previous one, so that the caller can restore it.
	 */
	public static final boolean setBold(boolean on)
	{
		boolean previous = bold;
		bold = on;
		font = Font.getFont(Font.FACE_SYSTEM, on ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
		return previous;
	}

	/**
	 * Switches between plain and bold; the callers call it in pairs around a text.
	 */
	public static final void toggleStyle()
	{
		setBold(!bold);
	}

	/**
	 * Draws s with y the top of the line and x its centre (or its left edge, see setAlignment),
	 * in the text colour, inside the caller's clip. The caller's colour is kept. A null text draws
	 * nothing.
	 */
	public static final void drawCentered(Graphics g, String s, int x, int y)
	{
		if (s == null)
			return;
		int color = g.getColor();
		g.setFont(font);
		g.setColor(TEXT_COLOR);
		g.drawString(s, x, y, ((horizontal & Graphics.HCENTER) != 0 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
		g.setColor(color);
	}

	public static final int getLineHeight()
	{
		return font.getHeight();
	}

	/**
	 * Width of one character cell, the width of a digit.
	 */
	public static final int getCharWidth()
	{
		return font.charWidth('0');
	}

	/**
	 * Shift of the glyphs inside a line: the system font draws from the top of the line.
	 */
	public static final int getVerticalOffset()
	{
		return 0;
	}

	public static final int stringWidth(String s)
	{
		return font.stringWidth(s);
	}
}
