/*
 * Keeps up to capacity falling spikes in parallel arrays, with positions holding x, y pairs and
 * timers holding the ticks left before each falls. A spike from add shakes in place for 20
 * updates, then falls 5 px per update until it passes below the view and is removed. collides and
 * draw scan only the live spikes.
 */
package escape;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpikeManager {

    private Level level;
    public Image spikeImage;
    private HitBox hitBox;
    private short capacity, count;
    short[] positions; // pos x, y
    byte[] timers;

    public SpikeManager( Level level, short capacity ){
        this.level = level;
        this.capacity = capacity;
        try{
            spikeImage = Image.createImage( "/pincho.png" );
        }catch( IOException ex ){
        }
        hitBox = new HitBox((byte) 2, (byte) 1, (byte) 8, (byte) 24 );
        positions = new short[ this.capacity << 1 ];
        timers = new byte[ this.capacity ];
        count = 0;
    }

    public void add( short wx, short wy ){
        if( count < capacity ){
            positions[ count << 1 ] = wx;
            positions[ ( count << 1 ) + 1 ] = wy;
            timers[ count ] = 20;
            count++;
        }
    }

    public void update(){
        // Walking backwards means removing entry i shifts only entries already updated, so no
        // spike is skipped or updated twice.
        for( int i = count - 1 ; i >= 0 ; i-- ){
            if( timers[i] > 0 ){
                timers[i]--;
            } else{
                positions[ ( i << 1) + 1 ] += 5;
                if( level.screenY( positions[ ( i << 1 ) + 1 ] )
                        > level.viewHeight ){
                    // Later entries shift down so the live ones stay packed at the front.
                    for( int j = i << 1 ; j < (count -1) << 1 ;
                            j++ ){
                        positions[j] = positions[j+2];
                    }
                    for( int j = i ; j < count - 1 ; j++ ){
                        timers[j] = timers[j+1];
                    }
                    count--;
                }
            }
        }
    }

    public boolean collides( short wx, short wy, HitBox hitBox ){
        int count2 = count << 1;
        for( int j = 0 ; j < count2 ;
                j += 2 ){
            if( level.overlaps( wx, wy, hitBox, positions[j],
                    positions[j+1], this.hitBox ) ){
                return true;
            }
        }
        return false;
    }


    public void draw( Graphics g ){
        int count2 = count << 1;
        for( int j = 0 ; j < count2 ;
                j += 2 ){
            // While the timer runs, x jitters by 0 or 1 px to shake the spike.
            int x = ( timers[j>>1] != 0? level.random.nextInt() & 1: 0 );
            g.drawImage( spikeImage, level.screenX( positions[j] + x ),
                    level.screenY( positions[j+1] ), 0 );
        }
    }
}
