/*
 * Shows a fixed-font text panel describing connector pins, TTL levels and switch settings, sized
 * to fit the text. The constructor measures the font, then sizes the canvas from whichever text
 * block text() picks by model, submodel and options. For model 19 or an "isSV5S" option, text()
 * rewrites lines of this instance's general array in place before returning it, and that already
 * happens during sizing.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * General description panel for Pixci SV2, 3, and 4 basic configurations.
 */

class PIXCISV234Description extends MuiCanvas {

  int dx, dy;
  int xpad=10, ypad=10;
  int model;
  int submodel;
  String options;
  
  public PIXCISV234Description(int model, int submodel)
  {
    this(model, submodel, null);
  }

  public PIXCISV234Description(int model, int submodel, String options)
  {
    // save stuff...
    this.model = model;
    this.submodel = submodel;
    this.options = options;
    
    // get font size...
    FontMetrics fontmetrics = getFontMetrics(MuiStyle.fixedFont());
    dy = fontmetrics.getHeight();
    // The width of "0" is used for every character, which holds for a fixed-width font.
    dx = fontmetrics.stringWidth("0");
    
    // set style...
    setFont(MuiStyle.fixedFont());

    // set size...
    setSize(StringX.maxLength(text())*dx+xpad*2, text().length*dy+ypad*2);
  }

  public void paint(Graphics graphics)
  {
    // Skips drawing while the display is frozen; each line's baseline is ypad plus its index times
    // dy.
    if(MuiAWT.isDisplayFrozen()) return;

    // display text...
    for(int y = 0; y < text().length; y++)
      graphics.drawString(text()[y], xpad+0*dx, ypad+y*dy);
  }
  
  private String[] text()
  {
    if(model==10 && submodel==66) return textsv5b;
    if(model==10 && submodel==76) return textsv5l;
    if(model==19) textsv2345[textsv2345.length-1] = "TTL signals are 3.3V.";
    // Index length-5 is 12, the "1000 ... 15 (TTL)" output row, which becomes the O/E Field entry.
    if(model==10 && options!=null && options.indexOf("isSV5S")>=0) textsv2345[textsv2345.length-5] = "  O/E Field  15 (TTL)";
    return textsv2345;
  }

  String[] textsv5b =
  {
    "Rev 2 & later: Setting switch SW1 to",
    "'LOOP' enables both BNC connectors;",
    "either can be used for video input,",
    "the other used for loop-thru output.",
    "Setting switch SW1 to 'NO LOOP' disables",
    "the upper BNC connector, reducing signal",
    "reflections.",
    "Setting switch SW2 to 'OPEN' versus '75ohm'",
    "disables or enables the 75\u03A9",
    "video termination."
  };
  
  String[] textsv5l =
  {
    "G.P. Output (TTL) is the",
    "MMCX connector nearest to",
    "the mini-BNC connectors.",
    "G.P. Input (TTL) is the",
    "MMCX connector farthest",
    "from the mini-BNC",
    "connectors.  The MMCX ",
    "connectors are optional.",
    "TTL signals are 5V."
  };
  
  /**
   * An instance field, so the in-place edits in text() affect only this panel.
   */
  String[] textsv2345 =
  {
    "G.P. Input   DB15 Pin",
    "----------   --------",
    "  0001        1 (TTL)",
    "  0010        3 (TTL)",
    "  0100        5 (TTL)",
    "  1000        7 (TTL)",
    "",
    "G.P. Output  DB15 Pin",
    "-----------  --------",
    "  0001        9 (TTL)",
    "  0010       11 (TTL)",
    "  0100       13 (TTL)",
    "  1000       15 (TTL)",
    "",
    "Remaining DB15 pins ",
    "are GND.",
    "TTL signals are 5V."
  };

}
