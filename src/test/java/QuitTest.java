/*
 * Opens the quit entry twice. The first time it backs out to the menu; the second time it confirms
 * with FIRE and checks that the frame thread ends and the MIDlet is marked destroyed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Quit asks first; back returns to the menu and confirming ends the MIDlet. */
public class QuitTest extends GameDriver {

    @Test
    public void quitAsksThenEndsTheMidlet() throws Exception {
        startToMenu(false);
        openMainItem(5);
        waitFor("the question", () -> screen.subState == 1);
        assertEquals("Quit?", ListView.textLines[0]);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
        openMainItem(5);
        waitFor("the question", () -> screen.subState == 1);
        Thread loop = screen.gameThread;
        press(FIRE);
        loop.join(5000);
        assertFalse("the frame loop ended", loop.isAlive());
        assertNull(screen.gameThread);
        // The MIDlet's private destroyed field is read through reflection as the sign that
        // notifyDestroyed ran.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue("notifyDestroyed was called", destroyed.getBoolean(GameScreen.app));
    }
}
