package unnamed;

import escape.Escape;
import game.view.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling text screen. scrollY is the screen y of the first line and is kept between bottomLimit
 * and topLimit. mode picks the text and the motion.
 */
public final class ScrollScreen extends Screen
{
	// Imagen de fondo, con el título y líneas diagonales.
	public Image background;

	// Tipografía común.
	public Font font;

	// Modo de visualización.
	// 0 = Ayuda.
	// 1 = Récords.
	// 2 = Ending.
	// 3 = Iniciar.
	// 4 = Acerca de...
	public byte mode;

	// Texto arreglado.
	public String[] helpText;
	public String[] endingText;
	public String[] aboutText;

	// Indica qué texto se va a mostrar según el modo.
	public String[] lines;

	// Variables para desplazar la pantalla.
	public int scrollY;
	public int topLimit;
	public int bottomLimit;
	public int scrollSpeed;

	//--------------------------------------------------------------------------------------------------------//

	// Establece la ventana a mostrar mientras se ejecuta el juego.
	public final boolean enter()
	{
		// Needs show first, for font and the wrapped texts. mode must be 0–4, otherwise lines
		// keeps its previous value.
		GameCanvas.instance.keyState = 0;

		switch (mode)
		{
			case 0:
			case 3:
				lines = helpText;
			break;

			case 1:
				lines = GameCanvas.instance.wrapText(
					Escape.texts[3] + "\n" +
					Escape.game.bestLevel + "\n" +
					Escape.texts[4] + "\n" +
					Escape.game.highScore,
					GameCanvas.instance.getWidth() - 5, font, '\n'
				);
			break;

			case 2:
				lines = endingText;
			break;

			case 4:
				lines = aboutText;
			break;
		}

		// Altura del texto.
		int h = font.getHeight() * lines.length;

		switch (mode)
		{
			// Ayuda
			case 0:
			{
				scrollY = 0;
				topLimit = 0;
				scrollSpeed = 0;
				// Help starts at the top and can scroll up by the overflow. For example, 400
				// pixels of text on a 320-pixel screen gives bottomLimit -80.
				bottomLimit = -Math.max(0, h - GameCanvas.instance.getHeight());
			}
			break;

			// Récords
			case 1:
			{
				scrollY = 0;
				// Records stay still, centred vertically.
				topLimit = bottomLimit = (GameCanvas.instance.getHeight() - h) >> 1;
				scrollSpeed = 0;
			}
			break;

			// Ending
			case 2:
			{
				// De abajo hacia arriba.
				scrollY = GameCanvas.instance.getHeight();
				topLimit = scrollY;
				// The ending scrolls up from below the screen until the last line is 30 pixels
				// above the top, then update returns to the menu.
				bottomLimit = -h - 30;
				scrollSpeed = -1;
			}
			break;

			// Iniciar
			case 3:
			// Acerca de...
			case 4:
			{
				// De abajo hacia arriba.
				scrollY = GameCanvas.instance.getHeight();
				topLimit = scrollY;

				// Text scrolls up from below and stops either centred or, when taller than the
				// screen, with its end at the bottom.
				if (h > GameCanvas.instance.getHeight())
				{
					bottomLimit = -Math.max(0, h - GameCanvas.instance.getHeight());
				}
				else
				{
					// Centrar el texto.
					bottomLimit = (GameCanvas.instance.getHeight() - h) >> 1;
				}

				scrollSpeed = -1;
			}
			break;
		}

		return true;
	}

	// Carga los recursos necesarios antes de mostrar la pantalla.
	public final void show()
	{
		super.show();

		// Imagen de fondo.
		Image im = GameCanvas.instance.loadImage("/title.png");

		background = Image.createImage(im.getWidth(), im.getHeight());

		int d = background.getHeight();

		// Creación del fondo.
		Graphics g = background.getGraphics();

		// Fondo
		g.setColor(0);
		g.fillRect(0, 0, background.getWidth(), background.getHeight());

		// Logo.
		g.drawImage(im, 0, 0, 0);

		// Líneas.
		for (int x = -background.getHeight(); x < background.getWidth(); x += 2)
		{
			// These are 45-degree lines every 2 pixels in the current colour, black. Starting at
			// -height also covers the lower-left corner.
			g.drawLine(x, 0, x + d, d);
		}

		// Tipografía.
		font = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Lee y arregla el texto de la ayuda.
		helpText = GameCanvas.instance.wrapText(GameCanvas.instance.readTextFile("/help.txt"), GameCanvas.instance.getWidth() - 5, font, '\n');

		// Lee y arregla el texto del final del juego.
		endingText = GameCanvas.instance.wrapText(GameCanvas.instance.readTextFile("/ending.txt"), GameCanvas.instance.getWidth() - 5, font, '\n');

		// Lee y arregla el texto de créditos y la información acerca del juego.
		aboutText = GameCanvas.instance.wrapText(GameCanvas.instance.readTextFile("/about.txt"), GameCanvas.instance.getWidth() - 5, font, '\n');
	}

	// Libera los recursos de la pantalla.
	public final void hide()
	{
		super.hide();

		background = null;
		font = null;

		for (int i = 0; i < helpText.length; i++)
		{
			helpText[i] = null;
		}

		helpText = null;

		for (int i = 0; i < endingText.length; i++)
		{
			endingText[i] = null;
		}

		endingText = null;

		for (int i = 0; i < aboutText.length; i++)
		{
			aboutText[i] = null;
		}

		aboutText = null;
		lines = null;
	}

	public final void setFocused(boolean flag)
	{
		GameCanvas.instance.paused = (flag == false);
	}

	//--------------------------------------------------------------------------------------------------------//

	// Actualiza la lógica del juego.
	public final void update()
	{
		int y;

		// ¿ Se pulsó alguna tecla para salir ?
		if ( (GameCanvas.instance.keyState & 0x7010) != 0)
		{
			// Mode 3 was opened to start the game, so leaving goes to the game screen. The other
			// modes return to the menu.
			if (mode == 3)
			{
				// Comenzar el juego.
				GameCanvas.instance.setState(Escape.game);
				return;
			}

			// Retornar al menú.
			GameCanvas.instance.setState(Escape.menu);
			return;
		}

		// Scroll manual (solo ayuda).
		if (mode == 0)
		{
			// Desplazamiento manual.
			if (GameCanvas.instance.isKeyDown(GameCanvas.BIT_D))
			{
				// Speed changes by one per update up to 5 either way, and decays back to 0 when no
				// key is held.
				if (scrollSpeed < 5)
				{
					scrollSpeed++;
				}
			}
			else if (GameCanvas.instance.isKeyDown(GameCanvas.BIT_E))
			{
				if (scrollSpeed > -5)
				{
					scrollSpeed--;
				}
			}
			else
			{
				// Disminuye las velocidades hasta llegar a 0.
				if (scrollSpeed < 0)
					scrollSpeed++;

				if (scrollSpeed > 0)
					scrollSpeed--;
			}
		}

		y = scrollY;
		y += scrollSpeed;

		if (y > topLimit)
		{
			y = topLimit;
		}

		if (y < bottomLimit)
		{
			y = bottomLimit;
		}

		scrollY = y;

		// Fin del ending.
		if (mode == 2 && y <= bottomLimit)
		{
			// Retornar al menú principal.
			GameCanvas.instance.setState(Escape.menu);
		}
	}

	// Dibuja el juego.
	public final void paint(Graphics g)
	{
		// Imagen de fondo
		if (background != null)
		{
			// Limpia la pantalla.
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

			// Logo centrado.
			g.drawImage(background, GameCanvas.instance.getWidth() >> 1, 0, Graphics.TOP | Graphics.HCENTER);

			// Texto.
			g.setFont(font);

			int fy = font.getHeight();
			int startLine, endLine;

			// Only visible lines are drawn. For example, scrollY -50 with 12-pixel lines gives
			// startLine 4.
			if ((startLine = -scrollY / fy) < 0)
			{
				startLine = 0;
			}

			if ((endLine = startLine + (GameCanvas.instance.getHeight() - scrollY)/ fy) >= lines.length)
			{
				endLine = lines.length - 1;
			}

			// Imprime las líneas.
			int x = GameCanvas.instance.getWidth() >> 1;
			int y = scrollY + startLine * fy;

			for (int i = startLine; i <= endLine; i++)
			{
				// Dibuja una sombra de color negro.
				g.setColor(0);
				g.drawString(lines[i], x + 2, y + 2, Graphics.TOP | Graphics.HCENTER);

				// Dibuja el texto de una línea (letras blancas).
				g.setColor(0xFFFFFF);
				g.drawString(lines[i], x, y, Graphics.TOP | Graphics.HCENTER);

				// Desplazarse hacia abajo.
				y += fy;
			}
		}
	}
}
