/*
 * Starts once with sound on. Two helpers enter a settings entry from the main menu and pick a
 * choice before returning to it. The tests share the running game, so each one restores what it
 * changed: sound and vibration end on On, and the language test switches back to English.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings: sound, vibration and language. */
public class SettingsTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startToMenu(true);
    }

    /** From the main menu, opens settings entry index and waits for its list. */
    private static void openSetting(int index, int mode) {
        openMainItem(3);
        waitFor("the settings", () -> inMenu(4));
        // index counts DOWN presses from the first settings entry: 0 is sound, 1 is vibration and
        // 2 is language. mode is the list that entry must open.
        for (int i = 0; i < index; ++i) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("setting " + index, () -> inMenu(mode));
    }

    /** Chooses entry index of a setting and goes back to the main menu. */
    private static void chooseSetting(int index) {
        choose(index);
        waitFor("the settings", () -> inMenu(4));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
    }

    @Test
    public void soundOffStopsTheMusicAndOnStartsIt() {
        assertEquals(130, GameScreen.currentMusic);
        openSetting(0, 5);
        assertArrayEquals(new String[] { "On", "Off" }, ListView.items);
        assertEquals(0, ListView.selectedIndex);
        chooseSetting(1);
        assertFalse(GameData.soundOn);
        assertEquals(-1, GameScreen.currentMusic);
        assertNull(GameScreen.musicPlayer);
        openSetting(0, 5);
        assertEquals(1, ListView.selectedIndex);
        chooseSetting(0);
        assertTrue(GameData.soundOn);
        assertEquals(130, GameScreen.currentMusic);
        assertNotNull(GameScreen.musicPlayer);
    }

    @Test
    public void vibrationOnVibratesForASecond() {
        openSetting(1, 6);
        chooseSetting(1);
        assertFalse(GameData.vibrationOn);
        // Cleared after vibration is switched off, so the first recorded vibration is the 1000 ms
        // one that switching it on triggers.
        vibrations.removeAllElements();
        openSetting(1, 6);
        chooseSetting(0);
        assertTrue(GameData.vibrationOn);
        assertEquals(Integer.valueOf(1000), vibrations.firstElement());
    }

    @Test
    public void languageSwitchesTheTextsAtOnceAndIsSaved() {
        // The history count must come back unchanged, so choosing a language does not stack extra
        // screens.
        int screens = GameScreen.historyCount;
        openSetting(2, 7);
        assertArrayEquals(GameData.languageNames, ListView.items);
        press(DOWN);
        press(FIRE);
        waitFor("the settings", () -> inMenu(4));
        assertEquals("the screens stacked", screens, GameScreen.historyCount);
        assertEquals("Ng\u00f4n ng\u1eef", ListView.items[2]);
        assertEquals("Ch\u01a1i", GameScreen.mainMenuItems[0]);
        // Resetting the field before loadSaves shows that the saved record, not the live value,
        // holds language 1.
        GameData.languageIndex = 0;
        assertTrue(GameUtils.loadSaves());
        assertEquals("the saved language", 1, GameData.languageIndex);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
        assertEquals("Ch\u01a1i", ListView.items[0]);
        // back to English for the other tests
        openSetting(2, 7);
        chooseSetting(0);
        assertEquals("Play", GameScreen.mainMenuItems[0]);
    }
}
