/*
 * Tests GameCanvas directly: how key codes set bits in keyState and can be remapped through
 * keymap, the order of activate, canEnter, onExit and deactivate calls that setState makes, and
 * loading, playing, stopping and closing sound players, null ones included.
 */
package game.view;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Test;

import escape.Escape;

public class GameCanvasTest {
    /**
     * A GameState that logs each lifecycle call it receives; canEnter answers with the enter flag.
     */
    static class Probe extends GameState {
        boolean enter = true;
        StringBuffer log = new StringBuffer();

        public boolean canEnter() {
            log.append( "enter " );
            return enter;
        }

        public void onExit() {
            log.append( "exit " );
        }

        public void activate() {
            super.activate();
            log.append( "activate " );
        }

        public void deactivate() {
            super.deactivate();
            log.append( "deactivate " );
        }

        public void update() {
        }

        public void render( Graphics g ) {
        }

        /**
         * Returns the calls logged since the last took() and clears the log.
         */
        String took() {
            String s = log.toString().trim();
            log.setLength( 0 );
            return s;
        }
    }

    @Test
    public void keysMapByAbsoluteCodeFromBitJDownWithDiagonalsSettingTwoBits() {
        GameCanvas c = Phone.start();
        // Clears any bits left by earlier key events.
        c.keyState = 0;
        Phone.press( Phone.UP );
        assertEquals( 1 << GameCanvas.BIT_D, c.keyState );
        Phone.release( Phone.UP );
        Phone.press( '2' );
        assertTrue( c.isKeyDown( GameCanvas.BIT_UP ) );
        Phone.release( '2' );
        // Diagonal keys 1 and 9 each set two bits.
        Phone.press( Phone.ONE );
        assertEquals( ( 1 << GameCanvas.BIT_UP ) | ( 1 << GameCanvas.BIT_LEFT ), c.keyState );
        Phone.release( Phone.ONE );
        Phone.press( Phone.NINE );
        assertEquals( ( 1 << GameCanvas.BIT_DOWN ) | ( 1 << GameCanvas.BIT_RIGHT ), c.keyState );
        Phone.release( Phone.NINE );
        assertEquals( 0, c.keyState );

        // keymap is cloned so the finally block can put back the table the other tests share.
        byte[] keymap = c.keymap.clone();
        // Giving BIT_J the RIGHT code shows the search from BIT_J down stops at the first match: 6
        // sets only BIT_J.
        c.keymap[ GameCanvas.BIT_J ] = c.keymap[ GameCanvas.BIT_RIGHT ];
        try {
            Phone.press( '6' );
            assertEquals( 1 << GameCanvas.BIT_J, c.keyState );
            Phone.release( '6' );
            assertEquals( 0, c.keyState );
        } finally {
            c.keymap = keymap;
        }
    }

    @Test
    public void setStateDeactivatesOnlyWhatItActivated() {
        GameCanvas c = Phone.start();
        Probe a = new Probe(), b = new Probe(), refused = new Probe();
        refused.enter = false;
        b.activate(); // already active on entry, as the /c start-up file can make it
        b.took();
        Phone.onEventThread( () -> {
            try {
                c.setState( a );
                // A fresh state is activated before canEnter is asked.
                assertEquals( "activate enter", a.took() );
                assertSame( a, c.currentState );
                // Leaving a state runs onExit then deactivate; b was already active, so entering
                // it only asks canEnter.
                c.setState( b );
                assertEquals( "exit deactivate", a.took() );
                assertEquals( "enter", b.took() );
                c.setState( a );
                // b is not deactivated, since setState did not activate it.
                assertEquals( "exit", b.took() );
                assertTrue( b.active );
                a.took();
                // A refused state is still activated before canEnter says no, and the canvas is
                // left with no state.
                c.setState( refused );
                assertEquals( "exit deactivate", a.took() );
                assertEquals( "activate enter", refused.took() );
                assertNull( c.currentState );
                assertTrue( refused.active );
                c.setState( a );
                // null exits and deactivates the current state and leaves none.
                c.setState( null );
                assertEquals( "activate enter exit deactivate", a.took() );
                assertNull( c.currentState );
            } finally {
                // Puts the menu back so later tests find the game's own screen.
                c.setState( Escape.menu );
            }
        } );
    }

    @Test
    public void soundPlayersLoadPlayStopAndClose() {
        GameCanvas c = Phone.start();
        // A missing resource gives null rather than an exception.
        assertNull( c.loadSound( "/missing.mid", "audio/midi" ) );
        Player p = ( Player )c.loadSound( "/volcan.mid", "audio/midi" );
        assertNotNull( p );
        c.playSound( p, 0 );
        assertEquals( Player.STARTED, p.getState() );
        c.stopSound( p );
        assertNotEquals( Player.STARTED, p.getState() );
        c.closeSound( p );
        assertEquals( Player.CLOSED, p.getState() );
        // null players are passed to play and stop with no error raised.
        c.playSound( null, 1 );
        c.stopSound( null );
        c.playTone( 60, 50, 50 );
    }
}
