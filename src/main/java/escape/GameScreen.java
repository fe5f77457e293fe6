package escape;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;
import game.view.GameState;

/**
 * Play screen state machine. Normal flow is LOADING, then READY, then FLYING, then LEVEL_DONE or
 * EXPLODING, then back to LOADING. It leaves to the menu when lives run out, or to the ending text
 * when a map fails to load.
 */
public class GameScreen extends GameState 
{
	public boolean exitRequested;        // Se ha salido al menu en medio de la partida
	private boolean needsFullRedraw;     // Forzar que se redibuje todo
	
	// Estados de juego
    private static final byte STATE_READY = 1;			// Listo antes de empezar
    private static final byte STATE_FLYING = 2;			// Jugando normal
    private static final byte STATE_LEVEL_DONE = 3;		// Nivel completado
    private static final byte STATE_EXPLODING = 4;		// La nave ha explotado
    private static final byte STATE_LOADING = 5;		// Cargando nivel
    private static final byte STATE_GAME_OVER = 6;		// Fin del juego

    private byte state;
    /**
     * Counts down frames in LEVEL_DONE, EXPLODING and GAME_OVER. Because of the post-decrement
     * test, a timer of 50 fires on the 51st update.
     */
    private int stateTimer;

    public short startLevel;				// Nivel desde el que empezar a jugar
    public short currentLevel;	// Nivel actual

    private boolean bonusRound;	// Si se trata de una pantalla bonus

    private Level level;
    private Ship ship;
    
    // Imagenes
    private Image panelImage;
    private Image fuelBarImage;
    private short lastFuelDrawn;
    private int lastScoreDrawn;
    private Image digitsImage;
    private Image gameOverImage;
    
    private Font font;             // Fuente para dibujar el texto

    public short bestLevel;    	// Mejor nivel que se ha conseguido alcanzar 
    public int highScore;      	// Mejor puntuacion conseguida
    
    public GameScreen ()
    {
        level = new Level();
        ship = new Ship(level);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.startLevel = 1;
        this.bestLevel = 1;
        // Defaults used only when no record is stored; loadRecord overwrites them.
        this.highScore = 100;
        // When a record exists this reads Escape.menu, so the menu must be created before this
        // screen.
        this.loadRecord();
    }
    
    public void activate ()
    {
        super.activate();
    	
        // A failing createImage skips the remaining assignments in this block, and render draws
        // all four images.
        try
        {
            panelImage = Image.createImage("/panel.png");
            fuelBarImage = Image.createImage("/barra_fuel.png");
            digitsImage = Image.createImage("/numeros_t.png");
            gameOverImage = Image.createImage("/game_over.png");
        }
        catch (IOException ex) { }
        
        level.loadImages();
        ship.loadImages();
    }
    
    public void deactivate ()
    {
        super.deactivate();
        ship.releaseImages();
        level.unloadImages();
        panelImage = null;
        fuelBarImage = null;
        digitsImage = null;
        gameOverImage = null;
    }

    public boolean canEnter ()
    {
    	// Cleared so the key that chose the menu option does not immediately start flight in
    	// STATE_READY.
    	GameCanvas.instance.keyState = 0;
    	
        // Nivel en pantalla de juego, bajo el panel
        level.setViewport(0, 31, 
        		GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight() - 31);
        
        // exitRequested means the player came back from the menu mid-game, so the level and ship
        // are kept. Only a game left in FLYING is paused, so it does not resume unattended.
        if (!this.exitRequested)
        {
            currentLevel = startLevel;  	 // Empezar por el nivel inicial elegido
            bonusRound = false;          	 // No empezar con una pantalla bonus
            state = STATE_LOADING;         
            level.onShow();					 // Debe llamarse al acceder a la pantalla de juego
            ship.resetStats();				 
        }
        else if ( state == STATE_FLYING )
        {
        	// Estaba ya en medio del juego y se ha pausado
        	GameCanvas.instance.setPaused(true);
        }
        
        // Cleared so the next entry starts a new game unless update sets it again.
        exitRequested = false;
        // The menu has drawn over the panel, so everything must be repainted.
        needsFullRedraw = true;
        return true;
    }
    
    public void onExit ()
    {
        // The map is kept when leaving mid-game because returning resumes on it. The menu option
        // becomes 1 in that case and 0 otherwise.
        if (this.exitRequested)
            Escape.menu.selection = MenuScreen.ITEM_RETURN;
        else
        {
            Escape.menu.selection = MenuScreen.ITEM_START;
            level.releaseMap();
        }
    }
    
    // Cuando cambia la visibilidad de la pantalla
    public void setVisible (boolean visible)
    { 
    	if (visible)
    	{
            // Volver a activar la pantalla
    		GameCanvas.instance.keyState = 0; 
    		// A FLYING game stays paused until onKeyPressed lifts the pause.
    		if (state != STATE_FLYING)  // Para no despausar automaticamente el juego
    		    GameCanvas.instance.setPaused(false);
            needsFullRedraw = true;
    	}
    }
    
    public void onKeyPressed (int key)
    {
        if (GameCanvas.instance.paused)
        {
        	// Quitar la pausa cuando se pulse una tecla
        	GameCanvas.instance.setPaused(false);
        }
    }
    
    // *** RECORD ***    
    public void loadRecord()
    {
        // Record layout is 12 bytes: high score at 0, best level at 4, setting flag at 8 (1 means
        // enabled). It must match saveRecord.
        byte[][] data = GameCanvas.loadRecords("ESCAPE",0);
        if (data != null)
        {
            this.highScore = GameCanvas.readInt(data[0], 0);
            // The start level follows the best level reached.
            this.startLevel = this.bestLevel = (short)GameCanvas.readInt(data[0], 4);
            Escape.menu.musicOn = (GameCanvas.readInt(data[0], 8) == 1);
        }
    }
    
    /**
     * Folds the current score and level into the bests before writing. It runs after each normal
     * map loads and when lives run out, so a level counts as reached once its map loads.
     */
    public void saveRecord()
    {
        if (this.ship.score > this.highScore)
        	this.highScore = this.ship.score;
        if (this.currentLevel > this.bestLevel)
        	this.startLevel = this.bestLevel = this.currentLevel;
        byte[][] data =
        {
            new byte[12],
        };
        GameCanvas.writeInt(this.highScore, data[0], 0);
        GameCanvas.writeInt(this.bestLevel, data[0], 4);
        GameCanvas.writeInt((Escape.menu.musicOn ? 1 : 0), data[0], 8);
        GameCanvas.saveRecords("ESCAPE", data, 0);
    }
    
    public void update()
    {
    	// Exit keys are not checked while LOADING.
    	if ( (state != STATE_LOADING) && (GameCanvas.instance.isKeyDown(GameCanvas.BIT_J) || GameCanvas.instance.isKeyDown(GameCanvas.BIT_I)) )
    	{
    		// Si se pulsa una tecla de salida volver al menu
    		exitRequested = true;
    		// Set before switching so onExit treats this as a mid-game exit and keeps the map.
    		GameCanvas.instance.setState(Escape.menu);
    		return;
    	}

    	switch (state)
    	{
    	case STATE_READY:
    		// Esperar hasta que pulse una tecla para iniciar el vuelo
    		if (GameCanvas.instance.keyState != 0)
    		{
    			// Iniciar el vuelo
    			state = STATE_FLYING;
    		}
    	    break;

    	case STATE_FLYING:
    		// Lava moves before the ship so the ship's lava test sees this frame's height.
    		level.tickLava();
    		ship.update();
		    if (ship.exploded)
		    {
		    	// Muere la nave, borrar el estado de las teclas para ignorar las
		    	// posibles pulsaciones mientras aparece la explosion
		    	GameCanvas.instance.keyState = 0;

		    	stateTimer = 50;
		    	state = STATE_EXPLODING;
		    	// die() already took a life, so this gives it back.
		    	if (this.bonusRound)
		    	{
		    		// Si se ha muerto en medio de una pantalla bonus
		    		// no se pierde la vida
		    		ship.lives++;
		    	}
		    }
			// Checked after the death test. If both happen in one frame, LEVEL_DONE replaces
			// EXPLODING.
			if (ship.nearTop)
			{
				// Nivel completado
				GameCanvas.instance.keyState = 0;
				stateTimer = 50;
				state = STATE_LEVEL_DONE;
			}
	    	break;
	    	
    	case STATE_LEVEL_DONE:
    		// Nivel completado
		    if (stateTimer-- <= 0)
		    {
     		    // A bonus follows any level that is a multiple of 5 with all gold collected, and
     		    // never follows another bonus. currentLevel is not advanced for the bonus, so
     		    // after level 10 the map is "/bonus2.map".
     		    if (!bonusRound && (level.goldCollected == level.goldCount) && (currentLevel % 5 == 0))
    			{
    				// Si se han cogido todos los oros de un nivel multiplo de 5 
    				// preparar la pantalla de bonus	
    				bonusRound = true;
    			}
    			else
    			{
    				// Preparar una pantalla normal
    				bonusRound = false;
    			}     		    
     		    // Preparar el siguiente nivel
		    	if (!bonusRound) 
		    		currentLevel ++;
		    	state = STATE_LOADING;
		    }    			
	    	break;
	    	
    	case STATE_EXPLODING:    		
		    if (stateTimer-- <= 0)
		    {
		    	if (ship.lives > 0)
		    	{
		    		// El jugador todavia tiene vidas restantes
		    		if (bonusRound)
		    		{
		    			// Morir durante el bonus hace que se pase directamente al siguiente mapa
		    			bonusRound = false;
		    			// Skips past the level that led to the bonus, for example from 5 to 6.
		    			currentLevel++;
		    		}
		    		state = STATE_LOADING;
		    	}
		    	else
			    {
					// No quedan mas vidas
			    	Escape.menu.selection = MenuScreen.ITEM_START;
					// The record is still saved after switching to the menu.
					GameCanvas.instance.setState(Escape.menu);
					this.saveRecord();
			    }
	    	}
	    	break;
	    	
    	// A map that fails to load ends the adventure, so the number of levels is set by which map
    	// files exist. After a normal level, currentLevel steps back to the last map that loaded.
    	case STATE_LOADING:
    		// Cargar nivel
    		if (level.loadMap(bonusRound ? "/bonus" + (currentLevel / 5) + ".map" : "/level" + currentLevel + ".map"))
    		{
    			// Se ha podido cargar el mapa
    			if (!bonusRound) 
    				this.saveRecord();
    			// Must follow loadMap because reset reads the level's start position.
    			ship.reset();
    			state = STATE_READY;
    		}
    		else
    		{
    			// No se ha podido cargar el mapa:
    			// se ha pasado toda la aventura
    		    if (!bonusRound) 
    		    	currentLevel--;
    			// Shows game over for 101 frames before the ending text.
    			stateTimer = 100;
    			state = STATE_GAME_OVER;
    		}
	    	break;
	    	
    	case STATE_GAME_OVER:
    		if (stateTimer-- <= 0)
    		{
				// Fin del juego
    	    	Escape.menu.selection = MenuScreen.ITEM_START;
    			Escape.dialog.mode = TextScreen.MODE_ENDING;
				GameCanvas.instance.setState(Escape.dialog);
    		}
    		break;
    	}
    }
    
    // Dibujar un valor numerico de derecha a izquierda, empezando por la ultima cifra
    public void drawNumber (int x, int y, int num, int len, Graphics g)
    {
        // The digit strip holds ten digits stacked vertically, 0 at the top. x,y is the
        // bottom-right corner, and digits are drawn right to left, w+1 pixels apart. With len 5, a
        // score of 123456 shows 23456 and a score of 42 shows 00042.
        final int w = digitsImage.getWidth();
        final int h = digitsImage.getHeight() / 10;

        // Posicion de la ultima cifra
        x -= w;
        y -= h;

        for (; len > 0; --len)
        {
            // Selecciona la cifra a dibujar
            int c = num % 10;

            // Recortar la cifra dentro de la tira de digitos
            g.setClip(x,y,w,h);
            // Shifting the strip up by c*h puts only digit c inside the clip. For example, with a
            // 100-pixel-tall strip, h is 10 and digit 7 is drawn 70 pixels higher. The narrowed
            // clip stays set after return.
            g.drawImage(digitsImage, x, y - (c*h),0);

            // Siguiente cifra
            num /= 10;
            x -= w + 1;
        }
    }

    public void drawCenteredText (String line1, String line2, Graphics g)
    {
    	// line1 ends just above the screen centre and line2 starts at it. line2 may be null.
    	final int cx = GameCanvas.instance.getWidth() >> 1;
    	final int cy = GameCanvas.instance.getHeight() >> 1;
        final int h = font.getHeight();
 
        g.setFont(font);
        // The black copy, 2 px down and right, is the shadow under the white text.
        g.setColor(0x000000);
        g.drawString(line1, cx + 2, cy - h + 2, Graphics.HCENTER|Graphics.TOP);
        if (line2 != null)
            g.drawString(line2, cx + 2, cy + 2, Graphics.HCENTER|Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(line1, cx, cy - h, Graphics.HCENTER|Graphics.TOP);
        if (line2 != null)
            g.drawString(line2, cx, cy, Graphics.HCENTER|Graphics.TOP);
    }
    
    public void render(Graphics g)
    {
    	// Horizontal offset that centres the panel; panel coordinates below are relative to it.
    	final int xoffset = (GameCanvas.instance.getWidth() - panelImage.getWidth()) >> 1;
    	
    	// While loading, the map may be half replaced, so the previous frame is left on screen.
    	if (state != STATE_LOADING)
    	{
    		// Mientras no se esta cargando el mapa dibujar la imagen de juego tal cual esta
    	    level.draw(ship, g);
    	}

    	// drawNumber leaves a narrow clip, so it is widened again before drawing overlays.
    	g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        if (needsFullRedraw)
        {
        	// Se vuelve a esta pantalla y hay que redibujarlo todo
            g.setColor(0x000000);
            // The black band clears the area beside a panel narrower than the screen.
            g.fillRect(0, 0, GameCanvas.instance.getWidth(), panelImage.getHeight());
	        g.drawImage(panelImage, xoffset+0, 0, 0);
            // Resetting the cached values forces the fuel bar and score to be drawn again.
            lastFuelDrawn = -1;
            lastScoreDrawn = -1;
	        needsFullRedraw = false;
        }

	    switch (state)
        {
    	case STATE_READY:
            if (bonusRound)
            	drawCenteredText(Escape.texts[2], null, g);
            else
            	drawCenteredText(Escape.texts[0] + " " + currentLevel, null, g);
            break;
            
    	case STATE_LEVEL_DONE:
            if (level.goldCollected == level.goldCount)
            	drawCenteredText(Escape.texts[1], Escape.texts[7], g);
            else
            	drawCenteredText(Escape.texts[1], Escape.texts[6] + ": " + level.goldCollected + "/" + level.goldCount, g);
	        break;
	        
		// Falls through so an explosion with no lives left shows the game-over image.
		case STATE_EXPLODING:
	        if (ship.lives > 0)
	        	break;
	        // Sin vidas: dibujar Game Over
        case STATE_GAME_OVER:
            g.drawImage(gameOverImage, 
            		(GameCanvas.instance.getWidth() - gameOverImage.getWidth()) >> 1 , 
            		(GameCanvas.instance.getHeight() - gameOverImage.getHeight()) >> 1, 
            		0);
        	break;
        }
        
        if (GameCanvas.instance.paused)
        	drawCenteredText(Escape.texts[5], null, g);
        
        if (state != STATE_LOADING)
        {
            // Dibujar el panel informativo ///////////////////////////////////////////////////////
        	if (ship.fuel != lastFuelDrawn)
        	{
	            final int w = fuelBarImage.getWidth();
	            final int h = fuelBarImage.getHeight();
	            // Filled width of the bar. For example, fuel 64 of 128 on a 40-pixel bar gives 20,
	            // and the right 20 pixels are blacked out.
	            final int filled = (ship.fuel * w) / Ship.MAX_FUEL;
	            g.drawImage(fuelBarImage, xoffset+90, 19, 0);
		        g.setColor(0x000000);
		        g.fillRect(xoffset+90+filled, 19, w-filled, h);
		        lastFuelDrawn = ship.fuel;
        	}
            if (lastScoreDrawn != ship.score)
            {
            	drawNumber(xoffset+128+6, 13, ship.score, 5, g);
            	lastScoreDrawn = ship.score;
            }
            // Lives use one digit, so counts above 9 show only the last digit. Only the extra-life
            // tile caps lives at 9.
            drawNumber(xoffset+163+6, 13, ship.lives, 1, g);
        }
    }

}
