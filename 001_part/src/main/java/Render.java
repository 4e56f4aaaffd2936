/*
 * Draws an object within given insets and reports its size.
 */
import java.awt.Graphics;
import java.awt.Insets;

interface Render
{
	void render( Graphics g, Object obj, Insets drawingInsets );
	
	int getWidth( Object obj );
	
	int getHeight( Object obj );
}
