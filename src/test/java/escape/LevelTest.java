/*
 * Checks Level on the small rules.map the ship tests use: what a map load yields, the lava rising,
 * how the camera clamps or centres, and which tile a hit box touches, with shared edges counting
 * as contact.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import game.view.Phone;

public class LevelTest {
    private Level level;

    @Before
    public void load() {
        level = Play.rulesLevel();
    }

    @Test
    public void aMapGivesItsSizeLavaStartGoldAndTileVariants() {
        // A failed load leaves the rules map in place, as the asserts below show.
        assertFalse( level.loadMap( "/missing.map" ) );
        assertEquals( 5, level.mapWidth );
        assertEquals( 6, level.mapHeight );
        // The start is the centre of the P tile at column 2, row 4 with 32-pixel tiles: 2*32+16 =
        // 80 and 4*32+16 = 144.
        assertEquals( 80, level.startX );
        assertEquals( 144, level.startY );
        assertEquals( Level.TILE_FLOOR, level.tileAt( 80, 144 ) );
        assertEquals( 1, level.goldCount );
        // Lava starts at the map's bottom edge, 6 rows * 32 = 192.
        assertEquals( 192, level.lavaY );
        assertTrue( level.tileAt( 48, 16 ) >= 0 && level.tileAt( 48, 16 ) <= 2 ); // empty: 0..2
        for( int i = 0; i < 10; i++ ) {
            level.tickLava(); // 10 tenths a tick
        }
        // Ten ticks of 10 tenths raise the lava 10 pixels: 192 - 10 = 182.
        assertEquals( 182, level.lavaY );
    }

    @Test
    public void theCameraStaysInsideTheMapOrCentresASmallOne() {
        // rules.map: 160 x 192 in a 176 x 189 view
        level.centerCamera( 0, 0 );
        // The map is narrower than the view, so cameraX stays at its centre, 160 / 2 = 80; cameraY
        // is clamped to half the view, 189 / 2 = 94.
        assertEquals( 80, level.cameraX );
        assertEquals( 94, level.cameraY );
        level.centerCamera( 500, 500 );
        assertEquals( 80, level.cameraX );
        // The other clamp is the map height less half the view: 192 - 94 = 98.
        assertEquals( 98, level.cameraY );
        assertTrue( level.loadMap( "/level1.map" ) ); // 224 wide
        level.centerCamera( 500, 0 );
        // For a 224-wide map cameraX runs from 176 / 2 = 88 to 224 - 88 = 136.
        assertEquals( 136, level.cameraX );
        level.centerCamera( 0, 0 );
        assertEquals( 88, level.cameraX );
    }

    @Test
    public void collisionsFindTheTouchedCornerTileWithEdgesCounting() {
        HitBox box = new HitBox( ( byte )-11, ( byte )-8, ( byte )9, ( byte )5 );
        assertEquals( -1, level.checkCollision( ( short )80, ( short )80, box ) );
        // The box reaches 11 left of x, so at x = 42 its left edge 31 touches wall column 0
        // (pixels 0..31) and row 2 gives tile 2*5 + 0 = 10; at 43 the edge is 32.
        assertEquals( 10, level.checkCollision( ( short )42, ( short )80, box ) ); // wall at (0, 2)
        assertEquals( -1, level.checkCollision( ( short )43, ( short )80, box ) );
        // Boxes span -11..9, so at x 0 and 20 they share the edge x = 9; at 21 the second starts
        // at 10.
        assertTrue( level.overlaps( ( short )0, ( short )0, box, ( short )20, ( short )0, box ) );
        assertFalse( level.overlaps( ( short )0, ( short )0, box, ( short )21, ( short )0, box ) );
    }
}
