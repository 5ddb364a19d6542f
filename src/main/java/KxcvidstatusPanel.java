/*
 * Shows video-input status flags and counters for one board model as text and number fields. The
 * constructor uses the model number to create a single group of controls, or none for models it
 * does not list. It places that group in a titled box and then fills it through setMuiInput. Later
 * snapshots arrive through setKxcvidstatus, which stores the new Kxcvidstatus, passes its s member
 * to the parent panel, refreshes the fields and marks the sv7, sv8 and a310 status controls
 * inactive. Each later step finds the group that exists by testing one of its fields for null, so
 * groups that were never created are skipped.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//**********************************************************************************************
class KxcvidstatusPanel extends KpxvidstatusPanel implements MuiInputee {
//**********************************************************************************************

	Kxcvidstatus       vidstatus;

	// Panel Content

	MuiNumInput  ni_hcntsoa;
	MuiNumInput  ni_hcnteoa;
	MuiNumInput  ni_hcnteoc;
	MuiNumInput  ni_hcntsoc;
	/**
	 * Group built for models 19, 10 and 4. All six fields are created together, so layout and
	 * refresh test only txt_sv4luma.
	 */
	MuiTextInput txt_sv4hlock;
	MuiTextInput txt_sv4vlock1;
	MuiTextInput txt_sv4luma;
	MuiTextInput txt_sv4chroma;
	MuiTextInput txt_sv4vlock2;
	MuiTextInput txt_sv4line525;
	/**
	 * Group built for the long fallthrough case list in the constructor. txt_dxxhdrive2 is the
	 * null test used to decide whether to lay out and refresh this group.
	 */
	MuiTextInput txt_dxxhdrive2;
	MuiTextInput txt_dxxvdrive2;
	MuiTextInput txt_dxxfield;
	/**
	 * Created only for models 67 down to 18, before the fallthrough. It can therefore be null even
	 * when the dxx group exists, so each use checks it on its own.
	 */
	MuiTextInput txt_sibitlink;
	/**
	 * Group built for model 44. Layout tests txt_sv7hlock, refresh tests txt_sv7hdrive2 and
	 * disabling tests txt_sv7videoinputactive; all of them are created in the same case.
	 */
	MuiTextInput txt_sv7videoinputactive;
	MuiTextInput txt_sv7belowcolorkillhreshold;
	MuiTextInput txt_sv7adcoutofrange;
	MuiTextInput txt_sv7hlock;
	MuiTextInput txt_sv7nonstandardvideo;
	MuiTextInput txt_sv7demodulatorlostlock;
	MuiTextInput txt_sv7line525;
	MuiTextInput txt_sv7hdrive2;
	MuiTextInput txt_sv7vdrive2;
	MuiTextInput txt_sv7field;

	/**
	 * Group built for model 53. txt_sv8hdrive2 and txt_sv8in_lock act as the presence tests.
	 */
	MuiTextInput txt_sv8hdrive2;
	MuiTextInput txt_sv8vdrive2;
	MuiTextInput txt_sv8field;
	MuiTextInput txt_sv8in_lock;
	MuiTextInput txt_sv8fsc_lock;
	MuiTextInput txt_sv8col_kill;
	MuiTextInput txt_sv8ll_nstd;
	MuiTextInput txt_sv8fsc_nstd;
	MuiTextInput txt_sv8cp_free_run;
	MuiTextInput txt_sv8tllc_pll_lock;
	MuiTextInput txt_sv8std_fld_len;
	MuiTextInput txt_sv8interlaced;

	/**
	 * Group built for models 47, 59 and 70, mixing text fields, numeric counters and the two
	 * bit-item displays below.
	 */
	MuiTextInput txt_a310hdrive2;
	MuiTextInput txt_a310vdrive2;
	MuiTextInput txt_a310field;
    /**
     * The array is always allocated with three null slots. Code therefore tests element 0, not the
     * array, to see whether the a310 group exists.
     */
    MuiNumInput [] ni_a310alcOutputStatus = new MuiNumInput[3];
    /**
     * Bit-item display; setMuiInput feeds each of these one word assembled by ORing several status
     * fields.
     */
    MuiGOnInput gon_a310syncDetectStatus;
    MuiGOnInput gon_a310linesPerFrameStatus;
    MuiNumInput ni_a310linesPerFrameStatus;
    MuiNumInput ni_a310hsyncWidthStatus;
    MuiNumInput ni_a310vsyncWidthStatus;
    MuiNumInput ni_a310clocksPerLineStatus;

	//-----------------------------------------------------------
	// Initialize the User Interface.
	//-----------------------------------------------------------

	public KxcvidstatusPanel (Kxcvidstatus vidstatus, int modelnum) {
		// vidstatus must be non-null, because its s member is read before anything else runs.
		super (vidstatus.s, true);
		this.vidstatus = vidstatus;
		// Source of the label phrases, shared by every control created below.
		MoiFrases frases = new MoiFrases (getClass ());
		// Each model reaches exactly one group-building branch, and nothing resets the fields
		// afterwards. A field that stays null marks its group as absent for the life of this
		// panel.
		switch (modelnum) {
		case 67:
		case 50:
		case 46:
		case 45:
		case 43:
		case 40:
		case 36:
		case 35:
		case 34:
		case 18:
			// There is no break here, so these models also get the three drive/field fields of the
			// next list. For example, model 18 ends with txt_sibitlink plus txt_dxxhdrive2,
			// txt_dxxvdrive2 and txt_dxxfield.
			txt_sibitlink         = new MuiTextInput (this, frases, "BitLink", new RefStringVar(""), MuiStyle.intWidth, false, 11);
		case 71:
		case 51:
		case 49:
		case 48:
		case 42:
		case 41:
		case 39:
		case 38:
		case 37:
		case 33:
		case 32:
		case 31:
		case 30:
		case 29:
		case 28:
		case 27:
		case 26:
		case 25:
		case 24:
		case 23:
		case 22:
		case 21:
		case 20:
		case 17:
		case 16:
		case 15:
		case 14:
		case 13:
		case 12:
		case 11:
        case 55:
        case 52:
        case 54:
        case 56:
        case 57:
        case 58:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 68:
        case 69:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
		case 8:
		case 7:
		case 6:
		case 5:
			// Models from either case list end here with the same three fields, labelled
			// H-Drive/2, V-Drive/2 and V-Field.
			txt_dxxhdrive2        = new MuiTextInput (this, frases, "H-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_dxxvdrive2        = new MuiTextInput (this, frases, "V-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_dxxfield          = new MuiTextInput (this, frases, "V-Field",    new RefStringVar(""), MuiStyle.intWidth, false, 11);
			break;
		case 47:
		case 59:
		case 70:
            txt_a310hdrive2 = new MuiTextInput (this, frases, "H-Drive/2", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_a310vdrive2 = new MuiTextInput (this, frases, "V-Drive/2", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_a310field = new MuiTextInput (this, frases, "V-Field", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            {
                String[] names = new String[] {
                        "Red",
                        "Green",
                        "Blue",
                };
                // The index runs over names, so names must not grow past the three slots of
                // ni_a310alcOutputStatus. A fourth name would throw
                // ArrayIndexOutOfBoundsException.
                for (int chanidx = 0; chanidx < names.length; chanidx++) {
                    ni_a310alcOutputStatus[chanidx] = new MuiNumInput (this, frases, names[chanidx] + " Digital ALC Output", null, new RefIntVar (0), null
                        , new MoiStrLong (10), null, MuiStyle.intWidth, false, 11);
                }
            }
            {
                // Each addItem passes a value and a mask. The pairs 0/64 and 64/64 name the two
                // states of the same bit, as do 0/8 and 8/8. Single-bit pairs such as 128/128 name
                // one flag each.
                gon_a310syncDetectStatus = new MuiGOnInput (this, new RefIntVar (0), false, 131120);
                gon_a310syncDetectStatus.addItem (frases, "HSYNC Detected"               , 128 , 128, true);
                gon_a310syncDetectStatus.addItem (frases, "VSYNC Detected"               , 16  , 16 , true);
                gon_a310syncDetectStatus.addItem (frases, "SOG Detected"                 , 2   , 2  , true);
                gon_a310syncDetectStatus.addItem (frases, "Active HSYNC: HSYNC Input"    , 0   , 64 , true);
                gon_a310syncDetectStatus.addItem (frases, "Active HSYNC: SOG Input"      , 64  , 64 , true);
                gon_a310syncDetectStatus.addItem (frases, "Active VSYNC: VSYNC Input"    , 0   , 8  , true);
                gon_a310syncDetectStatus.addItem (frases, "Active VSYNC: Sync Separator" , 8   , 8  , true);
                gon_a310syncDetectStatus.addItem (frases, "HSYNC Polarity: Active-High"  , 32  , 32 , true);
                gon_a310syncDetectStatus.addItem (frases, "VSYNC Polarity: Active-High"  , 4   , 4  , true);
                gon_a310syncDetectStatus.addItem (frases, "Input Coast Polarity: Active-High", 1, 1 , true);
            }
            // The four counters share the same construction and differ only in label and in the
            // units text set right after each one.
            ni_a310linesPerFrameStatus = new MuiNumInput (this, frases, "Lines per Frame", null, new RefIntVar (0), null
                ,new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);
            ni_a310linesPerFrameStatus.setUnits (frases, "lines");

            ni_a310clocksPerLineStatus = new MuiNumInput (this, frases, "Clocks per Line", null, new RefIntVar (0), null
                ,new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);
            ni_a310clocksPerLineStatus.setUnits (frases, "refclks");

            ni_a310hsyncWidthStatus = new MuiNumInput (this, frases, "HSYNC Width", null, new RefIntVar (0), null
                ,new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);
            ni_a310hsyncWidthStatus.setUnits (frases, "refclks");

            ni_a310vsyncWidthStatus = new MuiNumInput (this, frases, "VSYNC Width", null, new RefIntVar (0), null
                ,new MoiStrLong(10), null, MuiStyle.intWidth, false, 11);
            ni_a310vsyncWidthStatus.setUnits (frases, "lines");

            gon_a310linesPerFrameStatus = new MuiGOnInput (this, new RefIntVar (0), false, 131120);
            gon_a310linesPerFrameStatus.addItem (frases, "Macrovision Detected"          , 32, 32, true);
            gon_a310linesPerFrameStatus.addItem (frases, "Interlace Video Detected"          , 0, 16, true);

			break;
		case 44:
			txt_sv7videoinputactive = new MuiTextInput (this, frases, "Video Input 1 Active",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7belowcolorkillhreshold = new MuiTextInput (this, frases, "Lost Color Carrier",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7adcoutofrange  = new MuiTextInput (this, frases, "Lost ADC Range",     new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7hlock          = new MuiTextInput (this, frases, "Lost H-Lock",   new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7nonstandardvideo    = new MuiTextInput (this, frases, "Video Input Nonstandard",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7demodulatorlostlock = new MuiTextInput (this, frases, "Lost Demodulator Lock",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7line525        = new MuiTextInput (this, frases, "525 Line Video",    new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7hdrive2        = new MuiTextInput (this, frases, "H-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7vdrive2        = new MuiTextInput (this, frases, "V-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv7field          = new MuiTextInput (this, frases, "V-Field",    new RefStringVar(""), MuiStyle.intWidth, false, 11);
			break;
        case 53 :
            txt_sv8in_lock        = new MuiTextInput (this, frases, "In Lock (SDP)",         new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8fsc_lock       = new MuiTextInput (this, frases, "Fsc Locked (SDP)",      new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8col_kill       = new MuiTextInput (this, frases, "Color Kill Active (SDP)",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8ll_nstd        = new MuiTextInput (this, frases, "Line Length Non-Standard (SDP)", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8fsc_nstd       = new MuiTextInput (this, frases, "Fsc Freq. Non-Standard (SDP)", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8cp_free_run    = new MuiTextInput (this, frases, "No Valid Video (CP)",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8tllc_pll_lock  = new MuiTextInput (this, frases, "TLLC PLL Locked (CP)", new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8std_fld_len    = new MuiTextInput (this, frases, "Field Length Correct (SDP)",   new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8interlaced     = new MuiTextInput (this, frases, "Interlaced Video Detected (SDP)",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8hdrive2        = new MuiTextInput (this, frases, "H-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8vdrive2        = new MuiTextInput (this, frases, "V-Drive/2",  new RefStringVar(""), MuiStyle.intWidth, false, 11);
            txt_sv8field          = new MuiTextInput (this, frases, "V-Field",    new RefStringVar(""), MuiStyle.intWidth, false, 11);
            break;
		case 19 :
		case 10 :
		case 4 :
			txt_sv4hlock        = new MuiTextInput (this, frases, "In H-Lock", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv4vlock1       = new MuiTextInput (this, frases, "In V-Lock", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv4vlock2       = new MuiTextInput (this, frases, "Lost V-Lock", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv4luma         = new MuiTextInput (this, frases, "Luma Overflow", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv4chroma       = new MuiTextInput (this, frases, "Chroma Overflow", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			txt_sv4line525      = new MuiTextInput (this, frases, "Video Lines", new RefStringVar(""), MuiStyle.intWidth, false, 11);
			break;
	    // Unlisted models get no controls. Every null test below fails, so no box is added, and
	    // both the refresh and disable methods do nothing.
	    default : 
			break;
		}

		// One null test stands for the whole group because the switch creates its members
		// together. Only one of the blocks below runs for a given panel.
		if (txt_sv4luma!=null) {
			MuiBoxN box = new MuiBoxN (frases, PIXCI.modelName(modelnum, true), new GridBagLayout());
			// Controls passed 0 and those passed 1 form two separate sets within the box, each
			// stacked in the order of these calls. Reordering the calls reorders the rows.
			AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.WEST , txt_sv4luma);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.WEST , txt_sv4chroma);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, GridBagConstraints.WEST , txt_sv4hlock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, GridBagConstraints.WEST , txt_sv4vlock1);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, GridBagConstraints.WEST , txt_sv4vlock2);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, GridBagConstraints.WEST , txt_sv4line525);
			// The finished box is added to this panel, and the same call ends each of the layout
			// blocks.
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, box);
		}

		// This test uses txt_sv7hlock while setMuiInput tests txt_sv7hdrive2. Both agree only
		// because case 44 creates them together.
		if (txt_sv7hlock!=null) {
			MuiBoxN box = new MuiBoxN (frases, PIXCI.modelName(modelnum, true), new GridBagLayout());
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7hdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7vdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7field);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7videoinputactive);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7nonstandardvideo);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7belowcolorkillhreshold);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7adcoutofrange);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7hlock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7demodulatorlostlock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv7line525);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, box);
		}

		if (txt_sv8hdrive2!=null) {
			MuiBoxN box = new MuiBoxN (frases, PIXCI.modelName(modelnum, true), new GridBagLayout());
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8hdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8vdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8field);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8in_lock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8fsc_lock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8col_kill);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8ll_nstd);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8fsc_nstd);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8cp_free_run);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8tllc_pll_lock);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8std_fld_len);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sv8interlaced);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, box);
		}

		if (txt_a310hdrive2!=null) {
			MuiBoxN box = new MuiBoxN (frases, PIXCI.modelName(modelnum, true), new GridBagLayout());
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_a310hdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_a310vdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_a310field);
            // The three ALC counters sit in slots 0 to 2, in the Red, Green, Blue order of the
            // names array.
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310alcOutputStatus[0]);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310alcOutputStatus[1]);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310alcOutputStatus[2]);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310linesPerFrameStatus);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310clocksPerLineStatus);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310hsyncWidthStatus);
            AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , ni_a310vsyncWidthStatus);
            // The values 2 and 10 match the number of items added to gon_a310linesPerFrameStatus
            // and gon_a310syncDetectStatus. Keep them in step if items are added or removed.
            AwtX.gridBagAdd(box, 1, -1, 1, 2, 1.0, 0.0, GridBagConstraints.WEST , gon_a310linesPerFrameStatus);
            AwtX.gridBagAdd(box, 1, -1, 1,10, 1.0, 0.0, GridBagConstraints.WEST , gon_a310syncDetectStatus);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, box);
		}

		// Reached by all the fallthrough models. The BitLink row is added only for those that
		// created it, matching the extra null check in setMuiInput.
		if (txt_dxxhdrive2!=null) {
			MuiBoxN box = new MuiBoxN (frases, PIXCI.modelName(modelnum, true), new GridBagLayout());
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_dxxhdrive2);
			AwtX.gridBagAdd(box, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_dxxvdrive2);
			AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_dxxfield);
			if (txt_sibitlink!=null) {
      	                AwtX.gridBagAdd(box, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST , txt_sibitlink);
			}
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, box);
		}

		// Fills the new controls from the vidstatus passed in. setMuiDisable is not called here;
		// it runs only from setKxcvidstatus.
		setMuiInput ();
	} // end of constructor.

	//-----------------------------
	// Set MUI Inputs.
	//-----------------------------

	private void setMuiInput () {
		// Overflow and lock flags become Yes or No text, and any nonzero value counts as set.
		if (this.txt_sv4luma!=null) {
			txt_sv4luma.updateVar   (vidstatus.sv4_lumaoverflow!=0?"Yes":"No");
			txt_sv4chroma.updateVar (vidstatus.sv4_chromaoverflow!=0?"Yes":"No");
			txt_sv4hlock.updateVar  (vidstatus.sv4_hlock!=0?"Yes":"No");
			// The line count is shown only while bit 0 of sv4_vlock is set; otherwise it is blank.
			// Example: sv4_vlock=3 with sv4_line525=0 shows 625 with In V-Lock Yes and Lost V-Lock
			// Yes, while sv4_vlock=2 shows a blank count, In V-Lock No and Lost V-Lock Yes.
			txt_sv4line525.updateVar((vidstatus.sv4_vlock&1)==0?"":vidstatus.sv4_line525!=0?"525":"625");
			txt_sv4vlock1.updateVar ((vidstatus.sv4_vlock&1)!=0?"Yes":"No");
			txt_sv4vlock2.updateVar ((vidstatus.sv4_vlock&2)!=0?"Yes":"No");
		}
		if (this.txt_dxxhdrive2!=null) {
			// Drive bits show as 1 or 0. The field bit is read through vidstatus.s, the same
			// object handed to the parent panel.
			txt_dxxhdrive2.updateVar      (vidstatus.dxx_hdrive2!=0?"1":"0");
			txt_dxxvdrive2.updateVar      (vidstatus.dxx_vdrive2!=0?"1":"0");
			txt_dxxfield.updateVar        (vidstatus.s.time.field!=0?"1":"0");
			// Separate null check, because only models 67 down to 18 have this field.
			if (txt_sibitlink!=null) {
				txt_sibitlink.updateVar(vidstatus.si_bitlink!=0?"Yes":"No");
			}
		}
		if (this.txt_sv7hdrive2!=null) {
			// The sv7, sv8 and a310 groups reuse dxx_hdrive2, dxx_vdrive2 and s.time.field, the
			// same sources as the dxx group, so all four show the same values for these rows.
			txt_sv7hdrive2.updateVar      (vidstatus.dxx_hdrive2!=0?"1":"0");
			txt_sv7vdrive2.updateVar      (vidstatus.dxx_vdrive2!=0?"1":"0");
			txt_sv7field.updateVar        (vidstatus.s.time.field!=0?"1":"0");
			txt_sv7videoinputactive.updateVar         (vidstatus.sv7_videoinputactive!=0?"1":"0");
			txt_sv7belowcolorkillhreshold.updateVar   (vidstatus.sv7_belowcolorkillhreshold!=0?"1":"0");
			txt_sv7adcoutofrange.updateVar            (vidstatus.sv7_adcoutofrange!=0?"1":"0");
			txt_sv7hlock.updateVar                    (vidstatus.sv7_hlock!=0?"1":"0");
			txt_sv7nonstandardvideo.updateVar         (vidstatus.sv7_nonstandardvideo!=0?"1":"0");
			txt_sv7demodulatorlostlock.updateVar      (vidstatus.sv7_demodulatorlostlock!=0?"1":"0");
			// The line count is blank while no input is active. For example,
			// sv7_videoinputactive=1 with sv7_line525=1 shows 525, and with sv7_line525=0 it shows
			// 625.
			txt_sv7line525.updateVar                  (vidstatus.sv7_videoinputactive==0?"":vidstatus.sv7_line525!=0?"525":"625");
		}
		if (this.txt_sv8hdrive2!=null) {
			txt_sv8hdrive2.updateVar      (vidstatus.dxx_hdrive2!=0?"1":"0");
			txt_sv8vdrive2.updateVar      (vidstatus.dxx_vdrive2!=0?"1":"0");
			txt_sv8field.updateVar        (vidstatus.s.time.field!=0?"1":"0");
			txt_sv8in_lock.updateVar         (vidstatus.sv8_in_lock!=0?"1":"0");
			txt_sv8fsc_lock.updateVar        (vidstatus.sv8_fsc_lock!=0?"1":"0");
			txt_sv8col_kill.updateVar        (vidstatus.sv8_col_kill!=0?"1":"0");
			txt_sv8ll_nstd.updateVar         (vidstatus.sv8_ll_nstd!=0?"1":"0");
			txt_sv8fsc_nstd.updateVar        (vidstatus.sv8_fsc_nstd!=0?"1":"0");
			txt_sv8cp_free_run.updateVar     (vidstatus.sv8_cp_free_run!=0?"1":"0");
			txt_sv8tllc_pll_lock.updateVar   (vidstatus.sv8_tllc_pll_lock!=0?"1":"0");
			txt_sv8std_fld_len.updateVar     (vidstatus.sv8_std_fld_len!=0?"1":"0");
			txt_sv8interlaced.updateVar      (vidstatus.sv8_interlaced!=0?"1":"0");
		}
		if (this.txt_a310hdrive2!=null) {
			txt_a310hdrive2.updateVar      (vidstatus.dxx_hdrive2!=0?"1":"0");
			txt_a310vdrive2.updateVar      (vidstatus.dxx_vdrive2!=0?"1":"0");
			txt_a310field  .updateVar      (vidstatus.s.time.field!=0?"1":"0");
			// The ALC outputs and the counters below go in as plain numbers, without any Yes/No or
			// 1/0 mapping.
			ni_a310alcOutputStatus[0].updateVar (vidstatus.a310_alcoutput0);
			ni_a310alcOutputStatus[1].updateVar (vidstatus.a310_alcoutput1);
			ni_a310alcOutputStatus[2].updateVar (vidstatus.a310_alcoutput2);
            ni_a310linesPerFrameStatus .updateVar (vidstatus.a310_linesperframe);
            ni_a310hsyncWidthStatus    .updateVar (vidstatus.a310_hsyncwidth);
			ni_a310vsyncWidthStatus    .updateVar (vidstatus.a310_vsyncwidth);
			ni_a310clocksPerLineStatus .updateVar (vidstatus.a310_clocksperline);
			// The status word is built by ORing the separate fields onto 0, with no shifting. Each
			// field must already sit at the bit position its item's mask expects. For example, if
			// a310_hsyncdetect holds 128 and a310_sogdetect holds 2, the word is 130.
			gon_a310linesPerFrameStatus.updateVar (0
				| vidstatus.a310_macrovisiondetected     
				| vidstatus.a310_interlacedetected       
				);
            gon_a310syncDetectStatus   .updateVar (0
				| vidstatus.a310_hsyncdetect            
				| vidstatus.a310_hsyncactive     
				| vidstatus.a310_hsyncpolarity          
				| vidstatus.a310_vsyncdetect            
				| vidstatus.a310_vsyncactive     
				| vidstatus.a310_vsyncpolarity          
				| vidstatus.a310_sogdetect              
				| vidstatus.a310_inputcoastpolarity  
				);
		}
	} // end of setMuiInput.

	//----------------------------------------------------------------
	// Set the Current Value Display.
	//----------------------------------------------------------------

	public void setKxcvidstatus (Kxcvidstatus vidstatus, int modelnum) {
		// Store the new snapshot first, because setMuiInput reads this.vidstatus. Swapping these
		// steps would redraw the previous snapshot.
		this.vidstatus = vidstatus;
		// The parent panel receives the s member, so vidstatus and its s must be non-null here, as
		// they must be in the constructor.
		super.setKpxvidstatus (vidstatus.s, modelnum);
		// Which controls exist was fixed by the constructor's modelnum. If a different number
		// arrives here, the null tests in setMuiInput and setMuiDisable still skip groups that
		// were never built.
		setMuiInput ();
		setMuiDisable (modelnum);
	} // end of setKxcvidstatus.

	//----------------------------------------------------------------
	// Return the displayed item.
	//----------------------------------------------------------------

	public Kxcvidstatus getTheKxcvidstatus () {
		// Returns the reference last stored by the constructor or setKxcvidstatus, not a copy, so
		// changes to it show up at the next refresh.
		return vidstatus;
	} // end of getTheKxcvidstatus.

	//----------------------------------------------------------------
	// The action routine for user inputs.
	//----------------------------------------------------------------

	@Override
	public void muiAction (Object source, Object event, Object obj) {
	  // no-op.
	} // end of muiAction.

	//-----------------------------
	// Set the status inputs inactive.
	//-----------------------------

	public void setMuiDisable (int modelnum) {
		
		// The second argument is 3 only when modelnum equals 0x8000, and 0 otherwise. The sv4 and
		// dxx groups and the drive/field fields of the sv7, sv8 and a310 groups are not passed
		// here.
		if (this.txt_sv7videoinputactive!=null) {
			txt_sv7videoinputactive.setActive (false,            modelnum==0x8000?3:0);
			txt_sv7belowcolorkillhreshold.setActive (false,      modelnum==0x8000?3:0);
			txt_sv7adcoutofrange.setActive (false,               modelnum==0x8000?3:0);
			txt_sv7hlock.setActive (false,                       modelnum==0x8000?3:0);
			txt_sv7nonstandardvideo.setActive (false,            modelnum==0x8000?3:0);
			txt_sv7demodulatorlostlock.setActive (false,         modelnum==0x8000?3:0);
			txt_sv7line525.setActive (false,                     modelnum==0x8000?3:0);
		}
		// Same pattern for the sv8 group, keyed on txt_sv8in_lock, which case 53 creates together
		// with the rest of the group.
		if (this.txt_sv8in_lock!=null) {
			txt_sv8in_lock        .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8fsc_lock       .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8col_kill       .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8ll_nstd        .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8fsc_nstd       .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8cp_free_run    .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8tllc_pll_lock  .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8std_fld_len    .setActive (false,        modelnum==0x8000?3:0);
			txt_sv8interlaced     .setActive (false,        modelnum==0x8000?3:0);
		}
		// Tests element 0 because the array itself is always allocated. The other a310 controls
		// are all created in the same case 47, 59 and 70 branch, so they are non-null whenever
		// this slot is.
		if (this.ni_a310alcOutputStatus[0]!=null) {
			ni_a310alcOutputStatus[0].setActive (false, modelnum==0x8000?3:0);
			ni_a310alcOutputStatus[1].setActive (false, modelnum==0x8000?3:0);
			ni_a310alcOutputStatus[2].setActive (false, modelnum==0x8000?3:0);
            ni_a310linesPerFrameStatus.setActive (false, modelnum==0x8000?3:0);
            ni_a310hsyncWidthStatus   .setActive (false, modelnum==0x8000?3:0);
            ni_a310vsyncWidthStatus   .setActive (false, modelnum==0x8000?3:0);
            ni_a310clocksPerLineStatus.setActive (false, modelnum==0x8000?3:0);
            gon_a310linesPerFrameStatus.setActive (false, modelnum==0x8000?3:0);
            gon_a310syncDetectStatus   .setActive (false, modelnum==0x8000?3:0);
		}
	} // end of setMuiDisable.

} // end of class KxcvidstatusPanel.
