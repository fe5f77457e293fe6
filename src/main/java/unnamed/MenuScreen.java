package unnamed;

import escape.Escape;
import escape.TextScreen;
import game.view.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash, then the main menu. selected holds items 0–6, or 9 while choosing the start
 * level.
 */
public final class MenuScreen extends Screen
{
	// Tipografía común.
	public Font font;

	// Estado actual.
	// 0 = mostrando el splash.
	// 1 = en menú.
	private byte stage = 0;

	// Contador de frames mostrando el splash.
	private short splashTimer = 45;

	// Imagen del menú.
	public Image image;

	// Opción seleccionada del menú.
	public byte selected = 0;

	// Texto de las opciones del menú.
	public String[] menuItems;

	// Posición de los símbolos '<' '>' alrededor de la opción.
	public byte arrowOffset = 2;
	public byte arrowDirection = 1;

	// Activación de música.
	public boolean musicOn = true;

	// Manejador de la música.
	public Object music;

	//--------------------------------------------------------------------------------------------------------//

	// Establece la ventana a mostrar mientras se ejecuta el juego.
	public final boolean enter()
	{
		GameCanvas.instance.keyState = 0;

		// ¿ Está activada la música ?
		if (musicOn == true)
		{
			GameCanvas.instance.playSound(music, 1);
		}

		return true;
	}

	// Invocado cuando se abandona la ventana.
	public final void pause()
	{
		GameCanvas.instance.stopSound(music);
	}

	// Carga los recursos necesarios antes de mostrar la pantalla.
	public final void show()
	{
		super.show();
		// Once the splash is over, showing again goes straight to the title image.
		image = GameCanvas.instance.loadImage((stage == 0) ? "/splash.png" : "/title.png");
		font = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// menu.txt needs at least ten lines: items 0–6, the music on/off labels at 7 and 8, and
		// the level-picker label at 9.
		menuItems = GameCanvas.instance.readSplitFile("/menu.txt", '\n'); // Lee el texto de las opciones del menú.

		music = GameCanvas.instance.loadSound("/volcan.mid", "audio/midi");
	}

	// Libera los recursos de la pantalla.
	public final void hide()
	{
		super.hide();

		image = null;
		font = null;
		menuItems = null;

		GameCanvas.instance.closeSound(music);
		music = null;
	}

	public final void setFocused(boolean flag)
	{
		if (flag == true)
		{
			if (musicOn == true)
			{
				GameCanvas.instance.playSound(music, 1);
			}
		}
		else
		{
			if (musicOn == true)
			{
				GameCanvas.instance.stopSound(music);
			}
		}

		// Losing focus pauses the game, and regaining it resumes.
		GameCanvas.instance.paused = (flag == false);
	}

	//--------------------------------------------------------------------------------------------------------//

	// Manejador de eventos por las teclas.
	public final void handleKey(int key)
	{
		// Esperar a que se termine el splash.
		if (stage == 0)
		{
			return;
		}

		// Subir la opción del menú.
		if (key == GameCanvas.instance.keymap[GameCanvas.BIT_F])
		{
			// In the level picker, up and down change the start level between 1 and maxLevel
			// instead of moving through the menu.
			if (selected == 9)
			{
				// Seleccionar el nivel en el que comenzará el juego.
				if (Escape.game.startLevel > 1) Escape.game.startLevel--;
				return;
			}

			// Wraps from 0 to 6. Item 1 is skipped unless a game was left with BACK and can be
			// resumed.
			selected = (--selected < 0) ? 6 : selected;
			selected = (selected == 1 && Escape.game.exitRequested == false) ? 0 : selected;

			return;
		}

		// Bajar la opción del menú.
		if (key == GameCanvas.instance.keymap[GameCanvas.BIT_G])
		{
			if (selected == 9)
			{
				if (Escape.game.startLevel < Escape.game.bestLevel) Escape.game.startLevel++;
				return;
			}

			// Wraps from 6 to 0, with the same skip of item 1.
			selected = (++selected > 6) ? 0 : selected;
			selected = (selected == 1 && Escape.game.exitRequested == false) ? 2 : selected;

			return;
		}

		// Cancelar selección
		if (selected == 9 && key == GameCanvas.instance.keymap[GameCanvas.BIT_J])
		{
			selected = 0;
			return;
		}

		// Elegir la opción.
		if ((GameCanvas.instance.keyState & 0x3010) == 0)
		{
			return;
		}

		// Only keys within mask 0x3010 confirm an option.
		switch (selected)
		{
			case 0: // Iniciar.
				selected = 9;
			break;

			case 1: // Retornar.
				GameCanvas.instance.setState(Escape.game);
			break;

			case 2: // Récords.
				Escape.dialog.mode = TextScreen.MODE_RECORDS;
				GameCanvas.instance.setState(Escape.dialog);
			break;

			case 3: // Música.
				musicOn = !musicOn;

				if (musicOn == true)
					GameCanvas.instance.playSound(music, 1);
				else
					GameCanvas.instance.stopSound(music);
			break;

			case 4: // Ayuda.
				Escape.dialog.mode = TextScreen.MODE_HELP;
				GameCanvas.instance.setState(Escape.dialog);
			break;

			case 5: // Acerca de...
				Escape.dialog.mode = TextScreen.MODE_ABOUT;
				GameCanvas.instance.setState(Escape.dialog);
			break;

			// Saving here keeps the music setting along with score and level.
			case 6: // Salir
				// Guardar el registro del juego y salir.
				Escape.game.saveRecord();
				GameCanvas.instance.requestStop();
				return;

			case 9: // El jugador ha seleccionado un nivel.
				// Clearing exitRequested makes the game screen start a new game. Level 1 first
				// shows the help text, which then opens the game.
				Escape.game.exitRequested = false;

				// ¿ Es el primer nivel ?
				if (Escape.game.startLevel == 1)
				{
					Escape.dialog.mode = TextScreen.MODE_HELP_INTRO;
					GameCanvas.instance.setState(Escape.dialog);
				}
				else
				{
					GameCanvas.instance.setState(Escape.game);
				}
			break;
		}
	}

	//--------------------------------------------------------------------------------------------------------//

	// Dibuja una imagen centrada.
	private static void drawImageCentered(Image img, Graphics g)
	{
		g.drawImage(img, (GameCanvas.instance.getWidth() - img.getWidth()) >> 1, (GameCanvas.instance.getHeight() - img.getHeight()) >> 1, 0);
	}

	// Dibuja el juego.
	public final void paint(Graphics g)
	{
		switch (stage)
		{
			// Splash
			case 0:
			{
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

				drawImageCentered(image, g);
			}
			break;

			// Menú
			case 1:
			{
				int w;
				String opt;

				short y = (short) (GameCanvas.instance.getHeight() - font.getHeight() - 2);

				// Limpia la pantalla.
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

				// Imprime el título centrado.
				g.drawImage(image, GameCanvas.instance.getWidth() >> 1, 0, Graphics.TOP | Graphics.HCENTER);

				// Opción seleccionada.
				opt = menuItems[selected];

				switch (selected)
				{
					// Sonido.
					case 3:
						opt += " " + ((musicOn == true) ? menuItems[7] : menuItems[8]);
					break;

					// Niveles.
					case 9:
						opt += " " + Escape.game.startLevel;
					break;
				}

				w = font.stringWidth(opt);

				// Centrar la opción.
				int x = (GameCanvas.instance.getWidth() - w) >> 1;

				// Calcular la posición de los símbolos.
				int x1 = x - font.charWidth('<') - 5 - arrowOffset;
				int x2 = x + w + 5 + arrowOffset;

				// Dibuja las opciones.
				g.setFont(font);

				// Dibuja los símbolos de las opciones.
				g.setColor(0xFFFF00);
				g.drawString("<", x1, y, 0);
				g.drawString(">", x2, y, 0);

				// Dibuja la opción.
				g.setColor(0xFF);
				g.drawString(opt, x, y, 0);
			}
			break;
		}
	}

	//--------------------------------------------------------------------------------------------------------//

	// Actualiza la lógica del juego.
	public final void update()
	{
		switch (stage)
		{
			case 0:
			{
				// ¿ Fin del splash ?
				if (splashTimer-- == 0)
				{
					// Revela el menú.
					image = null;
					// The splash reference is dropped before the title loads, so both are not
					// held. Starting from 45, this runs on the 46th update.
					image = GameCanvas.instance.loadImage("/title.png");
					stage = 1;
				}
			}
			break;

			case 1:
			{
				// Desplaza los símbolos del menú: > <

				if (arrowOffset == 2 || arrowOffset == -2)
				{
					// The offset bounces between -2 and 2, running 1, 0, -1, -2, -1, 0, 1, 2 from
					// 2: an 8-update cycle.
					arrowDirection = (byte) -arrowDirection;
				}

				arrowOffset += arrowDirection;
			}
			break;
		}
	}
}
