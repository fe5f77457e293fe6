/*
 * Checks that the records screen lists the best level and high score, that a GameScreen built
 * after a record is saved takes its score, best level, start level and music setting from it, and
 * that a store first gets records added and then overwritten from the first, keeping any beyond
 * those saved, with ints stored big-endian.
 */
package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.GameCanvas;
import game.view.Phone;

public class RecordsTest {
    /**
     * Builds a 12-byte record: score at offset 0, best level at 4 and the music flag at 8, each a
     * 4-byte int.
     */
    private static byte[] record( int score, int level, int music ) {
        byte[] b = new byte[ 12 ];
        GameCanvas.writeInt( score, b, 0 );
        GameCanvas.writeInt( level, b, 4 );
        GameCanvas.writeInt( music, b, 8 );
        return b;
    }

    @Test
    public void theRecordsScreenShowsBestLevelAndHighScore() {
        Play.titleMenu();
        Escape.game.bestLevel = 4;
        Escape.game.highScore = 1234;
        // From the first entry RIGHT reaches entry 2, the records screen.
        Phone.tap( Phone.RIGHT );
        Phone.tap( Phone.SELECT );
        assertSame( Escape.dialog, GameCanvas.instance.currentState );
        assertEquals( TextScreen.MODE_RECORDS, Escape.dialog.mode );
        assertArrayEquals( new String[] { "BEST LEVEL", "4", "HIGH SCORE", "1234" },
                Escape.dialog.currentLines );
        Phone.hold( Phone.FIVE, "the menu", () -> GameCanvas.instance.currentState == Escape.menu );
    }

    @Test
    public void aSavedRecordIsReadAtStartAndTheStartLevelFollowsIt() {
        Phone.start();
        GameCanvas.saveRecords( "ESCAPE", new byte[][] { record( 777, 3, 0 ) }, 0 );
        Escape.menu.musicOn = true;
        GameScreen started = new GameScreen();
        assertEquals( 777, started.highScore );
        assertEquals( 3, started.bestLevel );
        assertEquals( 3, started.startLevel );
        // A music flag of 0 in the record turns music off.
        assertFalse( Escape.menu.musicOn );
    }

    @Test
    public void recordStoresAddThenOverwriteBigEndianInts() {
        Phone.start();
        assertNull( GameCanvas.loadRecords( "NONE", 0 ) );
        GameCanvas.saveRecords( "T", new byte[][] { { 1 }, { 2, 3 } }, 0 );
        // Saving one record over two overwrites the first and leaves the second as it was.
        GameCanvas.saveRecords( "T", new byte[][] { record( 0x89abcdef, -2, 1 ) }, 0 );
        byte[][] r = GameCanvas.loadRecords( "T", 0 );
        assertEquals( 2, r.length );
        assertArrayEquals( new byte[] { 2, 3 }, r[ 1 ] );
        // Big-endian: -2 is ff ff ff fe, written here as the signed bytes -1, -1, -1, -2.
        assertArrayEquals( new byte[] { ( byte )0x89, ( byte )0xab, ( byte )0xcd, ( byte )0xef,
                -1, -1, -1, -2, 0, 0, 0, 1 }, r[ 0 ] );
        assertEquals( 0x89abcdef, GameCanvas.readInt( r[ 0 ], 0 ) );
        assertEquals( -2, GameCanvas.readInt( r[ 0 ], 4 ) );
    }
}
