package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for every screen. Subclasses overriding show or hide must call super to keep visible
 * correct.
 */
public abstract class Screen
{
	// Indica si la ventana se está mostrando actualmente.
	public boolean visible = false;

	// Establece la ventana a mostrar mientras se ejecuta el juego.
	public abstract boolean enter();

	// Se llama antes de abandonar la ventana.
	public void pause()
	{
	}

	// Se llama cuando inicializa o carga la ventana.
	public void show()
	{
		visible = true;
	}

	// Se llama cuando se destruye o libera la ventana.
	public void hide()
	{
		visible = false;
	}

	// Se llama cuando se activa o desactiva la ventana.
	public void setFocused(boolean flag)
	{
	}

	// Manejador de eventos por las teclas.
	public void handleKey(int code)
	{
	}

	// Actualiza la lógica del juego.
	public abstract void update();

	// Dibuja el juego.
	public abstract void paint(Graphics g);

}
