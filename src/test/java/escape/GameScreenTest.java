/*
 * Drives GameScreen's level-done step directly, with the loop paused, to check which level comes
 * next: a bonus round only after level 5 with every gold piece taken, and never straight after a
 * bonus round.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.Phone;

public class GameScreenTest {
    /**
     * Sets the gold taken and forces LEVEL_DONE with its timer run out, so a single update() picks
     * the next level.
     */
    private static void complete( int gold ) {
        Play.level().goldCollected = ( short )gold;
        Phone.set( Escape.game, "state", Play.LEVEL_DONE );
        Phone.set( Escape.game, "stateTimer", 0 );
        Escape.game.update();
    }

    @Test
    public void aBonusNeedsAllTheGoldOfAFifthLevelAndNeverFollowsABonus() {
        Play.startLevel( 5 );
        Play.pauseLoop();
        Level level = Play.level();
        complete( level.goldCount - 1 );
        assertEquals( Play.LOADING, Play.state() );
        assertEquals( 6, Escape.game.currentLevel );
        assertFalse( ( boolean )Phone.get( Escape.game, "bonusRound" ) );

        // On level 4 even a full gold count only moves on to level 5.
        Escape.game.currentLevel = 4;
        complete( level.goldCount );
        assertEquals( 5, Escape.game.currentLevel );
        assertFalse( ( boolean )Phone.get( Escape.game, "bonusRound" ) );

        complete( level.goldCount );
        assertEquals( 5, Escape.game.currentLevel );
        assertTrue( ( boolean )Phone.get( Escape.game, "bonusRound" ) );
        complete( level.goldCount );
        assertEquals( 6, Escape.game.currentLevel );
        assertFalse( ( boolean )Phone.get( Escape.game, "bonusRound" ) );
    }
}
