package game.view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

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

    /** Runs r on the device's event thread, where keys and paints are handled, and waits for it. */
    public static void onEventThread( Runnable r ) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        MIDlet midlet = get( GameCanvas.instance, "midlet" );
        Display.getDisplay( midlet ).callSerially( () -> {
            try {
                r.run();
            } catch( Throwable t ) {
                failure.set( t );
            } finally {
                done.set( true );
            }
        } );
        waitFor( "the event thread", done::get );
        if( failure.get() != null ) {
            throw new AssertionError( failure.get() );
        }
    }

    public static void press( int code ) {
        onEventThread( () -> GameCanvas.instance.keyPressed( code ) );
    }

    public static void release( int code ) {
        onEventThread( () -> GameCanvas.instance.keyReleased( code ) );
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
        onEventThread( () -> GameCanvas.instance.hideNotify() );
    }

    public static void show() {
        onEventThread( () -> GameCanvas.instance.showNotify() );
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

    /**
     * Makes resource /name a named pipe beside the test resources, and writes the chunks into it
     * 300 ms apart once it is opened: a stream that delivers a short chunk before its end.
     */
    public static void trickle( String name, byte[]... chunks ) throws Exception {
        File dir = new File( Phone.class.getResource( "/split8.txt" ).toURI() ).getParentFile();
        File pipe = new File( dir, name );
        pipe.delete();
        pipe.deleteOnExit();
        if( new ProcessBuilder( "mkfifo", pipe.getPath() ).start().waitFor() != 0 ) {
            throw new AssertionError( "mkfifo " + pipe );
        }
        Thread writer = new Thread( () -> {
            try( OutputStream out = new FileOutputStream( pipe ) ) {
                for( byte[] chunk : chunks ) {
                    Thread.sleep( 300 );
                    out.write( chunk );
                    out.flush();
                }
            } catch( Exception e ) {
                throw new AssertionError( e );
            }
        } );
        writer.setDaemon( true );
        writer.start();
    }

    /** Reads a field of the game's own objects, private and inherited ones included. */
    @SuppressWarnings( "unchecked" )
    public static <T> T get( Object o, String name ) {
        try {
            return ( T )field( o, name ).get( o );
        } catch( IllegalAccessException e ) {
            throw new AssertionError( e );
        }
    }

    public static void set( Object o, String name, Object value ) {
        try {
            field( o, name ).set( o, value );
        } catch( IllegalAccessException e ) {
            throw new AssertionError( e );
        }
    }

    private static Field field( Object o, String name ) {
        for( Class c = o.getClass(); c != null; c = c.getSuperclass() ) {
            try {
                Field f = c.getDeclaredField( name );
                f.setAccessible( true );
                return f;
            } catch( NoSuchFieldException e ) {
            }
        }
        throw new AssertionError( "no field " + name );
    }
}
