package escape;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;
import game.view.GameState;

/**
 * Two phases: state 0 shows the splash until splashTimer runs out, and state 1 shows the title
 * with one menu entry at a time, stepped with keymap[10] and keymap[11].
 */
public class MenuScreen extends GameState {

    Font font;
    private final byte minSelection = 0;
    private final byte maxSelection = 1;
    private byte state = 0;
    /**
     * Post-decremented in update, so the title replaces the splash on the 46th update.
     */
    private short splashTimer = 45;
    Image image;
    public static final int ITEM_OPTIONS = 0;
    public static final int ITEM_LEVEL = 1;
    public static final int ITEM_HELP = 2;
    public static final int ITEM_SOUND = 3;
    public static final int ITEM_STORY = 4;
    public static final int ITEM_CREDITS = 5;
    public static final int ITEM_SCORES = 6;
    public static final int ITEM_ABOUT = 7;
    public static final int ITEM_EXIT = 8;
    public static final int ITEM_BACK = 9;
    public byte selection = 0;
    String[] menuItems;
    /**
     * bobOffset swings between -2 and 2. Starting at 2 makes the first update reverse bobStep.
     */
    byte bobOffset = 2;
    byte bobStep = 1;
    public boolean musicOn = true;
    Object player;

    /**
     * Clears keyState so the 0x1010 bits tested in onKeyPressed start empty on entry.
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
     * The image loaded depends on state, so activating again after the splash loads only the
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

    /**
     * The canvas is paused while hidden. Music is touched only if musicOn, so a muted choice stays
     * muted.
     */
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
        // The splash (state 0) ignores all keys.
        if (state == 1) {
            if (key == GameCanvas.instance.keymap[10]) {
                // Selection 9 is the level picker. Here left and right change startLevel within
                // 1..bestLevel instead of moving between entries.
                if (selection == ITEM_BACK) {
                    if (Escape.game.startLevel > 1) {
                        Escape.game.startLevel--;
                    }
                } else {
                    // Entries cycle through 0..6 with wraparound, and entry 1 is skipped unless
                    // exitRequested is set. Indexes 7 and 8 of menuItems are only the sound
                    // suffixes.
                    --selection;
                    if (selection < 0) {
                        selection = 6;
                    }
                    if (selection == 1 && !Escape.game.exitRequested) {
                        selection--;
                    }
                }
            } else if (key == GameCanvas.instance.keymap[11]) {
                if (selection == ITEM_BACK) {
                    if (Escape.game.startLevel < Escape.game.bestLevel) {
                        Escape.game.startLevel++;
                    }
                } else {
                    ++selection;
                    if (selection > 6) {
                        selection = 0;
                    }
                    if (selection == 1 && !Escape.game.exitRequested) {
                        selection++;
                    }
                }
            } else if (selection == ITEM_BACK &&
                    key == GameCanvas.instance.keymap[14]) {
                selection = 0;
            } else if ((GameCanvas.instance.keyState & 0x1010) != 0) {
                // Entry 0 opens the picker, entry 1 returns to the game, and entry 6 calls
                // saveRecord and then requestStop. The others set a dialog mode before switching.
                switch (selection) {
                    case ITEM_OPTIONS:
                        selection = ITEM_BACK;
                        break;
                    case ITEM_LEVEL:
                        GameCanvas.instance.setState(Escape.game);
                        break;
                    case ITEM_HELP:
                        Escape.dialog.mode = 1;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_SOUND:
                        musicOn = !musicOn;
                        if (musicOn) {
                            GameCanvas.instance.playSound(player, 1);
                        } else {
                            GameCanvas.instance.stopSound(player);
                        }
                        break;
                    case ITEM_STORY:
                        Escape.dialog.mode = 0;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_CREDITS:
                        Escape.dialog.mode = 4;
                        GameCanvas.instance.setState(Escape.dialog);
                        break;
                    case ITEM_SCORES:
                        Escape.game.saveRecord();
                        GameCanvas.instance.requestStop();
                        break;
                    case ITEM_BACK:
                        Escape.game.exitRequested = false;
                        // Starting from level 1 shows dialog mode 3 first, while higher levels go
                        // straight to the game. Either way exitRequested is cleared.
                        if (Escape.game.startLevel == 1) {
                            Escape.dialog.mode = 3;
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
     * Shift binds looser than minus, so each offset is (screen - image) / 2, e.g. (240 - 200) >> 1
     * = 20.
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
                // The entry sits 2 px above the bottom edge.
                short y = (short) (GameCanvas.instance.getHeight()
                        - font.getHeight() - 2);
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(),
                        GameCanvas.instance.getHeight());
                g.drawImage(image, GameCanvas.instance.getWidth() >> 1, 0,
                        Graphics.TOP | Graphics.HCENTER);
                // menu.txt needs at least 10 lines, since selection 9 reads menuItems[9].
                String s = menuItems[selection];
                switch (selection) {
                    case ITEM_SOUND:
                        s += " " + (musicOn ? menuItems[7] : menuItems[8]);
                        break;
                    case ITEM_BACK:
                        s += " " + Escape.game.startLevel;
                        break;
                }
                int strWidth = font.stringWidth(s);
                int x = GameCanvas.instance.getWidth() - strWidth >> 1;
                // The arrows keep a 5 px gap plus bobOffset, so they move outward and inward
                // together.
                int num1Pos = x - font.charWidth('<') - 5 - bobOffset;
                int num2Pos = x + strWidth + 5 + bobOffset;
                g.setFont(font);
                g.setColor(0xffff00);
                g.drawString("<", num1Pos, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(">", num2Pos, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x0000ff);
                g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                if (splashTimer-- == 0) {
                    // Dropping the splash before loading lets it be reclaimed while the title
                    // loads.
                    image = null;
                    image = GameCanvas.instance.loadImage("/title.png");
                    state = 1;
                }
                break;
            case 1:
                if (bobOffset == 2 || bobOffset == -2) {
                    bobStep = (byte) -bobStep;
                }
                bobOffset += bobStep;
        }
    }

}
