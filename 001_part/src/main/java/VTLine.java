/*
 * Draws an etched horizontal separator: a dark shadow line with a light highlight line below it,
 * both derived from the panel background.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

import symantec.itools.awt.util.ColorUtils;

class VTLine extends Panel {
	protected Color darkShadowColor;
	protected Color lightShadowColor;

     /**
      * Both colors are computed from the background when the panel becomes displayable, so a later
      * background change does not update them.
      */
     public void addNotify() { 
	 super.addNotify(); 
	 lightShadowColor = ColorUtils.calculateHilightColor(getBackground());
	 darkShadowColor = ColorUtils.calculateShadowColor(getBackground());
     }

    public void paint(Graphics g) {
	Dimension size = getSize();
	g.setColor(darkShadowColor);
	g.drawLine(1,1,size.width -1, 1);
	g.setColor(lightShadowColor);
	g.drawLine(2,2,size.width -1, 2);
    }
    
    /**
     * Height is capped at 4 pixels, enough for the lines drawn at y = 1 and y = 2.
     */
    public Dimension getMaximumSize() {
	Dimension d = super.getMaximumSize();
	d.setSize(d.width, 4);
	return d;
    }
}
