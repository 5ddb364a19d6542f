/*
 * Edits a Kpxvidmode within the limits of a Kpxvidformat, using a panel of bit toggles, two choice
 * inputs and a numeric input. The constructor builds and arranges the inputs, then runs
 * setMuiDisable, setMuiConstraints and setMuiInput, and setVar repeats those three steps for a new
 * pair. Each user action comes back through muiAction, which copies every input into the mode
 * object, re-derives the limits and enabled states, and passes the mode on to the notifee. The
 * mode object is shared and changed in place, so getTheVar and the notifee see the same instance.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class KpxvidmodePanel extends MuiPanel implements MuiInputee
{
	//
	// local references
	//
	MuiInputee	notifee;
	/**
	 * Edited in place: getMuiInput writes user values into it and setMuiConstraints clamps its
	 * input multiplexor entry, so any caller holding this object sees those changes.
	 */
	Kpxvidmode	vidmode;
	/**
	 * Only read here: its [2] mask entries and its eight-entry fieldmods, syncsources and
	 * inputmuxs arrays decide which inputs are enabled and the multiplexor range.
	 */
	Kpxvidformat vidformat;

	//
	// local fields
	//
	MuiDoxInput	dox_fieldmod;
	MuiDoxInput	dox_syncsource;
	/**
	 * Each group of four toggles is tied to the bits 1, 2, 4 and 8 of one mask, and getMuiInput
	 * ORs the four values back into that mask.
	 */
	MuiOnInput	on_vidylace0;
	MuiOnInput	on_vidylace1;
	MuiOnInput	on_vidylace2;
	MuiOnInput	on_vidylace3;
	MuiOnInput	on_vidxlace0;
	MuiOnInput	on_vidxlace1;
	MuiOnInput	on_vidxlace2;
	MuiOnInput	on_vidxlace3;
	MuiNumInput	ni_inputmux;

	/**
	 * While a set-max flag is nonzero, setMuiDisable turns off the whole matching group of bit
	 * toggles.
	 */
	MuiOnInput	on_setmaxvidylace;
	MuiOnInput	on_setmaxvidxlace;

	MuiOnInput	on_vidchan0;
	MuiOnInput	on_vidchan1;
	MuiOnInput	on_vidchan2;
	MuiOnInput	on_vidchan3;

	MuiOnInput	on_setmaxvidchan;

	public KpxvidmodePanel(MuiInputee theNotifee, Kpxvidmode theVidmode, Kpxvidformat theVidformat)
	{
		super();

		//
		// set local visual references
		//
		notifee  = theNotifee;
		vidmode  = theVidmode;
		vidformat = theVidformat;

		MoiFrases frases1 = new MoiFrases( getClass() );

		// Starts on a placeholder variable that setMuiInput replaces with the mode's value; the
		// item values 1, 4 and 2 are the keys setMuiDisable later enables or disables.
		dox_fieldmod   = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);

		dox_fieldmod.addItem( frases1, "Switch after Next Field", 1, true);
		dox_fieldmod.addItem( frases1, "Switch after Even Field", 4, true);
		dox_fieldmod.addItem( frases1, "Switch after Odd Field", 2, true);

		dox_syncsource = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0);

		dox_syncsource.addItem( frases1, "Master Sync", 1, true);
		dox_syncsource.addItem( frases1, "Genlock Sync", 2, true);

		on_vidylace0     = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Capture Even Fields", true, true, 48);
		on_vidylace1     = new MuiOnInput(this, new RefIntVar(0), -1, 2, frases1, "Capture Odd Fields", true, true, 48);
		on_vidylace2     = new MuiOnInput(this, new RefIntVar(0), -1, 4, frases1, "Capture Third Fields", true, true, 48);
		on_vidylace3     = new MuiOnInput(this, new RefIntVar(0), -1, 8, frases1, "Capture Fourth Fields", true, true, 48);
		on_vidxlace0     = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Capture First Phylds", true, true, 48);
		on_vidxlace1     = new MuiOnInput(this, new RefIntVar(0), -1, 2, frases1, "Capture Second Phylds", true, true, 48);
		on_vidxlace2     = new MuiOnInput(this, new RefIntVar(0), -1, 4, frases1, "Capture Third Phylds", true, true, 48);
		on_vidxlace3     = new MuiOnInput(this, new RefIntVar(0), -1, 8, frases1, "Capture Fourth Phylds", true, true, 48);

		on_setmaxvidylace = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Force Capture All Fields", true, true, 48);
		on_setmaxvidxlace = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Force Capture All Phylds", true, true, 48);

		// The initial 0..0 range is replaced by setMuiConstraints at the end of the constructor.
		ni_inputmux    = new MuiNumInput(this, frases1, "Input Multiplexor", null, new RefIntVar(0), new MoiConstraintLong(0,0), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		on_vidchan0     = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Capture Channel 0", true, true, 48);
		on_vidchan1     = new MuiOnInput(this, new RefIntVar(0), -1, 2, frases1, "Capture Channel 1", true, true, 48);
		on_vidchan2     = new MuiOnInput(this, new RefIntVar(0), -1, 4, frases1, "Capture Channel 2", true, true, 48);
		on_vidchan3     = new MuiOnInput(this, new RefIntVar(0), -1, 8, frases1, "Capture Channel 3", true, true, 48);

		on_setmaxvidchan = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases1, "Force Capture All Channels", true, true, 48);

		//
		// lay out panel
		//

		// switch between layouts
		swingSetLayout( new GridBagLayout() );

		// Five boxes group the inputs: field mode with sync source, the multiplexor alone, and
		// each bit group together with its set-max toggle.
		MuiBoxN fieldbox = new MuiBoxN( frases1, "", new GridBagLayout() );

		AwtX.gridBagAdd(fieldbox, 0, GridBagConstraints.RELATIVE,1,3, GridBagConstraints.EAST, dox_fieldmod);
		AwtX.gridBagAdd(fieldbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, dox_syncsource);

		MuiBoxN muxbox = new MuiBoxN( frases1, "", new GridBagLayout() );

		AwtX.gridBagAdd(muxbox, 0, GridBagConstraints.RELATIVE,1,3, GridBagConstraints.EAST, ni_inputmux);

		MuiBoxN ylacebox = new MuiBoxN( frases1, "", new GridBagLayout() );

		AwtX.gridBagAdd(ylacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidylace0);
		AwtX.gridBagAdd(ylacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidylace1);
		AwtX.gridBagAdd(ylacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidylace2);
		AwtX.gridBagAdd(ylacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidylace3);

		AwtX.gridBagAdd(ylacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_setmaxvidylace);

		MuiBoxN chanbox = new MuiBoxN( frases1, "", new GridBagLayout() );

		AwtX.gridBagAdd(chanbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidchan0);
		AwtX.gridBagAdd(chanbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidchan1);
		AwtX.gridBagAdd(chanbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidchan2);
		AwtX.gridBagAdd(chanbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidchan3);

		AwtX.gridBagAdd(chanbox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_setmaxvidchan);

		MuiBoxN xlacebox = new MuiBoxN( frases1, "", new GridBagLayout() );

		AwtX.gridBagAdd(xlacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidxlace0);
		AwtX.gridBagAdd(xlacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidxlace1);
		AwtX.gridBagAdd(xlacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidxlace2);
		AwtX.gridBagAdd(xlacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_vidxlace3);

		AwtX.gridBagAdd(xlacebox, 0, GridBagConstraints.RELATIVE,1,2, GridBagConstraints.EAST, on_setmaxvidxlace);

		// switch between layouts
		swingSetLayout( new GridBagLayout() );

		AwtX.gridBagAdd(this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.BOTH, xlacebox);
		AwtX.gridBagAdd(this, 1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.BOTH, ylacebox);

		AwtX.gridBagAdd(this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.BOTH, chanbox);
		AwtX.gridBagAdd(this, 1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.BOTH, fieldbox);

		AwtX.gridBagAdd(this, 1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.BOTH, muxbox);

		// setMuiConstraints must run before setMuiInput, because it clamps vidmode.inputmux[0] and
		// setMuiInput then loads that clamped value into the numeric input.
		setMuiDisable();
		setMuiConstraints();
		setMuiInput();
	}

	/**
	 * Enables a bit toggle only when its group's set-max flag is 0 and the format's [2] mask has
	 * that bit. For example, vidylaces[2] = 0x5 with setmaxvidylace 0 enables the first and third
	 * field toggles and disables the second and fourth, while any nonzero setmaxvidylace disables
	 * all four. A choice item is enabled only if its value occurs among the format's eight
	 * entries.
	 */
	private void setMuiDisable()
	{
		on_vidchan0.setActive( (vidmode.setmaxvidchannels == 0 ) && ((vidformat.vidchannels[2] & 0x1) != 0), 0);
		on_vidchan1.setActive( (vidmode.setmaxvidchannels == 0 ) && ((vidformat.vidchannels[2] & 0x2) != 0), 0);
		on_vidchan2.setActive( (vidmode.setmaxvidchannels == 0 ) && ((vidformat.vidchannels[2] & 0x4) != 0), 0);
		on_vidchan3.setActive( (vidmode.setmaxvidchannels == 0 ) && ((vidformat.vidchannels[2] & 0x8) != 0), 0);

		on_vidylace0.setActive( (vidmode.setmaxvidylace == 0 ) && ((vidformat.vidylaces[2] & 0x1) != 0), 0);
		on_vidylace1.setActive( (vidmode.setmaxvidylace == 0 ) && ((vidformat.vidylaces[2] & 0x2) != 0), 0);
		on_vidylace2.setActive( (vidmode.setmaxvidylace == 0 ) && ((vidformat.vidylaces[2] & 0x4) != 0), 0);
		on_vidylace3.setActive( (vidmode.setmaxvidylace == 0 ) && ((vidformat.vidylaces[2] & 0x8) != 0), 0);

		on_vidxlace0.setActive( (vidmode.setmaxvidxlace == 0 ) && ((vidformat.vidxlaces[2] & 0x1) != 0), 0);
		on_vidxlace1.setActive( (vidmode.setmaxvidxlace == 0 ) && ((vidformat.vidxlaces[2] & 0x2) != 0), 0);
		on_vidxlace2.setActive( (vidmode.setmaxvidxlace == 0 ) && ((vidformat.vidxlaces[2] & 0x4) != 0), 0);
		on_vidxlace3.setActive( (vidmode.setmaxvidxlace == 0 ) && ((vidformat.vidxlaces[2] & 0x8) != 0), 0);

		boolean nextfield = false;
		boolean evenfield = false;
		boolean oddfield = false;

		// Values other than 1, 2 and 4 are ignored, and a duplicate just sets the same flag again;
		// the array must hold at least eight entries.
		for(int i=0; i<8; i++)
		{
			switch(vidformat.fieldmods[i])
			{
				case 0x1:
				{
					nextfield = true;
					break;
				}
				case 0x2:
				{
					oddfield = true;
					break;
				}
				case 0x4:
				{
					evenfield = true;
					break;
				}
			}
		}

		// These item values match those given to addItem: 1 for next field, 4 for even, 2 for odd.
		dox_fieldmod.setActive1( nextfield, 1);
		dox_fieldmod.setActive1( evenfield, 4);
		dox_fieldmod.setActive1( oddfield, 2);

		boolean master    = false;
		boolean genlock   = false;

		// Same scan as above: 1 enables master and 2 enables genlock, and any other value is
		// skipped.
		for(int i=0; i<8; i++)
		{
			switch(vidformat.syncsources[i])
			{
				case 0x1:
				{
					master = true;
					break;
				}
				case 0x2:
				{
					genlock = true;
					break;
				}
			}
		}

		dox_syncsource.setActive1( master, 1);
		dox_syncsource.setActive1( genlock, 2);
	}

	/**
	 * Derives the range 1..max from the largest of the format's eight inputmuxs entries and clamps
	 * the mode's value into it. For example, entries {2, 4, 0, ...} give max 4, so a stored 7
	 * becomes 4 and a stored 0 becomes 1.
	 */
	private void setMuiConstraints()
	{
		// Because max starts at 0, negative entries never raise it; if every entry is 0 or less,
		// max stays 0 and the clamp below yields 0.
		int max = 0;

		for(int i=0; i<8; i++)
		{
			max = Math.max( max, vidformat.inputmuxs[i] );
		}

		MoiConstraintLong constr = new MoiConstraintLong(1, max);

		ni_inputmux.setConstraintsAndFix( constr);

		vidmode.inputmux[0] =  Math.min( max, Math.max( 1, vidmode.inputmux[0] ));
	}

	/**
	 * Wraps each mode value in a new variable so the inputs start from the mode's current state.
	 * Each toggle gets only its own bit: vidylace[0] = 0x6 gives 0 to the first toggle, 2 and 4 to
	 * the middle two and 0 to the last.
	 */
	private void setMuiInput()
	{
		dox_fieldmod.setVar(new RefIntVar(vidmode.fieldmod[0]));
		dox_syncsource.setVar(new RefIntVar(vidmode.syncsource[0]));

		on_vidylace0.setVar(new RefIntVar(vidmode.vidylace[0] & 0x1));
		on_vidylace1.setVar(new RefIntVar(vidmode.vidylace[0] & 0x2));
		on_vidylace2.setVar(new RefIntVar(vidmode.vidylace[0] & 0x4));
		on_vidylace3.setVar(new RefIntVar(vidmode.vidylace[0] & 0x8));
		on_vidxlace0.setVar(new RefIntVar(vidmode.vidxlace[0] & 0x1));
		on_vidxlace1.setVar(new RefIntVar(vidmode.vidxlace[0] & 0x2));
		on_vidxlace2.setVar(new RefIntVar(vidmode.vidxlace[0] & 0x4));
		on_vidxlace3.setVar(new RefIntVar(vidmode.vidxlace[0] & 0x8));

		ni_inputmux.setVar(new RefIntVar(vidmode.inputmux[0]));

		// Unlike the lace masks, vidchannels is a single int rather than an array entry.
		on_vidchan0.setVar(new RefIntVar(vidmode.vidchannels & 0x1));
		on_vidchan1.setVar(new RefIntVar(vidmode.vidchannels & 0x2));
		on_vidchan2.setVar(new RefIntVar(vidmode.vidchannels & 0x4));
		on_vidchan3.setVar(new RefIntVar(vidmode.vidchannels & 0x8));

		on_setmaxvidylace.setVar(new RefIntVar(vidmode.setmaxvidylace));
		on_setmaxvidxlace.setVar(new RefIntVar(vidmode.setmaxvidxlace));
		on_setmaxvidchan.setVar(new RefIntVar(vidmode.setmaxvidchannels));
	}

	/**
	 * Reverses setMuiInput: ORing the four toggle values rebuilds each mask, which holds only
	 * while every toggle's value is 0 or its own bit.
	 */
	private void getMuiInput()
	{
		vidmode.fieldmod[0] = dox_fieldmod.getTheVar().get();
		vidmode.syncsource[0] = dox_syncsource.getTheVar().get();

		vidmode.vidylace[0] = on_vidylace0.getTheVar().get() |  on_vidylace1.getTheVar().get() |  on_vidylace2.getTheVar().get() |  on_vidylace3.getTheVar().get();
		vidmode.vidxlace[0] = on_vidxlace0.getTheVar().get() |  on_vidxlace1.getTheVar().get() |  on_vidxlace2.getTheVar().get() |  on_vidxlace3.getTheVar().get();

		vidmode.vidchannels = on_vidchan0.getTheVar().get() |  on_vidchan1.getTheVar().get() |  on_vidchan2.getTheVar().get() |  on_vidchan3.getTheVar().get();

		vidmode.setmaxvidylace = on_setmaxvidylace.getTheVar().get();
		vidmode.setmaxvidxlace = on_setmaxvidxlace.getTheVar().get();
		vidmode.setmaxvidchannels = on_setmaxvidchan.getTheVar().get();

		vidmode.inputmux[0] = 	((RefInt)ni_inputmux.getTheVar()).get();
	}

	//
	// set new format and mode
	//
	public void setVar(Kpxvidformat theVidformat, Kpxvidmode theVidmode)
	{
		// Runs the same steps as the constructor; only the clamp-before-load order matters, since
		// setMuiDisable only reads the mode.
		vidformat = theVidformat;
		vidmode  = theVidmode;

		setMuiConstraints();
		setMuiDisable();
		setMuiInput();
	}

	//
	// get mode
	//
	public Kpxvidmode getTheVar()
	{
		// Returns the shared instance rather than a copy, so later edits made through this panel
		// show through it.
		return vidmode;
	}

	//
	// process user input from fields
	//
	public synchronized void muiAction(Object source, Object message, Object param)
	{
		// Every input is read back on any event, and source, message and param are never
		// consulted; synchronized makes concurrent calls on this panel run one at a time.
		getMuiInput();

		// Re-deriving here may clamp vidmode.inputmux[0], and the enabled states follow any change
		// to the set-max toggles.
		setMuiConstraints();
		setMuiDisable();

		// A null notifee is allowed; the mode is then only updated in place.
		if(notifee != null)
		{
			notifee.muiAction( this, vidmode, null);
		}
	}
}
