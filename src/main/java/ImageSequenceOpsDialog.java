/*
 * Dialog that replaces the images of a sequence AOI with pairwise differences of neighbouring
 * frames. The constructor builds the operation and parameter choosers, copies their values into
 * parms with getMuiInput, then enables the parameter chooser with setMuiDisable. On close, dispose
 * saves parms as the kept defaults. run1 builds the sequence as a 3-D image and walks adjacent
 * frame pairs. For each pair it defines two 2-D images and calls op, which uses diff21 to pick the
 * subtraction order and writes into the image for the lower index. Demo, lite and limited modes
 * block the run.
 */
import java.awt.BorderLayout;

class ImageSequenceOpsDialog extends ImageModifyDialog implements MuiInputee,
		Runnable {

	MuiDoxInput dox_diff21;
	/**
	 * This initializer runs after the super constructor returns, so it sees the parms passed to
	 * super (the argument or a keeper copy), cast to this type.
	 */
	ImageSequenceOpsParms parms = (ImageSequenceOpsParms)super.parms;

	public ImageSequenceOpsDialog(MuiFrame frame, ImageObj ip,
			ImageVorker iv, ImageSequenceOpsParms parms, int type, String name) {
		super(frame,ip,iv,type,name,parms!=null?parms:ImageSequenceOpsParms.getKeeperCopy());

		// Only type 51 keeps live mode; for every other type live mode is turned off and the live
		// button reference is cleared before layout.
		if (type != 51) {
			this.parms.livemode=0;
			on_live=null;
		}
				
		// build dialog panel
		MoiFrases frases = new MoiFrases(getClass());

		// The default sequence AOI feeds both the description box and run1.
		ipaois = iv.getDefaultAOISeq();
		box_aoi = new AOIDescriptionBox(ipaois, "");

		// operation box
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1,
				true, 0);
		// Value 100 is the only operation, and setMuiDisable tests for it to enable the diff21
		// chooser.
		dox_op.addItem(frases, "Pairwise Difference", 100, true);
		dox_op.fixVarActive();

		// param box
		dox_diff21 = new MuiDoxInput(this, new RefIntVar(this.parms.diff21), -1,
				true, 0);
		// Value 1 makes op pass the pair as (i, i+1); value 2 makes it pass them swapped.
		dox_diff21.addItem(frases,
				"Buffer i = (MaxPixValue + (Buffer (i+1) minus Buffer (i)))/2",
				1, true);
		dox_diff21.addItem(frases,
				"Buffer i = (MaxPixValue + (Buffer (i) minus Buffer (i+1)))/2",
				2, true);
		dox_diff21.fixVar();
		// getMuiInput must come first, because setMuiDisable reads parms.op.
		getMuiInput();
		setMuiDisable();

		MuiBoxN panParms = new MuiBoxN(frases, "Parameters", new BorderLayout());
		panParms.add("Center", dox_diff21);
		
		// layout
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1(frases, "Operations", dox_op));
		swingAdd("Center", new MuiBorderPanel(null, null, panParms, null,
				box_aoi));
		swingAdd("South", new MuiFlowPanel(on_live, btn_std,
				(abort==null)?null:abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
	}

	/**
	 * Pushing parms into the image context and the keeper lets the next dialog opened through
	 * getKeeperCopy start with these choices.
	 */
	public void dispose() {
		imagevorker.setImageContextParms(parms);
		ImageSequenceOpsParms.setKeeper(parms);
		super.dispose();
	}

	void getMuiInput() {
		// override
		parms.diff21 = dox_diff21.getTheVar().get();
		parms.op = dox_op.getTheVar().get();	
		super.getMuiInput();
	}

	void setMuiDisable() {
		// override
		dox_diff21.setActive(parms.op == 100, 0);
		super.setMuiDisable();
	}

	/**
	 * Standard-button actions 1 and 8 are dropped in demo, lite or limited mode; all other actions
	 * pass through with value2 replaced by null.
	 */
	public void muiAction(Object source, Object value1, Object value2) {
		// intercept actions that we disable if demo mode/restricted mode
		if (source.equals(btn_std)) {
			if (value1 instanceof Integer) {
				switch (((Integer)value1).intValue()) {
				case 1:
				case 8:
					if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
						return;
				}
			}
		}
		super.muiAction(source, value1, null);
	}

	protected void run1() {
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
			return;

		Jpximage3 src = null;
		Jpximage i1src = null, i2src = null;
		try {
			// run the operation
			src = ipaois.build3();

			i1src = new Jpximage();
			i2src = new Jpximage();
			
			// The loop runs one step fewer than the frame count, sez - nwz. For example, with nwz
			// 0 and sez 5 it runs i = 0..3 over the pairs (0,1) through (3,4), so the last frame
			// is left as is.
			for (int i = 0; i < src.wind.sez - src.wind.nwz-1; i++) {
			    i1src.pximage_def2from3(src, 0, 2, i, 0);
			    i2src.pximage_def2from3(src, 0, 2, i+1, 0);
			    
			    // Progress is passed as the step number and the negated pair count.
			    if (abort!=null)
					abort.abortfunc(i+1, -(src.wind.sez - src.wind.nwz-1));
			    // Frame i is written only after both of its inputs are read, and frame i+1 is not
			    // written until the next step. So if writes reach the sequence, every step still
			    // reads the unchanged later frame.
			    op(abort, i1src, i2src, i1src, parms);
			}
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			return;
		} finally {
			if (src != null)
				src.destruct();
			if (i1src != null)
				i1src.destruct();
			if (i2src != null)
				i2src.destruct();
		}
	}

	
	// -----------------------------------------------------------------------
	// Pairwise difference of buff1 and buff2 into dst
	// dst may be the same buffer as buff1
	// -----------------------------------------------------------------------
	private void op(Jpxabort jabort, Jpximage buff1, Jpximage buff2, Jpximage dst,
			ImageSequenceOpsParms parms) throws JpxerrnoException{
		// If any of the three images is zero in width or height, the message is posted and nothing
		// is computed.
		if (buff1.wind.xdim() == 0
				|| buff1.wind.ydim() == 0
				|| buff2.wind.xdim() == 0
				|| buff2.wind.ydim() == 0
				|| dst.wind.xdim() == 0
				|| dst.wind.ydim() == 0) {
			ErrLog.postError(this, mesgAOISmall);
			return;
		}

	    if (parms.diff21 == 1){
		Jpxipl.pxip8_pairsub(jabort, buff1, buff2, dst, 4);
	    }
	    else{
		Jpxipl.pxip8_pairsub(jabort, buff2, buff1, dst, 4);
	    }
	}

}
