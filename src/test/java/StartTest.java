import static org.junit.Assert.*;

import org.junit.Test;

/** A first start: the splashes, the language list, the sound prompt, the main menu and its music. */
public class StartTest extends GameDriver {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsMenuWithMusic() {
        assertNull("no device locale here", System.getProperty("microedition.locale"));
        start();
        waitFor("the logo", () -> screen.stage == 0 && !screen.initPending);
        long logo = System.currentTimeMillis();
        assertNotNull("the logo is loaded", GameData.images[125]);
        // the logo goes by itself after 3 s; the second splash on a key
        waitFor("the second splash", () -> screen.stage == 1);
        assertTrue(System.currentTimeMillis() - logo > 2500);
        assertNotNull(GameData.images[42]);
        press(FIRE);
        waitFor("the language list", () -> screen.stage == 2);
        assertArrayEquals(GameData.languageNames, ListView.items);
        press(DOWN);
        press(SOFT_LEFT);
        waitFor("the sound prompt", () -> screen.stage == 3);
        assertEquals(1, GameData.languageIndex);
        assertFalse(GameData.chooseLanguage);
        assertEquals("\u00c2m thanh", ListView.textLines[0]);
        press(FIRE);
        waitFor("the main menu", () -> inMenu(0));
        assertTrue(GameData.soundOn);
        assertEquals("Ch\u01a1i", GameScreen.mainMenuItems[0]);
        assertEquals(6, ListView.items.length);
        assertEquals(130, GameScreen.currentMusic);
        assertNotNull(GameScreen.musicPlayer);
        assertTrue(GameScreen.loopMusic);
    }
}
