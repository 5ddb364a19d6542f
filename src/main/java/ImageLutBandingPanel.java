/*
 * Builds a panel that recolors the three color rows of an image's lookup table in one of two
 * modes. In banded mode the index range is cut into bandn equal bands, and each band gets a color
 * from bandpvs. In manual slicing mode one index range, slicelo..slicehi, is painted with the
 * picked color bandpv. getMuiInput copies widget values into frame.parms, setDisable enables only
 * the controls that matter in the current mode, and apply writes the result into the LUT under the
 * frame's modify lock and copies the LUT back into frame.parms.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageLutBandingPanel extends MuiPanel implements MuiInputee {

/**
 * Owner whose parms hold every banding setting; each widget is seeded from them and getMuiInput
 * writes back into them.
 */
ImageLutFrame frame;

MuiNumInput ni_slicelo;
MuiNumInput ni_slicehi;
MuiNumInput ni_bandn;
MuiNumInput ni_bandi;
MuiOnInput on_bandon;
MuiOnInput on_sliceon;
MuiOnInput on_autocolor;
MuiButton btn_setcolor;
MuiDoxInput dox_boundary;
PixelValue2Panel pik_pv;

public ImageLutBandingPanel(ImageLutFrame frame) {
	this.frame = frame;
	
	// Clamp the stored settings before they seed the widgets: at most lutimdim.sex bands, and the
	// selected band must lie in 0..bandn-1, matching the input constraints built below.
	frame.parms.bandn = Math.min(frame.parms.bandn, frame.lutimdim.sex);
	frame.parms.bandi = Math.min(frame.parms.bandi, frame.parms.bandn-1);
	// In banded mode, makes sure bandpvs has a color for every band before the widgets exist.
	setAutoBandValues(frame.parms);

	MoiFrases frases = new MoiFrases(this.getClass());
	
	//----------------------------------------------------------------
		
	if (frame.lutdata.isReal() == false) {
		// Integer LUTs get a picker sized to the LUT's bit depth; real-valued LUTs use 8 bits, and
		// their picker is created with the NoInt option.
		frame.parms.bandpv.resetPixieBits(frame.lutdata.i_bitsused);
		pik_pv = new PixelValue2Panel(this, frame.parms.bandpv, 11582, new Frase(""), "", "");
	} else {
		frame.parms.bandpv.resetPixieBits(8);
		pik_pv = new PixelValue2Panel(this, frame.parms.bandpv, 11582, new Frase(""), "", "NoInt");
	}

	ni_bandn = new MuiNumInput(this,frases,
		"Number of Bands",null,
		new RefIntVar(frame.parms.bandn),
		new MoiConstraintLong(1, frame.lutimdim.sex),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth/2,
		-1069481984);

	ni_bandi = new MuiNumInput(this,frases,
		"Color Band Number","Select Band Number",
		new RefIntVar(frame.parms.bandi),
		new MoiConstraintLong(0, frame.parms.bandn-1),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth/2,
		-1069481952);

	on_autocolor = new MuiOnInput(this,new RefIntVar(frame.parms.bandauto), -1, 1,
		frases, "Manual Coloring",
		false,true,
		48);

	btn_setcolor = new MuiButton(this,frases,
		"Set Band's Color",
		0,
		64);

	ni_slicelo = new MuiNumInput(this,frases,
		"Slice Start",null,
		new RefIntVar(frame.parms.slicelo),
		new MoiConstraintLong(0, frame.lutimdim.sex-1),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth/2,
		-1069481984);
		
	ni_slicehi = new MuiNumInput(this,frases,
		"Slice End",null,
		new RefIntVar(frame.parms.slicehi),
		new MoiConstraintLong(0, frame.lutimdim.sex-1),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth/2,
		-1069481984);
		
	on_sliceon = new MuiOnInput(this,new RefIntVar(frame.parms.sliceon), -1, 1,
		frases, "Manual Slicing",
		true,true,
		48);
		
	dox_boundary = new MuiDoxInput(this,
		new RefIntVar(frame.parms.bandsoft),
		-1,
		true,0);
	dox_boundary.addItem(frases, "Sharp Boundary", "Sharp Boundary", 0, true);
	dox_boundary.addItem(frases, "Smooth Boundary", "Smooth Boundary", 2, true);

		
	//receive
	this.getMuiInput();
	setDisable();
	
	//----------------------------------------------------------------
	// box
	
	MuiBoxN box0 = new MuiBoxN(frases,"Banding", new GridBagLayout());
	AwtX.gridBagAdd(box0, 0,-1,1,1,GridBagConstraints.EAST, ni_bandn);
	AwtX.gridBagAdd(box0, 0,-1,1,1,GridBagConstraints.EAST, dox_boundary, MuiStyle.getScaledVerticalInsets(25));
	
	MuiBoxN box1 = new MuiBoxN(frases,"Manual Banding", new GridBagLayout());
	AwtX.gridBagAdd(box1, 1,-1,1,1,GridBagConstraints.EAST, on_autocolor);
	AwtX.gridBagAdd(box1, 1,-1,1,1,GridBagConstraints.EAST, ni_bandi);
	AwtX.gridBagAdd(box1, 1,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_setcolor);
		
	AwtX.gridBagAdd(box1, 2,-1,1,1,GridBagConstraints.EAST, on_sliceon);
	AwtX.gridBagAdd(box1, 2,-1,1,1,GridBagConstraints.EAST, ni_slicelo);
	AwtX.gridBagAdd(box1, 2,-1,1,1,GridBagConstraints.EAST, ni_slicehi);

	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.NORTH, new MuiBorderPanel(null, box0, null, box1, null));
	this.swingAdd(BorderLayout.CENTER, new MuiBox1(frases,"Pixel Value",pik_pv));
}

private void getMuiInput() {
	frame.parms.bandn = ((RefInt) ni_bandn.getTheVar()).get();
	// The band selector's range follows the band count, so bandi is read only after its constraint
	// is narrowed to 0..bandn-1 and fixed.
	ni_bandi.setConstraintsAndFix(new MoiConstraintLong(0, frame.parms.bandn-1));
	frame.parms.bandi = ((RefInt) ni_bandi.getTheVar()).get();
	frame.parms.slicelo = ((RefInt) ni_slicelo.getTheVar()).get();
	frame.parms.slicehi = ((RefInt) ni_slicehi.getTheVar()).get();
	frame.parms.bandauto = on_autocolor.getTheVar().get();
	frame.parms.bandsoft = dox_boundary.getTheVar().get();
	frame.parms.sliceon = on_sliceon.getTheVar().get();
	frame.parms.bandpv = (PixelValue) pik_pv.getThePixelValue().clone();

	// In banded mode with manual coloring, the slice fields show the index range of the selected
	// band, rounded the same way as in apply1; e.g. sex 256, bandn 3, bandi 1 gives 85..170 (band
	// 0 is 0..84, band 2 is 171..255).
	if ((frame.parms.bandauto == 0) && (frame.parms.sliceon == 0)) {
		frame.parms.slicelo = (int) Math.floor(0.5 + (double) frame.parms.bandi * frame.lutimdim.sex / frame.parms.bandn);
		frame.parms.slicehi = (int) Math.floor(0.5 + (double) (frame.parms.bandi + 1) * frame.lutimdim.sex / frame.parms.bandn) - 1;
		ni_slicelo.setVar(new RefIntVar(frame.parms.slicelo));
		ni_slicehi.setVar(new RefIntVar(frame.parms.slicehi));
	}
}

/**
 * Only in banded mode: grows bandpvs to at least bandn entries and keeps the existing colors (the
 * array is never shrunk). It then gives a computed color to each empty slot, or to every slot when
 * bandauto is nonzero.
 */
private void setAutoBandValues(ImageLutParms4 parms) {
	if (parms.sliceon == 0) {
		if ((parms.bandpvs == null) || (parms.bandpvs.length < parms.bandn)) {
			PixelValue[] temp = new PixelValue[frame.parms.bandn];
			if (parms.bandpvs != null) {
				System.arraycopy(parms.bandpvs,0,temp,0,Math.min(parms.bandpvs.length,temp.length));
			}
			parms.bandpvs = temp;
		}
	
		for (int i=0; i<parms.bandn; i++) {
			if ((parms.bandpvs[i] == null) || (parms.bandauto != 0)) {
				// a runs from 0 toward 1 across the bands. Red rises from 0 along half a cosine.
				// Green repeats every 4 bands and blue every 7, since a*bandn is the band index.
				// E.g. bandn 4, band 2 gives red 0.5, green 0.5, blue about 0.99.
				double a = i*1./parms.bandn;
				double r = 1 - (Math.cos(a * 0.5 * 2 * Math.PI) + 1) / 2;
				double g = (Math.sin(a * parms.bandn/4 * 2 * Math.PI) + 1.) / 2;
				double b = (Math.sin(a * parms.bandn/7 * 2 * Math.PI) + 1.) / 2;
				parms.bandpvs[i] = new PixelValue(r, g, b);
			}
		}
	}
}

/**
 * Enables controls by mode: the slice fields only in manual slicing with manual coloring, the band
 * selector only in banded mode with manual coloring, and the boundary choice only in banded mode.
 * Every call here also requires bandon to be nonzero, except the first one on ni_bandn.
 */
private void setDisable() {
	ni_slicelo.setActive((frame.parms.bandon != 0) && (frame.parms.sliceon != 0) && (frame.parms.bandauto == 0), 0);
	ni_slicehi.setActive((frame.parms.bandon != 0) && (frame.parms.sliceon != 0) && (frame.parms.bandauto == 0), 0);
	pik_pv.setActive((frame.parms.bandon != 0) && (frame.parms.bandauto == 0), 0);
	ni_bandn.setActive(frame.parms.sliceon != 0, 0);
	ni_bandi.setActive((frame.parms.bandon != 0) && (frame.parms.bandauto == 0) && (frame.parms.sliceon == 0), 0);
	btn_setcolor.setEnabled((frame.parms.bandon != 0) && (frame.parms.bandauto == 0));
	ni_bandn.setActive(frame.parms.bandon != 0, 0);
	on_autocolor.setActive(frame.parms.bandon != 0, 0);
	on_sliceon.setActive((frame.parms.bandon != 0) && (frame.parms.bandauto == 0), 0);
	dox_boundary.setActive((frame.parms.bandon != 0) && (frame.parms.sliceon == 0), 0);
}

private void apply1() {
	// Nothing is written while banding is off.
	if (frame.parms.bandon == 0) return;

	// Works on a copy, so changes to rawdata and bandpv reach frame.parms only through
	// setLutDataFromPximage at the end.
	ImageLutParms4 parms = (ImageLutParms4) frame.parms.clone();

	Jpximage tempStatic = null;
	Object lock = null;
	try {
		/*
		 * 3 X lut
		 */
		tempStatic = frame.imageobj.getLut(frame.imagevorker.getCurrentBuffer());
		// With no LUT for the current buffer this returns before locking; the finally block still
		// runs and calls endLutModifyAndNotify with a null lock.
		if (tempStatic == null) return;
			
		lock = frame.imageobj.startLutModify();
		/*
		 * apply slice parameters to image
		 */
		
		parms.bandpv.colorspace = new ColorSpace(tempStatic.d.pixelhint);

		if (parms.sliceon == 0) {
			// Per band: its color converted to the LUT's pixel type as integer channel values,
			// plus its inclusive index range. Bands are contiguous and cover 0..sex-1 of this LUT.
			int[][] vv = new int[parms.bandn][];
			int[] lo = new int[parms.bandn];
			int[] hi = new int[parms.bandn];
			for (int i=0; i<parms.bandn; i++) {
				PixelValue item = parms.bandpvs[i];
				item.resetPixelType(frame.lutdata);
				vv[i] = item.getIntValue();
				lo[i] = (int) Math.floor(0.5 + (double) i * tempStatic.imdim.sex / parms.bandn);
				hi[i] = (int) Math.floor(0.5 + (double) (i + 1) * tempStatic.imdim.sex / parms.bandn) - 1;
			}
			
			// Sharp boundary: every entry of a band takes exactly that band's color.
			if (parms.bandsoft == 0) {
				for (int i=0; i<parms.bandn; i++) {
					for (int j=lo[i]; j<=hi[i]; j++) {
						parms.rawdata[0][j] = vv[i][0];
						parms.rawdata[1][j] = vv[i][1];
						parms.rawdata[2][j] = vv[i][2];
					}
				}
				parms.getLutDataIntoPximage(tempStatic);
			} else {
				// Smooth boundary: each entry becomes a triangle-weighted average of band colors
				// over N entries on each side, where N is half a band's length and at least 1. The
				// weight N-|j-i| is N at the center and 0 at the window edges.
				int N = Math.max(1, parms.rawdata[0].length / parms.bandn / 2); // one-sided
				for (int i=0; i<parms.rawdata[0].length; i++) {
					double pc0 = 0;
					double pc1 = 0;
					double pc2 = 0;
					double pcc = 0;
					for (int j=i-N; j<=i+N; j++) {
						// Neighbors are clamped to the table, then mapped linearly to a band index
						// running from 0 at the first entry to bandn-1 at the last; e.g. length
						// 256, bandn 4: entry 100 maps to round(100/255*3) = 1.
						int j2 = IntX.round(Math.max(0, Math.min(parms.rawdata[0].length-1, j)) * 1. / (parms.rawdata[0].length - 1) * (parms.bandn - 1));
						double c = (N - Math.abs(j - i)); // one-sided
						pc0 += vv[j2][0] * c;
						pc1 += vv[j2][1] * c;
						pc2 += vv[j2][2] * c;
						pcc += c;
					}
					parms.rawdata[0][i] = IntX.round(pc0 / pcc);
					parms.rawdata[1][i] = IntX.round(pc1 / pcc);
					parms.rawdata[2][i] = IntX.round(pc2 / pcc);
				}
				parms.getLutDataIntoPximage(tempStatic);
			}
		} else {
			// Manual slicing paints only the slicelo..slicehi entries with bandpv and leaves the
			// rest of the LUT as it was.
			if (parms.slicelo <= parms.slicehi) {
				tempStatic.xwind(new Jpxywindow(parms.slicelo,0, parms.slicehi+1,1), 115);
				Jpxipl.pxip8_pixset3(null, tempStatic, parms.bandpv.getIntValue());
			} else {
				if (parms.slicelo != tempStatic.imdim.sex-1) {
					tempStatic.xwind(new Jpxywindow(parms.slicelo,0, tempStatic.imdim.sex,1), 115);
					Jpxipl.pxip8_pixset3(null, tempStatic, parms.bandpv.getIntValue());
				}
				if (parms.slicehi >= 0) {
					tempStatic.xwind(new Jpxywindow(0,0, parms.slicehi+1,1), 115);
					Jpxipl.pxip8_pixset3(null, tempStatic, parms.bandpv.getIntValue());
				}
			}
		}
		// Restore the full window before reading the LUT back, since the slice branches narrowed
		// it.
		tempStatic.xwind(tempStatic.imdim, 115);
		frame.parms.setLutDataFromPximage(tempStatic);
			
	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
			if (tempStatic != null) tempStatic.destruct();
		// Runs on every exit, including the error return, so the modify lock taken above is always
		// ended and listeners are notified.
		frame.imageobj.endLutModifyAndNotify(lock);
	}

	return;
}

/**
 * Serialized with muiAction. The wait cursor is shown only when the call does not come from a
 * script thread, and it is disposed even if apply1 throws.
 */
private synchronized void apply() {
	MuiWaitCursor wc = null;
	try {
		if (MuiSystem.currentThreadIsScript() == false) wc = new MuiWaitCursor(this, 100);
		apply1();
	} finally {
		if (wc != null) wc.dispose();
	}
}
  
/**
 * Any input change re-reads the settings, refreshes enabling and the automatic colors, and redraws
 * only in banded mode; in manual slicing the LUT changes only through the button or implement.
 */
public synchronized void muiAction(Object source,Object action,Object data) {
	if (source instanceof MuiInput) {
		//receive
		getMuiInput();
		setDisable();
		setAutoBandValues(frame.parms);
		//apply
		if (frame.parms.sliceon == 0) apply();
	}

	if (source.equals(pik_pv)) {
		//receive
		getMuiInput();
	}
	
	if (source.equals(btn_setcolor)) {
		//apply
		if (frame.parms.sliceon == 0) frame.parms.bandpvs[frame.parms.bandi] = (PixelValue) frame.parms.bandpv.clone();
		apply();
	}

	return;
}

/**
 * With automatic coloring or a silent call the LUT is recomputed; otherwise the LUT data stored in
 * frame.parms is written back unchanged.
 */
public void implement(boolean silent) {
	if ((frame.parms.bandauto != 0) || (silent == true)) {
		apply();
	} else {	
		Jpximage tempStatic = null;
		Object lock = null;
		try {
			/*
			 * 3 X lut
			 */
			tempStatic = frame.imageobj.getLut(frame.imagevorker.getCurrentBuffer());
			if (tempStatic == null) return;
				
			lock = frame.imageobj.startLutModify();
			/*
			 * write the stored lut data back into the image
			 */
			frame.parms.getLutDataIntoPximage(tempStatic);
		} finally {
				if (tempStatic != null) tempStatic.destruct();
			frame.imageobj.endLutModifyAndNotify(lock);
		}
	}
}

}
