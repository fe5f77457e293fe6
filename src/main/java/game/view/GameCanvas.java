package game.view;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base fullscreen game engine class.
 * <P>
 * Runs the game loop, maps key codes to bit flags and loads resources.
 * <P>
 * One GameState can be active at a time.
 * <P>
 * Requires a keymap.bin file in resources.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by launch() and null until then.
     */
    public static GameCanvas instance;
    private MIDlet midlet;
    public String label;
    private volatile boolean stopRequested; // set to end the game loop

    public boolean paused; // skips state updates while set
    public boolean shown; // foreground state

    /**
     * Indexed by the BIT_ constants, so keymap.bin needs at least 19 bytes (indices 0 to 18).
     * Entries are signed bytes, so only key codes 0 to 127 can match.
     */
    public byte keymap[]; // key code for each bit, loaded from /keymap.bin
    /**
     * keyPressed sets bits 0 to 14 directly; the diagonal keys BIT_UP_LEFT to BIT_DOWN_RIGHT only
     * set direction bits.
     */
    public short keyState; // one bit for each BIT_ constant
    public static final byte BIT_UP = 0;
    public static final byte BIT_DOWN = 1;
    public static final byte BIT_LEFT = 2;
    public static final byte BIT_RIGHT = 3;
    public static final byte BIT_FIRE = 4;
    public static final byte BIT_A = 5;
    public static final byte BIT_B = 6;
    public static final byte BIT_C = 7;
    public static final byte BIT_D = 8;
    public static final byte BIT_E = 9;
    public static final byte BIT_F = 10;
    public static final byte BIT_G = 11;
    public static final byte BIT_H = 12;
    public static final byte BIT_I = 13;
    public static final byte BIT_J = 14;
    public static final byte BIT_UP_LEFT = 15;
    public static final byte BIT_UP_RIGHT = 16;
    public static final byte BIT_DOWN_LEFT = 17;
    public static final byte BIT_DOWN_RIGHT = 18;
    public static final byte BIT_DOWN_ALT = BIT_DOWN;
    public long frameDelay;

    public GameState currentState;
    private boolean stateWasActive;

    /** Singleton: use the <code>GameCanvas.launch()</code> factory method */
    private GameCanvas( MIDlet midlet ) {
        super( );
        this.midlet = midlet;
        this.stopRequested = false;
        this.paused = false;
        this.shown = true;
        this.keyState = 0x0000;
        // 66 ms per frame gives about 15 frames per second.
        this.frameDelay = 66;

        this.setFullScreenMode( true );

        // load access keys for platform
        this.keymap = loadResource( "/keymap.bin" );
    }

    // factory to create, show and start a new game
    public static GameCanvas launch( MIDlet midlet ) {
        // Assigned before the display switch and the thread start, so instance is already set when
        // either begins.
        GameCanvas.instance = new GameCanvas( midlet );
        Display.getDisplay( midlet ).setCurrent( GameCanvas.instance );
        // The game loop runs on its own thread, and launch() returns at once.
        new Thread( GameCanvas.instance ).start( );
        return GameCanvas.instance;
    }

    // mandatory rendering method - all elements should be rendered here
    protected void paint( Graphics g ) {

        GameState state = this.currentState;
        if( shown ) {
            if( state != null ) {
                state.render( g );
            }
        }
    }

    // mandatory thread method - all logic should be here, rendering in paint(
    // G )
    public void run( ) {
        // stopRequested is checked once per iteration, so a stop takes effect after the current
        // frame.
        while( !this.stopRequested ) {

            if( this.shown ) { // skip stuff if not shown
                // update the current state unless paused

                long startTime = System.currentTimeMillis( );

                // Read once, since setState may clear it from another thread in between.
                GameState state = this.currentState;
                if( !paused && state != null ) {
                    state.update( );
                }
                // diplay changes - call PAINT
                repaint( );
                // Blocks until paint() has finished, so render time is counted in deltaTime below.
                serviceRepaints( );

                // delay for speed control
                long deltaTime = System.currentTimeMillis( ) - startTime;
                // Example: update and paint took 20 ms, so the thread sleeps 46 ms. A frame longer
                // than frameDelay gets no sleep, and the game runs slower.
                if( deltaTime < this.frameDelay ) {
                    // set Sleep per frame at x ms for speed reduction, note
                    // that the loop above also consumes some time
                    try {
                        Thread.sleep( this.frameDelay - deltaTime );
                    } catch( InterruptedException ex2 ) {
                    }
                }

            } else {
                try {
                    // Polls for showNotify() without spinning the CPU at full speed.
                    Thread.sleep( 1 );
                } catch( InterruptedException ex2 ) {
                }
            }
        }

        // reset default values
        this.stopRequested = false;
        this.paused = false;
        // Exits the current state before the MIDlet is destroyed.
        setState( null );

        this.midlet.notifyDestroyed( );
    }

    /**
     * Requests the game loop to end and the app to exit.
     */
    public final synchronized void requestStop( ) {
        this.stopRequested = true;
    }

    // nulls are allowed
    public synchronized void setState( GameState state ) {
        // remove old
        if( currentState != null ) {
            currentState.onExit( );
            // Only states that setState itself activated are deactivated; a state that was already
            // active on entry is left active.
            if( !this.stateWasActive ) {
                currentState.deactivate( );
            }
            currentState = null;
        }
        // add new
        if( state != null ) {
            // Remembered so that the exit branch above knows whether to deactivate this state.
            this.stateWasActive = state.active;
            if( !this.stateWasActive ) {
                state.activate( );
            }
            // canEnter() is asked after activate(). If it returns false, no state is current
            // afterwards, and the refused state stays activated.
            if( state.canEnter( ) ) {
                // A state entered while hidden is told at once, since hideNotify() only reaches
                // the state that was current at that time.
                if( !this.shown ) {
                    state.setVisible( false );
                }
                this.currentState = state;
            }
        }
    }

    // remap all buttons to essential keyStroke states.
    protected void keyPressed( int keyCode ) {
        // Negative codes are compared by their absolute value.
        if( keyCode < 0 ) {
            keyCode = -keyCode;
        }

        // Scans from BIT_J down and stops at the first match, so a code listed twice sets only the
        // higher bit.
        for( int i = BIT_J; i >= BIT_UP; i-- ) {
            if( keyCode == keymap[ i ] ) {
                keyState |= ( 1 << i );
                break;
            }
        }

        // keys 15 to 18 are diagonals and set two direction bits
        if( keyCode == keymap[ BIT_UP_LEFT ] ) {
            keyState |= ( 1 << BIT_UP ) | ( 1 << BIT_LEFT );
        }
        if( keyCode == keymap[ BIT_UP_RIGHT ] ) {
            keyState |= ( 1 << BIT_UP ) | ( 1 << BIT_RIGHT );
        }
        if( keyCode == keymap[ BIT_DOWN_LEFT ] ) {
            keyState |= ( 1 << BIT_DOWN ) | ( 1 << BIT_LEFT );
        }
        if( keyCode == keymap[ BIT_DOWN_RIGHT ] ) {
            keyState |= ( 1 << BIT_DOWN ) | ( 1 << BIT_RIGHT );
        }

        // propagate to current GameState
        GameState state = this.currentState;
        if( shown ) {
            if( state != null ) {
                state.onKeyPressed( keyCode );
            }
        }
    }

    protected void keyReleased( int keyCode ) {
        if( keyCode < 0 ) {
            keyCode = -keyCode;
        }

        for( int i = BIT_J; i >= BIT_UP; i-- ) {
            if( keyCode == keymap[ i ] ) {
                keyState &= ( ~( 1 << i ) );
                break;
            }
        }

        if( keyCode == keymap[ BIT_UP_LEFT ] ) {
            keyState &= ( ~( ( 1 << BIT_UP ) | ( 1 << BIT_LEFT ) ) );
        }
        if( keyCode == keymap[ BIT_UP_RIGHT ] ) {
            keyState &= ( ~( ( 1 << BIT_UP ) | ( 1 << BIT_RIGHT ) ) );
        }
        if( keyCode == keymap[ BIT_DOWN_LEFT ] ) {
            keyState &= ( ~( ( 1 << BIT_DOWN ) | ( 1 << BIT_LEFT ) ) );
        }
        if( keyCode == keymap[ BIT_DOWN_RIGHT ] ) {
            keyState &= ( ~( ( 1 << BIT_DOWN ) | ( 1 << BIT_RIGHT ) ) );
        }

        // propagate to current GameState
        GameState state = this.currentState;
        if( shown ) {
            if( state != null ) {
                state.onKeyReleased( keyCode );
            }
        }
    }

    // key holder - btn_id is one of the BIT_ constants
    public final boolean isKeyDown( int btn_id ) {
        return ( keyState & ( 1 << btn_id ) ) != 0;
    }

    public final void setKeyDown( int btn_id, boolean val ) {
        if( val ) {
            keyState |= ( 1 << btn_id );
        } else {
            keyState &= ( ~( 1 << btn_id ) );
        }
    }

    public synchronized void setPaused( boolean paused_ ) {
        this.paused = paused_;
    }

    /**
     * Hiding pauses updates. showNotify() clears the pause only when there is no current state;
     * otherwise it stays set until setPaused(false).
     */
    protected void hideNotify( ) {
        this.shown = false;
        this.paused = true;
        if( this.currentState != null ) {
            this.currentState.setVisible( false );
        }
    }

    protected void showNotify( ) {
        this.shown = true;
        if( this.currentState != null ) {
            this.currentState.setVisible( true );
        } else {
            this.paused = false;
        }
    }

    /**
     * Returns null when the resource is missing or a player can't be created; errors are
     * swallowed.
     */
    public Object loadPlayer( String res, String type ) {
        Player p = null;
        try {// returns null if it can't be loaded
            InputStream inst = this.getClass( ).getResourceAsStream( res );
            if( inst != null ) {
                p = Manager.createPlayer( inst, type );
            }
        } catch( Exception ex ) {
        }
        return p;
    }

    public void closePlayer( Object p ) {
        if( p != null ) {
            ( ( Player )p ).close( );
        }
    }

    // bit 0 of flags makes the player loop forever
    public void playPlayer( Object p, int flags ) {
        if( p == null ) {
            return;
        }

        try {

            // Bit 0 means loop forever (-1). The loop count is set before start(), since a started
            // player rejects it.
            if( ( flags & 0x1 ) != 0 ) {
                ( ( Player )p ).setLoopCount( -1 );
            }

            ( ( Player )p ).start( );
        } catch( MediaException ex ) {
        }
    }

    /**
     * Stops sound player
     * 
     * @param p is an instance of the player
     */
    public void stopPlayer( Object p ) {
        try {
            if( p != null ) {
                ( ( Player )p ).stop( );
            }
        } catch( MediaException ex ) {
        }
    }

    /**
     * The sound methods are plain aliases of the player methods.
     */
    public Object loadSound( String res, String type ) {
        return loadPlayer( res, type );
    }

    public void closeSound( Object clip ) {
        closePlayer( clip );
    }

    public void playSound( Object clip, int flags ) {
        playPlayer( clip, flags );
    }

    public void stopSound( Object clip ) {
        stopPlayer( clip );
    }

    public void playTone( int note, int duration, int volume ) {
        try {
            Manager.playTone( note, duration, volume );
        } catch( MediaException ex2 ) {
        }
    }

    /**
     * Writes an int into the byte array at the given offset in big endian
     * order.
     */
    public static void writeInt( int value, byte buf[], int offset ) {
        // Example: 0x12345678 is stored as 0x12, 0x34, 0x56, 0x78 at offset to offset + 3.
        buf[ offset ] = ( byte )( value >>> 24 );
        buf[ offset + 1 ] = ( byte )( value >>> 16 );
        buf[ offset + 2 ] = ( byte )( value >>> 8 );
        buf[ offset + 3 ] = ( byte )value;
    }

    /**
     * Reads a 4-byte big endian int from the given byte array at the given
     * offset.
     */
    public static int readInt( byte[] b, int offset ) {
        // Masking with 0xff stops sign extension; without it, a byte like 0x80 would fill the
        // upper bits with ones.
        return ( ( b[ offset ] & 0xff ) << 24 |
                ( b[ offset + 1 ] & 0xff ) << 16 |
                ( b[ offset + 2 ] & 0xff ) << 8 |
                ( b[ offset + 3 ] & 0xff ) );
    }

    // note: record ids start at 1

    /**
     * Loads all records of the specified RecordStore file
     * 
     * @param name is the filename
     * @param defSize is not used
     * @see GameCanvas#saveRecords
     */
    public static byte[][] loadRecords( String name, int defSize ) {
        // Stays null when the store doesn't exist, since it is opened without creating it.
        byte buf[][] = null;
        try {
            RecordStore rDB = RecordStore.openRecordStore( name, false );
            buf = new byte[ ( rDB.getNumRecords( ) ) ][ ];
            for( int i = 0; i < buf.length; i++ ) {
                // Record ids start at 1, so array index i reads id i + 1. This relies on the ids
                // being contiguous.
                buf[ i ] = rDB.getRecord( i + 1 );
            }
            rDB.closeRecordStore( );

        } catch( Exception ex ) {
            {
                System.out.println( "Error: loadRMS()" );
            }
        }
        return buf;
    }

    /**
     * Saves a byte array of data to the specified RecordStore file
     * 
     * @param name is the filename
     * @param buf is the data buffer
     * @param defSize is not used
     * @see GameCanvas#loadRecords
     */
    public static void saveRecords( String name, byte[][] buf, int defSize ) {
        try {
            RecordStore rDB = RecordStore.openRecordStore( name, true );
            for( int i = 0; i < buf.length; i++ ) {

                // add missing records, overwrite existing ones
                if( ( rDB.getNumRecords( ) ) < i + 1 ) {
                    rDB.addRecord( buf[ i ], 0, buf[ i ].length );
                } else {
                    rDB.setRecord( i + 1, buf[ i ], 0, buf[ i ].length );
                }

            }
            rDB.closeRecordStore( );
        } catch( Exception ex ) {
            {
                System.out.println( "Error: saveRMS()" );
            }
        }
    }

    /**
     * Loads a file as a byte-array of data from JARred resources
     */
    public byte[] loadResource( String fname ) {
        // Stays null for a missing or empty resource.
        byte data[] = null;
        InputStream in = this.getClass( ).getResourceAsStream( fname );
        if( in != null ) {
            try {
                // When available() reports a size, that many bytes are read; otherwise it is read
                // in 1 KB chunks until the end.
                int size = in.available( );
                if( size > 0 ) {
                    data = new byte[ size ];
                    new DataInputStream( in ).readFully( data );
                } else {
                    final int BUFFER_SIZE = 1024;
                    int section;
                    byte buffer[] = new byte[ BUFFER_SIZE ];
                    while( true ) {
                        section = in.read( buffer );
                        if( section == -1 ) {
                            break;
                        }
                        int tmpLen = ( data != null ? data.length : 0 );
                        // The array grows by each chunk. Example: 2500 bytes arrive as 1024, 1024
                        // and 452, and the end of the stream ends the loop.
                        byte[] tmp = new byte[ tmpLen + section ];
                        if( data != null ) {
                            System.arraycopy( data, 0, tmp, 0, data.length );
                        }
                        System.arraycopy( buffer, 0, tmp, tmpLen, section );
                        data = tmp;
                    }
                }
            } catch( IOException e ) {
                e.printStackTrace( );
            }
            try {
                in.close( );
            } catch( IOException e1 ) {
            }
        }
        return data;
    }

    /**
     * Loads an image from a JARred resources file
     */
    public Image loadImage( String filename ) {
        Image img = null;
        try {
            img = Image.createImage( filename );
        } catch( IOException e ) {
            e.printStackTrace( );
        }
        return img;
    }

    /**
     * Loads an INDEXED image from a JARred resourced file, taking the palette
     * from a separate file
     */
    public Image loadIndexedImage( String filename, String paletteFileName ) {
        Image res = null;
        int palOffset = 0;
        int palLength = 0;
        int size = 0;
        byte[] imageData = null;
        // TEST for FILE
        InputStream in = this.getClass( ).getResourceAsStream( filename );
        if( in != null ) {
            DataInputStream dis = new DataInputStream( in );
            try {
                // The buffer is filled as the first palOffset bytes, then a gap of palLength bytes
                // left for the palette file, then the rest.
                size = dis.readInt( );
                palOffset = dis.readInt( );
                palLength = dis.readShort( );
                imageData = new byte[ size ];
                dis.readFully( imageData, 0, palOffset );
                // Example: size 1000, palOffset 40 and palLength 48 fill bytes 0 to 39, leave 40 to
                // 87 for the palette, and read the remaining 912 bytes into 88 to 999.
                dis.readFully( imageData, palOffset + palLength, size - ( palOffset + palLength ) );
                // Without the palette file no image is created, and null is returned.
                InputStream palInst = this.getClass( ).getResourceAsStream( paletteFileName );
                if( palInst != null ) {
                    palInst.read( imageData, palOffset, palLength );
                    palInst.close( );
                    res = Image.createImage( imageData, 0, imageData.length );
                }
            } catch( IOException e ) {
                System.out.println( "loadIndexededImage(String,String) - ERROR:" + e.getMessage( ) );
            }
            try {
                dis.close( );
            } catch( IOException e1 ) {
            }
        }
        return res;
    }

    /**
     * Loads an INDEXED image from a JARred resource file (filename + ".i"),
     * one image for each palette file filename + ".p0", ".p1", ...
     */
    public Image[] loadImageSequence( String filename ) {
        Image[] res = null;
        int palOffset = 0;
        int palLength = 0;
        int size = 0;
        byte[] imageData = null;
        // TEST for FILE
        InputStream in = this.getClass( ).getResourceAsStream( filename + ".i" );
        if( in != null ) {
            DataInputStream dis = new DataInputStream( in );
            try {
                size = dis.readInt( );
                palOffset = dis.readInt( );
                palLength = dis.readShort( );
                imageData = new byte[ size ];
                dis.readFully( imageData, 0, palOffset );
                dis.readFully( imageData, palOffset + palLength, size - ( palOffset + palLength ) );

                Vector images = new Vector( );
                InputStream palInst;
                int palNr = 0;
                // sequence of palettes to allow animation for
                // special fx
                while( ( palInst = this.getClass( ).getResourceAsStream( filename + ".p" + palNr ) ) != null ) {
                    palInst.read( imageData, palOffset, palLength );
                    palInst.close( );

                    images.addElement( Image.createImage( imageData, 0, imageData.length ) );

                    palNr++;
                }
                // Returns null, not an empty array, when no palette file exists.
                if( images.size( ) > 0 ) {
                    res = new Image[ images.size( ) ];
                    images.copyInto( res );
                    images.removeAllElements( );
                }
            } catch( IOException e ) {
                System.out.println( "loadIndexededImage(String) - ERROR:" + e.getMessage( ) );
            }
            try {
                dis.close( );
            } catch( IOException e1 ) {
            }
        }
        return res;
    }

    // reads file as text string
    public String readTextFile( String res ) {
        boolean isUnicode = false; // set when the file starts with a UTF-16
                                    // byte order mark
        String text = null;
        InputStream in = this.getClass( ).getResourceAsStream( res );
        if( in != null ) {
            DataInputStream filetoread = new DataInputStream( in );
            StringBuffer str = new StringBuffer( );
            char achar = ' ';
            try { // determine encoding
                // A leading 0xFE is taken as a UTF-16 byte order mark: the next byte is skipped
                // and chars are read as two bytes, big endian. Otherwise each byte becomes one
                // char from 0 to 255.
                int first_b = filetoread.readByte( ) & 0xff;
                if( first_b == 0xfe ) {
                    filetoread.readByte( ); // 0xff
                    isUnicode = true;
                    achar = filetoread.readChar( );
                } else {
                    achar = ( char )first_b;
                }
            } catch( IOException ex ) {
            }

            try {
                while( true ) {
                    // Carriage returns are dropped, so CRLF and LF files give the same text.
                    if( achar != '\r' ) { // UNIX compatibility
                        str.append( achar );
                    }
                    achar = ( isUnicode ? filetoread.readChar( ) : ( char )( filetoread.readByte( ) & 0xff ) );
                }
            } catch( EOFException ex3 ) {
                // Text is returned only when reading reaches end of file; any other I/O error
                // yields null.
                text = str.toString( );
            } catch( IOException ex ) {
            }
            try {
                filetoread.close( );
            } catch( IOException ex2 ) {
            }
        }
        return text;
    }

    // splits the file into strings at each delimiter char
    public final String[] readSplitFile( String resource, char delimiter ) {

        boolean isUnicode = false; // set when the file starts with a UTF-16
                                    // byte order mark
        StringBuffer tempStr = new StringBuffer( );
        Vector tmpLines = new Vector( );
        String[] pieces = null;
        InputStream in;
        if( ( in = this.getClass( ).getResourceAsStream( resource ) ) != null ) {
            DataInputStream filetoread = new DataInputStream( in );
            char achar = ' ';
            try { // determine encoding
                int first_b = filetoread.readByte( ) & 0xff;
                if( first_b == 0xfe ) {
                    filetoread.readByte( ); // 0xff
                    isUnicode = true;
                    achar = filetoread.readChar( );
                } else {
                    achar = ( char )first_b;
                }
            } catch( IOException ex ) {
            }
            try {
                while( true ) {
                    // The delimiter itself is never stored, and two delimiters in a row yield an
                    // empty string.
                    if( achar == delimiter ) {
                        tmpLines.addElement( tempStr.toString( ) );
                        tempStr.setLength( 0 );
                    } else if( achar != '\r' ) {
                        tempStr.append( achar );
                    }
                    achar = ( isUnicode ? filetoread.readChar( ) : ( char )( filetoread.readByte( ) & 0xff ) );
                }
            } catch( EOFException ex4 ) {
                // tack on last bit
                tmpLines.addElement( tempStr.toString( ) );
                // The final piece is always added, so a trailing delimiter gives a trailing empty
                // string: a;b; splits into a, b and an empty string.
                pieces = new String[ tmpLines.size( ) ];
                tmpLines.copyInto( pieces );
            } catch( IOException ex3 ) {
            }
            try {
                filetoread.close( );
            } catch( IOException ex2 ) {
            }
        }
        tmpLines.removeAllElements( );
        return pieces;
    }

    // slow EXPENSIVE now with Strings
    // splits text into lines that fit screenwidth, also breaking at delim
    public final String[] wrapText( String text, int screenwidth, Font font, char delim ) {
        Vector lines = new Vector( );
        try {
            char achar;
            int lastspace = 0;
            short wordlength = ( short )text.length( );
            int nextLineStart = 0;
            int spaceChar = 0x20;
            String line = "";

            for( int i = 0; i < wordlength; i++ ) {
                achar = text.charAt( i );
                line += achar; // could be expensive

                if( achar == spaceChar ) {
                    lastspace = ( short )( i );
                    // A space at the start of a line is skipped by moving the line start past it.
                    if( i == nextLineStart ) // space on
                    // newline
                    {
                        nextLineStart++;
                        lastspace++;
                    }
                }

                if( achar == delim ) { // take off separator
                    // The delimiter ends a line even when the line still fits, and it is not
                    // included.
                    lines.addElement( text.substring( nextLineStart, i ) );
                    nextLineStart = ( short )( i + 1 );
                    lastspace = nextLineStart;
                    line = "";
                } else if( ( font.stringWidth( line ) > screenwidth ) ) {
                    boolean spaceAtBreak = false;
                    // There is no space since the line start, so the word is cut, stepping back
                    // two chars from the one that overflowed.
                    if( lastspace == nextLineStart ) // no space on this line:
                    // break inside the word
                    {
                        spaceAtBreak = true;
                        i -= 2;
                        lastspace = i;
                    }

                    // The space at lastspace is excluded, and the next line starts just after it.
                    lines.addElement( text.substring( nextLineStart, lastspace ) );
                    if( spaceAtBreak ) {
                        i = lastspace;
                        lastspace--;
                    } else {
                        i = lastspace;
                    }
                    lastspace++;
                    nextLineStart = ( short )lastspace;
                    line = "";
                }
            }

            // Adds whatever is left after the last break.
            if( nextLineStart < wordlength ) {
                lines.addElement( text.substring( nextLineStart, text.length( ) ) );
            }
        } catch( Exception k ) {
            System.out.println( "Frag: " + k.toString( ) );
        }

        // Also reached after an exception, returning the lines found so far.
        String[] wrapped = new String[ lines.size( ) ];
        lines.copyInto( wrapped );
        lines.removeAllElements( );
        return wrapped;
    }
}
