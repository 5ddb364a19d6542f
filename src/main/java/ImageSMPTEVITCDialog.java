/*
 * Dialog that decodes SMPTE VITC time code from an image area of interest and shows the decoded
 * fields in result inputs. The constructor takes the given parameters or a clone of the
 * ImageSMPTEVITCParms keeper, builds the operation chooser and result inputs, lays them out and
 * shows itself. run1 builds the source image from ipaoi1 and calls Jpxipl.pxip8_smptevitcdecode,
 * then either fills the result inputs or clears them and posts an error. On dispose the dialog's
 * parms become the new keeper, so the next dialog opened without parms starts from these settings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageSMPTEVITCDialog extends ImageAnalyzeDialog implements MuiInputee, Runnable {
	MuiNumInput ni_linefound;
	MuiNumInput ni_dropmark;
	MuiNumInput ni_colormark;
	MuiTextInput txt_time;
	MuiTextInput txt_framefield;
	MuiTextInput txt_bingroup;
	MuiNumInput ni_bingroupflag;

	ImageSMPTEVITCParms parms;
	Frase mesgNoVITC;

	public ImageSMPTEVITCDialog(MuiFrame owner,
			ImageObj target,
			ImageVorker vorker,
			ImageSMPTEVITCParms parms,
			int unique,
			String title) {

		super(owner, target, vorker,
				unique, title, (parms != null ? parms : ImageSMPTEVITCParms.getKeeperCopy()));

		MoiFrases mf = new MoiFrases(this.getClass());

		mesgNoVITC = mf.fxyz("No SMPTE VITC code found");

		// Typed view of the parameters object held by the superclass.
		this.parms = (ImageSMPTEVITCParms) super.parms;

		ipaoi1 = vorker.getDefaultAOI(7486, true);
		box_aoi = new AOIDescriptionBox(ipaoi1, "");

		// The chooser offers one item with value 0, the only case run1 handles.
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
		dox_op.addItem(mf, "Decode SMPTE VITC", 0, true);
		dox_op.fixVar();

		// These result inputs start empty or zero and are written only by run1 and clrResults;
		// getMuiInput here does not read them back into parms.
		txt_time = new MuiTextInput(this,
				mf, "Time (HMS)",
				new RefStringVar(""),
				Math.max(8, MuiStyle.intWidth),
				false,
				3);
		txt_bingroup = new MuiTextInput(this,
				mf, "Bin Groups",
				new RefStringVar(""),
				Math.max(8, MuiStyle.intWidth),
				false,
				3);
		ni_bingroupflag = new MuiNumInput(this,
				mf, "Bin Group Flag",
				new RefIntVar(0),
				new MoiStrLong(10),
				MuiStyle.intWidth, 3);

		ni_linefound = new MuiNumInput(this,
				mf, "Found at Line (Y)",
				new RefIntVar(0),
				new MoiStrLong(10),
				MuiStyle.intWidth, 3);
		ni_dropmark = new MuiNumInput(this,
				mf, "Drop Mark",
				new RefIntVar(0),
				new MoiStrLong(10),
				MuiStyle.intWidth, 3);
		ni_colormark = new MuiNumInput(this,
				mf, "Color Mark",
				new RefIntVar(0),
				new MoiStrLong(10),
				MuiStyle.intWidth, 3);

		txt_framefield = new MuiTextInput(this,
				mf, "Frame & Field",
				new RefStringVar(""),
				Math.max(8, MuiStyle.intWidth),
				false,
				3);

		getMuiInput();

		setMuiDisable();

		MuiBoxN ops_box = new MuiBoxN(mf, "Operations", new BorderLayout());
		ops_box.add("Center", dox_op);

		MuiBoxN box2 = new MuiBoxN(mf, "Results", new GridBagLayout());
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_time);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_framefield);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dropmark);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colormark);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_bingroup);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bingroupflag);
		AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linefound);

		swingSetLayout(new BorderLayout());
		swingAdd("West", ops_box);
		swingAdd("Center", new MuiBorderPanel(null,
				null,
				box2,
				null,
				box_aoi));
		swingAdd("South", new MuiFlowPanel(on_live, btn_std, abort == null ? null : abort.getComponent()));

		pack();

		setDefaultLocation();
		setVisible(true);

		if (ipaoi1 != null) {
			super.setVatcher1(ipaoi1.io);
		}
	}

	public void dispose() {
		// The keeper is set to this same parms object by reference, not to a copy.
		imagevorker.setImageContextParms(parms);
		ImageSMPTEVITCParms.setKeeper(parms);
		super.dispose();
	}

	void getMuiInput() {
		parms.op = dox_op.getTheVar().get();

		super.getMuiInput();
	}

	void setMuiDisable() {
		super.setMuiDisable();
	}

	public void muiAction(Object source, Object what, Object extra) {
		// Holds the dialog's lock while copying input values into parms, so the copy does not
		// interleave with other code synchronized on this dialog.
		synchronized (this) {
			if (source instanceof MuiInput) {
				getMuiInput();
			}
		}

		if (source.equals(btn_std)
				&& what instanceof Integer) {
			switch (((Integer) what).intValue()) {
			case 1:
				// Button code 1 is refused in demo mode; other button codes and other sources go
				// on to the superclass handler.
				if (XxapIpr.isDemoMode(true)) {
					return;
				}
				break;
			default:
				break;

			} // else continue
		} // else continue

		super.muiAction(source, what, null);
	}

	/**
	 * Resets every result input so values from an earlier decode are not left showing after a
	 * failed one.
	 */
	private void clrResults() {
		ni_dropmark.setVar(new RefIntVar(0));
		ni_colormark.setVar(new RefIntVar(0));
		ni_bingroupflag.setVar(new RefIntVar(0));
		txt_framefield.setVar(new RefStringVar(""));
		txt_time.setVar(new RefStringVar(""));
		ni_linefound.setVar(new RefIntVar(0));
		txt_bingroup.setVar(new RefStringVar(""));
	}

	/**
	 * Does nothing in demo or lite mode; the source image is released in finally whether decoding
	 * succeeds or throws.
	 */
	public void run1(Jpxabort ap) {
		Jpximage src = null;
		Jpxip8smptevitc dst = new Jpxip8smptevitc();

		try {
			if (XxapIpr.isDemoMode(true)) {
				return;
			}
			if (XxapIpr.isLiteMode(true)) {
				return;
			}

			src = ipaoi1.build();

			switch (parms.op) {
			case 0: {
				int vitc_line = Jpxipl.pxip8_smptevitcdecode(ap, src, 0, 1, dst);

				if (vitc_line == 0) {
					clrResults();
					ErrLog.postError(this, mesgNoVITC);
				} else {
					ni_dropmark.setVar(new RefIntVar(dst.dropmark));
					ni_colormark.setVar(new RefIntVar(dst.colormark));
					ni_bingroupflag.setVar(new RefIntVar(dst.bingroupflag));
					// decoder returns the line found plus one; zero means not found
					ni_linefound.setVar(new RefIntVar(vitc_line - 1));
					String secs_str, mins_str, hrs_str, frames_str;

					// Each time part is padded only when it has one digit, so hours 1, minutes 5
					// and seconds 9 give 01:05:09.
					secs_str = Integer.toString(dst.seconds);
					if (secs_str.length() < 2) {
						secs_str = "0" + secs_str;
					}
					mins_str = Integer.toString(dst.minutes);
					if (mins_str.length() < 2) {
						mins_str = "0" + mins_str;
					}
					hrs_str = Integer.toString(dst.hours);
					if (hrs_str.length() < 2) {
						hrs_str = "0" + hrs_str;
					}
					txt_time.setVar(new RefStringVar(hrs_str + ":" + mins_str + ":" + secs_str));
					frames_str = Integer.toString(dst.frames);
					if (frames_str.length() < 2) {
						frames_str = "0" + frames_str;
					}
					// The field mark is not padded, so frames 7 and field mark 1 show as 07:1.
					txt_framefield.setVar(new RefStringVar(frames_str + ":" + Integer.toString(dst.fieldmark)));

					txt_bingroup.setVar(new RefStringVar(IntX.toUpperCaseHexSlashes(dst.bingroups)));
				}

				break;

			} // end case: try a single range of lines to see if we find the code
			} // end VITC analysis switch

		} catch (JpxerrnoException e) {
			// A decode error clears stale results before the exception is posted.
			clrResults();
			ErrLog.post(this, e);
		} finally {
			if (src != null) {
				src.destruct();
			}
		}

	}
}
