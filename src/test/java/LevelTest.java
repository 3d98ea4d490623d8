/*
 * Plays level 1 of difficulty 1 and takes one avatar through a whole level in order. The steps are
 * the drop and scroll, the sag of a wire under an item, a charged jump, ducking and moving, each
 * pickup spawned at the player, an enemy hit with and without a shield, and a fall through a gap.
 * Each step waits on state shared with the running game, so later checks rely on the lives, score
 * and position that earlier steps leave behind.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** A level: title, drop, scroll, the controls, the pickups, an enemy, a gap and the HUD. */
public class LevelTest extends GameDriver {

    /**
     * HUD colours of a filled and an empty life icon, sampled in column 28.
     */
    static final int LIFE = 0xe62828;
    static final int NO_LIFE = 0x5a2828;

    /**
     * Spawns a creature of the given type at the player's x and y 0, on the player's current wire,
     * through atFrame.
     */
    private static void spawnAtPlayer(int type) {
        atFrame(() -> GameScreen2.spawnCreature(type, GameScreen2.player.getX(), 0, GameScreen2.player.currentWire));
    }

    @Test
    public void playingALevel() {
        startToMenu(false);
        play(1, 1);
        assertEquals("The wires of the town", GameScreen2.messageLines[0]);
        waitFor("play", () -> playing(2));
        Avatar player = GameScreen2.player;
        assertEquals("it drops onto a wire", 1, player.kind);
        waitForLanding();
        int camera = GameScreen2.cameraX;
        waitFor("the scroll", () -> GameScreen2.cameraX > camera + 100000);

        // between the pole the view has passed and the next, a wire sags under an item from that
        // pole on, not from the wire's start
        ScrollingTrack wire = player.currentWire;
        // sag[0] is the drop measured at the camera x. sag[1] is the drop expected from a straight
        // line that rises from zero at the passed pole to the full peak under the item.
        long[] sag = new long[2];
        waitFor("a pole passed", () -> {
            // Holds the screen's lock for the whole measurement, because it swaps the wire's live
            // item list and restores it before returning.
            synchronized (screen) {
                int pole = wire.eventPositions[wire.markerIndex];
                int item = wire.eventPositions[wire.scanIndex] - ScrollingTrack.cellLength;
                int x = GameScreen2.cameraX;
                // Measures only when the last marker has event type 22, lies behind the camera,
                // and the next item lies ahead of it; otherwise it polls again.
                if (wire.eventTypes[wire.markerIndex] != 22 || pole >= x || item <= x) {
                    return false;
                }
                // Heights are taken first with an empty item list, giving the flat wire, and then
                // with a single probe creature at the item's x, so each difference is the sag the
                // probe alone causes.
                Vector items = wire.items;
                wire.items = new Vector();
                int flat = wire.heightAt(x);
                int flatUnder = wire.heightAt(item);
                Creature probe = new Creature();
                probe.setX(item);
                wire.items.addElement(probe);
                int peak = flatUnder - wire.heightAt(item);
                sag[0] = flat - wire.heightAt(x);
                // For example, with the pole at 1000, the item at 3000, the camera at 2000 and a
                // peak of 40, the expected sag is 40 * 1000 / 2000 = 20. The long cast keeps the
                // product from overflowing an int.
                sag[1] = (long)peak * (x - pole) / (item - pole);
                wire.items = items;
                return peak > 0;
            }
        }, 5000);
        assertEquals(sag[1], sag[0]);

        // UP charges, the HUD bar grows, and letting go jumps
        keyDown(UP);
        waitFor("a charge", () -> Avatar.jumpCharge > 200);
        assertTrue(Avatar.isCharging());
        assertEquals("the charge bar", 0xa8fc00, pixel(render(), 15, 96));
        atFrame(() -> screen.keyReleased(UP));
        waitFor("the jump", () -> player.kind == 1 && player.velocity[1] > 0);
        assertEquals(0, Avatar.jumpCharge);
        waitFor("the landing", () -> player.kind == 0);

        keyDown(DOWN);
        waitFor("ducking", Avatar::isDucking);
        assertEquals(Avatar.DUCK_HEIGHT, player.size[1]);
        atFrame(() -> screen.keyReleased(DOWN));
        waitFor("standing", () -> !Avatar.isDucking());
        // Positions are taken relative to the camera because the view keeps scrolling while the
        // keys are held.
        int left = player.getX() - GameScreen2.cameraX;
        hold(RIGHT, 200);
        assertTrue("moved right", player.getX() - GameScreen2.cameraX > left);
        hold(LEFT, 300);
        assertTrue("moved left", player.getX() - GameScreen2.cameraX < left);

        // pickups
        int score = GameScreen2.score;
        spawnAtPlayer(3);
        waitFor("points", () -> GameScreen2.score == score + Creature.PICKUP_POINTS);
        int lives = GameScreen2.lives;
        spawnAtPlayer(4);
        waitFor("a life", () -> GameScreen2.lives == lives + 1);
        int[] hud = render();
        for (int i = 0; i < 5; ++i) {
            // Life icons are 9 pixels apart from y 9 down. After the life pickup, the first lives
            // + 1 icons are red and the rest are dark.
            assertEquals("life icon " + i, i < lives + 1 ? LIFE : NO_LIFE, pixel(hud, 28, 9 + 9 * i));
        }
        assertEquals("the empty item slot", 0x505050, pixel(hud, 23, 78));

        // an enemy costs a life, then the player blinks
        spawnAtPlayer(1);
        waitFor("the hit", () -> GameScreen2.lives == lives);
        waitFor("blinking", () -> !player.visible);
        waitFor("blinking ends", () -> player.visible, 3000);

        spawnAtPlayer(5);
        waitFor("the item", () -> player.getItem(-1) != null);
        assertNotEquals("the slot shows the item", 0x505050, pixel(render(), 23, 78));
        press(FIRE);
        waitFor("the shield", Avatar::hasShield);
        assertNull(player.getItem(-1));
        assertEquals("the power icon", 0x00c8ff, pixel(render(), GameScreen.screenWidth - 8, GameScreen.screenHeight - 20));
        int shielded = GameScreen2.lives;
        spawnAtPlayer(1);
        // A shielded hit must not cost a life, so the test waits for the enemy points on top of
        // the earlier pickup points instead.
        waitFor("the crow knocked out", () -> GameScreen2.score >= score + Creature.PICKUP_POINTS + Creature.ENEMY_POINTS);
        assertEquals(shielded, GameScreen2.lives);

        spawnAtPlayer(6);
        waitFor("the boost", Avatar::isBoosted);
        assertEquals(Avatar.runFrames, player.frames);
        spawnAtPlayer(7);
        waitFor("the slow-down", Avatar::isSlow);

        // both wires break at columns 23 to 25: a fall, a life, and a new drop further on
        atFrame(() -> GameScreen2.lives = 5);
        int[] before = new int[1];
        // Keeps recording the lives until dropState leaves 0, so before[0] holds the count from
        // the last check before the fall.
        waitFor("the fall", () -> {
            synchronized (screen) {
                if (player.dropState == 0) {
                    before[0] = GameScreen2.lives;
                    return false;
                }
                return true;
            }
        }, 15000);
        assertEquals(before[0] - 1, GameScreen2.lives);
        int fell = player.getX();
        waitFor("back on a wire", () -> player.kind == 0 && player.dropState == 0);
        assertTrue(player.getX() > fell);
        assertTrue(player.checkGround());
    }
}
