import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS sender behind the paid and shared requests, one at a time: mode 1 pass this board,
 * 2 unlock a level, 3 upload points after a win, 4 the leaderboard, 5 recommend to a friend
 * (sent to the number in MainMidlet.text), 6 the second recommend message, chained after 5.
 * A screen sets mode, calls start() and sets busy; the sending thread only reports, in sendOk
 * or sendError. The screens' ticks count those reports in okTicks and errorTicks, show the
 * result through succeeded or failed and clear the flags again.
 */
public final class Challenge implements Runnable {
	public static int mode;
	public static boolean busy, sendOk, sendError, succeeded, failed;
	public static int okTicks, errorTicks;

	/**
	 * The index in MainMidlet.smsCodes of each mode's code: BY pass and unlock, SC upload, TJ
	 * recommend, RK the leaderboard. Mode 0 sends nothing.
	 */
	private static final int[] codes = { 0, 0, 0, 1, 3, 2, 2 };

	/**
	 * Clears the last report before it returns (MenuPage starts mode 6 and tests sendOk in the same
	 * tick), then sends the current mode's message on a thread of its own.
	 */
	public static final void start() {
		sendOk = false;
		sendError = false;
		new Thread(new Challenge()).start();
	}

	/**
	 * Sends one text message: code, channel and game id, and for mode 6 the friend's number, for
	 * the service to send the friend its link. Mode 5 goes to the friend, the others to the
	 * service number of the SMS-Number application property; without it the request fails. A
	 * sent message sets sendOk, any failure sendError.
	 */
	public final void run() {
		String number = mode == 5 ? MainMidlet.text : MainMidlet.instance.getAppProperty("SMS-Number");
		MessageConnection connection = null;
		try {
			if (number == null)
				throw new IllegalStateException("no SMS-Number");
			connection = (MessageConnection) Connector.open(new StringBuffer("sms://").append(number).toString());
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			StringBuffer text = new StringBuffer(MainMidlet.smsCodes[codes[mode]]).append(MainMidlet.smsChannel)
					.append(MainMidlet.smsGameId);
			if (mode == 6)
				text.append(MainMidlet.text);
			message.setPayloadText(text.toString());
			connection.send(message);
			sendOk = true;
		} catch (Throwable e) {
			sendError = true;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}
}
