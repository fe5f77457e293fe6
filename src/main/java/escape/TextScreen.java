/*
 * Shows pages of wrapped text that scroll over a background drawn once: help, records, ending,
 * about and the help intro. activate builds the background and wraps the three text files, and
 * canEnter reads the font and those arrays to pick the lines for the current mode and set the
 * scroll limits. Each update moves scrollOffset by scrollSpeed and clamps it, and render draws
 * only the lines that fall on screen.
 */
package escape;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.view.GameCanvas;
import game.view.GameState;

public class TextScreen extends GameState
{
	public static final byte MODE_HELP = 0;
	public static final byte MODE_RECORDS = 1;
	public static final byte MODE_ENDING = 2;
	public static final byte MODE_HELP_INTRO = 3;
	public static final byte MODE_ABOUT = 4;

	public byte mode;

	Image background;
	Font font;

	/**
	 * Screen y of the first text line; update keeps it between scrollMin and scrollMax, and
	 * negative values push text above the top.
	 */
	int scrollOffset;
	int scrollMax;
	int scrollMin;
	int scrollSpeed;

	String[] helpLines;
	String[] endingLines;
	String[] aboutLines;
	String[] currentLines;

	public boolean canEnter()
	{
		GameCanvas.instance.keyState = 0;
		switch (mode)
		{
		case MODE_HELP:
		case MODE_HELP_INTRO:
			currentLines = helpLines;
			break;

		case MODE_ABOUT:
			currentLines = aboutLines;
			break;

		case MODE_RECORDS:
			currentLines = GameCanvas.instance.wrapText(
					Escape.texts[3] + "\n" + Escape.game.bestLevel + "\n"
							+ Escape.texts[4] + "\n" + Escape.game.highScore,
					GameCanvas.instance.getWidth() - 5, 
				    font,
					'\n');
			break;

		case MODE_ENDING:
			currentLines = endingLines;
			break;
		}

		// Total pixel height of the chosen text, used by every scroll limit below.
		final int h = font.getHeight() * currentLines.length;

		// Determinar los limites de desplazamiento
		switch (mode)
		{
		// Help starts at the top and moves only by keys; scrollMin is minus the overflow, for
		// example 240 px of text on a 208 px screen gives -32, and 0 when the text fits.
		case MODE_HELP:
			scrollOffset = 0;
			scrollMax = 0;
			scrollSpeed = 0;
			// Se puede desplazar hasta que se vea la ultima linea
			scrollMin = -Math.max(0, h - GameCanvas.instance.getHeight());
			break;

		case MODE_RECORDS:
			scrollOffset = 0;
			// Equal limits centre the records text and hold it still.
			scrollMin = (GameCanvas.instance.getHeight() - h) >> 1;
			scrollMax = scrollMin;
			scrollSpeed = 0;
			break;

		case MODE_ENDING:
			// Starts just below the screen and rises 1 px per frame until the last line is 30 px
			// above the top, where update returns to the menu.
			scrollOffset = GameCanvas.instance.getHeight();
			scrollMax = scrollOffset;
			scrollMin = -h - 30;
			scrollSpeed = -1;
			break;

		case MODE_ABOUT:
		case MODE_HELP_INTRO:
			scrollOffset = GameCanvas.instance.getHeight();
			scrollMax = scrollOffset;
			// Rises from the bottom and stops with the last line at the bottom edge, or centred
			// when the text fits.
			if (h > GameCanvas.instance.getHeight())
				scrollMin = -Math.max(0, h - GameCanvas.instance.getHeight());
			else
				// El texto cabe entero
				scrollMin = (GameCanvas.instance.getHeight() - h) >> 1;
			scrollSpeed = -1;
			break;
		}

		return true;
	}

	public TextScreen()
	{
	}

	public void activate()
	{
		super.activate();

		// Pre-dibujar el fondo
		Image img = GameCanvas.instance.loadImage("/title.png");
		// Off-screen copy, so the title and stripes are drawn once rather than every frame.
		background = Image.createImage(img.getWidth(), img.getHeight());

		final int planeLen = background.getHeight();
		Graphics g = background.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, background.getWidth(), background.getHeight());
		g.drawImage(img, 0, 0, 0);
		for (int x = -background.getHeight(); x < background.getWidth(); x += 2)
			g.drawLine(x, 0, x + planeLen, planeLen);
		img = null;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		helpLines = GameCanvas.instance.wrapText(
				GameCanvas.instance.readTextFile("/help.txt"),
				GameCanvas.instance.getWidth() - 5, font, '\n');
		endingLines = GameCanvas.instance.wrapText(
				GameCanvas.instance.readTextFile("/ending.txt"),
				GameCanvas.instance.getWidth() - 5, font, '\n');
		aboutLines = GameCanvas.instance.wrapText(
				GameCanvas.instance.readTextFile("/about.txt"),
				GameCanvas.instance.getWidth() - 5, font, '\n');
	}

	public void deactivate()
	{
		super.deactivate();

		background = null;
		font = null;
		for (int i = 0; i < helpLines.length; i++)
			helpLines[i] = null;
		helpLines = null;
		for (int i = 0; i < endingLines.length; i++)
			endingLines[i] = null;
		endingLines = null;
		for (int i = 0; i < aboutLines.length; i++)
			aboutLines[i] = null;
		aboutLines = null;
		currentLines = null;
	}

	public void setVisible(boolean visible)
	{
		GameCanvas.instance.setPaused(!visible);
	}

	public void update()
	{
		// Any key in this mask leaves: the help intro goes on to the game, every other mode to the
		// menu.
		if ((GameCanvas.instance.keyState & 0x7010) != 0)
		{
			// El jugador quiere salir
			if (mode == MODE_HELP_INTRO)
				// Entrar directamente al juego
				GameCanvas.instance.setState(Escape.game);
			else
				// Volver al menu
				GameCanvas.instance.setState(Escape.menu);
			return;
		}

		// Held keys change speed by 1 per frame up to 5 either way; with neither key held, speed
		// decays by 1 toward zero.
		if (mode == MODE_HELP)
		{
			// Aceleracion del desplazamiento
			if (GameCanvas.instance.isKeyDown(GameCanvas.BIT_D))
			{
				if (scrollSpeed < 5)
					scrollSpeed++;
			}
			else if (GameCanvas.instance.isKeyDown(GameCanvas.BIT_E))
			{
				if (scrollSpeed > -5)
					scrollSpeed--;
			}
			else
			{
				if (scrollSpeed < 0)
					scrollSpeed++;
				if (scrollSpeed > 0)
					scrollSpeed--;
			}
		}

		scrollOffset += scrollSpeed;
		if (scrollOffset > scrollMax)
			scrollOffset = scrollMax;
		if (scrollOffset < scrollMin)
			scrollOffset = scrollMin;

		// The ending closes by itself once fully scrolled past.
		if ((mode == MODE_ENDING) && (scrollOffset <= scrollMin))
			// Mostrado el final con exito del juego
			GameCanvas.instance.setState(Escape.menu);
	}

	public void render(Graphics g)
	{
		if (background != null)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.instance.getWidth(),
					GameCanvas.instance.getHeight());
			g.drawImage(background, GameCanvas.instance.getWidth() >> 1, 0,
					Graphics.HCENTER | Graphics.TOP);

			g.setFont(font);
			final int hchar = font.getHeight();

			// Primera linea del texto que se va a mostrar
			int i = -scrollOffset / hchar;
			if (i < 0)
				i = 0;

			// Ultima linea del texto que se va a mostrar
			int imax;
			imax = (GameCanvas.instance.getHeight() - scrollOffset) / hchar;
			imax += i;

			if (imax >= currentLines.length)
				imax = currentLines.length - 1;

			int x = GameCanvas.instance.getWidth() >> 1;
			int y = scrollOffset + (i * hchar);
			for (; i <= imax; i++)
			{
				// The black copy 2 px down and right is the shadow.
				g.setColor(0x000000);
				g.drawString(currentLines[i], x + 2, y + 2, Graphics.HCENTER
						| Graphics.TOP);
				g.setColor(0xffffff);
				g.drawString(currentLines[i], x, y, Graphics.HCENTER
						| Graphics.TOP);
				y += hchar;
			}
		}
	}

}
