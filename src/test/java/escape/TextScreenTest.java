/*
 * Opens the help and about screens from the menu: help scrolls between 0 and a negative scrollMin
 * while DOWN or UP is held and stays at each limit, while about starts a screen height down, rises
 * by itself and stops at a positive scrollMin.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class TextScreenTest {
    /**
     * Moves to the entry with RIGHT and opens it; the entries used here must show the text screen.
     */
    private static void choose( int entry ) {
        while( Escape.menu.selection != entry ) {
            Phone.tap( Phone.RIGHT );
        }
        Phone.tap( Phone.SELECT );
        assertSame( Escape.dialog, GameCanvas.instance.currentState );
    }

    @Test
    public void helpScrollsWithinItsLimitsAndAboutRisesAndStops() throws Exception {
        Play.titleMenu();
        TextScreen t = Escape.dialog;
        choose( 4 );
        assertEquals( TextScreen.MODE_HELP, t.mode );
        assertEquals( 0, t.scrollOffset );
        assertTrue( t.scrollMin < 0 );
        Phone.hold( Phone.DOWN, "the end of the help", () -> t.scrollOffset == t.scrollMin );
        // The short wait shows the offset stays at the limit.
        Thread.sleep( 100 );
        assertEquals( t.scrollMin, t.scrollOffset );
        Phone.hold( Phone.UP, "the start of the help", () -> t.scrollOffset == 0 );
        Thread.sleep( 100 );
        assertEquals( 0, t.scrollOffset );
        Phone.hold( Phone.SOFT1, "the menu", () -> GameCanvas.instance.currentState == Escape.menu );

        choose( 5 );
        assertEquals( TextScreen.MODE_ABOUT, t.mode );
        assertEquals( GameCanvas.instance.getHeight(), t.scrollMax );
        assertTrue( t.scrollMin > 0 ); // short text stops centred
        Phone.waitFor( "the about text to rise", () -> t.scrollOffset == t.scrollMin );
        Thread.sleep( 100 );
        assertEquals( t.scrollMin, t.scrollOffset );
        assertSame( t, GameCanvas.instance.currentState );
    }
}
