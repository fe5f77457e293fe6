/*
 * With the loop paused, steps the menu through its splash state by hand: after splashTimer + 1
 * updates it moves to the title state with the wider title image and START selected.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class StartTest {
    @Test
    public void splashGivesWayToTheTitleMenuAfter46Updates() {
        Phone.start();
        GameCanvas.instance.setPaused( true );
        // Updates may have run before the pause, so the timer can be anywhere from 45 down to 0.
        short left = Phone.get( Escape.menu, "splashTimer" );
        assertTrue( left <= 45 && left >= 0 );
        assertEquals( 120, Escape.menu.image.getWidth() ); // splash.png
        for( int i = 0; i <= left; i++ ) {
            assertEquals( ( byte )0, ( byte )Phone.get( Escape.menu, "state" ) );
            Escape.menu.update();
        }
        assertEquals( ( byte )1, ( byte )Phone.get( Escape.menu, "state" ) );
        assertEquals( 176, Escape.menu.image.getWidth() ); // title.png
        assertEquals( 0, Escape.menu.selection );
        assertEquals( "START", Escape.menu.menuItems[ 0 ] );
    }
}
