/*
 * Drives one game screen as a numbered state machine: requestState queues a state, runFrame
 * applies it through switchState (exit handler of the old state, then entry handler of the new
 * one) and then runs that state's tick, while paint picks the matching draw method. Loading state
 * 0 builds a level over six passes of buildStage into an 11 by 11 tile grid, a piece grid whose
 * entries become actor index plus one, and a static 128 by 150 back buffer with background and
 * tiles already drawn. During play the actors sit in a row-sorted linked list, so drawBoard draws
 * them in ascending row order with the walker slotted in at its row, and runFrame takes seconds
 * off MainMidlet.secondsLeft while in state 1. Key presses and releases are routed by state, and
 * many handlers only raise the host's select or back flag, which runFrame picks up on its next
 * pass and hands to dispatchPressAction or dispatchReleaseAction with host.lastKey. Reaching state
 * -1 makes runFrame return false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    // Bounce frame of the HUD cursor arrow
    public char animFrame;

    // Last time the cursor arrow frame advanced
    public long lastFrameTime;

    // Radius of the iris effect
    private int irisRadius = 0;

    // Off-screen board image and its graphics context
    private static Image backBuffer;
    /**
     * Static, so the latest GameScreen owns them; buildStage draws the background and every tile
     * into this context once per level, and digCell and restoreBoard repaint into it, leaving
     * drawBoard a single blit per frame.
     */
    private static Graphics backGraphics;

    private GameCanvas host;
    /**
     * 121 bytes, one per cell of the 11 by 11 board, indexed row * 11 + col; loaded in build step
     * 1 and changed by digCell and setCellBridged.
     */
    private byte[] tileGrid = null;
    /**
     * Same indexing as tileGrid; after build step 1 it holds piece kinds from the level data, and
     * placePiece replaces each actor cell with actor index + 1, so 0 means empty and kind 1 marks
     * where the walker spawns.
     */
    private byte[] pieceGrid = null;
    /**
     * Copy of pieceGrid taken by backupBoard before each push; restoreBoard copies it back.
     */
    private byte[] savedPieceGrid = null;
    private Walker walker;
    /**
     * Counts drawBoard calls so updateSparks runs on every fifth call outside states 4, 5 and 7;
     * the other calls only redraw the current sparks.
     */
    private int drawCounter = 0;
    /**
     * Sized to pieceCount in build step 2 and filled by placePiece in steps 4 and 5; a pieceGrid
     * value minus one selects an entry.
     */
    private Actor[] pieces = null;
    /**
     * 360 rows of x and y offsets of the iris circle, one per degree, refilled from irisRadius on
     * every drawIris call.
     */
    private int[][] circleTable;
    /**
     * Draw list ordered by row, linked through each actor's next and previous.
     */
    private Actor pieceHead;
    /**
     * Last node of the draw list; insertSprite appends after it and sortSprites moves it back when
     * the tail node is moved.
     */
    private Actor pieceTail;
    /**
     * Top y of the result image; -1 means not yet placed, and enterResult then starts it half the
     * image height above the screen so tickResult can slide it down.
     */
    private int scrollY = -1;
    /**
     * Created only for board 1 by setupEffects, with 15 entries; stepped by updateSprites and
     * drawn after the board by the draw methods.
     */
    private Star[] stars;
    /**
     * Number of actors for the level: two per kind 6 cell and one per other cell of kind 2 or
     * more.
     */
    private byte pieceCount;
    /**
     * Counts cells whose kind is neither 0, 3 nor 9, the walker cell included; every actor
     * receives this same value from placePiece.
     */
    private byte slotCount = 0;
    /**
     * True from construction until the first pass of play state 1; buildStage loads the sprite
     * image sets through preloadSprites only while it is true.
     */
    private boolean ready;
    /**
     * Static and starting at -1; state -1 is also where runFrame stops and returns false.
     */
    public static int currentState = -1;
    public boolean won = false;
    /**
     * During loading the next free actor slot; during play the index of the actor the walker
     * holds, set by takePiece and swapPiece and read by putBackPiece.
     */
    private byte pieceIndex;
    /**
     * Set by build step 0, and by enterMenu to whether music was playing when sound is on;
     * enterPlay plays the intro tune and clears it.
     */
    private boolean musicPending = false;
    /**
     * Next buildStage step, 0 to 5; tickLoading requests state 6 once it passes 5.
     */
    public int loadStep = 0;
    /**
     * Static flag set by key 1 in play; tickPlay clears it and moves to state 2 once an actor
     * starts walking, and resetInput clears it too.
     */
    private static boolean pushPressed = false;
    /**
     * -2 means no change pending; requestState stores a target and switchState applies it and sets
     * -2 again.
     */
    private int nextState = -2;
    // Sparkle entries: x, y, radius, shrinking flag
    private int[][] sparks;
    /**
     * Board index from Progress, saved in build step 0; image 13 plus it is the background and
     * image 16 plus it the tile sheet, released together when the level ends.
     */
    private int spriteIndex = 0;
    // Key auto-repeat state
    private long holdTime = 0;
    /**
     * Direction being repeated: 1 up, 2 down, 3 left, 4 right, 0 none.
     */
    private byte holdKey = 0;
    /**
     * Set once tickResult has shown the result texts; handleResultKeyUp ignores keys until then.
     */
    private boolean resultShown = false;
    // Timestamps: previous tick, current tick, accumulated time
    private long[] tickTimes = new long[3];
    /**
     * Index of the first of the three visible lines of menuItems, moved in steps of 3 by the
     * paging handlers.
     */
    private byte menuScroll = 0;
    private String[] menuItems = null;
    /**
     * Selected menu row, 0 to 4, wrapping at both ends.
     */
    private byte menuSel = 0;
    /**
     * Set when a menu entry is confirmed on key press; handleMenuSelect acts on it on the
     * following back action and clears it, and drawMenuList stops highlighting the frame while it
     * is set.
     */
    private boolean confirmed = false;
    // Menu option labels
    private final String[] labels = new String[5];
    /**
     * 0, 1 or 2, set by handleMenuSelect and read by drawConfirm and handleEndKey.
     */
    private byte choice = 0;
    private boolean keepFlag = false;
    /**
     * Set to 4 by menu keys and enterMenu; tickMenu counts it down every 150 ms and its parity
     * switches the drawBlinker frame, so the marker flips four times, 4, 3, 2, 1, 0, and rests on
     * the first frame.
     */
    private byte flashFrames = 0;
    /**
     * Caption drawn by the story, challenge and help screens.
     */
    private String titleText;
    /**
     * Toggled every pass of states 7, 9 and 10; drawMenuItems draws the scroll arrows only while
     * it is true.
     */
    private boolean blinkOn = true;
    /**
     * -1 up, 1 down, 0 when the last page request could not move.
     */
    private byte scrollDir = 0;

    /**
     * Set by key -21 on the result screen; tickResult then leaves the result and clears it.
     */
    private boolean resultDismissed = false;
    /**
     * When true, drawHud leaves out the remaining-seconds text.
     */
    private boolean hudHidden = false;

    /**
     * When true, drawHud paints the banner instead of the bouncing arrow.
     */
    private boolean hintHidden = false;

    /**
     * Length of the previous runFrame pass in ms, from its start to the end of its sleep.
     */
    public static long frameDelta;
    private static long lastTickTime;
    private static long frameStart = 0L;
    // Milliseconds left until the next countdown second
    private static long scoreTimer = 1000L;
    /**
     * Target pass length in ms; runFrame sleeps the remainder when a pass ends early.
     */
    private static long frameInterval = 50L;

    public GameScreen(GameCanvas host) {
        this.host = host;
        // The host stays suspended while the back buffer is made; switchState resumes it after
        // entering state 0.
        host.setSuspended(true);
        backBuffer = Image.createImage(128, 150);
        backGraphics = backBuffer.getGraphics();
        ready = true;

        // Applies state 0 at once instead of waiting for runFrame, so loading starts on the first
        // pass.
        setStateNow(0);
        MessageBanner.setHidden(false);
    }

    private void enterStory() {
        // Images 21 and 20 are retained here and released by exitStory.
        ImageCache.retain(21);
        ImageCache.retain(20);
        ImageCache.reloadImages();
        // Restart at the first page of three lines, paged later by pageStoryText.
        menuScroll = 0;
        blinkOn = true; // Blink starts visible so the menu opens with the cursor shown
        titleText = TextResources.menuTexts[host.language][30];
        menuItems = TextResources.storyTexts[host.language];
        MessageBanner.setTexts("", TextResources.menuTexts[host.language][10]);
        // Sets host.frameDelayMs to 200 ms, as the other text screens do.
        host.frameDelayMs = 200L;
    }

    private void enterStageResult() {
        ImageCache.retain(21);
        ImageCache.retain(20);
        ImageCache.reloadImages();
        menuScroll = 0;
        blinkOn = true; // Blink starts visible so the menu opens with the cursor shown
        // Mode 1 comes from key # during play and mode 3 from a won result; any other mode keeps
        // the previous caption and lines.
        if (Challenge.mode == 1) {
            titleText = TextResources.menuTexts[host.language][46];
            menuItems = TextResources.helpTexts[0];
            MessageBanner.setTexts(TextResources.menuTexts[host.language][9], TextResources.menuTexts[host.language][10]);
        }
        if (Challenge.mode == 3) {
            // The remaining seconds are added to the points here. handleStoreKey and the second
            // challenge in tickStageCounter take the same amount off again.
            MainMidlet.points += MainMidlet.secondsLeft;
            titleText = TextResources.menuTexts[host.language][44];
            menuItems = TextResources.helpTexts[2];
            MessageBanner.setTexts(TextResources.menuTexts[host.language][48], TextResources.menuTexts[host.language][10]);
        }
        host.frameDelayMs = 200L;
    }

    private void enterHelp() {
        ImageCache.retain(21);
        ImageCache.retain(20);
        ImageCache.reloadImages();
        menuScroll = 0;
        blinkOn = true; // Blink starts visible so the menu opens with the cursor shown
        titleText = "";
        menuItems = TextResources.helpTexts[6];
        MessageBanner.setTexts(TextResources.menuTexts[host.language][9], "");
        host.frameDelayMs = 200L;
    }

    private void placePiece(byte col, byte row) {
        byte kind;
        // The kind is read before the cell is overwritten with the actor reference.
        switch (kind = pieceGrid[row * 11 + col]) {
            case 0:
                return;
            case 1:
                // Kind 1 places the walker and leaves the cell empty, so the walker never counts
                // as an actor.
                walker.spawn(col, row);
                pieceGrid[row * 11 + col] = (byte) 0;
                return;
            default:
                // Example: the third actor created (pieceIndex 2) gets grid value 3, which
                // takePiece and neighborCode turn back into index 2.
                pieces[pieceIndex] = new Actor(pieceIndex, kind, col, row,
                        this, slotCount);
                // The first actor starts the draw list, since insertSprite needs a non-empty list
                // to compare against.
                if (pieceIndex == 0)
                    pieceHead = pieceTail = pieces[0];
                else
                    insertSprite(pieces[pieceIndex]);

                pieceGrid[row * 11 + col] = (byte) (pieceIndex + 1);
                pieceIndex++;

                // Kind 6 takes two actors, the second one starts disabled
                if (kind == 6) {
                    // The grid points only at the first actor of the pair. The second sits at the
                    // next index until splitPair places and enables it.
                    pieces[pieceIndex] = new Actor(pieceIndex, kind,
                            col, row, this, slotCount);
                    pieces[pieceIndex].enabled = false;
                    insertSprite(pieces[pieceIndex]);
                    pieceIndex++;
                }
                return;
        }
    }

    private void preloadSprites(int stage) {
        // Each of stages 0 to 3 retains one set of sprite images and loads it, and
        // releaseSpriteImages releases all fifteen ids together; stage 0 also builds the menu
        // labels, and later stages do nothing.
        switch (stage) {
            case 0:
                loadMenuLabels(host.language);
                ImageCache.retain(28);
                ImageCache.retain(29);
                ImageCache.retain(30);
                ImageCache.loadImages();
                return;
            case 1:
                ImageCache.retain(31);
                ImageCache.retain(32);
                ImageCache.retain(33);
                ImageCache.loadImages();
                return;
            case 2:
                ImageCache.retain(37);
                ImageCache.retain(34);
                ImageCache.retain(35);
                ImageCache.retain(36);
                ImageCache.loadImages();
                return;
            case 3:
                ImageCache.retain(39);
                ImageCache.retain(40);
                ImageCache.retain(41);
                ImageCache.retain(42);
                ImageCache.retain(43);
                ImageCache.loadImages();
                return;
        }
    }

    private void loadMenuLabels(int language) {
        // Entries 0, 1 and 4 use texts 38, 37 and 22, the same texts drawConfirm shows for choices
        // 0, 1 and 2.
        labels[0] = TextResources.menuTexts[language][38];
        labels[1] = TextResources.menuTexts[language][37];
        labels[2] = TextResources.menuTexts[language][26];

        // Entry 3 joins text 23 with text 24 when sound is on and with text 25 when it is off.
        if (host.soundEnabled) {
            labels[3] = new StringBuffer(String.valueOf(
                    TextResources.menuTexts[language][23])).append(TextResources.menuTexts[host.language][24])
                    .toString();
        } else {
            labels[3] = new StringBuffer(String.valueOf(
                    TextResources.menuTexts[language][23])).append(TextResources.menuTexts[host.language][25])
                    .toString();
        }

        labels[4] = TextResources.menuTexts[language][22];
    }

    private void enterLoading() {
        System.currentTimeMillis();
        // Each language has its own loading image, and releaseLoadingImage must release the same id for
        // the same language.
        switch (host.language) {
            case 0:
                ImageCache.retain(7);
                break;
            case 1:
                ImageCache.retain(9);
                break;
            case 2:
                ImageCache.retain(8);
                break;
            case 3:
                ImageCache.retain(11);
                break;
            case 4:
                ImageCache.retain(10);
                break;
            case 5:
                ImageCache.retain(12);
                break;
        }
        ImageCache.reloadImages();
        // Hands the same language's image to the progress bar; a language outside 0 to 5 retains
        // nothing and leaves the progress bar image unchanged.
        switch (host.language) {
            case 0:
                ProgressBar.setImage(ImageCache.images[7]);
                break;
            case 1:
                ProgressBar.setImage(ImageCache.images[9]);
                break;
            case 2:
                ProgressBar.setImage(ImageCache.images[8]);
                break;
            case 3:
                ProgressBar.setImage(ImageCache.images[11]);
                break;
            case 4:
                ProgressBar.setImage(ImageCache.images[10]);
                break;
            case 5:
                ProgressBar.setImage(ImageCache.images[12]);
                break;
        }

        ProgressBar.setBorderColor(25, 47, 145);

        ProgressBar.setTrackColor(25, 47, 145);

        ProgressBar.setFillColor(142, 213, 232);
        ProgressBar.setProgress(0);
        // Loading restarts at build step 0 each time state 0 is entered, whether for a new board
        // or a retry.
        loadStep = 0;
        MessageBanner.setTexts("", "");
        // Loading passes are slow; runFrame also sleeps 300 ms between them.
        host.frameDelayMs = 500L;

        // Music is stopped only when sound is on; an exception from the player is printed and
        // loading goes on.
        try {
            if (!host.soundEnabled) {
                return;
            }
            host.audioPlayer.stop();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void enterPlay() {
        // Shows the arrow and the timer; enterIdle, enterResult, enterMenu and setupEffects hide
        // both.
        hintHidden = false;
        hudHidden = false;
        host.resetInput();

        // Play music for start intro
        if (host.soundEnabled && musicPending && !host.inPauseMenu) {
            host.audioPlayer.play("/audio/ice_start.mid", 1);
            musicPending = false;
        }

        // Clears any held direction so a key held before the state change does not repeat.
        holdTime = 0;
        holdKey = 0;

        // The banner depends on whether the walker holds something, matching what liftOrDrop shows
        // after a lift or drop.
        if (walker.hasPiece()) {
            MessageBanner.setTexts(TextResources.menuTexts[host.language][14],
                    TextResources.menuTexts[host.language][3]);
            MessageBanner.showBanner("");
        } else {
            MessageBanner.setTexts(TextResources.menuTexts[host.language][13],
                    TextResources.menuTexts[host.language][3]);
            MessageBanner.showBanner(TextResources.menuTexts[host.language][11]);
        }

        host.frameDelayMs = 15L;
        // Starts the hold-time measurement from now, so time spent in other states is not counted
        // by tickPlay.
        tickTimes[1] = System.currentTimeMillis();
    }

    private void enterIdle() {
        // State 2 takes no input; the banner is painted instead of the arrow and the timer is
        // hidden while actors move.
        hintHidden = true;
        hudHidden = true;
        MessageBanner.setTexts("", "");
    }

    /**
     * On a win, keepFlag tells whether the level has a board left. State 9 then loads it if so
     * and leaves for screen 3 otherwise.
     */
    private void enterResult() {
        hintHidden = true;
        hudHidden = true;

        // Result texts stay unset until tickResult has slid the image into place.
        resultShown = false;
        ImageCache.retain(23);
        ImageCache.reloadImages();

        // Only a fresh level (build step 0 sets -1) starts the image above the screen here, and
        // state 8 also resets it; otherwise it keeps its last position.
        if (scrollY == -1) {
            scrollY = -ImageCache.images[23].getHeight() / 2;
        }

        MessageBanner.setTexts("", "");

        // The banner stays hidden while the image slides; tickResult shows it again.
        MessageBanner.setHidden(true);

        host.frameDelayMs = 30L;

        if (won) {
            // Recorded only on a win; keepFlag is not changed on a loss.
            keepFlag = Progress.recordWonBoard();

            // Play victory music if sound is enabled
            if (host.soundEnabled && !host.inPauseMenu) {
                host.audioPlayer.play("/audio/ice_win.mid", 1);
            }
        } else {
            // Play defeat music if sound is enabled
            if (host.soundEnabled && !host.inPauseMenu) {
                host.audioPlayer.play("/audio/ice_lose.mid", 1);
            }
        }

    }

    private void enterMenu() {
        hintHidden = true;
        hudHidden = true;
        // Stops any direction repeat and walker movement while the menu is open.
        holdKey = (byte) 0;
        walker.requestStop();

        // Pause current music if game sound is enabled
        if (host.soundEnabled) {
            // enterPlay plays the intro tune again only when musicPending ends up set.
            host.audioPlayer.pause();
            // Remember if music was playing so we can resume it later
            musicPending = host.audioPlayer.playing;
        }

        MessageBanner.setTexts(TextResources.menuTexts[host.language][12],
                TextResources.menuTexts[host.language][10]);

        // Reset the menu timing
        tickTimes[2] = 0;
        tickTimes[1] = System.currentTimeMillis();

        ImageCache.retain(21);
        ImageCache.reloadImages();

        // A fresh menu has nothing confirmed, and the marker flashes four times.
        confirmed = false;
        flashFrames = (byte) 4;
    }

    private void enterConfirm() {
        host.resetInput();
        MessageBanner.setTexts(TextResources.menuTexts[host.language][7],
                TextResources.menuTexts[host.language][8]
        );
        // Image 21 is drawn by drawConfirm and released by exitConfirm.
        ImageCache.retain(21);
        ImageCache.reloadImages();
    }

    private void setupEffects() {
        hintHidden = true;
        hudHidden = true;

        // Each entry to state 6 resets MainMidlet.secondsLeft from the level number, so the
        // countdown starts full for every board.
        updateTimeLimit();
        // Stars are made only on board 1 and sparks only on board 2; the arrays stay allocated
        // until releaseLevel and are re-seeded each time that board starts.
        if (stars == null && Progress.getBoard() == 1) {
            stars = new Star[15];
        }

        if (stars != null && Progress.getBoard() == 1) {
            for (int i = 0; i < stars.length; i++) {
                stars[i] = new Star(3, 2);
            }
        }

        if (sparks == null && Progress.getBoard() == 2) {
            sparks = new int[5][4];
        }

        if (sparks != null && Progress.getBoard() == 2) {
            for (int i = 0; i < 5; i++) {
                sparks[i][0] = 0;
                sparks[i][1] = 0;
                sparks[i][2] = 0;
                sparks[i][3] = 0;
            }
        }

        // Starts the spark cadence of drawBoard from zero.
        drawCounter = 0;
        MessageBanner.showBanner("");
        MessageBanner.setTexts("", "");

        // A fresh table each time; drawIris fills it from irisRadius before every use.
        circleTable = new int[360][2];
        // Start effect from center (smallest radius)
        irisRadius = 0;

        host.frameDelayMs = 15L;
    }

    /**
     * Releases every id that preloadSprites retained, then reloads the cache.
     */
    public final void releaseSpriteImages() {
        ImageCache.release(28);
        ImageCache.release(29);
        ImageCache.release(30);
        ImageCache.release(31);
        ImageCache.release(32);
        ImageCache.release(33);
        ImageCache.release(37);
        ImageCache.release(34);
        ImageCache.release(35);
        ImageCache.release(36);
        ImageCache.release(39);
        ImageCache.release(40);
        ImageCache.release(41);
        ImageCache.release(42);
        ImageCache.release(43);
        ImageCache.reloadImages();
    }

    private void releaseLoadingImage() {
        // Detaches the image from the progress bar before releasing it; the language-to-id mapping
        // mirrors enterLoading.
        ProgressBar.setImage(null);
        switch (host.language) {
            case 0:
                ImageCache.release(7);
                return;
            case 1:
                ImageCache.release(9);
                return;
            case 2:
                ImageCache.release(8);
                return;
            case 3:
                ImageCache.release(11);
                return;
            case 4:
                ImageCache.release(10);
                return;
            case 5:
                ImageCache.release(12);
                return;
        }
    }

    private void exitPlay() {
        MessageBanner.showBanner("");
    }

    private void exitStory() {
        ImageCache.release(21);
        ImageCache.release(20);
    }

    private void exitStageResult() {
        ImageCache.release(21);
        ImageCache.release(20);
    }

    private void exitHelp() {
        ImageCache.release(21);
        ImageCache.release(20);
    }

    private void exitResult() {
        ImageCache.release(23);
    }

    private void exitMenu() {
        ImageCache.release(21);
    }

    private void exitConfirm() {
        ImageCache.release(21);
    }

    public final void requestState(int state) {
        // Locks the host until switchState unlocks it, and wakes the loop so the change is applied
        // on the next runFrame pass rather than at once.
        host.locked = true;
        nextState = state;
        host.wakeGameLoop();
    }

    private void setStateNow(int state) {
        // Applies the state immediately, bypassing the queue that runFrame checks.
        nextState = state;
        switchState();
    }

    public final void switchState() {
        // Requesting the current state does nothing, not even a repaint.
        if (currentState == nextState) {
            return;
        }

        // The host stays suspended while handlers swap images and timing.
        host.setSuspended(true);
        // Run state exit handler before switching
        switch (currentState) {
            case 0:
                releaseLoadingImage();
                break;
            case 1:
                exitPlay();
                break;
            case 3:
                exitResult();
                break;
            case 4:
                // Leaving the menu for the story keeps image 21 retained, since exitMenu is
                // skipped on that path.
                if (nextState != 7) {
                    exitMenu();
                }
                break;
            case 5:
                exitConfirm();
                break;
            case 7:
                exitStory();
                break;
            case 9:
                exitStageResult();
                break;
            case 10:
                exitHelp();
                break;
        }

        // States -1, 2, 6 and 8 have no exit handler, and -1 and 8 no entry handler.
        currentState = nextState;
        // Run state entry handler
        switch (currentState) {
            case 0:
                enterLoading();
                break;
            case 1:
                enterPlay();
                break;
            case 2:
                enterIdle();
                break;
            case 3:
                enterResult();
                break;
            case 4:
                enterMenu();
                break;
            case 5:
                enterConfirm();
                break;
            case 6:
                setupEffects();
                break;
            case 7:
                enterStory();
                break;
            case 9:
                enterStageResult();
                break;
            case 10:
                enterHelp();
                break;
        }

        // Entering -1 leaves the host locked and suspended; runFrame returns false when it reaches
        // its state switch.
        if (currentState != -1) {
            host.locked = false;
            host.setSuspended(false);
        }

        nextState = -2;
        host.requestRepaint();
        // When the host loop is not running, it is woken so the new state gets a pass.
        if (!host.running) {
            host.wakeGameLoop();
        }
    }

    public final void markWon() {
        won = true;
    }

    public final void applyPieceStep(byte piece, byte direction) {
        // Passes the direction to the actor's addCollected; canPieceMove reads it back through
        // hasCollected.
        pieces[piece].addCollected(direction);
    }

    public final boolean isWalkerStanding() {
        return walker.isStanding();
    }

    public final boolean isCarrying() {
        return walker.hasPiece();
    }

    public final boolean allPiecesSettled() {
        // With no actors the loop does not run and the result is true.
        boolean allIdle = true;
        if (allIdle) {
            for (int i = 0; i < pieceCount; i++) {
                if (!pieces[i].isDone()) {
                    allIdle = false;
                    break;
                }
            }
        }
        return allIdle;
    }

    public final boolean anyPieceActive() {
        // False when pieceCount is 0.
        for (int i = 0; i < pieceCount; i++) {
            if (pieces[i].isWalking()) {
                return true;
            }
        }
        return false;
    }

    public final byte getPieceKind(byte index) {
        return pieces[index].kind;
    }

    public final boolean isPieceFinished(byte index) {
        return pieces[index].isAtRest();
    }

    public final boolean isPieceIdle(byte index) {
        return pieces[index].isDone();
    }

    public final boolean canPieceMove(byte index, byte direction) {
        return pieces[index].hasCollected(direction);
    }

    public final void paint(Graphics graphics) {
        // States -1 and 8 draw nothing; state 2 draws the same screen as play.
        switch (currentState) {
            case 0:
                drawLoading(graphics);
                break;
            case 1:
                drawHud(graphics);
                break;
            case 2:
                drawWaiting(graphics);
                break;
            case 3:
                drawResult(graphics);
                break;
            case 4:
                drawMenuList(graphics);
                break;
            case 5:
                drawConfirm(graphics);
                break;
            case 6:
                drawIris(graphics);
                break;
            case 7:
                drawStory(graphics);
                break;
            case 9:
                drawOverlayScreen(graphics);
                break;
            case 10:
                drawHelp(graphics);
                break;
        }
    }

    /**
     * Image 32 holds two 18 px frames, and the parity of flashFrames picks one, so the marker
     * alternates as tickMenu counts down.
     */
    private void drawBlinker(Graphics g, int x, int y) {
        if (flashFrames % 2 == 0) {
            ImageCache.drawClipped(g, ImageCache.images[32],
                    0, 0, 18, ImageCache.images[32].getHeight(), x, y,
                    0);
        } else {
            ImageCache.drawClipped(g, ImageCache.images[32],
                    18, 0, 18, ImageCache.images[32].getHeight(), x, y,
                    0);
        }
    }

    public final void drawSparks(Graphics graphics) {
        // Nothing to draw before build step 1 or off board 2, when the arrays are null.
        if (tileGrid == null || sparks == null) {
            return;
        }
        int startX = 0;
        int startY = 0;
        // Each live spark is a white plus sign whose arms reach radius pixels from its centre; the
        // offsets here are 0, as spark coordinates are already screen positions.
        for (int i = 0; i < 5; i++) {
            if (sparks[i][2] > 0) {
                graphics.setColor(0xff, 0xff, 0xff);
                graphics.drawLine(startX + sparks[i][0] - sparks[i][2],
                        startY + sparks[i][1],
                        startX + sparks[i][0] + sparks[i][2],
                        startY + sparks[i][1]);
                graphics.drawLine(startX + sparks[i][0],
                        startY + sparks[i][1] - sparks[i][2],
                        startX + sparks[i][0],
                        startY + sparks[i][1] + sparks[i][2]);
            }
        }
    }

    public final void updateSparks(Graphics graphics) {
        if (tileGrid == null || sparks == null) {
            return;
        }
        // -2 and 22 are the board origin that tiles are drawn at, used here to map a point to its
        // cell.
        int startX = -2;
        int startY = 22;
        for (int i = 0; i < 5; i++) {
            // A radius of 0 marks a free slot; when the random point lands on a board cell with a
            // non-zero tile the slot stays free until a later call.
            if (sparks[i][2] == 0) {
                // initialize a new spark
                int nx = ProgressBar.randomInt(118);
                int ny = ProgressBar.randomInt(142);
                // Inside the board only cells with tile 0 take a sparkle.
                if (nx > startX && ny > startY) {
                    // Example: nx 40 and ny 70 give col (40 + 2) / 12 = 3 and row (70 - 22) / 12 =
                    // 4, so the tile at index 47 is checked.
                    byte col = (byte) ((nx - startX) / 12);
                    byte row = (byte) ((ny - startY) / 12);
                    if (tileGrid[row * 11 + col] == 0) {
                        sparks[i][2] = 1; // radius
                        sparks[i][0] = nx;
                        sparks[i][1] = ny;
                        sparks[i][3] = 0; // growing
                    }
                } else {
                    // Points left of or above the board origin spark without a tile check.
                    sparks[i][2] = 1;
                    sparks[i][0] = nx;
                    sparks[i][1] = ny;
                    sparks[i][3] = 0;
                }
            } else {
                // draw the sparks
                drawSparks(graphics);

                if (sparks[i][3] == 0) {
                    // Grow the sparkle until it reaches its visible peak.
                    sparks[i][2]++;
                    // After growing, a spark of radius 2 or 3 may turn at random and one past 3
                    // always turns, so the peak is 2, 3 or 4; example: 1, 2, 3, 4, then 3, 2, 1, 0
                    // frees the slot.
                    if (sparks[i][2] > 1 && ProgressBar.randomInt(5) == 0 ||
                            sparks[i][2] > 3) {
                        sparks[i][3] = 1;
                    }
                } else {
                    // Shrink the sparkle until it disappears and can reappear elsewhere.
                    sparks[i][2]--;
                }
            }
        }
    }

    public final void drawBoard(Graphics graphics) {
        ImageCache.resetClip(graphics);
        // Anchor 20 is TOP | LEFT, so the back buffer covers the screen from its corner.
        graphics.drawImage(backBuffer, 0, 0, 20);

        if (sparks != null) {
            ImageCache.resetClip(graphics);
            drawCounter++;
            // The menu, confirm and story screens freeze the sparks in place.
            if (drawCounter >= 5 && currentState != 4 && currentState != 7 &&
                    currentState != 5) {
                updateSparks(graphics);
                drawCounter = 0;
            } else {
                drawSparks(graphics);
            }
        }

        Actor sprite = pieceHead;
        boolean walkerDrawn = false;
        while (sprite != null) {
            // The walker is drawn just before the first actor whose row is greater than its own,
            // so actors further down overlap it; with no such actor it is drawn after all of them.
            if (walker != null && walker.y < sprite.row && !walkerDrawn) {
                walker.draw(graphics);
                walkerDrawn = true;
            }
            sprite.draw(graphics, false);
            sprite = sprite.next;
        }
        if (!walkerDrawn && walker != null) {
            walker.draw(graphics);
        }
        // A second pass calls draw with true on every actor after the walker, so that layer lies
        // over all first-pass drawing.
        sprite = pieceHead;
        while (sprite != null) {
            sprite.draw(graphics, true);
            sprite = sprite.next;
        }
    }

    public final void drawIris(Graphics graphics) {
        // Nothing is drawn while the host shows its pause menu.
        if (host.inPauseMenu) {

            return;
        }

        // +6 is half of a 12 px cell, so the hole is centred on the walker's cell.
        int holeX = walker.getPixelX() + 6;

        int holeY = walker.getPixelY() + 6;

        drawHud(graphics);

        ImageCache.resetClip(graphics);

        graphics.setColor(20, 28, 74);

        for (int i = 0; i < 360; i++) {
            // The >> 16 divides the product by 65536, so the table entries act as fixed-point
            // fractions of the radius.
            circleTable[i][0] = (irisRadius *
                    SinTable.cosValues[i]) >> 16;

            circleTable[i][1] = (irisRadius *
                    SinTable.sinValues[i]) >> 16;
        }

        graphics.setColor(20, 28, 74);

        // Fill top area above hole

        graphics.fillRect(0, 0,

                128, holeY - irisRadius);

        // Fill bottom area below hole

        graphics.fillRect(0, 0 + holeY + irisRadius,

                128, 150);

        // Fill left area beside hole

        graphics.fillRect(0, 0 + holeY - irisRadius,

                holeX - irisRadius, irisRadius * 2);

        // Fill right area beside hole

        graphics.fillRect(
                0 + holeX + irisRadius,
                0 + holeY - irisRadius,
                128,
                irisRadius * 2);

        // The four rectangles cover all but the square around the hole; these loops then fill
        // strips between the circle and that square one degree at a time, one quadrant per loop.
        for (int i = 270; i < 359; i++) {
            graphics.fillRect(0 + holeX +
                            circleTable[i][0],

                    0 + holeY +
                            circleTable[i][1],

                    holeX + irisRadius,

                    circleTable[i + 1][1] -
                            circleTable[i][1]);
        }

        for (int i = 0; i < 90; i++) {
            graphics.fillRect(
                    0 + holeX + circleTable[i][0],

                    0 + holeY + circleTable[i][1],

                    holeX + irisRadius,

                    circleTable[i + 1][1] +
                            circleTable[i][1] - 1);
        }

        // In these two loops each strip ends at the circle and starts irisRadius pixels to its
        // left.
        for (int i = 90; i < 180; i++) {
            graphics.fillRect(
                    0 + holeX + circleTable[i][0] - irisRadius,

                    0 + holeY + circleTable[i][1],

                    irisRadius,

                    circleTable[i + 1][1] +
                            circleTable[i][1] - 1);
        }

        for (int i = 180; i < 270; i++) {
            graphics.fillRect(
                    0 + holeX + circleTable[i][0] - irisRadius,

                    0 + holeY + circleTable[i][1],

                    irisRadius,

                    circleTable[i][1] -
                            circleTable[i + 1][1] + 1);
        }
    }

    private void drawLoading(Graphics graphics) {
        ImageCache.resetClip(graphics);

        // Fill the background before the progress bar draws over it.
        graphics.setColor(20, 28, 74);
        graphics.fillRect(0, 0, 128, 150);

        ProgressBar.paint(graphics);
    }

    private void drawStory(Graphics graphics) {
        // Same layout as drawOverlayScreen and drawHelp: board, stars, caption, three text lines
        // with arrows, then the banner on top.
        drawBoard(graphics);
        if (stars != null) {
            ImageCache.resetClip(graphics);
            graphics.setColor(0xff, 0xff, 0xff);
            for (int i = 0; i < stars.length; i++) {
                stars[i].draw(graphics);
            }
        }
        ImageCache.resetClip(graphics);
        TextRenderer.setAlignment(3, 3);
        MessageBanner.drawCaption(graphics, titleText);
        TextRenderer.setAlignment(3, 3);
        drawMenuItems(graphics);
        MessageBanner.paint(graphics);
    }

    private void drawOverlayScreen(Graphics graphics) {
        drawBoard(graphics);
        if (stars != null) {
            ImageCache.resetClip(graphics);
            graphics.setColor(0xff, 0xff, 0xff);
            for (int i = 0; i < stars.length; i++) {
                stars[i].draw(graphics);
            }
        }
        ImageCache.resetClip(graphics);
        TextRenderer.setAlignment(3, 3);
        MessageBanner.drawCaption(graphics, titleText);
        TextRenderer.setAlignment(3, 3);
        drawMenuItems(graphics);
        MessageBanner.paint(graphics);
    }

    private void drawHelp(Graphics graphics) {
        drawBoard(graphics);
        if (stars != null) {
            ImageCache.resetClip(graphics);
            graphics.setColor(0xff, 0xff, 0xff);
            for (int i = 0; i < stars.length; i++) {
                stars[i].draw(graphics);
            }
        }
        ImageCache.resetClip(graphics);
        TextRenderer.setAlignment(3, 3);
        MessageBanner.drawCaption(graphics, titleText);
        TextRenderer.setAlignment(3, 3);
        drawMenuItems(graphics);
        MessageBanner.paint(graphics);
    }

    private void drawCursorArrow(Graphics g) {
        // Resets the clip to the whole 128 by 150 screen before drawing.
        g.setClip(0, 0, 128, 150);
        // Five black rows widening from 1 to 9 px upwards form a downward arrow at the bottom-left
        // corner, and three yellow rows sit one pixel higher inside it; example: with animFrame 2
        // the black tip is at y 146.
        g.setColor(0x00, 0x00, 0x00);
        g.drawLine(5, 150 - animFrame - 2,
                5, 150 - animFrame - 2);
        g.drawLine(4, 149 - animFrame - 2,
                6, 149 - animFrame - 2);
        g.drawLine(3, 148 - animFrame - 2,
                7, 148 - animFrame - 2);
        g.drawLine(2, 147 - animFrame - 2,
                8, 147 - animFrame - 2);
        g.drawLine(1, 146 - animFrame - 2,
                9, 146 - animFrame - 2);
        g.setColor(0xff, 0xff, 0x00);
        g.drawLine(5, 149 - animFrame - 2,
                5, 149 - animFrame - 2);
        g.drawLine(4, 148 - animFrame - 2,
                6, 148 - animFrame - 2);
        g.drawLine(3, 147 - animFrame - 2,
                7, 147 - animFrame - 2);
    }

    /**
     * hintHidden picks between the banner and the bouncing arrow. The remaining time in secondsLeft
     * shows at the top right unless hudHidden is set.
     */
    private void drawHud(Graphics graphics) {
        drawBoard(graphics);
        if (stars != null) {
            ImageCache.resetClip(graphics);
            graphics.setColor(0xFF, 0xFF, 0xFF);
            for (int i = 0; i < stars.length; i++) {
                stars[i].draw(graphics);
            }
        }
        graphics.setColor(0x00);
        if (hintHidden) {
            MessageBanner.paint(graphics);
        } else {
            drawCursorArrow(graphics);
        }
        if (!hudHidden) {
            // The remaining seconds are drawn in red, anchored at the top-right corner of the 128
            // px wide screen.
            graphics.setColor(0xFF0000);
            graphics.drawString("\u5269\u4f59:" + MainMidlet.secondsLeft + "\u79d2", 128, 0,
                    Graphics.TOP | Graphics.RIGHT);
        }
        // paintBanner runs last so the banner lies over everything else on these screens.
        MessageBanner.paintBanner(graphics);
    }

    private void drawWaiting(Graphics graphics) {
        drawHud(graphics);
    }

    private void drawResult(Graphics graphics) {
        drawHud(graphics);
        // Image 23 holds two stacked halves, the top for a win and the bottom for a loss, drawn
        // centred on x 64 at scrollY.
        if (won) {
            ImageCache.drawClipped(graphics, ImageCache.images[23],
                    0, 0, ImageCache.images[23].getWidth(),
                    ImageCache.images[23].getHeight() / 2,
                    64 - ImageCache.images[23].getWidth() / 2,
                    scrollY, 0);
        } else {
            ImageCache.drawClipped(graphics, ImageCache.images[23],
                    0, ImageCache.images[23].getHeight() / 2,
                    ImageCache.images[23].getWidth(),
                    ImageCache.images[23].getHeight() / 2,
                    64 - ImageCache.images[23].getWidth() / 2,
                    scrollY, 0);
        }
        ImageCache.resetClip(graphics);
    }

    /**
     * Rows are 16 px apart, starting at MenuLayout.menuTop. The selected row gets blinkers 6 px
     * outside its frame on both sides, and its frame is highlighted only until confirmed.
     */
    private void drawMenuList(Graphics graphics) {
        // anchorX and anchorY stay 0 and only offset the layout.
        int anchorX = 0;
        int anchorY = 0;
        drawHud(graphics);
        MessageBanner.drawCaptionFramed(graphics, null);

        for (byte i = 0; i < labels.length; i++) {
            // Draw the row's button frame, highlighted for the selected row.
            drawButtonFrame(graphics, i == menuSel && !confirmed,
                    MenuLayout.menuTop +
                            i * 16 -
                            ImageCache.images[19].getHeight() / 4 +
                            anchorY);

            if (i == menuSel) {
                // The left marker, 18 px wide, ends 6 px left of 64 - (width of image 19 + 4) / 2;
                // both markers sit 6 px above the frame's y.
                drawBlinker(graphics,
                        64 -
                                (ImageCache.images[19].getWidth() + 4) / 2 -
                                18 - 6 + anchorX,
                        MenuLayout.menuTop +
                                i * 16 -
                                ImageCache.images[19].getHeight() / 4 + anchorY - 6);

                drawBlinker(graphics,
                        64 +
                                (ImageCache.images[19].getWidth() + 4) / 2 +
                                6 + anchorX,
                        MenuLayout.menuTop +
                                i * 16 -
                                ImageCache.images[19].getHeight() / 4 + anchorY - 6);
            }

            ImageCache.resetClip(graphics);

            // Draw the option label.
            TextRenderer.drawCentered(graphics, labels[i],
                    64 + anchorX,
                    MenuLayout.menuTop +
                            i * 16 - 2 + anchorY);
        }
        MessageBanner.paint(graphics);
    }

    /**
     * Draws a button frame from image 19: left and right caps plus two character-wide middle
     * slices. highlighted true takes the lower half of the image; false takes the upper half.
     */
    private void drawButtonFrame(Graphics graphics, boolean highlighted,
                                 int baseY) {
        int anchorX = 0;
        if (highlighted) {
            // 2 * getCharWidth() / 2 is one character width. Example with a 40 px image and 12 px
            // characters: left cap (source 0 to 22) at x 30, middle slices (source 14 to 26) at 52
            // and 64, right cap (source 18 to 40) at 76, a frame from 30 to 98 centred on 64.
            ImageCache.drawClipped(graphics, ImageCache.images[19],
                    0, ImageCache.images[19].getHeight() / 2,
                    ImageCache.images[19].getWidth() / 2 + 2,
                    ImageCache.images[19].getHeight() / 2,
                    64 - 2 *
                            TextRenderer.getCharWidth() / 2 -
                            ImageCache.images[19].getWidth() / 2 -
                            2 + anchorX, baseY, 0);

            ImageCache.drawClipped(graphics, ImageCache.images[19],
                    ImageCache.images[19].getWidth() / 2 - 2,
                    ImageCache.images[19].getHeight() / 2,
                    ImageCache.images[19].getWidth() / 2 + 2,
                    ImageCache.images[19].getHeight() / 2,
                    64 + 2 *
                            TextRenderer.getCharWidth() / 2 + anchorX, baseY,
                    0);

            for (int i = 0; i < 2; i++) {
                ImageCache.drawClipped(graphics, ImageCache.images[19],
                        ImageCache.images[19].getWidth() / 2 -
                                TextRenderer.getCharWidth() / 2,
                        ImageCache.images[19].getHeight() / 2,
                        TextRenderer.getCharWidth(),
                        ImageCache.images[19].getHeight() / 2,
                        64 - 2 *
                                TextRenderer.getCharWidth() / 2 +
                                i * TextRenderer.getCharWidth() + anchorX,
                        baseY,
                        0);
            }
        } else {
            // The plain frame uses the same geometry with source y 0.
            ImageCache.drawClipped(graphics, ImageCache.images[19],
                    0, 0,
                    ImageCache.images[19].getWidth() / 2 + 2,
                    ImageCache.images[19].getHeight() / 2,
                    64 - 2 *
                            TextRenderer.getCharWidth() / 2 -
                            ImageCache.images[19].getWidth() / 2 -
                            2 + anchorX, baseY, 0);

            ImageCache.drawClipped(graphics, ImageCache.images[19],
                    ImageCache.images[19].getWidth() / 2 - 2, 0,
                    ImageCache.images[19].getWidth() / 2 + 2,
                    ImageCache.images[19].getHeight() / 2,
                    64 + 2 *
                            TextRenderer.getCharWidth() / 2 + anchorX, baseY,
                    0);

            for (int i = 0; i < 2; i++) {
                ImageCache.drawClipped(graphics, ImageCache.images[19],
                        ImageCache.images[19].getWidth() / 2 -
                                TextRenderer.getCharWidth() / 2, 0,
                        TextRenderer.getCharWidth(),
                        ImageCache.images[19].getHeight() / 2,
                        64 - 2 *
                                TextRenderer.getCharWidth() / 2 +
                                i * TextRenderer.getCharWidth() + anchorX, baseY,
                        0);
            }
        }
    }

    private void drawConfirm(Graphics graphics) {
        ImageCache.resetClip(graphics);
        drawHud(graphics);
        // The frame at y 22 always uses the plain half of image 19.
        drawButtonFrame(graphics, false, 22);
        ImageCache.resetClip(graphics);
        // Anchor 17 is HCENTER | TOP, so image 21 is centred on x 64 with its top at y 36.
        graphics.drawImage(ImageCache.images[21],
                64, 36, 17);

        // Select the question based on which menu entry was chosen.
        switch (choice) {
            case 0:
                TextRenderer.drawCentered(graphics,
                        TextResources.menuTexts[host.language][38],
                        64, 30);
                break;
            case 1:
                TextRenderer.drawCentered(graphics,
                        TextResources.menuTexts[host.language][37],
                        64, 30);
                break;
            case 2:
                TextRenderer.drawCentered(graphics,
                        TextResources.menuTexts[host.language][22],
                        64, 30);
                break;
        }

        // Draw the prompt below the caption.
        TextRenderer.drawCentered(graphics, TextResources.menuTexts[host.language][1],
                64, 75);
    }

    public final void drawMenuItems(Graphics graphics) {
        if (blinkOn) {
            // The up arrow, frame 1 of the four frames across image 20, shows once the text has
            // been paged down.
            if (menuScroll != 0) {
                ImageCache.drawClipped(graphics, ImageCache.images[20],
                        1 * (ImageCache.images[20].getWidth() / 4), 0,
                        ImageCache.images[20].getWidth() / 4,
                        ImageCache.images[20].getHeight(),
                        64 -
                                ImageCache.images[20].getWidth() / 8,
                        50 -
                                ImageCache.images[20].getHeight() -
                                6,
                        0);
            }
            // The down arrow, frame 0, shows while lines remain below the three visible ones;
            // example: with 8 lines it shows at menuScroll 0 and 3 but not 6.
            if (menuScroll < menuItems.length - 3) {
                int anchorY = (TextRenderer.getLineHeight() - 2) * 3;
                ImageCache.drawClipped(graphics, ImageCache.images[20],
                        0 * (ImageCache.images[20].getWidth() / 4), 0,
                        ImageCache.images[20].getWidth() / 4,
                        ImageCache.images[20].getHeight(),
                        64 -
                                ImageCache.images[20].getWidth() / 8,
                        46 + anchorY + 11, 0);
            }
        }
        ImageCache.resetClip(graphics);

        graphics.setColor(0x00);

        // Up to three lines from menuScroll, lineHeight + 1 apart from y 53; the last page may
        // draw fewer.
        for (int i = menuScroll; i < menuItems.length &&
                i < menuScroll + 3; i++) {
            TextRenderer.drawCentered(graphics, menuItems[i],
                    64,
                    53 + (i - menuScroll) *
                            (TextRenderer.getLineHeight() + 3 - 2));
        }
    }

    /**
     * Seconds for the level, kept in MainMidlet.secondsLeft: 60 for level 1, 180 for levels 2-3, 300 for
     * 4-6, 480 for 7-10 and 600 for 11-22. Any other level keeps the previous value.
     */
    public static final void updateTimeLimit() {
        if (LevelMap.currentLevel == 1) {
            MainMidlet.secondsLeft = 60;
        } else if (LevelMap.currentLevel >= 2 && LevelMap.currentLevel <= 3) {
            MainMidlet.secondsLeft = 180;
        } else if (LevelMap.currentLevel >= 4 && LevelMap.currentLevel <= 6) {
            MainMidlet.secondsLeft = 300;
        } else if (LevelMap.currentLevel >= 7 && LevelMap.currentLevel <= 10) {
            MainMidlet.secondsLeft = 480;
        } else if (LevelMap.currentLevel >= 11 && LevelMap.currentLevel <= 22) {
            MainMidlet.secondsLeft = 600;
        }
    }

    /**
     * @return false once the state has been set to -1, true otherwise
     */
    public final boolean runFrame() {
        try {
            while (true) {
                // frameStart was taken at the end of the previous pass and lastTickTime at its
                // start, so this is that pass's full length including its sleep; the first pass
                // gives 0.
                frameDelta = frameStart - lastTickTime;

                lastTickTime = System.currentTimeMillis();

                // Example: a 60 ms pass takes scoreTimer from 30 to -30; the block below then
                // takes a second off in play and leaves 970.
                scoreTimer -= frameDelta;

                // Clamp the timer accumulator after long pauses.
                if (scoreTimer > 1000) {
                    scoreTimer = 1000;
                }

                // Apply one countdown tick when the accumulator reaches the 1 second boundary.
                if (scoreTimer < 0) {
                    // Reduce the remaining run time once per elapsed second.
                    if (currentState == 1 && MainMidlet.secondsLeft < 36000) {
                        // Only the play state (1) uses up time. With 50 ms passes the accumulator
                        // crosses zero about every 20 passes, and each crossing takes one second
                        // off MainMidlet.secondsLeft.
                        MainMidlet.secondsLeft--;
                    }

                    // Keep any leftover milliseconds for the next tick.
                    scoreTimer += 1000;

                    // Clamp the accumulator again after the countdown update.
                    if (scoreTimer < 0) {
                        // Only a pass longer than a second leaves it negative here, and it
                        // restarts at a full second, so a 2.5 s pass takes off just one second.
                        scoreTimer = 1000;
                    }
                }

                // While the host shows its pause menu, input and state ticks are skipped and only
                // a repaint is requested.
                if (host.inPauseMenu) {
                    host.requestRepaint();
                    return true;
                }

                // Only one of the two queued inputs is handled per pass, and both use the last
                // key. A select goes to dispatchPressAction, a back to dispatchReleaseAction.
                if (host.consumeSelect()) {
                    dispatchPressAction(host.lastKey);
                    host.requestRepaint();
                } else if (host.consumeBack()) {
                    dispatchReleaseAction(host.lastKey);
                    host.requestRepaint();
                }

                // Requests from handlers or the previous tick are applied before this pass's tick.
                if (nextState != -2) {
                    switchState();
                }
                switch (currentState) {
                    case -1:
                        // Reached after a handler requested -1; returning false ends the loop.
                        ImageCache.reloadImages();
                        return false;
                    case 0:
                        tickLoading();
                        break;
                    case 1:
                        // Clearing ready stops later loads from loading the sprite image sets
                        // again.
                        ready = false;
                        // Re-sorts the draw list before actors move in tickPlay.
                        sortSprites();
                        tickPlay();
                        break;
                    case 2:
                        tickWaiting();
                        break;
                    case 3:
                        tickResult();
                        break;
                    case 4:
                        tickMenu();
                        break;
                    case 5:
                        tickConfirm();
                        break;
                    case 6:
                        tickIris();
                        break;
                    case 7:
                        blinkStoryArrows();
                        break;
                    case 8:
                        // State 8 stops the music, restores the board saved by the last push,
                        // resets the banner and the result image position, and returns to play.
                        if (host.audioPlayer != null) {
                            host.audioPlayer.stop();
                        }
                        restoreBoard();
                        MessageBanner.setTexts(TextResources.menuTexts[host.language][13],
                                TextResources.menuTexts[host.language][3]);
                        MessageBanner.showBanner(TextResources.menuTexts[host.language][11]);
                        scrollY = -ImageCache.images[23].getHeight() / 2;
                        requestState(1);
                        break;
                    case 9:
                        tickStageCounter();
                        break;
                    case 10:
                        blinkHelpArrows();
                        break;
                }

                // Only a pass shorter than frameInterval sleeps; example: a play pass of 20 ms
                // sleeps the remaining 30 ms.
                try {
                    // Pause briefly so the loop does not consume the whole cpu
                    if (System.currentTimeMillis() - lastTickTime < frameInterval) {
                        // States 0, 7, 9 and 10 wait a fixed 300 ms.
                        if (currentState == 0 || currentState == 7 ||
                                currentState == 9 || currentState == 10) {
                            // Loading and text states sleep a fixed 300 ms instead of the
                            // remainder.
                            Thread.sleep(300L);
                        } else {
                            Thread.sleep(frameInterval -
                                    (System.currentTimeMillis() - lastTickTime));
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }

                // Marks the end of the pass for the next frameDelta.
                frameStart = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the loop returns true, the same value as a pause-menu pass.
            return true;
        }
    }

    private void tickLoading() {
        // Once all six steps have run, moves on to the iris opening in state 6.
        if (loadStep > 5) {
            requestState(6);
            return;
        }

        buildStage(loadStep);
        // buildStage has already advanced loadStep, so progress is 20 per completed step: step 0
        // gives 20 and step 4 gives 100.
        ProgressBar.setProgress(loadStep * (100 / 5));

        if (loadStep == 5) {
            ProgressBar.setProgress(100);
        }

        host.requestRepaint();
    }

    public final void tickIris() {
        // Actors and stars keep animating while the iris opens.
        growIris();
        updateSprites();
        host.requestRepaint();

        // Example: irisRadius goes 10, 20, up to 190 on the 19th pass, which passes 187 and opens
        // help state 10, where key -22 starts play.
        if (irisRadius >= 187) {
            requestState(10);
        }
    }

    private void blinkStoryArrows() {
        blinkOn = !blinkOn;
        host.requestRepaint();
    }

    private void tickStageCounter() {
        // Runs every pass of state 9 and polls the Challenge flags, which handleChoiceKey starts
        // and other code sets.
        blinkOn = !blinkOn;
        // While a challenge runs, the lines switch to the in-progress text and the banner texts
        // are cleared.
        if (Challenge.busy) {
            menuItems = TextResources.helpTexts[3];
            MessageBanner.setTexts("", "");
        }
        if (Challenge.sendOk) {
            Challenge.busy = true;

            // A success is shown after 10 passes of this state and a failure after 5.
            Challenge.okTicks++;
            if (Challenge.okTicks >= 10) {
                menuItems = TextResources.helpTexts[4];
                MessageBanner.setTexts(TextResources.menuTexts[host.language][9], "");
                // A mode 1 success on board 3 sets MainMidlet.awardPending.
                if (Challenge.mode == 1 &&
                        Progress.getBoard() == 3) {
                    MainMidlet.awardPending = true;
                }
                Challenge.busy = false;
                Challenge.succeeded = true;
                Challenge.sendOk = false;
                Challenge.okTicks = 0;
            }
        }
        if (Challenge.sendError) {
            Challenge.busy = true;
            Challenge.errorTicks++;
            if (Challenge.errorTicks >= 5) {
                menuItems = TextResources.helpTexts[5];
                MessageBanner.setTexts(TextResources.menuTexts[host.language][9], "");
                if (Challenge.mode == 3) {
                    // A mode 3 failure takes back the seconds that enterStageResult added to the
                    // points.
                    MainMidlet.points -= MainMidlet.secondsLeft;
                }
                Challenge.busy = false;
                Challenge.failed = true;
                Challenge.sendError = false;
                Challenge.errorTicks = 0;
            }
        }
        host.requestRepaint();
        // Back and select are turned back into host flags, so runFrame hands them to the dispatch
        // methods on the next pass; confirmed is cleared only when neither was pending.
        if (host.consumeBack()) {
            host.flagBackPressed();
            return;
        }
        if (host.consumeSelect()) {
            host.flagSelectPressed();
            return;
        }
        confirmed = false;
    }

    private void blinkHelpArrows() {
        blinkOn = !blinkOn;
        host.requestRepaint();
    }

    private void tickPlay() {
        // At zero seconds the walker is stopped and the result state requested; won stays as it
        // was, and the rest of this pass still runs.
        if (MainMidlet.secondsLeft <= 0) {
            MainMidlet.secondsLeft = 0;
            walker.requestStop();
            confirmed = false;
            holdKey = 0;
            MessageBanner.clearBannerShift();
            requestState(3);
        }

        // Example: every 250 ms animFrame steps 0, 1, 2, 0.
        if (System.currentTimeMillis() - lastFrameTime >= 250L) {
            lastFrameTime = System.currentTimeMillis();

            animFrame++;
            if (animFrame >= 3) {
                animFrame = 0;
            }
        }

        // Keep the previous and current tick times.
        tickTimes[0] = tickTimes[1];

        tickTimes[1] = System.currentTimeMillis();

        if (holdKey != 0) {
            // Accumulate hold time before auto-repeating the same turn.
            holdTime += tickTimes[1] - tickTimes[0];

            // Repeat the held move every 250 ms.
            if (holdTime >= 250L) {
                // Example: holdKey 4 with 15 ms passes calls turnRight again after about 17
                // passes, then the count starts over.
                holdTime = 0;

                // Replay the last queued direction to emulate hold-to-move.
                switch (holdKey) {
                    case 1:
                        walker.turnUp();
                        break;
                    case 2:
                        walker.turnDown();
                        break;
                    case 3:
                        walker.turnLeft();
                        break;
                    case 4:
                        walker.turnRight();
                        break;
                }
            }
        }

        // Walker and actors move once per pass, before the repaint.
        updateSprites();

        // Ask the canvas to repaint the current animation frame.
        host.requestRepaint();

        // Once a piece starts moving after the key press, switch to state 2.
        if (pushPressed && anyPieceActive()) {
            // pushPressed is set by key 1 in handleBoardKey. State 2 then waits, taking no input,
            // until the actors stop.
            pushPressed = false;

            requestState(2);
        }
    }

    /**
     * Wait states, no user input accepted
     */
    private void tickWaiting() {
        updateSprites();
        host.requestRepaint();

        // The result follows once no actor walks and the walker stands; whether it is a win is
        // left to won.
        if (!anyPieceActive() && isWalkerStanding()) {
            requestState(3);
        }
    }

    private void tickResult() {
        updateSprites();
        // Example: an image 40 px high starts at -20 and reaches 40 after 6 passes of +10, which
        // passes 37.
        if (scrollY < 37) {
            // Keep sliding the result banner downward until it enters the viewport.
            scrollY += 0xA;
        } else if (!resultShown) {
            // Prepare the caption content once the result banner reaches position.
            if (won) {
                MessageBanner.setTexts("", TextResources.menuTexts[host.language][16]);
            } else {
                MessageBanner.setTexts(TextResources.menuTexts[host.language][19],
                        TextResources.menuTexts[host.language][15]);
            }
            MessageBanner.setHidden(false);
            resultShown = true;
        } else if (resultDismissed) {
            // A win goes to state 9 in mode 3, whose screen adds the remaining seconds to the
            // points; a loss frees the level and loads the board Progress names again through
            // state 0.
            if (won) {
                Challenge.mode = 3;
                requestState(9);
            } else {
                releaseLevel();
                requestState(0);
            }
            MessageBanner.setHidden(false);
            resultDismissed = false;

            // Returns without a repaint; the state change requests one.
            return;
        }
        host.requestRepaint();
    }

    private void tickMenu() {
        // Track the previous timestamp before taking the next one

        tickTimes[0] = tickTimes[1];

        tickTimes[1] = System.currentTimeMillis();

        // Accumulate elapsed time

        tickTimes[2] += tickTimes[1] - tickTimes[0];

        if (tickTimes[2] >= 150) {
            tickTimes[2] = 0;

            host.requestRepaint();

            host.wakeGameLoop();

            // Count down the flash frames every 150 ms
            if (flashFrames > 0) {
                flashFrames--;
            }

            // Input is forwarded only on the beat.
            if (host.consumeBack()) {
                host.flagBackPressed();
            } else if (host.consumeSelect()) {
                host.flagSelectPressed();
            }
        }
    }

    private void tickConfirm() {
        host.requestRepaint();
        host.wakeGameLoop();

        // Back and select go back to the host flags for runFrame's dispatch on the next pass.
        if (host.consumeBack()) {
            host.flagBackPressed();
        } else if (host.consumeSelect()) {
            host.flagSelectPressed();
        }
    }

    public final void updateSprites() {
        if (stars != null) {
            for (int i = 0; i < stars.length; i++) {
                stars[i].step();
            }
        }

        // The walker moves first, so each actor's tryStartRest sees its new cell.
        walker.update();

        for (int i = 0; i < pieceCount; i++) {
            pieces[i].tryStartRest(walker.x, walker.y, pieces.length);
            pieces[i].update();
        }
    }

    public final void resetInput() {
        host.locked = false;
        pushPressed = false;
    }

    public final void growIris() {
        irisRadius += 0xA;
    }

    public final void buildStage(int stage) {
        // Sprite sets load in stages 0 to 3 only while ready is true, that is while the first
        // level loads.
        if (ready) {
            preloadSprites(stage);
        }

        switch (stage) {
            case 0: {
                // Board images: 13 + index is the background and 16 + index the tile sheet.
                spriteIndex = Progress.getBoardIndex();
                ImageCache.retain(13 + spriteIndex);
                ImageCache.loadImages();
                backGraphics.setClip(0, 0,
                        128, 150);

                // One more retain and load when the first attempt left the image null.
                if (ImageCache.images[13 + spriteIndex] == null) {
                    ImageCache.retain(13 + spriteIndex);
                    ImageCache.loadImages();
                }

                backGraphics.drawImage(
                        ImageCache.images[13 + spriteIndex],
                        0, 0, 20);
                // Makes enterPlay start the intro tune for a freshly loaded level.
                musicPending = true;
                scrollY = -1;
                loadStep++;
                return;
            }
            case 1: {
                tileGrid = new byte[121];
                pieceGrid = new byte[121];

                // Copies the level data so grid writes during play leave MapData and LevelData as
                // loaded, which restoreBoard relies on for tiles.
                for (int i = 0; i < 121; i++) {
                    tileGrid[i] =
                            MapData.tiles[Progress.getLevelIndex()][Progress.getBoardIndex()][i];
                    pieceGrid[i] =
                            LevelData.pieceData[Progress.getLevelIndex()][Progress.getBoardIndex()][i];
                }

                loadStep++;
                return;
            }
            case 2: {
                pieceCount = 0;
                slotCount = 0;

                // Example: a row holding kinds 1, 2, 6 and 9 adds 0 + 1 + 2 + 1 = 4 to pieceCount
                // and 3 to slotCount, since only the kind 9 cell is left out there.
                for (byte row = 0; row < 11; row++) {
                    for (byte col = 0; col < 11; col++) {
                        if (pieceGrid[row * 11 + col] == 6) {
                            pieceCount += 2;
                        } else if (pieceGrid[row * 11 + col] != 0 &&
                                pieceGrid[row * 11 + col] != 1) {
                            pieceCount++;
                        }

                        if (pieceGrid[row * 11 + col] != 0 &&
                                pieceGrid[row * 11 + col] != 3 &&
                                pieceGrid[row * 11 + col] != 9) {
                            slotCount++;
                        }
                    }
                }

                pieces = new Actor[pieceCount];
                pieceIndex = 0;
                // The walker is created here and placed later when placePiece meets kind 1.
                walker = new Walker(this);
                loadStep++;
                return;
            }
            case 3: {
                // Paint the board tiles onto the background.
                ImageCache.retain(16 + spriteIndex);
                ImageCache.loadImages();

                TileRenderer.setSheet(ImageCache.images[16 + spriteIndex]);
                ImageCache.resetClip(backGraphics);

                // Tiles go into the back buffer with the same -2 and 22 offsets that digCell and
                // restoreBoard pass.
                for (byte row = 0; row < 11; row++) {
                    for (byte col = 0; col < 11; col++) {
                        TileRenderer.drawTile(backGraphics,
                                tileGrid[row * 11 + col],
                                col, row, -2, 22);
                    }
                }

                ImageCache.resetClip(backGraphics);
                loadStep++;
                return;
            }
            case 4: {
                // Placement is split over two passes, rows 0 to 4 then 5 to 10, with the slot
                // counter reset before the first.
                pieceIndex = 0;

                for (byte row = 0; row < 5; row++) {
                    for (byte col = 0; col < 11; col++) {
                        placePiece(col, row);
                    }
                }

                loadStep++;
                return;
            }
            case 5: {
                for (byte row = 5; row < 11; row++) {
                    for (byte col = 0; col < 11; col++) {
                        placePiece(col, row);
                    }
                }

                loadStep++;
                return;
            }
        }
    }


    public final void releaseLevel() {
        // Drops every per-level array and the walker so the collector can reclaim them;
        // savedPieceGrid is kept and reused by backupBoard.
        stars = null;
        sparks = null;
        tileGrid = null;
        pieceGrid = null;

        pieces = null;
        walker = null;
        System.gc();

        // Reset the victory latch for the next level load
        won = false;
    }

    public final void cancelInput() {
        // Does nothing while no walker exists, such as before build step 2 or after releaseLevel.
        if (walker == null) {
            return;
        }

        // In play, stops the walker and any repeat; in the menu, undoes a confirmation that has
        // not yet acted.
        if (currentState == 1) {
            walker.requestStop();
            confirmed = false;
            holdKey = 0;
            MessageBanner.clearBannerShift();
        } else if (currentState == 4) {
            confirmed = false;
            host.wakeGameLoop();
            holdKey = 0;
        }
    }

    public final void dispatchKeyDown(int keyCode) {
        // Key presses reach only states 1, 4, 7, 9 and 10; the others ignore them.
        switch (currentState) {
            case 1:
                handleGameKey(keyCode);
                break;
            case 4:
                handleMenuKey(keyCode);
                break;
            case 7:
                handleStoryKeyDown(keyCode);
                break;
            case 9:
                handleFailKey(keyCode);
                break;
            case 10:
                handleHelpKeyDown(keyCode);
                break;
        }
    }

    private void dispatchPressAction(int keyCode) {
        // Called from runFrame when a select flag was raised, with host.lastKey; in play it ends
        // any direction repeat.
        switch (currentState) {
            case 1:
                stopKeyRepeat(keyCode);
                break;
            case 4:
                break;
            case 7:
                pageStoryText(keyCode);
                break;
            case 9:
                handleWinKey(keyCode);
                break;
            case 10:
                pageHelpText(keyCode);
                break;
        }
    }

    /**
     * Movement keys in play (state 1). Keys -22 and -21 are ignored. While a direction is held
     * (holdKey != 0) every key is ignored until stopKeyRepeat clears it.
     */
    public final void handleGameKey(int keyCode) {
        if (keyCode != -22 && keyCode != -21) {
            if (holdKey != 0) {
                return;
            }

            // Decode the current key into the matching direction command
            int action = 0;
            try {
                action = host.getGameAction(keyCode);
            } catch (IllegalArgumentException ignore) {
            }

            if (keyCode != 53 && action != Canvas.FIRE) {
                // Number keys 2, 4, 6, 8 and the game actions UP, LEFT, RIGHT, DOWN share one
                // mapping: 2/UP calls turnUp, 4/LEFT turnLeft, 6/RIGHT turnRight and 8/DOWN
                // turnDown. holdKey records the call for tickPlay to repeat. Keys 1 and 3 leave
                // holdKey unchanged.
                switch (keyCode) {
                    case 49:
                    case 51:
                        break;
                    case 50:
                        holdKey = 1;
                        walker.turnUp();
                        break;
                    case 52:
                        holdKey = 3;
                        walker.turnLeft();
                        break;
                    case 54:
                        holdKey = 4;
                        walker.turnRight();
                        break;
                    case 56:
                        holdKey = 2;
                        walker.turnDown();
                        break;
                    default:
                        switch (action) {
                            case Canvas.UP:
                                holdKey = 1;
                                walker.turnUp();
                                break;
                            case Canvas.LEFT:
                                holdKey = 3;
                                walker.turnLeft();
                                break;
                            case Canvas.RIGHT:
                                holdKey = 4;
                                walker.turnRight();
                                break;
                            case Canvas.DOWN:
                                holdKey = 2;
                                walker.turnDown();
                                break;
                        }
                        break;
                }
                // Restarts the repeat timer so the first repeat comes a full 250 ms after the
                // press.
                holdTime = 0;
                tickTimes[1] = System.currentTimeMillis();
                return;
            }

            // Key 5 or FIRE: a standing walker raises the select flag, which runFrame passes to
            // stopKeyRepeat.
            if (walker.isStanding()) {
                host.flagSelectPressed();
            }
        }
    }

    public final void stopKeyRepeat(int keyCode) {
        host.requestRepaint();
        holdKey = 0;
        holdTime = 0;
        tickTimes[1] = System.currentTimeMillis();
    }

    private void handleStoryKeyDown(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // Only 2, 8, UP and DOWN raise the select flag, and runFrame then calls pageStoryText with
        // host.lastKey.
        if (keyCode != 50 && keyCode != 56 &&
            action != Canvas.UP && action != Canvas.DOWN) {
            return;
        }

        host.flagSelectPressed();
    }

    private void pageStoryText(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }
        // Anything other than 2 or UP pages down; example with 8 lines: menuScroll goes 0, 3, 6
        // and stops, since 6 is not below 5.
        if (keyCode == 50 || action == Canvas.UP) {
            scrollDir = -1;
        } else {
            scrollDir = 1;
        }

        if (scrollDir == -1 && menuScroll > 0) {
            menuScroll -= 3;
        } else if (scrollDir == 1 && menuScroll < menuItems.length - 3) {
            menuScroll += 3;
        } else {
            // A page that cannot move leaves scrollDir 0.
            scrollDir = 0;
        }
    }

    private void handleFailKey(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // In state 9, -22, 2, 8, UP and DOWN raise select, which reaches handleWinKey through
        // runFrame.
        if (!(keyCode == -22 || keyCode == 50 ||
                keyCode == 56 ||
                action == Canvas.UP || action == Canvas.DOWN)) {
            return;
        }

        host.flagSelectPressed();
    }

    private void handleWinKey(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // Unlike pageStoryText, a key that is neither up nor down keeps the last scrollDir, so -22
        // repeats the previous page direction; after a page that could not move scrollDir is 0 and
        // nothing moves.
        if (keyCode == 50 || action == Canvas.UP) {
            scrollDir = -1;
        } else if (keyCode == 56 || action == Canvas.DOWN) {
            scrollDir = 1;
        }

        if (scrollDir == -1 && menuScroll > 0) {
            menuScroll -= 3;
        } else if (scrollDir == 1 && menuScroll < menuItems.length - 3) {
            menuScroll += 3;
        } else {
            scrollDir = 0;
        }
    }

    private void handleHelpKeyDown(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // Only 2, 8, UP and DOWN raise select, which runFrame hands to pageHelpText.
        if (!(keyCode == 50 || keyCode == 56 ||
                action == Canvas.UP || action == Canvas.DOWN)) {
            return;
        }

        host.flagSelectPressed();
    }

    private void pageHelpText(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // Same paging as pageStoryText, over the help lines.
        if (keyCode == 50 || action == Canvas.UP) {
            scrollDir = -1;
        } else {
            scrollDir = 1;
        }

        if (scrollDir == -1 && menuScroll > 0) {
            menuScroll -= 3;
        } else if (scrollDir == 1 && menuScroll < menuItems.length - 3) {
            menuScroll += 3;
        } else {
            scrollDir = 0;
        }
    }

    public final void handleMenuKey(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // -22, 5 and FIRE confirm the current row once; the action itself waits for the key
        // release, which raises back and reaches handleMenuSelect.
        if (keyCode == -22) {
            if (!confirmed) {
                confirmed = true;
                flashFrames = 4;
                host.wakeGameLoop();
            }
            return;
        }

        switch (keyCode) {
            case 50:
                if (!confirmed) {
                    // Example: moving up from row 0 gives (0 + 5 - 1) % 5 = 4, the last row.
                    menuSel = (byte) ((menuSel + labels.length - 1) % labels.length);
                }
                // Moves are ignored once confirmed, but the marker still flashes again.
                flashFrames = 4;
                host.wakeGameLoop();
                return;
            case 53:
                if (!confirmed) {
                    confirmed = true;
                    flashFrames = 4;
                    host.wakeGameLoop();
                    return;
                }
                // 5 while already confirmed falls out of the switch and does nothing.
                break;
            case 56:
                if (!confirmed) {
                    menuSel = (byte) ((menuSel + 1) % labels.length);
                }
                flashFrames = 4;
                host.wakeGameLoop();
                return;
            default:
                switch (action) {
                    case Canvas.UP:
                        if (!confirmed) {
                            menuSel = (byte) ((menuSel + labels.length - 1) % labels.length);
                        }
                        flashFrames = 4;
                        host.wakeGameLoop();
                        return;
                    case Canvas.DOWN:
                        if (!confirmed) {
                            menuSel = (byte) ((menuSel + 1) % labels.length);
                        }
                        flashFrames = 4;
                        host.wakeGameLoop();
                        return;
                    case Canvas.FIRE:
                        if (!confirmed) {
                            confirmed = true;
                            flashFrames = 4;
                            host.wakeGameLoop();
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    public final void dispatchKeyUp(int keyCode) {
        // Key releases are routed by state; states 0, 2, 6 and 8 take none.
        switch (currentState) {
            case 1:
                handleBoardKey(keyCode);
                return;
            case 3:
                handleResultKeyUp(keyCode);
                return;
            case 4:
                handleMenuKeyUp(keyCode);
                return;
            case 5:
                handleConfirmKeyUp(keyCode);
                return;
            case 7:
                handleStoryKeyUp(keyCode);
                return;
            case 9:
                handleStoreKey(keyCode);
                return;
            case 10:
                handleHelpKeyUp(keyCode);
                return;
            default:
                return;
        }
    }

    public final void dispatchReleaseAction(int keyCode) {
        // Called from runFrame when a back flag was raised, with host.lastKey; states 3 and 7
        // ignore it, and state 9 runs the challenge handler.
        switch (currentState) {
            case 1:
                handlePlayAction(keyCode);
                return;
            case 3:
                return;
            case 4:
                handleMenuAction(keyCode);
                return;
            case 5:
                handleEndKey(keyCode);
                return;
            case 7:
                return;
            case 9:
                handleChoiceKey(keyCode);
                return;
        }
    }

    private void handleStoryKeyUp(int keyCode) {
        // -21 returns to the menu; exitStory then releases images 21 and 20.
        if (!(keyCode == -21)) {
            return;
        }
        requestState(4);
    }

    private void handleStoreKey(int keyCode) {
        // -21 acts only while no challenge is running or finished.
        if (keyCode == -21 &&
                !Challenge.succeeded && !Challenge.failed &&
                !Challenge.busy) {
            if (Challenge.mode == 1) {
                // Mode 1 came from key # in play and simply resumes it.
                requestState(1);
                return;
            } else if (Challenge.mode == 3) {
                MainMidlet.points -= MainMidlet.secondsLeft;

                // The level and its two board images are released before loading the next board or
                // leaving.
                releaseLevel();

                TileRenderer.setSheet(null);

                ImageCache.release(16 + spriteIndex);

                ImageCache.release(13 + spriteIndex);

                if (keepFlag) {
                    requestState(0);
                    return;
                } else {
                    host.pendingScreen = 3;

                    requestState(-1);

                    return;
                }
            }
        } else if (keyCode == -22) {
            // -22 raises the back flag, which runFrame hands to handleChoiceKey.
            host.flagBackPressed();
        }
    }

    private void handleHelpKeyUp(int keyCode) {
        if (keyCode == -22) {
            requestState(1);
        }
    }

    private void handleChoiceKey(int keyCode) {
        // The first back action starts a challenge; later ones act only after tickStageCounter has
        // set succeeded or failed.
        if (Challenge.succeeded || Challenge.failed ||
                Challenge.busy) {

        } else {
            confirmed = false;
            // busy is set at once so a second press cannot start another challenge.
            Challenge.start();
            Challenge.busy = true;
            menuScroll = 0;
        }

        if (Challenge.succeeded) {
            if (Challenge.mode == 1) {
                // A mode 1 success counts as a win, and the result screen then brings the player
                // back here in mode 3; the mode is set to 0 right after, so the next check finds
                // mode 0.
                markWon();
                requestState(3);
                Challenge.mode = 0;
            }
            if (Challenge.mode == 3) {
                releaseLevel();

                TileRenderer.setSheet(null);

                ImageCache.release(16 + spriteIndex);

                ImageCache.release(13 + spriteIndex);

                if (keepFlag) {
                    requestState(0);
                } else {
                    host.pendingScreen = 3;

                    requestState(-1);
                }

                Challenge.mode = 0;
            }

            Challenge.succeeded = false;
        }

        if (Challenge.failed) {
            // A mode 1 failure returns to play; a mode 3 failure ends the board like a success,
            // the bonus already taken back by tickStageCounter.
            if (Challenge.mode == 1) {

                requestState(1);
            }
            if (Challenge.mode == 3) {
                releaseLevel();

                TileRenderer.setSheet(null);

                ImageCache.release(16 + spriteIndex);

                ImageCache.release(13 + spriteIndex);

                if (keepFlag) {
                    requestState(0);
                } else {
                    host.pendingScreen = 3;

                    requestState(-1);
                }
            }

            Challenge.failed = false;
        }
    }

    private void handleBoardKey(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        // Key 1 starts a push only when the walker carries nothing, is idle and stands.
        // pushPressed is set even when nothing started.
        if (keyCode == 49) {
            if (!isCarrying() && !walker.isClimbing() && walker.isStanding()) {
                startPush();
            }
            pushPressed = true;
            return;
        }

        // # opens the challenge screen in mode 1 from play.
        if (keyCode == 35) {
            Challenge.mode = 1;
            requestState(9);
            return;
        }

        if (keyCode != -22 && keyCode != -21 && keyCode != 53 && action != Canvas.FIRE) {
            // Debug keys: 3 wins the level, 9 wins and jumps ahead
            if (host.cheatEnabled) {
                if (keyCode == 51) {
                    markWon();
                    requestState(3);
                    return;
                }
                if (keyCode == 57) {
                    markWon();
                    Progress.setBoard((byte) 2);
                    Progress.setLevel((byte) 16);
                    requestState(3);
                    return;
                }
            }

            // Releasing a number direction key stops the walker and then clears holdKey; releasing
            // an UP, LEFT, RIGHT or DOWN action does the same, and any other key only clears
            // holdKey.
            switch (keyCode) {
                case 50:
                case 52:
                case 54:
                case 56:
                    walker.requestStop();
                    break;
                default:
                    switch (action) {
                        case Canvas.UP:
                        case Canvas.LEFT:
                        case Canvas.RIGHT:
                        case Canvas.DOWN:
                            walker.requestStop();
                            holdKey = 0;
                            return;
                        default:
                            holdKey = 0;
                            return;
                    }
            }
            holdKey = 0;
            return;
        }

        // -22, -21, 5 and FIRE raise the back flag when the walker stands, and runFrame hands it
        // to handlePlayAction; menuSel resets so the menu opens at its first row.
        if (walker.isStanding()) {
            host.flagBackPressed();
        }
        menuSel = 0;
    }

    /**
     * In play, a released -22, 5 or FIRE calls liftOrDrop. -21 refreshes the sound label and
     * opens the menu at its first entry.
     */
    private void handlePlayAction(int keyCode) {
        // Decode the current key through the built in game action table

        int action = 0;

        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        if (keyCode == -22) {
            liftOrDrop();
            return;
        }

        switch (keyCode) {
            case -21:
                MessageBanner.clearBannerShift();
                host.requestRepaint();
                if (host.soundEnabled) {
                    labels[3] = new StringBuffer(String.valueOf(
                            TextResources.menuTexts[host.language][23])).append(TextResources.menuTexts[host.language][24])
                            .toString();
                } else {
                    labels[3] = new StringBuffer(String.valueOf(
                            TextResources.menuTexts[host.language][23])).append(TextResources.menuTexts[host.language][25])
                            .toString();
                }
                requestState(4);
                menuSel = 0;
                break;
            case 53:
                liftOrDrop();
                break;
            default:
                if (action == Canvas.FIRE) {
                    liftOrDrop();
                }
                break;
        }

        // Any release handled here ends a direction repeat.
        holdKey = 0;
    }

    private void handleResultKeyUp(int keyCode) {
        // Keys count only after the result texts appear and before a dismissal.
        if (!resultShown) {
            return;
        }

        if (resultDismissed) {
            return;
        }

        if (keyCode == -22) {
            // -22 after a loss leaves the game screen with pendingScreen 3, freeing the board
            // images and the level; after a win it does nothing.
            if (!won) {
                host.pendingScreen = 3;

                ImageCache.release(13 + spriteIndex);

                ImageCache.release(16 + spriteIndex);

                ImageCache.reloadImages();

                requestState(-1);

                releaseLevel();
            }
            return;
        } else if (keyCode == -21) {
            // -21 hides the banner and lets tickResult move on.
            MessageBanner.setHidden(true);
            resultDismissed = true;
            return;
        }
    }

    /**
     * -21 stores two bytes, the sound flag and then the language, and returns to play. -22, 5 and
     * FIRE flag back.
     */
    private void handleMenuKeyUp(int keyCode) {
        int action = 0;
        try {
            action = host.getGameAction(keyCode);
        } catch (IllegalArgumentException ignore) {
        }

        if (keyCode == -21) {
            // Store the sound setting and the text language
            byte[] preference = new byte[2];

            // Example: sound on and language 2 store the bytes 1, 2.
            if (host.soundEnabled) {
                preference[0] = 0x01;
            } else {
                preference[0] = 0x00;
            }

            preference[1] = host.language;

            SaveStore.saveSettings(preference);

            requestState(1);
        } else if (keyCode == -22 || keyCode == 53 ||
                action == Canvas.FIRE) {
            host.flagBackPressed();
        }
    }

    private void handleMenuAction(int keyCode) {
        handleMenuSelect();
    }

    private void handleConfirmKeyUp(int keyCode) {
        // -22 raises back, which runFrame hands to handleEndKey; -21 returns to the menu.
        if (keyCode == -22) {
            host.flagBackPressed();
            return;
        } else if (keyCode == -21) {
            requestState(4);
            return;
        }
    }

    private void handleEndKey(int keyCode) {
        if (keyCode == -22) {
            // Choices 0 and 1 release the board images and leave with pendingScreen 2 and 3;
            // choice 2 frees the level and leaves with -1 without releasing those images.
            switch (choice) {
                case 0:
                    host.pendingScreen = 2;

                    ImageCache.release(13 + spriteIndex);

                    ImageCache.release(16 + spriteIndex);

                    ImageCache.reloadImages();

                    requestState(-1);

                    releaseLevel();

                    return;
                case 1:
                    host.pendingScreen = 3;

                    ImageCache.release(13 + spriteIndex);

                    ImageCache.release(16 + spriteIndex);

                    ImageCache.reloadImages();

                    requestState(-1);

                    releaseLevel();

                    return;
                case 2:
                    releaseLevel();

                    host.pendingScreen = -1;

                    requestState(-1);

                    return;
            }
            return;
        }
    }

    /**
     * Acts only while the walker stands. The banner text is chosen before liftOrDrop changes the cell.
     */
    private void liftOrDrop() {
        MessageBanner.clearRightShift();
        host.requestRepaint();

        if (isWalkerStanding()) {
            // A drop onto a free cell shows the texts enterPlay uses when nothing is held, and a
            // lift from a piece cell the texts for holding; any other case keeps the banner.
            if (isCarrying() && isCellFree()) {
                MessageBanner.setTexts(TextResources.menuTexts[host.language][13],
                        TextResources.menuTexts[host.language][3]);
                MessageBanner.showBanner(TextResources.menuTexts[host.language][11]);
            } else if (isCarrying() || !isCellPiece()) {
            } else {
                MessageBanner.setTexts(TextResources.menuTexts[host.language][14],
                        TextResources.menuTexts[host.language][3]);
                MessageBanner.showBanner("");
            }

            walker.liftOrDrop();
        }
    }

    private void backupBoard() {
        // Save each piece and a copy of the piece grid

        for (int i = 0; i < pieces.length; i++) {
            pieces[i].savePosition();
        }

        if (savedPieceGrid == null) {
            savedPieceGrid = new byte[pieceGrid.length];
        }

        for (int i = 0; i < savedPieceGrid.length; i++) {
            savedPieceGrid[i] = pieceGrid[i];
        }
    }


    public final void restoreBoard() {
        // Reload the level tiles and repaint the background

        for (byte i = 0; i < tileGrid.length; i++) {
            // Tiles come back from MapData, undoing digs and bridges, and the whole back buffer is
            // repainted.
            tileGrid[i] =
                    MapData.tiles[Progress.getLevelIndex()][Progress.getBoardIndex()][i];
        }

        backGraphics.drawImage(
                ImageCache.images[13 + spriteIndex], 0, 0,
                20);

        for (byte row = 0; row < 11; row++) {
            for (byte col = 0; col < 11; col++) {
                TileRenderer.drawTile(backGraphics,
                        tileGrid[row * 11 + col],
                        col, row, -2, 22);
            }
        }

        ImageCache.resetClip(backGraphics);

        // Restore the saved piece grid and pieces

        for (byte i = 0; i < pieceGrid.length; i++) {
            // Needs a prior backupBoard, since savedPieceGrid must already exist.
            pieceGrid[i] = savedPieceGrid[i];
        }

        for (byte i = 0; i < pieces.length; i++) {
            pieces[i].reset();
        }

        System.gc();
    }

    public final Actor takePiece() {
        // The walker's cell must hold an actor; its index becomes the held piece and the cell is
        // emptied.
        pieceIndex = (byte) (pieceGrid[walker.getIndex()] - 1);
        pieces[pieceIndex].resetTimer();
        pieces[pieceIndex].enabled = false;

        pieceGrid[walker.getIndex()] = 0;
        return pieces[pieceIndex];
    }

    public final void putBackPiece() {
        // Writes the held actor back into the walker's cell and enables it.
        pieceGrid[walker.getIndex()] = (byte) (pieceIndex + 1);
        pieces[pieceIndex].resetTimer();
        pieces[pieceIndex].enabled = true;
    }

    public final Actor swapPiece() {
        // Example: holding actor 2 on a cell with value 5 leaves 3 in the cell, enables actor 2,
        // and disables and returns actor 4, now held.
        byte temp = (byte) (pieceGrid[walker.getIndex()] - 1);
        pieceGrid[walker.getIndex()] = (byte) (pieceIndex + 1);
        pieces[pieceIndex].enabled = true;
        pieceIndex = temp;
        pieces[pieceIndex].enabled = false;
        return pieces[pieceIndex];
    }

    public final void startPush() {
        // Locks the host until a state change unlocks it.
        walker.beginPush();
        host.locked = true;
    }

    public final void pushPiece() {
        backupBoard();

        // Start the piece next to the walker in its facing direction

        if (walker.direction == 7) {
            pieces[(byte) (pieceGrid[walker.getIndex() + 1] - 1)].startRight();
        } else if (walker.direction == 3) {
            pieces[(byte) (pieceGrid[walker.getIndex() - 1] - 1)].startLeft();
        }
    }

    public final boolean hasLeftTile() {
        // Check the tile below and to the left of the walker's cell

        if (walker.x - 1 != -1) {
            // index + 10 is one row down and one column left; column 0 returns false.
            return TileRenderer.isFloor(tileGrid[walker.getIndex() + 10]);
        } else {
            return false;
        }
    }

    public final boolean hasRightTile() {
        // Check the tile below and to the right of the walker's cell

        if (walker.x + 1 != 11) {
            // index + 12 is one row down and one column right; column 10 returns false.
            return TileRenderer.isFloor(tileGrid[walker.getIndex() + 12]);
        } else {
            return false;
        }
    }

    public final boolean hasAboveTile() {
        // Check the tile above the walker's cell

        if (walker.y - 1 != -1) {
            // index - 11 is the cell straight above; row 0 returns false.
            return TileRenderer.isLadder(tileGrid[walker.getIndex() - 11]);
        } else {
            return false;
        }
    }

    /**
     * True when the tile below (index + 11) is a floor.
     */
    public final boolean isBelowOpen() {
        // Check the tile below the walker's cell

        if (TileRenderer.isFloor(tileGrid[walker.getIndex() + 11])) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasBelowTile() {
        // Check the tile below the walker's cell

        if (walker.y + 1 != 11) {
            // The bottom row returns false.
            return TileRenderer.isLadder(tileGrid[walker.getIndex() + 11]);
        } else {
            return false;
        }
    }

    public final boolean isCellPiece() {
        // Check whether the walker's cell holds a piece other than kind 9

        if (pieceGrid[walker.getIndex()] != 0 &&
                pieces[(byte) (pieceGrid[walker.getIndex()] - 1)].kind != 9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free means no piece on the cell and no crack below it.
     */
    public final boolean isCellFree() {
        // Test whether the walker's cell is free of pieces

        return pieceGrid[walker.getIndex()] == 0 &&
                !TileRenderer.isCrack(tileGrid[walker.getIndex() + 11]);
    }

    public final boolean hasPieceAhead() {
        // Test whether a piece occupies the cell in the facing direction

        switch (walker.direction) {
            // Direction 3 looks one cell left and 7 one cell right; any other direction gives
            // false.
            case 3:
                if (pieceGrid[walker.getIndex() - 1] != 0) {
                    return true;
                }
                break;
            case 7:
                if (pieceGrid[walker.getIndex() + 1] != 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * @return index of the neighbouring piece, 110 off the board, 105 when empty
     */
    public final byte neighborCode(byte col, byte row, byte dir) {

        // Directions 0 up, 2 left, 4 down and 6 right; any other value checks the cell itself.
        // Example: col 3, row 4 with direction 0 reads index 36, and a grid value of 6 there
        // returns actor 5.
        switch (dir) {
            case 0:
                if (row == 0) {
                    return 110;
                } else {
                    row--;
                    break;
                }
            case 2:
                if (col == 0) {
                    return 110;
                } else {
                    col--;
                    break;
                }
            case 4:
                if (row == 10) {
                    return 110;
                } else {
                    row++;
                    break;
                }
            case 6:
                if (col == 10) {
                    return 110;
                } else {
                    col++;
                    break;
                }
        }

        byte result;

        if ((result = pieceGrid[row * 11 + col]) != 0) {
            return (byte) (result - 1);
        } else {
            return 105;
        }

    }

    /**
     * @return 110 off the board, 115 hole, 100 floor, 105 otherwise; direction 8 gives the tile itself
     */
    public final byte neighborTile(byte col, byte row, byte dir) {

        // Eight directions, 0 up, 1 up-left, 2 left, 3 down-left, 4 down, 5 down-right, 6 right, 7
        // up-right, each returning 110 before a step off the board.
        switch (dir) {
            case 0:
                if (row == 0) {
                    return 110;
                } else {
                    row--;
                    break;
                }
            case 1:
                if (row == 0) {
                    return 110;
                } else if (col == 0) {
                    return 110;
                } else {
                    col--;
                    row--;
                    break;
                }
            case 2:
                if (col == 0) {
                    return 110;
                } else {
                    col--;
                    break;
                }
            case 3:
                if (row == 10) {
                    return 110;
                } else if (col == 0) {
                    return 110;
                } else {
                    col--;
                    row++;
                    break;
                }
            case 4:
                if (row == 10) {
                    return 110;
                } else {
                    row++;
                    break;
                }
            case 5:
                if (row == 10) {
                    return 110;
                } else if (col == 10) {
                    return 110;
                } else {
                    col++;
                    row++;
                    break;
                }
            case 6:
                if (col == 10) {
                    return 110;
                } else {
                    col++;
                    break;
                }
            case 7:
                if (row == 0) {
                    return 110;
                } else if (col == 10) {
                    return 110;
                } else {
                    col++;
                    row--;
                    break;
                }
            case 8:
                // Direction 8 returns the raw tile of the cell itself rather than a code.
                return tileGrid[row * 11 + col];
        }

        byte result;

        // Hole is tested before floor, so a tile that is both gives 115.
        if (TileRenderer.isHole(result = tileGrid[row * 11 + col])) {
            return 115;
        } else if (TileRenderer.isFloor(result)) {
            return 100;
        } else {
            return 105;
        }
    }

    public final void clearCell(byte col, byte row) {
        pieceGrid[row * 11 + col] = 0;
    }

    public final void updatePieceAnim(byte index, byte kind) {
        // Values 2 and 6 start a move left and right, 4 starts a sink; 3 and 5 sink actors of kind
        // 3 or 6 and otherwise move left or right, and other values do nothing.
        switch (kind) {
            case 0:
                return;
            case 2:
                pieces[index].startLeft();
                return;
            case 3:
                switch (getPieceKind(index)) {
                    case 3:
                    case 6:
                        pieces[index].startSink();
                        return;
                    default:
                        pieces[index].startLeft();
                        return;
                }

            case 4:
                pieces[index].startSink();
                return;
            case 5:
                switch (getPieceKind(index)) {
                    case 3:
                    case 6:
                        pieces[index].startSink();
                        return;
                    default:
                        pieces[index].startRight();
                        return;
                }
            case 6:
                pieces[index].startRight();
                return;
        }
    }

    /**
     * Digs one cell's tile and repaints only that cell on the back buffer.
     */
    public final void digCell(byte col, byte row) {
        // row > 0 keeps the look at the cell above inside the grid. A cell that digs to 12
        // under a 19 tile gets 31 instead.
        if (row > 0 && TileRenderer.dugTile(tileGrid[row * 11 + col]) == 12 &&
                tileGrid[(row - 1) * 11 + col] == 19) {
            tileGrid[row * 11 + col] = 31;
        } else {
            tileGrid[row * 11 + col] = TileRenderer.dugTile(tileGrid[row * 11 + col]);
        }

        // Use a board-aware clip and only repaint the affected tile cell.
        backGraphics.setClip(col * 12 - 2, 12 * row + 22 - 3, 12, 12);
        // The background image is redrawn first inside the 12 by 12 clip, then the new tile over
        // it; example: col 4, row 2 clips from (46, 43).
        backGraphics.drawImage(ImageCache.images[13 + spriteIndex],
                0, 0, 20);
        TileRenderer.drawTile(backGraphics, tileGrid[row * 11 + col],
                col, row, -2, 22);
        ImageCache.resetClip(backGraphics);
    }

    /**
     * A hole always blocks. A crack blocks only when the tiles on both its sides are floors;
     * col > 0 and col < 10 keep both look-ups in the same row.
     */
    public final boolean isCellBlocked(byte col, byte row) {
        byte result;
        if (TileRenderer.isHole(result = tileGrid[row * 11 + col])) {
            return true;
        } else if (TileRenderer.isCrack(result) && col > 0 &&
                col < 10 &&
                TileRenderer.isFloor(tileGrid[row * 11 + col - 1]) &&
                TileRenderer.isFloor(tileGrid[row * 11 + col + 1])) {
            return true;
        } else {
            return false;
        }
    }

    public final void setCellBridged(byte col, byte row) {
        tileGrid[row * 11 + col] = 2;
    }

    /**
     * Places the second actor of a pair (index + 1) at the given cell, splits both
     * actors apart and enables the second.
     */
    public final void splitPair(byte index, byte col, byte row) {
        pieces[index + 1].setPosition(col, row);
        pieces[index].split();
        pieces[index + 1].split();
        pieces[index + 1].enabled = true;
    }

    /**
     * Handles the confirmed menu selection
     */
    private void handleMenuSelect() {
        // Only a confirmed selection acts, and the flag is cleared first so one confirm acts once.
        // Entries 0, 1 and 4 store choice 0, 1 and 2 for drawConfirm and handleEndKey.
        if (confirmed) {
            confirmed = false;
            host.requestRepaint();
            switch (menuSel) {
                case 0:
                    choice = 0;
                    requestState(5);
                    return;
                case 1:
                    choice = 1;
                    requestState(5);
                    return;
                case 2:
                    // Entry 2 opens the story without setting choice.
                    requestState(7);
                    return;
                case 3:
                    // The label is rebuilt to show the new sound state; loadMenuLabels and
                    // handlePlayAction build it the same way.
                    host.setSoundEnabled(
                            !(host.soundEnabled));

                    if (host.soundEnabled) {
                        labels[3] =
                                new StringBuffer(String.valueOf(
                                        TextResources.menuTexts[host.language][23]))
                                        .append(
                                                TextResources.menuTexts[host.language][24])
                                        .toString();
                    } else {
                        labels[3] =
                                new StringBuffer(String.valueOf(
                                        TextResources.menuTexts[host.language][23]))
                                        .append(
                                                TextResources.menuTexts[host.language][25])
                                        .toString();
                    }

                    return;
                case 4:
                    choice = 2;
                    requestState(5);
                    return;
            }
        }
    }

    /**
     * Insertion sort of the draw list by row, run on every play pass because actors change rows.
     * Each actor's next and previous link the nodes. It starts from
     * pieceHead.next, so at least one actor must exist. After a move the walk resumes from the
     * moved node's new successor and passes already sorted nodes without moving them.
     */
    private void sortSprites() {
        // Move each sprite in front of the earlier sprites with a greater row
        for (Actor sprite = pieceHead.next; sprite != null; sprite = sprite.next) {
            Actor current = sprite;
            Actor previousSprite;
            // previousSprite stops at the nearest earlier node whose row is not greater, or null
            // when all are. Example: rows 2, 5, 3: node 3 walks back to 2, is unlinked (5 becomes
            // the tail) and relinked after 2, giving 2, 3, 5.
            if ((previousSprite = sprite.previous).row > current.row) {
                while ((previousSprite = previousSprite.previous) != null &&
                        previousSprite.row > current.row) {
                }

                // Unlinking the tail moves pieceTail back one node.
                if (current == pieceTail) {
                    pieceTail = current.previous;
                    current.previous.next = null;
                } else {
                    current.previous.next = current.next;
                    current.next.previous = current.previous;
                }

                // null means every earlier node has a greater row, so the node becomes the new
                // head.
                if (previousSprite == null) {
                    current.next = pieceHead;
                    current.previous = null;
                    pieceHead.previous = current;
                    pieceHead = current;
                } else {
                    current.previous = previousSprite;
                    current.next = previousSprite.next;
                    previousSprite.next.previous = current;
                    previousSprite.next = current;
                }
            }
        }

    }

    private final void insertSprite(Actor sprite) {
        // Finds the first node whose row is not less, so the new actor goes before existing actors
        // of the same row; example: rows 1, 4, 7 and a new row 4 give 1, new 4, 4, 7.
        Actor nextSprite = pieceHead;

        while (nextSprite != null && nextSprite.row < sprite.row) {
            nextSprite = nextSprite.next;
        }

        // pieceHead must already be set; placePiece does so for the first actor.
        if (nextSprite == pieceHead) {
            pieceHead = sprite;
            sprite.previous = null;
            sprite.next = nextSprite;
            nextSprite.previous = sprite;
            return;
        }

        // A row greater than every node's appends at the tail.
        if (nextSprite == null) {
            sprite.previous = pieceTail;
            sprite.next = null;
            pieceTail.next = sprite;
            pieceTail = sprite;
            return;
        }
        sprite.previous = nextSprite.previous;
        sprite.next = nextSprite;
        nextSprite.previous.next = sprite;
        nextSprite.previous = sprite;
    }
}
