/*
 * Plays level 5 and its bonus round to the top; with no further map the game ends in GAME_OVER
 * still on level 5, and the ending text screen then starts one canvas height down, rises, and
 * hands over to the menu.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class EndingTest {
    @Test
    public void withNoNextMapGameOverGivesWayToTheRisingEnding() {
        Play.startLevel( 5 );
        Play.flyToTop();
        Play.waitState( Play.READY ); // the bonus round
        Play.flyToTop();
        Play.waitState( Play.GAME_OVER );
        assertEquals( 5, Escape.game.currentLevel );
        Graphics2Log g = new Graphics2Log();
        Phone.onEventThread( () -> Escape.game.render( g ) );
        assertTrue( g.images.contains( Phone.get( Escape.game, "gameOverImage" ) ) );

        Phone.waitFor( "the ending", () -> GameCanvas.instance.currentState == Escape.dialog );
        assertEquals( TextScreen.MODE_ENDING, Escape.dialog.mode );
        assertEquals( GameCanvas.instance.getHeight(), Escape.dialog.scrollMax );
        Phone.waitFor( "the text rising", () -> Escape.dialog.scrollOffset < Escape.dialog.scrollMax - 20 );
        Phone.waitFor( "the menu", () -> GameCanvas.instance.currentState == Escape.menu );
        // The text has stopped at scrollMin by the time the menu takes over.
        assertEquals( Escape.dialog.scrollMin, Escape.dialog.scrollOffset );
        assertEquals( 0, Escape.menu.selection );
    }
}
