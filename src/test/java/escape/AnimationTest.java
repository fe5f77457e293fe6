/*
 * Checks Animation on an 8 x 30 strip cut into three frames: a looping animation steps through its
 * frames and wraps back, and a one-shot animation runs past its last frame and then draws nothing.
 */
package escape;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.view.Phone;

public class AnimationTest {
    @Test
    public void framesStepEveryDurationPlusOneAndLoopOrStop() {
        Phone.start();
        Image strip = Image.createImage( 8, 30 );
        Animation loop = new Animation( strip, 0, 0, 3, 1, 1 );
        Animation once = new Animation( strip, 0, 0, 3, -1, 0 );
        // 30 pixels of strip over 3 frames gives 10 per frame.
        assertEquals( 10, loop.frameHeight );
        int[] frames = new int[ 8 ];
        for( int i = 0; i < frames.length; i++ ) {
            loop.advance();
            frames[ i ] = loop.currentFrame;
        }
        // After the first advance each frame is held for two advances, and the loop returns to
        // frame 1 rather than 0.
        assertArrayEquals( new int[] { 0, 1, 1, 2, 2, 1, 1, 2 }, frames );
        for( int i = 0; i < 3; i++ ) {
            once.advance();
        }
        assertEquals( 3, once.currentFrame );
        Graphics2Log g = new Graphics2Log();
        once.draw( 0, 0, g );
        assertTrue( g.images.isEmpty() );
        loop.draw( 0, 0, g );
        assertEquals( 1, g.images.size() );
    }
}
