/*
 * A modeless dialog for editing and running a GPIO-triggered video capture on one imaging unit.
 * The constructor builds two cards: "Parameters" holds the capture mode and buffer range, and
 * "Timing" holds the numbered trigger steps, with labels in one grid column and inputs aligned
 * beside them. Each input event copies every input back into the shared parms object through
 * getMuiInput, then setDisable enables, disables, shows or hides the dependent controls. The start
 * button launches run on a background thread, which arms pxlib.setLiveTrigBuf for one buffer or
 * loops over a buffer range, polling live status until the capture finishes or the volatile stop
 * flag is set. dispose stops that thread, then hands parms to the image worker and to the
 * PIXCIImageTriggerParms keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;

////////////////////////////////////////////////////////////////////////
//			class PIXCIImageTriggerDialog
////////////////////////////////////////////////////////////////////////
class PIXCIImageTriggerDialog extends MuiDialog
	implements MuiInputee,Runnable,ImageVatcher
{
	/**
	 * Capture library, target image and its worker; run uses all three to arm and poll the
	 * hardware and to restore the default video control when it finishes.
	 */
	Kpxlib pxlib;
	VideoImageObj imageobj;
	ImageVorkerVideo imagevorker;
	/**
	 * Edited in place by getMuiInput; on dispose it is passed to the worker and stored as the
	 * keeper copy.
	 */
	PIXCIImageTriggerParms parms;

	/**
	 * Each output step has a value input and a mask input; the trailing comments name the trigspec
	 * field that getMuiInput copies each one into.
	 */
	MuiNumInput ni_extout1;		//gpout20value
	MuiNumInput ni_extout1mask;	//gpout20mask
	MuiNumInput ni_extout2;		//gpout40value
	MuiNumInput ni_extout2mask;	//gpout40mask
	MuiNumInput ni_extout3;		//gpout50value
	MuiNumInput ni_extout3mask;	//gpout50mask
	MuiNumInput ni_extout4;		//gpout60value
	MuiNumInput ni_extout4mask;	//gpout60mask
	MuiNumInput ni_extout5;		//gpout80value
	MuiNumInput ni_extout5mask;	//gpout80mask
	/**
	 * Input-reset masks for steps 2 and 8; they are placed in the grid only when isDD24D32 is
	 * true.
	 */
	MuiNumInput ni_extinreset1;	//gpin10mask
	MuiNumInput ni_extinreset5;	//gpin80mask
	MuiNumInput ni_extinwaitmask;//gpin30mask
	MuiOnInput on_optcntl;		//option50
	MuiDoxInput dox_field3;		//field50
	MuiDoxInput dox_field5;		//field70
	MuiDoxInput dox_loop;
	MuiDoxInput dox_seq;		//doseq
	/**
	 * Both radio groups edit the single field gpin30wait: dox_waitfor holds bit 0 (wait or not)
	 * and dox_waitedge holds bits 1 and 2 (edge choice).
	 */
	MuiDoxInput dox_waitedge;	//gpin30wait
	MuiDoxInput dox_waitfor;	//gpin30wait
	MuiNumInput ni_delay4;		//delay60
	MuiNumInput ni_delay5;		//delay70
	/**
	 * Range of frame buffers; single capture uses only bufstart, while sequence and continuous
	 * modes walk from bufstart to bufend.
	 */
	MuiNumInput ni_bufstart;
	MuiNumInput ni_bufend;

	/**
	 * Button action codes handled in muiAction: 2 closes, 16 starts a capture thread, 32 asks it
	 * to stop.
	 */
	MuiStdBtn btn_std;

	/**
	 * Labels for steps 9 to 10 of a sequence, shown only when doseq is nonzero; lab_noseq holds
	 * the single "Display" label shown when doseq is 0.
	 */
	Label[] lab_seq = new Label[4];
	Label[] lab_noseq = new Label[1];

	/**
	 * Set by the stop button, stopp or a new start; the capture thread polls it, so it is volatile
	 * rather than read under the lock.
	 */
	volatile boolean thrdflag = false;
	/**
	 * Non-null while a capture thread exists; muiAction starts one only when this is null, and run
	 * clears it in its finally block.
	 */
	volatile Thread thrd;

	/**
	 * mesgInUse is posted when the video control cannot be taken; mesgErr1 is passed to the demo
	 * and lite mode checks for sequence modes.
	 */
	Frase mesgInUse;
	String mesgErr1;

	/**
	 * Edge-choice labels; they stay null when isDD24D32 is true, which is why setDisable checks
	 * for null before enabling them.
	 */
	Label lab_t32a1;
	Label lab_t32a2;
	Label lab_t32a3;

	/**
	 * Selects between two row layouts: with input-reset rows (steps 2 and 8) and no edge choice,
	 * or the reverse.
	 */
	boolean isDD24D32 = false;

	/**
	 * Step texts for the Timing card; the same strings serve as label text and as the prompt of
	 * the matching inputs, and their numbering matches the row order built below.
	 */
	static String labelt1		= " 1) Start Digitizing";
	static String labelt2r		= " 2) Reset General Purpose Input. Mask:";
	static String labelt2v		= " 2) Set General Purpose Output (async). Value:";
	static String labelt2m		= " 2) Set General Purpose Output (async). Mask:";
	static String labelt3		= " 3) Wait for";
	static String labelt31		= "    3.1) Nothing";
	static String labelt32		= "    3.2) General Purpose Input Change";
	static String labelt32a		= "         3.2.a) General Purpose Input Mask:";
	static String labelt32a1	= "                3.2.a.1) Any Edge";
	static String labelt32a2	= "                3.2.a.2) Rising Edge";
	static String labelt32a3	= "                3.2.a.3) Falling Edge";
	static String labelt32b		= "         3.2.b) Wait Timeout, sec.";
	static String labelt4v		= " 4) Set General Purpose Output (async). Value:";
	static String labelt4m		= " 4) Set General Purpose Output (async). Mask:";
	static String labelt5		= " 5) Optional Trigger Control";
	static String labelt51		= "    5.1) Wait for Vertical Sync";
	static String labelt51a		= "         5.1.a) After Even Field";
	static String labelt51b		= "         5.1.b) After Odd  Field";
	static String labelt51c		= "         5.1.c) After Any  Field";
	static String labelt52v		= "    5.2) Set General Purpose Output (sync). Value:";
	static String labelt52m		= "    5.2) Set General Purpose Output (sync). Mask:";
	static String labelt53		= "    5.3) Wait N fields. N:";
	static String labelt54v		= "    5.4) Set General Purpose Output (sync). Value:";
	static String labelt54m		= "    5.4) Set General Purpose Output (sync). Mask:";
	static String labelt6		= " 6) Wait N fields. N:";
	static String labelt7		= " 7) Cease Digitizing (sync)";
	static String labelt7a		= "    7.a) After Next Even Field";
	static String labelt7b		= "    7.b) After Next Odd  Field";
	static String labelt7c		= "    7.c) After Next Any  Field";
	static String labelt8r		= " 8) Reset General Purpose Input. Mask:";
	static String labelt8v		= " 8) Set General Purpose Output (sync). Value:";
	static String labelt8m		= " 8) Set General Purpose Output (sync). Mask:";
	static String labelt9		= " 9) Display";
	static String labels9		= " 9) End of Sequence?";
	static String labels91		= "    9.1) No: Proceed with next Buffer (Step 1)";
	static String labels92		= "    9.2) Yes: Terminate (Step 10)";
	static String labels10		= "10) Display";

	////////////////////////////////////////////////////////////////////////
	//			PIXCIImageTriggerDialog
	////////////////////////////////////////////////////////////////////////
	public PIXCIImageTriggerDialog(MuiFrame owner,
										Kpxlib pxlib,
										VideoImageObj imageobj,
										ImageVorkerVideo imagevorker,
										PIXCIImageTriggerParms parms)
	{
		// Dialog title is the image name plus "GIO Event Capture"; the false argument is passed
		// before the dialog is shown, and the later setVisible call opens it.
		super(owner,
			imageobj.getName()
				+ eTcs() + "GIO Event Capture",
			false,
			100);
		MoiFrases frases = new MoiFrases(this.getClass());
		setNameTitleTcs(imageobj.getName(),frases,"GIO Event Capture");

		mesgInUse = frases.ferror("Video under another feature's control");
		mesgErr1 = frases.error("Event Sequence and Event Continuous");

		this.pxlib = pxlib;
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		// With no parms given, the dialog edits a copy fetched from the keeper, so values last
		// saved by dispose reappear.
		if (parms != null)
			this.parms = parms;
		else
			this.parms = PIXCIImageTriggerParms.getKeeperCopy();

		// Bit counts of the unit's general-purpose outputs and trigger inputs bound the mask and
		// value inputs below.
		int maxextout = pxlib.getExtoutbitCount(imageobj.getUnitID());
		int maxextin = pxlib.getExtinTrigCount(imageobj.getUnitID());

		// Models 5, 8 and 6 as reported by getRealModel select the isDD24D32 layout.
		if (((pxlib.getRealModel(imageobj.getUnitID())==5)) ||
			((pxlib.getRealModel(imageobj.getUnitID())==8)) ||
			((pxlib.getRealModel(imageobj.getUnitID())==6)))
			isDD24D32 = true;

		// Every mask and value input is built the same way: initial value taken from trigspec,
		// lower bound 0, upper bound from IntX.mask of the bit count; the value the user enters is
		// read back later by getMuiInput, not written into trigspec directly.
		ni_extinreset1 = new MuiNumInput(this,null,null,
			labelt2r,new RefIntVar(this.parms.trigspec.gpin10mask),
			new MoiConstraintLong(0, IntX.mask(maxextin)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extinreset5 = new MuiNumInput(this,null,null,
			labelt8r,new RefIntVar(this.parms.trigspec.gpin80mask),
			new MoiConstraintLong(0, IntX.mask(maxextin)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout1 = new MuiNumInput(this,null,null,
			labelt2v,new RefIntVar(this.parms.trigspec.gpout20value),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout1mask = new MuiNumInput(this,null,null,
			labelt2m,new RefIntVar(this.parms.trigspec.gpout20mask),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout2 = new MuiNumInput(this,null,null,
			labelt4v,new RefIntVar(this.parms.trigspec.gpout40value),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout2mask = new MuiNumInput(this,null,null,
			labelt4m,new RefIntVar(this.parms.trigspec.gpout40mask),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout3 = new MuiNumInput(this,null,null,
			labelt52v,new RefIntVar(this.parms.trigspec.gpout50value),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout3mask = new MuiNumInput(this,null,null,
			labelt52m,new RefIntVar(this.parms.trigspec.gpout50mask),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout4 = new MuiNumInput(this,null,null,
			labelt54v,new RefIntVar(this.parms.trigspec.gpout60value),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout4mask = new MuiNumInput(this,null,null,
			labelt54m,new RefIntVar(this.parms.trigspec.gpout60mask),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout5 = new MuiNumInput(this,null,null,
			labelt8v,new RefIntVar(this.parms.trigspec.gpout80value),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_extout5mask = new MuiNumInput(this,null,null,
			labelt8m,new RefIntVar(this.parms.trigspec.gpout80mask),
			new MoiConstraintLong(0, IntX.mask(maxextout)),
			new MoiStrLong(2,true),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		// Starts from bit 0 of gpin30wait and is given mask 1, so it only ever represents 0
		// (nothing) or 1 (wait for input change).
		dox_waitfor = new MuiDoxInput(this,
			new RefIntVar(this.parms.trigspec.gpin30wait & 1),
			1,
			true,
			0);
		dox_waitfor.addItem(frases,"",labelt31  ,0,true);
		dox_waitfor.addItem(frases,"",labelt32  ,1,true);
		dox_waitfor.setLayout(new GridLayout(0,1));
		dox_waitfor.fixVar();

		// Starts from bits 1 and 2 of gpin30wait under mask 6; items 0, 2 and 4 are the any,
		// rising and falling edge choices.
		dox_waitedge = new MuiDoxInput(this,
			new RefIntVar(this.parms.trigspec.gpin30wait & 6),
			6,
			true,
			0);
		dox_waitedge.addItem(frases,"",labelt32a1,0,true);
		dox_waitedge.addItem(frases,"",labelt32a2,2,true);
		dox_waitedge.addItem(frases,"",labelt32a3,4,true);
		dox_waitedge.setLayout(new GridLayout(0,1));
		dox_waitedge.fixVar();

		// Clamped to at least 1 so the shifts stay valid; for example maxextin 4 gives a bit
		// constraint of 1 to 8 and a display mask of 15, while 0 becomes 1 and gives 1 to 1 and
		// mask 1.
		maxextin = Math.max(maxextin,1);
		ni_extinwaitmask = new MuiNumInput(this,null,null,
			labelt32a,new RefIntVar(this.parms.trigspec.gpin30mask),
			new MoiConstraintLongBit(1,1<<(maxextin-1)),
			new MoiStrLongBit(2,(1<<maxextin)-1,true),
			new MoiIncDecLongBit(1),
			MuiStyle.intWidth,
			4259840);

		// Checkbox for step 5; its value in option50 decides in setDisable whether the step 5.x
		// inputs are active.
		on_optcntl = new MuiOnInput(this,
			new RefIntVar(this.parms.trigspec.option50),
			-1,
			1,
			frases,"",
			labelt5,
			true,
			true,
			0);

		// Field choices carry values 4, 2 and 1 in the order even, odd, any; dox_field5 below uses
		// the same values for step 7.
		dox_field3 = new MuiDoxInput(this,
			new RefIntVar(this.parms.trigspec.field50),
			-1,
			true,
			0);
		dox_field3.addItem(frases,"",labelt51a,4,true);
		dox_field3.addItem(frases,"",labelt51b,2,true);
		dox_field3.addItem(frases,"",labelt51c,1,true);
		dox_field3.setLayout(new GridLayout(0,1));
		dox_field3.fixVar();

		dox_field5 = new MuiDoxInput(this,
			new RefIntVar(this.parms.trigspec.field70),
			-1,
			true,
			0);
		dox_field5.addItem(frases,"",labelt7a,4,true);
		dox_field5.addItem(frases,"",labelt7b,2,true);
		dox_field5.addItem(frases,"",labelt7c,1,true);
		dox_field5.setLayout(new GridLayout(0,1));
		dox_field5.fixVar();

		// Field counts for steps 5.3 and 6, allowed from 0 up to Integer.MAX_VALUE.
		ni_delay4 = new MuiNumInput(this,null,null,
			labelt53,new RefIntVar(this.parms.trigspec.delay60),
			new MoiConstraintLong(0,Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_delay5 = new MuiNumInput(this,null,null,
			labelt6,new RefIntVar(this.parms.trigspec.delay70),
			new MoiConstraintLong(0,Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		// Capture mode stored in doseq: 0 single image, 1 sequence ending at bufend, 2 continuous,
		// wrapping back to bufstart.
		dox_seq = new MuiDoxInput(this,
			new RefIntVar(this.parms.doseq),
			-1,
			true,
			0);
		dox_seq.addItem(frases,"Capture Single Image at Event",0,true);
		dox_seq.addItem(frases,"Capture Sequence, One Image per Event",1,true);
		dox_seq.addItem(frases,"Continuous Capture, One Image per Event",2,true);
		dox_seq.setLayout(new GridLayout(0,1));
		dox_seq.fixVar();

		Jpxyzwindow imdim3 = this.imageobj.getImdim3();

		// Range 0 to sez-1 of the image's third dimension; the displayed number is offset by
		// XXAP.guiImageZIndex so the GUI shows its own buffer numbering while parms keeps
		// zero-based values.
		ni_bufstart = new MuiNumInput(this,
			frases,"First Frame Buffer Captured",
			null,
			new RefIntVar(this.parms.bufstart),
			new MoiConstraintLong(0,imdim3.sez-1),
			new MoiStrLongOffset(XXAP.guiImageZIndex(),10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		ni_bufend = new MuiNumInput(this,
			frases,"Last Frame Buffer Captured",
			null,
			new RefIntVar(this.parms.bufend),
			new MoiConstraintLong(0,imdim3.sez-1),
			new MoiStrLongOffset(XXAP.guiImageZIndex(),10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			4259840);

		// Idle colours: button 16 normal, button 32 highlighted; muiAction swaps them when a
		// capture starts and run swaps them back when it ends.
		btn_std = new MuiStdBtn(this,50);
		btn_std.setForeground1(16,MuiStyle.foreColor);
		btn_std.setForeground1(32,MuiStyle.activityhighlightColor);


		// Column 0 of the Timing grid gets the step labels, each in the next row; column 1 must
		// receive inputs in the same row order, so every conditional row here has a matching
		// conditional entry in column 1.
		MuiPanel panel1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt1));

		// Input-reset row for step 2; the same isDD24D32 test adds ni_extinreset1 in column 1.
		if (isDD24D32)
		{
			AwtX.gridBagAdd(panel1,
				0,-1,1,1,
				GridBagConstraints.WEST,
				new MuiLabel(frases,labelt2r));
		}

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt2v));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt2m));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt3));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt31));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt32));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt32a));

		// Edge labels are kept in fields so setDisable can grey them; they pair with dox_waitedge,
		// which spans these three rows.
		if (!isDD24D32)
		{
			AwtX.gridBagAdd(panel1,
				0,-1,1,1,
				GridBagConstraints.WEST,
				lab_t32a1 = new MuiLabel(frases,labelt32a1));

			AwtX.gridBagAdd(panel1,
				0,-1,1,1,
				GridBagConstraints.WEST,
				lab_t32a2 = new MuiLabel(frases,labelt32a2));

			AwtX.gridBagAdd(panel1,
				0,-1,1,1,
				GridBagConstraints.WEST,
				lab_t32a3 = new MuiLabel(frases,labelt32a3));
		}

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt4v));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt4m));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt5));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt51));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt51a));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt51b));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt51c));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt52v));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt52m));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt53));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt54v));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt54m));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt6));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt7));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt7a));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt7b));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt7c));

		if (isDD24D32)
		{
			AwtX.gridBagAdd(panel1,
				0,-1,1,1,
				GridBagConstraints.WEST,
				new MuiLabel(frases,labelt8r));
		}

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt8v));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			new MuiLabel(frases,labelt8m));

		// Sequence-only labels are stored so setDisable can toggle their visibility with doseq.
		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			lab_seq[0] = new MuiLabel(frases,labels9));


		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			lab_seq[1] = new MuiLabel(frases,labels91));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			lab_seq[2] = new MuiLabel(frases,labels92));

		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			lab_seq[3] = new MuiLabel(frases,labels10));

		// Shown instead of the sequence labels when doseq is 0.
		AwtX.gridBagAdd(panel1,
			0,-1,1,1,
			GridBagConstraints.WEST,
			lab_noseq[0] = new MuiLabel(frases,labelt9));

		// Column 1 starts with a blank cell opposite "Start Digitizing", which has no input.
		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		if (isDD24D32)
		{
			AwtX.gridBagAdd(panel1,
				1,-1,1,1,
				GridBagConstraints.EAST,
				ni_extinreset1);
		}

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout1);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout1mask);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		// The height argument 2 makes the radio group cover the two rows of the "Nothing" and
		// "Input Change" labels.
		AwtX.gridBagAdd(panel1,
			1,-1,1,2,
			GridBagConstraints.EAST,
			dox_waitfor);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extinwaitmask);

		if (!isDD24D32)
		{
			// Three rows high, matching the three edge labels added only under the same condition.
			AwtX.gridBagAdd(panel1,
				1,-1,1,3,
				GridBagConstraints.EAST,
				dox_waitedge);
		}

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout2);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout2mask);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			on_optcntl);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		AwtX.gridBagAdd(panel1,
			1,-1,1,3,
			GridBagConstraints.EAST,
			dox_field3);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout3);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout3mask);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_delay4);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout4);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout4mask);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_delay5);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		AwtX.gridBagAdd(panel1,
			1,-1,1,3,
			GridBagConstraints.EAST,
			dox_field5);

		if (isDD24D32)
		{
			AwtX.gridBagAdd(panel1,
				1,-1,1,1,
				GridBagConstraints.EAST,
				ni_extinreset5);
		}

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout5);

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			ni_extout5mask);

		// Blank cells opposite the closing sequence labels keep the final rows of both columns
		// filled.
		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		AwtX.gridBagAdd(panel1,
			1,-1,1,1,
			GridBagConstraints.EAST,
			new Label(""));

		// Parameters card: mode choice above the buffer range inputs.
		MuiPanel panel2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel2,
			0,-1,1,2,
			GridBagConstraints.WEST,
			dox_seq,
			MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(panel2,
			0,-1,1,1,
			GridBagConstraints.EAST,
			ni_bufstart,
			MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(panel2,
			0,-1,1,1,
			GridBagConstraints.EAST,
			ni_bufend);


		// Copies the initial input values into parms before setDisable reads option50, gpin30wait
		// and doseq.
		getMuiInput(null);

		setDisable();

		// Card order puts Parameters first and Timing second.
		MuiCard card = new MuiCard();
		card.addCard(frases,"Parameters",new MuiScrollPanel(panel2));
		card.addCard(frases,"Timing",new MuiScrollPanel(panel1));

		swingSetLayout(new BorderLayout());
		swingAdd("Center",card);
		swingAdd("South",btn_std);

		pack();

		// Registers for image events so eventFromImageObj can close the dialog or re-clamp the
		// buffer range.
		this.imageobj.addVatcher(this);

		setDefaultLocation();
		setVisible(true);

	}

	/**
	 * Rebuilds every parms field from the current input values regardless of which input changed;
	 * the source argument is not used.
	 */
	private void getMuiInput(Object source)
	{
		parms.trigspec.gpin10mask    = ((RefInt) ni_extinreset1.getTheVar()).get();
		parms.trigspec.gpin80mask    = ((RefInt) ni_extinreset5.getTheVar()).get();
		parms.trigspec.gpout20value  = ((RefInt) ni_extout1.getTheVar()).get();
		parms.trigspec.gpout20mask   = ((RefInt) ni_extout1mask.getTheVar()).get();
		parms.trigspec.gpout40value  = ((RefInt) ni_extout2.getTheVar()).get();
		parms.trigspec.gpout40mask   = ((RefInt) ni_extout2mask.getTheVar()).get();
		parms.trigspec.gpout50value  = ((RefInt) ni_extout3.getTheVar()).get();
		parms.trigspec.gpout50mask   = ((RefInt) ni_extout3mask.getTheVar()).get();
		parms.trigspec.gpout60value  = ((RefInt) ni_extout4.getTheVar()).get();
		parms.trigspec.gpout60mask   = ((RefInt) ni_extout4mask.getTheVar()).get();
		parms.trigspec.gpout80value  = ((RefInt) ni_extout5.getTheVar()).get();
		parms.trigspec.gpout80mask   = ((RefInt) ni_extout5mask.getTheVar()).get();
		parms.trigspec.gpin30mask    = ((RefInt) ni_extinwaitmask.getTheVar()).get();
		parms.trigspec.delay60   = ((RefInt) ni_delay4.getTheVar()).get();
		parms.trigspec.delay70   = ((RefInt) ni_delay5.getTheVar()).get();
		parms.trigspec.option50   = on_optcntl.getTheVar().get();
		parms.trigspec.field50  = dox_field3.getTheVar().get();
		parms.trigspec.field70  = dox_field5.getTheVar().get();
		parms.doseq      = dox_seq.getTheVar().get();
		// Bits 1 and 2 are merged only when bit 0 is set, so a stale edge choice is dropped when
		// "Nothing" is selected; for example wait 1 with rising edge 2 gives 3, while wait 0 gives
		// 0 whatever the edge group holds.
		parms.trigspec.gpin30wait= dox_waitfor.getTheVar().get();
		if ((parms.trigspec.gpin30wait & 1) != 0)
			parms.trigspec.gpin30wait |= dox_waitedge.getTheVar().get();
		parms.bufstart   = ((RefInt) ni_bufstart.getTheVar()).get();
		parms.bufend   = ((RefInt) ni_bufend.getTheVar()).get();

	}

	/**
	 * Derives control states only from parms, so it must run after getMuiInput.
	 */
	private void setDisable()
	{
		if (parms.trigspec.option50 != 0)
		{
			ni_extout3.setActive(true,0);
			ni_extout3mask.setActive(true,0);
			ni_extout4.setActive(true,0);
			ni_extout4mask.setActive(true,0);
			ni_delay4.setActive(true,0);
			dox_field3.setActive(true,0);
		}
		else
		{
			ni_extout3.setActive(false,0);
			ni_extout3mask.setActive(false,0);
			ni_extout4.setActive(false,0);
			ni_extout4mask.setActive(false,0);
			ni_delay4.setActive(false,0);
			dox_field3.setActive(false,0);
		}
		// The wait mask is editable whenever any wait bit is set, on both layouts.
		ni_extinwaitmask.setActive(parms.trigspec.gpin30wait != 0,0);
		// Edge choice is active only on the non-isDD24D32 layout and only when waiting for input
		// change.
		dox_waitedge.setActive((!isDD24D32) && ((parms.trigspec.gpin30wait & 1) != 0),0);
		if (lab_t32a1 != null)
		{
			lab_t32a1.setEnabled((!isDD24D32) && ((parms.trigspec.gpin30wait & 1) != 0));
			lab_t32a2.setEnabled((!isDD24D32) && ((parms.trigspec.gpin30wait & 1) != 0));
			lab_t32a3.setEnabled((!isDD24D32) && ((parms.trigspec.gpin30wait & 1) != 0));
		}

		int ii;
		// Counts down through each label array; the sequence labels and the single "Display" label
		// are never visible at the same time.
		for (ii=lab_seq.length;--ii>=0;)
			lab_seq[ii].setVisible(parms.doseq  != 0);
		for (ii=lab_noseq.length;--ii>=0;)
			lab_noseq[ii].setVisible(parms.doseq  == 0);

		// bufend matters only for sequence and continuous modes, so it is greyed in single-image
		// mode.
		ni_bufend.setActive(parms.doseq != 0,0);
	}

	////////////////////////////////////////////////////////////////////////
	//			muiAction
	////////////////////////////////////////////////////////////////////////
	@Override
	public void muiAction(Object mui,Object action,Object arg2)
	{
		// Parms are updated under the dialog's lock, the same lock held by stopp and by the start
		// and stop button cases.
		synchronized(this)
		{
		if (mui instanceof MuiInput)
		{
			getMuiInput(mui);
			setDisable();
			// Visibility of the sequence labels may have changed, so the container is laid out
			// again.
			if (mui.equals(dox_seq))
			{
				validate();
			}
			// Gives both groups fresh values split from the combined gpin30wait; for example 5
			// becomes 1 for dox_waitfor and 4 for dox_waitedge, and with wait 0 the edge group is
			// reset to 0.
			if (mui.equals(dox_waitfor) || mui.equals(dox_waitedge))
			{	//refix
				dox_waitfor.setVar(new RefIntVar(parms.trigspec.gpin30wait & 1));
				dox_waitedge.setVar(new RefIntVar(parms.trigspec.gpin30wait & 6));
			} 
		} 
		}

		// Button actions arrive as Integer codes; other action types are ignored.
		if (mui.equals(btn_std) && action instanceof Integer)
			switch((Integer) action)
			{
				case 2:
					dispose();
					break;
				case 16:
					synchronized(this)
					{
					// Only one capture thread at a time; pressing start while one runs does
					// nothing.
					if (thrd == null)
					{
						thrdflag = false;
						thrd = new Thread(MuiSystem.theProcessThreadGroup(),this);
						thrd.start();
						// Swaps the highlight so the stop button stands out while capturing.
						btn_std.setForeground1(32,MuiStyle.foreColor);
						btn_std.setForeground1(16,MuiStyle.activityhighlightColor);

					}
					}
					break;
				case 32:
					synchronized(this)
					{
					// Only raises the flag; the running thread notices it on its next poll and
					// cleans up itself.
					thrdflag = true;
					}
					break;
			}

	}

	////////////////////////////////////////////////////////////////////////
	//			stopp
	////////////////////////////////////////////////////////////////////////
	private synchronized void stopp()
	{
		thrdflag = true;
		if (thrd != null)
		{
			try
			{
				// Interrupt cuts short the 5 ms sleep in the polling loop so the flag is seen
				// sooner; join then blocks until run's finally block has restored the default
				// video control.
				thrd.interrupt();
				thrd.join();
			}
			catch (NullPointerException e) {}
			catch (InterruptedException e) {}
			thrd = null;
		}
	}

	////////////////////////////////////////////////////////////////////////
	//			dispose
	////////////////////////////////////////////////////////////////////////
	@Override
    public void dispose()
	{
		// Unregisters first so no further image events reach a closing dialog, and stops capture
		// before parms are handed on.
		if (imageobj != null)
			imageobj.removeVatcher(this);
		stopp();
		// Passes the edited parms to the worker and saves them as the keeper copy that a later
		// dialog opened without parms starts from.
		imagevorker.setImageContextParms(parms);
		PIXCIImageTriggerParms.setKeeper(parms);
		super.dispose();
	}

	////////////////////////////////////////////////////////////////////////
	//			run
	////////////////////////////////////////////////////////////////////////
	@Override
    public void run()
	{
		// Sequence and continuous modes return at once if the demo or lite mode check refuses
		// them.
		if (parms.doseq == 1 || parms.doseq == 2)
		{
			if (XxapIpr.isDemoMode(true,mesgErr1))
				return;
			if (XxapIpr.isLiteMode(true,mesgErr1))
				return;
		}

		// The driver gets this clone; getMuiInput writes into parms.trigspec, so changes made in
		// the dialog during a run are not seen by it.
		Kpxtrigspec kpxtrigspec = (Kpxtrigspec) parms.trigspec.clone();
		Jpxabort jpxabort = null;
		ImageMapBf mapBf;
		Object videoControl = null;
		Object imagevc = null;
		try
		{
				// Takes over video control for this capture; a null result means another feature
				// already holds it, and the error message is posted instead.
				videoControl = imagevorker.setCustomVideoControl(
					new PXLIBAutoVideoControl(pxlib,
						imageobj,
						imagevorker,
						false,
						true));
				if (videoControl == null)
				{
					ErrLog.postError(this,mesgInUse);
					return;
				}

				// Optional logical-to-physical buffer map; when null the logical index is used
				// unchanged.
				mapBf = imageobj.getMapBf();

				// The matching endModifyAndNotify in finally closes this modify session with the
				// value returned here.
				imagevc = imageobj.startModify();

				int iterationCount;
				int iterationBufno;
				// Single-image mode arms one trigger on bufstart and returns once the capture is
				// no longer pending.
				if (parms.doseq == 0)
				{
					// The buffer number passed is one above the zero-based index, after mapping;
					// for example bufstart 0 with no map is passed as 1.
					pxlib.setLiveTrigBuf(imageobj.getVideoControlMap(),0,
											31232 + imageobj.getDefineState(),
											null,
					mapBf==null? parms.bufstart+1 : mapBf.mapLogicalToPhysical(parms.bufstart)+1,
									0,kpxtrigspec);
					// poll until the triggered capture is no longer pending
					while (pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4100) != 0
						|| pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4356) != 0
						|| pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4104) != 0)
					{
						int rtnval;
						if (jpxabort != null)
							rtnval = jpxabort.abortfunc(0,0);
						else
							rtnval = 0;
						// On stop, the pending trigger is cancelled with setUnLive; the loop still
						// continues until all three status queries return 0.
						if ((rtnval != 0) || thrdflag)
						{
							pxlib.setUnLive(imageobj.getVideoControlMap(),0,
											31232 + imageobj.getDefineState(),
											null);
							if (rtnval != 0)
								throw new JpxerrnoException(rtnval, "xclib::setLiveTrigBuf");
						} 
						try
						{
							Thread.sleep(5);
						}
						catch (InterruptedException e) {}
					} 
					// Returning from inside the try still runs the finally block, which restores
					// video control and button colours.
					return;
				} 
				else 
				{
					// Sequence and continuous modes start from bufstart and step toward bufend.
					iterationCount = Math.abs(parms.bufend-parms.bufstart)+1;
					iterationBufno = parms.bufstart;
				} 

				while (true)
				{
					// The stop flag is checked once per buffer, before arming the next trigger.
					if (thrdflag)
					{
						return;
					} 
					pxlib.setLiveTrigBuf(imageobj.getVideoControlMap(),0,
											31232 + imageobj.getDefineState(),
											null,
							mapBf==null? iterationBufno+1 : mapBf.mapLogicalToPhysical(iterationBufno)+1,
											0,kpxtrigspec);
					while (pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4100) != 0
						|| pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4356) != 0
						|| pxlib.getLiveStatus(imageobj.getVideoControlMap(),0,4104) != 0)
					{
						int rtnval;
						if (jpxabort != null)
							rtnval = jpxabort.abortfunc(0,0);
						else
							rtnval = 0;
						if ((rtnval != 0) || thrdflag)
						{
							pxlib.setUnLive(imageobj.getVideoControlMap(),0,
											31232 + imageobj.getDefineState(),
											null);
							if (rtnval != 0)
								throw new JpxerrnoException(rtnval, "xclib::setLiveTrigBuf");
						} 
						try
						{
							Thread.sleep(5);
						}
						catch (InterruptedException e) {}
					}
					// Records the buffer just finished; this also runs after a stop that arrived
					// during the wait.
					imagevorker.setCurrentBuffer(iterationBufno);
					// Reaching bufend ends sequence mode, while continuous mode restarts at
					// bufstart; for example bufstart 5 and bufend 2 capture 5, 4, 3, 2.
					if (iterationBufno == parms.bufend)
					{
						if (parms.doseq == 1)
						{
							return;
						} 
						else 
							iterationBufno = parms.bufstart;
					} 
					else 
					{
						// Direction follows the order of the two bounds, so a reversed range walks
						// downward.
						if (parms.bufend >= parms.bufstart)
							iterationBufno++;
						else
							iterationBufno--;
						// Any index outside the range between the two bounds wraps to the opposite
						// end.
						if (iterationBufno > Math.max(parms.bufstart,parms.bufend))
							iterationBufno = Math.min(parms.bufstart,parms.bufend);
						if (iterationBufno < Math.min(parms.bufstart,parms.bufend))
							iterationBufno = Math.max(parms.bufstart,parms.bufend);
					}
				}
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this,e);
		}
		finally
		{
			// Runs on every exit from the try, including the in-use return and library errors,
			// restoring default video control, ending the modify session and resetting the button
			// highlight.
			if (jpxabort != null)
				jpxabort.endProcessing();
			imagevorker.setDefaultVideoControl(videoControl);

			imageobj.endModifyAndNotify(imagevc);

			btn_std.setForeground1(16,MuiStyle.foreColor);
			btn_std.setForeground1(32,MuiStyle.activityhighlightColor);
			// Cleared here so the start button can launch a new thread after the run ends.
			thrd = null;
		}
	}

	////////////////////////////////////////////////////////////////////////
	//		eventFromImageObj
	////////////////////////////////////////////////////////////////////////
	@Override
    public void eventFromImageObj(ImageObj imageobj,
			ImageObjEvent event,int steg)
	{
		// When either flag bit 0x100 or 0x800 is set, the dialog closes through dispose.
		if ((event.flags & (0x100 | 0x800)) != 0)
		{
			dispose();
			return;
		}
		// On flag 0x40 the buffer count is read again and both range inputs and parms are clamped
		// to 0 to sez-1; for example with sez 4 a bufstart of 7 becomes 3.
		if ((event.flags & 0x40) != 0)
		{
			Jpxyzwindow imdim3 = this.imageobj.getImdim3();
			ni_bufstart.setConstraintsAndFix(
				new MoiConstraintLong(0,imdim3.sez-1));
			ni_bufend.setConstraintsAndFix(
				new MoiConstraintLong(0,imdim3.sez-1));
			// parms is clamped directly because getMuiInput only copies input values into parms on
			// the next input event.
			parms.bufstart = Math.min(imdim3.sez-1, Math.max(0, parms.bufstart));
			parms.bufend = Math.min(imdim3.sez-1, Math.max(0, parms.bufend));
			return;
		}
	}

	////////////////////////////////////////////////////////////////////////
	//		eventFromImageViewer
	////////////////////////////////////////////////////////////////////////
	@Override
    public void eventFromImageViewer(ImageObj tiledobj,
			ImageVorker vorker,ImageObjEvent event,int steg)
	{
	}
}
