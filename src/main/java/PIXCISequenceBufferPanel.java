/*
 * Builds the panel that sets up a capture of a sequence of video frames into numbered buffers,
 * plays them back, and runs the capture loop itself. The constructor takes or copies a parameter
 * object, creates strobe value and mask inputs, then picks one of several layouts from the XXAP
 * style flags and whether the unit grabs or generates video. Widget edits reach parms through
 * muiAction and getMuiInput, while buttons and dialogs are handled in muiAction1. startCapture
 * applies mode checks and resets per-capture state before delegating to the superclass.
 * captureRunBody either arms a live sequence and polls it with captureMonitor, or snaps buffer by
 * buffer; its finally block derives the playback range and the range that the custom save writes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
* The panel for capturing a sequence of images.
*/

class PIXCISequenceBufferPanel extends PIXCISequencePanel implements MuiInputee
	{
	/**
	 * Only slots 1 to 5 are ever created; each index matches the same index in parms().strobevalue
	 * and strobemask, which getMuiInput fills and captureRunStrobe applies for the capture event
	 * of that number.
	 */
	protected MuiNumInput[] ni_strobevalue= new MuiNumInput[6], ni_strobemask= new MuiNumInput[6];

	/**
	 * Stays null unless the unit lacks on-board frame buffers and one of the matching styles is
	 * active; every later use checks for null first.
	 */
	protected MuiButton btn_driverassist;		// launch driver assistant if applicable
	/**
	 * Filled by setTime during snapped capture and emptied by startCapture, so entries always
	 * belong to the latest capture; slots skipped over hold zero pairs.
	 */
	protected Vector timelist= new Vector();	// capture time stamps, indexed by buffer
	/**
	 * Message passed to the mode checks in startCapture when any strobe mask is set.
	 */
	protected String mesgErr1;
	/**
	 * Built only by the tabbed layout for the XXAP, ICAS and WatchGuard styles; setMuiDisable uses
	 * it to enable the event start and stop tabs and skips it when null.
	 */
	protected MuiCard cardcapt;

	/**
	 * Non-null only when the customization check in the constructor passes; setMuiDisable and
	 * muiAction1 test for null before touching it.
	 */
	protected MuiButton btn_customsave= null;	// xxAP client specific!
	/**
	 * The open save dialog, reused by later clicks on the save button and set back to null when
	 * the dialog reports that it closed.
	 */
	protected MuiDialog dlg_customsave;
	/**
	 * Inclusive buffer range written at the end of captureRunBody, equal to the play range; the
	 * TIFF save narrows the image window to it.
	 */
	protected int customsavefirst, customsavelast;
	/**
	 * Stays empty unless the save button is created, in which case it holds the translated title.
	 */
	protected String xltMesgCustomSave= "";
	/**
	 * Also the request key: muiAction1 saves only when the first element returned by the file
	 * dialog equals this text.
	 */
	protected String engMesgCustomSave= "Save Images (.tif) & Camera Settings (.ini)";

	/**
	 * Parameters given by the caller are used as they are; with null, a copy obtained from the
	 * keeper is used instead, and dispose writes the final values back through setKeeper.
	 */
	public PIXCISequenceBufferPanel(Kpxlib kpxl1, VideoImageObj xciv1, ImageVorkerVideo xciu1, PIXCISeqBufferParms parms1)
		{
		super(kpxl1, xciv1, xciu1, xciv1, xciu1,
			(parms1 != null)? parms1: (PIXCISeqBufferParms)PIXCISeqBufferParms.getKeeperCopy());

		MoiFrases frases= new MoiFrases(getClass());
		mesgErr1= frases.error("Capture strobe(s)");

		// A video generator has AOI setting and circular remap forced off, so the check below
		// always takes the full range path for generators.
		if (xciv1.isVideoGenerator())	{
			parms().captsetaoi= 0;
			parms().captcircremap= 0;
			}

		// With AOI setting off, playback spans every buffer, for example 0 to 99 when there are
		// 100; otherwise the range comes from the default AOI sequence's buffer and bufend.
		if (0 == parms().captsetaoi)	{
			parms().playseqstart= 0;
			parms().playseqend= xciv1.getImdim3().sez-1;
			}
		else	{
			ImageAOISeqPG imaoi1= xciv.getDefaultAOISeqPG();
			parms().playseqend= imaoi1.bufend;
			parms().playseqstart= imaoi1.buffer;
			}

		// All ten strobe inputs share the bound 0 to IntX.mask of the output bit count and start
		// from the current parms entries; the widgets then hold the edited values until
		// getMuiInput copies them back.
		int strbitc= kpxl1.getExtoutbitCount(xciv1.getUnitID());
		ni_strobevalue[1]= new MuiNumInput(this, frases, "Set G.P. Output after Start: Value", null,
					new RefIntVar(parms().strobevalue[1]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		ni_strobemask[1]= new MuiNumInput(this, frases, "Set G.P. Output after Start: Mask", null,
					new RefIntVar(parms().strobemask[1]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);

		ni_strobevalue[2]= new MuiNumInput(this, frases, "Set G. P. Output after Done: Value", null,
					new RefIntVar(parms().strobevalue[2]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		ni_strobemask[2]= new MuiNumInput(this, frases, "Set G. P. Output after Done: Mask", null,
					new RefIntVar(parms().strobemask[2]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);

		ni_strobevalue[3]= new MuiNumInput(this, frases, "Set G. P. Output after Trigger Armed: Value", null,
					new RefIntVar(parms().strobevalue[3]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		ni_strobemask[3]= new MuiNumInput(this, frases, "Set G. P. Output after Trigger Armed: Mask", null,
					new RefIntVar(parms().strobemask[3]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
                
		ni_strobevalue[4]= new MuiNumInput(this, frases, "Set G. P. Output after Live/"+textSnap+": Value", null,
					new RefIntVar(parms().strobevalue[4]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);
		ni_strobemask[4]= new MuiNumInput(this, frases, "Set G. P. Output after Live/"+textSnap+": Mask", null,
					new RefIntVar(parms().strobemask[4]),
				        new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);

		ni_strobevalue[5]= new MuiNumInput(this, frases, "Set G. P. Output after Triggered: Value", null,
					new RefIntVar(parms().strobevalue[5]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840); 
		ni_strobemask[5]= new MuiNumInput(this, frases, "Set G. P. Output after Triggered: Mask", null,
					new RefIntVar(parms().strobemask[5]), new MoiConstraintLong(0, IntX.mask(strbitc)),
					new MoiStrLong(2, true), new MoiIncDecLong(1), MuiStyle.intWidth, 4259840);

		// The configuration button exists only without on-board buffers, labelled by style; in any
		// other style it stays null and its box is left out.
		if (!kpxl1.hasOnBoardFrameBuffers(xcio.getUnitID()))	{
			if (XXAP.isXXAPStyle()  ||  XXAP.isICASStyle()  ||  XXAP.isWatchGuardStyle())	{
				btn_driverassist= new MuiButton(this, frases, "Driver Assistant", 0, 64);
				}
			if (XXAP.isCViewStyle())	{
				btn_driverassist= new MuiButton(this, frases, "Buffer Setup", 0, 64);
				}
			}

		// The save button and its translated title are created together, so xltMesgCustomSave is
		// filled exactly when btn_customsave exists.
		if (XXAP.okCustomized("raptorphotonics.com#120122"))	{
			xltMesgCustomSave= frases.title(engMesgCustomSave);
			btn_customsave= new MuiButton(this, frases, "Save", 0, 0);
			}

		// The standard buttons depend on whether the unit grabs or generates; if it reports both,
		// the generator set wins because it is assigned second.
		if (kpxl1.isVideoGrabber(xcio.getUnitID()))	{
			btn_std= new MuiStdBtn(this, 33587234);
			}
		if (kpxl1.isVideoGenerator(xcio.getUnitID()))	{
			btn_std= new MuiStdBtn(this, 32802);
			}

		// PuttFit style replaces the tooltips; each btn_std tip is tied to one of its buttons by
		// the trailing flag value.
		if (XXAP.isPuttFitStyle())	{
			// customize popups
			ni_playbuffer.getScrollPot().setTip(frases, "Select displayed image");
			ni_playseqperiod.getScrollPot().setTip(frases, "Select sequence display rate - right click for fine control");
			on_playseqrepeat.setTip(frases, "Select continuous repeat sequence display");
			on_playseqreverse.setTip(frases, "Select forward vs. backward sequence display");
			btn_record.setTip(frases, "Start sequence capture!");
			btn_std.setTip(frases, "Pause sequence display", 32768);
			btn_std.setTip(frases, "Display sequence!", 33554432);
			btn_std.setTip(frases, "Stop sequence capture or display", 32);
			}

		// These three steps run before any layout: strobe values are pulled into parms, buffer and
		// play ranges are clamped to the buffer count, then the field interval is corrected, so
		// widgets show already-valid values.
		getMuiInput(null);
		setResolutionAndFormat();
		setMuiConstraints(null);

		// Every style except PuttFit builds the grouped boxes first and assembles them into tabs
		// afterwards; PuttFit uses the other branch.
		if (!XXAP.isPuttFitStyle())	{
			MuiBoxN boxcapbufs= new MuiBoxN(frases, "Capture Buffers", new GridBagLayout());
			AwtX.gridBagAdd(boxcapbufs, 2, -1, 1, 1, GridBagConstraints.EAST, on_captbufall);
			AwtX.gridBagAdd(boxcapbufs, 1, -1, 1, 1, 1.0d, 0.0d, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Label(""));
			// Circular remap is offered only for grabbers, matching the constructor forcing it off
			// for generators.
			if (xciv1.isVideoGrabber())	{
				AwtX.gridBagAdd(boxcapbufs, 2, -1, 1, 2, GridBagConstraints.EAST, dox_captcircremap);
				}
			AwtX.gridBagAdd(boxcapbufs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_captbufstart);
			AwtX.gridBagAdd(boxcapbufs, 0, -1, 1, 1, GridBagConstraints.EAST, ni_captbufend);

			MuiBoxN boxcaptim= new MuiBoxN(frases, "Capture Timing", new GridBagLayout());
			AwtX.gridBagAdd(boxcaptim, 0, -1, 1, 3, GridBagConstraints.WEST, dox_captmode);
			AwtX.gridBagAdd(boxcaptim, 1, -1, 1, 1, 1.0d, 0.0d, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Label(""));
			AwtX.gridBagAdd(boxcaptim, 2, -1, 1, 1, GridBagConstraints.EAST, on_captfastest);
			AwtX.gridBagAdd(boxcaptim, 2, -1, 1, 1, GridBagConstraints.EAST, ni_captfieldint);
			AwtX.gridBagAdd(boxcaptim, 2, -1, 1, 1, GridBagConstraints.EAST, ni_capttimeint);

			MuiBoxN boxcapmode= new MuiBoxN(frases, "Capture Mode", new GridBagLayout());
			dox_captop0.setLayout(new GridLayout(0, 1));
			dox_captop1.setLayout(new GridLayout(-1, 2, 0, 0));
			AwtX.gridBagAdd(boxcapmode, 0, -1, 1, 2, GridBagConstraints.WEST, dox_captop0);
			AwtX.gridBagAdd(boxcapmode, 1, -1, 1, 2, 1.0d, 0.0d, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Label(""));
			AwtX.gridBagAdd(boxcapmode, 2, -1, 2, 3, GridBagConstraints.EAST, dox_captop1);

			MuiBoxN boxcapopts= null;
			if (xciv1.isVideoGrabber())	{
				boxcapopts= new MuiBoxN(frases, "Capture Options", new GridBagLayout());
				AwtX.gridBagAdd(boxcapopts, 0, -1, 1, 1, GridBagConstraints.WEST,
					new Label(""));
				AwtX.gridBagAdd(boxcapopts, 0, -1, 1, 1, GridBagConstraints.WEST, on_captsetaoi);
				}

			// Strobe rows appear in event order (start, trigger armed, triggered, live or snap,
			// done) rather than in array index order.
			MuiPanel panelstrobe= new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[1]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[1]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[3]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[3]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[5]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[5]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[4]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[4]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[2]);
			AwtX.gridBagAdd(panelstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[2]);

			MuiBoxN boxcapstat= new MuiBoxN(frases, "Status", new GridBagLayout());
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captrate1);
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captsaved);
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captured);

			MuiBoxN boxdriass= null;
			if (btn_driverassist != null)	{
				boxdriass= new MuiBoxN(frases, "Configure", new GridBagLayout());
				AwtX.gridBagAdd(boxdriass, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_driverassist);
				}

			MuiBoxN boxplayseq= new MuiBoxN(frases, "Display Rate", new GridBagLayout());
			dox_playslowmode.setLayout(new GridLayout(0, 1));
			AwtX.gridBagAdd(boxplayseq, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqrepeat);
			AwtX.gridBagAdd(boxplayseq, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqreverse);
			AwtX.gridBagAdd(boxplayseq, 0, -1, 1, 1, GridBagConstraints.WEST, on_playaoilink);
			AwtX.gridBagAdd(boxplayseq, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
			AwtX.gridBagAdd(boxplayseq, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqstart);
			AwtX.gridBagAdd(boxplayseq, 3, -1, 1, 1, GridBagConstraints.EAST, btn_playstarthere);
			AwtX.gridBagAdd(boxplayseq, 4, -1, 1, 1, GridBagConstraints.EAST, btn_playstartrst);
			AwtX.gridBagAdd(boxplayseq, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqend);
			AwtX.gridBagAdd(boxplayseq, 3, -1, 1, 1, GridBagConstraints.EAST, btn_playendhere);
			AwtX.gridBagAdd(boxplayseq, 4, -1, 1, 1, GridBagConstraints.EAST, btn_playendrst);
			AwtX.gridBagAdd(boxplayseq, 2, -1, 1, 1, GridBagConstraints.EAST, ni_playseqperiod);
			AwtX.gridBagAdd(boxplayseq, 0, -1, 1, 2, GridBagConstraints.WEST, dox_playslowmode);

			MuiBoxN boxplaybuf= new MuiBoxN(frases, "Display Buffer", new GridBagLayout());
			AwtX.gridBagAdd(boxplaybuf, 0, -1, 3, 1, GridBagConstraints.EAST, ni_playbuffer);
			AwtX.gridBagAdd(boxplaybuf, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					ni_playbuffer.getScrollPot(), new Insets(0, 0, 0, 0));

			MuiBoxN boxstampctl= new MuiBoxN(frases, "Display Stamp", new GridBagLayout());
			if (XXAP.isXXAPStyle()  ||  XXAP.isCViewStyle())	{
				// Walks the bits of the video control map from the lowest; each set bit j adds the
				// date input for unit j, so a map of 5 (binary 101) adds ni_dates[0] and
				// ni_dates[2].
				for (int i= xcio.getVideoControlMap(), j= 0;  i != 0;  i >>= 1, j++)	{
					if ((i & 1) != 0)	{
						AwtX.gridBagAdd(boxstampctl, 0, -1, 3, 1, GridBagConstraints.EAST, ni_dates[j]);
						}
					}
				}

			MuiBoxN markstampbuf= new MuiBoxN(frases, "Display Stamp", new GridBagLayout());
			AwtX.gridBagAdd(markstampbuf, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaydate);
			AwtX.gridBagAdd(markstampbuf, 0, -1, 1, 1, GridBagConstraints.EAST, on_overlaybufn);
			AwtX.gridBagAdd(markstampbuf, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampdate);
			AwtX.gridBagAdd(markstampbuf, 0, -1, 1, 1, GridBagConstraints.EAST, on_stampbufn);
			AwtX.gridBagAdd(markstampbuf, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(" "));
			AwtX.gridBagAdd(markstampbuf, 2, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_textstyle);
			AwtX.gridBagAdd(markstampbuf, 2, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_marktext);

			// Tabbed layout: a grabber gets top-level Capture and Display tabs with the capture
			// cards nested inside, while a generator shows only the capture cards and status.
			if (XXAP.isXXAPStyle()  ||  XXAP.isICASStyle()  ||  XXAP.isWatchGuardStyle())	{
                                MuiCard mctopone= new MuiCard();
                                MuiCard mctoptwo= new MuiCard(131072);
                                cardcapt= new MuiCard(131072);
				cardcapt.addCard(frases, textCapture+" Rate & Mode", new MuiBorderPanel(boxcapbufs, null, boxcaptim, null,
					boxcapmode));
				cardcapt.addCard(frases, "Event Start", "Capture Event Start", pik_trigger0);
				cardcapt.addCard(frases, "Event Stop", "Capture Event Stop", pik_trigger1);
				cardcapt.addCard(frases, "Strobe", "Capture Strobe",
					new MuiBox1(frases, "Capture Strobe", new MuiScrollPanel(panelstrobe, 0, 3)));
				if (boxcapopts != null)	{
					cardcapt.addCard(frases, "Options", "Capture Options", boxcapopts);
					}
                                mctoptwo.addCard(frases, "Display Rate", boxplayseq);
                                mctoptwo.addCard(frases, "Display Stamp", boxstampctl);
                                mctoptwo.addCard(frases, "Display Overlay", markstampbuf);

				if (kpxl1.isVideoGrabber(xcio.getUnitID()))     {
					mctopone.addCard(frases, "Capture", new MuiBorderPanel(null, cardcapt, null,
						new MuiBorderPanel(null, null, boxcapstat, null, boxdriass), null));

					mctopone.addCard(frases, "Display", new MuiBorderPanel(null, null, mctoptwo, null,
						boxplaybuf));
					swingSetLayout(new BorderLayout());
					swingAdd("Center", mctopone);
					}
				if (kpxl1.isVideoGenerator(xcio.getUnitID()))     {
					swingSetLayout(new BorderLayout());
					swingAdd("Center", new MuiBorderPanel(null, cardcapt, null,
						new MuiBorderPanel(null, null, boxcapstat, null, boxdriass), null));
					}

				swingAdd("South", new MuiFlowPanel(btn_record, new Label("  "), btn_std, btn_customsave));
				}
				// CView style builds its own two-tab layout without trigger or strobe cards;
				// cardcapt stays null here, so setMuiDisable skips tab enabling.
				if (XXAP.isCViewStyle())	{
					MuiCard mctopone = new MuiCard();
					mctopone.addCard( frases, "Capture", new MuiBorderPanel(null,
						new MuiBorderPanel(boxcapbufs, null, boxcaptim, null, null), null,
						new MuiBorderPanel(null, null, boxcapstat, null, boxdriass), null));
					mctopone.addCard(frases, "Display", new MuiBorderPanel(null, null, boxplayseq, null,
						boxplaybuf));

					swingSetLayout(new BorderLayout());
					swingAdd("Center", mctopone);
					swingAdd("South", new MuiFlowPanel(btn_record, new Label("  "), btn_std));
					}
			}
		else	{
			// Reached only when isPuttFitStyle is true; the boxes are built first and then placed
			// by whichever style tests below pass.
			MuiBoxN boxcapctl= new MuiBoxN(frases, "Capture", new GridBagLayout());
			AwtX.gridBagAdd(boxcapctl, 0, -1, 1, 1, GridBagConstraints.WEST, on_captfastest);
			AwtX.gridBagAdd(boxcapctl, 0, -1, 1, 3, GridBagConstraints.WEST, dox_captmode);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.EAST, on_captbufall);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captbufstart);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captbufend);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captfieldint);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.EAST, ni_capttimeint);
			AwtX.gridBagAdd(boxcapctl, 1, -1, 1, 1, GridBagConstraints.WEST, new Label(""));
			if (!XXAP.isCViewStyle())
				{
				AwtX.gridBagAdd(boxcapctl, 0, -1, 2, 3, GridBagConstraints.WEST, dox_captop);
				}

			MuiBoxN boxcapopts= new MuiBoxN(frases, "Capture Options", new GridBagLayout());
			AwtX.gridBagAdd(boxcapopts, 0, -1, 1, 2, GridBagConstraints.WEST, dox_captcircremap);
			AwtX.gridBagAdd(boxcapopts, 0, -1, 1, 1, GridBagConstraints.WEST,
				new Label(""));
			AwtX.gridBagAdd(boxcapopts, 0, -1, 1, 1, GridBagConstraints.WEST, on_captsetaoi);

			MuiBoxN cpstrobe= new MuiBoxN(frases, "Capture Strobe", new GridBagLayout());
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[1]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[1]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[3]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[3]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[5]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[5]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[4]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[4]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobevalue[2]);
			AwtX.gridBagAdd(cpstrobe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_strobemask[2]);

			MuiBoxN boxcapstat= new MuiBoxN(frases, "Status", new GridBagLayout());
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captrate1);
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captsaved);
			AwtX.gridBagAdd(boxcapstat, 1, -1, 1, 1, GridBagConstraints.EAST, ni_captured);

			MuiBoxN boxdriass= null;
			if (btn_driverassist != null)	{
				boxdriass= new MuiBoxN(frases, "Configure", new GridBagLayout());
				AwtX.gridBagAdd(boxdriass, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_driverassist);
				}

			MuiCard mctopone = new MuiCard();

			if (XXAP.isXXAPStyle()  ||  XXAP.isICASStyle()  ||  XXAP.isWatchGuardStyle())	{
                                mctopone.addCard(frases, "Capture", boxcapctl);

 				mctopone.addCard(frases, "Capture Options", boxcapopts);
				mctopone.addCard(frases, "Capture Event", pik_trigger0);
				mctopone.addCard(frases, "Capture Strobe", cpstrobe);

				mctopone.addCard(frases, "Display", box_display);
				if (XXAP.isXXAPStyle())	{
					mctopone.addCard(frases, "Display Stamp", box_stamp);
					}

				swingSetLayout(new BorderLayout());
				swingAdd("Center", new MuiBorderPanel(null, mctopone, null,
					new MuiBorderPanel(null, null, boxcapstat, null, boxdriass), null));
				swingAdd("South", new MuiFlowPanel(btn_record, new Label("  "), btn_std));
				}
			if (XXAP.isCViewStyle())	{
				mctopone.addCard(frases, "Capture", new MuiBorderPanel(null, null, boxcapctl, null, null));
				mctopone.addCard(frases, "Display", box_display);

				swingSetLayout(new BorderLayout());
				swingAdd("Center", new MuiBorderPanel(null, mctopone, null,
					new MuiBorderPanel(null, null, boxcapstat, null, boxdriass), null));
				swingAdd("South", new MuiFlowPanel(btn_record, new Label("  "), btn_std));
				}

			// Playback-only layout: the buffer slider sits at the top of the centre and the period
			// slider below it; the minimum width of 80 keeps both sliders usable in a narrow
			// window.
			if (XXAP.isPuttFitStyle())	{
				swingSetLayout(new BorderLayout());

				dox_playslowmode.setLayout(new GridLayout(0, 1));
                                ni_playbuffer.getScrollPot().setMinimumSize(80, 0);
                                ni_playseqperiod.getScrollPot().setMinimumSize(80, 0);
				MuiPanel playctl= new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(playctl, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqrepeat);
				AwtX.gridBagAdd(playctl, 0, -1, 1, 1, GridBagConstraints.WEST, on_playseqreverse);
				AwtX.gridBagAdd(playctl, 1, -1, 1, 2, GridBagConstraints.EAST, dox_playslowmode);

				swingAdd("Center", new MuiBorderPanel(ni_playbuffer.getScrollPot(), null, null, null,
						ni_playseqperiod.getScrollPot()));
				swingAdd("North", playctl);
				swingAdd("South", new MuiBorderPanel(null, null, btn_std, null,
					btn_record));
				}
			}

		// Runs last so that enabling reflects seqstate, imagescaptured and captop once every
		// widget exists.
		setMuiDisable();
		}

        /**
         * Casts the superclass field; the constructor always passes a PIXCISeqBufferParms, so the
         * cast holds.
         */
        protected final PIXCISeqBufferParms parms()
		{ return (PIXCISeqBufferParms)parms; }

	// saves the parameters back to the keeper on dispose
	@Override
	public void dispose()   {
		// Parameters are pushed to the image object and the keeper before the superclass disposes,
		// so a later panel built with null parameters starts from these values.
		xciv.setImageContextParms(parms);
                PIXCISeqBufferParms.setKeeper(parms);

		// get rid of the save dialog, if still open
		if (dlg_customsave != null)	{
			dlg_customsave.dispose();
			}

		super.dispose();
		}

        @Override
	protected void finalize() throws Throwable
		{
		super.finalize();
		}

	/**
	 * With fastest capture on, the mode is forced: live-capable hardware gets LIVELIB with an
	 * interval of 1, otherwise SNAPFIELD with the hardware's frames per snap.
	 */
	@Override
	protected void setMuiConstraints(Object obj)
		{
		if (parms.captfastest != 0)     {
			if (xciv.getVideoControl().areLiveModesSupported()) {
				parms.captfieldint= 1;
				parms.captmode= PIXCISeqCaptureParms.LIVELIB;
				}
			else	{
				parms.captfieldint= xciv.getVideoControl().getFramesPerSnap();
				if (xciv.getVideoControl().areLiveModesSupported())	{
					parms.captfieldint *= 2;
					}
				parms.captmode= PIXCISeqCaptureParms.SNAPFIELD;
				}
			}

                // SNAPFIELD on live-capable hardware needs an interval of at least 2; for example
                // a stored interval of 1 is raised to 2, and the widget is re-bound so it shows
                // the corrected value.
                int fieldintmin= 1;
                if ( parms.captmode == PIXCISeqCaptureParms.SNAPFIELD &&
				xciv.getVideoControl().areLiveModesSupported())	{
                        fieldintmin= 2;
                        }
                ni_captfieldint.setConstraintsAndFix(new MoiConstraintLong(fieldintmin, 2147483647L));
		parms.captfieldint= Math.min(Integer.MAX_VALUE, Math.max(fieldintmin, parms.captfieldint));
		ni_captfieldint.setVar(new RefIntVar(parms.captfieldint));

		// Called after the adjustments so the superclass works with the corrected mode and
		// interval.
		super.setMuiConstraints(obj);
		}

	@Override
	protected void setResolutionAndFormat()
		{
		// Skipped while parms is null. Capture buffer inputs are limited to 0 through sez-1, and
		// the all-buffers option overwrites the range with the full span.
		if (parms != null)      {
			Jpxyzwindow imdim3= xcio.getImdim3();

			ni_captbufstart.setConstraints(new MoiConstraintLong(0, imdim3.sez- 1));
			ni_captbufend.setConstraints(new MoiConstraintLong(0, imdim3.sez- 1));
			if (parms.captbufall == 1)      {
				parms.captbufstart= 0;
				parms.captbufend= imdim3.sez- 1;
				ni_captbufstart.setVar(new RefIntVar(parms.captbufstart));
				ni_captbufend.setVar(new RefIntVar(parms.captbufend));
				}

			// Play bounds use Math.max(0, sez-1) so zero buffers yield 0 to 0 rather than a
			// negative top; with sez 50, a stored end of 80 becomes 49 and a start of -3 becomes
			// 0.
			ni_playseqstart.setConstraintsAndFix(
					new MoiConstraintLong(0, Math.max(0, imdim3.sez- 1)));
			ni_playseqend.setConstraintsAndFix(
					new MoiConstraintLong(0, Math.max(0, imdim3.sez- 1)));
			ni_playbuffer.setConstraintsAndFix(
					new MoiConstraintLong(0, Math.max(0, imdim3.sez- 1), 'i',
					       imdim3.sez));
			ni_playskip.setConstraintsAndFix(
					new MoiConstraintLong(0, Math.max(0, imdim3.sez- 1)));
			parms.playseqstart= Math.min(Math.max(0, imdim3.sez- 1), Math.max(0,
					parms.playseqstart));
			parms.playseqend= Math.min(Math.max(0, imdim3.sez- 1), Math.max(0,
					parms.playseqend));
			playbuffer= Math.min(Math.max(0, imdim3.sez- 1), Math.max(0,
					playbuffer));
			parms.playskip= Math.min(Math.max(0, imdim3.sez- 1), Math.max(0,
					parms.playskip));
			}

		super.setResolutionAndFormat();
		}

	/**
	 * The no-argument form simply passes true.
	 */
	@Override
	protected void setMuiDisable()
		{ setMuiDisable(true); }

	/**
	 * The driver assistant is enabled only while idle (seqstate 0); saving also needs at least one
	 * captured image. The event start tab follows the captop bits in 0x30 and the stop tab follows
	 * ISTRIGSTOP.
	 */
	@Override
	protected void setMuiDisable(boolean dis)
		{
		if (btn_driverassist != null)   {
			btn_driverassist.setEnabled(seqstate == 0);
			}

		if (btn_customsave != null)	{
			btn_customsave.setEnabled(
				(seqstate == 0)  &&  (imagescaptured != 0));
			}
                
                if (cardcapt != null)   {
                        cardcapt.setEnabled((parms.captop & 0x30) != 0,
                                        "Event Start");
                        cardcapt.setEnabled((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0,
                                        "Event Stop");
                        }
		super.setMuiDisable(true);
		}

	/**
	 * The null test on the array lets this run before the strobe inputs exist; slots 1 to 5 are
	 * copied from the widgets' RefInt values into parms before the superclass reads its own
	 * widgets.
	 */
	@Override
	protected void getMuiInput(Object obj)
		{
		if (this.ni_strobevalue != null)	{
			parms().strobevalue[1]= ((RefInt)ni_strobevalue[1].getTheVar()).get();
			parms().strobemask[1]= ((RefInt)ni_strobemask[1].getTheVar()).get();

			parms().strobevalue[2]= ((RefInt)ni_strobevalue[2].getTheVar()).get();
			parms().strobemask[2]= ((RefInt)ni_strobemask[2].getTheVar()).get();

			parms().strobevalue[3]= ((RefInt)ni_strobevalue[3].getTheVar()).get();
			parms().strobemask[3]= ((RefInt)ni_strobemask[3].getTheVar()).get();

			parms().strobevalue[4]= ((RefInt)ni_strobevalue[4].getTheVar()).get();
			parms().strobemask[4]= ((RefInt)ni_strobemask[4].getTheVar()).get();

			parms().strobevalue[5]= ((RefInt)ni_strobevalue[5].getTheVar()).get();
			parms().strobemask[5]= ((RefInt)ni_strobemask[5].getTheVar()).get();
			}

		super.getMuiInput(obj);
		}

	/**
	 * Input widgets commit their values into parms before the action is dispatched; obj0 is what
	 * muiAction1 receives as obj1.
	 */
	@Override
	public void muiAction(Object obju, Object obj0, Object obj1)
		{
		if (obju instanceof MuiInput)	{
			getMuiInput(obju);
			}
		muiAction1(obju, obj0);
		}

	@Override
	public void muiAction1(Object obju, Object obj1)	{
		// The driver assistant button returns at once, without reaching the superclass handler.
		if (btn_driverassist != null)   {
			if (obju == btn_driverassist)   {
				captureDriverAssistant(pxlib, "VideoToFrameBuffers");
				return;
				}
			}
		// A dialog event whose obj1 is null or a WindowEvent counts as a close; if it is the save
		// dialog it is forgotten so the next click builds a new one. Any dialog closed this way
		// returns without reaching the superclass.
		synchronized (this)     {
			if (obju instanceof MuiDialog)  {
				if ((obj1 == null)  ||  (obj1 instanceof WindowEvent))  {
					if (obju == dlg_customsave)	{
						dlg_customsave= null;
						}
					return;
					}
				}
			}
		// A repeat click re-shows the existing dialog; otherwise a file dialog titled from the
		// parent dialog plus the save message is built with a default extension of .tif, starting
		// in the default directory.
		if (btn_customsave != null)	{
			if (obju == btn_customsave)	{
				synchronized (this)	{
					if (dlg_customsave != null)     {
						dlg_customsave.setVisible(true);
						return;
						}
					else    {
						dlg_customsave=
							new MuiFileInputDialog(
							this,
							MuiDialog.parentMuiFrameOf(this),
							new Frase(MuiDialog.parentMuiDialogOf(this).getTitle()+
									MuiDialog.xTcs()+
									xltMesgCustomSave),
							MuiDialog.parentMuiDialogOf(this).getScriptTitle()+
									MuiDialog.eTcs()+
									engMesgCustomSave,
							MuiFileInputDialog.xltMesgFileName,
							MuiFileInputDialog.engMesgFileName,
							1,
							engMesgCustomSave,
							".tif",
							null,
							MuiSystem.theDefaultDirectory,
							65536);
						return;
						}
					}
				}
			}
		// The file dialog's result is an Object[] whose element 0 is the request key and element 1
		// the chosen file name; only the save key leads to writing files.
		if (obju instanceof MuiFileInputDialog)	{
			if (obj1 instanceof Object[])	{
				String obj0s, enss;
				obj0s= (String)(((Object[])obj1)[0]);
				enss= (String)(((Object[])obj1)[1]);
				String filename= "";
				Properties props;
				props= new Properties();
				FileOutputStream fos;
				String exposure= "";
				String framerate= "";
				String frameperiod= "";
				if (obj0s.equals(engMesgCustomSave))	{
					if (xcio != null)	{
						// The current capture settings become Properties; Exposure, FrameRate and
						// FramePeriod have spaces turned into underscores and quotes removed, then
						// each non-empty one is appended to the base name, so "run1.tif" with
						// exposure "10 ms" and frame rate "30" becomes "run1_10_ms_30".
						MuiScriptSnapper.convertTickerFormat0102toProperties(
								xcio.getCaptureParameters(1, MuiScriptSnapper.TICKERFORMAT0102), props, null);
						exposure= props.getProperty("Exposure", "");
						framerate= props.getProperty("FrameRate", "");
						frameperiod= props.getProperty("FramePeriod", "");
						exposure= exposure.replace(' ', '_');
						framerate= framerate.replace(' ', '_');
						frameperiod= frameperiod.replace(' ', '_');
						exposure= StringX.removeChar(exposure, '"');
						framerate= StringX.removeChar(framerate, '"');
						frameperiod= StringX.removeChar(frameperiod, '"');
						filename= enss;
						if (filename.endsWith(".tif"))	{
							filename= filename.substring(0, filename.length()- 4);
							}
						if (exposure.length() != 0)	{
							filename += "_"+exposure;
							}
						if (framerate.length() != 0)	{
							filename += "_"+framerate;
							}
						if (frameperiod.length() != 0)	{
							filename += "_"+frameperiod;
							}
						// The settings file is written first; a failure is logged and the TIFF is
						// still attempted.
						try	{
							fos= new FileOutputStream(filename+".ini");
							props.store(fos,null);
							fos.close();
							}
						catch(IOException e)	{
							ErrLog.postFile(this, e, filename+".ini");
							}

						// The raw image of unit 0 is narrowed to customsavefirst through
						// customsavelast inclusive, so first 5 and last 9 give nwz 5 and sez 10,
						// five images; the finally block always destructs the image.
						Jpximage3 rawpximage3= null;
						Jpximfileinfo fileinfo= new Jpximfileinfo();
						try	{
							rawpximage3= xcio.getRawPximage3(0);
							fileinfo.tiff_software=	"Acme(R) "+XXAP.getSoftNTV();
							fileinfo.tiff_xresolution[0]= 1;
							fileinfo.tiff_xresolution[1]= 1;
							fileinfo.tiff_yresolution[0]= 1;
							fileinfo.tiff_yresolution[1]= 1;
							fileinfo.tiff_resolutionunit= 1;
							fileinfo.tiff_compression= 1;

							// limit to the captured range of images
							rawpximage3.wind.nwz= customsavefirst;
							rawpximage3.wind.sez= customsavelast+ 1;
							rawpximage3.xwind(rawpximage3.wind, 115);

							// The bits-used test picks the argument passed to the TIFF writer: 0
							// for 8 bits or fewer, otherwise -16.
							Jpxipl.pxio8_tifwriteseq(null, rawpximage3,
									null, filename+".tif",
								rawpximage3.d.i_bitsused <= 8 ?
									0 :
									-16,
								0, 0, fileinfo);
							}
						catch(JpxerrnoException e)	{
							ErrLog.postFile(this, e, filename+".tif");
							}
						finally {
							if (rawpximage3 != null)	{
								rawpximage3.destruct();
								}
							}
						}
					}
				}
			}
		// Reached by every event not returned earlier, including after a save has been written.
		super.muiAction1(obju, obj1);
		}

	/**
	 * In PuttFit style, demo, lite and limited modes block playback without doing anything else.
	 */
	@Override
	protected void startPlay()
		{ if (XXAP.isPuttFitStyle())      {
			if (XxapIpr.isDemoMode(true)  ||  XxapIpr.isLiteMode(true)
					||  XxapIpr.isLtdMode(true))    {
				return;
				}
			}
		super.startPlay();
		}

	// capture thread access protection, bail out if already running
	@Override
	protected synchronized void startCapture(int type)
		{
		// The same PuttFit mode block as startPlay applies to capture.
		if (XXAP.isPuttFitStyle())      {
			if (XxapIpr.isDemoMode(true)  ||  XxapIpr.isLiteMode(true)
					||  XxapIpr.isLtdMode(true))    {
				return;
				}
			}

		// Event-triggered capture (any captop bit in 0x70) is refused in demo or lite mode unless
		// one of the exemptions holds; the check order means demo mode is tested first.
		if ((parms.captop & 0x70) != 0)	{
	                if (!XXAP.okCustomized("hidcam@nacinc.com")  &&  !XXAP.isWatchGuardStyle()
                                  &&  !XXAP.isICASStyle())	{
        	                if (XxapIpr.isDemoMode(true, mesgErrEvent))       {
                	                return;
                        	        }
	                        else    {
        	                        if (XxapIpr.isLiteMode(true, mesgErrEvent))     {
                	                        return;
                        	                }
                                	}
				}
			}

		// Any nonzero strobe mask in slots 1 to 4 triggers the same demo or lite refusal, with
		// mesgErr1 as the message.
		if (((parms().strobemask[1] != 0) ||
                     (parms().strobemask[2] != 0) ||
		     (parms().strobemask[3] != 0) ||
		     (parms().strobemask[4] != 0)) &&
                    (!XXAP.okCustomized("hidcam@nacinc.com")  &&
			    !XXAP.isWatchGuardStyle()  &&  !XXAP.isICASStyle()))	{
			if (XxapIpr.isDemoMode(true, mesgErr1))	{
				return;
				}
			else	{
				if (XxapIpr.isLiteMode(true, mesgErr1))	{
					return;
					}
				}
			}

		// A second call while a capture thread exists does nothing. captmaximages counts buffers
		// in either direction, for example start 10 and end 3 give 8; timelist is emptied so
		// stamps from an earlier capture cannot be returned.
		if (captthrd == null)   {
			parms.captmaximages= Math.abs(parms.captbufstart-parms.captbufend)+1;
			timelist.removeAllElements();
			super.startCapture(type);
			}
		}

	@Override
	protected void stopCapture()
		{
		super.stopCapture();
		}

	// poll current buffer, count the images saved since the previous buffer
	protected int captureMonitor(PIXCISeqCaptureParms parms, int bufprev, int frmslostmin, int pxlcontrol)
		{
		// The library reports the current buffer 1-based, hence the minus 1. Nothing is counted
		// unless the buffer is valid, the value read with status code 23 exceeds the caller's
		// baseline frmslostmin, and the status read with code 19 equals pxlcontrol.
		try	{
			int bufcurr= pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 18)-1;
			int frameslost= pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 23);
			int reg0c= pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 19);

			if ((bufcurr >= 0) && (frameslost > frmslostmin) && (reg0c == pxlcontrol))	{
				// The first pass, with bufprev -1, counts one image and starts from the lower end
				// of the range; later passes add the buffers advanced, wrapping around the range.
				// Ascending 0 to 9 from 7 to 2 counts (9-7)+(2-0)+1 = 5; descending start 9, end 0
				// from 2 to 7 counts (2-0)+(9-7)+1 = 5.
				while (bufcurr != bufprev)      {
					if (bufprev == -1)	{
						if (parms.captbufstart <= parms.captbufend)	{
							bufprev= parms.captbufstart;
							captUpdateImageSaved(1);
							}
						else    {
							bufprev= parms.captbufend;
							captUpdateImageSaved(1);
							}
						}
					else	{
						if (parms.captbufstart <= parms.captbufend)	{
							if (bufcurr > bufprev)	{
								captUpdateImageSaved(bufcurr-bufprev);
								}
							else	{
								captUpdateImageSaved((parms.captbufend-bufprev)+
										(bufcurr-parms.captbufstart)+1);
								}
							}
						else	{
							if (bufcurr < bufprev)	{
								captUpdateImageSaved(bufprev-bufcurr);
								}
							else	{
								captUpdateImageSaved((bufprev-parms.captbufend)+
										(parms.captbufstart-bufcurr)+1);
								}
							}
						bufprev= bufcurr;
						}
					}

				captUpdateGUI(false, false, false);
				}
			}
		catch(JpxerrnoException e)	{
			ErrLog.post(this,e);
			}
		// Returns the updated previous buffer, or the one passed in when nothing changed or the
		// library threw.
		return bufprev;
		}

        /**
         * With start triggering on and an interrupt-capable PIXCITrigger, the whole sequence is
         * armed here using the trigger's encoding: buffers 1-based, step +1 or -1 by direction,
         * count |end-start|+1. This matches the case where captureRunBody's single-sequence path
         * skips its own setLiveSeqBuf when trighw is such a trigger.
         */
        @Override
        protected void captureRunInitTrigLive(Trigger trigger, PIXCISeqCaptureParms parms)
                        throws JpxerrnoException	{
                if ((parms.captop & PIXCISeqCaptureParms.ISTRIGSTART) != 0    &&  trigger instanceof PIXCITrigger
                                                &&  ((PIXCITrigger)trigger).isTrigIrq()) {
                        pxlib.setLiveSeqBuf(xcio.getVideoControlMap(),
                                ((PIXCIGpTrigTrigger)trigger).getEncoding(115),
                                31232+
                                xcio.getDefineState(),
				null,
                                parms.captbufstart+1, parms.captbufend+1,
                                parms.captbufstart <= parms.captbufend? 1 : -1,
                                Math.abs(parms.captbufend-parms.captbufstart)+1,
                                parms.captfieldint,
				97);
                        }
                else    {
                        super.captureRunInitTrigLive(trigger, parms);
                        }
                }

	/**
	 * The outer finally runs on every exit from either capture mode, including exceptions the
	 * inner catches do not handle.
	 */
	@Override
	protected void captureRunBody(Trigger trighw, Trigger trigsw, Trigger trigstop, Trigger trigaux)
		{
			// no top-level catch, but must reset state in finally
		try	{
		// LIVELIB mode lets the library fill buffers. Shutter mode arms one buffer at a time;
		// single sequence arms a fixed count; continuous sequence arms a count of 0 and passes the
		// stop trigger's encoding when it is interrupt-capable.
		if (parms.captmode == PIXCISeqCaptureParms.LIVELIB)	{
			ImageVorkerVideoControl xciu= xciv.getVideoControl();
			int bufcurr= -1, frmslost= -1;
			try	{
			if ((parms.captop & PIXCISeqCaptureParms.ISSHUTTER) != 0)	{
				pxlib.setLiveBuf(xcio.getVideoControlMap(), 0,
						31232+xcio.getDefineState(), null,
						parms.captbufstart+1,
						97);
				bufcurr= parms.captbufstart;
				}
			else if ((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0)	{
				// frmslost records the current vbtime as the baseline that captureMonitor compares
				// against, so counting waits until the hardware has moved past the moment of
				// arming.
				frmslost= vbtime();
				if ((trighw instanceof PIXCITrigger)  &&  ((PIXCITrigger)trighw).isTrigIrq())	{
					;       // do not call setLiveSeqBuf()
					}
				else	{
					pxlib.setLiveSeqBuf(xcio.getVideoControlMap(), 0,
						31232+xcio.getDefineState(), null,
						parms.captbufstart+1, parms.captbufend+1,
						parms.captbufstart <= parms.captbufend? 1 : -1,
						Math.abs(parms.captbufend-parms.captbufstart)+1,
						parms.captfieldint, 97);
					}
				}
			else if ((parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0)	{
				frmslost= vbtime();
				int pixci= 0;
                                                if (trigsw instanceof PIXCITrigger    &&
								((PIXCITrigger)trigsw).isTrigIrq())	{
					pixci= ((PIXCIGpTrigTrigger)trigsw).getEncoding(101);
					}
				pxlib.setLiveSeqBuf(xcio.getVideoControlMap(), pixci,
					31232+xcio.getDefineState(), null,
					parms.captbufstart+1, parms.captbufend+1,
					(parms.captbufstart <= parms.captbufend)? 1 : -1,
					0, parms.captfieldint, 97);
				}
                        // The after-live strobe fires once the library has been armed, before
                        // polling begins.
                        captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERLIVE);

			// Polls while any of the three live statuses is nonzero; an active stop trigger ends
			// the loop early.
			while(pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 4100) != 0 ||
					pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 4356) != 0 ||
					pxlib.getLiveStatus(
					xcio.getVideoControlMap(), 0, 4104) != 0)	{
				captTestAbort();
				if ((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0)	{
					if (captTestTrigger(trigsw, false, true))	{
						break;
						}
					}
				// Shutter mode waits for each shutter event, moves to the next buffer and re-arms
				// it; a negative next buffer means the range is done. The other modes sleep
				// captsleep and let captureMonitor count progress.
				if ((parms.captop & PIXCISeqCaptureParms.ISSHUTTER) != 0)	{
					captWaitShutter(trighw, -1);    // dont care the result

                                        bufcurr= captNextBuffer(xciu, bufcurr);
					if (bufcurr < 0)	{
						break;
						}

					pxlib.setLiveBuf(
						xcio.getVideoControlMap(), 0,
						31232+xcio.getDefineState(), null,
						bufcurr+1, 0);
                                        captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERLIVE);
					// frms1 is the field count to wait for: for example interval 3 with 2 fields
					// per frame and 1 physical field gives the current count plus 6.
					int frms1= xciu.getVBTime()+(parms.captfieldint *
							xciu.getFieldsPerFrame() *
							xciu.getPhyldsPerFrame());
					captUpdateImageSaved(1);
					captUpdateGUI(false, false, false);
					captWaitAfterSnap(xciu, 0, frms1);
					}
				else	{
					captSleep(parms.captsleep);
					bufcurr= captureMonitor(parms, bufcurr, frmslost, 97);
					}
				}
			}
		catch(JpxerrnoException e)	{
			ErrLog.post(this, e);
			}
			finally	{
				try	{
					// The library is always taken out of live mode, with errors ignored here, and
					// captureMonitor runs once more so buffers finished during shutdown are still
					// counted.
					pxlib.setUnLive(xcio.getVideoControlMap(),
							0,
							31232+
							xcio.getDefineState(), null);
					captWaitTillUnlive2(xciu);
					}
				catch(JpxerrnoException e)	{ ; }

				// on error, a buffer jump may have been missed, check once more
				captureMonitor(parms, bufcurr, frmslost, 97);
				}
			}

		// Snap modes fill buffers one at a time, starting from captbufstart after forcing the unit
		// out of live mode.
		if (parms.captmode == PIXCISeqCaptureParms.SNAPTIMED || parms.captmode == PIXCISeqCaptureParms.SNAPFIELD)   {
			ImageVorkerVideoControl xciu= xciv.getVideoControl();
			int bufcurr= parms.captbufstart;
			xciu.goUnLive(false);
			try	{
				while (true)	{
					captWaitTillUnlive(xciu);
					captTestAbort();
					if ((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0)	{
						if (captTestTrigger(trigsw, false, true))	{
							break;
							}
						}

					// When the trigger already snapped the image it is not snapped again; without
					// a shutter, the first image is likewise skipped if the trigger already
					// snapped it.
					if ((parms.captop & PIXCISeqCaptureParms.ISSHUTTER) != 0)	{
						captWaitShutter(trighw, bufcurr);
									// dont care the result
						// if externally snapped, don't double snap!
						if (!captTriggerDidSnap(trighw))   {
							xciu.goSnapBuf(false, bufcurr);
                                                        captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERLIVE);
						  	}
						}
					else if (imagescaptured == 0  &&  captTriggerDidSnap(trighw))	{
					    ;
					    }
					else	{
						xciu.goSnapBuf(false, bufcurr);
                                                captureRunStrobe(PIXCISeqCaptureParms.STROBEAFTERLIVE);
						}

					// Two deadlines bound each step: rate4msec is now plus capttimeint in
					// milliseconds, and fields1 is the current field count plus interval times
					// fields per frame times physical fields per frame.
					long rate4msec= WinPeer.sysTimeMillis()+
							(int)parms.capttimeint;
                                        int fields1= xciu.getVBTime() + (parms.captfieldint *
							xciu.getFieldsPerFrame() *
							xciu.getPhyldsPerFrame());

					captWaitTillUnlive(xciu);

					// The timestamp is recorded only after the snap has finished; text is burnt
					// into the image when stamping is on, otherwise an overlay is set when overlay
					// is on.
					setTime(bufcurr, captVideoStatTimeStamp());
					if ((parms.stampdate != 0) || (parms.stampbufn != 0))	{
						for (int i= 0;  i < iv_text.length;  i++)	{
							if (iv_text[i] != null)	{
								String s1= getMarkStampText(bufcurr, i);
								markStampText0(iv_text[i].getImageObj(), s1, bufcurr);
								}
							}
						}
					else if ((parms.overlaydate != 0) || (parms.overlaybufn != 0))
								{
						setStampText(bufcurr, 0);
						}

					captWaitAfterSnap(xciu, rate4msec, fields1);
					captUpdateImageSaved(1);
					captUpdateGUI(false, false, false);

					// A negative next buffer ends the loop once the range is used up.
					bufcurr= captNextBuffer(xciu, bufcurr);
					if (bufcurr < 0)	{
						break;
						}
					}
				captWaitTillUnlive(xciu);
				}
			catch(JpxerrnoException e)	{
				ErrLog.post(this, e);
				}
			}
		}
		finally	{
			// playbuffer becomes the last buffer written, converted from 1-based; if that read
			// throws, the catch zeroes playbuffer and both play bounds.
			captUpdateGUI(false, false, true);
			try     {
				playbuffer= pxlib.getLiveStatus(xcio.getVideoControlMap(),
						0,
						18)-1;
				parms.playseqstart= parms.captbufstart;
				// A single sequence or an early stop plays from captbufstart to the last buffer
				// written, for example 0 to 6 when stopped at buffer 6.
				if (((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0)
                                             ||  parms.captmaximages > imagessaved)	{
					parms.playseqend= playbuffer;           // stopped early
					}
				else if (parms.captcircremap != 0)	{
                                        parms.playseqend= parms.captbufend;
					xcio.setMapBf(new ImageMapBfRotate(
							xcio.getImdim3().sez, (playbuffer+1) %
							xcio.getImdim3().sez));
					playbuffer= xcio.getImdim3().sez-1;
					}
				else	{
                                        // Otherwise playback ends at the last buffer and starts
                                        // just after it, the oldest in the ring: ascending 0 to 9
                                        // with last 6 gives 7 to 6, and last 9 gives 10, which
                                        // wraps to 0; a descending range steps by -1 instead.
                                        parms.playseqend= playbuffer;
					if (parms.captbufstart <= parms.captbufend)	{
						if ((parms.playseqstart= playbuffer+1) > parms.captbufend)	{
							parms.playseqstart= parms.captbufstart;
							}
						}
					else if ((parms.playseqstart= playbuffer-1) < parms.captbufend)	{
							parms.playseqstart= parms.captbufstart;
						}
					}

				// The save range always equals the final play range.
				customsavefirst= parms.playseqstart;  // range for image save
				if (((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0)
						||  parms.captmaximages > imagessaved)    {
					customsavelast= parms.playseqend;
					}
				else	{
					customsavelast= parms.playseqend;
					}

				// With AOI setting on, the play range is put in ascending order and set as the
				// default AOI sequence on every unit whose bit is set in the control map.
				if (parms.captsetaoi != 0)	{
					int pxlstart= parms.playseqstart, pxlend= parms.playseqend;
					if (pxlend < pxlstart)	{
						pxlstart= parms.playseqend;
						pxlend= parms.playseqstart;
						}
					for (int i= xcio.getVideoControlMap(), j= 0;  i != 0;  i >>= 1, j++)
								{
						if ((i & 1) != 0)	{
							getPlayIV(playio, j).setDefaultAOISeq(pxlstart, pxlend);
							}
						}
					}
				}
			catch(JpxerrnoException e)	{ ;
				// no images captured successfully, playbuffer is bogus
				playbuffer= parms.playseqstart= parms.playseqend= 0;
				}
			}
		}

	/**
	 * Reads the video status time count for this unit; captureRunBody uses it as the baseline
	 * handed to captureMonitor.
	 */
	private int vbtime()
		{
		return pxlib.getVidStatusTimeVcnt(xcio.getUnitBit(), 16384);
		}

        // set the G.P. output strobe bits for the given capture event
	@Override
        protected void captureRunStrobe(int from)
		{
		// An event index outside the array, or a zero mask, leaves the outputs alone.
		if (from < 0  ||  from >= parms().strobemask.length)     {
			return;
			}
		if (parms().strobemask[from] == 0)	{
			return;
			}

		// Read-modify-write of this unit's outputs: masked bits take the value and unmasked bits
		// keep their current state, so mask 0110, value 0100 and current 0011 give 0100 | 0001 =
		// 0101.
		try	{
			pxlib.setGpout(1 << xcio.getUnitID(), 0,
					(parms().strobemask[from] & parms().strobevalue[from])
					| (~parms().strobemask[from] &
					pxlib.getGpout(
					1 << xcio.getUnitID(),0, 0)));
			}
		catch(JpxerrnoException e)	{ ErrLog.post(this,e); }
		}

	/**
	 * Returns the stamp recorded by setTime during snapped capture; an index past the end of the
	 * list falls back to the buffer's own stamp. LIVELIB capture never calls setTime, so every
	 * lookup then falls back, while skipped slots return their zero pairs.
	 */
	@Override
	protected long[] getTimeStamp(int buff, int bits)	{
		if (timelist == null)   {
			return captBufferStatTimeStamp0(buff, bits);
			}

		try	{
			return (long[])timelist.elementAt(buff);
			}
		catch(ArrayIndexOutOfBoundsException e)	{
			return captBufferStatTimeStamp0(buff, bits);
			}
		}

	// called from captureRunBody()
	private void setTime(int buff, long[] calc)	{
		// Grows the list with zero pairs up to the index, so buff 3 on an empty list adds four
		// entries, and stores a clone so later changes to calc do not alter the recorded stamp.
		while (timelist.size() <= buff)	{
			timelist.addElement(new long[2]);
			}
		timelist.setElementAt(calc.clone(), buff);
		}

	}
