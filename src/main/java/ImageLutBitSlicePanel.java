/*
 * Builds a panel that remaps each LUT entry to show only one group of bits of its index, scaled up
 * to the LUT's output range. bitspos marks the top bit of the group and bitsused its width.
 * getMuiInput copies both from the inputs, setConstraints keeps bitsused no greater than bitspos,
 * setMuiInput pushes the adjusted values back, and apply writes the three color rows under the
 * frame's modify lock.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageLutBitSlicePanel extends MuiPanel implements MuiInputee {

ImageLutFrame frame;

MuiNumInput ni_bitsused;
MuiNumInput ni_bitspos;
 
public ImageLutBitSlicePanel(ImageLutFrame frame) {
	this.frame = frame;

	// Clamp the stored values to the LUT's bit depth, which is also the upper bound of both
	// inputs.
	frame.parms.bitsused = Math.min(frame.parms.bitsused, frame.lutdata.i_bitsused);
	frame.parms.bitspos = Math.min(frame.parms.bitspos, frame.lutdata.i_bitsused);

	MoiFrases frases = new MoiFrases(this.getClass());
		
	ni_bitsused = new MuiNumInput(this,frases,
		"Bits Used",null,
		new RefIntVar(frame.parms.bitsused),
		new MoiConstraintLong(1, frame.lutdata.i_bitsused),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		-1069481984);
		
	ni_bitspos = new MuiNumInput(this,frases,
		"Bits MSB", null,
		new RefIntVar(frame.parms.bitspos),
		new MoiConstraintLong(1, frame.lutdata.i_bitsused),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		-1069481984);
		
	//receive
	this.getMuiInput();
	// With null both rules run once; because bitspos is raised first, the second rule cannot then
	// fire.
	this.setConstraints(null);
	this.setMuiInput();
	
	setDisable();
	
	MuiBoxN m2 = new MuiBoxN(frases,"Parameters", new GridBagLayout());
	AwtX.gridBagAdd(m2,0,-1,1,1,GridBagConstraints.EAST, ni_bitsused);
	AwtX.gridBagAdd(m2,0,-1,1,1,GridBagConstraints.EAST, ni_bitspos);

	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.CENTER,m2);
	
	this.setSize(500,200);
}

private void setDisable() {
}

/**
 * Keeps bitsused <= bitspos by moving the field that was not just edited; e.g. bitspos 4 with
 * bitsused set to 6 raises bitspos to 6, and bitspos then set to 3 lowers bitsused to 3.
 */
private void setConstraints(Object src) {
	if ((src == ni_bitsused) || (src == null)) {
		if (frame.parms.bitsused > frame.parms.bitspos) {
			frame.parms.bitspos = frame.parms.bitsused;
		}
	}

	if ((src == ni_bitspos) || (src == null)) {
		if (frame.parms.bitsused > frame.parms.bitspos) {
			frame.parms.bitsused = frame.parms.bitspos;
		}
	}
}

private void getMuiInput() {
	frame.parms.bitsused = ((RefInt) ni_bitsused.getTheVar()).get();
	frame.parms.bitspos = ((RefInt) ni_bitspos.getTheVar()).get();
}

private void setMuiInput() {
	ni_bitsused.setVar(new RefIntVar(frame.parms.bitsused));
	ni_bitspos.setVar(new RefIntVar(frame.parms.bitspos));
}
  
/**
 * Each input change clamps the pair, echoes the corrected values to both inputs and redraws at
 * once.
 */
public synchronized void muiAction(Object source,Object action,Object data) {
	if (source instanceof MuiInput) {
		//receive
		this.getMuiInput();
		this.setConstraints(source);
		this.setMuiInput();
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

			
		// temp is already allocated, so this early return still passes through the finally block
		// that destructs it.
		if (tempStatic == null) return;
			
			/*
			 * expression
			 */
			String mask0 = Integer.toString(IntX.mask(frame.parms.bitsused));
			String mask1 = Integer.toString(IntX.mask(tempStatic.d.i_bitsused));
			// Divisor 2^(bitspos-bitsused) drops the bits below the group; e.g. bitspos 5 and
			// bitsused 3 divide by 4. The masked value is multiplied by mask1*1.0 and then divided
			// by mask0 to span the output range.
			String pos = Integer.toString(1 << (frame.parms.bitspos-frame.parms.bitsused));
			String exp = "(((c/"+pos+")&"+mask0+")*("+mask1+"*1.0))/"+mask0;
			lock = frame.imageobj.startLutModify();
			// The same expression is applied in place to each of the three color slices of the LUT
			// image.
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

public void implement(boolean dummy) {
	apply();
}

/**
 * Both size hints are at least 300 by 100.
 */
public Dimension getMinimumSize() {	
	Dimension r = super.getMinimumSize();
	return new Dimension(Math.max(r.width,300), Math.max(r.height,100));
}

public Dimension getPreferredSize() {	
	Dimension r = super.getPreferredSize();
	return new Dimension(Math.max(r.width,300), Math.max(r.height,100));
}

}
