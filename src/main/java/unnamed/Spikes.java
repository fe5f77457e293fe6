package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Falling spikes. Each one shakes for 20 updates, then drops 5 pixels per update and is removed
 * once below the view.
 */
public final class Spikes
{
	// Nivel al que pertenecen las trampas.
	private Level level;

	// Gráfico de las trampas.
	public Image spikeImage;

	// Caja con el área de colisión.
	private Box hitBox;

	// Información de todas las trampas : x0 y0 x1 y1 x2 y2 ...
	private short capacity, count;
	public short[] positions;
	public byte[] timers;

	// Constructor.
	public Spikes(Level mapa, short size)
	{
		level = mapa;

		// Tamaño máximo.
		capacity = size;

		try
		{
			spikeImage = Image.createImage("/pincho.png");
		}
		catch (IOException io)
		{
		}

		hitBox = new Box((byte) 2, (byte) 1, (byte) 8, (byte) 24);

		// positions interleaves coordinates: spike i has x at 2i and y at 2i+1.
		positions = new short[capacity << 1];
		timers = new byte[capacity];
		count = 0;
	}

	// Agrega una nueva trampa en una posición específica.
	public final void add(short x, short y)
	{
		// Adds nothing once capacity is reached.
		if (count < capacity)
		{
			// Establece las coordenadas de la trampa.
			positions[(count << 1) + 0] = x;
			positions[(count << 1) + 1] = y;

			// Temporizador para retardar el efecto de caída.
			timers[count] = 20;

			// Aumenta el contador de trampas.
			count++;
		}
	}

	// Actualiza el estado de todas las trampas.
	public final void update()
	{
		// Velocidad de caída.
		short dy = 5;

		// Actualiza las trampas.
		// Recorre el bucle al revés.
		for (int i = count - 1; i >= 0; i--)
		{
			// ¿ Está retardada ?
			if (timers[i] > 0)
			{
				timers[i]--;
				continue;
			}

			// Cálculo el siguiente movimiento de la trampa.
			positions[(i << 1) + 1] += dy;

			// ¿ La trampa ha salido por debajo de la vista ?
			if (level.toScreenY(positions[(i << 1) + 1]) > level.viewHeight)
			{
				// Traslada el resto de trampas una posición atrás.
				for (int j = (i << 1); j < ((count - 1) << 1); j++)
				{
					// Removal shifts later spikes down one slot. Walking backwards means those
					// were already updated this frame, so none is skipped.
					positions[j] = positions[j + 2];
				}

				for (int j = i; j < count - 1; j++)
				{
					timers[j] = timers[j + 1];
				}

				// Resta el contador.
				count--;
			}
		}
	}

	// Compara si un cuadro de un objeto en movimiento intersecta con un cuadro de una trampa.
	public final boolean collides(short x1, short y1, Box box1)
	{
		Box box2 = hitBox;
		int size = count << 1;

		for (int i = 0; i < size; i += 2)
		{
			// ¿ Se intersectan ?
			if (Level.boxesOverlap(x1, y1, box1, positions[i + 0], positions[i + 1], box2))
			{
				return true;
			}
		}

		return false;
	}

	// Dibuja todas las trampas.
	public final void paint(Graphics g)
	{
		int size = count << 1;

		for (int i = 0; i < size; i += 2)
		{
			// A waiting spike jitters by 0 or 1 pixel on x.
			int dx = (timers[i >> 1] != 0) ? (level.random.nextInt() & 1) : 0;
			g.drawImage(spikeImage, level.toScreenX(positions[i + 0] + dx), level.toScreenY(positions[i + 1]), 0);
		}
	}
}
