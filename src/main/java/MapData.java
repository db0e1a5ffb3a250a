/** Skeleton: to be written (issue 6). */
public final class MapData {
	public static final byte[][][] tiles = new byte[16][3][121];
}
