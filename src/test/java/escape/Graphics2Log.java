/*
 * Lets tests assert on what render() draws by keeping every string and image passed to drawString
 * and drawImage, in call order and with duplicates; clip queries report a zero-sized clip at the
 * origin and the other drawing calls do nothing.
 */
package escape;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: a Graphics that notes the strings and images a screen draws, and draws nothing. */
class Graphics2Log extends Graphics {
    /**
     * Raw Vectors; the tests check them with contains() and size().
     */
    final Vector strings = new Vector();
    final Vector images = new Vector();

    public void drawString( String s, int x, int y, int anchor ) {
        strings.addElement( s );
    }

    public void drawImage( Image img, int x, int y, int anchor ) {
        images.addElement( img );
    }

    public void setClip( int x, int y, int w, int h ) {
    }

    public void clipRect( int x, int y, int w, int h ) {
    }

    /**
     * All four clip getters return 0 whatever setClip or clipRect were given.
     */
    public int getClipX() {
        return 0;
    }

    public int getClipY() {
        return 0;
    }

    public int getClipWidth() {
        return 0;
    }

    public int getClipHeight() {
        return 0;
    }

    public void setColor( int rgb ) {
    }

    public void setFont( Font font ) {
    }

    public void fillRect( int x, int y, int w, int h ) {
    }

    public void drawLine( int x1, int y1, int x2, int y2 ) {
    }
}
