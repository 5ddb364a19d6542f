/*
 * Builds a panel that rebuilds each LUT entry from rearranged bits of its index. Output bit i is
 * copied from input bit transposition[i] when transpositionuse[i] is nonzero, and is zero
 * otherwise. Each bit of the LUT depth has one source input and one use toggle. Any change copies
 * them into frame.parms, enables each source input only while its toggle is on, and applies the
 * mapping to the three color rows under the frame's modify lock.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageLutBitTransposePanel extends MuiPanel implements MuiInputee {

ImageLutFrame frame;

MuiNumInput ni_bits[];
MuiOnInput on_bitsuse[];
 
public ImageLutBitTransposePanel(ImageLutFrame frame) {
	this.frame = frame;
		
	MoiFrases frases = new MoiFrases(this.getClass()); 
	
	/*
	 * init
	 */
	
	if (frame.parms.transposition.length != frame.lutdata.i_bitsused) {
		// Stored arrays sized for another depth are replaced by the identity mapping, with every
		// bit in use.
		frame.parms.transposition = new int[frame.lutdata.i_bitsused];
		frame.parms.transpositionuse = new int[frame.lutdata.i_bitsused];
		for (int i=0; i<frame.lutdata.i_bitsused; i++) {
			frame.parms.transposition[i] = i;
			frame.parms.transpositionuse[i] = 1;
		}
	}
	
	ni_bits = new MuiNumInput[frame.lutdata.i_bitsused];
	on_bitsuse = new MuiOnInput[frame.lutdata.i_bitsused];
	for (int i=0; i<frame.lutdata.i_bitsused; i++) {
		ni_bits[i] = new MuiNumInput(this,frases,
			"Set Bit "+i+" from Bit",null,
			new RefIntVar(frame.parms.transposition[i]),
			new MoiConstraintLong(0, frame.lutdata.i_bitsused-1),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth/2,
			-1069481984);
			
		on_bitsuse[i] = new MuiOnInput(this,new RefIntVar(frame.parms.transpositionuse[i]), -1, 1,
			frases, "Use",
			"Use, Set Bit "+i+" from Bit",true,true,
			16);
	}

	//receive
	getMuiInput();
	setDisable();
	
	MuiBoxN m2 = new MuiBoxN(frases,"Parameters", new GridBagLayout());
	// The first half of the bits, rounded up, go in columns 0-1 and the rest in columns 2-3; e.g.
	// 9 bits put 0..4 on the left and 5..8 on the right.
	for (int i=0; i<(frame.lutdata.i_bitsused+1)/2; i++) {
		AwtX.gridBagAdd(m2, 0,-1,1,1,GridBagConstraints.EAST, ni_bits[i]);
		AwtX.gridBagAdd(m2, 1,-1,1,1,GridBagConstraints.EAST, on_bitsuse[i]);
	}
	for (int i=(frame.lutdata.i_bitsused+1)/2; i<frame.lutdata.i_bitsused; i++) {
		AwtX.gridBagAdd(m2, 2,-1,1,1,GridBagConstraints.EAST, ni_bits[i]);
		AwtX.gridBagAdd(m2, 3,-1,1,1,GridBagConstraints.EAST, on_bitsuse[i]);
	}

	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.CENTER, m2);
	
	this.setSize(500,200);
}

private void setDisable() {
	for (int i=0; i<frame.lutdata.i_bitsused; i++) {
		ni_bits[i].setActive((frame.parms.transpositionuse[i]!=0),0);
	}
}

private void getMuiInput() {
	for (int i=0; i<ni_bits.length; i++) {
		frame.parms.transposition[i] = ((RefInt) ni_bits[i].getTheVar()).get();
		frame.parms.transpositionuse[i] = on_bitsuse[i].getTheVar().get();
	}
}
  
public synchronized void muiAction(Object source,Object action,Object data) {
	if (source instanceof MuiInput) {
		//receive
		getMuiInput();
		setDisable();
		//apply
		apply();
	}

	return;
}

private synchronized void apply() {
	Jpximage tempStatic = null;
	Jpximage temp = null;
	Object lock = null;
	try {
		/*
		 * 3 X lut
		 */
		tempStatic = frame.imageobj.getLut(frame.imagevorker.getCurrentBuffer());
		temp = new Jpximage();

		// temp is already allocated, so this return still destructs it in the finally block.
		if (tempStatic == null) return;
			
		/*
		 * expression
		 */
		String exp = "0";
		for (int i=0; i<frame.lutdata.i_bitsused; i++) {
			if (frame.parms.transpositionuse[i]!=0) {
				exp += "| (((C/(2^"+frame.parms.transposition[i]+"))&1)*(2^"+i+"))";
			}
		}
		lock = frame.imageobj.startLutModify();
		// Applied in place to each of the three color slices.
		for (int i=0; i<3; i++) {
			temp.pximage_colorslice(tempStatic,  0, 1 << i, 0);
			Jpxipl2.pxip8_lutexp(null, temp, temp, exp);
			temp.filter[0] = null;
		}
		
		frame.parms.setLutDataFromPximage(tempStatic);

	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
			if (tempStatic != null) tempStatic.destruct();
			if (temp != null) temp.destruct();
		frame.imageobj.endLutModifyAndNotify(lock);
	}
	
	return;
}

/**
 * The argument is ignored; every call recomputes the LUT.
 */
public void implement(boolean dummy) {
	apply();
}

}
