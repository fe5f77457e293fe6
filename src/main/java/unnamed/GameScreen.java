package unnamed;

import escape.Escape;
import escape.TextScreen;
import game.view.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen driven by the state byte. Each update runs one step of the current state, and paint
 * draws the level, the top panel and that state's message.
 */
public final class GameScreen extends Screen
{
	// Indica si se pulsó (BACK) para salir (cancelar el juego actual o retornar al juego previo).
	public boolean exitRequested = false;

	// Indica si se debe redibujar el panel del juego (combustible, oro y vidas).
	private boolean redraw = true;

	// Estado actual.
	// 1 = En espera (preseleccionando el nivel).
	// 2 = En juego.
	// 3 = En espera (nivel completado).
	// 4 = En espera (muerte del jugador).
	// 5 = Cargando el nivel.
	// 6 = En espera (juego final).
	private byte state;

	// Contador para calcular un retardo tanto en los estados 3, 4 y 6.
	private int timer;

	// Número del nivel actual.
	public short levelNumber;

	// Indica en qué fase del juego estamos.
	// Falso = generando niveles (normales), verdadero = generando pantallas de bonus.
	private boolean bonus;

	// Instancia de nivel.
	private Level level = new Level();

	// Instancia del jugador.
	private Ship player = new Ship(level);

	// Imagen del panel del juego.
	private Image panelImage;

	// Imagen de la barra de fuel.
	private Image fuelImage;

	// Variables que indican el nivel de combustible y oro actuales.
	private short lastFuel;
	private int lastGold;

	// Números del juego (0-9).
	private Image digitImage;

	// Imagen del 'game over'.
	private Image gameOverImage;

	// Tipografía estándar.
	private Font font = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// Nivel seleccionado actualmente.
	public short selectedLevel = 1;

	// Nivel más avanzado alcanzado.
	public short maxLevel = 1;

	// Puntuación más alta conseguida.
	public int bestScore = 100;

	//--------------------------------------------------------------------------------------------------------//

	// Constructor.
	public GameScreen()
	{
		// Escape.menu must already exist, because loadRecord writes its musicOn flag.
		loadRecord();
	}

	// Carga los recursos necesarios antes de mostrar la pantalla.
	public final void show()
	{
		super.show();

		try
		{
			panelImage = Image.createImage("/panel.png");
			fuelImage = Image.createImage("/barra_fuel.png");
			digitImage = Image.createImage("/numeros_t.png");
			gameOverImage = Image.createImage("/game_over.png");
		}
		catch (IOException io)
		{
		}

		level.loadAssets();
		player.load();
	}

	// Libera los recursos de la pantalla.
	public final void hide()
	{
		super.hide();
		player.unload();
		level.unloadAssets();
		panelImage = null;
		fuelImage = null;
		digitImage = null;
		gameOverImage = null;
	}

	//--------------------------------------------------------------------------------------------------------//

	// Establece la ventana a mostrar mientras se ejecuta el juego.
	public final boolean enter()
	{
		GameCanvas.instance.keyState = 0;
		// The top 31 pixels are left to the panel.
		level.setViewport(0, 31, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight() - 31);

		// False starts a new game at selectedLevel. True means the player left with BACK and is
		// coming back to the same game, which stays paused if it was running.
		if (exitRequested == false)
		{
			// Antes de comenzar el juego, el jugador elige el nivel a cargar.
			levelNumber = selectedLevel;
			bonus = false;
			state = 5; // Ir al estado de carga.

			// Inicializa al jugador.
			player.reset();
		}
		else
		{
			if (state == 2)
			{
				// Está jugando, detener el avance del juego.
				GameCanvas.instance.paused = true;
			}
		}

		exitRequested = false;
		redraw = true;

		return true;
	}

	// Se llama cuando se sale de la ventana.
	public final void pause()
	{
		// Menu item 1 (return) is preselected when the game was left with BACK, else item 0.
		// Leaving for good also releases the level tiles.
		if (exitRequested == true)
		{
			// Se está retornando al juego previo.
			Escape.menu.selection = escape.MenuScreen.ITEM_RETURN;
		}
		else
		{
			// Se está abandonando el juego actual.
			Escape.menu.selection = escape.MenuScreen.ITEM_START;
			level.releaseTiles();
		}
	}

	public final void setFocused(boolean flag)
	{
		if (flag == true)
		{
			// Limpiar teclas.
			GameCanvas.instance.keyState = 0;

			// While playing, regaining focus keeps the pause until handleKey sees a key.
			if (state != 2)
			{
				GameCanvas.instance.paused = false;
			}

			redraw = true;
		}
	}

	// Manejador de eventos por las teclas.
	public final void handleKey(int code)
	{
		if (GameCanvas.instance.paused == true)
		{
			GameCanvas.instance.paused = false;
		}
	}

	//--------------------------------------------------------------------------------------------------------//

	// Carga el registro guardado en memoria.
	private void loadRecord()
	{
		byte[][] data;

		if ((data = GameCanvas.loadRecords("ESCAPE", 0)) != null)
		{
			// Record layout, 12 bytes: best score at 0, highest level at 4, music flag at 8 (1 =
			// on).
			bestScore = GameCanvas.readInt(data[0], 0);
			maxLevel = (short) GameCanvas.readInt(data[0], 4);
			selectedLevel = maxLevel;

			Escape.menu.musicOn = (GameCanvas.readInt(data[0], 8) == 1);
		}
	}

	// Guarda el registro en memoria.
	public final void saveRecord()
	{
		if (player.gold > bestScore)
		{
			bestScore = player.gold;
		}

		// maxLevel only grows, and the level picker follows it.
		if (levelNumber > maxLevel)
		{
			maxLevel = levelNumber;
			selectedLevel = maxLevel;
		}

		byte[][] data = {new byte[12]};

		GameCanvas.writeInt(bestScore, data[0], 0);
		GameCanvas.writeInt(maxLevel, data[0], 4);
		GameCanvas.writeInt((Escape.menu.musicOn) ? 1 : 0, data[0], 8);

		GameCanvas.saveRecords("ESCAPE", data, 0);
	}

	//--------------------------------------------------------------------------------------------------------//

	// Actualiza la lógica del juego.
	// Función principal del juego, se encarga de generar el nivel, actualizar el
	// estado de todos los personajes, controlar las colisiones, etc.
	public final void update()
	{
		// BACK keys are ignored while a level loads.
		if (state != 5 && (GameCanvas.instance.isKeyDown(GameCanvas.BIT_J) || GameCanvas.instance.isKeyDown(GameCanvas.BIT_I) ))
		{
			// Salir (cancelando el nivel actual o retornando al nivel anterior).
			exitRequested = true;

			// Se retorna al menú principal.
			GameCanvas.instance.setState(Escape.menu);
			return;
		}

		switch (state)
		{
			case 1: // Pre-seleccionando nivel.
			{
				if (GameCanvas.instance.keyState != 0)
				{
					state = 2; // Comienza el juego.
					return;
				}
			}
			break;

			// En juego.
			case 2:
			{
				// Actualizar la lava y al jugador.
				level.tickLava();
				player.update();

				// ¿ El jugador murió ?
				if (player.dead == true)
				{
					GameCanvas.instance.keyState = 0;

					timer = 50; // Retardo.
					state = 4; // Ir al estado de "muerte".

					if (bonus == true)
					{
						// A death in a bonus stage adds one life.
						player.lives++;
					}
				}

				// ¿ El jugador alcanzó el objetivo ?
				if (player.reachedTop == true)
				{
					// This is checked even after a death in the same update. Reaching the top then
					// wins, and state 4 is replaced by state 3.
					GameCanvas.instance.keyState = 0;

					timer = 50; // Retardo.
					state = 3; // Ir al estado de "nivel completado".
					return;
				}
			}
			break;

			// Nivel completado.
			case 3:
			{
				// With timer at 50, this waits 50 updates and moves on at the 51st.
				if (timer-- > 0)
				{
					return;
				}

				// A bonus stage follows only a normal level that is a multiple of 5 with all its
				// gold taken. levelNumber is not advanced then, so level 10 loads "/bonus2.map"
				// and the next normal level is 11.
				if (bonus == false && level.goldCollected == level.goldTotal && levelNumber % 5 == 0)
				{
					bonus = true; // Fase de bonus (en el siguiente nivel).
				}
				else
				{
					bonus = false; // Fase normal.
				}

				if (bonus == false)
				{
					levelNumber++;
				}

				state = 5; // Ir al estado de generar el siguiente nivel.
			}
			break;

			// Muerte del jugador.
			case 4:
			{
				if (timer-- > 0)
				{
					return;
				}

				// ¿ Puede continuar ?
				if (player.lives > 0)
				{
					// After a death in a bonus stage, the bonus is dropped and play goes on with
					// the next normal level. Otherwise the same level is reloaded.
					if (bonus == true)
					{
						bonus = false;
						levelNumber++;
					}

					state = 5; // Ir al estado de generar el siguiente nivel.
				}
				else
				{
					// Juego terminado.
					Escape.menu.selection = escape.MenuScreen.ITEM_START;
					GameCanvas.instance.setState(Escape.menu);

					// This runs after switching to the menu, so the best score and maxLevel are
					// saved on game over.
					saveRecord();
				}
			}
			break;

			// Generando un nivel.
			case 5:
			{
				// Cargar el siguiente nivel y, en base a este, generar el nivel.
				boolean loaded = level.loadLevel((bonus == false)
						? ("/level" + levelNumber + ".map")
						: ("/bonus" + (levelNumber / 5) + ".map"));

				// ¿ Existen más niveles ?
				if (loaded == true)
				{
					// Only normal levels are recorded, so maxLevel is the highest normal level
					// loaded.
					if (bonus == false)
					{
						saveRecord();
					}

					player.spawn();
					state = 1; // Comenzar el juego.
				}
				else
				{
					// Por lo visto no hay más niveles.
					if (bonus == false)
					{
						// A missing normal level ends the game on the last level that existed. A
						// missing bonus file also leads to the ending, with levelNumber unchanged.
						levelNumber--; // Retornar un nivel.
					}

					timer = 100; // Retardo.
					state = 6;
				}
			}
			break;

			// Fin del juego.
			case 6:
			{
				if (timer-- > 0)
				{
					return;
				}

				Escape.menu.selection = escape.MenuScreen.ITEM_START;
				Escape.dialog.mode = TextScreen.MODE_ENDING;

				GameCanvas.instance.setState(Escape.dialog);
			}
			break;
		}
	}

	//--------------------------------------------------------------------------------------------------------//

	// Dibuja un número en la imagen de texto.
	// x e y son la esquina inferior derecha del número.
	// Num es el número a imprimir, digits cuántos dígitos.
	private void drawNumber(int x, int y, int num, int digits, Graphics g)
	{
		// digitImage is a vertical strip of ten glyphs with 0 at the top. The clip shows one cell
		// while the image is shifted up by d glyph heights.
		int dx = digitImage.getWidth();
		int dy = digitImage.getHeight() / 10;

		x -= dx;
		y -= dy;

		// Digits go right to left with a 1-pixel gap. Extra high digits are dropped and missing
		// ones show as 0, so 123 with 5 digits reads 00123 and 123456 reads 23456. The clip is
		// left on the last digit.
		while (digits-- > 0)
		{
			int d = num % 10;

			g.setClip(x, y, dx, dy);
			g.drawImage(digitImage, x, y - d * dy, 0);

			num /= 10;

			x -= dx + 1;
		}
	}

	// Imprime texto sobreimpreso a la pantalla.
	private void drawMessage(String text1, String text2, Graphics g)
	{
		// Calcular el punto de origen del mensaje.
		int x = GameCanvas.instance.getWidth() >> 1;
		int y = GameCanvas.instance.getHeight() >> 1;
		// text1 sits just above the centre line and text2 just below.
		int fy = font.getHeight();

		g.setFont(font);

		// Dibuja el texto en color negro, 2 pixels abajo a la derecha como sombra.
		g.setColor(0);
		g.drawString(text1, x + 2, y - fy + 2, Graphics.TOP | Graphics.HCENTER);
		if (text2 != null) g.drawString(text2, x + 2, y + 2, Graphics.TOP | Graphics.HCENTER);

		// Dibuja el texto en el centro de la pantalla (letras blancas).
		g.setColor(0xFFFFFF);
		g.drawString(text1, x, y - fy, Graphics.TOP | Graphics.HCENTER);
		if (text2 != null) g.drawString(text2, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	//--------------------------------------------------------------------------------------------------------//

	// Dibuja el juego.
	public final void paint(Graphics g)
	{
		// La localización del panel.
		int panelX = (GameCanvas.instance.getWidth() - panelImage.getWidth()) >> 1;

		// Dibujar el nivel.
		if (state != 5)
		{
			level.draw(player, g);
		}

		// Establecer la ventana de dibujado con las medidas exactas de la pantalla.
		g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

		// Dibujar el panel.
		if (redraw == true)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.instance.getWidth(), panelImage.getHeight());
			g.drawImage(panelImage, 0 + panelX, 0, 0);

			// These resets make the fuel bar and gold counter below draw again over the fresh
			// panel.
			lastFuel = -1;
			lastGold = -1;
			redraw = false;
		}

		// Estado especial.
		switch (state)
		{
			case 1:
			{
				if (bonus == true)
				{
					drawMessage(Escape.texts[2], null, g);
				}
				else
				{
					drawMessage(Escape.texts[0] + " " + levelNumber, null, g);
				}
			}
			break;

			// Nivel completado.
			case 3:
			{
				// ¿ El jugador recolectó todo el oro ?
				if (level.goldCollected == level.goldTotal)
				{
					drawMessage(Escape.texts[1], Escape.texts[7], g);
				}
				else
				{
					drawMessage(Escape.texts[1], Escape.texts[6] + ": " + level.goldCollected + "/" + level.goldTotal, g);
				}
			}
			break;

			// With no lives left, this falls through to case 6 and shows the game-over image.
			case 4:
			{
				// ¿ Aun puede continuar ?
				if (player.lives > 0)
				{
					break;
				}
			}
			case 6:
			{
				int x = (GameCanvas.instance.getWidth() - gameOverImage.getWidth()) >> 1;
				int y = (GameCanvas.instance.getHeight() - gameOverImage.getHeight()) >> 1;

				g.drawImage(gameOverImage, x, y, 0);
			}
			break;
		}

		// Pausar.
		if (GameCanvas.instance.paused == true)
		{
			drawMessage(Escape.texts[5], null, g);
		}

		// Barra del fuel y contador del oro.
		if (state != 5)
		{
			// Si ha cambiado el fuel del jugador re-dibujar la barra.
			if (player.fuel != lastFuel)
			{
				// The lit width is fuel * width / 128. For example, fuel 64 on a 40-pixel bar
				// keeps 20 pixels lit and blackens the other 20.
				int dx = fuelImage.getWidth();
				int dy = fuelImage.getHeight();

				// Calcula la anchura de la barra en base al fuel del jugador.
				int w = player.fuel * dx / 128;

				// Dibuja la barra completa.
				g.drawImage(fuelImage, 90 + panelX, 19, 0);

				// Ennegrece la barra dependiendo del fuel del jugador.
				g.setColor(0);
				g.fillRect(90 + panelX + w, 19, dx - w, dy);
				lastFuel = player.fuel;
			}

			// Contador del oro.
			if (lastGold != player.gold)
			{
				drawNumber(128 + 6 + panelX, 13, player.gold, 5, g);
				lastGold = player.gold;
			}

			// Contador de vidas.
			drawNumber(163 + 6 + panelX, 13, player.lives, 1, g);
		}
	}
}
