/*
 * Implements a trigger that fires when a live image differs enough from the image seen on the
 * previous poll, and shows its waiting status in a text field. arm clears the result and records a
 * live-status count. Once that count has changed, each fired call grabs the latest field, reduces
 * it to a coarse grid of grey bytes and compares the grid with the one kept from the previous
 * call. Once any cell differs by the grey threshold, hit stays true until arm or disarm.
 */
import java.awt.BorderLayout;

class TriggerImageDelta extends MuiPanel implements   Trigger ,  MuiInputee {
	protected boolean         hit = false;
	/**
	 * Both are percentages: deltaarea sets the grid cell size relative to the image, and deltagrey
	 * sets the needed grey change relative to IntX.mask of the bits used.
	 */
	protected double deltaarea;
	protected double deltagrey;
	protected MuiTextInput    txt_status;
	protected String          mesgWaiting;

	protected VideoImageObj   io;
	/**
	 * Grid from the previous fired call, reset to null by arm and disarm, so the first poll after
	 * them only records a baseline and cannot fire.
	 */
	protected byte[]          lastdope;
	protected Kpxlib          pxlib;
	protected int             laststatcount;

	public TriggerImageDelta(int prefwidth, boolean continuous) {
		this(prefwidth, continuous, "");
	};
	public TriggerImageDelta(int prefwidth, boolean continuous,String generalName) {
		MoiFrases w = new MoiFrases(getClass());
		txt_status = new MuiTextInput(this,w,"Status",generalName + "Image Delta Status", new RefStringVar(""),
					prefwidth == 0 ? MuiStyle.strWidth : prefwidth,
					false,
					0xb | (continuous ? 32 : 0)
		);
		mesgWaiting = w.xyz("Awaiting image change");
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER,txt_status);
	}
	public void setImageDeltaParm(Kpxlib pxlib,VideoImageObj io,double deltaarea,double deltagrey) {
		this.pxlib        = pxlib;
		this.io           = io;
		this.deltaarea    = deltaarea;
		this.deltagrey    = deltagrey;
	}
	/**
	 * Changes only the thresholds and keeps pxlib and io from the four-argument form.
	 */
	public void setImageDeltaParm(double deltaarea,double deltagrey) {
		this.deltaarea    = deltaarea;
		this.deltagrey    = deltagrey;
	}

	public void arm() {
		hit = false;
		lastdope = null;
		// Without pxlib, laststatcount keeps its old value; errors are ignored.
		try {if (pxlib != null) laststatcount = pxlib.getLiveStatus( io.getUnitBit(), 0,23); } catch(JpxerrnoException ee) {};
	}
	// Disarm trigger
	public void disarm() {
		hit = false;
		txt_status.setVar(new RefStringVar(""));
		lastdope = null;
	}
	// See if the trigger has been fired
	public boolean fired() {
		// Compute Delta
		Jpximage srcimage1 = null;
		Jpximage dstimage  = null;
		Jpximage srcimage2 = null;
		JpixelMem mnew     = null;
		try {
			// Skips all image work while the count still equals the value recorded in arm, and
			// returns the current hit.
			if (laststatcount == pxlib.getLiveStatus( io.getUnitBit(), 0,23)) return hit;
			int waitingfield   = pxlib.getLiveStatus( io.getUnitBit(), 0,18) - 1;
			ImageMapBf map     = io.getMapBf();
			if (map != null) waitingfield = map.mapPhysicalToLogical(waitingfield);

			srcimage1          = io.getFilteredPximage(1,1,waitingfield);

			// Convert to pixie 1
			Jpximagedata bmpdata = (Jpximagedata)srcimage1.d.clone();
			bmpdata.pixietype = 1;
			bmpdata.i_bitsused = Math.min(8,bmpdata.i_bitsused);
			srcimage2 = new Jpximage();
			srcimage2.pximage_converter( srcimage1, bmpdata,0,0,bmpdata.i_bitsused);
			// Cell size in pixels, at least 1. Example: a width of 640 and deltaarea 5 give 32,
			// and edx = (640+31)/32 = 20 cells.
			int skipx1 =  Math.max(1,IntX.round(srcimage1.imdim.sex * deltaarea / 100.0));
			int skipy1 =  Math.max(1,IntX.round(srcimage1.imdim.sey * deltaarea / 100.0));
			int edx    = (srcimage1.imdim.sex + skipx1 - 1) / skipx1;
			int edy    = (srcimage1.imdim.sey + skipy1 - 1) / skipy1;
			// Reduce it.
			mnew     = new JpixelMem(bmpdata.pixietype,edx * edy * 1);
			dstimage = new Jpximage();
			dstimage.pximage_memory3( mnew.getAdrs(),
							mnew.getSize(),
							new Jpxy(edx,edy),
							0,bmpdata.pixietype,bmpdata.i_bitsused,
							1,
							0,0,0F,0F,
							0
							);
			Jpxipl.pxip8_spatialquantize( null,srcimage2, dstimage, skipx1,skipy1,1);

			byte[] dopevector = new byte[edx * edy];
			dstimage.ioset(64,513,1);
			dstimage.ioread_byte(0,dopevector,dopevector.length,0,0);
			byte[] ldv = lastdope;
			if (dopevector != null && ldv != null && dopevector.length == ldv.length) {
				// With deltagrey 0 the threshold is 0, so the first comparison sets hit.
				int thresh = IntX.round(IntX.mask(bmpdata.i_bitsused) * deltagrey / 100.0);
				for(int i=0;i < dopevector.length;i++) {
					int val1 = dopevector[i] & 0xff;
					int val2 = ldv[i] & 0xff;
					if (Math.abs(val1 - val2) >= thresh) {
						hit = true;
						break;
					}
				}
			}
			// Shows empty text once fired and the waiting message otherwise.
			txt_status.setVar(new RefStringVar(hit ? "" : mesgWaiting));
			lastdope = dopevector;
		} catch(JpxerrnoException ee) {
			ErrLog.post(null,ee);
		} finally {
			// Released on every path, including after an exception.
			if (srcimage1 != null) srcimage1.destruct();
			if (srcimage2 != null) srcimage2.destruct();
			if (dstimage != null) dstimage.destruct();
			if (mnew != null) mnew.free();
		};
		return hit;
	}
	public void destruct(){}
	public void muiAction(Object caller, Object state, Object param) {
	}
}
