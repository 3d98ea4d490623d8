/*
 * Loads the current language's texts, reference-counts the image cache, plays sounds, vibrates and
 * stores scores and settings. GameData.images is shared: slots 0 to 126 hold Images loaded by
 * retainImage, and higher ids hold Players that loadSound creates. playMusic finds only what
 * loadSound put in the slot, and drawing finds only images that are retained. GameScreen's music
 * fields are kept in step by playMusic, stopMusic and unloadSound. loadSaves and saveSaves read
 * and write one record in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Texts, images, sound, saves and drawing helpers.
 */
public final class GameUtils {

    /**
     * The lines of the loaded language file, indexed by text id; read lazily by getText.
     */
    private static String[] texts;
    /**
     * Starts at -1, which matches no index of localeCodes, so the first getText always reads a
     * file.
     */
    private static int textLanguage = -1;
    private static final int[] retainCounts = new int[127];

    // ─── Texts ─────────────────────────────────────────────────────

    /** The string id in the current language; the language file is read again after a change. */
    public static String getText(int id) {
        if (textLanguage != GameData.languageIndex) {
            texts = readLines(new StringBuffer().append('/').append(GameData.localeCodes[GameData.languageIndex]).append(".txt").toString());
            textLanguage = GameData.languageIndex;
        }
        // Ids outside the file give an empty string; if the file could not be read, texts is empty
        // and every id gives "".
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    /**
     * Reads the whole resource a byte at a time, decodes it as UTF-8 and splits it at each '\n',
     * so a '\r' before a newline stays in its line.
     */
    private static String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            // A missing resource gives null here, and the read below then throws; the catch leaves
            // the lines gathered so far, which is none.
            InputStream in = GameData.class.getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) != -1) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            // The text after the last newline is always added, so a file ending in '\n' yields a
            // final empty line.
            lines.addElement(text.substring(start));
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // ─── Images ────────────────────────────────────────────────────

    /** Ids above 127 stand for id - 132 in the cache. */
    private static int slot(int id) {
        // For example, 250 gives 118, while 130 gives -2, which image and the retain and release
        // methods reject.
        return id > 127 ? id - 132 : id;
    }

    private static Image image(int id) {
        id = slot(id);
        return id >= 0 && id < 127 ? (Image)GameData.images[id] : null;
    }

    /** Counted: the first retain loads the image. */
    public static void retainImage(int id) {
        id = slot(id);
        if (id < 0 || id >= 127) {
            return;
        }
        // A count of 0 loads the image. A slot left null by a failed load is tried again on a
        // later retain, though the count still rises.
        if (retainCounts[id]++ == 0 || GameData.images[id] == null) {
            try {
                GameData.images[id] = Image.createImage(GameData.resourceNames[id]);
            } catch (Exception e) {
            }
        }
    }

    /** Counted: the last release drops the image; a release below zero does nothing. */
    public static void releaseImage(int id) {
        id = slot(id);
        // The zero check keeps a surplus release from taking the count below zero.
        if (id < 0 || id >= 127 || retainCounts[id] == 0) {
            return;
        }
        // Two retains followed by one release keep the image; the second release drops it.
        if (--retainCounts[id] == 0) {
            GameData.images[id] = null;
        }
    }

    public static void releaseAllImages() {
        // Counts go back to zero, so the next retain of any id loads its image again.
        for (int id = 0; id < 127; ++id) {
            retainCounts[id] = 0;
            GameData.images[id] = null;
        }
    }

    public static int getImageWidth(int id) {
        Image img = image(id);
        return img == null ? 0 : img.getWidth();
    }

    public static int getImageHeight(int id) {
        Image img = image(id);
        return img == null ? 0 : img.getHeight();
    }

    public static void drawImage(Graphics g, int id, int x, int y) {
        Image img = image(id);
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawImageRegion(Graphics g, int id, int x, int y, int srcX, int srcY, int width, int height, int transform) {
        Image img = image(id);
        if (img != null) {
            g.drawRegion(img, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ─── Text drawing ──────────────────────────────────────────────

    /** Draws s at x, y in the current font, colour r, g, b with a dark outline. */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int red, int green, int blue, int anchor) {
        // The outline is four black copies shifted one pixel left, right, up and down; the
        // coloured text is then drawn on top.
        g.setColor(0, 0, 0);
        // Every copy is anchored TOP | LEFT, so x, y is the text's top-left corner.
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(red, green, blue);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawCenteredTextAt(Graphics g, String s, int x, int y, int red, int green, int blue, int anchor) {
        // Centres by shifting left half the width in the Graphics' current font; text 60 pixels
        // wide at x 120 starts at 90.
        drawOutlinedText(g, s, x - g.getFont().stringWidth(s) / 2, y, red, green, blue, anchor);
    }

    public static void drawCenteredText(Graphics g, String s, int y, int red, int green, int blue, int anchor) {
        drawCenteredTextAt(g, s, GameScreen.screenWidth / 2, y, red, green, blue, anchor);
    }

    public static int getFontHeight(Font font) {
        return font.getHeight();
    }

    public static int getStringWidth(Font font, String s) {
        return font.stringWidth(s);
    }

    // ─── Colours ───────────────────────────────────────────────────

    public static void setGraphicsRgb(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public static void setGraphicsColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /** Sets the colour of disabled list items. */
    public static void setDisabledColor(int red, int green, int blue) {
        ListView.disabledR = red;
        ListView.disabledG = green;
        ListView.disabledB = blue;
    }

    // ─── Sound and vibration ───────────────────────────────────────

    public static void loadSound(int id) {
        // Closes any Player already in the slot first, so a reload replaces it.
        unloadSound(id);
        try {
            InputStream in = GameData.class.getResourceAsStream(GameData.resourceNames[id]);
            Player player = Manager.createPlayer(in, "audio/midi");
            // If anything fails, the slot stays null and a later playMusic of this id plays
            // nothing.
            player.realize();
            GameData.images[id] = player;
        } catch (Exception e) {
        }
    }

    public static void unloadSound(int id) {
        // The slot must hold a Player or null; an Image here would fail the cast.
        Player player = (Player)GameData.images[id];
        GameData.images[id] = null;
        if (player != null) {
            // Clears the screen's reference so that stopMusic never stops a Player that is already
            // closed.
            if (player == GameScreen.musicPlayer) {
                GameScreen.musicPlayer = null;
            }
            try {
                player.close();
            } catch (Exception e) {
            }
        }
    }

    /** Stops what plays and starts sound id; with loop set it restarts at its end. */
    public static void playMusic(int id, boolean loop) {
        // stopMusic sets currentMusic to -1 and drops the old Player; the lines below then record
        // the new sound.
        stopMusic();
        GameScreen.currentMusic = id;
        GameScreen.loopMusic = loop;
        GameScreen.musicActive = loop;
        Player player = (Player)GameData.images[id];
        GameScreen.musicPlayer = player;
        if (player != null) {
            try {
                // Registers the screen as a listener so it gets this Player's events.
                player.addPlayerListener(GameScreen.instance);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public static void stopMusic() {
        GameScreen.currentMusic = -1;
        Player player = GameScreen.musicPlayer;
        GameScreen.musicPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public static void vibrate(int millis) {
        // Goes through the Display of the running MIDlet.
        Display.getDisplay(GameScreen.app).vibrate(millis);
    }

    public static void stopVibrate() {
        // A duration of 0 stops any vibration in progress.
        Display.getDisplay(GameScreen.app).vibrate(0);
    }

    // ─── Saves ─────────────────────────────────────────────────────

    /** Returns false when there is no save yet. */
    public static boolean loadSaves() {
        try {
            // Passing true creates the store if it is absent; an empty store means nothing has
            // been saved yet.
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                if (store.getNumRecords() == 0) {
                    return false;
                }
                // The fields are read in the order saveSaves writes them: three scores, vibration,
                // language, chooseLanguage, maxDifficulty and maxUnlockedLevel.
                byte[] data = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < 3; ++i) {
                    GameData.scores[i] = in.readInt();
                }
                GameData.vibrationOn = in.readBoolean();
                GameData.languageIndex = in.readByte();
                GameData.chooseLanguage = in.readBoolean();
                GameScreen2.maxDifficulty = in.readByte();
                GameScreen2.maxUnlockedLevel = in.readByte();
                return true;
            } finally {
                // Runs on the early return and after a failed read alike, so the store is always
                // closed.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A short or unreadable record ends here, but fields read before the failure keep
            // their new values.
            return false;
        }
    }

    public static void saveSaves() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; ++i) {
                out.writeInt(GameData.scores[i]);
            }
            out.writeBoolean(GameData.vibrationOn);
            out.writeByte(GameData.languageIndex);
            out.writeBoolean(GameData.chooseLanguage);
            out.writeByte(GameScreen2.maxDifficulty);
            out.writeByte(GameScreen2.maxUnlockedLevel);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                // The first save adds the record, which gets id 1 in a new store; later saves
                // overwrite record 1, the one loadSaves reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
