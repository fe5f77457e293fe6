/*
 * Abstract screen driven by GameCanvas: setState activates an inactive state and installs it only
 * if canEnter is true, the loop calls update, and paint calls render.
 */
package game.view;

import javax.microedition.lcdui.Graphics;

public abstract class GameState {

    protected boolean active = false;

    public abstract boolean canEnter( );

    public void onExit( ) {
    }

    public void activate( ) {
        active = true;
    }

    public void deactivate( ) {
        active = false;
    }

    public void setVisible( boolean vis ) {
    }

    public void onKeyPressed( int key ) {
    }

    public void onKeyReleased( int key ) {
    }

    public abstract void update( );

    public abstract void render( Graphics g );
}
