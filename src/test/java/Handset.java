import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet on MicroEmulator's Headless handset, with the device profile of
 * stubs/ and the JAD's application properties, the way the phone window starts it, then presses
 * its keys. Surefire gives each test class a JVM of its own, so each starts the game afresh.
 */
public final class Handset {
	public static final int LEFT_SOFT = -21;
	public static final int RIGHT_SOFT = -22;
	public static final int SELECT = -20;

	private static GameCanvas canvas;

	/** Starts the game once in this JVM and returns its canvas. */
	public static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--device", System.getProperty("handset.device"),
					"--propertiesjad", System.getProperty("handset.jad"), "--appclassloader", "system",
					"MainMidlet" });
			waitFor("the MIDlet to start", () -> MainMidlet.instance != null);
			canvas = (GameCanvas) get(MainMidlet.instance, "view");
		}
		return canvas;
	}

	/** The id of the screen the game loop runs (GameCanvas.currentScreen). */
	public static int screen() throws Exception {
		return ((Integer) get(canvas, "currentScreen")).intValue();
	}

	/** Waits until the game runs the given screen and takes keys again. */
	public static void waitForScreen(final int id) throws Exception {
		waitFor("screen " + id, () -> {
			try {
				return screen() == id && !((Boolean) get(canvas, "transitioning")).booleanValue();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Answers the start-up's sound question with the left soft key (no sound); waits for the main menu. */
	public static void toMainMenu() throws Exception {
		waitFor("the main menu", () -> {
			try {
				if (screen() == 1)
					press(LEFT_SOFT);
				return screen() == 2;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The state of the main menu screen (MenuPage.curState). */
	public static int menuState() {
		try {
			return ((Byte) get(canvas.mainMenuScreen, "curState")).intValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wins boards with the game's debug key 3 until done: no key can type the cheat code (GameCanvas
	 * keeps 4 digits of it), so cheatEnabled is set here. Each result is left with the left soft
	 * key and the upload declined; the game's own win path runs.
	 */
	public static void winBoardsUntil(String what, final BooleanSupplier done) throws Exception {
		canvas.cheatEnabled = true;
		waitFor(what, () -> {
			try {
				if (done.getAsBoolean())
					return true;
				if (screen() == 4 && !canvas.locked) {
					int state = GameScreen.currentState;
					if (state == 10)
						press(RIGHT_SOFT);
					else if (state == 1)
						press(51);
					else if (state == 3 && ((Boolean) get(canvas.boardScreen, "resultShown")).booleanValue() || state == 9)
						press(LEFT_SOFT);
				}
				return false;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		canvas.cheatEnabled = false;
	}

	/** Presses and releases a key, as the handset delivers it. */
	public static void press(int key) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(30);
		canvas.keyReleased(key);
		Thread.sleep(30);
	}

	/** Presses keys in turn, each once the canvas takes keys again and the last one was handled. */
	public static void pressAll(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			waitFor("the canvas to take keys", () -> !canvas.locked && !canvas.selectPressed && !canvas.backPressed);
			press(keys[i]);
		}
	}

	/** Polls the condition for up to 60 seconds; fails with the description otherwise. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Paints the current screen into an image of the handset's size. */
	public static Image snapshot() {
		Image image = Image.createImage(128, 150);
		Graphics g = image.getGraphics();
		synchronized (canvas) {
			canvas.paint(g);
		}
		return image;
	}

	/** Reads a field of the game that it keeps private. */
	public static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
