package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.Phone;

public class LevelTest {
    @Test
    public void aMapArrivingInShortChunksIsReadWhole() throws Exception {
        Phone.start();
        Level level = new Level();
        // 2 x 2, a wall (6) top left; the gold (53), last, comes in the second chunk
        Phone.trickle( "chunks2.map", new byte[] { 2, 2, 10, 6, 0 }, new byte[] { 0, 53 } );
        assertTrue( level.loadLevel( "/chunks2.map" ) );
        assertEquals( 53, level.tiles[ 3 ] );
        assertEquals( 1, level.goldTotal );
    }
}
