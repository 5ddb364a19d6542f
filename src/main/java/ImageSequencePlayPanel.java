/*
 * Plays the images of an ImageObj as a timed sequence in a panel of controls. The constructor
 * binds each control to a value from ImageSequencePlayParms and lays the controls out according to
 * the XXAP style. muiAction copies the control values into parms, keeps the range consistent and
 * mirrors it to the ImageVorker's default AOI. startrun spawns a thread that executes run(), which
 * advances the ImageVorker's current buffer with nextPlaybuffer and the period, while stoprun and
 * dispose end that thread and save parms. parms is shared between GUI callbacks and the play
 * thread, which coordinate only through the volatile thrd, thrdflag and pauseflag fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * Implements MuiInputee for control callbacks, Runnable for the play thread and ImageVatcher for
 * image events. It registers as a vatcher at the end of the constructor and unregisters in
 * dispose.
 */
class ImageSequencePlayPanel extends MuiPanel
			implements MuiInputee, Runnable, ImageVatcher {

   /***
   * Specific Muiees to be notified when stuff happens in this panel.
   */
   protected MuiInputee notifee;

   /***
   * The ImageObj associated with this panel.
   */
   protected ImageObj imageobj;

   /***
   * The ImageVorker associated with this panel.
   */
   protected ImageVorker imagevorker;

   /***
   * The MuiInput items.
   */
   protected MuiNumInput ni_seqstart;
   protected MuiNumInput ni_seqend;
   protected MuiNumInput ni_seqperiod;
   protected MuiNumInput ni_buffer;
   protected MuiNumInput ni_seqskip;
   protected MuiNumInput ni_seqwraphigh;
   protected MuiNumInput ni_seqwraplow;
   protected MuiOnInput on_seqrepeat;
   protected MuiOnInput on_seqreverse;
   protected MuiOnInput on_seqallbuf;
   protected MuiOnInput on_aoilink;
   protected MuiOnInput on_starthere;
   protected MuiOnInput on_maxwraphigh;
   protected MuiOnInput on_minwraplow;
   protected MuiDoxInput dox_seqmode;
   protected MuiDoxInput dox_slowmode;
   protected MuiGOnInput gon_autorate;
   protected MuiButton btn_starthere;
   protected MuiButton btn_startrst;
   protected MuiButton btn_endhere;
   protected MuiButton btn_endrst;
   protected MuiStdBtn btn_std;
   // Below buttons are for the play-style controls
   protected MuiButton btn_play;
   protected MuiButton btn_yalp;
   protected MuiButton btn_2play;
   protected MuiButton btn_2yalp;

   /***
   * Internal working variables.
   */
   protected volatile Thread thrd;
   /**
    * Setting this to true asks the play thread to leave its loop, and stoprun does so before
    * interrupting it. startrun clears it before starting a new thread, so an old stop request
    * can't end the next run.
    */
   protected volatile boolean thrdflag = false;
   /**
    * Toggled by the standard button's pause code. While it is set, run keeps waiting in 100 ms
    * steps and follows the ImageVorker's current buffer instead of advancing.
    */
   protected volatile boolean pauseflag = false;
   /**
    * Written by the GUI through getMuiInput and read by run on every step. The setPeriod methods
    * also write seqperiod from the play thread.
    */
   protected ImageSequencePlayParms parms;


   public ImageSequencePlayPanel(final MuiInputee notifee, /// Muiees to be notified here.
                ImageObj imageobj,
                ImageVorker imagevorker,
                ImageSequencePlayParms parms, // Parms. If null, used those previously saved, if any.
                String title) {

   		final MoiFrases fraseobj = new MoiFrases(getClass());

		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		this.notifee = notifee;

		// imdim.sez bounds every image index control below to the range 0 to sez - 1.
		final Jpxyzwindow imdim = this.imageobj.getImdim3();

      // Load last saved parms or set default parms:
		if (parms != null) this.parms = parms;
		else this.parms = ImageSequencePlayParms.getKeeperCopy();

      // Override any "quirks":
      if (XXAP.isCViewStyle()) {
       	// In this style these modes override whatever was saved, and seqallbuf is set so the next
       	// block widens the range to all images.
       	this.parms.seqmode = 117;
         	this.parms.seqallbuf = 1;
         this.parms.slowmode = 105;
      }
      // With all images selected, the saved range is replaced by the full range of this image.
      if (this.parms.seqallbuf != 0) {
       	this.parms.seqstart = 0;
       	this.parms.seqend = imdim.sez - 1;
      }
      // Skip always starts at zero; the double-speed play buttons raise it later.
      this.parms.seqskip = 0;
      // A zero period means none was set. If the hints have depthunits 131 and a nonzero
      // pixeldepth, pixeldepth times 1000 is used, so 0.04 gives 40.0 ms; otherwise 100.0 is used.
      if (this.parms.seqperiod == 0.0) {
       	// Derive the period from the image's frame time hints, if any.
      	final Jpximagehints jinh = this.imageobj.getImageHints();
         if (jinh.depthunits == 131 && jinh.pixeldepth != 0.0f)
         	this.parms.seqperiod = jinh.pixeldepth * 1000.0;
         if (this.parms.seqperiod == 0.0)
         	this.parms.seqperiod = 100.0; // Default rate.
      }
      // When linked, the range is read from the ImageVorker's default AOI, and seqallbuf becomes 1
      // only if that range is exactly 0 to sez - 1.
      if (this.parms.aoilink != 0) {
       	// If so, load the AOI sequence limits according to the ImageVorker:
       	importDefaultAoi();
         this.parms.seqallbuf = (this.parms.seqstart == 0) &&
                        (this.parms.seqend == (this.imageobj.getImdim3().sez - 1))
                     ?
                     1
                     :
                     0;
      }

		// Constructs all the Mui inputs with descriptions:
		ni_seqstart = new MuiNumInput(
      	this,
         fraseobj,
      	"First Image",
         "First Image Displayed",
      	new RefIntVar(this.parms.seqstart),
      	new MoiConstraintLong(0L, imdim.sez - 1),
      	new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
      	new MoiIncDecLong(1L),
      	MuiStyle.intWidth * 6 / 8,
      	0x10510000
      	|
        	(XXAP.isXXAPStyle() ? 32 : 0)
      );
		// parms fields are passed as plain int values, so a control never changes parms by itself.
		// getMuiInput reads the controls back into parms, and setMuiInput pushes parms out to
		// them.
		ni_seqend = new MuiNumInput(
      	this,
         fraseobj,
      	"Last Image",
         "Last Image Displayed",
      	new RefIntVar(this.parms.seqend),
      	new MoiConstraintLong(0L, imdim.sez - 1),
      	new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
      	new MoiIncDecLong(1L),
      	MuiStyle.intWidth * 6 / 8,
      	0x10510000
        	|
        	(XXAP.isXXAPStyle() ? 32 : 0)
      );
		// run truncates the period to whole milliseconds, so periods below 1 ms produce frames
		// separated only by the 5 ms yield in the wait loop.
		ni_seqperiod = new MuiNumInput(
      	this,
         fraseobj,
      	"Image Display Rate",
      	"Image Display Interval",
      	new RefDblVar(this.parms.seqperiod),
      	XXAP.isPuttFitStyle()
      	?
      	new MoiConstraintDblTime( //16mS<-->5 sec
        	16.6,
        	5000.0,
        	'i',
        	4985
      	)
      	:
      	new MoiConstraintDblTime( //1mS<-->1 hr
        	0.001,
        	3.6E06,
        	'i',
        	3600000
        ),
        new MoiStrDblTime(
        	102,
        	3,
        	MuiStyle.intWidth,
        	131134,
        	131072,
        	2
      	),
      	new MoiIncDecDbl(1.0),
      	MuiStyle.intWidth,
      	1347485728
      );
		// Its value matters only in slowmode 105, where run advances seqskip + 1 images per step;
		// setMuiDisable greys it out in the other mode.
		ni_seqskip = new MuiNumInput(
      	this,
         fraseobj,
      	(XXAP.getCompiledVersion() <= 22
      	?
        	"Skip Images"
        	:
        	"Skip Display Images"
        ),
         null,
      	new RefIntVar(this.parms.seqskip),
      	new MoiConstraintLong(0L, imdim.sez - 1),
      	new MoiStrLong(10),
      	new MoiIncDecLong(1L),
      	MuiStyle.intWidth,
      	4259840
      );
		// Shows the ImageVorker's current buffer rather than a parms field. Editing it moves the
		// viewer through muiAction, and image events refresh it.
		ni_buffer = new MuiNumInput(
      	this,
         fraseobj,
      	"Current Image",
         null,
      	new RefIntVar(imagevorker.getCurrentBuffer()),
      	new MoiConstraintLong(0L, imdim.sez - 1, 'i', imdim.sez),
      	new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
      	new MoiIncDecLong(1L),
      	MuiStyle.intWidth * 6 / 8,
      	273743904
      );
		dox_seqmode = new MuiDoxInput(
      	this,
      	new RefIntVar(this.parms.seqmode),
      	-1,
      	false,
      	0
      );
		dox_seqmode.addItem(fraseobj, "Sequence First=>Last", 117, true);
		dox_seqmode.addItem(fraseobj, "Sequence Last=>First", 100, true);
		dox_seqmode.addItem(fraseobj, "Sequence First=>Last=>First", 98, true);
      dox_seqmode.fixVar();
		// When set, nextPlaybuffer jumps back to the other end at the end of the range. Otherwise
		// it returns -1 there, which ends the play thread.
		on_seqrepeat = new MuiOnInput(
      	this,
      	new RefIntVar(this.parms.seqrepeat),
      	-1,
      	1,
      	fraseobj,
      	"Continuous Run",
      	true,
      	true,
         (XXAP.isPuttFitStyle() ? 16 : 48)
		);
		// When set, run starts at the ImageVorker's current buffer, provided it lies inside the
		// range and is not already at the end being played toward.
		on_starthere = new MuiOnInput(
      	this,
      	new RefIntVar(this.parms.starthere),
      	-1,
      	1,
      	fraseobj,
      	"Start w. Current Image",
      	true,
      	true,
         (XXAP.isPuttFitStyle() ? 16 : 48)
		);
		on_seqreverse = new MuiOnInput(
      	this,
      	new RefIntVar(this.parms.seqreverse),
      	-1,
      	1,
      	fraseobj,
      	"Reverse Order",
      	true,
      	true,
         (XXAP.isPuttFitStyle() ? 16 : 48)
		);
		on_seqallbuf = new MuiOnInput(
      	this,
         new RefIntVar(this.parms.seqallbuf),
         -1,
         1,
         fraseobj,
         "First/Last All Images",
         true,
         true,
         48
		);
		dox_slowmode = new MuiDoxInput(
      	this,
      	new RefIntVar(this.parms.slowmode),
      	-1,
      	true,
      	131072
      );
      // In this style the items have empty labels, so only the tips set below describe the two
      // modes.
      if (XXAP.isPuttFitStyle()) {
			dox_slowmode.addItem(fraseobj, "", 114, true);
      	dox_slowmode.addItem(fraseobj, "", 105, true);
      } else {
      	dox_slowmode.addItem(fraseobj, "Skip Images to Maintain Rate", 114, true);
      	dox_slowmode.addItem(fraseobj, "Slow Rate to Display Images", 105, true);
      }
      dox_slowmode.setTip(
      	fraseobj,
      	"Each image is displayed even though the effective display rate might be slower than specified.",
      	105
      );
      dox_slowmode.setTip(
      	fraseobj,
      	"Images in the sequence are skipped, as needed, so as to effectively maintain the specified display rate.",
      	114
      );
      dox_slowmode.fixVar();

      // The standard button set depends on the style and on parms.ctrlstyle. Outside the compact
      // style, the play buttons are added beside it only when ctrlstyle is nonzero.
      if (XXAP.isPuttFitStyle()) {
       	btn_std = new MuiStdBtn(
       	this,
         33587232
		);
		} else if (this.parms.ctrlstyle == 0) {
      	btn_std = new MuiStdBtn(
      		this,
         	33587234
      	);
      } else {
     		btn_std = new MuiStdBtn(this, 34);
		}
      // Starts in the stopped look, with code 32 highlighted and code 32768 disabled until
      // startrun enables it. stoprun restores this same state.
      btn_std.setForeground1(
      	32,
         MuiStyle.activityhighlightColor
		);
      btn_std.setEnabled(32768, false);

      // Each play button sets the direction and skip before starting a run.
      btn_play = new MuiButton(this, fraseobj, "Play >");
		btn_yalp = new MuiButton(this, fraseobj, "< Play");
		btn_2yalp = new MuiButton(this, fraseobj, "< < Play");
		btn_2play = new MuiButton(this, fraseobj, "Play > >");

      btn_starthere = new MuiButton(
			this,
        	fraseobj,
			"Set Here",
			"Set First Image to Current Image",
        	0, //Flags
        	131072
		);
		btn_endhere = new MuiButton(
			this,
        	fraseobj,
			"Set Here",
			"Set Last Image to Current Image",
        	0, //Flags
        	131072
		);
		btn_startrst = new MuiButton(
			this,
        	fraseobj,
			"Reset",
			"Set First Image to first image",
        	0, //Flags
        	131072
		);
		btn_endrst = new MuiButton(
			this,
        	fraseobj,
			"Reset",
			"Set Last Image to last image",
        	0, //Flags
        	131072
		);
		btn_starthere.setTip(
      	fraseobj,
      	"Set First Image to the Current Image."
		);
      btn_endhere.setTip(
      	fraseobj,
      	"Set Last Image to the Current Image."
		);

		on_aoilink = new MuiOnInput(
        	this,
      	new RefIntVar(this.parms.aoilink),
      	-1,
      	1,
        	fraseobj,
      	"First/Last <=> Default AOI",
      	true,
      	true,
         48
		);
      on_aoilink.setTip(
        	fraseobj,
        	"If selected, the First Image and Last Image are synonymous with the image viewer's AOI default sequence."
		);
		// The wrap bounds decide where nextPlaybuffer jumps when stepping past them. This lets a
		// range whose start is above its end run through the top bound and continue from the low
		// bound.
		ni_seqwraphigh = new MuiNumInput(
        	this,
        	fraseobj,
			"Wraparound @ High Buffer",
			null,
			new RefIntVar(this.parms.seqwraphigh),
			new MoiConstraintLong(0L, imdim.sez - 1),
        	new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,
        	4259840
		);
		ni_seqwraplow = new MuiNumInput(
        	this,
        	fraseobj,
			"Wraparound @ Low Buffer",
			null,
			new RefIntVar(this.parms.seqwraplow),
        	new MoiConstraintLong(0L, imdim.sez - 1),
        	new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,
        	4259840
		);
      // When set, the high bound is pinned to sez - 1 in setConstraints and nextPlaybuffer, and
      // its number input is greyed out.
      on_maxwraphigh = new MuiOnInput(
      	this,
        	new RefIntVar(this.parms.maxwraphigh),
      	-1,
        	1,
        	fraseobj,
      	"Max",
        	"Max Wraparound High Buffer",
      	true,
      	true,
         48
      );
		on_minwraplow = new MuiOnInput(
      	this,
        	new RefIntVar(this.parms.minwraplow),
      	-1,
        	1,
        	fraseobj,
      	"Min",
        	"Min Wraparound Low Buffer",
      	true,
      	true,
         48
		);
      // Its value is normalised by getMuiInput. When it is nonzero, run recomputes the period from
      // time stamps and the period input is greyed out.
      gon_autorate = new MuiGOnInput(
        	this,
        	new RefIntVar(this.parms.autorate),
      	true,
      	131072
		);
      gon_autorate.addItem(fraseobj, "Rate per First/Last Time Stamps", 97, 255, true);
      gon_autorate.addItem(fraseobj, "1/Rate per Current Time Stamp", 49, 255, true);
      gon_autorate.setTip(
      	fraseobj,
      	"The Display Rate is derived from First and Last images' time stamps, if any.",
      	97,
      	255
      );
      gon_autorate.setTip(
      	fraseobj,
      	"The instantaneous Display Rate is derived from Current and next image's time stamps, if any.",
      	49,
      	255
       );
		// getMuiInput also normalises autorate. setConstraints then puts the wrap bounds in order
		// before setMuiDisable reads them.
		getMuiInput(); // Fetch all MUI params into code-accessible form.
      setConstraints(null); // Force all constraints to be valid.

		// One of three layouts is chosen by XXAP style. Every control is created regardless of
		// layout, so getMuiInput can read all of them.
		if (XXAP.isXXAPStyle()) {
			MuiBoxN mubox0 = new MuiBoxN("", new GridBagLayout());

        // ni_seqskip is shown only when XXAP.okObscureRD() allows it.
        if (XXAP.okObscureRD())
        AwtX.gridBagAdd(
        	mubox0,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				ni_seqskip
			);
			AwtX.gridBagAdd(
				mubox0,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST,
				on_seqallbuf
			);
			AwtX.gridBagAdd(
				mubox0,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST,
				on_aoilink
			);
			AwtX.gridBagAdd(
				mubox0,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST,
				on_starthere
			);
			AwtX.gridBagAdd(
				mubox0,
				1,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				new Label("  ")
			);
			AwtX.gridBagAdd(
				mubox0,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				on_seqrepeat
			);
			AwtX.gridBagAdd(
				mubox0,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				on_seqreverse
			);
        AwtX.gridBagAdd(
        	mubox0,
				2,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				ni_seqperiod
        );
			AwtX.gridBagAdd(
				mubox0,
				5,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				new Label("  ")
			);
			AwtX.gridBagAdd(
				mubox0,
				6,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				dox_slowmode
			);
			AwtX.gridBagAdd(
				mubox0,
				6,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				gon_autorate
			);
			MuiPanel mupan1 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
				mupan1,
				0,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				ni_seqstart
			);
			AwtX.gridBagAdd(
				mupan1,
				0,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				ni_seqend
			);
			AwtX.gridBagAdd(
				mupan1,
				0,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				ni_buffer
			);
			// Column 1 holds each number input's scroll pot, with weight 1.0 so the sliders take
			// the spare width.
			AwtX.gridBagAdd(
				mupan1,
				1,
				GridBagConstraints.RELATIVE,
              1,
              2,
              1.0,
              1.0,
				GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL,
				ni_seqstart.getScrollPot()
			);
			AwtX.gridBagAdd(
				mupan1,
				1,
				GridBagConstraints.RELATIVE,
              1,
              2,
              1.0,
              1.0,
				GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL,
				ni_seqend.getScrollPot()
			);
			AwtX.gridBagAdd(
				mupan1,
				1,
				GridBagConstraints.RELATIVE,
              1,
              2,
              1.0,
              1.0,
				GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL,
				ni_buffer.getScrollPot()
			);
			AwtX.gridBagAdd(
				mupan1,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_starthere
			);
			AwtX.gridBagAdd(
				mupan1,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_startrst
			);
			AwtX.gridBagAdd(
				mupan1,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_endhere
			);
			AwtX.gridBagAdd(
				mupan1,
				2,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_endrst
			);
			swingSetLayout(new BorderLayout());
			swingAdd("Center", mubox0);
			// With ctrlstyle 0 only the standard buttons appear; otherwise they sit between the
			// reverse and forward play buttons.
			if (this.parms.ctrlstyle == 0)
 			swingAdd("South", new MuiBorderPanel(new MuiBox1("", new MuiBorderPanel(null, null, mupan1, null, null)), null, null, null, btn_std));
 			else
 			swingAdd("South", new MuiBorderPanel(new MuiBox1("", new MuiBorderPanel(null, null, mupan1, null, null)), null, null, null, new MuiFlowPanel(btn_2yalp, btn_yalp, btn_std, btn_play, btn_2play)));
		} else if (XXAP.isPuttFitStyle()) {
      	// Minimum widths keep the two sliders usable in this compact layout. It shows only the
      	// current image and period sliders plus repeat, reverse and slow mode.
      	ni_buffer.getScrollPot().setMinimumSize(80, 0);
			ni_seqperiod.getScrollPot().setMinimumSize(80, 0);
			MuiPanel mupan0 = new MuiPanel(new GridBagLayout());

			AwtX.gridBagAdd(
				mupan0,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST,
				on_seqrepeat
			);
			AwtX.gridBagAdd(
				mupan0,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST,
				on_seqreverse
			);
			AwtX.gridBagAdd(
				mupan0,
				1,
				GridBagConstraints.RELATIVE,
				1,
				2,
				GridBagConstraints.EAST,
				dox_slowmode
			);
			swingSetLayout(new BorderLayout());
        swingAdd(
        	"Center",
        	new MuiBorderPanel(
        		ni_buffer.getScrollPot(),
        		null,
        		null,
        		null,
        		ni_seqperiod.getScrollPot()
        	)
        );
			swingAdd("North", mupan0);
			swingAdd("South", btn_std);
      } else {
			MuiBoxN mubox0 = new MuiBoxN("", new GridBagLayout());

			// Only these three styles get range and period inputs here, and the last of them omits
			// the check boxes and slow mode.
			if (XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
				AwtX.gridBagAdd(
					mubox0,
					2,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					ni_seqstart
				);
				AwtX.gridBagAdd(
					mubox0,
					2,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					ni_seqend
				);
				AwtX.gridBagAdd(
					mubox0,
					2,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					ni_seqperiod
				);
                if(XXAP.okObscureRD())
                AwtX.gridBagAdd(
					mubox0,
					2,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					ni_seqskip
				);
                if(!XXAP.isROSFidsStyle()) {
				AwtX.gridBagAdd(
					mubox0,
					1,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					new Label("  ")
				);
				AwtX.gridBagAdd(
					mubox0,
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					on_seqallbuf
				);
				AwtX.gridBagAdd(
					mubox0,
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					on_seqrepeat
				);
				AwtX.gridBagAdd(
					mubox0,
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					on_seqreverse
				);
				AwtX.gridBagAdd(
					mubox0,
					3,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					new Label("  ")
				);
				AwtX.gridBagAdd(
					mubox0,
					4,
					GridBagConstraints.RELATIVE,
					1,
					2,
					GridBagConstraints.EAST,
					dox_slowmode
				);
              }
			}
			// This style gets only period and repeat, which matches the modes forced at the top of
			// the constructor.
			if (XXAP.isCViewStyle()) {
				AwtX.gridBagAdd(
					mubox0,
					1,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.EAST,
					ni_seqperiod
				);
				AwtX.gridBagAdd(
					mubox0,
					0,
					GridBagConstraints.RELATIVE,
					1,
					1,
					GridBagConstraints.WEST,
					on_seqrepeat
				);
			}
			swingSetLayout(new BorderLayout());
			swingAdd("Center", mubox0);
			if (this.parms.ctrlstyle == 0)
			swingAdd("South", new MuiBorderPanel(new MuiBox1("", new MuiBorderPanel(null, ni_buffer, ni_buffer.getScrollPot(), null, null)), null, null, null, btn_std));
			else
	 			swingAdd("South", new MuiBorderPanel(new MuiBox1("", new MuiBorderPanel(null, ni_buffer, ni_buffer.getScrollPot(), null, null)), null, null, null, new MuiFlowPanel(btn_2yalp, btn_yalp, btn_std, btn_play, btn_2play)));
		}
		// Registration happens last, so image events reach the panel only after all controls
		// exist.
		setMuiDisable();
		this.imageobj.addVatcher(this); // Track image events.
	}

   /**
    * Recomputes which controls accept input from parms alone, so every handler calls it after
    * changing parms. Skip is active only in slowmode 105, each wrap bound only while its Max or
    * Min box is clear, and the period only while autorate is 0.
    */
   private void setMuiDisable() {
   	ni_seqstart.setActive(true, 0);
      ni_seqend.setActive(true, 0);
      ni_seqskip.setActive(parms.slowmode == 105, 0);
      ni_seqwraphigh.setActive(parms.maxwraphigh == 0, 0);
      ni_seqwraplow.setActive(parms.minwraplow == 0, 0);
      btn_starthere.setActive(true, 0);
		btn_startrst.setActive(true, 0);
      btn_endhere.setActive(true, 0);
		btn_endrst.setActive(true, 0);
      ni_seqperiod.setActive(parms.autorate == 0, 4);
   }

	/**
	 * Copies every control value into parms, casting the number inputs' vars to RefInt or RefDbl
	 * to read them. Any autorate other than 'a' or '1' becomes 0, so run and setMuiDisable see
	 * only those three states.
	 */
	private void getMuiInput() {
      parms.seqstart = ((RefInt)ni_seqstart.getTheVar()).get();
      parms.seqend = ((RefInt)ni_seqend.getTheVar()).get();
      parms.seqperiod = ((RefDbl)ni_seqperiod.getTheVar()).get();
      parms.seqskip = ((RefInt)ni_seqskip.getTheVar()).get();
      parms.seqwraphigh = ((RefInt)ni_seqwraphigh.getTheVar()).get();
      parms.seqwraplow = ((RefInt)ni_seqwraplow.getTheVar()).get();
      parms.seqmode = dox_seqmode.getTheVar().get();
      parms.seqrepeat = on_seqrepeat.getTheVar().get();
      parms.starthere = on_starthere.getTheVar().get();
      parms.seqreverse = on_seqreverse.getTheVar().get();
		parms.seqallbuf = on_seqallbuf.getTheVar().get();
	  	parms.slowmode = dox_slowmode.getTheVar().get();
	  	parms.aoilink = on_aoilink.getTheVar().get();
      parms.maxwraphigh = on_maxwraphigh.getTheVar().get();
      parms.minwraplow = on_minwraplow.getTheVar().get();
      parms.autorate = gon_autorate.getTheVar().get();
      if (parms.autorate != 'a' && parms.autorate != '1') parms.autorate = 0;
   }

	/**
	 * The reverse of getMuiInput. It also recomputes seqallbuf: with sez 50, a range of 0 to 49
	 * checks First/Last All Images and 0 to 48 clears it.
	 */
	private void setMuiInput() {
      ni_seqstart.updateVar(parms.seqstart);
      ni_seqend.updateVar(parms.seqend);
      ni_seqperiod.updateVar(parms.seqperiod);
      ni_seqskip.updateVar(parms.seqskip);
    	ni_seqwraphigh.updateVar(parms.seqwraphigh);
    	ni_seqwraplow.updateVar(parms.seqwraplow);
  		dox_seqmode.updateVar(parms.seqmode);
		on_seqrepeat.updateVar(parms.seqrepeat);
		on_starthere.updateVar(parms.starthere);
		on_seqreverse.updateVar(parms.seqreverse);
		dox_slowmode.updateVar(parms.slowmode);
		on_aoilink.updateVar(parms.aoilink);
		on_maxwraphigh.updateVar(parms.maxwraphigh);
		on_minwraplow.updateVar(parms.minwraplow);
		gon_autorate.updateVar(parms.autorate);
      parms.seqallbuf = ((parms.seqstart == 0) &&
      (parms.seqend == (imageobj.getImdim3().sez - 1))) ? 1 : 0;
		on_seqallbuf.updateVar(parms.seqallbuf);
   }

	/**
	 * A set Max pins the high bound to sez - 1 and a set Min pins the low bound to 0. If high is
	 * then below low, the bound the user just edited wins: high 3 and low 6 gives low 3 when ptr
	 * is ni_seqwraphigh, and high 6 otherwise.
	 */
	private void setConstraints(final Object ptr) {
    	if (parms.maxwraphigh != 0) {
      	parms.seqwraphigh = imageobj.getImdim3().sez - 1;
    	}
    	if (parms.minwraplow != 0) {
      	parms.seqwraplow = 0;
    	}
    	if (parms.seqwraphigh < parms.seqwraplow) {
      	if (ptr == ni_seqwraphigh) parms.seqwraplow = parms.seqwraphigh;
        	else parms.seqwraphigh = parms.seqwraplow;
		}
	}

   /**
    * Acts only when linked. It sends the range ordered low to high, so start 8 and end 3 become 3
    * to 8.
    */
   private void exportDefaultAoi() {
   	 if (parms.aoilink != 0) {
      	imagevorker.setDefaultAOISeq(
      		Math.min(parms.seqstart, parms.seqend),
      		Math.max(parms.seqstart, parms.seqend)
      	);
    	}
   }

   /**
    * Acts only when linked. It takes seqstart from the AOI's buffer and seqend from its bufend
    * without reordering, and callers push the result with setMuiInput.
    */
   private void importDefaultAoi() {
   	 if (parms.aoilink != 0) {
       	final ImageAOISeqPG aoiobj = imagevorker.getDefaultAOISeqPG();
       	parms.seqend = aoiobj.bufend;
       	parms.seqstart = aoiobj.buffer;
    	}
   }

	/***
	* <P>MuiInputee implementation.
	*/
	@Override
	public void muiAction(final Object ptr, final Object info, final Object dox) {
		// Only MuiInput sources refresh parms from all controls first, so each branch below works
		// on the values just entered.
		if (ptr instanceof MuiInput) getMuiInput();
		// Handle controls here...

      if (ptr.equals(on_maxwraphigh)
		||
		ptr.equals(on_minwraplow)
		||
		ptr.equals(ni_seqwraphigh)
		||
		ptr.equals(ni_seqwraplow)
		)
		{
      	// The source is passed so the edited bound wins a conflict, and setMuiInput then shows the
      	// corrected bounds.
      	setConstraints(ptr);
         setMuiInput();
         setMuiDisable();

      } else if (ptr.equals(on_seqallbuf)) {
      	 // Clearing the box leaves the range as it is; only setting it widens the range to all
      	 // images and exports it.
      	 if (parms.seqallbuf != 0) {
      	 	setConstraints(ptr);
          	parms.seqstart = 0;
       	 	parms.seqend = imageobj.getImdim3().sez - 1;
            	exportDefaultAoi();
            	setMuiInput();
         }
         setMuiDisable();
      } else if (ptr.equals(on_aoilink)) {
      	 if (parms.aoilink != 0) {
       	 	importDefaultAoi();
             setMuiInput();
         }
         setMuiDisable();
      } else if (ptr.equals(btn_starthere)) {
       	// The current image is read from ni_buffer's var, not from the ImageVorker.
       	parms.seqstart = ((RefInt)ni_buffer.getTheVar()).get();
       	exportDefaultAoi();
       	setMuiInput();
         setMuiDisable();
      } else if (ptr.equals(btn_endhere)) {
       	parms.seqend = ((RefInt)ni_buffer.getTheVar()).get();
       	exportDefaultAoi();
       	setMuiInput();
         setMuiDisable();
      } else if (ptr.equals(btn_startrst)) {
       	parms.seqstart = 0;
       	exportDefaultAoi();
       	setMuiInput();
         setMuiDisable();
     	} else if (ptr.equals(btn_endrst)) {
      	parms.seqend = imageobj.getImdim3().sez - 1;
       	exportDefaultAoi();
       	setMuiInput();
         setMuiDisable();
     	} else if (ptr.equals(ni_seqstart) || ptr.equals(ni_seqend)) {
         exportDefaultAoi();
       	parms.seqallbuf = ((parms.seqstart == 0) &&
       	(parms.seqend == (imageobj.getImdim3().sez - 1))) ? 1 : 0;
			on_seqallbuf.updateVar(parms.seqallbuf);
       	setMuiInput();
         setMuiDisable();
		} else if (ptr.equals(ni_buffer)) {
			imagevorker.setCurrentBuffer(
				((RefInt)ni_buffer.getTheVar()).get(),
				2
			);
         setMuiDisable();
		} else if (ptr == btn_play) {
			// If a thread is already running, startrun does nothing. The running loop reads parms
			// on every step, so the new direction and skip apply at once.
			parms.seqreverse = 0;
         parms.seqskip = 0;
			startrun();

		} else if (ptr == btn_2play) {
			// When idle this starts at skip 1; while playing it doubles the skip, giving 1, 2, 4,
			// 8, and a skip of 0 becomes 1 through Math.max. Skip changes the step only in
			// slowmode 105.
			parms.seqreverse = 0;
         		if (thrd == null) {
            			parms.seqskip = 1;
					startrun();
            		} else {
					parms.seqskip = Math.max(1, parms.seqskip * 2);
				}

		} else if (ptr == btn_yalp) {
			parms.seqreverse = 1;
         parms.seqskip = 0;
			startrun();
		} else if (ptr == btn_2yalp) {
			parms.seqreverse = 1;
         	if (thrd == null) {
            		parms.seqskip = 1;
				startrun();
            	} else {
				parms.seqskip = Math.max(1, parms.seqskip * 2);
			}

		} else if (ptr.equals(btn_std) && info instanceof Integer) {
				// These are the same codes that startrun and stoprun recolour. 32 stops, 16 or
				// 33554432 starts, 32768 toggles pause and 2 disposes the panel.
				switch ((Integer)info) {
          	case 32: { stoprun(); break; }
          	case 16:
          	case 33554432: {
					startrun();
					break;
				}
          	case 32768: {
					// Flips the pause flag and highlights code 32768 while paused; the play thread
					// sees the change within 100 ms.
					pauseflag = pauseflag != true;
          		btn_std.setForeground1(
          			32768,
          			(pauseflag != true) ?
          			MuiStyle.foreColor
				  	:
					MuiStyle.activityhighlightColor
				);
					break;
				}
          	case 2: {
					// The notifee is told only after disposal, with the panel as source and
					// "Dispose" as info.
					dispose();
               		if (notifee != null) notifee.muiAction(this, "Dispose", null);
					break;
				}
          	default:
					break;
				}
      } else {
      	// Just refresh controls...
         setMuiDisable();
      }
   }

   /**
    * Starts at most one play thread, because thrd is checked and assigned under the panel's lock.
    * Both flags are cleared first so an earlier stop or pause doesn't carry over. It then shows
    * the running look: start highlighted, stop normal and pause enabled.
    */
   private void startrun() {
		synchronized(this) {
				if (thrd == null) {
					thrdflag = false;
					pauseflag = false;
					thrd = new Thread(
            	MuiSystem.theProcessThreadGroup(),
            	this,
            	MuiSystem.theThreadNamePrefix
					+
					"-ImageSequencePlay"
           	);
					thrd.start();
         	btn_std.setForeground1(
						32,
            		MuiStyle.foreColor
				);
					btn_std.setForeground1(
						33554432,
						MuiStyle.activityhighlightColor
				);
         	btn_std.setEnabled(
         		32768,
         		true
         	);
         	btn_std.setForeground1(
            		32768,
            		MuiStyle.foreColor
         	);
           	}
		}
	}

   /**
    * Signals the thread through thrdflag, interrupts any sleep and waits for the thread to end,
    * then clears thrd and restores the stopped look. When run calls it on its own thread the join
    * is skipped, because a thread can't wait for itself; only the cleanup runs.
    */
   private void stoprun() {
		final Thread tmpthrd = thrd;
		if (tmpthrd != null && tmpthrd != Thread.currentThread()) {
			try {
         		thrdflag = true;
				tmpthrd.interrupt();
				tmpthrd.join();
			} catch (InterruptedException ex) {
				// Interrupted while waiting; go on with the cleanup.
			}
		}
		synchronized(this) {
			thrd = null;
        	btn_std.setForeground1(
        		33554432,
        		MuiStyle.foreColor
         );
         btn_std.setForeground1(
            	32,
				MuiStyle.activityhighlightColor
			);
         btn_std.setForeground1(
         	32768,
         	MuiStyle.foreColor
         );
		   btn_std.setEnabled(
            32768,
            false
         );
		}
   }

	/**
	 * Stops playback before saving parms, so the play thread can't change seqperiod afterwards.
	 * The saved parms go to the ImageVorker and become the copy that a later panel built with null
	 * parms starts from.
	 */
	@Override
	public void dispose() {
		stoprun();
		if (imageobj != null) {
			imageobj.removeVatcher(this); // Forget informing about image events.
		}
      imagevorker.setImageContextParms(parms);
      ImageSequencePlayParms.setKeeper(parms);
      super.dispose();
	}

	/**
	* <P>Ensure the play thread is stopped.
	*/
	@Override
	protected void finalize() throws Throwable {
		stoprun();
		super.finalize();
	}

	protected double setPeriodA(final int start, final int end) {
		/**
		* <P>Tries to fetch and set sequence period based on the time stamps of the
      * start and end images of the range.
		*/

		double period = -1.0; // -1 when no period could be derived.
		final long ts0[] = imageobj.getTimeStamp(start);
		final long ts1[] = imageobj.getTimeStamp(end);

		// Both stamps must exist and the range must span at least one step, because the step count
		// is the divisor.
		if (ts0 != null && ts1 != null && Math.abs(start - end) >= 1) {

			// Each stamp is combined as ts[0] times 1.0E-3 plus ts[1] times 1.0E-12. With ts[0]
			// values of 1000 and 1500 on images 10 and 20, the period is 1000 * 0.5 / 10 = 50.0.
			final double startT = ts0[0] * 1.0E-3 + ts0[1] * 1.0E-12;
			final double endT = ts1[0] * 1.0E-3 + ts1[1] * 1.0E-12;

			if (startT != endT) {
				period = (1000.0 * Math.abs(startT - endT)) / Math.abs(start - end);
				// The control is updated only on a change, because run calls this on every pass of
				// its wait loop.
				if (parms.seqperiod != period) {
					ni_seqperiod.updateVar(parms.seqperiod = period);
				}
			}
		}

		return period;
	}

	/**
	 * Moves incr images from buffer in the play direction, one at a time, so an end reached
	 * partway is handled exactly. At the end being played toward, repeat jumps to the other end,
	 * and no repeat returns -1 at once. Elsewhere, passing a wrap bound jumps to the other bound:
	 * with sez 10, Max and Min set, start 7 and end 2, the sequence is 8, 9, 0, 1, 2.
	 */
	protected int nextPlaybuffer(int buffer, final int start, final int end, final int reverse, final int repeat, int incr) {
	while (incr > 0) {
   	// The bounds are re-read from parms on every step, so toggling Max or Min takes effect during
   	// play.
   	final int imaxwraphigh;
   	if (parms.maxwraphigh != 0)
      	imaxwraphigh = imageobj.getImdim3().sez - 1;
      else imaxwraphigh = parms.seqwraphigh;
    	final int iminwraplow;
    	if (parms.minwraplow != 0)
    		iminwraplow = 0;
      else iminwraplow = parms.seqwraplow;
		if (reverse == 0)
		{
      	if (buffer == end) {
				if (repeat == 0) {
              		buffer = -1;
					break; // EOF
            		}
				else buffer = start;
			} else {
      		if (buffer >= imaxwraphigh)
        			buffer = iminwraplow;
        		else
				++buffer;
			}
        	} else {
			if (buffer == start) {
				if (repeat == 0) {
					buffer = -1;
					break; // EOF
				} else buffer = end;
			} else {
      		if (buffer <= iminwraplow)
        			buffer = imaxwraphigh;
        		else
				--buffer;
			}
		}
	--incr;
		}
		return buffer;
	}

	/**
	 * Works like setPeriodA but for a single step, the span between this image and the next to be
	 * played. A zero stamp on either side counts as missing, and stamps differing by 0.04 give
	 * 40.0.
	 */
	protected double setPeriod1(final int buffer0, final int buffer1) {
		/**
		* <P>Tries to fetch time stamps per pair of buffer input parms, and calculate and set
		* sequence period based on this info.
		*/
		if (buffer1 < 0)
			return -1.0; // Next buffer is past the end, so there is no time stamp.

		double period = -1.0; // -1 when no period could be derived.
		final long ts0[] = imageobj.getTimeStamp(buffer0);
		final long ts1[] = imageobj.getTimeStamp(buffer1);

		if (ts0 != null && ts1 != null) {

			final double ts0ft = ts0[0] * 1.0E-3 + ts0[1] * 1.0E-12;
			final double ts1ft = ts1[0] * 1.0E-3 + ts1[1] * 1.0E-12;

			if (ts0ft != 0.0 && ts1ft != 0.0 && ts0ft != ts1ft) {
				period = 1000.0 * Math.abs(ts0ft - ts1ft);
				if (parms.seqperiod != period) {
					ni_seqperiod.updateVar(parms.seqperiod = period);
				}
			}
		}

		return period;
	}

	/**
	* <P>Runnable implementation.
	*/
	@Override
	public void run()
	{
        // Thread.MAX_PRIORITY is 10 and MIN_PRIORITY is 1, so the thread runs at priority 4, one
        // below normal.
        Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY - 6));

		int skipflag = 0;

		double period = 0.0;

		// Play begins at the end when reversed and at the start otherwise.
		int seqbuffer = parms.seqreverse != 0
		?
		parms.seqend
		:
		parms.seqstart;

		// Play resumes at the viewer's image unless it sits at the end being played toward or lies
		// outside the range. For a forward range 5 to 15, a current image of 15 or 3 restarts at
		// 5, while 9 starts at 9.
		if (parms.starthere != 0 || parms.ctrlstyle == 1) {
			seqbuffer = imagevorker.getCurrentBuffer();
			if ((parms.seqreverse == 0 && seqbuffer == parms.seqend)
         ||
         (parms.seqreverse != 0 && seqbuffer == parms.seqstart)
         ||
			(parms.seqstart <= parms.seqend && seqbuffer < parms.seqstart)
			||
			(parms.seqstart <= parms.seqend && seqbuffer > parms.seqend)
			||
			(parms.seqstart >= parms.seqend && seqbuffer > parms.seqstart)
			||
			(parms.seqstart >= parms.seqend && seqbuffer < parms.seqend)
			)
			seqbuffer = parms.seqreverse != 0 ?
			parms.seqend
			:
			parms.seqstart;
		}

	 run_outer:
    	while(thrdflag != true) {
			// startTM marks when this image was shown, and the wait below lasts until startTM plus
			// the period.
			long startTM = WinPeer.sysTimeMillis();

	       	skipflag = 0;
	       	// The period is captured here so the skip logic can tell whether autorate changed it
	       	// during the wait.
	       	period = parms.seqperiod;
            	imagevorker.setCurrentBuffer(
            		seqbuffer,
            		1
        		);

       	interv_loop: {
			try {
				int slept = 0;
           		while(true) {
       				if (thrdflag == true) break run_outer;
            			// Autorate recomputes the period on every pass, so the wait tracks the
            			// latest time stamps and range.
            			if (parms.autorate == 'a') {setPeriodA(parms.seqstart, parms.seqend);}
            			if (parms.autorate == '1')
                 			setPeriod1(seqbuffer, nextPlaybuffer(
                    				seqbuffer,
                    				parms.seqstart,
                    				parms.seqend,
                    				parms.seqreverse,
                    				parms.seqrepeat,
                    				1));
       					// The period is truncated to whole milliseconds, so 40.9 waits 40 ms.
       					long delay = startTM + (long)(int)parms.seqperiod - WinPeer.sysTimeMillis();
	    					// While paused, delay stays at 100, so the wait never exits to
	    					// advance. seqbuffer follows the viewer, so play resumes from wherever
	    					// the user moved.
	    					if (pauseflag == true) {
       					skipflag = 1; // No skipping while paused.
		   				delay = 100;
		   				seqbuffer = imagevorker.getCurrentBuffer();
	    					}

			               // An overdue frame on the first pass still sleeps 5 ms, so a zero or
			               // tiny period can't loop without yielding.
			               if (delay <= 0) {
                     		if (slept == 0) Thread.sleep(5);
                     		break interv_loop;
                }
	       	          // Sleeping at most 100 ms keeps the stop and pause checks responsive.
	       	          // stoprun's interrupt ends a sleep early, and the catch leaves the wait
	       	          // block.
	       	          Thread.sleep(Math.min(
                        100L,
                 	    	delay
                      	 )
                     	 );
                		slept = 1;
           	   	}
           		} catch (InterruptedException ex) {
        	   	}
       	}

	       	int increm = 1;

	       	// In slowmode 114, when not paused and the period did not change during the wait, a
	       	// late frame skips ahead by elapsed time over period. For example, 130 ms elapsed at a
	       	// 40 ms period gives IntX.round(3.25).
	       	if (skipflag == 0
        	&&
         	parms.slowmode == 114
         	&&
          	period == parms.seqperiod
         	) {
				final long endTM = WinPeer.sysTimeMillis();
				if (endTM - startTM > period
               &&
               period != 0.0
               ) {
					increm = IntX.round((endTM - startTM) / period);
				}
			}

	       	// slowmode 105 ignores timing and always steps seqskip + 1, so skip 2 shows every
	       	// third image.
	       	if (parms.slowmode == 105) increm = parms.seqskip + 1;

			// The step is capped at the distance left to the end, so seqend 20 at image 19 steps 1
			// and a skip lands on the last image. When the distance is zero or negative, as in a
			// wrapped range, the cap is 1.
			if (parms.seqreverse == 0) increm =
				Math.min(
				increm,
				Math.max(1, parms.seqend - seqbuffer));
			else increm =
				Math.min(
				increm,
				Math.max(1, seqbuffer - parms.seqstart)
				);

       	seqbuffer = nextPlaybuffer(
				seqbuffer,
				parms.seqstart,
				parms.seqend,
				parms.seqreverse,
				parms.seqrepeat,
				increm
			);

           	// A result of -1 means a non-repeating run reached its end; stoprun then cleans up
           	// from this thread.
           	if (seqbuffer < 0) break run_outer;
		}
		stoprun();
	}

   	/**
   	 * Reports 112 while a play thread exists and 0 otherwise.
   	 */
   	public int getState() {
    	if (thrd != null)
       		return 112;
        else
			return 0;
   	}

   	// Implementation of ImageVatcher method:
   	@Override
   	public void eventFromImageObj(final ImageObj from, final ImageObjEvent event, final int deviceid) {
   		// Flags 0x100 or 0x800 dispose the panel, which also stops playback.
   		if ((event.flags &
   		(0x100 | 0x800))
   		!= 0) { dispose(); return; }
   		// Flag 0x40 re-reads the image dimensions and re-clamps the three index controls to 0 to
   		// sez - 1. It then refreshes the range from seqallbuf or the AOI link.
   		if ((event.flags & 0x40) != 0) {
         final Jpxyzwindow imdim = imageobj.getImdim3();

         ni_buffer.setConstraintsAndFix(new MoiConstraintLong(0L, imdim.sez - 1));
         ni_seqstart.setConstraintsAndFix(new MoiConstraintLong(0L, imdim.sez - 1));
         ni_seqend.setConstraintsAndFix(new MoiConstraintLong(0L, imdim.sez - 1));
         ni_buffer.updateVar(imagevorker.getCurrentBuffer());
         if (parms.seqallbuf != 0)
            {
       				parms.seqstart = 0;
       				parms.seqend = imdim.sez - 1;
         }
         if (parms.aoilink != 0)
            importDefaultAoi();
         setMuiInput();
         setMuiDisable();
         return;
      }
   		// Flags 1, 2 or 4 only move the Current Image display to the ImageVorker's buffer.
   		if ((event.flags &
			(2 | 1 | 4))
			!= 0) {
         	ni_buffer.updateVar(imagevorker.getCurrentBuffer());
			return;
		}

		// Flag 0x8000 carries a new AOI range in sbuf and ebuf, which is applied only when linked.
		// seqallbuf is then recomputed the same way as in setMuiInput.
		if ((event.flags & 0x8000) != 0) {
			if (parms.aoilink != 0) {
		   			ni_seqend.updateVar(parms.seqend = event.ebuf);
		   			ni_seqstart.updateVar(parms.seqstart = event.sbuf);
		   			on_seqallbuf.updateVar(
		   				parms.seqallbuf = parms.seqstart == 0
		   				&&
		   				parms.seqend == (imageobj.getImdim3().sez - 1)
		   				?
		   				1
		   				:
		   				0
		   			);
		   	}
	      return;
	   }
	}

    /**
     * <P>Not currently implemented.
     */
    @Override
    public void eventFromImageViewer(final ImageObj map, final ImageVorker from, final ImageObjEvent event, final int deviceid) {
    }
 }
