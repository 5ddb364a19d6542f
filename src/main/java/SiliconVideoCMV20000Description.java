/*
 * Paints a fixed block of power-connector text in a monospaced font. The canvas is sized from the
 * font's cell size so that every line fits.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/* 
 * A simple canvas that draws a fixed description
 * of the camera's power connector pins.
 */

class SiliconVideoCMV20000Description extends MuiCanvas
{

  int dx; //the cell width
  int dy; //the cell height
  int xpad = 10;
  int ypad = 10;

  /**
   * Width is the longest line in characters times the width of "0", plus padding on both sides.
   * Height is seven rows times the line height, plus padding. The text field is already set here,
   * because field initializers run before the constructor body.
   */
  public SiliconVideoCMV20000Description(){
    FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
    dy = fm.getHeight();
    dx = fm.stringWidth("0");

    setFont(MuiStyle.fixedFont());
    
    setSize(StringX.maxLength(text) * dx + xpad * 2,
            text.length * dy + ypad * 2);
  }

  private void drawCell(Graphics g, int xx, int yy, String ss){
    g.drawString(ss, xpad + xx*dx , ypad + yy*dy);
  }
  
  protected String text[] =
    {
      "", 
      "POWER CONNECTOR",
      "---------------------------", 
      "Pin 1      Power  GND",
      "Pin 2      Power +12VDC",
      "Pin 8      TRG +3.3 to +12V",
      "Pin 10     TRG GND"};


  /**
   * Draws nothing while the display is frozen. The y value is the text baseline, and row 0 is an
   * empty string.
   */
  public void paint(Graphics g){
    if(MuiAWT.isDisplayFrozen())
      return;
    for(int ii = 0; ii < text.length; ii++)
      g.drawString(text[ii], xpad + 0*dx , ypad + ii*dy);
  }



}
