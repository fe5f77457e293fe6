/*
 * Four signed byte offsets giving a rectangle's edges around a reference point.
 */
package unnamed;

public final class Box {
  public byte left, top, right, bottom;
  
  public Box(byte left, byte top, byte right, byte bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
