/**
 * Everything on or over the wires that is not the player: the wire cursors, pole tops, enemies
 * and pickups. The tables hold one row per creature type, filled from the level data.
 */
public final class Creature extends Sprite {

    // ─── Type Tables ───────────────────────────────────────────────

    /** 1 flies and keeps its own height; anything else sits on its wire. */
    public static int[] kinds;
    /** Velocity in world units per millisecond. */
    public static int[] xSpeeds;
    public static int[] ySpeeds;
    /** 0 scenery, 1 enemy, 2 points, 3 life, 4 carried item, 5 boost, 6 slow-down. */
    public static int[] groups;
    public static int[] hitWidths;
    public static int[] hitHeights;
    public static int[] iconIds;
    public static byte[] animCounts;
    public static byte[] animSpeeds;
    public static int[][] frameLists;
    public static long[] frameDurations;

    /** Points for a pickup, and for an enemy knocked out by the shield. */
    static final int PICKUP_POINTS = 10;
    static final int ENEMY_POINTS = 50;

    // ─── Instance State ────────────────────────────────────────────

    public int kind;
    /** Above 0 while an enemy waits, hidden, for the player to come near. */
    public int stunTimer;
    public boolean visible;
    public int bobOffset;
    /** The wire it sits on, or null. */
    protected ScrollingTrack track;
    /** Its height above the wire. */
    protected int height;

    /** Takes the row of type, at x and height above the wire's height there. */
    public void spawn(int type, int x, int height, ScrollingTrack track) {
        // reset comes first; the group becomes state, which onCollide switches on.
        reset();
        kind = kinds[type];
        state = groups[type];
        frames = frameLists[type];
        frameDuration = frameDurations[type];
        bobOffset = 0;
        this.height = height;
        // y starts at the wire's height at x plus height, even for flyers, which then keep their
        // own height.
        setAll(x, track.heightAt(x) + height, 1, hitWidths[type], hitHeights[type], 0, xSpeeds[type], ySpeeds[type], 0);
        // Enemies wait hidden until Sprite.move wakes them.
        stunTimer = state == 1 ? 1 : 0;
        visible = state != 1;
        this.track = null;
        // Flyers, kind 1, join no wire and are moved by Sprite alone.
        if (kind != 1) {
            this.track = track;
            track.addItem(this);
        }
    }

    /** The number of animation frames. */
    public int getFrameCount() {
        return frames.length;
    }

    public void advance(long time, long elapsed) {
        super.advance(time, elapsed);
        if (track != null) {
            // Leaves its wire when out of play or behind the view, where the wire keeps no
            // heights.
            if (outOfPlay || getX() < GameScreen2.cameraPos[0]) {
                leaveWire();
            } else {
                // Set after super.advance, so the wire's height overrides any vertical speed of a
                // wire sitter.
                setY(track.heightAt(getX()) + height);
            }
        }
    }

    private void leaveWire() {
        if (track != null) {
            track.removeItem(this);
            track = null;
        }
    }

    /** Leaves play and its wire. */
    private void take() {
        leaveWire();
        removeSelf();
    }

    public boolean isCollidable() {
        // Hidden enemies cannot be hit.
        return visible && super.isCollidable();
    }

    /** Only the player tests collisions, so other is the player. */
    public void onCollide(Sprite other) {
        Avatar player = (Avatar)other;
        switch (state) {
            case 1:
                // Without the shield the enemy stays in play; hurt ignores repeated hits while the
                // player blinks.
                if (Avatar.hasShield()) {
                    GameScreen2.addScore(ENEMY_POINTS);
                    take();
                } else {
                    player.hurt();
                }
                return;
            case 2:
                GameScreen2.addScore(PICKUP_POINTS);
                break;
            case 3:
                GameScreen2.addLife();
                break;
            case 4:
                // The new item replaces any carried one; take removes it from play, but it stays
                // the player's item.
                player.item = this;
                break;
            case 5:
            case 6:
                // Groups 5 and 6 are power groups, so state is passed on as it is.
                Avatar.startPower(state);
                break;
            default:
                // Scenery, group 0, and unknown groups stay in play.
                return;
        }
        take();
    }
}
