/*
 * A viewer window for an XLR sequence image. It removes the "Close & Dispose of Image" entry from
 * its File menu, passes events from menus, dialogs, frames and inputs to ImageViewer1, and answers
 * "Vis-a-Vis" with a message dialog that describes the window.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

class XCImageXLRSeqViewer
	extends ImageViewer1
	implements MuiInputee
{

	ImageObj imageobj;

	public XCImageXLRSeqViewer(MuiFrame frame,

			ImageObj imageobj,

			String name, MuiParms ivsize, String helptag)
	{
		super(frame,

		imageobj,

		new Frase(name),

		name, ivsize, helptag);
		this.imageobj = imageobj;

		MuiMenuBar.fix();
		MenuBar menubar = getMenuBar();

		// The item is removed only when both the File menu and the item are found; otherwise the
		// menu bar is left as built.
		Menu filemenu = MuiMenu.getLabeledMenu(menubar, "File");
		if (filemenu != null)
		{
			MenuItem mi = MuiMenu.getLabeledMenuItem(
				menubar,
				"Close & Dispose of Image");
			if (mi != null)
				filemenu.remove(mi);
		}

		show();
	}

	public synchronized void muiAction(Object src, Object arg0, Object extra)
	{
		// Events from any other source are not passed to the superclass, though the Vis-a-Vis
		// check below still looks at them.
		if (src instanceof MuiInput
			|| src instanceof CheckboxMenuItem
			|| src instanceof MenuItem
			|| src instanceof MuiDialog
			|| src instanceof MuiFrame
			|| src instanceof ImageAOIPickDialog
			|| src instanceof MuiMenu)
		{
			super.muiAction(src, arg0, extra);
		}

		if ((src instanceof MuiMenu || src instanceof MenuItem)
			&& arg0 instanceof String
			&& ((String) arg0).equals("Vis-a-Vis"))
		{
			MoiFrases frases = new MoiFrases(getClass());

			// The text is wrapped in the large label font to half the screen width.
			Frase[] mesg = Frase.roff(MuiStyle.largeLabelFont(),
					MuiAWT.screenSize.width / 2, Frase.format(frases
					.ftext("This window provides a view into a Video to StreamStor file.")));
			new MuiMesgDialog(this,
					new Frase(
							imageobj.getName()
							+ MuiFrame.xTcs()
							+ MuiDialog.xMesgVisAVis),
					imageobj.getName() + MuiFrame.eTcs()
					+ MuiDialog.eMesgVisAVis, mesg,
					MuiStyle.largeLabelFont());
		}

	}

}
