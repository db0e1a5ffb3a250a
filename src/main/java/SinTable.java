/** Skeleton: to be written (issue 6). */
public final class SinTable {
	public static final int[] sinValues = new int[360];
	public static final int[] cosValues = new int[360];
}
