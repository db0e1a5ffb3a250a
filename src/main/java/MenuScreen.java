import javax.microedition.lcdui.Graphics;
/** Skeleton: to be written (issue 7). */
public final class MenuScreen {
	private GameCanvas canvas;
	public MenuScreen(GameCanvas canvas) { this.canvas = canvas; }
	public final boolean update() { canvas.pendingScreen = 2; return false; }
	public final void paint(Graphics g) {}
	public final void handleKey(int key) {}
	public final void showSelection() {}
	public final void release() {}
}
