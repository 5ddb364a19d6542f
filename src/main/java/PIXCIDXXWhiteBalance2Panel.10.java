import java.util.Observer;

//======================================================================================
//
class PIXCIDXXWhiteBalance2Panel
    extends	MuiPanel
    implements	MuiInputee, ImageVatcher, Observer, Runnable
{
	// -----------------------------------------------------------------------
	// Protected Members
	protected Kpxlib	pxlib;
	protected VideoImageObj		imageobj;
	protected ImageVorkerVideo	imagevorker;
	protected MuiNumInput[]		ni_wbblackabsvalue;
	protected MuiNumInput[]		ni_liblackabsvalue;
	protected MuiListInput		lst_wbmode;

	protected volatile boolean	autothrdflag;
	protected boolean			simplestyle;

	// White balance parameters
	protected PIXCIDXXWhiteBalanceParms		parms;
	
//======================================================================================
//
// THREAD IMPLEMENTATION
	
	//--------------------------------------------------------------------------------------
	// THREAD 
	//--------------------------------------------------------------------------------------

	@Override
	public void run()
	{
		long				updatedtime = 0;
		int					updatedVcnt = 0;
		
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);	
		
		// Loops until autothrdflag becomes true. The field is volatile, so a set from another
		// thread is seen here. Interrupts are swallowed, so only this flag ends the thread.
		while (!autothrdflag)
			{
			try { Thread.sleep(50); } catch (InterruptedException ie) {}
			
			// This thread does only work every updateperiod. 
			long updatetime = WinPeer.sysTimeMillis();
			
			int updatevcnt = pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(), 16384);
			
			// Both the elapsed time and the field count must have advanced. The baselines move
			// only past this check, so skipped polls do not reset the wait.
			if (updatetime-updatedtime < parms.updateperiod ||
				updatevcnt-updatedVcnt < parms.updatefields)
				continue;
			
			// The baselines are updated before measuring, so a pass that later hits continue or an
			// error still waits a full period before retrying.
			updatedtime = updatetime;
			updatedVcnt = updatevcnt;
			
			Object				access = null;
			Jpximage 			pximage_gray = null;
			Jpximage 			pximage_mask = null;
			Jpximage 			pximage_graycolor = null;
			
			try {
				access = imageobj.startAccess();
								
				Jpximagedata imagedata = imageobj.getImageData();
				
				// Retrieve the current video state, keep a copy of it,
				// and clear the white balance adjustments of the working
				// state so the measurement is based on unadjusted values.
				Kpxvidstate state_temp = new Kpxvidstate();
			
				pxlib.getState(0, (31232+imageobj.getDefineState()), state_temp);
				
				// This clone is taken before any edits, so state_restore keeps the live white
				// balance values for mapDisplayToWB and the hysteresis comparison.
				Kpxvidstate	state_restore = (Kpxvidstate)state_temp.clone();
				
				// Turn off color conversion if it follows white balance.
				if (state_temp.vidimage.cs.order > state_temp.vidimage.wb.order)
					state_temp.vidimage.cs.mode = 0;
				
				for (int color = 0; 
					 color < 3; 
					 color++)
					{ 
					state_temp.vidimage.wb.brightreference[0][color] =
					state_temp.vidimage.wb.brightreference[1][color] = 0;
					state_temp.vidimage.wb.brighttarget[0][color] =
					state_temp.vidimage.wb.brighttarget[1][color] = 0;
					state_temp.vidimage.wb.gamma[0][color] = 
					state_temp.vidimage.wb.gamma[1][color] = 1000;
					}
				
				// Define the modified state into a separate state id
				pxlib.defineState(0, (31232+imageobj.getDefineState()+16), state_temp);
									
				pximage_gray = new Jpximage(14);
				pximage_mask = new Jpximage();
				pximage_graycolor = new Jpximage();
				
				// Access the current buffer with the modified state
				pxlib.initPximage(imageobj.getUnitBit(), pximage_gray,
										67,
										0, (31232+imageobj.getDefineState()+16),
										imagevorker.getCurrentBuffer()+1, 0);
				
				
				// A continue inside this try still runs the finally block, so the images are
				// destroyed and access is ended on every early exit.
				if (pximage_gray.d.pixies < 3)
					continue;
				
				// Get the automatic mask window
				synchronized (this) {
					// Locked because imageResolutionUpdated rescales calibauto under the same
					// monitor.
					Jpxywindow w_mask = parms.calibauto.getWindowWithin(pximage_gray.imdim);
					pximage_gray.wind.nwx = w_mask.nwx;
					pximage_gray.wind.nwy = w_mask.nwy;
					pximage_gray.wind.sex = w_mask.sex;
					pximage_gray.wind.sey = w_mask.sey;
					}
				pximage_gray.xwind(pximage_gray.wind, 115);
					

				if (pximage_gray.wind.xdim() < 2 || pximage_gray.wind.ydim() < 2)
					continue;
				
				// Measure slices of the image to get total bits for
				// each color channel
				double[] totalbits = { 0,0,0 };
				long[] totalcount = {0,0,0};
				
				// Integer division, so aoisample must be 1..100. Zero throws, and above 100 gives
				// a step of 0 in the slice loop below. Example: aoisample 25 gives nslices 4, so a
				// 2-line slice is taken every 8 lines.
				int nslices = 100/parms.aoisample;
				
				
				for(int i_color = 0;
						i_color < 3;
						 i_color++)
					{
					// Sample 2-line high slices of this color channel,
					// from the top, stepping by 2*(100/aoisample) lines.
					for(int i = 0;
							i < pximage_gray.wind.ydim();
							i += nslices*2)
						{
						// The min keeps the plane bit within the pixies the image has.
						pximage_mask.pximage_colorslice(pximage_gray,
								0,
								1<<Math.min(i_color, pximage_gray.d.pixies-1),
								0);
						// Assemble the test window as a 2-line high slice
						// of the pximage_mask window.
						pximage_mask.wind.nwy = i;
						// Clipped to the image height, so the last slice may be a single line.
						pximage_mask.wind.sey = Math.min( pximage_mask.imdim.ydim(), 
											pximage_mask.wind.nwy+2 );	
						pximage_mask.xwind(pximage_mask.wind, 115);

						
						double[] masscenter = {0};
						
						Jpxipl.pxip8_masscenter(null, pximage_mask, 
												masscenter, new double[] {0}, new double[] {0});
						
						// Accumulate the mass and the pixel count of this slice.
						totalbits[i_color] += (masscenter[0]);
						totalcount[i_color] += (long)(pximage_mask.wind.xdim()*pximage_mask.wind.ydim());
						}
					}
				
				// Average each channel; skip the update if any channel
				// is nearly saturated or nearly black.
				boolean b_inrange = true;
				for (int color = 0; 
					color < 3; 
					color++)
					{
					totalbits[color] /= (double)totalcount[color];
					
					// Rejects channel averages within 10% of either end of the mask. If the mask
					// is 255, averages at or above 229.5 or at or below 25.5 skip the update.
					if (totalbits[color] >= IntX.mask(imagedata.i_bitsused)*0.9)
						{
						b_inrange = false;
						break;
						}
					if (totalbits[color] <= IntX.mask(imagedata.i_bitsused)*0.1)
						{
						b_inrange = false;
						break;
						}
					}
				if (!b_inrange)
					continue;
				
				int bitsmin = IntX.round(Math.min(totalbits[0], 
											 Math.min(totalbits[1], totalbits[2])));
				int bitsmax = IntX.round(Math.max(totalbits[0], 
											 Math.max(totalbits[1], totalbits[2])));
				int bitsavg = IntX.round((totalbits[0] + totalbits[1] + totalbits[2])/3.0);
				int[] rgb_target = new int[3];

				// Calibrate as set in popup menu
				switch(parms.brighttargetmode)
					{
					case 48:
						{
						int bitsmask = IntX.mask(imagedata.i_bitsused);
						rgb_target[2] = bitsmask;
						rgb_target[1] = bitsmask;
						rgb_target[0] = bitsmask;
						break;
						}
						
					case 60:
						rgb_target[2] = bitsmin;
						rgb_target[1] = bitsmin;
						rgb_target[0] = bitsmin;
						break;
						
					case 62:
						rgb_target[2] = bitsmax;
						rgb_target[1] = bitsmax;
						rgb_target[0] = bitsmax;
						break;
						
					case 97:
						rgb_target[2] = bitsavg;
						rgb_target[1] = bitsavg;
						rgb_target[0] = bitsavg;
						break;
						
					// These are the BT.601 luma weights, so index 0 is weighted as red and index 2
					// as blue.
					case 103:
						{
						int bitsvalue =
							IntX.round( totalbits[0] * 0.299 +
										 totalbits[1] * 0.587 +
										 totalbits[2] * 0.114);
						rgb_target[2] = bitsvalue;
						rgb_target[1] = bitsvalue;
						rgb_target[0] = bitsvalue;
						break;
						}
						
					// Any other mode leaves all three targets at 0 before mapping.
					default:
						break;
					}
				
				// Map the display targets to white balance targets of the current state
				mapDisplayToWB(state_restore.vidimage, rgb_target,
						  		IntX.mask(imagedata.i_bitsused),
						  		false);
				
				for (int color = 0; 
					 color < 3; 
					 color++)
					{
					// Rows 0 and 1 always get identical reference and target values.
					state_temp.vidimage.wb.brightreference[0][color] =
					state_temp.vidimage.wb.brightreference[1][color] = 
					IntX.round(totalbits[color]);
				
					state_temp.vidimage.wb.brighttarget[0][color] =
					state_temp.vidimage.wb.brighttarget[1][color] =
									rgb_target[color];
					}
				
				// Compare the new and the current target/reference ratios
				double[] newbrightvalue = {0,0,0};
				double[] oldbrightvalue = {0,0,0};
				
				for (int color = 0; 
					 color < 3; 
					 color++)
					{
					// A zero reference leaves the ratio at 0 instead of dividing by zero.
					if (state_temp.vidimage.wb.brightreference[0][color] != 0)
						 newbrightvalue[color] = 
							(double)state_temp.vidimage.wb.brighttarget[0][color] /
							 state_temp.vidimage.wb.brightreference[0][color];
					if (state_restore.vidimage.wb.brightreference[0][color] != 0)
						 oldbrightvalue[color] = 
							(double)state_restore.vidimage.wb.brighttarget[0][color] /
							 state_restore.vidimage.wb.brightreference[0][color];
					}
				
				// Only update when a change reaches the hysteresis (in 1/1000ths)
				if (Math.abs(newbrightvalue[0]-oldbrightvalue[0]) >= 
								oldbrightvalue[0] * (parms.hysteresis/1000.0)
					||  Math.abs(newbrightvalue[1]-oldbrightvalue[1]) >= 
									oldbrightvalue[1] * (parms.hysteresis/1000.0)
					||  Math.abs(newbrightvalue[2]-oldbrightvalue[2]) >= 
									oldbrightvalue[2] * (parms.hysteresis/1000.0))
					{
					// Enable white balance and set the new values
					synchronized (this) {
						enableWB(parms.theWbc.vidimage);
						for (int color = 0; 
							 color < 3; 
							 color++)
							{
							parms.theWbc.vidimage.wb.brightreference[0][color] = state_temp.vidimage.wb.brightreference[0][color];
							parms.theWbc.vidimage.wb.brightreference[1][color] = state_temp.vidimage.wb.brightreference[1][color];
							parms.theWbc.vidimage.wb.brighttarget[0][color] = state_temp.vidimage.wb.brighttarget[0][color];
							parms.theWbc.vidimage.wb.brighttarget[1][color] = state_temp.vidimage.wb.brighttarget[1][color];
							}
						}
					
					// Download and set in xclib programmable 
					setXCLIB(parms.theWbc);		
					
					// Force update in display, after real settings get set
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 
														 	0, imageobj.getImdim3().sez-1));
					setMuiInput2();
					}
			} catch (JpxerrnoException je)
					{
					ErrLog.post(this, je);
					} 
			finally
				{
				if (pximage_gray != null)
					pximage_gray.destruct();
				if (pximage_mask != null)
					pximage_mask.destruct();
				if (pximage_graycolor != null)
					pximage_graycolor.destruct();
				
				// Runs even when startAccess threw, in which case access is still null.
				imageobj.endAccess(access);
				
				// Runs after every pass that got past the period check, including skipped
				// measurements.
				if (simplestyle)
					updateAsMatchingMode(true);
				}
			}
		}
	
	//--------------------------------------------------------------------------------------
	// DIALOG STATE FLOW
	//--------------------------------------------------------------------------------------
	
	private void imageResolutionUpdated(Jpxyzwindow n_imdim,
			Jpximagedata n_imagedata)
		{
		// If the spatial dimensions of this image have changed,
		// we may have to multiply the rects by this value
		if (imageobj != null)
			{
			if (parms.calibimdim.nwx != n_imdim.nwx
				|| parms.calibimdim.nwy != n_imdim.nwy
				|| parms.calibimdim.sex != n_imdim.sex
				|| parms.calibimdim.sey != n_imdim.sey)
				{
				synchronized(this) {
					// Example: calibimdim 640 wide and the new image 1280 wide give xmul 2.0,
					// doubling the x origins and widths.
					double xmul = (double)n_imdim.xdim()/parms.calibimdim.xdim();
					double ymul = (double)n_imdim.ydim()/parms.calibimdim.ydim();
					
					parms.calibwind.origin.xd *= xmul;
					parms.calibwind.origin.yd *= ymul;
					parms.calibwind.width *= xmul;
					parms.calibwind.height *= ymul;
					
					parms.calibgrid24.origin.xd *= xmul;
					parms.calibgrid24.origin.yd *= ymul;
					parms.calibgrid24.xcenters *= xmul;
					parms.calibgrid24.ycenters *= ymul;
					
					parms.calibgrid24l.origin.xd *= xmul;
					parms.calibgrid24l.origin.yd *= ymul;
					parms.calibgrid24l.xcenters *= xmul;
					parms.calibgrid24l.ycenters *= ymul;
					
					parms.calibgrid240.origin.xd *= xmul;
					parms.calibgrid240.origin.yd *= ymul;
					parms.calibgrid240.xcenters *= xmul;
					parms.calibgrid240.ycenters *= ymul;
					
					parms.calibauto.origin.xd *= xmul;
					parms.calibauto.origin.yd *= ymul;
					parms.calibauto.width *= xmul;
					parms.calibauto.height *= ymul;
					
					// Saving the new dimensions makes the next change scale relative to this one,
					// so factors compound.
					parms.calibimdim = new Jpxywindow(
						n_imdim.nwx, n_imdim.nwy, n_imdim.sex, n_imdim.sey); 
					}
				}
			
			int bitsmask = IntX.mask(n_imagedata.i_bitsused);
			
			// Each black level input is limited to 0..mask-1.
			if (ni_wbblackabsvalue[0] != null)
				ni_wbblackabsvalue[0].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_wbblackabsvalue[1] != null)
				ni_wbblackabsvalue[1].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_wbblackabsvalue[2] != null)
				ni_wbblackabsvalue[2].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			
			if (ni_liblackabsvalue[0] != null)
				ni_liblackabsvalue[0].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_liblackabsvalue[1] != null)
				ni_liblackabsvalue[1].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			if (ni_liblackabsvalue[2] != null)
				ni_liblackabsvalue[2].setConstraints(
					new MoiConstraintLong(0, bitsmask-1));
			}
		}
	@Override
	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent imageobjevent, int threadno)
		{
		// Disposal flags are checked first, so a closing image is never resized.
		if ((imageobjevent.flags & (0x100 | 0x800)) != 0)
			{
			// The image object is going away
			dispose();
			return;
			}	
		
		if ((imageobjevent.flags & 0x40) != 0)
			imageResolutionUpdated(imageobj.getImdim3(), imageobj.getImageData());
		}
	
	@Override
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker imagevorker, ImageObjEvent imageobjevent, int threadno)
		{
		}
	
	public void		cameraStateChanged(CameraState ncamstate)
		{
		synchronized(this) {
			// The camera state is copied only while wbmode is below 10000.
			if (parms.wbmode < 10000)
				parms.theWbc.camstate = (CameraState)ncamstate.clone();
			}
		}
	
	public PIXCIDXXWhiteBalanceParms getTheParms()
		{
		return parms;
		}
	
	public PIXCIDXXWhiteBalanceParms getParmsCopy()
		{
		// Callers get a clone; getTheParms returns the live object.
		return (PIXCIDXXWhiteBalanceParms)parms.clone();
		}
	
	public void setParms(PIXCIDXXWhiteBalanceParms xparms)
		{	
		synchronized(this) {
			// Always keep the live parms up to date.
			// A reference to them can be gotten anytime with
			// getTheParms()
			parms = xparms;		
			
			// Demo and lite modes support one WB mode only, so
			// force the list to length one. A wbmode less than
			// 10000 keeps only the current WBC.
			if ((XxapIpr.isDemoMode(false) 
									|| XxapIpr.isLiteMode(false))
									&& parms.wbclist.size() > 1)
				if (parms.wbmode < 10000)
					{
					parms.wbclist.removeAllElements();
					// Always leave the current WBC in the mode list.
					parms.wbclist.addElement(parms.theWbc); 
					// Any nonzero mode collapses to 1, and 0 stays 0.
					if (parms.wbmode != 0)
						parms.wbmode = 1;
					}
				else
					while (parms.wbclist.size() > 1)
						parms.wbclist.removeElementAt(1);
			
			buildModeList();			
			setMuiInput();
			setMuiDisable();
			}	
		
		// Update the draw window to match this new info
		muiAction1(lst_wbmode, null);
		
		// Register the parms with the keeper
		PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		}
	
	class ColorBalance	extends	MuiDialog
		implements	MuiInputee, Runnable
		{
		PIXCIDXXWhiteBalance2Panel	s;
		MuiDoxInput		dox_op;
		MuiDoxInput		dox_live;
		MuiListInput	lst_chart;
		MuiNumInput		ni_maxcoefficient;
		GraphicObjPanel	pan_wind = null;
		GraphicObjPanel	pan_grid = null;		
		MuiPanel pan_center;
		MuiBox1	box_graphic;
		PixelValueHSBCanvas	pan_hsbcanvas;
		
		MuiStdBtn	btn_std;
		
		Jpxabort		abort = null;
		boolean			disposeAfterRun = false;
		
		int lastcalibop = 0;
		int lastcalibchart = 0;
		MuiButton	btn_help;
		MuiListInput	lst_whitetarget;
		};
	}
