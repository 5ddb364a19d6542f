/*
 * Builds and drives the editing panel for a rectangular window graphic drawn over an image. The
 * constructor creates numeric, toggle, list and option inputs seeded from the GraphicWindow, then
 * arranges them in a left and a right GridBag panel, with option bits deciding which inputs
 * appear. Input edits reach muiAction, which writes new geometry into the shared graphic, sends it
 * through fixWind to clamp it to the image when no HV map is set, and refreshes the inputs. Mouse
 * events in idClick draw a region from two points, snap it to a grid cell, or move it. idDraw
 * saves a clone and grid counts so that idRemove can erase the overlay by rendering the same thing
 * again.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GraphicWindowPanel extends GraphicObjPanel {

// options
public static final long NOGRID = 1L<<48; // do not show the Grid MuiListInput
/**
 * These flags occupy bits 48 through 57 of the options word, well above the low bits tested
 * elsewhere in this file, so they can be ORed together with them.
 */
public static final long KEEPASPECT = 1L<<49; // show the MuiOnInput "Maintain Aspect"
public static final long NOENDINCLUSIVE = 1L<<50; // do not show the end-inclusive MuiNumInputs
public static final long NOENDEXCLUSIVE = 1L<<51; // do not show the end-exclusive MuiNumInputs
public static final long NOFULL = 1L<<52; // do not show the MuiOnInput "Full Size"
public static final long NOWIDTH = 1L<<53; // do not show the width MuiNumInput
public static final long NOHEIGHT = 1L<<54; // do not show the height MuiNumInput
public static final long MAXWIDTH = 1L<<55; // set/keep width at maximum of the image
public static final long CENTERX = 1L<<56; // horizontally center the window
public static final long YESORIGINOPT = 1L<<57; // show the MuiDoxInput "Origin"

/**
 * Values stored in parms.origin and chosen through dox_origin; toGuiOriginX and toGuiOriginY
 * switch on them to pick which corner, or the center, of the window is reported.
 */
private final int ORIGINCE = 0;
private final int ORIGINUL = 1;
private final int ORIGINLL = 2;
private final int ORIGINUR = 3;
private final int ORIGINLR = 4;

/**
 * Same object handed to the superclass; every edit here changes its origin, width, height, fill,
 * mask and thickness in place.
 */
GraphicWindow graphic;

// private Component GUI
MuiNumInput ni_width; MuiNumInput ni_height;
/**
 * Hold origin plus size, the first coordinate past the window; origin 10 and width 20 give 30.
 */
MuiNumInput ni_sex; MuiNumInput ni_sey; // End Excl
/**
 * Hold origin plus size minus one, the last coordinate inside the window; origin 10 and width 20
 * give 29.
 */
MuiNumInput ni_sex1; MuiNumInput ni_sey1; // End Incl
MuiNumInput ni_thickness;
MuiOnInput on_fill;
MuiOnInput on_mask;
MuiOnInput on_full;
MuiOnInput on_aspect;
MuiDoxInput dox_origin;

MuiListInput lst_grid;
/**
 * Fetched from the image worker in hook only when interact is 1, and passed to drawGrid as the
 * line pixel.
 */
int[] gridXORpixel;
/**
 * Column and row counts decoded from the grid list value as value/256 and value%256; both stay 1
 * when no grid list exists.
 */
int xgrids= 1; int ygrids= 1;

/**
 * Image size whose sex and sey bound clamping and the grid arithmetic; replaced in
 * imageObjResolutionUpdated.
 */
Jpxywindow imdim;

/**
 * When set, the floating-point inputs show zero decimals instead of two.
 */
boolean intmode= false;

/**
 * Holds the saved op, grid and origin choices; written back with setKeeper whenever the grid or
 * the operation changes.
 */
GraphicWindowParms parms;

public
GraphicWindowPanel(GraphicWindow graphic, MuiInputee inputee, ImageObj _imageobj,
		 ImageVorker imageworker, ImageMapHV _mapHV, long _options,
		 String jpuistRID, String jpfip) {
	// Bits 1 and 2 are cleared from the options passed to the superclass, while this constructor
	// keeps testing the full _options value.
	super(graphic, inputee, _imageobj, imageworker,
		 null, _options & (~(1 | 2)),
		 jpuistRID, jpfip);

	this.graphic= graphic;
	this.imdim= imageobj.getImdim();

parms= GraphicWindowParms.getKeeperCopy();
MoiFrases fr= new MoiFrases(this.getClass());
op= parms.op;
dox_op.addItem(fr, "Click & Draw",  jpfip+"Click & Draw", 0, true);
// The saved op may be 'g'. If Click & Grid is not offered because NOGRID or CENTERX is set, op is
// reset to 0 (draw) so the box does not point at a missing item.
if ( ((_options&NOGRID)== 0)
&&   ((_options&CENTERX)== 0) )
	dox_op.addItem(fr, "Click & Grid",  jpfip+"Click & Grid", (int) 'g', true);
else if (parms.op=='g') {
	parms.op= 0;
	op= 0;
}
dox_op.setVar( new RefIntVar(parms.op) );

	if ((_options&0x1000L)!= 0) intmode= true;
    if ( (_options&NOFULL)== 0) {
	// VERTICAL
	on_full= new MuiOnInput
		(this, new RefIntVar(0), -1, 1,	fr,
	 	 "Full Size",  jpfip+"Full Size",
	  	true, true, 0);
    }
    if ( ((_options&KEEPASPECT)!= 0) ){
	// VERTICAL
	on_aspect= new MuiOnInput
		(this, new RefIntVar(0), -1, 1,	fr,
	 	 "Maintain Aspect",  jpfip+"Maintain Aspect",
	  	true, true, 0);
    }
    on_fill= new MuiOnInput
		(this, new RefIntVar(graphic.fill? 1:0), -1, 1,	fr,
	 	 "Fill",  jpfip+"Fill",
	  	true, true, 0);
    on_mask= new MuiOnInput
		(this, new RefIntVar(graphic.mask? 1:0), -1, 1,	fr,
	 	 "Negative",  jpfip+"Negative",
	  	true, true, 0);

	// Height and width accept any value in plus or minus Float.MAX_VALUE with a step of 1; image
	// bounds are applied afterwards by fixWind.
	ni_height= new MuiNumInput
		(	this, fr,
			"Height, "+Y(), jpfip+"Height, Y/V",
			new RefDblVar(graphic.height),
			new MoiConstraintDbl
			(-Float.MAX_VALUE, Float.MAX_VALUE),
			new MoiStrDbl
			('f', intmode? 0 : 2, MuiStyle.intWidth),
			new MoiIncDecDbl
			(1.),
			MuiStyle.intWidth,
			0x40410000 |
		  	muiNumInputOptions );

	ni_width= new MuiNumInput
		(	this, fr,
			"Width, "+X(), jpfip+"Width, X/H",
			new RefDblVar(graphic.width),
			new MoiConstraintDbl
			(-Float.MAX_VALUE, Float.MAX_VALUE),
			new MoiStrDbl
			('f', intmode? 0 : 2, MuiStyle.intWidth),
			new MoiIncDecDbl
			(1.),
			MuiStyle.intWidth,
			0x40410000 |
		  	muiNumInputOptions );

    // End coordinates are derived from origin and size here, and muiAction converts edits to them
    // back into width and height.
    ni_sey1= new MuiNumInput(this, fr,	"End Incl, "+Y(), jpfip+"End Incl, Y/V",
	new RefDblVar( graphic.height + graphic.origin.yd -1. ),
	new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
	new MoiStrDbl('f', intmode? 0 : 2, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth,
	0x440000 | muiNumInputOptions );

    ni_sex1= new MuiNumInput(this, fr,	"End Incl, "+X(), jpfip+"End Incl, X/H",
	new RefDblVar( graphic.width + graphic.origin.xd -1. ),
	new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
	new MoiStrDbl('f', intmode? 0 : 2, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth,
	0x420000 | muiNumInputOptions );

    ni_sey= new MuiNumInput(this, fr,	"End Excl, "+Y(), jpfip+"End Excl, Y/V",
	new RefDblVar( graphic.height + graphic.origin.yd ),
	new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
	new MoiStrDbl('f', intmode? 0 : 2, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth,
	0x440000 | muiNumInputOptions );

    ni_sex= new MuiNumInput(this, fr,	"End Excl, "+X(), jpfip+"End Excl, X/H",
	new RefDblVar( graphic.width + graphic.origin.xd ),
	new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
	new MoiStrDbl('f', intmode? 0 : 2, MuiStyle.intWidth), new MoiIncDecDbl(1.), MuiStyle.intWidth,
	0x420000 | muiNumInputOptions );

    // The grid list is built only under the same condition that offers Click & Grid; otherwise
    // lst_grid stays null and later code checks for that.
    if ( ((_options&NOGRID)!= 0)
    ||   ((_options&CENTERX)!= 0) ) ;
    else {
	lst_grid= new MuiListInput(this,
		new RefIntVar( parms.grid ),
		fr, "", jpfip+"Grid",
		0, true, 16);
	addGrids();
	// The value is packed as 256*h+v; 770 decodes to xgrids 3 and ygrids 2.
	xgrids= lst_grid.getTheVar().get()/256;
        ygrids= lst_grid.getTheVar().get()%256;
    }

    // Thickness steps by 2 within 1 to 1001.
    ni_thickness= new MuiNumInput(this,
		fr, "Thickness", jpfip+"Thickness",
                new RefIntVar(graphic.thickness),
                new MoiConstraintLongOdd(1L, 1001L, true), new MoiStrLong(10),
                new MoiIncDecLong((long) 2), MuiStyle.intWidth,
		0x40410000 |
	  muiNumInputOptions );

    if ((_options & YESORIGINOPT ) != 0) {
	dox_origin= new MuiDoxInput
		(this, new RefIntVar(parms.origin), -1, true, 0);
	dox_origin.addItem(fr, "Origin @ Center",  jpfip+"Origin Upper Left", 0, true);
	dox_origin.addItem(fr, "Origin @ Upper Left",  jpfip+"Origin Upper Left", ORIGINUL, true);
	dox_origin.addItem(fr, "Origin @ Lower Left",  jpfip+"Origin Upper Left", ORIGINLL, true);
    }

	// Order matters: the inputs are loaded, activation is set, then fixWind clamps the window and
	// reloads the inputs only if it changed anything.
	setMuiInput();
	setDisable();
	fixWind();

// Bit 0x2000000 stacks the left panel above the right one and right-anchors the grid list.
boolean showLXR= (_options & 0x2000000L) != 0;

	//---------BUILD THE GUI---------
MuiPanel pl= new MuiPanel(new GridBagLayout());
    if ( (_options&0x40000L)== 0)
    AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	GridBagConstraints.HORIZONTAL, on_interact, MuiStyle.getScaledVerticalInsets(0, 50));
    if ( (_options&0x800000L)== 0)
    AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	on_visible);

    if ( (_options&0x20000L)== 0)
    AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	on_fill);
    if ( (_options&0x100000L)== 0)
    AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	on_mask);
    if ( on_full!= null)
	AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
		on_full);
    if ( (_options&0x200000L)== 0)
    AwtX.gridBagAdd(pl, 0,-1, 1,3,  GridBagConstraints.WEST,
	dox_op);
    if ( dox_origin!= null)
	AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
		dox_origin);
    if ( lst_grid!= null)
	AwtX.gridBagAdd(pl, 0,-1, 1,1,  (showLXR)? GridBagConstraints.EAST : GridBagConstraints.WEST,
		lst_grid);
    if ( (_options&0x80000L)== 0) {
      AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	GridBagConstraints.HORIZONTAL, btn_mark, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(pl, 0,-1, 1,1,  GridBagConstraints.WEST,
	GridBagConstraints.HORIZONTAL, btn_markseq);
    }
// The right column holds the type, units, origin, size, end coordinates, color and thickness;
// thickness appears only when its bit is set, the reverse sense of the others.
MuiPanel pr= new MuiPanel(new GridBagLayout());
    if ( txt_type!= null)
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		txt_type);
    if ( (_options&0x4000000L)== 0) {
      if ( txt_units!= null)
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		txt_units);
      if ( lst_units!= null)
        AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
                lst_units);
    }
    if ( (_options&0x400000L)== 0) {
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_origx);
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_origy);
    }
    if ( (_options&NOWIDTH)== 0) {
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_width);
    }
    if ( (_options&NOHEIGHT)== 0) {
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_height);
    }
    if ( (_options&NOENDINCLUSIVE)== 0) {
		AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_sex1);
		AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_sey1);
    }
    if ( (_options&NOENDEXCLUSIVE)== 0) {
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_sex);
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_sey);
    }
    if ( (_options&0x10000L)== 0){
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		pck_color);
    }
    if ( (_options&0x1000000L)!= 0){
	AwtX.gridBagAdd(pr, 0,-1, 1,1,  GridBagConstraints.EAST,
		ni_thickness);
    }

swingSetLayout(new BorderLayout());
    if ( (_options & 0x2000000L) != 0) {
	swingAdd(BorderLayout.NORTH, pl);
	swingAdd(BorderLayout.CENTER, new Label(""));
	swingAdd(BorderLayout.SOUTH, pr);
    }
    else {
	swingAdd(BorderLayout.CENTER, pl);
	swingAdd(BorderLayout.EAST, pr);
    }
	// hook runs last, after every component exists.
	hook();
}

private void
addGrids() {
// Lists every h x v grid up to 5 whose larger side is m, so each size appears once, grouped by
// largest side, then the squares 6x6 through 10x10. A trailing " ~" marks cells that don't divide
// the image evenly; for a 640x480 image, 3x2 gets " ~" because 640%3 is 1. Each item's value is
// 256*h+v.
MoiFrases res= new MoiFrases(this.getClass());
String str;

 for (int m= 1; m<= 5; m++)
 for (int v= 1; v<= m; v++)
 for (int h= 1; h<= m; h++)
	if ( v== m || h== m ) {
	    str= Integer.toString(h) + "x" + Integer.toString(v)
		+ ( imdim.sex % h == 0 && imdim.sey % v== 0 ? "" : " ~");
	    lst_grid.addItem(res, "Grid "+str, str, 256*h + v);
	}

 for (int m= 6; m<= 10; m++) {
    str= Integer.toString(m) + "x" + Integer.toString(m)
	+ ( imdim.sex % m == 0 && imdim.sey % m== 0 ? "" : " ~");
    lst_grid.addItem(res, "Grid "+str, str, 256*m + m);
 }

}
//================================================

double
toGuiOriginX(GraphicWindow here){
// Returns the x of the point named by parms.origin: the left edge for UL and LL, the right edge
// for UR and LR, the middle for center. Origin 10 with width 20 at center gives 20. An unknown
// value gives 0.
switch (parms.origin) {
case ORIGINUL: return here.origin.xd ;
case ORIGINLL: return here.origin.xd ;
case ORIGINUR: return here.origin.xd + here.width ;
case ORIGINLR: return here.origin.xd + here.width ;
case ORIGINCE: return here.origin.xd  + here.width/2.;
}
return 0.;
}

double
toGuiOriginY(GraphicWindow here){
// Same as toGuiOriginX for y: the top for UL and UR, the bottom (origin plus height) for LL and
// LR.
switch (parms.origin) {
case ORIGINUL: return here.origin.yd ;
case ORIGINLL: return here.origin.yd + here.height ;
case ORIGINUR: return here.origin.yd ;
case ORIGINLR: return here.origin.yd + here.height ;
case ORIGINCE: return here.origin.yd + here.height/2.;
}
return 0.;
}

void
setDisable() {
// The grid list is usable only in grid mode while interacting. Thickness is usable only when
// interact is 0 and fill is off, and mask only when interact is 0 and fill is on.
if (lst_grid!= null) lst_grid.setActive(op=='g' && interact!=0, 0);
if (ni_thickness!= null) ni_thickness.setActive(interact==0 && !graphic.fill, 0);
on_fill.setActive(interact== 0, 0);
on_mask.setActive(interact== 0 && graphic.fill, 0);
// Marking needs a read-write image.
btn_mark.setEnabled(imageobj!=null && imageobj.isReadWrite());
btn_markseq.setEnabled(imageobj!=null && imageobj.isReadWrite());
super.setDisable();
}

void
setMuiInput() {
// Each input gets a fresh variable built from the current graphic.
ni_width.setVar(new RefDblVar(graphic.width));
ni_height.setVar(new RefDblVar(graphic.height));
if (ni_sex!= null) ni_sex.setVar(new RefDblVar( graphic.width + graphic.origin.xd ));
if (ni_sey!= null) ni_sey.setVar(new RefDblVar( graphic.height + graphic.origin.yd ));
if (ni_sex1!= null) ni_sex1.setVar(new RefDblVar( graphic.width + graphic.origin.xd -1. ));
if (ni_sey1!= null) ni_sey1.setVar(new RefDblVar( graphic.height + graphic.origin.yd -1. ));
on_fill.setVar(new RefIntVar(graphic.fill? 1:0));
on_mask.setVar(new RefIntVar(graphic.mask? 1:0));
// Full Size shows 1 only when the size equals the image size, whatever the origin.
if (on_full!= null) on_full.setVar(new RefIntVar( (graphic.width == imdim.sex && graphic.height == imdim.sey)? 1 : 0 ));
ni_thickness.setVar(new RefIntVar(graphic.thickness));
super.setMuiInput();
}

void hook() {
if (interact==1) gridXORpixel= imagevorker.getDrawerPixel();
super.hook();
}

/**
 * Acts only without an HV map. Start and end corners are clamped to 0 through the image size, so a
 * window partly outside is cut to the overlap; origin x -5 with width 20 on a 100-wide image
 * becomes x 0 width 15.
 */
private void fixWind() {
if (mapHV!= null) ;
else {
	double sx= Math.max(0, Math.min(this.imdim.sex - 0, graphic.origin.xd) );
	double sy= Math.max(0, Math.min(this.imdim.sey - 0, graphic.origin.yd) );
	double ex= Math.max(0, Math.min(this.imdim.sex - 0, graphic.origin.xd + graphic.width) );
	double ey= Math.max(0, Math.min(this.imdim.sey - 0, graphic.origin.yd + graphic.height) );
	// MAXWIDTH then spans the full width, and CENTERX recenters the kept span; a span of 20 on a
	// 100-wide image gives 40 to 60.
	if ((options & MAXWIDTH ) != 0)
	{sx = 0.; ex = imdim.sex;}
	if ((options & CENTERX ) != 0)
	{double hw= ex - sx; sx= imdim.sex/2 - hw/2; ex= sx + hw;}
	// The inputs are reloaded only when clamping actually changed the window.
	if ( sx != graphic.origin.xd
	|| sy != graphic.origin.yd
	|| ex - sx != graphic.width
	|| ey - sy != graphic.height) {
		graphic.origin.xd= sx;
		graphic.origin.yd= sy;
		graphic.width= ex - sx;
		graphic.height= ey - sy;
		setMuiInput();
	}
}
}

public void
syncToGraphicObj() {
	fixWind();
	super.syncToGraphicObj();
}

protected void
imageObjResolutionUpdated() {
// Acts only when bit 4 of options is set and the image dimensions really changed.
if ( (options & 4L)!= 0) {
Jpxywindow prev= imdim;
imdim= this.imageobj.getImdim();
if (prev.xdim()!= imdim.xdim() || prev.ydim()!= imdim.ydim() ) {
 // Grid labels depend on divisibility by the image size, so the list is rebuilt.
 if (lst_grid!=null) {
  lst_grid.removeAll();
  addGrids();
 }
 // A window whose size matched the old image is resized to the new one; any other window is just
 // clamped.
 if (prev.xdim()==graphic.width && prev.ydim()==graphic.height) {
	graphic.width= imdim.xdim();
	graphic.height= imdim.ydim();
	setMuiInput();
 }
 else fixWind();
 redraw();
 if (notifee!=null) notifee.muiAction(this, graphic, null);
}
}
super.imageObjResolutionUpdated();
}

public void
muiAction(Object src, Object dest, Object obj) {

 // Turning Full Size on resets to the whole image; turning it off changes nothing. The return also
 // skips super.muiAction for this source.
 if (src.equals(on_full)) {
    if ( on_full.getTheVar().get()== 1) {
	graphic.origin.xd= 0.; graphic.origin.yd= 0.;
	graphic.width= imdim.sex; graphic.height= imdim.sey;
	setMuiInput();
	redraw();
	if (notifee!=null) notifee.muiAction(this, graphic, null);
    }
    return;
 }

 // Moves the window to the edited origin, then clamps it.
 if (src.equals(ni_origx)||src.equals(ni_origy)) {
	Jpxyd his= new Jpxyd();
	his.xd= ((RefDbl) ni_origx.getTheVar()).get();
	his.yd= ((RefDbl) ni_origy.getTheVar()).get();
	graphic.setOrigin(his);
	fixWind();
 }

 if (src.equals(ni_thickness) )
	graphic.thickness= ((RefInt) ni_thickness.getTheVar()).get();

 // Redraws with the new grid, then saves the choice through setKeeper.
 if (src.equals(lst_grid) ) {
	xgrids= lst_grid.getTheVar().get()/256;
	ygrids= lst_grid.getTheVar().get()%256;
	redraw();
	parms.grid= lst_grid.getTheVar().get();
	GraphicWindowParms.setKeeper(parms);
 }

 if (src.equals(ni_width)||src.equals(ni_height)) {
		double w =((RefDbl) ni_width.getTheVar()).get();
		double h =((RefDbl) ni_height.getTheVar()).get();
		graphic.setWidthHeight(w, h);
		fixWind();
 }

 // Converts the last-inside coordinate back to a size with end - origin + 1; end 29 and origin 10
 // give 20. Both axes are recomputed even if only one changed.
 if ( src.equals(ni_sex1) || src.equals(ni_sey1) ) {
	double w= ((RefDbl) ni_sex1.getTheVar()).get() - graphic.origin.xd + 1.;
	double h= ((RefDbl) ni_sey1.getTheVar()).get() - graphic.origin.yd + 1.;
	graphic.setWidthHeight(w, h);
	fixWind();
 }

 // The exclusive end gives size as end - origin; 30 - 10 gives 20.
 if ( src.equals(ni_sex) || src.equals(ni_sey) ) {
	double w= ((RefDbl) ni_sex.getTheVar()).get() - graphic.origin.xd;
	double h= ((RefDbl) ni_sey.getTheVar()).get() - graphic.origin.yd;
	graphic.setWidthHeight(w, h);
	fixWind();
 }

 // Fill changes which inputs are active, so setDisable runs before redraw.
 if (src.equals(on_fill) ) {
	graphic.fill= (on_fill.getTheVar().get()== 1);
	setDisable();
	redraw();
 }

 if (src.equals(on_mask) ) {
	graphic.mask= (on_mask.getTheVar().get()== 1);
	redraw();
 }

 // The superclass handles the source after the local updates; the operation check below then
 // copies the current op into parms and saves it.
 super.muiAction(src, dest, null);

 if ( src.equals(dox_op) ) {
	setDisable();
	redraw();
	parms.op= op;
	GraphicWindowParms.setKeeper(parms);
 }
}


/**
 * Builds the window from press point s and current point e; dragging up or left keeps a negative
 * width or height. Without both points the window collapses to zero. MAXWIDTH and CENTERX then
 * override the horizontal extent.
 */
private void xyToRgn() {
 if (this.s!=null && this.e!=null) {
  graphic.origin.xd= this.s.xd;
  graphic.origin.yd= this.s.yd;
  graphic.width= this.e.xd - this.s.xd;
  graphic.height= this.e.yd - this.s.yd;
 }
 else
  graphic.origin.xd= graphic.origin.yd= graphic.width= graphic.height= 0.;

 if ((options & MAXWIDTH ) != 0)
 {graphic.origin.xd = 0.; graphic.width = imdim.sex;}
 if ((options & CENTERX ) != 0)
 graphic.origin.xd = (imdim.sex - graphic.width) / 2.;
}

/**
 * s and e are the press point and current point of a draw; m is the last pointer position of a
 * move, so each drag step moves by the difference.
 */
private Jpxyd s, e;
private Jpxyd m= new Jpxyd(); // for move

public void
idClick(Jpximage jpximage, ImageMapVGA imapvga, Point p, int key) {
if (! isShowing()) return;
if (interact==0) return;
// Maps screen to image pixels without clamping, then to HV coordinates when a map exists; a null
// mapping ignores the event.
Jpxy jpxy= imapvga.mapVGAtoI(new Jpxy(p.x, p.y), false); // no clamp
if (jpxy==null) return;
Jpxyd hr;
if (mapHV!=null) hr= mapHV.mapXYtoHV(jpxy);
else hr= new Jpxyd(jpxy.x, jpxy.y);

 switch (key) {

 case MouseEvent.MOUSE_PRESSED: {

 // Finds the grid cell under the pixel and snaps to its rounded bounds. For width 640, 3 columns
 // and x 300: jx = 900/640 = 1, left = 641/3 = 213, right = 1281/3 = 427.
 if (op=='g') {
	int jx= jpxy.x*xgrids/imdim.sex;
	int jy= jpxy.y*ygrids/imdim.sey;
	int otherx= (jx*imdim.sex + xgrids/2)/xgrids;
	int othery= (jy*imdim.sey + ygrids/2)/ygrids;
	int hotherx= Math.min(imdim.sex, ((jx+1)*imdim.sex + xgrids/2)/xgrids);
	int hothery= Math.min(imdim.sey, ((jy+1)*imdim.sey + ygrids/2)/ygrids);
	if (mapHV!=null) {
		Jpxyd ns= mapHV.mapXYtoHV(otherx, othery);
		Jpxyd ne= mapHV.mapXYtoHV(hotherx, hothery);
		graphic.origin= ns;
		graphic.width= ne.xd - ns.xd;
		graphic.height= ne.yd - ns.yd;
	}
	else {
		graphic.origin.xd= otherx; graphic.origin.yd= othery;
		graphic.width= hotherx - otherx;
		graphic.height= hothery - othery;
	}

if ((options & MAXWIDTH ) != 0) {
graphic.origin.xd = 0.;
graphic.width = imdim.sex;
}
if ((options & CENTERX ) != 0) {
graphic.origin.xd = (imdim.sex - graphic.width) / 2.;
}
	if (notifee!=null) notifee.muiAction(this, graphic, null);
	setMuiInput();
	idDraw(jpximage, imapvga);
 }

 else if (op==0) {
	// Draw starts a zero-size region at the press point. With CENTERX, s and e mirror around the
	// image center so the region stays centered.
	s= hr; e= hr;
if ((options & CENTERX ) != 0) {
double adjust = Math.abs(hr.xd - imdim.sex/2);
s = new Jpxyd(imdim.sex/2 - adjust, hr.yd);
e = new Jpxyd(imdim.sex/2 + adjust, hr.yd);
}
	xyToRgn();
	if (notifee!=null) notifee.muiAction(this, graphic, null);
	setMuiInput();
	idDraw(jpximage, imapvga);
 }

 else m= hr;

 break;}

 case MouseEvent.MOUSE_DRAGGED: {

 if (op==0) {
// With CENTERX, only the half-width follows the pointer, and s keeps its y.
if ((options & CENTERX ) != 0) {
double adjust = Math.abs(hr.xd - imdim.sex/2);
s = new Jpxyd(imdim.sex/2 - adjust, s.yd);
e = new Jpxyd(imdim.sex/2 + adjust, hr.yd);
}
else {
	e= hr;
}
	xyToRgn();
	if (notifee!=null) notifee.muiAction(this, graphic, null);
	setMuiInput();
	idDraw(jpximage, imapvga);
 }

 else if (op=='m') {
	// A move shifts the origin by the pointer change since the last event; CENTERX keeps x fixed.
	if ((options & CENTERX ) != 0) {
		graphic.setOrigin( graphic.origin.xd , graphic.origin.yd + hr.yd - m.yd );
		m= hr;
	}
	else {
		graphic.setOrigin( graphic.origin.xd + hr.xd - m.xd ,
			graphic.origin.yd + hr.yd - m.yd );
		m= hr;
	}
	// Without an HV map, the origin is kept within 0 to image size minus window size.
	if (mapHV==null) {
		graphic.origin.xd= Math.max(0, Math.min(imdim.sex - graphic.width, graphic.origin.xd) );
		graphic.origin.yd= Math.max(0, Math.min(imdim.sey - graphic.height, graphic.origin.yd) );
	}
	if (notifee!=null) notifee.muiAction(this, graphic, null);
	setMuiInput();
	idDraw(jpximage, imapvga);
 }
 break;}

 default: return;
 } // switch
}

public void
idDraw(Jpximage jpximage, ImageMapVGA imapvga) {
// The previous overlay is erased first. A clone is rendered so that idRemove later draws exactly
// what was shown, even if graphic changes meanwhile; the grid counts are saved the same way.
idRemove(jpximage, imapvga);
 og= (GraphicWindow) graphic.clone();
 if (jpximage!= null)
 og.renderOnVGA(jpximage, imapvga, mapHV, 120, XORpixel);

 if (op=='g') {
	oxgrids= xgrids;
	oygrids= ygrids;
	if (jpximage!= null)
	drawGrid(jpximage, imapvga, oxgrids, oygrids);
 }
}

public void
idRemove(Jpximage jpximage, ImageMapVGA imapvga) {
 if (og!= null) {
	if (jpximage!= null)
	og.renderOnVGA(jpximage, imapvga, mapHV, 120, XORpixel);
	og= null;
 }
 // -1 means no grid is on screen.
 if (oxgrids!= -1) {
	if (jpximage!= null)
	drawGrid(jpximage, imapvga, oxgrids, oygrids);
	oxgrids= oygrids= -1;
 }
}

/**
 * Drops the saved overlay without drawing, so a later idRemove or idDraw does not draw it again.
 */
public void idReset(Object oa, ImageMapVGA imapvga) {
	og= null;
	oxgrids= oygrids= -1;
}

public void
ipPaint(Jpximage jpximage, ImageMapVGA imapvga) {
// Paints the live graphic through the HV map, unlike the overlay calls, which use a saved clone
// and extra arguments.
graphic.renderOnVGA(jpximage, imapvga, mapHV);
}

public boolean
isBeingEdited() {
return false;
}


/**
 * The overlay last drawn; null and -1 mean nothing is shown.
 */
private GraphicWindow og= null;
private int oxgrids= -1, oygrids= -1;

/**
 * Draws xgrids+1 vertical and ygrids+1 horizontal lines spaced evenly, clamping the last one to
 * sex-1 or sey-1 so it lands on the image; a 640-wide image with 2 columns gets x 0, 320 and 639.
 * A failed line is ignored, so the rest are still drawn.
 */
private void
drawGrid(Jpximage jpximage, ImageMapVGA imapvga, int xgrids, int ygrids) {
Jpxy pj, rj;
 for (int n= 0; n<= xgrids; n++) {// vertical lines
	pj= imapvga.mapItoVGA(Math.min(imdim.sex-1, (n*imdim.sex)/(double)xgrids), 0., true);
	rj= imapvga.mapItoVGA(Math.min(imdim.sex-1, (n*imdim.sex)/(double)xgrids), imdim.sey-1, true);
	try { Jpxipl.pxip8_drawline(null, jpximage, pj, rj, 6, 1, 120,
		gridXORpixel, null, null); }
	catch (JpxerrnoException jpex) {}
 }
 for (int n= 0; n<= ygrids; n++) {// horizontal lines
	pj= imapvga.mapItoVGA(0., Math.min(imdim.sey-1, (n*imdim.sey)/(double)ygrids), true);
	rj= imapvga.mapItoVGA(imdim.sex-1, Math.min(imdim.sey-1, (n*imdim.sey)/(double)ygrids), true);
	try { Jpxipl.pxip8_drawline(null, jpximage, pj, rj, 6, 1, 120,
		gridXORpixel, null, null); }
	catch (JpxerrnoException jpex) {}
 }
}

} // class
