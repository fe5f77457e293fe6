/*
 * Drives the title menu with RIGHT and LEFT to check that its entries wrap and that entry 1 is
 * skipped unless a game was left, and checks the music entry: its label, stopping and starting the
 * menu's player, and the setting saved at byte offset 8 of the record.
 */
package escape;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class MenuTest {
    /**
     * Relies on RIGHT wrapping round so that every entry is reached.
     */
    private static void select( int entry ) {
        while( Escape.menu.selection != entry ) {
            Phone.tap( Phone.RIGHT );
        }
    }

    private static Graphics2Log render() {
        Graphics2Log g = new Graphics2Log();
        Phone.onEventThread( () -> Escape.menu.render( g ) );
        return g;
    }

    @Test
    public void entriesWrapAndSkipReturnUnlessAGameWasLeft() {
        Play.titleMenu();
        select( 0 );
        // From entry 0, RIGHT runs 2 to 6 and wraps to 0, passing over 1; LEFT runs the other way
        // round.
        for( int e : new int[] { 2, 3, 4, 5, 6, 0 } ) {
            Phone.tap( Phone.RIGHT );
            assertEquals( e, Escape.menu.selection );
        }
        for( int e : new int[] { 6, 5, 4, 3, 2, 0 } ) {
            Phone.tap( Phone.LEFT );
            assertEquals( e, Escape.menu.selection );
        }
        // With exitRequested set, entry 1 is reachable from 0 in both directions.
        Escape.game.exitRequested = true;
        Phone.tap( Phone.RIGHT );
        assertEquals( 1, Escape.menu.selection );
        Phone.tap( Phone.LEFT );
        assertEquals( 0, Escape.menu.selection );
        Escape.game.exitRequested = false;

        select( 3 );
        boolean on = Escape.menu.musicOn;
        assertTrue( render().strings.contains( "MUSIC " + ( on ? "ON" : "OFF" ) ) );
        Phone.tap( Phone.SELECT );
        assertTrue( render().strings.contains( "MUSIC " + ( on ? "OFF" : "ON" ) ) );
    }

    @Test
    public void theMusicToggleStopsAndStartsThePlayerAndIsSaved() {
        Play.titleMenu();
        select( 3 );
        // Turns music on first, whatever the saved setting was, so the player is started.
        if( !Escape.menu.musicOn ) {
            Phone.tap( Phone.SELECT );
        }
        Player p = ( Player )Escape.menu.player;
        assertNotNull( p );
        assertEquals( Player.STARTED, p.getState() );
        Phone.tap( Phone.SELECT );
        assertFalse( Escape.menu.musicOn );
        assertNotEquals( Player.STARTED, p.getState() );

        // A record saved with music off holds 0 at offset 8, and loading it turns musicOn back
        // off.
        Escape.game.saveRecord();
        assertEquals( 0, GameCanvas.readInt( GameCanvas.loadRecords( "ESCAPE", 0 )[ 0 ], 8 ) );
        Escape.menu.musicOn = true;
        Escape.game.loadRecord();
        assertFalse( Escape.menu.musicOn );

        Phone.tap( Phone.SELECT );
        assertEquals( Player.STARTED, p.getState() );
    }
}
