import java.util.Enumeration;

/**
 * The player. It runs along a wire with the scroll, charges and releases jumps, ducks, moves
 * inside the view, carries one item and takes the powers of the pickups.
 */
public final class Avatar extends Sprite {

    // ─── Static State ──────────────────────────────────────────────

    /** Frames while boosted. */
    public static int[] runFrames = {92, 93, 94, 93};
    /** The jump charge, 0 to 600, shown by the HUD bar. */
    public static int jumpCharge;
    /** The group of the last power taken. */
    public static int powerGroup = -1;
    /** Milliseconds left of that power, or -1. */
    public static int powerTimeLeft = -1;
    /** Time since the HUD last showed the power icon. */
    public static long powerIconTime;

    /**
     * Charge counts milliseconds held, so a full charge takes 600 ms and gives a jump speed of
     * 1000 + 2 * 600 = 2200.
     */
    static final int MAX_CHARGE = 600;
    /**
     * A power lasts 6000 ms of elapsed time, counted from its last pickup.
     */
    static final int POWER_TIME = 6000;
    /**
     * Milliseconds of blinking, and of immunity to hits, after a hit.
     */
    static final int BLINK_TIME = 2000;
    /** World units per millisecond per millisecond. */
    static final int GRAVITY = 5;
    /** Jump speed with no charge, in world units per millisecond; each unit of charge adds 2. */
    static final int JUMP_SPEED = 1000;
    static final int MOVE_SPEED = 600;
    /**
     * Height above the wire from which dropAhead lets the player fall.
     */
    static final int DROP_HEIGHT = 1500000;
    static final int WIDTH = 100000;
    static final int HEIGHT = 200000;
    /**
     * Hit box height while ducking; HEIGHT comes back on the first frame the down key is not held.
     */
    static final int DUCK_HEIGHT = 40000;

    // ─── Instance State ────────────────────────────────────────────

    public boolean visible;
    public boolean alive;
    /** 0 while the player has control; 1 while it drops onto a wire. */
    public byte dropState;
    /** 1 in the air, 0 on a wire. */
    public int kind;
    /** The wire it stands on, or last stood on. */
    public ScrollingTrack currentWire;
    /** The carried item, or null. */
    public Sprite item;
    private boolean charging;
    private boolean ducking;
    private int blinkTime;
    /** Its x from the view's left edge. */
    private int viewX;

    // ─── Lifecycle ─────────────────────────────────────────────────

    /** Starts a level: in the air a quarter of the view from its left, with nothing. */
    public void reset() {
        super.reset();
        state = -1;
        frames = WALK_FRAMES;
        frameDuration = 120;
        // A quarter of the view width in world units, which are screen pixels times
        // cameraScale[0].
        viewX = GameScreen.screenWidth * GameScreen2.cameraScale[0] / 4;
        setAll(viewX, 0, 2, WIDTH, HEIGHT, 0, 0, 0, 0);
        kind = 1;
        dropState = 0;
        alive = true;
        visible = true;
        currentWire = null;
        item = null;
        charging = false;
        ducking = false;
        blinkTime = 0;
        jumpCharge = 0;
        powerGroup = -1;
        powerTimeLeft = -1;
        GameScreen2.lockPlayerY = false;
        GameScreen2.scrollEnded = false;
    }

    public void advance(long time, long elapsed) {
        int dt = (int)elapsed;
        // The power counts down only while above 0 and then becomes -1, so hasPower turns false on
        // the frame it runs out.
        if (powerTimeLeft > 0 && (powerTimeLeft -= dt) <= 0) {
            powerTimeLeft = -1;
        }
        if (blinkTime > 0) {
            blinkTime -= dt;
            // Visibility flips every frame while blinking and is always left true when the time
            // runs out.
            visible = blinkTime <= 0 || !visible;
        }
        frames = isBoosted() ? runFrames : WALK_FRAMES;
        if (!alive) {
            // loseLife leaves the charge of a last hop; then it falls through the wires.
            if (jumpCharge > 0) {
                leaveWire();
                velocity[1] = JUMP_SPEED + 2 * jumpCharge;
                jumpCharge = 0;
            }
            velocity[1] -= GRAVITY * dt;
            move(time, elapsed);
            // Once its highest point is below cameraPos[1], the view's lower edge, the level ends.
            if (getMax(1) < GameScreen2.cameraPos[1]) {
                GameScreen2.levelEnded = true;
            }
            return;
        }
        // Controls are ignored while it drops onto a wire.
        if (dropState == 0) {
            readControls(time, dt);
        }
        // x follows the camera each frame, so the player keeps its place in the view as it
        // scrolls.
        setX(GameScreen2.cameraX + viewX);
        if (kind == 0) {
            int ground = currentWire.heightAt(getX());
            // A negative height drops the charge and starts a fall with no vertical speed; since
            // kind becomes 1, the fall begins in this same frame.
            if (ground < 0) {
                // a gap
                charging = false;
                jumpCharge = 0;
                leaveWire();
                velocity[1] = 0;
            } else {
                setY(ground);
                // Reaching the end of the scroll finishes the level only while standing on a wire.
                if (GameScreen2.scrollEnded) {
                    GameScreen2.levelEnded = true;
                }
            }
        }
        if (kind == 1) {
            int lastY = getY();
            velocity[1] -= GRAVITY * dt;
            move(time, elapsed);
            // Landing is tested only while falling, so a rising jump passes up through wires.
            if (velocity[1] < 0) {
                land(lastY);
            }
            if (getY() < GameScreen2.minBounds[1]) {
                GameScreen2.loseLife();
                // loseLife may end the game; only while still alive is the player set back on a
                // wire ahead.
                if (alive) {
                    dropAhead();
                }
            }
        }
    }

    private void readControls(long time, int dt) {
        boolean[] script = GameScreen2.keyHeld;
        int held = GameScreen.heldKeys;
        if ((GameScreen.pressedKeys & 1) != 0) {
            jump(time, dt);
        }
        // The charge grows by the elapsed milliseconds while the key, or its scripted flag, stays
        // held.
        if (charging && ((held & 1) != 0 || script[1])) {
            jumpCharge += dt;
            if (jumpCharge > MAX_CHARGE) {
                jumpCharge = MAX_CHARGE;
            }
        }
        if ((GameScreen.releasedKeys & 1) != 0) {
            // The release bit is cleared so it is handled once; release uses the charge before it
            // is reset below.
            GameScreen.releasedKeys &= ~1;
            release(time);
            jumpCharge = 0;
        }
        if ((held & 2) != 0 || script[2]) {
            crouch();
        } else {
            ducking = false;
            setHeight(HEIGHT);
        }
        // With both directions held, the left and right moves cancel apart from the clamping.
        if ((held & 4) != 0) {
            moveLeft(dt);
        }
        if ((held & 8) != 0) {
            moveRight(dt);
        }
        // The carried item starts the shield.
        if (((GameScreen.pressedKeys & 16) != 0 || script[16]) && item != null) {
            item = null;
            startPower(4);
        }
    }

    // ─── Moves ─────────────────────────────────────────────────────

    public void crouch() {
        ducking = true;
        setHeight(DUCK_HEIGHT);
    }

    /** Starts a charge on a wire. */
    public void jump(long time, long elapsed) {
        // Only on a wire; a press while already charging does not restart the charge.
        if (kind == 0 && !charging) {
            charging = true;
            jumpCharge = 0;
        }
    }

    /** Jumps with a speed that grows with the charge. */
    public void release(long time) {
        // A release with no charge started, as after a press in the air, does nothing.
        if (charging) {
            charging = false;
            leaveWire();
            velocity[1] = JUMP_SPEED + 2 * jumpCharge;
        }
    }

    public void moveLeft(long elapsed) {
        // viewX stays between WIDTH and the view width less WIDTH, so the whole hit box stays in
        // view.
        viewX -= MOVE_SPEED * (int)elapsed;
        if (viewX < WIDTH) {
            viewX = WIDTH;
        }
        setX(GameScreen2.cameraX + viewX);
    }

    public void moveRight(long elapsed) {
        int right = GameScreen.screenWidth * GameScreen2.cameraScale[0] - WIDTH;
        viewX += MOVE_SPEED * (int)elapsed;
        if (viewX > right) {
            viewX = right;
        }
        setX(GameScreen2.cameraX + viewX);
    }

    /** Leaves the old wire's items and joins track's; standing on it. */
    public void attach(ScrollingTrack track) {
        // Leaving the old wire's list first keeps the player on at most one wire's list.
        if (currentWire != null) {
            currentWire.removeItem(this);
        }
        currentWire = track;
        track.addItem(this);
        kind = 0;
        dropState = 0;
        velocity[1] = 0;
        GameScreen2.lockPlayerY = true;
    }

    /** Placed at y with vertical speed vy, in the air. */
    public void launch(int y, int vy) {
        leaveWire();
        setPosition(y, 1);
        velocity[1] = vy;
    }

    /**
     * currentWire is kept, so the player still knows the wire it last stood on.
     */
    private void leaveWire() {
        if (currentWire != null) {
            currentWire.removeItem(this);
        }
        kind = 1;
        GameScreen2.lockPlayerY = false;
    }

    /** True while its wire has ground under its x. */
    public boolean checkGround() {
        return currentWire != null && currentWire.heightAt(getX()) >= 0;
    }

    /**
     * Lands on the first active wire that it passed while falling: one that ran through its hit
     * box, since a wire springs back up when a sprite leaves it.
     */
    private void land(int lastY) {
        Enumeration sprites = GameScreen2.activeSprites.elements();
        while (sprites.hasMoreElements()) {
            Sprite s = (Sprite)sprites.nextElement();
            if (s instanceof ScrollingTrack && !s.outOfPlay) {
                int ground = ((ScrollingTrack)s).heightAt(getX());
                // The wire must lie between the new y and half a height above the old y: with
                // lastY 300000 and a wire at 350000, 300000 + 100000 reaches it. The first match
                // in activeSprites wins.
                if (ground >= 0 && lastY + HEIGHT / 2 >= ground && getY() <= ground) {
                    attach((ScrollingTrack)s);
                    setY(ground);
                    return;
                }
            }
        }
    }

    /**
     * After a fall, drops onto the first wire ahead with ground for the next few cells, where it
     * lands while the view scrolls on.
     */
    private void dropAhead() {
        int right = GameScreen2.cameraX + GameScreen.screenWidth * GameScreen2.cameraScale[0] - WIDTH;
        // Scans forward one cell at a time, up to one width before the view's right edge.
        for (int x = getX(); x < right; x += ScrollingTrack.cellLength) {
            Enumeration sprites = GameScreen2.activeSprites.elements();
            while (sprites.hasMoreElements()) {
                Sprite s = (Sprite)sprites.nextElement();
                if (s instanceof ScrollingTrack && !s.outOfPlay && hasGround((ScrollingTrack)s, x)) {
                    viewX = x - GameScreen2.cameraX;
                    setX(x);
                    attach((ScrollingTrack)s);
                    // Set after attach, which clears it; launch then takes the player off the
                    // wire's list but keeps currentWire, and landing attaches again and gives back
                    // control.
                    dropState = 1;
                    launch(((ScrollingTrack)s).heightAt(x) + DROP_HEIGHT, 0);
                    return;
                }
            }
        }
        // With no wire ahead, it falls from the view's top edge with no speed.
        launch(GameScreen2.cameraPos[1] + GameScreen.screenHeight * GameScreen2.cameraScale[1], 0);
    }

    private static boolean hasGround(ScrollingTrack track, int x) {
        // The wire needs ground at x and in the four cells after it.
        for (int cell = 0; cell < 5; ++cell) {
            if (track.heightAt(x + cell * ScrollingTrack.cellLength) < 0) {
                return false;
            }
        }
        return true;
    }

    // ─── Items, Powers and Hits ────────────────────────────────────

    public Sprite getItem(int slot) {
        // There is one slot, so slot is ignored.
        return item;
    }

    static void startPower(int group) {
        powerGroup = group;
        powerTimeLeft = POWER_TIME;
    }

    /** An enemy's hit: a life, then two seconds of blinking in which it cannot be hurt. */
    void hurt() {
        // No hit counts while blinking; blinking starts only if the lost life leaves it alive.
        if (alive && blinkTime <= 0) {
            GameScreen2.loseLife();
            if (alive) {
                blinkTime = BLINK_TIME;
            }
        }
    }

    public boolean isDead() {
        return !alive;
    }

    public boolean checksCollisions() {
        return true;
    }

    public static boolean hasPower() {
        return powerTimeLeft > 0;
    }

    public static boolean hasShield() {
        return hasPower() && powerGroup == 4;
    }

    public static boolean isBoosted() {
        return hasPower() && powerGroup == 5;
    }

    public static boolean isSlow() {
        return hasPower() && powerGroup == 6;
    }

    public static boolean canAct() {
        return GameScreen2.player.alive && GameScreen2.player.dropState == 0;
    }

    public static boolean isJumping() {
        return GameScreen2.player.kind == 1;
    }

    public static boolean isDucking() {
        return GameScreen2.player.ducking;
    }

    public static boolean isCharging() {
        // False once the charge is full, even with the key still held.
        return GameScreen2.player.charging && jumpCharge < MAX_CHARGE;
    }

    /** The scroll halts while the player is not alive. */
    public static boolean isBusy() {
        return !GameScreen2.player.alive;
    }
}
