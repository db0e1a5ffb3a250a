/*
 * Boots the game: the constructor loads saved data, reads the SMS settings from application
 * properties with built-in fallbacks, loads the icon, builds a full-screen GameCanvas and makes it
 * current, so display setup happens before startApp, which does nothing. Static fields hold state
 * reachable from the rest of the game, with MainMidlet.instance giving access to the MIDlet
 * itself; pauseApp and destroyApp forward lifecycle events to the canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	private GameCanvas view;
	public static String appVersion;
	private boolean firstRun = true;

	public static String smsChannel;
	public static String smsGameId;
	public static String text = "";
	public static int maxNumberLength = 11;
	public static int score = 0;
	public static int points = 0;
	public static int secondsLeft = 0;
	public static byte[] challengeDone = new byte[22];
	public static Image icon = null;
	public static boolean awardPending = false;
	public static boolean paused = false;
	public static MainMidlet instance;
	public static final String[] smsCodes = { "BXBY20", "BXSC20", "BXTJ00",
			"BXRK20" };

	public MainMidlet() {
		// Runs first, so the save store is initialised before anything later in the constructor.
		SaveStore.init();
		smsChannel = getAppProperty("SMS-Channel");
		smsGameId = getAppProperty("SMS-GameId");

		// A missing or empty property falls back to the built-in value.
		if (smsChannel == null || smsChannel.length() <= 0) {
			smsChannel = "99E";
		}

		if (smsGameId == null || smsGameId.length() <= 0) {
			smsGameId = "100153";
		}

		// Kept for the code that needs the MIDlet.
		instance = this;

		try {
			// A missing or unreadable icon is ignored and icon stays null.
			icon = Image.createImage("/iconmark.png");
		} catch (Exception e) {
		}

		challengeDone[0] = 1;
		challengeDone[1] = 1;
		challengeDone[2] = 1;

		// Create the game canvas.
		view = new GameCanvas(this);
		view.setFullScreenMode(true);

		appVersion = new String(getAppProperty("MIDlet-Version"));

		if (firstRun) {
			firstRun = false;
			Display.getDisplay(this).setCurrent(view);
		}
	}

	public final void startApp() {
	}

	public final void pauseApp() {
		// Skips hiding when the canvas already shows its pause menu.
		if (view.inPauseMenu != true) {
			view.hideNotify();
		}
	}

	public final void destroyApp(boolean unconditional) {
		view.resetLoopState();
	}

}
