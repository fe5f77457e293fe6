/*
 * From the title menu, LEFT wraps to the exit entry, and selecting it saves the high score in the
 * ESCAPE record store and ends the MIDlet, leaving the canvas with no state.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class ExitTest {
    @Test
    public void exitSavesTheRecordAndEndsTheMidlet() {
        Play.titleMenu();
        Escape.game.highScore = 4321;
        Phone.tap( Phone.LEFT );
        assertEquals( 6, Escape.menu.selection );
        Phone.tap( Phone.SELECT );
        assertEquals( 4321, GameCanvas.readInt( GameCanvas.loadRecords( "ESCAPE", 0 )[ 0 ], 0 ) );
        Object midlet = Phone.get( GameCanvas.instance, "midlet" );
        Phone.waitFor( "the MIDlet's end", () -> ( boolean )Phone.get( midlet, "destroyed" ) );
        assertNull( GameCanvas.instance.currentState );
    }
}
