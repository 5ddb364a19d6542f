/*
 * Dialog that computes a 16-bit signature over one image AOI and shows it in a result field. The
 * constructor builds the single-operation chooser and the result field, then watches the AOI's
 * image object. Any input action first refreshes parms under the dialog's lock. run1 builds the
 * AOI image, calls pxip8_signature with a one-element array, and shows the value as unsigned. On
 * error it shows 0 instead. dispose keeps parms as the default for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageSignatureDialog extends ImageAnalyzeDialog implements MuiInputee,
		Runnable {

	MuiNumInput ni_signature;

	ImageSignatureParms parms = (ImageSignatureParms)super.parms;

	public ImageSignatureDialog(MuiFrame frame, ImageObj ip, ImageVorker iv,
			ImageSignatureParms parms, int type, String name) {
		super(frame, ip, iv, type, name, (parms != null) ? parms : ImageSignatureParms
				.getKeeperCopy());

		// build dialog panel
		MoiFrases frases = new MoiFrases(getClass());

		ipaoi1 = iv.getDefaultAOI(7486, true);
		box_aoi = new AOIDescriptionBox(ipaoi1, "");

		// operation box
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1,
				true, 0);
		dox_op.addItem(frases, "Compute Signature", 0, true);
		dox_op.fixVar();

		// The result field starts at 0 and is overwritten by each run.
		ni_signature = new MuiNumInput(this, frases, "Signature is",
				new RefIntVar(0), new MoiStrLong(16, true),
				MuiStyle.intWidth, 3);
		getMuiInput();
		setMuiDisable();

		MuiBoxN panResults = new MuiBoxN(frases, "Results", new GridBagLayout());
		AwtX.gridBagAdd(panResults, 0, -1, 1, 1, GridBagConstraints.EAST, ni_signature);

		// layout
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1(frases, "Operations", dox_op));
		swingAdd("Center", new MuiBorderPanel(null, null, panResults, null, box_aoi));
		swingAdd("South", new MuiFlowPanel(on_live, btn_std,
				(abort==null)?null:abort.getComponent()));

		pack();
		setDefaultLocation();
		setVisible(true);

		if (ipaoi1 != null)
			super.setVatcher1(ipaoi1.io);
	}

	public void dispose() {
		imagevorker.setImageContextParms(parms);
		ImageSignatureParms.setKeeper(parms);
		super.dispose();
	}

	void getMuiInput() {
		// override
		parms.op = dox_op.getTheVar().get();
		super.getMuiInput();
	}

	void setMuiDisable() {
		// override
		super.setMuiDisable();
	}

	public void muiAction(Object source, Object value1, Object value2) {
		// Locking on the dialog keeps the refresh of parms from one input action from interleaving
		// with another.
		synchronized (this) {
			if (source instanceof MuiInput) {
				getMuiInput();
			}
		}
		super.muiAction(source, value1, null);
	}

	public void run1(Jpxabort jabort) {
		Jpximage src = null;
		try {
			src = ipaoi1.build();
			switch (parms.op) {
			case 0:
				short[] value = new short[1];
				Jpxipl.pxip8_signature(jabort, src, value);
				// Masking turns the signed short into its unsigned value; for example, a returned
				// -1 is shown as 65535.
				ni_signature.setVar(new RefIntVar(
						value[0] & 0x0000FFFF)); // want unsigned
				break;
			}
		} catch (JpxerrnoException e) {
			// Resetting to 0 keeps a previous signature from being shown after a failed run.
			ni_signature.setVar(new RefIntVar(0));
			ErrLog.post(this, e);
			return;
		} finally {
			if (src != null) {
				src.destruct();
			}
		}
	}
}
