/*
 * Plays level 5 to the top with all its gold and checks the bonus round that follows: the game
 * stays on level 5 with the 9-row bonus map and shows the bonus text, and a death there moves on
 * to level 6 without taking a life.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.Phone;

public class BonusTest {
    @Test
    public void allTheGoldOfLevel5LeadsToABonusRoundWhereADeathCostsNoLife() {
        Play.startLevel( 5 );
        Level level = Play.level();
        Play.flyToTop();
        assertEquals( level.goldCount, level.goldCollected );
        Play.waitState( Play.READY );
        assertTrue( ( boolean )Phone.get( Escape.game, "bonusRound" ) );
        assertEquals( 5, Escape.game.currentLevel );
        assertEquals( 9, level.mapHeight ); // bonus1.map
        Graphics2Log g = new Graphics2Log();
        Phone.onEventThread( () -> Escape.game.render( g ) );
        assertTrue( g.strings.contains( Escape.texts[ 2 ] ) );

        Ship ship = Play.ship();
        int lives = ship.lives;
        Play.fallIntoLava();
        // The loop is paused so the test can step update() itself until the explosion ends.
        Play.pauseLoop();
        while( Play.state() == Play.EXPLODING ) {
            Escape.game.update();
        }
        assertEquals( Play.LOADING, Play.state() );
        assertEquals( 6, Escape.game.currentLevel );
        assertFalse( ( boolean )Phone.get( Escape.game, "bonusRound" ) );
        assertEquals( lives, ship.lives );
    }
}
