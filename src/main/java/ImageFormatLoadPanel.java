/**
 * Swing-style options panel for the load-side settings of an ImageFormatParms: a choice for how
 * the image's date and time stamp is set, an I/O buffer size, and a switch to use the default
 * buffer size. The inputs start from copies of the parms fields, since RefIntVar is built from int
 * values. On every input event, muiAction copies the values back into parms through getMuiInput
 * and then reruns setMuiDisable, so the buffer-size field is enabled only while the default switch
 * is off. Callers get their result through getImageFormatParms as a clone.
 */
class ImageFormatLoadPanel extends MuiPanel implements MuiInputee
{
    protected ImageFormatParms parms;
    protected MuiDoxInput dox_setDate;
    protected MuiNumInput ni_bufiosize;
    protected MuiOnInput on_bufiodefault;

    /**
     * Only stores parms and creates no inputs. Calls to setMuiDisable or getMuiInput need the
     * other constructor.
     */
    public ImageFormatLoadPanel(ImageFormatParms parms)
    {
        this.parms = parms;
    }
    
    public ImageFormatLoadPanel(ImageFormatParms parms, final String thetag, final String tag)
    {
        super();

        this.parms = parms;
        MoiFrases frases = new MoiFrases(getClass());

        dox_setDate = new MuiDoxInput(this, new RefIntVar(parms.setDate), -1, true, 0);
        dox_setDate.addHead(frases, "Image's Date&Time Stamp:", 0, true);
        dox_setDate.addItem(frases, "Set from File's Date&Time", thetag + "Image's Date&Time Stamp: Set from File's Date&Time", 102, true);
        // Hook for subclasses to add date choices between the first and last items; this class
        // adds none. It has to run before fixVar.
        buildSetDateItems(parms, frases, thetag);
        dox_setDate.addItem(frases, "Don't Set", thetag + "Image's Date&Time Stamp: Don't Set", 48, true);
        dox_setDate.fixVar();

        // The buffer size is limited to 256 through 67108864.
        ni_bufiosize = new MuiNumInput(this, frases,
                                       "", "I/O Buffer Size",
                                       thetag + "I/O Buffer Size",
                                       new RefIntVar(parms.bufiosize),
                                       new MoiConstraintLongBit(256L, 67108864L),
                                       new MoiStrLongBytes(2, 15, 1, 1), new MoiIncDecLongBit(1L),
                                       MuiStyle.intWidth, true,
                                       4259840);
        on_bufiodefault = new MuiOnInput(this, new RefIntVar(parms.bufiodefault), -1, 1, frases,
                                         "I/O Buffer Size: Default",
                                         thetag + "Default I/O Buffer Size",
                                         true, true, 48);
    }

    protected void buildSetDateItems(ImageFormatParms parms, MoiFrases frases, final String thetag)
    {
    }

    protected void setMuiDisable()
    {
        dox_setDate.setActive(true, 0);
        on_bufiodefault.setActive(true, 0);
        ni_bufiosize.setActive(parms.bufiodefault == 0, 0);
    }

    protected void getMuiInput()
    {
        // Copies the current input values back into the shared parms object. This is needed
        // because the RefIntVar objects hold their own ints, not the parms fields.
        parms.setDate = dox_setDate.getTheVar().get();
        parms.bufiodefault = on_bufiodefault.getTheVar().get();
        parms.bufiosize = ((RefInt)ni_bufiosize.getTheVar()).get();
    }

    public void muiAction(Object source, Object event, Object obj)
    {
        if (source instanceof MuiInput)
        {
            // The values are read before the enabling is refreshed, so setMuiDisable sees the new
            // bufiodefault.
            getMuiInput();
            setMuiDisable();
        }
    }

    public ImageFormatParms getImageFormatParms()
    {
        // Returns a clone, so later edits through this panel do not change a result already handed
        // out.
        return (ImageFormatParms)parms.clone();
    }
}
