//===========================================================================================================
//Class MenuLayout
public final class MenuLayout {

    // Vị trí và kích thước hộp gợi ý
    public static final int menuTop;
    public static final int[] boxBounds;

    // Dữ liệu hoạt hình (chuỗi số và khung sprite)
    // khung sprite : Tọa độ sprite cho mỗi chuỗi hoạt họa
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
    	// Tọa độ đáy tính từ chiều cao ảnh 19
    	menuTop = 70 - ImageCache.images[19].getHeight();
        ImageCache.images[19].getHeight();
        boxBounds = new int[] {5, 73, 7, 85};
    }
//===========================================================================================================
// Mảng giới hạn chuỗi số (7 giá trị)
    public static final int[] carryBob = {
        15, 5, 3, 4, 5, 4, 3
    };
}
