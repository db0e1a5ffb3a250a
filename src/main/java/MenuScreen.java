import javax.microedition.lcdui.Graphics;

/**
 * The start-up screen (screen 1): the publisher's logo, then the game's logo for the language,
 * then the question whether to play sound, answered on the soft keys. The answer switches sound on
 * or off, is saved with the language, and leads to the main menu (screen 2).
 */
public final class MenuScreen {
	/**
	 * Image id of the game's logo for each language, in the order GameScreen picks the loading images
	 * (language 1 is the Spanish image, 2 the French one, 3 the Portuguese one, 4 the Italian one).
	 */
	private static final byte[] logoIds = { 1, 3, 2, 5, 4, 6 };

	/**
	 * Ticks of 100 ms each logo is shown for.
	 */
	private static final int LOGO_TICKS = 20;

	private GameCanvas canvas;

	/**
	 * 0 the publisher's logo, 1 the game's logo, 2 the sound question, 3 answered.
	 */
	private int state = 0;

	private int ticks = 0;

	/**
	 * Set once the images are loaded, on the first update. The constructor runs on the game
	 * thread's first frame, while the MIDlet may still be starting, and MicroEmulator finds no
	 * resource for that thread before its MIDlet is current; an image that failed once is never
	 * loaded again (ImageCache).
	 */
	private boolean loaded = false;

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
		ImageCache.retain(0);
		ImageCache.retain(logoIds[canvas.language]);
		canvas.frameDelayMs = 100L;
	}

	/**
	 * Shows each logo for LOGO_TICKS ticks, then waits for the answer. Returns false once the
	 * question is answered, with screen 2 pending.
	 */
	public final boolean update() {
		if (!loaded) {
			ImageCache.reloadImages();
			loaded = true;
		}
		if (state < 2 && ++ticks == LOGO_TICKS) {
			ticks = 0;
			if (state == 0)
				state = 1;
			else
				showSelection();
		}
		canvas.requestRepaint();
		if (state != 3)
			return true;
		canvas.pendingScreen = 2;
		return false;
	}

	public final void paint(Graphics g) {
		if (!loaded)
			return;
		ImageCache.resetClip(g);
		if (state == 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 128, 150);
			g.drawImage(ImageCache.images[0], 64, 75, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 128, 150);
		// The logo covers the top 100 pixels; the question is centred between it and the soft keys.
		g.drawImage(ImageCache.images[logoIds[canvas.language]], 64, 0, Graphics.HCENTER | Graphics.TOP);
		if (state == 2) {
			TextRenderer.drawCentered(g, TextResources.menuTexts[canvas.language][0], 64, 119 - TextRenderer.getLineHeight() / 2);
			MessageBanner.paint(g);
		}
	}

	/**
	 * A key release. To the question, the right soft key (-22) answers yes and the left one (-21)
	 * no, as in MenuPage.handleGameStart; the settings {sound 1 or 0, language} are saved.
	 */
	public final void handleKey(int key) {
		if (state != 2)
			return;
		switch (key) {
		case -22:
			canvas.setSoundEnabled(true);
			break;

		case -21:
			canvas.setSoundEnabled(false);
			break;

		default:
			return;
		}
		byte[] settings = new byte[2];
		if (canvas.soundEnabled)
			settings[0] = 1;
		else
			settings[0] = 0;
		settings[1] = canvas.language;
		SaveStore.saveSettings(settings);
		state = 3;
	}

	/**
	 * Brings the sound question up at once, skipping what is left of the logos.
	 */
	public final void showSelection() {
		if (state == 3)
			return;
		state = 2;
		MessageBanner.setTexts(TextResources.menuTexts[canvas.language][7], TextResources.menuTexts[canvas.language][8]);
	}

	public final void release() {
		ImageCache.release(0);
		ImageCache.release(logoIds[canvas.language]);
		canvas = null;
	}
}
