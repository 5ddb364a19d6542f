/*
 * Shows a fixed table of header and pin notes for the pixeLYNX. The constructor measures the fixed
 * font and sizes the canvas to the longest line and the line count, plus padding. paint draws each
 * line one font height apart and skips all drawing while the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

//============================================================================
// PIXCIpixeLYNXDescription - description
//============================================================================

class PIXCIpixeLYNXDescription extends MuiCanvas {

    int xpad = 10;
    int ypad = 10;
    int dx;
    int dy;
    
    public PIXCIpixeLYNXDescription()
    {  super();
       FontMetrics fontMetrics = getFontMetrics(MuiStyle.fixedFont()); 
       dy = fontMetrics.getHeight();
       dx = fontMetrics.stringWidth("0");
       setFont(MuiStyle.fixedFont()); 
       setSize(StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2); 
    }

    
    @Override
    public void paint(
       Graphics	g)
    {  if (MuiAWT.isDisplayFrozen()) return;
       // drawString places text by its baseline, so line ii's baseline sits at ypad+ii*dy. The
       // leading empty entry keeps the first visible line clear of the top edge.
       for (int ii = 0; ii < text.length; ii++)
          g.drawString(text[ii], xpad+0*dx, ypad+ii*dy); 
    }

    /**
     * Each dashed rule is exactly as long as the widest line of its block, for example 38
     * characters for the J4 pin rows. Adding or lengthening a line resizes the canvas through the
     * constructor.
     */
    protected String[] text = 
    { 
"",     
"10 Pin Header (J3)",
"-------------------------------",
"(Serial I/O functions - future)",
"",
"10 Pin Header (J2)",
"----------------------------",
"(Power connections - future)",
"",
"10 Pin Header (J4)",
"--------------------------------------",
"Pin 1     TRG-     Diff. Trigger Input",
"Pin 2     TRG+     Diff. Trigger Input",
"Pin 3     STR-     Diff. Strobe Output",
"Pin 4     STR+     Diff. Strobe Output",
"Pin 5     GPOUT+   Diff. G.P. Output",
"Pin 6     GPOUT-   Diff. G.P. Output",
"Pin 7     GPIN+    Diff. G.P. Input",
"Pin 8     GPIN-    Diff. G.P. Input",
"Pin 9     Ground",
"Pin 10    N/C",
"",
    };

}
