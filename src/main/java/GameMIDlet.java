/*
 * Runs the game as a MIDlet. The constructor starts a thread that repaints the canvas about every
 * frameDelay milliseconds. startApp shows the canvas on the first start and only notifies it on a
 * resume, and destroyApp ends the loop by clearing thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable{
    static short frameDelay = 70;
    GameCanvas view = new GameCanvas();
    Thread thread;
    static Display display;
    static GameMIDlet instance;
    static int frameCount = 0;

    public GameMIDlet() {
        instance = this;
        thread = new Thread(this);
        thread.start();
    }

    public void startApp() {
        // display is set only once, so a later startApp that follows pauseApp takes the else
        // branch.
        if (display == null) {
            display = Display.getDisplay(this);
            display.setCurrent(view);
        } else {
            view.showNotify();
        }
    }

    public void pauseApp() {
        view.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        thread = null;
    }

    public static void openPromoUrl(int index) {
        String staticPromoUrls[] = new String[]{
        		"http://portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID"
        };
        
        // A failure in platformRequest is swallowed, so the caller gets no sign that the request
        // did not happen.
        try {
            instance.platformRequest(staticPromoUrls[0]);
        }
        catch (Exception cnfe) {
            return;
        }
    }

    public static void exitGame() {
        // destroyApp clears thread, so run leaves its loop before the platform is told that the
        // MIDlet is destroyed.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        // The loop runs until destroyApp, and any exception is swallowed so frames keep coming.
        // With frameDelay at 70 ms there are at most about 14 repaints a second.
        while (thread != null) {
            try {
                frameCount++;
                thread.sleep(frameDelay);
                view.repaint();
            } catch (Exception exception) {
            }
        }
    }
}
