package escape;

/**
 * Collision rectangle in pixels, offset from the ship position. Byte fields limit each value to
 * -128..127.
 */
public class HitBox 
{
    public byte right;		// Borde derecho del cuadro respecto a la posicion de la nave
    public byte bottom;		// Borde inferior del cuadro respecto a la posicion de la nave
    public byte offsetY;	// Desplazamiento Y del cuadro respecto a la posicion de la nave
    public byte offsetX;	// Desplazamiento X del cuadro respecto a la posicion de la nave

    HitBox (byte left, byte top, byte right, byte bottom)
    {
        offsetX = left;
        offsetY = top;
        this.right = right;
        this.bottom = bottom;
    }

}
