/*
 * Draws two soft-key labels along the bottom edge and an optional banner along the top, with 128
 * by 150 as the screen size. Each is a strip ten character widths plus 4 pixels wide, cut from
 * image slot 19 of ImageCache ("/barremenu.png"), with its text centred on it. All state is
 * static. Callers set texts, then pass key presses and releases to activateKey and releaseKey.
 * These toggle a per-label shifted flag that makes the paint methods use the lower half of the
 * strip for a pressed look. paint draws only the labels, and paintBanner is called on its own.
 * Image slots 19 and 21 must be loaded through ImageCache before painting.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBanner
{
	private static String leftText = "";
	/**
	 * Shifted flags select the lower half of image 19 when painting. activateKey sets them, and
	 * releaseKey, setHidden, clearTexts or the clear methods reset them.
	 */
	private static boolean leftShifted = false;
	private static String rightText = "";
	private static boolean rightShifted = false;
    private static String bannerText = "";
    private static boolean bannerShifted = false;
    /**
     * Top edge of the banner strip. The banner is painted only while this is above minus half the
     * height of image 19.
     */
    private static int bannerOffset = 0;
    /**
     * Text for a second strip at the top right, painted only when it is neither null nor empty.
     */
    private static String bannerSubText;
	private static boolean hidden = false;

	/**
	 * The right label comes first in the argument list. Shift flags are kept, so a label that is
	 * pressed during the call still draws pressed.
	 */
	public static final void setTexts (String right, String left)
	{
		leftText = left;
		rightText = right;
	}

		
	public static final void setLeftText (String text)
	{
		leftText = text;
	}


		
    public static final void showBanner (String text)
    {
		System.currentTimeMillis();
		// Showing a banner puts the strip back at the top edge, y 0.
		bannerOffset = 0;
        bannerText = text;
	}

	/**
	 * Clears the left and right shift so a label hidden while pressed does not come back drawn
	 * pressed; the banner shift is kept.
	 */
	public static final void setHidden (boolean hidden)
	{
		MessageBanner.hidden = hidden;
		leftShifted = false;
		rightShifted = false;
	}

	public static final boolean isHidden ()
	{
		return hidden;
	}

	public static final void clearTexts ()
	{
		leftText = "";
		leftShifted = false;
		rightText = "";
		rightShifted = false;
	}

		
    public static final void paintBanner (Graphics g)
    {
        // The strip comes from the right end of image 19, starting at the image width minus the
        // strip width. With a 5-pixel character width the strip is 5*10+4 = 54 pixels wide and
        // starts 54 pixels before the image's right edge. The lower half is used when shifted.
        if (bannerText != "" && bannerOffset > -ImageCache.images[19].getHeight()/2) {
			if (bannerShifted)
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() - (TextRenderer.getCharWidth()*10+4), ImageCache.images[19].getHeight()/2, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 0, bannerOffset, 0);
			else
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() - (TextRenderer.getCharWidth()*10+4), 0, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 0, bannerOffset, 0);
			// Alignment is switched to (1, 3) to centre the text and is left at (3, 3) afterwards,
			// so later text drawing finds (3, 3) in effect.
			TextRenderer.setAlignment(1, 3);
			TextRenderer.drawCentered(g, bannerText, TextRenderer.getCharWidth()*10/2, -1+bannerOffset);
			TextRenderer.setAlignment(3, 3);
			if (bannerSubText != null && bannerSubText != "") {
				// The sub-text strip is taken from the left end of the unshifted half and placed
				// flush with the right edge, at 128 minus the strip width.
				ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 128-(TextRenderer.getCharWidth()*10+4), bannerOffset, 0);
				TextRenderer.setAlignment(1, 3);
				TextRenderer.drawCentered(g, bannerSubText, 128-TextRenderer.getCharWidth()*10/2, -1+bannerOffset);
				TextRenderer.setAlignment(3, 3);
			}
        }
    }
		
	public static final void paintLeft (Graphics g)
	{
		// The label's top sits at 150 minus the line height plus TextRenderer's vertical offset.
		// Nothing is drawn when the text is empty or image 19 is not loaded.
		if (leftText != "" && ImageCache.images[19] != null) {
			if (leftShifted)
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() - TextRenderer.getCharWidth()*10 - 4, ImageCache.images[19].getHeight()/2, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 0, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset(), 0);
			else
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() - TextRenderer.getCharWidth()*10 - 4, 0, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 0, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset(), 0);
			TextRenderer.setAlignment(1, 3);
			TextRenderer.drawCentered(g, leftText, TextRenderer.getCharWidth()*10/2, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset());
			TextRenderer.setAlignment(3, 3);
		}
	}

	public static final void paintRight (Graphics g)
	{
		if (rightText != "" && ImageCache.images[19] != null) {
			// The right label takes its strip from the left end of image 19 and draws it at 128
			// minus the strip width. The two labels mirror each other.
			if (rightShifted)
				ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight()/2, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 128-TextRenderer.getCharWidth()*10-4, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset(), 0);
			else
				ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, TextRenderer.getCharWidth()*10+4, ImageCache.images[19].getHeight()/2, 128-TextRenderer.getCharWidth()*10-4, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset(), 0);
			TextRenderer.setAlignment(1, 3);
			// The right label mirrors the left one and is centred at 128 minus
			// five character widths.
			TextRenderer.drawCentered(g, rightText, 128-TextRenderer.getCharWidth()*10/2, 150-TextRenderer.getLineHeight()+TextRenderer.getVerticalOffset());
			TextRenderer.setAlignment(3, 3);
		}
	}

	public static final void paint (Graphics g)
	{
		// Being hidden suppresses only the two labels. The banner is drawn through paintBanner and
		// is unaffected.
		if (hidden) return;
		paintLeft(g);
		paintRight(g);
	}
	
	public static final void clearBannerShift ()
	{
		bannerShifted = false;
	}
	
	public static final void clearRightShift ()
	{
		rightShifted = false;
	}
	
	/**
	 * Keys -22, -21 and 49 map to the right label, left label and banner. The key counts as
	 * handled when its text is set, even while hidden, but the pressed look is shown only when
	 * visible.
	 */
	public static final boolean activateKey (int key)
	{
		switch (key) {
		case -22:
			if (rightText == "")
				return false;
			if (!hidden) rightShifted = true;
			return true;
		case -21:
			if (leftText == "")
				return false;
			if (!hidden) leftShifted = true;
			return true;
		case 49:
			if (bannerText == "")
				return false;
			if (!hidden) bannerShifted = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when the key's label was shown pressed, and clears that flag. A second
	 * release of the same key therefore returns false.
	 */
	public static final boolean releaseKey (int key)
	{
		switch (key) {
		case -22:
			if (!rightShifted)
				return false;
			rightShifted = false;
			return true;
		case -21:
			if (!leftShifted)
				return false;
			leftShifted = false;
			return true;
		case 49:
			if (!bannerShifted)
				return false;
			bannerShifted = false;
			return true;
		}
		return false;
	}
	
	
	public static final void drawCaption(Graphics g, String s) {
		// The strip from image 19 and the text are drawn only for a non-null, non-empty caption.
		// Image 21 is drawn every time, with its top at y 36.
		if (s != null && s != "") g.drawImage(ImageCache.images[19], 64, 20, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(ImageCache.images[21], 64, 36, Graphics.HCENTER | Graphics.TOP);
		if (s != null && s != "") TextRenderer.drawCentered(g, s, 64, 29);
	}

	public static final void drawCaptionFramed(Graphics g, String s) {
		if (s != null && s != "") g.drawImage(ImageCache.images[19], 64, 28, Graphics.HCENTER | Graphics.TOP);

		// Image 21 is drawn twice through clips to show two bands of it. For an image 48 pixels
		// high, the first clip starts at 36-8+4 = 32 and is 32 high, showing image rows 0 to 31.
		// The second clip starts at 36+16+4 = 56 while the image is drawn at 40, so rows 16 to 47
		// appear on screen from 56 to 87. The second clip stays in effect afterwards.
		g.setClip(64-(ImageCache.images[21].getWidth()/2), 36-(ImageCache.images[21].getHeight()/3/2)+(ImageCache.images[21].getHeight()/12), ImageCache.images[21].getWidth(), ImageCache.images[21].getHeight()/3+ImageCache.images[21].getHeight()/3);
		g.drawImage(ImageCache.images[21], 64, 36-(ImageCache.images[21].getHeight()/3/2)+(ImageCache.images[21].getHeight()/12), Graphics.HCENTER | Graphics.TOP);

		g.setClip(64-(ImageCache.images[21].getWidth()/2), 36+(ImageCache.images[21].getHeight()/3)+(ImageCache.images[21].getHeight()/12), ImageCache.images[21].getWidth(), ImageCache.images[21].getHeight()/3+ImageCache.images[21].getHeight()/3);
		g.drawImage(ImageCache.images[21], 64, 36+(ImageCache.images[21].getHeight()/12), Graphics.HCENTER | Graphics.TOP);

		if (s != null && s != "") TextRenderer.drawCentered(g, s, 64, 32);
	}
}
