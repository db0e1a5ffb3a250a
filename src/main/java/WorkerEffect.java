/*
 * Plays a short frame animation at a grid cell and, at a set frame, tells GameScreen to dig the
 * cell below. The caller calls update each tick, which advances frames on elapsed time and reports
 * completion, and draw, which shows the current frame from a shared sprite sheet through a clip
 * window.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorkerEffect {
	private GameScreen game;
	private int type;
	private byte column;
	private byte row;
	/**
	 * Loaded by the first instance and shared by all later ones.
	 */
	private static Image effectImage = null;
	private Image frameImage;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Previous timestamp, current timestamp, and time accumulated since the last frame step.
	 */
	private long[] times = new long[3];
	private byte duration;
	private byte frameCount;
	private byte frameIndex;

	public WorkerEffect(GameScreen game, byte type, byte column, byte row) {
		this.type = type;
		this.column = column;
		this.row = row;
		this.game = game;
		this.frameIndex = 0;

		if (effectImage == null) {
			try {
				effectImage = Image.createImage("/worker_fx.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.configure(type);
		this.times[1] = System.currentTimeMillis();
	}

	public final void configure(byte type) {
		switch (type) {
		case 0:
			this.duration = 100;
			// The sheet holds three equal frames side by side, each shown for 100 ms.
			this.frameWidth = effectImage.getWidth() / 3;
			this.frameHeight = effectImage.getHeight();
			this.frameCount = 3;
			this.frameImage = effectImage;
			break;
		default:
			break;
		}
	}

	public final boolean update() {
		this.times[0] = this.times[1];
		this.times[1] = System.currentTimeMillis();
		this.times[2] += this.times[1] - this.times[0];

		// For example, ticks 40 ms apart accumulate 40, 80, 120, so the frame steps on the third
		// tick and the extra 20 ms is dropped by the reset.
		if (this.times[2] >= this.duration) {
			this.frameIndex++;
			this.times[2] = 0;

			this.onFrame();

			// Returns true once the last frame has been stepped past, telling the caller the
			// effect is finished.
			if (this.frameIndex == this.frameCount) {
				return true;
			}
		}

		return false;
	}

	public final void onFrame() {
		switch (this.type) {
		case 0:
			if (this.frameIndex == 1) {
				// Digs one row below the effect's own cell on the first frame step.
				this.game.digCell(this.column, (byte) (this.row + 1));
			}
			break;
		default:
			break;
		}
	}

	public final void draw(Graphics g) {
		System.gc();
		// Cells are 12 pixels; for column 2, row 3 the one-frame-wide clip is centred on x 28 with
		// its bottom at y 58, and shifting the centre-anchored sheet left by frameIndex times
		// frameWidth moves the next frame under it.
		g.setClip(0 + this.column * 12 - 2 + 6 - this.frameWidth / 2, 0
				+ this.row * 12 + 22 - this.frameHeight, this.frameWidth,
				this.frameHeight);
		g.drawImage(this.frameImage, 0 + this.column * 12 + 6 - 2
				- (this.frameIndex * this.frameWidth), 0 + this.row * 12 + 22,
				Graphics.HCENTER | Graphics.BOTTOM);
	}
}
