/*
 * Shows a label that wraps into stacked MuiLabel lines when its text is too wide for a field of
 * fldchars characters or contains a newline. The width limit comes from MuiStyle.getFieldWidth
 * with lfnt, while the text itself is measured in fnt. The lines sit in a GridBagLayout. Activity,
 * underline, alignment and mouse listeners are forwarded to every line, so listeners hear events
 * from the lines rather than from this container.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MuiLabelN extends Container {
    private boolean active = true;
    private int appear0 = 0, appear1 = 0;
    private boolean underline = false;
    private boolean underlining = false;
    private MuiLabel[] label;

    public MuiLabelN(Frase s, Font fnt, Color color, int alignment, Font lfnt) {
	this(s, fnt, color, Label.LEFT, alignment, lfnt);
    }
    public MuiLabelN(Frase s, Font fnt, int alignment, Font lfnt) {
	this(s, fnt, MuiStyle.foreColor, Label.LEFT, alignment, lfnt);
    }
    public MuiLabelN(Frase s, Font fnt, Color color, int alignment, int fldchars, Font lfnt) {
	this(s.string(), fnt, color, alignment, fldchars, lfnt);
    }
    public MuiLabelN(String s, Font fnt, Color color, int alignment, int fldchars, Font lfnt) {
	// maxwidth is compared with stringWidth, so it is a pixel width.
	int maxwidth = MuiStyle.getFieldWidth(fldchars, lfnt);
	FontMetrics fmetrics = Toolkit.getDefaultToolkit().getFontMetrics(fnt);
	// The label stays a single line only if its measured width fits and it has no newline.
	// Otherwise StringX.roff splits the text against maxwidth, and each piece becomes its own
	// label with the same font, colour and alignment.
	if (fmetrics.stringWidth(s)<=maxwidth && s.indexOf('\n')<0) {
	    label = new MuiLabel[1];
	    label[0] = new MuiLabel(s, fnt, color, alignment);
	} else {
	    String[] split = StringX.roff(fmetrics, maxwidth, s);
	    label = new MuiLabel[split.length];
	    for (int i=0; i<label.length; ++i)
		label[i] = new MuiLabel(split[i], fnt, color, alignment);
	}
	setLayout(new GridBagLayout());
	// The anchor follows the text alignment: Label.LEFT gives WEST, Label.RIGHT gives EAST, and
	// anything else gives CENTER.
	int gbcall = (alignment==Label.LEFT ? GridBagConstraints.WEST :
		      (alignment==Label.RIGHT ? GridBagConstraints.EAST :
		       GridBagConstraints.CENTER));
	for (int i=0; i<label.length; ++i) {
	    AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1,1,
		0.0,0.0, gbcall,
		label[i], new Insets(0,0,0,0));
	}
    }
    public MuiLabelN(String s, Font fnt, Color color, int alignment, Font lfnt) {
	this(s, fnt, color, Label.LEFT, alignment, lfnt);
    }
    public MuiLabelN(String s, Font fnt, int alignment, Font lfnt) {
	this(s, fnt, MuiStyle.foreColor, Label.LEFT, alignment, lfnt);
    }
    public void setActive(boolean active, int defapp) {
	setActive(active, defapp, defapp);
    }
    public void setActive(boolean active, int defapp, int app) {
	for (int i=0; i<label.length; ++i)
            label[i].setActive(active, defapp, app);
    }
    public void setUnderline(boolean underline) {
	for (int i=0; i<label.length; ++i)
            label[i].setUnderline(underline);
    }
    public void setText(String str)  { }
    public void setAlignment(int alignment) {
	for (int i=0; i<label.length; ++i)
	    label[i].setAlignment(alignment);
    }
    public void addMouseListener(MouseListener l) {
        for (int i=0; i<label.length; ++i)
            label[i].addMouseListener(l);
    }
    public void removeMouseListener(MouseListener l) {
        for (int i=0; i<label.length; ++i)
            label[i].removeMouseListener(l);
    }
    public void addMouseMotionListener(MouseMotionListener l) {
        for (int i=0; i<label.length; ++i)
            label[i].addMouseMotionListener(l);
    }
    public void removeMouseMotionListener(MouseMotionListener l) {
        for (int i=0; i<label.length; ++i)
            label[i].removeMouseMotionListener(l);
    }
    /**
     * Listeners are attached to the child labels, so events report those children as their source.
     * This returns true only when the source is one of them.
     */
    public boolean isMouseEventSource(MouseEvent e) {
	for (int i=0; i<label.length; ++i)
	    if (label[i]==e.getSource())  return true;
	return false;
    }
}
