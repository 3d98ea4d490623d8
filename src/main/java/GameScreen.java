/*
 * Runs the game's main loop on a full-screen canvas. A thread started by startThread samples the
 * clock each frame, hands key flags to the current scene's update method, applies any pending
 * screen change, repaints, and then waits until at least 20 ms have passed. Scenes are numbered
 * and switch over two frames: a nonzero result from a scene's update releases the old scene, and
 * the next call initializes the new one. A capped history of screen ids, kept by pushScreen and
 * popScreen, decides which input modes are active. Platform key events become bit flags in static
 * fields that the loop and clearInput reset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameScreen extends GameCanvas implements Runnable, PlayerListener {
   /**
    * When true, playerUpdate restarts the player at end of media instead of releasing it.
    */
   public static boolean loopMusic;
   public static boolean musicActive;
   /**
    * -1 means no track; playerUpdate sets it back to -1 when a non-looping track ends.
    */
   public static int currentMusic = -1;
   public static Player musicPlayer;
   public static FilaoFriedChicken app;
   public static GameScreen instance;
   public Thread gameThread;
   public static int screenWidth;
   public static int screenHeight;
   public static int menuX;
   public static int menuY;
   public static int menuWidth;
   public static int menuHeight;
   public static int centerX;
   public static int centerY;
   public static int halfWidth;
   public static int halfHeight;
   public boolean paused;
   public static int frameTime;
   /**
    * Milliseconds summed by the timed intro stages; zeroed at each stage change and in initIntro.
    */
   public static int stateTimer;
   public static boolean hasError;
   public static String errorMessage;
   public static boolean muted;
   public byte currentScene;
   /**
    * Set to 1 between releasing one scene and initializing the next, which makes the following
    * updateScene call run initScene.
    */
   public byte sceneBusy;
   /**
    * True from construction, so the first updateScene call initializes scene 1 instead of updating
    * it.
    */
   public boolean initPending;
   public static boolean progressVisible;
   public static int progressIndex;
   public static int progressMax;
   public static int barX;
   public static int barY;
   public static int barWidth;
   public static boolean scrollable;
   public static boolean selectable;
   /**
    * heldKeys keeps a bit while its key is down. pressedKeys is cleared by run every frame.
    * releasedKeys and tappedKeys keep their bits until clearInput.
    */
   public static int heldKeys;
   public static int releasedKeys;
   public static int pressedKeys;
   public static int tappedKeys;
   public int stage;
   public byte subState;
   public int backgroundShade;
   /**
    * Holds up to 10 earlier pendingScreen ids; historyCount is the number in use.
    */
   public static byte[] historyStack;
   public static int historyCount;
   /**
    * pendingScreen is the requested screen and activeScreen the one whose input modes apply; run
    * copies pending to active between frames.
    */
   public static byte pendingScreen;
   public static byte activeScreen;
   public static final Font font;
   /**
    * The activeScreen at pause time, which restoreGame pushes back.
    */
   byte savedScreen;
   public static long lastTime;
   public static long currentTime;
   public static long totalTime;
   boolean exiting;
   public static String[] mainMenuItems;
   public static String[] difficultyItems;
   public static String[] levelItems;
   public static String[] scoreItems;
   public static String[] settingsItems;
   public String[] soundChoices;
   public String[] vibrationChoices;
   public String[] languageItems;
   public static int menuMode;
   public String[] aboutText;

   public static void applyLocaleFlag() {
      // compactWrap is true only when the code at languageIndex begins with 'z' then 'h'. The code
      // needs at least two characters, or the second index throws.
      ListView.compactWrap = GameData.localeCodes[GameData.languageIndex].toCharArray()[0] == 'z' && GameData.localeCodes[GameData.languageIndex].toCharArray()[1] == 'h';
   }

   /**
    * Matches the platform locale against each code as a prefix; the first match sets languageIndex
    * and the wrap flag. For example, a locale "en-US" matches a code "en". Returns false when the
    * property is null or no code matches.
    */
   public static boolean isLocaleSupported() {
      boolean notFound = true;
      String locale;
      if ((locale = System.getProperty("microedition.locale")) != null) {
         char[] localeChars = locale.toCharArray();

         for(int index = 0; index < GameData.localeCodes.length; ++index) {
            char[] code = GameData.localeCodes[index].toCharArray();
            // Codes longer than the locale are skipped, so the prefix loop cannot index past
            // localeChars.
            if (localeChars.length >= code.length) {
               int matched;

               // The loop body is empty; matched ends at the count of leading characters the two
               // share.
               for(matched = 0; matched < code.length && localeChars[matched] == code[matched]; ++matched) {
                  ;
               }

               if (matched >= code.length) {
                  notFound = false;
                  GameData.languageIndex = (byte)index;
                  applyLocaleFlag();
                  break;
               }
            }
         }
      }

      return !notFound;
   }

   /**
    * Handles only END_OF_MEDIA, and only while musicPlayer is non-null. Exceptions are swallowed,
    * so a player fault goes no further than this listener.
    */
   public void playerUpdate(Player player, String event, Object data) {
      try {
         if (musicPlayer != null && event.equals(END_OF_MEDIA)) {
            if (loopMusic) {
               player.start();
            } else {
               currentMusic = -1;
               player.stop();
               player.deallocate();
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Full-screen mode is set before getWidth and getHeight are read, so the stored sizes are taken
    * after that switch. Saves are written again at the end of each construction.
    */
   public GameScreen(FilaoFriedChicken midlet) {
      super(false);
      this.currentScene = 1;
      this.initPending = true;
      this.backgroundShade = 100;
      this.exiting = false;
      this.setFullScreenMode(true);
      instance = this;
      app = midlet;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      setMuted(false);
      errorMessage = null;
      hasError = false;
      this.setMenuSize(screenWidth, screenHeight);
      // Locale detection runs only when no saves load. applyLocaleFlag runs either way, so a
      // loaded languageIndex also sets the wrap mode.
      if (!GameUtils.loadSaves() && !isLocaleSupported()) {
         GameData.chooseLanguage = true;
      }

      applyLocaleFlag();
      historyCount = 0;
      pendingScreen = 0;
      activeScreen = 0;
      scrollable = selectable = false;
      GameUtils.saveSaves();
   }

   /**
    * Centers a menu of the given size in the screen; subtraction binds before the shift. Example:
    * on a 240x320 screen with a 200x300 menu, halfWidth is 100, menuX is (240-200)>>1 = 20,
    * centerX is 120, menuY is 10 and centerY is 160.
    */
   public final void setMenuSize(int width, int height) {
      menuWidth = width;
      menuHeight = height;
      halfWidth = menuWidth >> 1;
      halfHeight = menuHeight >> 1;
      menuX = screenWidth - menuWidth >> 1;
      menuY = screenHeight - menuHeight >> 1;
      centerX = menuX + halfWidth;
      centerY = menuY + halfHeight;
      layoutBar();
   }

   /**
    * The bar spans the screen width minus 16, centered on centerX, with its top 18 rows above the
    * bottom. Width 240 and centerX 120 give barWidth 224 and barX 8; height 320 gives barY 302.
    */
   public static void layoutBar() {
      barWidth = screenWidth - 16;
      barX = centerX - (barWidth >> 1);
      barY = screenHeight - barHeight();
   }

   public static int barHeight() {
      return 18;
   }

   /**
    * The sizes are stored first, because setMenuSize reads screenWidth and screenHeight to center
    * the menu.
    */
   protected void sizeChanged(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      this.setMenuSize(width, height);
   }

   /**
    * The current pending screen goes onto the history only when it is nonzero and fewer than 10
    * are stored. When the history is full it is dropped, but the new screen still becomes pending.
    * Screen 0 means none.
    */
   public static void pushScreen(byte screen) {
      if (pendingScreen != 0 && historyCount < 10) {
         historyStack[historyCount++] = pendingScreen;
      }

      pendingScreen = screen;
   }

   /**
    * Returns the last saved screen to pending. With an empty history it clears pending to 0, and
    * it returns false only when nothing is left to undo.
    */
   public static boolean popScreen() {
      if (historyCount > 0) {
         pendingScreen = historyStack[--historyCount];
         return true;
      } else if (pendingScreen != 0) {
         pendingScreen = 0;
         return true;
      } else {
         return false;
      }
   }

   public static void resetInput() {
      selectable = scrollable = false;
      activeScreen = 0;
   }

   /**
    * Screens 2, 3, 6 and 8 scroll and select, 4, 5 and 11 only select, and 7 only scrolls. Other
    * ids keep the flags as they are, which run has just cleared through resetInput.
    */
   public static void setScreen(byte screen) {
      switch(screen) {
      case 2:
      case 3:
      case 6:
      case 8:
         scrollable = true;
         selectable = true;
         break;
      case 4:
      case 5:
      case 11:
         scrollable = false;
         selectable = true;
         break;
      case 7:
         scrollable = true;
         selectable = false;
      }

      activeScreen = screen;
   }

   /**
    * While muted is true, pauseGame and resumeGame do nothing.
    */
   public static void setMuted(boolean value) {
      muted = value;
   }

   /**
    * Does nothing if already paused. currentMusic is kept across stopMusic, so restoreGame can
    * restart the same track. Pushing screen 7 applies its scroll-only input mode during the pause.
    */
   public final synchronized void pauseGame() {
      if (!muted && !this.paused) {
         clearInput();
         this.paused = true;
         this.savedScreen = activeScreen;
         int music = currentMusic;
         GameUtils.stopMusic();
         currentMusic = music;
         GameUtils.stopVibrate();
         pushScreen((byte)7);
      }
   }

   public final synchronized void resumeGame() {
      if (!muted) {
         clearInput();
      }
   }

   /**
    * Pops the pause screen, then pushes the screen saved by pauseGame back on top. Music restarts
    * only when a track was playing at pause time.
    */
   public final void restoreGame() {
      popScreen();
      pushScreen(this.savedScreen);
      clearInput();
      this.paused = false;
      if (currentMusic != -1) {
         GameUtils.playMusic(currentMusic, musicActive);
      }

   }

   public final void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * The thread is not stopped here; run sees the null at its next check, calls app.exit and
    * returns.
    */
   public final void stopThread() {
      this.gameThread = null;
   }

   /**
    * Setting progressMax to steps - 1 lets progressIndex run from 0 to steps - 1. While the bar is
    * visible, run holds back screen switches.
    */
   public static void startProgress(int steps) {
      progressVisible = true;
      progressIndex = 0;
      progressMax = steps - 1;
   }

   /**
    * Repaints only a 3-pixel strip at the bar's position and forces it out at once, so loading
    * code can show progress in the middle of a frame.
    */
   public static void tickProgress() {
      if (progressIndex < progressMax) {
         ++progressIndex;
      }

      instance.repaint(barX, barY, barWidth, 3);
      instance.serviceRepaints();
   }

   public static void endProgress() {
      progressVisible = false;
   }

   public void run() {
      while(true) {
         if (this.gameThread != null) {
            currentTime = System.currentTimeMillis();
            // frameTime is clamped to 1..150 ms. On the first frame lastTime is 0, so the huge
            // difference becomes 150; after a 400 ms stall, timers also advance only 150 ms.
            frameTime = (int)(currentTime - lastTime);
            lastTime = currentTime;
            if (frameTime < 1) {
               frameTime = 1;
            } else if (frameTime > 150) {
               frameTime = 150;
            }

            totalTime += frameTime;
            // Once an error is set, scenes no longer update; only a press of flag 16 or 32 leaves,
            // through app.exit.
            if (hasError) {
               if ((pressedKeys & 16) != 0 || (pressedKeys & 32) != 0) {
                  app.exit();
               }
            } else if (this.paused) {
               if ((pressedKeys & 16) != 0 || (pressedKeys & 32) != 0) {
                  this.restoreGame();
               }
            } else {
               try {
                  this.updateScene();
               } catch (Exception e) {
                  hasError = true;
                  errorMessage = e.toString();
               }
            }

            // Cleared after the update, so a press reaches the scenes in one frame only.
            pressedKeys = 0;
            // Screen switches wait until after the update and until no progress bar is shown. The
            // input modes are reset before the new screen's modes are set.
            if (activeScreen != pendingScreen && !progressVisible) {
               resetInput();
               setScreen(pendingScreen);
               activeScreen = pendingScreen;
            }

            this.repaint(0, 0, screenWidth, screenHeight);
            this.serviceRepaints();

            // Yields until 20 ms have passed since the frame began, which holds the loop to about
            // 50 frames a second at most.
            do {
               Thread.yield();
            } while(System.currentTimeMillis() - currentTime < 20L);

            continue;
         }

         app.exit();
         return;
      }
   }

   /**
    * No pause is triggered once exiting is set.
    */
   protected synchronized void hideNotify() {
      if (!this.exiting) {
         this.pauseGame();
      }

   }

   protected synchronized void showNotify() {
      this.resumeGame();
   }

   /**
    * A recognised key sets its bit in the held, pressed and tapped masks together.
    */
   protected void keyPressed(int keyCode) {
      int flag;
      if ((flag = this.keyToFlag(keyCode)) != 0) {
         heldKeys |= flag;
         pressedKeys |= flag;
         tappedKeys |= flag;
      }

   }

   /**
    * The held bit is cleared even when the key maps to 0, which leaves heldKeys unchanged.
    */
   protected void keyReleased(int keyCode) {
      heldKeys &= ~this.keyToFlag(keyCode);
      int flag;
      if ((flag = this.keyToFlag(keyCode)) != 0) {
         releasedKeys |= flag;
      }

   }

   /**
    * Soft keys -7 and -6 map to 64 and 32 and skip the game-action lookup. Digits, star and pound
    * get their own bits from 128 up. Other keys may add game-action bits: 1 up, 2 down, 4 left, 8
    * right, 16 fire. These can combine with a digit bit; for example, KEY_NUM2 mapped to UP gives
    * 2048|1. An unknown key gives 0.
    */
   public final int keyToFlag(int keyCode) {
      int flags = 0;
      boolean softKey = false;
      switch(keyCode) {
      case -7:
         flags = 64;
         softKey = true;
         break;
      case -6:
         flags = 32;
         softKey = true;
         break;
      case Canvas.KEY_POUND:
         flags = 256;
         break;
      case Canvas.KEY_STAR:
         flags = 128;
         break;
      case Canvas.KEY_NUM0:
         flags = 512;
         break;
      case Canvas.KEY_NUM1:
         flags = 1024;
         break;
      case Canvas.KEY_NUM2:
         flags = 2048;
         break;
      case Canvas.KEY_NUM3:
         flags = 4096;
         break;
      case Canvas.KEY_NUM4:
         flags = 8192;
         break;
      case Canvas.KEY_NUM5:
         flags = 16384;
         break;
      case Canvas.KEY_NUM6:
         flags = 32768;
         break;
      case Canvas.KEY_NUM7:
         flags = 65536;
         break;
      case Canvas.KEY_NUM8:
         flags = 131072;
         break;
      case Canvas.KEY_NUM9:
         flags = 262144;
         break;
      }

      if (!softKey) {
         switch(this.getGameAction(keyCode)) {
         case Canvas.UP:
            flags |= 1;
            break;
         case Canvas.LEFT:
            flags |= 4;
            break;
         case Canvas.RIGHT:
            flags |= 8;
            break;
         case Canvas.DOWN:
            flags |= 2;
            break;
         case Canvas.FIRE:
            flags |= 16;
         }
      }

      return flags;
   }

   public static void clearInput() {
      releasedKeys = heldKeys = pressedKeys = tappedKeys = 0;
   }

   /**
    * Switches scenes over two calls. A nonzero result from the scene's update sets sceneBusy and
    * releases the scene. The next call then takes the else branch and initializes the new scene.
    */
   public synchronized void updateScene() {
      if (!this.initPending && this.sceneBusy == 0) {
         byte nextScene = 0;
         switch(this.currentScene) {
         case 1:
            nextScene = this.updateIntro();
            break;
         case 2:
            nextScene = this.updateMainMenu();
            break;
         case 3:
            nextScene = this.updatePlay();
            break;
         case 4:
            nextScene = updateLoading();
            break;
         case 5:
            nextScene = this.updateAbout();
         case 6:
         }

         if (nextScene != 0) {
            this.sceneBusy = 1;
            // releaseScene releases the current scene, so it must run before currentScene changes.
            this.releaseScene();
            this.currentScene = nextScene;
         }
      } else {
         // initScene initializes the scene just switched to.
         this.initScene();
         this.sceneBusy = 0;
         this.initPending = false;
      }

   }

   /**
    * Input is cleared after setup, so keys pressed during the switch do not reach the new scene.
    */
   public void initScene() {
      switch(this.currentScene) {
      case 1:
         this.initIntro();
         break;
      case 2:
         this.initMainMenu();
         break;
      case 3:
         this.initPlay();
         break;
      case 4:
      case 6:
      default:
         break;
      case 5:
         this.initAbout();
      }

      clearInput();
   }

   /**
    * Runs the garbage collector after each release to reclaim the scene's resources before the
    * next scene loads.
    */
   public void releaseScene() {
      switch(this.currentScene) {
      case 1:
         releaseIntro();
         break;
      case 2:
         this.releaseMainMenu();
         break;
      case 3:
         this.releasePlay();
         break;
      case 4:
      case 6:
      default:
         break;
      case 5:
         this.releaseAbout();
      }

      System.gc();
   }

   /**
    * Repaints first so the screen is drawn before the images load, then sets the colors and arrow
    * size that later lists use.
    */
   public void initIntro() {
      this.repaint(0, 0, screenWidth, screenHeight);
      this.serviceRepaints();
      startProgress(7);
      GameUtils.retainImage(126);
      GameUtils.retainImage(125);
      endProgress();
      stateTimer = 0;
      GameUtils.setDisabledColor(100, 100, 100);
      ListView.setArrowSize(5, 5);
      ListView.setArrowEdgeColor(255, 255, 255);
      ListView.setArrowFillColor(100, 100, 100);
      ListView.setFocusColor(255, 0, 0);
      ListView.setMarkedColor(255, 255, 0);
   }

   public static void releaseIntro() {
      GameUtils.releaseAllImages();
   }

   /**
    * Stages 0 to 2 each end after 3000 ms or any key. Reaching stage 3 shows the sound prompt on
    * screen 2. There, flag 16 or 32 turns sound on and 64 turns it off. Stage 4 returns scene 2.
    */
   public byte updateIntro() {
      boolean advanced = false;
      switch(this.stage) {
      case 3:
         ListView.updateText(pressedKeys, frameTime);
         // 48 is 16|32.
         if ((pressedKeys & 48) != 0) {
            popScreen();
            GameData.soundOn = true;
            ListView.releaseText();
            advanced = true;
         } else if ((pressedKeys & 64) != 0) {
            popScreen();
            GameData.soundOn = false;
            ListView.releaseText();
            advanced = true;
         }
         break;
      default:
         stateTimer += frameTime;
         if (stateTimer >= 3000 || pressedKeys != 0) {
            stateTimer = 0;
            advanced = true;
         }
      }

      if (advanced) {
         ++this.stage;
         if (this.stage == 3) {
            showText(ListView.wrapText(GameUtils.getText(GameData.labelSound), menuWidth, font));
            pushScreen((byte)2);
         }

         if (this.stage >= 4) {
            return 2;
         }
      }

      return 0;
   }

   /**
    * The offset, 39 minus the font height, is added both to the line spacing and to the list's
    * top. A font 15 high gives an offset of 24. A selected value of -1 shows a plain list; any
    * other value shows a split list with that index chosen.
    */
   public static void showMenu(String[] items, int spacing, int selected) {
      int offset = 39 - font.getHeight();
      ListView.setLineSpacing(spacing + offset);
      if (selected == -1) {
         ListView.setList(items, menuX, menuY + offset, menuWidth, menuHeight, 1, font, 255, 204, 0, 0, true);
         ListView.setSplitIndex(items.length);
      } else {
         ListView.setSplitList(items, menuX, menuY + offset, menuWidth, menuHeight, 1, font, 255, 204, 0, 200, 200, 200, 0, true, selected);
      }

   }

   public static void showText(String[] lines) {
      ListView.setLineSpacing(0);
      ListView.setTextView(lines, menuX, menuY, menuWidth, menuHeight, 7, font, 255, 255, 255, 0, true);
   }

   /**
    * Drops every menu array, then builds them again from getText.
    */
   public final void reloadMenus() {
      this.clearMenus();
      this.buildMenus();
   }

   /**
    * Only mainMenuItems is stored; it gets copies of the six main labels.
    */
   public void buildMenus() {
      String[] items = new String[]{GameUtils.getText(GameData.labelPlay), GameUtils.getText(GameData.labelSettings), GameUtils.getText(GameData.labelInstructions), GameUtils.getText(GameData.labelAbout), GameUtils.getText(GameData.labelHighScore), GameUtils.getText(GameData.labelQuit)};
      mainMenuItems = new String[items.length];

      int index;
      for(index = 0; index < items.length; ++index) {
         mainMenuItems[index] = items[index];
      }

      items = new String[]{GameUtils.getText(GameData.labelSound), null, null, null};
      items = new String[]{GameUtils.getText(GameData.textBack), GameUtils.getText(GameData.labelSound), GameUtils.getText(GameData.labelSound)};
      items = new String[]{GameUtils.getText(GameData.textBack), GameUtils.getText(GameData.textConfirm)};
   }

   /**
    * The three arrays not built by buildMenus are also dropped before collection.
    */
   public final void clearMenus() {
      mainMenuItems = null;
      difficultyItems = null;
      levelItems = null;
      scoreItems = null;
      this.soundChoices = null;
      System.gc();
   }

   /**
    * menuMode 7 marks the language list as the menu shown.
    */
   public void showLanguageMenu() {
      menuMode = 7;
      showMenu(this.languageItems, 5, -1);
      // Selection and mark both start at the current languageIndex.
      ListView.setSelectedIndex(GameData.languageIndex);
      ListView.setMarkedIndex(GameData.languageIndex);
   }

   /**
    * When no language was detected, the language list on screen 7 is shown in place of the main
    * menu on screen 6. Main-menu music 44 is loaded and started looping either way.
    */
   public void initMainMenu() {
      this.buildMenus();
      this.subState = 0;
      this.languageItems = new String[GameData.languageNames.length];

      for(int index = 0; index < GameData.languageNames.length; ++index) {
         this.languageItems[index] = GameData.languageNames[index];
      }

      // When locale detection failed, the language menu on screen 7 replaces the main menu.
      if (GameData.chooseLanguage) {
         this.showLanguageMenu();
         pushScreen((byte)7);
      }

      if (!GameData.chooseLanguage) {
         showMenu(mainMenuItems, 0, -1);
         menuMode = 0;
         pushScreen((byte)6);
      }

      GameUtils.loadSound(44);
      GameUtils.playMusic(44, true);
   }

   /**
    * popScreen undoes the screen pushed by initMainMenu.
    */
   public final void releaseMainMenu() {
      popScreen();
      ListView.releaseList();
      this.clearMenus();
      this.languageItems = null;
      GameUtils.stopMusic();
      GameUtils.unloadSound(130);
   }

   /**
    * Always returns 0, so this scene never leaves by itself.
    */
   public byte updateMainMenu() {
      return 0;
   }

   public void initPlay() {
      this.subState = 0;
      pushScreen((byte)4);
   }

   public void releasePlay() {
      popScreen();
   }

   /**
    * In subState 0, flag 64 opens a quit prompt on screen 2. In subState 1, flag 16 or 32 confirms
    * and returns scene 4, and 64 cancels back to subState 0.
    */
   public byte updatePlay() {
      if (this.subState == 1) {
         ListView.updateText(pressedKeys, frameTime);
         if ((pressedKeys & 32) == 0 && (pressedKeys & 16) == 0) {
            if ((pressedKeys & 64) != 0) {
               popScreen();
               ListView.releaseText();
               this.subState = 0;
            }
         } else {
            popScreen();
            ListView.releaseText();
            return 4;
         }
      } else if ((pressedKeys & 64) != 0) {
         String[] lines = ListView.wrapText(GameUtils.getText(GameData.labelQuit), menuWidth, font);
         this.subState = 1;
         showText(lines);
         pushScreen((byte)2);
      }

      return 0;
   }

   /**
    * Returns scene 2 at once, so confirming a quit lands on the main menu one switch later.
    */
   public static byte updateLoading() {
      return 2;
   }

   /**
    * compactWrap is turned off only while the fixed text wraps, so it wraps the same whatever the
    * language; the old value is then restored.
    */
   public void initAbout() {
      boolean compact = ListView.compactWrap;
      ListView.compactWrap = false;
      this.aboutText = ListView.wrapText("Phi\u00ean ba\u0309n=v01.03.08==Pha\u0301t tri\u00ea\u0309n b\u01a1\u0309i Acme Studio", menuWidth, font);
      ListView.compactWrap = compact;
      showText(this.aboutText);
      pushScreen((byte)7);
   }

   public final void releaseAbout() {
      popScreen();
      this.aboutText = null;
      ListView.releaseText();
   }

   /**
    * Flag 16 or 32 returns to scene 2; otherwise the text keeps scrolling.
    */
   public byte updateAbout() {
      ListView.updateText(pressedKeys, frameTime);
      return (byte)((pressedKeys & 32) != 0 || (pressedKeys & 16) != 0 ? 2 : 0);
   }

   public void paint(Graphics graphics) {
   }

   static {
      // Size 10 matches the history cap in pushScreen.
      font = GameData.defaultFont;
      // Size 10 matches the history cap in pushScreen.
      historyStack = new byte[10];
   }
}
