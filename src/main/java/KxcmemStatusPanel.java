/*
 * Builds a read-only grid of the driver's memory blocks for one unit by ioctl. There is a common
 * pass and a unit pass, each with a title row, a column header row and one row per block. A pass
 * ends when a block reports size zero or every query form fails. Each block is first asked for
 * five 64-bit values, falling back to 32-bit values and to four values when the library raises
 * JpxerrnoException. Nothing is refreshed after construction, and muiAction ignores notifications.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

//*********************************************************************
// Status Panel listing the driver's memory blocks, common and per unit.
//*********************************************************************

class KxcmemStatusPanel extends MuiPanel implements MuiInputee {

    Kpxlib pxlib;
    int unit;

    public KxcmemStatusPanel(Kpxlib pxlib, int unit) {
	MuiPanel sp;
	this.pxlib = pxlib;
	// unit is a bit index; the queries use the map 1 << unit, so unit 2 gives 4.
	this.unit = unit;

	sp = new MuiPanel(new GridBagLayout());
	// Pass 0 reads the common blocks and pass 1 the unit's blocks; the passes differ only in the
	// title and in the ioctl code chosen by i.
	for (int i=0; i < 2; i++) {
	    AwtX.gridBagAdd(sp, 0,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 1,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 2,-1, 1,1, GridBagConstraints.EAST, new Label(
		(i == 0) ? "- - Common - -" : "- - Unit - -" ));
	    AwtX.gridBagAdd(sp, 3,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 4,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 5,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 0,-1, 1,1, GridBagConstraints.EAST, new Label(""));
	    AwtX.gridBagAdd(sp, 1,-1, 1,1, GridBagConstraints.EAST, new Label("physsize"));
	    AwtX.gridBagAdd(sp, 2,-1, 1,1, GridBagConstraints.EAST, new Label("physadrs"));
	    AwtX.gridBagAdd(sp, 3,-1, 1,1, GridBagConstraints.EAST, new Label("busadrs"));
	    AwtX.gridBagAdd(sp, 4,-1, 1,1, GridBagConstraints.EAST, new Label("virtadrs"));
	    AwtX.gridBagAdd(sp, 5,-1, 1,1, GridBagConstraints.EAST, new Label("type"));
	    for (int j=0; j < XCDRVMAX.MAXMEMS; j++) {

		try {

		    long iox[] = new long [5];
		    int iox32[] = new int [5];
		    try {
			try {
			    // Each step falls back only on JpxerrnoException: 5 longs, then 5 ints, then 4
			    // longs, then 4 ints. If all four fail, the outer catch ends this pass.
			    pxlib.ioctl_long(0, (1 << unit), j, (i == 0) ? IntX.CCC(77, 65, 77) : IntX.CCC(77, 69, 77), j, iox, 5,0);
			} catch (JpxerrnoException e) {
			    pxlib.ioctl_int(0, (1 << unit), j, (i == 0) ? IntX.CCC(77, 65, 77) : IntX.CCC(77, 69, 77), j, iox32, 5,0);
			    // Masking with 0xffffffffL keeps the 32-bit values unsigned, so an int of -1
			    // becomes 4294967295 rather than -1.
			    iox[0] = iox32[0] & 0xffffffffl;
			    iox[1] = iox32[1] & 0xffffffffl;
			    iox[2] = iox32[2] & 0xffffffffl;
			    iox[3] = iox32[3] & 0xffffffffl;
			    iox[4] = iox32[4] & 0xffffffffl;
			}
		    } catch (JpxerrnoException e) {
			try {
			    pxlib.ioctl_long(0, (1 << unit), j, (i == 0) ? IntX.CCC(77, 65, 77) : IntX.CCC(77, 69, 77), j, iox, 4,0);
			} catch (JpxerrnoException ee) {
			    pxlib.ioctl_int(0, (1 << unit), j, (i == 0) ? IntX.CCC(77, 65, 77) : IntX.CCC(77, 69, 77), j, iox32, 4,0);
			    iox[0] = iox32[0] & 0xffffffffl;
			    iox[1] = iox32[1] & 0xffffffffl;
			    iox[2] = iox32[2] & 0xffffffffl;
			    iox[3] = iox32[3] & 0xffffffffl;
			}
		    }

		    // A zero size marks the end of the list for this pass.
		    if (iox[0] == 0) break;

		    char type = (char) (iox[3] & 0xffl);
		    // caching is bits 8 to 15 of iox[3]; any nonzero bit there adds " (cached)" to the
		    // virtual address column.
		    char caching = (char) (iox[3] & 0xff00l);

		    AwtX.gridBagAdd(sp, 0,-1, 1,1, GridBagConstraints.EAST, new Label(Integer.toString(j)));
		    AwtX.gridBagAdd(sp, 1,-1, 1,1, GridBagConstraints.EAST, new Label(LongX.toUpperCaseHex(iox[0], 16)));
		    AwtX.gridBagAdd(sp, 2,-1, 1,1, GridBagConstraints.EAST, new Label(LongX.toUpperCaseHex(iox[1], 16)));
		    // The bus address column shows iox[4], which the four-value requests do not ask for.
		    AwtX.gridBagAdd(sp, 3,-1, 1,1, GridBagConstraints.EAST, new Label(LongX.toUpperCaseHex(iox[4], 16)));
		    AwtX.gridBagAdd(sp, 4,-1, 1,1, GridBagConstraints.EAST, new Label(LongX.toUpperCaseHex(iox[2], 16) +
			((caching == 0) ? "" : " (cached)")
			    ));
		    // The type is the low byte of iox[3] shown as a character; zero shows as blank.
		    AwtX.gridBagAdd(sp, 5,-1, 1,1, GridBagConstraints.EAST, new Label((type == 0) ? "" : StringX.fromChar(type)));

		} catch (JpxerrnoException e) {
		    break;
		}
	    }
	}

	swingSetLayout(new BorderLayout());
	swingAdd("Center", sp);
    }

    // MuiInputee Notify

    @Override
    public void muiAction(Object source, Object var, Object exception) {
    }

}
