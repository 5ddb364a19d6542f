/*
 * Reads and writes three board registers of one unit through Kpxlib.ioctl_int: a control register,
 * a current count and a trigger count. Board types 35, 36 and 45 show only the control input,
 * under a clock skip label, though all three inputs are still built and read. Any input action
 * writes the control register and then reads all three back, while update only reads. Each failed
 * call posts a SerialControlException with code -22 to ErrLog, and the remaining steps still run.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class Kxcel1irPanel
	extends MuiPanel
	implements MuiInputee
{

	Kpxlib pxlib;
	int unit;
	
	MuiNumInput	ni_ircntl;
	MuiNumInput 	ni_ircountin;
	MuiNumInput 	ni_ircountout;

	public Kxcel1irPanel(Kpxlib pxlib, int unit, int boardType) {
		this.pxlib = pxlib;
		this.unit = unit;
	
 		MoiFrases fr = new MoiFrases(getClass());
		// The two branches differ only in the label; every other argument is the same.
		if(boardType != 35 && boardType != 36 && boardType != 45) {
  			ni_ircntl =		       
 			   new MuiNumInput (
 				this, fr, "I-R Quadrature Control", null,
 				new RefLongVar(0L), null, new MoiStrLong(16), null,
 				MuiStyle.intWidth,
 				4194312
 			   );
		} else {
			ni_ircntl =		       
 			   new MuiNumInput (
 				this, fr, "I-U Clock Skip Control", null,
 				new RefLongVar(0L), null, new MoiStrLong(16), null,
 				MuiStyle.intWidth,
 				4194312
 			   );
		}

		ni_ircountin =
		   new MuiNumInput (
			this, fr, "I-R Quadrature Current Count", null,
			new RefLongVar(0L), null, new MoiStrLong(16), null,
			MuiStyle.intWidth,
			4194312
		   );
	
		ni_ircountout =
		   new MuiNumInput (
			this, fr, "I-R Quadrature Trigger Count", null,
			new RefLongVar(0L), null, new MoiStrLong(16), null,
			MuiStyle.intWidth,
			4194312
		   );
	
 		swingSetLayout(new GridBagLayout());
 		if(boardType != 35 && boardType != 36 && boardType != 45) { 		
 		   AwtX.gridBagAdd
 			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
 			 GridBagConstraints.EAST, ni_ircntl);
 		   AwtX.gridBagAdd
 			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
 			 GridBagConstraints.EAST, ni_ircountin);
 		   AwtX.gridBagAdd
 			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
 			 GridBagConstraints.EAST, ni_ircountout);
		} else {
 		   AwtX.gridBagAdd
 			(this, 0, GridBagConstraints.RELATIVE, 1, 1,
 			 GridBagConstraints.EAST, ni_ircntl);
		}

	}

	/**
	 * Sends the control input's value as a one-element buffer. The unit becomes a bit mask, so
	 * unit 2 gives 1 << 2 = 4. The final argument is 1 here and 0 in readregs.
	 */
	protected void writeregs() {

		int[] cntl = new int[1];
			cntl[0] = (int)((RefLong)ni_ircntl.getTheVar()).get();
		try {
			pxlib.ioctl_int
				(0, (1 << unit),
				0, IntX.CCCC('F','0','F','1'),  
				IntX.CCCC('I', 'G', 'C', 'R'), cntl, 1, 1);
		} catch (JpxerrnoException e) { 
			ErrLog.post (null,
				     new SerialControlException
				     (-22,
				      " EL1/IR Control Register Write Error"));
		}
	}

	protected void readregs() {

		int[] cntl = new int[1];
		int[] countIn = new int[1];
		int[] countOut = new int[1];
			// Seeded with the shown value; setVar below then shows whatever the call leaves in the
			// buffer.
			cntl[0] = (int)((RefLong)ni_ircntl.getTheVar()).get();
		try {
			pxlib.ioctl_int
				(0, (1 << unit),  
				0, IntX.CCCC('F','0','F','1'), 
				IntX.CCCC('I', 'G', 'C', 'R'), cntl, 1, 0);
			// An input the user is focused on is not refreshed, so a value being typed is not
			// overwritten by the read.
			if(!ni_ircntl.isInfocus()) {
				ni_ircntl.setVar(
				      new RefLongVar(((long)cntl[0]) & 0xFFFFFFFFL));
			}
		} catch (JpxerrnoException e) { 
			ErrLog.post (null,
				     new SerialControlException
				     (-22,
				      " EL1/IR Control Register Read Error"));
		}
			countIn[0] = (int)((RefLong)ni_ircountin.getTheVar()).get();
		try {
			pxlib.ioctl_int
				(0, (1 << unit),  
				0, IntX.CCCC('F','0','F','1'), 
				IntX.CCCC('I', 'G', 'C', 'C'), countIn, 1, 0);
			if(!ni_ircountin.isInfocus()) {
			   ni_ircountin.setVar(
				      new RefLongVar(((long)countIn[0]) & 0xFFFFFFFFL));
			}
		} catch (JpxerrnoException e) { 
			ErrLog.post (null,
				     new SerialControlException
				     (-22,
				      " EL1/IR Current Count Register Read Error"));
		}
			countOut[0] = (int)((RefLong)ni_ircountout.getTheVar()).get();
		try {
			pxlib.ioctl_int
				(0, (1 << unit),  
				0, IntX.CCCC('F','0','F','1'), 
				IntX.CCCC('I', 'G', 'T', 'C'), countOut, 1, 0);
			if(!ni_ircountout.isInfocus()) {
				ni_ircountout.setVar(
				      new RefLongVar(((long)countOut[0])));
			}
		} catch (JpxerrnoException e) { 
			ErrLog.post (null,
				     new SerialControlException
				     (-22,
				      " EL1/IR Trigger Count Register Read Error"));
		}
	}

	@Override
	public void muiAction(Object src, Object data, Object extra) {
		// Writing before reading makes the inputs show the register state that results from the
		// edit.
		if (src==ni_ircntl || src == ni_ircountin || src == ni_ircountout) {
			writeregs();
			readregs();
		}
	}

	/**
	 * Refreshes the inputs from the board without writing anything.
	 */
	public void update(){
		 readregs();
	}
 
}
