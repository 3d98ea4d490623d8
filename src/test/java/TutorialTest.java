/*
 * Starts once with sound off. One test checks that the level tables loaded. Another plays the
 * tutorial through its scripted jump, duck, item, move and shield until it returns to the menu and
 * opens Normal. The last one skips the tutorial by holding the left soft key.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tutorial: messages and scripted keys; lives never run out; it opens the next difficulty. */
public class TutorialTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startToMenu(false);
    }

    @Test
    public void levelDataLoadsWhole() {
        // a read failure is silent and leaves the later tables empty; the level data comes last
        assertNotNull(GameScreen2.dataInts);
        // These checks reach from the first table to the last, so a read that stopped early fails
        // here.
        assertEquals(3, GameScreen2.levelCount);
        assertTrue(Creature.kinds.length >= 23);
        assertTrue(Creature.frameLists[22].length >= 2);
        for (int i = 0; i < GameScreen2.spriteDefs.length; ++i) {
            assertTrue(GameScreen2.spriteDefs[i] instanceof ScrollingTrack);
        }
    }

    @Test
    public void scriptedTutorialRunsToTheEndAndOpensNormal() {
        assertEquals(0, GameScreen2.maxDifficulty);
        play(0, 0);
        assertEquals("Learn to run the wires", GameScreen2.messageLines[0]);
        Avatar player = waitForLanding();
        waitFor("the first message", () -> GameScreen2.activeMsgIndex == 39, 8000);
        waitFor("a scripted jump", () -> player.kind == 1 && player.velocity[1] > 0, 8000);
        waitFor("a scripted duck", Avatar::isDucking, 8000);
        waitFor("the carried item", () -> player.getItem(-1) != null, 8000);
        waitFor("a scripted move", () -> GameScreen2.keyHeld[8], 8000);
        waitFor("the shield from the item", () -> Avatar.hasShield(), 12000);
        // lives cannot run out in the tutorial
        atFrame(() -> {
            // Six losses in a single frame; the player must still be alive afterwards.
            for (int i = 0; i < 6; ++i) {
                GameScreen2.loseLife();
            }
        });
        assertTrue(player.alive);
        waitFor("the menu at the end", () -> inMenu(0), 30000);
        assertEquals("Normal opens", 1, GameScreen2.maxDifficulty);
        assertTrue(GameData.difficultyEnabled[1]);
    }

    @Test
    public void holdingTheLeftSoftKeySkipsIt() {
        play(0, 0);
        waitForLanding();
        keyDown(SOFT_LEFT);
        // Scene 2 must appear within 3 s while the key is still held. Releasing the key then lets
        // the game settle on the main menu.
        waitFor("the menu", () -> screen.currentScene == 2, 3000);
        atFrame(() -> screen.keyReleased(SOFT_LEFT));
        waitFor("the main menu", () -> inMenu(0));
    }
}
