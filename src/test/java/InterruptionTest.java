/*
 * Drives the game to its menu with sound on, then hides it through hideNotify. It checks the pause
 * flag, the stopped music and the drawn pause screen, and then checks that FIRE brings back both
 * the game and the menu music.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The host hides the game: it pauses with the pause text and its music stops; FIRE resumes. */
public class InterruptionTest extends GameDriver {

    @Test
    public void hidingPausesAndStopsMusicFireResumes() {
        startToMenu(true);
        atFrame(() -> screen.hideNotify());
        assertTrue(screen.paused);
        assertNull("the music stopped", GameScreen.musicPlayer);
        int[] pixels = render();
        assertEquals("a black pause screen", 0, pixel(pixels, 5, 5));
        // Any white pixel along the middle row counts as the pause text, so the loop only ORs the
        // matches together.
        boolean text = false;
        for (int x = 0; x < GameScreen.screenWidth; ++x) {
            text |= pixel(pixels, x, GameScreen.centerY) == 0xffffff;
        }
        assertTrue("the pause text", text);
        press(FIRE);
        waitFor("the game again", () -> !screen.paused);
        assertEquals(130, GameScreen.currentMusic);
        assertNotNull("the music plays again", GameScreen.musicPlayer);
        waitFor("the main menu", () -> inMenu(0) && GameScreen.activeScreen == 6);
    }
}
