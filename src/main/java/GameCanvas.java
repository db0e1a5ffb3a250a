/*
 * Runs the game on a canvas with its own loop thread and one active screen at a time, chosen by
 * the id in currentScreen. Each frame the loop calls the active screen's update, tick or runFrame
 * method. A false result asks for a switch, and switchScreen() then releases the old screen and
 * builds the one whose id is in the public pendingScreen. Key events arrive on the platform's
 * thread and pass through a chain of guards before being routed to the active screen. hideNotify()
 * either pauses only the audio or opens a pause menu, and key '5' closes it again. The constructor
 * loads saved data and images before it starts the loop thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

//===========================================================================================================
// CLASS GameCanvas
// The main Canvas class, extends Canvas implements Runnable

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Kept so that run() can call notifyDestroyed() once the outer loop ends.
     */
    private MIDlet midlet;
    /**
     * switchScreen() builds at most one of these five screens at a time and nulls the old one; the
     * field matching currentScreen is the one painted, updated and given keys.
     */
    public MenuScreen splashScreen= null;
    public MenuPage mainMenuScreen= null;
    public LevelMap levelScreen= null;
    public GameScreen boardScreen= null;
    public PlayScreen endingScreen= null;
    /**
     * Created by setSoundEnabled(true), and stopped and dropped by setSoundEnabled(false) and
     * releaseResources(); every use in this class is guarded by soundEnabled.
     */
    public AudioPlayer audioPlayer= null;


    /**
     * -1 means exit and 1 to 5 are the screens named in the case labels; 0 is the start state,
     * which the first loop frame turns into 1 by building splashScreen directly.
     */
    private int currentScreen = 0; // Screen identifier
    /**
     * -2 means no switch is pending; switchScreen() acts only when this is not -2 and differs from
     * currentScreen.
     */
    public int pendingScreen = -2; // Pending screen identifier

    private boolean screenChangePending = false; // set when the current screen asks for a switch
    private boolean suspended = false;
    private boolean transitioning = false; // set during a screen switch
    private boolean pendingHint = false;
    /**
     * Set by flagRefresh() and showNotify(), and cleared by consumeRefresh(), so each request is
     * reported once.
     */
    private boolean needsRefresh = false;
    private boolean paintEnabled = true; // cleared during a screen switch
    /**
     * Ends the outer loop in run(); once it is set, wakeGameLoop() and hideNotify() do nothing.
     */
    private boolean destroyed = false;
    /**
     * Set by hideNotify(). While it is set, paint draws the pause screen, and keyPressed swallows
     * every key except '5', which clears it.
     */
    public boolean inPauseMenu = false;

    /**
     * Set only when SaveStore.load() returns null.
     */
    public boolean loadFailed = false;
    public boolean soundEnabled = false;
    public boolean cheatEnabled = false;
    /**
     * Collects digits after '#' is pressed on screen 2. Any non-digit key, or a fifth digit once
     * four are stored, ends the entry.
     */
    private boolean cheatInput = false;
    private String cheatCode = "";
    /**
     * Used as the first index into TextResources.menuTexts.
     */
    public byte language = 0;

    /**
     * Allows only one key at a time: an accepted press sets it, and only the release of lastKey
     * clears it. A press made while it is set is dropped.
     */
    private boolean keyHeld = false;
    /**
     * 9999 is written wherever input is reset and stands for no key; keyReleased acts only when
     * the released key equals this value.
     */
    public int lastKey = 0;
    /**
     * Set by flagSelectPressed() and cleared by consumeSelect(); while this or backPressed is set,
     * keyPressed ignores new presses.
     */
    public boolean selectPressed = false;
    public boolean backPressed = false;

    // Screen lock controller
    public boolean locked = false; // while set, key presses and releases are ignored

    /**
     * Started by the constructor; wakeGameLoop() synchronizes on this object to call notify().
     */
    private Thread gameThread = null;
    /**
     * The inner loop of run() runs while this is true. resetLoopState() clears it, and
     * wakeGameLoop() sets it again.
     */
    public boolean running = true;
    /**
     * Skips the frame sleep on the first frame after start-up or after resetLoopState().
     */
    private boolean firstFrame = true;
    /**
     * Target frame period. The sleep is max(10, frameDelayMs minus the last frame's processing
     * time); at 80 ms with a 30 ms frame it sleeps 50 ms, and at the default 0 it always sleeps 10
     * ms.
     */
    public long frameDelayMs = 0L;
    private long[] frameTimes = new long[3]; // [0] start time of the frame, [1] processing time of the previous frame

    private static Image cheatBadge = null; // badge drawn while cheat mode is on
    private boolean painting = false;
    /**
     * Set by '5' in the pause menu; the loop's next frame shows the banner again, repaints,
     * resumes audio on screens 1 and 2, then clears it.
     */
    public boolean restartRequested = false;

    // Unused static data
    static {
        String[] blankTexts = {"", "", "", "", "", "", "", "", "", ""};
        int[][] colorTable = {{143, 216, 246}, {185, 229, 241}};
    }

//===========================================================================================================
// Constructor GameCanvas(MIDlet midlet)
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        byte[] buffer;
        // Without saved data loadFailed is set and language stays 0. Otherwise the language comes from
        // byte 1 of the saved data.
        if((buffer = SaveStore.load()) == null) loadFailed = true;
        else language = buffer[1];
        // Images 19 and 45 are retained before loadImages() runs, because the line after the load
        // hands images[45] to the text renderer as its glyph sheet.
        ImageCache.retain(19);
        ImageCache.retain(45);
        ImageCache.loadImages();
        TextRenderer.setGlyphs(ImageCache.images[45], true, 1);
        TextRenderer.setAlignment(3, 3);
        // Progress starts at level 1, board 1 whether or not saved data was found.
        Progress.setLevel((byte)1);
        Progress.setBoard((byte)1);
        // The thread starts last so that run() sees every field set above on its first frame.
        gameThread = new Thread(this);
        gameThread.start();
    }

//===========================================================================================================
// Ends the game loop and releases the screens, the sound and the images.
    public final void releaseResources() {
    	// Clearing running ends the inner loop, and destroyed ends the outer one, so run() goes on
    	// to notifyDestroyed(); the loop itself calls this method when currentScreen is -1.
    	running= false;
        destroyed= true;
        if(audioPlayer != null) {
            audioPlayer.stopAll();
            audioPlayer = null;
        }
        splashScreen= null;
        mainMenuScreen= null;
        levelScreen= null;
        boardScreen= null;
        endingScreen= null;
        ImageCache.unloadImages();
    }

//===========================================================================================================

    public final void resetInput() {
        // 9999 marks no key held; this also lifts the lock on key handling.
        lastKey= 9999;
        locked = false;
        selectPressed= false;
        backPressed= false;
        keyHeld= false;
    }

//===========================================================================================================

    public final void pauseFor(long milliseconds) {
		 // Blocks the calling thread. An interrupt is only printed, so the pause may end early.
		 try {
	            Thread.sleep(milliseconds);
	        } catch(InterruptedException e) {
	            e.printStackTrace();
	        }
    }

//===========================================================================================================

    public final void setLanguage(int newLanguage) {
        // Not range-checked; the value indexes TextResources.menuTexts, so it must be a valid
        // language index there.
        language = (byte)newLanguage;
    }

//===========================================================================================================

    public final void setSoundEnabled(boolean enabled) {
        // Nothing to do if the setting is unchanged.
        if(soundEnabled == enabled)
            return;
        soundEnabled = enabled;
        // Enabling builds a fresh player; disabling stops and drops the current one, then hints
        // the collector to reclaim it.
        if(soundEnabled)
            audioPlayer = new AudioPlayer();
        else {
            if(audioPlayer != null) {
                audioPlayer.stopAll();
                audioPlayer= null;
            }
            System.gc();
        }
    }
//===========================================================================================================
    public final void setSuspended(boolean suspended) {
        // While suspended, paint, requestRepaint and most key handling do nothing. Input is
        // cleared on suspend so that a key down at that moment does not stay held.
        MessageBanner.setHidden(suspended);
        this.suspended = suspended;
        if(this.suspended) {
            keyHeld= false;
            selectPressed= false;
            backPressed= false;
            lastKey= 9999;
        }
    }
//===========================================================================================================
    private void switchScreen() {
        // Releases the current screen and builds the one in pendingScreen.
        if(!screenChangePending || pendingScreen == -2 || currentScreen == pendingScreen)
            return;
        // Painting and input are shut off before the old screen is released, so paint() and key
        // handlers never reach a nulled screen object. Key handlers hold the canvas lock while they
        // run, so one already past its checks finishes before the flags change.
        synchronized(this) {
            paintEnabled = false;
            transitioning = true;
        }
        // Clear the input.
        keyHeld = false;
        // A select or back flagged for the old screen would otherwise be consumed by the new one;
        // setting lastKey to 9999 records that no key is down.
        selectPressed = false;
        backPressed = false;
        lastKey = 9999;
        // Release the old screen.
        switch(currentScreen) {
        // Ids 0 and -1 match no case, so nothing is released when leaving them; every other case
        // expects its screen field to be non-null.
        case 1: // MENU_SCREEN
            splashScreen.release();
            splashScreen = null;
            break;

        case 2: // PAGE_MENU
            mainMenuScreen.release();
            mainMenuScreen = null;
            break;

        case 3: // LEVEL_SCREEN
            // releaseResources saves the progress, then releases the map images.
            levelScreen.releaseResources();
            levelScreen = null;
            break;

        case 4: // BOARD_SCREEN
            // Only the sprite images are released for the board screen.
            boardScreen.releaseSpriteImages();
            boardScreen = null;
            break;

        case 5: // ENDING_SCREEN
            // Only the audio is stopped for the ending screen.
            endingScreen.stopAudio();
            endingScreen = null;
            break;
        }

        // Runs after the old screen is nulled and before the new one is built, so the old screen's
        // memory can be reclaimed first.
        System.gc();

        // pendingScreen goes back to -2 and the flag is cleared, so the next frame does not switch
        // again.
        currentScreen = pendingScreen;
        pendingScreen = -2;
        screenChangePending= false;

        // Build the new screen.
        switch(currentScreen) {
        // An id of -1 builds nothing, and the loop's case -1 then calls releaseResources(); an id
        // of 0 also builds nothing here, and the loop's case 0 builds splashScreen.
        case 1: // MENU_SCREEN
            splashScreen = new MenuScreen(this);
            break;

        case 2: // PAGE_MENU
            mainMenuScreen= new MenuPage(this, false);
            break;

        case 3: // LEVEL_SCREEN
            levelScreen = new LevelMap(this);
            break;

        case 4: // BOARD_SCREEN
            boardScreen = new GameScreen(this);
            break;

        case 5: // ENDING_SCREEN
            endingScreen = new PlayScreen(this);
            break;
        }

        // Painting and input resume, except on exit (-1).
        if(currentScreen != -1) {
            // On exit paint stays disabled, so nothing is drawn while the loop tears everything
            // down.
            paintEnabled = true;
            transitioning = false;
        }
        // Draws the new screen at once; on exit it returns without drawing because paintEnabled is
        // still false.
        requestRepaint();
    }

//===========================================================================================================

    public final void resetLoopState() {
        // Stops the inner loop and sets firstFrame, so the first frame after wakeGameLoop() skips
        // its sleep.
        running= false;
        firstFrame = true;
        painting = false;
    }
//===========================================================================================================

    public final void flagSelectPressed() {
        // If the loop is stopped it is woken, so the flagged press is handled on a frame.
        selectPressed = true;
        if(!running)
            wakeGameLoop();
    }

//===========================================================================================================

    public final void flagBackPressed() {
        backPressed = true;
        if(!running)
            wakeGameLoop();
    }

//===========================================================================================================

    public final void flagHint() {
        // Cleared again after the next frame that paints a screen other than the pause screen.
        pendingHint = true;
    }


//===========================================================================================================

    public final void flagRefresh() {
        needsRefresh = true;
    }

//===========================================================================================================
// Returns true, and clears the flag, if flagRefresh() has set it.

    public final boolean consumeRefresh() {
        if(needsRefresh) {
            needsRefresh = false;
            return true;
        }
        return false;
    }

//===========================================================================================================
// Returns true, and clears the flag, if flagSelectPressed() has set it.

    public final boolean consumeSelect() {
        if(!selectPressed)
            return false;
        selectPressed = false;
        return true;
    }

//===========================================================================================================
// Returns true, and clears the flag, if flagBackPressed() has set it.

    public final boolean consumeBack() {
        if(!backPressed)
            return false;
        backPressed = false;
        return true;
    }

//===========================================================================================================

    public final void requestRepaint() {
        // Uses the same guards as paint(). serviceRepaints() blocks until the paint is done, so
        // the caller sees the frame drawn on return.
        if(!paintEnabled)
            return;
        if(suspended)
            return;
        repaint();
        serviceRepaints();
    }

//===========================================================================================================

    public final void paint(Graphics graphics) {
        // The platform can call paint on its own, so the flags are checked here as well as in
        // requestRepaint().
        if(!paintEnabled)
            return;
        if(suspended)
            return;
        painting = true;
        paintScreen(graphics);
        // The cheat overlay is drawn after the screen so it sits on top of it.
        paintCheatOverlay(graphics);
        painting = false;
    }
//===========================================================================================================

    private void paintScreen(Graphics graphics) {
        if(suspended)
            return;
        painting = true;
        if(inPauseMenu)
            paintPauseScreen(graphics);
        else {
            // Ids 0 and -1 draw nothing, so the canvas keeps whatever it last showed.
            switch(currentScreen) {
            case 1: // MENU_SCREEN
                splashScreen.paint(graphics);
                break;

            case 2: // PAGE_MENU
                mainMenuScreen.render(graphics);
                break;

            case 3: // LEVEL_SCREEN
                levelScreen.render(graphics);
                break;

            case 4: // BOARD_SCREEN
                boardScreen.paint(graphics);
                break;

            case 5: // ENDING_SCREEN
                endingScreen.paint(graphics);
                break;
            }

            // The hint flag lasts for a single painted screen frame.
            if(pendingHint)
                pendingHint= false;
        }
        painting = false;
    }
//===========================================================================================================
    private void paintPauseScreen(Graphics graphics) {
        // Fills a fixed 128 by 150 area and centres two lines at x 64; with a line height of 10,
        // the first line goes at y 75 - 10 - 5 = 60 and the second at 75 - 5 = 70.
        ImageCache.resetClip(graphics);
        graphics.setColor(116, 181, 253);
        graphics.fillRect(0, 0, 128, 150);
        TextRenderer.setAlignment(3, 3);
        // setBold returns the previous setting, which is restored after drawing so other text
        // keeps its style.
        boolean wasBold = TextRenderer.setBold(true);
        TextRenderer.drawCentered(graphics, TextResources.menuTexts[language][4], 64, 75 - TextRenderer.getLineHeight() - TextRenderer.getLineHeight() / 2);
        TextRenderer.drawCentered(graphics, TextResources.menuTexts[language][5], 64, 75 - TextRenderer.getLineHeight() / 2);
        TextRenderer.setBold(wasBold);
    }
//===========================================================================================================
    private void paintCheatOverlay(Graphics graphics) {
        if(!cheatEnabled)
            return;
        if(cheatBadge != null) {
            graphics.setColor(255, 255, 255);
            // Draws a white frame, then a black one 1 pixel inside it, placed from the badge's
            // centred position. On a 128 by 160 canvas with a 120 by 20 badge, the outer frame
            // starts at (6, 72) and is 124 pixels wide.
            graphics.drawRect(getWidth() / 2 - cheatBadge.getWidth() / 2 + 2, getHeight() / 2 - cheatBadge.getHeight() / 2 + 2, 124, TextRenderer.getLineHeight() + 4);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(getWidth() / 2 - cheatBadge.getWidth() / 2 + 3, getHeight() / 2 - cheatBadge.getHeight() / 2 + 3, 122, TextRenderer.getLineHeight() + 2);
            // The alignment is changed only for this label and then set back to 3, 3, the value
            // used elsewhere.
            TextRenderer.setAlignment(1, 3);
            TextRenderer.drawCentered(graphics, "CHEAT ENABLE", getWidth() / 2 - cheatBadge.getWidth() / 2 + 64, getHeight() / 2 - cheatBadge.getHeight() / 2 + 4);
            TextRenderer.setAlignment(3, 3);
        }
    }


//===========================================================================================================
// The game loop.

    public final void run() {
        // The outer loop ends only when destroyed is set, which leads to notifyDestroyed() below.
        while(!destroyed) {
            while(running) {
                // Resumes after the pause menu closes; audio resumes only on screens 1 and 2.
                if(restartRequested) {
                    MessageBanner.setHidden(false);
                    requestRepaint();
                    wakeGameLoop();
                    if(soundEnabled && (currentScreen == 1 || currentScreen == 2))
                        audioPlayer.resume();
                    restartRequested = false;
                }
            	long startTime= System.currentTimeMillis();
                // The first frame after start-up or resetLoopState() runs without sleeping.
                if(firstFrame)
                    firstFrame= false;
                else
					try {
                        // Sleeping only the remainder of the period keeps frames about
                        // frameDelayMs apart; a frame that takes as long as frameDelayMs or longer
                        // still sleeps 10 ms.
                        Thread.sleep(Math.max(10L, frameDelayMs - frameTimes[1]));
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                // Taken after the sleep, so frameTimes[1] measures only the processing below.
                frameTimes[0] = System.currentTimeMillis();

                // Case -1 tears everything down, which clears running and sets destroyed so both
                // loops end. Case 0 builds the splash screen directly, without switchScreen().
                switch(currentScreen) {
                case -1: // EXIT_GAME
                	releaseResources();
                    break;

                case 0: // LOGIC_SCREEN
                	splashScreen = new MenuScreen(this);
                    currentScreen = 1; // MENU_SCREEN
                    break;

                case 1: // MENU_SCREEN
                    // A false result asks for a switch to pendingScreen. If pendingScreen is still
                    // -2, switchScreen() returns early and the flag stays set until a target is
                    // given.
                    if(!splashScreen.update())
                        screenChangePending = true;
                    break;

                case 2: // PAGE_MENU
                	if(!mainMenuScreen.update())
                        screenChangePending = true;
                    break;

                case 3: // LEVEL_SCREEN
                	if(!levelScreen.tick())
                        screenChangePending = true;
                    break;

                case 4: // BOARD_SCREEN
                	if(!boardScreen.runFrame())
                        screenChangePending = true;
                    break;

                case 5: // ENDING_SCREEN
                	if(!endingScreen.update())
                        screenChangePending = true;
                    break;
                }

                // Called on every frame, after the screen's update, so a switch takes effect
                // before the next frame's sleep.
                switchScreen();
                frameTimes[1] = System.currentTimeMillis() - frameTimes[0];
            }

            // While running is false, the outer loop only repaints, and it repeats this until
            // wakeGameLoop() sets running or destroyed is set.
            requestRepaint();
        }

        if(true)
        {
           	// Tells the platform that the MIDlet has finished; this is reached only after
           	// destroyed ends the outer loop.
           	midlet.notifyDestroyed();
        }
    }
//===========================================================================================================

    public final void wakeGameLoop() {
        // Does nothing if the loop is already running or has been torn down. notify() requires
        // holding gameThread's monitor, hence the synchronized block.
        if(running || destroyed)
            return;
        running= true;
        synchronized(gameThread) {
            gameThread.notify();
        }
    }
//===========================================================================================================
// Whether the key is one the game reads: a digit, '#', '*', select, a soft key or a direction.
    private boolean isGameKey(int key) {
        // The listed codes are the character codes of the digits, '#' and '*', plus three negative
        // codes accepted as they are. Other codes go through getGameAction(), where an invalid
        // code throws and is treated as action 0, which is rejected. A key whose action is FIRE
        // counts only if its code is one of those listed.
        switch(key) {
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 48: // '0'
        case 35: // '#'
        case 42: // '*'
        case -20:
        case -21:
        case -22:
            return true;
        }
        int action = 0;
        try {
            action = getGameAction(key);
        } catch(IllegalArgumentException e) {
        }
        switch(action) {
        case UP:
        case LEFT:
        case RIGHT:
        case DOWN:
            return true;
        }
        return false;
    }
//===========================================================================================================
    public final synchronized void keyPressed(int key) {
        // The pause menu is checked before every other guard, so '5' closes it even while locked
        // or suspended, and every other key is swallowed.
        if(inPauseMenu) {
            if(key == 53) {
                MessageBanner.setHidden(false);
                TextRenderer.setAlignment(3, 3);
                inPauseMenu = false;
            	long restartStart = System.currentTimeMillis();
                // Picked up by the loop on its next frame.
                restartRequested = true;
                if(currentScreen == 2 && soundEnabled)
                    audioPlayer.play("/audio/ice_menu.mid",-1);
            }
            return;
        }
        // The guards run in this order: locked, switching, suspended, a key already held, a
        // pending select or back, and a key that is not a game key.
        if(locked)
            return;
        if(transitioning)
            return;
        if(suspended)
            return;
        if(keyHeld)
            return;
        if(selectPressed || backPressed)
            return;
        if(!isGameKey(key))
            return;
        // Records the key so that keyReleased() acts only on the release of this same key.
        keyHeld= true;
        lastKey= key;
        // A key collected here also falls through to the banner and screen handling below. For
        // example, '#' then '1' then '2' leaves the code "12".
        if(cheatInput) {
            switch(key) {
            case 49: // '1'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "1";
                break;

            case 50: // '2'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "2";
                break;

            case 51: // '3'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "3";
                break;

            case 52: // '4'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "4";
                break;

            case 53: // '5'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "5";
                break;

            case 54: // '6'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "6";
                break;

            case 55: // '7'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "7";
                break;

            case 56: // '8'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "8";
                break;

            case 57: // '9'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "9";
                break;

            case 48: // '0'
                if(cheatCode.length() == 4)
                    cheatInput = false;
                else
                    cheatCode = cheatCode + "0";
                break;

            case 35: // '#'
                // '#' ends the entry; cheatEnabled flips only when the collected digits equal this
                // string.
                if(cheatCode.equals("13376"))
                    cheatEnabled = !cheatEnabled;
                cheatInput = false;
                break;

            default:
                cheatInput = false;
                break;
            }
            // Repaints after each key of the entry so the overlay shows or hides at once.
            requestRepaint();
        }else if(currentScreen == 2 && key == 35) {
            cheatInput = true;
            cheatCode = "";
        }
        // When the banner takes the key and is hidden, the screen never sees it. When the loop is
        // stopped, a repaint shows the banner's change.
        if(MessageBanner.activateKey(key)) {
            if(MessageBanner.isHidden())
                return;
            if(!running)
                requestRepaint();
        }
        if(!inPauseMenu)
            switch(currentScreen) {
            // Screens 0, 1, 5 and -1 ignore presses; screens 1 and 5 act on release instead.
            case 0: // LOGIC_SCREEN
                break;

            case 1: // MENU_SCREEN
                break;

            case 2: // PAGE_MENU
                mainMenuScreen.onKeyDown(key);
                break;

            case 3: // LEVEL_SCREEN
                levelScreen.onKeyPressed(key);
                break;

            case 4: // BOARD_SCREEN
                boardScreen.dispatchKeyDown(key);
                break;

            case -1: // EXIT_APP
            case 5: // ENDING_SCREEN
            default:
                break;
            }
    }
//===========================================================================================================
    public final synchronized void keyReleased(int key) {
        // A release dropped by these guards leaves keyHeld set, so later presses stay blocked
        // until something clears it, such as resetInput(), setSuspended(true), a screen switch or
        // the pause menu. A pending back blocks the release, but a pending select does not.
        if(locked)
            return;
        if(transitioning)
            return;
        if(suspended)
            return;
        if(!keyHeld)
            return;
        if(lastKey != key)
            return;
        if(backPressed)
            return;
        // If the banner takes the release and is hidden, the method returns before keyHeld is
        // cleared at its end.
        if(MessageBanner.releaseKey(key)) {
            if(MessageBanner.isHidden())
                return;
            if(!running)
                requestRepaint();
        }
        if(inPauseMenu) {
            if(key == 53) {
                restartRequested = true;
                long restartStart = System.currentTimeMillis();
            }
        } else {
            // Screens 1 and 5 get keys only here, on release; screens 2, 3 and 4 get both the
            // press and the release.
            switch(currentScreen) {
            case 0: // LOGIC_SCREEN
                break;

            case 1: // MENU_SCREEN
                splashScreen.handleKey(key);
                break;

            case 2: // PAGE_MENU
                mainMenuScreen.onKeyUp(key);
                break;

            case 3: // LEVEL_SCREEN
                levelScreen.onKeyReleased(key);
                break;

            case 5: // ENDING_SCREEN
                endingScreen.handleKey(key);
                break;

            case 4: // BOARD_SCREEN
                boardScreen.dispatchKeyUp(key);
                break;
            }
        }
        // Cleared last, so the next press is accepted only after the screen has handled this
        // release.
        keyHeld = false;
    }
//===========================================================================================================

    public final synchronized void hideNotify() {
        // Once torn down, leaving the display does nothing.
        if(destroyed)
            return;
        // On screen 2, on the board in state 9 and on the map in state 6, only the audio is paused
        // and no pause menu opens; showNotify() resumes the audio in these same three cases.
        if(currentScreen == 2) {
            if(soundEnabled)
                audioPlayer.pause();
            return;
        }
        if(currentScreen == 4 && GameScreen.currentState == 9) {
            if(soundEnabled)
                audioPlayer.pause();
            return;
        }
        if(currentScreen == 3 && LevelMap.state == 6) {
            if(soundEnabled)
                audioPlayer.pause();
            return;
        }
        // Opens the pause menu once: clears input, hides the banner, lets the active screen drop
        // any input in progress, and stops the audio.
        if(!inPauseMenu) {
            keyHeld = false;
            backPressed = false;
            selectPressed = false;
            lastKey = 9999;
            MessageBanner.setHidden(true);
            inPauseMenu = true;
            // Skipped during a screen switch, when the screen field for currentScreen may already
            // be null.
            if(!transitioning)
                switch(currentScreen) {
                case 1: // MENU_SCREEN
                    splashScreen.showSelection();
                    break;

                case 2: // PAGE_MENU
                	mainMenuScreen.cancel();
                    break;

                case 3: // LEVEL_SCREEN
                    levelScreen.clearPendingMove();
                    break;

                case 4: // BOARD_SCREEN
                    boardScreen.cancelInput();
                    break;

                case -1: // EXIT_APP
                case 0: // LOGIC_SCREEN
                case 5: // ENDING_SCREEN
                default:
                    break;
                }
            // The audio is stopped rather than paused; when the menu closes, the loop resumes it
            // only on screens 1 and 2.
            if(soundEnabled)
                audioPlayer.stopAll();
        }
    }
//===========================================================================================================

    public final void showNotify() {
        // Flags a refresh for the screens to pick up through consumeRefresh(), and resumes the
        // audio only in the three cases where hideNotify() paused it.
        needsRefresh = true;
        if(soundEnabled && currentScreen == 2)
            audioPlayer.resume();
        if(soundEnabled && currentScreen == 4 && GameScreen.currentState == 9)
            audioPlayer.resume();
        if(soundEnabled && currentScreen == 3 && LevelMap.state == 6)
            audioPlayer.resume();
    }
}
