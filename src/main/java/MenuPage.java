/*
 * Runs the game's front-end screens as a small state machine in which curState picks what render
 * draws and which handlers take keys and ticks. onKeyDown and onKeyUp hand a key to a per-state
 * handler that either acts at once or raises the canvas's select or back flag. update later
 * consumes those flags and calls actOnPress or actOnRelease with game.lastKey, applies any pending
 * state change through switchState, then runs the tick for the current state. switchState calls
 * exit and enter hooks that retain or release cached images, set the banner texts and choose the
 * lines a text page shows. Several screens share cursor, selectionArmed, scrollPos and textLines,
 * and states 12 and 13 drive a submission through the static Challenge flags, which their ticks
 * poll.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuPage
{
	/**
	 * Canvas that owns the loop, the key flags and the sound and language settings; almost every
	 * method reads it, and release sets it to null.
	 */
	private GameCanvas				  game 				 = null;
	/**
	 * Highlighted row shared by states 0, 1, 2 and 11. State 1 has no saved copy, so it opens on
	 * whatever value the screen before it left.
	 */
	private byte 		 			  cursor 			 = 0;
	private byte 		 			  savedMainCursor 			 = 0;
	private byte 		 			  savedSettingsCursor 			 = 0;
	private byte 		 			  savedCommunityCursor 			 = 0;
	/**
	 * Highlighted row of state 5. It is kept apart from cursor, copied from game.language on
	 * entry, and applied to the game only when confirmed.
	 */
	private int		 				  languageCursor 		 = 0;
	/**
	 * Set by a select key on key down and cleared by the confirm handlers, some ticks and cancel.
	 * While it is set, the navigate methods ignore movement keys.
	 */
	private boolean	 				  selectionArmed 			 = false;
	/**
	 * -2 means no request. Any other value is a target state that update passes to switchState on
	 * its next pass.
	 */
	private int		 				  pendingState 		 = -2;
	/**
	 * Seven main-menu labels, in the same order as the cases of activateMainItem, which turns the
	 * cursor into a state.
	 */
	private final String[]			  menuItems 		 = new String[7];
	/**
	 * Play-menu labels, in the same order as the cases of activatePlayItem.
	 */
	private final String[]			  playMenuItems 	 = new String[2];
	/**
	 * Single settings label, the sound text plus an on or off suffix, rebuilt by loadStrings and
	 * toggleSoundOption.
	 */
	private final String[]			  settingsItems 		 = new String[1];
	/**
	 * State 11 labels, in the same order as the cases of activateSubItem.
	 */
	private final String[]			  subItems 		 = new String[3];
	/**
	 * Index of the first visible line of textLines. It moves in steps of 3, one page of
	 * drawScrollList.
	 */
	private byte 		 			  scrollPos 		 = 0;
	/**
	 * Lines shown by drawScrollList. The enter hooks of states 3, 4, 12 and 13 choose them, and
	 * the ticks of 12 and 13 replace them as a submission moves on.
	 */
	private String[]	 		      textLines		 = null;
	/**
	 * -1 pages up, 1 pages down and 0 does nothing. It is a field, not a local, so its value
	 * carries over from one key to the next.
	 */
	private byte 		 			  scrollDir 		 = 0;
	private boolean	 				  arrowsVisible 			 = true;
	/**
	 * -1 means no screen. It is the starting value, so the first switchState has no exit hook to
	 * run, and it is also the state the menu takes when it hands control back to the canvas.
	 */
	private byte 		 			  curState 			 = -1;
	private String 				 	  strTitle 			 = null;
	private byte 		 			  animFrame 		 = 0;
	// Border rings as {inset, color}, drawn from the outermost inwards
	public int[][][] glowColors =
	{
		{{ 9, 0xBFA689}, {8, 0x998062}, {6, 0xDACBB9}, {3, 0xFFFFFF}, {1, 0xEBDCCA}},
		{{ 3, 0xBFA689}, {2, 0x514331}, {1, 0xBFA689}, {0, 0xFFFFFF}}
	};

	/**
	 * Suspends the canvas and loads the labels, then calls setState rather than requestState, so
	 * the first screen's hooks have run before the constructor returns. showCredits opens on state
	 * 4 instead of 0.
	 */
	public MenuPage(GameCanvas game, boolean showCredits)
	{
		this.game = game;
		this.game.setSuspended(true);
		loadStrings(game.language);
		// setState leaves pendingState at the target. On the next update switchState finds that
		// target already current and returns at once, and update then resets pendingState to -2.
		if (! showCredits)
			setState(0);

		else
			setState(4);
	}

	private void enterMainMenu()
	{
		// These ids match the ones exitMainMenu releases. Every enter hook retains its ids first
		// and calls reloadImages after them.
		ImageCache.retain(20);
		ImageCache.retain(13);
		ImageCache.retain(22);
		ImageCache.reloadImages();
		// Starts the menu disarmed so that navigateMainMenu moves the cursor on the first key.
		selectionArmed = false;
		// The main menu's banner has only a left text; the other menus add text 10 on the right.
		MessageBanner.setTexts(TextResources.menuTexts[game.language][12], "");
		// Music starts on entering the main menu only while sound is on. exitSettings starts it
		// again on leaving settings, so a sound change made there can be heard on exit.
		if (game.soundEnabled)
			game.audioPlayer.play("/audio/ice_menu.mid", -1);
	}

	private void enterPlayMenu()
	{
		ImageCache.retain(13);
		ImageCache.reloadImages();
		MessageBanner.setTexts(TextResources.menuTexts[game.language][12], TextResources.menuTexts[game.language][10]);
	}

	private void enterSettings()
	{
		ImageCache.retain(13);
		ImageCache.retain(32);
		ImageCache.reloadImages();
		// animFrame 4 starts the cursor animation, which tickSettings counts down.
		animFrame = 4;
		MessageBanner.setTexts(TextResources.menuTexts[game.language][12], TextResources.menuTexts[game.language][10]);
		// Sets the canvas's frameDelayMs to 200; enterMainMenu and enterPlayMenu leave it
		// unchanged.
		game.frameDelayMs = 200L;
	}

	private void enterHelpText()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.retain(20);
		ImageCache.reloadImages();
		// Each text page opens at its first line with the arrows showing.
		scrollPos = 0;
		arrowsVisible = true;
		strTitle = TextResources.menuTexts[game.language][30];
		// Help lines are picked by language, as the credits lines are in enterCredits.
		textLines = TextResources.storyTexts[game.language];
		MessageBanner.setTexts("", TextResources.menuTexts[game.language][10]);
		game.frameDelayMs = 200L;
	}

	private void enterCredits()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.retain(20);
		ImageCache.reloadImages();
		scrollPos = 0;
		arrowsVisible = true;
		strTitle = TextResources.menuTexts[game.language][31];
		textLines = TextResources.contactTexts[game.language];
		MessageBanner.setTexts("", TextResources.menuTexts[game.language][10]);
		game.frameDelayMs = 200L;
	}

	private void enterCommunityMenu()
	{
		ImageCache.retain(13);
		ImageCache.retain(20);
		ImageCache.retain(22);
		ImageCache.reloadImages();
		selectionArmed = false;
		MessageBanner.setTexts(TextResources.menuTexts[game.language][12], TextResources.menuTexts[game.language][10]);
		game.frameDelayMs = 200L;
	}

	private void enterRankPage()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.retain(20);
		ImageCache.reloadImages();
		scrollPos = 0;
		arrowsVisible = true;
		strTitle = TextResources.menuTexts[game.language][41];
		// The rank page's lines come from rankTexts[0], not from a per-language row. tickChallenge
		// later swaps in rankTexts[1] to [3] as the submission moves on.
		textLines = TextResources.rankTexts[0];
		MessageBanner.setTexts(TextResources.menuTexts[game.language][9], TextResources.menuTexts[game.language][10]);
		game.frameDelayMs = 200L;
	}

	private void enterChallenge()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.retain(20);
		ImageCache.reloadImages();
		// paused set to true and an empty text make renderChallenge draw the number entry box.
		// handleStageKey clears paused when it submits, which hides the box again.
		MainMidlet.paused = true;
		MainMidlet.text = "";
		scrollPos = 0;
		arrowsVisible = true;
		strTitle = "";
		textLines = TextResources.shareTexts[0];
		MessageBanner.setTexts("", TextResources.menuTexts[game.language][10]);
		game.frameDelayMs = 200L;
	}

	private void enterLanguageMenu()
	{
		ImageCache.retain(13);
		ImageCache.retain(32);
		ImageCache.reloadImages();
		animFrame = 4;
		// Starts on the current language, so confirming without moving keeps it.
		languageCursor = game.language;
		// Banner texts 10 and 12 are on the opposite sides here compared with the other menus.
		MessageBanner.setTexts(TextResources.menuTexts[game.language][10], TextResources.menuTexts[game.language][12]);
		game.frameDelayMs = 200L;
	}

	private void enterSoundPrompt()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.reloadImages();
		// States 6, 7 and 8 share banner texts 7 and 8, and they act only on key release.
		MessageBanner.setTexts(TextResources.menuTexts[game.language][7], TextResources.menuTexts[game.language][8]);
	}

	private void enterQuitConfirm()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.reloadImages();
		MessageBanner.setTexts(TextResources.menuTexts[game.language][7], TextResources.menuTexts[game.language][8]);
	}

	private void enterNewGameConfirm()
	{
		ImageCache.retain(13);
		ImageCache.retain(21);
		ImageCache.reloadImages();
		MessageBanner.setTexts(TextResources.menuTexts[game.language][7], TextResources.menuTexts[game.language][8]);
	}

	public final void release()
	{
		// Goes through requestState, so the switch to -1 and its exit hook run on a later update
		// rather than here.
		requestState(-1);
		game = null;
	}

	private void exitMainMenu()
	{
		ImageCache.release(20);
		ImageCache.release(13);
		ImageCache.release(22);
	}

	private void exitPlayMenu()
	{
		ImageCache.release(13);
	}

	private void exitSettings()
	{
		// Leaving settings restarts the menu music when sound is on, which is how a sound toggle
		// made in state 2 becomes audible.
		if (game.soundEnabled)
			game.audioPlayer.play("/audio/ice_menu.mid", -1);
		ImageCache.release(13);
		ImageCache.release(21);
		ImageCache.release(32);
	}

	private void exitHelpText()
	{
		ImageCache.release(13);
		ImageCache.release(21);
		ImageCache.release(20);
	}

	private void exitCredits()
	{
		ImageCache.release(13);
		ImageCache.release(21);
		ImageCache.release(20);
	}

	private void exitCommunityMenu()
	{
		ImageCache.release(13);
		ImageCache.release(22);
		ImageCache.release(20);
	}

	private void exitRankPage()
	{
		ImageCache.release(13);
		ImageCache.release(21);
		ImageCache.release(20);
	}

	private void exitChallenge()
	{
		ImageCache.release(13);
		ImageCache.release(21);
		ImageCache.release(20);
	}

	private void exitLanguageMenu()
	{
		ImageCache.release(13);
	}

	private void exitSoundPrompt()
	{
		ImageCache.release(13);
		ImageCache.release(21);
	}

	private void exitQuitConfirm()
	{
		ImageCache.release(13);
		ImageCache.release(21);
	}

	private void exitNewGameConfirm()
	{
		ImageCache.release(13);
		ImageCache.release(21);
	}

	public final void requestState(int state)
	{
		// Sets locked before storing the target. switchState clears locked only when the target is
		// not -1.
		game.locked = true;
		pendingState = state;
		// Wakes the loop so that update can apply the request.
		game.wakeGameLoop();
	}

	public final void setState(int state)
	{
		// Applies the state at once on the caller's thread instead of waiting for update.
		// pendingState keeps the target afterwards.
		pendingState = state;
		switchState();
	}

	/**
	 * Applies the pending target in pendingState. It runs the exit hook of curState, then the enter
	 * hook of the target, and returns at once when the target is already current, so no hook runs
	 * twice. The cursor is saved on leaving states 0, 2 and 11 and restored on entering them, so
	 * each of those screens reopens on its last item.
	 */
	private void switchState()
	{
		if (curState == pendingState)
			return;

		// The canvas stays suspended while the hooks run and resumes only after a real screen has
		// been entered.
		game.setSuspended(true);
		// States -1 and 10 have no exit hook and no enter hook, so a switch to 10 only changes
		// curState. renderLoading needs no cached image.
		switch (curState)
		{
			case 0:
			{
				savedMainCursor = cursor;
				exitMainMenu();
				break;
			}

			case 1:
			{
				exitPlayMenu();
				break;
			}

			case 2:
			{
				savedSettingsCursor = cursor;
				exitSettings();
				break;
			}

			case 3:
			{
				exitHelpText();
				break;
			}

			case 4:
			{
				exitCredits();
				break;
			}

			case 5:
			{
				exitLanguageMenu();
				break;
			}

			case 6:
			{
				exitSoundPrompt();
				break;
			}

			case 7:
			{
				exitQuitConfirm();
				break;
			}

			case 8:
			{
				exitNewGameConfirm();
				break;
			}

			case 11:
			{
				savedCommunityCursor = cursor;
				exitCommunityMenu();
				break;
			}

			case 12:
			{
				exitRankPage();
				break;
			}

			case 13:
			{
				exitChallenge();
				break;
			}

		}

		// curState takes the new value before the enter hook runs, so the hook and anything it
		// calls see the new state.
		curState = (byte) pendingState;
		switch (curState)
		{
			case 0:
			{
				enterMainMenu();
				cursor = savedMainCursor;
				break;
			}

			case 1:
			{
				enterPlayMenu();
				break;
			}

			case 2:
			{
				enterSettings();
				cursor = savedSettingsCursor;
				break;
			}

			case 3:
			{
				enterHelpText();
				break;
			}

			case 4:
			{
				enterCredits();
				break;
			}

			case 5:
			{
				enterLanguageMenu();
				break;
			}

			case 6:
			{
				enterSoundPrompt();
				break;
			}

			case 7:
			{
				enterQuitConfirm();
				break;
			}

			case 8:
			{
				enterNewGameConfirm();
				break;
			}

			case 11:
			{
				enterCommunityMenu();
				cursor = savedCommunityCursor;
				break;
			}

			case 12:
			{
				enterRankPage();
				break;
			}

			case 13:
			{
				enterChallenge();
				break;
			}

		}

		// For target -1 the canvas stays suspended and locked, and control passes away from the
		// menu.
		if (curState != -1)
		{
			game.setSuspended(false);
			game.locked = false;
		}

		// A repaint is requested in every case, and the loop is woken only if it is not already
		// running.
		game.requestRepaint();
		if (! game.running)
			game.wakeGameLoop();

	}

	/**
	 * Copies the labels of language lang into the menu arrays. The render methods read only these
	 * arrays, so a change of language shows on screen after this call.
	 */
	public final void loadStrings(int lang)
	{
		menuItems[0] = TextResources.menuTexts[lang][20];
		menuItems[1] = TextResources.menuTexts[lang][21];
		menuItems[2] = TextResources.menuTexts[lang][26];
		menuItems[3] = TextResources.menuTexts[lang][39];
		menuItems[4] = TextResources.menuTexts[lang][40];
		menuItems[5] = TextResources.menuTexts[lang][27];
		menuItems[6] = TextResources.menuTexts[lang][22];
		playMenuItems[0] = TextResources.menuTexts[lang][33];
		playMenuItems[1] = TextResources.menuTexts[lang][32];
		subItems[0] = TextResources.menuTexts[lang][41];
		subItems[1] = TextResources.menuTexts[lang][42];
		subItems[2] = TextResources.menuTexts[lang][43];
		// Suffix 24 is shown while sound is on and suffix 25 while it is off.
		if (game.soundEnabled)
			settingsItems[0] = new StringBuffer(String.valueOf(TextResources.menuTexts[lang][23])).append(TextResources.menuTexts[game.language][24]).toString();

		else
			settingsItems[0] = new StringBuffer(String.valueOf(TextResources.menuTexts[lang][23])).append(TextResources.menuTexts[game.language][25]).toString();

	}

	/**
	 * State -1, and any number without a case, draws nothing.
	 */
	public final void render(Graphics g)
	{
		switch (curState)
		{
			case -1:
				break;

			case 0:
			{
				renderMainMenu(g);
				break;
			}

			case 1:
			{
				renderPlayMenu(g);
				break;
			}

			case 2:
			{
				renderSettings(g);
				break;
			}

			case 3:
			{
				renderText(g);
				break;
			}

			case 4:
			{
				renderCredits(g);
				break;
			}

			case 5:
			{
				renderLanguageMenu(g);
				break;
			}

			case 6:
			{
				renderSoundPrompt(g);
				break;
			}

			case 7:
			{
				renderQuitConfirm(g);
				break;
			}

			case 8:
			{
				renderNewGameConfirm(g);
				break;
			}

			case 10:
			{
				renderLoading(g);
				break;
			}

			case 11:
			{
				renderCommunityMenu(g);
				break;
			}

			case 12:
			{
				renderRankPage(g);
				break;
			}

			case 13:
			{
				renderChallenge(g);
				break;
			}

		}

	}

	private void renderLoading(Graphics g)
	{
		// Fills the 128 by 150 area that every layout in this class assumes, and centres a fixed
		// caption in it.
		g.setColor(20, 28, 74);
		g.fillRect(0, 0, 128, 150);
		g.setColor(0xFFFFFF);
		g.drawString("\u8f7d\u5165", 128 >> 1, (150 >> 1), Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Builds a bar from image 19: a left cap, a right cap and six middle slices one character
	 * wide, centred on x 64. With a 6-pixel character the middle runs from 46 to 82. A
	 * highlighted bar uses the lower half of the image instead of the upper.
	 */
	private void drawTabBar(Graphics g, boolean highlighted, int top)
	{
		if (highlighted)
		{
			// In the highlighted bar the left cap is one column wider than in the plain bar.
			ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight() / 2, (ImageCache.images[19].getWidth() / 2) + 1, ImageCache.images[19].getHeight() / 2, (128 >> 1) - (6 * TextRenderer.getCharWidth() / 2) - ImageCache.images[19].getWidth() / 2, top, 0);
			ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() / 2, ImageCache.images[19].getHeight() / 2, ImageCache.images[19].getWidth() / 2, ImageCache.images[19].getHeight() / 2, (128 >> 1) + (6 * TextRenderer.getCharWidth() / 2), top, 0);
			for (int i = 0; i < 6; i++)
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() / 2 - (TextRenderer.getCharWidth() / 2), ImageCache.images[19].getHeight() / 2, TextRenderer.getCharWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (6 * TextRenderer.getCharWidth() / 2) + i * TextRenderer.getCharWidth(), top, 0);
		}

		else
		{
			ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth() / 2, ImageCache.images[19].getHeight() / 2, (128 >> 1) - (6 * TextRenderer.getCharWidth() / 2) - ImageCache.images[19].getWidth() / 2, top, 0);
			ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() / 2, 0, ImageCache.images[19].getWidth() / 2, ImageCache.images[19].getHeight() / 2, (128 >> 1) + (6 * TextRenderer.getCharWidth() / 2), top, 0);
			for (int j = 0; j < 6; j++)
				ImageCache.drawClipped(g, ImageCache.images[19], ImageCache.images[19].getWidth() / 2 - (TextRenderer.getCharWidth() / 2), 0, TextRenderer.getCharWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (6 * TextRenderer.getCharWidth() / 2) + j * TextRenderer.getCharWidth(), top, 0);
		}

	}

	/**
	 * An even animFrame shows the first 18-pixel frame of image 32, an odd one the second.
	 * tickSettings and tickLanguageMenu count animFrame down from 4, so a key press plays
	 * frames 4, 3, 2, 1, 0 and the cursor settles on the first frame.
	 */
	private void drawCursor(Graphics g, int x, int y)
	{
		if (animFrame % 2 == 0)
			ImageCache.drawClipped(g, ImageCache.images[32], 0, 0, 18, ImageCache.images[32].getHeight(), x, y, 0);

		else
			ImageCache.drawClipped(g, ImageCache.images[32], 18, 0, 18, ImageCache.images[32].getHeight(), x, y, 0);
	}

	/**
	 * Draws up to three lines from scrollPos, one line height plus 1 apart, starting at y 53; with
	 * a 12-pixel line height the rows sit at 53, 66 and 79. The up arrow shows off the first page
	 * and the down arrow while more than three lines remain. Both show only while
	 * arrowsVisible is set, which the tick methods flip each tick so the arrows blink.
	 */
	public final void drawScrollList(Graphics g)
	{
		if (arrowsVisible)
		{
			// The up arrow sits above the rows: with an image 10 pixels tall it is at 50 - 10 - 6
			// = 34.
			if (scrollPos != 0)
				ImageCache.drawClipped(g, ImageCache.images[20], 1 * (ImageCache.images[20].getWidth() / 4), 0, ImageCache.images[20].getWidth() / 4, ImageCache.images[20].getHeight(), (128 >> 1) - (ImageCache.images[20].getWidth() / 8), 50 - ImageCache.images[20].getHeight() - 6, 0);
			if (scrollPos < textLines.length - 3)
			{
				// The down arrow goes below the three rows: with a 12-pixel line height offset is
				// 10, so the arrow is at 46 + 30 + 11 = 87.
				int offset = TextRenderer.getLineHeight() - 2;
				ImageCache.drawClipped(g, ImageCache.images[20], 0 * (ImageCache.images[20].getWidth() / 4), 0, ImageCache.images[20].getWidth() / 4, ImageCache.images[20].getHeight(), (128 >> 1) - (ImageCache.images[20].getWidth() / 8), 46 + offset * 3 + 11, 0);
			}

		}

		ImageCache.resetClip(g);
		for (int i = scrollPos; i < textLines.length && i < scrollPos + 3; i++)
		{
			TextRenderer.drawCentered(g, textLines[i], (128 >> 1), 53 + (i - scrollPos) * ((TextRenderer.getLineHeight() + 3 - 2)));
		}

	}

	/**
	 * Shows three rows around the cursor: the item before it at y 79, the cursor item at 94 on the
	 * lower half of image 19, and the item after it at 109.
	 */
	private void renderMainMenu(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(ImageCache.images[22], (128 >> 1), 0, Graphics.HCENTER | Graphics.TOP);
		ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), (75 - ImageCache.images[19].getHeight() / 4) + 6, 0);
		// Both neighbours wrap, so with cursor 0 the top row shows menuItems[6], and with cursor 6
		// the bottom row shows menuItems[0].
		if (cursor - 1 >= 0)
			TextRenderer.drawCentered(g, menuItems[cursor - 1], (128 >> 1), 79);

		else
			TextRenderer.drawCentered(g, menuItems[menuItems.length - 1], (128 >> 1), 79);
		ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight() / 2, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), (92 - ImageCache.images[19].getHeight() / 4) + 4, 0);
		TextRenderer.drawCentered(g, menuItems[cursor], (128 >> 1), 94);
		ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), (109 - ImageCache.images[19].getHeight() / 4) + 2, 0);
		if (cursor + 1 <= menuItems.length - 1)
			TextRenderer.drawCentered(g, menuItems[cursor + 1], (128 >> 1), 109);

		else
			TextRenderer.drawCentered(g, menuItems[0], (128 >> 1), 109);
		// As in drawScrollList, frame 1 of image 20 goes above the rows and frame 0 below them.
		ImageCache.drawClipped(g, ImageCache.images[20], ImageCache.images[20].getWidth() / 4, 0, ImageCache.images[20].getWidth() / 4, ImageCache.images[20].getHeight(), (128 >> 1) - ((ImageCache.images[20].getWidth() / 8)), 58, 0);
		ImageCache.drawClipped(g, ImageCache.images[20], 0, 0, ImageCache.images[20].getWidth() / 4, ImageCache.images[20].getHeight(), (128 >> 1) - (ImageCache.images[20].getWidth() / 8), (92 + 2 * (ImageCache.images[19].getHeight() / 2) - 2) - 8 - 2, 0);
		MessageBanner.paint(g);
	}

	private void renderPlayMenu(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		// Row b sits at 73 + 17 * b, so the two items are at 73 and 90. The cursor row gets the
		// highlighted bar only while the selection is not armed.
		for (byte b = 0; b < playMenuItems.length; b++)
		{
			drawTabBar(g, b == cursor && ! selectionArmed, 73 + b * (2 * 8 + 1) - ImageCache.images[19].getHeight() / 4);
			ImageCache.resetClip(g);
			TextRenderer.drawCentered(g, playMenuItems[b], (128 >> 1), 73 + b * (2 * 8 + 1) - 2);
		}

		MessageBanner.paint(g);
	}

	private void renderSettings(Graphics g)
	{
		int offset = 0;
		int spacing = 2 * 8 + 1;
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		for (byte b = 0; b < settingsItems.length; b++)
		{
			// The lower half of image 19 marks the cursor row. While the selection is armed, the
			// upper half is drawn for every row.
			if (b == cursor && ! selectionArmed)
				ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight() / 2, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), 73 + b * spacing - ImageCache.images[19].getHeight() / 4 + offset, 0);

			else
				ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), 73 + b * spacing - ImageCache.images[19].getHeight() / 4 + offset, 0);
			// The animated cursor is drawn on both sides of the bar, 3 pixels from each end, with
			// the left copy moved out by its 18-pixel width.
			if (b == cursor)
			{
				drawCursor(g, (128 >> 1) - (ImageCache.images[19].getWidth() / 2) - 18 - 3, 73 + b * spacing - ImageCache.images[19].getHeight() / 4 - (ImageCache.images[32].getHeight() / 2) + offset + 4);
				drawCursor(g, (128 >> 1) + (ImageCache.images[19].getWidth() / 2) + 3, 73 + b * spacing - ImageCache.images[19].getHeight() / 4 - (ImageCache.images[32].getHeight() / 2) + offset + 4);
			}

			ImageCache.resetClip(g);
			TextRenderer.drawCentered(g, settingsItems[b], (128 >> 1), 73 + b * spacing - 2 + offset);
		}

		MessageBanner.paint(g);
	}

	private void renderText(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		TextRenderer.setAlignment(3, 3);
		MessageBanner.drawCaption(g, strTitle);
		TextRenderer.setAlignment(3, 3);
		drawScrollList(g);
		MessageBanner.paint(g);
	}

	private void renderCredits(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		TextRenderer.setAlignment(3, 3);
		MessageBanner.drawCaption(g, strTitle);
		TextRenderer.setAlignment(3, 3);
		drawScrollList(g);
		MessageBanner.paint(g);
	}

	private void renderCommunityMenu(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		int spacing = 2 * 8 + 1;
		// b starts at 1, so subItems[b - 1] lands at y 58 + 17 * b, which gives 75, 92 and 109.
		// The highlighted bar is drawn 2 pixels higher than the plain one.
		for (byte b = 1; b < subItems.length + 1; b++)
		{
			if (b - 1 == cursor && ! selectionArmed)
				ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight() / 2, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), 58 + b * spacing - ImageCache.images[19].getHeight() / 4 + 4, 0);

			else
				ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), 58 + b * spacing - ImageCache.images[19].getHeight() / 4 + 6, 0);
			TextRenderer.drawCentered(g, subItems[b - 1], (128 >> 1), (58 + b * spacing - 3) + 6);
		}

		// Image 22 is drawn after the rows, so it lies over them wherever they overlap.
		g.drawImage(ImageCache.images[22], (128 >> 1), 0, Graphics.HCENTER | Graphics.TOP);
		MessageBanner.paint(g);
	}

	private void renderRankPage(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		TextRenderer.setAlignment(3, 3);
		MessageBanner.drawCaption(g, strTitle);
		TextRenderer.setAlignment(3, 3);
		drawScrollList(g);
		MessageBanner.paint(g);
	}

	private void renderChallenge(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		TextRenderer.setAlignment(3, 3);
		MessageBanner.drawCaption(g, strTitle);
		TextRenderer.setAlignment(3, 3);
		drawScrollList(g);
		// The entry box shows only while nothing is pending or finished and paused is set, that
		// is, from enterChallenge until handleStageKey submits.
		if ((Challenge.succeeded || Challenge.failed || Challenge.busy || ! MainMidlet.paused) == false)
		{
			int offset = 0;
			// Centres the box. With maxNumberLength 11 and a 6-pixel digit, (128 + 66 - 126) / 2 =
			// 34, so the box runs from 34 to 100 and NO. is drawn at 9.
			int textX = (128 + MainMidlet.maxNumberLength * TextRenderer.stringWidth("9") - 126) / 2;
			int yRow = 6 + offset;
			g.drawString("NO.", textX - 25, yRow, Graphics.LEFT | Graphics.TOP);
			// The rings of glowColors[1] frame the box before the digits are drawn on it.
			drawGlow(g, textX, yRow, MainMidlet.maxNumberLength * TextRenderer.stringWidth("9"), TextRenderer.font.getHeight(), glowColors[1]);
			if ((MainMidlet.text != null && MainMidlet.text != ""))
			{
				// Clipping to the box keeps the typed digits inside it.
				g.setClip(textX, yRow, MainMidlet.maxNumberLength * TextRenderer.stringWidth("9"), TextRenderer.font.getHeight());
				g.setColor(0);
				g.drawString(MainMidlet.text, textX, yRow, Graphics.LEFT | Graphics.TOP);
			}

		}

		MessageBanner.paint(g);
	}

	private void renderLanguageMenu(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		// Centres the list vertically. With two languages and an image 19 that is 32 pixels tall,
		// the first bar is at (150 - 0 - 16) / 2 = 67 and the second at 84. The text goes 8 - 2
		// lower, at 73 and 90.
		for (byte b = 0; b < TextResources.languages.length; ++b)
		{
			if (b == languageCursor && ! selectionArmed)
				ImageCache.drawClipped(g, ImageCache.images[19], 0, ImageCache.images[19].getHeight() / 2, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), ((150 - (TextResources.languages.length - 2) * ((2 * 8 + 1)) - (TextResources.languages.length * ImageCache.images[19].getHeight() / 4)) / 2) + b * ((2 * 8 + 1)) + 0, 0);

			else
				ImageCache.drawClipped(g, ImageCache.images[19], 0, 0, ImageCache.images[19].getWidth(), ImageCache.images[19].getHeight() / 2, (128 >> 1) - (ImageCache.images[19].getWidth() / 2), ((150 - (TextResources.languages.length - 2) * ((2 * 8 + 1)) - (TextResources.languages.length * ImageCache.images[19].getHeight() / 4)) / 2) + b * ((2 * 8 + 1)) + 0, 0);
			if (b == languageCursor)
			{
				drawCursor(g, (128 >> 1) - (ImageCache.images[19].getWidth() / 2) - 18 - 3, ((150 - (TextResources.languages.length - 2) * ((2 * 8 + 1)) - (TextResources.languages.length * ImageCache.images[19].getHeight() / 4)) / 2) + b * ((2 * 8 + 1)) - (ImageCache.images[32].getHeight() / 2) + 4 + 0);
				drawCursor(g, (128 >> 1) + (ImageCache.images[19].getWidth() / 2) + 3, ((150 - (TextResources.languages.length - 2) * ((2 * 8 + 1)) - (TextResources.languages.length * ImageCache.images[19].getHeight() / 4)) / 2) + b * ((2 * 8 + 1)) - (ImageCache.images[32].getHeight() / 2) + 4 + 0);
			}

			TextRenderer.drawCentered(g, TextResources.languages[b], (128 >> 1), ((150 - (TextResources.languages.length - 2) * ((2 * 8 + 1)) - (TextResources.languages.length * ImageCache.images[19].getHeight() / 4)) / 2) + ImageCache.images[19].getHeight() / 4 + b * ((2 * 8 + 1)) - 2 + 0);
		}

		MessageBanner.paint(g);
	}

	private void renderSoundPrompt(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		MessageBanner.drawCaption(g, null);
		TextRenderer.drawCentered(g, TextResources.menuTexts[game.language][0], (128 >> 1), (75 - ImageCache.images[21].getHeight() / 3 + ImageCache.images[21].getHeight() / 2 - TextRenderer.getLineHeight() / 2));
		MessageBanner.paint(g);
	}

	private void renderQuitConfirm(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		MessageBanner.drawCaption(g, TextResources.menuTexts[game.language][22]);
		TextRenderer.toggleStyle();
		TextRenderer.drawCentered(g, TextResources.menuTexts[game.language][1], (128 >> 1), 75);
		TextRenderer.toggleStyle();
		MessageBanner.paint(g);
	}

	private void renderNewGameConfirm(Graphics g)
	{
		g.drawImage(ImageCache.images[13], 0, 0, Graphics.LEFT | Graphics.TOP);
		MessageBanner.drawCaption(g, null);
		TextRenderer.toggleStyle();
		TextRenderer.drawCentered(g, TextResources.menuTexts[game.language][34], (128 >> 1), 75 - TextRenderer.getLineHeight());
		TextRenderer.drawCentered(g, TextResources.menuTexts[game.language][35], (128 >> 1), 75);
		TextRenderer.drawCentered(g, TextResources.menuTexts[game.language][36], (128 >> 1), 75 + TextRenderer.getLineHeight());
		TextRenderer.toggleStyle();
		MessageBanner.paint(g);
	}

	/**
	 * A consumed select key goes to actOnPress and a consumed back key to actOnRelease before any
	 * pending switch is applied, so a handler that calls requestState takes effect in this same
	 * pass. Returns false only in states -1 and 8, after reloading images; every other state,
	 * unknown ones included, returns true.
	 */
	public final boolean update()
	{
		if (game.consumeSelect())
		{
			actOnPress(game.lastKey);
			game.requestRepaint();
		}

		else if (game.consumeBack())
		{
			actOnRelease(game.lastKey);
			game.requestRepaint();
		}

		// switchState reads pendingState, so the reset to -2 has to come after the call; resetting
		// first would drop the request.
		if (pendingState != -2)
		{
			switchState();
			pendingState = -2;
		}

		switch (curState)
		{
			case -1:
				break;

			case 0:
				tickMainMenu();
				return true;

			case 1:
				tickPlayMenu();
				return true;

			case 2:
				tickSettings();
				return true;

			case 3:
				tickHelpText();
				return true;

			case 4:
				tickCredits();
				return true;

			case 5:
				tickLanguageMenu();
				return true;

			case 6:
				tickSoundPrompt();
				return true;

			case 7:
				tickQuitConfirm();
				return true;

			case 8:
				tickNewGameConfirm();
				break;

			case 10:
				tickLoading();
				return true;

			case 11:
				tickCommunityMenu();
				return true;

			case 12:
				tickChallenge();
				return true;

			case 13:
				tickStage();
				return true;

			default:
				return true;
		}

		ImageCache.reloadImages();
		return false;
	}

	/**
	 * Picks the screen after main item 0. On loadFailed it writes a new 16-byte progress record
	 * and leaves the menu with pendingScreen 3. If the stored record's first byte is 0 it leaves
	 * the same way without writing. Otherwise it shows state 1.
	 */
	private void tickLoading()
	{
		if (game.loadFailed)
		{
			// loadFailed is cleared first, so the record is written once per failure.
			game.loadFailed = false;
			byte[] sav;
			(sav = new byte[16])[0] = 0;
			// Bytes 1 to 14 become 0xFF, and bytes 0 and 15 stay 0.
			for (byte b = 1; b < 15; b++)
				sav[b] = (byte) 0xFF;
			sav[15] = 0;
			SaveStore.saveProgress(sav);
			game.pendingScreen = 3;
			requestState(-1);
			return;
		}

		if (SaveStore.loadProgress()[0] == 0)
		{
			game.pendingScreen = 3;
			requestState(-1);
			return;
		}

		requestState(1);
	}

	/**
	 * Runs after update has handed out input. A back or select flag still reported here is raised
	 * again and the tick returns, so it is handled on the next update with selectionArmed left as
	 * it was. Only a tick that finds no flag clears selectionArmed. The ticks of states 1, 11, 12
	 * and 13 end the same way.
	 */
	private void tickMainMenu()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

		selectionArmed = false;
	}

	private void tickPlayMenu()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

		selectionArmed = false;
	}

	private void tickSettings()
	{
		game.requestRepaint();
		// Unlike tickMainMenu, this tick never clears selectionArmed; toggleSoundOption clears it.
		if (animFrame > 0)
			--animFrame;
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

	}

	/**
	 * Only blinks the arrows. Keys reach this page through pressHelpText, scrollHelp and
	 * releaseHelpText.
	 */
	private void tickHelpText()
	{
		arrowsVisible = (! arrowsVisible);
		game.requestRepaint();
	}

	private void tickCredits()
	{
		arrowsVisible = (! arrowsVisible);
		game.requestRepaint();
	}

	private void tickCommunityMenu()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

		selectionArmed = false;
	}

	/**
	 * Polls the Challenge flags for state 12. busy swaps in rankTexts[1] and blanks the banner.
	 * sendOk must be seen on 10 ticks, or sendError on 5, before the result lines and the left
	 * banner text appear and succeeded or failed is set.
	 */
	private void tickChallenge()
	{
		arrowsVisible = (! arrowsVisible);
		if (Challenge.busy)
		{
			textLines = TextResources.rankTexts[1];
			MessageBanner.setTexts("", "");
		}

		if (Challenge.sendOk)
		{
			Challenge.busy = true;
			Challenge.okTicks++;
			if (Challenge.okTicks >= 10)
			{
				textLines = TextResources.rankTexts[2];
				MessageBanner.setTexts(TextResources.menuTexts[game.language][9], "");
				// Clearing busy lets the result lines set on this tick stay, because the busy
				// branch above no longer replaces them.
				Challenge.busy = (Challenge.sendOk = false);
				Challenge.succeeded = true;
				Challenge.mode = 0;
				Challenge.okTicks = 0;
			}

		}

		// sendError is checked after sendOk, so when both are set the same tick advances both
		// counters.
		if (Challenge.sendError)
		{
			Challenge.busy = true;
			Challenge.errorTicks++;
			if (Challenge.errorTicks >= 5)
			{
				textLines = TextResources.rankTexts[3];
				MessageBanner.setTexts(TextResources.menuTexts[game.language][9], "");
				Challenge.busy = (Challenge.sendError = false);
				Challenge.failed = true;
				Challenge.mode = 0;
				Challenge.errorTicks = 0;
			}

		}

		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

		selectionArmed = false;
	}

	/**
	 * Polls the same flags for state 13, but over two requests. handleStageKey starts mode 5 with
	 * score 1. The first sendOk seen with score 1 starts mode 6 and sets score 2, and sendOk with
	 * score 2 then counts toward success, which adds 20 points.
	 */
	private void tickStage()
	{
		arrowsVisible = (! arrowsVisible);
		boolean submitted = (Challenge.succeeded || Challenge.failed || Challenge.busy);
		// Before a submission the right banner text always shows. The left one shows only once the
		// text holds maxNumberLength digits, the same length handleStageKey requires.
		if (! submitted)
		{
			if (MainMidlet.maxNumberLength == MainMidlet.text.length())
				MessageBanner.setTexts(TextResources.menuTexts[game.language][9], TextResources.menuTexts[game.language][10]);
			else
				MessageBanner.setTexts("", TextResources.menuTexts[game.language][10]);
		}

		if (Challenge.busy)
		{
			textLines = TextResources.shareTexts[1];
			MessageBanner.setTexts("", "");
		}

		// sendOk with score 1 does not end the exchange here; it only starts the mode 6 request.
		if ((Challenge.sendOk && MainMidlet.score == 1))
		{
			Challenge.busy = true;
			MainMidlet.score = 2;
			Challenge.mode = 6;
			Challenge.start();
		}

		if (Challenge.sendOk && MainMidlet.score == 2)
		{
			Challenge.busy = true;
			Challenge.okTicks++;
			// Success is shown only after sendOk has been seen for 10 ticks; errors need 5 ticks
			// The 20 points are saved before the flags are cleared. The chained
			// assignment clears busy and sendOk together.
			if (Challenge.okTicks >= 10)
			{
				textLines = TextResources.shareTexts[2];
				MessageBanner.setTexts(TextResources.menuTexts[game.language][9], "");
				MainMidlet.points += 20;
				SaveStore.savePoints();
				Challenge.busy = (Challenge.sendOk = false);
				Challenge.succeeded = true;
				Challenge.mode = 0;
				Challenge.okTicks = 0;
			}

		}

		// Failure ends the exchange at either step, and no points are added.
		if (Challenge.sendError)
		{
			Challenge.busy = true;
			Challenge.errorTicks++;
			if (Challenge.errorTicks >= 5)
			{
				textLines = TextResources.shareTexts[3];
				MessageBanner.setTexts(TextResources.menuTexts[game.language][9], "");
				Challenge.busy = (Challenge.sendError = false);
				Challenge.failed = true;
				Challenge.mode = 0;
				Challenge.errorTicks = 0;
			}

		}

		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

		selectionArmed = false;
	}

	/**
	 * Counts animFrame down like tickSettings and never clears selectionArmed; confirmLanguageMenu
	 * does.
	 */
	private void tickLanguageMenu()
	{
		game.requestRepaint();
		if (animFrame > 0)
			--animFrame;
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

	}

	private void tickSoundPrompt()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

	}

	private void tickQuitConfirm()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

	}

	private void tickNewGameConfirm()
	{
		game.requestRepaint();
		if (game.consumeBack())
		{
			game.flagBackPressed();
			return;
		}

		if (game.consumeSelect())
		{
			game.flagSelectPressed();
			return;
		}

	}

	/**
	 * Clears the armed selection from outside this class and wakes the loop so that update runs
	 * again.
	 */
	public final void cancel()
	{
		selectionArmed = false;
		game.wakeGameLoop();
	}

	/**
	 * Entry point for key down. The per-state handlers mostly only raise the select flag, and the
	 * movement itself happens in actOnPress once update consumes that flag. States 6, 7 and 8 have
	 * no case, so key down does nothing there.
	 */
	public final void onKeyDown(int key)
	{
		switch (curState)
		{
			case 0:
				pressMainMenu(key);
				return;

			case 1:
				handleMenuSelect(key);
				return;

			case 2:
				pressSettings(key);
				return;

			case 3:
				pressHelpText(key);
				return;

			case 4:
				handleScrollKey(key);
				return;

			case 5:
				handleAnimKey(key);
				return;

			case 11:
				pressCommunityMenu(key);
				return;

			case 12:
				pressRankPage(key);
				return;

			case 13:
				pressChallenge(key);
				break;

		}

	}

	/**
	 * Called from update with game.lastKey after a select flag has been consumed; it is the second
	 * half of the key-down path.
	 */
	private void actOnPress(int key)
	{
		switch (curState)
		{
			case 0:
				navigateMainMenu(key);
				return;

			case 1:
				navigatePlayMenu(key);
				return;

			case 2:
				navigateSettings(key);
				return;

			case 3:
				scrollHelp(key);
				return;

			case 4:
				scrollCredits(key);
				return;

			// State 5 does nothing on a consumed select, because its language moves on release in
			// confirmLanguageMenu.
			case 5:
				return;

			case 11:
				navigateCommunityMenu(key);
				return;

			case 12:
				scrollRankPage(key);
				return;

			case 13:
				handleTextKey(key);
				break;

		}

	}

	/**
	 * Key -21 is left to onKeyUp. Keys 5, 2 and 8 and the game actions FIRE, UP and DOWN raise the
	 * select flag, and other keys raise nothing, so navigateMainMenu sees only those.
	 */
	private void pressMainMenu(int key)
	{
		if (key == -21)
			return;

		int ga = 0;

		try
		{
			// MIDP's getGameAction throws IllegalArgumentException for an invalid key code. ga
			// then stays 0, which matches none of the game actions tested here.
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
			game.flagSelectPressed();
		else if (key == 50 || ga == 1 ||
			key == 56 || ga == 6)
			game.flagSelectPressed();

	}

	private void navigateMainMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// 5 or FIRE arms the selection. Once armed, every further key keeps it armed and
		// moves nothing until a tick or release handler clears it.
		if (key == -22 || key == 53 || ga == 8 || selectionArmed)
		{
			selectionArmed = true;
			return;
		}

		if (key == 50 || ga == 1)
		{
			if (selectionArmed)
				return;
			// Adding the length before subtracting keeps the operand non-negative, since % of a
			// negative int is negative in Java. With 7 items, cursor 0 becomes (0 + 6) % 7 = 6,
			// and moving down, cursor 6 becomes (6 + 1) % 7 = 0.
			cursor = (byte)((cursor + menuItems.length - 1) % menuItems.length);
			return;
		}

		if (key == 56 || ga == 6)
		{
			if (selectionArmed)
				return;

			cursor = (byte)(++cursor % menuItems.length);
			return;
		}

	}

	private void handleMenuSelect(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
			game.flagSelectPressed();
		else if (key == 50 || ga == 1 ||
				 key == 56 || ga == 6)
			game.flagSelectPressed();

	}

	private void navigatePlayMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8 || selectionArmed)
		{
			selectionArmed = true;
			return;
		}

		if (key == 50 || ga == 1)
		{
			if (selectionArmed)
				return;
			cursor = (byte)((cursor + playMenuItems.length - 1) % playMenuItems.length);
			return;
		}

		if (key == 56 || ga == 6)
		{
			if (selectionArmed)
				return;
			cursor = (byte)(++cursor % playMenuItems.length);
			return;
		}

	}

	private void pressSettings(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
			game.flagSelectPressed();
		else if (key == 50 || ga == 1 ||
				 key == 56 || ga == 6)
			game.flagSelectPressed();

	}

	private void navigateSettings(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
		{
			selectionArmed = true;
		}

		else if (key == 50 || ga == 1)
		{
			if (! selectionArmed)
				cursor = (byte)((cursor + settingsItems.length - 1) % settingsItems.length);
		}

		else if (key == 56 || ga == 6)
		{
			if (! selectionArmed)
				cursor = (byte)(++cursor % settingsItems.length);
		}

		else return;
		// Only recognised keys restart the cursor animation; any other key returns above. With one
		// settings item, the cursor always stays 0.
		animFrame = 4;
	}

	/**
	 * Only 2, 8, UP and DOWN raise the flag, so scrollHelp runs only for those keys.
	 */
	private void pressHelpText(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == 50 || key == 56 || ga == 1 || ga == 6)
			game.flagSelectPressed();

	}

	private void scrollHelp(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == 50 || ga == 1)
			scrollDir = -1;
		else
			scrollDir = 1;
		if (scrollDir == -1 && scrollPos > 0)
			scrollPos -= 3;
		if (scrollDir == 1 && scrollPos < textLines.length - 3)
			scrollPos += 3;
	}

	private void handleScrollKey(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == 50 || key == 56 || ga == 1 || ga == 6)
			game.flagSelectPressed();

	}

	/**
	 * Pages through the credits lines the same way scrollHelp pages through help.
	 */
	private void scrollCredits(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == 50 || ga == 1)
			scrollDir = -1;
		else
			scrollDir = 1;
		if (scrollDir == -1 && scrollPos > 0)
			scrollPos -= 3;
		if (scrollDir == 1 && scrollPos < textLines.length - 3)
			scrollPos += 3;
	}

	private void pressCommunityMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
			game.flagSelectPressed();
		else if (key == 50 || key == 56 || ga == 1 || ga == 6)
			game.flagSelectPressed();

	}

	private void navigateCommunityMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8 || selectionArmed)
		{
			selectionArmed = true;
			return;
		}

		if (key == 50 || ga == 1)
		{
			if (selectionArmed)
				return;
			// With 3 items, moving up from 0 gives (0 + 2) % 3 = 2.
			cursor = (byte)((cursor + subItems.length - 1) % subItems.length);
			return;
		}

		if (key == 56 || ga == 6)
		{
			if (selectionArmed)
				return;
			cursor = (byte)(++cursor % subItems.length);
			return;
		}

	}

	private void pressRankPage(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// Key -22 raises the flag here as well, so scrollRankPage can arm the page with it.
		if (key == -22 || key == 50 || key == 56 || ga == 1 || ga == 6)
			game.flagSelectPressed();

	}

	private void scrollRankPage(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// A first press of key -22 only arms the page. The matching release reaches
		// handleChallengeTick through releaseRankPage, which disarms the page and starts the
		// submission.
		if (key == -22 && (! selectionArmed))
		{
			selectionArmed = true;
			return;
		}

		// While the page is armed no key changes scrollDir, so the paging below repeats the last
		// direction.
		if ((key == 50 || ga == 1) && (! selectionArmed))
			scrollDir = -1;
		if ((key == 56 || ga == 6) && (! selectionArmed))
			scrollDir = 1;	
		if (scrollDir == -1 && scrollPos > 0)
			scrollPos -= 3;
		if (scrollDir == 1 && scrollPos < textLines.length - 3)
			scrollPos += 3;
	}

	/**
	 * Raises the select flag for every key, because handleTextKey needs digits and '*' as well as
	 * the paging keys.
	 */
	private void pressChallenge(int key)
	{
		game.flagSelectPressed();
	}

	private void handleTextKey(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// inputDigit runs before every other check, so digits and '*' edit the text whether or
		// not the selection is armed.
		inputDigit(key);
		if (key == -22 && (! selectionArmed))
		{
			selectionArmed = true;
			return;
		}

		// Key -1 pages up and key -6 pages down. Any other key sets scrollDir to 0 when the page
		// is not armed, so digits do not scroll the page.
		if (key == -1)
		{
			if (! selectionArmed)
				scrollDir = -1;						
		}

		else if (key == -6)
		{
			if (! selectionArmed)
				scrollDir = 1;				
		}

		else if (! selectionArmed)
			scrollDir = 0;		
		if (scrollDir == -1 && scrollPos > 0)
			scrollPos -= 3;
		if (scrollDir == 1 && scrollPos < textLines.length - 3)
			scrollPos += 3;
	}

	/**
	 * Key down in state 5 only restarts the cursor animation, and arms the selection on 5 or FIRE;
	 * the highlighted language stays where it is.
	 */
	private void handleAnimKey(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if ((key == 53 || ga == 8) && (! selectionArmed))
		{
			animFrame = 4;
			selectionArmed = true;
		}

		if (key == 50 || ga == 1)
			animFrame = 4;
		if (key == 56 || ga == 6)
			animFrame = 4;
	}

	/**
	 * Entry point for key up. The per-state handlers either act at once, mostly on keys -21 and
	 * -22, or raise the back flag so that actOnRelease runs from update.
	 */
	public final void onKeyUp(int cmd)
	{
		switch (curState)
		{
			case 0:
				releaseMainMenu(cmd);
				return;

			case 1:
				releasePlayMenu(cmd);
				return;

			case 2:
				releaseSettings(cmd);
				return;

			case 3:
				releaseHelpText(cmd);
				return;

			case 4:
				releaseCredits(cmd);
				return;

			case 5:
				releaseLanguageMenu(cmd);
				return;

			case 6:
				releaseSoundPrompt(cmd);
				return;

			case 7:
				releaseQuitConfirm(cmd);
				return;

			case 8:
				handleNewGameConfirm(cmd);
				return;

			case 11:
				releaseCommunityMenu(cmd);
				return;

			case 12:
				releaseRankPage(cmd);
				return;

			case 13:
				releaseChallenge(cmd);
				break;

		}

	}

	/**
	 * States 3, 4, 6, 7 and 8 do nothing here, because their key-up handlers act directly.
	 */
	public final void actOnRelease(int cmd)
	{
		switch (curState)
		{
			case 0:
				confirmMainMenu(cmd);
				return;

			case 1:
				confirmPlayMenu(cmd);
				return;

			case 2:
				confirmSettings(cmd);
				return;

			case 3:
				return;

			case 4:
				return;

			case 5:
				confirmLanguageMenu(cmd);
				return;

			case 6:
				return;

			case 7:
				return;

			case 8:
				return;

			case 11:
				confirmCommunityMenu(cmd);
				return;

			case 12:
				handleChallengeTick(cmd);
				return;

			case 13:
				handleStageKey(cmd);
				break;

		}

	}

	/**
	 * Only 5, FIRE and key -22 raise the back flag, which leads to confirmMainMenu. Key -21 does
	 * nothing on the main menu.
	 */
	private void releaseMainMenu(int key)
	{
		if (key == -21)
			return;

		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -22 || key == 53 || ga == 8)
			game.flagBackPressed();

	}

	/**
	 * Clears the armed flag, then activates the item under the cursor whether or not it was armed.
	 */
	private void confirmMainMenu(int key)
	{
		selectionArmed = false;
		activateMainItem();
	}

	private void releasePlayMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// Key -21 goes back to the main menu; 5, FIRE and key -22 raise the back flag so
		// confirmPlayMenu activates the cursor item.
		if (key == -21)
		{
			cursor = 0;
			requestState(0);
			return;
		}

		if (key == -22 || key == 53 || ga == 8)
			game.flagBackPressed();

	}

	private void confirmPlayMenu(int key)
	{
		selectionArmed = false;
		activatePlayItem();
	}

	private void releaseSettings(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -21)
		{
			byte[] data = new byte[2];
			if (game.soundEnabled)
				data[0] = 1;

			else
				data[0] = 0;
			// The settings record is {sound 1 or 0, language}. confirmLanguageMenu and
			// releaseSoundPrompt write the same two bytes, so all three must change together.
			data[1] = game.language;
			SaveStore.saveSettings(data);
			// Setting cursor to 0 before the switch makes switchState save 0 as
			// savedSettingsCursor, so settings next opens on its first item.
			cursor = 0;
			requestState(0);
			return;
		}

		if (key == -22 || key == 53 || ga == 8)
			game.flagBackPressed();

	}

	private void confirmSettings(int key)
	{
		toggleSoundOption();
	}

	private void releaseHelpText(int cmd)
	{
		if (cmd == -21)
			requestState(0);

	}

	private void releaseCredits(int cmd)
	{
		if (cmd == -21)
			requestState(0);		
	}

	private void releaseCommunityMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -21)
		{
			// Setting cursor to 0 before the switch makes switchState save 0 as
			// savedCommunityCursor, so state 11 next opens on its first item.
			cursor = 0;
			requestState(0);
			return;
		}

		if (key == -22 || key == 53 || ga == 8)
			game.flagBackPressed();

	}

	private void confirmCommunityMenu(int cmd)
	{
		selectionArmed = false;
		activateSubItem();
	}

	private void releaseRankPage(int cmd)
	{
		// Key -21 goes back to state 11 only when nothing is pending or finished. Key -22 raises
		// the back flag for handleChallengeTick.
		if (cmd == -21 && ! Challenge.succeeded && ! Challenge.failed && ! Challenge.busy)
		{
			requestState(11);
			return;
		}

		if (cmd == -22)
		{
			game.flagBackPressed();
			return;
		}

	}

	private void handleChallengeTick(int cmd)
	{
		// When nothing is pending or finished, it starts mode 4 and sets busy after start returns.
		// Once tickChallenge has set succeeded or failed, the next call returns to state 11 and
		// clears that flag, so the next visit starts with nothing pending.
		if (! Challenge.succeeded && ! Challenge.failed && ! Challenge.busy)
		{
			selectionArmed = false;
			Challenge.mode = 4;
			Challenge.start();
			Challenge.busy = true;
			scrollPos = 0;
		}

		if (Challenge.succeeded)
		{
			requestState(11);
			Challenge.succeeded = false;
		}

		if (Challenge.failed)
		{
			requestState(11);
			Challenge.failed = false;
		}

	}

	private void releaseChallenge(int cmd)
	{
		if (cmd == -21 && ! Challenge.succeeded && ! Challenge.failed && ! Challenge.busy)
		{
			requestState(11);
			return;
		}

		if (cmd == -22)
		{
			game.flagBackPressed();
			return;
		}

	}

	private void handleStageKey(int key)
	{
		// Submits only when the text holds exactly maxNumberLength digits and nothing is pending.
		// Score 1 selects the first branch of tickStage.
		if (MainMidlet.maxNumberLength == MainMidlet.text.length())
		{
			if (! Challenge.succeeded && ! Challenge.failed && ! Challenge.busy)
			{
				selectionArmed = false;
				MainMidlet.score = 1;
				Challenge.mode = 5;
				Challenge.start();
				Challenge.busy = true;
				MainMidlet.paused = false;
				scrollPos = 0;
			}

		}

		if (Challenge.succeeded)
		{
			requestState(11);
			Challenge.succeeded = false;
		}

		if (Challenge.failed)
		{
			requestState(11);
			Challenge.failed = false;
		}

	}

	private void releaseLanguageMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		// Key -22 goes back to settings without applying anything. Keys -21, 5, 2 and 8 and FIRE,
		// UP and DOWN raise the back flag for confirmLanguageMenu.
		if (key == -22)
		{
			requestState(2);
			return;
		}

		if (key == -21 || key == 53 || ga == 8)
			game.flagBackPressed();
		else if (key == 50 || ga == 1 ||
				 key == 56 || ga == 6)
			game.flagBackPressed();

	}

	private void confirmLanguageMenu(int key)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(key);
		}

		catch (IllegalArgumentException e) {}
		if (key == -21 || key == 53 || ga == 8)
		{
			// setLanguage runs before loadStrings, which reads game.language for the on/off suffix of
			// settingsItems.
			game.setLanguage(languageCursor);
			loadStrings(languageCursor);
			selectionArmed = false;
			byte[] sav = new byte[2];
			if (game.soundEnabled)
				sav[0] = 1;

			else
				sav[0] = 0;
			sav[1] = game.language;
			SaveStore.saveSettings(sav);
			requestState(2);
			return;
		}

		else if (key == 50 || ga == 1)
		{
			// languageCursor wraps over languageCount: up from 0 goes to the last entry, down from
			// the last goes to 0. The banner switches to the highlighted language before it is
			// confirmed.
			if (languageCursor - 1 == -1)
				languageCursor = TextResources.languageCount - 1;

			else
				--languageCursor;
			MessageBanner.setTexts(TextResources.menuTexts[languageCursor][10], TextResources.menuTexts[languageCursor][12]);
			return;
		}

		else if (key == 56 || ga == 6)
		{
			if (languageCursor + 1 == TextResources.languageCount)
				languageCursor = 0;

			else
				++languageCursor;
			MessageBanner.setTexts(TextResources.menuTexts[languageCursor][10], TextResources.menuTexts[languageCursor][12]);
			return;
		}

	}

	private void releaseSoundPrompt(int key)
	{
		// Key -22 turns sound on and key -21 turns it off. Any other key returns before anything
		// is saved.
		switch (key)
		{
			case -22:
				game.setSoundEnabled(true);
				break;

			case -21:
				game.setSoundEnabled(false);
				break;

			default:
				return;
		}

		byte[] sav = new byte[2];
		if (game.soundEnabled)
			sav[0] = 1;

		else
			sav[0] = 0;
		sav[1] = game.language;
		SaveStore.saveSettings(sav);
		requestState(2);
	}

	private void releaseQuitConfirm(int cmd)
	{
		int ga = 0;

		try
		{
			ga = game.getGameAction(cmd);
		}

		catch (IllegalArgumentException e) {}
		// Key -22 sets pendingScreen to -1 and leaves the menu; key -21 returns to the main menu.
		if (cmd == -22)
		{
			game.pendingScreen = -1;
			requestState(-1);
			return;
		}

		if (cmd == -21)
		{
			cursor = 0;
			requestState(0);
			return;
		}

	}

	private void handleNewGameConfirm(int cmd)
	{
		// Key -22 clears the stored progress and leaves with pendingScreen 3, but only while the
		// selection is not armed. Key -21 returns to the main menu.
		if (cmd == -22)
		{
			if (! selectionArmed)
			{
				SaveStore.clearProgress();
				game.pendingScreen = 3;
				requestState(-1);
			}

			return;
		}

		if (cmd == -21)
			requestState(0);

	}

	private void activateMainItem()
	{
		// Turns cursor 0 to 6 into states 10, 2, 3, 11, none, 4 and 7.
		switch (cursor)
		{
			case 0:
			{
				cursor = 0;
				requestState(10);
				break;
			}

			case 1:
			{
				if (game.soundEnabled)
					cursor = 1;
				requestState(2);
				break;
			}

			case 2:
			{
				requestState(3);
				break;
			}

			case 3:
			{
				requestState(11);
				break;
			}

			case 4:
			{
				// platformRequest runs on a separate thread and any exception it throws is
				// ignored. The menu state does not change.
				new Thread(new Runnable()
				{
					public final void run()
					{
						try
						{
							((MIDlet) MainMidlet.instance).platformRequest("http://wap.publisher.example");
						}

						catch (Exception e) {}
					}
				}).start();
				break;
			}

			case 5:
			{
				requestState(4);
				break;
			}

			case 6:
			{
				requestState(7);
				break;
			}

			default:
				break;
		}

	}

	private void activateSubItem()
	{
		// Cursor 0 and 1 open states 12 and 13. Cursor 2 makes the same platform request as main
		// item 4.
		switch (cursor)
		{
			case 0:
			{
				requestState(12);
				break;
			}

			case 1:
			{
				requestState(13);
				break;
			}

			case 2:
			{
				new Thread(new Runnable()
				{
					public final void run()
					{
						try
						{
							((MIDlet) MainMidlet.instance).platformRequest("http://wap.publisher.example");
						}

						catch (Exception e) {}
					}
				}).start();
				break;
			}

			default:
				break;
		}

	}

	private void activatePlayItem()
	{
		// Item 0 leaves the menu with pendingScreen 3, the same exit tickLoading takes. Item 1
		// asks for confirmation in state 8 first.
		switch (cursor)
		{
			case 0:
			{
				game.pendingScreen = 3;
				requestState(-1);
				break;
			}

			case 1:
			{
				requestState(8);
				break;
			}

			default:
				break;
		}

	}

	/**
	 * Acts only when the selection was armed by 5 or FIRE in navigateSettings, and disarms it.
	 * The settings item is rebuilt so its on/off suffix matches the new setting.
	 */
	private void toggleSoundOption()
	{
		if (selectionArmed)
		{
			selectionArmed = false;
			switch (cursor)
			{
				case 0:
					game.setSoundEnabled(! game.soundEnabled);
					if (game.soundEnabled)
						settingsItems[0] = new StringBuffer(String.valueOf(TextResources.menuTexts[game.language][23])).append(TextResources.menuTexts[game.language][24]).toString();

					else
						settingsItems[0] = new StringBuffer(String.valueOf(TextResources.menuTexts[game.language][23])).append(TextResources.menuTexts[game.language][25]).toString();

					break;

				default:
					break;
			}

		}

	}

	/**
	 * Digit keys (KEY_NUM0..KEY_NUM9, codes 48..57) append their digit while the text is shorter
	 * than MainMidlet.maxNumberLength. '*' (KEY_STAR, 42) removes the last character and does nothing on
	 * empty text. MainMidlet.text must not be null here; enterChallenge starts it as "". Key 55
	 * with level 11 and text "123" gives "1237".
	 */
	private void inputDigit(int key)
	{
		if (key >= 48 && key <= 57)
		{
			if (MainMidlet.text.length() < MainMidlet.maxNumberLength)
			{
				String temp = MainMidlet.text;
				MainMidlet.text = new StringBuffer(String.valueOf(temp)).append(String.valueOf(key - 48)).toString();
			}

		}

		else if (key == 42)
		{
			if (MainMidlet.text.length() > 0)
				MainMidlet.text = MainMidlet.text.substring(0, MainMidlet.text.length() - 1);
		}

	}

	/**
	 * Fills each {inset, color} pair in array order as a rectangle grown by inset on every side.
	 * Later, smaller rings paint over earlier ones, so only a band of each stays visible; for
	 * glowColors[1] the bands are 1 pixel wide and inset 0 fills the box itself. An entry that
	 * does not hold exactly two values ends the loop, and the clip is left at the last ring drawn.
	 */
	private void drawGlow(Graphics g, int x, int y, int width, int height, int[][] colors)
	{
		for (int i = 0; i < colors.length; i++)
		{
			if (colors[i].length != 2)
				return;

			int offset = colors[i][0];
			g.setColor(colors[i][1]);
			g.setClip(x - offset, y - offset, width + offset * 2, height + offset * 2);
			g.fillRect(x - offset, y - offset, width + offset * 2, height + offset * 2);
		}

	}

}
