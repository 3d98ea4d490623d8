import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

/**
 * Starts the MIDlet in MicroEmulator without a window, as the host starts it, and plays it with
 * key presses. The game keeps its state in statics, so each test class runs in a JVM of its own.
 */
public final class GameDriver {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameScreen2 screen;

    /** Starts the MIDlet and waits for the main menu, answering the language and sound prompts. */
    static GameScreen2 startToMenu(boolean sound) {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "FilaoFriedChicken" });
        screen = (GameScreen2)GameScreen.instance;
        waitFor("the logo", () -> screen.currentScene == 1 && screen.stage == 0 && !screen.initPending);
        press(FIRE);
        waitFor("the second splash", () -> screen.stage == 1);
        press(FIRE);
        if (GameData.hasSave) {
            waitFor("the language list", () -> screen.stage == 2);
            press(SOFT_LEFT);
        }
        waitFor("the sound prompt", () -> screen.stage == 3);
        press(sound ? FIRE : SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
        return screen;
    }

    static boolean inMenu(int mode) {
        return screen.currentScene == 2 && screen.sceneBusy == 0 && !screen.initPending && screen.subState == 0 && GameScreen.menuMode == mode;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 10000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (GameScreen.hasError) {
                fail("the game failed: " + GameScreen.errorMessage);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /** Presses and releases a key, each held for a few frames. */
    static void press(int key) {
        hold(key, 60);
    }

    static void hold(int key, int millis) {
        screen.keyPressed(key);
        sleep(millis);
        screen.keyReleased(key);
        sleep(60);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
