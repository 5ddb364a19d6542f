/*
 * A text label that takes its font and colour from MuiStyle unless accessible defaults are on, and
 * that can show active or inactive colours and a dotted underline. The MoiFrase constructors look
 * the text up through xyz with "label", or use the name itself when no MoiFrase is given.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;

class MuiLabel extends Label {
    private boolean active = true;
    private int appear0 = 0, appear1 = 0;
    private boolean underline = false;
    private boolean underlining = false;

    public MuiLabel(String s, Font fnt, Color color, int alignment) {
	super(s, alignment);
	if (!MuiStyle.accessibleDefaultFonts) setFont(fnt);
	if (!MuiStyle.accessibleDefaultColors) setForeground(color);
    }
    public MuiLabel(String s) {
	this(s, MuiStyle.labelFont(), MuiStyle.foreColor, Label.LEFT);
    }
    public MuiLabel(String s, Font fnt) {
	this(s, fnt, MuiStyle.foreColor, Label.LEFT);
    }
    public MuiLabel(String s, Font fnt, Color color) {
	this(s, fnt, color, Label.LEFT);
    }
    public MuiLabel(Frase f, Font fnt, Color color) {
	this(f.string(), fnt, color, Label.LEFT);
    }
    public MuiLabel(String s, Font fnt, int alignment) {
	this(s, fnt, MuiStyle.foreColor, alignment);
    }
    public MuiLabel(Frase f, Font fnt) {
	this(f.string(), fnt, MuiStyle.foreColor, Label.LEFT);
    }
    public MuiLabel(MoiFrase labels, String n) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     MuiStyle.labelFont(), MuiStyle.foreColor, Label.LEFT);
    }
    public MuiLabel(MoiFrase labels, String n, int alignment) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     MuiStyle.labelFont(), MuiStyle.foreColor, alignment);
    }
    public MuiLabel(MoiFrase labels, String n, Font fnt) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     fnt, MuiStyle.foreColor, Label.LEFT);
    }
    public MuiLabel(MoiFrase labels, String n, Font fnt, Color color) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     fnt, color, Label.LEFT);
    }
    public MuiLabel(MoiFrase labels, String n, Font fnt, Color color, int alignment) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     fnt, color, alignment);
    }
    public MuiLabel(MoiFrase labels, String n, Font fnt, int alignment) {
	this((labels==null ? n : labels.xyz(n,"label")),
	     fnt, MuiStyle.foreColor, alignment);
    }
    public void setActive(boolean active, int defapp) {
	setActive(active, defapp, defapp);
    }
    public void setActive(boolean active, int defapp, int app) {
	// The label is recoloured only when its active flag or either appearance value changes. The
	// colour is chosen with app when active and defapp when inactive.
	if (this.active != active || appear0!=defapp || appear1!=app) {
	    appear0 = defapp;
	    appear1 = app;
	    this.active = active;
	    if (!MuiStyle.accessibleDefaultColors)
		setForeground(MuiStyle.labelColor(active, (active ? appear1 : appear0)));
	}
    }
    
    public void setUnderline(boolean underline) {
	if (this.underline == underline)  return;
	this.underline = underline;
	// underlining turns on at the first underline request and is never cleared. After that,
	// removing the underline repaints the dots in the background colour instead of skipping them.
	if (underline)  underlining = true;
	repaint();
    }
    
    public Graphics getGraphics() {
	// While the display is frozen, callers get null instead of a Graphics.
	if (MuiAWT.isDisplayFrozen())  return null;
	else    return super.getGraphics();
    }
    public void paint(Graphics g) {
        super.paint(g);
	if (!underlining)  return;
	int width = getWidth(), height = getHeight();
	if (underline)  g.setColor(getForeground());
	else    g.setColor(getBackground());
        // Dots are drawn two pixels above the bottom edge on every second column: a width of 7
        // draws at x = 0, 2, 4 and 6.
        for (int j=0; j<width; j+=2) {
            g.drawLine(j,height-2,j,height-2);
        }
    }
}
