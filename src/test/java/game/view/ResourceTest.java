/*
 * Checks the game canvas's resource loading, text reading and text wrapping on the running MIDlet
 * that Phone.start boots once per JVM, so every test shares that one canvas. Fixtures come from
 * the test classpath, and missing resources must give null rather than throw.
 */
package game.view;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceTest {
    /**
     * Reads one pixel through a one-element array and masks off the alpha byte, so colours compare
     * as 0xRRGGBB.
     */
    private static int pixel( Image img, int x, int y ) {
        int[] rgb = new int[ 1 ];
        img.getRGB( rgb, 0, 1, x, y, 1, 1 );
        return rgb[ 0 ] & 0xffffff;
    }

    @Test
    public void resourcesAndImagesLoadOrGiveNull() {
        GameCanvas c = Phone.start();
        byte[] keymap = c.loadResource( "/keymap.bin" );
        assertEquals( 19, keymap.length );
        assertEquals( '2', keymap[ 0 ] );
        assertNull( c.loadResource( "/empty.bin" ) ); // available() is 0: read in chunks
        assertNull( c.loadResource( "/missing.bin" ) );

        Image panel = c.loadImage( "/panel.png" );
        assertEquals( 176, panel.getWidth() );
        assertEquals( 31, panel.getHeight() );
        assertNull( c.loadImage( "/missing.png" ) );

        Image one = c.loadIndexedImage( "/tiles_t.i", "/tiles_t.p1" );
        assertEquals( 128, one.getWidth() );
        assertEquals( 480, one.getHeight() );
        assertEquals( 0x381810, pixel( one, 0, 0 ) );
        assertNull( c.loadIndexedImage( "/tiles_t.i", "/tiles_t.p9" ) );

        // Three images come back from the one base name; pixel (0,0) differs between the first and
        // the last.
        Image[] seq = c.loadImageSequence( "/tiles_t" );
        assertEquals( 3, seq.length );
        assertEquals( 0x281810, pixel( seq[ 0 ], 0, 0 ) );
        assertEquals( 0x481810, pixel( seq[ 2 ], 0, 0 ) );
        assertEquals( 0x786e64, pixel( seq[ 0 ], 64, 32 ) ); // a wall, code 6
        assertNull( c.loadImageSequence( "/nopal" ) );
        assertNull( c.loadImageSequence( "/missing" ) );
    }

    @Test
    public void aResourceArrivingInShortChunksIsReadToItsEnd() throws Exception {
        GameCanvas c = Phone.start();
        // The pipe delivers three bytes, then two more 300 ms later, so a loader that stopped at
        // its first short read would return only 1, 2, 3.
        Phone.trickle( "chunks.bin", new byte[] { 1, 2, 3 }, new byte[] { 4, 5 } );
        assertArrayEquals( new byte[] { 1, 2, 3, 4, 5 }, c.loadResource( "/chunks.bin" ) );
    }

    @Test
    public void textFilesReadAndSplitIn8BitAndUtf16() {
        GameCanvas c = Phone.start();
        // Splitting keeps empty fields: the blank line gives "", and the final newline leaves a
        // trailing "", five parts in all.
        assertEquals( "ab\ncd\n\n\u00e9\n", c.readTextFile( "/split8.txt" ) );
        assertArrayEquals( new String[] { "ab", "cd", "", "\u00e9", "" },
                c.readSplitFile( "/split8.txt", '\n' ) );
        assertEquals( "x\u00e9\ny\n", c.readTextFile( "/split16.txt" ) );
        assertArrayEquals( new String[] { "x\u00e9", "y", "" }, c.readSplitFile( "/split16.txt", '\n' ) );
        assertNull( c.readTextFile( "/missing.txt" ) );
        assertNull( c.readSplitFile( "/missing.txt", '\n' ) );
    }

    @Test
    public void wrapTextBreaksAtTheDelimiterAtSpacesAndInsideLongWords() {
        GameCanvas c = Phone.start();
        Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
        assertArrayEquals( new String[] { "ab", "cd" }, c.wrapText( "ab\ncd", 500, f, '\n' ) );
        assertArrayEquals( new String[] { "aaaa bbbb", "cccc" },
                c.wrapText( "aaaa bbbb cccc", f.stringWidth( "aaaa bbbb" ), f, '\n' ) );
        // A width of four characters forces the space-free word to be broken inside; each line
        // must fit, and joining the lines must give back every character.
        int w = f.stringWidth( "abcd" );
        String[] lines = c.wrapText( "abcdefghij", w, f, '\n' );
        assertTrue( lines.length > 2 );
        StringBuffer all = new StringBuffer();
        for( int i = 0; i < lines.length; i++ ) {
            assertTrue( f.stringWidth( lines[ i ] ) <= w );
            all.append( lines[ i ] );
        }
        assertEquals( "abcdefghij", all.toString() );
    }
}
