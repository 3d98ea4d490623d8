import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one game canvas and its frame loop. Quitting stops the loop, and the
 * loop's last pass calls exit.
 */
public class FilaoFriedChicken extends MIDlet {

    /**
     * Null until the first startApp.
     */
    private GameScreen2 canvas;

    protected void startApp() {
        // The host calls startApp again after pauseApp; the canvas and its thread live on.
        if (canvas == null) {
            canvas = new GameScreen2(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Quit confirmed in the menu: the frame loop ends and calls exit. */
    public void exitApp() {
        // Only stops the loop; exit runs when the loop's last pass calls it.
        canvas.stopThread();
    }

    public void exit() {
        // destroyApp does nothing here, so exit only reports the end to the host.
        destroyApp(true);
        notifyDestroyed();
    }
}
