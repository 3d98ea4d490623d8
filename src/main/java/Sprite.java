import javax.microedition.lcdui.Graphics;

public class Sprite {
    
    // ─── Static Configuration ──────────────────────────────────────
    
    public static int maxPlayerDistance = 400000;
    
    public static final int[] WALK_FRAMES = {89, 90, 91, 90};
    
    // ─── Instance State ────────────────────────────────────────────
    
    protected int state;
    public boolean finishOnEnd = false;  // If true, remove after animation completes
    /**
     * True while the sprite is out of play: queueRemoval sets it and queueActive clears it.
     * Updates, collisions, painting and offscreen culling skip such a sprite.
     */
    public boolean outOfPlay = true;
    
    protected long frameTimer;
    protected long bobTimer;
    protected long initialTimer;
    
    static int instanceCount = 0;
    
    // Position arrays: [0] = X, [1] = Y, [2] = Z
    protected int[] position;
    protected int[] lastPosition;
    
    // Size arrays: [0] = width, [1] = height, [2] = depth
    protected int[] size;
    
    // Velocity: [0] = vx, [1] = vy, [2] = vz
    public int[] velocity;
    
    // Collision overlap computation
    protected int[] overlap;
    protected int[] overlapSize;
    protected int[] overlapOffset;
    
    // Animation
    protected int[] frames;         // Frame IDs for animation
    protected long frameDuration;   // Time between frames
    protected int frameIndex;       // Current frame index within frames[]

    // ─── Lifecycle ─────────────────────────────────────────────────

    /** Reset animation to frame 0 */
    public void reset() {
        frameIndex = 0;
        finishOnEnd = false;
        frameTimer = initialTimer;
    }

    /** Called every tick. Default: move + recycle. Override for behavior. */
    public void advance(long time, long deltaTime) {
        move(time, deltaTime);
        recycleIfOffscreen(time);
    }

    /** Override to handle collisions with other sprites */
    public void onCollide(Sprite other) {}

    /** Returns true if this sprite should despawn */
    public boolean isDead() { return false; }

    /** Returns true if sprite is in a jump state. */
    public boolean isAirborne() { return false; }

    /** Returns true if this sprite starts collision tests (the player). */
    public boolean checksCollisions() { return false; }

    protected Sprite() {
        // This counts constructions only and is never decremented here.
        instanceCount++;
        position = new int[3];
        lastPosition = new int[3];
        size = new int[3];
        velocity = new int[3];
        overlap = new int[3];
        overlapSize = new int[3];
        overlapOffset = new int[3];
        
        // Random start offset for the animation timer
        initialTimer = GameScreen2.randomLong(0L, 100L);
    }

    // ─── Configuration ─────────────────────────────────────────────
    
    public final void setAll(int px, int py, int pz, int w, int h, int d, int vx, int vy, int vz) {
        setPosition(px, 0);
        setPosition(py, 1);
        setPosition(pz, 2);
        setWidth(w);
        setHeight(h);
        setDepth(d);
        setSpeedX(vx);
        setSpeedY(vy);
        setSpeedZ(vz);
    }
    
    public final void setPosition(int value, int axis) {
        position[axis] = value;
        // Setting lastPosition too means the next updateVelocity sees zero displacement from this
        // jump.
        lastPosition[axis] = value;
    }
    
    public final int getX() { return position[0]; }
    public final int getY() { return position[1]; }
    public final int getZ() { return position[2]; }
    
    public final void setX(int v) { position[0] = v; }
    public final void setY(int v) { position[1] = v; }
    public final void setZ(int v) { position[2] = v; }
    
    public final int getWidth() { return size[0]; }
    public final int getSpeedY() { return velocity[1]; }
    public final void setWidth(int v) { size[0] = v; }
    public final void setHeight(int v) { size[1] = v; }
    public final void setDepth(int v) { size[2] = v; }
    public final void setSpeedX(int v) { velocity[0] = v; }
    public final void setSpeedY(int v) { velocity[1] = v; }
    public final void setSpeedZ(int v) { velocity[2] = v; }
    
    // ─── Movement & Physics ────────────────────────────────────────
    
    /** Derive velocity from position delta */
    public final void updateVelocity(int axis, long deltaTime) {
        if (deltaTime > 0) {
            // Integer division truncates toward zero: a 25-unit move over deltaTime 10 gives
            // velocity 2. When deltaTime is 0 or less, lastPosition is kept, so the displacement
            // carries over to the next call.
            velocity[axis] = (position[axis] - lastPosition[axis]) / (int) deltaTime;
            lastPosition[axis] = position[axis];
        }
    }
    
    /** Move all 3 axes based on velocity */
    public final void move(long time, long deltaTime) {
        // Distance from player determines activation
        int dx = this.getX() - GameScreen2.player.getX();
        
        if (this instanceof Creature) {
            Creature c = (Creature) this;
            if (c.stunTimer > 0) {
                // dx is signed, so only a stunned creature more than maxPlayerDistance ahead of
                // the player in X stays frozen. Otherwise its stun is cleared and it is made
                // visible.
                if (dx > maxPlayerDistance) return;
                c.stunTimer = 0;
                c.visible = true;
            }
        }
        
        // For the player, Y is skipped while lockPlayerY is set
        for (int axis = 0; axis < 3; ++axis) {
            // state -1 marks the player, matching the check in paint.
            if (state == -1 && axis == 1 && GameScreen2.lockPlayerY) continue;
            // Each axis moves by velocity times deltaTime.
            moveAxis(deltaTime, axis);
        }
    }
    
    /** Shift position along an axis */
    public final void shift(int amount, int axis) {
        position[axis] += amount;
    }

    /** Move along a single axis based on velocity */
    public final void moveAxis(long deltaTime, int axis) {
        shift((int)(velocity[axis] * deltaTime), axis);
    }
    
    // ─── Recycling ─────────────────────────────────────────────

    /**
     * Remove this sprite if it has left the visible area.
     * Uses minBounds[1] for the Y boundary and cameraPos / getViewEnd for the X bounds.
     */
    protected void recycleIfOffscreen(long time) {
        if (!outOfPlay) {
            if (getMin(1) < GameScreen2.minBounds[1] ||
                getMax(0) < GameScreen2.cameraPos[0] - 300000 ||
                getMin(0) > GameScreen2.getViewEnd(0) + 300000) {
                this.removeSelf();
            }
        }
    }
    
    /** Queue this sprite for removal via GameScreen2 */
    public final void removeSelf() {
        GameScreen2.queueRemoval(this);
    }
    
    // ─── Rendering ─────────────────────────────────────────────
    
    public void paint(Graphics g, long deltaTime) {
        // When finishOnEnd is set, the last frame is drawn once. The following paint queues
        // removal and draws nothing.
        if (finishOnEnd && frameIndex == frames.length - 1) {
            GameScreen2.queueRemoval(this);
            return;
        }
        
        // Update animation frame
        if (frames != null && frames.length > 0) {
            frameTimer += deltaTime;
            // The comparison is strict, and at most one frame advances per call. Subtracting keeps
            // the leftover time so the frame rate does not drift.
            if (frameTimer > frameDuration) {
                frameIndex = (frameIndex + 1) % frames.length;
                frameTimer -= frameDuration;
            }
        }
        
        // Calculate actual image ID from frame reference
        int imgId = frames[frameIndex];
        // Ids above 127 are shifted down by 132 for the cache lookup, so 133 becomes 1. Drawing
        // still uses the unshifted frame id.
        if (imgId > 127) {
            imgId -= 132;
        }
        
        // Ensure image is loaded into cache
        if (GameData.images[imgId] == null && imgId > 0 && imgId < 127) {
            GameUtils.retainImage(imgId);
        }
        
        // Calculate draw position
        int drawX = this.getDrawX(frames[frameIndex]);
        int drawY = this.getDrawY(frames[frameIndex]);
        
        // Handle special rendering modes
        if (state == -1) { // Player sprite
            Avatar player = (Avatar) this;
            if (Avatar.isJumping()) {
                drawY -= 7;
            } else if (Avatar.isDucking()) {
                drawY -= 5;
            }
            // The jump or duck offset is applied first, but an invisible player is not drawn.
            if (!player.visible) return;
        } else if (this instanceof Creature) {
            Creature c = (Creature) this;
            
            // Vertical bob for creatures in states 2..6 unless showing runFrames
            if (c.state >= 2 && c.state <= 6 && frames != Avatar.runFrames) {
                // bobOffset steps 0, 1, 2 once more than 200 time units have built up. It is added
                // to drawY.
                if (bobTimer > 200) {
                    bobTimer = 0;
                    c.bobOffset = (c.bobOffset + 1) % 3;
                }
                bobTimer += deltaTime;
            } else {
                c.bobOffset = 0;
            }
            
            if (!c.visible) return;
            GameUtils.drawImage(g, frames[frameIndex], drawX, drawY + c.bobOffset);
            return;
        }
        
        GameUtils.drawImage(g, frames[frameIndex], drawX, drawY);
    }
    
    /** Returns the Z coordinate as the sprite's layer. */
    public final int getLayer() {
        return this.getZ();
    }
    
    protected final int getDrawX(int imgId) {
        // This centres the image horizontally on the sprite's position.
        return GameScreen2.toScreenX(this.getX()) - GameUtils.getImageWidth(imgId) / 2;
    }
    
    protected final int getDrawY(int imgId) {
        return GameScreen2.toScreenY(this.getY(), this.getZ()) - GameUtils.getImageHeight(imgId) / 2;
    }
    
    // ─── AABB Collision ────────────────────────────────────────────
    
    /**
     * AABB overlap test on X and Y axes.
     * Returns true if bounding boxes intersect; stores overlap regions
     * and separation vectors in arrays for collision response.
     */
    public final boolean intersects(Sprite other) {
        // Only X and Y are tested, so Z depth does not affect collision.
        for (int axis = 0; axis < 2; ++axis) {
            int myMin = this.getMin(axis);
            int myMax = this.getMax(axis);
            int otherMin = other.getMin(axis);
            int otherMax = other.getMax(axis);
            
            // These defaults give an overlap size of 0, which means no intersection.
            int oMin = 0;
            int oMax = -1;
            
            if (inRange(myMin, otherMin, otherMax)) {
                oMin = myMin;
                oMax = inRange(myMax, otherMin, otherMax) ? myMax : otherMax;
            } else if (inRange(myMax, otherMin, otherMax)) {
                oMin = otherMin;
                oMax = myMax;
            } else if (inRange(otherMin, myMin, myMax)) {
                oMin = otherMin;
                oMax = otherMax;
            }
            
            overlap[axis] = oMin;
            // Ranges are inclusive, so boxes [0,10] and [10,20] count as overlapping with size 1.
            // Values written for an earlier axis stay set even if a later axis returns false.
            overlapSize[axis] = oMax - oMin + 1;
            if (overlapSize[axis] <= 0) return false;
            
            other.overlapSize[axis] = overlapSize[axis];
            overlapOffset[axis] = this.separation(other, axis);
            other.overlapOffset[axis] = -overlapOffset[axis];
        }
        return true;
    }
    
    public boolean isCollidable() {
        for (int i = 0; i < 2; ++i) {
            if (size[i] <= 0) return false;
        }
        return true;
    }
    
    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }
    
    public final int separation(Sprite other, int axis) {
        // Summing min and max gives twice each centre, which avoids a division. The result is +1
        // when the other sprite's centre lies on the positive side, -1 on the negative side, and 0
        // when the centres coincide.
        int a = other.getMin(axis) + other.getMax(axis) - this.getMin(axis) - this.getMax(axis);
        if (a > 0) a = 1;
        else if (a < 0) a = -1;
        return a;
    }
    
    // ─── Bounds Helpers ────────────────────────────────────────────
    
    /** Get minimum edge for a given axis. */
    protected final int getMin(int axis) {
        // size / 2 truncates, so width 5 spans position -2 to +2.
        return position[axis] - size[axis] / 2;
    }
    
    /** Get maximum edge for a given axis. */
    protected final int getMax(int axis) {
        return position[axis] + size[axis] / 2;
    }
    
}
