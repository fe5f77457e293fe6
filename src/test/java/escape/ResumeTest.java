/*
 * Leaves level 2 mid-climb with SOFT2 and checks that the menu then preselects Return, which goes
 * back to the same flight paused, with the pause text shown and the ship still; a key press
 * resumes it.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class ResumeTest {
    @Test
    public void leavingMidFlightSelectsReturnWhichResumesPaused() throws Exception {
        Play.startLevel( 2 );
        Ship ship = Play.ship();
        Level level = Play.level();
        Phone.hold( Phone.UP, "the climb", () -> ship.worldY < level.startY - 40 );
        Phone.hold( Phone.SOFT2, "the menu", () -> GameCanvas.instance.currentState == Escape.menu );
        assertEquals( 1, Escape.menu.selection );
        // The ship's height when the menu opened; it must not change until play resumes.
        int y = ship.worldY;

        Phone.tap( Phone.SELECT );
        assertSame( Escape.game, GameCanvas.instance.currentState );
        assertEquals( Play.FLYING, Play.state() );
        assertEquals( 2, Escape.game.currentLevel );
        assertTrue( GameCanvas.instance.paused );
        Graphics2Log g = new Graphics2Log();
        Phone.onEventThread( () -> Escape.game.render( g ) );
        assertTrue( g.strings.contains( Escape.texts[ 5 ] ) );
        // Gives the game loop time to move the ship, were it running.
        Thread.sleep( 100 );
        assertEquals( y, ship.worldY );

        Phone.tap( Phone.DOWN );
        assertFalse( GameCanvas.instance.paused );
        Phone.waitFor( "the flight going on", () -> ship.worldY != y );
    }
}
