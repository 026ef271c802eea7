import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GolfMIDlet extends MIDlet {
    
    public static GolfMIDlet instance;
    private GameCanvas canvas = new GameCanvas();
    
    public GolfMIDlet() { instance = this; }
    
    /**
     * Only sets the display; the canvas is created once with the MIDlet and reused on every
     * resume. On a resume it is still the current screen and is told that it shows again, since
     * setting it again would make MicroEmulator hide it once more.
     */
    public void startApp() {
        if (Display.getDisplay(this).getCurrent() == canvas) {
            canvas.showNotify();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
    
    /**
     * Leaving the application does what hiding the canvas does: the sound stops, input is
     * cleared, the game loop waits and a hole in play goes to the pause menu.
     */
    public void pauseApp() {
        canvas.hideNotify();
        notifyPaused();
    }
    
    public void destroyApp(boolean unconditional) {
        if (Display.getDisplay(this) != null) {
            Display.getDisplay(this).setCurrent(null);
        }
    }
    
    /**
     * Static route out for code that holds no MIDlet reference; needs the constructor to have run
     * so instance is set.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
