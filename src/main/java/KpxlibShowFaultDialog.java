/*
 * Builds and shows a fault report window. The constructor fills a one-column panel from the fault
 * record, device info and library object, packs the dialog, centres it using the panel's size and
 * shows it. The static builder lists the library id, a heading with the board name, each non-empty
 * message line with the number after "Install=" or "Select=" rewritten, the unit map when it is
 * nonzero, and manual pointers when the level is 8.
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

class KpxlibShowFaultDialog extends Dialog
{
    public KpxlibShowFaultDialog(Frame parent, String lab, 
				  Kpxdevfault kpxdevfault, 
				  Kpxdevinfo kpxdevinfo, Kpxlib kpxlib, boolean modal)
    {
	super(parent,lab,modal);

	setLayout(new BorderLayout());
	Panel panel = KpxlibShowFaultDialog.buildFaultPanel(kpxdevfault,kpxdevinfo,kpxlib);
	add("Center",panel);

	// Packing first gives the panel its laid-out size, which the centring below reads.
	pack();
	Dimension ds = panel.size();

	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((d.width-ds.width)/2,(d.height-ds.height)/2);
	// For a modal dialog this call returns only once the window is disposed.
	setVisible(true);
    }

    public boolean handleEvent(Event event) 
    {
	switch (event.id) {
	  case Event.WINDOW_DESTROY:

		dispose();
		return(true); // So the parent does not see this event

	  default:

		return(super.handleEvent(event));
	}
    }

    public static Panel buildFaultPanel(Kpxdevfault kpxdevfault, Kpxdevinfo kpxdevinfo, Kpxlib kpxlib)
    {
	// Zero rows with one column lets the grid grow by one row per label, and the empty labels act
	// as blank spacer rows.
	Panel panel = new Panel(new GridLayout(0,1));

	panel.add(new Label(""));

	panel.add(new Label("  "+kpxdevinfo.libraryid+"  "));
	panel.add(new Label(""));

	panel.add(new Label("  "+kpxlib.getBoardName()+" Configuration Error or Fault"+"  "));
	panel.add(new Label(""));

	for (int ii=0; ii<kpxdevfault.formattedmesg.length; ii++)
	{
	    if (kpxdevfault.formattedmesg[ii].length() > 0) {

		String str = kpxdevfault.formattedmesg[ii];
		// Replace the number after Install= and Select= by its list of set bits
		for (int pass=0; pass<2; ++pass) {
		    String matchstr = (pass==0) ? "Install=" : "Select=";
		    if (str.indexOf(matchstr) >= 0) {
			int ii2 = str.indexOf(matchstr) + matchstr.length(), ii3;
			boolean isHex = false;
			// Scans digits and x or X, and isHex is set only when an x is seen. So "0x13" is
			// decoded to 19, while "12" is read in base 16 as 18.
			for (ii3 = ii2;
			     ii3<str.length() && (Character.isDigit(str.charAt(ii3))||
						  (str.charAt(ii3)=='x' || str.charAt(ii3)=='X') && 
						  (isHex=true)); ++ii3);
			// An empty run, or a run that Integer rejects such as "1x2", leaves the line
			// unchanged.
			if (ii3 > ii2) { 
			    try {
				int val;
				if (isHex==true) val = Integer.decode(str.substring(ii2,ii3)).intValue();
				else val = Integer.parseInt(str.substring(ii2,ii3),16);
				str = str.substring(0,ii2) + IntX.bitsToString(val,0,",") + str.substring(ii3);
			    } catch (NumberFormatException e) {}
			}
		    }
		}

		panel.add(new Label("  "+str+"  "));
	    }
	}

	if (kpxdevfault.unitmap != 0) {
	    String bitstring = IntX.bitsToString(kpxdevfault.unitmap,0,", ");
	    panel.add(new Label("  (Unit "+bitstring+")"+"  "));
	}

	panel.add(new Label(""));

	if (kpxdevfault.level == 8) {
	    panel.add(new Label("  Check Configuration!  "));
	    panel.add(new Label("  See `Installation' and `In Case of Trouble'  "));
	    panel.add(new Label("  in the "+kpxlib.getBoardName()+" User's Manual."+"  "));
	}

	panel.add(new Label(""));

	return panel;
    }
}
