/*
 * Pauses a running level with the right soft key and checks that the scroll holds still for 200
 * ms. It resumes with the same key until the camera moves on, then pauses again and leaves for the
 * main menu with the left soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game pause: back resumes, confirm leaves for the menu. */
public class PauseTest extends GameDriver {

    @Test
    public void pauseResumesOrReturnsToMenu() {
        startToMenu(false);
        play(1, 1);
        waitForLanding();
        press(SOFT_RIGHT);
        waitFor("the pause", () -> screen.subState == 1);
        assertEquals("Paused", ListView.textLines[0]);
        int camera = GameScreen2.cameraX;
        sleep(200);
        assertEquals("the scroll stops", camera, GameScreen2.cameraX);
        press(SOFT_RIGHT);
        waitFor("play again", () -> screen.subState == 0 && GameScreen2.cameraX > camera);
        press(SOFT_RIGHT);
        waitFor("the pause", () -> screen.subState == 1);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> inMenu(0));
    }
}
