/*
 * Starts level 1 and crashes into the lava three times: the first two deaths reload level 1 with
 * one life fewer each, and the third ends the game, shows the game-over image and then returns to
 * the menu with the record saved.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class DeathTest {
    @Test
    public void deathsReloadTheLevelUntilGameOverLeadsToTheMenu() {
        Play.startLevel( 1 );
        Ship ship = Play.ship();
        for( int lives = 2; lives > 0; lives-- ) {
            Play.fallIntoLava();
            Play.waitState( Play.READY );
            assertEquals( 1, Escape.game.currentLevel );
            assertEquals( lives, ship.lives );
        }
        // a high score below the run's shows the save made at game over
        Escape.game.highScore = -1;
        Play.fallIntoLava();
        assertEquals( 0, ship.lives );
        Graphics2Log g = new Graphics2Log();
        Phone.onEventThread( () -> Escape.game.render( g ) );
        assertTrue( g.images.contains( Phone.get( Escape.game, "gameOverImage" ) ) );

        Phone.waitFor( "the menu", () -> GameCanvas.instance.currentState == Escape.menu );
        assertEquals( 0, Escape.menu.selection );
        // Offset 0 of the first ESCAPE record holds the high score, read back here as the run's 0.
        Phone.waitFor( "the record", () -> GameCanvas.readInt( GameCanvas.loadRecords( "ESCAPE", 0 )[ 0 ], 0 ) == 0 );
        assertEquals( 0, Escape.game.highScore );
    }
}
