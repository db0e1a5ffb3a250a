import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cache of all images used in the application for double use avoidance
 */
public final class ImageCache
{
	/**
	 * The position in this array is the image id used by retain, release and images. Inserting an
	 * entry shifts every later id, including 19 and 21 used elsewhere.
	 */
	private static final String[] resourcePaths =
	{
		"/logoIP4U_loading.png",
		"/logo_loading_en.png",
		"/logo_loading_fr.png",
        "/logo_loading_es.png",
        "/logo_loading_it.png",
        "/logo_loading_po.png",
        "/logo_loading_de.png",
		"/loading_en.png",
		"/loading_fr.png",
        "/loading_es.png",
        "/loading_it.png",
        "/loading_po.png",
        "/loading_de.png",
		"/background1.png",
		"/background2.png",
		"/background3.png",
		"/tileset1.png",
		"/tileset2.png",
		"/tileset3.png",
		"/barremenu.png",
		"/curseurs.png",
        "/window.png",
        "/logo_icefever.png",
        "/lose_win.png",
        "/isles.png",
        "/flags.png",
        "/flag.png",
        "/flag_a.png",
        "/inukleft.png",
        "/inukright.png",
		"/penguin_alien.png",
		"/penguin_basic.png",
		"/penguin_bigger.png",
		"/penguin_bridger.png",
		"/penguin_clown.png",
		"/penguin_king.png",
		"/penguin_worker.png",
        "/penguins_brothers.png",
        "/worker_fx.png",
        "/penguin_alien_a.png",
        "/penguin_basic_a.png",
        "/penguin_bridger_a.png",
		"/penguin_clown_a.png",
		"/penguin_king_a.png",
        "/end.png",
		"/font_medium.png",
		"/cinematic/ice26.png",
		"/star.png",
	};

	/**
	 * Array containing the loaded images
	 */
	public static Image[] images = new Image[resourcePaths.length];

	/**
	 * Contains the reference counts of all the images; -1 marks an image that failed to load
	 */
	private static int[] refCounts = new int[resourcePaths.length];

	/**
	 * Set while {@code drawClipped} is drawing
	 */
	public static boolean clipping = false;

	/**
	 * Retains an image. A counter is incremented for this image,
	 * unless the image failed to load before
	 * @param id the index of the image
	 */
	public static final void retain (int id)
	{
		// A count of -1 stays -1, so an image that failed once is never retried.
		if (refCounts[id] != -1)
			++refCounts[id];
	}

	/**
	 * Releases an image. A counter is decremented for this image if it is greater than 0
	 * @param id the index of the image
	 */
	public static final void release (int id)
	{
		// Never drops below 0 and leaves a failed image at -1.
		if (refCounts[id] > 0)
			--refCounts[id];
	}

	/**
	 * Load all images not loaded and which reference counter is greater than 0
	 */
	public static final void loadImages ()
	{
		for (int i=0; i<images.length; ++i) {
			if (refCounts[i] > 0 && images[i] == null) {
				// On failure the slot stays null and the count becomes -1, so the image is skipped
				// from then on.
				try { images[i] = Image.createImage(resourcePaths[i]); }
				catch (IOException e) { e.printStackTrace(); refCounts[i] = -1; }
			}
		}
	}

	/**
	 * Frees the loaded images which reference counter is 0, then loads
	 * all images not loaded and which reference counter is greater than 0
	 */
	public static final void reloadImages ()
	{
		for (int i=0; i<images.length; ++i) {
			if (refCounts[i] == 0 && images[i] != null) {
				images[i] = null;
			}
		}
		// Unused images are dropped and collected before loading, so their memory is free for the
		// new ones.
		System.gc();
		for (int i=0; i<images.length; ++i) {
			if (refCounts[i] > 0 && images[i] == null) {
				try { images[i] = Image.createImage(resourcePaths[i]); }
				catch (IOException e) { e.printStackTrace(); refCounts[i] = -1; }
			}
		}
	}

	/**
	 * Unloads all images loaded
	 */
	public static final void unloadImages ()
	{
		// Counts are kept, so a later loadImages brings back every image still retained.
		for (int i=0; i<images.length; ++i) {
			images[i] = null;
		}
		System.gc();
	}

	/**
	 * Draws given image with clipping
	 * @param g graphic object
	 * @param img the image to draw
	 * @param x the abscissa of the clip on the image
	 * @param y the ordinate of the clip on the image
	 * @param clipwidth the width of the clip
	 * @param clipheight the height of the clip
	 * @param sx the x position on the device where the clip will be drawn
	 * @param sy the y position on the device where the clip will be drawn
	 * @param anchor anchor point used to position the image (@see javax.microedition.lcdui.Graphics)
	 */
	public static final void drawClipped(Graphics g, Image img, int x, int y, int clipwidth, int clipheight, int sx, int sy, int anchor)
	{
		clipping = true;
		// setClip replaces the clip rather than intersecting it. The clip is left set afterwards,
		// and resetClip restores the full screen.
		g.setClip(0+sx, 0+sy, clipwidth, clipheight);
		// Skips the draw when the clip lies entirely above the screen, as with a banner scrolled
		// up.
		if (0+sy+clipheight >= 0)
			g.drawImage(img, 0+sx-x, 0+sy-y, anchor);
		clipping = false;
	}

	public static final void resetClip (Graphics g)
	{
		// Does nothing while drawClipped is running. Otherwise the clip is reset to the full 128
		// by 150 area.
		if (!clipping)
			g.setClip(0, 0, 128, 150);
	}
}
