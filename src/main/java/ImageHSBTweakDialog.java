/*
 * Shows a dialog for an HSB band tweak and runs it. The dialog splits hue, saturation and
 * brightness into bands and keeps, for each band, a hue offset, a saturation scale and offset, and
 * a brightness scale and offset. Widget events go through muiAction. That method moves the
 * selected band, rebinds the per-band inputs with setMuiInput, writes edits back with getMuiInput,
 * and redraws the Java-computed color wheels through getTweakedHSB. Coefficients sit in parms
 * arrays at a fixed 36×8 stride. Apply and preview (run1, isSubstitute) repack them for the
 * current band counts and hand them to the native Jpxipl.pxip8_hsbtweak call. dispose stores parms
 * so the next dialog starts from them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.awt.GridBagConstraints;

class ImageHSBTweakDialog extends ImageModifyDialog implements
		MuiInputee, Runnable, MuiTableData {
	/**
	 * Small swatch of the selected band's hue span at saturation 1 and 0.1, drawn from plain hues;
	 * cnv_hsbout1 draws the same span after the band's hue offset is added.
	 */
	PixelValueHSB2Canvas cnv_hsbin1;
	PixelValueHSB2Canvas cnv_hsbout1;
	/**
	 * Eight wheels each, one per brightness (or saturation) level; cnv_before shows plain HSB and
	 * cnv_after shows the tweaked result or a difference map.
	 */
	HSBCanvas[] cnv_before;
	HSBCanvas[] cnv_after;
	MuiNumInput ni_huebands;
	MuiNumInput ni_satbands;
	MuiNumInput ni_brtbands;
	MuiNumInput ni_hueband;
	MuiNumInput ni_satband;
	MuiNumInput ni_brtband;
	MuiNumInput ni_satkill;
	MuiNumInput ni_hueoffset;
	MuiNumInput ni_satoffset;
	MuiNumInput ni_brtoffset;
	MuiNumInput ni_satscale;
	MuiNumInput ni_brtscale;
	MuiGOnInput gon_interpolate;
	MuiButton btn_clr;
	MuiButton btn_clrall;
	MuiDoxInput dox_showmode;
	MuiDoxInput dox_hbs;
	MuiTable tab_coef;
	ImageHSBTweakParms parms;
	/**
	 * Caches for translated table headings: head1 for the corner cell and head for the 8 column
	 * headings, filled lazily by coordToHeading.
	 */
	String head1 = null;
	String[] head = new String[8];

	public ImageHSBTweakDialog(MuiFrame pframe,
			ImageObj pimageobj, ImageVorker pvorker,
			ImageHSBTweakParms pparms, int pxoiType, String ptitle) {
		// When no parms are passed in, the kept copy from the last dispose is used, so the dialog
		// reopens with the previous settings.
		super(pframe, pimageobj, pvorker, pxoiType, ptitle,
				pparms != null ? pparms : ImageHSBTweakParms.getKeeperCopy());
		cnv_before = new HSBCanvas[8];
		cnv_after = new HSBCanvas[8];
		parms =(ImageHSBTweakParms) super.parms;

		// Live mode only stays on for type 50 and preview only for type 49. For the other types
		// the toggle widgets are nulled, so the south panel gets null in their places.
		if (pxoiType != 50) {
			parms.livemode = 0;
			on_live = null;
		}
		if (pxoiType != 49) {
			parms.previewmode = 0;
			on_preview = null;
		}
		MoiFrases frases = new MoiFrases(this.getClass());
		// Exactly one of ipaois, ipaoi1 or ipxoi2 is set here, and run1 picks its build path by
		// testing them in that order. For a type matching none of these branches, none is set.
		if (pxoiType == 115) {
			ipaois = pvorker.getDefaultAOISeq(8200, false);
			ipaois.cs = new ColorSpace(35);
			box_aoi = new AOIDescriptionBox(ipaois, "");
		} else if (pxoiType == 49) {
			ipaoi1 = pvorker.getDefaultAOI(8200, false);
			ipaoi1.cs = new ColorSpace(35);
			box_aoi = new AOIDescriptionBox(ipaoi1, "");
		} else if (pxoiType == 50) {
			ipxoi2 = new ImageXOIPair(
					pvorker.getDefaultAOI(8200, false),
					pvorker.getDefaultAOI(8, false), 2);
			ipxoi2.aoi1.cs = new ColorSpace(35);
			ipxoi2.aoi2.cs = new ColorSpace(35);
			box_aoi = new AOIDescriptionBox(ipxoi2, "");
		}
		// The single operation item 104 is the only value that op() acts on; any other value makes
		// op() do nothing.
		dox_op =
			new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
		dox_op.addItem(frases, "HSB Band Tweak",
				104, true);
		dox_op.fixVarActive();

		// The item values 0, 104, 115 and 98 are the showmode values that HSBCanvas.paint switches
		// on to pick tweaked colors or a hue, saturation or brightness difference map.
		dox_showmode = new MuiDoxInput(this,
				new RefIntVar(parms.showmode), -1, true, 0);
		dox_showmode.addItem(frases, "HSB Tweaked", 0, true);
		dox_showmode.addItem(frases, "Hue Difference",
				104, true);
		dox_showmode.addItem(frases, "Saturation Difference", 115,
				true);
		dox_showmode.addItem(frases, "Brightness Difference", 98,
				true);
		dox_showmode.fixVar();

		// hbs 0 maps wheel radius to saturation; any other value maps radius to brightness and
		// uses the wheel's fixed level as saturation, in both paint and mousePressed.
		dox_hbs = new MuiDoxInput(this, new RefIntVar(parms.hbs), -1,
				true, 0);
		dox_hbs.addItem(frases, "H&S vs. B", 0, true);
		dox_hbs.addItem(frases, "H&B vs. S", 1, true);
		dox_hbs.fixVar();

		/* interpolate */
		gon_interpolate =
			new MuiGOnInput(this, new RefIntVar(parms.interpolate),
					true, 0);
		// The item values 1, 2 and 4 are bit flags. getTweakedHSB tests interpolate & 1, & 2 and &
		// 4 separately, and the whole mask is also passed to the native tweak.
		gon_interpolate.addItem(frases, "Interpolate Hue Band", 1, 1,
				true);
		gon_interpolate.addItem(frases, "Interpolate Saturation Band", 2,
				2, true);
		gon_interpolate.addItem(frases, "Interpolate Brightness Band",
				4, 4, true);

		// Band counts top out at 36 hue and 8 saturation bands, which matches the fixed stride in
		// bandToParmIndex; larger counts would make slots overlap.
		ni_huebands = new MuiNumInput(this, frases, "Hue Bands",
			null, new RefIntVar(parms.huebands), new MoiConstraintLongMod(
					3L, 36L, 3L), new MoiStrLong(10),
			new MoiIncDecLong(3L), MuiStyle.intWidth/2, 4259840);
		ni_satbands = new MuiNumInput(this, frases, "Saturation Bands",
			null, new RefIntVar(parms.satbands), new MoiConstraintLong(
					1L, 8L), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840);
		ni_brtbands = new MuiNumInput(this, frases,
			"Brightness Bands", null, new RefIntVar(parms.brtbands),
			new MoiConstraintLong(1L, 8L), new MoiStrLong(
					10), new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840);
		// These band-index limits use the counts at construction time. setMuiConstraints replaces
		// them whenever the counts change.
		ni_hueband = new MuiNumInput(this, frases, "Hue Band",
			null, new RefIntVar(parms.hueband), new MoiConstraintLong(
					0L, parms.huebands - 1),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840);
		ni_satband = new MuiNumInput(this, frases, "Saturation Band",
			null, new RefIntVar(parms.satband), new MoiConstraintLong(
					0L, parms.satbands - 1),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840);
		ni_brtband = new MuiNumInput(this, frases, "Brightness Band",
			null, new RefIntVar(parms.brtband), new MoiConstraintLong(
					0L, parms.brtbands - 1),
			new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth/2, 4259840);
		ni_satkill = new MuiNumInput(this, frases, "Saturation Color Kill",
			null, new RefFltVar(parms.satkill), new MoiConstraintDbl(0.0,
					1.0), new MoiStrDbl(102, 3,
					MuiStyle.intWidth), new MoiIncDecDbl(0.05), MuiStyle.intWidth/2, 4259840);
		// The per-band inputs start bound to slot 0. setMuiInput in the constructor rebinds them
		// to the selected band's slot before the dialog is shown.
		ni_hueoffset =
			new MuiNumInput(this, frases, "Band Hue Offset", null,
					new RefFltVar(parms.hueoffset[0]),
					new MoiConstraintDbl(-360.0, 360.0), new MoiStrDbl(
							102, 2,
							MuiStyle.intWidth),
					new MoiIncDecDbl(1.0), MuiStyle.intWidth/2, 4259840);
		ni_hueoffset.setUnits(frases, "\u00b0Hue");
		ni_satscale = new MuiNumInput(this, frases,
			"Band Saturation Scale", null, new RefFltVar(
					parms.satscale[0]), new MoiConstraintDbl(0.0, 10.0),
			new MoiStrDbl(102, 2,
					MuiStyle.intWidth), new MoiIncDecDbl(
					0.05), MuiStyle.intWidth/2, 4259840);
		ni_brtscale = new MuiNumInput(this, frases,
			"Band Brightness Scale", null, new RefFltVar(
					parms.brtscale[0]), new MoiConstraintDbl(0.0, 10.0),
			new MoiStrDbl(102, 2,
					MuiStyle.intWidth), new MoiIncDecDbl(
					0.05), MuiStyle.intWidth/2, 4259840);
		ni_satoffset = new MuiNumInput(this, frases,
			"Band Saturation Offset", null, new RefFltVar(
					parms.satoffset[0]), new MoiConstraintDbl(-1.0, 1.0),
			new MoiStrDbl(102, 2,
					MuiStyle.intWidth), new MoiIncDecDbl(
					0.05), MuiStyle.intWidth/2, 4259840);
		ni_brtoffset = new MuiNumInput(this, frases,
			"Band Brightness Offset", null, new RefFltVar(
					parms.brtoffset[0]), new MoiConstraintDbl(-1.0,
					1.0), new MoiStrDbl(
					102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl(0.05), MuiStyle.intWidth/2, 4259840);
		cnv_hsbin1 =
			new PixelValueHSB2Canvas(this, MuiStyle.getFieldSize(
					MuiStyle.intWidth / 2, getFontMetrics(MuiStyle.inputFont())),
					Color.black, Color.black, Color.black, Color.black);
		cnv_hsbout1 =
			new PixelValueHSB2Canvas(this, MuiStyle.getFieldSize(
					MuiStyle.intWidth / 2, getFontMetrics(MuiStyle.inputFont())),
					Color.black, Color.black, Color.black, Color.black);
		// Wheel i gets level (i+1)/8, so the eight wheels run from 0.125 to 1.0 and no wheel is
		// drawn at level 0.
		for (int i = 0; i < cnv_before.length; ++i) {
			cnv_before[i] = new HSBCanvas(this, (i + 1f)
					/ cnv_before.length, false);
			cnv_after[i] = new HSBCanvas(this, (i + 1f)
					/ cnv_before.length, true);
		}

		btn_clr = new MuiButton(this, frases,
				"Reset Band Offset/Scale", 0, 32832);
		btn_clrall = new MuiButton(this, frases,
				"Reset All Offset/Scale", 0, 32832);

		// Eight columns match the cases 0–7 in coordToValue. There is one row per band
		// combination, so 12 hue × 2 sat × 3 brt bands gives 72 rows.
		tab_coef = new MuiTable(this, "Coefficients", this, 8,
				parms.huebands * parms.satbands * parms.brtbands,
				MuiStyle.tableFont(), 1048576);

		// Order matters. First the band indices are clamped to the band counts. Then the per-band
		// widgets are bound to that slot, so they never point at a band beyond the counts. Only
		// then are widget values copied into parms.
		setMuiConstraints();
		setMuiInput();
		getMuiInput();
		// Fills both swatches before the first layout, so they never show their initial all-black
		// colors.
		setCanvas(true, true);

		/* --------------------------------------------------- */

		/* operation */
		MuiPanel p_dgn = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p_dgn, 0, -1, 1, 1,
				GridBagConstraints.WEST, dox_op);
		AwtX.gridBagAdd(p_dgn, 0, -1, 1, 1,
				GridBagConstraints.WEST, new Label(" "));
		AwtX.gridBagAdd(p_dgn, 0, -1, 1, 1,
				GridBagConstraints.WEST, gon_interpolate);

		MuiPanel p_pair = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p_pair, 0, -1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new MuiLabel("Original Band Hue"));
		AwtX.gridBagAdd(p_pair, 1, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, cnv_hsbin1);
		AwtX.gridBagAdd(p_pair, 0, -1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new MuiLabel("Tweaked Band Hue"));
		AwtX.gridBagAdd(p_pair, 1, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, cnv_hsbout1);

		/* parameters */
		MuiPanel p_data = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p_data, 0, -1, 2, 1,
				GridBagConstraints.EAST, ni_huebands);
		AwtX.gridBagAdd(p_data, 0, -1, 2, 1,
				GridBagConstraints.EAST, ni_satbands);
		AwtX.gridBagAdd(p_data, 0, -1, 2, 1,
				GridBagConstraints.EAST, ni_brtbands);
		AwtX.gridBagAdd(p_data, 0, -1, 2, 1,
				GridBagConstraints.EAST, ni_satkill);
		AwtX.gridBagAdd(p_data, 2, -1, 2, 1,
				GridBagConstraints.EAST, ni_hueband);
		AwtX.gridBagAdd(p_data, 2, -1, 2, 1,
				GridBagConstraints.EAST, ni_satband);
		AwtX.gridBagAdd(p_data, 2, -1, 2, 1,
				GridBagConstraints.EAST, ni_brtband);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST, ni_hueoffset);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST, ni_satscale);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST, ni_satoffset);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST, ni_brtscale);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST, ni_brtoffset);
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_clr, MuiStyle
						.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(p_data, 4, -1, 2, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_clrall);
		AwtX.gridBagAdd(p_data, 1, -1, 2, 1, GridBagConstraints.CENTER,
				new Label(""));
		AwtX.gridBagAdd(p_data, 1, -1, 2, 2, GridBagConstraints.CENTER,
				p_pair, MuiStyle.getScaledVerticalInsets(50));

		/* band picking */
		Frase[] f =
			Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(
					MuiStyle.intWidth * 3 / 4, MuiStyle.hintFont()).width,
					frases.fhint("Hint: Click to select HSB band"));

		MuiPanel p_pick = new MuiPanel(new GridBagLayout());
		for (int i = 0; i < f.length; ++i)
			AwtX
					.gridBagAdd(p_pick, 2, -1, 1, 1,
							GridBagConstraints.EAST,
							new MuiLabel(f[i], MuiStyle.hintFont()));
		AwtX.gridBagAdd(p_pick, 0, -1, 1, 2, GridBagConstraints.EAST,
				dox_hbs);
		AwtX.gridBagAdd(p_pick, 1, -1, 1, 2, GridBagConstraints.EAST,
				new Label(" "));
		// Each wheel spans one grid cell in its row.
		int bands = 1;
		MuiPanel p_before = new MuiPanel(new GridBagLayout());
		for (int i = 0; i < cnv_before.length; ++i)
			AwtX.gridBagAdd(p_before, -1, 0, bands, 1, GridBagConstraints.WEST,
					cnv_before[i]);
		MuiPanel p_after = new MuiPanel(new GridBagLayout());
		for (int i = 0; i < cnv_after.length; ++i)
			AwtX.gridBagAdd(p_after, -1, 0, bands, 1, GridBagConstraints.WEST,
					cnv_after[i]);
		MuiCard crd_sum = new MuiCard();
		// The first card puts the original wheels above the band-picking hint and selector, and
		// the tweaked wheels above the show-mode selector. The second card shows the coefficient
		// table.
		crd_sum.addCard(frases, "Color Summary", new MuiBorderPanel(
			new MuiBox1(frases, "HSB Original",
				new MuiBorderPanel(null, p_before, null, p_pick, null)),
			null, null, null, new MuiBox1(frases, "HSB Tweaked",
					new MuiBorderPanel(null, p_after, null,
							dox_showmode, null))));
		crd_sum .addCard(frases, "Coefficient Summary",
				tab_coef);

		/* whole dialog */
		swingSetLayout(new BorderLayout());
		swingAdd("North", new MuiBorderPanel(null, new MuiBox1(
				frases, "Operations", p_dgn),
				new MuiBox1(frases, "Parameters", p_data), null, null));
		swingAdd("Center", crd_sum);
		swingAdd(
				"South",
				new MuiBorderPanel(
					box_aoi,
					null,
					null,
					null,
					new MuiFlowPanel(
						on_live,
						on_preview,
						btn_std,
						(abort == null ? null : abort
								.getComponent()))));
		pack();
		setDefaultLocation();
		setVisible(true);
		/* ------------------------------------------------------ */
	}

	@Override
	public void dispose() {
		// Saves parms to both the image context and the class keeper before the window goes away;
		// the constructor reads the keeper when it gets null parms.
		imagevorker.setImageContextParms(parms);
		ImageHSBTweakParms.setKeeper(parms);
		super.dispose();
	}

	/* coefficient arrays use a fixed stride of 36 hue and 8 saturation bands */
	private final int bandToParmIndex(int phueband, int psatband, int pbrtband) {
		// Indexes do not depend on the current band counts, so a band keeps its coefficients when
		// other counts change. Example: hue 2, sat 1, brt 3 gives 2 + 36 + 864 = 902. The highest
		// index is 35 + 7·36 + 7·288 = 2303, so the coefficient arrays need at least 2304 entries.
		return phueband + psatband * 36 + pbrtband * 36 * 8;
	}

	/**
	 * Decodes a fixed-stride index back into hue, saturation and brightness bands, and returns
	 * true only when all three lie below the current counts.
	 */
	private final boolean parmIndexToBand(int index) {
		int hueband = index % 36;
		int satband = (index / 36) % 8;
		int brtband = (index / (36 * 8));
		if (hueband < parms.huebands && satband < parms.satbands
				&& brtband < parms.brtbands)
			return true;
		else
			return false;
	}

	void setMuiConstraints() {
		// Clamps the selected band so it stays in range after a count shrinks. Example: hueband 20
		// with huebands dropped to 12 becomes 11.
		parms.hueband = Math.min(parms.hueband, parms.huebands - 1);
		parms.satband = Math.min(parms.satband, parms.satbands - 1);
		parms.brtband = Math.min(parms.brtband, parms.brtbands - 1);
		ni_hueband.setConstraintsAndFix(new MoiConstraintLong(0L,
				parms.huebands - 1));
		ni_satband.setConstraintsAndFix(new MoiConstraintLong(0L,
				parms.satbands - 1));
		ni_brtband.setConstraintsAndFix(new MoiConstraintLong(0L,
				parms.brtbands - 1));
	}

	void setMuiDisable() {
		// Color kill is only editable with two or more saturation bands; getTweakedHSB and the
		// click handler ignore satkill when satbands is 1.
		ni_satkill.setActive(parms.satbands >= 2, 0);
		super.setMuiDisable();
	}

	void setMuiInput() {
		// Points the five per-band inputs at the values of the currently selected slot.
		// getMuiInput later writes whatever they hold back into that same slot.
		ni_hueoffset.setVar(new RefFltVar(parms.hueoffset[bandToParmIndex(
				parms.hueband, parms.satband, parms.brtband)]));
		ni_satoffset.setVar(new RefFltVar(parms.satoffset[bandToParmIndex(
				parms.hueband, parms.satband, parms.brtband)]));
		ni_brtoffset.setVar(new RefFltVar(parms.brtoffset[bandToParmIndex(
				parms.hueband, parms.satband, parms.brtband)]));
		ni_satscale.setVar(new RefFltVar(parms.satscale[bandToParmIndex(
				parms.hueband, parms.satband, parms.brtband)]));
		ni_brtscale.setVar(new RefFltVar(parms.brtscale[bandToParmIndex(
				parms.hueband, parms.satband, parms.brtband)]));
	}

	/**
	 * Copies widget values into parms. The per-band values go to the slot of the currently
	 * selected band, so it must run only while the selection still matches the last setMuiInput.
	 * If the band changes first, the old band's values would be written into the new band's slot.
	 */
	void getMuiInput() {
		parms.interpolate =
			gon_interpolate.getTheVar().get();
		parms.op = dox_op.getTheVar().get();
		parms.showmode = dox_showmode.getTheVar().get();
		parms.hbs = dox_hbs.getTheVar().get();
		parms.satkill = ((RefFlt) ni_satkill.getTheVar())
				.get();
		parms.hueoffset[bandToParmIndex(parms.hueband, parms.satband,
				parms.brtband)] = ((RefFlt) ni_hueoffset
				.getTheVar()).get();
		parms.satoffset[bandToParmIndex(parms.hueband, parms.satband,
				parms.brtband)] = ((RefFlt) ni_satoffset
				.getTheVar()).get();
		parms.brtoffset[bandToParmIndex(parms.hueband, parms.satband,
				parms.brtband)] = ((RefFlt) ni_brtoffset
				.getTheVar()).get();
		parms.satscale[bandToParmIndex(parms.hueband, parms.satband,
				parms.brtband)] =
			((RefFlt) ni_satscale.getTheVar()).get();
		parms.brtscale[bandToParmIndex(parms.hueband, parms.satband,
				parms.brtband)] =
			((RefFlt) ni_brtscale.getTheVar()).get();
		super.getMuiInput();
	}

	/* ---------------------------------------------------- */
	private void setCanvas(boolean before, boolean after) {
		// Hue, saturation and brightness band indices are held in b, s and h; b is then reused for
		// the slot index.
		int b, s, h;
		Color a00, a01, a10, a11;
		/* before */
		b = parms.hueband;
		s = parms.satband;
		h = parms.brtband;
		// Band k is centered on hue k/n and spans half a band either side. Example: n = 12, k = 0
		// gives x0 = −0.0417 and x1 = +0.0417. Color.getHSBColor uses only the fractional part of
		// hue, so x0 shows as hue 0.958.
		float x = 1f / parms.huebands / 2f; // half a band below 0.0
		float x0 = (b + 0) * 1f / parms.huebands - x;
		float x1 = (b + 1) * 1f / parms.huebands - x;
		// Hue is capped at 0.99 so the top of the last band does not reach 1.0.
		a00 = Color.getHSBColor(Math.min(0.99f, x0), 1f, 1f);
		a01 = Color.getHSBColor(Math.min(0.99f, x1), 1f, 1f);
		a10 = Color.getHSBColor(Math.min(0.99f, x0), 0.1f, 1f);
		a11 = Color.getHSBColor(Math.min(0.99f, x1), 0.1f, 1f);
		cnv_hsbin1.setColors(a00, a01, a10, a11);
		/* after */
		b = bandToParmIndex(b, s, h);
		a00 = getNewHColor(x0, 1f, 1f, b);
		a01 = getNewHColor(x1, 1f, 1f, b);
		a10 = getNewHColor(x0, 0.1f, 1f, b);
		a11 = getNewHColor(x1, 0.1f, 1f, b);
		cnv_hsbout1.setColors(a00, a01, a10, a11);
		/* widgets */
		for (int i = 0; i < cnv_before.length; ++i) {
			cnv_before[i].repaint();
		}
		for (int i = 0; i < cnv_after.length; ++i) {
			cnv_after[i].repaint();
		}
	}

	private Color getNewHColor(float h, float s, float b, int index) {
		// Adds the band's hue offset as a fraction of a turn and wraps it into [0,1]. Example: h =
		// 0.95 with offset +36° gives 1.05, which wraps to 0.05.
		h += parms.hueoffset[index] / 360.0;
		while (h > 1.0)
			h -= 1.0; // wrap hue into [0,1]
		while (h < 0.0)
			h += 1.0;
		return Color.getHSBColor(Math.min(0.99f, h), s, b);
	}

	/* ---------------------------------------------------- */

	class HSBCanvas extends MuiCanvas implements MouseListener {
		final int radius = 25;
		final int pad = 4;
		final int center = radius + pad;
		final int width = 2 * radius + 2 * pad;
		final int height = 2 * radius + 2 * pad;
		float brt; // brightness of this display
		boolean twk; // t: twk mode; f: real hsb mode
		ImageHSBTweakDialog owner;

		public HSBCanvas(ImageHSBTweakDialog powner, float pbrt,
				boolean ptwk) {
			owner = powner;
			brt = pbrt;
			twk = ptwk;
			setSize(width, height);
			addMouseListener(this);
		}

		public void update(Graphics g) {
			// update is overridden to paint directly, with no clear first; every pixel is written
			// on each paint, so no stale pixels remain.
			if (MuiAWT.isDisplayFrozen())
				return;
			this.paint(g);
		}

		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen())
				return;
			try {
				// Builds the whole image as ARGB ints and hands it to the toolkit through
				// MemoryImageSource; pixel (x,y) lives at x + y*width.
				int[] pixies = new int[width * height];
				float[] hsb = new float[3];
				int wbgrcolor =
					getBackground().getRGB() | 0xff000000;
				for (int y = 0; y < height; ++y)
					for (int x = 0; x < width; ++x) {
						double r =
							MathX.hypot((x - center), (y - center));
						// Pixels just outside the wheel, out to radius 26.5, form a white ring;
						// those farther out take the component background, forced opaque.
						if (r > radius) {
							if (r < radius + 1.5)
								pixies[x + y * width] =
									0xffffffff;
							else
								pixies[x + y * width] =
									wbgrcolor;
						} else {
							// The arguments are (dx, dy), so hue 0 lies straight below the center
							// and hue 0.25 straight to its right.
							double theta =
								Math.atan2((x - center), (y - center));
							if (theta < 0)
								theta += 2 * Math.PI;
							float h = (float) (theta / (2 * Math.PI));
							float s = (float) (r / radius);
							float b = brt;
							if (owner.parms.hbs != 0) { // swap saturation and brightness
								b = (float) (r / radius);
								s = brt;
							}
							if (!twk) { // unaltered hsb
								pixies[x + y * width] = Color.HSBtoRGB(
										h, s, b);
							} else {
								float diffval = 0;
								if (owner.parms.showmode == 0) { // tweaked hsb
									pixies[x + y * width] = getTweakedHSB(
											hsb, h, s, b);
									// Tweaked colors are stored directly; continue skips the gray
									// mapping below.
									continue;
								} else {
									switch (owner.parms.showmode) {
									case 115: {
										getTweakedHSB(hsb, h, s,
												b);
										// Only one component differs per mode; the tweaked HSB
										// comes back through the hsb array.
										diffval = hsb[1] - s;
									}
										break;
									case 98: {
										getTweakedHSB(hsb, h, s,
												b);
										diffval = hsb[2] - b;
									}
										break;
									case 104: {
										getTweakedHSB(hsb, h, s,
												b);
										diffval = hsb[0] - h;
										// Wraps the hue change into [−0.5, 0.5], so a shift of
										// +350° shows as −10°.
										if (diffval > 0.5)
											diffval -= 1.0f;
										if (diffval < -0.5)
											diffval += 1.0f;
									}
										break;
									}
								}
								// Maps a difference in [−1, 1] to gray: 0 gives 128, +0.2 gives
								// 153, +1 gives 255 and −1 gives 0. A showmode value other than
								// those listed leaves diffval at 0, so the wheel is plain
								// mid-gray.
								int itemp =
									(int) (128 + diffval * 255 / 2);
								pixies[x + y * width] = 0xff000000 | itemp
										<< 16 | itemp << 8
										| itemp;
							}
						}
					}
				Image image =
					createImage(new MemoryImageSource(width, height,
							pixies, 0, width));
				// createImage can return null when the component is not displayable; then nothing
				// is drawn.
				if (image == null)
					return;
				g.drawImage(image, 0, 0, null);
			} finally {
			}
		}

		public Dimension getMinimumSize() {
			return new Dimension(width, height);
		}

		public Dimension getPreferredSize() {
			return new Dimension(width, height);
		}

		/**
		 * Uses the same radius and angle mapping as paint, so the triple sent matches the HSB
		 * painted under the pointer. Presses outside the wheel are ignored.
		 */
		public void mousePressed(MouseEvent e) {
			Point p = e.getPoint();
			float[] hsb = { Float.NaN, Float.NaN, Float.NaN };
			double r = MathX.hypot((p.x - center), (p.y - center));
			if (r > radius)
				return;
			double theta =
				Math.atan2((p.x - center), (p.y - center));
			if (theta < 0)
				theta += 2 * Math.PI;
			hsb[0] = (float) (theta / (2 * Math.PI));
			hsb[1] = (float) (r / radius);
			hsb[2] = brt;
			if (owner.parms.hbs != 0) { // swap saturation and brightness
				hsb[2] = (float) (r / radius);
				hsb[1] = brt;
			}
			owner.muiAction(this, hsb, null);
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}

	/* ---------------------------------------------------- */
	/* tweak in java, for realtime update */
	private int getTweakedHSB(float[] hsb, double ph, double ps,
			double pb) {
		try {
			/* MANAGE BANDS */
			int h0, h1, s0, s1, b0, b1;
			double fr0, fr1, fr2;
			double x, v;
			if ((parms.interpolate & 1) == 0) {
				// Nearest hue band with centers at k/n. Example: n = 12 and ph = 0.96 gives
				// int(12·1.0017) = 12, which wraps to band 0, the band centered on hue 0.
				h0 =
					(int) (0 + (0 + parms.huebands
							* (ph + 1. / parms.huebands / 2.)));
				h0 = (h0 + parms.huebands) % parms.huebands;
				h1 = h0;
				fr0 = 0;
			} else {
				x = 1. / parms.huebands / 2.;
				// The −x + x cancels, so h is just ph·n. Example: n = 12, ph = 0.96 gives h =
				// 11.52, so h0 = 11, fr0 = 0.52 and h1 wraps to 0.
				double h = (ph - x + x); // [0,band]
				h = h * parms.huebands + parms.huebands; // [band,2*band]
				h = (h >= parms.huebands ? h - parms.huebands : h); // [0,band]
				h0 = (int) h;
				fr0 = h - h0;
				h1 = (h0 + 1) % parms.huebands;
			}
			if ((parms.interpolate & 2) == 0) { // no interpolation
				// Without kill the band is int(ps·m). With kill, values below satkill use band 0
				// and the rest start at band 1. Example: m = 4, kill = 0.2, ps = 0.9 gives 1 +
				// int(2.1) = 3.
				s0 = (int) (0 + (0 + (ps * parms.satbands)));
				if (parms.satbands > 1 && parms.satkill > 0) {
					if (ps < parms.satkill)
						s0 = 0; // band 0 is kill-band
					else
						s0 = Math.min(parms.satbands - 1,
								(int) (1.0 + (ps - parms.satkill)
										* (parms.satbands - 1) + 0.0));
				}
				// Caps ps = 1.0, which gives int(m) = m, at the last band.
				s0 = s0 < parms.satbands ? s0 : parms.satbands - 1;
				s1 = s0;
				fr1 = 0;
			} else {
				if (parms.satbands > 1 && parms.satkill > 0) {
					if (ps < parms.satkill) { // use band 0
						s0 = 0;
						s1 = 0;
						fr1 = 0;
					} else {
						// Example: m = 4 and kill = 0.2 give x = 0.133. So ps from 0.2 to 0.333 is
						// pure band 1, and ps above 0.867 is pure band 3.
						x = (1. - parms.satkill) / (parms.satbands - 1)
								/ 2.; // half a band of values above kill
						if (ps < x + parms.satkill) { // x-wide band above kill level
							s0 = 1;
							s1 = 1;
							fr1 = 0; // color is 100% band 1
						} else if (ps > 1. - x) { // x-wide band at saturation max
							s0 = parms.satbands - 1;
							s1 = parms.satbands - 1;
							fr1 = 0; // color is 100% last band
						} else {
							// Example: m = 4, kill = 0.2, ps = 0.5 gives v = 0.625. So s0 = 0 and
							// fr1 = 0.625; then s1 = 2 and s0 becomes 1. The +1 and +2 step past
							// kill band 0.
							v = (ps - parms.satkill - x) * (parms.satbands - 1)
									/ (1. - parms.satkill)
									+ (parms.satbands - 1);
							v = (v >= (parms.satbands - 1) ? v
									- (parms.satbands - 1) : v); // [0,bands-1]
							s0 = (int) v;
							fr1 = v - s0;
							s1 = s0 + 2;
							s0++;
						}
					}
				} else {
					x = 1. / parms.satbands / 2.; // half a band below 0.0
					if (ps < x) { // x-wide band at saturation zero
						s0 = 0;
						s1 = 0;
						fr1 = 0; // color is 100% first band
					} else if (ps > 1. - x) { // x-wide band at saturation max
						s0 = parms.satbands - 1;
						s1 = parms.satbands - 1;
						fr1 = 0; // color is 100% last band
					} else {
						// Example: m = 4, ps = 0.5 gives x = 0.125 and v = 5.5 − 4 = 1.5. So the
						// value is blended half and half from bands 1 and 2.
						v = (ps - x) * parms.satbands + parms.satbands;
						v = (v >= parms.satbands ? v - parms.satbands
								: v); // [0,bands]
						s0 = (int) v;
						fr1 = v - s0;
						s1 = s0 + 1;
					}
				}
			}
			if ((parms.interpolate & 4) == 0) {
				// pb = 1.0 gives int(k) = k, which the next line caps at the last band.
				b0 = b1 = (int) (0 + (0 + (pb * parms.brtbands)));
				b0 = b0 >= parms.brtbands ? parms.brtbands - 1 : b0;
				b1 = b0;
				fr2 = 0;
			} else {
				x = 1. / parms.brtbands / 2.; // half a band below 0.0
				if (pb < x) { // x-wide band at brightness zero
					b0 = 0;
					b1 = 0;
					fr2 = 0; // color is 100% first band
				} else if (pb > 1. - x) { // x-wide band at brightness max
					b0 = parms.brtbands - 1;
					b1 = parms.brtbands - 1;
					fr2 = 0; // color is 100% last band
				} else {
					// Same blend as saturation without kill. Example: k = 3, pb = 0.5 gives v =
					// 1.0, so band 1 with fr2 = 0.
					v = (pb - x) * parms.brtbands + parms.brtbands;
					v = (v >= parms.brtbands ? v - parms.brtbands
							: v); // [0,bands]
					b0 = (int) v;
					fr2 = v - b0;
					b1 = b0 + 1;
				}

			}
			double hnew, snew, bnew;
			/* ---------------------------------------------- */
			if ((parms.interpolate & 7) == 0) { // all interpolations off
				int index = bandToParmIndex(h0, s0, b0);
				hnew = ph
						+ parms.hueoffset[index]
								/ 360.; // -360 to +360
				while (hnew > 1.0)
					hnew -= 1.0;
				while (hnew < 0.0)
					hnew += 1.0;
				snew =
					ps * parms.satscale[index]
							+ parms.satoffset[index];
				snew = Math.min(1, snew);
				snew = Math.max(0, snew);
				bnew =
					pb * parms.brtscale[index]
							+ parms.brtoffset[index];
				bnew = Math.min(1, bnew);
				bnew = Math.max(0, bnew);
			} else {
				/* trilinear interpolation between neighbouring bands */
				int i000 = bandToParmIndex(h0, s0, b0);
				int i100 = bandToParmIndex(h1, s0, b0);
				int i010 = bandToParmIndex(h0, s1, b0);
				int i110 = bandToParmIndex(h1, s1, b0);
				int i001 = bandToParmIndex(h0, s0, b1);
				int i101 = bandToParmIndex(h1, s0, b1);
				int i011 = bandToParmIndex(h0, s1, b1);
				int i111 = bandToParmIndex(h1, s1, b1);
				// Blends brightness neighbours first (fr2), then saturation (fr1), then hue (fr0).
				// The hue offset is blended in degrees before conversion.
				double hoffset =
					((parms.hueoffset[i000] * (1. - fr2) + parms.hueoffset[i001] * fr2)
							* (1. - fr1)
							+ (parms.hueoffset[i010] * (1. - fr2) + parms.hueoffset[i011] * fr2)
							* fr1) * (1. - fr0)
					+ ((parms.hueoffset[i100] * (1. - fr2) + parms.hueoffset[i101] * fr2)
							* (1. - fr1)
							+ (parms.hueoffset[i110] * (1. - fr2) + parms.hueoffset[i111] * fr2)
							* fr1) * fr0;
				double soffset =
					((parms.satoffset[i000] * (1. - fr2) + parms.satoffset[i001] * fr2)
							* (1. - fr1)
							+ (parms.satoffset[i010] * (1. - fr2) + parms.satoffset[i011] * fr2)
							* fr1) * (1. - fr0)
					+ ((parms.satoffset[i100] * (1. - fr2) + parms.satoffset[i101] * fr2)
							* (1. - fr1)
							+ (parms.satoffset[i110] * (1. - fr2) + parms.satoffset[i111] * fr2)
							* fr1) * fr0;
				double boffset =
					((parms.brtoffset[i000] * (1. - fr2) + parms.brtoffset[i001] * fr2)
							* (1. - fr1)
							+ (parms.brtoffset[i010] * (1. - fr2) + parms.brtoffset[i011] * fr2)
							* fr1) * (1. - fr0)
					+ ((parms.brtoffset[i100] * (1. - fr2) + parms.brtoffset[i101] * fr2)
							* (1. - fr1)
							+ (parms.brtoffset[i110] * (1. - fr2) + parms.brtoffset[i111] * fr2)
							* fr1) * fr0;
				double bscale =
					((parms.brtscale[i000] * (1. - fr2) + parms.brtscale[i001] * fr2)
							* (1. - fr1)
							+ (parms.brtscale[i010] * (1. - fr2) + parms.brtscale[i011] * fr2)
							* fr1) * (1. - fr0)
					+ ((parms.brtscale[i100] * (1. - fr2) + parms.brtscale[i101] * fr2)
							* (1. - fr1)
							+ (parms.brtscale[i110] * (1. - fr2) + parms.brtscale[i111] * fr2)
							* fr1) * fr0;
				double sscale =
					((parms.satscale[i000] * (1. - fr2) + parms.satscale[i001] * fr2)
							* (1. - fr1)
							+ (parms.satscale[i010] * (1. - fr2) + parms.satscale[i011] * fr2)
							* fr1) * (1. - fr0)
					+ ((parms.satscale[i100] * (1. - fr2) + parms.satscale[i101] * fr2)
							* (1. - fr1)
							+ (parms.satscale[i110] * (1. - fr2) + parms.satscale[i111] * fr2)
							* fr1) * fr0;
				/* INTERPOLATE HUES, SHIFT */
				hnew = ph
						+ hoffset
						/ 360.; // -360 to +360
				while (hnew > 1.0)
					hnew -= 1.0;
				while (hnew < 0.0)
					hnew += 1.0;
				/* INTERPOLATE SATURATIONS, SCALE, OFFSET */
				snew = ps * sscale + soffset;
				snew = Math.min(1, snew);
				snew = Math.max(0, snew);
				/* INTERPOLATE BRIGHTNESS, SCALE, OFFSET */
				bnew = pb * bscale + boffset;
				bnew = Math.min(1, bnew);
				bnew = Math.max(0, bnew);
			}
			hsb[0] = (float) hnew;
			hsb[1] = (float) snew;
			hsb[2] = (float) bnew;
			return Color.HSBtoRGB((float) hnew, (float) snew,
					(float) bnew);
		} catch (ArrayIndexOutOfBoundsException e) {
			// A bad slot index is logged, and the pixel comes back as 0 with hsb zeroed, so one
			// bad pixel does not stop the repaint.
			ErrLog.post(this, e);
			hsb[0] = hsb[1] = hsb[2] = 0;
			return 0;
		}
	}

	/* ---------------------------------------------------- */
	public void muiAction(Object source, Object event, Object obj) {
		if (source == tab_coef && (event instanceof long[] || event instanceof int[])) {
			// Element 1 of the table event is the row. Rows follow the compact layout for the
			// current counts (h + s·H + b·H·S), not the 36×8 stride. Example: H = 12, S = 2, row
			// 30 gives hue 6, sat 0, brt 1.
			int position = (int) (event instanceof long[] ? ((long[]) event)[1] : ((int[]) event)[1]);
			int hueband = position
					% parms.huebands;
			int satband = position / parms.huebands
					% parms.satbands;
			int brtband =
				position / (parms.huebands * parms.satbands);
			parms.hueband = Math.min(parms.huebands - 1, hueband);
			parms.satband = Math.min(parms.satbands - 1, satband);
			parms.brtband = Math.min(parms.brtbands - 1, brtband);
			ni_hueband.setVar(new RefIntVar(parms.hueband));
			ni_satband.setVar(new RefIntVar(parms.satband));
			ni_brtband.setVar(new RefIntVar(parms.brtband));
			setMuiInput();
			setCanvas(true, true);
		} else if (source == dox_showmode) { // change view of "after"
			// Reads the new showmode into parms; only the tweaked wheels depend on it.
			getMuiInput();
			setCanvas(false, true);
		} else if (source == btn_clr) { // clear
			// Resets only the selected slot to no change (offsets 0, scales 1), then rebinds so
			// the inputs show the reset values.
			int index = bandToParmIndex(parms.hueband, parms.satband,
					parms.brtband);
			parms.hueoffset[index] =
				(float) 0.0;
			parms.satoffset[index] =
				(float) 0.0;
			parms.brtoffset[index] =
				(float) 0.0;
			parms.satscale[index] =
				(float) 1.0;
			parms.brtscale[index] =
				(float) 1.0;
			setMuiInput();
			setCanvas(false, true);
			tab_coef.updateCells();
		} else if (source == btn_clrall) { // clear
			// Resets every slot of the arrays, including bands beyond the current counts, using
			// satscale's length for all five arrays.
			for (int i = 0; i < parms.satscale.length; ++i) {
				parms.satscale[i] =
					parms.brtscale[i] =
						(float) 1.0;
				parms.hueoffset[i] =
					parms.satoffset[i] =
						parms.brtoffset[i] =
							(float) 0.0;
			}
			setMuiInput();
			setCanvas(false, true);
			tab_coef.updateCells();
		} else if (event instanceof float[]) { // clicked inside a hsb band
			float ph = ((float[]) event)[0];
			float ps = ((float[]) event)[1];
			float pb = ((float[]) event)[2];
			// Uses the same rounding as the non-interpolated hue lookup, so a click lands in the
			// band of that hue. Example: n = 12, ph = 0.98 gives int(12.26) = 12; adding 12 and
			// taking mod 12 gives band 0.
			float x = 1f / parms.huebands / 2f; // half a band below 0.0
			parms.hueband =
				(int) (0+(0+parms.huebands*(ph+x)))
						+ parms.huebands;
			parms.hueband = parms.hueband % parms.huebands;
			parms.satband = Math.min(parms.satbands - 1,
					(int) (0+(0+parms.satbands*ps)));
			if (parms.satbands > 1 && parms.satkill > 0) {
				if (ps < parms.satkill)
					parms.satband = 0;
				else
					parms.satband = 1 + (int) ((ps - parms.satkill)
							* (parms.satbands - 1) + 0.5);
				parms.satband =
					Math.min(parms.satbands - 1, parms.satband);
			}
			parms.brtband = Math.min(parms.brtbands - 1,
					(int) (0+(0+parms.brtbands*pb)));
			ni_hueband.setVar(new RefIntVar(parms.hueband));
			ni_satband.setVar(new RefIntVar(parms.satband));
			ni_brtband.setVar(new RefIntVar(parms.brtband));
			// Moves the table cursor to the compact-layout row of the new band, keeping its
			// column.
			tab_coef.setCellCursor(tab_coef.getCellCursorX(), parms.hueband
					+ parms.satband * parms.huebands + parms.brtband
					* parms.huebands * parms.satbands);
			setMuiInput();
			setCanvas(true, true);
		} else if (source == ni_huebands || source == ni_satbands
				|| source == ni_brtbands) { // # of bands
			// All three counts are re-read whichever input fired. Because slots use a fixed
			// stride, existing coefficients stay with their bands after a resize.
			parms.huebands = ((RefInt) ni_huebands.getTheVar())
					.get();
			parms.satbands = ((RefInt) ni_satbands.getTheVar())
					.get();
			parms.brtbands = ((RefInt) ni_brtbands.getTheVar())
					.get();
			// Must run before the cursor and rebind below, so they use a band index that is valid
			// for the new counts.
			setMuiConstraints();
			tab_coef.setDimensions(8, parms.huebands
					* parms.satbands * parms.brtbands);
			tab_coef.setCellCursor(tab_coef.getCellCursorX(), parms.hueband
					+ parms.satband * parms.huebands + parms.brtband
					* parms.huebands * parms.satbands);
			setMuiInput();
			setCanvas(true, true);
		} else if (source == ni_hueband || source == ni_satband
				|| source == ni_brtband) { // band
			parms.hueband = ((RefInt) ni_hueband.getTheVar())
					.get();
			parms.satband = ((RefInt) ni_satband.getTheVar())
					.get();
			parms.brtband = ((RefInt) ni_brtband.getTheVar())
					.get();
			tab_coef.setCellCursor(tab_coef.getCellCursorX(), parms.hueband
					+ parms.satband * parms.huebands + parms.brtband
					* parms.huebands * parms.satbands);
			setMuiInput();
			setCanvas(true, true);
			tab_coef.updateCells();
		} else if (source instanceof MuiInput) { // slider scrolls
			// A per-band value or a global input changed; write it into parms and the selected
			// slot, then redraw the results and the table.
			getMuiInput();
			setCanvas(false, true);
			tab_coef.updateCells();
		}
		//
		if (source.equals(btn_std) && event instanceof Integer) {
			// Apply and preview events are dropped in demo, lite or limited mode, before they
			// reach the base class.
			switch (((Integer) event).intValue()) {
			case 1: /* apply */
			case 8: {/* preview */
				if (XxapIpr.isDemoMode(true)
						|| XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true))
					return;
			}
				break;
			default:
				break;
			}
		}
		super.muiAction(source, event, null);
	}

	/**
	 * In demo, lite or limited mode nothing is done. A single AOI is tweaked in place, with one
	 * image as both input and output. A sequence is loaded slice by slice into one image that is
	 * tweaked in place, with progress reported per slice. A pair builds separate input and output
	 * images.
	 */
	protected void run1() { // tweak!
		/* PREPARE */
		Jpximage piuimage = null;
		Jpximage poimage = null;
		Jpximage3 iimage = null;
		int count = 1;
		if (!XxapIpr.isDemoMode(true) && !XxapIpr.isLiteMode(true)
				&& !XxapIpr.isLtdMode(true))
			try {
				if (ipaoi1 != null) {
					piuimage = ipaoi1.build();
					poimage = piuimage;
					count = 1;
				} else if (ipaois != null) {
					iimage = ipaois.build3();
					piuimage = poimage = new Jpximage();
					count = iimage.wind.zdim();
				} else {
					piuimage = ipxoi2.build1();
					poimage = ipxoi2.build2();
					count = 1;
				}
				/* LOOP */
				for (int z = 0; z < count; ++z) {
					if (iimage != null) { /* iterate from 3d seq */
						piuimage.pximage_def2from3(iimage, 0,
								2, z, 0);
						if (abort != null)
							abort.abortfunc(z + 1, -count);
					}
					/* OPERATE */
					op(abort, piuimage, poimage, parms);
				} /* for z */
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
				return;
			} finally {
				// Frees everything built; the output is only freed separately when it is not the
				// input image, so a shared image is not freed twice.
				if (iimage != null)
					iimage.destruct();
				if (piuimage != null) piuimage.destruct();
				if (poimage != null && poimage != piuimage) poimage.destruct();
			}
	}

	private void op(Jpxabort abort,
			Jpximage piuimage, Jpximage poimage,
			ImageHSBTweakParms parms) throws JpxerrnoException {
		// A zero-width or zero-height window on either image is reported and skipped.
		if (piuimage.wind.xdim() == 0 || piuimage.wind.ydim() == 0
				|| poimage.wind.xdim() == 0
				|| poimage.wind.ydim() == 0) {
			ErrLog.postError(this, mesgAOISmall);
			return;
		}
		try {
			float[] hoffs;
			float[] soffs;
			float[] boffs;
			float[] satscale;
			float[] brtscale;
			switch (parms.op) {
			case 104: {
				hoffs =
					new float[parms.huebands * parms.satbands
							* parms.brtbands];
				soffs =
					new float[parms.huebands * parms.satbands
							* parms.brtbands];
				boffs =
					new float[parms.huebands * parms.satbands
							* parms.brtbands];
				satscale =
					new float[parms.huebands * parms.satbands
							* parms.brtbands];
				brtscale =
					new float[parms.huebands * parms.satbands
							* parms.brtbands];
				// Repacks each used slot from the fixed 36×8 stride into the compact layout that
				// pxip8_hsbtweakindex defines for the current counts. Example: with counts 12/2/3,
				// band (2,1,0) moves from slot 38 to the native layout's position for it.
				for (int b = 0; b < parms.brtbands; ++b)
					for (int s = 0; s < parms.satbands; ++s)
						for (int h = 0; h < parms.huebands; ++h) {
							int oparmindex =
								Jpxipl.pxip8_hsbtweakindex(parms.huebands,
										parms.satbands, parms.brtbands,
										h, s, b);
							int iparmindex = bandToParmIndex(h, s, b);
							hoffs[oparmindex] =
								parms.hueoffset[iparmindex];
							soffs[oparmindex] =
								parms.satoffset[iparmindex];
							boffs[oparmindex] =
								parms.brtoffset[iparmindex];
							satscale[oparmindex] =
								parms.satscale[iparmindex];
							brtscale[oparmindex] =
								parms.brtscale[iparmindex];
						}
				// The native argument order is hue offsets, saturation scales, brightness scales,
				// saturation offsets, brightness offsets. This differs from the order the arrays
				// are built in.
				Jpxipl.pxip8_hsbtweak(abort, piuimage, poimage,
						parms.huebands, parms.satbands,
						parms.brtbands, hoffs, satscale, brtscale,
						soffs, boffs, parms.satkill, 0, 0, 0, parms
								.interpolate);
			}
				break;
			default:
				break;
			}
		} finally {
		}
	}

	/* preview a single panel */
	public Object[] isSubstitute(Jpximage p) {
		Jpximage pimage = null;
		Jpximage poimage = null;
		Jpximage psliceimage = null;
		JpixelMem mempoiximage = null;
		if (parms.previewmode == 0)
			return null; /* not a live dialog */
		if (XxapIpr.isDemoMode(true)
				|| XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true))
			return null; /* not full product */
		try {
			if (on_preview != null)
				on_preview.flashLabel(MuiStyle.warnhighlightColor);
			if (ipaoi1 == null) return null; /* cannot handle */
			/* build preview image map */
			ImageAOI1 aoi = (ImageAOI1) ipaoi1.clone();
			// The clone gets a fresh color space built from the AOI's hint.
			aoi.cs = new ColorSpace(aoi.cs.getHint());
			pimage = aoi.build();
			poimage = new Jpximage();
			// Backing memory is sized for the whole image: xdim × ydim × pixies elements of the
			// source pixel type.
			mempoiximage =
				new JpixelMem(pimage.d.pixietype, pimage.imdim.xdim()
						* pimage.imdim.ydim() * pimage.d.pixies);
			poimage.pximage_memory3(mempoiximage.getAdrs(), mempoiximage
					.getSize(), new Jpxy(pimage.imdim.xdim(), pimage.imdim.ydim()),
					0, pimage.d.pixietype, pimage.d.i_bitsused,
					pimage.d.pixies, pimage.d.pixelhint, 0,
					(float) 0, (float) 0, 0);
			/* fill preview image map with window portion */
			{
				// The source window is saved and replaced for the copy. The saved window is then
				// applied to the copy, so it covers the same region the AOI had.
				Jpxywindow oldnewwindow = (Jpxywindow) pimage.wind.clone(); /* save window */
				pimage.xwind(null, 115);
				Jpxipl.pxip8_copy(null, pimage, poimage);
				poimage.xwind(oldnewwindow, 115);
			}
			if (!ipaoi1.cs.isAllSlices()) {
				psliceimage = new Jpximage();
				psliceimage.pximage_colorslice((Jpximage) poimage.clone(), 0,
						1 << ipaoi1.cs.getSliceIndex(), 0);
			}
			// Tweaks the copy in place, then windows it to match the panel p being previewed.
			op(null, poimage, poimage, parms);
			poimage.xwind((Jpxywindow) p.wind.clone(), 115);
			return new Object[] { poimage, mempoiximage };
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			if (poimage != null)
				poimage.destruct();
			if (mempoiximage != null)
				mempoiximage.free();
			return null;
		} finally {
			// The built source image and the preview label highlight are released on every path.
			if (pimage != null)
				pimage.destruct();
			if (psliceimage != null)
				psliceimage.destruct();
			if (on_preview != null)
				on_preview.flashLabel(null);
		}
	}

	/* table */

	public String coordToValue(MuiTable p, int px, int py) {
		String str = "";
		// Rows decode with the current counts, matching the row cursor set in muiAction, and are
		// then mapped to the fixed-stride slot.
		int h = py % parms.huebands;
		int s =
			(py / parms.huebands) % parms.satbands;
		int b = (py / (parms.huebands * parms.satbands));
		int x = bandToParmIndex(h, s, b);
		switch (px) {
		case 0: // hue offset
			str =
				MuiPeer.doubleToFE(parms.hueoffset[x], 2, 10,
						0, false);
			break;
		case 1: // sat scale
			str =
				MuiPeer.doubleToFE(parms.satscale[x], 2, 10, 0,
						false);
			break;
		case 2: // sat offset
			str =
				MuiPeer.doubleToFE(parms.satoffset[x], 2, 10,
						0, false);
			break;
		case 3: // brt scale
			str =
				MuiPeer.doubleToFE(parms.brtscale[x], 2, 10, 0,
						false);
			break;
		case 4: // brt offset
			str =
				MuiPeer.doubleToFE(parms.brtoffset[x], 2, 10,
						0, false);
			break;
		case 5: // hue range
			// Shows the hue band's span in degrees, half a band either side of its center.
			// Example: n = 12, h = 0 gives −15 to 15.
			float rx = 1f / parms.huebands / 2f; // half a band below 0.0
			float rx0 = (h + 0) * 1f / parms.huebands - rx;
			float rx1 = (h + 1) * 1f / parms.huebands - rx;
			rx0 *= 360f;
			rx1 *= 360f;
			str =
				MuiPeer.doubleToFE(rx0, 2, 10, 0, false) + " - "
						+ MuiPeer.doubleToFE(rx1, 2, 10, 0,
										false);
			break;
		case 6: // sat range
			rx0 = (s + 0) * 1f / parms.satbands;
			rx1 = (s + 1) * 1f / parms.satbands;
			// With kill, band 0 covers 0 to satkill and the rest split the remainder evenly.
			// Example: m = 4, kill = 0.2 puts band 2 at 0.47 to 0.73.
			if (parms.satbands > 1 && parms.satkill > 0) {
				if (s == 0) {
					rx0 = 0f;
					rx1 = parms.satkill;
				} else {
					rx0 = parms.satkill + (s - 1 + 0) * (1f - parms.satkill)
							/ (parms.satbands - 1);
					rx1 = parms.satkill + (s - 1 + 1) * (1f - parms.satkill)
							/ (parms.satbands - 1);
				}
			}
			str =
				MuiPeer.doubleToFE(rx0, 2, 10, 0, false) + " - "
						+ MuiPeer.doubleToFE(rx1, 2, 10, 0,
										false);
			break;
		case 7: // brt range
			rx0 = (b + 0) * 1f / parms.brtbands;
			rx1 = (b + 1) * 1f / parms.brtbands;
			str =
				MuiPeer.doubleToFE(rx0, 2, 10, 0, false) + " - "
						+ MuiPeer.doubleToFE(rx1, 2, 10, 0,
										false);
			break;
		case -1:
		default:
			str = "";
			break;
		}
		return str;
	}

	public String coordToScriptHeading(MuiTable p, int x, int y) {
		String s;
		// −1 marks a heading; row headings read "h/s/b". Example: counts 12/2, row 30 gives
		// "6/0/1".
		if (y == -1 && x == -1)
			s = "h/s/b band";
		else if (y == -1)
			switch (x) {
			case 0:
				s = "Hue Offset";
				break;
			case 1:
				s = "Sat. Scale";
				break;
			case 2:
				s = "Sat. Offset";
				break;
			case 3:
				s = "Brt. Scale";
				break;
			case 4:
				s = "Brt. Offset";
				break;
			case 5:
				s = "Hue Range";
				break;
			case 6:
				s = "Sat. Range";
				break;
			case 7:
				s = "Brt. Range";
				break;
			default : s = "";
			}
		else if (x == -1) {
			int h = y % parms.huebands;
			int s1 =
				(y / parms.huebands) % parms.satbands;
			int b = (y / (parms.huebands * parms.satbands));
			s = h + "/" + s1 + "/" + b;
		} else
			s = "";
		return s;
	}

	public String coordToHeading(MuiTable p, int px, int py) {
		if (py == -1 && px == -1) {
			// Column headings are translated once and cached in head, which has one entry per
			// table column. Row headings depend on the counts and are rebuilt on each call.
			if (head1 != null)
				return head1;
			return head1 = (new MoiFrases(getClass())).xyz(
					coordToScriptHeading(p, px, py));
		}
		if (py == -1) {
			if (head[px] != null)
				return head[px];
			MoiFrases frases =
				new MoiFrases(this.getClass());
			return head[px] =
				frases.xyz(coordToScriptHeading(p, px, py));
		}
		return coordToScriptHeading(p, px, py);
	}

	public Color coordToColor(MuiTable p, int px, int py, String str) {
		return MuiStyle.foreColor;
	}

	public int coordToWidth(MuiTable p, int x, int y, int wd) {
		return MuiStyle.intWidth;
	}
}
