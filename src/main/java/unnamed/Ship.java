/*
 * Player craft: each update reads the canvas key bits to apply thrust and steering with capped
 * speeds, moves, recentres the level camera and turns any collision into a crash or a pickup.
 * render draws the flames for the current pose under the hull, or the explosion once dead. load
 * must run before update or render, which use its sprites; reset sets the per-game counters and
 * spawn the per-life state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;

public final class Ship {
  /**
   * Hull frame 0 to 4: steering left lowers it, steering right raises it, and with neither key it
   * returns one step per update towards upright 2.
   */
  private byte pose;
  private SpriteAnimation hullSprite;
  private SpriteAnimation[] fireSprites;
  /**
   * The three flame tables are indexed by pose; each entry holds a fireSprites index and the x and
   * y offset from the ship's screen position, and null means no flame on that side for that pose.
   */
  private byte[][] flameLeft = {
    null,
    null,
    null,
    {3, -11, 9},
    {4, -10, 6}
  };
  private byte[][] flameMid = {
    {1, 5, 11},
    {1, 3, 12},
    {0, 0, 11},
    {3, -3, 12},
    {3, -5, 11}
  };
  private byte[][] flameRight = {
    {2, 10, 6},
    {1, 11, 10},
    null,
    null,
    null
  };
  private SpriteAnimation explosion;
  public int posX, posY, velX, velY;
  public Box hitBox;
  public boolean thrusting;
  public boolean reachedTop;
  public short fuel;
  public int gold;
  public int lives;
  public boolean dead;
  public int nextLifeGold;
  private Level level;
  /**
   * Counts down each update; at 0 gravity and horizontal drag apply and it is reset to 5, so they
   * act on every fifth update.
   */
  private int cooldown;
  
  public Ship(Level level) {
    this.level = level;
    hitBox = new Box((byte)-11, (byte)-8, (byte)9, (byte)5);
  }

  public final void load() {
    try {
      hullSprite =
      new SpriteAnimation(
          Image.createImage("/nave1_t.png"),
          16, 13, 5, 0, 0
      );
      fireSprites = new SpriteAnimation[5];
      fireSprites[0] =
      new SpriteAnimation(
          Image.createImage("/fuego1_t.png"),
          4, 0, 3, 0, 1
      );
      fireSprites[1] =
      new SpriteAnimation(
          Image.createImage("/fuego2_t.png"),
          2, 2, 3, 0, 1
      );
      fireSprites[2] =
      new SpriteAnimation(
          Image.createImage("/fuego3_t.png"),
          1, 1, 3, 0, 1
      );
      fireSprites[3] =
      new SpriteAnimation(
          Image.createImage("/fuego4_t.png"),
          6, 2, 3, 0, 1
      );
      fireSprites[4] =
      new SpriteAnimation(
          Image.createImage("/fuego5_t.png"),
          9, 1, 3, 0, 1
      );
      explosion =
      new SpriteAnimation(
          Image.createImage("/explosion_t.png"),
          16, 16, 4, -1, 2
      );
    }
    catch(IOException e) {
    }
  }
  
  public final void unload() {
    hullSprite = null;
    fireSprites = null;
    explosion = null;
  }
  
  public final void reset() {
    lives = 3;
    gold = 0;
    nextLifeGold = 5000;
  }

  /**
   * Per-life state: no speed, full fuel of 128, upright pose, camera on the start cell and a fresh
   * cooldown.
   */
  public final void spawn() {
    posX = level.startX;
    posY = level.startY;
    velX = velY = 0;
    dead = false;
    thrusting = reachedTop = false;
    fuel = 128;
    pose = 2;
    level.scrollTo(posX, posY);
    cooldown = 5;
  }
  
  /**
   * Only the first crash costs a life and restarts the explosion.
   */
  private void crash() {
    if(!dead) {
      lives --;
      explosion.setFrame(0);
      dead = true;
    }
  }
  
  /**
   * Flame sprites are advanced only while drawn, so they animate only while thrusting.
   */
  public final void render(Graphics screen) {
    int x = level.toScreenX(posX);
    int y = level.toScreenY(posY);
    byte[] pos;
    
    if(!dead) {
      if(thrusting) {
        if((pos = flameLeft[pose]) != null) {
          fireSprites[pos[0]].draw(x + pos[1], y + pos[2], screen);
          fireSprites[pos[0]].advance();
        }
        if((pos = flameMid[pose]) != null) {
          fireSprites[pos[0]].draw(x + pos[1], y + pos[2], screen);
          fireSprites[pos[0]].advance();
        }
        if((pos = flameRight[pose]) != null) {
          fireSprites[pos[0]].draw(x + pos[1], y + pos[2], screen);
          fireSprites[pos[0]].advance();
        }
      }
      
      hullSprite.setFrame(pose);
      hullSprite.draw(x, y, screen);
    } else {
      // The explosion plays once, since it was built with loopFrame -1.
      explosion.draw(x, y, screen);
      explosion.advance();
    }
  }

  /**
   * Thrust lowers velY to at most -4 and uses one fuel per update; gravity adds 1 every fifth
   * update up to 10, so from rest velY is 1 after five updates without thrust.
   */
  public final void update() {
    if(dead) return;
    
    cooldown --;
         
    // thrust keys
    if((fuel > 0) && ((GameCanvas.instance.keyState & 0x111) != 0)) {
      if(velY > -4)
        velY --;
      if(fuel > 0)
        fuel --;
      thrusting = true;
    } else {
      if(cooldown == 0 && velY < 10)
        velY ++;
      thrusting = false;
    }
    
    // steer left keys
    if((GameCanvas.instance.keyState & 0x404) != 0) {
      if(velX > -3)
        velX --;
      if(pose > 0)
        pose --;
    } else {
      if(cooldown == 0 && velX < 0)
        velX ++;
      if(pose < 2)
        pose ++;
    }
     
    // steer right keys
    if((GameCanvas.instance.keyState & 0x808) != 0) {
      if(velX < 3)
        velX ++;
      // The right limit is the hull's last frame, so hullSprite must be loaded.
      if(pose < hullSprite.frameCount - 1)
        pose ++;
    } else {
      if(cooldown == 0 && velX > 0)
        velX --;
      if(pose > 2)
        pose --;
    }
    
    if(cooldown == 0)
      cooldown = 5;
    
    posX += velX;
    posY += velY;
    level.scrollTo(posX, posY);
    
    // Touching the lava is checked before tiles, comparing the hit box's bottom edge with the lava
    // surface.
    if(posY + hitBox.bottom > level.lavaY) {
      crash();
      return;
    }
    
    int tile;
        
    if((tile = level.tileCollision((short)posX, (short)posY, hitBox)) == -2) {
      crash();
    } else if(tile != -1) {
      // Collected items turn their cell into code 3; any code not listed crashes the ship.
      switch(level.tiles[tile]) {
        case 3:   // empty
        case 51:  // arrow
        case 57:  // finish
          break;
        case 52:  // fuel
          fuel += 50;
          // Fuel is capped at 128, the amount spawn gives.
          if(fuel > 128) fuel = 128;
          level.tiles[tile] = 3;
          break;
        case 53:  // gold
          gold += 25;
          // Each gold gives 25, so one extra life comes per 5000, that is every 200 gold cells.
          if(gold >= nextLifeGold) {
            lives ++;
            nextLifeGold += 5000;
          }
          level.tiles[tile] = 3;
          level.goldCollected ++;
          break;
        case 54:  // extra life
          // The life pickup stops adding at 9; the gold bonus has no such cap.
          if(lives < 9)
            lives ++;
          level.tiles[tile] = 3;
          break;
        default:
          crash();
      }
    }
    
    // Set when the ship is within 16 pixels of the top of the world; only spawn clears it.
    if(posY < 16)
      reachedTop = true;
  }
}
