/*
 * A dialog that edits the shared keeper parameters: a file name pattern and a current index kept
 * within the pattern's start–end range. Any input change copies both into keeper, updates the
 * index range, and passes keeper to the notifee. getNextName returns the name for the current
 * index and then advances it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class ROSFIDSFileParmsDialog extends MuiDialog implements MuiInputee
{
    protected MuiInputee notifee;
    protected ImageObj imageobj;
    protected ImageVorker imagevorker;
    protected MuiFilesInput fi_filenames;
    protected MuiNumInput ni_fileindex;
    protected ROSFIDSFileParms parms;

    public ROSFIDSFileParmsDialog (MuiInputee notifee, MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker, int recalculateButtons)
	{
	super(frame, "ROS FIDS: File Setup", false, recalculateButtons);

	this.notifee = notifee;
	this.imageobj = imageobj;
	this.imagevorker = imagevorker;
	// This is keeper itself, not a copy, so edits here reach every user of keeper.
	this.parms = ROSFIDSFileParms.keeper;

	fi_filenames = new MuiFilesInput(this, getFrame(), parms.files, null, "File Name Pattern", null, null, "Image Save", true, 0, 1, ".tif");
	ni_fileindex = new MuiNumInput(this, null, "Current File Index", null, new RefIntVar(parms.fileindex), new MoiConstraintLong(parms.files.getStart(), parms.files.getEnd()), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259840);

	MuiPanel p = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p, 0, -1, 1, 3, GridBagConstraints.WEST, ni_fileindex);
	AwtX.gridBagAdd(p, 0, -1, 1, 3, GridBagConstraints.WEST, new Label(""));
	AwtX.gridBagAdd(p, 0, -1, 1, 3, GridBagConstraints.WEST, fi_filenames);

	swingSetLayout(new BorderLayout());
	swingAdd("Center", p);
	pack();
	if (recalculateButtons == 100)
	    {
	    setDefaultLocation();
	    setVisible(true);
	    }
	}

    public void dispose()
	{
	super.dispose();
	}

    void getMuiInput()
	{
	parms.fileindex = ((RefInt)ni_fileindex.getTheVar()).get();
	// Cloned so that later edits in the widget do not change parms.
	parms.files = (MoiFiles)fi_filenames.getTheVar().clone();
	ni_fileindex.setConstraints(new MoiConstraintLong(parms.files.getStart(), parms.files.getEnd()));
	}

    public void muiAction(Object source, Object newValue, Object cbi)
	{
	getMuiInput();
	if (notifee != null)
	    notifee.muiAction(this, parms, null);
	}

    public String getNextName()
	{
	// The name's position is the index minus start: with start 5 and index 7 it takes offset 2;
	// the index is then increased and shown, with no check against end.
	String s = parms.files.getName(parms.fileindex - parms.files.getStart());
	ni_fileindex.setVar(new RefIntVar(++parms.fileindex));
	return s;
	}
}
