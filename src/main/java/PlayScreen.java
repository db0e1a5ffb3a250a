import javax.microedition.lcdui.Graphics;

/**
 * The ending (screen 5), shown after the final level: the closing picture with the end title over
 * it and "press 5 to continue", to the win tune. Key 5 or a soft key returns to the main menu
 * (screen 2).
 */
public final class PlayScreen {
	private GameCanvas canvas;

	/**
	 * Set by the key that leaves the ending.
	 */
	private boolean done = false;

	public PlayScreen(GameCanvas canvas) {
		this.canvas = canvas;
		ImageCache.retain(44);
		ImageCache.retain(46);
		ImageCache.reloadImages();
		canvas.frameDelayMs = 200L;
		// LevelMap's exit state leaves the input locked.
		canvas.resetInput();
		if (canvas.soundEnabled)
			canvas.audioPlayer.play("/audio/ice_win.mid", 1);
	}

	/**
	 * Returns false once a key has ended the ending, with screen 2 pending and the images released.
	 */
	public final boolean update() {
		canvas.requestRepaint();
		if (!done)
			return true;
		ImageCache.release(44);
		ImageCache.release(46);
		canvas.pendingScreen = 2;
		return false;
	}

	public final void paint(Graphics g) {
		ImageCache.resetClip(g);
		g.drawImage(ImageCache.images[46], 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(ImageCache.images[44], 64, 10, Graphics.HCENTER | Graphics.TOP);
		TextRenderer.drawCentered(g, TextResources.menuTexts[canvas.language][2], 64, 150 - 2 * TextRenderer.getLineHeight());
	}

	/**
	 * A key release: 5 or either soft key leaves the ending.
	 */
	public final void handleKey(int key) {
		if (key == 53 || key == -21 || key == -22)
			done = true;
	}

	public final void stopAudio() {
		if (canvas.soundEnabled)
			canvas.audioPlayer.stop();
	}
}
