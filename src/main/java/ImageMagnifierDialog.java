/*
 * Shows a non-modal dialog that edits one ImagePixelMagnifierParms object and uses it to overlay a
 * magnified, optionally contrast-adjusted patch on an image viewer. Widget changes reach
 * muiAction, which copies them into parms with getMuiInput, asks the viewer to recompute and then
 * re-enables widgets with setMuiDisable. Image and viewer events reach the two eventFrom methods.
 * While magnifying, the dialog is registered with the ImageVorker as both substitutor and painter:
 * isSubstitute builds a copy of the viewed image with the magnified patch pasted in, and ipPaint
 * draws a rim around that patch. magOn adds these registrations, magOff removes them, and dispose
 * undoes everything and stores parms as the shared default.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

/**
* Dialog implementation for pixel magnification
*/
class ImageMagnifierDialog extends MuiDialog
	implements
		MuiInputee,
		ImageVatcher,
		ImageSubstitutor,
		ImagePainter
	{
	/* Magnifier dialog is associated with a specific image */
	ImageObj imageobj;

	/* The image viewer AKA worker for the image */
	ImageVorker imagevorker;

	/** Contents of magnifier dialog */
	//Proc Controls
	MuiOnBtnInput bon_proconoff;
	/**
	 * on_procinvert through flp_cont edit the enhancement half of parms; flp_cont shows one of two
	 * panels, keyed by the proccont codes 99 and 98.
	 */
	MuiOnInput on_procinvert;
	MuiGOnInput gon_proccont;
	MuiNumInput ni_contlow;
	MuiNumInput ni_conthigh;
	MuiNumInput ni_contblack;
	MuiNumInput ni_contgain;
	MuiFlip flp_cont;

	//Zoom Controls
	MuiOnBtnInput bon_zoomonoff;
	/**
	 * The numeric ratio and the preset box both mirror parms.zoomratio; the box holds each preset
	 * as ratio times 1000, so x4 is stored as 4000.
	 */
	MuiNumInput ni_zoomratio;
	MuiDoxInput dox_zoomratio;
	MuiNumInput ni_posx;
	MuiNumInput ni_posy;
	MuiOnInput on_cursorlink;
	MuiDoxInput dox_zoommode;

	//Shape Controls
	MuiNumInput ni_shapesize;
	/**
	 * The shape choice stores 115 for Square and 99 for Circle; isSubstitute and ipPaint test only
	 * for 115 and treat any other value as a circle.
	 */
	MuiDoxInput dox_shapeshape;
	MuiOnInput on_shapeaspect;
	MuiGOnInput gon_shapeaspect;

	//Shape Drawing Controls
	MuiOnInput	on_shapeshow;
	/**
	 * Rim color and thickness are read only by ipPaint when it draws the lens outline.
	 */
	PickColor pck_shapecolor;
	MuiNumInput ni_shapethick;

	/**
	 * The standard button row; muiAction closes the dialog on its events 2 and 256, and the row is
	 * added to the layout only when an explicit close button is required.
	 */
	MuiStdBtn btn_std;

	/** Local state control */
		/* Magnifier settings */
		ImagePixelMagnifierParms parms;

		/* Array of zoom ratios to provide as options for the zoom ratio */
		int zoomratios[]={1,2,3,4,8,10};

		/* Mask non-rectangular zoom windows with a region */
		final boolean useRegionMasking=true;

		/* Token of the cursor tracking session; null if not tracking */
		Object cursortoken;

	/**
	* Central ctor
	*/
	public ImageMagnifierDialog(
		MuiFrame masterframe,
		ImageObj imageobj,
		ImageVorker imagevorker,
		ImagePixelMagnifierParms parms)
		{
		super(masterframe,imageobj.getName()+eTcs()+"Pixel Magnifier",false,100);
		// The same frases object is passed to every widget created below, together with that
		// widget's label and tip strings.
		MoiFrases frases=new MoiFrases(this.getClass());
		setNameTitleTcs(imageobj.getName(),frases,"Pixel Magnifier");

		/* State */
		this.imageobj=imageobj;
		this.imagevorker=imagevorker;
		// With null parms, the dialog edits a copy of the shared kept settings; dispose writes
		// back whichever object it edited with setKeeper.
		if(parms!=null)
			this.parms=parms;
		else
			this.parms=ImagePixelMagnifierParms.getKeeperCopy();

		/* Restrict features on demo and lite modes */
		if(XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false))
			this.parms.zoomonoff=0;

		/* State initialization */
		Jpxyzwindow imdim3=this.imageobj.getImdim3();
		Jpximagedata imagedata=this.imageobj.getImageData();
		// The lens centre is clamped into the image, e.g. with sex 640 a saved x of 900 becomes
		// 639 and -5 becomes 0.
		this.parms.coordpos.x=Math.max(0,Math.min(imdim3.sex-1,this.parms.coordpos.x));
		this.parms.coordpos.y=Math.max(0,Math.min(imdim3.sey-1,this.parms.coordpos.y));

		// The contrast endpoints are rescaled to the image's bits used for unsigned integer data,
		// and to 8 bits otherwise.
		if (imagedata.isUint())
			{
			this.parms.contlow.resetPixieBits(imagedata.i_bitsused);
			this.parms.conthigh.resetPixieBits(imagedata.i_bitsused);
			this.parms.contblack.resetPixieBits(imagedata.i_bitsused);
			}
		else
			{
			this.parms.contlow.resetPixieBits(8);
			this.parms.conthigh.resetPixieBits(8);
			this.parms.contblack.resetPixieBits(8);
			}

		//Create components
		ni_posx=new MuiNumInput(this,frases,"X Coordinate",null,
			new RefIntVar(this.parms.coordpos.x),new MoiConstraintLong(0l,imdim3.sex-1),
			new MoiStrLong(10),new MoiIncDecLong(1l),MuiStyle.intWidth,
			1078067200);

		// Both coordinate inputs start from parms.coordpos and are limited to 0..sex-1 and
		// 0..sey-1, the same range as the clamp above.
		ni_posy=new MuiNumInput(this,frases,"Y Coordinate",null,
			new RefIntVar(this.parms.coordpos.y),new MoiConstraintLong(0l,imdim3.sey-1),
			new MoiStrLong(10),new MoiIncDecLong(1l),MuiStyle.intWidth,
			1078198272);

		ni_posx.setTip(frases,"Select the horizontal position of the area to be magnified.");
		ni_posy.setTip(frases,"Select the vertical position of the area to be magnified.");

		// This switch decides whether the lens position follows the viewer cursor; setCursor
		// starts and ends tracking, and eventFromImageViewer applies cursor moves.
		on_cursorlink=new MuiOnInput(this,new RefIntVar(this.parms.cursorlink),
			-1,1,frases,"Coord <=> Cursor", true,
			true,0);

		on_cursorlink.setTip(frases,"If selected, the 'X Coord.' and 'Y Coord.' are synonymous with "+
			"the image viewer's cursor, allowing simultaneous adjustment of both.");

		// The ratio's upper limit is half the smaller image dimension, using integer division,
		// e.g. 640x480 allows 1.0 to 240.0; imageResolutionUpdated can later raise this limit but
		// never lowers it.
		ni_zoomratio=new MuiNumInput(this,frases,"Magnification",null,
			new RefDblVar(this.parms.zoomratio),
			new MoiConstraintDbl(1.0,Math.min(imdim3.sex/2,imdim3.sey/2)),
			new MoiStrDbl(102,1,MuiStyle.intWidth),
			new MoiIncDecDbl(1.0),MuiStyle.intWidth,
			4259840);

		ni_zoomratio.setUnits(frases,"x");

		dox_zoomratio=new MuiDoxInput(this,
			new RefIntVar((int)(this.parms.zoomratio*1000.0)),
			-1,true,147456);
		// Each preset is added with the value ratio*1000 so the int-valued box can be matched to
		// the double ratio; the RefIntVar above uses the same scaling to preselect the current
		// preset.
		for(int index=0;index<zoomratios.length;index++)
			dox_zoomratio.addItem(frases,"x"+zoomratios[index],"Magnification x"+zoomratios[index],
					zoomratios[index]*1000,true);

		ni_zoomratio.setTip(frases,"The magnification applied while magnification is enabled; "+
			"a value of 1.0 disables image magnification.");

		bon_zoomonoff=new MuiOnBtnInput(this,new RefIntVar(this.parms.zoomonoff),-1,
			1,frases,"Magnify On",true,true,48);
		bon_zoomonoff.setTip(frases,"Enable or disable image magnification.");

		pck_shapecolor=new PickColor(this,frases,"Rim Color",this.parms.shapecolor,true,
			32);

		// Rim thickness is limited to 1..1001 and steps by 2.
		ni_shapethick=new MuiNumInput(this,frases,"Rim Thickness",null,
			new RefIntVar(this.parms.shapethick),
			new MoiConstraintLongOdd(1l,1001l,true),new MoiStrLong(10),new MoiIncDecLong(2l),
			MuiStyle.intWidth,
			1078001696);

		on_shapeshow=new MuiOnInput(this,new RefIntVar(this.parms.shapeshow),
			-1,1,frases,"Rim Show",true,
			true,0);

		on_shapeshow.setTip(frases,"Whether to show the 'rim' of the magnification 'lens'.");

		// Zoom mode values are 98 (Bilinear) and 110 (Nearest Neighbor); isSubstitute uses
		// bilinear only for 98 with a ratio other than 1.0, and nearest neighbour in every other
		// case.
		dox_zoommode=new MuiDoxInput(this,new RefIntVar(this.parms.zoommode),
			-1,true,0);

		dox_zoommode.addItem(frases,"Bilinear",98,true);
		dox_zoommode.addItem(frases,"Nearest Neighbor",110,true);

		// The lens size is a percentage of image width from 0 to 100; isSubstitute turns it into
		// pixels, e.g. 25% of width 640 is 160.
		ni_shapesize=new MuiNumInput(this,frases,"Magnifier Size",null,
			new RefDblVar(this.parms.shapesize),
			new MoiConstraintDbl(0.0,100.0),
			new MoiStrDbl(102,1,MuiStyle.intWidth),
			new MoiIncDecDbl(1.0),MuiStyle.intWidth,
			1078001696);

		ni_shapesize.setUnits(frases,"%");
		ni_shapesize.setTip(frases,"The size of the area of the image replaced by the magnifier; "+
			"as a percentage of the image width");

		dox_shapeshape=new MuiDoxInput(this,new RefIntVar(this.parms.shapeshape),
			-1,true,0);

		dox_shapeshape.addItem(frases,"Square",115,true);
		dox_shapeshape.addItem(frases,"Circle",99,true);

		on_shapeaspect=new MuiOnInput(this,new RefIntVar(this.parms.shapeaspect),
			-1,1,frases,"Height per Aspect Ratio",true,
			true,0);

		gon_shapeaspect=new MuiGOnInput(this,
			new RefIntVar(this.parms.shapeaspect),true,0);

		gon_shapeaspect.addItem(frases,MuiStyle.intWidth,
			"Height per Aspect Ratio",null,1,1,true);

		bon_proconoff=new MuiOnBtnInput(this,new RefIntVar(this.parms.proconoff),-1,
			1,frases,"Enhance On",true,true,48);
		bon_proconoff.setTip(frases,"Enable or disable image enhancements.");

		on_procinvert=new MuiOnInput(this,new RefIntVar(this.parms.procinvert),
			-1,1,frases,"Negative", true,
			true,0);

		// The codes 99 and 98 pick the stretch or black-and-gain panel in flp_cont and the
		// matching branch in isSubstitute; getMuiInput maps any other value to 0.
		gon_proccont=new MuiGOnInput(this,new RefIntVar(this.parms.proccont),
			true,0);
		gon_proccont.addItem(frases,"Contrast Stretch",99,255,true);
		gon_proccont.addItem(frases,"Black & Gain",98,255,true);

		//Contrast entry fields, limited to the image's bit depth
		ni_contlow=new MuiNumInput(this,frases,"Low Endpoint",null,
			new RefIntVar(this.parms.contlow.getIntValue()[0]),new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)),
			new MoiStrLong(10),new MoiIncDecLong(1l),MuiStyle.intWidth,
			541130784);

		// Each contrast input is limited to 0..IntX.mask(i_bitsused) and holds only the first
		// element of the corresponding pixie value.
		ni_conthigh=new MuiNumInput(this,frases,"High  Endpoint",null,
			new RefIntVar(this.parms.conthigh.getIntValue()[0]),new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)),
			new MoiStrLong(10),new MoiIncDecLong(1l),MuiStyle.intWidth,
			541130784);

		ni_contblack=new MuiNumInput(this,frases,"Black Level",null,
			new RefIntVar(this.parms.contblack.getIntValue()[0]),new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)),
			new MoiStrLong(10),new MoiIncDecLong(1l),MuiStyle.intWidth,
			541130784);

		// Gain runs from 1.0 to 100.0 in steps of 0.1 and divides the range above the black level;
		// see the black-and-gain branch of isSubstitute.
		ni_contgain=new MuiNumInput(this,frases,"Gain",null,
			new RefDblVar(this.parms.contgain),new MoiConstraintDbl(1.0,100.0),
			new MoiStrDbl(102,2,MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),MuiStyle.intWidth,
			4259872);

		//Create buttons
		btn_std=new MuiStdBtn(this,256);

		//Pack components
		dox_zoommode.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		dox_shapeshape.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		// The preset buttons are laid out three per row.
		dox_zoomratio.setLayout(new GridLayout(0,3));
		// mb_proczoom holds the zoom controls and sits above the card with the Shape, Rim and
		// Enhance tabs.
		MuiBoxN mb_proczoom=new MuiBoxN(frases,"",new GridBagLayout());
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			bon_zoomonoff);
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			ni_zoomratio,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			dox_zoomratio);
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			ni_posx);
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			ni_posy);
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			on_cursorlink);
		AwtX.gridBagAdd(mb_proczoom,0,-1,1,1,GridBagConstraints.EAST,
			dox_zoommode);

		MuiBoxN mb_zoomshape=new MuiBoxN(frases,"Magnifier Shape",new GridBagLayout());
		AwtX.gridBagAdd(mb_zoomshape,0,-1,1,1,GridBagConstraints.EAST,
			ni_shapesize);
		AwtX.gridBagAdd(mb_zoomshape,0,-1,1,1,GridBagConstraints.EAST,
			dox_shapeshape);
		AwtX.gridBagAdd(mb_zoomshape,0,-1,1,1,GridBagConstraints.EAST,
			gon_shapeaspect);

		MuiBoxN mb_shapedraw=new MuiBoxN(frases,"Rim Graphics",new GridBagLayout());
		AwtX.gridBagAdd(mb_shapedraw,0,-1,1,1,GridBagConstraints.EAST,
			on_shapeshow);
		AwtX.gridBagAdd(mb_shapedraw,0,-1,1,1,GridBagConstraints.EAST,
			pck_shapecolor);
		AwtX.gridBagAdd(mb_shapedraw,0,-1,1,1,GridBagConstraints.EAST,
			ni_shapethick);

		MuiPanel mb_contstretchenable=new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mb_contstretchenable,0,-1,1,1,GridBagConstraints.EAST,
			ni_contlow);
		AwtX.gridBagAdd(mb_contstretchenable,0,-1,1,1,GridBagConstraints.EAST,
			ni_conthigh);

		MuiPanel mb_contblackenable=new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mb_contblackenable,0,-1,1,1,GridBagConstraints.EAST,
			ni_contblack);
		AwtX.gridBagAdd(mb_contblackenable,0,-1,1,1,GridBagConstraints.EAST,
			ni_contgain);

		// flp_cont uses the same 99/98 codes as gon_proccont, so setMuiDisable can select the
		// right panel by passing parms.proccont directly.
		flp_cont=new MuiFlip();
		flp_cont.addFlip(99,mb_contstretchenable);
		flp_cont.addFlip(98,mb_contblackenable);

		MuiBoxN mb_proccont=new MuiBoxN(frases,"Image Enhancements",new GridBagLayout());
		AwtX.gridBagAdd(mb_proccont,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			bon_proconoff);
		AwtX.gridBagAdd(mb_proccont,0,-1,1,1,GridBagConstraints.WEST,
			gon_proccont,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(mb_proccont,0,-1,1,1,GridBagConstraints.EAST,
			flp_cont);
		AwtX.gridBagAdd(mb_proccont,0,-1,1,1,GridBagConstraints.WEST,
			on_procinvert);

		MuiCard card=new MuiCard(262144);
		card.addCard(null,"Shape",mb_zoomshape);
		card.addCard(null,"Rim",mb_shapedraw);
		card.addCard(null,"Enhance",mb_proccont);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,new MuiBorderPanel(null,mb_proczoom,null,card,null));
		if(XXAP.guiExplicitCloseButton())
			swingAdd(BorderLayout.SOUTH,btn_std);

		// Widget values are copied back into parms first, so that setMuiDisable and setCursor act
		// on the same values the widgets show.
		getMuiInput(null);
		setMuiDisable();
		// Starts cursor tracking when the saved link is on, and moves the viewer cursor to the
		// lens centre.
		setCursor(this.parms.cursorlink!=0,this.parms.coordpos.x,this.parms.coordpos.y);
		pack();

		setDefaultLocation();
		setVisible(true);

		/* Start listening for image events */
		this.imageobj.addVatcher(this);
		// Listening and magnification start last, after every widget exists, because the event
		// handlers call setMuiDisable and the widget update methods; magOn does nothing while
		// magnification is off.
		magOn();
		}

	/* Stop magnifying and keep the settings */
	public void dispose()
		{
		// The dialog stops listening to image events before teardown; dispose is also reached from
		// eventFromImageObj.
		if(imageobj!=null)
			imageobj.removeVatcher(this);

		// Removes painter and substitutor, and requests a repaint only if either was registered.
		magOff();

		//End cursor tracking
		setCursor(false,0,0);

		//Ensure image viewer updated with parms adjustments
		imagevorker.setImageContextParms(parms);

		//Save parms as the shared defaults
		ImagePixelMagnifierParms.setKeeper(parms);

		//Back out now
		super.dispose();
		}

	/* Adapt position, input limits and contrast bit depth to changed image dimensions */
	private void imageResolutionUpdated()
		{
		// The lens centre is re-clamped to the new dimensions, e.g. shrinking from 640 to 320 wide
		// moves x 500 to 319.
		Jpxywindow imdim=imageobj.getImdim();
		Jpximagedata imagedata=imageobj.getImageData();

		parms.coordpos.x=Math.max(0,Math.min(imdim.sex-1,parms.coordpos.x));
		parms.coordpos.y=Math.max(0,Math.min(imdim.sey-1,parms.coordpos.y));

		// The limits are replaced first; then the widgets are set to show the clamped values.
		ni_posx.setConstraints(new MoiConstraintLong(0l,imdim.sex-1));
		ni_posy.setConstraints(new MoiConstraintLong(0l,imdim.sey-1));
		ni_posx.updateVar(parms.coordpos.x);
		ni_posy.updateVar(parms.coordpos.y);

		// The ratio limit only grows: the new maximum is the larger of the old maximum and half
		// the smaller new dimension, so a ratio allowed before stays allowed.
		MoiConstraintDbl constraintdbl=(MoiConstraintDbl)ni_zoomratio.getConstraints();
		ni_zoomratio.setConstraints(new MoiConstraintDbl(1.0,Math.max(constraintdbl.max,
				Math.min(imdim.sex/2,imdim.sey/2))));

		// A preset stays selectable only while it is below half the smaller dimension; a 16x16
		// image gives a limit of 8, which disables x8 and x10 and keeps x1 to x4.
		for(int index=0;index<zoomratios.length;index++)
			dox_zoomratio.setActive1(zoomratios[index]<Math.min(imdim.sex/2,imdim.sey/2),zoomratios[index]*1000);

		// The contrast endpoints are rescaled to the new bits used, their limits are reset to the
		// new mask, and the widgets are refreshed from the rescaled values.
		parms.contlow.resetPixieBits(imagedata.i_bitsused);
		parms.conthigh.resetPixieBits(imagedata.i_bitsused);
		parms.contblack.resetPixieBits(imagedata.i_bitsused);

		ni_contlow.setConstraints(new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)));
		ni_conthigh.setConstraints(new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)));
		ni_contblack.setConstraints(new MoiConstraintLong(0l,IntX.mask(imagedata.i_bitsused)));

		ni_contlow.updateVar(parms.contlow.getIntValue()[0]);
		ni_conthigh.updateVar(parms.conthigh.getIntValue()[0]);
		ni_contblack.updateVar(parms.contblack.getIntValue()[0]);
		}

	/** Establish or terminate callbacks based on cursor tracking; position cursor if tracking*/
	private void setCursor(boolean trackingon,int x,int y)
		{
		// Under the lock, any earlier tracking session is ended before a new one starts, so only
		// one token is kept, and cursortoken stays null while tracking is off.
		synchronized(this)
			{
			imagevorker.endCursor(cursortoken);
			cursortoken=null;
			if(trackingon)
				cursortoken=imagevorker.startCursor();
			}
		// The cursor is moved outside the lock, once the new session exists.
		if(trackingon)
			imagevorker.setNewCursor(x,y);
		}

	/** Position cursor and update widgets */
	private void setCursorPos(int x,int y)
		{
		// The position is written under the same lock as setCursor uses for the token; the
		// coordinate widgets are then refreshed from parms.
		synchronized(this)
			{
			parms.coordpos.x=x;
			parms.coordpos.y=y;
			}
		ni_posx.updateVar(parms.coordpos.x);
		ni_posy.updateVar(parms.coordpos.y);
		}

	/**
	* Make users interface reflect state of local variables
	*/
	private void setMuiDisable()
		{
		// Every zoom, shape and rim control here, and the enhance switch, is active only while
		// magnification is on; the enhancement details also need proconoff, and each pair of
		// contrast fields also needs its own proccont code.
		ni_zoomratio.setActive(parms.zoomonoff!=0,0);
		ni_posx.setActive(parms.zoomonoff!=0,0);
		ni_posy.setActive(parms.zoomonoff!=0,0);
		on_cursorlink.setActive(parms.zoomonoff!=0,0);
		pck_shapecolor.setActive(parms.zoomonoff!=0,0);
		ni_shapethick.setActive(parms.zoomonoff!=0,0);
		ni_shapesize.setActive(parms.zoomonoff!=0,0);
		dox_shapeshape.setActive(parms.zoomonoff!=0,0);
		on_shapeshow.setActive(parms.zoomonoff!=0,0);
		gon_shapeaspect.setActive(parms.zoomonoff!=0,0);
		dox_zoommode.setActive(parms.zoomonoff!=0,0);
		dox_zoomratio.setActive(parms.zoomonoff!=0,0);
		bon_proconoff.setActive(parms.zoomonoff!=0,0);
		on_procinvert.setActive(parms.zoomonoff!=0 && parms.proconoff!=0,0);
		gon_proccont.setActive(parms.zoomonoff!=0 && parms.proconoff!=0,0);

		//99: contrast stretch, 98: black & gain
		ni_contlow.setActive(
			parms.zoomonoff!=0 &&
			parms.proconoff!=0	&&
			parms.proccont==99,0);

		ni_conthigh.setActive(
			parms.zoomonoff!=0 &&
			parms.proconoff!=0	&&
			parms.proccont==99,0);

		ni_contblack.setActive(
			parms.zoomonoff!=0 &&
			parms.proconoff!=0	&&
			parms.proccont==98,0);

		ni_contgain.setActive(
			parms.zoomonoff!=0 &&
			parms.proconoff!=0	&&
			parms.proccont==98,0);

		// The contrast panel shown follows proccont, even when its fields are inactive.
		flp_cont.setFlip(parms.proccont);
		}

	/**
	* Make local variables reflect state of users interface
	*/
	private void getMuiInput(Object source)
		{
		// Every field is refreshed from its widget on each call, whichever widget triggered it.
		parms.contgain=((RefDbl)ni_contgain.getTheVar()).get();
		parms.zoomratio=((RefDbl)ni_zoomratio.getTheVar()).get();

		parms.coordpos.x=((RefInt)ni_posx.getTheVar()).get();
		parms.coordpos.y=((RefInt)ni_posy.getTheVar()).get();

		parms.shapethick=((RefInt)ni_shapethick.getTheVar()).get();
		parms.shapesize=((RefDbl)ni_shapesize.getTheVar()).get();

		parms.cursorlink=on_cursorlink.getTheVar().get();
		parms.zoomonoff=bon_zoomonoff.getTheVar().get();

		parms.shapecolor=pck_shapecolor.getColor();
		parms.shapeshow=on_shapeshow.getTheVar().get();
		parms.shapeaspect=gon_shapeaspect.getTheVar().get();

		parms.zoommode=dox_zoommode.getTheVar().get();
		parms.shapeshape=dox_shapeshape.getTheVar().get();

		parms.proconoff=bon_proconoff.getTheVar().get();
		parms.procinvert=on_procinvert.getTheVar().get();
		parms.proccont=gon_proccont.getTheVar().get();
		// Any code other than the two known ones becomes 0, which turns off both contrast branches
		// in isSubstitute and both field pairs in setMuiDisable.
		if(parms.proccont!=98
		&& parms.proccont!=99)
			parms.proccont=0;

		// A contrast input may hold an int or a double reference; the type of ni_contlow's
		// reference picks the setPixie overload for all three endpoints.
		if(ni_contlow.getTheVar() instanceof RefInt)
			{
			parms.contlow.setPixie(((RefInt)ni_contlow.getTheVar()).get(),0);
			parms.conthigh.setPixie(((RefInt)ni_conthigh.getTheVar()).get(),0);
			parms.contblack.setPixie(((RefInt)ni_contblack.getTheVar()).get(),0);
			}

		if(ni_contlow.getTheVar() instanceof RefDbl)
			{
			parms.contlow.setPixie(((RefDbl)ni_contlow.getTheVar()).get(),0);
			parms.conthigh.setPixie(((RefDbl)ni_conthigh.getTheVar()).get(),0);
			parms.contblack.setPixie(((RefDbl)ni_contblack.getTheVar()).get(),0);
			}
		}

	public void muiAction(Object source,Object event,Object extra)
		{
		if (source.equals(dox_zoomratio))
			{
			//Apply the chosen preset, then handle it as a change of the numeric input
			/* Preset magnification values feed the numeric input */
			parms.zoomratio=(double)(dox_zoomratio.getTheVar().get()/1000);
			ni_zoomratio.setVar(new RefDblVar(parms.zoomratio));
			source=ni_zoomratio;
			}

		if (source.equals(ni_zoomratio))
			{
			getMuiInput(source);
			// After parms are read, the preset box is set to ratio*1000 (3.0 becomes 3000), and
			// then the patch is recomputed.
			dox_zoomratio.updateVar((int)(parms.zoomratio*1000));
			magUpdate();
			}
		else if (source.equals(on_cursorlink))
			{
			getMuiInput(source);
			// Switching the link starts or ends cursor tracking at the current coordinates.
			setCursor(parms.cursorlink!=0,parms.coordpos.x,parms.coordpos.y);
			}
		else if(source.equals(ni_posx)||source.equals(ni_posy))
			{
			getMuiInput(source);
			// With the link on, the viewer cursor is moved to the new coordinates and no recompute
			// is requested here; otherwise the patch is recomputed directly.
			if(parms.cursorlink!=0)
				imagevorker.setNewCursor(parms.coordpos.x,parms.coordpos.y);
			else
				magUpdate();
			}
		else if(source.equals(btn_std)&&event instanceof Integer)
			{
			switch(((Integer)event).intValue())
				{
				// Events 2 and 256 both close the dialog; any other button event is ignored.
				case 2:
				case 256:
					dispose();
					break;
				default:
					break;
				}
			}
		else if(source.equals(bon_zoomonoff))
			{
			getMuiInput(source);

			//Restrict features on demo and lite modes
			if(XxapIpr.isDemoMode(true,bon_zoomonoff.getLabel())
			|| XxapIpr.isLiteMode(true,bon_zoomonoff.getLabel()))
				bon_zoomonoff.updateVar(parms.zoomonoff=0);

			//Update image components
			if(parms.zoomonoff!=0)
				magOn();
			else
				magOff();
			}
		else if(source.equals(bon_proconoff))
			{
			getMuiInput(source);

			//Restrict features on demo, lite and limited modes
			if(XxapIpr.isDemoMode(true,bon_proconoff.getLabel())
			|| XxapIpr.isLiteMode(true,bon_proconoff.getLabel())
			|| XxapIpr.isLtdMode(true,bon_proconoff.getLabel()))
				bon_proconoff.updateVar(parms.proconoff=0);

			magUpdate();
			}
		else
			{
			// Any other widget only needs parms re-read and the patch recomputed.
			getMuiInput(source);
			magUpdate();
			}
		// Runs after every action, so enabled states follow the new parms.
		setMuiDisable();
		}

	/** Start magnification process */
	private void magOn()
		{
		// The dialog registers as painter and substitutor only when magnification is on, then asks
		// the viewer to redo substitution and painting.
		if(parms.zoomonoff!=0)
			{
			imagevorker.addPainter(this);
			imagevorker.addSubstitutor(this);
			imagevorker.requestSubstituteAndPaint();
			}
		}

	/** Remove magnification process and recalculate unmagnified image */
	private void magOff()
		{
		// changed counts the removals, so a repaint is requested only if the viewer held at least
		// one of the registrations.
		int changed=0;
		if(imagevorker.isPainter(this))
			{
			imagevorker.removePainter(this);
			changed++;
			}
		if(imagevorker.isSubstitutor(this))
			{
			imagevorker.removeSubstitutor(this);
			changed++;
			}
		if(changed!=0)
			imagevorker.requestSubstituteAndPaint();
		}

	/** Request recalculation of magnified image */
	private void magUpdate()
		{
		// A recompute is requested only while magnifying.
		if(parms.zoomonoff!=0)
			{
			imagevorker.requestSubstituteAndPaint();
			}
		}

	/**
	* Events stemming from ImageObj's transmitted to anonymous observers (vatchers)
	*/
	public void eventFromImageObj(ImageObj source,ImageObjEvent event,int extra)
		{
		// The bits are tested in order: 0x100 or 0x800 disposes the dialog and nothing more;
		// otherwise 0x40 refits limits, widgets and patch to new dimensions; otherwise 2 or 4 only
		// recomputes the patch.
		if((event.flags&(0x100|0x800))!=0)
			dispose();
		else if((event.flags&0x40)!=0)
			{
			imageResolutionUpdated();
			setMuiDisable();
			magUpdate();
			}
		else if((event.flags&(2|4))!=0)
			magUpdate();
		}

	/**
	* Events correlated with the users transmitted to anonymous observers (vatchers)
	*/
	public void eventFromImageViewer(ImageObj source,ImageVorker worker,ImageObjEvent event,int extra)
		{
		// Only flag value 16 is handled, and only while the cursor link is on; its x and y become
		// the new lens centre.
		switch(event.flags)
			{
			case 16:
				if(parms.cursorlink!=0)
					{
					setCursorPos(event.x,event.y);
					magUpdate();
					}
				break;
			default:
				break;
			}
		}

	/**
	* Implementation of ImageSubstitutor
	*/
	public int isSubstituteMode()
		{
		return 0;
		}
	public void isSubstituteFree(Object[] substitute)
		{
		// Releases an array returned by isSubstitute: element 0 is the substitute image and
		// element 1 its pixel memory, each checked by type first.
		if(substitute[0] instanceof Jpximage)
			((Jpximage)substitute[0]).destruct();
		if(substitute[1] instanceof JpixelMem)
			((JpixelMem)substitute[1]).free();
		}
	public Object[] isSubstitute(Jpximage source)
		{
		Jpximage substitute=null;
		Jpximage zoomsource=null;
		Jpximage zoomtarget=null;
		Jpximage zoomshape=null;
		JpixelMem submem=null;
		JpixelMem zoomsourcemem=null;
		JpixelMem zoomtargetmem=null;
		JpixelMem zoomshapemem=null;

		/* If not zooming, just return null to flag no substitution */
		if(parms.zoomonoff==0)
			return null;

		/* If the parms state is not going to change anything, don't substitute */
		if(parms.zoomratio==1.0&&parms.proconoff==0)
			return null;

		/* Avoid parms change midway through zoom calculation */
		ImagePixelMagnifierParms parmsclone=(ImagePixelMagnifierParms)parms.clone();

		// The finally block releases every image and memory buffer allocated in this try whose
		// variable is still set; only the returned substitute and submem are cleared before
		// return.
		try
			{

		/* Generate substitute image */
		substitute=new Jpximage();
		// The substitute gets its own memory for the full image dimensions times pixies per pixel,
		// e.g. 640x480 with 3 pixies is 921600 elements.
		submem=new JpixelMem(source.d.pixietype,
			source.imdim.xdim()*source.imdim.ydim()*source.d.pixies);

		substitute.pximage_memory3(submem.getAdrs(),submem.getSize(),
			new Jpxy(source.imdim.xdim(),source.imdim.ydim()),
			0,source.d.pixietype,source.d.i_bitsused,source.d.pixies,
			source.d.pixelhint,0,0.0f,0.0f,0);
		// The copy runs with the source's window set on both images; the substitute's window is
		// then widened to its full dimensions, so the patch can be placed anywhere.
		substitute.xwind((Jpxywindow)(source.wind.clone()),115);

		Jpxipl.pxip8_copy(null,source,substitute);
		substitute.xwind((Jpxywindow)(source.imdim.clone()),115);

		/* Derive zoom source window */
		Jpxywindow imdim=imageobj.getImdim();

		/* Size in pixels */
		int shapewidth=IntX.round((imdim.sex*parmsclone.shapesize)/100.0);
		// A lens size of 25% on width 640 gives 160 pixels, and the height equals the width unless
		// aspect correction applies.
		int shapeheight=shapewidth;

		//Height can be derived from aspect ratio if present
		if(parmsclone.shapeaspect!=0)
			{
			// With aspect correction on and a nonzero aspect ratio from the viewer, the height is
			// the width divided by that ratio, e.g. 160 at 2.0 gives 80; a ratio of zero keeps the
			// lens square.
			double aspect=imagevorker.getAspectRatio();
			if(aspect!=0)
				shapeheight=IntX.round((imdim.sex*parmsclone.shapesize)/aspect/100.0);
			}

		/* Size in unzoomed pixels */
		int sourcewidth=Math.max(2,IntX.round(shapewidth/parmsclone.zoomratio));
		// The source size is the lens size divided by the zoom, with a minimum of 2 pixels.
		int sourceheight=Math.max(2,IntX.round(shapeheight/parmsclone.zoomratio));

		/* Size in even numbers */
		sourcewidth=(sourcewidth+1)&(~1);
		// Rounding up to even makes the window centred on coordpos exactly sourcewidth wide, e.g.
		// 160 at 3x gives 53, which is raised to 54.
		sourceheight=(sourceheight+1)&(~1);

		/* Actual size of zoomed zone */
		int targetwidth=IntX.round(sourcewidth*parmsclone.zoomratio);
		// The target is the even source size times the zoom, so it can differ from the lens size:
		// 54 at 3x gives 162, not 160.
		int targetheight=IntX.round(sourceheight*parmsclone.zoomratio);

		/* The magnified window */
		Jpxywindow sourcewind;

		/* The dimensions of the magnified window */
		Jpxy target;
		Jpxy targetmem;

		// The window is centred on coordpos; x=100 with width 54 spans 73 to 127.
		sourcewind=new Jpxywindow(
			parmsclone.coordpos.x-sourcewidth/2,
			parmsclone.coordpos.y-sourceheight/2,
			parmsclone.coordpos.x+sourcewidth/2,
			parmsclone.coordpos.y+sourceheight/2);

		target=new Jpxy(targetwidth,targetheight);

		//Dimensions of the zoom target and mask buffers
		targetmem=new Jpxy(targetwidth,targetheight);

		if(parmsclone.shapeshape==99)
			{
			}

		/* Allocate target */
		zoomtarget=new Jpximage();
		// This buffer receives the magnified patch, and its window covers the whole buffer.
		zoomtargetmem=new JpixelMem(source.d.pixietype,			targetmem.x*targetmem.y*source.d.pixies);
		zoomtarget.pximage_memory3(zoomtargetmem.getAdrs(),zoomtargetmem.getSize(),
			targetmem,0,source.d.pixietype,
			source.d.i_bitsused,source.d.pixies,source.d.pixelhint,
			0,0.0f,0.0f,0);
		zoomtarget.xwind(new Jpxywindow(0,0,target.x,target.y),115);

		/* The mask, used to truncate the zoom 'lens' region when circular */
		if(parmsclone.shapeshape==99)
			{
			// The circle mask has the same size and pixel format as the target, so the two can be
			// combined pixel for pixel.
			zoomshape=new Jpximage();
			zoomshapemem=new JpixelMem(source.d.pixietype,(targetmem.x*targetmem.y)*source.d.pixies);
			zoomshape.pximage_memory3(zoomshapemem.getAdrs(),zoomshapemem.getSize(),
				targetmem,0,source.d.pixietype,source.d.i_bitsused,source.d.pixies,
				source.d.pixelhint,0,0.0f,0.0f,0);
			}

		/* Zoom directly from the source when the zoom window lies inside the image;
			otherwise copy the part inside the image into a separate buffer first */
		if(sourcewind.nwx>=0
		&& sourcewind.sex<=source.imdim.sex
		&& sourcewind.nwy>=0
		&& sourcewind.sey<=source.imdim.sey)
			{
			ViewSave:
			{
			}
			// The source window is saved, narrowed to the zoom window for the interpolating copy,
			// and then restored, which leaves the caller's image window unchanged.
			Jpxywindow savedwind=(Jpxywindow)source.wind.clone();
			source.xwind(sourcewind,115);

			// Bilinear is used only for mode 98 with a ratio other than 1.0; nearest neighbour is
			// used otherwise.
			if(parmsclone.zoommode==98 && parmsclone.zoomratio!=1.0)
				Jpxipl.pxip8_copyinterpbilinear(null,source,zoomtarget,0,0);
			else
				Jpxipl.pxip8_copyinterpnearest(null,source,zoomtarget,0,0);

			/* Revert to source image window */
			source.xwind(savedwind,115);
			}
		else
			{
			/* The zoom window crosses an edge of the image; copy the part inside the image
				into a buffer of the zoom window's size */
			zoomsource=new Jpximage();
			// The buffer has the size of the whole zoom window, so the part inside the image keeps
			// its offset; x=10 with width 54 gives a window of -17..37.
			zoomsourcemem=new JpixelMem(source.d.pixietype,sourcewidth*sourceheight*source.d.pixies);
			zoomsource.pximage_memory3(zoomsourcemem.getAdrs(),zoomsourcemem.getSize(),
				new Jpxy(sourcewidth,sourceheight),0,source.d.pixietype,
				source.d.i_bitsused,source.d.pixies,source.d.pixelhint,
				0,0.0f,0.0f,0);

			// rfcln is the zoom window clipped to the image (0..37 in that example), and efcln is
			// the same area in buffer coordinates (17..54).
			Jpxywindow rfcln=new Jpxywindow(
				Math.max(0,sourcewind.nwx),
				Math.max(0,sourcewind.nwy),
				Math.min(source.imdim.sex,sourcewind.sex),
				Math.min(source.imdim.sey,sourcewind.sey));
			Jpxywindow efcln=new Jpxywindow(
				rfcln.nwx-sourcewind.nwx,
				rfcln.nwy-sourcewind.nwy,
				(rfcln.nwx-sourcewind.nwx)+rfcln.xdim(),
				(rfcln.nwy-sourcewind.nwy)+rfcln.ydim());

			/* Fill buffer with pixels from source */
			Jpxywindow savedwind=(Jpxywindow)source.wind.clone();
			// Both windows are set to the clipped area, the pixels are copied, and the source
			// window is restored.
			source.xwind(rfcln,115);
			zoomsource.xwind(efcln,115);
			Jpxipl.pxip8_copy(null,source,zoomsource);
			source.xwind(savedwind,115);

			/* Magnify the whole buffer */
			zoomsource.xwind((Jpxywindow)(zoomsource.imdim.clone()),115);
			// The whole buffer is magnified, so the lens stays centred on coordpos even at an
			// image edge.
			if(parmsclone.zoommode==98 && parmsclone.zoomratio!=1.0)
				Jpxipl.pxip8_copyinterpbilinear(null,zoomsource,zoomtarget,
					0,
					0);
			else
				Jpxipl.pxip8_copyinterpnearest(null,zoomsource,zoomtarget,
					0,
					0);
			}

		if(parmsclone.proconoff!=0)
			{
	 		// Contrast stretch passes the low and high endpoints unchanged.
	 		if(parmsclone.proccont==99)
				{
				Jpxipl.pxip8_pixcontrast(null,zoomtarget,zoomtarget,
						parmsclone.contlow.getIntValue()[0],parmsclone.conthigh.getIntValue()[0]);
				}

		 	if(parmsclone.proccont==98)
				{
	 			Jpximagedata imagedata=imageobj.getImageData();

				// The high endpoint is black + (mask - black)/gain, capped at mask; for 8 bits
				// with black 15 and gain 2 it is 15 + 120 = 135.
				Jpxipl.pxip8_pixcontrast(null,zoomtarget,zoomtarget,
					parmsclone.contblack.getIntValue()[0],
					Math.min(IntX.mask(imagedata.i_bitsused),
						parmsclone.contblack.getIntValue()[0]+
							IntX.round(
								(IntX.mask(imagedata.i_bitsused)-
									parmsclone.contblack.getIntValue()[0])/parmsclone.contgain)));
				}

			// Negation is applied after any contrast step, and only to the magnified patch.
			if(parmsclone.procinvert!=0)
				Jpxipl.pxip8_pixneg(null,zoomtarget,zoomtarget);
			}

		/*Superimpose zoomtarget into substitute*/
		Jpxywindow efcln;		//substitute
		Jpxywindow dfcln;		//zoomtarget
		Jpxywindow rfcln;		//substitute's window

		//Calculate position to superimpose zoomtarget in substitute
		rfcln=(Jpxywindow)(substitute.wind.clone());

		// efcln is the target-sized area centred on coordpos in image coordinates, and dfcln is
		// the matching area in the target; target 162 at x=100 gives efcln 19..181 and dfcln
		// 0..162.
		efcln=new Jpxywindow(
			parmsclone.coordpos.x-target.x/2,
			parmsclone.coordpos.y-target.y/2,
			parmsclone.coordpos.x+target.x/2,
			parmsclone.coordpos.y+target.y/2);

		dfcln=new Jpxywindow(
			target.x/2-target.x/2,
			target.y/2-target.y/2,
			target.x/2+target.x/2,
			target.y/2+target.y/2);

		// Clipping moves the same edge of both windows by the same amount, e.g. efcln.nwx -71
		// becomes 0 and dfcln.nwx becomes 71, so only the part of the patch on the image is
		// copied.
		if(efcln.nwx<0)
			{
			dfcln.nwx+=0-efcln.nwx;
			efcln.nwx+=0-efcln.nwx;
			}
		if(efcln.nwy<0)
			{
			dfcln.nwy+=0-efcln.nwy;
			efcln.nwy+=0-efcln.nwy;
			}
		// The far edges are trimmed the same way against the substitute's dimensions.
		if(efcln.sex>substitute.imdim.sex)
			{
			dfcln.sex-=efcln.sex-substitute.imdim.sex;
			efcln.sex-=efcln.sex-substitute.imdim.sex;
			}
		if(efcln.sey>substitute.imdim.sey)
			{
			dfcln.sey-=efcln.sey-substitute.imdim.sey;
			efcln.sey-=efcln.sey-substitute.imdim.sey;
			}

		/* Test for about to try to copy nothing */
		if(efcln.xdim()<=0 || efcln.ydim()<=0)
			return null;

		//Replace pixie area with zoom area
		if(parmsclone.shapeshape==115)
			{
			// For a square lens, the clipped patch simply overwrites the substitute area.
			substitute.xwind(efcln,115);
			zoomtarget.xwind(dfcln,115);
			Jpxipl.pxip8_copy(null,zoomtarget,substitute);
			}
		else
			{
			/* Place zoom area in substitute as best as possible in preparation to punch it out */
			substitute.xwind(efcln,115);
			// The target and the mask share dfcln, so their pixels line up with the substitute
			// area in efcln.
			zoomtarget.xwind(dfcln,115);
			zoomshape.xwind(dfcln,115);

			// The ellipse is as wide and high as the target and centred in it, and is painted into
			// zoomshape with the all-ones values.
			Jpximregionellipse region=new Jpximregionellipse(null);
			region.width=target.x;
			region.height=target.y;
			region.angle=0.0f;

			region.origin=new Jpxy(target.x/2,target.y/2);
			region.image=zoomshape;
			int origin=0;
			int[] erased=new int[zoomshape.d.pixies];
			int[] painted=new int[zoomshape.d.pixies];

			// ~0 sets every bit of each painted value, so the AND below keeps the target pixels
			// inside the ellipse unchanged.
			for(int index=0;index<painted.length;index++)
				painted[index]=~0;

			Jpxipl.pxirp8_paintregion(null,region,
				115,null,origin,painted,erased,0);

			/* Mask out the unneeded areas of the zoom area */
			Jpxipl.pxip8_pairand(null,zoomshape,zoomtarget,zoomtarget);

			/* Invert to create a mask of the areas which we are interested in */
			Jpxipl.pxip8_pixneg(null,zoomshape,zoomshape);
			/* Mask out the unneeded areas of the substitute area */
			Jpxipl.pxip8_pairand(null,zoomshape,substitute,substitute);
			/* Mix the zoom area into the substitute area */
			Jpxipl.pxip8_pairor(null,zoomtarget,substitute,substitute);

			region.image=null;		//Restore region
			}

		// The source's window is restored on the substitute before it is handed back.
		substitute.xwind((Jpxywindow)source.wind.clone(),115);
		// The order image, then memory, is the order isSubstituteFree expects.
		Object[] result=new Object[2];
		result[0]=substitute;
		result[1]=submem;

		// Clearing these keeps the finally block from freeing what the caller now owns.
		substitute=null; submem=null;
		return result;
			}
		catch(JpxerrnoException ex)
			{
			// On a library error the message is logged and null is returned, meaning no
			// substitution; finally still frees every buffer.
			ErrLog.post(this,ex);
			return null;
			}
		finally
 			{
			//The source image and its memory is not our responsibility

			if(substitute!=null)
				substitute.destruct();
			if(submem!=null)
				submem.free();

			if(zoomtarget!=null)
				zoomtarget.destruct();
			if(zoomtargetmem!=null)
				zoomtargetmem.free();

			if(zoomsource!=null)
				zoomsource.destruct();
			if(zoomsourcemem!=null)
				zoomsourcemem.free();

			if(zoomshape!=null)
				zoomshape.destruct();
			if(zoomshapemem!=null)
				zoomshapemem.free();
			}

		}

	/**
	* Implementation of image painter
	*/
	public int ipPaintMode() { return 0; }
	public void ipPaint(Jpximage source,ImageMapVGA mapvga,ImageObj originator,int prefs)
		{
		/* Delegate, ignoring the originating image and preferences */
		ipPaint(source,mapvga);
		}
	public void ipPaint(Jpximage source,ImageMapVGA mapvga)
		{
		/* If not magnifying, paint nothing */
		if(parms.zoomonoff==0)
			return;

		// With the rim hidden nothing is drawn, though substitution still takes place.
		if(parms.shapeshow==0)
			return;

		/* For the desired spot, determine the location on the screen */
		Jpxywindow imdim=imageobj.getImdim();

		double zoomratio=parms.zoomratio;
		// The centre is cloned, so later writes by setCursorPos do not move it partway through
		// drawing.
		Jpxy coordpos=(Jpxy)parms.coordpos.clone();

		/* Size in pixels */
		int shapewidth=IntX.round((imdim.sex*parms.shapesize)/100.0);
		int shapeheight=shapewidth;

		//Height can be derived from aspect ratio if present
		if(parms.shapeaspect!=0)
			{
			double aspect=imagevorker.getAspectRatio();
			if(aspect!=0)
				shapeheight=IntX.round((imdim.sex*parms.shapesize)/aspect/100.0);
			}

		/* Size in unzoomed pixels */
		int sourcewidth=Math.max(2,IntX.round(shapewidth/parms.zoomratio));
		int sourceheight=Math.max(2,IntX.round(shapeheight/parms.zoomratio));

		/* Size in even numbers */
		sourcewidth=(sourcewidth+1)&(~1);
		sourceheight=(sourceheight+1)&(~1);

		/* Actual size of zoomed zone */
		int targetwidth=IntX.round(sourcewidth*parms.zoomratio);
		int targetheight=IntX.round(sourceheight*parms.zoomratio);

		/* The magnified window */
		Jpxywindow sourcewind;

		// The outline spans the magnified patch's size, targetwidth by targetheight, centred on
		// coordpos.
		sourcewind=new Jpxywindow(
			coordpos.x-targetwidth/2,
			coordpos.y-targetheight/2,
			coordpos.x+targetwidth/2,
			coordpos.y+targetheight/2);

		//Use pxirp8_drawboundary to paint the perimeter of the zone
		try
			{
			// The top-left and bottom-right image pixels are mapped to screen positions, and their
			// differences become the region's width and height.
			Jpxy imageorigin=new Jpxy(sourcewind.nwx,sourcewind.nwy);
			Jpxy extentorigin=new Jpxy(sourcewind.sex-1,sourcewind.sey-1);
			Jpxy screenorigin=mapvga.mapItoVGA(imageorigin,true);
			Jpxy screenextent=mapvga.mapItoVGA(extentorigin,true);

			/* Now create appropriate region */
			Jpximregion region;
			// Shape 115 draws a rectangle, and any other value draws an ellipse, matching the
			// masking in isSubstitute.
			if(parms.shapeshape==115)
				{
				region=new Jpximregionrectangle(null);
				((Jpximregionrectangle)region).width=screenextent.x-screenorigin.x;
				((Jpximregionrectangle)region).height=screenextent.y-screenorigin.y;
				((Jpximregionrectangle)region).angle=0.0f;
				}
			else
				{
				region=new Jpximregionellipse(null);
				((Jpximregionellipse)region).width=screenextent.x-screenorigin.x;
				((Jpximregionellipse)region).height=screenextent.y-screenorigin.y;
				((Jpximregionellipse)region).angle=0.0f;
				}
			// The region is centred on the mapped lens centre, and source is attached only for the
			// drawing call.
			region.origin=mapvga.mapItoVGA(coordpos,true);
			region.image=source;

			/* Finally draw the boundary */
			Jpxipl.pxirp8_drawboundary(null,region,
   		    0,1,
   		    mapvga.mapItoG(new Jpxywindow(0,0,parms.shapethick,parms.shapethick)).width,
   		    115,
   		    AwtX.toBGR(parms.shapecolor,source.d.i_bitsused),null,null);
			// Detaches the image once drawing is done, so the region keeps no reference to it.
			region.image=null;
			}
		catch(JpxerrnoException exception)
			{
			// Drawing errors are logged and the paint simply ends without a rim.
			ErrLog.post(this,exception);
			}
		}
	}
