/*
 * Gives the landed player one life and a score of 500, then spawns an enemy on it to lose the
 * game. It checks the death hop, the halted scroll, and the high-score banner at its resting y. It
 * also checks that leaving for the menu stores 500 as the best score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Losing the last life: the hop and fall, the result banner, and the score in the table. */
public class LoseTest extends GameDriver {

    @Test
    public void lastLifeLostShowsTheBannerAndRecordsTheScore() {
        startToMenu(false);
        play(1, 1);
        Avatar player = waitForLanding();
        atFrame(() -> {
            GameScreen2.lives = 1;
            GameScreen2.score = 500;
            GameScreen2.spawnCreature(1, player.getX(), 0, player.currentWire);
        });
        waitFor("death", () -> !player.alive);
        // The camera is read after death, so the later check shows the scroll stayed put from then
        // on.
        int camera = GameScreen2.cameraX;
        waitFor("the hop", () -> player.velocity[1] > 0);
        waitFor("the banner", () -> playing(3), 5000);
        assertEquals("the scroll halted", camera, GameScreen2.cameraX);
        assertEquals("a beaten record", "High score 500", GameScreen2.statusText);
        waitFor("the banner comes to rest", () -> !GameScreen2.isFalling);
        assertEquals(10, GameScreen2.yPos);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> inMenu(0));
        assertEquals(500, GameData.scores[0]);
    }
}
