import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GolfMIDlet extends MIDlet {
    
    public static GolfMIDlet instance;
    private GameCanvas canvas = new GameCanvas();
    
    public GolfMIDlet() { instance = this; }
    
    /**
     * Only sets the display; the canvas is created once with the MIDlet and reused on every
     * resume.
     */
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    public void pauseApp() {
        canvas.pauseMusic();
        canvas.stopAllSounds();
        canvas.stopMusic();
        canvas.clearInput();
        canvas.hidden = true;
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
