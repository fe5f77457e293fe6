/*
 * Draws one frame of a strip whose frames are stacked top to bottom, clipping to a frame-sized
 * rectangle placed at the given point minus the anchor and restoring the caller's clip afterwards.
 * advance moves to the next frame on every delay plus one call; past the last frame it wraps to
 * loopFrame, or with loopFrame -1 it stays past the end and draw then draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
  private Image image;
  public short frameWidth;
  public short frameHeight;
  public byte frameCount;
  public byte frame;
  public byte loopFrame;
  private short frameOffset;
  private short frameDelay;
  private byte tick;
  public short anchorX;
  public short anchorY;
  
  public SpriteAnimation(Image source, int anchorX, int anchorY, int frames,
                         int loopFrame, int delay) {
    this.image = source;
    this.frameWidth = (short)source.getWidth();
    this.frameHeight = (short)(source.getHeight() / frames);
    this.frameCount = (byte)frames;
    this.frameDelay = (short)delay;
    this.tick = 0;
    setFrame(0);
    this.loopFrame = (byte)loopFrame;
    this.anchorX = (short)anchorX;
    this.anchorY = (short)anchorY;
  }
  
  /**
   * tick is compared before it increments, so with delay 2 the frame changes on every third call.
   */
  public final void advance() {
    if(tick ++ == frameDelay) {
      if(frame < frameCount)
        frame ++;
      if(frame >= frameCount && loopFrame != -1)
        frame = loopFrame;
      frameOffset = (short)(frameHeight * frame);
      tick = 0;
    }
  }
  
  public final void setFrame(int frame) {
    this.frame = (byte)frame;
    frameOffset = (short)(frameHeight * this.frame);
  }
  
  public final void draw(int x, int y, Graphics screen) {
    if(frame >= frameCount) return;
    int clipX, clipY, clipWidth, clipHeight;
    clipX = screen.getClipX();
    clipY = screen.getClipY();
    clipWidth = screen.getClipWidth();
    clipHeight = screen.getClipHeight();
    screen.clipRect(x - anchorX, y - anchorY, frameWidth, frameHeight);
    screen.drawImage(image, x - anchorX, y - anchorY - frameOffset,
                     Graphics.TOP | Graphics.LEFT);
    screen.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
