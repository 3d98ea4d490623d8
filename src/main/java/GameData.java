import javax.microedition.lcdui.Font;

/**
 * Static game data: fonts, text ids, resource files and the saved settings.
 */
public final class GameData {

    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /** Wraps the text views, which GameScreen.drawText draws in defaultFont. */
    public static final Font titleFont = defaultFont;
    public static final Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Text ids: the line numbers of the language files. 15 + level is a level's message, 31 to 33
    // are the difficulty names.
    public static final int labelStart = 0;
    public static final int labelSettings = 1;
    public static final int textPrimaryItems = 2;
    public static final int labelHelp = 3;
    public static final int labelAbout = 4;
    public static final int labelQuit = 5;
    public static final int helpLineA = 6;
    public static final int helpLineB = 7;
    public static final int helpLineC = 8;
    public static final int onText = 9;
    public static final int offText = 10;
    public static final int pauseText = 11;
    public static final int dialogText = 12;
    public static final int levelText = 13;
    public static final int textSecondaryItems = 14;
    public static final int endText = 34;
    public static final int exitText = 35;
    public static final int instructionText = 36;
    public static final int textBack = 37;
    public static final int textConfirm = 38;
    public static final int textMenuPlay = labelStart;
    public static final int textMenuSettings = labelHelp;
    public static final int textMenuHelp = labelSettings;
    public static final int textMenuAbout = labelAbout;
    public static final int textMenuMore = textPrimaryItems;
    public static final int textExitPrompt = labelQuit;
    public static final int textSoundPrompt = helpLineA;

    /** The file of each resource id: images 0 to 126, then sounds and the level data. */
    public static final String[] resourceNames = new String[132];
    /** One slot per resource id: an Image or a Player. */
    public static final Object[] images = new Object[132];

    /** The three best scores, descending. */
    public static int[] scores = new int[3];
    public static boolean soundOn;
    public static boolean vibrationOn = true;
    public static byte languageIndex;
    /** True while the language is still to be chosen. */
    public static boolean chooseLanguage;
    public static final String[] languageNames = new String[] { "English", "Ti\u1ebfng Vi\u1ec7t" };
    public static final String[] localeCodes = new String[] { "en", "vi" };
    public static boolean[] levelUnlocked;
    public static boolean[] difficultyEnabled;

    static {
        for (int id = 0; id < 127; ++id) {
            resourceNames[id] = new StringBuffer().append('/').append(id).append(".png").toString();
        }
        resourceNames[127] = "/complete.mid";
        resourceNames[128] = "/lost.mid";
        resourceNames[130] = "/menu.mid";
        resourceNames[131] = "/levels.dat";
    }
}
