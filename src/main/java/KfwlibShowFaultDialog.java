/*
 * Builds and shows a one-column AWT dialog that describes a device fault. The constructor adds the
 * panel from buildFaultPanel, packs it, centres it on screen and makes it visible, and handleEvent
 * disposes the dialog when its window is closed. buildFaultPanel also gets the library id through
 * KfwlibPeer.liblibid for the header line.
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

//
// KfwlibShowFaultDialog object is a special dialog used by
// the KfwlibPeer.ShowFault method.
//

class KfwlibShowFaultDialog extends Dialog {

    public KfwlibShowFaultDialog(Frame parent, String title,
				 Kpxdevfault fault, boolean modal)
    {
	super(parent, title, modal);
	setLayout(new BorderLayout());
	Panel panel = buildFaultPanel(fault);
	add("Center", panel);
	pack();
	Dimension psz = panel.size();
	Dimension ssz = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres by the panel's packed size; for example, a 400x300 panel on a 1920x1080 screen is
	// placed at (760, 390).
	setLocation((ssz.width  - psz.width ) / 2,
		    (ssz.height - psz.height) / 2);
	setVisible(true);

    }

    public boolean handleEvent(Event event)
    {
	switch (event.id) {
	    // Uses the old AWT 1.0 event model: a window close disposes the dialog, and all other
	    // events go to the default handling.
	    case Event.WINDOW_DESTROY:
		dispose();
		return true;
	    default:
		return super.handleEvent(event);
	}
    }

    public static Panel buildFaultPanel(Kpxdevfault fault)
    {
	// Zero rows with one column makes the grid add one row for each label.
	Panel panel = new Panel(new GridLayout(0, 1));

	Kpxdevinfo devinfo = new Kpxdevinfo();
	try {
	    KfwlibPeer.liblibid(devinfo);
	} catch (JpxerrnoException e) {
	}
	// Blank labels serve as vertical spacers between groups of lines.
	panel.add(new Label(""));
	panel.add(new Label("  " + devinfo.libraryid + "  "));
	panel.add(new Label(""));
	panel.add(new Label("  1394 Video Configuration Error or Fault"
			    + "  "));
	panel.add(new Label(""));
	// Skips empty message lines, so only filled entries of formattedmesg are shown.
	for (int i = 0; i < fault.formattedmesg.length; i++)
	    if (fault.formattedmesg[i].length() > 0)
		panel.add(new Label("  " + fault.formattedmesg[i] + "  "));
	if (fault.unitmap != 0) {
	    String units = IntX.bitsToString(fault.unitmap, 0, ", ");
	    panel.add(new Label("  " +
				"(Unit " + units + ")" +
				"  "));
	}
	panel.add(new Label(""));
	// Only a fault at level 8 adds the three lines that point the operator to configuration help.
	if (fault.level == 8) {
	    panel.add(new Label("  " + "Check Configuration!" + "  "));
	    panel.add(new Label("  " + "See `Installation' and `In Case of Trouble'" + "  "));
	    panel.add(new Label("  " + "in the " + "?????" + " User's Manual." + "  "));
	}
	panel.add(new Label(""));

	return panel;
    }

}
