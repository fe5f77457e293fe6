/*
 * Checks the level picker reached from START: RIGHT and LEFT move the start level between 1 and
 * the best level and stop at both ends, SOFT2 backs out to the first entry, and starting level 1
 * shows the help intro before the game, while starting level 2 goes straight in.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class LevelPickerTest {
    @Test
    public void thePickerStaysWithinTheBestLevelAndLevel1ShowsTheHelpFirst() {
        Play.titleMenu();
        // With a best level of 3 the picker offers levels 1 to 3.
        Escape.game.bestLevel = 3;
        Phone.tap( Phone.SELECT );
        assertEquals( MenuScreen.ITEM_LEVEL, Escape.menu.selection );
        for( int l : new int[] { 1, 2, 3, 3 } ) {
            assertEquals( l, Escape.game.startLevel );
            Phone.tap( Phone.RIGHT );
        }
        for( int l : new int[] { 2, 1, 1 } ) {
            Phone.tap( Phone.LEFT );
            assertEquals( l, Escape.game.startLevel );
        }
        Phone.tap( Phone.SOFT2 );
        assertEquals( 0, Escape.menu.selection );

        // The first SELECT opens the picker at level 1 and the second starts it, which for level 1
        // opens the help intro.
        Phone.tap( Phone.SELECT );
        Phone.tap( Phone.SELECT );
        assertSame( Escape.dialog, GameCanvas.instance.currentState );
        assertEquals( TextScreen.MODE_HELP_INTRO, Escape.dialog.mode );
        Phone.hold( Phone.FIVE, "the game", () -> GameCanvas.instance.currentState == Escape.game );
        Play.waitState( Play.READY );
        assertEquals( 1, Escape.game.currentLevel );

        Phone.hold( Phone.SOFT1, "the menu", () -> GameCanvas.instance.currentState == Escape.menu );
        Phone.tap( Phone.LEFT );
        Phone.tap( Phone.SELECT );
        Phone.tap( Phone.RIGHT );
        Phone.tap( Phone.SELECT );
        assertSame( Escape.game, GameCanvas.instance.currentState );
        Play.waitState( Play.READY );
        assertEquals( 2, Escape.game.currentLevel );
    }
}
