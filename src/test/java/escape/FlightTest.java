/*
 * Flies level 1 to the top holding UP, checking each pickup on the way (an extra life, gold worth
 * 25, fuel, more gold) and that the lava starts rising, then that level 2 loads and is saved as
 * the best level. On level 2 it checks two deaths: falling into the lava with no thrust, and
 * climbing up-left into the side wall.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class FlightTest {
    /**
     * The best level is the int at byte offset 4 of the first ESCAPE record.
     */
    private static int savedBestLevel() {
        return GameCanvas.readInt( GameCanvas.loadRecords( "ESCAPE", 0 )[ 0 ], 4 );
    }

    @Test
    public void aLevelIsFlownPickingUpItemsUntilTheNextMapLoads() {
        Play.startLevel( 1 );
        Ship ship = Play.ship();
        Level level = Play.level();
        assertEquals( 1, savedBestLevel() );
        assertEquals( level.startY, ship.worldY );
        assertEquals( level.mapPixelHeight, level.lavaY );
        assertEquals( Play.READY, Play.state() ); // waits for a key

        // Holds the last fuel reading and the largest single-tick gain seen so far, so the lambda
        // can spot the jump a fuel pickup makes.
        int[] fuel = { ship.fuel, 0 };
        Phone.press( Phone.UP );
        try {
            Phone.waitFor( "full climb", () -> ship.velocityY == -4 && ship.thrusting );
            Phone.waitFor( "the extra life", () -> ship.lives == 4 );
            Phone.waitFor( "gold", () -> ship.score == 25 && level.goldCollected == 1 );
            Phone.waitFor( "fuel", () -> {
                fuel[ 1 ] = Math.max( fuel[ 1 ], ship.fuel - fuel[ 0 ] );
                fuel[ 0 ] = ship.fuel;
                return fuel[ 1 ] >= 49; // +50, less the tick's own use
            } );
            assertTrue( level.lavaY < level.mapPixelHeight );
            Phone.waitFor( "more gold", () -> ship.score == 50 && level.goldCollected == 2 );
            Phone.waitFor( "the top", () -> Play.state() == Play.LEVEL_DONE );
        } finally {
            Phone.release( Phone.UP );
        }
        assertTrue( ship.worldY < 16 );
        Play.waitState( Play.READY );
        assertEquals( 2, Escape.game.currentLevel );
        assertEquals( 2, savedBestLevel() );

        // no thrust: gravity takes the ship down into the lava
        Phone.hold( Phone.DOWN, "flight", () -> Play.state() == Play.FLYING );
        Phone.waitFor( "the fall", () -> ship.velocityY > 0 && ship.worldY > level.startY );
        Phone.waitFor( "the crash", () -> Play.state() == Play.EXPLODING );
        assertTrue( ship.worldY + 5 > level.lavaY );
        assertEquals( 3, ship.lives );

        // thrust and steer left into the side wall
        Play.waitState( Play.READY );
        // Key ONE sets both the UP and LEFT bits, so the ship climbs while drifting left until it
        // meets the wall.
        Phone.hold( Phone.ONE, "the crash", () -> Play.state() == Play.EXPLODING );
        assertTrue( ship.velocityX < 0 );
        assertTrue( ship.worldX - 11 <= 32 );
        assertTrue( ship.worldY + 5 <= level.lavaY );
    }
}
