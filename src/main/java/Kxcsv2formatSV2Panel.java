/*
 * Edits a Kxcsv2format in place through a grid of choice widgets. Two single-choice lists set the
 * format and the oscillator, four groups of items set the control, output format, vertical scaling
 * and ADC bytes, and one switch sets the monochrome underlay. The widgets are filled from the
 * record on construction and in setVar. Each operator action copies every widget value back into
 * the same record and passes that record to the notifee. Only seven fields are written; the Bt829,
 * Bt848 and reserved fields keep what the record held.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//*********************************************************************
// SV2 Capture Format Panel
//*********************************************************************

class Kxcsv2formatSV2Panel extends MuiPanel implements MuiInputee {

    // External resources.

    MuiInputee notifee;

    // Local items.

    MuiDoxInput dox_format;
    MuiDoxInput dox_osc;
    MuiGOnInput gon_control;
    MuiGOnInput gon_oform;
    MuiGOnInput gon_vscale;
    MuiGOnInput gon_adc;
    MuiOnInput on_monounderlay;

    /**
     * This is the caller's record, not a copy: getMuiInput writes into it, and getTheVar and the
     * notifee receive this same object.
     */
    Kxcsv2format vidformat;	    // Video format being edited.

    //*********************************************************************
    // Constructor.
    //*********************************************************************

    public Kxcsv2formatSV2Panel(MuiInputee notifee, Kxcsv2format vidformat) {
	this.notifee = notifee;
	this.vidformat = vidformat;

	MoiFrases frases = new MoiFrases(this.getClass());

	// The format list offers the values 0, 1 and 3; 2 is not listed.
	dox_format = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
	dox_format.addItem(frases, "Format per 'Scan Class'", 
	    0, true);
	dox_format.addItem(frases, "Format RS-170 & NTSC", 
	    1, true);
	dox_format.addItem(frases, "Format CCIR & PAL", 
	    3, true);

	// The oscillator choices carry the values 1 and 2, not 0 and 1.
	dox_osc = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);
	dox_osc.addItem(frases, "Oscillator 0", 
	    1, true);
	dox_osc.addItem(frases, "Oscillator 1", 
	    2, true);

	// Each item pairs a value with a second number shared by the alternatives of one setting: both
	// notch items use 128, and both video input items use 64.
	gon_control = new MuiGOnInput(this, new RefIntVar(0), true, 0);
	gon_control.addItem(frases, 
	    "Luma Notch Filter Enabled", 
	    0, 
	    128, true);
	gon_control.addItem(frases, 
	    "Luma Notch Filter Disabled", 
	    128, 
	    128, true);
	gon_control.addItem(frases, 
	    "Composite Video", 
	    0, 
	    64, true);
	gon_control.addItem(frases, 
	    "Y/C Component Video", "Y/C Component", 
	    64, 
	    64, true);
	gon_control.addItem(frases, 
	    "Luma Decimation Filter", 
	    32, 
	    32, true);

	gon_oform = new MuiGOnInput(this, new RefIntVar(0), true, 0);
	gon_oform.addItem(frases, 
	    "Luma Range: Normal", 
	    0,
	    128, true);
	gon_oform.addItem(frases, 
	    "Luma Range: Full", 
	    128,
	    128, true);
	gon_oform.addItem(frases, 
	    "Output Rounding: 8/8", 
	    0, 
	    96, true);
	// The three rounding items share 96, the sum of 32 and 64, and take the values 0, 32 and 64
	// within it.
	gon_oform.addItem(frases, 
	    "Output Rounding: 6/4", 
	    32, 
	    96, true);
	gon_oform.addItem(frases, 
	    "Output Rounding: 7/5", 
	    64, 
	    96, true);

	gon_vscale = new MuiGOnInput(this, new RefIntVar(0), true, 0);
	gon_vscale.addItem(frases, 
	    "Vertical Scaling Line Store", 
	    128,
	    128, true);
	gon_vscale.addItem(frases, 
	    "Chroma Comb Filter", 
	    64,
	    64, true);
	gon_vscale.addItem(frases, 
	    "Interlaced VS", 
	    32,
	    32, true);

	gon_adc = new MuiGOnInput(this, new RefIntVar(0), true, 0);
	// The four clamp items share 192 (64 plus 128) with the values 0, 64, 128 and 192, and the
	// threshold pair shares 32.
	gon_adc.addItem(frases, 
	    "Back Porch Clamp: 30 (base 16)",
	    0,
	    192, true);
	gon_adc.addItem(frases, 
	    "Back Porch Clamp: 34 (base 16)",
	    64,
	    192, true);
	gon_adc.addItem(frases, 
	    "Back Porch Clamp: 38 (base 16)",
	    128,
	    192, true);
	gon_adc.addItem(frases, 
	    "Back Porch Clamp: 3C (base 16)",
	    192,
	    192, true);
	gon_adc.addItem(frases, 
	    "Sync Detect Threshold: 125 mV",
	    0,
	    32, true);
	gon_adc.addItem(frases, 
	    "Sync Detect Threshold: 75 mV",
	    32,
	    32, true);
	// The Intensity and Color ADC items both carry the value 0, with 4 and 2 as their second
	// numbers.
	gon_adc.addItem(frases, 
	    "Intensity ADC",
	    0,
	    4, true);
	gon_adc.addItem(frases, 
	    "Color ADC",
	    0,
	    2, true);

	on_monounderlay = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Monochrome: Underlay Color", true,
	    true, 0);

        swingSetLayout(new GridBagLayout());
	// Column 0 holds the format, oscillator, control and output format widgets; column 1 holds
	// vertical scaling, ADC and underlay.
	AwtX.gridBagAdd(this, 0,-1, 1,2, GridBagConstraints.WEST, dox_format);
	AwtX.gridBagAdd(this, 0,-1, 1,2, GridBagConstraints.WEST, dox_osc);
	AwtX.gridBagAdd(this, 0,-1, 1,5, GridBagConstraints.WEST, gon_control);
	AwtX.gridBagAdd(this, 0,-1, 1,5, GridBagConstraints.WEST, gon_oform);

	AwtX.gridBagAdd(this, 1,-1, 1,3, GridBagConstraints.WEST, gon_vscale);
	AwtX.gridBagAdd(this, 1,-1, 1,8, GridBagConstraints.WEST, gon_adc);
	AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.WEST, on_monounderlay);

	setMuiDisable();
	// setMuiInput replaces the RefIntVar(0) placeholders with the record's values.
	setMuiInput();

    }

    //*********************************************************************
    //! Manage sensitivity of GUI items. Called when status changes.
    // Nothing to enable or disable.
    //*********************************************************************

    private void setMuiDisable() {

    }

    //*********************************************************************
    //! Retrieve user input data into the video format.
    // Called on operator action.
    //*********************************************************************

    private void getMuiInput() {

	// The (byte) casts keep the low 8 bits, so a widget value of 192 is stored as -64.
	vidformat.Bt8x9format = (byte) dox_format.getTheVar().get();
	vidformat.Bt8x9xtal = (byte) dox_osc.getTheVar().get();

	vidformat.Bt819options = (byte) on_monounderlay.getTheVar().get();

	// register controls

	vidformat.Bt819adc = (byte) gon_adc.getTheVar().get();
	vidformat.Bt819vscale = (byte) gon_vscale.getTheVar().get();
	vidformat.Bt819oform = (byte) gon_oform.getTheVar().get();
	vidformat.Bt8x9control = (byte) gon_control.getTheVar().get();
    }

    //*********************************************************************
    //! Set user input GUI from the video format.
    // Called on GUI creation and by setVar.
    //*********************************************************************

    private void setMuiInput() {
	// Each widget gets a new RefIntVar built from its field, so widget changes reach the record
	// only through getMuiInput. A byte field widens with its sign, so a stored -64 is passed to
	// the widget as -64.
	dox_format.setVar(new RefIntVar(vidformat.Bt8x9format));
	dox_osc.setVar(new RefIntVar(vidformat.Bt8x9xtal));
	on_monounderlay.setVar(new RefIntVar(vidformat.Bt819options));
	gon_adc.setVar(new RefIntVar(vidformat.Bt819adc));
	gon_vscale.setVar(new RefIntVar(vidformat.Bt819vscale));
	gon_oform.setVar(new RefIntVar(vidformat.Bt819oform));
	gon_control.setVar(new RefIntVar(vidformat.Bt8x9control));
    }

    //*********************************************************************
    // Get the output var of this widget.
    // Returns:
    //	class with an element for each separate item.
    //*********************************************************************

    public Kxcsv2format getTheVar() {
        return vidformat;
    }

    //*********************************************************************
    // Set the var of this widget.
    // And set the GUI to match it.
    //    var	    class with an element for each separate item.
    //*********************************************************************

    public void setVar(Kxcsv2format var) {
        // Replaces the edited record, and later actions write into the new one; a null record
        // makes setMuiInput throw NullPointerException.
        vidformat = var;
        setMuiInput();
	setMuiDisable();
    }
    
    //*********************************************************************
    // MuiInputee notify.
    // Update the video format from the GUI, then call notifee.
    //*********************************************************************

    @Override
    public synchronized void muiAction(Object source, Object newvar, Object exception) {
	// getMuiInput runs first, so the notifee sees the record updated with every widget's current
	// value; the method is synchronized on the panel.
	getMuiInput();
	setMuiDisable();
	if (notifee != null) {
	    // Passes this panel as the source and the record itself as the value.
	    notifee.muiAction(this, vidformat, null);
	}
    }

}
