/*
 * Runs the game's scenes: the intro with splash pictures, language pick and sound prompt; the main
 * menu with its submenus; play; and the about page. updateScene calls the current scene's update
 * method, which returns the next scene number or 0, and paint calls the matching painter.
 * loadResources reads one resource once into sprite templates, creature tables and a flat int
 * array, and each level is later read from that array at its stored offset into map tiles, poles
 * and timed stage events. During play, handleInput feeds scripted key events to the player,
 * updateSprites scrolls the camera and advances sprites, and paintWorld draws the map, poles,
 * layers and HUD. Sprites enter or leave activeSprites and the draw layers only when updateWorld
 * drains addQueue and removeQueue, and all of this state is kept in static fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen2
extends GameScreen {

    /**
     * Seeded from the clock in the constructor; randomLong is its only user here.
     */
    public static Random rng = new Random();
    /**
     * Highest entry selectable in the level menu. updateGame raises it when play reaches a later
     * level, and buildMenus and the level menu read it.
     */
    public static byte maxUnlockedLevel = 1;
    /**
     * Highest enabled difficulty entry, from 0 to 2. It is raised when a run at difficulty 0 ends,
     * on leaving the completion screen and when a new round starts.
     */
    public static byte maxDifficulty = 0;
    /**
     * Index picked in the difficulty menu. 0 plays level 0 on its own, and 2 doubles speedFactor
     * in loadLevel.
     */
    public static byte chosenDifficulty;
    /**
     * updateGame moves to the next level only while currentLevel is below levelLimit - 1. It is
     * set to levelCount for normal play and to 0 for the single level 0 run.
     */
    public static byte levelLimit;
    /**
     * Set when the completion screen is left with key 32 or 16. initPlay then restarts at level 1
     * with raised difficulty, and updateAbout returns the play scene instead of the menu.
     */
    public static boolean nextRound = false;
    public static byte currentLevel;
    /**
     * Open only while loadResources runs; its finally block closes it.
     */
    protected static DataInputStream dataStream;
    protected static byte levelCount;
    /**
     * Maps a non-negative event type from the stage script to the key code used by handleInput.
     * Example: type 3 gives 1, which makes the player jump, and type 4 gives 2, which makes it
     * crouch.
     */
    static final int[] inputKeyCodes = new int[] { 16, 4, 8, 1, 2 };
    /**
     * Templates read once from the resource. activateSprite reuses the same object each time, so
     * its outOfPlay flag decides whether it can be activated again.
     */
    protected static Sprite[] spriteDefs;
    /**
     * Per-stage delay, read in seconds and stored in milliseconds.
     */
    protected static long[] stageDelays;
    /**
     * EventSequence objects per stage, all updated each frame by updateWorld until the level ends.
     */
    protected static EventSequence[][] stageEvents;
    /**
     * True for a stage whose loop value in the level data is 75. activateStage sets firstStage to
     * the opposite.
     */
    protected static boolean[] stageLoops;
    /**
     * Delays, event types and durations of each stage's timed events, indexed [stage][event]. The
     * delays and durations are read in units of 100 ms.
     */
    protected static long[][] eventDelays;
    protected static int[][] eventTypes;
    protected static long[][] eventDurations;
    /**
     * Lower bounds per axis. scrollMin is this plus scrollPadding.
     */
    public static final int[] minBounds = new int[] { 0, -1000000, 0 };
    public static final int[] scrollPadding = new int[] { 0, 0, 0 };
    /**
     * Per-axis extent of the scrolled world. setScrollBounds overwrites axes 0 and 1 with the
     * level's extent, and axis 2 keeps its starting value.
     */
    public static int[] scrollMax = new int[] { 2220000, 10000000, 100 };
    public static int[] scrollMin = new int[] { 0, 0, 0 };
    /**
     * Upper scroll bound used by moveCamera and updateSprites: scrollMax minus scrollPadding, so
     * equal to scrollMax while the padding is all zero.
     */
    public static int[] scrollLimit = new int[] { GameScreen2.scrollMax[0], GameScreen2.scrollMax[1], GameScreen2.scrollMax[2] };
    public static int zoomScale = 20;
    /**
     * Visible extent in world units, recomputed by paintWorld each frame as screen size times
     * cameraScale. Example: a 240-pixel screen at scale 10000 covers 2,400,000 units.
     */
    public static int[] viewSize = new int[3];
    public static int gradientStart = 0;
    public static int rowStep;
    /**
     * Eight RGB rows for the completion-screen bands. paintGame packs each row into one int as red
     * << 16 | green << 8 | blue.
     */
    public static int[][] gradientColors = new int[][] { { 255, 255, 255 }, { 194, 255, 255 }, { 137, 255, 255 }, { 137, 233, 255 }, { 137, 214, 255 }, { 137, 192, 255 }, { 137, 170, 255 }, { 137, 148, 255 } };
    public static byte animIndex;
    public static long lastAnimTime;
    /**
     * Offsets added to image 100 for the completion-screen animation, so frames 100 to 111 are
     * used. updateGame steps through its 35 entries every 125 ms, about 4.4 seconds per cycle.
     */
    public static byte[] animSequence = new byte[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 4, 5, 5, 6, 7, 7, 4, 5, 5, 6, 7, 7, 4, 3, 8, 9, 9, 10, 11, 11, 8 };
    public static byte animFrameSpecial = 12;
    /**
     * Cursor into the current stage's timed events. stageStartTime moves forward by delay plus
     * duration as each event finishes, so the next event's delay counts from the end of the one
     * before it.
     */
    public static int stageIndex;
    protected static int stageEventIndex;
    protected static long stageStartTime;
    /**
     * While true, activateStage restores savedScore and savedLives, the level title is not drawn,
     * and losing the last life does not end the run. activateStage sets it to the opposite of the
     * stage's loop flag.
     */
    public static boolean firstStage = true;
    /**
     * Snapshot taken in activateStage each time a stage starts, and restored there when firstStage
     * is set.
     */
    public static int savedScore;
    public static byte savedLives = 4;
    protected static String messageText;
    /**
     * When set, updateWorld stops updating stage events and updateGame ends play for this level.
     * loadLevel clears it.
     */
    protected static boolean levelEnded = false;
    public static boolean lockPlayerY = false;
    /**
     * World units per pixel on each axis. loadSpriteTable sets axes 0 and 1 from the resource
     * through moveCamera.
     */
    public static int[] cameraScale = new int[] { 12656, 13846, 1 };
    /**
     * Eased a quarter of the way toward cameraScale each paintWorld frame.
     */
    public static int[] cameraTarget = new int[] { GameScreen2.cameraScale[0], GameScreen2.cameraScale[1], GameScreen2.cameraScale[2] };
    /**
     * Drawing position, eased toward cameraPosActual in paintWorld: from 0 toward 400 it becomes
     * 100, then 175, then 231. A moveCamera call with targetOnly false sets both, so the camera
     * jumps there.
     */
    public static int[] cameraPos = new int[] { 0, 0, 0 };
    public static int[] cameraPosActual = new int[3];
    /**
     * totalTime when the current play phase was entered. It times the level title and the move to
     * phase 2.
     */
    public static long stateStartTime;
    /**
     * Play phases: 1 level title, 2 play, 3 result banner after a lost run, 4 completion screen. A
     * value put in nextPlayPhase is applied at the start of the next updateGame call, and
     * playPhaseEntered then runs that phase's setup once.
     */
    public static byte playPhase;
    public static byte nextPlayPhase;
    public static boolean playPhaseEntered = true;
    /**
     * Set when the last life is lost or the completion screen is left with key 64. releasePlay
     * then records the score instead of only saving, updateSprites stops scrolling, and updateGame
     * routes the level end to the result banner.
     */
    public static boolean runOver = true;
    public static boolean forceSelect = false;
    /**
     * The result banner's drop in phase 3: yPos is in pixels and yStartFixed in 16.16 fixed point,
     * fallTicks is the time since the last bounce, and velocity is in 16.16 units.
     */
    public static int yPos;
    public static int yStartFixed;
    public static int fallTicks;
    public static int velocity;
    public static int bounceHeight;
    public static boolean isFalling;
    public static long lastFallTick;
    public static String[] messageLines = null;
    public static String[] scoreLines = null;
    /**
     * False until the player's dropState is 0. Until then the camera follows without scrolling.
     */
    public static boolean gameStarted = false;
    public static Avatar player;
    /**
     * Read cursor into dataInts. loadLevel moves it to the level's offset, and every readInt
     * advances it by one.
     */
    protected static int dataReadPos = 0;
    protected static String[] levelNames;
    protected static int[] levelOffsets;
    /**
     * One entry per signed byte of the resource's level block, widened to int.
     */
    protected static int[] dataInts;
    /**
     * Fixed pool of 50 creatures filled by fillPool. A creature moves to poolInUse in
     * acquireCreature and back when it is removed from play or a new level starts.
     */
    public static Vector poolAvailable = new Vector();
    public static Vector poolInUse = new Vector();
    /**
     * Order matters: checkCollisions tests each sprite only against those listed after it.
     */
    protected static Vector activeSprites = new Vector();
    /**
     * Tracks started by activateSprite. resetCollections marks them out of play when the next
     * level loads.
     */
    public static Vector activatedTracks = new Vector();
    /**
     * Scroll speed for the level: levelSpeed, doubled at difficulty 2. speedScale is a percentage
     * applied on top, set to 100 in initPlay.
     */
    public static int speedFactor;
    public static int speedScale;
    /**
     * The level's extent on axes 0 and 1, read as fixed values times 10000 and passed to
     * setScrollBounds.
     */
    protected static int[] scrollOffset = new int[2];
    protected static int levelSpeed;
    /**
     * Image id drawn as each pole column. Ids above 127 have 132 taken off before the image slot
     * is checked.
     */
    protected static int poleIcon;
    /**
     * Pole x positions and heights in world units. The scans in updateSprites and paintWorld stop
     * at the first pole that fails their test, so poles are handled as intended only when stored
     * in increasing x.
     */
    public static int[] polePositions;
    public static int[] poleHeights;
    /**
     * Pixel widths of a normal and a highlighted menu row, each the sum of the three images drawn
     * for it.
     */
    public static int normalRowWidth;
    public static int selectedRowWidth;
    public static int[][] pathPoints;
    public static int[][] pathCounts;
    /**
     * Lives, capped at 5 by addLife. The HUD draws five slots and marks the lost ones.
     */
    public static byte lives;
    public static String statusText;
    public static int score;
    /**
     * Three draw layers, created in the static block. Each sprite is listed in the layer given by
     * its getLayer, and paintWorld moves it when that changes.
     */
    public static Vector[] layers = new Vector[3];
    public static int tileHeight;
    public static int tileWidth;
    public static int mapRows;
    public static int mapCols;
    /**
     * Tile image ids indexed [column][row]. The image of each one is retained while the level is
     * loaded.
     */
    public static int[][] mapTiles;
    /**
     * Text id of the scrolling message at the bottom of the screen, or -1 for none.
     * checkTimedEvents sets it from negative event types.
     */
    public static int activeMsgIndex = -1;
    /**
     * Horizontal scroll position in world units, advanced by scrollDelta and reset to 0 on each
     * level load.
     */
    public static int cameraX = 0;
    public static int scrollDelta = 0;
    public static int poleIndex;
    /**
     * While false, moveCamera clamps positions to the scroll bounds. It is true on level start and
     * then follows player.checkGround each frame.
     */
    public static boolean cameraFree = true;
    public static boolean extraFlag = false;
    /**
     * Pixel shift of the menu background tiles, applied to both x and y so the tiles move
     * diagonally.
     */
    public static int backgroundOffset = 0;
    /**
     * Read from the resource. Track event positions are scaled by levelWidth / levelHeight in
     * readSprite, and each row of tableValues has levelHeight entries.
     */
    public static int levelWidth;
    public static int levelHeight;
    public static int tableRows;
    public static int[][] tableValues;
    /**
     * Only while this is 0 does the menu slider advance and get drawn.
     */
    public static byte pressedState = 0;
    public static boolean sliderMoving = false;
    /**
     * Slider animation on the selected menu row. sliderOffset grows 15 px per update, sliderFrame
     * switches between images 57 and 58 each paint, and sliderLength is the row width it stops at.
     */
    public static int sliderOffset = 0;
    public static int sliderFrame;
    public static int sliderLength;
    /**
     * Pending removals and additions, applied by updateWorld after the stage events update.
     */
    protected static Vector removeQueue = new Vector();
    protected static Vector addQueue = new Vector();
    /**
     * Key codes for the next handleInput call, or -1 once they have been used.
     */
    protected static int scriptPress;
    protected static int scriptRelease;
    /**
     * Indexed by key code, which is at most 16 here. checkTimedEvents sets an entry when an event
     * presses a key and clears it when the event releases.
     */
    public static boolean[] keyHeld = new boolean[32];
    public static boolean scrollEnded = false;
    /**
     * Ticker offset in thousandths of a pixel, reset to 0 whenever no message is shown.
     */
    public static int messageScroll = 0;
    /**
     * Scratch list for paintWorld: sprites to take out of the layer being drawn after its
     * enumeration ends.
     */
    protected static Vector layerQueue = new Vector();

    /**
     * The static tables are filled here, so this constructor must run before any level starts.
     */
    public GameScreen2(FilaoFriedChicken app) {
        super(app);
        GameScreen2.rng.setSeed(System.currentTimeMillis());
        GameScreen2.init();
    }

    private static void init() {
        // Resources first: fillPool and later level loads rely on the tables that loadResources
        // fills.
        GameScreen2.loadResources();
        GameScreen2.fillPool();
    }

    private static void fillPool() {
        // 50 is the most creatures that can be in play at once; after that acquireCreature returns
        // null.
        for (int i = 0; i < 50; ++i) {
            poolAvailable.addElement(new Creature());
        }
    }

    public final void run() {
        super.run();
    }

    /**
     * Draws the error text first, then the pause text, and otherwise the current scene, followed
     * by the progress bar and the two corner icons.
     */
    public final void paint(Graphics g) {
        String s;
        g.setFont(GameData.defaultFont);
        if (GameScreen.hasError) {
            GameScreen2.fillScreen(g, 0, 0, 0);
            GameUtils.drawOutlinedText(g, GameScreen.errorMessage, 0, 0, 255, 255, 255, 0);
        } else if (super.paused) {
            s = GameUtils.getText(GameData.pauseText);
            GameScreen2.fillScreen(g, 0, 0, 0);
            GameUtils.drawCenteredText(g, s, GameScreen.centerY - GameUtils.getFontHeight(GameData.defaultFont) / 2, 255, 255, 255, 0);
        } else {
            // A scene is not painted while a change is pending, since it may not be set up yet.
            if (!super.initPending && super.sceneBusy == 0) {
                switch (super.currentScene) {
                    case 1: {
                        this.paintIntro(g);
                        break;
                    }
                    case 2: {
                        this.paintMainMenu(g);
                        break;
                    }
                    case 3: {
                        this.paintGame(g);
                        break;
                    }
                    case 5: {
                        GameScreen2.paintAbout(g);
                        break;
                    }
                }
            }
            if (GameScreen.progressVisible) {
                GameUtils.setGraphicsColor(g, 4356608);
                g.fillRect(GameScreen.barX, GameScreen.barY, GameScreen.barWidth, 3);
                GameUtils.setGraphicsColor(g, 13442308);
                // Inner bar width, one pixel inside the frame. Example: progressIndex 5 of
                // progressMax 10 on a 100-pixel bar gives 50 - 2 = 48 pixels.
                int barFill = GameScreen.progressIndex * GameScreen.barWidth / GameScreen.progressMax - 2;
                if (barFill > 0) {
                    g.fillRect(GameScreen.barX + 1, GameScreen.barY + 1, barFill, 1);
                }
            }
        }
        // Clip reset to the whole screen so the corner icons draw whatever clip a scene painter
        // left.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (GameScreen.scrollable) {
            // Image 126 is retained here if it was released. It holds both icons: the one on the
            // left is its 16 by 12 region at y 0, the one on the right the region at y 12.
            if (GameData.images[126] == null) {
                GameUtils.retainImage(126);
            }
            GameUtils.drawImageRegion(g, 126, 3, GameScreen.barY + 3 + 2, 0, 0, 16, 12, 0);
        }
        if (GameScreen.selectable) {
            if (GameData.images[126] == null) {
                GameUtils.retainImage(126);
            }
            GameUtils.drawImageRegion(g, 126, GameScreen.screenWidth - 16 - 3, GameScreen.barY + 3 + 2, 0, 12, 16, 12, 0);
        }
    }

    /**
     * Stages 0 and 1 show a centred splash image on white and on black, stage 2 the language list,
     * and stage 3 the sound prompt text.
     */
    private void paintIntro(Graphics g) {
        switch (super.stage) {
            case 0: {
                GameScreen2.fillScreen(g, 255, 255, 255);
                GameUtils.drawImage(g, 125, GameScreen.halfWidth - GameUtils.getImageWidth(125) / 2, GameScreen.halfHeight - GameUtils.getImageHeight(125) / 2);
                break;
            }
            case 1: {
                GameScreen2.fillScreen(g, 0, 0, 0);
                GameUtils.drawImage(g, 42, GameScreen.halfWidth - GameUtils.getImageWidth(42) / 2, GameScreen.halfHeight - GameUtils.getImageHeight(42) / 2);
                break;
            }
            case 2: {
                GameScreen2.fillScreen(g, 0, 0, 0);
                ListView.setFocusColor(255, 255, 255);
                ListView.paintList(g);
                break;
            }
            case 3: {
                GameScreen2.fillScreen(g, 0, 0, 0);
                ListView.paintText(g);
                break;
            }
            default: {
                GameScreen2.fillScreen(g, 255, 255, 255);
            }
        }
    }

    /**
     * When key bit 1 or 2 is pressed with an item selected, the slider restarts at the left of the
     * row. It then moves 15 px per call until it is within one image width of sliderLength.
     */
    private static void updateSlider(int keys) {
        if (ListView.selectedIndex != -1) {
            if ((keys & 1) != 0 || (keys & 2) != 0) {
                sliderMoving = true;
                sliderOffset = 0;
                sliderFrame = 0;
            }
            if (sliderMoving) {
                if (pressedState == 0) {
                    // Stops before the image's right edge passes the row's end.
                    if (sliderOffset < sliderLength - GameUtils.getImageWidth(57 + sliderFrame)) {
                        sliderOffset += 15;
                    } else {
                        sliderMoving = false;
                    }
                }
            }
        }
    }

    /**
     * subStates 1 and 2 show a text page on a grey of backgroundShade. Otherwise a scrolling tiled
     * background is drawn with one row image per list item and the list text on top.
     */
    private void paintMainMenu(Graphics g) {
        switch (super.subState) {
            case 1: 
            case 2: {
                int shade = super.backgroundShade;
                GameScreen2.fillScreen(g, shade, shade, shade);
                ListView.paintText(g);
                break;
            }
            default: {
                int j;
                int i;
                GameScreen2.fillScreen(g, 0, 0, 0);
                int tileW = GameUtils.getImageWidth(97);
                int tileH = GameUtils.getImageHeight(97);
                // Two extra columns and rows cover the partial tiles at the edges and the shift by
                // backgroundOffset.
                for (i = 0; i < GameScreen.screenWidth / tileW + 2; ++i) {
                    for (j = 0; j < GameScreen.screenHeight / tileH + 2; ++j) {
                        GameUtils.drawImage(g, 97, i * tileW - backgroundOffset, j * tileH - backgroundOffset);
                    }
                }
                backgroundOffset = (backgroundOffset + 1) % tileW;
                int py = ListView.listY + ListView.listScrollOffset;
                int itemCount = ListView.items.length;
                int maxLabelWidth = 0;
                for (j = 0; j < itemCount; ++j) {
                    if (ListView.items[j] == null || ListView.items[j].length() == 0 || GameScreen.font.stringWidth(ListView.items[j]) <= maxLabelWidth) continue;
                    maxLabelWidth = GameScreen.font.stringWidth(ListView.items[j]);
                }
                int itemH = GameUtils.getImageHeight(43);
                int halfSlider = GameUtils.getImageHeight(57) >> 1;
                // Counts the null entries seen so far. item equals skippedCount only when every
                // earlier entry was null, so only the first non-null entry gets the highlighted
                // images. Example: levelItems has a null at 0, so item 1 is highlighted.
                int skippedCount = 0;
                for (int item = 0; item < itemCount; ++item) {
                    if (ListView.items[item] == null) {
                        ++skippedCount;
                        continue;
                    }
                    int startIcon;
                    int fillIcon;
                    int endIcon;
                    int rowWidth;
                    if (item == skippedCount) {
                        startIcon = 78;
                        fillIcon = 79;
                        endIcon = 80;
                        rowWidth = selectedRowWidth;
                    } else {
                        startIcon = 43;
                        fillIcon = 96;
                        endIcon = 44;
                        rowWidth = normalRowWidth;
                    }
                    // Set on each row, so after the loop it holds the last row's width, which
                    // updateSlider compares against.
                    sliderLength = rowWidth;
                    // Rows are centred and drawn 3/10 of an item height above the text line at py.
                    GameUtils.drawImage(g, startIcon, GameScreen.screenWidth / 2 - sliderLength / 2, py - 3 * itemH / 10);
                    int offset = GameUtils.getImageWidth(startIcon);
                    int k = 0;
                    while (k < 1) {
                        GameUtils.drawImage(g, fillIcon, GameScreen.screenWidth / 2 - sliderLength / 2 + offset, py - 3 * itemH / 10);
                        offset += GameUtils.getImageWidth(fillIcon);
                        ++k;
                    }
                    GameUtils.drawImage(g, endIcon, GameScreen.screenWidth / 2 - sliderLength / 2 + offset, py - 3 * itemH / 10);
                    // The slider is drawn only on the selected row, and its frame switches between
                    // images 57 and 58 on each paint.
                    if (sliderMoving && item == ListView.selectedIndex && pressedState == 0) {
                        GameUtils.drawImage(g, 57 + sliderFrame, sliderOffset + (GameScreen.screenWidth - sliderLength) / 2, py - (3 * itemH / 10 >> 1) - 3 * halfSlider / 10);
                        sliderFrame = (sliderFrame + 1) % 2;
                    }
                    py += itemH;
                }
                // List text is drawn last so it sits over the row images.
                ListView.paintSplitList(g);
                break;
            }
        }
    }

    /**
     * Clears to black, then draws the pause text in subState 1 or otherwise the current play
     * phase.
     */
    private void paintGame(Graphics g) {
        GameScreen2.fillScreen(g, 0, 0, 0);
        switch (super.subState) {
            case 1: {
                ListView.paintText(g);
                break;
            }
            default: {
                switch (playPhase) {
                    case 1: {
                        long elapsed = GameScreen.totalTime - stateStartTime;
                        // After 2000 ms phase 1 draws only the black screen, until updateGame
                        // switches to phase 2.
                        if (elapsed < 2000L) {
                            messageText = new StringBuffer().append(GameUtils.getText(GameData.levelText)).append(currentLevel).toString();
                            long span = GameScreen.screenWidth + GameScreen.font.stringWidth(messageText);
                            long shift;
                            // the level title slides in, pauses in the middle, then slides out
                            if (elapsed < 500L) {
                                // span is the screen width plus the text width. Example: screen
                                // 240 and text 60 give span 300; at 250 ms shift is 75 and x is
                                // 165; from 500 to 1500 ms x is 90, so the text spans 90 to 150
                                // around the centre 120; at 2000 ms x is -60, fully off the left
                                // edge.
                                shift = elapsed * span / 2L / 500L;
                            } else if (elapsed < 1500L) {
                                shift = span / 2L;
                            } else {
                                shift = (elapsed - 500L - 1000L) * span / 2L / 500L + span / 2L;
                            }
                            int x = GameScreen.screenWidth - (int)shift;
                            // The moving title is skipped while firstStage is set, but the level
                            // text below it is still drawn.
                            if (!firstStage) {
                                g.setFont(GameScreen.font);
                                GameUtils.drawOutlinedText(g, messageText, x, GameScreen.screenHeight / 2, 255, 255, 255, 0);
                            }
                            // Lines wrapped in updateGame from the level's text, stacked one font
                            // height apart below the middle of the screen.
                            if (messageLines != null) {
                                for (int i = 0; i < messageLines.length; ++i) {
                                    g.setFont(GameScreen.font);
                                    GameUtils.drawCenteredTextAt(g, messageLines[i], GameScreen.halfWidth, GameScreen.screenHeight / 2 + (i + 1) * GameScreen.font.getHeight(), 255, 255, 255, 0);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        GameScreen2.paintWorld(g);
                        break;
                    }
                    case 3: {
                        // Result banner at the bouncing yPos, image 99 10 px above the bottom, and
                        // statusText centred.
                        GameUtils.drawImage(g, 98, GameScreen.centerX - (GameUtils.getImageWidth(98) >> 1), yPos);
                        GameUtils.drawImage(g, 99, GameScreen.centerX - (GameUtils.getImageWidth(99) >> 1), GameScreen.screenHeight - GameUtils.getImageHeight(99) - 10);
                        GameUtils.drawCenteredTextAt(g, statusText, GameScreen.halfWidth, GameScreen.halfHeight - (GameData.labelFont.getHeight() >> 1), 255, 255, 255, 0);
                        break;
                    }
                    case 4: {
                        int i;
                        // Starts at gradientStart, which updateGame advances every update call, so
                        // the bands shift down one colour per frame.
                        int colorIndex = gradientStart;
                        int y = 0;
                        for (i = 0; i < gradientColors.length; ++i) {
                            int color = gradientColors[colorIndex][0] << 16 | gradientColors[colorIndex][1] << 8 | gradientColors[colorIndex][2];
                            // Eight bands run forward through the colours starting at
                            // gradientStart, then eight run back. rowStep is a sixteenth of the
                            // screen height, so the two passes fill the screen.
                            GameScreen2.fillRectColor(g, 0, y, GameScreen.screenWidth, rowStep, color, color);
                            colorIndex = (colorIndex + 1) % gradientColors.length;
                            y += rowStep;
                        }
                        // The forward pass ends with colorIndex back at gradientStart, so the
                        // first decrement returns to the last colour drawn and the bands mirror.
                        // Example: gradientStart 0 draws 0 to 7, then 7 to 0.
                        for (i = 0; i < gradientColors.length; ++i) {
                            if (--colorIndex < 0) {
                                colorIndex = gradientColors.length - 1;
                            }
                            int color = gradientColors[colorIndex][0] << 16 | gradientColors[colorIndex][1] << 8 | gradientColors[colorIndex][2];
                            GameScreen2.fillRectColor(g, 0, y, GameScreen.screenWidth, rowStep, color, color);
                            y += rowStep;
                        }
                        GameUtils.drawImage(g, 0, GameScreen.centerX - (GameUtils.getImageWidth(0) >> 1), GameScreen.centerY - (GameUtils.getImageHeight(0) >> 1));
                        // While the music player reports Player.REALIZED, the fixed frame 112
                        // replaces the animation. Images 100 to 112 are the ones retained on
                        // entering this state.
                        int frame = GameScreen.musicPlayer != null && GameScreen.musicPlayer.getState() == Player.REALIZED ? 100 + animFrameSpecial : 100 + animSequence[animIndex];
                        GameUtils.drawImage(g, frame, GameScreen.centerX - (GameUtils.getImageWidth(100) >> 1), GameScreen.centerY - (GameUtils.getImageHeight(100) >> 1));
                        // Bottom-aligned: line i sits at screenHeight - (n - i) * font height.
                        // Example: 2 lines of height 20 on a 320-pixel screen go at 280 and 300.
                        for (i = 0; i < scoreLines.length; ++i) {
                            int lineY = GameScreen.screenHeight - (scoreLines.length - i) * GameScreen.font.getHeight();
                            GameUtils.drawCenteredTextAt(g, scoreLines[i], GameScreen.halfWidth, lineY, 255, 255, 255, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The about page uses the same arrow style as the instructions page set up in openSubmenu.
     */
    private static void paintAbout(Graphics g) {
        GameScreen2.fillScreen(g, 0, 0, 0);
        ListView.setArrowSize(5, 5);
        ListView.setArrowEdgeColor(255, 255, 255);
        ListView.setArrowFillColor(100, 100, 100);
        ListView.paintText(g);
    }

    private static void fillScreen(Graphics g, int red, int green, int blue) {
        GameUtils.setGraphicsRgb(g, red, green, blue);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * A scene change takes two calls. When an update returns a new scene, releaseScene releases
     * the scene being left and sceneBusy blocks updates and painting. releaseScene still reads the
     * old currentScene, so currentScene is changed after it. On the next call initScene sets up
     * the new scene and both flags are cleared.
     */
    public final synchronized void updateScene() {
        // Normal path: update the current scene and release it if it returns another one.
        if (!super.initPending && super.sceneBusy == 0) {
            byte next = 0;
            switch (super.currentScene) {
                case 1: {
                    next = this.updateIntro();
                    break;
                }
                case 2: {
                    next = this.updateMainMenu();
                    break;
                }
                case 3: {
                    next = this.updatePlay();
                    break;
                }
                case 5: {
                    next = this.updateAbout();
                }
            }
            // 0 means stay in the current scene.
            if (next != 0) {
                super.sceneBusy = 1;
                this.releaseScene();
                super.currentScene = next;
            }
            return;
        }
        // Runs in place of an update while a change is pending; paint keeps skipping the scene
        // until both flags are cleared below.
        this.initScene();
        super.sceneBusy = 0;
        super.initPending = false;
    }

    /**
     * Sets up the scene now in currentScene and then clears input, so keys pressed in the old
     * scene are not read by the new one.
     */
    public final void initScene() {
        switch (super.currentScene) {
            case 1: {
                this.initIntro();
                break;
            }
            case 2: {
                this.initMainMenu();
                break;
            }
            case 3: {
                this.initPlay();
                break;
            }
            case 5: {
                this.initAbout();
            }
        }
        GameScreen.clearInput();
    }

    /**
     * Frees the resources of the scene still in currentScene, clears input and asks for garbage
     * collection before the next scene loads its images.
     */
    public final void releaseScene() {
        switch (super.currentScene) {
            case 1: {
                GameScreen.releaseIntro();
                break;
            }
            case 2: {
                this.releaseMainMenu();
                break;
            }
            case 3: {
                this.releasePlay();
                break;
            }
            case 5: {
                this.releaseAbout();
            }
        }
        GameScreen.clearInput();
        System.gc();
    }

    /**
     * Releases every image, records or saves according to runOver, and stops music only when sound
     * is on.
     */
    public final void releasePlay() {
        super.releasePlay();
        GameUtils.releaseAllImages();
        if (runOver) {
            GameScreen2.insertScore(score);
        } else {
            GameUtils.saveSaves();
        }
        if (GameData.soundOn) {
            GameUtils.stopMusic();
        }
        GameScreen.clearInput();
    }

    /**
     * Keeps scores[0..2] in descending order: val drops into the first slot it beats and the
     * displaced values move down, the last falling off. Example: {500, 300, 100} with 400 gives
     * {500, 400, 300}. An equal score does not displace. The table is saved in every case.
     */
    private static void insertScore(int val) {
        for (int i = 0; i < 3; ++i) {
            if (val <= GameData.scores[i]) continue;
            int temp = GameData.scores[i];
            GameData.scores[i] = val;
            val = temp;
        }
        GameUtils.saveSaves();
    }

    public final void initIntro() {
        // Starts the 3000 ms splash timeout that updateIntro counts.
        GameScreen.stateTimer = 0;
        GameUtils.retainImage(125);
        GameUtils.retainImage(42);
        GameUtils.retainImage(126);
    }

    public final void initMainMenu() {
        int i;
        // Labels must exist before either menu is shown below.
        this.buildMenus();
        ListView.setFocusColor(255, 255, 255);
        super.subState = 0;
        super.languageItems = new String[GameData.languageNames.length];
        for (i = 0; i < GameData.languageNames.length; ++i) {
            super.languageItems[i] = GameData.languageNames[i];
        }
        // showLanguageMenu leaves chooseLanguage unchanged, so exactly one of the two menus is
        // shown.
        if (GameData.chooseLanguage) {
            this.showLanguageMenu();
            GameScreen.pushScreen((byte) 7);
        }
        if (!GameData.chooseLanguage) {
            GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
            GameScreen.menuMode = 0;
            GameScreen.pushScreen((byte) 6);
        }
        // Menu music, sound 130, loops while sound is on.
        if (GameData.soundOn) {
            GameUtils.loadSound(130);
            GameUtils.playMusic(130, true);
        }
        GameUtils.retainImage(97);
        GameUtils.retainImage(43);
        GameUtils.retainImage(96);
        GameUtils.retainImage(44);
        GameUtils.retainImage(78);
        GameUtils.retainImage(79);
        GameUtils.retainImage(80);
        GameUtils.retainImage(57);
        GameUtils.retainImage(58);
        // Must match paintMainMenu, which draws exactly one fill image between the two ends of a
        // row.
        normalRowWidth = GameUtils.getImageWidth(43) + GameUtils.getImageWidth(96) * 1 + GameUtils.getImageWidth(44);
        selectedRowWidth = GameUtils.getImageWidth(78) + GameUtils.getImageWidth(79) * 1 + GameUtils.getImageWidth(80);
        GameUtils.retainImage(126);
    }

    public final void showLanguageMenu() {
        // menuMode 7 makes updateMainMenu handle the pick, and the current language is
        // preselected.
        GameScreen.menuMode = 7;
        GameScreen.showMenu(super.languageItems, 0, -1);
        ListView.setSelectedIndex(GameData.languageIndex);
    }

    /**
     * The order matters: openSubmenu maps indices 0 to 5 to play, instructions, high scores,
     * settings, about and quit.
     */
    private static String[] buildMenuLabels() {
        return new String[]{GameUtils.getText(GameData.labelPlay), GameUtils.getText(GameData.labelInstructions), GameUtils.getText(GameData.labelHighScore), GameUtils.getText(GameData.labelSettings), GameUtils.getText(GameData.labelAbout), GameUtils.getText(GameData.labelQuit)};
    }

    /**
     * Rebuilds every menu's strings in the current language, with enabled flags from maxDifficulty
     * and maxUnlockedLevel.
     */
    public final void buildMenus() {
        int i;
        String[] labels = GameScreen2.buildMenuLabels();
        GameScreen.mainMenuItems = new String[labels.length];
        for (i = 0; i < labels.length; ++i) {
            GameScreen.mainMenuItems[i] = labels[i];
        }
        GameScreen.difficultyItems = new String[3];
        GameData.difficultyEnabled = new boolean[3];
        for (i = 0; i < 3; ++i) {
            // Difficulty names are text ids 31, 32 and 33.
            GameScreen.difficultyItems[i] = GameUtils.getText(31 + i);
            // Entries up to maxDifficulty are enabled.
            GameData.difficultyEnabled[i] = i <= maxDifficulty;
        }
        GameScreen.levelItems = new String[levelCount];
        GameData.levelUnlocked = new boolean[levelCount];
        // Entry 0 stays null. paintMainMenu skips null entries and draws the first entry after
        // them with the highlighted row images.
        for (i = 1; i < levelCount; ++i) {
            GameScreen.levelItems[i] = new StringBuffer().append(GameUtils.getText(GameData.levelText)).append(" ").append(i).toString();
            GameData.levelUnlocked[i] = i <= maxUnlockedLevel;
        }
        GameScreen.scoreItems = new String[3];
        for (i = 0; i < GameScreen.scoreItems.length; ++i) {
            // Each score is shown as the number followed by "pts".
            GameScreen.scoreItems[i] = new StringBuffer().append(GameData.scores[i]).append(" ").append("pts").toString();
        }
        // This order matches menuMode 4 in updateMainMenu: 0 sound, 1 vibration, 2 language.
        String[] settingsLabels = new String[]{GameUtils.getText(GameData.labelSound), GameUtils.getText(GameData.labelVibration), GameUtils.getText(GameData.labelLanguage)};
        GameScreen.settingsItems = new String[settingsLabels.length];
        for (i = 0; i < settingsLabels.length; ++i) {
            GameScreen.settingsItems[i] = settingsLabels[i];
        }
        // Index 0 means on, matching the i == 0 tests in menuModes 5 and 6.
        String[] soundLabels = new String[]{GameUtils.getText(GameData.onText), GameUtils.getText(GameData.offText)};
        super.soundChoices = new String[soundLabels.length];
        for (i = 0; i < soundLabels.length; ++i) {
            super.soundChoices[i] = soundLabels[i];
        }
        String[] vibrationLabels = new String[]{GameUtils.getText(GameData.onText), GameUtils.getText(GameData.offText)};
        super.vibrationChoices = new String[vibrationLabels.length];
        for (i = 0; i < vibrationLabels.length; ++i) {
            super.vibrationChoices[i] = vibrationLabels[i];
        }
    }

    /**
     * Retains the HUD and banner images, handles a pending new round, and resets the run before
     * loading the current level at phase 1.
     */
    public final void initPlay() {
        GameUtils.retainImage(1);
        GameUtils.retainImage(76);
        GameUtils.retainImage(83);
        GameUtils.retainImage(84);
        GameUtils.retainImage(85);
        GameUtils.retainImage(86);
        GameUtils.retainImage(98);
        GameUtils.retainImage(99);
        if (nextRound) {
            GameScreen2.currentLevel = 1;
            // Same rule as on the completion screen: maxDifficulty stops at 2 and chosenDifficulty
            // never falls below it.
            if (GameScreen2.maxDifficulty < 2) {
                ++GameScreen2.maxDifficulty;
                ++GameScreen2.chosenDifficulty;
            }
            if (GameScreen2.chosenDifficulty < GameScreen2.maxDifficulty) {
                ++GameScreen2.chosenDifficulty;
            }
            GameScreen2.levelLimit = levelCount;
            nextRound = false;
        }
        // Run state reset. The lives and score set here can still be replaced by the snapshot in
        // activateStage while firstStage is set.
        GameScreen2.speedScale = 100;
        GameScreen2.runOver = false;
        GameScreen2.forceSelect = false;
        GameScreen2.scriptPress = 0;
        GameScreen2.scriptRelease = 0;
        GameScreen2.lives = 4;
        GameScreen2.score = 0;
        GameScreen2.startLevel(GameScreen2.currentLevel);
        GameScreen2.playPhaseEntered = true;
        GameScreen2.playPhase = 1;
        GameScreen.pushScreen((byte)1);
    }

    /**
     * The first call after a phase change runs that phase's setup and nothing else; later calls
     * run the phase's per-frame logic. A phase chosen here is stored in nextPlayPhase and applied
     * at the top of the next call.
     */
    private byte updateGame() {
        if (nextPlayPhase != 0) {
            GameScreen2.playPhase = nextPlayPhase;
            GameScreen2.playPhaseEntered = true;
            GameScreen2.nextPlayPhase = 0;
        }
        if (GameScreen2.playPhaseEntered) {
            GameScreen.clearInput();
            GameScreen2.stateStartTime = GameScreen.totalTime;
            switch (GameScreen2.playPhase) {
                case 1: {
                    // The level's own text is id 15 plus the level number; level 2 uses text 17.
                    messageLines = ListView.wrapText(GameUtils.getText(15 + currentLevel), GameScreen.screenWidth, GameScreen.font);
                    break;
                }
                case 2: {
                    GameScreen.pushScreen((byte)4);
                    // One update applies the player that loadLevel queued, so it is in
                    // activeSprites and its layer before the first frame.
                    GameScreen2.updateWorld(GameScreen.totalTime, GameScreen.frameTime);
                    GameScreen2.gameStarted = false;
                    if (GameScreen2.messageLines != null) {
                        GameScreen2.messageLines = null;
                    }
                    break;
                }
                case 3: {
                    if (GameData.soundOn) {
                        GameUtils.loadSound(128);
                        GameUtils.playMusic(128, false);
                    }
                    statusText = "";
                    // The high-score label is used when score beats the current top entry.
                    // insertScore runs later, in releasePlay.
                    statusText = score > GameData.scores[0] ? new StringBuffer().append(statusText).append(GameUtils.getText(GameData.labelHighScore)).toString() : new StringBuffer().append(statusText).append(GameUtils.getText(GameData.labelScore)).toString();
                    statusText = new StringBuffer().append(statusText).append(" ").append(score).toString();
                    // The banner starts two image heights above the top and falls from rest.
                    // Example: height 40 gives yPos -80 and yStartFixed -80 << 16.
                    bounceHeight = GameUtils.getImageHeight(98);
                    yPos = -bounceHeight << 1;
                    yStartFixed = yPos << 16;
                    isFalling = true;
                    lastFallTick = GameScreen.totalTime;
                    GameScreen.popScreen();
                    GameScreen.pushScreen((byte)7);
                    break;
                }
                case 4: {
                    // Every image from 0 to 126 is released before the completion screen retains
                    // its own.
                    GameScreen2.clearImages();
                    GameUtils.retainImage(126);
                    GameUtils.retainImage(0);
                    for (int i = 0; i < 13; ++i) {
                        GameUtils.retainImage(100 + i);
                    }
                    GameScreen.pushScreen((byte)6);
                    if (GameData.soundOn) {
                        GameUtils.loadSound(127);
                        GameUtils.playMusic(127, false);
                    }
                    scoreLines = ListView.wrapText(new StringBuffer().append(GameUtils.getText(GameData.labelScore)).append(" ").append(score).append(". ").append(GameUtils.getText(GameData.endText)).toString(), GameScreen.screenWidth, GameScreen.font);
                    // Sixteen bands fill the screen. Example: a 320-pixel screen gives rowStep 20.
                    GameScreen2.rowStep = GameScreen.screenHeight / (gradientColors.length << 1);
                    GameScreen2.animIndex = 0;
                    GameScreen2.lastAnimTime = GameScreen.totalTime;
                }
            }
            GameScreen2.playPhaseEntered = false;
        } else {
            GameScreen2.nextPlayPhase = 0;
            switch (GameScreen2.playPhase) {
                case 1: {
                    if (GameScreen.totalTime > GameScreen2.stateStartTime + 2000L) {
                        GameScreen2.nextPlayPhase = 2;
                    }
                    break;
                }
                case 2: {
                    // Play continues unless the level has ended, selection is forced, or key 32
                    // is held on level 0.
                    if (!(currentLevel == 0 && GameScreen.heldKeys == 32 || levelEnded || forceSelect)) {
                        // Key 64 opens the pause text. subState 1 then sends updates to the pause
                        // handling in updatePlay.
                        if (GameScreen.heldKeys == 64) {
                            GameScreen.showText(ListView.wrapText(new StringBuffer().append(GameUtils.getText(GameData.pauseText)).append("==").append(GameUtils.getText(GameData.pauseHintText)).toString(), GameScreen.menuWidth, GameData.defaultFont));
                            super.subState = 1;
                            GameScreen.pushScreen((byte)2);
                            break;
                        }
                        GameScreen2.handleInput();
                        break;
                    }
                    // Moves on to the next level unless the run is lost or levelLimit is
                    // reached. A levelLimit of 0, set when level 0 is picked alone, never moves
                    // on.
                    if (currentLevel < levelLimit - 1 && !runOver) {
                        // currentLevel + 1 is at most levelLimit - 1, which is below levelCount,
                        // so the levelUnlocked index stays in range.
                        GameScreen2.currentLevel = (byte)(currentLevel + 1);
                        if (currentLevel > maxUnlockedLevel) {
                            GameScreen2.maxUnlockedLevel = currentLevel;
                            GameData.levelUnlocked[currentLevel] = true;
                        }
                        GameScreen2.startLevel(currentLevel);
                        GameScreen.lastTime = GameScreen.currentTime + 1L;
                        GameScreen.pendingScreen = 1;
                        GameScreen2.nextPlayPhase = 1;
                        break;
                    }
                    // chosenDifficulty 0 returns to the menu instead of showing the result screens.
                    if (chosenDifficulty == 0) {
                        // The first finished run at difficulty 0 enables the second difficulty
                        // entry.
                        if (maxDifficulty == 0) {
                            GameScreen2.maxDifficulty = 1;
                        }
                        return 2;
                    }
                    // runOver here means the run ended by losing every life.
                    if (runOver) {
                        GameScreen2.nextPlayPhase = 3;
                        break;
                    }
                    GameScreen2.nextPlayPhase = 4;
                    break;
                }
                case 3: {
                    // Keys 32 and 16 leave the banner for the main menu.
                    if (GameScreen.heldKeys == 32 || GameScreen.heldKeys == 16) {
                        return 2;
                    }
                    // bouncing drop of the result banner, in 16.16 fixed point
                    if (isFalling && GameScreen.totalTime - lastFallTick > 50L) {
                        GameScreen2.lastFallTick = GameScreen.totalTime;
                        GameScreen2.fallTicks += 9;
                        // y = y0 + v*t + g*t*t/2 with t = fallTicks/10 and g = 9.81. Example: from
                        // yPos -80 at rest, the first tick of 9 gives -4982505 in 16.16, which
                        // shifts to -77.
                        GameScreen2.yPos = ((((fallTicks << 16) / 10 * 981 / 100 >> 1) + velocity) * fallTicks / 10 + yStartFixed) >> 16;
                        if (yPos >= 10) {
                            GameScreen2.yPos = 10;
                            // fallTicks - 9 is the previous tick, so this is the speed just before
                            // landing, reflected with 60% kept. The drop stops once the bounce
                            // speed is at least -10 in 16.16 units.
                            velocity = -((fallTicks - 9 << 16) / 10 * 981 / 100 + velocity) * 6 / 10;
                            yStartFixed = yPos << 16;
                            fallTicks = 0;
                            if (velocity >= -10) {
                                GameScreen2.isFalling = false;
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    // One animation step every 125 ms, wrapping at the end of animSequence.
                    if (GameScreen.totalTime - GameScreen2.lastAnimTime > 125L) {
                        GameScreen2.lastAnimTime = GameScreen.totalTime;
                        GameScreen2.animIndex = (byte)((animIndex + 1) % animSequence.length);
                    }
                    // Advances once per update call, not by time.
                    GameScreen2.gradientStart = (gradientStart + 1) % gradientColors.length;
                    if (GameScreen.heldKeys == 32 || GameScreen.heldKeys == 16) {
                        // Each exit records the score exactly once: here directly, or through
                        // releasePlay because runOver is set.
                        GameScreen2.nextRound = true;
                        GameScreen2.insertScore(score);
                        // Returning the current scene restarts it. initPlay sees nextRound
                        // and starts from level 1 at the raised difficulty.
                        return 3;
                    }
                    if (GameScreen.heldKeys == 64) {
                        GameScreen2.nextRound = false;
                        // maxDifficulty rises to at most 2, and chosenDifficulty is kept at least
                        // equal to it.
                        if (GameScreen2.maxDifficulty < 2) {
                            ++GameScreen2.maxDifficulty;
                            ++GameScreen2.chosenDifficulty;
                        }
                        if (GameScreen2.chosenDifficulty < GameScreen2.maxDifficulty) {
                            ++GameScreen2.chosenDifficulty;
                        }
                        GameScreen2.runOver = true;
                        return 2;
                    }
                    break;
                }
            }
        }
        return 0;
    }

    private static void clearImages() {
        // Releases image ids 0 to 126.
        for (int i = 0; i < 127; ++i) {
            GameUtils.releaseImage(i);
        }
    }

    public final void initAbout() {
        // The about text is wrapped to the menu width and shown with screen 5.
        GameScreen.showText(ListView.wrapText(GameUtils.getText(GameData.aboutPageText), GameScreen.menuWidth, GameData.defaultFont));
        GameScreen.pushScreen((byte)5);
        GameScreen.clearInput();
    }

    /**
     * Stages 0 and 1 are splash screens, 2 the language pick, 3 the sound prompt; reaching stage 4
     * moves to the main menu.
     */
    public final byte updateIntro() {
        boolean next = false;
        if (super.stage == 2) {
            next = GameScreen2.selectLanguage();
        } else {
            if (super.stage == 3) {
                ListView.updateText(GameScreen.pressedKeys, GameScreen.frameTime);
                // Either bit of 0x30 turns sound on, and bit 0x40 turns it off. Both answers close
                // the prompt.
                if ((GameScreen.pressedKeys & 0x30) != 0) {
                    GameScreen.popScreen();
                    GameData.soundOn = true;
                    ListView.releaseText();
                    next = true;
                } else if ((GameScreen.pressedKeys & 0x40) != 0) {
                    GameScreen.popScreen();
                    GameData.soundOn = false;
                    ListView.releaseText();
                    next = true;
                }
            }
            // splash screens advance on timeout or any key; the sound prompt waits for its answer
            GameScreen.stateTimer += GameScreen.frameTime;
            if (GameScreen.stateTimer >= 3000 || GameScreen.pressedKeys != 0) {
                GameScreen.stateTimer = 0;
                if (super.stage != 3) {
                    next = true;
                }
            }
        }
        if (next) {
            ++super.stage;
            // Stage 2 is skipped when no language pick is pending.
            if (super.stage == 2 && GameData.chooseLanguage) {
                GameScreen.showMenu(GameData.languageNames, -15, -1);
                GameScreen.pushScreen((byte)7);
            } else if (super.stage == 2) {
                ++super.stage;
            }
            if (super.stage == 3) {
                GameScreen.showText(ListView.wrapText(GameUtils.getText(GameData.labelSound), GameScreen.menuWidth, GameData.defaultFont));
                GameScreen.pushScreen((byte)2);
                return 0;
            }
            // Returning 2 moves to the main menu.
            if (super.stage >= 4) {
                return 2;
            }
        }
        return 0;
    }

    private static boolean selectLanguage() {
        // Key 2 on the last entry keeps that entry selected instead of handing the key to
        // moveSelection.
        if ((GameScreen.pressedKeys & 2) != 0 && ListView.selectedIndex == ListView.items.length - 1) {
            ListView.setSelectedIndex(ListView.items.length - 1);
        } else {
            ListView.moveSelection(GameScreen.pressedKeys, GameScreen.frameTime);
        }
        // The pick is stored and chooseLanguage is cleared and written out at once.
        if ((GameScreen.pressedKeys & 0x20) != 0) {
            GameData.languageIndex = (byte)ListView.selectedIndex;
            GameData.chooseLanguage = false;
            GameUtils.saveSaves();
            return true;
        }
        return false;
    }

    /**
     * subState 1 is the quit prompt and 2 the instructions page; otherwise menuMode picks the
     * list: 0 main, 1 difficulty, 2 level, 3 scores, 4 settings, 5 sound, 6 vibration, 7 language.
     * i is the index that moveSelection reports as chosen, or -1.
     */
    public final byte updateMainMenu() {
        boolean next = false;
        byte subIndex = -1;
        menu: switch (super.subState) {
            case 1: {
                ListView.updateText(GameScreen.pressedKeys, GameScreen.frameTime);
                // Either bit of 0x30 in the quit prompt exits the application.
                if ((GameScreen.pressedKeys & 0x20) != 0 || (GameScreen.pressedKeys & 0x10) != 0) {
                    super.exiting = true;
                    GameScreen.app.exitApp();
                    break;
                }
                if ((GameScreen.pressedKeys & 0x40) == 0) break;
                GameScreen.popScreen();
                ListView.releaseText();
                GameScreen.pushScreen((byte)6);
                // The spacing added to the font height gives 39 pixels.
                ListView.setLineSpacing(39 - GameScreen.font.getHeight());
                GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                super.subState = 0;
                break;
            }
            case 2: {
                ListView.updateText(GameScreen.pressedKeys, GameScreen.frameTime);
                if ((GameScreen.pressedKeys & 0x40) == 0 && (GameScreen.pressedKeys & 0x10) == 0) break;
                GameScreen.popScreen();
                ListView.releaseText();
                GameScreen.pushScreen((byte)6);
                ListView.setLineSpacing(39 - GameScreen.font.getHeight());
                GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                super.subState = 0;
                break;
            }
            default: {
                int p = ListView.selectedIndex;
                int i = -1;
                if (3 != GameScreen.menuMode) {
                    if ((GameScreen.pressedKeys & 2) != 0 && ListView.selectedIndex == ListView.items.length - 1) {
                        ListView.setSelectedIndex(ListView.items.length - 1);
                    } else {
                        i = ListView.moveSelection(GameScreen.pressedKeys, GameScreen.frameTime);
                    }
                }
                // A selection past splitIndex is undone by restoring the index from before the
                // move.
                if (ListView.selectedIndex > ListView.splitIndex) {
                    ListView.setSelectedIndex(p);
                }
                if (3 != GameScreen.menuMode) {
                    GameScreen2.updateSlider(GameScreen.pressedKeys);
                }
                switch (GameScreen.menuMode) {
                    case 0: {
                        // In the main menu, key 64 moves the selection to the last entry instead
                        // of leaving.
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            ListView.setSelectedIndex(GameScreen.mainMenuItems.length - 1);
                            break menu;
                        }
                        // openSubmenu returns 5, the about scene, or -1 to stay.
                        subIndex = this.openSubmenu(i);
                        if (subIndex < 0) break menu;
                        return subIndex;
                    }
                    case 1: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            ListView.releaseList();
                            GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                            ListView.setSplitIndex(GameScreen.mainMenuItems.length);
                            GameScreen.menuMode = 0;
                            break menu;
                        }
                        if (i != -1) {
                            GameScreen2.chosenDifficulty = (byte)i;
                            // Choosing the first entry starts level 0 alone, because levelLimit
                            // 0 stops updateGame from moving on to another level.
                            if (chosenDifficulty == 0) {
                                GameScreen2.currentLevel = 0;
                                GameScreen2.levelLimit = 0;
                                return 3;
                            }
                            GameScreen2.levelLimit = levelCount;
                            GameScreen.menuMode = 2;
                            ListView.releaseList();
                            // The level list opens on the highest unlocked level.
                            GameScreen.showMenu(GameScreen.levelItems, 0, maxUnlockedLevel);
                            ListView.setSelectedIndex(maxUnlockedLevel);
                            break menu;
                        }
                        break menu;
                    }
                    case 2: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            ListView.releaseList();
                            GameScreen.showMenu(GameScreen.difficultyItems, 0, maxDifficulty);
                            ListView.setSelectedIndex(maxDifficulty);
                            GameScreen.menuMode = 1;
                            break menu;
                        }
                        if (i == -1) break menu;
                        // i indexes levelItems, whose entry 0 is null, and the choice starts play
                        // at that level.
                        GameScreen2.currentLevel = (byte)i;
                        return 3;
                    }
                    case 3: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            GameScreen.popScreen();
                            ListView.releaseList();
                            GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                            GameScreen.menuMode = 0;
                            GameScreen.pushScreen((byte)6);
                            break menu;
                        }
                        // The score list keeps no selection.
                        ListView.setSelectedIndex(-1);
                        break menu;
                    }
                    case 4: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            GameScreen.menuMode = 0;
                            ListView.releaseList();
                            GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                            break menu;
                        }
                        // subIndex now carries the screen id to push, or -1 for rows that open
                        // nothing.
                        subIndex = 0;
                        switch (i) {
                            case 0: {
                                GameScreen.menuMode = 5;
                                ListView.releaseList();
                                GameScreen.showMenu(super.soundChoices, 0, -1);
                                ListView.setSelectedIndex(GameData.soundOn ? 0 : 1);
                                subIndex = 2;
                                break;
                            }
                            case 1: {
                                GameScreen.menuMode = 6;
                                ListView.releaseList();
                                GameScreen.showMenu(super.vibrationChoices, 0, -1);
                                ListView.setSelectedIndex(GameData.vibrationOn ? 0 : 1);
                                subIndex = 2;
                                break;
                            }
                            case 2: {
                                this.showLanguageMenu();
                                subIndex = 3;
                                break;
                            }
                            default: {
                                subIndex = -1;
                            }
                        }
                        if (subIndex == -1) break menu;
                        GameScreen.pushScreen(subIndex);
                        break menu;
                    }
                    case 5: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            next = true;
                        } else if (i != -1) {
                            next = true;
                            boolean prevSound = GameData.soundOn;
                            // Index 0 means on. Music starts only on the change from off to on,
                            // and any choice of off stops it.
                            GameData.soundOn = i == 0;
                            if (GameData.soundOn) {
                                if (!prevSound) {
                                    if (GameData.images[130] == null) {
                                        GameUtils.loadSound(130);
                                    }
                                    GameUtils.playMusic(130, true);
                                }
                            } else {
                                GameUtils.stopMusic();
                            }
                        }
                        if (!next) break menu;
                        GameScreen.popScreen();
                        ListView.releaseList();
                        GameScreen.showMenu(GameScreen.settingsItems, 0, -1);
                        GameScreen.menuMode = 4;
                        break menu;
                    }
                    case 6: {
                        if ((GameScreen.pressedKeys & 0x40) != 0) {
                            next = true;
                        } else if (i != -1) {
                            next = true;
                            // Index 0 means on. The setting is saved before the test vibration or
                            // the stop.
                            GameData.vibrationOn = i == 0;
                            GameUtils.saveSaves();
                            // Turning vibration on gives the same one-second vibration that
                            // loseLife uses.
                            if (GameData.vibrationOn) {
                                GameUtils.vibrate(1000);
                            } else {
                                GameUtils.stopVibrate();
                            }
                        }
                        if (!next) break menu;
                        GameScreen.popScreen();
                        ListView.releaseList();
                        GameScreen.showMenu(GameScreen.settingsItems, 0, -1);
                        GameScreen.menuMode = 4;
                        break menu;
                    }
                    case 7: {
                        // While chooseLanguage is set, key 64 cannot close the list, so a language
                        // must be picked.
                        if (!GameData.chooseLanguage && (GameScreen.pressedKeys & 0x40) != 0) {
                            next = true;
                        } else if (i != -1) {
                            next = true;
                            GameData.languageIndex = (byte)i;
                            GameUtils.saveSaves();
                            this.reloadMenus();
                        }
                        if (next) {
                            GameScreen.popScreen();
                            ListView.releaseList();
                            // The settings language entry returns to settings with that entry
                            // selected; the first pick goes to the main menu.
                            if (!GameData.chooseLanguage) {
                                GameScreen.showMenu(GameScreen.settingsItems, 0, -1);
                                ListView.setSelectedIndex(2);
                                GameScreen.menuMode = 4;
                            } else {
                                GameData.chooseLanguage = false;
                                GameScreen.showMenu(GameScreen.mainMenuItems, 0, -1);
                                GameScreen.menuMode = 0;
                                GameScreen.pushScreen((byte)6);
                            }
                        }
                        break menu;
                    }
                }
            }
        }
        // Input is cleared on every pass that does not return. The early returns leave this to
        // releaseScene and initScene.
        GameScreen.clearInput();
        return 0;
    }

    /**
     * choice is the main menu index. 0 opens difficulties, 1 instructions, 2 scores, 3 settings, 4
     * returns the about scene, 5 the quit prompt; other values, including -1, return -1.
     */
    private byte openSubmenu(int choice) {
        switch (choice) {
            case 0: {
                GameScreen.menuMode = 1;
                ListView.releaseList();
                GameScreen.showMenu(GameScreen.difficultyItems, 0, maxDifficulty);
                ListView.setSelectedIndex(maxDifficulty);
                return -1;
            }
            case 1: {
                String[] txt = ListView.wrapText(GameUtils.getText(GameData.instructionText), GameScreen.menuWidth, GameData.defaultFont);
                super.subState = 2;
                GameScreen.showText(txt);
                ListView.setArrowSize(5, 5);
                ListView.setArrowEdgeColor(255, 255, 255);
                ListView.setArrowFillColor(100, 100, 100);
                GameScreen.pushScreen((byte)5);
                return -1;
            }
            case 2: {
                GameScreen.menuMode = 3;
                ListView.releaseList();
                // Score strings are rebuilt so they show any insertScore done since buildMenus.
                for (int i = 0; i < GameScreen.scoreItems.length; ++i) {
                    GameScreen.scoreItems[i] = new StringBuffer().append(GameData.scores[i]).append(" ").append("pts").toString();
                }
                GameScreen.showMenu(GameScreen.scoreItems, 0, -1);
                GameScreen.pushScreen((byte)5);
                ListView.setSelectedIndex(-1);
                return -1;
            }
            case 3: {
                GameScreen.menuMode = 4;
                ListView.releaseList();
                GameScreen.showMenu(GameScreen.settingsItems, 0, -1);
                return -1;
            }
            case 4: {
                return 5;
            }
            case 5: {
                String[] txt = ListView.wrapText(GameUtils.getText(GameData.labelQuit), GameScreen.menuWidth, GameData.defaultFont);
                super.subState = 1;
                GameScreen.showText(txt);
                GameScreen.pushScreen((byte)2);
                return -1;
            }
        }
        return -1;
    }

    /**
     * subState 1 is the pause text: either bit of 0x30 leaves for the main menu, and 0x40 resumes
     * play with screen 4. Otherwise play runs through updateGame.
     */
    public final byte updatePlay() {
        if (super.subState == 1) {
            ListView.updateText(GameScreen.pressedKeys, GameScreen.frameTime);
            if ((GameScreen.pressedKeys & 0x20) != 0 || (GameScreen.pressedKeys & 0x10) != 0) {
                GameScreen.clearInput();
                GameScreen.popScreen();
                ListView.releaseText();
                return 2;
            }
            if ((GameScreen.pressedKeys & 0x40) != 0) {
                GameScreen.clearInput();
                GameScreen.popScreen();
                ListView.releaseText();
                super.subState = 0;
                GameScreen.pushScreen((byte)4);
            }
        } else {
            return this.updateGame();
        }
        return 0;
    }

    /**
     * Keys 0x40 or 0x10 leave the about page: to play when nextRound is set, otherwise to the main
     * menu.
     */
    public final byte updateAbout() {
        ListView.updateText(GameScreen.pressedKeys, GameScreen.frameTime);
        if ((GameScreen.pressedKeys & 0x40) != 0 || (GameScreen.pressedKeys & 0x10) != 0) {
            if (nextRound) {
                return 3;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Additions are applied before removals, so a sprite queued both ways in the same frame ends
     * up out of the lists.
     */
    private static void updateWorld(long t, long frame) {
        int i;
        if (!levelEnded) {
            for (i = 0; i < stageEvents[GameScreen2.stageIndex].length; ++i) {
                GameScreen2.stageEvents[GameScreen2.stageIndex][i].update(t);
            }
        }
        for (i = 0; i < addQueue.size(); ++i) {
            Sprite s = (Sprite)addQueue.elementAt(i);
            // spawnCreature can queue nothing, but a null entry is skipped here in any case.
            if (s == null) continue;
            GameScreen2.addActive(s);
        }
        Enumeration in = removeQueue.elements();
        while (in.hasMoreElements()) {
            Sprite s = (Sprite)in.nextElement();
            GameScreen2.removeActive(s);
        }
        addQueue.removeAllElements();
        removeQueue.removeAllElements();
    }

    private static void addActive(Sprite s) {
        activeSprites.addElement(s);
        GameScreen2.addToLayer(s);
    }

    private static void removeActive(Sprite s) {
        // A creature goes back to poolAvailable only if it came from poolInUse, so the player and
        // tracks are never pooled.
        if (activeSprites.contains(s)) {
            activeSprites.removeElement(s);
            GameScreen2.removeFromLayers(s);
            if (s instanceof Creature && poolInUse.contains(s)) {
                poolInUse.removeElement(s);
                poolAvailable.addElement(s);
            }
        }
    }

    private static void addToLayer(Sprite s) {
        layers[s.getLayer()].addElement(s);
    }

    /**
     * The layer from getLayer is tried first; if the sprite is not there, all three are searched
     * and the first match removed, since it may still be listed under an earlier layer.
     */
    private static void removeFromLayers(Sprite s) {
        if (!GameScreen2.removeFromLayer(s.getLayer(), s)) {
            for (int i = 0; i < 3; ++i) {
                if (!GameScreen2.removeFromLayer(i, s)) continue;
                return;
            }
        }
    }

    private static boolean removeFromLayer(int layer, Sprite s) {
        if (layers[layer].contains(s)) {
            layers[layer].removeElement(s);
            return true;
        }
        return false;
    }

    /**
     * totalTime restarts at 0 to match the stage time 0 passed to activateStage by loadLevel.
     */
    private static void startLevel(int level) {
        cameraFree = true;
        GameScreen2.clearActive();
        GameScreen2.loadLevel(level);
        GameScreen.totalTime = 0L;
    }

    /**
     * Sprites leave the lists here; creatures return to the pool later in resetCollections.
     */
    private static void clearActive() {
        Enumeration in = activeSprites.elements();
        while (in.hasMoreElements()) {
            Sprite s = (Sprite)in.nextElement();
            GameScreen2.removeFromLayers(s);
        }
        activeSprites.removeAllElements();
    }

    /**
     * Steps run in order: clear key states, seek to the level's data, read the map and stages,
     * reset queues and stage 0, return pooled sprites, then queue the reset player.
     */
    private static void loadLevel(int idx) {
        GameScreen2.clearFlags();
        // Every read below advances dataReadPos, so the reads must follow the layout of the level
        // block exactly.
        GameScreen2.dataReadPos = levelOffsets[idx];
        GameScreen2.loadMap(idx);
        addQueue.removeAllElements();
        removeQueue.removeAllElements();
        GameScreen2.activateStage(0, 0L);
        GameScreen2.resetCollections();
        if (player == null) {
            player = new Avatar();
        }
        player.reset();
        GameScreen2.queueActive(player);
        speedFactor = levelSpeed;
        if (chosenDifficulty == 2) {
            // chosenDifficulty 2 doubles the scroll speed.
            speedFactor <<= 1;
        }
        cameraX = 0;
        GameScreen2.levelEnded = false;
        GameScreen2.lockPlayerY = false;
        GameScreen2.poleIndex = 0;
    }

    private static void clearFlags() {
        for (int i = 0; i < 32; ++i) {
            keyHeld[i] = false;
        }
    }

    private static void loadMap(int idx) {
        // The previous level's tile images are released before new ones are retained.
        if (mapTiles != null) {
            for (int x = 0; x < mapCols; ++x) {
                for (int y = 0; y < mapRows; ++y) {
                    GameUtils.releaseImage(mapTiles[x][y]);
                }
            }
            mapTiles = null;
        }
        GameScreen2.tileWidth = GameScreen2.readFixed();
        GameScreen2.tileHeight = GameScreen2.readFixed();
        GameScreen2.mapCols = GameScreen2.readInt();
        GameScreen2.mapRows = GameScreen2.readInt();
        // Tiles are stored column by column, rows inner, matching the read order.
        GameScreen2.mapTiles = new int[mapCols][mapRows];
        for (int x = 0; x < mapCols; ++x) {
            for (int y = 0; y < mapRows; ++y) {
                GameScreen2.mapTiles[x][y] = GameScreen2.readInt();
                GameUtils.retainImage(mapTiles[x][y]);
            }
        }
        // Fixed values are scaled by 10000 into world units, like the other positions.
        scrollOffset[0] = GameScreen2.readFixed() * 10000;
        scrollOffset[1] = GameScreen2.readFixed() * 10000;
        GameScreen2.setScrollBounds(scrollOffset);
        GameScreen2.levelSpeed = GameScreen2.readInt() * 100;
        GameScreen2.poleIcon = GameScreen2.readInt();
        // One value written to both entries of creature frame list 22, which must have at least
        // two entries.
        int val = GameScreen2.readInt();
        Creature.frameLists[22][0] = val;
        Creature.frameLists[22][1] = val;
        // Pole count followed by that many position and height pairs.
        GameScreen2.polePositions = new int[val = GameScreen2.readInt()];
        GameScreen2.poleHeights = new int[val];
        for (int i = 0; i < val; ++i) {
            GameScreen2.polePositions[i] = GameScreen2.readFixed() * 10000;
            GameScreen2.poleHeights[i] = GameScreen2.readFixed() * 10000;
        }
        // this entry of the level data is skipped
        GameScreen2.readInt();
        // Stage count, then each stage via loadStage.
        val = GameScreen2.readInt();
        GameScreen2.stageDelays = new long[val];
        GameScreen2.stageLoops = new boolean[val];
        GameScreen2.stageEvents = new EventSequence[val][];
        GameScreen2.eventDelays = new long[val][];
        GameScreen2.eventTypes = new int[val][];
        GameScreen2.eventDurations = new long[val][];
        for (int i = 0; i < val; ++i) {
            GameScreen2.loadStage(idx, i);
        }
    }

    /**
     * Two ints combined as a * 100 + b. Example: 3 and 25 give 325. Each part comes from a signed
     * byte.
     */
    private static int readFixed() {
        return GameScreen2.readInt() * 100 + GameScreen2.readInt();
    }

    private static int readInt() {
        return dataInts[dataReadPos++];
    }

    /**
     * Sets bounds only for the axes present in v; scrollOffset has two.
     */
    private static void setScrollBounds(int[] v) {
        for (int i = 0; i < v.length; ++i) {
            GameScreen2.scrollMax[i] = v[i];
            GameScreen2.scrollLimit[i] = v[i] - GameScreen2.scrollPadding[i];
            GameScreen2.scrollMin[i] = minBounds[i] + GameScreen2.scrollPadding[i];
        }
    }

    private static void loadStage(int levelIdx, int stageIdx) {
        // Stage delay in seconds, stored in milliseconds.
        stageDelays[stageIdx] = GameScreen2.readInt() * 1000L;
        stageLoops[stageIdx] = GameScreen2.readInt() == 75;
        int val = GameScreen2.readInt();
        eventDelays[stageIdx] = new long[val];
        eventTypes[stageIdx] = new int[val];
        eventDurations[stageIdx] = new long[val];
        for (int i = 0; i < val; ++i) {
            // Each timed event is a delay, a type and a duration, the times in 100 ms units.
            // Example: 5 gives 500 ms.
            eventDelays[stageIdx][i] = 100L * GameScreen2.readInt();
            eventTypes[stageIdx][i] = GameScreen2.readInt();
            eventDurations[stageIdx][i] = 100L * GameScreen2.readInt();
        }
        // Sequence count for the stage, each read by loadSequence.
        stageEvents[stageIdx] = new EventSequence[val = GameScreen2.readInt()];
        for (int i = 0; i < val; ++i) {
            GameScreen2.loadSequence(stageIdx, i);
        }
    }

    private static void loadSequence(int stageIdx, int spriteIdx) {
        // Four leading values of each sequence are read past.
        GameScreen2.readInt();
        GameScreen2.readInt();
        GameScreen2.readInt();
        GameScreen2.readInt();
        int val;
        // pathPoints is rebuilt for each sequence and passed to the EventSequence.
        pathPoints = new int[val = GameScreen2.readInt()][];
        pathCounts = new int[val][];
        for (int i = 0; i < val; ++i) {
            GameScreen2.loadPath(i);
        }
        stageEvents[stageIdx][spriteIdx] = new EventSequence(pathPoints);
    }

    private static void loadPath(int pathIdx) {
        // Each path is a count followed by that many pairs.
        int val = GameScreen2.readInt();
        pathPoints[pathIdx] = new int[val];
        pathCounts[pathIdx] = new int[val];
        for (int i = 0; i < val; ++i) {
            pathPoints[pathIdx][i] = GameScreen2.readInt();
            pathCounts[pathIdx][i] = GameScreen2.readInt();
        }
    }

    /**
     * Returns false when idx is past the last stage. Otherwise it starts that stage at time t,
     * snapshots score and lives, and resets its sequences.
     */
    private static boolean activateStage(int idx, long t) {
        if (firstStage) {
            // Restores the snapshot from the previous activation; the first time it uses the
            // starting savedScore 0 and savedLives 4.
            score = savedScore;
            lives = savedLives;
            firstStage = false;
            GameScreen.lastTime -= 2000L;
        }
        if (idx >= stageDelays.length) {
            return false;
        }
        GameScreen2.activeMsgIndex = -1;
        GameScreen2.stageIndex = idx;
        firstStage = !stageLoops[idx];
        GameScreen2.setStageTime(0, t);
        GameScreen2.savedLives = lives;
        GameScreen2.savedScore = score;
        for (int i = 0; i < stageEvents[idx].length; ++i) {
            stageEvents[idx][i].reset();
        }
        return true;
    }

    private static void setStageTime(int eventIdx, long t) {
        stageEventIndex = eventIdx;
        stageStartTime = t;
    }

    /**
     * Marks every activated track out of play and returns every creature in use to the pool.
     */
    private static void resetCollections() {
        Enumeration en = activatedTracks.elements();
        while (en.hasMoreElements()) {
            ScrollingTrack s = (ScrollingTrack)en.nextElement();
            s.outOfPlay = true;
        }
        activatedTracks.removeAllElements();
        en = poolInUse.elements();
        while (en.hasMoreElements()) {
            poolAvailable.addElement(en.nextElement());
        }
        poolInUse.removeAllElements();
    }

    /**
     * outOfPlay is cleared at once, though the sprite joins activeSprites only at the next
     * updateWorld.
     */
    private static void queueActive(Sprite s) {
        if (s != null) {
            addQueue.addElement(s);
            s.outOfPlay = false;
        }
    }

    /**
     * Timed events are read only when both pending keys were used up on the previous call.
     * initPlay sets both to 0, so the first call of a level skips the check. A 0 matches no
     * action below, and both then become -1.
     */
    private static void handleInput() {
        if (scriptPress == -1 && scriptRelease == -1) {
            GameScreen2.checkTimedEvents(GameScreen.totalTime);
        }
        if (scriptPress >= 0) {
            // Scripted actions apply only while the player's dropState is 0. In any other state
            // the key is dropped, not retried.
            if (scriptPress == 2 && player.dropState == 0) {
                player.crouch();
            } else if (scriptPress == 1 && player.dropState == 0) {
                player.jump(GameScreen.totalTime, GameScreen.frameTime);
            } else if (scriptPress == 8 && player.dropState == 0) {
                player.moveRight(GameScreen.frameTime);
            } else if (scriptPress == 4 && player.dropState == 0) {
                player.moveLeft(GameScreen.frameTime);
            }
        }
        // Only a release of key code 1 has an effect: it releases the player and clears the jump
        // charge.
        if (scriptRelease >= 0 && scriptRelease == 1) {
            player.release(GameScreen.totalTime);
            Avatar.jumpCharge = 0;
        }
        // Both are cleared every call, so the next call reads timed events again.
        GameScreen2.scriptPress = -1;
        GameScreen2.scriptRelease = -1;
        GameScreen2.updateSprites(GameScreen.totalTime, GameScreen.frameTime);
    }

    /**
     * Handles one event at a time. Example: delay 500, duration 300, type 3 presses key 1 once
     * past 500 ms, releases it past 800 ms, and the next event's delay counts from 800. Since
     * handleInput clears both keys each call, the press is repeated on every call inside the
     * window, like a held key. A negative type shows text -type instead.
     */
    private static void checkTimedEvents(long t) {
        if (stageEventIndex < eventDurations[stageIndex].length) {
            long delay = eventDelays[stageIndex][stageEventIndex];
            if (t - stageStartTime > delay) {
                int eventId = eventTypes[GameScreen2.stageIndex][GameScreen2.stageEventIndex];
                if (eventId >= 0) {
                    GameScreen2.scriptPress = inputKeyCodes[eventId];
                    keyHeld[scriptPress] = true;
                } else {
                    GameScreen2.activeMsgIndex = -eventId;
                }
                long duration = eventDurations[GameScreen2.stageIndex][GameScreen2.stageEventIndex];
                if (t - stageStartTime > delay + duration) {
                    if (eventId >= 0) {
                        GameScreen2.scriptRelease = inputKeyCodes[eventId];
                        keyHeld[scriptRelease] = false;
                    } else {
                        GameScreen2.activeMsgIndex = -1;
                    }
                    GameScreen2.setStageTime(stageEventIndex + 1, stageStartTime + delay + duration);
                }
            }
        }
    }

    private static void updateSprites(long t, long frame) {
        if (gameStarted) {
            // Scrolling stops one step width short of the scroll limit. Reaching that point sets
            // scrollEnded and no more scroll is added.
            int limit = GameScreen2.scrollLimit[0] - GameScreen2.viewSize[0] - ScrollingTrack.stepWidth * cameraScale[0];
            scrollEnded = GameScreen2.cameraX >= limit;
            // No horizontal scroll while the avatar is busy or the scroll end has been reached.
            if (!scrollEnded && (player == null || !Avatar.isBusy())) {
                // Example: frameTime 50, speedFactor 300 and speedScale 100 give 15000 units.
                // Boosted doubles it and slow halves it.
                scrollDelta = GameScreen.frameTime * speedFactor * speedScale / 100;
                if (player != null) {
                    if (Avatar.isBoosted()) {
                        scrollDelta <<= 1;
                    }
                    if (Avatar.isSlow()) {
                        scrollDelta /= 2;
                    }
                }
                // Taking the overshoot off cameraX before adding scrollDelta makes the sum land
                // exactly on limit. Example: limit 1000, cameraX 980 and scrollDelta 50 give diff
                // 30, so cameraX becomes 950 and then 1000.
                int diff = GameScreen2.cameraX + GameScreen2.scrollDelta - limit;
                if (diff > 0) {
                    cameraX -= diff;
                }
                if (!runOver) {
                    GameScreen2.cameraX += scrollDelta;
                }
                GameScreen2.moveCamera(cameraX, 0, -1, false);
            }
            if (!runOver) {
                // Vertical camera aims to centre the player. Only the target is set, and
                // paintWorld eases toward it.
                GameScreen2.moveCamera(player.position[1] - viewSize[1] / 2, 1, -1, true);
            }
            // poleIndex only moves forward, past every pole that is left of the camera's x.
            // paintWorld starts drawing poles from it.
            while (GameScreen2.poleIndex < polePositions.length && polePositions[poleIndex] < GameScreen2.cameraPos[0]) {
                ++GameScreen2.poleIndex;
            }
            // A grounded result sets cameraFree and lifts the clamping in moveCamera.
            GameScreen2.cameraFree = player.checkGround();
        } else {
            // Until the drop ends, the camera snaps on both axes instead of easing.
            if (player.dropState == 0) {
                GameScreen2.gameStarted = true;
            }
            GameScreen2.moveCamera(player.position[1] - viewSize[1] / 2, 1, -1, false);
            GameScreen2.moveCamera(cameraX, 0, -1, false);
        }
        // World and queue updates come after the camera move, then collisions, then each sprite
        // still in play advances.
        GameScreen2.updateWorld(t, frame);
        GameScreen2.checkCollisions(t, frame);
        Enumeration in = activeSprites.elements();
        while (in.hasMoreElements()) {
            Sprite s = (Sprite)in.nextElement();
            if (s == null || s.outOfPlay) continue;
            s.advance(t, frame);
        }
    }

    /**
     * When cameraFree is false, val is clamped to [scrollMin, scrollLimit - viewSize]. Example:
     * min 0, limit 1000, view 300 turns 850 into 700. targetOnly sets only cameraPosActual, and a
     * scale of -1 leaves the scale unchanged.
     */
    private static void moveCamera(int val, int axis, int scale, boolean targetOnly) {
        if (!cameraFree) {
            int min = GameScreen2.scrollMin[axis];
            if (min >= val) {
                val = min;
            }
            if ((min = GameScreen2.scrollLimit[axis] - viewSize[axis]) <= val) {
                val = min;
            }
        }
        if (!targetOnly) {
            GameScreen2.cameraPos[axis] = val;
            if (scale != -1) {
                GameScreen2.cameraScale[axis] = scale;
            }
        }
        GameScreen2.cameraPosActual[axis] = val;
        if (scale != -1) {
            GameScreen2.cameraTarget[axis] = scale;
        }
    }

    /**
     * A pair is tested only when the sprite earlier in activeSprites checks collisions. If s is
     * dead, s is told about other; otherwise other is told about s.
     */
    private static void checkCollisions(long now, long frameSize) {
        Enumeration in = activeSprites.elements();
        while (in.hasMoreElements()) {
            Sprite s = (Sprite)in.nextElement();
            if (!s.isCollidable() || !s.checksCollisions() || s.outOfPlay) continue;
            // only test against the sprites that follow s in the list
            Enumeration inner = activeSprites.elements();
            while (inner.hasMoreElements()) {
                Sprite test = (Sprite)inner.nextElement();
                if (test == s) break;
            }
            while (inner.hasMoreElements()) {
                Sprite other = (Sprite)inner.nextElement();
                if (!other.isCollidable() || other.outOfPlay || s.outOfPlay || !s.isCollidable() || !s.intersects(other)) continue;
                if (s.isDead()) {
                    s.onCollide(other);
                    continue;
                }
                other.onCollide(s);
            }
        }
    }

    private static void paintWorld(Graphics g) {
        int i;
        int iconHeight;
        int iconX;
        for (i = 0; i < 3; ++i) {
            // Each frame moves the drawn camera and scale a quarter of the way toward their
            // targets.
            GameScreen2.cameraPos[i] = (cameraPos[i] * 3 + GameScreen2.cameraPosActual[i]) / 4;
            GameScreen2.cameraTarget[i] = (GameScreen2.cameraScale[i] * 3 + cameraTarget[i]) / 4;
        }
        GameScreen2.viewSize[0] = GameScreen.screenWidth * cameraScale[0];
        GameScreen2.viewSize[1] = GameScreen.screenHeight * cameraScale[1];
        GameScreen2.viewSize[2] = zoomScale * cameraScale[2];
        if (mapTiles != null) {
            int x = GameScreen2.cameraPos[0] / cameraScale[0];
            // y is measured down from the top of the scroll range. Ten tile heights are added and
            // ten rows taken off again so the dividend stays positive and integer division floors
            // for up to ten rows above the map.
            int y = (GameScreen2.scrollLimit[1] - GameScreen2.cameraPos[1] - GameScreen2.viewSize[1]) / cameraScale[1] + GameScreen2.tileHeight * 10;
            // Columns wrap with mapCols, so the map repeats horizontally.
            int startCol = x / GameScreen2.tileWidth % mapCols;
            int dx = -(x % GameScreen2.tileWidth);
            int row = y / GameScreen2.tileHeight - 10;
            int hy = -(y % GameScreen2.tileHeight);
            while (hy < GameScreen.screenHeight) {
                // Rows past the bottom repeat the last row, and negative rows repeat row 0.
                if (row >= mapRows) {
                    row = mapRows - 1;
                }
                int col = startCol;
                int hx = dx;
                while (hx < GameScreen.screenWidth) {
                    GameUtils.drawImage(g, mapTiles[col][row < 0 ? 0 : row], hx, hy);
                    hx += GameScreen2.tileWidth;
                    if (++col < mapCols) continue;
                    col = 0;
                }
                hy += GameScreen2.tileHeight;
                ++row;
            }
        }
        i = GameScreen2.poleIndex;
        int val = GameScreen2.poleIcon;
        // val is used only to check and load the image slot; drawing uses poleIcon itself.
        if (val > 127) {
            val -= 132;
        }
        if (GameData.images[val] == null && val > 0 && val < 127) {
            GameUtils.retainImage(val);
        }
        if (GameData.images[val] != null) {
            iconHeight = GameUtils.getImageHeight(GameScreen2.poleIcon);
            // Poles are drawn from poleIndex up to the view's right edge. Each is a column
            // of icons starting at its height, moved down to the first visible position and
            // repeated to the bottom edge.
            while (i < polePositions.length && polePositions[i] <= GameScreen2.getViewEnd(0)) {
                iconX = GameScreen2.toScreenX(polePositions[i]) - GameUtils.getImageWidth(GameScreen2.poleIcon) / 2;
                int hy = GameScreen2.toScreenY(poleHeights[i], 0);
                // Skips whole icons above the screen so drawing starts at the first one visible.
                while (hy + iconHeight < 0) {
                    hy += iconHeight;
                }
                while (hy < GameScreen.screenHeight) {
                    GameUtils.drawImage(g, GameScreen2.poleIcon, iconX, hy);
                    hy += iconHeight;
                }
                ++i;
            }
        }
        // For each layer, a sprite whose getLayer has changed is added to its new layer and queued
        // to leave this one after the enumeration. Sprites for a higher layer are painted when
        // that layer is reached.
        for (i = 0; i < 3; ++i) {
            Enumeration in;
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            GameScreen2.layerQueue.removeAllElements();
            in = layers[i].elements();
            while (in.hasMoreElements()) {
                Sprite s = (Sprite)in.nextElement();
                if (s.outOfPlay) continue;
                val = s.getLayer();
                if (val != i) {
                    GameScreen2.layerQueue.addElement(s);
                    GameScreen2.addToLayer(s);
                }
                if (val > i) continue;
                s.paint(g, GameScreen.frameTime);
            }
            in = layerQueue.elements();
            while (in.hasMoreElements()) {
                GameScreen2.removeFromLayer(i, (Sprite)in.nextElement());
            }
        }
        if (player != null) {
            g.setFont(GameData.hudFont);
            GameUtils.drawImage(g, 84, 13, 8);
            if (Avatar.jumpCharge > 0 && !runOver) {
                if (Avatar.isCharging()) {
                    g.setColor(168, 252, 0);
                } else {
                    g.setColor(255, 255, 0);
                }
                // Bar height up to 89 pixels. Example: half of MAX_CHARGE gives 44, drawn upward
                // from y 97, or from 77 on screens narrower than 170.
                int h = 89 * Avatar.jumpCharge / Avatar.MAX_CHARGE;
                int barShift = 0;
                if (GameScreen.screenWidth < 170) {
                    barShift = -20;
                }
                g.fillRect(13, 97 - h + barShift, 5, h);
            }
            GameUtils.drawImage(g, 85, 9, 6);
            iconHeight = GameUtils.getImageHeight(1) + 1;
            for (i = 0; i < 5; ++i) {
                // Five slots: image 1 for each life left, 83 for the rest.
                GameUtils.drawImage(g, i < GameScreen2.lives ? 1 : 83, 26, 7 + i * iconHeight);
            }
            g.setFont(GameScreen.font);
            // Image 86 is shown only when the player holds no item.
            if (player.getItem(-1) == null) {
                GameUtils.drawImage(g, 86, 21, 76);
            }
            if (Avatar.hasPower() && (Avatar.powerGroup != 4 || Avatar.canAct())) {
                // With powerTimeLeft above 2000 the icon shows every frame. Otherwise it shows only
                // on the frame after powerIconTime passes 100 ms, so it blinks.
                if (Avatar.powerTimeLeft > 2000 || Avatar.powerTimeLeft <= 2000 && Avatar.powerIconTime > 100L) {
                    GameUtils.drawImage(g, 76, GameScreen.screenWidth - GameUtils.getImageWidth(76), GameScreen.screenHeight - GameUtils.getImageHeight(76) - GameUtils.getImageHeight(126) / 2);
                    Avatar.powerIconTime = 0L;
                } else {
                    Avatar.powerIconTime = Avatar.powerIconTime + GameScreen.frameTime;
                }
            }
        }
        if (activeMsgIndex >= 0) {
            g.setFont(GameScreen.font);
            // Box one font height plus 4 pixels tall along the bottom, filled with one colour and
            // outlined in another.
            GameScreen2.fillRectColor(g, 0, GameScreen.screenHeight - GameScreen.font.getHeight() - 1, GameScreen.screenWidth, GameScreen.font.getHeight() + 4, 16776960, 16777215);
            // x starts at 80% of half the width minus 20 and moves left by messageScroll / 1000.
            // Example: halfWidth 120 starts at x 76. The trailing spaces add to the text width.
            GameUtils.drawOutlinedText(g, new StringBuffer().append(GameUtils.getText(GameScreen2.activeMsgIndex)).append("                   ").toString(), (GameScreen.halfWidth * 800 - GameScreen2.messageScroll) / 1000 - 20, GameScreen.screenHeight - GameScreen.font.getHeight(), 0, 0, 0, 0);
            g.setFont(GameScreen.font);
            int speed = 530000;
            switch (GameData.languageIndex) {
                case 1: 
                case 2: {
                    speed = 583000;
                    break;
                }
                case 4: {
                    speed = 540000;
                    break;
                }
            }
            // Example: on a 240-pixel screen the default rate adds 2208, about 2.2 pixels per
            // frame. languageIndex 1, 2 and 4 use slightly faster rates.
            GameScreen2.messageScroll += speed / GameScreen.screenWidth;
        } else {
            GameScreen2.messageScroll = 0;
        }
    }

    /**
     * Position plus the screen width times the axis scale; paintWorld calls it with axis 0 for the
     * right edge.
     */
    public static int getViewEnd(int axis) {
        return GameScreen2.cameraPos[axis] + GameScreen.screenWidth * cameraScale[axis];
    }

    /**
     * Example: scale 10000, camera x 500000 and world x 2500000 give pixel 200.
     */
    public static int toScreenX(int val) {
        return (val - GameScreen2.cameraPos[0]) / cameraScale[0];
    }

    /**
     * The middle term is multiplied by 0, so the result is screenHeight - (val - cameraPos[1]) /
     * cameraScale[1] and world y grows upward. Example: val equal to cameraPos[1] gives the bottom
     * row, screenHeight.
     */
    public static int toScreenY(int val, int axis) {
        return GameScreen.screenHeight - (2 - axis - GameScreen2.cameraPos[2]) * 0 / cameraScale[2] - (val - GameScreen2.cameraPos[1]) / cameraScale[1];
    }

    /**
     * Negative x or y is moved to 0 and the size reduced by the same amount. Example: x -10 with w
     * 50 becomes x 0 with w 40. A colour of -1 skips the fill or the outline, and drawRect covers
     * one pixel more in each direction than fillRect.
     */
    private static void fillRectColor(Graphics g, int x, int y, int w, int h, int fill, int outline) {
        int hx2 = GameScreen.screenWidth - 1;
        int hy2 = GameScreen.screenHeight - 1;
        int sx = x;
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        int sy = y;
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        int dx = hx2 - sx;
        int dy = hy2 - sy;
        if (dx < 0) {
            w += dx;
        }
        if (dy < 0) {
            h += dy;
        }
        if (h > 0 && w > 0) {
            if (fill != -1) {
                g.setColor(fill);
                g.fillRect(sx, sy, w, h);
            }
            if (outline != -1) {
                g.setColor(outline);
                g.drawRect(sx, sy, w, h);
            }
        }
    }

    /**
     * Draws until the result falls in [lo, hi]. The first test uses hi + 1, so at least one draw
     * happens. Example: lo 10, hi 19, range 10; a nextInt of 1234567 gives 7 + 10 = 17, while a
     * remainder of -3 gives 7 and is drawn again.
     */
    public static long randomLong(long lo, long hi) {
        long range = hi - lo + 1L;
        long base = hi;
        long step = 1L;
        long result;
        while ((result = base + step) > hi || result < lo) {
            base = rng.nextInt() % range;
            step = lo;
        }
        return result;
    }

    /**
     * outOfPlay is set at once, so collision checks, advancing and painting skip the sprite until
     * updateWorld removes it.
     */
    public static void queueRemoval(Sprite s) {
        removeQueue.addElement(s);
        s.outOfPlay = true;
    }

    public static boolean activateSprite(int idx) {
        Sprite s;
        // queueRemoval sets outOfPlay and queueActive clears it. A sprite already in play is
        // therefore not activated twice, and false is returned.
        if (!(s = spriteDefs[idx]).outOfPlay) {
            return false;
        }
        if (s != null && s instanceof ScrollingTrack) {
            ScrollingTrack p;
            ScrollingTrack ins = (ScrollingTrack)s;
            ins.reset();
            // Takes one pooled creature for the track; cursor is null when the pool is empty.
            ins.cursor = GameScreen2.acquireCreature(0, 0, 0, ins);
            // Listed in activatedTracks so that resetCollections marks it out of play again when
            // the next level loads.
            activatedTracks.addElement(s);
            GameScreen2.queueActive(ins);
            // The player moves onto the new track only if it starts at offset 0 and either the
            // player has no wire or the track is higher at the player's position. The player is
            // launched, and the camera moved, Avatar.DROP_HEIGHT above the track.
            if (ins != null && ins.startOffset == 0 && ((p = player.currentWire) == null || p != null && ins.heightAt(player.getX()) > p.heightAt(player.getX()))) {
                player.attach(ins);
                player.dropState = 1;
                player.launch(ins.heightAt(player.getX()) + Avatar.DROP_HEIGHT, 1);
                GameScreen2.moveCamera(ins.heightAt(player.getX()) + Avatar.DROP_HEIGHT, 1, -1, false);
            }
        }
        return true;
    }

    /**
     * Takes the first available creature, moves it into poolInUse and spawns it. Returns null and
     * changes nothing when the pool is empty.
     */
    private static Creature acquireCreature(int type, int x, int height, ScrollingTrack track) {
        if (poolAvailable.size() == 0) {
            return null;
        }
        Creature p = (Creature)poolAvailable.firstElement();
        poolAvailable.removeElement(p);
        poolInUse.addElement(p);
        p.spawn(type, x, height, track);
        return p;
    }

    public static void spawnCreature(int type, int x, int height, ScrollingTrack track) {
        // queueActive ignores null, so nothing spawns when the pool is empty.
        GameScreen2.queueActive(GameScreen2.acquireCreature(type, x, height, track));
    }

    public static void addLife() {
        if (lives < 5) {
            lives = (byte)(lives + 1);
        }
    }

    /**
     * Negative amounts are allowed and the score stops at 0. Example: 30 plus -50 gives 0.
     */
    public static void addScore(int score) {
        GameScreen2.score += score;
        if (GameScreen2.score < 0) {
            GameScreen2.score = 0;
        }
    }

    public static void loseLife() {
        GameScreen2.lives = (byte)(lives - 1);
        // Any active power ends with the lost life.
        Avatar.powerGroup = -1;
        Avatar.powerTimeLeft = -1;
        // Running out of lives ends the run only when firstStage is clear. runOver then routes
        // the level end to the result banner and makes releasePlay record the score.
        if (GameScreen2.lives == 0 && !firstStage) {
            if (!runOver) {
                // Runs only on the first loss that ends the run.
                Avatar.jumpCharge = 300;
                GameScreen2.player.alive = false;
            }
            runOver = true;
        }
        if (GameData.vibrationOn) {
            GameUtils.vibrate(1000);
        }
    }

    /**
     * Layout: four header bytes, the sprite table, a sprite count and the sprites, a level count
     * with a UTF name and a short offset per level, then a short count and that many level bytes.
     * An exception ends loading early, and the finally block still closes the stream.
     */
    private static void loadResources() {
        try {
            dataStream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(GameData.resourceNames[131]));
            // The first four bytes are read only to be printed; the sprite table starts after
            // them.
            System.out.println(new StringBuffer().append("*******1st paramerter: ").append(dataStream.read()).toString());
            System.out.println(new StringBuffer().append("*******2nd paramerter: ").append(dataStream.read()).toString());
            System.out.println(new StringBuffer().append("*******3rd paramerter: ").append(dataStream.read()).toString());
            System.out.println(new StringBuffer().append("*******4th paramerter: ").append(dataStream.read()).toString());
            GameScreen2.loadSpriteTable();
            spriteDefs = new Sprite[GameScreen2.readByte()];
            for (int i = 0; i < spriteDefs.length; ++i) {
                spriteDefs[i] = GameScreen2.readSprite();
            }
            levelCount = GameScreen2.readByte();
            levelOffsets = new int[levelCount];
            levelNames = new String[levelCount];
            for (int i = 0; i < levelCount; ++i) {
                levelNames[i] = dataStream.readUTF();
                // Offset of the level's first entry in dataInts, where loadLevel starts reading.
                levelOffsets[i] = dataStream.readShort();
            }
            dataInts = new int[dataStream.readShort()];
            for (int i = 0; i < dataInts.length; ++i) {
                // Each byte is sign-extended, so entries range from -128 to 127.
                dataInts[i] = GameScreen2.readByte();
            }
        }
        catch (Exception e) {
            return;
        }
        finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Two leading bytes are read past. The scale then sets cameraScale on axes 0 and 1 at once
     * through moveCamera, which does no clamping while cameraFree holds its starting true.
     */
    private static void loadSpriteTable() throws IOException {
        GameScreen2.readByte();
        GameScreen2.readByte();
        int val = GameScreen2.readScaled();
        GameScreen2.moveCamera(0, 0, val, false);
        GameScreen2.moveCamera(0, 1, val, false);
        levelWidth = GameScreen2.readByte();
        levelHeight = GameScreen2.readByte();
        tableRows = GameScreen2.readByte();
        tableValues = new int[tableRows][];
        for (int i = 0; i < tableRows; ++i) {
            tableValues[i] = new int[levelHeight];
            for (int j = 0; j < levelHeight; ++j) {
                // Table entries are scaled by 10000 into world units.
                tableValues[i][j] = GameScreen2.readByte() * 10000;
            }
        }
        // Creature type count, then one record per type filling every parallel table at the same
        // index.
        Creature.kinds = new int[val = GameScreen2.readByte()];
        Creature.xSpeeds = new int[val];
        Creature.ySpeeds = new int[val];
        Creature.groups = new int[val];
        Creature.hitWidths = new int[val];
        Creature.hitHeights = new int[val];
        Creature.iconIds = new int[val];
        Creature.animCounts = new byte[val];
        Creature.animSpeeds = new byte[val];
        Creature.frameLists = new int[val][];
        Creature.frameDurations = new long[val];
        for (int i = 0; i < val; ++i) {
            Creature.kinds[i] = GameScreen2.readByte();
            Creature.xSpeeds[i] = GameScreen2.readScaled();
            Creature.ySpeeds[i] = GameScreen2.readScaled();
            Creature.groups[i] = GameScreen2.readByte();
            // Hit box sizes are scaled by 10000 into world units.
            Creature.hitWidths[i] = GameScreen2.readByte() * 10000;
            Creature.hitHeights[i] = GameScreen2.readByte() * 10000;
            Creature.iconIds[i] = GameScreen2.readByte();
            Creature.animCounts[i] = GameScreen2.readByte();
            Creature.animSpeeds[i] = GameScreen2.readByte();
            int[] frames = new int[GameScreen2.readByte()];
            for (int j = 0; j < frames.length; ++j) {
                frames[j] = GameScreen2.readByte();
            }
            Creature.frameLists[i] = frames;
            // Frame duration read in 10 ms units. Example: 12 gives 120 ms.
            Creature.frameDurations[i] = GameScreen2.readByte() * 10L;
        }
    }

    private static byte readByte() throws IOException {
        return dataStream.readByte();
    }

    /**
     * Two bytes combined as a * 100 + b. Example: 2 and 5 give 205.
     */
    private static int readScaled() throws IOException {
        return GameScreen2.readByte() * 100 + GameScreen2.readByte();
    }

    private static int readShort() throws IOException {
        return dataStream.readShort();
    }

    private static Sprite readSprite() throws IOException {
        // Tag 76 builds a ScrollingTrack; any other tag returns null after reading only the tag.
        switch (GameScreen2.readByte()) {
            case 76: {
                ScrollingTrack s = new ScrollingTrack(GameScreen2.readByte(), 10000 * GameScreen2.readShort());
                byte patternCount = GameScreen2.readByte();
                s.allocatePattern(patternCount);
                for (int i = 0; i < patternCount; ++i) {
                    s.setPatternValue(i, GameScreen2.readByte());
                }
                byte eventCount = GameScreen2.readByte();
                s.allocateEvents(eventCount);
                for (int i = 0; i < eventCount; ++i) {
                    // Java evaluates arguments left to right, so the three reads consume the
                    // stream in order. x is scaled by levelWidth / levelHeight: byte 10 with width
                    // 4 and height 2 gives 200000.
                    s.setEvent(i, GameScreen2.readByte(), GameScreen2.readByte() * levelWidth * 10000 / levelHeight, GameScreen2.readScaled() * 10000);
                }
                return s;
            }
        }
        return null;
    }

    static {
        // All three layers exist before any sprite is added.
        for (int i = 0; i < 3; ++i) {
            layers[i] = new Vector();
        }
    }
}
