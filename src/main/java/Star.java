import javax.microedition.lcdui.Graphics;
/** Skeleton: to be written (issue 6). */
public final class Star {
	public Star(int a, int b) {}
	public final void step() {}
	public final void draw(Graphics g) {}
}
