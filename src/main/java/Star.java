import javax.microedition.lcdui.Graphics;

/**
 * A small sparkle over the first board of a level: a cross that twinkles, growing to size pixels
 * each way and shrinking again, while it drifts down speed pixels a step and wanders sideways. It
 * starts again at the top once it has left the bottom. draw uses the colour the caller set.
 */
public final class Star {
	private int size;
	private int speed;
	private int x;
	private int y;
	// Counts the twinkle: the arm length is size minus the distance of phase from size.
	private int phase;

	public Star(int size, int speed) {
		this.size = size;
		this.speed = speed;
		x = ProgressBar.randomInt(127);
		y = ProgressBar.randomInt(149);
		phase = ProgressBar.randomInt(2 * size - 1);
	}

	public final void step() {
		phase = (phase + 1) % (2 * size);
		y += speed;
		x += ProgressBar.randomInt(2) - 1;
		if (y > 150 + size) {
			y = -size;
			x = ProgressBar.randomInt(127);
		}
	}

	public final void draw(Graphics g) {
		int arm = size - Math.abs(phase - size);
		g.drawLine(x - arm, y, x + arm, y);
		g.drawLine(x, y - arm, x, y + arm);
	}
}
