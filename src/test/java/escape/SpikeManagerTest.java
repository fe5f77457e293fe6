package escape;

import static org.junit.Assert.*;

import org.junit.Test;

import game.view.Phone;

public class SpikeManagerTest {
    @Test
    public void aSpikeKeepsItsOwnShakeWhenAnEarlierOneIsRemoved() {
        Level level = Play.rulesLevel();
        SpikeManager spikes = Phone.get( level, "spikes" );
        int bottom = level.viewHeight - level.screenY( 0 ); // world y of the view's bottom edge
        spikes.add( ( short )40, ( short )( bottom - 4 ) ); // one fall takes it out of view
        for( int i = 0; i < 20; i++ ) {
            spikes.update(); // its shake
        }
        spikes.add( ( short )100, ( short )50 );
        spikes.update(); // the first falls out and is removed; the second shakes
        assertEquals( 100, spikes.positions[ 0 ] );
        for( int i = 0; i < 20; i++ ) { // 20 updates of shake in all
            assertEquals( 50, spikes.positions[ 1 ] );
            spikes.update();
        }
        assertEquals( 55, spikes.positions[ 1 ] );
    }
}
