/*
 * Runs a state machine of menu and info screens drawn on an MIDP Canvas. Each state has an init
 * step that loads images through ImageBank and sets soft-key labels, an unload step, a draw
 * method, an update step and key handlers. Key input works in two phases: key-down handlers call
 * device.startMove() and key-up handlers call device.startSelect(). update() then passes
 * device.lastKey to the matching navigate or confirm handler whenever the device reports a move or
 * select pending. State changes go through pendingIndex and applyState(), which unloads the old
 * screen, inits the new one and keeps each list menu's cursor across visits; entering STATE_NONE
 * with device.nextState set ends the menus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuController {

    /**
     * State ids used by the switches in applyState, paint, update and the key dispatchers.
     * STATE_NONE means no screen is active and is the target requested when the menus end.
     */
    private static final byte STATE_NONE = -1;
    private static final byte STATE_MAIN_MENU = 0;
    private static final byte STATE_PLAY_MENU = 1;
    private static final byte STATE_SETTINGS_MENU = 2;
    private static final byte STATE_HELP_SCREEN = 3;
    private static final byte STATE_ABOUT_SCREEN = 4;
    private static final byte STATE_LANGUAGE_MENU = 5;
    private static final byte STATE_SOUND_PROMPT = 6;
    private static final byte STATE_EXIT_CONFIRM = 7;
    private static final byte STATE_NEW_GAME_CONFIRM = 8;
    private static final byte STATE_EXTRA_MENU = 9;
    private static final byte STATE_REWARD_SCREEN = 10;
    private static final byte STATE_CODE_ENTRY = 11;

    // Marks that no state change is waiting
    private static final int NO_PENDING_STATE = -2;

    /**
     * Direction last chosen by a scroll handler. The scroll methods move techMarqueeOffset by five
     * lines according to it, and IDLE leaves the offset unchanged.
     */
    private static final byte SCROLL_DIRECTION_IDLE = 0;
    private static final byte SCROLL_DIRECTION_UP = -1;
    private static final byte SCROLL_DIRECTION_DOWN = 1;

    /**
     * Soft-key codes, compared directly against raw key codes without going through getGameAction.
     */
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    /**
     * Owning canvas, read or written by every init, update and key handler. It must be set before
     * initStrings runs, because initStrings reads device.soundOn.
     */
    private GameCanvas device = null;
    /**
     * Cursor shared by the main, play, settings and extra menus. Every move wraps it by modulo, so
     * it stays an index into the current menu's label array. The three fields below save it per
     * menu when applyState leaves that menu and restore it on re-entry.
     */
    private byte selectedIndex = 0;
    private byte selectedMainIndex = 0;
    private byte selectedSettingsIndex = 0;
    private byte selectedEmptyIndex = 0;
    /**
     * Row highlighted in the language menu. It is seeded from device.language on entry, wraps
     * within GameStrings.languageCount, and becomes the language only when confirmed.
     */
    private int languageCursor = 0;
    /**
     * Set when a confirm key is pressed in a list screen. While set, the selected bar is drawn
     * plain and cursor moves are ignored. The confirm handlers clear it when they carry out the
     * choice, and toggleSound acts only while it is set.
     */
    private boolean inputLocked = false;
    /**
     * Target state for applyState. requestState stores it, and update() applies it on its next
     * tick and then resets it to NO_PENDING_STATE.
     */
    private int pendingIndex = NO_PENDING_STATE;

    /**
     * Main menu labels. The seven slots line up with cases 0 to 6 of activateMainItem, so a new
     * item needs both a slot here and a case there.
     */
    private final String[] physIndexLines = new String[7];

    /**
     * Play menu labels, one per case of activatePlayItem.
     */
    private final String[] propIndexLines = new String[2];

    /**
     * The single row of the settings menu: a label joined with one of two suffixes chosen by
     * device.soundOn. It is rebuilt by initStrings and toggleSound.
     */
    private final String[] techMarqueeLines = new String[1];

    /**
     * Extra menu labels, one per case of activateExtraItem.
     */
    private final String[] emptyIndexLines = new String[3];

    /**
     * Index of the first headerText line that drawList shows. Every scroll step is five, matching
     * the five visible lines, so from its reset value of 0 it stays a multiple of five.
     */
    private byte techMarqueeOffset = 0;
    /**
     * Lines paged by drawList in the help, about, reward and code screens. The reward and code
     * screens swap in a different array as a request advances.
     */
    private String[] headerText = null;
    private byte scrollDirection = SCROLL_DIRECTION_IDLE;
    /**
     * Flipped on every update tick of the scrolling screens, so drawList's arrows blink on
     * alternate frames.
     */
    private boolean techArrowVisible = true;
    /**
     * Current screen. It starts as STATE_NONE, so the first applyState has nothing to unload.
     */
    private byte state = STATE_NONE;
    private String title;
    /**
     * drawCursor picks its frame from the parity of this value. It is set to 4 on entry and on
     * keys in the settings and language menus, then decremented once per update until 0. The
     * cursor therefore alternates frames for four ticks and then rests on the first frame.
     */
    private byte animFrameTick = 0;

    // Outline layers as {inset, colour}
    public int[][][] outlineColors = {
            {{9, 0xBFA689}, {8, 0x998062}, {6, 0xDACBB9}, {3, 0xFFFFFF},
                    {1, 0xEBDCCA}},

            {{3, 0xBFA689}, {2, 0x514331}, {1, 0xBFA689}, {0, 0xFFFFFF}}
    };

    /**
     * Marks the canvas busy and builds the localized labels. It then switches state at once with
     * setState rather than queueing, so the first screen is initialized before the constructor
     * returns. showAbout opens the about screen instead of the main menu.
     */
    public MenuController(GameCanvas gameCanvas, boolean showAbout) {
        device = gameCanvas;
        device.setBusy(true);
        initStrings(gameCanvas.language);
        if (!showAbout) {
            setState(STATE_MAIN_MENU);
        } else {
            setState(STATE_ABOUT_SCREEN);
        }
    }

    /**
     * Loads the images the main menu draws and commits the bank. It unlocks input and sets only a
     * left label, which matches pressMainMenu ignoring the right soft key. Menu music starts only
     * when sound is on.
     */
    private void initMainMenu() {
        ImageBank.load(20);
        ImageBank.load(13);
        ImageBank.load(22);
        ImageBank.commit();
        inputLocked = false;
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][12], "");

        if (device.soundOn) {
            device.soundPlayer.play("/audio/ice_menu.mid", -1);
        }
    }

    /**
     * Loads the cursor and backdrop images and labels both soft keys; releasePlayMenu uses the
     * right key to go back.
     */
    private void initPlayMenu() {
        ImageBank.load(32);
        ImageBank.load(13);
        ImageBank.commit();
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][12], GameStrings.texts[device.language][10]);
    }

    /**
     * Restarts the cursor animation countdown and sets device.frameDelay to 200, which paces how
     * fast animFrameTick counts down.
     */
    private void initSettingsMenu() {
        ImageBank.load(13);
        ImageBank.load(32);
        ImageBank.commit();
        animFrameTick = 4;
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][12], GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    private void initHelpScreen() {
        ImageBank.load(13);
        ImageBank.load(20);
        ImageBank.commit();

        // Resets to the first page with arrows shown, so re-entering the help screen always starts
        // at the top.
        techMarqueeOffset = 0;
        techArrowVisible = true;
        title = GameStrings.texts[device.language][30];
        headerText = GameStrings.helpLines[device.language];
        DialogPanel.setSoftKeys("", GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    private void initAboutScreen() {
        ImageBank.load(13);
        ImageBank.load(20);
        ImageBank.commit();

        // Same setup as the help screen, with the about title and aboutLines as the paged text.
        techMarqueeOffset = 0;
        techArrowVisible = true;
        title = GameStrings.texts[device.language][31];
        headerText = GameStrings.aboutLines[device.language];
        DialogPanel.setSoftKeys("", GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    /**
     * Clears inputLocked so a lock left by the previous screen doesn't hide the highlight on
     * entry.
     */
    private void initExtraMenu() {
        ImageBank.load(13);
        ImageBank.load(20);
        ImageBank.load(22);
        ImageBank.commit();
        inputLocked = false;
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][12], GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    private void initRewardScreen() {
        ImageBank.load(13);
        ImageBank.load(20);
        ImageBank.commit();

        // Starts at the top of rewardLines[0]. Pressing the left soft key later sends the request
        // from confirmRewardScreen.
        techMarqueeOffset = 0;
        techArrowVisible = true;
        title = GameStrings.texts[device.language][41];
        headerText = GameStrings.rewardLines[0];
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][45], GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    private void initCodeEntry() {
        ImageBank.load(13);
        ImageBank.load(20);
        ImageBank.commit();

        // Clears the typed code and makes the entry box visible before the first paint, so a new
        // visit never shows digits from a previous one.
        NameEntry.codeVisible = true;
        NameEntry.code = "";
        techMarqueeOffset = 0;
        techArrowVisible = true;
        title = GameStrings.texts[device.language][42];
        headerText = GameStrings.codeLines[0];
        DialogPanel.setSoftKeys("", GameStrings.texts[device.language][10]);
        device.frameDelay = 200L;
    }

    /**
     * Starts the cursor on the current language. The soft-key labels are reversed compared with
     * the other menus (left texts[10], right texts[12]), matching releaseLanguageMenu, where left
     * backs out and right confirms.
     */
    private void initLanguageMenu() {
        ImageBank.load(13);
        ImageBank.load(32);
        ImageBank.commit();
        animFrameTick = 4;
        languageCursor = device.language;
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][10], GameStrings.texts[device.language][12]);
        device.frameDelay = 200L;
    }

    /**
     * The sound prompt and both confirm screens use the same pair of yes/no-style labels, texts[7]
     * on the left and texts[8] on the right. Their release handlers act only on those two soft
     * keys.
     */
    private void initSoundPrompt() {
        ImageBank.load(13);
        ImageBank.commit();
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][7], GameStrings.texts[device.language][8]);
    }

    private void initExitConfirm() {
        ImageBank.load(13);
        ImageBank.commit();
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][7], GameStrings.texts[device.language][8]);
    }

    private void initNewGameConfirm() {
        ImageBank.load(13);
        ImageBank.commit();
        DialogPanel.setSoftKeys(GameStrings.texts[device.language][7], GameStrings.texts[device.language][8]);
    }

    /**
     * Queues STATE_NONE through requestState, which needs device, and only then drops the
     * reference; swapping these two lines would make requestState dereference null.
     */
    public final void release() {
        requestState(STATE_NONE);
        this.device = null;
    }

    private void unloadMainMenu() {
        ImageBank.unload(20);
        ImageBank.unload(13);
        ImageBank.unload(22);
    }

    private void unloadPlayMenu() {
        ImageBank.unload(32);
        ImageBank.unload(13);
    }

    /**
     * Starts the menu music on the way out if sound is on, using whatever setting the toggle in
     * this screen left in device.soundOn.
     */
    private void unloadSettingsMenu() {
        if (device.soundOn) {
            device.soundPlayer.play("/audio/ice_menu.mid", -1);
        }
        ImageBank.unload(13);
        ImageBank.unload(21);
        ImageBank.unload(32);
    }

    private void unloadHelpScreen() {
        ImageBank.unload(13);
        ImageBank.unload(21);
        ImageBank.unload(20);
    }

    private void unloadAboutScreen() {
        ImageBank.unload(13);
        ImageBank.unload(21);
        ImageBank.unload(20);
    }

    private void unloadExtraMenu() {
        ImageBank.unload(13);
        ImageBank.unload(22);
        ImageBank.unload(20);
    }

    private void unloadRewardScreen() {
        ImageBank.unload(13);
        ImageBank.unload(21);
        ImageBank.unload(20);
    }

    private void unloadCodeEntry() {
        ImageBank.unload(13);
        ImageBank.unload(21);
        ImageBank.unload(20);
    }

    private void unloadLanguageMenu() {
        ImageBank.unload(13);
    }

    private void unloadSoundPrompt() {
        ImageBank.unload(13);
        ImageBank.unload(21);
    }

    private void unloadExitConfirm() {
        ImageBank.unload(13);
        ImageBank.unload(21);
    }

    private void unloadNewGameConfirm() {
        ImageBank.unload(13);
        ImageBank.unload(21);
    }

    /**
     * Queues a state change instead of applying it: it marks the canvas as changing, records the
     * target and flushes a repaint. The change happens in the next update(), so the key handler
     * that calls this keeps running against the old state until it returns.
     */
    public final void requestState(int newState) {
        device.stateChanging = true;
        this.pendingIndex = newState;
        device.flushRepaint();
    }

    /**
     * Applies a change at once. pendingIndex is left equal to the new state, so the next update()
     * call to applyState returns early and the field is then reset.
     */
    public final void setState(int newState) {
        pendingIndex = newState;
        applyState();
    }

    /**
     * Unloads the old screen, saving the shared cursor for the main, settings and extra menus. It
     * then switches state, inits the new screen and restores that menu's saved cursor after its
     * init.
     */
    private void applyState() {
        // Same state: nothing is unloaded or reloaded, and the busy flags stay as they are.
        if (state == pendingIndex) {
            return;
        }

        // Busy stays set through unload and init. It is cleared below only when a real screen was
        // entered.
        device.setBusy(true);

        switch (state) {
            case STATE_MAIN_MENU:
                selectedMainIndex = selectedIndex;
                unloadMainMenu();
                break;

            case STATE_PLAY_MENU:
                unloadPlayMenu();
                break;

            case STATE_SETTINGS_MENU:
                selectedSettingsIndex = selectedIndex;
                unloadSettingsMenu();
                break;

            case STATE_HELP_SCREEN:
                unloadHelpScreen();
                break;

            case STATE_ABOUT_SCREEN:
                unloadAboutScreen();
                break;

            case STATE_LANGUAGE_MENU:
                unloadLanguageMenu();
                break;

            case STATE_SOUND_PROMPT:
                unloadSoundPrompt();
                break;

            case STATE_EXIT_CONFIRM:
                unloadExitConfirm();
                break;

            case STATE_NEW_GAME_CONFIRM:
                unloadNewGameConfirm();
                break;

            case STATE_EXTRA_MENU:
                selectedEmptyIndex = selectedIndex;
                unloadExtraMenu();
                break;

            case STATE_REWARD_SCREEN:
                unloadRewardScreen();
                break;

            case STATE_CODE_ENTRY:
                unloadCodeEntry();
                break;

            default:
                break;
        }

        // From here on state names the new screen, so the init methods and anything they trigger
        // see the new id.
        state = (byte) pendingIndex;

        switch (state) {
            case STATE_MAIN_MENU:
                initMainMenu();
                // Restoring the cursor after init makes a menu reopen on the item last used. For
                // example, leaving the main menu on item 3 saves 3 into selectedMainIndex, and the
                // next entry highlights item 3 again.
                selectedIndex = selectedMainIndex;
                break;

            case STATE_PLAY_MENU:
                initPlayMenu();
                break;

            case STATE_SETTINGS_MENU:
                initSettingsMenu();
                selectedIndex = selectedSettingsIndex;
                break;

            case STATE_HELP_SCREEN:
                initHelpScreen();
                break;

            case STATE_ABOUT_SCREEN:
                initAboutScreen();
                break;

            case STATE_LANGUAGE_MENU:
                initLanguageMenu();
                break;

            case STATE_SOUND_PROMPT:
                initSoundPrompt();
                break;

            case STATE_EXIT_CONFIRM:
                initExitConfirm();
                break;

            case STATE_NEW_GAME_CONFIRM:
                initNewGameConfirm();
                break;

            case STATE_EXTRA_MENU:
                initExtraMenu();
                selectedIndex = selectedEmptyIndex;
                break;

            case STATE_REWARD_SCREEN:
                initRewardScreen();
                break;

            case STATE_CODE_ENTRY:
                initCodeEntry();
                break;

            default:
                break;
        }

        // For STATE_NONE the busy and stateChanging flags stay set, as left by the constructor or
        // requestState.
        if (state != STATE_NONE) {
            device.setBusy(false);
            device.stateChanging = false;
        }

        device.requestRepaint();

        // Flushes the repaint immediately unless the canvas asked for deferred repaints.
        if (!device.deferRepaint)
            device.flushRepaint();
    }

    /**
     * Copies the labels for language index into the menu arrays and rebuilds the sound row. It is
     * called at construction and again when a language is confirmed, so the arrays follow the
     * chosen language.
     */
    public final void initStrings(int index) {
        physIndexLines[0] = GameStrings.texts[index][20];
        physIndexLines[1] = GameStrings.texts[index][21];
        physIndexLines[2] = GameStrings.texts[index][26];
        physIndexLines[3] = GameStrings.texts[index][39];
        physIndexLines[4] = GameStrings.texts[index][40];
        physIndexLines[5] = GameStrings.texts[index][27];
        physIndexLines[6] = GameStrings.texts[index][22];

        propIndexLines[0] = GameStrings.texts[index][33];
        propIndexLines[1] = GameStrings.texts[index][32];

        emptyIndexLines[0] = GameStrings.texts[index][41];
        emptyIndexLines[1] = GameStrings.texts[index][42];
        emptyIndexLines[2] = GameStrings.texts[index][43];

        // Suffix 24 or 25 follows the current sound setting. toggleSound rebuilds the same string
        // the same way when the setting flips.
        if (device.soundOn) {
            techMarqueeLines[0] = new StringBuffer(String.valueOf(GameStrings.texts[index][23]))
                    .append(GameStrings.texts[device.language][24]).toString();
        } else {
            techMarqueeLines[0] = new StringBuffer(String.valueOf(GameStrings.texts[index][23]))
                    .append(GameStrings.texts[device.language][25]).toString();
        }
    }

    /**
     * Draws the current screen; STATE_NONE draws nothing.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case STATE_MAIN_MENU:
                drawMainMenu(g);
                break;

            case STATE_PLAY_MENU:
                drawPlayMenu(g);
                break;

            case STATE_SETTINGS_MENU:
                drawSettingsMenu(g);
                break;

            case STATE_HELP_SCREEN:
                drawHelpScreen(g);
                break;

            case STATE_ABOUT_SCREEN:
                drawAboutScreen(g);
                break;

            case STATE_LANGUAGE_MENU:
                drawLanguageMenu(g);
                break;

            case STATE_SOUND_PROMPT:
                drawSoundPrompt(g);
                break;

            case STATE_EXIT_CONFIRM:
                drawExitConfirm(g);
                break;

            case STATE_NEW_GAME_CONFIRM:
                drawNewGameConfirm(g);
                break;

            case STATE_EXTRA_MENU:
                drawExtraMenu(g);
                break;

            case STATE_REWARD_SCREEN:
                drawRewardScreen(g);
                break;

            case STATE_CODE_ENTRY:
                drawCodeEntry(g);
                break;

            default:
                break;
        }
    }

    // Bar built from two end caps and six middle slices; the lower half of the image is the highlighted look
    private void drawHighlightBar(Graphics g, boolean highlighted, int y) {
        // The bar is six character widths wide and centred on x=64. A left cap sits just before
        // the bar start, a right cap at its end, and six charWidth-wide slices cut from the
        // image's horizontal middle fill the span. With charWidth 6 and image width 20, the bar
        // starts at 64-18=46, the left cap at 36, the right cap at 82 and the slices at 46, 52 …
        // 76.
        if (highlighted) {
            ImageBank.drawRegion(g, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2,
                    ImageBank.images[19].getWidth() / 2 + 1, ImageBank.images[19].getHeight() / 2,
                    64 - 6 * TextRenderer.charWidth() / 2 - ImageBank.images[19].getWidth() / 2, y, 0);

            ImageBank.drawRegion(g, ImageBank.images[19], ImageBank.images[19].getWidth() / 2,
                    ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth() / 2,
                    ImageBank.images[19].getHeight() / 2, 64 + 6 * TextRenderer.charWidth() / 2, y, 0);

            for (int i = 0; i < 6; i++) {
                ImageBank.drawRegion(
                        g,
                        ImageBank.images[19],
                        ImageBank.images[19].getWidth() / 2 - TextRenderer.charWidth() / 2,
                        ImageBank.images[19].getHeight() / 2,
                        TextRenderer.charWidth(),
                        ImageBank.images[19].getHeight() / 2,
                        64 - 6 * TextRenderer.charWidth() / 2 + i * TextRenderer.charWidth(), y, 0);
            }
        } else {
            // Unhighlighted variant: same placement, with source rows taken from the top half of
            // the image instead of the bottom.
            ImageBank.drawRegion(g, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth() / 2,
                    ImageBank.images[19].getHeight() / 2,
                    64 - 6 * TextRenderer.charWidth() / 2 - ImageBank.images[19].getWidth() / 2, y, 0);

            ImageBank.drawRegion(g, ImageBank.images[19], ImageBank.images[19].getWidth() / 2, 0,
                    ImageBank.images[19].getWidth() / 2, ImageBank.images[19].getHeight() / 2,
                    64 + 6 * TextRenderer.charWidth() / 2, y, 0);

            for (int i = 0; i < 6; i++) {
                ImageBank.drawRegion(
                        g,
                        ImageBank.images[19],
                        ImageBank.images[19].getWidth() / 2 - TextRenderer.charWidth() / 2,
                        0,
                        TextRenderer.charWidth(),
                        ImageBank.images[19].getHeight() / 2,
                        64 - 6 * TextRenderer.charWidth() / 2 + i * TextRenderer.charWidth(), y, 0);
            }
        }
    }

    /**
     * Image 32 holds two 18-pixel-wide frames side by side. An even animFrameTick draws the first
     * frame and an odd one the second.
     */
    private void drawCursor(Graphics g, int x, int y) {
        if (animFrameTick % 2 == 0) {
            ImageBank.drawRegion(
                    g,
                    ImageBank.images[32],
                    0,
                    0,
                    18,
                    ImageBank.images[32].getHeight(),
                    x,
                    y, 0);
        } else {
            ImageBank.drawRegion(
                    g,
                    ImageBank.images[32],
                    18,
                    0,
                    18,
                    ImageBank.images[32].getHeight(),
                    x,
                    y, 0);
        }
    }

    /**
     * Shows up to five headerText lines from techMarqueeOffset, starting at y=40, with blinking
     * arrows when more text lies above or below. headerText must be non-null; each screen that
     * calls this sets it in its init.
     */
    public final void drawList(Graphics g) {
        if (techArrowVisible) {
            // The second quarter of image 20 is drawn above the text whenever the first page isn't
            // showing.
            if (techMarqueeOffset != 0) {
                ImageBank.drawRegion(g, ImageBank.images[20], 1 * (ImageBank.images[20].getWidth() / 4), 0,
                        ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(),
                        64 - ImageBank.images[20].getWidth() / 8,
                        40 - ImageBank.images[20].getHeight() - 6
                        , 0);
            }

            // The first quarter of image 20 appears below the text while a further page exists,
            // using the same test as the scroll limit in the scroll handlers. Its y spans five
            // rows of lineHeight-2: with lineHeight 12 it sits at 40+50+11=101.
            if (techMarqueeOffset < headerText.length - 5) {
                int delta = (TextRenderer.lineHeight() - 2) * 5;

                ImageBank.drawRegion(g, ImageBank.images[20], 0 * (ImageBank.images[20].getWidth() / 4), 0,
                        ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(),
                        64 - ImageBank.images[20].getWidth() / 8,
                        40 + delta + 11
                        , 0);
            }
        }

        // Resets the clip before the text so the lines aren't limited by a clip left from the
        // arrow drawing.
        ImageBank.resetClip(g);
        for (int i = techMarqueeOffset; i < headerText.length && i < techMarqueeOffset + 5; i++) {
            TextRenderer.drawCentered(g, headerText[i], 64,
                    40 + (i - techMarqueeOffset) * (TextRenderer.lineHeight() + 3 - 2));
        }
    }

    /**
     * Shows the selected item in the highlighted bar at y=91, with the previous item at 76 and the
     * next at 106, wrapping at both ends. Arrow frames above and below show that the list scrolls.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        g.drawImage(ImageBank.images[22], 64, 2, Graphics.TOP | Graphics.HCENTER);

        ImageBank.drawRegion(
                g,
                ImageBank.images[19],
                0,
                0,
                ImageBank.images[19].getWidth(),
                ImageBank.images[19].getHeight() / 2,
                64 - ImageBank.images[19].getWidth() / 2,
                72 - ImageBank.images[19].getHeight() / 4 + 6,
                0);

        // The previous item wraps: at index 0 the last label, index 6, is shown above.
        if ((selectedIndex - 1) >= 0) {
            TextRenderer.drawCentered(g, physIndexLines[(selectedIndex - 1)], 64, 76);
        } else {
            TextRenderer.drawCentered(g, physIndexLines[physIndexLines.length - 1], 64, 76);
        }

        ImageBank.drawRegion(
                g,
                ImageBank.images[19],
                0,
                ImageBank.images[19].getHeight() / 2,
                ImageBank.images[19].getWidth(),
                ImageBank.images[19].getHeight() / 2,
                64 - ImageBank.images[19].getWidth() / 2,
                89 - ImageBank.images[19].getHeight() / 4 + 4,
                0);

        TextRenderer.drawCentered(g, physIndexLines[selectedIndex], 64, 91);

        ImageBank.drawRegion(
                g,
                ImageBank.images[19],
                0,
                0,
                ImageBank.images[19].getWidth(),
                ImageBank.images[19].getHeight() / 2,
                64 - ImageBank.images[19].getWidth() / 2,
                106 - ImageBank.images[19].getHeight() / 4 + 2,
                0);

        // The next item wraps: at index 6 the first label is shown below.
        if ((selectedIndex + 1) <= physIndexLines.length - 1) {
            TextRenderer.drawCentered(g, physIndexLines[(selectedIndex + 1)], 64, 106);
        } else {
            TextRenderer.drawCentered(g, physIndexLines[0], 64, 106);
        }

        ImageBank.drawRegion(g, ImageBank.images[20], ImageBank.images[20].getWidth() / 4, 0,
                ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(),
                64 - ImageBank.images[20].getWidth() / 8,
                63
                , 0);

        ImageBank.drawRegion(g, ImageBank.images[20], 0, 0, ImageBank.images[20].getWidth() / 4,
                ImageBank.images[20].getHeight(),
                64 - ImageBank.images[20].getWidth() / 8,
                89 + 2 * (ImageBank.images[19].getHeight() / 2) - 2
                , 0);

        DialogPanel.drawSoftKeys(g);
    }

    /**
     * Rows are 17 pixels apart from y=57. The selected row's bar is highlighted unless input is
     * locked, so a confirmed choice loses its highlight until its action runs.
     */
    private void drawPlayMenu(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        for (byte i = 0; i < propIndexLines.length; i++) {
            drawHighlightBar(g, (i == selectedIndex && !inputLocked),
                    57 + i * 17
                    - ImageBank.images[19].getHeight() / 4);

            ImageBank.resetClip(g);
            TextRenderer.drawCentered(g, propIndexLines[i], 64, 57 + i * 17 - 2);
        }

        DialogPanel.drawSoftKeys(g);
    }

    /**
     * Draws each settings row with the full bar image. The selected row also gets an animated
     * cursor 3 pixels outside each end of the bar; the 18 in the x offset is the cursor frame
     * width.
     */
    private void drawSettingsMenu(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        for (byte i = 0; i < techMarqueeLines.length; i++) {
            if (i == selectedIndex && !inputLocked) {
                ImageBank.drawRegion(g, ImageBank.images[19], 0,
                        ImageBank.images[19].getHeight() / 2,
                        ImageBank.images[19].getWidth(),
                        ImageBank.images[19].getHeight() / 2, 64
                        - ImageBank.images[19].getWidth() / 2, 57 + i * 17
                        - ImageBank.images[19].getHeight() / 4
                        + 0, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[19], 0, 0,
                        ImageBank.images[19].getWidth(),
                        ImageBank.images[19].getHeight() / 2, 64
                        - ImageBank.images[19].getWidth() / 2, 57 + i * 17
                        - ImageBank.images[19].getHeight() / 4
                        + 0, 0);
            }

            if (i == selectedIndex) {
                drawCursor(
                        g,
                        64 - ImageBank.images[19].getWidth() / 2 - 18
                        - 3,
                        57 + i * 17
                        - ImageBank.images[19].getHeight() / 4
                        - ImageBank.images[32].getHeight() / 2
                        + 0 + 4);
                drawCursor(
                        g,
                        64
                        + ImageBank.images[19].getWidth() / 2 + 3,
                        57 + i * 17
                        - ImageBank.images[19].getHeight() / 4
                        - ImageBank.images[32].getHeight() / 2
                        + 0 + 4);
            }

            ImageBank.resetClip(g);
            TextRenderer.drawCentered(g, techMarqueeLines[i], 64, 57 + i * 17 - 2 + 0);
        }

        DialogPanel.drawSoftKeys(g);
    }

    /**
     * Draws the title and the paged text. The help, about and reward draw methods have identical
     * bodies and differ only in the title and headerText their init set.
     */
    private void drawHelpScreen(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        TextRenderer.setOffset(3, 3);
        DialogPanel.drawTitle(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);
        DialogPanel.drawSoftKeys(g);
    }

    private void drawAboutScreen(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        TextRenderer.setOffset(3, 3);
        DialogPanel.drawTitle(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);
        DialogPanel.drawSoftKeys(g);
    }

    /**
     * The loop index starts at 1, so row i sits one 17-pixel step below y=55 and uses label
     * emptyIndexLines[i-1]. A highlighted bar is drawn 2 pixels higher than a plain one (+4
     * against +6). For example, row 1's text lands at y=72.
     */
    private void drawExtraMenu(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        g.drawImage(ImageBank.images[22], 64, 2, Graphics.TOP | Graphics.HCENTER);
        for (byte i = 1; i < emptyIndexLines.length + 1; i++) {
            if (i - 1 == selectedIndex && !inputLocked) {
                ImageBank.drawRegion(g, ImageBank.images[19], 0,
                        ImageBank.images[19].getHeight() / 2,
                        ImageBank.images[19].getWidth(),
                        ImageBank.images[19].getHeight() / 2, 64
                        - ImageBank.images[19].getWidth() / 2, 55
                        + i * 17
                        - ImageBank.images[19].getHeight() / 4 + 4
                        - 3, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[19], 0, 0,
                        ImageBank.images[19].getWidth(),
                        ImageBank.images[19].getHeight() / 2, 64
                        - ImageBank.images[19].getWidth() / 2, 55
                        + i * 17
                        - ImageBank.images[19].getHeight() / 4 + 6
                        - 3, 0);
            }
            TextRenderer.drawCentered(g, emptyIndexLines[i - 1], 64, 55
                    + i * 17 - 3 + 6 - 3);
        }
        DialogPanel.drawSoftKeys(g);
    }

    private void drawRewardScreen(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        TextRenderer.setOffset(3, 3);
        DialogPanel.drawTitle(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);
        DialogPanel.drawSoftKeys(g);
    }

    private void drawCodeEntry(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        TextRenderer.setOffset(3, 3);
        DialogPanel.drawTitle(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);

        // The code box is drawn only while the code is visible and no request is waiting or
        // finished. confirmCodeEntry hides it once the code is sent.
        if (!RMSNameEntry.succeeded && !RMSNameEntry.failed && !RMSNameEntry.waiting && NameEntry.codeVisible) {
            // For example, codeLength 4 and a digit width of 6 give x=(128+24-120)/2=16, and the
            // label is drawn 25 pixels left of that.
            int x = (128 + NameEntry.codeLength * TextRenderer.stringWidth("9") - 120) / 2;
            g.drawString("NO.", x - 25, 10, 0);
            // Paints the outlineColors[1] layers around a box codeLength digits wide first, so the
            // digits drawn afterwards sit on the innermost fill.
            drawOutline(g, x, 10, NameEntry.codeLength * TextRenderer.stringWidth("9"),
                    TextRenderer.font.getHeight(), outlineColors[1]);
            if (NameEntry.code != null && NameEntry.code != "") {
                // Clips the digits to the box.
                g.setClip(x, 10, NameEntry.codeLength * TextRenderer.stringWidth("9"),
                        TextRenderer.font.getHeight());
                g.setColor(0x000000);
                g.drawString(NameEntry.code, x, 10, 0);
            }
        }

        DialogPanel.drawSoftKeys(g);
    }

    /**
     * Rows are 17 pixels apart below a top y computed from the language count and the bar image
     * height. With 3 languages and height 20 the top is (128-17-15)/2=48, giving rows at 48, 65
     * and 82, each label drawn h/4-2=3 pixels lower.
     */
    private void drawLanguageMenu(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        for (byte i = 0; i < GameStrings.languageNames.length; i++) {
            if (i == languageCursor && !inputLocked) {
                ImageBank.drawRegion(g, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2,
                        ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2,
                        64 - ImageBank.images[19].getWidth() / 2, (128
                        - (GameStrings.languageNames.length - 2) * 17 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i * 17 + 0, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(),
                        ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, (128
                        - (GameStrings.languageNames.length - 2) * 17 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i * 17 + 0, 0);
            }

            if (i == languageCursor) {

                drawCursor(g, 64 - ImageBank.images[19].getWidth() / 2 - 18 - 3, (128
                        - (GameStrings.languageNames.length - 2) * 17 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i
                        * 17 - ImageBank.images[32].getHeight() / 2
                        + 4 + 0);

                drawCursor(g, 64 + ImageBank.images[19].getWidth() / 2 + 3, (128
                        - (GameStrings.languageNames.length - 2) * 17 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i
                        * 17 - ImageBank.images[32].getHeight() / 2
                        + 4 + 0);
            }

            TextRenderer.drawCentered(g, GameStrings.languageNames[i], 64, (128
                    - (GameStrings.languageNames.length - 2) * 17 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + ImageBank.images[19].getHeight() / 4 + i * 17 - 2 + 0);
        }

        DialogPanel.drawSoftKeys(g);
    }

    private void drawSoundPrompt(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        DialogPanel.drawTitle(g, null);

        // Centres the message on the panel height. With image 21 height 30 and lineHeight 12, y is
        // 64-10+15-6=63.
        TextRenderer.drawCentered(g, GameStrings.texts[device.language][0], 64,
                64 - ImageBank.images[21].getHeight() / 3 + ImageBank.images[21].getHeight() / 2 - TextRenderer.lineHeight() / 2);

        DialogPanel.drawSoftKeys(g);
    }

    private void drawExitConfirm(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);

        DialogPanel.drawTitle(g, GameStrings.texts[device.language][22]);

        // The paired toggleColor calls bracket only the message text.
        TextRenderer.toggleColor();
        TextRenderer.drawCentered(g, GameStrings.texts[device.language][1], 64, 64);
        TextRenderer.toggleColor();

        DialogPanel.drawSoftKeys(g);
    }

    private void drawNewGameConfirm(Graphics g) {
        g.drawImage(ImageBank.images[13], 0, 0, 0);
        DialogPanel.drawTitle(g, null);
        TextRenderer.toggleColor();
        // Three lines are centred on y=64, one lineHeight above and one below the middle line.
        TextRenderer.drawCentered(g, GameStrings.texts[device.language][34], 64, 64 - TextRenderer.lineHeight());
        TextRenderer.drawCentered(g, GameStrings.texts[device.language][35], 64, 64);
        TextRenderer.drawCentered(g, GameStrings.texts[device.language][36], 64, 64 + TextRenderer.lineHeight());
        TextRenderer.toggleColor();
        DialogPanel.drawSoftKeys(g);
    }

    /**
     * Runs once per tick. It first routes a pending move to handleNavKey or a pending select to
     * handleKeyHeld, using device.lastKey. It then applies any queued state change and runs the
     * current screen's update. It returns true while a screen stays active; for STATE_NONE and the
     * new-game confirm screen it commits the image bank and returns false.
     */
    public final boolean update() {
        // Move is checked before select, so when both are pending only the move is handled this
        // tick.
        if (device.isMovePending()) {
            handleNavKey(device.lastKey);
            device.requestRepaint();
        } else if (device.isSelectPending()) {
            handleKeyHeld(device.lastKey);
            device.requestRepaint();
        }

        // Applying the queued change here means a handler's requestState takes effect before the
        // screen update below runs in the same tick.
        if (pendingIndex != NO_PENDING_STATE) {
            applyState();
            pendingIndex = NO_PENDING_STATE;
        }

        switch (state) {
            case STATE_NONE:
                break;

            case STATE_MAIN_MENU:
                updateMainMenu();
                return true;

            case STATE_PLAY_MENU:
                updatePlayMenu();
                return true;

            case STATE_SETTINGS_MENU:
                updateSettingsMenu();
                return true;

            case STATE_HELP_SCREEN:
                updateHelpScreen();
                return true;

            case STATE_ABOUT_SCREEN:
                updateAboutScreen();
                return true;

            case STATE_LANGUAGE_MENU:
                updateLanguageMenu();
                return true;

            case STATE_SOUND_PROMPT:
                updateSoundPrompt();
                return true;

            case STATE_EXIT_CONFIRM:
                updateExitConfirm();
                return true;

            case STATE_NEW_GAME_CONFIRM:
                updateNewGameConfirm();
                break;

            case STATE_EXTRA_MENU:
                updateExtraMenu();
                return true;

            case STATE_REWARD_SCREEN:
                updateRewardScreen();
                return true;

            case STATE_CODE_ENTRY:
                updateCodeEntry();
                return true;

            default:
                return true;
        }

        ImageBank.commit();
        return false;
    }

    /**
     * Calls startSelect or startMove again while one is pending, and clears inputLocked on any
     * tick with neither pending.
     */
    private void updateMainMenu() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        } else {
            inputLocked = false;
        }
    }

    private void updatePlayMenu() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        } else {
            inputLocked = false;
        }
    }

    /**
     * Counts animFrameTick down to 0 to animate the cursor. Unlike the main menu it never clears
     * inputLocked here, leaving that to toggleSound.
     */
    private void updateSettingsMenu() {
        device.requestRepaint();
        if (animFrameTick > 0) {
            animFrameTick--;
        }
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        }
    }

    /**
     * Only blinks the arrows; scrolling happens in scrollHelpScreen.
     */
    private void updateHelpScreen() {
        techArrowVisible = !techArrowVisible;
        device.requestRepaint();
    }

    private void updateAboutScreen() {
        techArrowVisible = !techArrowVisible;
        device.requestRepaint();
    }

    private void updateExtraMenu() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        } else {
            inputLocked = false;
        }
    }

    /**
     * Polls the shared RMSNameEntry flags each tick. While waiting, the text switches to the
     * waiting page and both soft-key labels are blanked. A pending success is shown after 10 ticks
     * and a pending failure after 5. Then the outcome flag is set, and the pending flag and
     * counter are reset, so the next select leaves the screen.
     */
    private void updateRewardScreen() {
        techArrowVisible = !techArrowVisible;

        if (RMSNameEntry.waiting) {
            headerText = GameStrings.rewardLines[1];
            DialogPanel.setSoftKeys("", "");
        }
        // waiting stays true through the delay. successTicks counts 1 to 10, and on the tenth tick
        // rewardLines[2] appears with texts[9] on the left key.
        if (RMSNameEntry.successPending) {
            RMSNameEntry.waiting = true;
            RMSNameEntry.successTicks++;
            if (RMSNameEntry.successTicks >= 10) {
                headerText = GameStrings.rewardLines[2];
                DialogPanel.setSoftKeys(GameStrings.texts[device.language][9], "");
                RMSNameEntry.waiting = false;
                RMSNameEntry.succeeded = true;
                RMSNameEntry.successPending = false;
                RMSNameEntry.requestType = 0;
                RMSNameEntry.successTicks = 0;
            }
        }
        if (RMSNameEntry.failurePending) {
            RMSNameEntry.waiting = true;
            RMSNameEntry.failureTicks++;
            if (RMSNameEntry.failureTicks >= 5) {
                headerText = GameStrings.rewardLines[3];
                DialogPanel.setSoftKeys(GameStrings.texts[device.language][9], "");
                RMSNameEntry.waiting = false;
                RMSNameEntry.failed = true;
                RMSNameEntry.failurePending = false;
                RMSNameEntry.requestType = 0;
                RMSNameEntry.failureTicks = 0;
            }
        }

        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        } else {
            inputLocked = false;
        }
    }

    private void updateCodeEntry() {
        techArrowVisible = !techArrowVisible;
        // Offers the left soft key only when all codeLength digits are typed, matching the check
        // in confirmCodeEntry.
        if (!RMSNameEntry.succeeded && !RMSNameEntry.failed && !RMSNameEntry.waiting) {
            if (NameEntry.codeLength == NameEntry.code.length()) {
                DialogPanel.setSoftKeys(GameStrings.texts[device.language][9],
                        GameStrings.texts[device.language][10]);
            } else {
                DialogPanel.setSoftKeys("", GameStrings.texts[device.language][10]);
            }

        }
        if (RMSNameEntry.waiting) {
            headerText = GameStrings.codeLines[1];
            DialogPanel.setSoftKeys("", "");
        }
        // Two-step request. A success while codeStage is 1 starts a second request and moves
        // codeStage to 2. Only a success in stage 2 counts down and awards credits.
        if (RMSNameEntry.successPending && NameEntry.codeStage == 1) {
            RMSNameEntry.waiting = true;
            NameEntry.codeStage = 2;
            RMSNameEntry.requestType = 6;
            RMSNameEntry.startRequest();
        }
        if (RMSNameEntry.successPending && NameEntry.codeStage == 2) {
            RMSNameEntry.waiting = true;
            RMSNameEntry.successTicks++;
            if (RMSNameEntry.successTicks >= 10) {
                headerText = GameStrings.codeLines[2];
                DialogPanel.setSoftKeys(GameStrings.texts[device.language][9], "");
                // Credits go up by 20 and are saved in the tick the delay completes;
                // successPending is cleared in the same block, so this runs once per success.
                NameEntry.credits += 20;
                SaveStorage.saveCredits();
                RMSNameEntry.waiting = false;
                RMSNameEntry.succeeded = true;
                RMSNameEntry.successPending = false;
                RMSNameEntry.requestType = 0;
                RMSNameEntry.successTicks = 0;
            }
        }
        if (RMSNameEntry.failurePending) {
            RMSNameEntry.waiting = true;
            RMSNameEntry.failureTicks++;
            if (RMSNameEntry.failureTicks >= 5) {
                headerText = GameStrings.codeLines[3];
                DialogPanel.setSoftKeys(GameStrings.texts[device.language][9], "");
                RMSNameEntry.waiting = false;
                RMSNameEntry.failed = true;
                RMSNameEntry.failurePending = false;
                RMSNameEntry.requestType = 0;
                RMSNameEntry.failureTicks = 0;
            }
        }
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        } else {
            inputLocked = false;
        }
    }

    /**
     * Only animates the cursor. Language moves arrive through the select phase in
     * confirmLanguageMenu.
     */
    private void updateLanguageMenu() {
        device.requestRepaint();
        if (animFrameTick > 0) {
            animFrameTick--;
        }
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        }
    }

    private void updateSoundPrompt() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        }
    }

    private void updateExitConfirm() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        }
    }

    private void updateNewGameConfirm() {
        device.requestRepaint();
        if (device.isSelectPending()) {
            device.startSelect();
        } else if (device.isMovePending()) {
            device.startMove();
        }
    }

    /**
     * Clears the lock and flushes a repaint so the highlight returns at once.
     */
    public final void unlockInput() {
        inputLocked = false;
        device.flushRepaint();
    }

    /**
     * Key-down side of input. The sound prompt and the two confirm screens have no entry here and
     * react on key-up only.
     */
    public final void handleKeyDown(int key) {
        switch (state) {
            case STATE_MAIN_MENU:
                pressMainMenu(key);
                break;

            case STATE_PLAY_MENU:
                pressPlayMenu(key);
                break;

            case STATE_SETTINGS_MENU:
                pressSettingsMenu(key);
                break;

            case STATE_HELP_SCREEN:
                pressHelpScreen(key);
                break;

            case STATE_ABOUT_SCREEN:
                pressAboutScreen(key);
                break;

            case STATE_LANGUAGE_MENU:
                pressLanguageMenu(key);
                break;

            case STATE_EXTRA_MENU:
                pressExtraMenu(key);
                break;

            case STATE_REWARD_SCREEN:
                pressRewardScreen(key);
                break;

            case STATE_CODE_ENTRY:
                pressCodeEntry(key);
                break;

            default:
                break;
        }
    }

    /**
     * Called from update() when a move is pending. The language menu does nothing here because its
     * cursor moves in confirmLanguageMenu.
     */
    private void handleNavKey(int key) {
        switch (state) {
            case STATE_MAIN_MENU:
                navigateMainMenu(key);
                break;

            case STATE_PLAY_MENU:
                navigatePlayMenu(key);
                break;

            case STATE_SETTINGS_MENU:
                navigateSettingsMenu(key);
                break;

            case STATE_HELP_SCREEN:
                scrollHelpScreen(key);
                break;

            case STATE_ABOUT_SCREEN:
                scrollAboutScreen(key);
                break;

            case STATE_LANGUAGE_MENU:
                break;

            case STATE_EXTRA_MENU:
                navigateExtraMenu(key);
                break;

            case STATE_REWARD_SCREEN:
                scrollRewardScreen(key);
                break;

            case STATE_CODE_ENTRY:
                scrollCodeEntry(key);
                break;

            default:
                break;
        }
    }

    /**
     * Soft-right is ignored because the main menu shows no right soft key. Confirm and up/down
     * keys request a move phase.
     */
    private void pressMainMenu(int key) {
        if (key == KEY_SOFT_RIGHT) {
            return;
        }

        // getGameAction throws IllegalArgumentException for a code that isn't a valid key. In that
        // case gameAction stays 0, and only the raw key comparisons can match; every handler below
        // repeats this pattern.
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void navigateMainMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Confirm locks input and returns, hiding the highlight until confirmMainMenu runs from
        // the select phase.
        if (((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) && !inputLocked) {
            inputLocked = true;
            return;
        }

        if (((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) && !inputLocked) {
            // Adding the length before subtracting keeps the operand non-negative: with 7 items at
            // index 0, (0+7-1)%7=6, the last item.
            selectedIndex = (byte) (((selectedIndex + physIndexLines.length) - 1) % physIndexLines.length);
            return;
        }

        if (((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) && !inputLocked) {
            // Wraps forward: at index 6, 7%7=0.
            selectedIndex = (byte) (++selectedIndex % physIndexLines.length);
        }
    }

    private void pressPlayMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void navigatePlayMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Same pattern as the main menu, but an up or down key that arrives while locked still
        // returns here without falling through.
        if (((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) && !inputLocked) {
            inputLocked = true;
            return;
        }

        if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            if (!inputLocked) {
                selectedIndex = (byte) (((selectedIndex + propIndexLines.length) - 1) % propIndexLines.length);
            }

            return;
        }

        if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            if (!inputLocked) {
                selectedIndex = (byte) (++selectedIndex % propIndexLines.length);
            }
        }
    }

    private void pressSettingsMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void navigateSettingsMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }
        // Unlike the other menus, confirm locks even when already locked, and every key restarts
        // the cursor animation. With one row, up and down keep the index at 0: (0+1-1)%1=0 and
        // 1%1=0.
        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            inputLocked = true;
            animFrameTick = 4;
            return;
        }

        if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            if (!inputLocked) {
                selectedIndex = (byte) (((selectedIndex + techMarqueeLines.length) - 1) % techMarqueeLines.length);
            }

            animFrameTick = 4;
            return;
        }

        if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            if (!inputLocked) {
                selectedIndex = (byte) (++selectedIndex % techMarqueeLines.length);
            }

            animFrameTick = 4;
        }
    }

    private void pressHelpScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Only 2, 8, up and down start a move; scrollHelpScreen treats anything that isn't up as
        // down.
        if ((key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void scrollHelpScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Offsets move a page of five: 12 lines go 0, 5, 10 and stop, because 10 is not below
        // 12-5=7. Going up, they go back 10, 5, 0.
        if ((key != Canvas.KEY_NUM2) && (gameAction != Canvas.UP)) {
            scrollDirection = SCROLL_DIRECTION_DOWN;
        } else {
            scrollDirection = SCROLL_DIRECTION_UP;
        }

        if ((scrollDirection == SCROLL_DIRECTION_UP) && (techMarqueeOffset > 0)) {
            techMarqueeOffset -= 5;
        }

        if ((scrollDirection == SCROLL_DIRECTION_DOWN) && (techMarqueeOffset < (headerText.length - 5))) {
            techMarqueeOffset += 5;
        }
    }

    private void pressAboutScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if ((key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void scrollAboutScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Same paging as the help screen, applied to aboutLines.
        if ((key != Canvas.KEY_NUM2) && (gameAction != Canvas.UP)) {
            scrollDirection = SCROLL_DIRECTION_DOWN;
        } else {
            scrollDirection = SCROLL_DIRECTION_UP;
        }

        if ((scrollDirection == SCROLL_DIRECTION_UP) && (techMarqueeOffset > 0)) {
            techMarqueeOffset -= 5;
        }

        if ((scrollDirection == SCROLL_DIRECTION_DOWN) && (techMarqueeOffset < (headerText.length - 5))) {
            techMarqueeOffset += 5;
        }
    }

    private void pressExtraMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void navigateExtraMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if (((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) && !inputLocked) {
            inputLocked = true;
            return;
        }

        if (((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) && !inputLocked) {
            selectedIndex = (byte) (((selectedIndex + emptyIndexLines.length) - 1) % emptyIndexLines.length);
            return;
        }

        if (((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) && !inputLocked) {
            selectedIndex = (byte) (++selectedIndex % emptyIndexLines.length);
        }
    }

    private void pressRewardScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Soft-left and the scroll keys start a move; scrollRewardScreen uses soft-left to lock
        // input before the select phase.
        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.UP) || (gameAction == Canvas.DOWN)) {
            device.startMove();
        }
    }

    private void scrollRewardScreen(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Soft-left locks input and returns before any scrolling. Up and down change the direction
        // only while unlocked; otherwise the last direction stays and is applied again.
        if ((key == KEY_SOFT_LEFT) && !inputLocked) {
            inputLocked = true;
            return;
        }

        if (((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) && !inputLocked) {
            scrollDirection = SCROLL_DIRECTION_UP;
        }

        if (((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) && !inputLocked) {
            scrollDirection = SCROLL_DIRECTION_DOWN;
        }

        if ((scrollDirection == SCROLL_DIRECTION_UP) && (techMarqueeOffset > 0)) {
            techMarqueeOffset -= 5;
        }

        if ((scrollDirection == SCROLL_DIRECTION_DOWN) && (techMarqueeOffset < (headerText.length - 5))) {
            techMarqueeOffset += 5;
        }
    }

    private void pressCodeEntry(int key) {
        // Every key starts a move, so digits, star and the direction keys all reach
        // scrollCodeEntry.
        device.startMove();
    }

    private void scrollCodeEntry(int key) {
        try {
            ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Digits are handled before the lock check, so typing works even while input is locked.
        processDigitKey(key);

        if ((key == KEY_SOFT_LEFT) && !inputLocked) {
            inputLocked = true;
            return;
        }

        // Raw up/down key codes
        if (key == -1) {
            if (!inputLocked) {
                scrollDirection = SCROLL_DIRECTION_UP;
            }
        } else if (key == -2) {
            if (!inputLocked) {
                scrollDirection = SCROLL_DIRECTION_DOWN;
            }
        } else if (!inputLocked) {
            // Any other key while unlocked sets IDLE, so typing a digit never scrolls the text.
            scrollDirection = SCROLL_DIRECTION_IDLE;
        }

        if ((scrollDirection == SCROLL_DIRECTION_UP) && (techMarqueeOffset > 0)) {
            techMarqueeOffset -= 5;
        }

        if ((scrollDirection == SCROLL_DIRECTION_DOWN) && (techMarqueeOffset < (headerText.length - 5))) {
            techMarqueeOffset += 5;
        }
    }

    private void pressLanguageMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Confirm arms the animation and the lock; up and down only restart the animation. The
        // actual move or apply happens on key-up through confirmLanguageMenu.
        if (((key == Canvas.KEY_NUM5) || (key == 8)) && !inputLocked) {
            animFrameTick = 4;
            inputLocked = true;
        }

        if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            animFrameTick = 4;
        }

        if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            animFrameTick = 4;
        }
    }

    /**
     * Key-up side of input; most list screens turn a confirm key-up into a select phase here.
     */
    public final void handleKeyUp(int key) {
        switch (state) {
            case STATE_MAIN_MENU:
                releaseMainMenu(key);
                break;

            case STATE_PLAY_MENU:
                releasePlayMenu(key);
                break;

            case STATE_SETTINGS_MENU:
                releaseSettingsMenu(key);
                break;

            case STATE_HELP_SCREEN:
                releaseHelpScreen(key);
                break;

            case STATE_ABOUT_SCREEN:
                releaseAboutScreen(key);
                break;

            case STATE_LANGUAGE_MENU:
                releaseLanguageMenu(key);
                break;

            case STATE_SOUND_PROMPT:
                releaseSoundPrompt(key);
                break;

            case STATE_EXIT_CONFIRM:
                releaseExitConfirm(key);
                break;

            case STATE_NEW_GAME_CONFIRM:
                releaseNewGameConfirm(key);
                break;

            case STATE_EXTRA_MENU:
                releaseExtraMenu(key);
                break;

            case STATE_REWARD_SCREEN:
                releaseRewardScreen(key);
                break;

            case STATE_CODE_ENTRY:
                releaseCodeEntry(key);
                break;

            default:
                break;
        }
    }

    /**
     * Called from update() when a select is pending. It runs the confirm action of the current
     * screen, and the screens that act directly on key-up have nothing here.
     */
    public final void handleKeyHeld(int key) {
        switch (state) {
            case STATE_MAIN_MENU:
                confirmMainMenu(key);
                break;

            case STATE_PLAY_MENU:
                confirmPlayMenu(key);
                break;

            case STATE_SETTINGS_MENU:
                confirmSettingsMenu(key);
                break;

            case STATE_HELP_SCREEN:
                break;

            case STATE_ABOUT_SCREEN:
                break;

            case STATE_LANGUAGE_MENU:
                confirmLanguageMenu(key);
                break;

            case STATE_SOUND_PROMPT:
                break;

            case STATE_EXIT_CONFIRM:
                break;

            case STATE_NEW_GAME_CONFIRM:
                break;

            case STATE_EXTRA_MENU:
                confirmExtraMenu(key);
                break;

            case STATE_REWARD_SCREEN:
                confirmRewardScreen(key);
                break;

            case STATE_CODE_ENTRY:
                confirmCodeEntry(key);
                break;

            default:
                break;
        }
    }

    private void releaseMainMenu(int key) {
        if (key == KEY_SOFT_RIGHT) {
            return;
        }

        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Only confirm keys start the select phase that reaches activateMainItem.
        if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            device.startSelect();
        }
    }

    private void confirmMainMenu(int key) {
        // Clears the lock before the action, so the highlight is back if the action stays on this
        // screen.
        inputLocked = false;
        activateMainItem();
    }

    private void releasePlayMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Soft-right returns to the main menu; confirm keys start the select phase that reaches
        // activatePlayItem.
        if (key == KEY_SOFT_RIGHT) {
            selectedIndex = 0;
            requestState(STATE_MAIN_MENU);
            return;
        } else if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            device.startSelect();
            return;
        }
    }

    private void confirmPlayMenu(int key) {
        inputLocked = false;
        activatePlayItem();
    }

    private void releaseSettingsMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if (key == KEY_SOFT_RIGHT) {
            // Leaving settings saves two bytes, the sound flag then the language, the same layout
            // the language menu and sound prompt write.
            byte[] settings = new byte[2];
            settings[0] = ((byte) (device.soundOn ? 1 : 0));
            settings[1] = device.language;
            SaveStorage.saveSettings(settings);
            selectedIndex = 0;
            requestState(STATE_MAIN_MENU);
            return;
        } else if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            device.startSelect();
            return;
        }
    }

    private void confirmSettingsMenu(int key) {
        // toggleSound checks the lock itself, so a select without a prior confirm does nothing.
        toggleSound();
    }

    private void releaseHelpScreen(int key) {
        // Only soft-right leaves; other keys do nothing on key-up.
        if (key == KEY_SOFT_RIGHT) {
            requestState(STATE_MAIN_MENU);
        }
    }

    private void releaseAboutScreen(int key) {
        if (key == KEY_SOFT_RIGHT) {
            requestState(STATE_MAIN_MENU);
        }
    }

    private void releaseExtraMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        if (key == KEY_SOFT_RIGHT) {
            selectedIndex = 0;
            requestState(STATE_MAIN_MENU);
            return;
        } else if ((key == KEY_SOFT_LEFT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            device.startSelect();
            return;
        }
    }

    private void confirmExtraMenu(int key) {
        // Clears the lock and runs the extra menu action for the selected row.
        inputLocked = false;
        activateExtraItem();
    }

    private void releaseRewardScreen(int key) {
        // Soft-right backs out only while no request is waiting or finished. Soft-left always
        // starts the select phase, and confirmRewardScreen uses the request flags to decide what
        // it does.
        if ((key == KEY_SOFT_RIGHT) && !RMSNameEntry.succeeded && !RMSNameEntry.failed && !RMSNameEntry.waiting) {
            requestState(STATE_EXTRA_MENU);
            return;
        }

        if (key == KEY_SOFT_LEFT) {
            device.startSelect();
        }
    }

    private void confirmRewardScreen(int key) {
        // A first press with nothing in flight starts the request and jumps back to the first
        // page. Once a result is shown, the next press returns to the extra menu and clears the
        // outcome flag, so a later visit starts fresh.
        if (!RMSNameEntry.succeeded && !RMSNameEntry.failed && !RMSNameEntry.waiting) {
            inputLocked = false;
            RMSNameEntry.requestType = 4;
            RMSNameEntry.startRequest();
            RMSNameEntry.waiting = true;
            techMarqueeOffset = 0;
        }

        if (RMSNameEntry.succeeded) {
            requestState(STATE_EXTRA_MENU);
            RMSNameEntry.succeeded = false;
        }

        if (RMSNameEntry.failed) {
            requestState(STATE_EXTRA_MENU);
            RMSNameEntry.failed = false;
        }
    }

    private void releaseCodeEntry(int key) {
        // Same rules as the reward screen: soft-right backs out only while idle, and soft-left
        // always starts the select phase.
        if ((key == KEY_SOFT_RIGHT) && !RMSNameEntry.succeeded && !RMSNameEntry.failed && !RMSNameEntry.waiting) {
            requestState(STATE_EXTRA_MENU);
            return;
        }

        if (key == KEY_SOFT_LEFT) {
            device.startSelect();
        }
    }

    private void confirmCodeEntry(int key) {
        // Sends only a complete code, with codeLength digits typed and nothing in flight. It hides
        // the box and sets codeStage to 1, so updateCodeEntry starts the second request on
        // success.
        if (NameEntry.codeLength == NameEntry.code.length() && !RMSNameEntry.succeeded && !RMSNameEntry.failed
                && !RMSNameEntry.waiting) {
            inputLocked = false;
            NameEntry.codeStage = 1;
            RMSNameEntry.requestType = 5;
            RMSNameEntry.startRequest();
            RMSNameEntry.waiting = true;
            NameEntry.codeVisible = false;
            techMarqueeOffset = 0;
        }

        if (RMSNameEntry.succeeded) {
            requestState(STATE_EXTRA_MENU);
            RMSNameEntry.succeeded = false;
        }

        if (RMSNameEntry.failed) {
            requestState(STATE_EXTRA_MENU);
            RMSNameEntry.failed = false;
        }
    }

    private void releaseLanguageMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Soft-left backs out to settings without changing the language. Right, fire and the
        // direction keys start the select phase handled by confirmLanguageMenu.
        if (key == KEY_SOFT_LEFT) {
            requestState(STATE_SETTINGS_MENU);
            return;
        }

        if ((key == KEY_SOFT_RIGHT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP) || (key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            device.startSelect();
        }
    }

    private void confirmLanguageMenu(int key) {
        int gameAction = 0;
        try {
            gameAction = ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Applies languageCursor to the canvas, rebuilds the labels, saves the settings pair and
        // returns to settings.
        if ((key == KEY_SOFT_RIGHT) || (key == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            device.setLanguage(languageCursor);
            initStrings(languageCursor);
            inputLocked = false;

            byte[] settings = new byte[2];
            settings[0] = ((byte) (device.soundOn ? 1 : 0));
            settings[1] = device.language;
            SaveStorage.saveSettings(settings);
            requestState(STATE_SETTINGS_MENU);
            return;
        }

        if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            // Wraps: with 3 languages, up from 0 goes to 2. The soft-key labels are redrawn in the
            // highlighted language as a preview.
            if (languageCursor - 1 == -1) {
                languageCursor = GameStrings.languageCount - 1;
            } else {
                languageCursor--;
            }

            DialogPanel.setSoftKeys(
                    GameStrings.texts[languageCursor][10],
                    GameStrings.texts[languageCursor][12]);
            return;
        }

        if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            // Wraps forward: with 3 languages, down from 2 goes to 0.
            if (languageCursor + 1 == GameStrings.languageCount) {
                languageCursor = 0;
            } else {
                languageCursor++;
            }

            DialogPanel.setSoftKeys(
                    GameStrings.texts[languageCursor][10],
                    GameStrings.texts[languageCursor][12]);
        }
    }

    private void releaseSoundPrompt(int key) {
        // Left turns sound on and right turns it off. Any other key returns before the save, so
        // only a soft-key choice is stored.
        switch (key) {
            case KEY_SOFT_RIGHT:
                device.setSoundOn(false);
                break;

            case KEY_SOFT_LEFT:
                device.setSoundOn(true);
                break;

            default:
                return;
        }

        byte[] settings = new byte[2];
        settings[0] = ((byte) (device.soundOn ? 1 : 0));
        settings[1] = device.language;
        SaveStorage.saveSettings(settings);
        requestState(STATE_SETTINGS_MENU);
    }

    private void releaseExitConfirm(int key) {
        try {
            ((Canvas) device).getGameAction(key);
        } catch (IllegalArgumentException e) {
        }

        // Left sets device.nextState to -1 and ends the menus; right returns to the main menu.
        if (key == KEY_SOFT_LEFT) {
            device.nextState = -1;
            requestState(STATE_NONE);
            return;
        }

        if (key == KEY_SOFT_RIGHT) {
            selectedIndex = 0;
            requestState(STATE_MAIN_MENU);
        }
    }

    private void releaseNewGameConfirm(int key) {
        // Progress is cleared only while input isn't locked. Right cancels back to the main menu.
        if (key == KEY_SOFT_LEFT) {
            if (!inputLocked) {
                SaveStorage.clearProgress();
                device.nextState = 3;
                requestState(STATE_NONE);
            }
            return;
        }

        if (key == KEY_SOFT_RIGHT) {
            requestState(STATE_MAIN_MENU);
        }
    }

    private void activateMainItem() {
        // Maps the cursor to the action for each of the seven main menu labels.
        switch (selectedIndex) {
            case 0:
                selectedIndex = 0;
                // On first run, writes a fresh progress record and leaves with nextState 3,
                // skipping the play menu.
                if (device.firstRun) {
                    device.firstRun = false;
                    // Fresh progress record: zero markers at both ends, empty slots between
                    byte[] progress = new byte[16];
                    progress[0] = 0;
                    for (byte i = 1; i < 15; i++) {
                        progress[i] = -1;
                    }
                    progress[15] = 0;
                    SaveStorage.saveProgress(progress);

                    device.nextState = 3;
                    requestState(STATE_NONE);
                    return;
                }

                // When the saved record's first byte is 0, the play menu is skipped the same way;
                // otherwise it offers its two choices.
                if (SaveStorage.loadProgress()[0] == 0) {
                    device.nextState = 3;
                    requestState(STATE_NONE);
                    return;
                }

                requestState(STATE_PLAY_MENU);
                return;

            case 1:
                if (device.soundOn) {
                    selectedIndex = 1;
                }

                requestState(STATE_SETTINGS_MENU);
                return;

            case 2:
                requestState(STATE_HELP_SCREEN);
                return;

            case 3:
                requestState(STATE_EXTRA_MENU);
                return;

            case 4:
                // The platform request runs on its own thread so update() doesn't wait on it. Any
                // exception is ignored, and the menus end with nextState -1 either way.
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            ((MIDlet) NameEntry.midlet).platformRequest("http://wap.publisher.example");
                        } catch (Exception e) {
                        }
                    }
                }).start();
                device.nextState = -1;
                requestState(STATE_NONE);
                return;

            case 5:
                requestState(STATE_ABOUT_SCREEN);
                return;

            case 6:
                requestState(STATE_EXIT_CONFIRM);
                break;

            default:
                break;
        }
    }

    private void activateExtraItem() {
        // Rows 0 and 1 open the reward and code screens. Row 2 does the same platform request as
        // main menu item 4 and ends the menus.
        switch (selectedIndex) {
            case 0:
                requestState(STATE_REWARD_SCREEN);
                return;

            case 1:
                requestState(STATE_CODE_ENTRY);
                return;

            case 2:
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            ((MIDlet) NameEntry.midlet).platformRequest("http://wap.publisher.example");
                        } catch (Exception e) {
                        }
                    }
                }).start();
                device.nextState = -1;
                requestState(STATE_NONE);
                break;

            default:
                break;
        }
    }

    private void activatePlayItem() {
        // Item 0 leaves with nextState 3 and keeps progress; item 1 asks for confirmation first,
        // and only that screen clears progress.
        switch (selectedIndex) {
            case 0:
                device.nextState = 3;
                requestState(STATE_NONE);
                return;

            case 1:
                requestState(STATE_NEW_GAME_CONFIRM);
                break;

            default:
                break;
        }
    }

    private void toggleSound() {
        // Acts only after navigateSettingsMenu locked input with a confirm key. The lock is used
        // up here, so a repeated select does nothing.
        if (inputLocked) {
            inputLocked = false;
            switch (selectedIndex) {
                case 0:
                    device.setSoundOn(!device.soundOn);
                    if (device.soundOn) {
                        techMarqueeLines[0] = new StringBuffer(String.valueOf(
                                GameStrings.texts[device.language][23]))
                                .append(GameStrings.texts[device.language][24]).toString();
                        return;
                    }
                    techMarqueeLines[0] = new StringBuffer(String.valueOf(
                            GameStrings.texts[device.language][23]))
                            .append(GameStrings.texts[device.language][25]).toString();
                    break;

                default:
                    break;
            }
        }
    }

    // Digits append to the code up to its length, star deletes the last one
    private void processDigitKey(int key) {
        // Digit key codes run consecutively from KEY_NUM0, so key-KEY_NUM0 gives the digit:
        // KEY_NUM7 appends "7". Digits beyond codeLength are dropped.
        if ((key >= Canvas.KEY_NUM0) && (key <= Canvas.KEY_NUM9)) {
            if (NameEntry.code.length() < NameEntry.codeLength) {
                String current = NameEntry.code;
                NameEntry.code = new StringBuffer(String.valueOf(current)).append(
                                String.valueOf(key - Canvas.KEY_NUM0)).
                        toString();
            }
        } else if ((key == Canvas.KEY_STAR)
                && (NameEntry.code.length() > 0)) {
            // Star removes the last digit; on an empty code it is ignored.
            NameEntry.code = NameEntry.code.substring(0,
                    NameEntry.code.length() - 1);
        }
    }

    private void drawOutline(Graphics g, int x, int y, int width, int height,
                             int[][] clr) {
        // Fills one rectangle per layer, grown by its inset on every side, in array order. Later
        // layers with smaller insets paint over the middle of earlier ones and leave rings; with
        // insets 3, 2, 1, 0 the last layer fills exactly the box. A layer that isn't a pair stops
        // the drawing, and the clip is left at the last layer's rectangle.
        for (int i = 0; i < clr.length; i++) {
            if (clr[i].length != 2) {
                return;
            }
            int w2 = clr[i][0];
            g.setColor(clr[i][1]);
            g.setClip(x - w2, y - w2, width + w2 * 2, height + w2 * 2);
            g.fillRect(x - w2, y - w2, width + w2 * 2, height + w2 * 2);
        }
    }
}
