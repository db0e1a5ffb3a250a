/**
 * The player's progress: the level and board being played and the state of each level. The
 * final level 22 is kept as level 16, in slot 15. All members are static.
 */
public final class Progress {
	/**
	 * Each level's state as saved: -1 locked, 0 open, 1 or 2 boards won, 3 complete.
	 */
	public static byte[] savedStates = new byte[16];

	/**
	 * The same states as the map shows them; always written together with savedStates.
	 */
	public static byte[] currentStates = new byte[16];

	private static byte level = 1;

	/**
	 * The board played within the level, 1 to 3; 4 once the level's last board is won.
	 */
	private static byte board = 1;

	public static final void setLevel(byte id) {
		level = id;
	}

	public static final byte getLevel() {
		return level;
	}

	public static final void setBoard(byte number) {
		board = number;
	}

	public static final byte getBoard() {
		return board;
	}

	public static final int getLevelIndex() {
		return level - 1;
	}

	public static final int getBoardIndex() {
		return board - 1;
	}

	/**
	 * Called after a won board: records it in the level's state (a replayed board lowers
	 * nothing), saves the states and moves to the next board. True while the level has a board
	 * left; false after the third, with the board left at 4 for the map's unlock.
	 */
	public static final boolean recordWonBoard() {
		int index = getLevelIndex();
		if (savedStates[index] < board) {
			savedStates[index] = board;
			currentStates[index] = board;
		}
		SaveStore.saveProgress(savedStates);
		board++;
		return board <= 3;
	}

	/**
	 * The path from level 13 to the final level opens once levels 1 to 15 are complete.
	 */
	public static final boolean isBonusOpen() {
		for (int i = 0; i < 15; i++) {
			if (savedStates[i] != 3)
				return false;
		}
		return true;
	}
}
