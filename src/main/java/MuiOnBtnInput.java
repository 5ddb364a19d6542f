/*
 * A check-box style input drawn as a raised or sunken button, with an optional label placed beside
 * the field. setlayout1 measures the field, label and column width once. setlayout2 then centres
 * them in the actual size, and layout applies those bounds. Mouse listeners on the component and
 * its label track the pressed look, which paint draws as a bevel. A left-button release that
 * follows a press toggles the check state and forwards a synthesized item event to
 * itemStateChanged.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Multimedia user interface
<BR>representation of num, text, logical with justified text and optional label 
 * <BR> Standard input field, with button border style and behaviour.
 * <BR> The user can trigger inputs only if this field is active.
*/
class MuiOnBtnInput extends MuiOnInput  {
                            
/** option flag: the width given by columns is only a minimum width
*/
public static final int COLISMINWIDTH=0x20000;

/** whether the button is currently shown as pressed.
*/
protected boolean pressed=false;

/** number of visible columns of actual input field
*/
protected int columns;

/** create an input field with label label and columns columns.
*/
public MuiOnBtnInput(MuiInputee inputee, RefInt lri, int bitmask, int testval, MoiFrase frases, String label, int columns,
				boolean sense, boolean active, int options) {
	this(inputee, lri, bitmask, testval, frases, label, null, columns, sense, active, options);
}

/** create an input field with label label.
*/
public MuiOnBtnInput(MuiInputee inputee, RefInt lri, int bitmask, int testval, MoiFrase frases, String label,
				boolean sense, boolean active, int options) {
	this(inputee, lri, bitmask, testval, frases, label, null, sense, active, options);
}
/** create an input field with label label and label expression labelexp.
*/
public MuiOnBtnInput(MuiInputee inputee, RefInt lri, int bitmask, int testval, MoiFrase frases, String label, String labelexp,
				boolean sense, boolean active, int options) {
	this(inputee, lri, bitmask, testval, frases, label, labelexp, 0, sense, active, options);
}
/** create an input field with label label and provided number of columns and label expression.
*/
public MuiOnBtnInput(MuiInputee inputee, RefInt lri, int bitmask, int testval, MoiFrase frases, String label, String labelexp, int columns,
				boolean sense, boolean active, int options) {
	this(inputee, lri, bitmask, testval, frases, label, null, labelexp, columns, sense, active, options);
}

/** create an input field with label label, secondary label text, provided number of columns and label expression.
*/
public MuiOnBtnInput(MuiInputee inputee, RefInt lri, int bitmask, int testval, MoiFrase frases, String label, String sublabel, String labelexp, int columns, boolean sense, boolean active, int options) {
	super(inputee, lri, bitmask, testval, frases, label, sublabel, labelexp, sense, active, options);
	// columns is stored before any layout runs, because setlayout1 reads it lazily from layout or
	// getMinimumSize.
	this.columns=columns;
	if (!MuiStyle.accessibleDefaultFonts) {
		setFont(MuiStyle.btnFont());
		if ((options&0x40)!=0)
			setFont(MuiStyle.smallBtnFont());
	}
	// The same listener is added to the label as well, so pressing on the label text acts like
	// pressing the field.
	addMouseListener(new AdaptML());
	if (lab!=null) {
		if (lab instanceof MuiLabel) ((MuiLabel)lab).addMouseListener(new AdaptML());
		if (lab instanceof MuiLabelN) ((MuiLabelN)lab).addMouseListener(new AdaptML());
	}
}

/** button width
*/
protected int btnwidth=0;
/** button left space
*/
protected int btnpadleft=0;

/** prepare basic layout 
*/
protected void setlayout1() {
    synchronized (getTreeLock()) {
        // A layout setting of 0 or 32 is turned into 16, so afterwards options&0x30 is either 16
        // (input left of label) or 48.
        if ((options&0x30)==0) options=(options&~0x30)|0x10;
        if ((options&0x30)==32) options=(options&~0x30)|0x10;
        // Option bit 8 reserves room for buttons; setlayout2 and paint subtract this width and pad
        // from the usable area.
        if ((options&8)!=0) {
			btnwidth=MuiStyle.getButtonsWidth();
			btnpadleft=MuiStyle.getButtonsLeftPad();
        }
        FontMetrics fm=getFontMetrics(getFont());
        labelwidth=(label!=null?fm.stringWidth(label):0);
        labelheight=fm.getHeight();
		// The space character's width separates label and field, but it drops to zero when a label
		// component supplies its own preferred size.
		int spw=(label!=null?fm.charWidth(' '):0);
        if (lab!=null) {
			if (lab instanceof MuiLabel) {
				Dimension d=((MuiLabel)lab).getPreferredSize();
				labelwidth=d.width;
				labelheight=d.height;
				spw=0;
			}
			if (lab instanceof MuiLabelN) {
				Dimension d=((MuiLabelN)lab).getPreferredSize();
				labelwidth=d.width;
				labelheight=d.height;
				spw=0;
			}
        }
        Dimension fd=chk.getPreferredSize();
        fm=getFontMetrics(chk.getFont());
        fieldwidth=fd.width;
        fieldheight=fd.height;
        // The 6 extra pixels leave room for the two-pixel bevel on each side plus a margin.
        dimheight=fieldheight+6;
        dimwidth=fieldwidth+labelwidth+(spw*2)+6;
        {
			// With columns set, the width comes from the input font's field width plus the
			// reserved button area. Under COLISMINWIDTH it is only a floor on the measured width;
			// otherwise it replaces it.
			if (columns!=0) {
				int w=MuiStyle.getFieldWidth(columns, getFontMetrics(MuiStyle.inputFont()))+btnwidth+btnpadleft;
				if ((options&0x8000)!=0) 
					w+=MuiStyle.getButtonsWidth()+MuiStyle.getButtonsLeftPad();
				if ((options&COLISMINWIDTH)!=0) {
					dimwidth=Math.max(dimwidth, w);
				} else 
					dimwidth=w;
			}
		}
		// The height is raised to the style's field height only when the standard button font is
		// in use, not the small or accessible font.
		if (MuiStyle.btnFont().equals(getFont())) {
			int th=MuiStyle.getFieldHeight(columns,getFontMetrics(getFont()));
			dimheight=Math.max(dimheight, Math.max(th, fieldheight+4-4));
        }
    }
}

/** set layout with given width and height
*/
protected void setlayout2(int w, int h) {
    synchronized (getTreeLock()) {
        FontMetrics fm=getFontMetrics(getFont());
		// regular layout
		int spw=(label!=null?fm.charWidth(' '):0);
		// common part of two align layouts
		int adjx=Math.max(0,w-fieldwidth-labelwidth-spw-btnwidth-btnpadleft);
		// Example: w=100, fieldwidth=20, labelwidth=50, spw=4 and no buttons gives adjx=26. With
		// the input on the left, fieldx=13 and labelx=13+20+4=37.
		if ((options&0x30)==16) {
			// input at left
			fieldx=adjx/2;
			labelx=(adjx/2)+fieldwidth+spw;
		} else {
			// label at left
			labelx=adjx/2;
			fieldx=(adjx/2)+labelwidth+spw;
		}
		fieldy=Math.max(0,(h-fieldheight)/2);
		// For a drawn label, labely is a text baseline, lifted by the descent. A label component
		// instead gets a top edge, set below.
		labely=h-1-fm.getMaxDescent()-Math.max(0,(h-labelheight)/2);
		if (lab!=null) {
			labely=h-labelheight-Math.max(0,(h-labelheight)/2);
			if (lab instanceof MuiLabel) ((MuiLabel)lab).setAlignment(Label.CENTER);
			if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setAlignment(Label.CENTER);
		}
    }
}

@Override
public void layout() {
	// fieldheight stays zero until setlayout1 has run, so measuring happens on the first layout or
	// size request only.
	if (fieldheight==0) setlayout1();
	setlayout2(getWidth(), getHeight());
	chk.setBounds(fieldx, fieldy, fieldwidth, fieldheight);
	if (lab!=null) {
		if (lab instanceof MuiLabel) ((MuiLabel)lab).setBounds(labelx, labely, labelwidth, labelheight);
		if (lab instanceof MuiLabelN) ((MuiLabelN)lab).setBounds(labelx, labely, labelwidth, labelheight);
	}
}

@Override
public Dimension getMinimumSize() {
	if (fieldheight==0) setlayout1();
	// The same size is returned for minimum and preferred, so the layout manager cannot shrink the
	// field below its measured size.
	return new Dimension(dimwidth, dimheight);
}
@Override
public Dimension getPreferredSize() {
	return getMinimumSize();
}

@Override
public Graphics getGraphics() {
	// Callers get null while the display is frozen and must skip drawing in that case.
	if (MuiAWT.isDisplayFrozen())
		return null;
	else
		return super.getGraphics();
}

@Override
public void paint(Graphics g) {
	super.paint(g);
    Dimension d=getSize();
	int width=d.width, height=d.height;
	// The bevel excludes the reserved button area, so it frames only the field and label.
	if ((options&8)!=0) {
		width=Math.max(0,width-btnwidth-btnpadleft);
	}
	Color oc=g.getColor();
	Color c1=getParent().getBackground().brighter().brighter();
	Color c2=c1.darker();
	Color c3=getParent().getBackground().darker().darker().darker();
	Color c4=getParent().getBackground().darker().darker();
	// Pressing swaps the light and dark colour pairs, so the same lines draw a sunken button
	// instead of a raised one.
	if (pressed) {
		Color cs=c1;
		c1=c3;
		c3=cs;
		cs=c2;
		c2=c4;
		c4=cs;
	}
	g.setColor(c1);
	g.drawLine(0,0,width-0-1,0);
	g.drawLine(0,0,0,height-0-1);
	g.setColor(c2);
	g.drawLine(1,1,width-0-1,1);
	g.drawLine(1,1,1,height-0-1);
	g.setColor(c4);
	g.drawLine(width-0-2,height-0-2,width-0-2,1);
	g.drawLine(width-0-2,height-0-2,1,height-0-2);
	g.setColor(c3);
	g.drawLine(width-0-1,height-0-1,width-0-1,0);
	g.drawLine(width-0-1,height-0-1,0,height-0-1);
	g.setColor(oc);
}

@Override
public void focusGained(FocusEvent e) {
	super.focusGained(e);
}
@Override
public void focusLost(FocusEvent e) {
	// The pressed look is cleared on focus loss so the button cannot stay sunken after focus moves
	// away.
	pressed=false;
	repaint();
	super.focusLost(e);
}

	class AdaptML implements MouseListener {
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {
			pressed=false;
			repaint();
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			// A click with the left button moves focus to the check box even when inactive, since
			// only mousePressed tests active.
			if ((e.getModifiers()&InputEvent.BUTTON1_MASK)==0) return;
			chk.requestFocus();
			pressed=false;
			repaint();
		}
		@Override
		public void mousePressed(MouseEvent e) {
			if (!active) return;
			if ((e.getModifiers()&InputEvent.BUTTON1_MASK)==0) return;
			chk.requestFocus();
			pressed=true;
			repaint();
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			if ((e.getModifiers()&InputEvent.BUTTON1_MASK)==0) return;
			boolean opressed=pressed;
			pressed=false;
			repaint();
			// The toggle happens only if the press began on this target and the field is active. A
			// release after leaving the component finds pressed already cleared by mouseExited.
			if (opressed&&active) {
				// While active this always tests appear1; when it equals 5, the toggle is refused
				// with a beep.
				if ((!active?appear0:appear1)==5) {
					MuiStyle.beepOnInputReject();
					return;
				}
				boolean src=chk.getState();
				chk.setState(!src);
				// The state is flipped first, then itemStateChanged receives an event whose
				// DESELECTED or SELECTED flag matches the new state.
				itemStateChanged(new ItemEvent(chk, 0, null, (src?ItemEvent.DESELECTED:ItemEvent.SELECTED)));
			}
		}
	}
@Override
public void mouseEntered(MouseEvent e) {
	super.mouseEntered(e);
}
@Override
public void mouseExited(MouseEvent e) {
	super.mouseExited(e);
	pressed=false;
	repaint();
}
@Override
public void mouseClicked(MouseEvent e) {
	super.mouseClicked(e);
	pressed=false;
	repaint();
}
@Override
public void mousePressed(MouseEvent e) {
	super.mousePressed(e);
	if (!active) return;
	if ((e.getModifiers()&InputEvent.BUTTON1_MASK)==0) return;
	pressed=true;
	repaint();
}
@Override
public void mouseReleased(MouseEvent e) {
	super.mouseReleased(e);
	// This override only restores the raised look; the toggle itself is done by the AdaptML
	// listener attached in the constructor.
	if ((e.getModifiers()&InputEvent.BUTTON1_MASK)==0) return;
	boolean opressed=pressed;
	pressed=false;
	repaint();
}
}
