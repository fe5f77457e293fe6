package game.view;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import escape.Escape;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's headless host and presses
 * its keys the way the device does.
 */
public final class Phone {
    // Key codes of MicroEmulator's default device, as keymap.bin maps them.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    public static final int SOFT1 = -6, SOFT2 = -7, FIVE = '5', ONE = '1', NINE = '9';

    public interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /** Starts the MIDlet, waits for the menu's title and speeds the game loop up. */
    public static synchronized GameCanvas start() {
        if( GameCanvas.instance == null ) {
            Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system",
                    "escape.Escape" } );
            waitFor( "the menu", () -> GameCanvas.instance != null
                    && GameCanvas.instance.currentState == Escape.menu );
            GameCanvas.instance.frameDelay = 5;
        }
        return GameCanvas.instance;
    }

    public static void press( int code ) {
        GameCanvas.instance.keyPressed( code );
    }

    public static void release( int code ) {
        GameCanvas.instance.keyReleased( code );
    }

    public static void tap( int code ) {
        press( code );
        release( code );
    }

    /** A key held while cond comes true, then released. */
    public static void hold( int code, String what, Condition cond ) {
        press( code );
        try {
            waitFor( what, cond );
        } finally {
            release( code );
        }
    }

    public static void hide() {
        GameCanvas.instance.hideNotify();
    }

    public static void show() {
        GameCanvas.instance.showNotify();
    }

    public static void waitFor( String what, Condition cond ) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while( !cond.holds() ) {
                if( System.currentTimeMillis() > end ) {
                    throw new AssertionError( "timed out waiting for " + what );
                }
                Thread.sleep( 1 );
            }
        } catch( AssertionError e ) {
            throw e;
        } catch( Exception e ) {
            throw new AssertionError( e );
        }
    }

    /** Reads a field of the game's own objects, private ones included. */
    @SuppressWarnings( "unchecked" )
    public static <T> T get( Object o, String name ) {
        try {
            Field f = o.getClass().getDeclaredField( name );
            f.setAccessible( true );
            return ( T )f.get( o );
        } catch( Exception e ) {
            throw new AssertionError( e );
        }
    }

    public static void set( Object o, String name, Object value ) {
        try {
            Field f = o.getClass().getDeclaredField( name );
            f.setAccessible( true );
            f.set( o, value );
        } catch( Exception e ) {
            throw new AssertionError( e );
        }
    }
}
