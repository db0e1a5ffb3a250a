import javax.microedition.lcdui.Graphics;
/** Skeleton: to be written (issue 7). */
public final class PlayScreen {
	private GameCanvas canvas;
	public PlayScreen(GameCanvas canvas) { this.canvas = canvas; }
	public final boolean update() { return true; }
	public final void paint(Graphics g) {}
	public final void handleKey(int key) {}
	public final void stopAudio() {}
}
