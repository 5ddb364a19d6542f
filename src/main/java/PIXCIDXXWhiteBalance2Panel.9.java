import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements
	MuiInputee, ImageVatcher, Observer, Runnable
{
public static Frase mesgBlackAOISmall;
public static Frase mesgWhiteAOISmall;
public static Frase mesgWhiteRGB;
public static Frase mesgWhiteSaturated;
public static Frase mesgWhiteAlmostSaturated;
public static Frase mesgWhiteAlmostBlack;
public static Frase mesgBlackBright;

protected CameraControlPanel camctrl;
protected Kpxlib pxlib;
protected VideoImageObj imageobj;
protected ImageVorkerVideo imagevorker;
protected volatile Thread autothrd;
protected volatile boolean autothrdflag;
protected Thread thrd_colorbalance;
protected boolean useLIDark;
protected boolean simplestyle;
protected PIXCIDXXWhiteBalanceParms parms;

class QuickBalance
	implements Runnable
{
	PIXCIDXXWhiteBalance2Panel owner;
	int op;
	String label;
public QuickBalance(PIXCIDXXWhiteBalance2Panel owner0, int op0, String label0) {
	owner= owner0;
	op= op0;
	label= label0;

	// At most one balance thread at a time; a second request while one runs is dropped.
	synchronized (owner) {
		if (thrd_colorbalance != null)
			return;
		thrd_colorbalance= new Thread(MuiSystem.theProcessThreadGroup(), this);
		thrd_colorbalance.start();
		}
	}
@Override
public void run() {
	Jpxabort progress= null;
	GraphicWindowPanel probe= null;
	try {
		progress= new JpxabortPopup(MuiWindowX.parentMuiWindowOf(owner), 500);
		if (progress != null)
			progress.startProcessing(label);
		setMuiDisable();
		Kpxvidstate orig= new Kpxvidstate();
		pxlib.getState(0, 31232+imageobj.getDefineState(),
			orig);
		if (!snap(progress, imagevorker, true, orig))
			return;
		// Shows the calibration window over the image while balancing; disposed in finally.
		probe= new GraphicWindowPanel(new GraphicWindow(parms.calibwind.getWindowWithin(imageobj.getImdim())),
			null, imageobj, imagevorker, null, 0L, "", "");
		probe.setVisibleInteract(true, false);

		if (op == 'w') {
			enableWB(owner.parms.theWbc.vidimage);
			whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
			}
		if (op == 'W') {
			clearWBBright(owner.parms.theWbc.vidimage, true, false);
			cameraWhiteCalibrate(imageobj, null, parms.calibwind.getWindowWithin(imageobj.getImdim()),
				camctrl, owner.parms.brighttargetmode);
			parms.theWbc.camstate= camctrl.getCameraState();
			// The camera calibration changed the camera, so a fresh frame is snapped before the
			// software white balance is measured.
			if (parms.theWbc.vidimage.cs.order
					> parms.theWbc.vidimage.wb.order) {
				if (!snap(progress, imagevorker, true, orig))
					return;
				enableWB(owner.parms.theWbc.vidimage);
				whiteBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
				}
			}
		if (op == 'b') {
			if (useLIDark)
				enableNO(owner.parms.theWbc.vidimage);
			else
				enableWB(owner.parms.theWbc.vidimage);
			blackBalance(parms.theWbc.vidimage, parms.calibwind.getWindowWithin(imageobj.getImdim()));
			}
	} catch (JpxerrnoException e) {
		ErrLog.post(owner, e);
	} finally {
		// Cleared on every exit, including a failed snap, so the next QuickBalance can start.
		thrd_colorbalance= null;
		// Applies the stored parameters even after an error or early return.
		setXCLIB(parms.theWbc);
		// Redraws all buffers, 0 to sez-1, with the new correction.
		imageobj.notifyImageObjUpdate(new ImageObjEvent(2, 0,
			imageobj.getImdim3().sez-1));
		setMuiInput();
		setMuiDisable();
		if (progress != null)
			progress.endProcessing();
		if (probe != null)
			probe.dispose();
		}
	}
}

protected void blackBalance(Kpxvidimage vidimage0, Jpxywindow calibwind)
{
Jpximage tmp0, tmp1, tmp2;
tmp0= tmp1= tmp2= null;
Object atthandle= null;
try {
	atthandle= imageobj.startAccess();
	Jpximagedata imgdata= imageobj.getImageData();
	Kpxvidstate masterstate= new Kpxvidstate();
	pxlib.getState(0, 31232+imageobj.getDefineState(), masterstate);
	// The measurement state disables the stage being calibrated, and color space too when it runs
	// after white balance, so the means show that stage's input.
	if (useLIDark) {
		masterstate.vidimage.cs.mode= 0;
		masterstate.vidimage.wb.mode= 0;
		masterstate.vidimage.no.mode= 0;
		}
	else if (masterstate.vidimage.cs.order
			> masterstate.vidimage.wb.order) {
		masterstate.vidimage.cs.mode= 0;
		masterstate.vidimage.wb.mode= 0;
		}
	else
		masterstate.vidimage.wb.mode= 0;
	tmp0= new Jpximage(14);
	// The edited copy goes into a separate state slot (+32), so the live state stays as read.
	pxlib.defineState(0, 31232+imageobj.getDefineState()+32,
		masterstate);
	pxlib.initPximage(imageobj.getUnitBit(), tmp0, 67, 0,
		31232+imageobj.getDefineState()+32,
		imagevorker.getCurrentBuffer()+1, 0);
	tmp0.wind.nwx= calibwind.nwx;
	tmp0.wind.nwy= calibwind.nwy;
	tmp0.wind.sex= calibwind.sex;
	tmp0.wind.sey= calibwind.sey;
	tmp0.xwind(tmp0.wind, 's');
	// Each dimension needs at least 2 so both row parities have pixels.
	if (tmp0.wind.xdim() < 2 || tmp0.wind.ydim() < 2) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgBlackAOISmall);
		return;
		}
	if ((tmp0.d.pixelhint != 67 || tmp0.d.pixies != 3)
		&& (tmp0.d.pixelhint != 36 || tmp0.d.pixies != 4)) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteRGB);
		return;
		}
	tmp1= new Jpximage();
	tmp2= new Jpximage();
	// INFO
	//	calculate centroid of black for each channel, line parity, and calibration area
	int white[][]= new int[2][3];
	for (int line= 0; line < 2; line++) {
		// XORing with the window's top row parity makes line 0/1 refer to absolute image row
		// parity, not to rows counted from the window's top.
		tmp1.pximage_yodd(tmp0, 0, line ^ (tmp0.wind.nwy & 1));
		for (int channel= 0; channel < 3; channel++) {
			double sum1[]= new double[1];
			double sum2[]= new double[1];
			double sum3[]= new double[1];
			// The bitmask 1<<channel selects one color component.
			tmp2.pximage_colorslice(tmp1, 0, 1<<channel, 0);
			Jpxipl.pxip8_masscenter(null, tmp2, sum1, sum2, sum3);
			int samples= tmp2.wind.xdim()*tmp2.wind.ydim();
			// An empty slice leaves that mean at 0.
			if (samples != 0)
				white[line][channel]= IntX.round(sum1[0]/samples);
			}
		}
	int white0max= IntX.mask(imgdata.i_bitsused);
	int whitemin= Math.min(Math.min(white[0][0], Math.min(white[0][1], white[0][2]))
		, Math.min(white[1][0], Math.min(white[1][1], white[1][2])));
	int whitemax= Math.max(Math.max(white[0][0], Math.max(white[0][1], white[0][2]))
		, Math.max(white[1][0], Math.max(white[1][1], white[1][2])));
	int whiteavg= IntX.round(( white[0][0] + white[0][1] + white[0][2]
		+ white[1][0] + white[1][1] + white[1][2] ) / 6.0);
	// Warns when even the darkest channel mean is at least a quarter of full scale.
	if (whitemin >= 0.25*white0max)
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, mesgBlackBright);

	synchronized (this) {
		if (!useLIDark) {
			clearWBDark(vidimage0, false, true);
			// Modes <, > and a set only [0][0]; the next switch copies it to all six entries,
			// while '0' sets each entry from its own mean. Example: whitemin 64 with white0max
			// 1023 gives -410000.
			switch (parms.blacktargetmode) {
			case '<':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whitemin/white0max );
				break;
			case '>':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whitemax/white0max );
				break;
			case 'a':
				vidimage0.wb.darkreference[0][0]= -IntX.round( 6.5536E06*whiteavg/white0max );
				break;
			}
			switch (parms.blacktargetmode) {
			case '0':	// for all [0,1][RGB]
				for (int line= 0; line < 2; line++)
					for (int channel= 0; channel < 3; channel++)
						vidimage0.wb.darkreference[line][channel]= -IntX.round( 6.5536E06*white[line][channel]/white0max );
				break;
			default:		// for all [0,1][RGB]
				vidimage0.wb.darkreference[1][2]= vidimage0.wb.darkreference[0][2]=
					(vidimage0.wb.darkreference[1][1]= vidimage0.wb.darkreference[0][1]=
					(vidimage0.wb.darkreference[1][0]= vidimage0.wb.darkreference[0][0]));
				break;
				}
			}
		else {
			clearNODark(vidimage0);
			for (int line= 0; line < 2; line++) {
				for (int channel= 0; channel < 3; channel++) {
					switch (parms.blacktargetmode) {
					case '0':
						vidimage0.no.black[line][channel]= white[line][channel];
						break;
					case '<':
						// Offsets relative to the chosen reference, clamped so none is negative.
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whitemin);
						break;
					case '>':
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whitemax);
						break;
					case 'a':
						vidimage0.no.black[line][channel]= Math.max(0, white[line][channel] - whiteavg);
						break;
						}
					}
				}
			}
		}
	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
		if (tmp0 != null)
			tmp0.destruct();
		if (tmp1 != null)
			tmp1.destruct();
		if (tmp2 != null)
			tmp2.destruct();
		imageobj.endAccess(atthandle);
		if (simplestyle)
			updateAsMatchingMode(true);
		}
	}

private void whiteBalance(Kpxvidimage vidimage0, Jpxywindow calibwind)
{
Jpximage tmp0, tmp1, tmp2;
tmp0= tmp1= tmp2= null;
Object atthandle= null;
try {
	atthandle= imageobj.startAccess();
	Jpximagedata imgdata= imageobj.getImageData();
	Kpxvidstate masterstate= new Kpxvidstate();
	pxlib.getState(0, 31232+imageobj.getDefineState(), masterstate);
	if (masterstate.vidimage.cs.order
			> masterstate.vidimage.wb.order) {
		masterstate.vidimage.cs.mode= 0;
		}
	clearWBBright(masterstate.vidimage, true, true);
	clearWBGamma(masterstate.vidimage);
	tmp0= new Jpximage(14);
	pxlib.defineState(0, 31232+imageobj.getDefineState()+32,
		masterstate);
	pxlib.initPximage(imageobj.getUnitBit(), tmp0, 67, 0,
		31232+imageobj.getDefineState()+32,
		imagevorker.getCurrentBuffer()+1, 0);
	tmp0.wind.nwx= calibwind.nwx;
	tmp0.wind.nwy= calibwind.nwy;
	tmp0.wind.sex= calibwind.sex;
	tmp0.wind.sey= calibwind.sey;
	tmp0.xwind(tmp0.wind, 's');
	if (tmp0.wind.xdim() < 2 || tmp0.wind.ydim() < 2) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteAOISmall);
		return;
		}
	if ((tmp0.d.pixelhint != 67 || tmp0.d.pixies != 3)
		&& (tmp0.d.pixelhint != 36 || tmp0.d.pixies != 4)) {
		ErrLog.postErrorECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteRGB);
		return;
		}
	tmp1= new Jpximage();
	tmp2= new Jpximage();
	// INFO
	//	calculate centroid of white for each channel, line parity, and calibration area
	int white[][]= new int[2][3];
	for (int line= 0; line < 2; line++) {
		tmp1.pximage_yodd(tmp0, 0, line ^ (tmp0.wind.nwy & 1));
		for (int channel= 0; channel < 3; channel++) {
			double sum1[]= new double[1];
			double sum2[]= new double[1];
			double sum3[]= new double[1];
			tmp2.pximage_colorslice(tmp1, 0, 1<<channel, 0);
			Jpxipl.pxip8_masscenter(null, tmp2, sum1, sum2, sum3);
			int samples= tmp2.wind.xdim()*tmp2.wind.ydim();
			if (samples != 0)
				white[line][channel]= IntX.round(sum1[0]/samples);
			}
		}
	int whitemin= Math.min(Math.min(white[0][0], Math.min(white[0][1], white[0][2]))
		, Math.min(white[1][0], Math.min(white[1][1], white[1][2])));
	int whitemax= Math.max(Math.max(white[0][0], Math.max(white[0][1], white[0][2]))
		, Math.max(white[1][0], Math.max(white[1][1], white[1][2])));
	int whiteavg= IntX.round(( white[0][0] + white[0][1] + white[0][2]
		+ white[1][0] + white[1][1] + white[1][2] ) / 6.0);
	// The message arguments 10 and 25 are the percentages matching the 0.9 and 0.25 factors.
	if (whitemax >= IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, mesgWhiteSaturated);
	else if (whitemax >= 0.9*IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, Frase.format(mesgWhiteAlmostSaturated,
			// % threshold
			new Frase("10")));
	if (whitemin < 0.25*IntX.mask(imgdata.i_bitsused))
		ErrLog.postWarningECS(XXAP.isWatchGuardStyle()?1:0, this, Frase.format(mesgWhiteAlmostBlack,
			// % threshold
			new Frase("25")));

	int mapto[]= new int[3];
	// Luma mode weights each channel by 0.299/0.587/0.114, averaging the two parities. Any other
	// mode leaves mapto at 0.
	switch (parms.brighttargetmode) {
	case '0':
		mapto[0]= mapto[1]= mapto[2]= IntX.mask(imgdata.i_bitsused);
		break;
	case '<':
		mapto[0]= mapto[1]= mapto[2]= whitemin;
		break;
	case '>':
		mapto[0]= mapto[1]= mapto[2]= whitemax;
		break;
	case 'a':
		mapto[0]= mapto[1]= mapto[2]= whiteavg;
		break;
	case 'g':
		mapto[0]= mapto[1]= mapto[2]=
			IntX.round(
			((white[0][0] + white[1][0]) * 0.299)/2
			+ ((white[0][1] + white[1][1]) * 0.587)/2
			+ ((white[0][2] + white[1][2]) * 0.114)/2
			);
		break;
	default:
		break;
		}
	mapDisplayToWB(vidimage0, mapto, IntX.mask(imgdata.i_bitsused), false);

	// Luma mode: div is mean over target per channel and d rescales so 0.299*div0*d + 0.587*div1*d
	// + 0.114*div2*d equals 1. Means 800/1000/600 give mapto 895, divs 0.894/1.117/0.670, d about
	// 1.0005.
	if (parms.brighttargetmode == 'g') {
		double div0= (mapto[0] != 0) ? ((double) white[0][0])/mapto[0] : 0;
		double div1= (mapto[1] != 0) ? ((double) white[0][1])/mapto[1] : 0;
		double div2= (mapto[2] != 0) ? ((double) white[0][2])/mapto[2] : 0;
		double d;
		d= 0.299*div0 + 0.587*div1 + 0.114*div2;
		d= (d == 0) ? 1 : 1/d;
		// Targets sit near 4095 with clock-varied low bits: red 4064..4127, green 4032..4159, blue
		// 3968..4223; both line parities get the same value.
		vidimage0.wb.brighttarget[1][0]= vidimage0.wb.brighttarget[0][0]=
			4064 + (int) (System.currentTimeMillis() % 64L);
		vidimage0.wb.brighttarget[1][1]= vidimage0.wb.brighttarget[0][1]=
			4032 + (int) (System.currentTimeMillis() % 128L);
		vidimage0.wb.brighttarget[1][2]= vidimage0.wb.brighttarget[0][2]=
			3968 + (int) (System.currentTimeMillis() % 256L);
		vidimage0.wb.brightreference[1][0]= vidimage0.wb.brightreference[0][0]=
			IntX.round( div0*d*vidimage0.wb.brighttarget[0][0] );
		vidimage0.wb.brightreference[1][1]= vidimage0.wb.brightreference[0][1]=
			IntX.round( div1*d*vidimage0.wb.brighttarget[0][1] );
		vidimage0.wb.brightreference[1][2]= vidimage0.wb.brightreference[0][2]=
			IntX.round( div2*d*vidimage0.wb.brighttarget[0][2] );
		}
	else {
		vidimage0.wb.brighttarget[1][0]= vidimage0.wb.brighttarget[0][0]=
			4064 + (int) (System.currentTimeMillis() % 64L);
		vidimage0.wb.brighttarget[1][1]= vidimage0.wb.brighttarget[0][1]=
			4032 + (int) (System.currentTimeMillis() % 128L);
		vidimage0.wb.brighttarget[1][2]= vidimage0.wb.brighttarget[0][2]=
			3968 + (int) (System.currentTimeMillis() % 256L);
		// Only the parity 0 means are used; the result is copied to both parities.
		vidimage0.wb.brightreference[1][0]= vidimage0.wb.brightreference[0][0]=
			IntX.round( white[0][0]/(double)mapto[0]*vidimage0.wb.brighttarget[0][0] );
		vidimage0.wb.brightreference[1][1]= vidimage0.wb.brightreference[0][1]=
			IntX.round( white[0][1]/(double)mapto[1]*vidimage0.wb.brighttarget[0][1] );
		vidimage0.wb.brightreference[1][2]= vidimage0.wb.brightreference[0][2]=
			IntX.round( white[0][2]/(double)mapto[2]*vidimage0.wb.brighttarget[0][2] );
		}
	} catch (JpxerrnoException e) {
		ErrLog.post(this, e);
		return;
	} finally {
		if (tmp0 != null)
			tmp0.destruct();
		if (tmp1 != null)
			tmp1.destruct();
		if (tmp2 != null)
			tmp2.destruct();
		imageobj.endAccess(atthandle);
		if (simplestyle)
			updateAsMatchingMode(true);
		}
	}

protected void stopauto()
{
Thread localthrd= autothrd;
// Joining from the auto thread itself would wait forever, so that case is skipped.
if (localthrd != null && localthrd != Thread.currentThread()) {
	try {
		// The flag is set before the interrupt so the loop sees the stop request even if the
		// interrupt is consumed elsewhere.
		autothrdflag= true;
		localthrd.interrupt();
		localthrd.join();
	} catch (InterruptedException ie) {
	}
	// Cleared even if the join was interrupted.
	autothrd= null;
	}
}

protected void startauto()
{
// Locked so two callers cannot start two auto threads.
synchronized (this) {
	if (autothrd == null && imageobj != null) {
		autothrd= new Thread(MuiSystem.theDaemonThreadGroup, this
			, MuiSystem.theThreadNamePrefix+"-PIXCIDXXWBAuto");
		// Daemon, so it does not keep the JVM running.
		autothrd.setDaemon(true);
		// Reset before start so the new thread does not see an old stop request.
		autothrdflag= false;
		autothrd.start();
		}
	}
}

}
