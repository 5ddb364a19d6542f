/*
 * Shows a device fault in an AWT dialog: a panel of text lines built from a Kpxdevfault, centred
 * on the screen, which disposes itself when the window is closed. buildFaultPanel is static, so
 * the same text can be placed in other containers. It adds the library identification, then each
 * non-empty formatted message with its bit-field numbers rewritten as bit lists, then the unit map
 * and, for level 8 only, configuration hints.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;

//*************************************************************************
// <ShowFaultDialog>  Display a fault message.
//*************************************************************************

class KxclibShowFaultDialog extends Dialog {

    public KxclibShowFaultDialog(Frame f, String title, Kpxdevfault fault, boolean modal) {
	super(f, title, modal);

        setLayout(new BorderLayout());

	Panel p = buildFaultPanel(fault);
	add("Center", p);
	pack();
        Dimension psz = p.getSize();
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the panel's size after pack(); for example, a 400x200 panel on a 1920x1080
        // screen lands at (760, 440).
        setLocation((scr.width - psz.width)/2, (scr.height - psz.height)/2);
        // setVisible comes last, so a modal dialog blocks here until it is disposed.
        setVisible(true);
    }

    //*********************************************************************
    // Event handler.
    //    WINDOW_DESTROY -> dispose.
    //    Others passed up to default handler.
    //*********************************************************************

    @Override
    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	  case Event.WINDOW_DESTROY:
	    dispose();
	    return true;
	  default:
	    return super.handleEvent(evt);
	}
    }

    //*********************************************************************
    // Return a panel of reasons and text.
    //*********************************************************************

    public static Panel buildFaultPanel(Kpxdevfault fault) {
	// Zero rows and one column: the grid grows by one row for each label added.
	Panel p = new Panel(new GridLayout(0,1));

	Kpxdevinfo devinfo = new Kpxdevinfo();
	// A failed lookup is ignored, and the label then shows whatever libraryid holds in a fresh
	// Kpxdevinfo.
	try { KxclibPeer.liblibid(devinfo); } catch (JpxerrnoException e) { }
	p.add(new Label(""));
	p.add(new Label("  " + devinfo.libraryid + "  "));
	p.add(new Label(""));
	p.add(new Label("  PIXCI\u00ae Configuration Error or Fault  "));
	p.add(new Label(""));

	for (int i=0; i < fault.formattedmesg.length; i++) {
	    if (fault.formattedmesg[i].length() <= 0) continue;
	    String s = fault.formattedmesg[i];
	    for (int which=0; which < 2; which++) {
		String tag = (which == 0) ? "Install=" : "Select=";
		// Wide xxxx=XXXX bit fields.
		if (s.indexOf("Install=") >= 0 && s.indexOf(tag) >= 0) {
		    int start = s.indexOf(tag) + tag.length();
		    int end = start;
		    boolean hexdata = false;
		    // The number runs over digits and any x or X, and it stops at the first other
		    // character.
		    for (; end < s.length(); end++) {
			if (s.charAt(end) == 'x' || s.charAt(end) == 'X') {
			    hexdata = true;
			} else if (!Character.isDigit(s.charAt(end))) {
			    break;
			}
		    }
		    if (end > start) {
			try {
			    int mask;
			    if (hexdata) {
				// With an x, the text is decoded with its prefix, so "0x12" gives 18; without one,
				// it is read as base 16, so "12" also gives 18.
				mask = Integer.decode(s.substring(start, end)).intValue();
			    } else {
				mask = Integer.parseInt(s.substring(start, end), 16);
			    }
			    // A NumberFormatException, such as for a lone "x", leaves the line as it was.
			    s = s.substring(0, start) + IntX.bitsToString(mask, 0, ",") + s.substring(end);
			} catch (NumberFormatException e) {
			}
		    }
		}
	    }
	    p.add(new Label("  " + s + "  "));
	}

	// A zero unit map adds no unit line.
	if (fault.unitmap != 0) {
	    String s = IntX.bitsToString(fault.unitmap, 0, ", ");
	    p.add(new Label("  " +
		"(Unit " + 
		s + 
		")"+
		"  "));
	}

	p.add(new Label(""));
	// Only level 8 adds the three configuration hint lines.
	if (fault.level == 8) {
	    p.add(new Label("  " +
		"Check Configuration!  " +
		""));
	    p.add(new Label("  " +
		"See `Installation' and `In Case of Trouble'  " +
		""));
	    p.add(new Label("  " +
		"in the PIXCI" + '\u00AE' + " User's Manual.  " +
		""));
	}
	p.add(new Label(""));

	return p;
    }

}
