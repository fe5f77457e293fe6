/*
 * Keeps a tile map of 32-pixel cells, its per-tile collision boxes and item sprites, a camera, and
 * a lava line that climbs from the bottom of the world. loadLevel reads the map from a resource,
 * turns marker cells into data such as the start point and gold count, and puts the lava at the
 * world's lower edge. loadAssets must have run before draw or tileCollision, which read the images
 * and boxes it sets. scrollTo clamps the camera centre to the world, and toScreenX, toScreenY and
 * draw translate world coordinates through it. Each draw call also advances every animation
 * counter, while tickLava moves the lava and the hazards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;

public final class Level {
  /**
   * Seeded from the clock in loadLevel and used there to choose background tile variants.
   */
  public Random random;
  /**
   * Backdrop animation frames, each a tile sheet; being non-null also marks the assets as loaded.
   */
  private Image[] backdropFrames;
  /**
   * Collision boxes indexed by tile code, with cell-relative offsets; a null entry means the code
   * has no boxes and is never reported by tileCollision.
   */
  private Box[][] tileBoxes;
  private SpriteAnimation goldSprite;
  private SpriteAnimation fuelSprite;
  private SpriteAnimation lifeSprite;
  private Image lavaImage;
  private Image finishImage;
  private Image arrowImage;
  /**
   * Cycles 0, 1, 2 once per draw, lifting the arrow image by that many pixels.
   */
  private byte arrowPhase;
  private Spikes hazards;
  
  /**
   * World y of the lava surface, taken from lavaLevel divided by 10.
   */
  public short lavaY;
  /**
   * Lava height in tenths of a pixel, so a small lavaRise still moves slowly: with lavaRise 3 the
   * surface climbs 0.3 pixels per tickLava.
   */
  private int lavaLevel;
  /**
   * Third byte of the level file; subtracted from lavaLevel on each tickLava.
   */
  public byte lavaRise;
  /**
   * Lava animation row 0 to 2, advanced once every four draw calls through lavaTick.
   */
  public byte lavaPhase;
  public byte lavaTick;
  
  public short startX;
  public short startY;

  /**
   * World point shown at the centre of the viewport.
   */
  public int cameraX;
  public int cameraY;
  
  /**
   * Row-major map of width times height cell codes; codes under 50 select a 32-pixel cell of the
   * tile sheet, codes from 50 up mark objects drawn over a background cell.
   */
  public byte[] tiles;
  public short width;
  public short height;
  
  public short goldTotal;
  public short goldCollected;
  
  public int worldWidth;
  public int worldHeight;
  
  private short viewX;
  private short viewY;
  public int viewWidth;
  public int viewHeight;
  private int halfViewWidth;
  private int halfViewHeight;
  
  public byte tileFrame;
  public byte tileFrameTimer;
  /**
   * Pairs of backdrop frame index and hold length in draw calls, walked two at a time by
   * tileFrame; draw rewrites entry 1 from the lava's distance to the ship.
   */
  public byte[] frameDurations = {0, 20, 1, 2, 2, 2, 1, 2};
  
  /**
   * The half sizes are cached because scrollTo, both screen conversions and draw's visible range
   * all measure from the viewport centre.
   */
  public final void setViewport(int x, int y, int width, int height) {
    viewX = (short)x;
    viewY = (short)y;
    viewWidth = width;
    halfViewWidth = width >> 1;
    viewHeight = height;
    halfViewHeight = height >> 1;
  }
  
  /**
   * Reads a count of tiles, then for each tile a box count followed by four bytes per box in left,
   * top, right, bottom order; a tile with zero boxes stays null. For example the bytes 2, 0, 1, 0,
   * 0, 31, 31 give tile 0 no boxes and tile 1 one box covering 0 to 31 on both axes. Returns null
   * when the resource cannot be loaded.
   */
  private static Box[][] loadBoxes(String fileName) {
    Box[][] boxes = null;
    byte[] data;
    
    if ((data = GameCanvas.instance.loadResource(fileName)) != null) {
      byte tile, tiles;
      int i = 0, j;
      tiles = data[i ++];
      boxes = new Box[tiles][];
      for (tile = 0; tile < tiles; tile ++) {
        if ((j = data[i ++]) != 0) {
          boxes[tile] = new Box[j];
          for (int k = 0; k < j; k ++) {
            boxes[tile][k] =
            new Box(data[i], data[i + 1], data[i + 2], data[i + 3]);
            i += 4;
          }
        }
      }
    }
    
    return boxes;
  }
  
  /**
   * Returns at once if the backdrop is already present; an IOException is swallowed, leaving the
   * fields after the failing image null.
   */
  public final void loadAssets() {
    if (backdropFrames != null)
      return;
    
    try {
      backdropFrames = GameCanvas.instance.loadImageSequence("/tiles_t");
      tileBoxes = loadBoxes("/tiles_t.box");
      goldSprite = new SpriteAnimation(
          Image.createImage("/gold_t.png"), -8, -8, 4, 0, 2
      );
      fuelSprite = new SpriteAnimation(
          Image.createImage("/fuel_t.png"), -1, -1, 3, 0, 2
      );
      lifeSprite = new SpriteAnimation(
          Image.createImage("/life_t.png"), -6, -4, 3, 0, 2
      );
      lavaImage = Image.createImage("/lava_t.png");
      arrowImage = Image.createImage("/flecha.png");
      finishImage = Image.createImage("/finish.png");
    }
    catch (IOException e) {
    }
  }

  /**
   * Drops the image and box references; loadAssets reloads them afterwards because it only checks
   * backdropFrames for null.
   */
  public final void unloadAssets() {
    backdropFrames = null;
    tileBoxes = null;
    goldSprite = null;
    fuelSprite = null;
    lifeSprite = null;
    lavaImage = null;
    arrowImage = null;
  }

  /**
   * After this, tileCollision, tickLava and draw need loadLevel to build a new map and hazard set
   * first.
   */
  public final void releaseTiles() {
    tiles = null;
    hazards = null;
  }
  
  /**
   * Clamps the camera centre so the view never shows beyond the world edges, or centres a world
   * smaller than the view. With viewWidth 176 and worldWidth 320, x of 40 becomes 88 and x of 300
   * becomes 232.
   */
  public final void scrollTo(int x, int y) {
    if(worldWidth > viewWidth) {
      if(x < halfViewWidth)
        x = halfViewWidth;
      if(x > worldWidth - halfViewWidth)
        x = worldWidth - halfViewWidth;
      cameraX = x;
    } else {
      cameraX = worldWidth >> 1;
    }
    if(worldHeight > viewHeight) {
      if(y < halfViewHeight)
        y = halfViewHeight;
      if(y > worldHeight - halfViewHeight)
        y = worldHeight - halfViewHeight;
      cameraY = y;
    } else {
      cameraY = worldHeight >> 1;
    }
  }

  /**
   * Places cameraX at the viewport's horizontal centre; a point equal to cameraX maps to
   * halfViewWidth.
   */
  public final int toScreenX(int x) {
    return halfViewWidth - cameraX + x;
  }

  /**
   * Like toScreenX but also adds the viewport's top offset viewY.
   */
  public final int toScreenY(int y) {
    return viewY + halfViewHeight - cameraY + y;
  }

  /**
   * Cells are 32 pixels, so shifting by 5 gives the cell; with width 10, the point (70, 40) is
   * column 2, row 1, index 12.
   */
  private int tileIndex(int x, int y) {
    return (y >> 5) * width + (x >> 5);
  }

  /**
   * The file holds width, height and lavaRise as single bytes, then the cells. It returns false
   * only when the resource is missing; an IOException is ignored and the rest of the setup still
   * runs.
   */
  public final boolean loadLevel(String lvlFileName) {
    try {
      InputStream inputStream;
      if((inputStream = this.getClass().getResourceAsStream(lvlFileName)) == null)
        return false;
      width = (short)inputStream.read();
      height = (short)inputStream.read();
      lavaRise = (byte)inputStream.read();
      tiles = new byte[width * height];
      // A read may return fewer bytes than asked for, so it goes on until the map is full or the
      // stream ends.
      for(int n = 0, k; n < tiles.length && (k = inputStream.read(tiles, n, tiles.length - n)) > 0; n += k)
        ;
      inputStream.close();
      hazards = new Spikes(this, (short)10);
    }
    catch(IOException e) {
    }
    // World size in pixels, 32 per cell.
    worldWidth = width << 5;
    worldHeight = height << 5;
    goldTotal = 0;
    goldCollected = 0;
    random = new Random(System.currentTimeMillis());
    for(int i = 0, col, row = 0; row < height; row ++) {
      for(col = 0; col < width; col ++, i ++) {
        switch(tiles[i]) {
          case 0:
          case 3:
            // pick one of three tile variants at random
            tiles[i] += (random.nextInt() & 0xF) % 3;
            break;
          case 50:  // start position
            // The start is the centre of its cell, so column 4 gives 144.
            startX = (short)((col << 5) + 16);
            startY = (short)((row << 5) + 16);
            scrollTo(startX, startY);
            // The marker is replaced by plain code 3 so draw treats the cell as background and the
            // ship's collision handling takes it as empty.
            tiles[i] = 3;
            break;
          case 53:  // gold
            // goldTotal counts every gold cell; the ship raises goldCollected as they are taken.
            goldTotal ++;
            break;
        }
      }
    }
    // Lava starts at the bottom edge; lavaLevel carries the same height times 10.
    lavaY = (short)worldHeight;
    lavaLevel = lavaY * 10;
    tileFrame = 0;
    tileFrameTimer = 0;
    return true;
  }
  
  /**
   * Subtracting moves the surface up because y grows downward; with lavaRise 4 and a 640-pixel
   * world, lavaLevel goes from 6400 to 6396 and lavaY to 639. The hazards are also advanced on
   * each call.
   */
  public final void tickLava() {
    lavaLevel -= lavaRise;
    lavaY = (short)(lavaLevel / 10);
    hazards.update();
  }
  
  /**
   * Two boxes overlap unless one lies wholly past the other on some axis; the comparisons are
   * strict, so boxes whose edges only touch count as overlapping, for example a right edge at 20
   * against a left edge at 20.
   */
  public static boolean boxesOverlap(short cX1, short cY1, Box box1,
                                     short cX2, short cY2, Box box2) {
    return !(
        (cX1 + box1.left > cX2 + box2.right) ||
        (cY1 + box1.top > cY2 + box2.bottom) ||
        (cX1 + box1.right < cX2 + box2.left) ||
        (cY1 + box1.bottom < cY2 + box2.top)
    );
  }
  
  /**
   * Checks the boxes from last to first and stops at the first overlap.
   */
  private boolean overlapsAny(short cX1, short cY1, Box box,
                              short cX2, short cY2, Box[] collisionBoxes) {
    for (int j = collisionBoxes.length - 1; j >= 0; j --) {
      if (boxesOverlap(cX1, cY1, box, cX2, cY2, collisionBoxes[j])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns -2 when a hazard is hit, otherwise the index of the first cell whose boxes overlap,
   * trying the cells under the top-left, top-right, bottom-left and bottom-right corners in that
   * order, or -1. Each cell's boxes are placed at its origin, column times 32 and row times 32,
   * rebuilt from the index. Pickups reach the caller only when the box file defines boxes for
   * their codes.
   */
  public final int tileCollision(short x, short y, Box box) {
    int i;
    Box[] collisionBoxes;
    if(hazards.collides(x, y, box))
      return -2;
    i = tileIndex(x + box.left, y + box.top);
    if ((collisionBoxes = tileBoxes[tiles[i]]) != null) {
      if (overlapsAny(x, y, box,
          (short)((i % width) << 5), (short)((i / width) << 5),
          collisionBoxes)) {
        return i;
      }
    }
    i = tileIndex(x + box.right, y + box.top);
    if ((collisionBoxes = tileBoxes[tiles[i]]) != null) {
      if (overlapsAny(x, y, box,
          (short)((i % width) << 5), (short)((i / width) << 5),
          collisionBoxes)) {
        return i;
      }
    }
    i = tileIndex(x + box.left, y + box.bottom);
    if ((collisionBoxes = tileBoxes[tiles[i]]) != null) {
      if (overlapsAny(x, y, box,
          (short)((i % width) << 5), (short)((i / width) << 5),
          collisionBoxes)) {
        return i;
      }
    }
    i = tileIndex(x + box.right, y + box.bottom);
    if ((collisionBoxes = tileBoxes[tiles[i]]) != null) {
      if (overlapsAny(x, y, box,
          (short)((i % width) << 5), (short)((i / width) << 5),
          collisionBoxes)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Draws the tiles in view, clipping each to its 32-pixel cell and shifting the sheet so the
   * wanted cell lands there, then the ship, hazards and lava on top; the call also steps every
   * animation counter, so animation speed follows the number of draw calls.
   */
  public final void draw(Ship player, Graphics screen) {
    // The even entries of frameDurations name the backdrop frame to use.
    Image tilesImage = backdropFrames[frameDurations[tileFrame]];
    int tile;
    screen.setClip(viewX, viewY, viewWidth, viewHeight);
    // The right and bottom edges subtract 1 so a view ending exactly on a cell border does not
    // take one more column or row.
    int startCol = (cameraX - halfViewWidth) >> 5,
      endCol = (cameraX + halfViewWidth - 1) >> 5,
      startRow = (cameraY - halfViewHeight) >> 5,
      endRow = (cameraY + halfViewHeight - 1) >> 5;
    int drawX = viewX + halfViewWidth - cameraX,
      drawY = viewY + halfViewHeight - cameraY;
    // When the lava surface is inside the viewport, rows below its cell are skipped because the
    // lava is painted over them.
    if(toScreenY(lavaY) < viewHeight)
      endRow = lavaY >> 5;
    // After a row, i has moved on by the number of visible columns, so adding inc brings it to
    // startCol on the next row; with width 20 and columns 2 to 7, inc is 14.
    for(int i = startRow * width + startCol,
            inc = width - (endCol - startCol + 1), row = startRow;
            row <= endRow; row ++, i += inc) {
      for(int x, y, col = startCol; col <= endCol; col ++, i ++) {
        // Cells off the map are drawn as code 0.
        if(col >= 0 && col < width && row >= 0 && row < height)
          tile = tiles[i];
        else
          tile = 0;
        x = drawX + (col << 5);
        y = drawY + (row << 5);
        screen.setClip(viewX, viewY, viewWidth, viewHeight);
        screen.clipRect(x, y, 1 << 5, 1 << 5);
        // The sheet is four cells wide: tile code 6 is column 2, row 1, so the sheet is drawn 64
        // pixels left and 32 up.
        screen.drawImage(tilesImage,
            x - ((tile & 3) << 5), y - ((tile >> 2) << 5),
            Graphics.TOP | Graphics.LEFT);
        if(tile >= 50) {
          // object tiles are drawn over a plain background tile
          screen.drawImage(tilesImage, x - 96, y,
              Graphics.TOP | Graphics.LEFT);
          switch(tile) {
            case 51:  // arrow
              screen.drawImage(
                  arrowImage, x + 4, y + 5 - arrowPhase,
                  Graphics.TOP | Graphics.LEFT
              );
              break;
            case 54:  // extra life
              lifeSprite.draw(x, y, screen);
              break;
            case 52:  // fuel
              fuelSprite.draw(x, y, screen);
              break;
            case 53:  // gold
              goldSprite.draw(x, y, screen);
              break;
            case 55:  // spike released when the player comes near
              // Releases once the ship is below the cell's top, within 96 pixels vertically of the
              // cell centre and within 64 horizontally; the cell becomes plain code 3 and the
              // spike is handed to the hazards at the spot where it was drawn.
              if(player.posY > (row << 5) && Math.abs((row << 5) + 16 - player.posY) < 96 &&
                  Math.abs((col << 5) + 16 - player.posX) < 64) {
                tiles[row * width + col] = 3;
                hazards.add((short)((col << 5) + 11), (short)((row << 5) - 4));
              } else {
                // The spike is drawn 4 pixels above its cell, so the per-cell clip is widened back
                // to the whole viewport first.
                screen.setClip(viewX, viewY, viewWidth, viewHeight);
                screen.drawImage(hazards.spikeImage,
                    x + 11, y - 4, Graphics.TOP | Graphics.LEFT);
              }
              break;
            case 56:  // fixed spike
              screen.setClip(viewX, viewY, viewWidth, viewHeight);
              screen.drawImage(hazards.spikeImage,
                  x + 11, y - 4, Graphics.TOP | Graphics.LEFT);
              break;
            case 57:  // finish
              screen.drawImage(finishImage, x, y + 8,
                  Graphics.TOP | Graphics.LEFT);
              break;
          }
        }
      }
    }
    // Restores the viewport clip after the last per-cell clip so the ship and hazards are not cut
    // to one cell.
    screen.setClip(viewX, viewY, viewWidth, viewHeight);
    player.render(screen);
    hazards.paint(screen);
    // th is the visible column count, and the loop below runs from it down to 0, so one more lava
    // column is painted than there are visible columns.
    int py, ty, th = (endCol - startCol + 1);
    drawX += (startCol << 5);
    // The lava's surface strip starts 16 pixels above lavaY.
    ty = toScreenY(lavaY - 16);
    if(ty < GameCanvas.instance.getHeight()) {
      // The phase steps by one per column, so neighbouring columns show different rows: with
      // lavaPhase 1 the columns use rows 1, 2, 0, 1 and so on. Surface rows are 0 to 2 of the lava
      // image and the body rows below them are 3 to 5.
      int offset = this.lavaPhase;
      for(; th >= 0; th --) {
        screen.setClip(viewX, viewY, viewWidth, viewHeight);
        screen.clipRect(drawX, ty, 1 << 5, 1 << 5);
        screen.drawImage(lavaImage, drawX, ty - (offset << 5),
            Graphics.TOP | Graphics.LEFT);
        py = ty + (1 << 5);
        // Body cells are stacked from under the surface strip down past the bottom of the canvas.
        for(int ph = (GameCanvas.instance.getHeight() - py) >> 5; ph >= 0; ph --) {
          screen.setClip(viewX, viewY, viewWidth, viewHeight);
          screen.clipRect(drawX, py, 1 << 5, 1 << 5);
          screen.drawImage(lavaImage, drawX, py - ((3 + offset) << 5),
              Graphics.TOP | Graphics.LEFT);
          py += (1 << 5);
        }
        drawX += (1 << 5);
        offset ++;
        offset %= 3;
      }
    }
    // lavaTick counts 1 to 4, so lavaPhase moves on every fourth draw.
    if(++ lavaTick > 3) {
      this.lavaPhase ++;
      this.lavaPhase %= 3;
      lavaTick = 0;
    }
    arrowPhase ++;
    arrowPhase %= 3;
    goldSprite.advance();
    fuelSprite.advance();
    lifeSprite.advance();
    // With more than one backdrop frame, a pair's frame stays for its hold length plus one draw
    // calls, since the timer is compared before it increments; then the next pair is taken,
    // wrapping to the first.
    if(backdropFrames.length > 1) {
      if(tileFrameTimer ++ >= frameDurations[tileFrame + 1]) {
        tileFrame += 2;
        if(tileFrame >= frameDurations.length)
          tileFrame = 0;
        tileFrameTimer = 0;
      }
      // When lavaY minus the ship's y is under 128, frame 0's hold shrinks to that gap divided by
      // 8, so at 64 pixels it is 8 and the backdrop cycles faster as the lava closes in.
      if(lavaY - player.posY < 128)
        frameDurations[1] = (byte)((lavaY - player.posY) / 8);
      else
        frameDurations[1] = 100;
    }
  }
}
