package escape;

/**
 * Collision rectangle in pixels, offset from the ship position. Byte fields limit each value to
 * -128..127.
 */
public class HitBox 
{
    public byte width;		// Ancho (en pixeles) del cuadro de colisiones 
    public byte height;		// Alto (en pixeles) del cuadro de colisiones
    public byte offsetY;	// Desplazamiento Y del cuadro respecto a la posicion de la nave
    public byte offsetX;	// Desplazamiento X del cuadro respecto a la posicion de la nave

    HitBox (byte left, byte top, byte w, byte h)
    {
        offsetX = left;
        offsetY = top;
        width = w;
        height = h;
    }

}
