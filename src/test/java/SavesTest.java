import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Language, vibration, scores, difficulty and the unlocked level survive a restart. */
public class SavesTest extends GameDriver {

    @Test
    public void settingsAndProgressSurviveARestart() throws Exception {
        // record stores in files, under a home of this test's own
        File home = Files.createTempDirectory("saves").toFile();
        System.setProperty("user.home", home.getPath());
        start("file");
        toMenu(false);
        atFrame(() -> {
            GameData.scores = new int[] { 900, 500, 20 };
            GameScreen2.maxDifficulty = 2;
            GameScreen2.maxUnlockedLevel = 2;
        });
        // the language and vibration settings write the saves
        openMainItem(3);
        waitFor("the settings", () -> inMenu(4));
        press(DOWN);
        press(FIRE);
        waitFor("vibration", () -> inMenu(6));
        press(DOWN);
        press(FIRE);
        waitFor("the settings", () -> inMenu(4));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the languages", () -> inMenu(7));
        press(DOWN);
        press(FIRE);
        waitFor("the settings", () -> inMenu(4));
        press(SOFT_RIGHT);
        openMainItem(5);
        waitFor("the question", () -> screen.subState == 1);
        press(FIRE);
        waitFor("the end", () -> screen.gameThread == null);

        // a new start, with the statics as a new process has them
        GameData.scores = new int[3];
        GameData.vibrationOn = true;
        GameData.languageIndex = 0;
        GameScreen2.maxDifficulty = 0;
        GameScreen2.maxUnlockedLevel = 1;
        start("file");
        waitFor("the logo", () -> screen.stage == 0 && !screen.initPending);
        assertArrayEquals(new int[] { 900, 500, 20 }, GameData.scores);
        assertFalse(GameData.vibrationOn);
        assertEquals(1, GameData.languageIndex);
        assertEquals(2, GameScreen2.maxDifficulty);
        assertEquals(2, GameScreen2.maxUnlockedLevel);
        assertFalse("no language list", GameData.chooseLanguage);
    }
}
