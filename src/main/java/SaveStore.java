/** Skeleton: to be written (issue 4). */
public final class SaveStore {
	public static final void init() {}
	public static final byte[] load() { return null; }
	public static final void saveSettings(byte[] data) {}
	public static final void saveProgress(byte[] data) {}
	public static final byte[] loadProgress() { return new byte[] {0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0}; }
	public static final void clearProgress() {}
	public static final void saveChallenges() {}
	public static final void commit() {}
}
