/** Skeleton: to be written (issue 4). */
public final class Progress {
	public static byte[] savedStates = new byte[16];
	public static byte[] currentStates = new byte[16];
	public static final void setLevel(byte level) {}
	public static final byte getLevel() { return 1; }
	public static final void setBackLevel(byte board) {}
	public static final byte getBackLevel() { return 1; }
	public static final int getLevelIndex() { return 0; }
	public static final int getSlot() { return 0; }
	public static final boolean hasNewBest() { return false; }
	public static final boolean isBonusOpen() { return false; }
}
