/*
 * Runs a scrolling level-select map for a 128×150 canvas: 22 level nodes laid out as a pyramid, a
 * walking player sprite, unlock and reveal animations, an iris or bar transition out, and a help
 * and challenge page. Each instance keeps its node states in one flat array of (state, x, y)
 * triples, loaded from Progress by applyProgress and written back through SaveStore. Key handlers
 * mostly queue work: presses set pendingMove or call requestState, and the next tick first applies
 * any pending state through the matching leave and enter handlers, then runs that state's update.
 * render draws from the same fields each frame, and the static state and currentLevel persist
 * across instances.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelMap {
	// Icon frame drawn on each level node
	private static final byte[] levelIcons = { 9, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 9, 9, 9, 9, 9, 9, 4 };

	// Pair of levels reachable by moving up from each level
	private static final int[] nextLevels = { 
		2, 3, 
		4, 5, 
		5, 6, 
		7, 8, 
		8, 9, 
		9, 10, 
		11, 12, 
		12, 13, 
		13, 14, 
		14, 15, 
		11, 11, 
		12, 12, 
		18, 19, 
		14, 14, 
		15, 15, 
		22, 22, 
		22, 22,
		22, 22,
		22, 22,
		22, 22,
		22, 22,
		22, 22 };

	/**
	 * Indexed by level minus 2. For a level L that is not last in its row, entry L - 2 is the
	 * level below and right of it, which also lies under the gap between L and L + 1. For the last
	 * level of a row it is the single level below. Example: lowerLevels[3] is 3, under levels 5
	 * and 6; lowerLevels[4] is also 3, the only level under 6.
	 */
	private static final int[] lowerLevels = { 1, 1, 2, 3, 3, 4, 5, 6, 6, 7, 8, 9, 10, 10, 11, 12, 13, 14, 15, 15, 19 };

	// First and last level of the row each level belongs to
	private static final int[] rowBounds = { 1, 1, 2, 3, 2, 3, 4, 6, 4, 6, 4, 6, 7, 10, 7, 10, 7, 10, 7, 10, 11, 15, 11, 15, 11, 15, 11, 15, 11, 15, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 22, 22 };

	// Decoration triples: frame, x, y
	private static final int[] decorations = { 0, -5, 133, 0, 166, 200, 0, 37, 261, 0, 111, 306, 2, 185, 131, 2, 143, 267, 2, 38, 317, 3, 2, 206, 3, 169, 328 };

	/**
	 * One-based index of the node the player stands on, 1 to 22. It is static, so it survives from
	 * one map instance to the next. Level 22 stands for progress level 16 (see getLevelId).
	 */
	public static int currentLevel = 1;

	private GameCanvas canvas;

	// Node triples: state, x, y
	private int[] nodes;

	/**
	 * Static screen state: -1 hands off to another screen (tick returns false), 1 idle map with
	 * input, 2 walking, 3 reveal and unlock, 4 closing bars, 5 closing iris, 6 help and challenge
	 * page.
	 */
	public static int state;

	/**
	 * Level the current walk heads to. It equals currentLevel whenever no walk is running, which
	 * tryMoveLeft and tryMoveRight rely on when they step it by one.
	 */
	private int targetLevel = 1;

	/**
	 * decorations is static, so its one-time shift of (-83, -268) must not be applied again by
	 * later instances; this flag records that it ran.
	 */
	private static boolean decorationsShifted = false;

	private int decorSrcX;

	private int decorSrcY;

	/**
	 * False until the constructor picks the first state, and cleared once the iris has fully
	 * closed; render then draws only bars and overlays.
	 */
	private boolean mapVisible = false;

	/**
	 * The map music starts once per instance, on the first entry to state 1 with sound on.
	 */
	private boolean musicPending = true;

	/**
	 * State queued for the next tick; -2 means no change is pending.
	 */
	private int pendingState = -2;

	/**
	 * timers[0] and timers[1] hold the previous and latest clock readings, and timers[2] the
	 * milliseconds summed since the last step; stepWalk and stepReveal share them.
	 */
	private long timers[] = new long[3];

	/**
	 * Starts at 0 and is put back to 0 when a reveal finishes.
	 */
	private byte revealPhase = 0;

	private int unlockFrameCounter = 50;

	/**
	 * Offset added to every node coordinate when drawing; the camera centres node (x, y) when
	 * scrollX is -x and scrollY is -y.
	 */
	private int scrollX = 0;

	private int scrollY = 0;

	/**
	 * Where the camera is heading. stepWalk copies it into scrollX and scrollY only while it stays
	 * inside the map bounds.
	 */
	private int targetScrollX = 0;

	private int targetScrollY = 0;

	/**
	 * Direction of the current walk: 0 none, 1 up, 2 down, 3 left, 4 right. A non-zero value
	 * blocks most new moves.
	 */
	private byte moveType = 0;

	/**
	 * 3 faces left (mirrored sheet), 4 faces right; up and down moves use it to pick between two
	 * neighbours.
	 */
	private byte facing = 4;

	private byte stepFrame = 0;

	private static final byte[] stepSequence = { 7, 6, 1, 2, 3, 4, 5 };

	/**
	 * Player sprite offset from the node at currentLevel while walking; reset to 0 on arrival.
	 */
	private int playerOffsetX = 0;

	private int playerOffsetY = 0;

	/**
	 * Walk frame 0 to 3, advanced every 100 ms during a walk.
	 */
	private int playerFrame = 0;

	/**
	 * Set while stepWalk or stepUnlock holds its captured start values. Both use this one flag,
	 * and each clears it when done.
	 */
	private boolean animating = false;

	/**
	 * Start and end node coordinates, captured when a walk begins.
	 */
	private int fromX;

	private int fromY;

	private int toX;

	private int toY;

	/**
	 * Distance covered so far on a vertical walk: stepIndex / stepCount of the full delta.
	 */
	private int stepX = 0;

	private int stepY = 0;

	private int deltaX = 0;

	private int deltaY = 0;

	/**
	 * Step count of a vertical walk, deltaY / 6; it is negative when walking up.
	 */
	private int stepCount = 0;

	private int stepIndex = 0;

	/**
	 * Radius of the open circle in the iris transition; starts at 112 and drops 10 per tick.
	 */
	private int irisRadius = 0;

	/**
	 * Circle edge offsets for each degree, recomputed from irisRadius every frame.
	 */
	private int[][] irisPoints;

	/**
	 * Height of the dark bars that render draws across the top and bottom.
	 */
	private int barHeight = 0;

	/**
	 * How far stepReveal has scrolled the map down, so phase 1 can scroll back by the same amount.
	 */
	private int revealOffset = 0;

	/**
	 * Sprite cell used for every node whose state is 0 to 4, mid-unlock.
	 */
	private int unlockSrcX = 0;

	private int unlockSrcY = 0;

	/**
	 * Unlock animation frame; the target node's state follows it from 1 up to 5 (open).
	 */
	private int unlockFrame = 0;

	/**
	 * Zero-based node index of the first and second level being unlocked, 0 meaning none. Index 0
	 * (level 1) is never a target, because no nextLevels entry is 1. The constructor briefly uses
	 * them as 1/0 flags.
	 */
	private int unlockFirst = 0;

	private int unlockSecond = 0;

	/**
	 * Per-node sparkle frame (0 to 2) and the countdown before it starts advancing.
	 */
	private int[] sparkleFrames = new int[23];

	private int[] sparkleDelays = new int[23];

	private long moveHeldTime = 0L;

	/**
	 * Move asked for by the last key press: 1 up, 2 down, 3 left, 4 right, 0 none. It stays set
	 * across walks while the key is held.
	 */
	private byte pendingMove = 0;

	private String helpTitle;

	private String[] helpLines = null;

	/**
	 * Index of the first of the three help lines shown; changes in steps of 3.
	 */
	private byte helpScroll = 0;

	/**
	 * Toggled on every help tick, so the scroll arrows blink.
	 */
	private boolean arrowsVisible = true;

	private byte scrollDirection = 0;

	/**
	 * Previous and latest clock readings taken by updateMap.
	 */
	private long[] frameTimes = new long[2];

	/**
	 * Counts ticks in the animated states; sparkles advance on every tenth.
	 */
	private int tickCounter = 0;

	/**
	 * Grants at most one new challenge mark, then loads the map sheets. A mark is granted only
	 * when no level marked 1 is left uncompleted (saved state other than 3) and some index other
	 * than 0 is still unmarked. The first unmarked index from 3 up, skipping 15 to 20, then gets
	 * 1. Example: marks 1 on indices 0 to 3, all completed, and 0 from 4 on, so index 4 becomes 1.
	 */
	public final void updateLevel() {
		if (MainMidlet.awardPending) {
			MainMidlet.awardPending = false;
			int free = 0;
			for (int i = 0; i < 22; i++) {
				if (!(i >= 15 && i <= 20)) {
					// Index 21 (level 22) keeps its progress in slot 15, hence i - 6.
					if (MainMidlet.challengeDone[i] == 1 && Progress.savedStates[(i == 21 ? i - 6 : i)] != 3) {
						free = 0;
						break;
					}
					if (MainMidlet.challengeDone[i] == 0)
						free = i;
				}
			}
			System.out.println(new StringBuffer().append("j=").append(free).toString());
			if (free != 0)
				for (int i = 3; i < 22; i++) {
					if (!(i >= 15 && i <= 20) && MainMidlet.challengeDone[i] == 0) {
						System.out.println(new StringBuffer().append("i=").append(i).toString());
						MainMidlet.challengeDone[i] = 1;
						break;
					}
				}
			SaveStore.saveChallenges();
		}
		// Images 24, 25, 27, 28 and 29 are the tile, icon, sparkle and two player sheets that
		// drawMap uses; releaseResources releases the same set.
		ImageCache.retain(24);
		ImageCache.retain(25);
		ImageCache.retain(27);
		ImageCache.retain(28);
		ImageCache.retain(29);
		ImageCache.loadImages();
	}

	/**
	 * Builds the map from saved progress, centres the camera on the current level and picks the
	 * first state. On level 16 with board 4 it goes straight to the exit bars, and on level 16
	 * otherwise to the map. With board 4 elsewhere it either plays the reveal to unlock the levels
	 * above or marks the level completed.
	 */
	public LevelMap(GameCanvas canvas) {
		this.canvas = canvas;
		this.canvas.setSuspended(true);
		canvas.locked = true;
		byte backLevel = Progress.getBoard();
		System.out.println(new StringBuffer().append("backLevel=").append(backLevel).toString());
		buildNodes();
		if (!decorationsShifted) {
			for (int i = 0; i < (decorations.length) / 3; i++) {
				decorations[i * 3 + 1] -= 83;
				decorations[i * 3 + 2] -= 268;
			}
			decorationsShifted = true;
		}
		applyProgress(SaveStore.loadProgress());
		updateLevel();
		for (int i = 0; i < sparkleDelays.length; i++)
			sparkleDelays[i] = ProgressBar.randomInt(20);
		currentLevel = Progress.getLevel();
		// Progress stores the bonus level as 16 (see getLevelId); on the map it is node 22.
		if (currentLevel == 16)
			currentLevel = 22;
		targetLevel = currentLevel;
		scrollX = -nodes[(currentLevel - 1) * 3 + 1];
		// targetScrollX keeps the unclamped node centre, because horizontal walks in stepWalk step
		// from it.
		targetScrollX = scrollX;
		// Clamp so the view stays over the widest row. With that row running from x -95 to 105 and
		// a margin of 55 on each side, -scrollX stays within -40 to 50.
		scrollX = Math.min(scrollX, -(nodes[(rowStart(5) - 1) * 3 + 1] + 47 + 8));
		scrollX = Math.max(scrollX, -(nodes[(nodes.length) - 5] - 47 - 8));
		scrollY = -nodes[(currentLevel - 1) * 3 + 2];
		targetScrollY = scrollY;
		// Caps scrollY at -(y of level 22 + 57 - image 25 height). With level 22 at y -247 that is
		// 190 plus the icon sheet's height, which stops the view at the top of the map.
		scrollY = Math.min(scrollY, -((nodes[(nodes.length) - 1] + 57) - (ImageCache.images[25].getHeight())));
		if (Progress.getLevel() == 16 && backLevel == 4) {
			mapVisible = true;
			setStateNow(4);
		} else if (Progress.getLevel() == 16) {
			mapVisible = true;
			setStateNow(1);
		} else if (currentLevel >= rowStart(4) && Progress.isBonusOpen() && backLevel == 4 && nodes[39] != 6
				&& Progress.savedStates[15] == 0) {
			// This branch needs, among other conditions, the node at index 13 (nodes[39], level
			// 14) not completed and progress slot 15 at 0; it plays the reveal from the current
			// level.
			Progress.setBoard((byte) 1);
			mapVisible = true;
			setStateNow(3);
		} else if (backLevel == 4) {
			Progress.setBoard((byte) 1);
			// Here unlockFirst and unlockSecond only flag whether the left and right levels above
			// are still hidden or unlocking (state below 5).
			if (nodes[(nextLevels[(currentLevel - 1) * 2] - 1) * 3] < 5)
				unlockFirst = 1;
			else
				unlockFirst = 0;
			if (nodes[(nextLevels[(currentLevel - 1) * 2 + 1] - 1) * 3] < 5)
				unlockSecond = 1;
			else
				unlockSecond = 0;
			// Below level 11 with nothing left to open, the level shows as completed at once.
			// Levels 11 and up with nothing to open simply return to the map.
			if ((unlockFirst == 0 && unlockSecond == 0) && currentLevel < 11) {
				nodes[(currentLevel - 1) * 3] = 6;
				mapVisible = true;
				setStateNow(1);
			} else if (unlockFirst == 1 || unlockSecond == 1) {
				// The node shows as open, not completed, until stepUnlock finishes and sets it to
				// 6.
				nodes[(currentLevel - 1) * 3] = 5;
				mapVisible = true;
				setStateNow(3);
			} else {
				mapVisible = true;
				setStateNow(1);
			}
		} else {
			// Without board 4, a completed level below 11 is marked completed directly.
			if (Progress.savedStates[currentLevel - 1] == 3 && currentLevel < 11)
				nodes[(currentLevel - 1) * 3] = 6;
			mapVisible = true;
			setStateNow(1);
		}
		canvas.setSuspended(false);
	}

	/**
	 * Returns to idle with 200 ms frames and input unlocked. The banner shows menu text 20 when
	 * the level's challenge mark is set and 49 otherwise, but only when no move is queued, so a
	 * chained walk keeps the blank banner left by enterMoveState.
	 */
	private void enterMapState() {
		if (canvas.soundEnabled && musicPending) {
			canvas.audioPlayer.play("/audio/ice_map.mid", 1);
			musicPending = false;
		}
		if (pendingMove == 0)
			if (MainMidlet.challengeDone[currentLevel - 1] != 0)
				MessageBanner.setTexts(TextResources.menuTexts[canvas.language][20], TextResources.menuTexts[canvas.language][10]);
			else
				MessageBanner.setTexts(TextResources.menuTexts[canvas.language][49], TextResources.menuTexts[canvas.language][10]);
		// Restarts the frame clock, so the first updateMap delta is not measured from an earlier
		// visit.
		frameTimes[1] = System.currentTimeMillis();
		moveHeldTime = 500L;
		canvas.frameDelayMs = 200L;
		canvas.locked = false;
	}

	/**
	 * The animated states 2 to 5 lock input, clear the banner and use a 20 ms frame delay;
	 * tickCounter restarts their sparkle pacing.
	 */
	private void enterMoveState() {
		canvas.locked = true;
		MessageBanner.setTexts("", "");
		tickCounter = 0;
		canvas.frameDelayMs = 20L;
	}

	private void enterRevealState() {
		canvas.locked = true;
		MessageBanner.setTexts("", "");
		tickCounter = 0;
		canvas.frameDelayMs = 20L;
	}

	private void enterExitState() {
		canvas.locked = true;
		MessageBanner.setTexts("", "");
		tickCounter = 0;
		canvas.frameDelayMs = 20L;
	}

	/**
	 * Allocates one point per degree and opens the iris at radius 112.
	 */
	private void enterIrisState() {
		canvas.locked = true;
		MessageBanner.setTexts("", "");
		irisPoints = new int[360][2];
		irisRadius = 112;
		tickCounter = 0;
		canvas.frameDelayMs = 20L;
	}

	/**
	 * Loads sheets 20 and 21, which leaveHelpState releases again, and shows the first page of
	 * help text set 1 with the arrows on.
	 */
	private void enterHelpState() {
		ImageCache.retain(21);
		ImageCache.retain(20);
		ImageCache.reloadImages();
		helpScroll = 0;
		arrowsVisible = true;
		helpTitle = TextResources.menuTexts[canvas.language][47];
		helpLines = TextResources.helpTexts[1];
		MessageBanner.setTexts(TextResources.menuTexts[canvas.language][9], TextResources.menuTexts[canvas.language][10]);
		canvas.frameDelayMs = 200L;
	}

	/**
	 * Saves the current level and progress, then releases the map sheets that updateLevel loaded.
	 */
	public final void releaseResources() {
		Progress.setLevel(getLevelId());
		SaveStore.saveProgress(Progress.savedStates);
		ImageCache.release(24);
		ImageCache.release(25);
		ImageCache.release(27);
		ImageCache.release(28);
		ImageCache.release(29);
		ImageCache.reloadImages();
	}

	private void leaveMoveState() {
		moveType = 0;
		// Records the level reached after each walk.
		Progress.setLevel(getLevelId());
	}

	private void leaveRevealState() {
		// A finished reveal saves the newly unlocked levels and drops any queued move and key
		// input.
		SaveStore.saveProgress(Progress.savedStates);
		moveType = 0;
		pendingMove = 0;
		canvas.resetInput();
	}

	private void leaveExitState() {
		Progress.setBoard((byte) 1);
		SaveStore.saveProgress(Progress.savedStates);
	}

	private void leaveHelpState() {
		ImageCache.release(21);
		ImageCache.release(20);
	}

	// Queues a state change that the next tick applies
	private void requestState(int newState) {
		// State 0 is the static default before any state was applied; input stays locked until the
		// change lands.
		if (state == 0)
			canvas.locked = true;
		pendingState = newState;
		canvas.wakeGameLoop();
	}

	/**
	 * Applies a change right away instead of on the next tick; the constructor and the end of
	 * stepReveal use it.
	 */
	private void setStateNow(int newState) {
		pendingState = newState;
		applyState();
	}

	/**
	 * Runs the leave handler of the old state, then the enter handler of the new one, and puts
	 * pendingState back to -2. Asking for the current state does nothing, so enter handlers never
	 * rerun. Only states 2, 3, 4 and 6 have leave handlers.
	 */
	private void applyState() {
		if (state == pendingState)
			return;
		// When leaving -1, the canvas is suspended and locked first; the unlock at the end then
		// frees input for the new state.
		if (state == -1) {
			canvas.setSuspended(true);
			canvas.locked = true;
		}
		switch (state) {
		case 2:
			leaveMoveState();
			break;

		case 3:
			leaveRevealState();
			break;

		case 4:
			leaveExitState();
			break;

		case 6:
			leaveHelpState();
			break;

		default:
			break;
		}
		state = pendingState;
		switch (state) {
		case 1:
			enterMapState();
			break;

		case 2:
			enterMoveState();
			break;

		case 3:
			enterRevealState();
			break;

		case 4:
			enterExitState();
			break;

		case 5:
			enterIrisState();
			break;

		case 6:
			enterHelpState();
			break;

		default:
			break;
		}
		pendingState = -2;
		if (state != -1)
			canvas.locked = false;
		canvas.requestRepaint();
		// When canvas.running is false, the loop is woken so the new state gets processed.
		if (!canvas.running)
			canvas.wakeGameLoop();
	}

	// Lays the nodes out as a pyramid, one more node per row
	private void buildNodes() {
		// Each row sits 45 px above the one before and starts 19 px further left, with 40 px
		// (19+21) between nodes. Levels 2 to 15 start hidden (-1); level 1 and levels 16 to 21
		// start open (5).
		int inRow = 1;
		int rowSize = 1;
		// Room for rowStart(6) = 22 nodes: 21 in six rows (1 + 2 + ... + 6) plus level 22.
		nodes = new int[rowStart(6) * 3];
		nodes[0] = 5;
		nodes[1] = 0;
		nodes[2] = 0;
		int x = 0;
		int y = 0;
		for (int node = 1; node < ((nodes.length) / 3) - 1; node++) {
			// A full row starts the next one, whose x and y come from the first node of the row
			// just finished, 19 left and 45 up. Example: node 3 starts row 2 from node 1 at (-19,
			// -45), giving (-38, -90).
			if (inRow == rowSize) {
				inRow = 0;
				x = nodes[(node - rowSize) * 3 + 1] - 19;
				y = nodes[(node - rowSize) * 3 + 2] - 45;
				rowSize++;
			}
			if (node < rowStart(5) - 1)
				nodes[node * 3] = -1;
			else
				nodes[node * 3] = 5;
			nodes[node * 3 + 1] = x;
			nodes[node * 3 + 2] = y;
			x = x + 19 + 21;
			inRow++;
		}
		// Level 22 is placed 22 px above and 19 px left of level 19 (index rowStart(6)-3-1 = 18),
		// hidden until applyProgress finds the bonus open.
		nodes[(rowStart(6) - 1) * 3] = -1;
		nodes[(rowStart(6) - 1) * 3 + 1] = nodes[(rowStart(6) - 3 - 1) * 3 + 1] - 19;
		nodes[(rowStart(6) - 1) * 3 + 2] = nodes[(rowStart(6) - 3 - 1) * 3 + 2] - 22;
	}

	/**
	 * Maps frames 0 to 4 to 35×37 cells of image 24, three cells per row; frame 3, for example, is
	 * at (0, 37). Any other value leaves the previous cell.
	 */
	private void selectDecorationFrame(int frame) {
		switch (frame) {
		case 0:
			decorSrcX = 0;
			decorSrcY = 0;
			return;

		case 1:
			decorSrcX = 35;
			decorSrcY = 0;
			return;

		case 2:
			decorSrcX = 70;
			decorSrcY = 0;
			return;

		case 3:
			decorSrcX = 0;
			decorSrcY = 37;
			return;

		case 4:
			decorSrcX = 35;
			decorSrcY = 37;
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the saved progress into both arrays. The node mapping skips the last slot: progress 0
	 * to 2 shows an open node and 3 a completed one. Levels 11 to 15 stay open even when finished,
	 * except level 13 once the bonus is open. The level at Progress.getLevelIndex stays open while
	 * Progress.getBoard is 3.
	 */
	public final void applyProgress(byte progress[]) {
		// Both copies come from the same bytes; progress must hold at least currentStates.length
		// entries.
		for (int i = 0; i < Progress.currentStates.length; i++) {
			Progress.currentStates[i] = progress[i];
			Progress.savedStates[i] = progress[i];
		}
		for (int i = 0; i < Progress.currentStates.length - 1; i++) {
			switch (Progress.currentStates[i]) {
			case 0:
			case 1:
			case 2:
				nodes[i * 3] = 5;
				break;

			case 3:
				// i == 12 is level 13, whose nextLevels entries lead to 18 and 19.
				if (Progress.isBonusOpen() && i == 12) {
					nodes[i * 3] = 6;
				} else {
					if (i > 9) {
						nodes[i * 3] = 5;
					} else {
						if (Progress.getLevelIndex() == i && Progress.getBoard() == 3) {
							nodes[i * 3] = 5;
						} else {
							nodes[i * 3] = 6;
						}
					}
				}
				break;

			default:
				break;
			}
		}

		if (Progress.isBonusOpen()) {
			nodes[(nodes.length) - 3] = 5;
		}
	}

	/**
	 * Levels 16 to 22 all report 16, and getLevelState reads slot 15, the single progress entry
	 * for the top of the map.
	 */
	public final byte getLevelId() {
		if (currentLevel > 15) {
			return 16;
		} else {
			return (byte) currentLevel;
		}
	}

	public final int getLevelState() {
		if (currentLevel > 15) {
			return Progress.currentStates[15];
		} else {
			return Progress.currentStates[currentLevel - 1];
		}
	}

	// Index of the first node in the given row, counted from 1
	private int rowStart(int row) {
		// Adds the node counts 1, 2, ... of the rows before the given one, then 1: rowStart(4) =
		// 11, rowStart(5) = 16, rowStart(6) = 22.
		int sum = 0;
		int step = 1;
		for (int i = 0; i < row; i++) {
			sum += step;
			step++;
		}
		return sum + 1;
	}

	/**
	 * Draws the map, then the dark bars of height barHeight at top and bottom, then the overlay
	 * for the current state: iris in 5, banner in 1, help page in 6.
	 */
	public final void render(Graphics graphics) {
		if (mapVisible) {
			drawMap(graphics);
		}
		ImageCache.resetClip(graphics);
		graphics.setColor(20, 28, 74);
		graphics.fillRect(0, 0, 128, barHeight);
		graphics.fillRect(0, (150 - barHeight), 128, 150);
		if (state == 5) {
			drawIris(graphics);
		}
		if (state == 1) {
			MessageBanner.paint(graphics);
		}
		if (state == 6) {
			drawHelp(graphics);
		}
		ImageCache.resetClip(graphics);
	}

	/**
	 * Fills everything outside a circle of irisRadius centred on the player. Four rectangles cover
	 * the area beyond the circle's bounding square; then, for each degree, a strip reaching from
	 * the circle edge outward fills each corner.
	 */
	public final void drawIris(Graphics graphics) {
		// The +12 and -5 match where drawMap puts the 12×19 player sprite; the extra +6 and +6
		// move the centre to about its middle.
		int cx = nodes[(currentLevel - 1) * 3 + 1] + scrollX + 47 + playerOffsetX + 12 + 6;
		int cy = nodes[(currentLevel - 1) * 3 + 2] + scrollY + 57 + playerOffsetY - 5 + 6;
		ImageCache.resetClip(graphics);
		graphics.setColor(20, 28, 74);
		for (int i = 0; i < 360; i++) {
			// The >> 16 treats the table values as fixed point with 16 fraction bits.
			irisPoints[i][0] = (irisRadius * (SinTable.cosValues[i])) >> 16;
			irisPoints[i][1] = (irisRadius * (SinTable.sinValues[i])) >> 16;
		}
		graphics.fillRect(0, 0, 128, cy - irisRadius);
		graphics.fillRect(0, 0 + cy + irisRadius, 128, 150);
		graphics.fillRect(0, 0 + cy - irisRadius, cx - irisRadius, irisRadius * 2);
		graphics.fillRect(0 + cx + irisRadius, 0 + cy - irisRadius, 128, irisRadius * 2);
		for (int i = 270; i < 359; i++) {
			graphics.fillRect(0 + cx + irisPoints[i][0], 0 + cy + irisPoints[i][1], cx + irisRadius,
					irisPoints[i + 1][1] - irisPoints[i][1]);
		}
		for (int i = 0; i < 90; i++) {
			graphics.fillRect(0 + cx + irisPoints[i][0], 0 + cy + irisPoints[i][1], cx + irisRadius,
					irisPoints[i + 1][1] + irisPoints[i][1] - 1);
		}
		for (int i = 90; i < 180; i++) {
			graphics.fillRect(0 + cx + irisPoints[i][0] - irisRadius, 0 + cy + irisPoints[i][1], irisRadius,
					irisPoints[i + 1][1] + irisPoints[i][1] - 1);
		}
		for (int i = 180; i < 270; i++) {
			graphics.fillRect(0 + cx + irisPoints[i][0] - irisRadius, 0 + cy + irisPoints[i][1], irisRadius,
					irisPoints[i][1] - irisPoints[i + 1][1] + 1);
		}
	}

	private void drawHelp(Graphics g) {
		ImageCache.resetClip(g);
		TextRenderer.setAlignment(3, 3);
		MessageBanner.drawCaption(g, helpTitle);
		TextRenderer.setAlignment(3, 3);
		drawHelpText(g);
		MessageBanner.paint(g);
	}

	/**
	 * Shows three lines from helpScroll, plus blinking arrows from image 20, which holds four
	 * frames side by side. Frame 1 sits above the text once scrolled down, and frame 0 below it
	 * while more lines follow. 64 - width / 8 centres one quarter-width frame on x 64.
	 */
	public final void drawHelpText(Graphics g) {
		if (arrowsVisible) {
			if (helpScroll != 0) {
				ImageCache.drawClipped(g, ImageCache.images[20], (1 * ((ImageCache.images[20].getWidth()) / 4)),
						0, ((ImageCache.images[20].getWidth()) / 4),
						(ImageCache.images[20].getHeight()),
						(64 - (ImageCache.images[20].getWidth()) / 8),
						((50 - (ImageCache.images[20].getHeight())) - 6), 0);

			}
			// Example with 7 lines: pages start at 0, 3 and 6, and the last page shows one line.
			if (helpScroll < (helpLines.length) - 3) {
				int offset = (TextRenderer.getLineHeight() - 2) * 3;
				ImageCache.drawClipped(g, ImageCache.images[20], (0 * ((ImageCache.images[20].getWidth()) / 4)),
						0, ((ImageCache.images[20].getWidth()) / 4),
						(ImageCache.images[20].getHeight()),
						(64 - (ImageCache.images[20].getWidth()) / 8),
						(46 + offset + 11), 0);

			}
		}
		ImageCache.resetClip(g);
		for (int i = helpScroll; i < (helpLines.length) && i < helpScroll + 3; i++) {
			TextRenderer.drawCentered(g, helpLines[i], 64, (53 + (i - helpScroll) * (TextRenderer.getLineHeight() + 3 - 2)));
		}
	}

	/**
	 * Draws in layers: background, decorations, node frames, a light band with caps over the row
	 * of levels 11 to 15, completion overlays, level icons or sparkles, the player, then challenge
	 * icons. Screen x is node x + scrollX + 47 and y is node y + scrollY + 57, which puts a 35×37
	 * node about mid-screen when the scroll equals minus the node position.
	 */
	private void drawMap(Graphics graphics) {
		graphics.setColor(58, 125, 188);
		graphics.fillRect(0, 0, 128, 150);
		for (int i = 0; i < (decorations.length) / 3; i++) {
			selectDecorationFrame(decorations[i * 3]);
			ImageCache.drawClipped(graphics, ImageCache.images[24], decorSrcX, decorSrcY, 35, 37,
					decorations[i * 3 + 1] + scrollX + 47, decorations[i * 3 + 2] + scrollY + 57, 0);
		}
		// Covers levels 1 to 21 only; level 22 gets no base frame. States 5 and 6 use the open
		// cell (35, 37), and states 0 to 4 all share the current unlock cell.
		for (int i = 0; i < (nodes.length) / 3 - 1; i++) {
			if (nodes[i * 3] == -1) {
				continue;
			}
			if (nodes[i * 3] >= 5) {
				ImageCache.drawClipped(graphics, ImageCache.images[24], 35, 37, 35, 37, nodes[i * 3 + 1] + scrollX + 47,
						nodes[i * 3 + 2] + scrollY + 57, 0);
			} else {
				ImageCache.drawClipped(graphics, ImageCache.images[24], unlockSrcX, unlockSrcY, 35, 37,
						nodes[i * 3 + 1] + scrollX + 47, nodes[i * 3 + 2] + scrollY + 57, 0);
			}
		}
		graphics.setColor(255, 244, 243);
		ImageCache.resetClip(graphics);
		// rowStart(4) * 3 + 2 is the y of the node at index 11, in the row of levels 11 to 15; the
		// band is 75 px tall and ends where the caps begin.
		graphics.fillRect(0, 0 + nodes[rowStart(4) * 3 + 2] + scrollY + 57 - 45 + 14 - 75, 128, 75);
		for (int i = rowStart(4) - 1; i < rowStart(5) - 1; i++) {
			ImageCache.drawClipped(graphics, ImageCache.images[24], 121, 13, 23, 23,
					nodes[i * 3 + 1] + scrollX + 47 - 19 + 27, nodes[i * 3 + 2] + scrollY + 57 - 45 + 14, 0);
		}
		for (int i = 0; i < (nodes.length) / 3; i++) {
			if (nodes[i * 3] == 6) {
				ImageCache.drawClipped(graphics, ImageCache.images[24], 70, 37, 42, 27,
						nodes[i * 3 + 1] + scrollX + 47 - 3, nodes[i * 3 + 2] + scrollY + 57 - 21, 0);
			}
		}
		// Only indices below rowStart(4) - 1 = 10, levels 1 to 10, get this extra mark when
		// completed.
		for (int i = 0; i < rowStart(4) - 1; i++) {
			if (nodes[i * 3] == 6) {
				ImageCache.drawClipped(graphics, ImageCache.images[24], 123, 0, 21, 13,
						nodes[i * 3 + 1] + scrollX + 47 + 8, nodes[i * 3 + 2] + scrollY + 57 - 37, 0);
			}
		}
		// Draws icons for open nodes among levels 1 to 15 and level 22; levels 16 to 21 get none.
		// A completed level (saved state 3) shows its sparkle frame from image 27, and any other
		// its 16 px levelIcons cell from image 25. Level 22 reads progress slot 15.
		for (int i = 0; i < rowStart(6); i++) {
			if (nodes[i * 3] >= 5) {
				if (i < rowStart(5) - 1) {
					if (Progress.savedStates[i] == 3) {
						ImageCache.drawClipped(graphics, ImageCache.images[27],
								(ImageCache.images[27].getWidth()) / 3 * sparkleFrames[i],
								0, (ImageCache.images[27].getWidth()) / 3, (ImageCache.images[27].getHeight()),
								nodes[i * 3 + 1] + scrollX + 47 + 15, nodes[i * 3 + 2] + scrollY + 57 - 2, 0);
					} else {
						ImageCache.drawClipped(graphics, ImageCache.images[25], levelIcons[i] * 16,
								0, 16, (ImageCache.images[25].getHeight()),
								nodes[i * 3 + 1] + scrollX + 47 + 10, nodes[i * 3 + 2] + scrollY + 57 - 6, 0);
					}
				} else if (i == rowStart(6) - 1) {
					if (Progress.savedStates[15] == 3) {
						ImageCache.drawClipped(graphics, ImageCache.images[27],
								(ImageCache.images[27].getWidth()) / 3 * sparkleFrames[i],
								0, (ImageCache.images[27].getWidth()) / 3, (ImageCache.images[27].getHeight()),
								nodes[i * 3 + 1] + scrollX + 47 + 15, nodes[i * 3 + 2] + scrollY + 57 - 2, 0);
					} else {
						ImageCache.drawClipped(graphics, ImageCache.images[25], levelIcons[i] * 16,
								0, 16, (ImageCache.images[25].getHeight()),
								nodes[i * 3 + 1] + scrollX + 47 + 10, nodes[i * 3 + 2] + scrollY + 57 - 6, 0);
					}
				}
			}
		}
		// Facing left reads image 28 from its right edge, so frame 0 is its last 12 px cell.
		if (facing == 3) {
			ImageCache.drawClipped(graphics, ImageCache.images[28],
					(ImageCache.images[28].getWidth()) - (playerFrame + 1) * 12, 0, 12, 19,
					nodes[(currentLevel - 1) * 3 + 1] + scrollX + 47 + playerOffsetX + 12,
					nodes[(currentLevel - 1) * 3 + 2] + scrollY + 57 + playerOffsetY - 5, 0);
		} else {
			ImageCache.drawClipped(graphics, ImageCache.images[29], playerFrame * 12, 0, 12, 19,
					nodes[(currentLevel - 1) * 3 + 1] + scrollX + 47 + playerOffsetX + 12,
					nodes[(currentLevel - 1) * 3 + 2] + scrollY + 57 + playerOffsetY - 5, 0);
		}
		// MainMidlet.icon marks each open node whose challengeDone is not 1, skipping levels 16 to
		// 21.
		for (int i = 0; i < rowStart(6); i++) {
			if (i >= 15 && i <= 20) {
				continue;
			}
			if (MainMidlet.challengeDone[i] != 1 && nodes[i * 3] != -1) {
				if (nodes[i * 3] >= 5)
					ImageCache.drawClipped(graphics, MainMidlet.icon, 0, 0, 32, 32, nodes[i * 3 + 1] + scrollX + 64 - 14,
							nodes[i * 3 + 2] + scrollY + 75 - 20, 0);
			}
		}
	}

	/**
	 * Applies a queued state first, so the update below runs for the new state. Returns false only
	 * in state -1.
	 */
	public final boolean tick() {
		if (pendingState != -2) {
			applyState();
		}
		switch (state) {
		case -1:
			return false;

		case 1:
			updateMap();
			break;

		case 2:
			updateMove();
			break;

		case 3:
			updateReveal();
			break;

		case 4:
			updateExit();
			break;

		case 5:
			updateIris();
			break;

		case 6:
			updateHelp();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Acts on a queued move each tick. A possible move starts the walk (state 2). An impossible
	 * one clears the request, and so does a first left or right press that only turns the player.
	 */
	public final void updateMap() {
		frameTimes[0] = frameTimes[1];
		frameTimes[1] = System.currentTimeMillis();
		if (pendingMove != 0) {
			moveHeldTime += frameTimes[1] - frameTimes[0];
			switch (pendingMove) {
			case 1:
				if (tryMoveUp())
					requestState(2);
				else
					pendingMove = 0;
				break;

			case 2:
				if (tryMoveDown())
					requestState(2);
				else
					pendingMove = 0;
				break;

			case 3:
				if (tryMoveLeft())
					requestState(2);
				else
					pendingMove = 0;
				break;

			case 4:
				if (tryMoveRight())
					requestState(2);
				else
					pendingMove = 0;
				break;

			default:
				pendingMove = 0;
				break;
			}
		}
		animateSparkles();
		canvas.requestRepaint();
	}

	/**
	 * Polls the Challenge flags each tick. While busy the page shows help text 3. On success,
	 * after 10 ticks, it shows text 4, sets this level's challengeDone to 1 and saves it; on
	 * error, after 5 ticks, it shows text 5. Either ending clears busy, sets succeeded or failed
	 * for onKeyReleased, and resets mode and its counter.
	 */
	private void updateHelp() {
		arrowsVisible = !arrowsVisible;
		if (Challenge.busy) {
			helpLines = TextResources.helpTexts[3];
			MessageBanner.setTexts("", "");
		}
		if (Challenge.sendOk) {
			Challenge.busy = true;
			Challenge.okTicks++;
			if (Challenge.okTicks >= 10) {
				helpLines = TextResources.helpTexts[4];
				MessageBanner.setTexts(TextResources.menuTexts[canvas.language][9], "");
				MainMidlet.challengeDone[currentLevel - 1] = 1;
				SaveStore.saveChallenges();
				Challenge.busy = false;
				Challenge.succeeded = true;
				Challenge.sendOk = false;
				Challenge.mode = 0;
				Challenge.okTicks = 0;
			}
		}
		if (Challenge.sendError) {
			Challenge.busy = true;
			Challenge.errorTicks++;
			if (Challenge.errorTicks >= 5) {
				helpLines = TextResources.helpTexts[5];
				MessageBanner.setTexts(TextResources.menuTexts[canvas.language][9], "");
				Challenge.busy = false;
				Challenge.failed = true;
				Challenge.sendError = false;
				Challenge.mode = 0;
				Challenge.errorTicks = 0;
			}
		}
		canvas.requestRepaint();
	}

	/**
	 * When the walk reaches its node, decides whether the held move may chain. Leaving pendingMove
	 * set lets updateMap start the next walk at once, while onKeyReleased with the last key clears
	 * it. Up continues only from a completed node, down while canMoveDown holds, and left or right
	 * while the row goes on and the level below the next gap is completed. The state returns to 1
	 * either way.
	 */
	public final void updateMove() {
		if (stepWalk()) {
			playerFrame = 0;
			switch (pendingMove) {
			case 1:
				if (nodes[(currentLevel - 1) * 3] != 6)
					onKeyReleased(canvas.lastKey);
				break;

			case 2:
				if (canMoveDown())
					break;
				onKeyReleased(canvas.lastKey);
				break;

			case 3:
				if (currentLevel == rowBounds[(currentLevel - 1) * 2] || nodes[(lowerLevels[currentLevel - 3] - 1) * 3] != 6) {
					onKeyReleased(canvas.lastKey);
					break;
				}
				break;

			case 4:
				if (currentLevel == rowBounds[(currentLevel - 1) * 2 + 1] || nodes[(lowerLevels[currentLevel - 2] - 1) * 3] != 6) {
					onKeyReleased(canvas.lastKey);
					break;
				}
				break;

			default:
				break;
			}
			requestState(1);
		}
		// Every tenth tick advances the sparkles; frameDelayMs is 20 here and 200 in the map
		// state, so the ratio matches.
		tickCounter++;
		if (tickCounter == 10) {
			animateSparkles();
			tickCounter = 0;
		}
		canvas.requestRepaint();
	}

	public final void updateReveal() {
		tickCounter++;
		if (tickCounter == 10) {
			animateSparkles();
			tickCounter = 0;
		}
		stepReveal();
		canvas.requestRepaint();
	}

	/**
	 * The radius falls from 112 by 10 per tick, so after 12 ticks, at -8, the map is hidden and
	 * the hand-over uses pendingScreen 4.
	 */
	public final void updateIris() {
		tickCounter++;
		if (tickCounter == 10) {
			animateSparkles();
			tickCounter = 0;
		}
		shrinkIris();
		if (irisRadius <= 0) {
			canvas.requestRepaint();
			mapVisible = false;
			canvas.pendingScreen = 4;
			requestState(-1);
		} else {
			canvas.requestRepaint();
		}
	}

	/**
	 * The bars grow 1 px per tick until barHeight * 2 exceeds 153, which from 0 takes 77 ticks;
	 * then pendingScreen 5 takes over.
	 */
	public final void updateExit() {
		tickCounter++;
		if (tickCounter == 10) {
			animateSparkles();
			tickCounter = 0;
		}
		canvas.requestRepaint();
		if (growBars()) {
			canvas.pendingScreen = 5;
			requestState(-1);
		}
	}

	/**
	 * Phases: 0 grows the bars 3 px per tick up to 30. Phase 2 scrolls 22 px, then plays the
	 * unlock; with the bonus open it scrolls 45 px and marks level 13 completed instead. Phase 1
	 * scrolls back and shrinks the bars, and -1 returns to the map. Returns true when the reveal
	 * is over.
	 */
	public final boolean stepReveal() {
		// Levels 11 and up open nothing above them unless the bonus is open, so the reveal ends at
		// once.
		if (currentLevel >= rowStart(4) && !Progress.isBonusOpen()) {
			requestState(1);
			canvas.resetInput();
			return true;
		}
		switch (revealPhase) {
		case 0:
			barHeight += 3;
			if (barHeight >= 30)
				revealPhase = 2;
			break;

		case 1:
			if (revealOffset > 0) {
				revealOffset--;
				scrollY--;
			} else {
				barHeight -= 3;
				if (barHeight <= 0)
					revealPhase = -1;
			}
			break;

		case 2:
			if (Progress.isBonusOpen()) {
				if (revealOffset < 45) {
					revealOffset++;
					scrollY++;
				} else {
					// The first timed tick starts the clock from now. timers[2] then sums real
					// elapsed time, so the 500 ms and 75 ms waits hold at any tick rate.
					if (timers[1] == 0L)
						timers[1] = System.currentTimeMillis();
					timers[0] = timers[1];
					timers[1] = System.currentTimeMillis();
					timers[2] += timers[1] - timers[0];
					if (timers[2] >= 500L) {
						// nodes[36] is the state of the node at index 12, level 13.
						nodes[36] = 6;
						revealPhase = 1;
						timers[2] = 0L;
					}
				}
			} else {
				if (revealOffset < 22) {
					revealOffset++;
					scrollY++;
				} else {
					if (timers[1] == 0L)
						timers[1] = System.currentTimeMillis();
					timers[0] = timers[1];
					timers[1] = System.currentTimeMillis();
					timers[2] += timers[1] - timers[0];
					// stepUnlock runs every 75 ms and advances its frame every second call, giving
					// one unlock frame per 150 ms.
					if (timers[2] >= 75L) {
						if (stepUnlock())
							revealPhase = 1;
						timers[2] = 0L;
					}
				}
			}
			break;

		default:
			{
				// Phase -1 lands here. It returns to the map at once rather than on the next tick
				// and resets the phase for the next reveal.
				pendingMove = 0;
				setStateNow(1);
				canvas.resetInput();
				revealPhase = 0;
				return true;
			}
		}
		return false;
	}

	public final boolean growBars() {
		barHeight++;
		if (barHeight * 2 > 153)
			return true;
		else
			return false;
	}

	public final void shrinkIris() {
		irisRadius -= 10;
	}

	/**
	 * Moves the player toward targetLevel one step per 100 ms and returns true on arrival. The
	 * first call captures the start and end positions. Each step then moves playerOffset toward
	 * the target while targetScroll tracks minus the player position, so the camera follows.
	 * Vertical walks take deltaY / 6 steps; horizontal walks move 6 px per step.
	 */
	public final boolean stepWalk() {
		if (!animating) {
			toX = nodes[(targetLevel - 1) * 3 + 1];
			toY = nodes[(targetLevel - 1) * 3 + 2];
			fromX = nodes[(currentLevel - 1) * 3 + 1];
			fromY = nodes[(currentLevel - 1) * 3 + 2];
			if (fromX > toX)
				facing = 3;
			else
				facing = 4;
			stepIndex = 0;
			deltaX = toX - fromX;
			deltaY = toY - fromY;
			// Example, level 1 to 3: from (0, 0) to (21, -45), stepCount = -45 / 6 = -7, so each
			// step moves 3 px right and about 6 px up, seven steps in all.
			stepCount = (deltaY / 6);
			timers[1] = System.currentTimeMillis();
			animating = true;
		}
		timers[0] = timers[1];
		timers[1] = System.currentTimeMillis();
		timers[2] += timers[1] - timers[0];
		if (timers[2] >= 100L) {
			playerFrame++;
			if (playerFrame == 4)
				playerFrame = 0;
			switch (moveType) {
			case 1:
				stepIndex++;
				stepX = (stepIndex * deltaX / stepCount);
				stepY = (stepIndex * deltaY / stepCount);
				playerOffsetX = -stepX;
				playerOffsetY = -stepY;
				targetScrollX = -fromX + stepX;
				targetScrollY = -fromY + stepY;
				// Walking up, stepCount is negative, hence the abs; the last step snaps to the
				// exact target.
				if (stepIndex >= Math.abs(stepCount)) {
					targetScrollX = -toX;
					targetScrollY = -toY;
				}
				break;

			case 2:
				stepIndex++;
				stepX = (stepIndex * deltaX / stepCount);
				stepY = (stepIndex * deltaY / stepCount);
				playerOffsetX = stepX;
				playerOffsetY = stepY;
				targetScrollX = -fromX - stepX;
				targetScrollY = -fromY - stepY;
				if (stepIndex >= stepCount) {
					targetScrollX = -toX;
					targetScrollY = -toY;
				}
				break;

			case 3:
				if (targetScrollY == 0)
					targetScrollY = -fromY;
				// Nodes in a row are 40 px apart, so seven 6 px steps reach 42 and the check below
				// snaps to the target.
				if (targetScrollX < -toX) {
					targetScrollX += 6;
					playerOffsetX -= 6;
				} else {
					targetScrollX -= 6;
					playerOffsetX += 6;
				}
				if (targetScrollX >= -toX) {
					targetScrollX = -toX;
					targetScrollY = -toY;
				}
				break;

			case 4:
				if (targetScrollY == 0)
					targetScrollY = -fromY;
				if (targetScrollX < -toX) {
					targetScrollX += 6;
					playerOffsetX -= 6;
				} else {
					targetScrollX -= 6;
					playerOffsetX += 6;
				}
				if (targetScrollX <= -toX) {
					targetScrollX = -toX;
					targetScrollY = -toY;
				}
				break;

			default:
				break;
			}
			// The camera follows only while the target stays inside the constructor's clamp
			// bounds. Outside them scrollX keeps its last value, and the player moves across the
			// screen instead.
			if (-targetScrollX >= nodes[(rowStart(5) - 1) * 3 + 1] + 47 + 8
					&& -targetScrollX <= nodes[(nodes.length) - 5] - 47 - 8)
				scrollX = targetScrollX;
			if (-targetScrollY >= nodes[(nodes.length) - 1] + 57 - ImageCache.images[25].getHeight())
				scrollY = targetScrollY;
			// Arrival shows as the snapped target equal to minus the destination. Offsets then
			// reset and, except when passing 18 or 19, targetLevel becomes current.
			if (targetScrollX == -toX && targetScrollY == -toY) {
				playerOffsetX = 0;
				playerOffsetY = 0;
				stepFrame = 0;
				animating = false;
				if (targetLevel != 18 && targetLevel != 19) {
					currentLevel = targetLevel;
					return true;
				} else {
					// Levels 18 and 19 are only passed through between 13 and 22
					if (currentLevel == 13) {
						// From 13 the walk carries on up to 22. Returning false keeps state 2, so
						// the next ticks walk the second leg; from 22 it carries on down to 13 the
						// same way.
						currentLevel = targetLevel;
						moveType = 1;
						targetLevel = 22;
					} else {
						currentLevel = targetLevel;
						moveType = 2;
						targetLevel = 13;
					}
				}
				return false;
			}
			stepFrame++;
			if (stepFrame < 2)
				stepFrame = 2;
			else if (stepFrame >= stepSequence.length)
				stepFrame = 3;
			timers[2] = 0L;
		}
		return false;
	}

	// Animates the opening of the levels above the current one
	private boolean stepUnlock() {
		// On the first call, each level above that is still below state 5 gets progress 0 in both
		// copies and becomes an unlock target.
		if (!animating) {
			if (nodes[(nextLevels[(currentLevel - 1) * 2] - 1) * 3] < 5) {
				unlockFirst = nextLevels[(currentLevel - 1) * 2] - 1;
				Progress.currentStates[unlockFirst] = 0;
				Progress.savedStates[unlockFirst] = 0;
			} else
				unlockFirst = 0;
			if (nodes[(nextLevels[(currentLevel - 1) * 2 + 1] - 1) * 3] < 5) {
				unlockSecond = nextLevels[(currentLevel - 1) * 2 + 1] - 1;
				Progress.currentStates[unlockSecond] = 0;
				Progress.savedStates[unlockSecond] = 0;
			} else
				unlockSecond = 0;
			unlockFrame = 0;
			unlockFrameCounter = 0;
			animating = true;
		}
		switch (unlockFrame) {
		case 0:
			unlockSrcX = 0;
			unlockSrcY = 0;
			break;

		case 1:
			unlockSrcX = 35;
			unlockSrcY = 0;
			break;

		case 2:
			unlockSrcX = 70;
			unlockSrcY = 0;
			break;

		case 3:
			unlockSrcX = 0;
			unlockSrcY = 37;
			break;

		case 4:
			unlockSrcX = 35;
			unlockSrcY = 37;
			break;

		default:
			break;
		}
		// Every second call advances unlockFrame and copies it into the target node's state, so
		// the node climbs 1 to 5 and then draws as open.
		unlockFrameCounter++;
		if (unlockFrameCounter == 2) {
			unlockFrame++;
			unlockFrameCounter = 0;
			if (unlockFirst != 0) {
				if (nodes[unlockFirst * 3] < 5)
					nodes[unlockFirst * 3] = unlockFrame;
			} else {
				if (nodes[unlockSecond * 3] < 5)
					nodes[unlockSecond * 3] = unlockFrame;
			}
		}
		// Once the first target reaches 5, the frame restarts at 0 for the second. After the last
		// target, two more calls reach frame 6, which ends the unlock and marks the current level
		// completed.
		if (unlockFrame == 5)
			if (unlockFirst != 0) {
				unlockFirst = 0;
				if (unlockSecond != 0)
					unlockFrame = 0;
			} else if (unlockSecond != 0) {
				unlockSecond = 0;
			}
		if (unlockFrame == 6) {
			nodes[(currentLevel - 1) * 3] = 6;
			animating = false;
			return true;
		}
		return false;
	}

	/**
	 * Bound to key 1 when cheatEnabled. Levels 1 to 10 and 13 show completed, 11 to 22 open, and
	 * every progress slot becomes 3.
	 */
	public final void completeAllLevels() {
		for (int i = 0; i < 10; i++) {
			nodes[i * 3] = 6;
		}
		for (int i = 10; i < (nodes.length) / 3 - 1; i++) {
			nodes[i * 3] = 5;
		}
		nodes[36] = 6;
		nodes[(nodes.length) - 3] = 5;
		for (int i = 0; i < Progress.currentStates.length; i++) {
			Progress.currentStates[i] = 3;
			Progress.savedStates[i] = 3;
		}
		SaveStore.saveProgress(Progress.savedStates);
	}

	/**
	 * Same node changes as completeAllLevels except that level 13 stays open and level 22's node
	 * is left as it was. Progress slot 12 gets 2 and the last slot 0.
	 */
	public final void completeAllButLevel13() {

		for (int i = 0; i < 10; i++) {
			nodes[i * 3] = 6;
		}
		for (int i = 10; i < (nodes.length) / 3 - 1; i++) {
			nodes[i * 3] = 5;
		}
		for (int i = 0; i < Progress.currentStates.length - 1; i++) {
			Progress.currentStates[i] = 3;
			Progress.savedStates[i] = 3;
		}
		Progress.currentStates[12] = 2;
		Progress.savedStates[12] = 2;
		Progress.currentStates[Progress.currentStates.length - 1] = 0;
		Progress.savedStates[Progress.currentStates.length - 1] = 0;
		SaveStore.saveProgress(Progress.savedStates);
	}

	/**
	 * Each counter runs down; once at or below 0, its frame advances on every call. After frame 2
	 * it wraps to 0 with a fresh random delay, so the nodes sparkle out of step.
	 */
	public final void animateSparkles() {
		for (int i = 0; i < sparkleFrames.length; i++) {
			sparkleDelays[i]--;
			if (sparkleDelays[i] <= 0) {
				sparkleFrames[i]++;
				if (sparkleFrames[i] == 3) {
					sparkleFrames[i] = 0;
					sparkleDelays[i] = ProgressBar.randomInt(20);
				}
			}
		}
	}

	public final void clearPendingMove() {
		pendingMove = 0;
	}

	/**
	 * Active only in states 1 and 6. On the help page, up and down move by three lines. On the map
	 * the cheat keys act at once, and each direction key only queues pendingMove for updateMap.
	 */
	public final void onKeyPressed(int key) {
		if (!(state == 1 || state == 6)) {
			return;
		}
		int gameAction = 0;
		try {
			// getGameAction throws IllegalArgumentException for a code that is not a valid key;
			// gameAction then stays 0 and only the numeric key checks apply.
			gameAction = canvas.getGameAction(key);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		if (state == 6) {
			if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
				scrollDirection = -1;
			} else if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				scrollDirection = 1;
			}
			if (scrollDirection == -1 && helpScroll > 0) {
				helpScroll -= 3;
				return;
			}
			if (scrollDirection == 1 && helpScroll < (helpLines.length) - 3) {
				helpScroll += 3;
				return;
			}
			scrollDirection = 0;
			return;
		}
		if (canvas.cheatEnabled) {
			if (key == Canvas.KEY_NUM1) {
				completeAllLevels();
				SaveStore.saveProgress(Progress.savedStates);
				canvas.requestRepaint();
				return;
			}
			if (key == Canvas.KEY_NUM3) {
				// Marks the current progress slot completed, then plays the reveal, or the exit
				// bars for the top levels (id 16).
				Progress.currentStates[Progress.getLevelIndex()] = 3;
				Progress.savedStates[Progress.getLevelIndex()] = 3;
				if (getLevelId() == 16) {
					requestState(4);
					return;
				}
				requestState(3);
				return;
			}
			if (key == Canvas.KEY_NUM7) {
				completeAllButLevel13();
				SaveStore.saveProgress(Progress.savedStates);
				canvas.requestRepaint();
				return;
			}
		}
		frameTimes[1] = System.currentTimeMillis();
		moveHeldTime = 0L;
		System.out.println(new StringBuffer().append("keyCode=").append(key).toString());
		if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
			pendingMove = 1;
			return;
		}
		if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
			pendingMove = 2;
			return;
		}
		if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
			pendingMove = 3;
			return;
		}
		if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
			pendingMove = 4;
		}
	}

	/**
	 * Ignored during the reveal; any other release clears pendingMove and ends a chained walk. On
	 * the map, key -21 hands off with pendingScreen 2, and -22, 5 or FIRE starts the level if its
	 * challenge mark is set or else opens the challenge page. On the help page, -21 goes back
	 * while no challenge is running, and -22 starts one, or returns once it has succeeded or
	 * failed.
	 */
	public final void onKeyReleased(int key) {
		if (state == 3)
			return;
		int gameAction = 0;
		try {
			gameAction = canvas.getGameAction(key);
		} catch (IllegalArgumentException ex) {
		}
		pendingMove = 0;
		if (key == -21 && state == 1) {
			canvas.pendingScreen = 2;
			requestState(-1);
			return;
		}
		if ((key == -22 || key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
				&& state == 1) {
			if (MainMidlet.challengeDone[(currentLevel - 1)] != 0) {
				MessageBanner.setHidden(true);
				startLevel();
			} else {
				Challenge.mode = 2;
				requestState(6);
			}
			return;
		}
		if (key == -21 && state == 6 && (Challenge.succeeded == false && Challenge.failed == false
				&& Challenge.busy == false)) {
			requestState(1);
			return;
		}
		if (key == -22 && state == 6) {
			if (Challenge.succeeded == false && Challenge.failed == false
					&& Challenge.busy == false) {
				Challenge.start();
				Challenge.busy = true;
				helpScroll = 0;
			}
			if (Challenge.succeeded) {
				requestState(1);
				Challenge.succeeded = false;
				return;
			}
			if (Challenge.failed) {
				requestState(1);
				Challenge.failed = false;
				return;
			}
		}
	}

	/**
	 * Level 13, once completed, moves up toward 19 when facing right or 18 when facing left, even
	 * during a walk. Elsewhere a move needs no walk in progress and a completed current node, and
	 * goes to the right or left nextLevels entry by facing.
	 */
	public final boolean tryMoveUp() {
		if (currentLevel == 13 && nodes[(currentLevel - 1) * 3] == 6) {
			moveType = 1;
			if (facing == 4) {
				targetLevel = 19;
			} else {
				targetLevel = 18;
			}
			return true;
		}
		if (moveType != 0)
			return false;
		if (nodes[(currentLevel - 1) * 3] == 6) {
			if (facing == 4) {
				moveType = 1;
				targetLevel = nextLevels[(currentLevel - 1) * 2 + 1];
				return true;
			} else {
				moveType = 1;
				targetLevel = nextLevels[(currentLevel - 1) * 2];
				return true;
			}
		}
		return false;
	}

	/**
	 * Level 22 goes down to 19 or 18 by facing, and the edge levels of rows 1 to 4 have the one
	 * level below from lowerLevels. An inner level finds its two parents by scanning nextLevels:
	 * an even entry (a parent's left child) gives the parent below-right, an odd one the parent
	 * below-left. The facing side is tried first, and the parent must be completed.
	 */
	public final boolean tryMoveDown() {
		if (currentLevel != 1) {
			if (currentLevel == 22) {
				moveType = 2;
				if (facing == 4) {
					targetLevel = 19;
					return true;
				} else {
					targetLevel = 18;
					return true;
				}
			} else if (moveType != 0)
				return false;
			else if (currentLevel == 2 || currentLevel == 4 || currentLevel == 7 || currentLevel == 11
					|| currentLevel == 3 || currentLevel == 6 || currentLevel == 10 || currentLevel == 15) {
				moveType = 2;
				targetLevel = lowerLevels[currentLevel - 2];
				return true;
			} else {
				int parents[] = new int[2];
				parents[0] = -1;
				parents[1] = -1;
				int found = 0;
				// Example, level 5: entries 3 (level 2's right child) and 4 (level 3's left child)
				// give parents[0] = 1 and parents[1] = 2, zero-based, so facing right tries level
				// 3 first.
				for (int i = 0; i < (nextLevels.length) && found < 2; i++) {
					if (nextLevels[i] == currentLevel) {
						if (i % 2 == 0) {
							parents[1] = i / 2;
						} else {
							parents[0] = i / 2;
						}
						found++;
					}
				}
				if (parents[0] == -1) {
					parents[0] = currentLevel;
				}
				if (parents[1] == -1) {
					parents[1] = currentLevel;
				}
				if (facing == 4) {
					if (nodes[parents[1] * 3] == 6) {
						moveType = 2;
						targetLevel = parents[1] + 1;
						return true;
					} else if (nodes[parents[0] * 3] == 6) {
						moveType = 2;
						targetLevel = parents[0] + 1;
						return true;
					}
				} else {
					if (nodes[parents[0] * 3] == 6) {
						moveType = 2;
						targetLevel = parents[0] + 1;
						return true;
					} else if (nodes[parents[1] * 3] == 6) {
						moveType = 2;
						targetLevel = parents[1] + 1;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Repeats tryMoveDown's test without starting a walk and ignores moveType. At level 22 it also
	 * sets targetLevel, as tryMoveDown does.
	 */
	public final boolean canMoveDown() {
		if (currentLevel != 1) {
			if (currentLevel == 22) {
				if (facing == 4) {
					targetLevel = 19;
					return true;
				} else {
					targetLevel = 18;
					return true;
				}
			}
			if (currentLevel == 2 || currentLevel == 4 || currentLevel == 7 || currentLevel == 11
					|| currentLevel == 3 || currentLevel == 6 || currentLevel == 10 || currentLevel == 15) {
				return true;
			}
			int parents[] = new int[2];
			parents[0] = -1;
			parents[1] = -1;
			int found = 0;
			for (int i = 0; i < (nextLevels.length) && found < 2; i++) {
				if (nextLevels[i] == currentLevel) {
					if (i % 2 == 0) {
						parents[1] = i / 2;
					} else {
						parents[0] = i / 2;
					}
					found++;
				}
			}
			if (parents[0] == -1) {
				parents[0] = currentLevel;
			}
			if (parents[1] == -1) {
				parents[1] = currentLevel;
			}
			if (facing == 4) {
				if (nodes[parents[1] * 3] == 6) {
					return true;
				} else if (nodes[parents[0] * 3] == 6) {
					return true;
				}
			} else {
				if (nodes[parents[0] * 3] == 6) {
					return true;
				} else if (nodes[parents[1] * 3] == 6) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A first press while facing right only turns the player and returns false. Facing left, the
	 * move needs a level to the left in the row and the level below the gap completed: from 5,
	 * level lowerLevels[2] = 2 must be 6 to reach 4.
	 */
	public final boolean tryMoveLeft() {
		if (moveType != 0)
			return false;
		if (facing == 4) {
			facing = 3;
			return false;
		} else {
			if (currentLevel != rowBounds[(currentLevel - 1) * 2] && nodes[(lowerLevels[currentLevel - 3] - 1) * 3] == 6) {
				moveType = 3;
				targetLevel--;
				return true;
			}
			return false;
		}
	}

	/**
	 * Mirrors tryMoveLeft: going from 5 to 6 needs level lowerLevels[3] = 3 completed.
	 */
	public final boolean tryMoveRight() {
		if (moveType != 0)
			return false;
		if (facing == 3) {
			facing = 4;
			return false;
		} else {
			if (currentLevel != rowBounds[(currentLevel - 1) * 2 + 1] && nodes[(lowerLevels[currentLevel - 2] - 1) * 3] == 6) {
				facing = 4;
				moveType = 4;
				targetLevel++;
				return true;
			}
			return false;
		}
	}

	/**
	 * A finished level starts with board 1; any other starts with its state plus 1 (1 to 3).
	 * The iris then closes on the player.
	 */
	public final void startLevel() {
		if (getLevelState() == 3) {
			Progress.setBoard((byte) 1);
		} else {
			Progress.setBoard((byte) (getLevelState() + 1));
		}
		// updateIris finishes the hand-over with pendingScreen 4 once the iris is shut.
		requestState(5);
	}
}
