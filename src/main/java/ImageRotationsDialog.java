/*
 * Collects parameters for shifting, flipping, skewing and rotating an image region, and runs the
 * chosen operation through the Jpxipl routines. The constructor builds one input widget per
 * parameter, an operation chooser and an area-of-interest box whose kind depends on prodcode, then
 * packs and shows the dialog. getMuiInput copies widget values into parms, and setMuiDisable
 * enables only the widgets that parms.op uses, so it must run after parms is refreshed. run1
 * prepares source and destination images per thread and per plane and hands them to op, which
 * dispatches on parms.op; isSubstitute runs op on a private copy to build a preview. dispose
 * stores parms as the keeper that seeds the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*****************************************************************************/
/*                          ImageRotationsDialog class                       */
/*****************************************************************************/

class ImageRotationsDialog
		extends ImageModifyDialog
		implements MuiInputee, Runnable
{
/**
 * Typed view of the parameter object handed to the superclass constructor; field initializers run
 * after super(...) returns, so this is already set when the constructor body starts.
 */
ImageRotationsParms parms = (ImageRotationsParms)super.parms;

/**
 * Integer pixel shifts, active only for the shift operation.
 */
MuiNumInput		ni_shiftlr, ni_shiftud;
/**
 * Skew, angle, aspect, offset and origin inputs; getMuiInput reads each one back into parms.
 */
MuiNumInput		ni_skewtop, ni_skewbot,
		ni_skewleft, ni_skewright,
		ni_angle, ni_aspect, ni_rotoffsetx, ni_rotoffsety,
		ni_rotoriginx, ni_rotoriginy;

/**
 * When set, op rotates about the window center and setMuiDisable disables the explicit origin
 * inputs.
 */
MuiOnInput		on_rotcenter;
/**
 * Flip direction selector; its items carry the values 1 and 2 registered below, and op passes
 * parms.flip straight to the reverse-copy routine.
 */
MuiGOnInput		dom_flip;
/**
 * Interpolation selector whose value, 'n' or 'b', is OR'd into the rotation flags in op.
 */
MuiDoxInput		dox_bili;

 /**
  * Uses initParms when given, else a copy of the kept parameters that dispose stores. prodcode
  * decides which of the live and preview toggles survive and which kind of AOI is built; prodcodes
  * other than 115, 49 and 50 assign no AOI field and no box_aoi here.
  */
 public
ImageRotationsDialog(MuiFrame		mpar,
			ImageObj	img,
			ImageVorker	vk,
			ImageRotationsParms	initParms,
			int		prodcode,
			String		function)
	{
	super(mpar, img, vk, prodcode, function,
		((initParms != null) ? initParms : ImageRotationsParms.getKeeperCopy()));

	// Only prodcode 50 keeps the live toggle and only 49 keeps the preview toggle; the bottom
	// panel then receives null for the removed ones.
	if (prodcode != 50)
		{ parms.livemode = 0; on_live = null; }
	if (prodcode != 49)
		{ parms.previewmode = 0; on_preview = null; }

	// Default aspect ratio from the image
	parms.rotateaspect = (float)vk.getAspectRatio();
	// Create Frases
	MoiFrases frases = new MoiFrases(getClass());

		// Create ImageAOIs
	if (prodcode == 115)
		{
		// Multi-plane AOI sequence; run1 iterates over its planes.
		ipaois = vk.getDefaultAOISeq();
		box_aoi = new AOIDescriptionBox(ipaois, "");
		}
	else
	if (prodcode == 49)
		{
		// Single AOI; this is the only case isSubstitute can preview.
		ipaoi1 = vk.getDefaultAOI();
		box_aoi = new AOIDescriptionBox(ipaoi1, "");
		}
	else
	if (prodcode == 50)
		{
		// AOI pair: run1 builds the source from the first AOI and the destination from the second.
		ipxoi2 = new ImageXOIPair
			(vk.getDefaultAOI(), vk.getDefaultAOI(), 2);
		box_aoi = new AOIDescriptionBox(ipxoi2, "");
		}

	// Create operation choices box
		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
		// Each item's code is the value stored in parms.op and tested in setMuiDisable and op; for
		// example, choosing Rotate stores 114.
		dox_op.addItem(frases, "X,Y Shift", 115, true);
		dox_op.addItem(frases, "Flip", 102, true);
		dox_op.addItem(frases, "Skew Left/Right", 107, true);
		dox_op.addItem(frases, "Skew Up/Down", 75, true);
		dox_op.addItem(frases, "Rotate", 114, true);
		dox_op.addItem(frases, "Rotate w. Offset", 82, true);
		// Set the state of initial active button
		dox_op.fixVarActive();

	// Arguments
	ni_shiftlr = new MuiNumInput(this, frases,
		"Left(-X) Right(+X) Shift", null,
		new RefIntVar(parms.shiftlr),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	ni_shiftud = new MuiNumInput(this, frases,
		"Up(-Y) Down(+Y) Shift", null,
		new RefIntVar(parms.shiftud),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	ni_skewtop = new MuiNumInput(this, frases,
		"Skew at Top", null,
		new RefIntVar(parms.skewtop),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	ni_skewbot = new MuiNumInput(this, frases,
		"Skew at Bottom", null,
		new RefIntVar(parms.skewbot),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	ni_skewleft = new MuiNumInput(this, frases,
		"Skew at Left Edge", null,
		new RefIntVar(parms.skewleft),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	ni_skewright = new MuiNumInput(this, frases,
		"Skew at Right Edge", null,
		new RefIntVar(parms.skewright),
		new MoiConstraintLong(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, 4259840);
	// The angle is held in radians, limited to plus or minus two pi and stepped by 5 degrees; op
	// converts it to degrees for the library.
	ni_angle = new MuiNumInput(this, frases,
		"Rotation Angle", null,
		new RefDblVar(parms.rotateangle),
		new MoiConstraintDblAngle(-2*Math.PI, 2*Math.PI),
		new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
			new MoiIncDecDblAngle(MathX.toRadians(5)),
		MuiStyle.intWidth, 4259840);
	// The aspect starts from the image ratio assigned above, not from initParms, and is limited to
	// 0..1000.
	ni_aspect = new MuiNumInput(this, frases,
		"Rotation Aspect Ratio", null,
		new RefDblVar(parms.rotateaspect),
		new MoiConstraintDbl(0, 1000),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(.1),
		MuiStyle.intWidth, 4259840);
	ni_rotoffsetx = new MuiNumInput(this, frases,
		"Rotation Offset X", null,
		new RefDblVar(parms.rotateoffsetx),
		new MoiConstraintDbl(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
		MuiStyle.intWidth, 4325376);
	ni_rotoffsety = new MuiNumInput(this, frases,
		"Rotation Offset Y", null,
		new RefDblVar(parms.rotateoffsety),
		new MoiConstraintDbl(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
		MuiStyle.intWidth, 4259840);
	// The origin inputs matter only for op 82 with the center checkbox cleared; otherwise op uses
	// the window center.
	ni_rotoriginx = new MuiNumInput(this, frases,
		"Rotation Origin X", null,
		new RefDblVar(parms.rotateoriginx),
		new MoiConstraintDbl(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
		MuiStyle.intWidth, 4325376);
	ni_rotoriginy = new MuiNumInput(this, frases,
		"Rotation Origin Y", null,
		new RefDblVar(parms.rotateoriginy),
		new MoiConstraintDbl(-Integer.MAX_VALUE, Integer.MAX_VALUE),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
		MuiStyle.intWidth, 4456448);
	on_rotcenter = new MuiOnInput(this, new RefIntVar(parms.rotatecenter),
		-1, 1, frases, "Rotation Origin = Image Center",
		true, true, 0);

	dom_flip = new MuiGOnInput(this, new RefIntVar(parms.flip), true, 0);
	dom_flip.addItem(frases, "Flip Left/Right", 1, 1,true);
	dom_flip.addItem(frases, "Flip Up/Down", 2, 2, true);

	dox_bili = new MuiDoxInput(this, new RefIntVar(parms.rotatebili), -1, true, 0);
	dox_bili.addItem(frases, "Nearest Neighbor Interpolation", 'n', true);
	dox_bili.addItem(frases, "Bilinear Interpolation", 'b', true);
	dox_bili.fixVar();

	// getMuiInput must run first, because setMuiDisable decides enablement from parms.op and
	// parms.rotatecenter as read from the widgets.
	getMuiInput();
	setMuiDisable();

	// build the grid panel
		MuiBoxN nipanel = new MuiBoxN(frases, "Parameters",
			new GridBagLayout());

			AwtX.gridBagAdd(nipanel, 0, -1, 1,2, GridBagConstraints.WEST, dom_flip);
			AwtX.gridBagAdd(nipanel, 0, -1, 1,2, GridBagConstraints.WEST, dox_bili);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_shiftlr);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_shiftud);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_skewtop);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_skewbot);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_skewleft);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_skewright);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_angle);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_aspect);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_rotoffsetx);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_rotoffsety);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_rotoriginx);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,ni_rotoriginy);
			AwtX.gridBagAdd(nipanel, 1, -1, 1,1, GridBagConstraints.EAST,on_rotcenter);

	swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1(frases,"Operations", dox_op));

		swingAdd("Center", new MuiBorderPanel(null, null,
				nipanel, null, box_aoi));

		// abort may be null, so its component is requested only when it exists.
		swingAdd("South", new MuiFlowPanel(
				on_live, on_preview,
				lst_threadN, btn_std, (abort == null) ? null : abort.getComponent()));

	pack();
	setDefaultLocation();
	setVisible(true);
	// Only prodcode 50 creates ipxoi2; once the dialog is shown, its first AOI's io is handed to
	// setVatcher1.
	if (ipxoi2 != null)
		super.setVatcher1(ipxoi2.aoi1.io);
	}

 /**
  * Stores the final parms both in the image worker's context and as the keeper that the
  * constructor copies when no initParms is given, before the superclass tears the dialog down.
  */
 public void
dispose()
	{
	imagevorker.setImageContextParms(parms);
	ImageRotationsParms.setKeeper(parms);
	super.dispose();
	}

/*****************************************************************************/
/*                            Normal Methods                                 */
/*****************************************************************************/

  void
getMuiInput()
	{
	// Copies widget values back into parms: integer inputs are read through RefInt, and angle,
	// aspect, offset and origin through RefDbl, matching the variables created in the constructor.
	parms.shiftlr = ((RefInt)ni_shiftlr.getTheVar()).get();
	parms.shiftud = ((RefInt)ni_shiftud.getTheVar()).get();
	parms.skewtop = ((RefInt)ni_skewtop.getTheVar()).get();
	parms.skewbot = ((RefInt)ni_skewbot.getTheVar()).get();
	parms.skewleft = ((RefInt)ni_skewleft.getTheVar()).get();
	parms.skewright = ((RefInt)ni_skewright.getTheVar()).get();
	parms.rotateangle = ((RefDbl)ni_angle.getTheVar()).get();
	parms.rotateaspect = ((RefDbl)ni_aspect.getTheVar()).get();
	parms.rotateoffsetx = ((RefDbl)ni_rotoffsetx.getTheVar()).get();
	parms.rotateoffsety = ((RefDbl)ni_rotoffsety.getTheVar()).get();
	parms.rotateoriginx = ((RefDbl)ni_rotoriginx.getTheVar()).get();
	parms.rotateoriginy = ((RefDbl)ni_rotoriginy.getTheVar()).get();
	parms.flip = dom_flip.getTheVar().get();
	parms.rotatebili = dox_bili.getTheVar().get();
	parms.op = dox_op.getTheVar().get();
	parms.rotatecenter = on_rotcenter.getTheVar().get();

	// The superclass then reads its own shared inputs.
	super.getMuiInput();
	}

 /**
  * Each input is active only for the op codes that use it. With op 82, the angle, aspect,
  * interpolation, offsets and center checkbox are active, and the origin only while rotatecenter
  * is 0; with op 102, only the flip selector is active.
  */
 void
setMuiDisable()
	{
	ni_shiftlr.setActive(
		(parms.op == 115), 0);
	ni_shiftud.setActive(
		(parms.op == 115), 0);
	ni_skewtop.setActive(
		(parms.op == 107), 0);
	ni_skewbot.setActive(
		(parms.op == 107), 0);
	ni_skewleft.setActive(
		(parms.op == 75), 0);
	ni_skewright.setActive(
		(parms.op == 75), 0);

	ni_angle.setActive(
		(parms.op == 114 || parms.op == 82), 0);
	ni_aspect.setActive(
		(parms.op == 114 || parms.op == 82), 0);
	dom_flip.setActive((parms.op == 102), 0);
	dox_bili.setActive(
		(parms.op == 114 || parms.op == 82), 0);

	ni_rotoffsetx.setActive(
		(parms.op == 82), 0);
	ni_rotoffsety.setActive(
		(parms.op == 82), 0);
	ni_rotoriginx.setActive(
		(parms.op == 82 && parms.rotatecenter == 0), 0);
	ni_rotoriginy.setActive(
		(parms.op == 82 && parms.rotatecenter == 0), 0);
	on_rotcenter.setActive((parms.op == 82), 0);
	super.setMuiDisable();
	}

// Begin Button_Listener (controller) methods

 public void
muiAction(Object       source, 
	    Object	what, 
	    Object	where)
	{
	// For the standard button panel, values 1 and 8 are dropped in demo, lite or limited mode;
	// every other event goes to the superclass, with where passed as null.
	if (source.equals(btn_std) && (what instanceof Integer))
		{
		// Disallow these buttons in demo, lite or limited mode
		switch (((Integer)what).intValue())
			{
			case 1:
			case 8:
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
					return;
				// default just leaves the switch and falls through to the superclass call.
				default:
			}
		}
	super.muiAction(source, what, null);
	}	// -----------

//------------------------------------

 protected void
run1()
	{
	// Builds per-thread source and destination images for the active AOI kind and calls op once
	// per plane. It returns at once in demo, lite or limited mode, and the finally block destroys
	// the image arrays even when op throws.
	int nt;		// # of threads
	int numpix;	// # of planes to process

	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
		return;

	// Normal operation

	nt = PickThreadPanel.codeToNThreads(parms.threadN);
	// One slot per thread, as decoded from the thread selector code.
	Jpximage[]  dstimages = new Jpximage[nt];
	Jpximage[]  srcimages = new Jpximage[nt];
	Jpximage3[] ip3aois = new Jpximage3[nt];
	// Library errors from building or processing are posted to the error log rather than thrown.
	try {		// Outer try clause ensures deallocation
	if (ipaoi1 != null)
		{
		numpix = 1;
		for (int t=0; t < nt; t++)
			{
			// With one thread the source doubles as destination, so op works in place; with more,
			// each thread gets its own destination built from the same AOI.
			srcimages[t] = dstimages[t] = ipaoi1.build();
			if (nt > 1)
				dstimages[t] = ipaoi1.build();
			}
		}
	else
	if (ipaois != null)
		{
		for (int t=0; t < nt; t++)
			{
			// The 3D images are built once; the 2D images start empty and are pointed at each
			// plane in the loop below.
			ip3aois[t] = ipaois.build3();
			srcimages[t] = dstimages[t] = new Jpximage();
			if (nt > 1)
				dstimages[t] = new Jpximage();
			}
		// The plane count comes from the first 3D image's z extent; for example, a 3-plane
		// sequence gives three op calls.
		numpix = ip3aois[0].wind.zdim();
		}
	else	// Plane XOI processing
		{
		for (int t=0; t < nt; t++)
			{
			// Source and destination come from the pair's two AOIs, so this path does not share
			// images between them.
			srcimages[t] = ipxoi2.build1();
			dstimages[t] = ipxoi2.build2();
			}
		numpix = 1;
		}

	for (int go=0; go < numpix; go++)
		{
		// Only the sequence path fills ip3aois, so only it selects planes.
		if (ip3aois[0] != null)
			{
			for (int t=0; t < nt; t++)
				{
				// Plane go of each 3D image is bound as a 2D view into the source and, with
				// several threads, into the separate destination.
				srcimages[t].pximage_def2from3(ip3aois[t], 0, 2, go, 0);
				if (nt > 1)
					dstimages[t].pximage_def2from3(ip3aois[t], 0, 2, go, 0);
				}
			// Reports progress as plane go+1 of numpix.
			if (abort != null)
				abort.abortfunc(go+1, -numpix);
			}
		op(abort, srcimages, dstimages, parms, nt);
		}
	}
	catch (JpxerrnoException e)
		{ ErrLog.post(this, e); }
	finally
	{
	if (srcimages != null)
		Jpximage.destruct(srcimages);
	if (dstimages != null)
		Jpximage.destruct(dstimages);
	if (ip3aois != null)
		Jpximage3.destruct(ip3aois);
	}
	}

 /**
  * Runs parms.op on images the caller has prepared, using the threaded library variant when
  * numthreads exceeds one; flip always uses only the first pair. Rotations first copy the source
  * into a scratch buffer, so the rotation reads from that copy and not from dstimages, even when
  * source and destination are the same images, as in single-thread run1 and in isSubstitute.
  */
 private void
op(Jpxabort		aborter,
	Jpximage[]	srcimages,
	Jpximage[]	dstimages,
	ImageRotationsParms	parms,
	int		numthreads)
	throws JpxerrnoException
	{
	Jpximage[] rotateimages = new Jpximage[numthreads];
	JpixelMem parenthandle = null;

	// An empty window on either first image posts mesgAOISmall and skips the operation.
	if (srcimages[0].wind.xdim() == 0 || srcimages[0].wind.ydim() == 0
		|| dstimages[0].wind.xdim() == 0 || dstimages[0].wind.ydim() == 0)
		{
		ErrLog.postError(this, mesgAOISmall);
		return;
		}

	try {		// Try/Finally clause to ensure deallocation
	switch (parms.op)
		{
		case 115:
		if (numthreads > 1)
			Jpxipl.pxip8t_copyshift(numthreads,
				aborter, srcimages, dstimages,
				parms.shiftlr, parms.shiftud);
		else
			Jpxipl.pxip8_copyshift(aborter, srcimages[0], dstimages[0],
				parms.shiftlr, parms.shiftud);
		break;
		case 102:
		Jpxipl.pxip8_copyreverse(aborter, srcimages[0], dstimages[0],
			parms.flip);
		break;
		// Both skews always pass 'n' here, not the interpolation choice.
		case 107:
		if (numthreads > 1)
			Jpxipl.pxip8t_copyskewlr(numthreads,
				aborter, srcimages, dstimages,
				'n', parms.skewtop, parms.skewbot);
		else
			Jpxipl.pxip8_copyskewlr(aborter, srcimages[0], dstimages[0],
				'n', parms.skewtop, parms.skewbot);
		break;
		case 75:
		if (numthreads > 1)
			Jpxipl.pxip8t_copyskewud(numthreads,
				aborter, srcimages, dstimages,
				'n', parms.skewleft, parms.skewright);
		else
			Jpxipl.pxip8_copyskewud(aborter, srcimages[0], dstimages[0],
				'n', parms.skewleft, parms.skewright);
		break;
		case 114:
		case 82:
		if (rotateimages[0] == null)
			{
			// One scratch buffer sized to the first source's full image extent times its pixies;
			// every thread's rotate image is a view onto this shared memory with the window's
			// dimensions.
			parenthandle = new JpixelMem(srcimages[0].d.pixietype,
				srcimages[0].imdim.sex * srcimages[0].imdim.sey
				* srcimages[0].d.pixies); 
			for (int t=0; t < numthreads; t++)
				{
				rotateimages[t] = new Jpximage();
				rotateimages[t].pximage_memory3(
					parenthandle.getAdrs(), parenthandle.getSize(),
					new Jpxy(srcimages[0].wind.xdim(), srcimages[0].wind.ydim()),
					0, srcimages[0].d.pixietype,
					srcimages[0].d.i_bitsused, srcimages[0].d.pixies,
					0, 0, 0, 0, 0);
				}
			}
		// Progress is reported as stage 1 of 2 before the copy and stage 2 after it.
		if (aborter != null) aborter.abortfunc(1, -2);
		if (numthreads > 1)
			{
			Jpxipl.pxip8t_copy(numthreads,
				aborter, srcimages, rotateimages);
			}
		else Jpxipl.pxip8_copy(aborter, srcimages[0], rotateimages[0]);
		if (aborter != null) aborter.abortfunc(2, -2);
		// A plain rotate on one thread uses the simpler routine, with an integer center and no
		// offset.
		if (parms.op == 114 && numthreads == 1)
			{		// (offset ignored if ROTATE)
			Jpxy jpxy = new Jpxy();
			// The center is half the window extent; for example, nwx 100 and sex 300 give x = 100.
			jpxy.x = (srcimages[0].wind.sex - srcimages[0].wind.nwx) / 2;
			jpxy.y = (srcimages[0].wind.sey - srcimages[0].wind.nwy) / 2;
			Jpxipl.pxip8_geotranrotate(aborter,
				rotateimages[0], dstimages[0],
				MathX.toDegrees(parms.rotateangle),
				parms.rotateaspect,
				parms.rotateaspect,
				jpxy, parms.rotatebili);
			}
		else
			{		// General case: offset rotation or multithreaded
			Jpxyd jpxyd = new Jpxyd();
			// The same center in double form, replaced by the explicit origin for op 82 when the
			// center checkbox is cleared.
			jpxyd.xd = (srcimages[0].wind.sex - srcimages[0].wind.nwx) / 2;
			jpxyd.yd = (srcimages[0].wind.sey - srcimages[0].wind.nwy) / 2;
			// Use the given origin instead of the image center
			if (parms.rotatecenter == 0 && parms.op == 82)
				{ jpxyd.xd = parms.rotateoriginx; jpxyd.yd = parms.rotateoriginy; }
			// Offsets are negated and passed only for op 82; op 114 sets flag 256, and the
			// interpolation code is OR'd into the flags.
			if (numthreads > 1)
				Jpxipl.pxip8t_geotranrotate(numthreads,
					aborter,
					rotateimages, dstimages,
					MathX.toDegrees(parms.rotateangle),
					parms.rotateaspect,
					parms.rotateaspect,
					jpxyd,
					(parms.op == 82) ? -parms.rotateoffsetx : 0,
					(parms.op == 82) ? -parms.rotateoffsety : 0,
					0, 0,
					((parms.op == 114) ? 256 : 0)
					| parms.rotatebili);
			else
				Jpxipl.pxip8_geotranrotate2(aborter,
					rotateimages[0], dstimages[0],
					MathX.toDegrees(parms.rotateangle),
					parms.rotateaspect,
					parms.rotateaspect,
					jpxyd,
					(parms.op == 82)
						? -parms.rotateoffsetx : 0,
					(parms.op == 82)
						? -parms.rotateoffsety : 0,
					0, 0,
					((parms.op == 114) ? 256 : 0)
					| parms.rotatebili);
			}
		break;
		}
	}
		finally
		{
		// The shared scratch memory and its views are released even if a library call throws.
		if (parenthandle != null) parenthandle.free();
		if (rotateimages != null) Jpximage.destruct(rotateimages);
		}
	}

//--------------------------------
//----- Support for preview method
//--------------------------------

 public Object[]
isSubstitute(Jpximage	jpximage)
	{
	// Builds a preview by running op on a private copy of the single-AOI image. It returns null
	// when preview is off, in demo, lite or limited mode, without a single AOI, or on a library
	// error.
	Jpximage sliceimage = null;	// Color-sliced image or null
	Jpximage dstimage = null;
	JpixelMem dstHandle = null;
	Jpximage srcimage = null;
	Jpxywindow save_window = null;

	if (parms.previewmode == 0)
		return null;

	// Start up.
	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
		return null;

	try {		// Ensure deallocation of dstimage
		if (on_preview != null)
			on_preview.flashLabel(MuiStyle.warnhighlightColor);
		// Process new setting
		if (ipaoi1 == null)
			return null;
		/* Preview substitution consists of running the operation on
		a new source image patterned after the original, based on the ImageAOI. */
		ImageAOI1 sourceaoi = (ImageAOI1)ipaoi1.clone();
			// Full colorspace with the same hint
			sourceaoi.cs = new ColorSpace(sourceaoi.cs.getHint());

		// Build the image from AOI.
		srcimage = sourceaoi.build();
		// Destination image in its own memory
		dstimage = new Jpximage();
		// Destination memory covers the whole source image, not just the window.
		dstHandle = new JpixelMem(srcimage.d.pixietype,
			srcimage.imdim.xdim() * srcimage.imdim.ydim()
			* srcimage.d.pixies); 
		dstimage.pximage_memory3(
			dstHandle.getAdrs(), dstHandle.getSize(),
			new Jpxy(srcimage.imdim.xdim(), srcimage.imdim.ydim()), 0,
			srcimage.d.pixietype,
			srcimage.d.i_bitsused, srcimage.d.pixies,
			srcimage.d.pixelhint, 0, 0, 0, 0);
		// Copy the whole image, then restore the window on the copy.
		save_window = (Jpxywindow)srcimage.wind.clone();
		// Clearing the window lets the copy take the whole image; the saved window is then applied
		// to the copy so op sees the same region.
		srcimage.xwind(null, 115);
		Jpxipl.pxip8_copy(null, srcimage, dstimage);
		dstimage.xwind(save_window, 115); 

		Jpximage[]  dstimages = {dstimage};
		// For a single color slice, operate on a slice view of the copy.
		if (!ipaoi1.cs.isAllSlices())
			{
			sliceimage = new Jpximage();
			// The slice mask is one bit at the AOI's slice index; for example, index 2 gives mask
			// 4.
			sliceimage.pximage_colorslice((Jpximage)dstimage.clone(), 0, 1 << ipaoi1.cs.getSliceIndex(), 0);
			dstimages[0] = sliceimage;
			}

		// Call the guts
		op(null, dstimages, dstimages, parms, 1);

		// Load the preview image with the designated 'window' of the output from the op.
		dstimage.xwind((Jpxywindow)jpximage.wind.clone(), 115);
		// The caller takes over both the image and its memory, which are not freed here on
		// success; the error path below frees them instead.
		Object[] rtnobject = {dstimage, dstHandle};
		return rtnobject;
		}	// End Big Try
	catch (JpxerrnoException e)
		{
		ErrLog.post(this, e);
		if (dstimage != null) dstimage.destruct();
		if (dstHandle != null) dstHandle.free();
		return null;
		}
	finally
		{
		// The source and slice view are destroyed on every path, and the flashing preview label is
		// reset.
		if (srcimage != null) srcimage.destruct();
		if (sliceimage != null) sliceimage.destruct();
		if (on_preview != null)
			on_preview.flashLabel(null);
		}
	}	//-----

}	// End class ImageRotationsDialog
