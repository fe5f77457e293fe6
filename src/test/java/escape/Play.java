package escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.view.GameCanvas;
import game.view.Phone;

/** Test helper: reaches the title menu and a level the way a player does. */
final class Play {
    static final byte READY = 1, FLYING = 2, LEVEL_DONE = 3, EXPLODING = 4, LOADING = 5, GAME_OVER = 6;

    private Play() {
    }

    static void titleMenu() {
        Phone.start();
        Phone.waitFor( "the title", () -> ( byte )Phone.get( Escape.menu, "state" ) == 1 );
    }

    /** A level in the play view, below the panel, with the rule tests' map: see ShipTest. */
    static Level rulesLevel() {
        Phone.start();
        Level level = new Level();
        level.setViewport( 0, 31, 176, 189 );
        level.loadImages();
        assertTrue( level.loadMap( "/rules.map" ) );
        return level;
    }

    static byte state() {
        return Phone.get( Escape.game, "state" );
    }

    static Ship ship() {
        return Phone.get( Escape.game, "ship" );
    }

    static Level level() {
        return Phone.get( Escape.game, "level" );
    }

    static void waitState( byte s ) {
        Phone.waitFor( "game state " + s, () -> GameCanvas.instance.currentState == Escape.game
                && state() == s );
    }

    /** From the menu's first entry, through the level picker, to READY on level n. */
    static void startLevel( int n ) {
        titleMenu();
        assertEquals( 0, Escape.menu.selection );
        if( Escape.game.bestLevel < n ) {
            Escape.game.bestLevel = ( short )n; // as a saved record would have it
        }
        Phone.tap( Phone.SELECT );
        while( Escape.game.startLevel > 1 ) {
            Phone.tap( Phone.LEFT );
        }
        while( Escape.game.startLevel < n ) {
            Phone.tap( Phone.RIGHT );
        }
        Phone.tap( Phone.SELECT );
        if( n == 1 ) {
            Phone.hold( Phone.SELECT, "the game", () -> GameCanvas.instance.currentState == Escape.game );
        }
        waitState( READY );
    }

    /** Thrusts from READY until the level is complete. */
    static void flyToTop() {
        Phone.hold( Phone.UP, "the top", () -> state() == LEVEL_DONE );
    }

    /** Starts from READY without thrust and falls into the lava. */
    static void fallIntoLava() {
        Phone.hold( Phone.DOWN, "flight", () -> state() != READY );
        Phone.waitFor( "the crash", () -> state() == EXPLODING );
    }

    /** Pauses the game loop so the test can step update() itself. */
    static void pauseLoop() {
        GameCanvas.instance.setPaused( true );
        try {
            Thread.sleep( 50 ); // lets an update already under way end
        } catch( InterruptedException e ) {
        }
    }
}
