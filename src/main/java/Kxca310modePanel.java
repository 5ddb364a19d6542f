/*
 * Builds an editing panel for the gain and offset fields of a Kxca310mode, with a layout chosen by
 * the model number. Model 47 gets red, green and blue inputs of each kind, while models 59 and 70
 * get one shared set kept in slot 1 of each array. The constructor fills the inputs from the mode
 * through setMuiInput. Each edit reaches muiAction, which copies every input back into the mode
 * through getMuiInput and then passes the mode to the notifee. For any other model no inputs are
 * built, and the copy methods do nothing.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
	This class contains frame registers for the KXCA 310
	<p>
	@see MuiNumInput
	@see MuiInputee
 */
class Kxca310modePanel extends MuiPanel
implements MuiInputee {
	/**
	 * Receives this panel and the edited mode after each change; may be null.
	 */
	MuiInputee notifee;
	Kxca310mode vidmode;
	/**
	 * Only 47, 59 and 70 are handled; any other value leaves the input arrays empty.
	 */
	int model;

	public Kxca310modePanel(MuiInputee notifee,Kxca310mode vidmode, int model) {
		this.notifee = notifee;
		this.vidmode = vidmode;
		this.model = model;
		
		MoiFrases frases = new MoiFrases(getClass());

			

		// Each colour channel gets four inputs. Digital gain is 0 to 255, analog gain is 0 to 15
		// and digital offset is -512 to 511, each stepped by 1.
		if (model == 47) {


			for (int i=0; i<3; i++) {
				String[] ss = {"Red", "Green", "Blue"};
				ni_fineGain[i] = new MuiNumInput(
						this,frases,ss[i]+" Digital Gain",
						null,new RefIntVar(0),
						new MoiConstraintLong(0L,255L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
				ni_coarseGain[i] = new MuiNumInput(
						this,frases,ss[i]+" Analog Gain",
						null,new RefIntVar(0),
						new MoiConstraintLong(0L,15L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);

				ni_fineOffset[i] = new MuiNumInput(
						this,frases,ss[i]+" Digital Offset",
						null,new RefIntVar(0),
						new MoiConstraintLong(-512L,511L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
				// Analog offset moves in steps of 4 between -124 and 124, so values such as -124,
				// -120 and 124 are reachable.
				ni_coarseOffset[i] = new MuiNumInput(
						this,frases,ss[i]+" Analog Offset",
						null,new RefIntVar(0),
						new MoiConstraintLongMod(-124L,124L,4L),
						new MoiStrLong(10),
						new MoiIncDecLong(4L),MuiStyle.intWidth,-1069481984);
			}


		}

		// Single-channel models fill only slot 1, so slots 0 and 2 stay null and must not be
		// touched for these models.
		if (model == 59 || model == 70) {

		  			 ni_fineGain[1] = new MuiNumInput(
						this,frases,"Digital Gain",
						null,new RefIntVar(0),
						new MoiConstraintLong(0L,255L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
				ni_coarseGain[1] = new MuiNumInput(
						this,frases,"Analog Gain",
						null,new RefIntVar(0),
						new MoiConstraintLong(0L,15L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
				ni_fineOffset[1] = new MuiNumInput(
						this,frases,"Digital Offset",
						null,new RefIntVar(0),
						new MoiConstraintLong(-512L,511L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
				ni_coarseOffset[1] = new MuiNumInput(
						this,frases,"Analog Offset",
						null,new RefIntVar(0),
						new MoiConstraintLongMod(-124L,124L,4L),
						new MoiStrLong(10),
						new MoiIncDecLong(4L),MuiStyle.intWidth,-1069481984);

		  }

		  		// Gains go in column 0 and offsets in column 1, each added top to bottom in call
		  		// order.
		  		swingSetLayout(new GridBagLayout());

		  if (model == 47) {
				// Only the first entry of each column gets the scaled vertical insets.
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[0],MuiStyle.getScaledVerticalInsets(50));
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[1]);
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[2]);
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[0]);
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[1]);
				AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[2]);


				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[0],MuiStyle.getScaledVerticalInsets(50));
				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[1]);
				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[2]);
				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[0]);
				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[1]);
				AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[2]);
		  }

		  if (model == 59 || model == 70) {
		 			AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[1]);
					AwtX.gridBagAdd(this,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[1]);



					AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[1]);
					AwtX.gridBagAdd(this,1,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[1]);



		  }
		// Loads the mode's current values into the inputs that were just built.
		setMuiDisable();
		setMuiInput();

	}

	/**
	 * These initializers run before the constructor body, so the arrays already exist when the
	 * constructor fills them.
	 */
	MuiNumInput ni_coarseOffset[] = new MuiNumInput[3];
	MuiNumInput ni_coarseGain[] = new MuiNumInput[3];
	MuiNumInput ni_fineOffset[] = new MuiNumInput[3];
	MuiNumInput ni_fineGain[] = new MuiNumInput[3];

	private void setMuiDisable() {

		
	}

	/**
	 * Casting to short keeps every value, because all constraint ranges lie well inside -32768 to
	 * 32767.
	 */
	private void getMuiInput() {

		if (model == 47) {
			vidmode.fineGain[0] = (short) ((RefInt) ni_fineGain[0].getTheVar()).get();
			vidmode.fineGain[1] = (short) ((RefInt) ni_fineGain[1].getTheVar()).get();
			vidmode.fineGain[2] = (short) ((RefInt) ni_fineGain[2].getTheVar()).get();
			vidmode.fineOffset[0] = (short) ((RefInt) ni_fineOffset[0].getTheVar()).get();
			vidmode.fineOffset[1] = (short) ((RefInt) ni_fineOffset[1].getTheVar()).get();
			vidmode.fineOffset[2] = (short) ((RefInt) ni_fineOffset[2].getTheVar()).get();
			vidmode.gain[0] = (short) ((RefInt) ni_coarseGain[0].getTheVar()).get();
			vidmode.gain[1] = (short) ((RefInt) ni_coarseGain[1].getTheVar()).get();
			vidmode.gain[2] = (short) ((RefInt) ni_coarseGain[2].getTheVar()).get();
			vidmode.offset[0] = (short) ((RefInt) ni_coarseOffset[0].getTheVar()).get();
			vidmode.offset[1] = (short) ((RefInt) ni_coarseOffset[1].getTheVar()).get();
			vidmode.offset[2] = (short) ((RefInt) ni_coarseOffset[2].getTheVar()).get();

		}

		// The one shared input is written to all three channels, so any per-channel difference in
		// the mode is overwritten on the first edit.
		if (model == 59 || model == 70) {
			vidmode.fineGain[0] = (short) ((RefInt) ni_fineGain[1].getTheVar()).get();
			vidmode.fineGain[1] = (short) ((RefInt) ni_fineGain[1].getTheVar()).get();
			vidmode.fineGain[2] = (short) ((RefInt) ni_fineGain[1].getTheVar()).get();
			vidmode.fineOffset[0] = (short) ((RefInt) ni_fineOffset[1].getTheVar()).get();
			vidmode.fineOffset[1] = (short) ((RefInt) ni_fineOffset[1].getTheVar()).get();
			vidmode.fineOffset[2] = (short) ((RefInt) ni_fineOffset[1].getTheVar()).get();
			vidmode.gain[0] = (short) ((RefInt) ni_coarseGain[1].getTheVar()).get();
			vidmode.gain[1] = (short) ((RefInt) ni_coarseGain[1].getTheVar()).get();
			vidmode.gain[2] = (short) ((RefInt) ni_coarseGain[1].getTheVar()).get();
			vidmode.offset[0] = (short) ((RefInt) ni_coarseOffset[1].getTheVar()).get();
			vidmode.offset[1] = (short) ((RefInt) ni_coarseOffset[1].getTheVar()).get();
			vidmode.offset[2] = (short) ((RefInt) ni_coarseOffset[1].getTheVar()).get();

		}


	}

	/**
	 * Each call wraps every value in a new RefIntVar rather than changing the inputs' existing
	 * variables.
	 */
	private void setMuiInput() {

		if (model == 47) {
			ni_fineGain[0].setVar(new RefIntVar(vidmode.fineGain[0]));
			ni_fineGain[1].setVar(new RefIntVar(vidmode.fineGain[1]));
			ni_fineGain[2].setVar(new RefIntVar(vidmode.fineGain[2]));
			// Digital offsets pass through IntX.signExtend with width 16, which matches the short
			// they are stored as.
			ni_fineOffset[0].setVar(new RefIntVar(
					IntX.signExtend(vidmode.fineOffset[0],16)));
			ni_fineOffset[1].setVar(new RefIntVar(
					IntX.signExtend(vidmode.fineOffset[1],16)));
			ni_fineOffset[2].setVar(new RefIntVar(
					IntX.signExtend(vidmode.fineOffset[2],16)));
			ni_coarseGain[0].setVar(new RefIntVar(vidmode.gain[0]));
			ni_coarseGain[1].setVar(new RefIntVar(vidmode.gain[1]));
			ni_coarseGain[2].setVar(new RefIntVar(vidmode.gain[2]));
			// Analog offsets use width 8. The range -124 to 124 fits inside the signed 8-bit range
			// of -128 to 127.
			ni_coarseOffset[0].setVar(new RefIntVar(
					IntX.signExtend(vidmode.offset[0],8)));
			ni_coarseOffset[1].setVar(new RefIntVar(
					IntX.signExtend(vidmode.offset[1],8)));
			ni_coarseOffset[2].setVar(new RefIntVar(
					IntX.signExtend(vidmode.offset[2],8)));

		}

		// Only the slot 1 fields of the mode are shown here, so the values in slots 0 and 2 are
		// not displayed.
		if (model == 59 || model == 70) {
			ni_fineGain[1].setVar(new RefIntVar(vidmode.fineGain[1]));
			ni_fineOffset[1].setVar(new RefIntVar(
					IntX.signExtend(vidmode.fineOffset[1],16)));
			ni_coarseGain[1].setVar(new RefIntVar(vidmode.gain[1]));
			ni_coarseOffset[1].setVar(new RefIntVar(
					IntX.signExtend(vidmode.offset[1],8)));

		}

	}

	/**
	 * Returns the same object that was passed in, which getMuiInput changes in place.
	 */
	public Kxca310mode getTheVar() {
		return vidmode;
	}

	/**
	 * Swaps in another mode and reloads the inputs from it. Earlier edits stay only in the
	 * previous mode object.
	 */
	public void setVar(Kxca310mode vidmode) {
		this.vidmode = vidmode;
		setMuiInput();
		setMuiDisable();
	}

	/**
	 * Each input was built with this panel as its inputee, so any change to any input comes here.
	 * The arguments are ignored, and all inputs are copied back every time.
	 */
	@Override
	public void muiAction(Object source, Object info, Object extra) {
		getMuiInput();
		setMuiDisable();
		// Forwards the edit with this panel as source and the updated mode as info.
		if (notifee != null)
			notifee.muiAction(this,vidmode,null);
	}
}
