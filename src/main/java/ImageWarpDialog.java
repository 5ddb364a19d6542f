/*
 * Presents a dialog that picks and configures a geometric warp of an image region and then applies
 * it through the image-processing library. The warp can be a fiducial-pair warp, pincushion,
 * barrel or fisheye distortion, user coordinate expressions, or an optional annular stitch. The
 * constructor binds each control to a field of one shared ImageWarpParms. getMuiInput copies
 * control values into that object, setMuiInput copies them back, and setMuiDisable enables only
 * the controls that the selected operation reads. run1 builds the source image, whether a single
 * region, a slice sequence or a region pair, and calls applyWarp once per slice. isSubstitute runs
 * the same applyWarp on a private copy to produce a preview, and dispose stores the parameters for
 * the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.ScrollPane;

/**
 * Acts as the MuiInputee of every control it creates, so control events arrive in muiAction. It
 * runs as a Runnable through run1.
 */
class ImageWarpDialog	extends ImageModifyDialog
						implements MuiInputee, Runnable
	{
	// controls
	   MuiButton		btn_pts;
	   /**
	    * The fiducial choice ('w' quadrilaterals or 'W' polynomials) replaces parms.op as the
	    * switch key in applyWarp when op is 'w'. The interpolation choice ('n' or 'b') is passed
	    * as the bili argument of every warp call.
	    */
	   MuiDoxInput
						dox_fiducialop,
						dox_bili;
	   /**
	    * pincmode holds the polynomial order (3, 5 or 7) and pincquality holds 0 or 256. applyWarp
	    * ORs the two together into one flag word for the pincushion call.
	    */
	   MuiDoxInput
						dox_pincmode,
						dox_pincquality;
	   /**
	    * Each coefficient input writes to parms.pinccoef at the index matching its order.
	    * setMuiDisable enables them in groups according to pincmode.
	    */
	   MuiNumInput
						ni_order,
						ni_pinccoef2,
						ni_pinccoef3,
						ni_pinccoef4,
						ni_pinccoef5,
						ni_pinccenterx,
						ni_pinccentery,
						ni_pincscale;
	   /**
	    * The 6th and 7th order inputs are enabled only in seventh-order mode. The first-order
	    * input is enabled only for fifth or higher order.
	    */
	   MuiNumInput
						ni_pinccoef1,
						ni_pinccoef6,
						ni_pinccoef7;
	   /**
	    * Bound to a standalone 1.0 instead of to parms, so getMuiInput never reads it. It only
	    * stands in for ni_pinccoef1 while third-order mode is selected.
	    */
	   MuiNumInput
						ni_pinccoef1a;
	   /**
	    * Swaps between ni_pinccoef1 ('n') and ni_pinccoef1a ('1') in the same layout cell.
	    * setMuiDisable picks the side from pincmode.
	    */
	   MuiFlip			flp_coef1;
	   /**
	    * Annular stitch inputs: three base radii, plus an 18-entry delta grid of 6 arcs by 3 radii
	    * stored flat at index arc*3 + radius.
	    */
	   MuiNumInput []
						ni_stitchcoef,
						ni_stitchdelta;
	   MuiNumInput
						ni_pincaspect,
						ni_sphradius;
	   /**
	    * When set to 1, the optical center is forced to the image middle, and the X and Y center
	    * inputs are disabled.
	    */
	   MuiOnInput
						on_pinccenter;
	   MuiTextInput
						txt_xcoordexp,
						txt_ycoordexp;
	   /**
	    * Holds 'w' or 's'. For op 'D', applyWarp turns this into the 0x20000 or 0x10000 flag.
	    */
	   MuiDoxInput		dox_stitchorder;

	// local
	   ImageWarpParms			parms;

	   /**
	    * Editor dialogs for the source and destination fiducial points. Each is null until first
	    * opened and reset to null when muiAction receives that dialog's own event.
	    */
	   MuiDialog		dlg_pts1,
						dlg_pts2;

	// messages
	String		    mesgXSrc;
	String			mesgSrc = "Source Fiducials";
	String		    mesgXDst;
	String			mesgDst = "Destination Fiducials";
	Frase           mesgXErr4;
	/**
	 * parm_fromwhere selects the source kind: 's' is an AOI sequence, '1' a single AOI, '2' a
	 * pair. A null parm_in starts from the stored keeper copy.
	 */
	public ImageWarpDialog(MuiFrame frame,
					ImageObj imageobj,
					ImageVorker imagevorker,
					ImageWarpParms parm_in,
					int parm_fromwhere,
					String parm_cmdtitle)
		{
		super(frame, imageobj, imagevorker, parm_fromwhere, parm_cmdtitle,
			  (parm_in != null ? parm_in : ImageWarpParms.getKeeperCopy()) );

		MoiFrases fr = new MoiFrases(getClass());
		mesgXSrc = fr.title(mesgSrc);
		mesgXDst = fr.title(mesgDst);
		mesgXErr4 = fr.ferror("At least 4 pairs of fiducials are required.");

		// Must follow super(), which has stored either parm_in or the keeper copy.
		parms = (ImageWarpParms)super.parms;

		// fixups
		if (parm_fromwhere != '2')
			{
			// Live mode is kept only for a region pair. Clearing on_live also keeps the live
			// toggle out of the button row built below.
			parms.livemode = 0;
			on_live = null;
			}
		if (parm_fromwhere != '1')
			{
			// Preview is kept only for a single region, which is the only source kind isSubstitute
			// can build.
			parms.previewmode = 0;
			on_preview = null;
			}
		// Overwrites any stored aspect with the current image's ratio each time the dialog opens.
		parms.pincaspect = (float)imagevorker.getAspectRatio();

		// get source images
		if (parm_fromwhere == 's')
			{
			ipaois = imagevorker.getDefaultAOISeq();
			box_aoi = new AOIDescriptionBox(ipaois, "");
			}
		else if (parm_fromwhere == '1')
			{
			ipaoi1 = imagevorker.getDefaultAOI();
			box_aoi = new AOIDescriptionBox(ipaoi1, "");
			}
		else if (parm_fromwhere == '2')
			{
			// Both halves of the pair start from the same default AOI, so source and destination
			// initially cover the same region.
			ipxoi2 = new ImageXOIPair(imagevorker.getDefaultAOI(),
									   imagevorker.getDefaultAOI(),
									   2);
			box_aoi = new AOIDescriptionBox(ipxoi2, "");
			}

		// inputs
		Jpxywindow vrtImdim = imageobj.getImdim();
		// Operation codes are characters; the 1-D variants set bit 0x200 on top. For example 'p'
		// (112) | 0x200 gives 624 and 'b' (98) | 0x200 gives 610. applyWarp's switch and
		// setMuiDisable compare against exactly these values.
		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
		dox_op.addItem(fr, "Warp: Src => Dst Fiducials", 	'w', true);
		dox_op.addItem(fr, "Warp: Pincushion Distortion", 	'p', true);
		dox_op.addItem(fr, "Warp: Barrel Distortion", 		'b', true);
		dox_op.addItem(fr, "Warp: Pincushion Distortion, 1-D", 	'p' | 0x200, true);
		dox_op.addItem(fr, "Warp: Barrel Distortion, 1-D", 		'b' | 0x200, true);
		dox_op.addItem(fr, "Warp: Fisheye Lens Distortion", 's', true);
		dox_op.addItem(fr, "Warp: Fisheye Lens Correction", 'S', true);
		dox_op.addItem(fr, "Warp: User Defined f(X,Y)", 'u', true);
		// The stitch operation 'D' is listed only when this customization check passes. The same
		// check gates the placement of the stitch controls in the layout.
		if (XXAP.okCustomized("owner@licensee.example"))
			dox_op.addItem(fr, "Stitch & Warp: Multi-Facet Annular Lens", 'D', true);
		dox_op.fixVarActive();

		dox_fiducialop = new MuiDoxInput(this, new RefIntVar(parms.fiducialop), -1, true, 0);
		dox_fiducialop.addItem(fr, "As Partitioned Quadrilaterals", 'w', true);
		dox_fiducialop.addItem(fr, "As Best-Fit Polynomials", 'W', true);
		dox_fiducialop.fixVarActive();

		dox_bili = new MuiDoxInput(this, new RefIntVar(parms.bili), -1, true, 0);
		dox_bili.addItem(fr, "Nearest Neighbor Interpolation", 'n', true);
		dox_bili.addItem(fr, "Bilinear Interpolation", 'b', true);
		dox_bili.fixVar();

		ni_order = new MuiNumInput(this, fr, "Polynomial Order", null,
												new RefIntVar(parms.order),
										 		new MoiConstraintLong(0, 6),
										 		new MoiStrLong(10),
										 		new MoiIncDecLong(1),
									 			MuiStyle.intWidth,
									 			4259840);
		// warp
		ni_pinccoef3 = new MuiNumInput(this, fr,"Pincushion 3rd Order Coef.", "Pincushion/Barrel 3rd Order Coef.",
									   new RefDblVar(parms.pinccoef[3]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef5 = new MuiNumInput(this, fr,"Pincushion 5th Order Coef.", "Pincushion/Barrel 5th Order Coef.",
									   new RefDblVar(parms.pinccoef[5]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef4 = new MuiNumInput(this, fr,"Pincushion 4th Order Coef.", "Pincushion/Barrel 4th Order Coef.",
									   new RefDblVar(parms.pinccoef[4]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef2 = new MuiNumInput(this, fr,"Pincushion 2nd Order Coef.", "Pincushion/Barrel 2nd Order Coef.",
									   new RefDblVar(parms.pinccoef[2]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef6 = new MuiNumInput(this, fr,"Pincushion 6th Order Coef.", "Pincushion/Barrel 6th Order Coef.",
									   new RefDblVar(parms.pinccoef[6]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef7 = new MuiNumInput(this, fr,"Pincushion 7th Order Coef.", "Pincushion/Barrel 7th Order Coef.",
									   new RefDblVar(parms.pinccoef[7]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		ni_pinccoef1 = new MuiNumInput(this, fr,"Pincushion 1st Order Coef.", "Pincushion/Barrel 1st Order Coef.",
									   new RefDblVar(parms.pinccoef[1]),
									   new MoiConstraintDbl(-10.0, 10.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.01), MuiStyle.intWidth,
									   1078001664);
		// Created with no constraint and no increment. Its value is never written back into
		// parms.pinccoef[1].
		ni_pinccoef1a = new MuiNumInput(this, fr,"Pincushion 1st Order Coef.",
									   "Pincushion/Barrel 1st Order Coef. = 1.0",
									   new RefDblVar(1.0), null,
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   null, MuiStyle.intWidth,
									   false, 8);
		// Bound to parms.pinccenter, where 1 means the image center is used and 0 means the X and
		// Y inputs below are used.
		on_pinccenter = new MuiOnInput(this, new RefIntVar(parms.pinccenter), -1, 1, fr, "Image Center is Optical Center",
														   true, true, 48);
		// The X and Y center inputs are constrained to 0 through the image dimension fields sex
		// and sey, taken from imageobj at construction.
		ni_pinccenterx = new MuiNumInput(this, fr, "Optical Center, X", null,
										new RefDblVar(parms.pinccenterx),
										new MoiConstraintDbl(0.0, vrtImdim.sex),
										new MoiStrDbl('f', 8, MuiStyle.intWidth),
										new MoiIncDecDbl(1.0),
										MuiStyle.intWidth, 1078067200);
		ni_pinccentery = new MuiNumInput(this, fr, "Optical Center, Y", null,
										new RefDblVar(parms.pinccentery),
										new MoiConstraintDbl(0.0, vrtImdim.sey),
										new MoiStrDbl('f', 8, MuiStyle.intWidth),
										new MoiIncDecDbl(1.0),
										MuiStyle.intWidth, 1078198272);
		ni_pincaspect = new MuiNumInput(this, fr, "Pixel Aspect Ratio", "Pincushion/Barrel Aspect Ratio",
										new RefDblVar(parms.pincaspect),
										new MoiConstraintDbl(0.0, 1000.000),
										new MoiStrDbl('f', 8, MuiStyle.intWidth),
										new MoiIncDecDbl(0.100),
										MuiStyle.intWidth,
										1078001664);
		ni_pincscale = new MuiNumInput(this, fr,"Post Warp Scaling", "Pincushion/Barrel Scale Image",
										new RefDblVar(parms.pincscale),
								   		new MoiConstraintDbl(0.001, 1000.000),
								   		new MoiStrDbl('f', 8, MuiStyle.intWidth),
								   		new MoiIncDecDbl(0.050),
								   		MuiStyle.intWidth,
								   		1078001664);
		dox_pincmode = new MuiDoxInput(this, new RefIntVar(parms.pincmode), -1, true, 0);
		dox_pincmode.addItem(fr, "Pincushion/Barrel: Third Order", 3, true);
		dox_pincmode.addItem(fr, "Pincushion/Barrel: Fifth Order", 5, true);
		dox_pincmode.addItem(fr, "Pincushion/Barrel: Seventh Order", 7, true);
		dox_pincmode.fixVarActive();

		dox_pincquality = new MuiDoxInput(this, new RefIntVar(parms.pincquality), -1, true, 0);
		dox_pincquality.addItem(fr, "Precision: Better", 0, true);
		dox_pincquality.addItem(fr, "Precision: Quicker", 256, true);
		dox_pincquality.fixVarActive();

		// annular stitch
		ni_stitchcoef = new MuiNumInput[3];
		// Each stitch radius is limited to 0 through 0.5. applyWarp adds the matching arc deltas
		// to it.
		for (int ic = 0; ic < ni_stitchcoef.length; ic++)
			{
			ni_stitchcoef[ic] = new MuiNumInput(this, fr,"Annular Stitch: Radius " + ic, null,
										new RefDblVar(parms.stitchcoef[ic]),
								   		new MoiConstraintDbl(0.0, 0.5),
								   		new MoiStrDblScale(50.0, 'f', 1, MuiStyle.intWidth),
								   		new MoiIncDecDbl(0.1),
								   		MuiStyle.intWidth,
								   		1078001664);
			ni_stitchcoef[ic].setUnits(fr, "%ofImage");
			}
		ni_stitchdelta = new MuiNumInput[6*3];
		for (int ia  = 0; ia < 6; ia++)
			{
			for (int ir = 0; ir < 3; ir++)
				{
				// Example: arc 2, radius 1 lands at index 2*3+1 = 7. The value is in percent
				// within ±100, and applyWarp divides it by 100 before adding it to the radius.
				ni_stitchdelta[ia*3+ir] = new MuiNumInput(this, fr,
									"A. S. Delta: Arc " + ia + " Radius " + ir, null,
									new RefDblVar(parms.stitchdelta[ia*3 + ir]),
									new MoiConstraintDbl(-100.0, 100.0),
									new MoiStrDbl('f', 2, MuiStyle.intWidth),
									new MoiIncDecDbl(0.01),
									MuiStyle.intWidth/2,
									1078001664);
				ni_stitchdelta[ia*3+ir].setUnits(fr, "%");
				}
			}
		dox_stitchorder = new MuiDoxInput(this, new RefIntVar(parms.stitchorder), -1, true, 0);
		dox_stitchorder.addItem(fr, "Warp & Stitch", 'w', true);
		dox_stitchorder.addItem(fr, "Stitch & Warp", 's', true);
		dox_stitchorder.fixVarActive();

		// The expression strings are passed unchanged to pxip8_geotranexp for op 'u' only.
		txt_xcoordexp = new MuiTextInput(this, fr, "X Coordinate f(X,Y)", new RefStringVar(parms.xcoordexp),
										 MuiStyle.strWidth,
										 true, 8);
		txt_ycoordexp = new MuiTextInput(this, fr, "Y Coordinate f(X,Y)", new RefStringVar(parms.ycoordexp),
										 MuiStyle.strWidth,
										 true, 8);

		ni_sphradius = new MuiNumInput(this, fr, "Lens Radius", null,
									   new RefDblVar(parms.sphradius),
									   new MoiConstraintDbl(0.0, 1000.0),
									   new MoiStrDbl('f', 8, MuiStyle.intWidth),
									   new MoiIncDecDbl(0.1), MuiStyle.intWidth,
									   1078001664);

		btn_pts = new MuiButton(this, fr, "Set Fiducials");

		// active
		flp_coef1 = new MuiFlip();
		// The flip's keys must match the characters setMuiDisable passes to setFlip.
		flp_coef1.addFlip('n', ni_pinccoef1);
		flp_coef1.addFlip('1', ni_pinccoef1a);

		// layout
		getMuiInput(); setMuiDisable();
		MuiBoxN box_p = new MuiBoxN(fr, "Parameters", new GridBagLayout());
		AwtX.gridBagAdd(box_p, 0, -1, 1, 2, GridBagConstraints.WEST, dox_bili);
		AwtX.gridBagAdd(box_p, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(box_p, 0, -1, 1, 3, GridBagConstraints.EAST, dox_pincmode);
		AwtX.gridBagAdd(box_p, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(box_p, 0, -1, 1, 2, GridBagConstraints.WEST, dox_pincquality, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_p, 0, -1, 1, 2, GridBagConstraints.WEST, dox_fiducialop, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, flp_coef1);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef2);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef3);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef4);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef5);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef6);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccoef7);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_sphradius);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pincaspect);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pincscale);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccenterx);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_pinccentery);
		AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, on_pinccenter);
		// The stitch controls exist whether or not they are placed, so the loops in getMuiInput,
		// setMuiInput and setMuiDisable can still index them.
		if (XXAP.okCustomized("owner@licensee.example"))
			{
			for (int ic = 0; ic < ni_stitchcoef.length; ic++)
				AwtX.gridBagAdd(box_p, 1, -1, 1, 1, GridBagConstraints.EAST, ni_stitchcoef[ic]);
			MuiPanel ps = new MuiPanel(new GridBagLayout());
			for (int ir = 0; ir < ni_stitchdelta.length; ir++)
				{
				AwtX.gridBagAdd(ps, 1, -1, 1, 1, GridBagConstraints.EAST, ni_stitchdelta[ir]);
				}
			// The 18 delta inputs share one scrolling panel so the parameter box does not grow by
			// 18 rows.
			MuiScrollPanel sps = new MuiScrollPanel(ps,
									ScrollPane.SCROLLBARS_ALWAYS, ScrollPane.SCROLLBARS_NEVER);
			AwtX.gridBagAdd(box_p, 1, -1, 1, 3, GridBagConstraints.EAST, sps);
			AwtX.gridBagAdd(box_p, 0, -1, 1, 2, GridBagConstraints.WEST, dox_stitchorder, MuiStyle.getScaledVerticalInsets());
			}
		AwtX.gridBagAdd(box_p, 0, -1, 2, 1, GridBagConstraints.EAST, txt_xcoordexp, MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(box_p, 0, -1, 2, 1, GridBagConstraints.EAST, txt_ycoordexp);
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.WEST, new MuiBox1(fr, "Operations", dox_op));
		swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null, null, box_p, null, box_aoi));
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(on_live, on_preview, btn_pts,
										btn_std, abort == null ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);

		// Only the pair source registers its first AOI's io here.
		if (ipxoi2 != null)
			setVatcher1(ipxoi2.aoi1.io);
		}
/**
 * clean up
 */
//-------------------------------------------------------------------------
public void dispose()
	{
	// Pushes the final parameters to the image context and stores them as the keeper. A later
	// dialog opened with a null parm_in starts from them through getKeeperCopy.
	imagevorker.setImageContextParms(parms);
	ImageWarpParms.setKeeper(parms);
	super.dispose();
	}
/**
 * put data from inputs into their variables
 */
//-------------------------------------------------------------------------
void getMuiInput()
	{
	// The choice boxes are read back as ints, and each array loop stops at the shorter of the
	// parms array and the control array.
	parms.op = dox_op.getTheVar().get();
	parms.fiducialop = dox_fiducialop.getTheVar().get();
	parms.stitchorder = dox_stitchorder.getTheVar().get();
	parms.pincmode = dox_pincmode.getTheVar().get();
	parms.pincquality = dox_pincquality.getTheVar().get();
	parms.bili = dox_bili.getTheVar().get();
	parms.pinccenter = on_pinccenter.getTheVar().get();
	for (int ic = 0; ic < parms.stitchcoef.length && ic < ni_stitchcoef.length; ic++)
		parms.stitchcoef[ic] = ((RefDbl)ni_stitchcoef[ic].getTheVar()).get();
	for (int ir = 0; ir < parms.stitchdelta.length && ir < ni_stitchdelta.length; ir++)
		parms.stitchdelta[ir] = ((RefDbl)ni_stitchdelta[ir].getTheVar()).get();
	parms.pinccoef[1] = ((RefDbl)ni_pinccoef1.getTheVar()).get();
	parms.pinccoef[2] = ((RefDbl)ni_pinccoef2.getTheVar()).get();
	parms.pinccoef[3] = ((RefDbl)ni_pinccoef3.getTheVar()).get();
	parms.pinccoef[4] = ((RefDbl)ni_pinccoef4.getTheVar()).get();
	parms.pinccoef[5] = ((RefDbl)ni_pinccoef5.getTheVar()).get();
	parms.pinccoef[6] = ((RefDbl)ni_pinccoef6.getTheVar()).get();
	parms.pinccoef[7] = ((RefDbl)ni_pinccoef7.getTheVar()).get();
	parms.pincaspect = ((RefDbl)ni_pincaspect.getTheVar()).get();
	parms.sphradius = ((RefDbl)ni_sphradius.getTheVar()).get();
	parms.pincscale = ((RefDbl)ni_pincscale.getTheVar()).get();
	parms.pinccenterx = ((RefDbl)ni_pinccenterx.getTheVar()).get();
	parms.pinccentery = ((RefDbl)ni_pinccentery.getTheVar()).get();
	// Center override: a 640×480 image gives 319.5 and 239.5, the midpoint between the two middle
	// pixels. The values are written back into the inputs so the display matches parms.
	if (parms.pinccenter == 1)
		{
		Jpxywindow vr = imageobj.getImdim();
		parms.pinccenterx = vr.xdim()/2.0 - 0.5;
		parms.pinccentery = vr.ydim()/2.0 - 0.5;
		ni_pinccenterx.updateVar(parms.pinccenterx);
		ni_pinccentery.updateVar(parms.pinccentery);
		}
	parms.xcoordexp = ((RefString)txt_xcoordexp.getTheVar()).get();
	parms.ycoordexp = ((RefString)txt_ycoordexp.getTheVar()).get();
	// Runs the superclass copy last, after all the warp fields are filled in.
	super.getMuiInput();
	}
/**
 * load image parameters into the controls
 */
//-------------------------------------------------------------------------
void setMuiInput()
	{
	// Mirrors getMuiInput in the other direction, loading each control from parms.
	dox_op.updateVar(parms.op);
	dox_fiducialop.updateVar(parms.fiducialop);
	dox_stitchorder.updateVar(parms.stitchorder);
	dox_pincmode.updateVar(parms.pincmode);
	dox_pincquality.updateVar(parms.pincquality);
	dox_bili.updateVar(parms.bili);
	on_pinccenter.updateVar(parms.pinccenter);
	for (int ic = 0; ic < parms.stitchcoef.length && ic < ni_stitchcoef.length; ic++)
		ni_stitchcoef[ic].updateVar(parms.stitchcoef[ic]);
	for (int ir = 0; ir < parms.stitchdelta.length && ir < ni_stitchdelta.length; ir++)
		ni_stitchdelta[ir].updateVar(parms.stitchdelta[ir]);
	ni_pinccoef1.updateVar(parms.pinccoef[1]);
	ni_pinccoef2.updateVar(parms.pinccoef[2]);
	ni_pinccoef3.updateVar(parms.pinccoef[3]);
	ni_pinccoef4.updateVar(parms.pinccoef[4]);
	ni_pinccoef5.updateVar(parms.pinccoef[5]);
	ni_pinccoef6.updateVar(parms.pinccoef[6]);
	ni_pinccoef7.updateVar(parms.pinccoef[7]);
	ni_pincaspect.updateVar(parms.pincaspect);
	ni_sphradius.updateVar(parms.sphradius);
	ni_pincscale.updateVar(parms.pincscale);
	ni_pinccenterx.updateVar(parms.pinccenterx);
	ni_pinccentery.updateVar(parms.pinccentery);
	txt_xcoordexp.updateVar(parms.xcoordexp);
	txt_ycoordexp.updateVar(parms.ycoordexp);
	// The center is recomputed after loading, because a stored center may come from an image of a
	// different size.
	if (parms.pinccenter == 1)
		{
		Jpxywindow vr = imageobj.getImdim();
		parms.pinccenterx = vr.xdim()/2.0 - 0.5;
		parms.pinccentery = vr.ydim()/2.0 - 0.5;
		ni_pinccenterx.updateVar(parms.pinccenterx);
		ni_pinccentery.updateVar(parms.pinccentery);
		}
	super.setMuiInput();
	}
/**
 * enable the controls as needed
 */
//-------------------------------------------------------------------------
void setMuiDisable()
	{
	// Fiducials can be edited only outside live mode and only for the fiducial warp.
	btn_pts.setActive(parms.livemode == 0 &&
				(parms.op == 'w' || parms.op == (int)'W'), 0);
	for (int ic = 0; ic < ni_stitchcoef.length; ic++)
		ni_stitchcoef[ic].setActive(parms.op == 'D', 0);
	for (int ir = 0; ir < ni_stitchdelta.length; ir++)
		ni_stitchdelta[ir].setActive(parms.op == 'D', 0);
	// The enable groups follow the order. Mode 3 enables only coefficient 3. Mode 5 adds 1, 2, 4
	// and 5. Mode 7 adds 6 and 7. For example, op 'b' with mode 5 enables coefficients 1 through
	// 5.
	dox_pincmode.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D', 0);
	ni_pinccoef3.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D', 0);
	ni_pinccoef5.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D') &&
						   parms.pincmode >= 5, 0);
	ni_pinccoef4.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D') &&
						   parms.pincmode >= 5, 0);
	ni_pinccoef2.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D') &&
						   parms.pincmode >= 5, 0);
	ni_pinccoef6.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D') &&
						   parms.pincmode >= 7, 0);
	ni_pinccoef7.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D') &&
						   parms.pincmode >= 7, 0);
	// Coefficient 1 excludes op 'D'. In third-order mode the flip shows the fixed 1.0 input in its
	// place.
	ni_pinccoef1.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200))&&
						   parms.pincmode >= 5, 0);
	ni_pinccoef1a.setActive(false,
									(parms.op == 'p' || parms.op == 'b' ||
									 parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)) &&
									parms.pincmode == 3 ?
									3 :
									0);
	ni_pincaspect.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == 'D' || parms.op == 's' || parms.op == 'S', 0);
	ni_pincscale.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D' || parms.op == 's' || parms.op == 'S', 0);
	on_pinccenter.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D' || parms.op == 's' || parms.op == 'S', 0);
	ni_pinccenterx.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == ('p' | 0x200) || parms.op == ('b' | 0x200)||
						   parms.op == 'D' || parms.op == 's' || parms.op == 'S') &&
						   parms.pinccenter == 0, 0);
	ni_pinccentery.setActive((parms.op == 'p' || parms.op == 'b' ||
						   parms.op == 'D' || parms.op == 's' || parms.op == 'S') &&
						   parms.pinccenter == 0, 0);
	dox_pincquality.setActive(parms.op == 'p' || parms.op == 'b' ||
						   parms.op == 'D', 0);
	dox_fiducialop.setActive(parms.op == (int)'W' || parms.op == 'w', 0);
	txt_ycoordexp.setActive(parms.op == 'u', 0);
	txt_xcoordexp.setActive(parms.op == 'u', 0);
	// Stitch order is offered only for op 'D' with the quicker precision (256).
	dox_stitchorder.setActive(parms.op == 'D' && parms.pincquality  == 256, 0);
	ni_sphradius.setActive(parms.op == 's' || parms.op == 'S', 0);
	// Must stay in step with the pincmode test on ni_pinccoef1a above, so the visible input is the
	// one matching the order.
	flp_coef1.setFlip(parms.pincmode == 3 ? '1' : 'n');
	super.setMuiDisable();
	}
/**
 * warp the source image(s) with the current parameters
 */
//----------------------------------------------------------------------------
protected void run1()
   {
   // Restricted modes return before any image is built.
   if (XxapIpr.isDemoMode(true) ||
	   XxapIpr.isLiteMode(true) ||
	   XxapIpr.isLtdMode(true))
	   return;
   Jpximage si_image1 = null, si_image2 = null;
   Jpximage3 si_image3 = null;
   try
	   {
	   // prelim
	   if (parms.livemode == 0)
			btn_pts.setActive(false, 0);
	   // Slice count: one for a single region or a pair, or the z dimension of the built sequence.
	   int slu_s = 1;
	   if (ipaoi1 != null)
	   		{
	   		// With a single region, source and destination are the same image, so the warp runs in
	   		// place on it.
	   		si_image1 = si_image2 = ipaoi1.build(); // source image
	   		}
	   else if (ipaois != null)
			{
			si_image3 = ipaois.build3();
			// An empty 2-D image that pximage_def2from3 redefines on each pass as the current
			// slice of si_image3.
			si_image1 = si_image2 = new Jpximage();
			slu_s = si_image3.wind.zdim();
			}
	   else
			{
			si_image1 = ipxoi2.build1();
			si_image2 = ipxoi2.build2();
			}

	   // do it
	   for (int slu = 0; slu < slu_s; slu++)
		   {
		   if (si_image3 != null)
			   {
			   // Points si_image1 (and so si_image2) at slice slu, then reports slu+1 and the
			   // slice count to the abort object before warping.
			   si_image1.pximage_def2from3(si_image3, 0, 2, slu, 0);						// convert image
			   if (abort != null)
				   abort.abortfunc(slu + 1, -slu_s);
			   }
		   applyWarp(abort, si_image1, si_image2, parms);
		   }
	   }
   catch (JpxerrnoException excp)
		{
		ErrLog.post(this, excp);
		}
   finally
	   {
	   if (si_image3 != null)
		   si_image3.destruct();
	   if (si_image2 != null)
		   si_image2.destruct();
	   if (si_image1 != null)
		   si_image1.destruct();
	   // Repeats the btn_pts condition of setMuiDisable so the button ends in the state that
	   // method would set.
	   if (parms.livemode == 0 && (parms.op == 'w' || parms.op == (int)'W'))
			btn_pts.setActive(true, 0);
	   else
			btn_pts.setActive(false, 0);
	   }
   }
/**
 * process the image with current parameters
 */
//-------------------------------------------------------------------------
private void applyWarp(Jpxabort abort, Jpximage im_src, Jpximage im_dst, ImageWarpParms parms)
	throws JpxerrnoException
	{
	JpixelMem tempimagemem = null;
	Jpximage tempimage = null;
	// An empty source or destination window posts mesgAOISmall and returns without warping.
	if (im_src.wind.xdim() == 0 || im_src.wind.ydim() == 0 ||
		im_dst.wind.xdim() == 0 || im_dst.wind.ydim() == 0)
		{ErrLog.postError(this, mesgAOISmall);}
	else
		{
		try {
			// Fiducial warps dispatch on fiducialop, so op 'w' reaches either case 'w' or case
			// 'W'. Every other op is used directly.
			switch (parms.op == 'w' ? parms.fiducialop : parms.op)	{
			case 'D':		// annular stitch & warp
				{
				// Every case copies the source into a temporary image of the source window size
				// before warping. The warp then reads unchanged pixels even when im_dst is im_src,
				// as in run1's single-region path and in isSubstitute.
				if (tempimage == null)
					{
					tempimage = new Jpximage();
					tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
					tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
											  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
											  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					}
				Jpxipl.pxip8_copy(abort, im_src, tempimage);
				// 6 arcs x 3 radii, followed by the pincushion coefficients
				double[] coefs = new double[18 + parms.pinccoef.length];
				for (int ia = 0; ia < 6; ia++)
					{
					coefs[ia*3 + 0] = parms.stitchcoef[0] + parms.stitchdelta[ia*3 + 0]/100.0;
					coefs[ia*3 + 1] = parms.stitchcoef[1] + parms.stitchdelta[ia*3 + 1]/100.0;
					coefs[ia*3 + 2] = parms.stitchcoef[2] + parms.stitchdelta[ia*3 + 2]/100.0;
					}
				for (int ic = 0; ic < parms.pinccoef.length; ic++)
					coefs[18 + ic] = parms.pinccoef[ic];
				// Flag example: stitch order 's', quality 256 and mode 5 give 0x10000 | 0x100 | 5
				// = 65797, which is then passed negated.
				Jpxipl.pxip8_geotranpincushion(abort, tempimage, im_dst,
											-((parms.stitchorder != 'w' ? 0x10000 : 0x20000) |
											  (parms.pincquality | parms.pincmode)),
											coefs,
											parms.pincaspect, new Jpxyd(parms.pinccenterx, parms.pinccentery),
											parms.bili, parms.pincscale);
				break;
				}
			case 'W':		// warp best-fit polynomials
				{
				Jpxyd[] srcpts = parms.pts_src.getThePoints();
				Jpxyd[] dstpts = parms.pts_dst.getThePoints();
				// Only the first mini point pairs are used. Fewer than four pairs posts mesgXErr4,
				// and the destination is left unchanged.
				int mini = Math.min(srcpts.length, dstpts.length);
				if (mini < 4)
					ErrLog.postError(this, mesgXErr4);
				else
					{
					if (tempimage == null)
						{
						tempimage = new Jpximage();
						tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
						tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
												  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
												  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
						}
					Jpxipl.pxip8_copy(abort, im_src, tempimage);
					Jpxipl.pxip8_geotranwarp2(abort, tempimage, im_dst, mini, srcpts,
												dstpts, parms.bili,
												0, 0);
					} break;
				}
			case 'w':		// warp partitioned quadrilaterals
				{
				Jpxyd[] srcpts = parms.pts_src.getThePoints();
				Jpxyd[] dstpts = parms.pts_dst.getThePoints();
				int mini = Math.min(srcpts.length, dstpts.length);
				if (mini < 4)
					ErrLog.postError(this, mesgXErr4);
				else
					{
					Jpxy[] srcipts = new Jpxy[srcpts.length];
					Jpxy[] dstipts = new Jpxy[dstpts.length];
					// The quadrilateral warp takes integer points, so each coordinate is
					// truncated; 12.7 becomes 12.
					for (int ix = 0; ix < srcpts.length; ix++)
						srcipts[ix] = new Jpxy((int)srcpts[ix].xd, (int)srcpts[ix].yd);
					for (int ix = 0; ix < dstpts.length; ix++)
						dstipts[ix] = new Jpxy((int)dstpts[ix].xd, (int)dstpts[ix].yd);
					if (tempimage == null)
						{
						tempimage = new Jpximage();
						tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
						tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
												  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
												  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
						}
					Jpxipl.pxip8_copy(abort, im_src, tempimage);
					Jpxipl.pxip8_geotranwarp(abort, tempimage, im_dst, mini, srcipts, dstipts, parms.bili);
					} break;
				}
			case 's':		// fisheye distort
			case 'S':		// fisheye correct
				{
				if (tempimage == null)
					{
					tempimage = new Jpximage();
					tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
					tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
											  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
											  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					}
				// All stretch entries are zero except index 2, which holds the lens radius. The
				// sign of the mode selects distortion ('s', positive) or correction ('S',
				// negative).
				double[] stretch = new double[parms.pinccoef.length];
				stretch[2] = parms.sphradius;
				Jpxipl.pxip8_copy(abort, im_src, tempimage);
				Jpxipl.pxip8_geotranpincushion(abort, tempimage, im_dst, parms.op == 's' ? (int)'s' : -(int)'s',
												stretch,
												parms.pincaspect, new Jpxyd(parms.pinccenterx, parms.pinccentery),
												parms.bili, parms.pincscale);
			 	break;
			 	}
			case 'p':		// barrel / pincushion
			case 'b':
			case 'p' | 0x200:
			case 'b' | 0x200:
				{
				if (tempimage == null)
					{
					tempimage = new Jpximage();
					tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
					tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
											  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
											  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					}
				// Example: op 'p'|0x200 with mode 7 gives 7 | 0 | 0x200 = 519, and the pincushion
				// negation makes it -519. Precision bits are added only for the 2-D ops, so 'b'
				// with quality 256 and mode 3 gives +259.
				int parm_pincflags = parms.pincmode |
									 (parms.op == 'b' || parms.op == 'p' ? parms.pincquality : 0) |
									 (parms.op & 0x200);
				// negative for pincushion, positive for barrel
				if (parms.op != 'b' && parms.op != ('b' | 0x200)) parm_pincflags =
									 -parm_pincflags;
				Jpxipl.pxip8_copy(abort, im_src, tempimage);
				Jpxipl.pxip8_geotranpincushion(abort, tempimage, im_dst, parm_pincflags,
											parms.pinccoef,
											parms.pincaspect, new Jpxyd(parms.pinccenterx, parms.pinccentery),
											parms.bili, parms.pincscale);
				break;
				}
			case 'u':		// user defined coordinate expressions
				{
				if (tempimage == null)
					{
					tempimage = new Jpximage();
					tempimagemem = new JpixelMem(im_src.d.pixietype , im_src.imdim.sex*im_src.imdim.sey*im_src.d.pixies);
					tempimage.pximage_memory3(tempimagemem.getAdrs(), tempimagemem.getSize(),
											  new Jpxy(im_src.wind.xdim(), im_src.wind.ydim()), 0, im_src.d.pixietype,
											  im_src.d.i_bitsused, im_src.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					}
				Jpxipl.pxip8_copy(abort, im_src, tempimage);
				// The X and Y expressions go to the library as entered. Any parse failure surfaces
				// as a JpxerrnoException to the caller.
				Jpxipl2.pxip8_geotranexp(abort, tempimage, im_dst,
										 parms.xcoordexp, parms.ycoordexp,
										 (parms.bili));
				 	break;
			 	}
			}
		}
	finally
		{
		// Frees the pixel memory and destroys the temporary image on every path, including when a
		// warp call throws.
		if (tempimagemem != null) tempimagemem.free();
		if (tempimage != null) tempimage.destruct();
		}
		}
	}

//-------------------------------------------------------------------------
public void muiAction(Object source, Object event, Object obj)
	{
	// Fiducial-dialog bookkeeping is synchronized on the dialog. When a fiducial dialog reports
	// back, its reference is cleared so the next button press builds a fresh one.
	synchronized (this)
		{
		if (source == dlg_pts1)
			{
			dlg_pts1 = null;
			return;
			}
		else if (source == dlg_pts2)
			{
			dlg_pts2 = null;
			return;
			}
		else if (source.equals(btn_pts))
			{
			// An existing dialog is only shown again. A new one wraps the point panel of
			// parms.pts_src, or of parms.pts_dst for the second, so edits land directly in parms.
			if (dlg_pts1 != null)
				dlg_pts1.setVisible(true);
			else
				dlg_pts1 = new MuiDialog(getFrame(), this,
										 new Frase(getTitle() + xTcs() + mesgXSrc),
										 getScriptTitle() + eTcs() + mesgSrc,
										 false, 
										 100, 
									   		 parms.pts_src.getMuiPanel(this, imageobj, imagevorker, null, 0, "", ""));
		   	if (dlg_pts2 != null)
				dlg_pts2.setVisible(true);
			else
				dlg_pts2 = new MuiDialog(getFrame(), this,
									 new Frase(getTitle() + xTcs() + mesgXDst),
									 getScriptTitle() + eTcs() + mesgDst,
									 false, 
									 100,
									    	 parms.pts_dst.getMuiPanel(this, imageobj, imagevorker, null, 0, "", ""));
			return;
			}
			}
// Standard-button events 1 and 8 are dropped in restricted modes. All other standard events go to
// the superclass with obj set to null.
if (source.equals(btn_std) && event instanceof Integer)
	switch ((Integer)event)
		{
		case 1:
		case 8:
			if (XxapIpr.isDemoMode(true) ||
				XxapIpr.isLiteMode(true) ||
				XxapIpr.isLtdMode(true)) return;
			break;
		// Resets parms to defaults, reloads and re-enables the controls, and refreshes the
		// preview, then returns without calling the superclass.
		case 0x10000000:
			parms.setDefaultParameters();
			setMuiInput();
			setMuiDisable();
			nudgePreviewMode();
			return;
		}
	super.muiAction(source, event, null);
	}

//-------------------------------------------------------------------------
public Object[] isSubstitute(Jpximage di_image)
	{
	// Returns null, meaning no substitute image, unless preview is on, the mode is unrestricted,
	// and the source is a single region.
	if (parms.previewmode == 0) return null;
	if (XxapIpr.isDemoMode(true) ||
		XxapIpr.isLiteMode(true) ||
		XxapIpr.isLtdMode(true)) return null;
	Jpximage si_image1 = null,
			 si_image2 = null,
			 si_image3 = null;					// temp for color selection
	JpixelMem si_mem = null;
	try {
		if (on_preview != null)
			on_preview.flashLabel(MuiStyle.warnhighlightColor);
		if (ipaoi1 == null) return null;
		// Works on a clone with a new ColorSpace built from the old hint, so building the preview
		// does not alter ipaoi1.
		ImageAOI1 xx_aoi = (ImageAOI1)ipaoi1.clone();
		xx_aoi.cs = new ColorSpace(xx_aoi.cs.getHint());										// create new CS
		si_image1 = xx_aoi.build();
		si_image2 = new Jpximage();
		// The buffer is sized to the full image dimensions, since the copy below first widens the
		// window to the entire image.
		si_mem = new JpixelMem(si_image1.d.pixietype, si_image1.imdim.xdim()*si_image1.imdim.ydim()*si_image1.d.pixies);
		si_image2.pximage_memory3(si_mem.getAdrs(), si_mem.getSize(),
										new Jpxy(si_image1.imdim.xdim(), si_image1.imdim.ydim()),
										0, si_image1.d.pixietype,
										si_image1.d.i_bitsused, si_image1.d.pixies,
										si_image1.d.pixelhint, 0, 0.0f, 0.0f, 0);

		Jpxywindow vr = (Jpxywindow)si_image1.wind.clone();
		// Widening to the whole image copies every pixel. Restoring the window afterwards limits
		// the warp to the original region.
		si_image1.xwind(null, 115);										// entire image
		Jpxipl.pxip8_copy(null, si_image1, si_image2);
		si_image2.xwind(vr, 115);										// restore window
		Jpximage im_modify = si_image2;
		// When only one color slice is selected, the warp runs on a slice view of si_image2 so
		// only that component changes.
		if (!ipaoi1.cs.isAllSlices())
			{
			si_image3 = new Jpximage();
			si_image3.pximage_colorslice((Jpximage)si_image2.clone(), 0, 1 << ipaoi1.cs.getSliceIndex(), 0);
			im_modify = si_image3;
			}
		// Warps in place. applyWarp's temporary copy keeps the source pixels intact while it
		// writes.
		applyWarp(null, im_modify, im_modify, parms);
		// Returns the preview image and its pixel memory together, so the caller receives both and
		// must release both. On error they are released here instead.
		si_image2.xwind((Jpxywindow)di_image.wind.clone(), 115);		// use destination's window
		return new Object[]{si_image2, si_mem};
		}
	catch (JpxerrnoException n)
		{
		ErrLog.post(this, n);
		if (si_image2 != null) si_image2.destruct();
		if (si_mem != null) si_mem.free();
		return null;
		}
	finally
		{
		// The built source and the slice view are temporary and are released on every path.
		// si_image2 and si_mem are released only in the error path.
		if (si_image1 != null) si_image1.destruct();
		if (si_image3 != null) si_image3.destruct();
		if (on_preview != null)
			on_preview.flashLabel(null);
		}
	}
}
