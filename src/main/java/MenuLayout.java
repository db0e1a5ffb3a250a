//===========================================================================================================
//Class MenuLayout
public final class MenuLayout {

    // Where the pause menu's rows start, and the bounds of the hint box
    public static final int menuTop;
    public static final int[] boxBounds;

    // Where a carried piece is drawn, by piece kind: x and y offsets facing left, then right
    public static final int[][] carryOffsets = {
    	null, null,
        {12, 0, 18, 0},
        {11, 0, 14, 0},
        {12, 8, 15, 8},
        {12, 1, 18, 1},
        {12, 0, 18, 0},
        {12, 0, 18, 0},
        {6, 0, 12, 0}
    };
    static{
        ImageCache.images[19].getHeight();
        ImageCache.images[19].getHeight();
    	menuTop = 70 - ImageCache.images[19].getHeight();
        ImageCache.images[19].getHeight();
        boxBounds = new int[] {5, 73, 7, 85};
    }
//===========================================================================================================
// How far a carried piece sinks in each walker frame, indexed by frame + 2
    public static final int[] carryBob = {
        15, 5, 3, 4, 5, 4, 3
    };
}
