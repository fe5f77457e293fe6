/*
 * Hides and shows the canvas on each kind of screen: hiding pauses, the menu resumes and restarts
 * its music when shown, a game in READY resumes at once, a game in FLYING stays paused until a
 * key, and the text screen resumes at once.
 */
package escape;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class VisibilityTest {
    @Test
    public void hidingPausesAndEachScreenResumesAsItSays() {
        Play.titleMenu();
        GameCanvas c = GameCanvas.instance;
        Player music = ( Player )Escape.menu.player;
        Phone.hide();
        assertTrue( c.paused );
        assertNotEquals( Player.STARTED, music.getState() );
        Phone.show();
        assertFalse( c.paused );
        assertEquals( Player.STARTED, music.getState() );

        Play.startLevel( 2 );
        Phone.hide();
        assertTrue( c.paused );
        Phone.show();
        assertFalse( c.paused ); // READY resumes at once

        Phone.hold( Phone.UP, "flight", () -> Play.state() == Play.FLYING );
        Phone.hide();
        Phone.show();
        assertTrue( c.paused ); // FLYING waits for a key
        Phone.tap( Phone.DOWN );
        assertFalse( c.paused );

        Phone.hold( Phone.SOFT2, "the menu", () -> c.currentState == Escape.menu );
        // From Return, RIGHT reaches the records entry, a text screen.
        Phone.tap( Phone.RIGHT );
        Phone.tap( Phone.SELECT );
        assertSame( Escape.dialog, c.currentState );
        Phone.hide();
        assertTrue( c.paused );
        Phone.show();
        assertFalse( c.paused );
    }
}
