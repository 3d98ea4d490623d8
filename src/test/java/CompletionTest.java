import static org.junit.Assert.*;

import org.junit.Test;

/** Completing levels: the next one opens; after level 2 the ending, then on or back. */
public class CompletionTest extends GameDriver {

    /** Plays on at four times the speed, with lives to spare. */
    private static void hurry() {
        atFrame(() -> {
            // speedScale 400 plays four times as fast, and 100 lives keep the run from ending.
            GameScreen2.speedScale = 400;
            GameScreen2.lives = 100;
        });
    }

    private static void runLevels() {
        hurry();
        waitFor("level 2", () -> GameScreen2.currentLevel == 2 && playing(1), 30000);
        assertEquals(2, GameScreen2.maxUnlockedLevel);
        assertTrue(GameData.levelUnlocked[2]);
        waitFor("the ending", () -> playing(4), 30000);
        // The ending's first score line shows this run's score.
        assertTrue(GameScreen2.scoreLines[0].startsWith("Score " + GameScreen2.score));
        assertNotNull(GameData.images[100]);
    }

    @Test
    public void levelsLeadToTheEndingWhichGoesOnOrBack() {
        startToMenu(false);
        play(1, 1);
        runLevels();
        int first = GameScreen2.score;
        // Fire on the ending plays on from level 1 at the next difficulty.
        press(FIRE);
        waitFor("level 1 again", () -> GameScreen2.currentLevel == 1 && playing(1));
        assertEquals("the next difficulty", 2, GameScreen2.maxDifficulty);
        runLevels();
        int score = GameScreen2.score;
        // The right soft key returns to the menu without raising the difficulty again.
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
        assertEquals(2, GameScreen2.maxDifficulty);
        // both rounds are recorded: the table keeps the better
        assertEquals(Math.max(first, score), GameData.scores[0]);
    }
}
