/*
 * Starts the game once with sound off for the whole class. It then opens main menu entries by
 * index and checks each one's list or text before going back with the right soft key. All tests
 * share one running game, so each one ends on the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's entries: each opens and returns to the menu. Sound is off here. */
public class MenuTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startToMenu(false);
        assertEquals("no music with sound off", -1, GameScreen.currentMusic);
        assertNull(GameScreen.musicPlayer);
    }

    @Test
    public void playListsDifficultiesThenLevelsWithLockedOnesGreyed() {
        // With the highest difficulty set to 1, the split index is 1 and DOWN cannot move the
        // selection from Normal to Hard.
        atFrame(() -> GameScreen2.maxDifficulty = 1);
        openMainItem(0);
        waitFor("the difficulty list", () -> inMenu(1));
        assertArrayEquals(new String[] { "Tutorial", "Normal", "Hard" }, ListView.items);
        // entries past the difficulty reached are drawn grey and cannot be chosen
        assertEquals(1, ListView.splitIndex);
        assertEquals(1, ListView.selectedIndex);
        press(DOWN);
        assertEquals(1, ListView.selectedIndex);
        press(FIRE);
        waitFor("the level list", () -> inMenu(2));
        // The level list leaves index 0 empty, so level 1 sits at index 1. Its split index follows
        // the highest unlocked level.
        assertNull(ListView.items[0]);
        assertEquals("Level 1", ListView.items[1]);
        assertEquals(GameScreen2.maxUnlockedLevel, ListView.splitIndex);
        assertEquals(1, ListView.selectedIndex);
        press(DOWN);
        assertEquals("level 2 is locked", 1, ListView.selectedIndex);
        press(SOFT_RIGHT);
        waitFor("the difficulty list", () -> inMenu(1));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
    }

    @Test
    public void selectingAnEntryAboveTheScrolledMenuShowsItAtTheTop() {
        waitFor("the main menu", () -> inMenu(0) && ListView.selectedIndex == 0);
        // Five DOWN presses scroll the list, which shows as a negative offset. Selecting entry 0
        // directly must then reset the offset to 0.
        for (int i = 0; i < 5; ++i) {
            press(DOWN);
        }
        waitFor("the menu scrolled down", () -> ListView.listScrollOffset < 0);
        atFrame(() -> ListView.setSelectedIndex(0));
        assertEquals(0, ListView.listScrollOffset);
    }

    @Test
    public void instructionsFitTheScreenScrollAndBackReturns() {
        openMainItem(1);
        waitFor("the instructions", () -> screen.subState == 2);
        assertTrue(ListView.textLines.length > 5);
        assertTrue(ListView.textLines[0].startsWith("Run along the wires"));
        // Each wrapped line is measured in the screen's own font and must be narrower than the
        // screen.
        for (int i = 0; i < ListView.textLines.length; ++i) {
            assertTrue("line " + i + " fits the screen in the font that draws it",
                    GameScreen.font.stringWidth(ListView.textLines[i]) < GameScreen.screenWidth);
        }
        int top = ListView.textScrollOffset;
        press(DOWN);
        assertTrue("scrolled down", ListView.textScrollOffset < top);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
    }

    @Test
    public void highScoresListTheThreeBest() {
        // The scores are set before the entry opens, so the list is built from these three values.
        GameData.scores = new int[] { 300, 200, 100 };
        openMainItem(2);
        waitFor("the high scores", () -> inMenu(3));
        assertArrayEquals(new String[] { "300 pts", "200 pts", "100 pts" }, ListView.items);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
    }

    @Test
    public void aboutShowsTheVersionAndBackReturns() {
        openMainItem(4);
        waitFor("the about text", () -> screen.currentScene == 5 && screen.sceneBusy == 0);
        assertEquals("Version", ListView.textLines[0]);
        assertEquals("v01.03.08", ListView.textLines[1]);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
    }
}
