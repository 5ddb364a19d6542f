/*
 * Shows a fixed block of notes about the mf2280-C connectors and power LED. The constructor
 * measures the fixed font and sizes the canvas to the longest line and the line count, plus
 * padding. paint draws the lines one font height apart and skips all drawing while the display is
 * frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

//============================================================================
// PIXCImf2280CDescription - CameraLink frame grabber description
//============================================================================

class PIXCImf2280CDescription extends MuiCanvas {

    int xpad = 10;
    int ypad = 10;
    int dx;
    int dy;
    
    public PIXCImf2280CDescription()
    {  super();
       FontMetrics fontMetrics = getFontMetrics(MuiStyle.fixedFont()); 
       dy = fontMetrics.getHeight();
       dx = fontMetrics.stringWidth("0");
       setFont(MuiStyle.fixedFont()); 
       // Width is the longest line times the width of "0", which is exact only for a fixed-width
       // font. text is already set here because field initializers run before the constructor
       // body.
       setSize(StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2); 
    }

    
    @Override
    public void paint(
       Graphics	g)
    {  if (MuiAWT.isDisplayFrozen()) return;
       for (int ii = 0; ii < text.length; ii++)
          g.drawString(text[ii], xpad+0*dx, ypad+ii*dy); 
    }

    protected String[] text = 
    { 
"",    
"The relative position of Camera Link connectors,",
"Full vs Base, differs on various releases of the",
"mf2280-C. See printed labels.",
"",
"The LED indicates power; it does not indicate",
"that the ThunderBolt drivers are installed and",
"mf2280-C recognized.",
"",
    };

}
