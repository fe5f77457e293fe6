package escape;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;

/**
 * Player craft in world pixel coordinates. Input changes velocity by 1 per frame, while gravity
 * and drag act only every 5th frame through frameCounter.
 */
class Ship 
{
    // Datos fisicos de la nave
    private byte tilt;    	// Inclinacion (variante de imagen)
    private Animation shipSprite;	// Nave

    private Animation[] flameSprites;	// Llamas del motor

    // Llamas por inclinacion (0..4, 2 = recto): { llama, desplazamiento X, desplazamiento Y }
    private byte[][] flameOffsetsLeft =
    {
		null,
		null,
		null,
		{ 3, -11, 9 },
		{ 4, -10, 6 },
    };
    private byte[][] flameOffsetsMid =
    {
		{ 1, 5, 11 },
		{ 1, 3, 12 },
		{ 0, 0, 11 },
		{ 3, -3, 12 },
		{ 3, -5, 11 },
    };
    private byte[][] flameOffsetsRight =
    {
		{ 2, 10, 6 },
		{ 1, 11, 10 },
		null,
		null,
		null,
    };

    private Animation explosionSprite;		// Imagen de la explosion
    
    public int worldX;					// Verdadera coordenada X en el mapa
    public int worldY;					// Verdadera coordenada Y en el mapa
    public int velocityX;				// Velocidad X en pixeles por frame
    public int velocityY;				// Velocidad Y en pixeles por frame
    HitBox hitBox;						// Hit-box de colisiones
    
    public boolean thrusting;			// Usando propulsores
    public boolean nearTop;         	// La nave se encuentra muy proxima al techo
    
    public static final short MAX_FUEL = 128;
    public short fuel;              	// Carburante (128 maximo)
    public int score;               	// Puntuacion bajo el contexto de juego (cada 5000 puntos se da una vida extra)
    public int lives;               	// Numero de vidas restantes
    public boolean exploded;        	// La nave ha sido alcanzada
    public int nextLifeScore;       	// Puntuacion necesaria para una vida extra
    
    private Level levelRef;        		// Nivel donde se desarrolla la accion
    
    private final int flameFrames = 3;     // Numero de imagenes de animacion del fuego
    private final int explosionFrames = 4; // Numero de imagenes de explosion
    
    private int frameCounter;

    public Ship (Level level)
    {
        levelRef = level;
        
        // Cuadro de colision de la nave
        hitBox = new HitBox((byte)-11, (byte)-8, (byte)9, (byte)5);
    }

    public void loadImages()
    {
    	try
    	{
		    // Cargar la imagen de la nave y las llamas del fuego
		    shipSprite = new Animation(Image.createImage("/nave1_t.png"), 16, 13, 5, 0, 0);

		    // Five slots match the sprite indices 0..4 used in the flame tables.
		    flameSprites = new Animation[5];
		    flameSprites[0] = new Animation(Image.createImage("/fuego1_t.png"), 4, 0, 3, 0, 1);
		    flameSprites[1] = new Animation(Image.createImage("/fuego2_t.png"), 2, 2, 3, 0, 1);
		    flameSprites[2] = new Animation(Image.createImage("/fuego3_t.png"), 1, 1, 3, 0, 1);
		    flameSprites[3] = new Animation(Image.createImage("/fuego4_t.png"), 6, 2, 3, 0, 1);
		    flameSprites[4] = new Animation(Image.createImage("/fuego5_t.png"), 9, 1, 3, 0, 1);
		    
		    explosionSprite = new Animation(Image.createImage("/explosion_t.png"), 16, 16, 4, -1, 2);
    	}
    	catch (IOException ex)
    	{
    	}
    }
    
    public void releaseImages()
    {
	    shipSprite = null;
	    flameSprites = null;
	    explosionSprite = null;
    }
    
    /**
     * Per-adventure values; reset() handles the per-level ones.
     */
    public void resetStats()
    {
        // Determinar algunas estadisticas de la nave que solo deben
    	// determinarse al empezar una aventura nueva
        lives = 3;
        score = 0;
        nextLifeScore = 5000;
    }
    
    public void tick(){}
    
    public void reset()
    {
        worldX = levelRef.startX;
        worldY = levelRef.startY;
        velocityX = 0;
        velocityY = 0;
        exploded = false;
        thrusting = false;
        nearTop = false;
        // Full tank, equal to MAX_FUEL.
        fuel = MAX_FUEL;
        // Index 2 is the level, untilted frame.
        tilt = 2;
        
        // Centrar el viewport en la nave antes del proximo renderizado del mapa
        levelRef.centerCamera(worldX, worldY);

        // The first gravity or drag step happens on the 5th update.
        frameCounter = 5;
    }
    
    public void die()
    {
        // Repeated calls before reset() cost only one life.
        if (!exploded)
        {
            lives--;
            explosionSprite.setFrame(0);
            exploded = true;
        }
    }
    
    // Dibujarse a si misma
    public void paint(Graphics g)
    {
		final int xo = levelRef.screenX(worldX);
		final int yo = levelRef.screenY(worldY);

        if (!exploded)
        {
		    // Flames are drawn before the hull so the hull covers them. A sprite listed in two
		    // tables for one tilt advances twice per frame, for example sprite 3 at tilt 3.
		    if (thrusting)
		    {
	            byte[] flame;

	            // Dibujar las llamas
	            if ((flame = flameOffsetsLeft[tilt]) != null)
	            {
			        flameSprites[flame[0]].draw(xo+flame[1], yo+flame[2], g);
			        flameSprites[flame[0]].advance();
	            }

	            if ((flame = flameOffsetsMid[tilt]) != null)
	            {
			        flameSprites[flame[0]].draw(xo+flame[1], yo+flame[2], g);
			        flameSprites[flame[0]].advance();
	            }

	            if ((flame = flameOffsetsRight[tilt]) != null)
	            {
			        flameSprites[flame[0]].draw(xo+flame[1], yo+flame[2], g);
			        flameSprites[flame[0]].advance();
	            }
		    }

		    // Seleccionar frame y dibujarse
            shipSprite.setFrame(tilt);
	        shipSprite.draw(xo, yo, g);
        }
        else
        {
	        explosionSprite.draw(xo, yo, g);
	        explosionSprite.advance();
        }
    }
    
    public void update()
    {
        // An exploded ship stays frozen until reset().
        if (exploded)
    	// Si la nave explota no hacer mas comprobaciones de juego
        	return;
        
        frameCounter--;

        // Propulsores
        if ((fuel > 0) && ((GameCanvas.instance.keyState & 0x0111) != 0))
        {
            // Upward speed grows 1 per frame to at most 4 while fuel lasts. Without thrust,
            // falling speed grows 1 every 5 frames up to 10.
            if (velocityY > -4)
            	velocityY--;
            if (fuel > 0)
            	fuel--;
            thrusting = true;
        }
        else
        {
            if ((frameCounter == 0) && (velocityY < 10))
        		velocityY++;
	        thrusting = false;
        }

        // Izquierda
        if ((GameCanvas.instance.keyState & 0x0404) != 0)
        {
            if (velocityX > -3)
            	velocityX--;
            if (tilt > 0)
            	tilt--;
        }
        else
        {
            // With no key held, horizontal speed eases toward 0 every 5th frame and the tilt
            // returns to 2 one step per frame.
            if ((frameCounter == 0) && (velocityX < 0))
            	velocityX++;
            if (tilt < 2)
            	tilt++;
        }
        // Derecha
        if ((GameCanvas.instance.keyState & 0x0808) != 0)
        {
            if (velocityX < 3)
            	velocityX++;
            // The upper bound comes from the ship sprite's frame count, which must stay within the
            // five entries of the flame tables.
            if (tilt < shipSprite.frameCount - 1)
            	tilt++;
        }
        else
        {
            if ((frameCounter == 0) && (velocityX > 0))
            	velocityX--;
            if (tilt > 2)
            	tilt--;
        }

        // Reset only after all the frameCounter == 0 tests, so thrust, gravity and drag share the
        // same tick.
        if (frameCounter == 0) 
        	frameCounter = 5;
        
        // Mover la nave y actualizar la posicion de la camara
        worldX += velocityX;
        worldY += velocityY;

        // The camera follows before any collision handling, including a fatal one.
        levelRef.centerCamera(worldX, worldY);
        if (worldY + hitBox.bottom > levelRef.lavaY)
        {
            // La altura de la lava es superior a la altura de la nave, eso es muerte
            die();
            return;
        }

        // -1 means nothing was hit and -2 a deadly block. Any other value indexes levelRef.tiles.
        int tile = levelRef.checkCollision((short)worldX, (short)worldY, hitBox);
        if (tile == -2)
        {
            // Bloque mortal
            die();
        }
        else if (tile != -1)
        {
            // Procesar el bloque alcanzado
            switch (levelRef.tiles[tile])
            {
            // Tile 3 is in the no-effect list, so each pickup is collected once.
            // levelRef.goldCollected counts gold for the bonus test.
            case Level.TILE_GOLD:
                // Bloques con puntuacion
                score += 25;
                // One extra life per 5000 points. For example, 4990 + 25 = 5015 gives a life and
                // moves the next threshold to 10000.
                if (score >= nextLifeScore)
                {
                    lives++;
                    nextLifeScore += 5000;
                }
                levelRef.tiles[tile] = Level.TILE_FLOOR;
                levelRef.goldCollected++;
                break;
                
            case Level.TILE_FUEL:
                // Restaurar combustible
                fuel += 50;
                // Capped after adding, so 100 + 50 gives 128.
                if (fuel > MAX_FUEL)
                	fuel = MAX_FUEL;
                levelRef.tiles[tile] = Level.TILE_FLOOR;
                break;

            case Level.TILE_LIFE:
                // Vida extra
                if (lives < 9)
                    lives++;
                levelRef.tiles[tile] = Level.TILE_FLOOR;
                break;

            case Level.TILE_FLOOR:
            case Level.TILE_ARROW:
            case Level.TILE_FLAG:
                // Tiles sin efecto
                break;
                
            // Any tile not listed above kills the ship.
            default:
                die();
                break;
            }
        }

        // Si se alcanza la parte mas alta del mapa
        if (worldY < 16)
        	nearTop = true;
    }
}
