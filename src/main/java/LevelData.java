/** Skeleton: to be written (issue 6). */
public final class LevelData {
	public static final byte[][][] pieceData = new byte[16][3][121];
}
