import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store: one store holding four records, the settings {sound 0/1, language},
 * the 16 level states, the level unlock flags (MainMidlet.challengeDone) and the points
 * (MainMidlet.points). Each operation opens and closes the store. No caller catches, so a
 * RecordStoreException is reported here and the operation gives up.
 */
public final class SaveStore {
	private static final String NAME = "save";

	// Record ids, in the order init creates them
	private static final int SETTINGS = 1;
	private static final int PROGRESS = 2;
	private static final int FLAGS = 3;
	private static final int POINTS = 4;

	/**
	 * Creates the four records on the first run, empty until written, then loads the unlock
	 * flags and the points.
	 */
	public static final void init() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(NAME, true);
			while (store.getNumRecords() < POINTS)
				store.addRecord(null, 0, 0);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
		byte[] flags = read(FLAGS);
		if (flags != null)
			System.arraycopy(flags, 0, MainMidlet.challengeDone, 0, flags.length);
		byte[] points = read(POINTS);
		if (points != null)
			MainMidlet.points = (points[0] << 24) | ((points[1] & 0xFF) << 16) | ((points[2] & 0xFF) << 8) | (points[3] & 0xFF);
	}

	/**
	 * The settings, or null when they were never saved: the first run.
	 */
	public static final byte[] load() {
		return read(SETTINGS);
	}

	public static final void saveSettings(byte[] data) {
		write(SETTINGS, data);
	}

	public static final void saveProgress(byte[] states) {
		write(PROGRESS, states);
	}

	/**
	 * The 16 level states; a fresh record (level 1 and the final slot open, the rest locked)
	 * when none was saved.
	 */
	public static final byte[] loadProgress() {
		byte[] states = read(PROGRESS);
		return states != null ? states : freshProgress();
	}

	public static final void clearProgress() {
		write(PROGRESS, freshProgress());
	}

	public static final void saveChallenges() {
		write(FLAGS, MainMidlet.challengeDone);
	}

	public static final void savePoints() {
		int points = MainMidlet.points;
		write(POINTS, new byte[] { (byte) (points >> 24), (byte) (points >> 16), (byte) (points >> 8), (byte) points });
	}

	private static byte[] freshProgress() {
		byte[] states = new byte[16];
		for (int i = 1; i < 15; i++)
			states[i] = -1;
		return states;
	}

	private static byte[] read(int id) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(NAME, true);
			return store.getRecordSize(id) > 0 ? store.getRecord(id) : null;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(store);
		}
	}

	private static void write(int id, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(NAME, true);
			store.setRecord(id, data, 0, data.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
