/*
 * Runs the front end: a splash image, then the title with a one-line menu whose entries are
 * stepped with two keys and chosen with a confirm key. Choices lead to the game, the text dialog
 * in a set mode, the level picker or exit. activate loads the image, font, menu strings and music
 * player, and deactivate releases them. canEnter, onExit and setVisible start and stop the music
 * according to musicOn, and the game screen's startLevel, bestLevel and exitRequested are read and
 * changed through Escape.
 */
package escape;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;
import game.view.GameState;

/**
 * Two phases: state 0 shows the splash until splashTimer runs out, and state 1 shows the title
 * with one menu entry at a time, stepped with the BIT_F and BIT_G keys.
 */
public class MenuScreen extends GameState {

    Font font;
    private byte state = 0;
    /**
     * Because of the post-decrement in update, the title appears on the 46th update.
     */
    private short splashTimer = 45;
    Image image;
    /**
     * Item codes double as indexes into menuItems: 7 and 8 are the music on and off labels and 9
     * is the level label, so menu.txt needs at least ten lines.
     */
    public static final int ITEM_START = 0;
    public static final int ITEM_RETURN = 1;
    public static final int ITEM_RECORDS = 2;
    public static final int ITEM_MUSIC = 3;
    public static final int ITEM_HELP = 4;
    public static final int ITEM_ABOUT = 5;
    public static final int ITEM_EXIT = 6;
    public static final int ITEM_MUSIC_ON = 7;
    public static final int ITEM_MUSIC_OFF = 8;
    public static final int ITEM_LEVEL = 9;
    public byte selection = ITEM_START;
    String[] menuItems;
    /**
     * bobOffset swings between -2 and 2, one step per update, moving the side arrows apart and
     * together.
     */
    byte bobOffset = 2;
    byte bobStep = 1;
    public boolean musicOn = true;
    Object player;

    /**
     * Clearing keyState keeps a key still held from the previous screen from choosing an entry;
     * entry is always allowed.
     */
    public boolean canEnter() {
        GameCanvas.instance.keyState = 0;
        if (musicOn) {
            GameCanvas.instance.playSound(player, 1);
        }
        return true;
    }

    public void onExit() {
        GameCanvas.instance.stopSound(player);
    }

    /**
     * The image depends on state, so once the splash has been shown, the menu comes back with the
     * title.
     */
    public void activate() {
        super.activate();
        image = GameCanvas.instance.loadImage(
                state == 0 ? "/splash.png" : "/title.png");
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        menuItems = GameCanvas.instance.readSplitFile("/menu.txt", '\n');
        player = GameCanvas.instance.loadSound("/volcan.mid", "audio/midi");
    }

    public void deactivate() {
        super.deactivate();
        image = null;
        font = null;
        menuItems = null;
        GameCanvas.instance.closeSound(player);
        player = null;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            if (musicOn) {
                GameCanvas.instance.playSound(player, 1);
            }
        } else {
            if (musicOn) {
                GameCanvas.instance.stopSound(player);
            }
        }
        GameCanvas.instance.setPaused(!visible);
    }

    public void onKeyPressed(int key) {
        if (state == 1) {
            // Stepping back wraps from START to EXIT and skips RETURN unless
            // Escape.game.exitRequested is set: from RECORDS without it, the selection goes to
            // START.
            if (key == GameCanvas.instance.keymap[GameCanvas.BIT_F]) {
                // On the level picker the same keys change startLevel within 1 to bestLevel
                // instead.
                if (selection == ITEM_LEVEL) {
                    if (Escape.game.startLevel > 1) {
                        Escape.game.startLevel--;
                    }
                } else {
                    --selection;
                    if (selection < 0) {
                        selection = ITEM_EXIT;
                    }
                    if (selection == ITEM_RETURN && !Escape.game.exitRequested) {
                        selection--;
                    }
                }
            } else if (key == GameCanvas.instance.keymap[GameCanvas.BIT_G]) {
                if (selection == ITEM_LEVEL) {
                    if (Escape.game.startLevel < Escape.game.bestLevel) {
                        Escape.game.startLevel++;
                    }
                } else {
                    ++selection;
                    if (selection > ITEM_EXIT) {
                        selection = ITEM_START;
                    }
                    if (selection == ITEM_RETURN && !Escape.game.exitRequested) {
                        selection++;
                    }
                }
            } else if (selection == ITEM_LEVEL &&
                    key == GameCanvas.instance.keymap[GameCanvas.BIT_J]) {
                selection = ITEM_START;
            } else if ((GameCanvas.instance.keyState & 0x1010) != 0) {
                switch (selection) {
                    case ITEM_START:
                        // START opens the level picker rather than starting play.
                        selection = ITEM_LEVEL;
                        break;
                    case ITEM_RETURN:
                        GameCanvas.instance.setState(Escape.game);
                        break;
                    case ITEM_RECORDS:
                        Escape.dialog.mode = TextScreen.MODE_RECORDS;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_MUSIC:
                        musicOn = !musicOn;
                        if (musicOn) {
                            GameCanvas.instance.playSound(player, 1);
                        } else {
                            GameCanvas.instance.stopSound(player);
                        }
                        break;
                    case ITEM_HELP:
                        Escape.dialog.mode = TextScreen.MODE_HELP;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_ABOUT:
                        Escape.dialog.mode = TextScreen.MODE_ABOUT;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_EXIT:
                        Escape.game.saveRecord();
                        GameCanvas.instance.requestStop();
                        break;
                    case ITEM_LEVEL:
                        // Level 1 shows the intro help before play, while other levels go straight
                        // to the game.
                        Escape.game.exitRequested = false;
                        if (Escape.game.startLevel == 1) {
                            Escape.dialog.mode = TextScreen.MODE_HELP_INTRO;
                            GameCanvas.instance.setState(Escape.dialog);
                        } else {
                            GameCanvas.instance.setState(Escape.game);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Subtraction binds tighter than >>, so each coordinate is (screen size - image size) / 2: 176
     * - 100 gives 38.
     */
    public void drawCentered(Image i, Graphics g) {
        g.drawImage(i,
                GameCanvas.instance.getWidth() - i.getWidth() >> 1,
                GameCanvas.instance.getHeight() - i.getHeight() >> 1,
                0);
    }

    public void render(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(),
                        GameCanvas.instance.getHeight());
                drawCentered(image, g);
                break;
            case 1:
                // The entry sits on one line at the bottom of the screen, with 2 px below it.
                short y = (short) (GameCanvas.instance.getHeight()
                        - font.getHeight() - 2);
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(),
                        GameCanvas.instance.getHeight());
                g.drawImage(image, GameCanvas.instance.getWidth() >> 1, 0,
                        Graphics.TOP | Graphics.HCENTER);
                String s = menuItems[selection];
                switch (selection) {
                    case ITEM_MUSIC:
                        // MUSIC and LEVEL entries get their current value appended.
                        s += " " + (musicOn ? menuItems[ITEM_MUSIC_ON] : menuItems[ITEM_MUSIC_OFF]);
                        break;
                    case ITEM_LEVEL:
                        s += " " + Escape.game.startLevel;
                        break;
                }
                int strWidth = font.stringWidth(s);
                int x = GameCanvas.instance.getWidth() - strWidth >> 1;
                // The arrows sit 5 px outside the text, plus bobOffset.
                int leftArrowX = x - font.charWidth('<') - 5 - bobOffset;
                int rightArrowX = x + strWidth + 5 + bobOffset;
                g.setFont(font);
                g.setColor(0xffff00);
                g.drawString("<", leftArrowX, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(">", rightArrowX, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x0000ff);
                g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                if (splashTimer-- == 0) {
                    image = null;
                    image = GameCanvas.instance.loadImage("/title.png");
                    state = 1;
                }
                break;
            case 1:
                // Flipping the step at ±2 keeps the offset in range: from 2 it goes 1, 0, -1, -2
                // and then back up.
                if (bobOffset == 2 || bobOffset == -2) {
                    bobStep = (byte) -bobStep;
                }
                bobOffset += bobStep;
        }
    }

}
