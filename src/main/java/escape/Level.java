/*
 * Holds one map as a row-major byte array of 32-pixel tiles, along with what is drawn or collided
 * with inside it: tile graphics, per-tile hit boxes, item animations, rising lava and falling
 * spikes. loadMap and loadImages must both run before draw and checkCollision, and loadMap must
 * run before tickLava, because they create the images, tileBoxes, spikes and random those methods
 * use. Each tick, tickLava raises the lava and moves spikes. draw paints tiles, ship, spikes and
 * lava, then advances every animation counter, so animation speed follows the draw rate.
 */
package escape;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;

/**
 * Handles level drawing, collisions and item updating.
 */

class Level {

    /**
     * Tile codes as stored in tiles; codes from 50 up are items or markers drawn over the floor
     * graphic.
     */
    public static final int TILE_FLOOR = 3;
    public static final int TILE_EMPTY = 0;
    public static final int TILE_FUEL = 52;
    public static final int TILE_GOLD = 53;
    public static final int TILE_LIFE = 54;
    public static final int TILE_SPIKE_SPAWN = 55;
    public static final int TILE_SPIKE = 56;
    public static final int TILE_START = 50;
    public static final int TILE_ARROW = 51;
    public static final int TILE_FLAG = 57;
    public Random random;
    private Image[] tileImages;
    /**
     * Hit boxes indexed by tile code; a null entry means that tile never collides.
     */
    private HitBox[][] tileBoxes;
    private Animation goldAnim, fuelAnim, lifeAnim;
    private Image lavaImage, finishImage, arrowImage;
    private byte arrowFrame;
    private SpikeManager spikes;
    public short lavaY;
    private int lavaLevel;
    public byte lavaSpeed;
    /**
     * lavaPhase picks which of three lava frames the leftmost column starts on; lavaStep counts
     * draws until the phase moves.
     */
    public byte lavaPhase, lavaStep;
    public short startX, startY;
    public int cameraX, cameraY;
    public byte[] tiles;
    public short mapWidth, mapHeight;
    public short goldCount;
    public short goldCollected;
    private short viewX, viewY;
    public int viewWidth, viewHeight;
    private int halfViewWidth, halfViewHeight;
    public int mapPixelWidth, mapPixelHeight;
    /**
     * frameIndex is the even index of the current frameDelays pair, and frameTicks counts draws
     * spent on it. The sequence shows tile images 0, 1, 2, 1 and repeats, and draw rewrites the
     * first hold from the lava distance.
     */
    byte frameIndex;
    byte frameTicks;
    // pairs of (tile image index, ticks to show it)
    byte[] frameDelays = { 0 , 20, 1 , 2 , 2 , 2 , 1 , 2 };

    public Level(){
    }

    /**
     * The shifts halve each size, rounding down: a 176x208 view gives halves of 88 and 104.
     */
    public void setViewport( int x, int y, int width, int height ){
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = width;
        halfViewWidth = width >> 1;
        viewHeight = height;
        halfViewHeight = height >> 1;
    }

    /**
     * Reads one byte for the number of tile codes, then for each tile a box count followed by four
     * bytes per box, passed in order to the HitBox constructor. A count of 0 leaves a null entry;
     * if loadResource gives null, null is returned.
     */
    private HitBox[][] loadTileBoxes( String path ){
        HitBox[][] boxes = null;
        byte[] data = GameCanvas.instance.loadResource(  path );
        if( data != null ){
            int pos = 0;
            byte tiles = data[pos++];
            boxes = new HitBox[tiles][];
            for( int tile = 0 ; tile < tiles ; tile++ ){
                byte numBoxes = data[pos++];
                if( numBoxes != 0 ){
                    boxes[ tile ] = new HitBox[ numBoxes ];
                    for( int b = 0 ; b < numBoxes ; b++ ){
                        boxes[ tile ][ b ] = new HitBox( data[pos], data[pos + 1],
                                data[ pos + 2 ], data[ pos + 3 ] );
                        pos += 4;
                    }
                }
            }
            data = null;
        }
        return boxes;
    }

    /**
     * Does nothing once tileImages is set; an IOException stops loading at the image that failed.
     */
    public void loadImages(){
        if( tileImages == null ){
            try{
                tileImages = GameCanvas.instance.loadImageSequence(  "/tiles_t" );
                tileBoxes = loadTileBoxes( "/tiles_t.box" );
                goldAnim = new Animation( Image.createImage( "/gold_t.png" ), -8, -8,
                        4, 0, 2 );
                fuelAnim = new Animation( Image.createImage( "/fuel_t.png" ), -1, -1,
                        3, 0, 2 );
                lifeAnim = new Animation( Image.createImage( "/life_t.png" ), -6, -4,
                        3, 0, 2 );
                lavaImage = Image.createImage( "/lava_t.png" );
                arrowImage = Image.createImage( "/flecha.png" );
                finishImage = Image.createImage( "/finish.png" );
            }catch( IOException ex ){
            }
        }
    }

    public void unloadImages(){
        tileImages = null;
        tileBoxes = null;
        goldAnim = null;
        fuelAnim = null;
        lifeAnim = null;
        lavaImage = null;
        arrowImage = null;
    }

    public void onShow(){
    }

    public void releaseMap(){
        tiles = null;
        spikes = null;
    }

    /**
     * When the map is larger than the view, clamps the camera centre so the view never passes a
     * map edge; otherwise it centres the map. With a half width of 88 and a 320-pixel-wide map, wx
     * is held between 88 and 232.
     */
    public void centerCamera( int wx, int wy ){
        if( mapPixelWidth > viewWidth ){
            if( wx < halfViewWidth ){
                wx = halfViewWidth;
            }
            if( wx > mapPixelWidth - halfViewWidth ){
                wx = mapPixelWidth - halfViewWidth;
            }
            cameraX = wx;
        } else{
            cameraX = mapPixelWidth >> 1;
        }
        if( mapPixelHeight > viewHeight ){
            if( wy < halfViewHeight ){
                wy = halfViewHeight;
            }
            if( wy > mapPixelHeight - halfViewHeight ){
                wy = mapPixelHeight - halfViewHeight;
            }
            cameraY = wy;
        } else{
            cameraY = mapPixelHeight >> 1;
        }
    }
    /**
     * Puts cameraX at the view's horizontal centre; no viewX is added here.
     */
    public int screenX( int wx ){
        return halfViewWidth - cameraX + wx;
    }
    public int screenY( int wy ){
        return viewY + halfViewHeight - cameraY + wy;
    }
    public byte tileAt( int wx, int wy ){
        return tiles[ ( wy >> 5 ) * mapWidth + ( wx >> 5 ) ];
    }
    public int tileIndex( int wx, int wy ){
        return ( wy >> 5 ) * mapWidth + ( wx >> 5 );
    }
    /**
     * A box spans offsetX..right and offsetY..bottom, relative to the position. Touching edges
     * count as overlap.
     */
    public final boolean overlaps( short wx1, short wy1, HitBox box1,
            short wx2, short wy2, HitBox box2 ){
        return wx1 + box1.offsetX <= wx2 + box2.right
                &&  wy1 + box1.offsetY <= wy2 + box2.bottom
                && wx1 + box1.right >= wx2 + box2.offsetX
                && wy1 + box1.bottom >= wy2 + box2.offsetY;
    }
    public final boolean overlapsAny( short wx1, short wy1, HitBox box1,
            short wx2, short wy2, HitBox[] boxes ){
        for( int i = boxes.length - 1 ; i >= 0 ; i-- ){
            if( overlaps(wx1,wy1,box1,wx2,wy2,boxes[i]) ){
                return true;
            }
        }
        return false;
    }
    /**
     * A spike hit gives -2. Otherwise the result is the index of the first tile, among those under
     * the box's top-left, top-right, bottom-left and bottom-right corners, whose own boxes
     * overlap; if none do, the result is -1. Only these four tiles are examined, so full coverage
     * needs a box at most 32 px wide and tall.
     */
    public int checkCollision( short wx, short wy, HitBox box ){
        if( spikes.collides( wx, wy, box ) ){
            return -2;
        }
        int tileIndex = tileIndex( wx + box.offsetX, wy + box.offsetY );
        HitBox[] tileBox;
        // The tile's world origin comes back from its index: with mapWidth 20, index 45 is column
        // 5, row 2, so its origin is (160, 64). tileBoxes needs an entry for every code the map
        // holds.
        if( ( tileBox = tileBoxes[tiles[tileIndex]] ) != null
                && overlapsAny( wx, wy, box, (short)( ( tileIndex % mapWidth ) << 5 ),
                (short)( ( tileIndex / mapWidth ) << 5 ), tileBox ) ){
            return tileIndex;
        }
        tileIndex = tileIndex( wx + box.right, wy + box.offsetY );
        if( ( tileBox =  tileBoxes[tiles[tileIndex]]) != null
                && overlapsAny( wx, wy, box, (short)( ( tileIndex % mapWidth ) << 5 ),
                (short)( ( tileIndex / mapWidth ) << 5 ), tileBox ) ){
            return tileIndex;
        }
        tileIndex = tileIndex( wx + box.offsetX, wy + box.bottom );
        if( ( tileBox =  tileBoxes[tiles[tileIndex]]) != null
                && overlapsAny( wx, wy, box, (short)( ( tileIndex % mapWidth ) << 5 ),
                (short)( ( tileIndex / mapWidth ) << 5 ), tileBox ) ){
            return tileIndex;
        }
        tileIndex = tileIndex( wx + box.right, wy + box.bottom );
        if( ( tileBox =  tileBoxes[tiles[tileIndex]]) != null
                && overlapsAny( wx, wy, box, (short)( ( tileIndex % mapWidth ) << 5 ),
                (short)( ( tileIndex / mapWidth ) << 5 ), tileBox ) ){
            return tileIndex;
        }
        return -1;
    }

    /**
     * The resource holds a width byte, a height byte and a lava speed byte, then width × height
     * tile codes row by row. The method returns false only when the resource is missing; an
     * IOException is ignored and the scan below still runs.
     */
    public boolean loadMap( String path ){
        try{
            InputStream r = this.getClass().getResourceAsStream( path );
            if( r != null ){
                mapWidth = (short) r.read();
                mapHeight = (short) r.read();
                lavaSpeed = (byte) r.read();
                tiles = new byte[ mapWidth * mapHeight ];
                // A read may return fewer bytes than asked for, so it goes on until the map is
                // full or the stream ends.
                for( int n = 0, k; n < tiles.length
                        && ( k = r.read( tiles, n, tiles.length - n ) ) > 0 ; n += k ){
                }
                r.close();
                spikes = new SpikeManager( this, (short) 10 );
            } else{
                return false;
            }

        }catch( IOException ex ){
        }

        mapPixelWidth = mapWidth << 5;
        mapPixelHeight = mapHeight << 5;

        goldCount = 0;
        goldCollected = 0;
        random = new Random( System.currentTimeMillis() );

        int tile = 0;
        for( int y = 0 ; y < mapHeight ; y++ ){
            for( int x = 0 ; x < mapWidth ; x++ ){
                switch( tiles[ tile ] ){
                    case TILE_EMPTY:
                    case TILE_FLOOR:
                        // Adds 0, 1 or 2 to vary the graphics, giving codes 0 to 2 or 3 to 5. Of
                        // the 16 masked values, 6 give 0 and 5 each give 1 and 2.
                        tiles[ tile ] += ( random.nextInt() & 0xF ) % 3;
                        break;
                    case TILE_START:
                        // The start point is the tile centre, and the tile is stored as plain
                        // floor from then on.
                        startX = (short) ( ( x << 5 ) + 16 );
                        startY = (short) ( ( y << 5 ) + 16 );
                        centerCamera( startX, startY );
                        tiles[ tile ] = TILE_FLOOR;
                        break;
                    case TILE_GOLD:
                        goldCount++;
                }

                tile++;
            }
        }
        // lavaLevel keeps tenths of a pixel, so a lavaSpeed of 3 raises the lava 3 px every 10
        // ticks.
        lavaY = (short) mapPixelHeight;
        lavaLevel = lavaY * 10;
        frameIndex = 0;
        frameTicks = 0;
        return true;
    }
    
    /**
     * For a map 10 tiles high, lavaLevel starts at 3200; with lavaSpeed 3 it reaches 2900 after
     * 100 ticks, putting lavaY at 290.
     */
    public void tickLava(){
        lavaLevel -= lavaSpeed;
        lavaY = (short)( lavaLevel / 10 );
        spikes.update();
    }

    public void draw( Ship ship, Graphics g ){
        Image tilesImage = tileImages[ frameDelays[ frameIndex ] ];
        g.setClip( viewX, viewY, viewWidth, viewHeight );
        // The visible tile range covers cameraX and cameraY ± half the view, and it can run off
        // the map when the map is smaller than the view.
        int startCol = ( cameraX - halfViewWidth ) >> 5;
        int startRow = ( cameraY - halfViewHeight ) >> 5;
        int endCol = ( cameraX + halfViewWidth - 1  ) >> 5;
        int endRow = ( cameraY + halfViewHeight - 1  ) >> 5;
        int drawX = viewX + halfViewWidth - cameraX;
        int drawY = viewY + halfViewHeight - cameraY;
        // When the lava line is on screen, rows below its tile row are skipped, since lava is
        // painted over them.
        if( screenY( lavaY ) < viewHeight ) {
            endRow = lavaY >> 5;
        }
        byte b;
        int tile = startRow * mapWidth + startCol;
        // dx moves the running index from the end of one visible row to the start column of the
        // next: mapWidth 20 with columns 2 to 7 gives dx 14.
        int dx = mapWidth - ( endCol - startCol + 1 );
        for( int y = startRow ; y <= endRow ; y++ ){
            for( int x = startCol ; x <= endCol ; x++ ){
                if( x < 0 || x >= mapWidth ||
                        y < 0 || y >= mapHeight ){
                    b = 0;
                } else{
                    b = tiles[ tile ];
                }
                int tx = drawX + ( x << 5 );
                int ty = drawY + ( y << 5 );
                // The clip is reset to the view and then narrowed to this cell, so only the sheet
                // square at column b & 3, row b >> 2 shows; code 5 is column 1, row 1.
                g.setClip( viewX, viewY, viewWidth, viewHeight );
                g.clipRect( tx, ty, 32, 32 );
                g.drawImage( tilesImage, tx - ( ( b & 3 )<<5 ),
                        ty - ( ( b >> 2 ) << 5 ),
                        0 );
                // Item codes first draw the floor square (column 3, row 0) under the item.
                if( b >= 50 ){
                    g.drawImage( tilesImage, tx - 96, ty, 0 );
                    switch( b ){
                        case TILE_GOLD:
                            goldAnim.draw(tx,ty,g);
                            break;
                        case TILE_FUEL:
                            fuelAnim.draw(tx,ty,g);
                            break;
                        case TILE_LIFE:
                            lifeAnim.draw(tx,ty,g);
                            break;
                        case TILE_SPIKE:
                            // Spike images start 4 px above the cell, so the clip goes back to the
                            // whole view before they are drawn.
                            g.setClip( viewX, viewY,
                                    viewWidth, viewHeight );
                            g.drawImage( spikes.spikeImage,
                                    tx + 11, ty - 4, 0 );
                            break;
                        case TILE_SPIKE_SPAWN:
                            // A spawn spike drops once the ship is below the tile's top edge,
                            // within 96 px vertically of its centre and within 64 px horizontally.
                            // The tile then becomes floor, and the falling spike starts where the
                            // still one was drawn.
                            if( ship.worldY > y << 5 && Math.abs(
                                    ( ( y << 5 ) + 16 ) - ship.worldY ) < 96 &&
                                    Math.abs( ( ( x << 5 ) + 16 ) - ship.worldX ) < 64 ){
                                tiles[ y * mapWidth + x ] = TILE_FLOOR;
                                spikes.add( (short)( ( x << 5 ) + 11 ),
                                        (short)( ( y << 5 ) - 4 ) );
                            } else{
                                g.setClip( viewX, viewY,
                                    viewWidth, viewHeight );
                                g.drawImage( spikes.spikeImage,
                                        tx + 11, ty - 4, 0 );
                            }
                            break;
                        case TILE_FLAG:
                            g.drawImage( finishImage, tx, ty + 8, 0 );
                            break;
                        case TILE_ARROW:
                            g.drawImage( arrowImage, tx + 4, ty + 5 - arrowFrame,
                                    0 );
                            break;
                    }
                }
                tile++;
            }
            tile += dx;
        }
        g.setClip( viewX, viewY, viewWidth, viewHeight );
        ship.paint( g );
        spikes.draw( g );
        // Lava columns start at the first visible column and run one past the last. Each column
        // has a top cell at lavaY - 16 from lavaImage rows 0 to 2, with body cells from rows 3 to
        // 5 down to the canvas bottom.
        int lavaCol = drawX + ( startCol << 5 );
        int lavaRow = screenY( lavaY - 16 );
        if( lavaRow < GameCanvas.instance.getHeight() ){
            int ly = lavaRow;
            int lPhase = lavaPhase;
            for( int i = endCol - startCol + 1 ; i >= 0 ; i-- ){
                g.setClip( viewX, viewY, viewWidth, viewHeight );
                g.clipRect( lavaCol, lavaRow, 32, 32 );
                g.drawImage( lavaImage, lavaCol, lavaRow - ( lPhase << 5 ), 0 );
                ly = lavaRow + 32;
                for( int height = ( GameCanvas.instance.getHeight() - ly ) >> 5 ;
                        height >= 0 ; height-- ){
                    g.setClip( viewX, viewY, viewWidth, viewHeight );
                    g.clipRect( lavaCol, ly, 32, 32 );
                    g.drawImage( lavaImage, lavaCol, ly - ( (3 + lPhase )<<5 ), 0 );
                    ly += 32;
                }
                // Neighbouring columns take successive phases, so the surface pattern shifts
                // across the screen.
                lPhase += 1;
                lPhase %= 3;
                lavaCol += 32;
            }
        }
        // lavaPhase moves on every fourth draw, as lavaStep counts 1 to 4 and then resets.
        if( ++lavaStep > 3 ){
            lavaPhase++;
            lavaPhase %=3;
            lavaStep = 0;
        }
        arrowFrame++;
        arrowFrame%=3;
        goldAnim.advance();
        fuelAnim.advance();
        lifeAnim.advance();
        if( tileImages.length > 1 ){
            // Because of the post-increment, each pair is held for its tick count plus one draw.
            if( frameTicks++ >= frameDelays[ frameIndex + 1 ] ){
                frameIndex += 2;
                if( frameIndex >= frameDelays.length ){
                    frameIndex = 0;
                }
                frameTicks = 0;
            }
            // The closer the lava is below the ship, the shorter the hold on image 0: at 64 px
            // away the hold is 8 ticks, and at 128 px or more it is 100.
            if( lavaY - ship.worldY < 128 ){
                frameDelays[1] = (byte)( ( lavaY - ship.worldY ) / 8 );
            } else{
                frameDelays[1] = 100;
            }
        }
    }
}
