import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet in MicroEmulator without a window, as the host starts it, and plays it with
 * key presses. The game keeps its state in statics, so each test class runs in a JVM of its own.
 */
public class GameDriver {

    /**
     * Key codes as the emulated phone reports them: the arrows, fire and the two soft keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameScreen2 screen;

    /** The lengths of the vibrations the game asked the phone for. */
    static final Vector vibrations = new Vector();

    /** Starts the MIDlet in MicroEmulator with its record stores in memory. */
    static GameScreen2 start() {
        return start("memory");
    }

    static GameScreen2 start(String rms) {
        GameScreen old = GameScreen.instance;
        // Starting is detected by GameScreen.instance changing from what it was before.
        org.microemu.app.Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "FilaoFriedChicken" });
        screen = (GameScreen2)GameScreen.instance;
        if (screen == old) {
            fail("the MIDlet did not start");
        }
        // The host's device, recording vibrations.
        final Device device = DeviceFactory.getDevice();
        // Every call is passed on to the host's device; vibrate calls are also recorded.
        DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, (proxy, method, args) -> {
            if (method.getName().equals("vibrate")) {
                vibrations.addElement(args[0]);
            }
            return method.invoke(device, args);
        }));
        return screen;
    }

    /** Starts the MIDlet and waits for the main menu, answering the language and sound prompts. */
    static GameScreen2 startToMenu(boolean sound) {
        start();
        return toMenu(sound);
    }

    static GameScreen2 toMenu(boolean sound) {
        // Waits until the set-up of the logo scene is done before pressing.
        waitFor("the logo", () -> screen.currentScene == 1 && screen.stage == 0 && !screen.initPending);
        press(FIRE);
        waitFor("the second splash", () -> screen.stage == 1);
        press(FIRE);
        // The language list appears only while chooseLanguage is set; the left soft key answers
        // it.
        if (GameData.chooseLanguage) {
            waitFor("the language list", () -> screen.stage == 2);
            press(SOFT_LEFT);
        }
        waitFor("the sound prompt", () -> screen.stage == 3);
        // Fire turns sound on; the right soft key leaves it off.
        press(sound ? FIRE : SOFT_RIGHT);
        waitFor("the main menu", () -> inMenu(0));
        return screen;
    }

    /** From the main menu, opens entry index. */
    static void openMainItem(int index) {
        // The count of DOWN presses assumes the selection starts at entry 0.
        waitFor("the main menu", () -> inMenu(0) && ListView.selectedIndex == 0);
        for (int i = 0; i < index; ++i) {
            press(DOWN);
        }
        waitFor("entry " + index, () -> ListView.selectedIndex == index);
        press(FIRE);
    }

    /** Moves the list's selection to entry index and chooses it. */
    static void choose(int index) {
        while (ListView.selectedIndex != index) {
            press(index > ListView.selectedIndex ? DOWN : UP);
        }
        press(FIRE);
    }

    /** From the main menu, starts level (0 the tutorial) at difficulty (0 for the tutorial). */
    static void play(int difficulty, int level) {
        atFrame(() -> {
            // Raises the unlocks first so the lists offer the difficulty and level; they never go
            // down.
            GameScreen2.maxDifficulty = (byte)Math.max(GameScreen2.maxDifficulty, difficulty);
            GameScreen2.maxUnlockedLevel = (byte)Math.max(GameScreen2.maxUnlockedLevel, level);
        });
        openMainItem(0);
        waitFor("the difficulty list", () -> inMenu(1));
        choose(difficulty);
        if (level > 0) {
            waitFor("the level list", () -> inMenu(2));
            choose(level);
        }
        waitFor("the level's title", () -> playing(1));
    }

    /** The play scene in state (1 title, 2 play, 3 result banner, 4 ending). */
    static boolean playing(int state) {
        // True only once the scene's set-up is done and the phase's entry has run.
        return screen.currentScene == 3 && screen.sceneBusy == 0 && !screen.initPending && GameScreen2.playPhase == state && !GameScreen2.playPhaseEntered;
    }

    /** Waits for play until the player has landed on a wire and the view scrolls. */
    static Avatar waitForLanding() {
        waitFor("play", () -> playing(2), 5000);
        waitFor("the landing", () -> GameScreen2.gameStarted && GameScreen2.player.kind == 0 && GameScreen2.player.dropState == 0, 5000);
        return GameScreen2.player;
    }

    static boolean inMenu(int mode) {
        return screen.currentScene == 2 && screen.sceneBusy == 0 && !screen.initPending && screen.subState == 0 && GameScreen.menuMode == mode;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 10000);
    }

    /** Reads the condition between two frames, so that it never sees a half-done frame. */
    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 5 ms and fails at once on a game error, or after millis.
        while (!betweenFrames(condition)) {
            if (GameScreen.hasError) {
                fail("the game failed: " + GameScreen.errorMessage);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    static boolean betweenFrames(BooleanSupplier condition) {
        // The frame loop runs each frame holding the screen's lock, so holding it here waits for
        // the frame to end.
        synchronized (screen) {
            return condition.getAsBoolean();
        }
    }

    /** Runs r between two frames. */
    static void atFrame(Runnable r) {
        synchronized (screen) {
            r.run();
        }
    }

    /** Paints the screen into an image, between two frames, and returns its pixels. */
    static int[] render() {
        Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        Graphics g = image.getGraphics();
        atFrame(() -> screen.paint(g));
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    static int pixel(int[] pixels, int x, int y) {
        // Alpha is masked off, giving 0xRRGGBB.
        return pixels[y * GameScreen.screenWidth + x] & 0xffffff;
    }

    /** Presses and releases a key, each held for a few frames. */
    static void press(int key) {
        hold(key, 60);
    }

    /**
     * The key is held for millis, released between frames, then 60 ms pass before the next key.
     */
    static void hold(int key, int millis) {
        keyDown(key);
        sleep(millis);
        atFrame(() -> screen.keyReleased(key));
        sleep(60);
    }

    /**
     * Presses arrive just before a frame begins: the frame loop clears presses after each frame,
     * outside the lock, so a press made between a frame's end and that clear goes unread.
     */
    static void keyDown(int key) {
        synchronized (screen) {
            // the game thread, once past the clear, waits for the lock to run the next frame
            Thread game = screen.gameThread;
            long end = System.currentTimeMillis() + 500;
            // Waits at most 500 ms for the game thread to block on this lock; with no thread, or
            // after the wait, the press is made anyway.
            while (game != null && game.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            screen.keyPressed(key);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than cutting a wait short.
            throw new RuntimeException(e);
        }
    }
}
