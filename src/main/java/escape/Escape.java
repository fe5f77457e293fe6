/*
 * On the first startApp, launches the canvas and builds the menu, game and dialog screens. It then
 * activates each screen whose flag in /c allows it, loads the shared texts and shows the menu. The
 * screens and texts are static, so the other screens reach each other through this class.
 */
package escape;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import game.view.GameCanvas;

public class Escape extends MIDlet {
    public static MenuScreen menu;
    public static TextScreen dialog;
    public static GameScreen game;
    public static String[] texts;

    public void startApp() throws MIDletStateChangeException {
        // MIDP also calls startApp on resume, and an existing canvas means setup has already run.
        if (GameCanvas.instance != null) {
            return;
        }
        GameCanvas.launch(this);
        menu = new MenuScreen();
        game = new GameScreen();
        dialog = new TextScreen();
        // Each byte of /c other than '0' activates the matching screen up front
        InputStream r = getClass().getResourceAsStream("/c");
        try {
            if (r.read() != '0') {
                menu.activate();
            }
            if (r.read() != '0') {
                game.activate();
            }
            if (r.read() != '0') {
                dialog.activate();
            }
            r.close();
            r = null;
        } catch (Exception e) {
        }
        texts = GameCanvas.instance.readSplitFile("/texts.txt", '\n');
        GameCanvas.instance.setState(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
