/*
 * Models one animated figure on a board of 11 columns of 12-pixel cells, driven by a per-kind
 * animation table, a frame timer and a per-kind step routine. Callers begin an action with
 * startLeft, startRight, startSink, split or tryStartRest and then call update repeatedly. Once
 * the elapsed time reaches the frame delay, update advances the frame; at frame 1, tryMove,
 * trySlide or tryClimb pushes the piece ahead through GameScreen, and when a row of frames runs
 * out, advanceState runs the kind's step method, which moves col and row and picks the next anim.
 * draw renders the current frame in one of two passes, chosen by the moving flag, and reset
 * returns to the position saved when the action began.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor 
{
	/**
	 * Board the actor queries for neighbouring tiles and piece codes, and asks to clear, bridge,
	 * push, split or declare a win.
	 */
	private GameScreen game;
	
	public Actor next ;
	public Actor previous ;
	
	//------------------------- Animations ------------------------------//
	// Each row holds triples: sprite column (above 50: big sprite), x shift, y shift.
	
	private static final byte[][] basicSet; 

	private static final byte[][] kingSet;
	
	private static final byte[][] fatSet;

	private static final byte[][] clownSet;
	
	private static final byte[][] workerSet;
	
	private static final byte[][] brotherSet;

	private static final byte[][] splitSet;
	
	private static final byte[][] bridgerSet;

	private static final byte[][] alienSet;

	static
	{
		// Rows are indexed by the anim value, so frames[anim] is the row draw and update use. Rows
		// 13 and 14 serve drawCarried, row 29 holds the two sprite columns for the carried pose,
		// and row 30 is the rest animation. Null rows are anims this kind never enters. In row 2,
		// dy climbs 4, 8, 12 across the frames, so the figure is drawn sliding down one 12-pixel
		// cell before walkStep increments row and the next row starts again at dy 0.
		basicSet = new byte[][] {
			{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0},
			{8, -12, 0, 9, -12, 0, 10, -12, 0},
			{11, 0, 4, 12, 0, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{6, -12, 0, 5, -12, 0, 4, -12, 0},
			{3, 0, 4, 2, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{2, 0, 0, 3, 0, 0, 4, 0, 0},
			{5, -12, 4, 6, -12, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{12, 0, 0, 11, 0, 0, 10, 0, 0},
			{9, -12, 4, 8, -12, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21},
			{10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21},
			{4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24},
			{10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24},
			{4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8},
			{10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8},
			null, null, null, null, null, null, null, null,
			{4, 10},
			{52, 0, 0, 51, 0, 0, 52, 0, 0}
		};

		// Only rows 0 to 12 and the rest row 30 are filled, so this set has no sink, carried or
		// split rows.
		kingSet = new byte[][] {
			{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0},
			{8, -12, 0, 9, -12, 0, 10, -12, 0},
			{11, 0, 4, 12, 0, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{6, -12, 0, 5, -12, 0, 4, -12, 0},
			{3, 0, 4, 2, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{2, 0, 0, 3, 0, 0, 4, 0, 0},
			{5, -12, 4, 6, -12, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{12, 0, 0, 11, 0, 0, 10, 0, 0},
			{9, -12, 4, 8, -12, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null,
			{51, 0, 0, 51, 0, 0, 52, 0, 0, 52, 0, 0, 53, 0, 0, 52, 0, 0, 51, 0, 0}
		};

		// Every triple carries dx -3, which centres the narrower 18-pixel frame. Row 23 is the
		// sink animation that startSink plays, and there is no big sprite, so every column stays
		// at or below 50.
		fatSet = new byte[][] {
			{1, -3, 0, 4, -3, 0, 1, -3, 0},
			{4, -3, 0, 1, -3, 0, 4, -3, 0},
			null, null, null, null, null,
			{4, -3, 0, 1, -3, 0, 4, -3, 0},
			null, null, null, null, null,
			{1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0},
			{1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0, 1, -3, 0},
			{1, -4, -22, 4, -9, -21, 1, -13, -22, 4, -17, -21},
			{1, -3, -22, 4, 1, -21, 1, 4, -22, 4, 9, -21},
			{1, -3, -15, 4, -3, -18, 1, -3, -21, 4, -3, -24},
			{1, -3, -15, 4, -3, -18, 1, -3, -21, 4, -3, -24},
			{1, -3, -15, 4, -3, -12, 1, -3, -14, 4, -3, -8},
			{1, -3, -15, 4, -3, -12, 1, -3, -14, 4, -3, -8},
			null, null,
			{1, -3, 0, 2, -3, 0, 3, -3, 0, 2, -3, 0},
			null, null, null, null, null,
			{1, 1},
			{4, -3, 0, 1, -3, 0, 4, -3, 0}
		};

		// Rows 21 and 22 are the leftward and rightward slides that slideStep and trySlide switch
		// between when bouncing.
		clownSet = new byte[][] {
			{1, 0, 0, 12, -12, 0, 13, -12, 0},
			{1, 0, 0, 8, -12, 0, 9, -12, 0},
			{4, -6, 4, 7, -6, 8, 6, -6, 12},
			{5, -6, 0, 4, -6, 3, 7, -6, 6, 6, -6, 9},
			{5, -24, 0, 3, -12, 0, 10, -12, 0},
			null,
			{7, -6, 0, 6, -9, 0},
			{1, 0, 0, 2, 0, 0, 3, 0, 0},
			{4, -6, 4, 5, -6, 8, 6, -6, 12},
			{4, -6, 0, 5, -6, 3, 6, -6, 6, 7, -6, 9},
			{4, -12, 0, 9, 0, 0, 11, 0, 0},
			null,
			{6, -6, 0, 7, -3, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21},
			{4, -6, -22, 4, -3, -21, 4, 0, -22, 4, 3, -21},
			{4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24},
			{4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24},
			{4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8},
			{4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8},
			{5, 0, 0, 4, -3, 0, 7, -6, 0, 6, -9, 0},
			{4, -12, 0, 5, -9, 0, 6, -6, 0, 7, -3, 0},
			null, null, null, null, null, null,
			{4, 4},
			{51, -2, 0, 1, 0, 0, 52, 1, 0, 1, 0, 0, 51, -2, 0, 1, 0, 0, 52, 1, 0}
		};

		// Rows 25 to 28 are the dig sequence handled by digStep and started by startLeft or
		// startRight.
		workerSet = new byte[][] {
			{1, 0, 0, 13, 0, 0, 14, 0, 0, 7, -12, 0},
			{8, -12, 0, 9, -12, 0, 10, -12, 0},
			{11, 0, 4, 12, 0, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{6, -12, 0, 5, -12, 0, 4, -12, 0},
			{3, 0, 4, 2, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{2, 0, 0, 3, 0, 0, 4, 0, 0},
			{5, -12, 4, 6, -12, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{12, 0, 0, 11, 0, 0, 10, 0, 0},
			{9, -12, 4, 8, -12, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21},
			{10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21},
			{4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24},
			{10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24},
			{4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8},
			{10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8},
			null, null, null, null,
			{15, -6, 0, 16, -6, 0, 17, -6, 0, 18, -6, 0},
			{15, -6, 0, 16, -6, 0, 17, -6, 0, 18, -6, 0},
			{1, -4, 0, 1, -8, 0, 1, -12, 0},
			{1, 4, 0, 1, 8, 0, 1, 12, 0},
			{4, 10},
			{15, -5, 0, 16, -5, 0, 15, -5, 0, 16, -5, 0}
		};

		// Row 23 is the two-frame animation that ends in brotherStep calling splitPair.
		brotherSet = new byte[][] {
			{1, 0, 0, 24, 0, 0, 25, 0, 0, 7, -12, 0},
			{8, -12, 0, 9, -12, 0, 10, -12, 0},
			{11, 0, 4, 12, 0, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{6, -12, 0, 5, -12, 0, 4, -12, 0},
			{3, 0, 4, 2, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{2, 0, 0, 3, 0, 0, 4, 0, 0},
			{5, -12, 4, 6, -12, 8, 7, -12, 12},
			{7, -12, 4, 7, -12, 8, 7, -12, 12},
			{12, 0, 0, 11, 0, 0, 10, 0, 0},
			{9, -12, 4, 8, -12, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{4, -6, -22, 4, -9, -21, 4, -12, -22, 4, -15, -21},
			{10, -6, -22, 10, -3, -21, 10, 0, -22, 10, 3, -21},
			{4, -6, -15, 4, -6, -18, 4, -6, -21, 4, -6, -24},
			{10, -6, -15, 10, -6, -18, 10, -6, -21, 10, -6, -24},
			{4, -6, -15, 4, -6, -12, 4, -6, -14, 4, -6, -8},
			{10, -6, -15, 10, -6, -12, 10, -6, -14, 10, -6, -8},
			null, null,
			{13, 0, 0, 14, 0, 0},
			null, null, null, null, null,
			{4, 10},
			{13, 0, 0, 14, 0, 0, 13, 0, 0}
		};

		// Only the fall rows 2 to 4 and 8 to 10, which fallStep steps through, are filled, because
		// a kind 1 actor only ever comes from split.
		splitSet = new byte[][] {
			null, null,
			{15, 0, 0, 16, 0, 0, 17, 0, 0},
			{17, 0, 4, 17, 0, 8, 17, 0, 12},
			{17, 0, 0, 18, 0, 0, 19, 0, 0},
			null, null, null,
			{20, -12, 0, 21, -12, 0, 17, 0, 0},
			{17, 0, 4, 17, 0, 8, 17, 0, 12},
			{17, 0, 0, 22, -12, 0, 23, -12, 0},
			null, null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null,
			{1, 1, 1},
			null
		};

		// Every frame uses sprite column 1, and only the offsets move, so the figure slides rather
		// than changing pose.
		bridgerSet = new byte[][] {
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, -4, 0, 1, -8, 0, 1, -12, 0},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, -4, 0, 1, -8, 0, 1, -12, 0},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 4, 0, 1, 8, 0, 1, 12, 0},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 4, 0, 1, 8, 0, 1, 12, 0},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 4, 1, 0, 8, 1, 0, 12},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
			{1, 0, -22, 1, -3, -21, 1, -6, -22, 1, -14, -21},
			{1, 0, -22, 1, 3, -21, 1, 6, -22, 1, 14, -21},
			{1, 0, -15, 1, 0, -18, 1, 0, -21, 1, 0, -24},
			{1, 0, -15, 1, 0, -18, 1, 0, -21, 1, 0, -24},
			{1, 0, -15, 1, 0, -12, 1, 0, -14, 1, 0, -8},
			{1, 0, -15, 1, 0, -12, 1, 0, -14, 1, 0, -8},
			null, null, null, null, null, null, null, null,
			{1, 1},
			{51, 0, 0, 52, 0, 0, 53, 0, 0}
		};

		// Negative dy values draw the figure rising, because climbStep decrements row. Rows 31 and
		// 32 are the exit climbs that draw uses while the actor is disabled.
		alienSet = new byte[][] {
			{1, -12, 0, 13, -12, 3, 14, -12, 3, 7, 0, 0},
			{12, -12, 0, 11, -12, 0, 10, -12, 0},
			{9, 0, -4, 8, 0, -8, 1, -12, -12},
			{1, -12, -4, 1, -12, -8, 1, -12, -12},
			{2, -12, 0, 3, -12, 0, 4, -12, 0},
			{5, 0, -4, 6, 0, -8, 7, 0, -12},
			{7, 0, -4, 7, 0, -8, 7, 0, -12},
			{6, 0, 0, 5, 0, 0, 4, 0, 0},
			{3, -12, -4, 2, -12, -8, 1, -12, -12},
			{1, -12, -4, 1, -12, -8, 1, -12, -12},
			{8, 0, 0, 9, 0, 0, 10, 0, 0},
			{11, -12, -4, 12, -12, -8, 7, 0, -12},
			{7, 0, -4, 7, 0, -8, 7, 0, -12},
			{1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0},
			{1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0, 1, -12, 0},
			{4, -6, -11, 4, -9, -8, 4, -12, -11, 4, -15, -8},
			{10, -6, -11, 10, -3, -8, 10, 0, -11, 10, 3, -8},
			{4, -6, -8, 4, -6, -14, 4, -6, -18, 4, -6, -22},
			{10, -6, -8, 10, -6, -14, 10, -6, -18, 10, -6, -22},
			{4, -6, -8, 4, -6, -6, 4, -6, -3, 4, -6, 0},
			{10, -6, -8, 10, -6, -6, 10, -6, -3, 10, -6, 0},
			null, null, null, null, null, null, null, null,
			{4, 10},
			{51, 0, 0, 52, 0, 0, 53, 0, 0, 54, 0, 0, 53, 0, 0, 52, 0, 0, 51, 0, 0},
			{1, -12, -4, 1, -12, -8, 1, -12, -12},
			{7, 0, -4, 7, 0, -8, 7, 0, -12}
		};
	}
	
	/**
	 * Code of this actor on the board. tryMove compares it with neighbour codes and passes it to
	 * canPieceMove and applyPieceStep.
	 */
	private byte index;
	public byte kind;
	/**
	 * Column 0 to 10 while on the board. slideStep can carry it to -1 or 11, and tryMove only runs
	 * while col is inside 0..10.
	 */
	private byte col;
	public byte row;
	public boolean enabled = true;
	/**
	 * Column and row written by savePosition at the start of each action and restored by reset.
	 * Until the first save, both are 0.
	 */
	private byte[] savedPos = new byte[2];
	/**
	 * Counts leftward bounces off kind 3 pieces in slide anim 21. Once it exceeds 20, the slide
	 * ends.
	 */
	private int bounceCount = 0;
	/**
	 * True while update should animate. draw also uses it to put the actor in the moving or the
	 * still pass.
	 */
	private boolean moving = false;
	/**
	 * Set when an action ends in place. isDone reports it for kinds other than 3 and 8.
	 */
	private boolean stuck = false;
	/**
	 * Set when this actor has pushed a non-kind-3 piece that was ready to move. The step methods
	 * read it to stop or to call onCaught. reset, fallStep and dig anims 25 and 26 clear it.
	 */
	private boolean blocked = false;
	/**
	 * Only kind 3 allocates this. Free slots hold -1, so hasCollected and addCollected must not be
	 * called on other kinds.
	 */
	private byte[] collected = null;
	private static boolean enableNextBrother = true;
	/**
	 * Rows climbed above the top during exit anims 31 and 32. draw lifts the sprite by 12 pixels
	 * per step.
	 */
	private int climbOffset = 0;
	private Image sprite = null;
	private Image bigSprite = null;
	/**
	 * Width of one sprite column and height of the small sprite, which together size the clip
	 * window in draw.
	 */
	private int frameWidth, frameHeight;
	private int bigHeight;
	private WorkerEffect effect = null;
	/**
	 * Pixel x of the chosen sprite column in the default drawCarried branch, and a row index (13
	 * or 14) in the walker state 7 and 8 branch.
	 */
	private int clipX = 0;
	/**
	 * Index 0 is the previous update time, index 1 the latest, and index 2 the time accumulated
	 * toward the next frame. Each start method zeroes index 2 and stamps index 1 so the first
	 * frame lasts a full delay.
	 */
	private long timing[] = new long[3];
	
	private byte[][] frames;
	/**
	 * Every assignment in this class sets this to null, so advanceState always falls back to a 100
	 * ms delay.
	 */
	private long[] frameDurations;
	private long frameDelay = 100;

	/**
	 * Number of delay ticks per rest frame. With 2, each frame of anim 30 stays up for 200 ms; the
	 * alien sets 0 and advances every tick.
	 */
	private int pauseFrames = 2; // rest set only
	private int pauseCounter = 0; // rest set only

	/**
	 * Earliest time tryStartRest may begin the rest animation.
	 */
	private long wakeTime;
	/**
	 * Current animation state and row of frames. The step methods give it meaning per kind; 0 is
	 * idle and 30 is resting.
	 */
	private byte anim = 0;
	/**
	 * Index of the current triple in frames[anim]. -1 and -2 show the first or fourth triple of
	 * row 0 for one tick when a move reverses.
	 */
	private byte frame = 0;
	/**
	 * Dig blows struck in anims 25 and 26. Only reset clears it.
	 */
	private byte hitCount = 0;


	/**
	 * Picks the animation table, sprite images and frame width by kind. collectedLen only matters
	 * for kind 3, and sprite must be non-null by the time frameHeight is read.
	 */
	public Actor(final byte index, final byte kind, final byte col,
			final byte row, final GameScreen game, final byte collectedLen) 
	{
		this.game = game;
		this.index = index;
		this.kind = kind;
		this.col = col;
		this.row = row;
		// Kind 3 keeps a list of collected bonus types, pre-filled with -1 to mark free slots.
		if (this.kind == 3) 
		{
			this.collected = new byte[collectedLen];
			for (int i = 0; i < collected.length; i++)
				this.collected[i] = -1;
		}
		
		// Kinds other than 2 to 9 leave sprite null, so getHeight below throws. Kind 1 is only
		// reached later, through split.
		switch (this.kind) 
		{
		case 5:
			this.frames = clownSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[34];
			this.bigSprite = ImageCache.images[42];
			this.bigHeight = bigSprite.getHeight();
			break;
			
		case 9:
			this.frames = kingSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[35];
			this.bigSprite = ImageCache.images[43];
			this.bigHeight = bigSprite.getHeight();
			break;
		
		case 3:
			this.frames = fatSet;
			this.frameDurations = null;
			this.frameWidth = 18;
			this.sprite = ImageCache.images[32];
			break;
			
		case 8:
			this.frames = bridgerSet;
			this.frameDurations = null;
			this.frameWidth = 12;
			this.sprite = ImageCache.images[33];
			this.bigSprite = ImageCache.images[41];
			this.bigHeight = bigSprite.getHeight();
			break;
			
		case 2:
			this.frames = basicSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[31];
			this.bigSprite = ImageCache.images[40];
			this.bigHeight = bigSprite.getHeight();
			break;
			
		case 7:
			this.frames = workerSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[36];
			break;
			
		case 6:
			this.frames = brotherSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[37];
			break;
			
		case 4:
			this.frames = alienSet;
			this.frameDurations = null;
			this.frameWidth = 24;
			this.sprite = ImageCache.images[30];
			this.bigSprite = ImageCache.images[39];
			this.bigHeight = bigSprite.getHeight();
			this.pauseFrames = 0;
			break;
			
		default:
			break;
		}

		this.frameHeight = this.sprite.getHeight();
		this.frame = 0;
        // First rest can start randomInt(9) whole seconds after creation, for example 4000 ms
        // later when it returns 4.
        this.wakeTime = System.currentTimeMillis() + ProgressBar.randomInt(9) * 1000;
	}

	/**
	 * Move to the previously saved position and reset the animation state.
	 * Returns the board cell index of that position.
	 */
	public final byte reset() 
	{
		this.anim = 0;
		this.frame = 0;
		// Puts the actor back where the last start method or startSink saved it, undoing the move
		// of an interrupted action.
		this.col = this.savedPos[0];
		this.row = this.savedPos[1];
		this.moving = false;
		this.stuck = false;
		this.blocked = false;
		this.enabled = true;
		
		// enableNextBrother is static, so the alternation is shared by every brother. A kind 1
		// actor (see split) goes back to kind 6 with brotherSet.
		if (( kind == 6 )||(kind == 1))
		{
			// every second reset leaves this kind hidden
			if (enableNextBrother == false)
			{
				this.enabled = false;
			}
			kind = 6;
			this.frames = brotherSet;
			enableNextBrother = !enableNextBrother;
		}
		// A kind 3 actor forgets everything it collected during the undone action.
		if (kind == 3) 
		{
			for (int i = 0; i < this.collected.length; i++)
				this.collected[i] = -1;
		}
		this.bounceCount = 0;
		this.hitCount = 0;
		this.climbOffset = 0;
		// Returns the flat cell index for 11 columns. Column 3, row 2 gives 2*11+3 = 25.
		return (byte) (this.row*11 + this.col);
	}

	public final void split()
	{
		// Turns the actor into kind 1 with splitSet. Coming from anim 23 it moves one column left
		// with anim 2; otherwise it moves one column right with anim 8.
		this.frames = splitSet;
		this.kind = 1;
		if (this.anim == 23) 
		{
			this.anim = 2;
			this.col--;
		}
		else 
		{
			this.anim = 8;
			this.col++;
		}
		this.frame = 0;
		// Restarting the timer makes the first frame of the new fall row last a full delay.
		this.timing[2] = 0;
		this.timing[1] = System.currentTimeMillis();
		this.moving = true;
	}

	public final void setPosition(final byte col, final byte row) 
	{
		this.col = col;
		this.row = row;
	}

	/**
	 * Every start method calls this first, so reset can restore the cell the action began from.
	 */
	public final void savePosition() 
	{
		this.savedPos[0] = this.col;
		this.savedPos[1] = this.row;
	}

	/**
	 * Fills the first slot still holding -1. The actor must be kind 3 and must have a free slot.
	 */
	public final void addCollected(final byte bonusType) 
	{
		int i = 0;
		while (this.collected[i] != -1) 
			i++;
		this.collected[i] = bonusType;
	}

	/**
	 * Stops the actor in its idle pose and postpones the next rest by randomInt(7)+2 seconds; a
	 * return of 3, for example, gives 5000 ms.
	 */
	public final void resetTimer() 
	{
		this.moving = false;
		this.anim = 0;
		this.frame = 0;
		this.wakeTime = System.currentTimeMillis()+(ProgressBar.randomInt(7)+2)*1000;
	}

	/**
	 * Kinds 3 and 8, and any disabled actor, always count as finished; the rest count as finished
	 * only once halted.
	 */
	public final boolean isDone() 
	{
		if ((this.kind == 3) || (this.kind == 8))
			return true;
		if (!this.enabled)
			return true;
		return this.stuck;
	}

	/**
	 * Resting and kind 3 never count as walking, even though moving is true while they animate.
	 */
	public final boolean isWalking()
	{
		if (this.anim == 30)
			return false;
		if ((this.kind == 3) )
			return false;
		return this.moving;
	}

	public final boolean isAtRest() 
	{
		if (this.anim == 0 || this.anim == 30)
		{
			return true;
		}
		return false;
	}

	/**
	 * Linear search of the kind 3 collection. Free slots hold -1, so a key of -1 matches while any
	 * slot is free.
	 */
	public final boolean hasCollected(final byte key) 
	{
		for (int i = 0; i < this.collected.length; i++) 
		{
			if (this.collected[i] == key)
				return true;
		}
		return false;
	}

	/**
	 * Render actor onto the specified canvas. Frames with a sprite column
	 * above 50 are taken from the larger image.
	 */
	public final void draw(final Graphics graphics, final boolean drawMoving) 
	{
		// Only actors whose moving flag equals drawMoving are drawn: a call with true draws
		// moving actors and a call with false draws still ones.
		if (this.moving != drawMoving)
			return;
        
		// The effect is drawn whether or not the actor itself is visible.
		if (this.effect != null)
			this.effect.draw(graphics);

		if (this.enabled) 
		{
			if (this.frame == -1) 
			{ // left link
				// Screen x is col*12 - 2 + dx, and y is row*12 + 19 minus the extra sprite height,
				// plus dy, so frames of any height share the same bottom edge. The clip window
				// exposes exactly one frameWidth-wide column.
				graphics.setClip(0 + this.col * 12 
						- 2 + this.frames[0][1], 0 + this.row * 12
						+ 22 - 3 - (this.frameHeight - 12)
						+ this.frames[0][2], this.frameWidth,
						this.frameHeight);
				// The sprite strip is shifted left by frameWidth*(column-1) so that only the
				// chosen column falls inside the clip.
				graphics.drawImage(this.sprite, 0 + this.col * 12
						- 2 + this.frames[0][1] - this.frameWidth
						* (this.frames[0][0] - 1), 0 + this.row * 12
						+ 22 - 3 - (this.frameHeight - 12)
						+ this.frames[0][2], Graphics.LEFT | Graphics.TOP);
			}
			else if (this.frame == -2) 
			{ // right link
				graphics.setClip(0 + this.col * 12
						- 2 + this.frames[0][10], 0 + this.row * 12
						+ 22 - 3 - (this.frameHeight - 12)
						+ this.frames[0][11], this.frameWidth,
						this.frameHeight);
				graphics.drawImage(this.sprite, 0 + this.col * 12
						- 2 + this.frames[0][10] - this.frameWidth
						* (this.frames[0][9] - 1), 0 + this.row * 12
						+ 22 - 3 - (this.frameHeight - 12)
						+ this.frames[0][11], Graphics.LEFT | Graphics.TOP);
			} 
			else 
			{
				// Columns from 51 up select the taller big sprite. They are counted from 51, and
				// bigHeight replaces frameHeight in the vertical alignment.
				if (this.frames[this.anim][this.frame * 3] > 50) 
				{
					graphics.setClip(0 + this.col * 12
							- 2 + this.frames[this.anim][this.frame * 3 + 1],
							0 + this.row * 12 + 22 - 3
									- (this.bigHeight - 12)
									+ this.frames[this.anim][this.frame * 3 + 2],
							this.frameWidth, this.bigHeight);
					graphics.drawImage(this.bigSprite, 0 + this.col * 12
							- 2 + this.frames[this.anim][this.frame * 3 + 1]
							- this.frameWidth
							* (this.frames[this.anim][this.frame * 3] - 51),
							0 + this.row * 12 + 22 - 3 - (this.bigHeight - 12)
									+ this.frames[this.anim][this.frame * 3 + 2],
							Graphics.LEFT | Graphics.TOP);
				}
				else 
				{
					graphics.setClip(0 + this.col * 12
							- 2 + this.frames[this.anim][this.frame * 3 + 1],
							0 + this.row * 12 + 22 - 3
									- (this.frameHeight - 12)
									+ this.frames[this.anim][this.frame * 3 + 2],
							this.frameWidth, this.frameHeight);
					// With col 3, dx -12, column 7 and width 24, the clip starts at x 22 and the
					// strip at 22 - 144 = -122, so pixels 144 to 167 of the strip land in the
					// window.
					graphics.drawImage(this.sprite, 0 + this.col * 12 - 2
							+ this.frames[this.anim][this.frame * 3 + 1]
							- this.frameWidth
							* (this.frames[this.anim][this.frame * 3] - 1),
							0 + this.row * 12 + 22 - 3 - (this.frameHeight - 12)
									+ this.frames[this.anim][this.frame * 3 + 2],
							Graphics.LEFT | Graphics.TOP);
				}
			}
		} 
		else if (this.anim == 32 || this.anim == 31) 
		{
			// A disabled alien leaving through the top is drawn from y 19, independent of row, and
			// rises 12 pixels each time climbOffset grows.
			graphics.setClip(
					0 + this.col * 12 
							- 2 + this.frames[this.anim][this.frame * 3 + 1],
					19 - this.climbOffset * 12 - (this.frameHeight - 12)
							+ this.frames[this.anim][this.frame * 3 + 2],
					this.frameWidth, this.frameHeight);
			graphics.drawImage(this.sprite,
					0 + this.col * 12 - 2
							+ this.frames[this.anim][this.frame * 3 + 1]
							- this.frameWidth
							* (this.frames[this.anim][this.frame * 3] - 1),
					19 - this.climbOffset * 12 - (this.frameHeight - 12)
							+ this.frames[this.anim][this.frame * 3 + 2],
					Graphics.LEFT | Graphics.TOP);
		}

		// While the alien idles in frames 1 and 2, the tile above it is drawn again over the
		// sprite. The clip set above is still in force.
		if (this.kind == 4 && this.anim == 0 && (this.frame == 1 || this.frame == 2)) 
		{
			TileRenderer.drawTile(graphics, this.game.neighborTile(this.col,
					(byte) (this.row - 1), (byte) 8),
					this.col, this.row - 1, -2, 22);
		}
	}

	
	/**
	 * Draws this actor as carried by another figure. The walker's frame and state decide the pose
	 * and vertical bob, and the clip window is not restored afterwards.
	 */
	public final void drawCarried(final Graphics graphics, final int offsetX,
			final int offsetY, byte mode, final int walkerFrame, final byte walkerState,
			final int col, final int row) 
	{
		// Modes 2 and 4 collapse to 3 and modes 6 and 8 to 7. Only mode 3 selects the first
		// variant below, and every other mode takes the second.
		switch (mode) 
		{
		case 2:
		case 4:
			mode = 3;
			break;
		case 6:
		case 8:
			mode = 7;
			break;
		default:
		}

		int hostFrame = walkerFrame;
		switch (walkerState) 
		{
		case 7:
			break;
		case 8:
			// Walker state 8 mirrors the walker's frame, so frame 1 becomes 3.
			hostFrame = 4 - walkerFrame;
			break;
		default:
			// For any other walker state, the sprite column comes from row 29. With basicSet's {4,
			// 10}, mode 3 gives clipX (4-1)*24 = 72 and other modes give (10-1)*24 = 216. The
			// value 20 passed on is Graphics.TOP | Graphics.LEFT.
			if (mode == 3)
				this.clipX = (this.frames[29][0] - 1)
						* this.frameWidth;
			else
				this.clipX = (this.frames[29][1] - 1)
						* this.frameWidth;
			// carryBob is indexed by hostFrame+2, so walkerFrame must be at least -2. carryOffsets
			// supplies per-kind x and y corrections for each of the two variants.
			if (mode == 3)
				ImageCache.drawClipped(graphics, this.sprite, this.clipX, 0,
						this.frameWidth, this.frameHeight, offsetX + 12 + 1
								- 8 - MenuLayout.carryOffsets[this.kind][0],
						offsetY
								- this.frameHeight
								+ MenuLayout.carryBob[hostFrame + 2]
								+ MenuLayout.carryOffsets[this.kind][1], 20);
			else
				ImageCache.drawClipped(graphics, this.sprite, this.clipX, 0,
						this.frameWidth, this.frameHeight, offsetX + 1 + 8
								- MenuLayout.carryOffsets[this.kind][2],
						offsetY
								- this.frameHeight
								+ MenuLayout.carryBob[hostFrame + 2]
								+ MenuLayout.carryOffsets[this.kind][3], 20);
			return;
		}

		// For walker states 7 and 8, clipX is reused as a row index: row 13 for mode 3, row 14
		// otherwise. Each row has five triples, so hostFrame must stay in 0..4.
		if (mode == 3)
			this.clipX = 13 ;
		else
			this.clipX = 14 ;
		// Always draws sprite column 1 at the board cell given by col and row. It adds the dy of
		// both hostFrame and this actor's own frame from the same row.
		ImageCache.drawClipped(graphics, this.sprite, 0, 0, this.frameWidth,
				this.frameHeight, col * 12 - 2
						+ this.frames[this.clipX][hostFrame * 3 + 1],
				row * 12 + 22 - 3
						+ this.frames[this.clipX][hostFrame * 3 + 2]
						- (this.frameHeight - 12)
						+ this.frames[this.clipX][this.frame * 3 + 2], 20);
	}

	/**
	 * Call once per game tick. Time accumulates across calls until it reaches frameDelay, and only
	 * then does the frame change.
	 */
	public final void update() 
	{
		if (this.effect != null) 
		{
			if (this.effect.update() == true)
				this.effect = null;
		}
		
		if (this.moving) 
		{
			// Shifts the timestamps and adds the gap since the previous call to the accumulator.
			this.timing[0] = this.timing[1];
			this.timing[1] = System.currentTimeMillis();
			this.timing[2] += (this.timing[1] - this.timing[0]);

			// With calls every 40 ms, the accumulator reads 40, 80 and then 120, so the third call
			// steps. It is then zeroed, dropping the 20 ms excess.
			if (this.timing[2] >= this.frameDelay) 
			{
				// Both link frames end here, so after the increment below the new row starts at
				// frame 0.
				if (this.frame == -2)
					this.frame = -1;

				switch (this.anim) 
				{
				// While resting, pauseCounter stretches each frame over pauseFrames ticks.
				case 30: // rest set
					if (this.pauseFrames > 0) 
					{
						this.pauseCounter++;
						if (this.pauseCounter == this.pauseFrames) 
						{
							this.frame++;
							this.pauseCounter = 0;
						}
					}
					else
						this.frame++;
					break;
				default:
					this.frame++;
				}

				// Pushing happens once per row, at its second frame, and only while the actor is
				// on the board, not resting and not already blocked.
				if (this.col >= 0 && this.col < 11 && this.frame == 1
						&& this.anim != 30 && !this.blocked) 
				{
					tryMove();
				}
				// The row is finished, so the step method decides the next anim and cell.
				if (this.frame == (this.frames[this.anim].length / 3)) 
				{
					this.frame = 0;
					advanceState();
					// If the new state neither walks nor rests (halted, caught, or any kind 3
					// move), the frame is held on the last triple of the new row. Exit climbs 31
					// and 32 instead replay from frame 0.
					if (this.anim != 32 && this.anim != 31) 
					{
						if (!isWalking() && !isAtRest())
							this.frame = (byte) ((this.frames[this.anim].length / 3) - 1);
					}
				}
				this.timing[2] = 0;
			}
		}
	}

	/**
	 * Stops the actor and shows triple 2 of row 0 as its idle pose. The argument does not affect
	 * the result.
	 */
	private void onCaught(final int standUp) 
	{
		halt();
		this.anim = 0;
		this.frame = 2;
	}

	/**
	 * Ends the current action in place. isDone then reports true.
	 */
	private void halt() 
	{
		this.moving = false;
		this.stuck = true;
	}


	/**
	 * Runs when a row of frames finishes. It ends a rest, or hands over to the step method for
	 * this kind.
	 */
	private void advanceState() 
	{
		if (this.frameDurations == null)
			this.frameDelay = 100;
		else
			this.frameDelay = this.frameDurations[this.anim];

		// A finished rest schedules the next one randomInt(7)+2 seconds ahead and drops back to
		// idle.
		if (this.anim == 30) 
		{
			this.wakeTime = System.currentTimeMillis() + (ProgressBar.randomInt(7)+2)*1000; //rest set
			this.moving = false;
			this.anim = 0;
			this.frame = 0;
			return;
		}

		switch (this.kind) 
		{
		case 2:
			walkStep();
			return;
		case 3:
			idleStep();
			return;
		case 4:
			climbStep();
			return;
		case 5:
			slideStep();
			return;
		case 6:
			brotherStep();
			return;
		case 7:
			digStep();
			break; 
		case 8:
			bridgeStep();
			return;
		case 9:
			kingStep();
			return;
		case 1:
			fallStep();
			return;
		default:
		}
	}

	/**
	 * Walks like kind 2, and once it is halted while the board reports every piece settled, the
	 * level is won.
	 */
	private void kingStep() 
	{
		walkStep();
		if(this.stuck == true && game.allPiecesSettled()){
			game.markWon();
		}
	}

	/**
	 * Shared state machine for walking figures. Anims 1 to 6 cycle leftward and 7 to 12 rightward,
	 * with each pair of states alternating a sideways step with falling. The sideways state moves
	 * col first, and the falling states increment row at the end of their row of frames.
	 */
	private void walkStep()
	{
		switch (this.anim) 
		{
		// Idle actors do not walk.
		case 0:
			return;
			
		case 1: // 1
			// && binds tighter than ||, so code 105 always opens the way while 115 does so only
			// for kinds other than 8. The same rule holds in every check below.
			if (this.game.neighborTile(this.col, this.row, (byte) 3) == 105
					|| this.game.neighborTile(this.col, this.row,  (byte) 3) == 115
					&& this.kind != 8) 
			{
				this.col--;
				this.anim = 2;
			}
			else 
			{
				halt();
			}
			break;
		case 2: // 2
			// The fall row was drawn descending a full cell, so row catches up before the next
			// cell down is tested.
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 105 || this.game.neighborTile(this.col, this.row, (byte) 4) == 115
					&& this.kind != 8)
			{
				this.anim = 3;
				break;
			}
			
			// Landed. If a push left this actor blocked it stops via onCaught; otherwise it walks
			// on left in the second cycle, anim 4.
			if (this.blocked) 
			{
				onCaught(2);
				break;
			}
			// Each landing switches to the other leftward cycle, so 1-2-4-5-1 repeats while the
			// floor stays level.
			this.anim = 4;
			break;
		case 3:  // 3
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) == 105 || this.game.neighborTile(this.col, this.row, (byte) 4) == 115
					&& this.kind != 8) 
			{
				break;
			}
			if (this.blocked)
			{	
				onCaught(2);
				break;
			}
			this.anim = 4;
			break;
		// Same as anim 1 but feeds the second fall pair, anims 5 and 6, which lead back to anim 1.
		case 4: // 4
			if (this.game.neighborTile(this.col, this.row, (byte) 3) == 105
					|| this.game.neighborTile(this.col, this.row,  (byte) 3) == 115
					&& this.kind != 8) 
			{
				this.col--;
				this.anim = 5;
			}
			else 
			{
				halt();
			}
			break;
		case 5: // 5
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 105 || this.game.neighborTile(this.col, this.row, (byte) 4) == 115
					&& this.kind != 8)
			{
				this.anim = 6;
				break;
			}
			
			if (this.blocked) 
			{
				onCaught(1);
				break;
			}
			this.anim = 1;
			break;
			
		case 6: // 6
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 105|| this.game.neighborTile(this.col, this.row, (byte) 4) == 115
					&& this.kind != 8) 
			{
				break;
			}
			if (this.blocked) 
			{
				onCaught(1);
				break;
			}
			this.anim = 1;
			break;
			
		// Rightward counterpart of anim 1. col increases and the fall pairs are 8/9 and 11/12.
		case 7: // 7
			if (this.game.neighborTile(this.col, this.row,(byte) 5) == 105 || this.game.neighborTile(this.col, this.row, (byte) 5) == 115
					&& this.kind != 8)
			{
				this.col++;
				this.anim = 8;
				break;
			}
			halt();
			break;
		case 8: // 8
			this.row++;
			
			if (this.game.neighborTile(this.col, this.row, (byte) 4) == 105|| this.game.neighborTile(this.col, this.row,(byte) 4) == 115
					&& this.kind != 8) 
			{
				this.anim = 9;
				break;
			}
			
			if (this.blocked) 
			{
				onCaught(2);
				break;
			}
			this.anim = 10;
			break;
		case 9: // 9
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 105|| this.game.neighborTile(this.col, this.row,(byte) 4) == 115
					&& this.kind != 8) 
			{	
				break;
			}
			
			if (this.blocked) 
			{
				onCaught(2);
				break;
			}
			this.anim = 10;
			break;
		case 10: // 10
			if (this.game.neighborTile(this.col, this.row, (byte) 5) == 105|| this.game.neighborTile(this.col, this.row,(byte) 5) == 115
					&& this.kind != 8) 
			{
				this.col++;
				this.anim = 11;
			}
			else 
			{
				halt();
			}
			break;
		case 11: // 11
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 105 || this.game.neighborTile(this.col, this.row,(byte) 4) == 115
					&& this.kind != 8) 
			{
				this.anim = 12;
				break;
			}
			if (this.blocked) 
			{
				onCaught(1);
				break;
			}
			this.anim = 7;
			break;
		case 12: // 12
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) == 105|| this.game.neighborTile(this.col, this.row,(byte) 4) == 115
					&& this.kind != 8) 
			{
				break;
			}
			if (this.blocked) 
			{
				onCaught(1);
				break;
			}
			this.anim = 7;
			break;
		default:
			break;
		}
	}

	/**
	 * Kind 3 never walks. After startSink it plays anim 23, then anim 1, then one idle row, and
	 * stops on the following step.
	 */
	private void idleStep() 
	{
		switch (this.anim) 
		{
		// Reached one row after anim 0 was set, because moving stays true until this step.
		case 0: // 0
			this.moving = false;
			break;
		case 23: // 23
			this.anim = 1;
			break;
		default:
			this.frame = 0;
			this.anim = 0;
		}
	}


	/**
	 * Walks like kind 2. When the sink row 23 ends, walkStep leaves it unchanged, the actor halts,
	 * and the board is asked to split the pair at this cell.
	 */
	private void brotherStep() 
	{
		walkStep();
		if (this.anim == 23) 
		{
			halt();
			this.game.splitPair(this.index, this.col, this.row);
		}
	}

	/** Step of a brother that has split off (see split). */
	private void fallStep()
	{
		// A split actor never stays blocked, so pushes made during the previous row do not stop
		// its fall.
		if (this.blocked)
			this.blocked = false;

		switch (this.anim)
		{
		// Anim 2 does not move row, because split already shifted the column. It only decides
		// whether to fall (3) or land (4).
		case 2:
			if (this.game.neighborTile(this.col, this.row, (byte) 4) != 105
					&& this.game.neighborTile(this.col, this.row, (byte) 4) != 115)
			{
				this.anim = 4;
				break;
			}
			this.anim = 3;
			break;
		case 3:
			// Each fall row moves down one cell and continues while the cell below still reads 105
			// or 115.
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) != 105
					&& this.game.neighborTile(this.col, this.row, (byte) 4) != 115)
			{
				this.anim = 4;
			}
			break;
		case 4:
			halt();
			break;
		case 8:
			if (this.game.neighborTile(this.col, this.row, (byte) 4) != 105
					&& this.game.neighborTile(this.col, this.row, (byte) 4) != 115)
			{
				this.anim = 10;
				break;
			}
			this.anim = 9;
			break;
		case 9:
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) != 105
					&& this.game.neighborTile(this.col, this.row, (byte) 4) != 115)
			{
				this.anim = 10;
			}
			break;
		case 10:
			halt();
			break;
		default:
			break;
		}
	}

	/**
	 * Slide state machine for kind 5. Anims 1, 21 and 2 to 6 go left, and 7, 22 and 8 to 12 go
	 * right. Hitting a kind 3 piece reverses direction, and the slide ends on halt or when col
	 * leaves 0..10.
	 */
	private void slideStep() 
	{
		byte piece;
		switch (this.anim) 
		{
		case 0:
			break;
		case 1: // 1
			// Column -1 means the actor has slid off the left edge, so it stops without halting
			// and stuck is left unchanged.
			if (this.col == -1)
			{
				this.moving = false;
				break;
			}
			// A neighbour code of 110 marks the actor stuck but still moves it on, so it keeps
			// sliding until col reaches -1.
			if ((piece = this.game.neighborCode(this.col, this.row, (byte) 2)) == 110)
			{
				this.stuck = true;
				this.col--;
				break;
			} 
			else if (piece == 105) 
			{
				if (this.game.neighborTile(this.col, this.row, (byte) 3) == 100) 
				{
					this.anim = 21;
					this.col--;
					break;
				} 
				else 
				{
					this.anim = 2;
					this.col--;
					break;
				}
			}
			else if(this.game.getPieceKind(piece) == 3) 
			{
				// A kind 3 piece bounces the slide back to the right.
				this.anim = 22;
				break;
			}
			else if (!this.game.isPieceIdle(piece)) 
			{
				// A piece that is still moving stops the slide; the next row of anim 4 then halts.
				this.anim = 4;
				break;
			}
			// An idle piece ahead does not stop the slide here; the push at frame 1 has already
			// been handled by trySlide.
			this.col--;
			break;
		case 2: // 2
			// Falling: tile code 100 below lands the actor in anim 6, and anything else keeps it
			// falling in anim 3.
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) == 100) 
			{
				this.anim = 6;
				break;
			}
			this.anim = 3;
			break;
		case 3: // 3
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 110) 
			{
				this.anim = 4;
				break;
			}
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 100) 
			{
				this.anim = 6;
				break;
			}
			break;
		case 4: // 4
			halt();
			break;
		case 5: // 5
			break;
		// After landing, the actor tries to keep going left. An open cell with open ground ahead
		// drops again through anim 2, while other cases continue in slide row 21 or stop.
		case 6: // 6
			if ((piece = this.game.neighborCode(this.col, this.row, (byte) 2)) == 110) 
			{
				this.col--;
				this.anim = 21;
				break;
			}
			else if (piece == 105)
			{
				if (this.game.neighborTile(this.col, this.row, (byte) 3) == 105
						|| this.game.neighborTile(this.col, this.row,  (byte) 3) == 115) 
				{
					this.col--;
					this.anim = 2;
					break;
				} 
				else 
				{
					this.col--;
					this.anim = 21;
					break;
				}
			}
			else if(this.game.getPieceKind(piece) == 3)
			{
				this.anim = 22;
				break;
			}
			this.anim = 4;
			this.stuck = true;
			break;
		// Column 11 means the actor has slid off the right edge.
		case 7: // 7
			if (this.col == 11)
			{
				this.moving = false;
				break;
			}
			if ((piece = this.game.neighborCode(this.col, this.row, (byte) 6)) == 110) 
			{
				this.stuck = true;
				this.col++;
				break;
			} 
			else if (piece == 105) 
			{
				if (this.game.neighborTile(this.col, this.row,  (byte) 5) == 100) 
				{
					this.anim = 22;
					this.col++;
					break;
				}
				else 
				{
					this.anim = 8;
					this.col++;
					break;
				}
			} 
			else if (this.game.getPieceKind(piece) == 3)
			{
				this.anim = 21;
				break;
			}
			else if (!this.game.isPieceIdle(piece)) 
			{
				this.anim = 10;
				this.stuck = true;
				break;
			}
			this.col++;
			break;
		case 8: // 8
			this.row++;
			if (this.game.neighborTile(this.col, this.row, (byte) 4) == 100) 
			{
				this.anim = 12;
				break;
			}
			this.anim = 9;
			break;
		case 9: // 9
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 110) 
			{
				this.anim = 10;
				this.stuck = true;
				break;
			}
			this.row++;
			if (this.game.neighborTile(this.col, this.row,  (byte) 4) == 100) 
			{
				this.anim = 12;
				break;
			}
			break;
		case 10: // 10
			halt();
			break;
		case 11: // 11
			break;
		case 12: // 12
			if ((piece = this.game.neighborCode(this.col, this.row,  (byte) 6)) == 110) 
			{
				this.col++;
				this.anim = 22;
				break;
			}
			else if (piece == 105) 
			{
				if (this.game.neighborTile(this.col, this.row,  (byte) 5) == 105
						|| this.game.neighborTile(this.col, this.row,  (byte) 5) == 115) 
				{
					this.anim = 8;
					this.col++;
					break;
				}
				else 
				{
					this.anim = 22;
					this.col++;
					break;
				}
			} 
			else if (this.game.getPieceKind(piece) == 3)
			{
				this.anim = 21;
				break;
			}
			this.anim = 10;
			this.stuck = true;
			break;
		// Leftward slide after a bounce. Unlike anim 1, code 100 ahead keeps anim 21 instead of
		// changing row.
		case 21: // 21
			if (this.col == -1)
			{
				this.moving = false;
				break;
			}
			if ((piece = this.game.neighborCode(this.col, this.row,  (byte) 2)) == 110) 
			{
				this.stuck = true;
				this.col--;
				break;
			}
			else if (piece == 105) 
			{
				if (this.game.neighborTile(this.col, this.row,  (byte) 3) == 100) 
				{
					this.col--;
					break;
				}
				else 
				{
					this.anim = 2;
					this.col--;
					break;
				}
			}
			else if (this.game.getPieceKind(piece) == 3)
			{
				// Bounces are counted only in this leftward state. Starting from 0, the
				// twenty-second bounce finds bounceCount at 21 and ends the slide through anim 10.
				if (this.bounceCount > 20) 
				{
					anim = 10;
					this.stuck = false;
					break;
				}
				this.bounceCount++;
				this.anim = 22;
				break;
			} 
			else if (!this.game.isPieceIdle(piece)) 
			{
				this.anim = 10;
				break;
			}
			this.col--;
			break;
		case 22: // 22
			if (this.col == 11)
			{
				this.moving = false;
				break;
			}
			if ((piece = this.game.neighborCode(this.col, this.row,  (byte) 6)) == 110) 
			{
				this.stuck = true;
				this.col++;
				break;
			} 
			else if (piece == 105) 
			{
				if (this.game.neighborTile(this.col, this.row, (byte) 5) == 100) 
				{
					this.col++;
					break;
				} 
				else 
				{
					this.anim = 8;
					this.col++;
					break;
				}
			} 
			else if (this.game.getPieceKind(piece) == 3) 
			{
				this.anim = 21;
				break;
			}
			else if (!this.game.isPieceIdle(piece)) 
			{
				this.anim = 10;
				this.stuck = true;
				break;
			}
			this.col++;
			break;
		default:
			break;
		}
	}

	/**
	 * Climb state machine for kind 4, mirroring walkStep but with row decreasing. Anims 1 to 6 go
	 * left and 7 to 12 go right. Reaching code 110 while rising disables the actor and starts exit
	 * climb 31 or 32. Tile codes not listed in an inner switch leave anim unchanged for another
	 * row.
	 */
	private void climbStep() 
	{
		switch (this.anim) 
		{
		case 1: // 1
			if (this.blocked) 
			{
				halt();
				break;
			}
			// The sideways move is tested with direction code 1 on the left and code 7 on the
			// right.
			switch (this.game.neighborTile(this.col, this.row, (byte) 1)) 
			{
			case 100:
			case 110:
				halt();
				break;
			case 105:
			case 115:
				this.col--;
				this.anim = 2;
			}
			break;
		case 2: // 2
			// The rising row was drawn moving up a cell, so row catches up before the cell above
			// is tested.
			this.row--;
			switch (this.game.neighborTile(this.col, this.row,  (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(2);
					break;
				}
				this.anim = 4;
				break;
			case 110:
				halt();
				this.frame = 1;
				break;
			case 105:
			case 115:
				this.anim = 3;
			}
			break;
		case 3: // 3
			this.row--;
			switch (this.game.neighborTile(this.col, this.row,(byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(1);
					break;
				}
				this.anim = 4;
				break;
			case 115:
			case 105:
				break;
			case 110:
				// The actor is disabled but keeps moving, so draw switches to the exit drawing for
				// anims 31 and 32.
				this.stuck = true;
				this.enabled = false;
				this.anim = 31;
			}
			break;
		case 4: // 4
			if (this.blocked) 
			{
				halt();
				break;
			}
			switch (this.game.neighborTile(this.col, this.row, (byte) 1)) 
			{
			case 100:
			case 110:
				halt();
				break;
			case 105:
			case 115:
				this.col--;
				this.anim = 5;
			}
			break;
		case 5: // 5
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(1);
					break;
				}
				this.anim = 1;
				break;
			case 110:
				halt();
				this.frame = 1;
				break;
			case 105:
			case 115:
				this.anim = 6;
			}
			break;
		case 6: // 6
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(1);
					break;
				}
				this.anim = 1;
				break;
			case 105:
			case 115:
				break;
			case 110:
				this.stuck = true;
				this.enabled = false;
				this.anim = 32;
			}
			break;
		case 7: // 7
			if (this.blocked) 
			{
				halt();
				break;
			}
			switch (this.game.neighborTile(this.col, this.row, (byte) 7)) 
			{
			case 100:
			case 110:
				halt();
				this.frame = 2;
				break;
			case 105:
			case 115:
				this.col++;
				this.anim = 8;
			}
			break;
		case 8: // 8
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(2);
					break;
				}
				this.anim = 10;
				break;
			case 110:
				halt();
				this.frame = 1;
				break;
			case 105:
			case 115:
				this.anim = 9;
			}
			break;
		case 9: // 9
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				this.anim = 10;
				break;
			case 105:
			case 115:
				break;
			case 110:
				this.stuck = true;
				this.enabled = false;
				this.anim = 31;
			}
			break;
		case 10: // 10
			if (this.blocked) 
			{
				halt();
				break;
			}
			switch (this.game.neighborTile(this.col, this.row, (byte) 7)) 
			{
			case 100:
			case 110:
				halt();
				this.frame = 2;
				break;
			case 105:
			case 115:
				this.col++;
				this.anim = 11;
			}
			break;
		case 11: // 11
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(1);
					break;
				}
				this.anim = 7;
				break;
			case 110:
				halt();
				this.frame = 1;
				break;
			case 105:
			case 115:
				this.anim = 12;
			}
			break;
		case 12: // 12
			this.row--;
			switch (this.game.neighborTile(this.col, this.row, (byte) 0)) 
			{
			case 100:
				if (this.blocked) 
				{
					onCaught(1);
					break;
				}
				this.anim = 7;
				break;
			case 105:
			case 115:
				break;
			case 110:
				this.stuck = true;
				this.enabled = false;
				this.anim = 32;
			}
			break;
		// Rises one cell per row until 3*12 = 36 exceeds 34, that is after three steps. The actor
		// then stops, still disabled.
		case 31: // 31
			this.climbOffset++;
			if (this.climbOffset * 12 > 34) 
			{
				this.moving = false;
				this.anim = 0;
			}
			break;
		case 32: // 32
			this.climbOffset++;
			if (this.climbOffset * 12 > 34) 
			{
				this.moving = false;
				this.anim = 0;
			}
			break;
		}
	}

	/**
	 * Walks like kind 2, but during any walking anim, a cell below that the board reports as
	 * blocked gets bridged first.
	 */
	private void bridgeStep()
	{
		switch (this.anim) 
		{
		case 1: // 1
		case 2: // 2
		case 3: // 3
		case 4: // 4
		case 5: // 5
		case 6: // 6
		case 7: // 7
		case 8: // 8
		case 9: // 9
		case 10: // 10
		case 11: // 11
		case 12: // 12
			// If the cell below is blocked, the actor bridges it, moves onto it and
			// stops without walking further.
			if (this.game.isCellBlocked(this.col, (byte) (this.row + 1))) 
			{
				this.game.setCellBridged(this.col, (byte) (this.row + 1));
				this.row++;
				this.anim = 0;
				this.moving = false;
				return;
			}
			break;
		}
		// Runs only when no bridge was laid this step.
		walkStep();
	}

	/**
	 * walkStep runs first and leaves dig anims 25 to 28 untouched, because its switch has no case
	 * for them. The dig transitions below then take effect at the same row boundary.
	 */
	private void digStep() 
	{	
		walkStep();
   
		switch (this.anim) 
		{
		// Two full rows of anim 25 are played, and on the second the actor drops into fall anim 6
		// and starts the effect at its cell. Since hitCount is cleared only in reset, the count of
		// 2 applies from a reset.
		case 25: // 25
			this.blocked = false;
			this.hitCount++;
			if (this.hitCount == 2) 
			{
				this.anim = 6;
				if (this.effect == null)
					this.effect = new WorkerEffect(this.game, (byte) 0,
							this.col, this.row);
			}
			break;
		case 26: // 26
			this.blocked = false;
			this.hitCount++;
			if (this.hitCount == 2) 
			{
				this.anim = 12;
				if (this.effect == null)
					this.effect = new WorkerEffect(this.game, (byte) 0,
							this.col, this.row);
			}
			break;
		// Anim 27 steps one column left and then starts striking with anim 25; anim 28 mirrors it
		// to the right.
		case 27: // 27
			this.col--;
			this.anim = 25;
			break;
		case 28: // 28
			this.col++;
			this.anim = 26;
		}
	}

	/**
	 * Starts the rest animation for an idle, enabled, unstuck actor whose wake time has passed.
	 * pieceCount does not affect the result.
	 */
	public final void tryStartRest(final int walkerCol, final int walkerRow,
			final int pieceCount) 
	{
		if (!this.enabled)
			return;
		if (this.stuck)
			return;
		if (this.moving)
			return;
		// No rest near the walker: walkerCol 5 and walkerRow 4 exclude columns 3..7 and rows 3..5.
		if ((this.col > walkerCol - 3) && (this.col < walkerCol + 3)
				&& (this.row > walkerRow - 2) && (this.row < walkerRow + 2))
			return;

        // Stamping the timer makes the rest row start with a full frame.
        if(this.wakeTime <= System.currentTimeMillis()) {
            this.anim = 30;
            this.moving = true;
            this.timing[2] = 0;
            this.timing[1] = System.currentTimeMillis();
        }
	}

	/**
	 * Saves the cell so reset can undo the sink, then plays row 23. Kind 3 takes the same path.
	 */
	public final void startSink() 
	{
		savePosition();
		if (this.kind == 3) 
		{
			this.anim = 23;
			this.frame = 0;
			this.timing[2] = 0;
			this.timing[1] = System.currentTimeMillis();
			this.moving = true;
			return;
		}
		this.anim = 23;
		this.frame = 0;
		this.timing[2] = 0;
		this.timing[1] = System.currentTimeMillis();
		this.moving = true;
	}

	/**
	 * Begins a leftward action and saves the starting cell.
	 */
	public final void startLeft()
	{
		savePosition();
		// Every kind except 3 gives up its board cell while moving.
		if (this.kind != 3)
			this.game.clearCell(this.col, this.row);
		
		// A worker facing neighbour code 105 with tile code 100 starts the dig sequence at anim
		// 27; otherwise it walks with anim 1.
		if (this.kind == 7) 
		{
			if (this.game.neighborCode(this.col, this.row, (byte) 2) == 105 && this.game.neighborTile(this.col, this.row, (byte) 3) == 100)
				this.anim = 27;
			else
				this.anim = 1;
		}
		else if (kind !=4)
			this.anim = 1;
		else 
		{
			// The alien begins already rising. Code 100 above starts sideways anim 4, and anything
			// else starts rising row 3.
			if (this.game.neighborTile(this.col, this.row, (byte) 0) == 100)
				this.anim = 4;
			else
				this.anim = 3;
		}
		this.frame = 0;
		this.timing[2] = 0;
		this.timing[1] = System.currentTimeMillis();
		this.moving = true;
	}

	/**
	 * Mirror of startLeft, using direction codes 6 and 5 and anims 28, 7, 10 and 9.
	 */
	public final void startRight() 
	{
		savePosition();
		if (this.kind != 3)
			this.game.clearCell(this.col, this.row);
		
		if (this.kind == 7) 
		{
			if (this.game.neighborCode(this.col, this.row, (byte) 6) == 105 && this.game.neighborTile(this.col, this.row,  (byte) 5) == 100)
				this.anim = 28;
			else
				this.anim = 7;
		}
		
		else if (this.kind !=4)
			this.anim = 7;
		else if (this.game.neighborTile(this.col, this.row, (byte) 0) == 100)
			this.anim = 10;
		else
			this.anim = 9;
		
		this.frame = 0;
		this.timing[2] = 0;
		this.timing[1] = System.currentTimeMillis();
		this.moving = true;
	}

	/**
	 * Runs at frame 1 of a row for walking kinds. It looks at the neighbour in the direction of
	 * travel, reverses off kind 3 pieces, and starts any piece ready to move with an anim given by
	 * delta.
	 */
	private void tryMove() 
	{
		if (this.kind == 3) 
			return;

		if (this.kind == 4) 
		{
			tryClimb();
			return;
		}
	
		if ((this.kind == 5)) 
		{
			if (this.anim != 4 && this.anim != 10)
				trySlide();
			return;
		}
	
		// A split actor already on its landing or first fall row does not push.
		if (this.kind == 1 && ((this.anim == 4)||(this.anim == 10)||(this.anim==2)||(this.anim==8)))
			return;
		
		if ((this.kind == 7) && ((this.anim == 25) || (this.anim == 26) || (this.anim == 27) || (this.anim == 28)))
			return;
		
		// This local shadows the field. The field is updated only at the end, and only for pushes
		// against non-kind-3 pieces.
		boolean blocked = false;
		byte neighbor = 0;
		int delta = 0;
		// Leftward anims look in direction 2 and push with delta 2, left falls use direction 4 and
		// delta 3, rightward anims use 6 and 6, and right falls use 4 and 5.
		switch (this.anim) 
		{
		case 1: // 1
		case 4: // 4
		case 21: // 21
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 2);
			delta = 2;
			break;
		case 2: // 2
		case 3: // 3
		case 5: // 5
		case 6: // 6
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 4);
			delta = 3;
			break;
		case 7: // 7
		case 10: // 10
		case 22: // 22
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
			delta = 6;
			break;
		case 8: // 8
		case 9: // 9
		case 11: // 11
		case 12: // 12
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 4);
			delta = 5;
			break;
		// While sinking, pieces on both sides that report finished are started with anims 3 and 5,
		// and neighbour keeps the right-hand code.
		case 23: // 23
			byte side = this.game.neighborCode(this.col, this.row, (byte) 2);
			if (side != 105 && side != 110
					&& this.game.isPieceFinished(side)) 
			{
				this.game.updatePieceAnim(side, (byte) 3);
				blocked = true;
			}
			neighbor = this.game.neighborCode(this.col, this.row,  (byte) 6);
			if (neighbor != 105 && neighbor != 110
					&& this.game.isPieceFinished(neighbor)) 
			{
				this.game.updatePieceAnim(neighbor, (byte) 5);
				blocked = true;
			}
			break;
		default:
		}
		
		if (this.kind == 6 && this.anim == 23)
			return;

		// Codes 105 and 110 are not pieces, so they are neither reversed off nor pushed.
		if (neighbor != 105 && neighbor != 110) 
		{
			if (this.game.getPieceKind(neighbor) == 3) 
			{
				// Hitting kind 3 reverses travel. Sideways anims also show a link frame for one
				// tick, while falls switch rows without one. A split actor instead shifts one
				// column and falls in the opposite direction.
				switch (this.anim) 
				{
				case 1:
					this.anim = 7;
					this.frame = -1;
					break;
				case 2:
				case 3:
					if (this.kind == 1)
					{ 
						this.col++;
						this.anim = 8;
						break;
					}
					this.anim = 10;
					break;
				case 4:
					if (this.kind != 1) 
					{
						this.anim = 10;
						this.frame = -2;
					}
					break;
				case 5:
				case 6:
					this.anim = 7;
					break;
				case 7:
					this.anim = 1;
					this.frame = -1;
					break;
				case 8:
				case 9:
					if (this.kind == 1)
					{ 
						this.col--;
						this.anim = 2;
						break;
					}
					this.anim = 4;
					break;
				case 10:
					if (this.kind != 1) 
					{
						this.anim = 4;
						this.frame = -2;
					}
					break;
				case 11:
				case 12:
					this.anim = 1;
					break;
				default:
					break;
				}
			}
			// A neighbor code equal to this actor's own index is never pushed.
			if (neighbor != this.index) 
			{
				// A kind 3 piece is stepped through applyPieceStep when canPieceMove is false;
				// otherwise this actor stops moving.
				if (this.game.getPieceKind(neighbor) == 3) 
				{
					if (!this.game.canPieceMove(neighbor, this.index))
						this.game.applyPieceStep(neighbor, this.index);
					else
						this.moving = false;
				}

				if (this.game.isPieceFinished(neighbor)) 
				{
					this.game.updatePieceAnim(neighbor, (byte) delta);
					blocked = true;
				}
			}
		}
		
		// Blocking against a kind 3 piece never sets the field, so such pushes do not stop the
		// walk.
		if ((blocked) && (this.game.getPieceKind(neighbor) != 3))
			this.blocked = blocked;
	}


	/**
	 * Push step for kind 5 at frame 1 of a row, skipped by tryMove in anims 4 and 10. Like tryMove
	 * it picks a direction and delta by anim, but it also ends the slide at once if blocked.
	 */
	private void trySlide() 
	{
		byte neighbor = 0;
		boolean blocked = false;
		int delta = 0;

		switch (this.anim) 
		{
		case 1: // 1
			neighbor = this.game.neighborCode(this.col, this.row,  (byte) 2);
			delta = 2;
			break;
		case 2: // 2
		case 3: // 3
			neighbor = this.game.neighborCode(this.col, this.row,  (byte) 4);
			delta = 3;
			break;
		case 7: // 7
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
			delta = 6;
			break;
		case 8: // 8
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 4);
			delta = 5;
			break;
		case 9: // 9
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 4);
			delta = 5;
			break;
		case 6:
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 2);
			delta = 2;
			break;
		case 12:
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
			delta = 6;
			break;
		case 21:
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 2);
			delta = 2;
			break;
		case 22:
			neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
			delta = 6;
			break;
		}

		switch (neighbor) 
		{
		case 105:
		case 110:
			break;
		default:
			// A kind 3 piece met while falling turns the slide the other way, and the piece itself
			// is started with anim 4.
			if (this.game.getPieceKind(neighbor) == 3) 
			{
				switch (this.anim) 
				{
				case 2:
					this.anim = 22;
					break;
				case 3:
					this.anim = 22;
					break;
				case 8:
					this.anim = 21;
					break;
				case 9:
					this.anim = 21;
					break;
				}
				this.game.updatePieceAnim(neighbor, (byte) 4);
			}
		}
	
		switch (neighbor) 
		{
			case 105:
			case 110:
				break;
			default:
				if (this.game.getPieceKind(neighbor) == 3) 
				{
					if (!this.game.canPieceMove(neighbor, this.index))
						this.game.applyPieceStep(neighbor, this.index); 
					else
						this.moving = false;
				}

				if (this.game.isPieceFinished(neighbor)) 
				{
					this.game.updatePieceAnim(neighbor, (byte) delta);
					blocked = true;
				}
		}

		// trySlide only runs for kind 5, so this sets the field only when the neighbour is not
		// kind 3.
		if (blocked) 
		{
			if (!(this.kind == 5 && this.game.getPieceKind(neighbor) == 3))
				this.blocked = blocked;
		}
		// Reads the field, so blocking from an earlier row also stops here. Sideways anims become
		// halt anims 4 or 10 and are marked stuck.
		if (this.blocked) 
		{
			switch (this.anim) 
			{
				case 1:
					this.anim = 4;
					this.stuck = true;
					return;
				// A blocked fall completes its cell at once and halts in idle triple 1.
				case 2:
					this.row++;
					this.anim = 0;
					this.frame = 1;
					halt();
					return;
				case 3:
					this.row++;
					this.anim = 0;
					this.frame = 1;
					halt();
					return;
				case 6:
					this.anim = 4;
					this.stuck = true;
					return;
				case 7:
					this.anim = 10; 
					this.stuck = true;
					return;
				case 8:
					this.row++;
					this.anim = 0;
					this.frame = 1;
					halt();
					return;
				case 9:
					this.row++;
					this.anim = 0;
					this.frame = 1;
					halt();
					return;
				case 12:
					this.anim = 10;
					this.stuck = true;
					return;
				case 21:
					this.anim = 4;
					this.stuck = true;
					return;
				case 22:
					this.anim = 10;
					this.stuck = true;
					return;
			}
		}
	}

	/**
	 * Push step for the alien. Rising anims look in direction 0 with deltas 3 and 5, sideways ones
	 * use directions 2 and 6. Any other anim looks in direction 0 with delta 0.
	 */
	private void tryClimb() 
	{
		byte neighbor;
		boolean blocked = false;
		int standUp = 0;
		int delta = 0;	
		switch (this.anim) 
		{
			case 1: // 1
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 2);
				delta = 2;
				break;
			case 2: // 2
				neighbor = this.game.neighborCode(this.col, this.row,  (byte) 0);
				delta = 3;
				break;
				
			case 4: // 4
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 2);
				delta = 2;
				break;
				
			case 5: // 5
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 0);
				delta = 3;
				break;
				
			case 7: // 7
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
				delta = 6;
				break;
				
			case 8: // 8
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 0);
				delta = 5;
				break;
				
			case 10: // 10
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 6);
				delta = 6;
				break;
				
			case 11: // 11
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 0);
				delta = 5;
				break;
				
			default:
				neighbor = this.game.neighborCode(this.col, this.row, (byte) 0);
		}
		
		switch (neighbor) 
		{
			case 105:
			case 110:
				break;
			default:
				if (this.game.getPieceKind(neighbor) == 3) 
				{
					// The link frames are the opposite of tryMove's: turning right shows -2 and
					// turning left shows -1.
					switch (this.anim) 
					{
						case 1:
							this.anim = 7;
							this.frame = -2;
							break;
						case 4:
							this.anim = 10;
							this.frame = -1;
							break;
						case 7:
							this.anim = 1;
							this.frame = -2;
							break;
						case 10:
							this.anim = 4;
							this.frame = -1;
							break;
					}
				}
				// Pieces are pushed only once they report finished. A kind 3 piece is stepped
				// first, or this actor stops.
				if (this.game.isPieceFinished(neighbor)) 
				{
					if (this.game.getPieceKind(neighbor) == 3) 
					{
						if (!this.game.canPieceMove(neighbor, this.index))
							this.game.applyPieceStep(neighbor, this.index);
						else
							this.moving = false;
					}
					this.game.updatePieceAnim(neighbor, (byte) delta);
					blocked = true;
				}
		}
		// Only blocking against a piece that is not kind 3 sets the field that climbStep reads.
		if (blocked) 
		{
			if (this.game.getPieceKind(neighbor) != 3)
				this.blocked = blocked;
		}
	}
}
