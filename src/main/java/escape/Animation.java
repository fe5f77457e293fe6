/*
 * Plays a frame animation from an image whose frames are stacked top to bottom, each frameHeight =
 * image height / frame count tall. A caller steps it with advance once per tick and paints it with
 * draw, which clips to the current frame's rectangle and shifts the whole strip up by frameOffset
 * so that only that frame shows.
 */
package escape;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite class that works with a vertical strip of frames.
 */
public class Animation{

    private Image image;
    public short frameWidth, frameHeight;
    public byte frameCount, currentFrame, loopFrame;
    private short frameOffset;
    private short frameDuration;
    private byte frameTimer;
    public short anchorX, anchorY;

    public Animation( Image image, int ax, int ay,
                      int numFrames, int loopFrame, int frameDuration ){

        this.image = image;
        frameWidth = (short) image.getWidth();
        frameHeight = (short) ( image.getHeight() / numFrames );
        frameCount = (byte) numFrames;
        this.frameDuration = (short) frameDuration;
        frameTimer = 0;
        setFrame(0);
        this.loopFrame = (byte) loopFrame;
        anchorX = (short) ax;
        anchorY = (short) ay;
    }

    public void setAnchor( short ax, short ay ){
        anchorX = ax;
        anchorY = ay;
    }

    public void advance(){
        // The post-increment makes each frame last frameDuration + 1 calls: with a duration of 2,
        // the frame changes on the third call.
        if( frameTimer++ == frameDuration ){
            if( currentFrame < frameCount ){
                currentFrame++;
            }
            // With loopFrame -1 the frame stays at frameCount, and draw then paints nothing.
            if( currentFrame >= frameCount && loopFrame != -1 ){
                currentFrame = (byte) loopFrame;
            }
            frameOffset = (short)( frameHeight * currentFrame );
            frameTimer = 0;
        }
    }
    public void setFrame( int frame ){
        currentFrame = (byte) frame;
        frameOffset = (short)( frameHeight * currentFrame );
    }
    
    public void draw( int x, int y, Graphics g ){
        if( currentFrame >= frameCount ){
            return;
        }
        // The clip is saved and restored so the caller's clip is unchanged after drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect( x - anchorX, y - anchorY,
                frameWidth, frameHeight );
        g.drawImage( image, x - anchorX,
                y - anchorY - frameOffset, 0 );
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
}
