/*
 * Tests Ship.update() on rules.map by placing the ship at a tile centre with at() and stepping it
 * by hand: pickups of gold, fuel and lives and their caps, gravity taking over from thrust with no
 * fuel, deaths from walls, spikes and lava, and the top-of-level check.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

/** The ship's rules on a small map: W . . . W / W G F L W / W . . . W / W . . X W / W . P . W. */
public class ShipTest {
    private Level level;
    private Ship ship;

    @Before
    public void fly() {
        level = Play.rulesLevel();
        ship = new Ship( level );
        ship.loadImages();
        ship.resetStats();
        ship.reset();
        // Clears keys so no press left by another test reaches update().
        GameCanvas.instance.keyState = 0;
    }

    /**
     * Tiles are 32 pixels, so column 1, row 1 centres at (48, 48).
     */
    private void at( int col, int row ) {
        ship.reset();
        ship.worldX = ( col << 5 ) + 16;
        ship.worldY = ( row << 5 ) + 16;
    }

    @Test
    public void pickupsScoreAndStopAtTheirCaps() {
        at( 1, 1 );
        // 4990 plus gold's 25 is 5015, past 5000, so a life is added and the next threshold moves
        // to 10000.
        ship.score = 4990;
        ship.update();
        assertEquals( 5015, ship.score );
        assertEquals( 4, ship.lives ); // a life for each 5000 points
        assertEquals( 10000, ship.nextLifeScore );
        assertEquals( 1, level.goldCollected );
        // Tile 6 is row 1, column 1 of the 5-column map, the gold, now floor.
        assertEquals( Level.TILE_FLOOR, level.tiles[ 6 ] );
        ship.update();
        assertEquals( 5015, ship.score ); // taken once

        at( 2, 1 );
        ship.fuel = 100;
        ship.update();
        assertEquals( Ship.MAX_FUEL, ship.fuel );

        at( 3, 1 );
        // At 9 lives the life pickup adds none but is still used up.
        ship.lives = 9;
        ship.update();
        assertEquals( 9, ship.lives );
        assertEquals( Level.TILE_FLOOR, level.tiles[ 8 ] );
        assertFalse( ship.exploded );
    }

    @Test
    public void withoutFuelThrustGivesWayToGravityEveryFifthTick() {
        at( 2, 2 );
        ship.fuel = 0;
        // UP held with no fuel: velocity stays 0 for four updates and gravity adds 1 on the fifth.
        GameCanvas.instance.keyState = 1 << GameCanvas.BIT_UP;
        for( int i = 0; i < 4; i++ ) {
            ship.update();
            assertEquals( 0, ship.velocityY );
        }
        ship.update();
        assertEquals( 1, ship.velocityY );
        assertFalse( ship.thrusting );
        GameCanvas.instance.keyState = 0;
    }

    @Test
    public void wallsSpikesAndLavaKillOnceAndBeforeAnyPickup() {
        // Column 0 is wall; the crash takes lives from 3 to 2, and die() on a ship already
        // exploded takes none.
        at( 0, 2 );
        ship.update();
        assertTrue( ship.exploded );
        assertEquals( 2, ship.lives );
        ship.die();
        assertEquals( 2, ship.lives );

        at( 3, 3 );
        ship.update();
        assertTrue( ship.exploded );

        at( 2, 2 );
        SpikeManager spikes = Phone.get( level, "spikes" );
        spikes.add( ( short )ship.worldX, ( short )ship.worldY );
        // -2 is what checkCollision reports for a spike, in place of a tile index.
        assertEquals( -2, level.checkCollision( ( short )ship.worldX, ( short )ship.worldY, ship.hitBox ) );
        ship.update();
        assertTrue( ship.exploded );

        at( 1, 1 );
        // Lava just below the ship kills it on the gold tile before the gold is taken; four deaths
        // from 3 lives leave -1.
        level.lavaY = ( short )( ship.worldY + 4 );
        ship.update();
        assertTrue( ship.exploded );
        assertEquals( 0, level.goldCollected ); // the gold was not taken
        assertEquals( -1, ship.lives );
    }

    @Test
    public void theLevelEndsAboveY16() {
        // Row 0's centre, y 16, is not above 16; y 15 is.
        at( 2, 0 );
        ship.update();
        assertFalse( ship.nearTop );
        ship.worldY = 15;
        ship.update();
        assertTrue( ship.nearTop );
    }
}
