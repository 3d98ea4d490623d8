import javax.microedition.lcdui.Font;

/**
 * Static game data: fonts, text ids, resource files and the saved settings.
 */
public final class GameData {

    /** The menus and text views are drawn and wrapped in this font. */
    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Text ids: the line numbers of the language files. 15 + level is a level's message, 31 to 33
    // are the difficulty names.
    public static final int labelPlay = 0;
    public static final int labelInstructions = 1;
    public static final int labelHighScore = 2;
    public static final int labelSettings = 3;
    public static final int labelAbout = 4;
    public static final int labelQuit = 5;
    public static final int labelSound = 6;
    public static final int labelVibration = 7;
    public static final int labelLanguage = 8;
    public static final int onText = 9;
    public static final int offText = 10;
    public static final int pauseText = 11;
    public static final int pauseHintText = 12;
    public static final int levelText = 13;
    public static final int labelScore = 14;
    public static final int endText = 34;
    public static final int aboutPageText = 35;
    public static final int instructionText = 36;
    public static final int textBack = 37;
    public static final int textConfirm = 38;

    /** The file of each resource id: images 0 to 126, then sounds and the level data. */
    public static final String[] resourceNames = new String[132];
    /** One slot per resource id: an Image or a Player. */
    public static final Object[] images = new Object[132];

    /** The three best scores, descending. */
    public static int[] scores = new int[3];
    /**
     * Sound starts off and vibration on until a save is read; soundOn is not part of the save.
     */
    public static boolean soundOn;
    public static boolean vibrationOn = true;
    public static byte languageIndex;
    /** True while the language is still to be chosen. */
    public static boolean chooseLanguage;
    /**
     * languageIndex indexes both arrays; the locale code names the text file, such as /en.txt.
     */
    public static final String[] languageNames = new String[] { "English", "Ti\u1ebfng Vi\u1ec7t" };
    public static final String[] localeCodes = new String[] { "en", "vi" };
    public static boolean[] levelUnlocked;
    public static boolean[] difficultyEnabled;

    static {
        for (int id = 0; id < 127; ++id) {
            // Image ids 0 to 126 map to files named by the id, such as /5.png.
            resourceNames[id] = new StringBuffer().append('/').append(id).append(".png").toString();
        }
        // Ids 127 to 131 hold sounds and the level data in the same arrays as the images.
        resourceNames[127] = "/complete.mid";
        resourceNames[128] = "/lost.mid";
        resourceNames[130] = "/menu.mid";
        resourceNames[131] = "/levels.dat";
    }
}
