/*
 * Builds a scrolling ground surface from a pattern of cells and a per-row table, and spawns level
 * events as the camera moves. A buffer of cell heights covers the view. advance shifts it by whole
 * cells as cameraX grows, refills the tail, spawns events ahead of the view and moves a cursor
 * creature along the surface. heightAt interpolates between cells, treats negative values as gaps,
 * and lowers the surface near items added with addItem inside a region bounded by type-22 markers.
 * paint samples the surface and fills black strips. The pattern and events must be allocated and
 * set, and cursor assigned, before reset, advance or paint.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingTrack extends Sprite {
   /**
    * Screen pixels between the points paint samples; recomputed in the constructor only when polyX
    * is first created.
    */
   protected static int stepWidth = 30;
   /**
    * World units between the points paint samples.
    */
   static int scaleBase;
   protected static int cellWidth;
   /**
    * World units per cell; cellWidth is that length on screen.
    */
   protected static int cellLength;
   /**
    * Twice the sample count plus a margin, so a run and its mirrored copy fit in polyX and polyY.
    */
   private static int bufferLength;
   protected static int[] polyX;
   protected static int[] polyY;
   /**
    * Cells in valueBuffer: the screen width in cells plus five pattern columns of cells.
    */
   private static int cellCount;
   /**
    * World length of one pattern entry, since fillValues moves to the next entry every levelHeight
    * cells.
    */
   private static int rowLength;
   protected int startOffset;
   protected int baseValue;
   protected int[] pattern;
   protected int[] eventTypes;
   protected int[] eventPositions;
   protected int[] eventParams;
   /**
    * Height per cell. A negative value marks a gap and holds the negated last height. spareBuffer
    * is the swap target for shifts.
    */
   protected int[] valueBuffer;
   protected int[] spareBuffer;
   public Creature cursor;
   protected Vector items = new Vector();
   protected int nextEventIndex;
   protected int scanIndex;
   protected int markerIndex;
   /**
    * World x of valueBuffer[0]; it always starts at, and moves by, multiples of cellLength.
    */
   protected int accumulatedScroll;
   protected int lastValue;
   /**
    * The pattern entry and table row that fillValues produces next.
    */
   protected int columnIndex;
   protected int rowIndex;
   protected int lastRow;

   public ScrollingTrack(int startOffset, int baseValue) {
      this.startOffset = startOffset;
      this.baseValue = baseValue;
      // The division is done before multiplying, so a levelWidth of 3 and levelHeight of 2 give 1
      // * 10000 = 10000.
      cellLength = GameScreen2.levelWidth / GameScreen2.levelHeight * 10000;
      cellWidth = cellLength / GameScreen2.cameraScale[0];
      rowLength = GameScreen2.levelHeight * cellLength;
      cellCount = GameScreen.screenWidth / cellWidth + 5 * GameScreen2.levelHeight;
      this.valueBuffer = new int[cellCount];
      this.spareBuffer = new int[cellCount];
      this.setDepth(0);
      this.setWidth(0);
      this.setHeight(0);
      this.setZ(0);
      // The polygon buffers and step sizes are static and set once, so later tracks share the
      // first track's values.
      if (polyX == null) {
         scaleBase = GameScreen2.levelWidth * 10000;
         stepWidth = scaleBase / GameScreen2.cameraScale[0];
         // Reads as (screenWidth / stepWidth + 10) << 1; for example, 240 / 30 + 10 = 18 gives 36.
         bufferLength = GameScreen.screenWidth / stepWidth + 10 << 1;
         polyX = new int[bufferLength];
         polyY = new int[bufferLength];
      }
   }

   public final void allocatePattern(int length) {
      this.pattern = new int[length];
   }

   public final void setPatternValue(int index, int value) {
      this.pattern[index] = value;
   }

   public final void allocateEvents(int count) {
      this.eventTypes = new int[count];
      this.eventPositions = new int[count];
      this.eventParams = new int[count];
   }

   private void resetState() {
      this.nextEventIndex = 0;
      this.scanIndex = 0;
      this.markerIndex = 0;
      this.lastRow = 0;
      // valueBuffer[0] starts one row of cells before x zero.
      this.accumulatedScroll = -rowLength;
      // fillValues writes gaps up to the last cell of entry -1, which holds baseValue; the pattern
      // entries follow.
      this.columnIndex = -2 - this.startOffset;
      this.lastValue = this.baseValue;
      this.rowIndex = GameScreen2.levelHeight - 1;
      this.fillValues(0);
   }

   /**
    * A pattern value of 0, or an entry outside the pattern, writes a gap holding -lastValue.
    * Otherwise the cell is lastValue plus tableValues[cell - 1][rowIndex], and that sum becomes
    * the next base. For example, lastValue 100 with a table value of 5 gives 105.
    */
   private void fillValues(int from) {
      for(int index = from; index < cellCount; ++index) {
         if (this.columnIndex == -1 && this.rowIndex == GameScreen2.levelHeight - 1) {
            this.valueBuffer[index] = this.baseValue;
            this.lastValue = this.baseValue;
         } else if (this.columnIndex >= 0 && this.columnIndex < this.pattern.length) {
            int cell = this.pattern[this.columnIndex];
            if (cell == 0) {
               this.valueBuffer[index] = -this.lastValue;
            } else {
               this.valueBuffer[index] = this.lastValue + GameScreen2.tableValues[cell - 1][this.rowIndex];
               this.lastValue = this.valueBuffer[index];
            }
         } else {
            this.valueBuffer[index] = -this.lastValue;
         }

         ++this.rowIndex;
         if (this.rowIndex == GameScreen2.levelHeight) {
            ++this.columnIndex;
            this.rowIndex = 0;
         }
      }

   }

   public final void advance(long time, long elapsed) {
      int x = GameScreen2.cameraX;
      // accumulatedScroll ends up at (row - levelHeight) * cellLength. With cellLength 10000,
      // levelHeight 2 and cameraX 55000, row is 3 and valueBuffer[0] sits at x 10000, four cells
      // behind the camera's cell.
      int row = x / cellLength - GameScreen2.levelHeight;
      int shift = row - this.lastRow;

      // Events spawn one cell before the view's end reaches their position. The index only moves
      // forward, so eventPositions must be ascending.
      while(this.nextEventIndex < this.eventTypes.length && this.eventPositions[this.nextEventIndex] < GameScreen2.getViewEnd(0) + cellLength) {
         GameScreen2.spawnCreature(this.eventTypes[this.nextEventIndex], this.eventPositions[this.nextEventIndex], this.eventParams[this.nextEventIndex], this);
         ++this.nextEventIndex;
      }

      // Stops at the first type-22 marker at or after cameraX. markerIndex keeps the last marker
      // already behind it.
      while(this.scanIndex < this.eventTypes.length && (this.eventPositions[this.scanIndex] < GameScreen2.cameraX || this.eventTypes[this.scanIndex] != 22)) {
         if (this.eventPositions[this.scanIndex] < GameScreen2.cameraX && this.eventTypes[this.scanIndex] == 22) {
            this.markerIndex = this.scanIndex;
         }

         ++this.scanIndex;
      }

      // The buffer only moves forward. Surviving cells are copied to the front of the spare array
      // and the arrays are swapped, so no array is allocated per frame.
      if (shift > 0) {
         this.accumulatedScroll += cellLength * shift;
         System.arraycopy(this.valueBuffer, shift, this.spareBuffer, 0, cellCount - shift);
         int[] previous = this.valueBuffer;
         this.valueBuffer = this.spareBuffer;
         this.spareBuffer = previous;
         this.fillValues(cellCount - shift);
         this.lastRow = row;
      }

      this.cursor.setX(x);
      this.cursor.setY(this.heightAt(x));
   }

   /**
    * Samples start at cameraX rounded down to a multiple of scaleBase plus one, and go to one step
    * past the right edge. The first item's x is added once as an extra point so its dip shows. A
    * run ends at a gap or at the last step; at a gap it is closed at the gap's x with the height
    * just before it.
    */
   public final void paint(Graphics graphics, long time) {
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      boolean hasItem = this.items.size() != 0;
      int itemX = -1;
      if (hasItem) {
         itemX = ((Sprite)this.items.firstElement()).getX();
      }

      int count = 0;
      int worldX;
      int screenX = GameScreen2.toScreenX(worldX = GameScreen2.cameraX / scaleBase * scaleBase + 1);
      int right = GameScreen.screenWidth + stepWidth;

      while(right >= screenX) {
         if (hasItem && worldX > itemX) {
            polyX[count] = GameScreen2.toScreenX(itemX);
            polyY[count] = GameScreen2.toScreenY(this.heightAt(itemX), 0);
            ++count;
            hasItem = false;
         }

         int value;
         if ((value = this.heightAt(worldX)) >= 0) {
            int screenY = GameScreen2.toScreenY(value, 0);
            polyX[count] = screenX;
            polyY[count] = screenY;
            ++count;
         }

         if ((value < 0 || screenX + stepWidth >= right) && count > 0) {
            if (value < 0) {
               polyX[count] = GameScreen2.toScreenX(worldX);
               polyY[count] = GameScreen2.toScreenY(this.heightAt(worldX - 1), 0);
               ++count;
            }

            // mirror the collected edge 2 pixels lower to close the strip
            int mirror = (count << 1) - 1;

            // The points are copied in reverse into the upper half, giving a closed outline: the
            // surface left to right, then 2 pixels lower right to left. With count 3, points 0, 1
            // and 2 go to 5, 4 and 3.
            for(int index = 0; index < count; ++index) {
               polyX[mirror] = polyX[index];
               polyY[mirror] = polyY[index] + 2;
               --mirror;
            }

            graphics.setColor(0, 0, 0);

            // Each triangle joins two neighbouring outline points with the opposite point; count 3
            // gives (0,1,5), (1,2,4), (2,3,3), (3,4,2) and (4,5,1).
            for(int index = 0; index < (count << 1) - 1; ++index) {
               graphics.fillTriangle(polyX[index], polyY[index], polyX[index + 1], polyY[index + 1], polyX[(count << 1) - 1 - index], polyY[(count << 1) - 1 - index]);
            }

            count = 0;
         }

         screenX += stepWidth;
         worldX += scaleBase;
      }

      // The cursor is drawn only once it has frames.
      if (this.cursor.getFrameCount() > 0) {
         this.cursor.paint(graphics, time);
      }

   }

   public final int heightAt(int x) {
      int cell;
      // Positions past the buffer return -1, which marks no ground.
      if ((cell = (x - this.accumulatedScroll) / cellLength) >= cellCount) {
         return -1;
      } else {
         int nextCell;
         if ((nextCell = cell + 1) >= cellCount) {
            nextCell = cell;
         }

         // accumulatedScroll starts at, and moves by, multiples of cellLength. So for
         // non-negative positions this equals the offset within the cell.
         long offset = x % cellLength;
         // Next to a gap there is no interpolation: exactly on the cell boundary the cell's own
         // value is returned, elsewhere the negative next value, so callers see a gap across the
         // span.
         if (this.valueBuffer[nextCell] < 0) {
            return offset == 0L ? this.valueBuffer[cell] : this.valueBuffer[nextCell];
         } else {
            int start = this.regionStart(x);
            int end = this.regionEnd(x);
            Enumeration elements = this.items.elements();
            Sprite item = null;
            int dip = 0;

            // items inside the current region pull the value down towards them
            while(elements.hasMoreElements()) {
               if ((item = (Sprite)elements.nextElement()).getX() > start && item.getX() < end) {
                  int before = item.getX() - start;
                  int after = end - item.getX();
                  int distance;
                  int span;
                  if (x < item.getX()) {
                     distance = x - start;
                     span = before;
                  } else {
                     distance = end - x;
                     span = after;
                  }

                  // depth is the item's distance to the nearer region edge, capped at 300000; the
                  // dip rises linearly from that edge to the item. With start 0, end 400000, the
                  // item at 100000 and x at 50000: 100000 * 200000 / 300000 = 66666, then * 50000
                  // / 100000 = 33333.
                  long depth = before < after ? before : after;
                  if (depth > 300000L) {
                     depth = 300000L;
                  }

                  dip += (int)(depth * 200000L / 300000L * distance / span);
               }
            }

            // The cell itself may hold a gap marker; its absolute value is used as the starting
            // height.
            int height = this.valueBuffer[cell];
            if (height < 0) {
               height = -height;
            }

            // With cellLength 10000, heights 100 and 200, and offset 2500, this gives (100 *
            // 7500 + 200 * 2500) / 10000 = 125, minus the dip.
            return -dip + (int)((height * (cellLength - offset) + this.valueBuffer[nextCell] * offset) / cellLength);
         }
      }
   }

   /**
    * False unless the avatar is among the items. True only when neither kind is 1 and both
    * positions lie between the same pair of markers.
    */
   public final boolean sameRegion(Avatar avatar, Creature creature) {
      if (!this.items.contains(avatar)) {
         return false;
      } else {
         int avatarStart = this.regionStart(avatar.getX());
         int avatarEnd = this.regionEnd(avatar.getX());
         int creatureStart = this.regionStart(creature.getX());
         int creatureEnd = this.regionEnd(creature.getX());
         return avatar.kind != 1 && creature.kind != 1 && avatarStart == creatureStart && avatarEnd == creatureEnd;
      }
   }

   public final void addItem(Sprite item) {
      if (!this.items.contains(item)) {
         this.items.addElement(item);
      }

   }

   public final void removeItem(Sprite item) {
      if (this.items.contains(item)) {
         this.items.removeElement(item);
      }

   }

   /**
    * The buffer is refilled before the items are cleared; the items do not affect fillValues.
    */
   public final void reset() {
      super.reset();
      this.resetState();
      this.items.removeAllElements();
   }

   /**
    * Positions must be set in ascending order, as advance and the region searches assume.
    */
   public final void setEvent(int index, int type, int x, int param) {
      this.eventTypes[index] = type;
      this.eventPositions[index] = x;
      this.eventParams[index] = param;
   }

   /**
    * Returns the latest type-22 marker at or before x, searching from markerIndex, the last
    * marker passed, on. With none, it returns the pattern start.
    */
   private int regionStart(int x) {
      int start = this.startOffset * cellLength * GameScreen2.levelHeight;

      // Stops at the first event past x, which relies on ascending positions.
      for(int index = this.markerIndex; index < this.eventTypes.length && this.eventPositions[index] <= x; ++index) {
         if (this.eventPositions[index] <= x && this.eventTypes[index] == 22) {
            start = this.eventPositions[index];
         }
      }

      return start;
   }

   /**
    * Returns the first type-22 marker after x, searching from markerIndex on. With none, it
    * returns the pattern end.
    */
   private int regionEnd(int x) {
      // The default is the world x where the last pattern entry ends.
      int end = (this.startOffset + this.pattern.length) * cellLength * GameScreen2.levelHeight;

      int index;
      for(index = this.markerIndex; index < this.eventTypes.length && this.eventPositions[index] <= x; ++index) {
         ;
      }

      // From the first event past x, moves on to the next type-22 marker.
      while(index < this.eventTypes.length && this.eventTypes[index] != 22) {
         ++index;
      }

      if (index < this.eventTypes.length) {
         end = this.eventPositions[index];
      }

      return end;
   }
}
