/*
 * Provides a panel that rewrites the current image buffer's lookup table (LUT) with a chosen
 * numeric curve. Each control is bound to a field of the frame's shared parameter object.
 * muiAction copies control values into those fields, updates which controls are active, and on the
 * button's action 1 calls apply. apply sends the two Gray code operations to apply2, which fills
 * the rawdata arrays directly, and every other operation to apply1, which builds a curve
 * expression and evaluates it on the LUT. Each LUT change happens between startLutModify and
 * endLutModifyAndNotify, and the LUT copy is destructed in finally.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImageLutNumericPanel extends MuiPanel implements MuiInputee {

/**
 * Owning frame; its parms, imageobj and imagevorker are read or written by the methods below.
 */
ImageLutFrame s;

// input controls for display.
MuiDoxInput dox_op, dox_color;
MuiNumInput ni_gamma, ni_black;
MuiTextInput txt_userexp;
MuiStdBtn btn_std;

/**Constructor.
*/
public ImageLutNumericPanel (ImageLutFrame s) {

	super();
	this.s = s;
	MoiFrases frases = new MoiFrases (this.getClass());

	//Read the LUT's value mask, if the LUT exists.
	Jpximage lut=null;
	int lutmask = 0;
	try {
		lut = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
		if (lut != null) {
			lutmask = IntX.mask(lut.d.i_bitsused);
			}
	} finally {
		if (lut != null) { lut.destruct(); }
		}
		
	// Gamma input bound to parms.nuGamma2, limited to 0.01 through 10 and stepping by 0.1;
	// setDisable makes it active only for the gamma and gamma inverse curves.
	ni_gamma = new MuiNumInput(this, frases,
		"Gamma", null,
		new RefDblVar(s.parms.nuGamma2),
		new MoiConstraintDbl (.01,10.),
		new MoiStrDbl (102,2,MuiStyle.intWidth),
		new MoiIncDecDbl (0.1),
		MuiStyle.intWidth, -1069481952
		);

	// Each operation label is paired with the code stored in parms.nuOp; apply, apply1, apply2 and
	// setDisable switch on these same codes, so a new entry needs matching cases there.
	dox_op = new MuiDoxInput(this, new RefIntVar(s.parms.nuOp), -1, true, 0);
	dox_op.addItem(frases,"Set Linear Ramp",97,true);
	dox_op.addItem(frases,"Complement Values",99,true);
	dox_op.addItem(frases,"Set Logarithmic Curve",108,true);
	dox_op.addItem(frases,"Set Exponential Curve",101,true);
	dox_op.addItem(frases,"Set Gamma Curve",103,true);
	dox_op.addItem(frases,"Set Gamma Inverse Curve",231,true);
	dox_op.addItem(frases,"Set Rec. 709 Curve",55,true);
	dox_op.addItem(frases,"Set Rec. 709 Inverse Curve",183,true);
	dox_op.addItem(frases,"Set sRGB Curve",115,true);
	dox_op.addItem(frases,"Set sRGB Inverse Curve",243,true);
	dox_op.addItem(frases,"Set Gray Code",71,true);
	dox_op.addItem(frases,"Set Gray Inverse Code",199,true);
	dox_op.addItem(frases,"Set User-Defined f(C,V)",117,true);
		
	// Codes 0 to 2 select red, green or blue; code 3 makes apply1 and apply2 treat all three
	// channels.
	dox_color = new MuiDoxInput(this, new RefIntVar(s.parms.nuColor), -1, true, 0);
	dox_color.addItem(frases,"Modify Red",0,true);
	dox_color.addItem(frases,"Modify Green",1,true);
	dox_color.addItem(frases,"Modify Blue",2,true);
	dox_color.addItem(frases,"Modify R,G&B",3,true);

	txt_userexp = new MuiTextInput(this, frases, "Curve f(C,V)",
		new RefStringVar(s.parms.nuUserexp), MuiStyle.strWidth, true, 40);

	btn_std = new MuiStdBtn(this,1);

	// Parms must be synced from the controls before setDisable, which reads parms.nuOp to decide
	// what is active.
	getMuiInput();
	setDisable();

	// Zero rows with two columns lets the operation list fill as many rows as it needs.
	dox_op.setLayout(new GridLayout(0,2));
	MuiBoxN box = new MuiBoxN(frases, "Parameters", new 
		GridBagLayout());
	AwtX.gridBagAdd(box,0,
		-1,1, 1, GridBagConstraints.EAST, ni_gamma); 
	AwtX.gridBagAdd(box,1,
		-1,1, 3, GridBagConstraints.EAST, dox_color); 
	AwtX.gridBagAdd(box,0,
		-1,2,1, GridBagConstraints.EAST, new Label("")); 
	AwtX.gridBagAdd(box,0,
		-1,2,1, GridBagConstraints.EAST, txt_userexp); 
	// Operations go on the left, parameters in the center and the apply button along the bottom.
	swingSetLayout(new BorderLayout());
	swingAdd("West",new MuiBox1(frases, "Operations", dox_op));
	swingAdd("Center",box);
	swingAdd("South",btn_std);

	setSize(500,200);
	} //end constructor()

public void doLayout() {
	super.doLayout();
	}
	
private void setDisable() {
	//gamma applies to the gamma and gamma inverse curves only.
	ni_gamma.setActive(s.parms.nuOp==103 || s.parms.nuOp==231, 0);
	// The expression field matters only for the user-defined operation.
	txt_userexp.setActive(s.parms.nuOp==117, 0);
	}

private void getMuiInput() {
	// Pulls each control's current value into parms; the gamma and text variables are cast to
	// their concrete reference types to read them.
	s.parms.nuGamma2 = ((RefDbl)ni_gamma.getTheVar()).get();
	s.parms.nuOp = dox_op.getTheVar().get();
	s.parms.nuColor = dox_color.getTheVar().get();
	s.parms.nuUserexp = ((RefString)txt_userexp.getTheVar()).get();
	}

private void apply() {
	switch (s.parms.nuOp) {
	case 71:	//Gray codes are computed directly
	case 199:
		apply2();
		break;
	default:
		apply1();
		break;
		}
	}
	
/**
 * Fills rawdata with Gray code or its inverse for each lookup index and writes it into the LUT,
 * without evaluating any expression.
 */
private void apply2() {
	Jpximage lut = null;
	Object lockobj = null;
	try {
		lut = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
		if (lut == null) { return; }

		lockobj = s.imageobj.startLutModify();
		// Loads the LUT first, so rawdata has one entry per LUT index and channels that are not
		// changed keep their current values.
		s.parms.setLutDataFromPximage(lut);
		int colors[] = {0,1,2}; //color 3 means all of R,G,B
		if (s.parms.nuColor != 3) {
			// With one channel chosen, all three slots name it, so the loop writes that channel
			// three times and leaves the others alone; for nuColor 1, colors becomes {1,1,1}.
			colors[1] = colors[2] = colors[0] = s.parms.nuColor;
			}
		switch(s.parms.nuOp) {
			case 71: 
				for (int i=0; i < s.parms.rawdata[0].length; i++) {
					s.parms.rawdata[colors[0]][i] = 
					s.parms.rawdata[colors[1]][i] = 
					s.parms.rawdata[colors[2]][i] = 
						IntX.Gray(i);
					}
				break;
			case 199:
				for (int i=0; i < s.parms.rawdata[0].length; i++) {
					s.parms.rawdata[colors[0]][i] = 
					s.parms.rawdata[colors[1]][i] = 
					s.parms.rawdata[colors[2]][i] = 
						IntX.Gray1(i);
					}
				break;
			}
		// Writes the edited rawdata into the LUT image while the modify lock is held.
		s.parms.getLutDataIntoPximage(lut);
	} finally {
		if (lut != null) lut.destruct();
		// This also runs when no LUT is found and the method returns early.
		s.imageobj.endLutModifyAndNotify(lockobj);
		}
	}

/**
 * Builds a curve expression for the selected operation and evaluates it with pxip8_lutexp, over
 * the whole LUT or over one channel slice. It then reloads rawdata from the modified LUT.
 */
private void apply1() {
	Jpximage lut = null;
	Jpximage lutrgb = null;
	Object lockobj = null;
	try {
		lut = this.s.imageobj.getLut(this.s.imagevorker.getCurrentBuffer());
		if (lut == null) { return; }

		lockobj = this.s.imageobj.startLutModify();

		int lutmax = IntX.mask(lut.d.i_bitsused);
		// lutmax and lutmax+1 are spliced into the expressions as text; if lutmax were 255, the
		// log curve would read (ln(c+1)*255/ln(256))+.1.
		String lutentries = Integer.toString(lutmax+1);
		String lutmaxstr = Integer.toString(lutmax);

		//Build the curve expression for the selected operation.
		String exp ="";
		switch(this.s.parms.nuOp) {
			case 97: exp="c"; break;
			case 108: exp="(ln(c+1)*"+lutmaxstr+"/ln("+lutentries+"))+.1"; break;
			case 101: exp="exp(ln("+lutentries+")*c/"+lutmaxstr+".)-.5"; break;
			case 103: 
				// The gamma is wrapped in parentheses so it stays one term; with nuGamma2 at 2.0
				// the curve is (c^(2.0))*lutmax/(lutmax^(2.0)), which maps 0 to 0 and lutmax to
				// lutmax.
				String p = "("+(new Double(this.s.parms.nuGamma2)).toString()+")";
				exp="(c^"+p+")*"+lutmaxstr+"/("+lutmaxstr+"^"+p+")";
				break;
			case 231:
				// Has the same shape as the gamma curve with the exponent 1/gamma, so a gamma of
				// 2.0 gives the exponent (1/2.0).
				exp ="(1/" +(new Double(this.s.parms.nuGamma2)).toString()+")";
				exp = "(c^"+exp+")*"+lutmaxstr+"/("+lutmaxstr+"^"+exp+")";
				break;
			case 183:
				// Multiplying by 1.0 forces floating division, so c is scaled to 0 through 1; the
				// piecewise ifel result is then scaled back up by lutmax.
				exp = "((c*1.0)/"+lutmaxstr+")";
				exp = lutmaxstr+"*ifel( "+exp+"<0.081, "+exp+"/4.5, (("+exp+"+0.099)/1.099)^(1/0.45) )";
				break;
			case 55:
				exp = "((c*1.0)/"+lutmaxstr+")";
				exp = lutmaxstr+"*ifel( "+exp+"<0.018, 4.5*"+exp+", 1.099*("+exp+"^0.45) - 0.099 )";
				break;
			case 243:
				exp = "((c*1.0)/"+lutmaxstr+")";
				exp = lutmaxstr+"*ifel( "+exp+"<=0.03928, "+exp+"/12.92, (("+exp+"+0.055)/1.055)^2.4 )";
				break;
			case 115:
				exp = "((c*1.0)/"+lutmaxstr+")";
				exp = lutmaxstr+"*ifel( "+exp+"<=0.0031308, 12.92*"+exp+", 1.055*("+exp+"^(1/2.4)) - 0.055 )";
				break;
			case 99:
				// Complement subtracts each current value v from lutmax, so a v of 0 becomes
				// lutmax.
				exp = lutmaxstr+"-v";
				break;
			case 117: 
				exp = this.s.parms.nuUserexp;
				break;
			}

		if (this.s.parms.nuColor == 3) {  //color 3 means all of R,G,B
			// For all channels, the complement is applied to each channel slice in turn instead of
			// to the whole LUT in one call.
			if (this.s.parms.nuOp == 99) {
				//complement each channel slice separately.
				lutrgb = new Jpximage();
				for (int channel=0;channel<3;channel++) {
					// Masks 1, 2 and 4 select channels 0, 1 and 2; the same lutrgb object is
					// re-sliced on each pass.
					lutrgb.pximage_colorslice (lut, 0, (1<<channel), 0);
					Jpxipl2.pxip8_lutexp (null, lutrgb, lutrgb, exp);
					}
			} else {
				Jpxipl2.pxip8_lutexp (null, lut, lut, exp);
				}
		} else {
				lutrgb = new Jpximage();
				//pixelhint 3 has the channel order reversed.
				lutrgb.pximage_colorslice (lut, 0,
					(lut.d.pixelhint==3 ? (1<<(2-this.s.parms.nuColor)) : (1<<this.s.parms.nuColor)), 0);
				Jpxipl2.pxip8_lutexp (null, lutrgb, lutrgb, exp);
			}
			
		if (this.s.parms.nuOp==117) {
			// A user expression that evaluated without error is added to the text field's history.
			txt_userexp.addHistory (this.s.parms.nuUserexp);
			}

		// Refreshes rawdata from the modified LUT, so a later implement(false) writes back the
		// curve just applied.
		this.s.parms.setLutDataFromPximage(lut);
			
	} catch (JpxerrnoException exc) {
		// A failed evaluation is posted to the error log and the method returns; finally still
		// destructs the images and ends the modify.
		ErrLog.post(this,exc);
		return;
	} finally {
		if (lut != null) lut.destruct();
		if (lutrgb != null) lutrgb.destruct();
		this.s.imageobj.endLutModifyAndNotify(lockobj);
		}
	}

/**
 * Synchronized on the panel so that input updates and applies do not interleave.
 */
public void muiAction(Object source, Object action, Object value) {
	synchronized (this) {
		// A change of operation also updates which inputs are active; any other input only
		// re-syncs parms.
		if (source.equals(dox_op)) {
			getMuiInput();
			setDisable();
		} else if (source instanceof MuiInput) {
			getMuiInput();
			}
		// Only action code 1 from the standard button triggers an apply.
		if (source.equals(btn_std) && (action instanceof Integer)) {
			switch ((Integer)action) {
				case 1:
					apply();
					break;
				}
			}
		}
	} //end muiaction()

/**
 * True recomputes and applies the selected curve; false skips the computation and writes the
 * stored rawdata back into the current LUT.
 */
public void implement(boolean dialogActivityNotAnimation) {
	if (dialogActivityNotAnimation) {
		apply();
	} else {
	//Write the stored LUT data back into the LUT.
	Jpximage lut = null;
	Object lockobj = null;
	try {
		lut = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
		if (lut == null) { return; }

		lockobj = s.imageobj.startLutModify();
		s.parms.getLutDataIntoPximage(lut);
			
	} finally {
		if (lut != null) lut.destruct();
		s.imageobj.endLutModifyAndNotify(lockobj);
		}
		}
	}
	
} //end class
