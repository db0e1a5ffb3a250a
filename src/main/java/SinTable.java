/**
 * Sine and cosine of each whole degree, 0 to 359, scaled by 65536. The iris effects of GameScreen
 * and LevelMap multiply a radius by them and shift the product right by 16.
 */
public final class SinTable {
	public static final int[] sinValues = new int[360];
	public static final int[] cosValues = new int[360];

	static {
		for (int i = 0; i < 360; i++) {
			double angle = Math.toRadians(i);
			sinValues[i] = (int) Math.floor(Math.sin(angle) * 65536 + 0.5);
			cosValues[i] = (int) Math.floor(Math.cos(angle) * 65536 + 0.5);
		}
	}
}
