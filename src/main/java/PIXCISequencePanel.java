/*
 * Keeps a PIXCISeqCaptureParms in step with the controls: each input event copies every control
 * into parms, and setMuiConstraints pushes changed parms back. Capture and playback each run on
 * their own thread. Capture goes from startCapture to captureRun (triggers) to captureRunBody
 * (library queue loop or snap loop), and each image passes through captIOReadSaveBuffers and
 * captUpdateImageSaved. Both threads end through the shared flags captthrdflag, stopflag and
 * cancelflag. Inside capture waits these flags are tested by captTestAbort, which throws
 * CaptAbort. setStampText builds per-unit stamp text, which ipPaint draws on the viewers
 * registered as painters at construction.
 */
import java.io.File;
import java.util.Date;
import java.awt.GridBagConstraints;

/**
 * Common part of the sequence capture panels (frame buffers, memory, disk, file, recorder).
 * It holds the capture and play parameters shown to the user, the controls that all of them
 * share, and the capture and play threads. The capture thread runs captureRun, which builds the
 * triggers, arms them, and calls captureRunBody; subclasses choose the capture loop there and
 * store each captured buffer through the captIO... methods. seqstate is 0 when idle, 97 while
 * allocating, 108 in preview, 112 while playing, 114 while capturing, and -1 when not ready.
 */
class PIXCISequencePanel extends MuiPanel implements MuiInputee, ImageVatcher, ImagePainter
{
	protected Kpxlib		pxlib;
	protected VideoImageObj		xcio;		// image of the capture board
	protected ImageVorkerVideo	xciv;		// viewer of the capture board
	protected ImageObj		playio;		// image played back
	protected ImageVorker		playiv;		// viewer of the played back image
	protected PIXCISeqCaptureParms	parms;

	/**
	 * Volatile because the capture and play threads write it while the GUI thread reads it in
	 * setMuiDisable.
	 */
	protected volatile int		seqstate = 0;
	/**
	 * Always min(imagescaptured, captmaximages), capped at Integer.MAX_VALUE; Play is enabled only
	 * when it is above 0.
	 */
	protected volatile int		imagessaved = 0;
	/**
	 * Counts every image since startCapture, including those that overwrite earlier slots in a
	 * continuous sequence; the slot of each image is imagescaptured modulo captmaximages.
	 */
	protected volatile long		imagescaptured = 0;
	protected double		imagescaptrate1 = 0;	// images captured per second
	protected double		imagescaptrate2 = 0;	// images saved per second
	/**
	 * 0-based buffer being shown; getCurrentBuffer falls back to it when there is no playiv.
	 */
	protected int			playbuffer = 0;
	/**
	 * Held in this panel, not in parms; only getMuiInput sets it.
	 */
	protected int			writeprotect = 0;

	/**
	 * Each is non-null while its thread runs, and is cleared to null under synchronized(this) when
	 * that thread ends.
	 */
	protected Thread		captthrd, playthrd;
	protected volatile boolean	captthrdflag = false;	// set to end the capture thread
	/**
	 * Also ends playback; startPlay and startCapture clear it.
	 */
	protected volatile boolean	stopflag = false;	// set by the stop button
	/**
	 * Set only by dispose and never cleared, so after dispose no capture or play loop can run
	 * again.
	 */
	protected volatile boolean	cancelflag = false;	// set when the panel is disposed

	protected String		textCapture = "Capture";
	protected String		textSnap = "Snap";
	/**
	 * Formatted with {0} and {1}.
	 */
	protected Frase			mesgNeedNBufs;
	protected String		mesgErrEvent;

	protected MuiNumInput		ni_captmaximages, ni_captfieldint, ni_capttimeint;
	protected MuiNumInput		ni_captbufstart, ni_captbufend;
	protected MuiNumInput		ni_captpriority, ni_captsleep, ni_capttout;
	protected MuiNumInput		ni_captrate1, ni_captrate2, ni_captsaved, ni_captured;
	protected MuiNumInput		ni_diskspace, ni_freespace;
	protected MuiNumInput		ni_playbuffer, ni_playseqstart, ni_playseqend, ni_playseqperiod, ni_playskip;
	/**
	 * One entry per bit of the video control map, indexed by unit; entries stay null for units
	 * that are not in the map.
	 */
	protected MuiTextInput[]	ni_dates = new MuiTextInput[16];

	protected MuiDoxInput		dox_captmode, dox_captop, dox_captop0, dox_captop1;
	protected MuiDoxInput		dox_captfifomode, dox_captcircremap, dox_playslowmode;
	protected MuiListInput		lst_captwait;

	protected MuiOnInput		on_captfastest, on_captbufall, on_captsetaoi, on_captimagesmax;
	protected MuiOnInput		on_captnoautoplay, on_autoprotect, on_writeprotect;
	protected MuiOnInput		on_skipreadbuffer, on_skipwritebuffer, on_skipplayguiupdates, on_skipperformancestats;
	protected MuiOnInput		on_playseqrepeat, on_playseqreverse, on_playaoilink;
	protected MuiOnInput		on_overlaydate, on_overlaybufn, on_stampdate, on_stampbufn;

	protected MuiButton		btn_record, btn_textstyle, btn_marktext;
	/** The text style panel of each stamp, made when Text Style is pressed; null until then. */
	protected GraphicObjPanel[]	pan_text = new GraphicObjPanel[16];
	protected MuiButton		btn_playstarthere, btn_playstartrst, btn_playendhere, btn_playendrst;
	protected MuiStdBtn		btn_std;

	protected PIXCIPickTriggerPanel	pik_trigger0, pik_trigger1, pik_pause0, pik_pause1;

	protected MuiBoxN		box_display, box_stamp;

	/**
	 * Also indexed by unit; the stamp text of unit jj is painted on iv_text[jj].
	 */
	protected ImageVorker[]		iv_text = new ImageVorker[16];	// viewers whose images are stamped

	/**
	 * Both are reset when captureRun starts. Rates are measured from captstarttime. captguitime is
	 * the last GUI refresh, used by captUpdateGUI to limit refreshes.
	 */
	private long			captstarttime, captguitime;
	/**
	 * Written by setStampText and read by paintOverlay, which paints nothing for a null or empty
	 * entry.
	 */
	private String[]		overlaytext = new String[16];	// painted on the played images

	public PIXCISequencePanel(Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
				ImageObj playio, ImageVorker playiv, PIXCISeqCaptureParms parms)
	{
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		this.playio = playio;
		this.playiv = playiv;
		this.parms = parms;

		MoiFrases frases = new MoiFrases(getClass());
		textCapture = frases.title(textCapture);
		textSnap = frases.title(textSnap);
		mesgNeedNBufs = frases.ferror("Video to sequence needs at least {0} frame buffers. Use {1} to allocate more frame buffers.");
		mesgErrEvent = frases.error("Capture event(s)");

		// Buffer count of the played image, floored at 1, so the bounds 0..sez-1 used below are
		// never inverted.
		int sez = Math.max(1, playio.getImdim3().sez);

			/************* Capture *************/
		ni_captmaximages = new MuiNumInput(this, frases, "Capture Images", null, new RefIntVar(parms.captmaximages),
				new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		// Buffer numbers are shown offset by XXAP.guiImageZIndex() but stored 0-based, as are the
		// other buffer controls.
		ni_captbufstart = new MuiNumInput(this, frases, "Start Buffer", null, new RefIntVar(parms.captbufstart),
				new MoiConstraintLong(0, sez - 1), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		// The end buffer is clamped to the last buffer when it is bound. The start buffer is left
		// as it is, and only its constraint bounds it.
		ni_captbufend = new MuiNumInput(this, frases, "End Buffer", null, new RefIntVar(Math.min(parms.captbufend, sez - 1)),
				new MoiConstraintLong(0, sez - 1), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		on_captbufall = new MuiOnInput(this, new RefIntVar(parms.captbufall), -1, 1, frases, "All Buffers", true, true, 0);
		on_captimagesmax = new MuiOnInput(this, new RefIntVar(parms.captimagesmax), -1, 1, frases, "Maximum Images", true, true, 0);

		dox_captmode = new MuiDoxInput(this, new RefIntVar(parms.captmode), -1, true, 0);
		dox_captmode.addItem(frases, "Video Rate", PIXCISeqCaptureParms.LIVELIB);
		dox_captmode.addItem(frases, "Time Interval", PIXCISeqCaptureParms.SNAPTIMED);
		dox_captmode.addItem(frases, "Field Interval", PIXCISeqCaptureParms.SNAPFIELD);
		on_captfastest = new MuiOnInput(this, new RefIntVar(parms.captfastest), -1, 1, frases, "Fastest", true, true, 0);
		ni_captfieldint = new MuiNumInput(this, frases, "Capture Every", null, new RefIntVar(parms.captfieldint),
				new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		ni_captfieldint.setUnits(frases, "Fields");
		ni_capttimeint = new MuiNumInput(this, frases, "Capture Every", null, new RefDblVar(parms.capttimeint),
				new MoiConstraintDbl(0, 1.0e9), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0);
		ni_capttimeint.setUnits(frases, MoiStrDblTime.xMesgMilliSec);

		// dox_captop offers the combined choices. dox_captop0 holds only the sequence bits
		// (ISSINGSEQ/ISCONTSEQ), and dox_captop1 holds the remaining event bits. getMuiInput keeps
		// all three consistent.
		dox_captop = new MuiDoxInput(this, new RefIntVar(parms.captop), -1, true, 0);
		dox_captop.addItem(frases, "Single Sequence", PIXCISeqCaptureParms.SINGSEQ);
		dox_captop.addItem(frases, "Single Sequence, Event Start", PIXCISeqCaptureParms.SINGSEQTRIGSTART);
		dox_captop.addItem(frases, "Single Sequence, Event Start & Stop", PIXCISeqCaptureParms.SINGSEQTRIGSTARTSTOP);
		dox_captop.addItem(frases, "Continuous Sequence", PIXCISeqCaptureParms.CONTSEQ);
		dox_captop.addItem(frases, "Continuous Sequence, Event Stop", PIXCISeqCaptureParms.CONTSEQTRIGSTOP);
		dox_captop.addItem(frases, "Continuous Sequence, Event Start & Stop", PIXCISeqCaptureParms.CONTSEQTRIGSTARTSTOP);
		dox_captop0 = new MuiDoxInput(this, new RefIntVar(parms.captop0), -1, true, 0);
		dox_captop0.addItem(frases, "Single Sequence", PIXCISeqCaptureParms.ISSINGSEQ);
		dox_captop0.addItem(frases, "Continuous Sequence", PIXCISeqCaptureParms.ISCONTSEQ);
		dox_captop1 = new MuiDoxInput(this, new RefIntVar(parms.captop1), -1, true, 0);
		dox_captop1.addItem(frases, "Free Run", PIXCISeqCaptureParms.ISFREE);
		dox_captop1.addItem(frases, "Event Start", PIXCISeqCaptureParms.ISTRIGSTART);
		dox_captop1.addItem(frases, "Event Stop", PIXCISeqCaptureParms.ISTRIGSTOP);
		dox_captop1.addItem(frases, "Event Start & Stop", PIXCISeqCaptureParms.ISTRIGSTARTSTOP);
		dox_captop1.addItem(frases, "Event per Image", PIXCISeqCaptureParms.ISSHUTTER);
		dox_captop1.addItem(frases, "Event Burst", PIXCISeqCaptureParms.ISBURST);

		dox_captfifomode = new MuiDoxInput(this, new RefIntVar(parms.captfifomode), -1, true, 0);
		dox_captfifomode.addItem(frases, "Queue: Guard 2", PIXCISeqCaptureParms.FIFOMODEGUARD2);
		dox_captfifomode.addItem(frases, "Queue: One", PIXCISeqCaptureParms.FIFOMODEONE);
		dox_captfifomode.addItem(frases, "Queue: Capture Stamp", PIXCISeqCaptureParms.FIFOMODECAPTSTAMP);
		dox_captfifomode.addItem(frases, "Queue: DMA Stamp", PIXCISeqCaptureParms.FIFOMODEDMASTAMP);
		dox_captfifomode.addItem(frases, "No Queue", PIXCISeqCaptureParms.FIFOMODENONFIFO);
		dox_captcircremap = new MuiDoxInput(this, new RefIntVar(parms.captcircremap), -1, true, 0);
		dox_captcircremap.addItem(frases, "Buffers in Capture Order", 0);
		dox_captcircremap.addItem(frases, "Oldest Buffer First", 1);
		on_captsetaoi = new MuiOnInput(this, new RefIntVar(parms.captsetaoi), -1, 1, frases, "Set Play AOI to Captured Buffers", true, true, 0);
		on_captnoautoplay = new MuiOnInput(this, new RefIntVar(parms.captnoautoplay), -1, 1, frases, "No Display after Capture", true, true, 0);
		on_autoprotect = new MuiOnInput(this, new RefIntVar(parms.autoprotect), -1, 1, frases, "Protect after Capture", true, true, 0);
		// Bound to the writeprotect field, not to parms.
		on_writeprotect = new MuiOnInput(this, new RefIntVar(writeprotect), -1, 1, frases, "Write Protect", true, true, 0);

		// Bounded to the Java thread priority range; startCapture clamps the value again before
		// using it.
		ni_captpriority = new MuiNumInput(this, frases, "Capture Priority", null, new RefIntVar(parms.captpriority),
				new MoiConstraintLong(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		ni_captsleep = new MuiNumInput(this, frases, "Capture Sleep", null, new RefIntVar(parms.captsleep),
				new MoiConstraintLong(0, 1000), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		ni_captsleep.setUnits(frases, MoiStrDblTime.xMesgMilliSec);
		ni_capttout = new MuiNumInput(this, frases, "Capture Timeout", null, new RefIntVar(parms.capttout),
				new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		// captSleep yields instead of sleeping when this is 'y'.
		lst_captwait = new MuiListInput(this, new RefIntVar(parms.captwait), frases, "Capture Wait", true, 0);
		lst_captwait.addItem(frases, "Sleep", 's');
		lst_captwait.addItem(frases, "Yield", 'y');
		on_skipreadbuffer = new MuiOnInput(this, new RefIntVar(parms.skipreadbuffer), -1, 1, frases, "Skip Read Buffer", true, true, 0);
		on_skipwritebuffer = new MuiOnInput(this, new RefIntVar(parms.skipwritebuffer), -1, 1, frases, "Skip Write Buffer", true, true, 0);
		on_skipplayguiupdates = new MuiOnInput(this, new RefIntVar(parms.skipplayguiupdates), -1, 1, frases, "Skip Display Updates", true, true, 0);
		on_skipperformancestats = new MuiOnInput(this, new RefIntVar(parms.skipperformancestats), -1, 1, frases, "Skip Performance Stats", true, true, 0);

			/************* Status *************/
		ni_captrate1 = new MuiNumInput(this, frases, "Capture Rate", null, new RefDblVar(0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 0);
		ni_captrate1.setUnits(frases, "Images/sec.");
		ni_captrate2 = new MuiNumInput(this, frases, "Save Rate", null, new RefDblVar(0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 0);
		ni_captrate2.setUnits(frases, "Images/sec.");
		ni_captsaved = new MuiNumInput(this, frases, "Images Saved", null, new RefIntVar(imagessaved), new MoiStrLong(10), MuiStyle.intWidth, 0);
		ni_captured = new MuiNumInput(this, frases, "Images Captured", null, new RefLongVar(imagescaptured), new MoiStrLong(10), MuiStyle.intWidth, 0);
		ni_diskspace = new MuiNumInput(this, frases, "Disk Total Space", null, new RefLongVar(0L), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 0);
		ni_freespace = new MuiNumInput(this, frases, "Disk Free Space", null, new RefLongVar(0L), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 0);

			/************* Display *************/
		ni_playbuffer = new MuiNumInput(this, frases, "Buffer", null, new RefIntVar(playbuffer),
				new MoiConstraintLong(0, sez - 1, 'i', sez), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		// The start is clamped into 0..sez-1 and written back to parms in the same expression; for
		// example, with sez 10 a saved start of 15 becomes 9.
		ni_playseqstart = new MuiNumInput(this, frases, "Start Display", null, new RefIntVar(parms.playseqstart = Math.min(Math.max(0, parms.playseqstart), sez - 1)),
				new MoiConstraintLong(0, sez - 1), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		ni_playseqend = new MuiNumInput(this, frases, "End Display", null, new RefIntVar(parms.playseqend = Math.min(Math.max(0, parms.playseqend), sez - 1)),
				new MoiConstraintLong(0, sez - 1), new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		ni_playseqperiod = new MuiNumInput(this, frases, "Display Period", null, new RefDblVar(parms.playseqperiod),
				new MoiConstraintDbl(0, 1.0e9), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(10.0), MuiStyle.intWidth, 0);
		ni_playseqperiod.setUnits(frases, MoiStrDblTime.xMesgMilliSec);
		ni_playskip = new MuiNumInput(this, frases, "Display Skip", null, new RefIntVar(parms.playskip),
				new MoiConstraintLong(0, sez - 1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0);
		// playRun sleeps for the period only when the value is 'r'; any other value makes it yield
		// between buffers.
		dox_playslowmode = new MuiDoxInput(this, new RefIntVar(parms.playslowmode), -1, true, 0);
		dox_playslowmode.addItem(frases, "Display at Period", 'r');
		dox_playslowmode.addItem(frases, "Display Every Image", 'r' + 1);
		dox_playslowmode.addItem(frases, "Display as Fast as Possible", 's' - 1);
		on_playseqrepeat = new MuiOnInput(this, new RefIntVar(parms.playseqrepeat), -1, 1, frases, "Repeat", true, true, 0);
		on_playseqreverse = new MuiOnInput(this, new RefIntVar(parms.playseqreverse), -1, 1, frases, "Reverse", true, true, 0);
		on_playaoilink = new MuiOnInput(this, new RefIntVar(parms.playaoilink), -1, 1, frases, "Link to AOI", true, true, 0);
		btn_playstarthere = new MuiButton(this, frases, "Here");
		btn_playstartrst = new MuiButton(this, frases, "Reset");
		btn_playendhere = new MuiButton(this, frases, "Here");
		btn_playendrst = new MuiButton(this, frases, "Reset");

			/************* Stamp *************/
		on_overlaydate = new MuiOnInput(this, new RefIntVar(parms.overlaydate), -1, 1, frases, "Overlay Capture Time Stamp", true, true, 0);
		on_overlaybufn = new MuiOnInput(this, new RefIntVar(parms.overlaybufn), -1, 1, frases, "Overlay Buffer Number", true, true, 0);
		on_stampdate = new MuiOnInput(this, new RefIntVar(parms.stampdate), -1, 1, frases, "Stamp Capture Time Stamp", true, true, 0);
		on_stampbufn = new MuiOnInput(this, new RefIntVar(parms.stampbufn), -1, 1, frases, "Stamp Buffer Number", true, true, 0);
		btn_textstyle = new MuiButton(this, frases, "Text Style");
		btn_marktext = new MuiButton(this, frases, "Mark Text");
		// Walks the bits of the video control map, where jj is the unit number. For example, map
		// 0b101 makes controls for units 0 and 2. The walk stops when no bits are left or after 16
		// units.
		for (int ii = xcio.getVideoControlMap(), jj = 0; ii != 0 && jj < ni_dates.length; ii >>= 1, jj++) {
			if ((ii & 0x01) != 0) {
				// The unit suffix is left off when the board has only one unit.
				String unitname = (xcio.getVideoControlUnitCount() == 1) ? "" : " Unit " + jj;
				ni_dates[jj] = new MuiTextInput(this, frases, "Time Stamp" + unitname, null, new RefStringVar(""), MuiStyle.strWidth, false, 3);
				// This panel registers as a painter on each unit's viewer, so ipPaint can draw
				// that unit's overlay text.
				iv_text[jj] = getPlayIV(playio, jj);
				if (iv_text[jj] != null) {
					iv_text[jj].addPainter(this);
				}
			}
		}

			/************* Events *************/
		int gpinbits = pxlib.getExtinbitCount(xcio.getUnitID());
		// pik_trigger0 supplies the start event and pik_trigger1 the stop event. captureRun uses
		// pik_pause1 as the pause event and pik_pause0 as the resume event.
		pik_trigger0 = new PIXCIPickTriggerPanel(this, PIXCIPickTriggerPanel.TRIGGER, false, true, gpinbits, 1, 0, xciv, pxlib, xcio, parms.trigparms0, "Capture Event Start ");
		pik_trigger1 = new PIXCIPickTriggerPanel(this, PIXCIPickTriggerPanel.TRIGGER, false, true, gpinbits, 1, 0, xciv, pxlib, xcio, parms.trigparms1, "Capture Event Stop ");
		pik_pause0 = new PIXCIPickTriggerPanel(this, PIXCIPickTriggerPanel.PAUSE, false, false, gpinbits, 1, 0, xciv, pxlib, xcio, parms.pauseparms0, "Capture Pause Off ");
		pik_pause1 = new PIXCIPickTriggerPanel(this, PIXCIPickTriggerPanel.PAUSE, false, false, gpinbits, 1, 0, xciv, pxlib, xcio, parms.pauseparms1, "Capture Pause On ");

		btn_record = new MuiButton(this, frases, "Record");
		btn_std = new MuiStdBtn(this, MuiStdBtn.PLAY | MuiStdBtn.PAUSE | MuiStdBtn.STOP);

		box_display = new MuiBoxN(frases, "Display", new java.awt.GridBagLayout());
		AwtX.gridBagAdd(box_display, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqrepeat);
		AwtX.gridBagAdd(box_display, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqreverse);
		AwtX.gridBagAdd(box_display, 1, -1, 1, 1, GridBagConstraints.EAST, ni_playseqstart);
		AwtX.gridBagAdd(box_display, 1, -1, 1, 1, GridBagConstraints.EAST, ni_playseqend);
		AwtX.gridBagAdd(box_display, 1, -1, 1, 1, GridBagConstraints.EAST, ni_playseqperiod);
		AwtX.gridBagAdd(box_display, 1, -1, 1, 1, GridBagConstraints.EAST, ni_playbuffer);
		for (int jj = 0; jj < ni_dates.length; jj++) {
			if (ni_dates[jj] != null) {
				AwtX.gridBagAdd(box_display, 1, -1, 1, 1, GridBagConstraints.EAST, ni_dates[jj]);
			}
		}
		box_stamp = new MuiBoxN(frases, "Display Stamp", new java.awt.GridBagLayout());
		AwtX.gridBagAdd(box_stamp, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaydate);
		AwtX.gridBagAdd(box_stamp, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaybufn);
		AwtX.gridBagAdd(box_stamp, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampdate);
		AwtX.gridBagAdd(box_stamp, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampbufn);

		// A watcher is added only when the played image is not the capture image; dispose removes
		// it under the same test.
		if (playio != xcio) {
			playio.addVatcher(this);
		}
	}

	public void dispose() {
		// Set first, so the capture and play loops abort at their next flag test while stopCapture
		// and stopPlay wait for them (at most 10 s and 5 s).
		cancelflag = true;
		stopCapture();
		stopPlay();
		if (playio != xcio) {
			playio.removeVatcher(this);
		}
		for (int jj = 0; jj < iv_text.length; jj++) {
			if (iv_text[jj] != null) {
				iv_text[jj].removePainter(this);
			}
		}
		pik_trigger0.dispose();
		pik_trigger1.dispose();
		pik_pause0.dispose();
		pik_pause1.dispose();
		super.dispose();
	}

/***************** Play and capture images ***********************/

	/**
	 * The viewer of unit ii's played images; the subclasses with one image per unit override it.
	 */
	protected ImageVorker getPlayIV(ImageObj io, int ii) {
		// The unit argument is ignored here: playio gets playiv, and any other image gets the
		// first viewer findAVorker returns for it.
		return (io == playio && playiv != null) ? playiv : io.findAVorker(null, false);
	}

	/**
	 * Returns io as given; the unit is ignored.
	 */
	protected ImageObj getPlayIO(ImageObj io, int ii) {
		return io;
	}

	protected void setCurrentBuffer(int bufno, int livelock) {
		setCurrentBuffer(bufno, livelock, false);
	}

	protected void setCurrentBuffer(int bufno, int livelock, boolean contigonly) {
		// With no playiv the call does nothing, and playbuffer alone records the position.
		if (playiv != null) {
			playiv.setCurrentBuffer(bufno, livelock, contigonly);
		}
	}

	protected int getCurrentBuffer() {
		return (playiv != null) ? playiv.getCurrentBuffer() : playbuffer;
	}

	/**
	 * Capture time stamp of buffer index of unit unit: milliseconds, then picoseconds.
	 */
	protected long[] getTimeStamp(int index, int unit) {
		// Reads the stamp the board holds for frame buffer index, through
		// captBufferStatTimeStamp0; it returns zeros rather than null when there is none.
		return captBufferStatTimeStamp0(index, unit);
	}

/***************** MUI stuff ***********************/

	protected void getMuiInput(Object source) {
		// Every control is copied into parms on each input event, whichever control changed.
		parms.captmaximages = ((RefInt) ni_captmaximages.getTheVar()).get();
		parms.captbufstart = ((RefInt) ni_captbufstart.getTheVar()).get();
		parms.captbufend = ((RefInt) ni_captbufend.getTheVar()).get();
		parms.captbufall = on_captbufall.getTheVar().get();
		parms.captimagesmax = on_captimagesmax.getTheVar().get();
		parms.captmode = dox_captmode.getTheVar().get();
		parms.captfastest = on_captfastest.getTheVar().get();
		parms.captfieldint = ((RefInt) ni_captfieldint.getTheVar()).get();
		parms.capttimeint = ((RefDbl) ni_capttimeint.getTheVar()).get();
		// When the combined list changed, it is split into sequence bits and event bits. For
		// example, ISCONTSEQ|ISTRIGSTOP gives captop0 = ISCONTSEQ and captop1 = ISTRIGSTOP. When
		// either split list changed, captop is rebuilt as their OR. muiAction1 then calls
		// setMuiConstraints so the other lists show the result.
		if (source == dox_captop) {
			parms.captop = dox_captop.getTheVar().get();
			parms.captop0 = parms.captop & (PIXCISeqCaptureParms.ISSINGSEQ | PIXCISeqCaptureParms.ISCONTSEQ);
			parms.captop1 = parms.captop & ~(PIXCISeqCaptureParms.ISSINGSEQ | PIXCISeqCaptureParms.ISCONTSEQ);
		} else {
			parms.captop0 = dox_captop0.getTheVar().get();
			parms.captop1 = dox_captop1.getTheVar().get();
			parms.captop = parms.captop0 | parms.captop1;
		}
		parms.captfifomode = dox_captfifomode.getTheVar().get();
		parms.captcircremap = dox_captcircremap.getTheVar().get();
		parms.captsetaoi = on_captsetaoi.getTheVar().get();
		parms.captnoautoplay = on_captnoautoplay.getTheVar().get();
		parms.autoprotect = on_autoprotect.getTheVar().get();
		parms.captpriority = ((RefInt) ni_captpriority.getTheVar()).get();
		parms.captsleep = ((RefInt) ni_captsleep.getTheVar()).get();
		parms.capttout = ((RefInt) ni_capttout.getTheVar()).get();
		parms.captwait = lst_captwait.getTheVar().get();
		parms.skipreadbuffer = on_skipreadbuffer.getTheVar().get();
		parms.skipwritebuffer = on_skipwritebuffer.getTheVar().get();
		parms.skipplayguiupdates = on_skipplayguiupdates.getTheVar().get();
		parms.skipperformancestats = on_skipperformancestats.getTheVar().get();
		parms.playseqstart = ((RefInt) ni_playseqstart.getTheVar()).get();
		parms.playseqend = ((RefInt) ni_playseqend.getTheVar()).get();
		parms.playseqperiod = ((RefDbl) ni_playseqperiod.getTheVar()).get();
		parms.playskip = ((RefInt) ni_playskip.getTheVar()).get();
		parms.playslowmode = dox_playslowmode.getTheVar().get();
		parms.playseqrepeat = on_playseqrepeat.getTheVar().get();
		parms.playseqreverse = on_playseqreverse.getTheVar().get();
		parms.playaoilink = on_playaoilink.getTheVar().get();
		parms.overlaydate = on_overlaydate.getTheVar().get();
		parms.overlaybufn = on_overlaybufn.getTheVar().get();
		parms.stampdate = on_stampdate.getTheVar().get();
		parms.stampbufn = on_stampbufn.getTheVar().get();
		writeprotect = on_writeprotect.getTheVar().get();
		// playbuffer is taken from its control only when that control is the source, because
		// playRun, captUpdateGUI and eventFromImageViewer also write playbuffer and the control
		// may lag behind.
		if (source == ni_playbuffer) {
			playbuffer = ((RefInt) ni_playbuffer.getTheVar()).get();
		}
	}

	/**
	 * Shows parms in the controls, after the subclasses have bound them.
	 */
	protected void setMuiConstraints(Object source) {
		// Fresh variables are pushed into the controls whose parms are changed outside getMuiInput
		// (the captop split, the play range, the capture end).
		ni_captmaximages.setVar(new RefIntVar(parms.captmaximages));
		dox_captmode.setVar(new RefIntVar(parms.captmode));
		ni_captfieldint.setVar(new RefIntVar(parms.captfieldint));
		dox_captop.setVar(new RefIntVar(parms.captop));
		dox_captop0.setVar(new RefIntVar(parms.captop0));
		dox_captop1.setVar(new RefIntVar(parms.captop1));
		ni_playseqstart.setVar(new RefIntVar(parms.playseqstart));
		ni_playseqend.setVar(new RefIntVar(parms.playseqend));
		ni_playbuffer.setVar(new RefIntVar(playbuffer));
		// setStateConstraints runs last, after the controls hold the current parms.
		setStateConstraints();
	}

	/**
	 * Empty; called at the end of setMuiConstraints.
	 */
	protected void setStateConstraints() {
	}

	/**
	 * Bounds the play controls by the buffers of the played image.
	 */
	protected void setResolutionAndFormat() {
		// Re-bounds the play buffer control when the played image's buffer count changes; the
		// count is floored at 1, as in the constructor.
		int sez = Math.max(1, playio.getImdim3().sez);
		ni_captmaximages.setConstraints(new MoiConstraintLong(1, Integer.MAX_VALUE));
		ni_playbuffer.setConstraints(new MoiConstraintLong(0, sez - 1, 'i', sez));
	}

	protected void setMuiDisable() {
		setMuiDisable(false);
	}

	/**
	 * Enables the controls for seqstate: capture controls only when idle, play controls when idle
	 * or playing, the stop button when busy.
	 */
	protected void setMuiDisable(boolean force) {
		// Only states 0 and 112 enable playback controls; in state 114 (capturing) the capture and
		// play controls are both disabled.
		boolean idle = (seqstate == 0);
		boolean play = idle || (seqstate == 112);
		btn_record.setEnabled(idle);
		// Stop stays enabled in every state except -1.
		btn_std.setEnabled(MuiStdBtn._STOP, seqstate != -1);
		// Play also needs at least one saved image.
		btn_std.setEnabled(MuiStdBtn._PLAY, play && imagessaved > 0);
		btn_std.setEnabled(MuiStdBtn._PAUSE, seqstate == 112);
		int act = idle ? 0 : 3;
		ni_captmaximages.setActive(idle, act);
		// The mode choice is locked while Fastest is on.
		dox_captmode.setActive(idle && parms.captfastest == 0, act);
		on_captfastest.setActive(idle, act);
		// The field interval applies in both video-rate mode and field-interval mode; the time
		// interval applies only in timed mode.
		ni_captfieldint.setActive(idle && (parms.captmode == PIXCISeqCaptureParms.LIVELIB || parms.captmode == PIXCISeqCaptureParms.SNAPFIELD), act);
		ni_capttimeint.setActive(idle && parms.captmode == PIXCISeqCaptureParms.SNAPTIMED, act);
		ni_captbufstart.setActive(idle && parms.captbufall == 0, act);
		ni_captbufend.setActive(idle && parms.captbufall == 0, act);
		dox_captop.setActive(idle, act);
		dox_captop0.setActive(idle, act);
		dox_captop1.setActive(idle, act);
		// Each event picker is enabled only when captop asks for its event.
		pik_trigger0.setEnabled(idle && (parms.captop & PIXCISeqCaptureParms.ISTRIGSTART) != 0);
		pik_trigger1.setEnabled(idle && (parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0);
		ni_playbuffer.setActive(play, play ? 0 : 3);
		ni_playseqstart.setActive(play, play ? 0 : 3);
		ni_playseqend.setActive(play, play ? 0 : 3);
		btn_playstarthere.setEnabled(play);
		btn_playstartrst.setEnabled(play);
		btn_playendhere.setEnabled(play);
		btn_playendrst.setEnabled(play);
	}

	public void muiAction(Object source, Object arg, Object extra) {
		if (source instanceof MuiInput) {
			// parms is updated before muiAction1 runs, so its handlers act on the new values.
			getMuiInput(source);
		}
		muiAction1(source, arg);
	}

	public void muiAction1(Object source, Object arg) {
		if (source == btn_record) {
			startCapture(0);
			return;
		}
		if (source == btn_textstyle) {
			// The stamp's text style is edited as the crosshair dialog edits its labels.
			pan_text[0] = parms.textstyle[0].getMuiPanel(this, playio, playiv, null, 281474992210178L, "", "");
			new MuiDialog(XXAP.theMainFrame, "Text Style", false, pan_text[0]);
			return;
		}
		if (source == btn_std && arg instanceof Integer) {
			switch (((Integer) arg).intValue()) {
			case MuiStdBtn.STOP:
				// stopflag is set before the calls, so both the capture and the play loops see it.
				// stopCapture also sets captthrdflag.
				stopflag = true;
				stopCapture();
				stopPlay();
				break;
			case MuiStdBtn.PLAY:
				startPlay();
				break;
			case MuiStdBtn.PAUSE:
				stopPlay();
				break;
			}
			return;
		}
		if (source == ni_playbuffer) {
			// playbuffer was already taken from the control by getMuiInput.
			setCurrentBuffer(playbuffer, 0);
			setStampText(playbuffer, 0);
			return;
		}
		if (source == btn_playstarthere) {
			// Here sets the start to the buffer currently shown.
			ni_playseqstart.setVar(new RefIntVar(parms.playseqstart = getCurrentBuffer()));
		} else if (source == btn_playstartrst) {
			ni_playseqstart.setVar(new RefIntVar(parms.playseqstart = 0));
		} else if (source == btn_playendhere) {
			ni_playseqend.setVar(new RefIntVar(parms.playseqend = getCurrentBuffer()));
		} else if (source == btn_playendrst) {
			// Reset sets the end to the last saved buffer within the image. For example, 25 saved
			// with sez 10 gives 9, and nothing saved gives 0.
			ni_playseqend.setVar(new RefIntVar(parms.playseqend = Math.max(0, Math.min(imagessaved, playio.getImdim3().sez) - 1)));
		} else if (source == on_overlaydate || source == on_overlaybufn) {
			setStampText(getCurrentBuffer(), 0);
		} else if (source == dox_captmode || source == on_captfastest || source == dox_captop
					|| source == dox_captop0 || source == dox_captop1 || source == on_captbufall) {
			// These controls change which other controls apply, so the dependent values are pushed
			// back before the enables are redone.
			setMuiConstraints(source);
		}
		// Every branch that does not return above ends by redoing the enables.
		setMuiDisable();
	}

	/**
	 * Opens the driver assistant of the board, through which more frame buffers are set up.
	 */
	protected void captureDriverAssistant(Kpxlib pxlib, String applicationid) {
		new XCLIBOpenDriverAssist(MuiDialog.parentMuiFrameOf(this), null, pxlib, 264, true, applicationid);
	}

	/**
	 * Shows the total and free space of the disk holding path.
	 */
	protected void updateFreeSpaceGUI(String path) {
		// A null or empty path leaves both controls unchanged.
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path).getAbsoluteFile();
		// Climbs to the nearest ancestor that exists, so a path not yet created still reports its
		// disk; for a/b/c where only a exists, a is measured.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		// When no ancestor exists, the controls are left unchanged.
		if (file != null) {
			ni_diskspace.setVar(new RefLongVar(file.getTotalSpace()));
			ni_freespace.setVar(new RefLongVar(file.getUsableSpace()));
		}
	}

/***************** Stamps ***********************/

	/**
	 * Shows the time stamps of buffer buffno, and overlays them on the played image if chosen.
	 */
	protected void setStampText(int buffno, int unit0) {
		// The map is shifted by unit0, so jj starts at unit0 and walks the remaining unit bits.
		for (int ii = xcio.getVideoControlMap() >> unit0, jj = unit0; ii != 0 && jj < ni_dates.length; ii >>= 1, jj++) {
			if ((ii & 0x01) != 0 && ni_dates[jj] != null) {
				long[] ts = getTimeStamp(buffno, jj);
				// A null or all-zero stamp shows as empty text.
				String text = (ts == null || (ts[0] == 0 && ts[1] == 0)) ? "" : stampDateText(ts);
				ni_dates[jj].setVar(new RefStringVar(text));
				String overlay = "";
				if (parms.overlaydate != 0) {
					overlay = text;
				}
				if (parms.overlaybufn != 0) {
					// The buffer number is shown with the GUI index offset and joined to any date
					// by two spaces.
					overlay += (overlay.length() != 0 ? "  #" : "#") + (buffno + XXAP.guiImageZIndex());
				}
				overlaytext[jj] = overlay;
				if (iv_text[jj] != null) {
					// The repaint makes ipPaint draw the new overlaytext for this unit.
					iv_text[jj].requestPaint();
				}
			}
		}
	}

	private String stampDateText(long[] ts) {
		return new Date(ts[0]).toString() + " +" + (ts[1] % 1000000000L) / 1000 + "us";
	}

	/**
	 * Text stamped on the image captured at time stamp ts by unit unit.
	 */
	protected String getMarkStampText(long[] ts, int unit) {
		// The captured-image variant numbers the stamp by imagescaptured at the time of the call,
		// not by buffer. A null ts leaves the date out.
		StringBuffer text = new StringBuffer();
		if (parms.stampdate != 0 && ts != null) {
			text.append(stampDateText(ts));
		}
		if (parms.stampbufn != 0) {
			if (text.length() != 0) {
				text.append("  ");
			}
			text.append('#').append(imagescaptured);
		}
		return text.toString();
	}

	/**
	 * The buffer variant numbers the stamp by buffer, with the GUI offset, and reads the date from
	 * the board's stamp for that buffer.
	 */
	protected String getMarkStampText(int buffno, int unit) {
		StringBuffer text = new StringBuffer();
		if (parms.stampdate != 0) {
			text.append(stampDateText(getTimeStamp(buffno, unit)));
		}
		if (parms.stampbufn != 0) {
			if (text.length() != 0) {
				text.append("  ");
			}
			text.append('#').append(buffno + XXAP.guiImageZIndex());
		}
		return text.toString();
	}

	/**
	 * Draws text into image, in the first text style.
	 */
	protected void markStampText(Jpximage image, String text) {
		if (image == null || text == null || text.length() == 0) {
			return;
		}
		// The style is cloned so setText does not alter the style kept in parms.
		GraphicText style = (GraphicText) parms.textstyle[0].clone();
		style.setText(text);
		style.renderOnImage(image, null);
	}

	protected void markStampText0(ImageObj io, String text, int buffno) {
		if (io == null || text == null || text.length() == 0) {
			return;
		}
		// The raw image of the buffer is released in finally, even if rendering throws.
		Jpximage image = io.getRawPximage(0, buffno);
		try {
			markStampText(image, text);
		} finally {
			image.destruct();
		}
	}

/***************** Play ***********************/

	/**
	 * Plays buffers playseqstart to playseqend (or back) in a thread, every playseqperiod
	 * milliseconds, once or repeated.
	 */
	protected void startPlay() {
		// Only one play thread runs at a time; a second press while one is alive does nothing.
		if (playthrd != null && playthrd.isAlive()) {
			return;
		}
		stopflag = false;
		// The state is set before the thread starts, so the controls are disabled at once.
		seqstate = 112;
		setMuiDisable();
		playthrd = new Thread(MuiSystem.theProcessThreadGroup(), MuiSystem.theThreadNamePrefix + "-PIXCISequencePanel.Play") {
			public void run() {
				playRun();
			}
		};
		playthrd.start();
	}

	private void playRun() {
		try {
			// Start and end are ordered, so a range entered backwards still plays.
			int start = Math.min(parms.playseqstart, parms.playseqend);
			int end = Math.max(parms.playseqstart, parms.playseqend);
			// The step skips playskip buffers and is negative in reverse; for example, skip 2 in
			// reverse gives -3.
			int step = (parms.playskip + 1) * (parms.playseqreverse != 0 ? -1 : 1);
			int buf = getCurrentBuffer();
			// Playback resumes from the shown buffer if it is in range; otherwise it starts at the
			// end that matches the direction.
			if (buf < start || buf > end) {
				buf = (step > 0) ? start : end;
			}
			while (!stopflag && !cancelflag) {
				playbuffer = buf;
				setCurrentBuffer(buf, 0);
				// Skipping GUI updates still moves the viewer; only the buffer control and the
				// stamps are left alone.
				if (parms.skipplayguiupdates == 0) {
					ni_playbuffer.setVar(new RefIntVar(buf));
					setStampText(buf, 0);
				}
				if (parms.playslowmode == 'r') {
					Thread.sleep((long) Math.max(0, parms.playseqperiod));
				} else {
					Thread.yield();
				}
				buf += step;
				// For example, with range 0 to 9 and step 3, buffers 0, 3, 6 and 9 are shown, then
				// 12 is out of range and play wraps to 0 (repeat) or ends.
				if (buf < start || buf > end) {
					if (parms.playseqrepeat == 0) {
						break;
					}
					buf = (step > 0) ? start : end;
				}
			}
		} catch (InterruptedException e) {
		} finally {
			synchronized (this) {
				playthrd = null;
				// The state is reset only if it is still 112, so a capture state set meanwhile is
				// kept.
				if (seqstate == 112) {
					seqstate = 0;
				}
			}
			setMuiDisable();
		}
	}

	protected void stopPlay() {
		Thread thrd = playthrd;
		// The thread does not wait for itself when stopPlay is called from the play thread.
		if (thrd != null && thrd != Thread.currentThread()) {
			stopflag = true;
			thrd.interrupt();
			try {
				// Waits at most 5 s and then returns, whether or not the thread has ended.
				thrd.join(5000);
			} catch (InterruptedException e) {
			}
		}
	}

/***************** Capture ***********************/

	/**
	 * Aborts the capture loop; thrown by captTestAbort and caught by captureRun.
	 */
	static class CaptAbort extends RuntimeException {
	}

	/**
	 * Starts the capture thread, unless one is running.
	 */
	protected synchronized void startCapture(int startindex) {
		// synchronized with the clears of captthrd, so two presses cannot start two capture
		// threads.
		if (captthrd != null) {
			return;
		}
		// Playback is stopped first, because both threads move the viewer's buffer.
		stopPlay();
		stopflag = false;
		captthrdflag = false;
		imagescaptured = 0;
		imagessaved = 0;
		imagescaptrate1 = imagescaptrate2 = 0;
		ni_captured.setVar(new RefLongVar(0L));
		ni_captsaved.setVar(new RefIntVar(0));
		ni_captrate1.setVar(new RefDblVar(0));
		ni_captrate2.setVar(new RefDblVar(0));
		seqstate = 114;
		setMuiDisable();
		captthrd = new Thread(MuiSystem.theProcessThreadGroup(), MuiSystem.theThreadNamePrefix + "-PIXCISequencePanel.Capture") {
			public void run() {
				captureRun(false, false);
			}
		};
		// The priority is clamped, because Thread.setPriority rejects values outside
		// MIN_PRIORITY..MAX_PRIORITY.
		captthrd.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, parms.captpriority)));
		captthrd.start();
	}

	/**
	 * Ends the capture thread and waits for it.
	 */
	protected void stopCapture() {
		Thread thrd = captthrd;
		// The flag is set before the wait, so the loop aborts at its next captTestAbort.
		captthrdflag = true;
		if (thrd != null && thrd != Thread.currentThread()) {
			try {
				thrd.join(10000);
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			captthrd = null;
		}
		// Only capture (114) and allocation (97) return to idle; a play state is kept.
		if (seqstate == 114 || seqstate == 97) {
			seqstate = 0;
		}
		setMuiDisable();
	}

	/**
	 * Body of the capture thread. With showlast the viewer is moved to the last image saved;
	 * with armfirst the capture is armed before the start event is waited for, so that an event
	 * of the board itself starts it.
	 */
	protected void captureRun(boolean showlast, boolean armfirst) {
		Trigger trigstart = null, trigstop = null, trigpause = null, trigresume = null;
		// Both clocks are restarted here, so rates count from the start of this run, including any
		// wait for the start event.
		captstarttime = captguitime = WinPeer.sysTimeMillis();
		try {
			if ((parms.captop & PIXCISeqCaptureParms.ISTRIGSTART) != 0) {
				trigstart = pik_trigger0.getTrigger(pxlib, xcio, xcio.getUnitID(), parms, true);
			}
			if ((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0) {
				trigstop = pik_trigger1.getTrigger(pxlib, xcio, xcio.getUnitID(), parms, true);
			}
			// Event-per-image reuses the start picker's trigger and replaces any start trigger
			// taken above.
			if ((parms.captop & PIXCISeqCaptureParms.ISSHUTTER) != 0) {
				trigstart = pik_trigger0.getTrigger(pxlib, xcio, xcio.getUnitID(), parms, true);
			}
			// The pause event comes from pik_pause1 and the resume event from pik_pause0.
			trigpause = pik_pause1.getTrigger(pxlib, xcio, xcio.getUnitID(), parms, true);
			trigresume = pik_pause0.getTrigger(pxlib, xcio, xcio.getUnitID(), parms, true);
			if (armfirst) {
				captureRunInitTrigLive(trigstart, parms);
			}
			// The thread waits here for the start event, polling every captsleep and aborting on
			// any stop flag. With event-per-image alone the start trigger is not armed here;
			// captWaitShutter arms it before each image.
			if (trigstart != null && (parms.captop & PIXCISeqCaptureParms.ISTRIGSTART) != 0) {
				trigstart.arm();
				while (!captTestTrigger(trigstart, false, false)) {
					captTestAbort();
					captSleep(parms.captsleep);
				}
			}
			// The stop trigger is armed only after the start event has fired, so stop events are
			// watched only once capture begins.
			if (trigstop != null) {
				trigstop.arm();
			}
			captureRunBody(trigstart, trigstop, trigpause, trigresume);
		} catch (CaptAbort e) {
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			// Every trigger obtained is disarmed and destroyed, whether the run ended normally,
			// aborted or failed.
			for (Trigger t : new Trigger[] {trigstart, trigstop, trigpause, trigresume}) {
				if (t != null) {
					t.disarm();
					t.destruct();
				}
			}
			synchronized (this) {
				captthrd = null;
			}
			if (seqstate == 114) {
				seqstate = 0;
			}
			// A forced final update redraws the counts and redoes the enables.
			captUpdateGUI(true, true, true);
			if (showlast && imagessaved > 0) {
				// For example, with 25 saved and sez 10 the viewer moves to buffer 9.
				setCurrentBuffer(Math.min(imagessaved, playio.getImdim3().sez) - 1, 0);
			}
			setMuiConstraints(null);
			setMuiDisable();
		}
	}

	/**
	 * Arms the capture before the start event; nothing to do unless a subclass arms the board
	 * with the event's encoding.
	 */
	protected void captureRunInitTrigLive(Trigger trigger, PIXCISeqCaptureParms parms) throws JpxerrnoException {
	}

	/**
	 * Chooses the capture loop by capture mode.
	 */
	protected void captureRunBody(Trigger trigstart, Trigger trigstop, Trigger trigpause, Trigger trigresume) {
		try {
			// Video rate keeps one buffer out of the board's queue. The two snap modes use the
			// snap loop. Any other mode captures nothing.
			if (parms.captmode == PIXCISeqCaptureParms.LIVELIB) {
				captureRunLibLoop(trigstart, trigstop, trigpause, trigresume, 1);
			}
			if (parms.captmode == PIXCISeqCaptureParms.SNAPTIMED || parms.captmode == PIXCISeqCaptureParms.SNAPFIELD) {
				captureRunSnapLoop(trigstart, trigstop, trigpause, trigresume, playiv);
			}
		} finally {
			// The counts are shown once more even when the loop aborts.
			captUpdateGUI(false, true, true);
		}
	}

	/**
	 * Starts the board capturing into its frame buffers 1 to sez-reserve in turn, as a queue.
	 */
	protected void captureRunLibLoopInitLiveSeq(Trigger trigstart, int reserve) throws JpxerrnoException {
		// The board cycles through 1-based buffers 1 to sez-reserve, for example 1 to 7 with sez 8
		// and reserve 1, capturing every captfieldint.
		pxlib.setLiveSeqBuf(xcio.getVideoControlMap(), 0, 31232 + xcio.getDefineState(), null,
				1, xcio.getImdim3().sez - reserve, 1, 0, parms.captfieldint, 0x61);
	}

	/**
	 * Capture at video rate by the library: the board fills its frame buffers as a queue; each
	 * buffer it has filled is read and saved, until captmaximages are saved (single sequence), the
	 * stop event fires, or stop is pressed. reserve buffers are kept out of the queue.
	 */
	protected void captureRunLibLoop(Trigger trigstart, Trigger trigstop, Trigger trigpause, Trigger trigresume, int reserve) {
		int map = xcio.getVideoControlMap();
		// The number of queued buffers is floored at 1, so the modulo arithmetic below never
		// divides by 0.
		int nbuf = Math.max(1, xcio.getImdim3().sez - reserve);
		int[] bufavail = new int[16];
		int bufdone = 0;		// last buffer read, 1-based; 0 before the first
		try {
			captureRunLibLoopInitLiveSeq(trigstart, reserve);
			captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERRUN);
			while (true) {
				captTestAbort();
				if (trigstop != null && captTestTrigger(trigstop, false, true)) {
					break;
				}
				// Taken as the 1-based buffer the board last filled, with 0 or less meaning none
				// yet; captVideoStatTimeStamp subtracts 1 from the same status.
				int bufnow = pxlib.getLiveStatus(map, 0, 18);
				for (int ii = map, jj = 0; ii != 0; ii >>= 1, jj++) {
					if ((ii & 0x01) != 0) {
						bufavail[jj] = pxlib.getLiveStatus(1 << jj, 0, 18);
					}
				}
				statXCqueue(bufdone, bufavail, nbuf);
				// When nothing new has been filled the loop waits, and it ends once the board
				// reports it is no longer capturing.
				if (bufnow <= 0 || bufnow == bufdone) {
					if (pxlib.getLiveStatus(map, 0, 0) == 0) {
						break;		// board no longer capturing
					}
					captSleep(parms.captsleep);
					continue;
				}
				// Buffers are read one by one in queue order from the last one read, wrapping; for
				// example, with nbuf 7 the buffer after 7 is 1.
				int next = (bufdone % nbuf) + 1;
				if (bufdone != 0 && bufnow != next) {
					// The distance from the next buffer to read to the board's current buffer. For
					// example, with nbuf 7, next 2 and bufnow 1 it is (1-2+7)%7 = 6, so 6 ≥ 6
					// reports an overrun.
					int behind = (bufnow - next + nbuf) % nbuf;
					if (behind >= nbuf - 1) {
						captReportOverrun();
					}
				}
				if (parms.skipreadbuffer == 0) {
					// The image slot is the capture count modulo captmaximages; for example, with
					// captmaximages 100 the image counted 250th so far goes to slot 50.
					captIOReadSaveBuffers(next - 1, 0, (int) (imagescaptured % Math.max(1, parms.captmaximages)));
				}
				bufdone = next;
				captUpdateImageSaved(1);
				// Only a single sequence ends on the count; a continuous sequence keeps cycling
				// through the slots.
				if ((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0 && imagescaptured >= parms.captmaximages) {
					break;
				}
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			try {
				// The board is taken out of live in finally, and its error is ignored so the
				// strobe step still runs.
				pxlib.setUnLive(map, 0, 31232 + xcio.getDefineState(), null);
			} catch (JpxerrnoException e) {
			}
			captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERDONE);
		}
	}

	/**
	 * Capture by snapping each image, every capttimeint milliseconds or captfieldint fields,
	 * and saving it, until captmaximages are saved (single sequence), the stop event fires, or
	 * stop is pressed.
	 */
	protected void captureRunSnapLoop(Trigger trigstart, Trigger trigstop, Trigger trigpause, Trigger trigresume, ImageVorker seqiv) {
		ImageVorkerVideoControl xciu = xciv.getVideoControl();
		try {
			// Live video is stopped, and the loop waits until capture has ended before it starts
			// snapping.
			xciu.goUnLive(false);
			captWaitTillUnlive(xciu);
			while (true) {
				captTestAbort();
				if (trigstop != null && captTestTrigger(trigstop, false, true)) {
					break;
				}
				if ((parms.captop & PIXCISeqCaptureParms.ISSHUTTER) != 0) {
					captWaitShutter(trigstart, 1);
				}
				// Both deadlines are taken before the snap, so the interval is counted from snap
				// to snap. For example, captfieldint 2 with 2 fields and 1 phyld per frame puts
				// the field deadline 4 counts ahead.
				long msec = WinPeer.sysTimeMillis() + (long) parms.capttimeint;
				int fields = xciu.getVBTime() + parms.captfieldint * xciu.getFieldsPerFrame() * xciu.getPhyldsPerFrame();
				// No software snap is issued when the board's own event trigger has already
				// snapped the image.
				if (!captTriggerDidSnap(trigstart)) {
					xciu.goSnapBuf(false, 1);
				}
				captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERLIVE);
				captWaitTillUnlive(xciu);
				if (parms.skipreadbuffer == 0) {
					// Each snap goes to the first frame buffer, index 0.
					captIOReadSaveBuffers(0, 0, (int) (imagescaptured % Math.max(1, parms.captmaximages)));
				}
				captUpdateImageSaved(1);
				if ((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0 && imagescaptured >= parms.captmaximages) {
					break;
				}
				// Only the mode in use sets a real deadline; the other bound is 0 or the current
				// count, which is passed at once.
				captWaitAfterSnap(xciu, parms.captmode == PIXCISeqCaptureParms.SNAPTIMED ? msec : 0,
						parms.captmode == PIXCISeqCaptureParms.SNAPFIELD ? fields : xciu.getVBTime());
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			// This cleanup wait is not stopped by the stop flags, because a CaptAbort thrown
			// inside finally would skip the strobe step.
			captWaitTillUnlive2(xciu);
			captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERDONE);
		}
	}

	/**
	 * Sets the outputs for a capture event (STROBEAFTER...); nothing unless a subclass has
	 * strobes.
	 */
	protected void captureRunStrobe(int from) {
	}

	/**
	 * The board's video control, for the capture.
	 */
	protected PXLIBVideoControl makeCaptureVideoControl() {
		return new PXLIBVideoControl(pxlib, xcio, xciv, false);
	}

/***************** Capture I/O, by the subclasses ***********************/

	/**
	 * Reads frame buffer vbuf (1-based) of unit unit, into image fno; returns its time stamp.
	 */
	protected long[] captIOReadBuffer(int unit, int vbuf, int offset, int fno) throws JpxerrnoException {
		// By default no image is read; only the board's stamp for the frame buffer is returned,
		// converted from 1-based to 0-based.
		return captBufferStatTimeStamp0(vbuf - 1, unit);
	}

	/**
	 * Saves the image read from unit unit, captured at timestamp.
	 */
	protected void captIOSaveBuffer(int unit, long[] timestamp, int offset) throws JpxerrnoException {
	}

	protected void captIOSavePartialBuffer(int unit) {
	}

	protected void captIOSaveBuffers(long[][] timestamp, int offset) throws JpxerrnoException {
		// Saves once per unit in the map, with that unit's stamp.
		for (int ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {
			if ((ii & 0x01) != 0) {
				captIOSaveBuffer(jj, timestamp[jj], offset);
			}
		}
	}

	/**
	 * Reads frame buffer vbuf (0-based) of unit unit into image fno and saves it.
	 */
	protected void captIOReadSaveBuffer(int unit, int vbuf, long[] timestamp, int offset, int fno) throws JpxerrnoException {
		// The read's stamp is discarded; the stamp given by the caller is saved.
		captIOReadBuffer(unit, vbuf + 1, offset, fno);
		captIOSaveBuffer(unit, timestamp, offset);
	}

	protected void captIOReadSaveBuffers(int vbuf, int offset, int fno) throws JpxerrnoException {
		// 16 slots, one per possible unit; units absent from the map stay null.
		long[][] timestamp = new long[16][];
		for (int ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {
			if ((ii & 0x01) != 0) {
				timestamp[jj] = captIOReadBuffer(jj, vbuf + 1, offset, fno);
			}
		}
		// With Skip Write Buffer the buffers are still read but not saved.
		if (parms.skipwritebuffer == 0) {
			captIOSaveBuffers(timestamp, offset);
		}
	}

	protected void captReportOverrun() {
	}

	/**
	 * Queue statistics: the board's buffers per unit against the last buffer read.
	 */
	protected void statXCqueue(int bufdone, int[] bufavail, int nbuf) {
	}

/***************** Capture helpers ***********************/

	protected void captTestAbort() {
		// Any of the three flags aborts; CaptAbort unwinds through every wait helper up to
		// captureRun.
		if (captthrdflag || stopflag || cancelflag) {
			throw new CaptAbort();
		}
	}

	protected boolean captTestTrigger(Trigger trigger, boolean arm, boolean disarm) {
		// A null trigger counts as never fired.
		if (trigger == null) {
			return false;
		}
		if (arm) {
			trigger.arm();
		}
		boolean fired = trigger.fired();
		// The trigger is disarmed only after it has fired, and only when disarm is asked.
		if (fired && disarm) {
			trigger.disarm();
		}
		return fired;
	}

	/**
	 * True if the event trigger is the board's own, which snapped the image.
	 */
	protected boolean captTriggerDidSnap(Trigger trigger) {
		return (trigger instanceof PIXCITrigger) && ((PIXCITrigger) trigger).isTrigIrq();
	}

	/**
	 * Waits for the event that takes each image; true if it fired.
	 */
	protected boolean captWaitShutter(Trigger trigger, int buffer) {
		// With no trigger the call returns at once, so the snap loop snaps without waiting.
		if (trigger == null) {
			return false;
		}
		trigger.arm();
		while (!trigger.fired()) {
			captTestAbort();
			captSleep(parms.captsleep);
		}
		return true;
	}

	/**
	 * The buffer after buffer in captbufstart to captbufend, wrapping; -1 when a single sequence
	 * has captured captmaximages.
	 */
	protected int captNextBuffer(ImageVorkerVideoControl xciu, int buffer) {
		if ((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0 && imagescaptured >= parms.captmaximages) {
			return -1;
		}
		// Ascending range: for start 2 and end 5 the order is 2, 3, 4, 5, 2. A buffer outside the
		// range restarts at the start.
		if (parms.captbufstart <= parms.captbufend) {
			return (buffer >= parms.captbufend || buffer < parms.captbufstart) ? parms.captbufstart : buffer + 1;
		}
		// Descending range when start is above end: for start 5 and end 2 the order is 5, 4, 3, 2,
		// 5.
		return (buffer <= parms.captbufend || buffer > parms.captbufstart) ? parms.captbufstart : buffer - 1;
	}

	protected boolean captTestAfterSnap(ImageVorkerVideoControl xciu, long msec, int fields) {
		// Both deadlines must be met. The count is compared by subtracting, so the test still
		// holds when the counter wraps.
		return WinPeer.sysTimeMillis() >= msec && xciu.getVBTime() - fields >= 0;
	}

	protected void captWaitAfterSnap(ImageVorkerVideoControl xciu, long msec, int fields) throws JpxerrnoException {
		while (!captTestAfterSnap(xciu, msec, fields)) {
			captTestAbort();
			captSleep(parms.captsleep);
		}
	}

	protected void captWaitTillUnlive(ImageVorkerVideoControl xciu) {
		while (xciu.isCapturing()) {
			captTestAbort();
			captSleep(parms.captsleep);
		}
	}

	/**
	 * As captWaitTillUnlive, for cleanup: not stopped by the stop button, ends after capttout
	 * tries.
	 */
	protected void captWaitTillUnlive2(ImageVorkerVideoControl xciu) {
		// At least one try is made, each sleeping at least 1 ms (or yielding when captwait is
		// 'y'). For example, capttout 100 with captsleep 0 allows up to 100 short sleeps.
		for (int i = 0; xciu.isCapturing() && i < Math.max(1, parms.capttout); i++) {
			captSleep(Math.max(1, parms.captsleep));
		}
	}

	protected void captWaitForField() {
		try {
			pxlib.waitForCapturedField(xcio.getVideoControlMap(), 0);
		} catch (JpxerrnoException e) {
			// If waiting for a field fails, the thread sleeps instead.
			captSleep(parms.captsleep);
		}
	}

	protected void captSleep(int msec) {
		try {
			// A non-positive time or a 'y' setting yields. An interrupt is swallowed, so capture
			// relies on the flags, not on interrupts.
			if (msec <= 0 || parms.captwait == 'y') {
				Thread.yield();
			} else {
				Thread.sleep(msec);
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Time stamp of frame buffer buffer (0-based) of unit unit: milliseconds, then picoseconds;
	 * zeros if it has none.
	 */
	protected long[] captBufferStatTimeStamp0(int buffer, int unit) {
		try {
			Kpxbufstatus status = new Kpxbufstatus();
			pxlib.goingBufStatus(0, 1 << unit, buffer + 1, status);
			// The two 32-bit halves form one tick count. The low half is masked so its sign does
			// not spread into the high bits; for example, -1 becomes 0xFFFFFFFF.
			long ticks = ((long) status.captticks[0] & 0xFFFFFFFFL) | ((long) status.captticks[1] << 32);
			// A zero tick count means the buffer has no stamp.
			if (ticks != 0) {
				return new long[] {pxlib.getEquivalentTimeMillis(ticks), pxlib.getEquivalentPicos(ticks)};
			}
		} catch (JpxerrnoException e) {
		}
		// Errors and missing stamps both give zeros, so callers never receive null.
		return new long[2];
	}

	/**
	 * Time stamp of the buffer last captured by unit unit.
	 */
	protected long[] captVideoStatTimeStamp(int unit) {
		try {
			// The live status is 1-based, so 1 is subtracted to get the buffer index.
			return captBufferStatTimeStamp0(pxlib.getLiveStatus(1 << unit, 0, 18) - 1, unit);
		} catch (JpxerrnoException e) {
			return new long[2];
		}
	}

	protected long[] captVideoStatTimeStamp() {
		return captVideoStatTimeStamp(xcio.getUnitID());
	}

	protected boolean captUpdateImageSaved(int count) {
		return captUpdateImageSaved(count, false);
	}

	/**
	 * Counts count more images captured and saved, and shows them.
	 */
	protected boolean captUpdateImageSaved(int count, boolean force) {
		imagescaptured += count;
		// For example, with captmaximages 100 and 250 captured, 100 are counted as saved, since
		// later images reuse the same slots.
		imagessaved = (int) Math.min(Integer.MAX_VALUE, Math.min(imagescaptured, (long) parms.captmaximages));
		return captUpdateGUI(false, false, force);
	}

	/**
	 * As above, for a recorder that holds at most maximages images: true when stop is set and
	 * the images captured have reached that, so that the capture ends.
	 */
	protected boolean captUpdateImageSaved(int count, boolean force, int maximages, boolean stop) {
		captUpdateImageSaved(count, force);
		// A maximages of 0 or less never ends the capture.
		return stop && maximages > 0 && imagescaptured >= maximages;
	}

	/**
	 * Shows the counts and rates, at most 4 times a second unless force; with buttons the
	 * controls are enabled anew, with play the viewer shows the last image saved. True if
	 * shown.
	 */
	protected boolean captUpdateGUI(boolean buttons, boolean play, boolean force) {
		long now = WinPeer.sysTimeMillis();
		// Unforced refreshes are skipped within 250 ms of the last one.
		if (!force && now - captguitime < 250) {
			return false;
		}
		captguitime = now;
		// Elapsed time is floored at 1 ms to avoid dividing by zero; for example, 50 images in
		// 2000 ms give 25 per second.
		double secs = Math.max(1, now - captstarttime) / 1000.0;
		imagescaptrate1 = imagescaptured / secs;
		imagescaptrate2 = imagessaved / secs;
		ni_captured.setVar(new RefLongVar(imagescaptured));
		ni_captsaved.setVar(new RefIntVar(imagessaved));
		ni_captrate1.setVar(new RefDblVar(imagescaptrate1));
		ni_captrate2.setVar(new RefDblVar(imagescaptrate2));
		if (play && imagessaved > 0 && parms.skipplayguiupdates == 0) {
			// Shows the slot of the last image; for example, with 12 captured, captmaximages 100
			// and sez 10, that is (12-1)%10 = 1.
			playbuffer = (int) ((imagescaptured - 1) % Math.max(1, Math.min(parms.captmaximages, playio.getImdim3().sez)));
			ni_playbuffer.setVar(new RefIntVar(playbuffer));
		}
		if (buttons) {
			setMuiDisable();
		}
		return true;
	}

/***************** Watching the played image ***********************/

	public int ipPaintMode() {
		return 0;
	}

	/**
	 * When io is shown by one of the unit viewers, that unit's overlay is painted; otherwise unit
	 * 0's overlay is painted.
	 */
	public void ipPaint(Jpximage image, ImageMapVGA mapvga, ImageObj io, int paintmode) {
		for (int jj = 0; jj < iv_text.length; jj++) {
			if (iv_text[jj] != null && iv_text[jj].getImageObj() == io) {
				paintOverlay(image, mapvga, jj);
				return;
			}
		}
		ipPaint(image, mapvga);
	}

	public void ipPaint(Jpximage image, ImageMapVGA mapvga) {
		paintOverlay(image, mapvga, 0);
	}

	/**
	 * Paints the stamp overlay of unit unit, in its text style.
	 */
	private void paintOverlay(Jpximage image, ImageMapVGA mapvga, int unit) {
		String text = overlaytext[unit];
		if (text == null || text.length() == 0) {
			return;
		}
		// The style is cloned so setText leaves the stored style unchanged.
		GraphicText style = (GraphicText) parms.textstyle[unit].clone();
		style.setText(text);
		style.renderOnVGA(image, mapvga, null);
	}

	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent io, int steg) {
	}

	/**
	 * Follows the buffer shown by the viewer.
	 */
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker ivorker, ImageObjEvent ivo, int steg) {
		// Changes in the viewer are ignored during capture, because the capture thread sets
		// playbuffer itself.
		if (ivorker == playiv && seqstate != 114) {
			playbuffer = ivorker.getCurrentBuffer();
			ni_playbuffer.setVar(new RefIntVar(playbuffer));
			setStampText(playbuffer, 0);
		}
	}
}
