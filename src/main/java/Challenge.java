/** Skeleton: to be written (issue 5). */
public final class Challenge {
	public static int mode;
	public static boolean busy, sendOk, sendError, succeeded, failed;
	public static int okTicks, errorTicks;
	public static final void start() { sendOk = false; sendError = false; }
}
