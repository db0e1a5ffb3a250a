/*
 * Animates a grid-bound character on an 11-column board of 12-pixel cells, using a small state
 * machine whose states index FRAMES. The turn methods, requestStop, liftOrDrop and beginPush only
 * record what was asked, in nextDirection, queuedDirection or stopRequested, or start an action.
 * update must then run every tick: it starts moves, reverses them mid-step and advances frames on
 * a millisecond clock. When a state's frame list runs out, advanceFrame decides whether to move a
 * cell, continue, chain into another state, or settle back into state 1 through resetState.
 * GameScreen is queried for neighbouring tiles and hands pieces over through takePiece, swapPiece
 * and putBackPiece, while draw renders the sprite and any carried Actor from the cell, offsets and
 * frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Walker {
   private GameScreen screen;
   /**
    * Milliseconds per frame for every state except 2 and 3; transition copies this or walkDelay
    * into frameDelay.
    */
   private static long actionDelay = 80L;
   private static long walkDelay = 60L;
   /**
    * Delay for the current animation; transition leaves it unchanged when entering state 5, so
    * that state runs at whatever speed was set before.
    */
   private long frameDelay;
   public byte x;
   public byte y;
   /**
    * Index into FRAMES; 1 is the idle pose that resetState returns to, 2 to 5 shift the sprite
    * across a cell over their frames, and 6 to 10 play at a fixed position.
    */
   private byte state;
   /**
    * Set to 1 by requestStop, so a walk settles when its step completes instead of continuing; any
    * turn input and resetState clear it.
    */
   private byte stopRequested;
   // Facing/moving direction: 3 and 7 move along x, 2/8 and 4/6 move along y
   public byte direction;
   /**
    * Latest direction asked for by a turn method; update and the end of each walk step compare it
    * with direction. Only resetState and spawn clear it, so it keeps driving movement until then.
    */
   private byte nextDirection;
   /**
    * Facing to adopt when a vertical move ends in state 10, or -1 for none; left and right input
    * during states 4, 5, 9 and 10 sets it.
    */
   private byte queuedDirection;
   /**
    * Piece being carried, or null; while it is set, pieceFrameOffset adds 8 sprite columns in
    * states 1 to 3.
    */
   private Actor piece;
   /**
    * Set by beginPush only when a piece lies ahead, and consumed in advanceFrame, so pushPiece
    * runs at most once per push.
    */
   private boolean pushPending;
   // [0] previous tick, [1] current tick, [2] time accumulated for the current frame
   private long[] timer;
   /**
    * Copy of nextDirection for a single update call; zero means there is nothing to apply.
    */
   private byte pendingDirection;
   /**
    * Extra drawn width in pixels, which is 4 only on frame 2 of state 6, so that pose overflows
    * the 12-pixel cell.
    */
   private int extraWidth;
   private int pieceFrameOffset;
   // Sprite frame columns for each state
   private static final byte[][] FRAMES;
   /**
    * True while a state plays its frames; transition sets it and resetState clears it. update
    * starts new moves only while it is false.
    */
   private boolean animating;
   private int frame;
   private int offsetX;
   private int offsetY;
   /**
    * While true, a vertical step also ends where isBelowOpen reports true.
    */
   private boolean checkBlocked;

   /**
    * Starts in state 0, which has no FRAMES entry; update and draw do nothing while the direction
    * is 0, and spawn puts the walker into state 1.
    */
   public Walker(GameScreen screen) {
      this.frameDelay = actionDelay;
      this.x = 0;
      this.y = 0;
      this.state = 0;
      this.stopRequested = 0;
      this.direction = 0;
      this.nextDirection = 0;
      this.queuedDirection = -1;
      this.piece = null;
      this.pushPending = false;
      this.timer = new long[3];
      this.pendingDirection = 0;
      this.extraWidth = 0;
      this.pieceFrameOffset = 0;
      this.animating = false;
      this.frame = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.checkBlocked = true;
      this.screen = screen;
   }

   /**
    * Places the walker idle on a cell, facing 7 when startX is below 6 and 3 otherwise, so startX
    * 2 faces 7. Clearing nextDirection and stopRequested keeps earlier input from moving it.
    */
   public final void spawn(byte startX, byte startY) {
      this.x = startX;
      this.y = startY;
      this.stopRequested = 0;
      this.nextDirection = 0;
      if(startX < 6) {
         this.state = 1;
         this.direction = 7;
      } else {
         this.state = 1;
         this.direction = 3;
      }

      this.updateOffsets();
   }

   /**
    * Returns to the single-frame idle state 1 and stops animating. Vertical facings fold back onto
    * horizontal ones: 2 and 4 become 3, and 6 and 8 become 7, the sides turnUp and turnDown
    * derived them from. Clearing nextDirection means walking stops unless new input arrives.
    */
   private void resetState() {
      this.state = 1;
      switch(this.direction) {
      case 2:
      case 4:
         this.direction = 3;
         break;
      case 6:
      case 8:
         this.direction = 7;
      case 3:
      case 5:
      default:
         break;
      }

      this.stopRequested = 0;
      this.nextDirection = 0;
      this.frame = 0;
      this.animating = false;
      this.updateOffsets();
   }

   /**
    * Starts a state from frame 0 and restarts the clock at the current time, so the first frame
    * lasts a full frameDelay. Offsets are not recomputed here; they catch up at the first advanced
    * frame.
    */
   private void transition(byte newState) {
      this.frame = 0;
      this.setState(newState);
      this.animating = true;
      this.timer[1] = System.currentTimeMillis();
      this.timer[2] = 0L;
      // States 2 and 3 use walkDelay, state 5 keeps the previous frameDelay, and the others use
      // actionDelay.
      switch(this.state) {
      case 1:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         this.frameDelay = actionDelay;
      case 5:
      default:
         break;
      case 2:
      case 3:
         this.frameDelay = walkDelay;
      }

      // Starting a climb turns the isBelowOpen stop check back on.
      if(this.state == 9) {
         this.checkBlocked = true;
      }

   }

   /**
    * Switches to the opposite moving state and mirrors the frame, so the rest of the step plays
    * backwards: with 4 frames, frame 1 becomes 4 - 1 - 1 = 2. Unlike transition, it leaves
    * animating and frameDelay as they are.
    */
   private void reverseInto(byte newState) {
      this.state = newState;
      this.frame = FRAMES[this.state].length - this.frame - 1;
      this.timer[1] = System.currentTimeMillis();
      this.timer[2] = 0L;
      this.updateOffsets();
   }

   private void setState(byte newState) {
      this.frame = 0;
      this.state = newState;
   }

   /**
    * Derives pixel offsets from state and frame. In states 2 and 4 each frame shifts by 12 / 4 = 3
    * pixels, so frame 3 gives 9; states 3 and 5 use the same steps minus 12, so frame 0 gives -12
    * and frame 3 gives -3.
    */
   private void updateOffsets() {
      switch(this.state) {
      case 0:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         this.pieceFrameOffset = 0;
         this.offsetX = 0;
         this.offsetY = 0;
         break;
      case 1:
         if(this.hasPiece()) {
            this.pieceFrameOffset = 8;
         } else {
            this.pieceFrameOffset = 0;
         }

         this.offsetX = 0;
         this.offsetY = 0;
         break;
      case 2:
         if(this.hasPiece()) {
            this.pieceFrameOffset = 8;
         } else {
            this.pieceFrameOffset = 0;
         }

         this.offsetX = this.frame * (12 / FRAMES[this.state].length);
         this.offsetY = 0;
         break;
      case 3:
         if(this.hasPiece()) {
            this.pieceFrameOffset = 8;
         } else {
            this.pieceFrameOffset = 0;
         }

         this.offsetX = this.frame * (12 / FRAMES[this.state].length) - 12;
         this.offsetY = 0;
         break;
      case 4:
         this.pieceFrameOffset = 0;
         this.offsetX = 0;
         this.offsetY = this.frame * (12 / FRAMES[this.state].length);
         break;
      case 5:
         this.pieceFrameOffset = 0;
         this.offsetX = 0;
         this.offsetY = this.frame * (12 / FRAMES[this.state].length) - 12;
         break;
      default:
         break;
      }

      // Frame 2 of state 6 is also the frame on which advanceFrame calls pushPiece.
      if(this.state == 6 && this.frame == 2) {
         this.extraWidth = 4;
      } else {
         this.extraWidth = 0;
      }

   }

   /**
    * Cell index on an 11-wide board, so x 3 and y 2 give 25.
    */
   public final int getIndex() {
      return this.y * 11 + this.x;
   }

   /**
    * Cell position plus the moving offset: cells are 12 pixels wide, and the sprite sits 2 pixels
    * left of the cell.
    */
   public final int getPixelX() {
      return this.x * 12 + this.offsetX - 2;
   }

   public final int getPixelY() {
      return this.y * 12 + 22 + this.offsetY;
   }

   public final boolean isStanding() {
      return this.state == 1;
   }

   public final boolean hasPiece() {
      return this.piece != null;
   }

   public final boolean isClimbing() {
      return this.state == 4 || this.state == 9 || this.state == 5 || this.state == 10;
   }

   /**
    * Picks the sprite sheet by facing: 2, 3 and 4 read image 28 from its right edge, 6, 7 and 8
    * read image 29 from the left, and direction 5 draws nothing. A carried piece is drawn first,
    * so the walker covers it. Facings 2, 3 and 4 subtract offsetX while the others add it.
    */
   public final void draw(Graphics graphics) {
      switch(this.direction) {
      case 2:
      case 3:
         if(this.piece != null) {
            this.piece.drawCarried(graphics, this.x * 12 - this.offsetX - this.extraWidth, this.y * 12 + 22 - 3 - ImageCache.images[28].getHeight() + 12 - this.offsetY, this.direction, this.frame, this.state, this.x, this.y);
         }

         // The source column is the FRAMES entry plus pieceFrameOffset, times 12; column 2 with no
         // piece and extraWidth 0 starts 24 pixels left of the image's right edge.
         ImageCache.drawClipped(graphics, ImageCache.images[28], ImageCache.images[28].getWidth() - (FRAMES[this.state][this.frame] + this.pieceFrameOffset) * 12 - this.extraWidth, 0, 12 + this.extraWidth, 19, this.x * 12 - this.offsetX - this.extraWidth - 2, this.y * 12 + 22 - 3 - ImageCache.images[28].getHeight() + 12 - this.offsetY, 0);
         break;
      case 4:
         if(this.piece != null) {
            this.piece.drawCarried(graphics, this.x * 12 - this.offsetX - this.extraWidth, this.y * 12 + 22 - 3 - ImageCache.images[28].getHeight() + 12 + this.offsetY, this.direction, this.frame, this.state, this.x, this.y);
         }

         ImageCache.drawClipped(graphics, ImageCache.images[28], ImageCache.images[28].getWidth() - (FRAMES[this.state][this.frame] + this.pieceFrameOffset) * 12 - this.extraWidth, 0, 12 + this.extraWidth, 19, this.x * 12 - this.offsetX - this.extraWidth - 2, this.y * 12 + 22 - 3 - ImageCache.images[28].getHeight() + 12 + this.offsetY, 0);
      case 5:
      default:
         break;
      case 6:
      case 7:
         if(this.piece != null) {
            this.piece.drawCarried(graphics, this.x * 12 + this.offsetX, this.y * 12 + 22 - 3 - ImageCache.images[29].getHeight() + 12 + this.offsetY, this.direction, this.frame, this.state, this.x, this.y);
         }

         ImageCache.drawClipped(graphics, ImageCache.images[29], (FRAMES[this.state][this.frame] + this.pieceFrameOffset - 1) * 12, 0, 12 + this.extraWidth, 19, this.x * 12 + this.offsetX - 2, this.y * 12 + 22 - 3 - ImageCache.images[29].getHeight() + 12 + this.offsetY, 0);
         break;
      case 8:
         if(this.piece != null) {
            this.piece.drawCarried(graphics, this.x * 12 + this.offsetX, this.y * 12 + 22 - 3 - ImageCache.images[29].getHeight() + 12 - this.offsetY, this.direction, this.frame, this.state, this.x, this.y);
         }

         ImageCache.drawClipped(graphics, ImageCache.images[29], (FRAMES[this.state][this.frame] + this.pieceFrameOffset - 1) * 12, 0, 12 + this.extraWidth, 19, this.x * 12 + this.offsetX - 2, this.y * 12 + 22 - 3 - ImageCache.images[29].getHeight() + 12 - this.offsetY, 0);
      }

   }

   /**
    * Runs once per tick. When idle, a requested direction starts a move only if GameScreen reports
    * a tile that way; otherwise the walker turns in place or the request is dropped. While
    * animating, an opposite request reverses the current move; the clock then advances and may
    * step one frame.
    */
   public final void update() {
      this.pendingDirection = this.nextDirection;
      if(!this.animating) {
         if(this.pendingDirection != 0) {
            switch(this.pendingDirection) {
            case 2:
            case 8:
               // 2 and 8 both climb up; which one is used only keeps the side the walker faces.
               if(this.screen.hasAboveTile()) {
                  this.transition((byte)9);
               } else {
                  this.pendingDirection = 0;
               }
               break;
            // A horizontal press first turns in place through resetState; walking starts only when
            // the walker already faces 3.
            case 3:
               if(this.direction == 3) {
                  if(this.screen.hasLeftTile()) {
                     this.transition((byte)2);
                  } else {
                     this.pendingDirection = 0;
                  }
               } else {
                  this.resetState();
               }
               break;
            case 4:
            case 6:
               if(this.screen.hasBelowTile()) {
                  this.transition((byte)9);
               } else {
                  this.pendingDirection = 0;
               }
               break;
            case 5:
            default:
               break;
            case 7:
               if(this.direction == 7) {
                  if(this.screen.hasRightTile()) {
                     this.transition((byte)2);
                  } else {
                     this.pendingDirection = 0;
                  }
               } else {
                  this.resetState();
               }
            }

            // A surviving request becomes the new facing, including after a climb starts or a turn
            // in place; a dropped request leaves direction unchanged.
            if(this.pendingDirection != 0) {
               this.direction = this.pendingDirection;
               this.pendingDirection = 0;
            }
         }
      } else if(this.pendingDirection != 0) {
         // Reversing while already moving
         switch(this.pendingDirection) {
         case 2:
         case 8:
            if(this.direction == 4) {
               this.direction = 2;
               if(this.state == 4) {
                  this.reverseInto((byte)5);
               } else {
                  this.reverseInto((byte)4);
               }
            } else if(this.direction == 6) {
               this.direction = 8;
               if(this.state == 4) {
                  this.reverseInto((byte)5);
               } else {
                  this.reverseInto((byte)4);
               }
            }
            break;
         case 3:
            if(this.direction == 7) {
               this.direction = 3;
               // Reversing from state 2 plays state 3 and the other way round, with the frame
               // mirrored by reverseInto.
               if(this.state == 2) {
                  this.reverseInto((byte)3);
               } else {
                  this.reverseInto((byte)2);
               }
            }
            break;
         case 4:
         case 6:
            if(this.direction == 2) {
               this.direction = 4;
               if(this.state == 4) {
                  this.reverseInto((byte)5);
               } else {
                  this.reverseInto((byte)4);
               }
            } else if(this.direction == 8) {
               this.direction = 6;
               if(this.state == 4) {
                  this.reverseInto((byte)5);
               } else {
                  this.reverseInto((byte)4);
               }
            }
            break;
         case 5:
         default:
            break;
         case 7:
            if(this.direction == 3) {
               this.direction = 7;
               if(this.state == 2) {
                  this.reverseInto((byte)3);
               } else {
                  this.reverseInto((byte)2);
               }
            }
         }
      }

      // Adds the real time elapsed since the last tick. At most one frame advances per call, even
      // after a long pause, because the accumulated time is then reset to zero.
      if(this.animating) {
         this.timer[0] = this.timer[1];
         this.timer[1] = System.currentTimeMillis();
         this.timer[2] += this.timer[1] - this.timer[0];
         if(this.timer[2] >= this.frameDelay) {
            this.advanceFrame();
            this.updateOffsets();
            this.timer[2] = 0L;
         }
      }

   }

   /**
    * Called by update once frameDelay has elapsed. When the frame count reaches the length of the
    * state's list, the finished state decides what happens next.
    */
   public final void advanceFrame() {
      ++this.frame;
      // The push runs once, on the same frame that widens the sprite.
      if(this.state == 6 && this.frame == 2 && this.pushPending) {
         this.screen.pushPiece();
         this.pushPending = false;
      }

      if(this.frame == FRAMES[this.state].length) {
         switch(this.state) {
         case 1:
            this.resetState();
            return;
         case 2:
            // Completing state 2 is the only place x changes: direction 3 moves to x - 1, and any
            // other direction to x + 1.
            if(this.direction == 3) {
               --this.x;
            } else {
               ++this.x;
            }

            if(this.stopRequested == 1) {
               this.resetState();
               return;
            }

            // A changed horizontal request at a step boundary takes the new facing and starts the
            // next step without settling.
            if(this.nextDirection != this.direction) {
               this.direction = this.nextDirection;
               this.frame = 0;
               return;
            }

            // With no change, walking continues while a tile exists ahead; otherwise the walker
            // settles.
            if(this.direction == 3) {
               if(this.screen.hasLeftTile()) {
                  this.frame = 0;
                  return;
               }

               this.resetState();
               return;
            }

            if(this.screen.hasRightTile()) {
               this.frame = 0;
               return;
            }

            this.resetState();
            return;
         // State 3 ends back on the cell it started from, so x is not touched; the walker either
         // settles or resumes stepping with state 2.
         case 3:
            if(this.stopRequested == 1) {
               this.resetState();
               return;
            }

            if(this.nextDirection != this.direction) {
               this.direction = this.nextDirection;
               this.setState((byte)2);
               return;
            }

            if(this.direction == 3) {
               if(this.screen.hasLeftTile()) {
                  this.setState((byte)2);
                  return;
               }

               this.resetState();
               return;
            }

            if(this.screen.hasRightTile()) {
               this.setState((byte)2);
               return;
            }

            this.resetState();
            return;
         // State 4 moves y: facings 4 and 6 go down and the others go up. The climb continues
         // while a tile exists that way and, when checkBlocked is set, isBelowOpen is false;
         // otherwise state 10 plays and any queued left or right facing is applied.
         case 4:
            if(this.direction != 4 && this.direction != 6) {
               --this.y;
               if(this.screen.hasAboveTile() && (!this.screen.isBelowOpen() || !this.checkBlocked)) {
                  this.frame = 0;
                  return;
               }

               this.setState((byte)10);
               if(this.queuedDirection > -1) {
                  this.direction = this.queuedDirection;
                  this.queuedDirection = -1;
                  return;
               }
            } else {
               ++this.y;
               if(this.screen.hasBelowTile() && (!this.screen.isBelowOpen() || !this.checkBlocked)) {
                  this.frame = 0;
                  return;
               }

               this.setState((byte)10);
               if(this.queuedDirection > -1) {
                  this.direction = this.queuedDirection;
                  this.queuedDirection = -1;
                  return;
               }
            }
            break;
         case 5:
            // Like state 4 but without moving y: the reversed climb either resumes state 4 or ends
            // with state 10, without applying queuedDirection.
            if(this.direction == 4 || this.direction == 6) {
               if(this.screen.hasBelowTile() && (!this.screen.isBelowOpen() || !this.checkBlocked)) {
                  this.setState((byte)4);
                  return;
               }

               this.setState((byte)10);
               return;
            }

            if(this.screen.hasAboveTile() && (!this.screen.isBelowOpen() || !this.checkBlocked)) {
               this.setState((byte)4);
               return;
            }

            this.setState((byte)10);
            return;
         case 6:
            // Input is reset once the push animation ends, before the walker settles.
            this.screen.resetInput();
            this.resetState();
            return;
         case 7:
            this.resetState();
            return;
         case 8:
            // If the cell holds a piece, the carried one is placed on the cell, the cell's piece
            // is picked up, and state 7 plays again; otherwise the piece goes back to the board
            // and the hands are emptied.
            if(this.screen.isCellPiece()) {
               this.piece.setPosition(this.x, this.y);
               this.piece = this.screen.swapPiece();
               this.transition((byte)7);
               return;
            }

            this.screen.putBackPiece();
            this.piece.setPosition(this.x, this.y);
            this.piece = null;
            this.resetState();
            return;
         case 9:
            this.setState((byte)4);
            return;
         case 10:
            this.resetState();
         default:
            return;
         }
      }

   }

   /**
    * Takes effect only when a walk step completes in advanceFrame.
    */
   public final void requestStop() {
      this.stopRequested = 1;
   }

   /**
    * In climbing states 4 and 5, left is queued for when the climb ends and also stored in
    * nextDirection; in states 9 and 10 it is only queued; actions 6 to 8 ignore it.
    */
   public final void turnLeft() {
      switch(this.state) {
      case 4:
      case 5:
         this.checkBlocked = true;
         this.queuedDirection = 3;
         break;
      case 6:
      case 7:
      case 8:
         return;
      case 9:
      case 10:
         this.queuedDirection = 3;
         return;
      }

      this.nextDirection = 3;
      this.stopRequested = 0;
   }

   /**
    * Follows the same rules as turnLeft, using direction 7.
    */
   public final void turnRight() {
      switch(this.state) {
      case 4:
      case 5:
         this.checkBlocked = true;
         this.queuedDirection = 7;
         break;
      case 6:
      case 7:
      case 8:
         return;
      case 9:
      case 10:
         this.queuedDirection = 7;
         return;
      }

      this.nextDirection = 7;
      this.stopRequested = 0;
   }

   /**
    * Ignored while walking and during states 6 to 10. Up keeps the side the walker faces: facings
    * 2, 3 and 4 give 2, facings 6, 7 and 8 give 8, and any other facing leaves nextDirection
    * unchanged.
    */
   public final void turnUp() {
      switch(this.state) {
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         return;
      case 4:
      case 5:
         this.checkBlocked = true;
      default:
         switch(this.direction) {
         case 2:
            this.nextDirection = 2;
            break;
         case 3:
            this.nextDirection = 2;
            break;
         case 4:
            this.nextDirection = 2;
            break;
         case 6:
            this.nextDirection = 8;
            break;
         case 7:
            this.nextDirection = 8;
            break;
         case 8:
            this.nextDirection = 8;
            break;
         default:
            break;
         }

         this.stopRequested = 0;
      }
   }

   /**
    * Same rules as turnUp, mapping the 3 side to 4 and the 7 side to 6.
    */
   public final void turnDown() {
      switch(this.state) {
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         return;
      case 4:
      case 5:
         this.checkBlocked = true;
      default:
         switch(this.direction) {
         case 2:
            this.nextDirection = 4;
            break;
         case 3:
            this.nextDirection = 4;
            break;
         case 4:
            this.nextDirection = 4;
            break;
         case 6:
            this.nextDirection = 6;
            break;
         case 7:
            this.nextDirection = 6;
            break;
         case 8:
            this.nextDirection = 6;
            break;
         default:
            break;
         }

         this.stopRequested = 0;
      }
   }

   /**
    * With empty hands and a piece on the cell, plays state 7 and takes the piece. When carrying,
    * plays state 8 if the cell is free or holds a piece, and the drop or swap happens when state 8
    * ends; otherwise nothing happens.
    */
   public final void liftOrDrop() {
      if(!this.hasPiece() && this.screen.isCellPiece()) {
         this.transition((byte)7);
         this.piece = this.screen.takePiece();
      } else if(this.hasPiece() && (this.screen.isCellFree() || this.screen.isCellPiece())) {
         this.transition((byte)8);
      }

   }

   /**
    * Works only from idle, and the push animation plays even when no piece lies ahead.
    */
   public final void beginPush() {
      if(this.isStanding()) {
         if(this.screen.hasPieceAhead()) {
            // Pushing the piece is deferred to frame 2 of the action.
            this.pushPending = true;
         }

         this.transition((byte)6);
      }

   }

   static {
      // Row 0 is left null because state 0 never animates. The lengths set how many frames each
      // state takes: 4 per walk or climb step and 5 for a push.
      byte[][] arr = new byte[11][];
      arr[1] = new byte[] {1};
      arr[2] = new byte[] {2, 3, 4, 5};
      arr[3] = new byte[] {2, 3, 4, 5};
      arr[4] = new byte[] {14, 15, 16, 15};
      arr[5] = new byte[] {14, 15, 16, 15};
      arr[6] = new byte[] {17, 18, 19, 18, 17};
      arr[7] = new byte[] {6, 7, 6, 8};
      arr[8] = new byte[] {8, 6, 7, 6};
      arr[9] = new byte[] {6, 7, 15};
      arr[10] = new byte[] {15, 7, 6};
      FRAMES = arr;
   }
}
