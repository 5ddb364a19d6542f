/*
 * Builds and runs an editing panel for a text graphic. The constructor creates input widgets bound
 * to copies of the graphic's fields and arranges them according to the flag bits. muiAction copies
 * edited values back into the graphic, redraws, and tells the notifee. A mouse drag while op
 * equals 109 moves the origin, and the graphic's outline is shown by XOR-drawing a clone that
 * idRemove draws again to erase it. For GraphicImageDopeText graphics, renderText is recomputed
 * from an image buffer, and a redraw happens only when that text changes.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

class GraphicTextPanel extends GraphicObjPanel
{
	/**
	 * Panel-specific flag bits at bits 48 to 51, above every other bit this constructor tests.
	 * NOTEXT hides the text input, NOSIZEMODE the size-mode choice, NOVLEAD the line-spacing
	 * input, and YESTEXTGEN shows the dope display selector.
	 */
	public static final long NOTEXT = 0x1000000000000L;
	public static final long NOSIZEMODE = 0x2000000000000L;
	public static final long NOVLEAD = 0x4000000000000L;
	public static final long YESTEXTGEN = 0x8000000000000L;


/**
 * The same object handed to the superclass, kept with its text type so text fields can be read and
 * written without casts.
 */
GraphicText graphic;

MuiNumInput ni_width;
MuiNumInput ni_height;
MuiNumInput ni_hlead;
MuiNumInput ni_vlead;
MuiNumInput ni_angle;
MuiTextAreaInput txta_text;
MuiTextInput txt_text;
PickColor pck_backcolor;
MuiOnInput on_useback;
MuiLostInput lst_fontname;
MuiListInput lst_fontstyle;
MuiNumInput ni_fontsize;
MuiDoxInput dox_fontmode;
MuiDoxInput dox_sizemode;
MuiGOnInput gon_showdope;


// H+V move/drag state.  dragStart records the last point seen while dragging.
private Jpxyd dragStart= new Jpxyd();

/**
 * The clone last XOR-drawn by idDraw; null when no outline is on screen, so idRemove knows whether
 * there is anything to erase.
 */
GraphicText outline=null;


public GraphicTextPanel(GraphicText graphic,
			MuiInputee notifee,
			ImageObj imageobj,
			ImageVorker imagevorker,
			ImageMapHV mapHV,
			long flags,
			String key,String key_prefix)
{
// A GraphicImageDopeText graphic always has 8L ORed into the caller's flags before the superclass
// sees them.
super(graphic,
	notifee,
	imageobj,
	imagevorker,
	mapHV,
	// add in the enforced flag settings
	flags |(
		graphic instanceof GraphicImageDopeText
		?8L
		:0L),
	key,key_prefix);
this.graphic=graphic;

MoiFrases frases =new MoiFrases(getClass());

// Starts from the graphic's current font name; every family name the AWT toolkit reports is added
// with the name as both label and value.
lst_fontname=new MuiLostInput(this,new RefObjectVar(graphic.hostfont.getName()),frases,"Font Name",key_prefix+"Font Name",MuiStyle.intWidth,true,0);
String[] listofavailablefonts =Toolkit.getDefaultToolkit().getFontList();
for(int f=0;f<listofavailablefonts.length;f++)
	{
	String fontname =listofavailablefonts[f];
	lst_fontname.addItem(frases,fontname,fontname);
	}
// Point size is held between 1 and 500 and stepped by 1.
ni_fontsize=new MuiNumInput(this,frases,"Font Size",key_prefix+"Point Size",new RefIntVar(graphic.hostfont.getSize()),
			new MoiConstraintLong(1L,500L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
// The two mode choices map booleans to 0 and 1; muiAction turns them back with a test against
// zero.
dox_fontmode=new MuiDoxInput(this,new RefIntVar(graphic.usehostfont?1:0),-1,true,0);
dox_fontmode.addItem(frases,"Fast Font",0,true);
dox_fontmode.addItem(frases,"Fancy Font",1,true);
dox_sizemode=new MuiDoxInput(this,new RefIntVar(graphic.sizetodisplay?1:0),-1,true,0);
dox_sizemode.addItem(frases,"Size to Image",0,true);
dox_sizemode.addItem(frases,"Size to Display",1,true);
lst_fontstyle=new MuiListInput(this,new RefIntVar(graphic.hostfont.getStyle()),frases,"Font Style",key_prefix+"Font Style",MuiStyle.intWidth,true,0);
lst_fontstyle.addItem(frases,"Plain",Font.PLAIN);
lst_fontstyle.addItem(frases,"Bold",Font.BOLD);
lst_fontstyle.addItem(frases,"Italic",Font.ITALIC);
lst_fontstyle.addItem(frases,"Bold+Italic",Font.BOLD+Font.ITALIC);
pck_backcolor=new PickColor(this,frases,"Background",key_prefix+"Background",graphic.backcolor,true,0);
on_useback=new MuiOnInput(this,new RefIntVar(graphic.useback?1:0),-1,1,frases,"Use Background",key_prefix+"Use Background",true,true,0);
// Character height and width are limited to 8 through 8000, with a further constraint argument of
// 4, and their arrows step by 4.
ni_height=new MuiNumInput(this,frases,"Char Height",key_prefix+"Char Height",new RefIntVar(graphic.height),
			new MoiConstraintLongMod(8L,8000L,4L),
			new MoiStrLong(10),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
ni_width=new MuiNumInput(this,frases,"Char Width",key_prefix+"Char Width",new RefIntVar(graphic.width),
			new MoiConstraintLongMod(8L,8000L,4L),
			new MoiStrLong(10),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
// Character and line spacing may be any non-negative int.
ni_hlead=new MuiNumInput(this,frases,"Char Spacing",key_prefix+"Char Spacing",new RefIntVar(graphic.hlead),
			new MoiConstraintLong(0L,Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
ni_vlead=new MuiNumInput(this,frases,"Line Spacing",key_prefix+"Line Spacing",new RefIntVar(graphic.vlead),
			new MoiConstraintLong(0L,Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
// The angle is in radians, limited to plus or minus two pi, and its arrows step by five degrees
// converted to radians.
ni_angle=new MuiNumInput(this,frases,"Angle",key_prefix+"Angle",new RefDblVar(graphic.angle),
			new MoiConstraintDblAngle(-2*Math.PI,2*Math.PI),
			new MoiStrDblAngle(2,MuiStyle.intWidth,true,true),
			new MoiIncDecDblAngle(MathX.toRadians(5.0)),
			MuiStyle.intWidth,
			0x40410000|
			muiNumInputOptions);
// Exactly one of txt_text and txta_text is created, so later code checks each for null before use.
if(!graphic.multiline)
	{
	// With flag 0x2000000 set the text input takes the narrower int width, matching the compact
	// layout below.
	txt_text=new MuiTextInput(this,frases,"Text",key_prefix+"Text",new RefStringVar(graphic.text),
			(flags&0x2000000L)!=0?MuiStyle.intWidth:MuiStyle.strWidth,
			true,
			8);
	}
else
	{
	txta_text=new MuiTextAreaInput(this,frases,"Text",key_prefix+"Text",new RefStringVar(graphic.text),3,
			(flags&0x2000000L)!=0?MuiStyle.intWidth:MuiStyle.strWidth,
			true,
			8);
	}
// gon_showdope exists only for dope graphics, and setDisable, setMuiInput and muiAction guard it
// with the same instanceof test.
if(graphic instanceof GraphicImageDopeText)
	{
	gon_showdope=new MuiGOnInput(this,new RefIntVar(((GraphicImageDopeText)graphic).showdope),true,0);
	gon_showdope.addItem(frases,"Display Text",1,1,true);
	gon_showdope.addItem(frases,"Display Sequence Buffer Number",2,2,true);
	gon_showdope.addItem(frases,"Display Buffer Date&Time Stamp","Display Buffer Date/Time Stamp",4,4,true);
	}

// Runs after every widget exists, because setDisable touches them all; setDopeText fills
// renderText from the current buffer first.
setDopeText();				// capture dope text
setDisable();

MuiPanel bigcenter =new MuiPanel(new GridBagLayout());

// Each clear flag bit keeps the matching inherited control in the left column.
if((flags&0x40000L)==0L)
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,on_interact,MuiStyle.getScaledVerticalInsets(0,50));
if((flags&0x800000L)==0L)
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,on_visible);
AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,on_useback);
if((flags&0x200000L)==0L)
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,dox_op);
AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,dox_fontmode,MuiStyle.getScaledVerticalInsets(50));
if((flags&NOSIZEMODE)==0L)
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,dox_sizemode,MuiStyle.getScaledVerticalInsets(50));

// add in marking controls
if((flags&0x80000L)==0L)
	{
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,btn_mark,MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(bigcenter, 0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,btn_markseq);
	}

MuiPanel rightpanel =new MuiPanel(new GridBagLayout());
if(txt_type!=null)	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,txt_type);
if((flags&0x4000000L)==0L)
	{
	if(txt_units!=null)
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,txt_units);
	if(lst_units!=null)
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,lst_units);
	}
if((flags&0x400000L)==0L)
	{
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_origx);
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_origy);
	}
if((flags&0x8000L)==0L)
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_angle);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_width);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_height);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_hlead);
if((flags&NOVLEAD)==0L)
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_vlead);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,ni_fontsize);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,lst_fontname);
AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,lst_fontstyle);
if((flags&0x10000L)==0L)
	{
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,pck_color);
	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,pck_backcolor);
	}

//---------------------------------------------
swingSetLayout(new BorderLayout());
// Compact layout: the mode choices lie in a single row, and the text input joins the right panel,
// which goes below the main column.
if((flags&0x2000000L)!=0L)
	{
	dox_sizemode.setLayout(new GridLayout(1,0));
	dox_fontmode.setLayout(new GridLayout(1,0));
	swingAdd("Center",			bigcenter	);
	if((flags&NOTEXT)==0L)
	{
	if(txt_text!=null)	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,txt_text);
	if(txta_text!=null)	AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.EAST,txta_text);
	if(gon_showdope!=null && (flags&YESTEXTGEN)!=0L)
		AwtX.gridBagAdd(rightpanel, 1,-1,1,1,GridBagConstraints.CENTER,gon_showdope);
	}
	swingAdd("South",	rightpanel	);
	}
else
	{
	// Default layout: numeric inputs sit to the east, and the text input goes south, framed
	// together with the dope selector when YESTEXTGEN is set.
	swingAdd("Center",		bigcenter	);
	swingAdd("East",			rightpanel	);
	if((flags&NOTEXT)==0L)
	{
	if(gon_showdope!=null && (flags&YESTEXTGEN)!=0L)
		swingAdd("South",	new MuiBorderPanel(txt_text!=null?txt_text:txta_text,null,null,null,gon_showdope)	);
	else
		{
		if(txt_text!=null)	swingAdd("South",	txt_text	);
		if(txta_text!=null)	swingAdd("South",	txta_text	);
		}
	}
	}

// Called once all children have been added.
hook();
}


@Override
void setDisable()
{
// Background color is editable only in non-interactive mode with the background on. Font name,
// style and size apply only to the host font, and character width and height only to the other
// mode.
pck_backcolor.setActive(interact==0&&graphic.useback,0);
on_useback.setActive(interact==0,0);
lst_fontname.setActive(graphic.usehostfont,0);
lst_fontstyle.setActive(graphic.usehostfont,0);
ni_fontsize.setActive(graphic.usehostfont,0);
ni_width.setActive(!graphic.usehostfont,0);
ni_height.setActive(!graphic.usehostfont,0);
// Marking needs an image that exists and is writable, and is off when text sizes to the display.
btn_mark.setEnabled(!graphic.sizetodisplay&&imageobj!=null&&imageobj.isReadWrite());
btn_markseq.setEnabled(!graphic.sizetodisplay&&imageobj!=null&&imageobj.isReadWrite());
if(graphic instanceof GraphicImageDopeText)
	{
	gon_showdope.setActive(true,0);
	}
if(txt_text!=null)	txt_text.setActive(true,0);
if(txta_text!=null)	txta_text.setActive(true,0);
super.setDisable();
}


@Override
void setMuiInput()
{
// Rebinds each widget to a fresh holder of the graphic's current value, so the inputs follow
// changes made by dragging or by rebuilding the font.
ni_width.setVar(new RefIntVar(graphic.width));
ni_height.setVar(new RefIntVar(graphic.height));
ni_hlead.setVar(new RefIntVar(graphic.hlead));
ni_vlead.setVar(new RefIntVar(graphic.vlead));
ni_angle.setVar(new RefDblVar(graphic.angle));
ni_fontsize.setVar(new RefIntVar(graphic.hostfont.getSize()));
lst_fontname.setVar(new RefObjectVar(graphic.hostfont.getName()));
lst_fontstyle.setVar(new RefIntVar(graphic.hostfont.getStyle()));
if(txt_text!=null)	txt_text.setVar(new RefStringVar(graphic.text));
if(txta_text!=null)	txta_text.setVar(new RefStringVar(graphic.text));
if(graphic instanceof GraphicImageDopeText)
	{
	gon_showdope.setVar(new RefIntVar(((GraphicImageDopeText)graphic).showdope));
	}
super.setMuiInput();
}


@Override
public void muiAction(Object source,Object event,Object obj)
{
// The dope check comes first; for other graphics gon_showdope is null and the branch is skipped.
if(graphic instanceof GraphicImageDopeText && source.equals(gon_showdope))
	{
	((GraphicImageDopeText)graphic).showdope=gon_showdope.getTheVar().get();
	setDopeText();
	setDisable();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	} else
if(source.equals(pck_backcolor)||source.equals(on_useback))
	{
	// Both the color and the flag are read, whichever of the two widgets fired.
	graphic.backcolor=pck_backcolor.getColor();
	graphic.useback=on_useback.getTheVar().get()!=0;
	setDisable();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}
else
if(source.equals(dox_sizemode))
	{
	graphic.sizetodisplay=dox_sizemode.getTheVar().get()!=0;
	setDisable();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}
else
if(source.equals(dox_fontmode))
	{
	graphic.usehostfont=dox_fontmode.getTheVar().get()!=0;
	setDisable();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}
else
if(source.equals(ni_fontsize)||source.equals(lst_fontname)||source.equals(lst_fontstyle))
	{
	// A new Font is built from all three widgets. For example, name "Serif", style Font.BOLD and
	// size 12 give new Font("Serif",Font.BOLD,12); setMuiInput then shows the result.
	graphic.hostfont=new Font((String)(lst_fontname.getTheVar().get()),
				lst_fontstyle.getTheVar().get(),
				((RefInt)(ni_fontsize.getTheVar())).get());
	setMuiInput();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}
else
if(source.equals(txt_text)||source.equals(txta_text))
	{
	// Only the one text widget that exists contributes.
	if(txt_text!=null)	graphic.text=((RefString)(txt_text.getTheVar())).get();
	if(txta_text!=null)	graphic.text=((RefString)(txta_text.getTheVar())).get();
	setDopeText();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}
else
if(source.equals(ni_width)||source.equals(ni_height)||source.equals(ni_hlead)||source.equals(ni_vlead)||source.equals(ni_angle))
	{
	// All five geometry values are copied together, so any one change also brings in the others'
	// current values.
	graphic.width=((RefInt)ni_width.getTheVar()).get();
	graphic.height=((RefInt)ni_height.getTheVar()).get();
	graphic.hlead=((RefInt)ni_hlead.getTheVar()).get();
	graphic.vlead=((RefInt)ni_vlead.getTheVar()).get();
	graphic.angle=((RefDbl)ni_angle.getTheVar()).get();
	redraw();
	if(notifee!=null)	notifee.muiAction(this,graphic,null);
	}	
else
	{	
	// Any other source, such as the inherited origin or color controls, is handled by the
	// superclass.
	super.muiAction(source,event,null);
	}
}


@Override
public void idClick(Jpximage jp,ImageMapVGA mapVGA,Point xy,int buttonstate)
{
// Clicks are ignored while the panel is hidden or not interactive.
if(!isShowing())	return;
if(interact==0)	return;
// Converts the display point to an image point; null means the point lies outside the image.
Jpxy pxy=mapVGA.mapVGAtoI(new Jpxy(xy.x,xy.y),false);
if(pxy==null)	return;				// no image point for this location
Jpxyd where;				// get Int point in an Jpxyd object
// With an HV map the point is expressed in its coordinates, otherwise in raw image pixels.
if(mapHV!=null)	where=mapHV.mapXYtoHV(pxy);
else	where=new Jpxyd(pxy.x,pxy.y);

switch(buttonstate)
	{
	default:
	case MouseEvent.MOUSE_MOVED:
		break;
	case MouseEvent.MOUSE_PRESSED:
		dragStart=where;
		break;


	case MouseEvent.MOUSE_DRAGGED:
		// Moves by the step since the last seen point. For example, origin (100,50), dragStart
		// (10,10) and where (13,8) give origin (103,48); dragStart then becomes (13,8), so the
		// next event adds only new motion.
		if(op==109)
			{
			// to drag the graphic, make it start at the end of this motion
			graphic.setOrigin(graphic.origin.xd+where.xd-dragStart.xd,graphic.origin.yd+where.yd-dragStart.yd);
			dragStart=where;
			if(notifee!=null)	notifee.muiAction(this,graphic,null);
			// Refreshes the origin inputs, then idDraw erases the old outline and draws the moved
			// one.
			setMuiInput();
			idDraw(jp,mapVGA);
			}
		break;

	case MouseEvent.MOUSE_RELEASED:
		break;
	}
}


@Override
public void idDraw(Jpximage jp,ImageMapVGA mapVGA)
{
// XOR drawing is its own inverse, so the old outline is erased first; the clone keeps the drawn
// geometry even if the graphic moves before the next erase.
idRemove(jp,mapVGA);
// need a local copy of the graphic as it might be being dragged around
outline=(GraphicText)graphic.clone();
if(jp!=null)	outline.renderOnVGA(jp,mapVGA,mapHV,120,XORpixel,null);
}


@Override
public void idRemove(Jpximage jp,ImageMapVGA mapVGA)
{				// undraw the highlight, use save off original from idDraw
if(outline!=null)
	{
	// Uses the same arguments as idDraw, so the second XOR restores the pixels.
	if(jp!=null)	outline.renderOnVGA(jp,mapVGA,mapHV,120,XORpixel,null);
	outline=null;
	}
}


@Override
public void idReset(Object key,ImageMapVGA mapVGA)
{
// Forgets the outline without drawing, so a later idRemove won't XOR over the display.
outline=null;
}


@Override
public void ipPaint(Jpximage jp,ImageMapVGA mapVGA,ImageObj b,int whichbuf)
{
// Dope text is rendered with the text computed for the buffer being painted, b and whichbuf, not
// with the cached renderText.
if(!(graphic instanceof GraphicImageDopeText))
	{
	graphic.renderOnVGA(jp,mapVGA,mapHV);
	return;
	}

// No background is passed when useback is off, and no font when the host font is off.
GraphicText.renderOnVGA(
	jp,
	mapVGA,
	((GraphicImageDopeText)graphic).getDopeText(b,whichbuf),
	graphic.origin,
	graphic.width,
	graphic.height,
	graphic.hlead,
	graphic.vlead,
	graphic.angle,
	115,
	AwtX.toBGR(graphic.color,jp.d.i_bitsused),
	graphic.useback?AwtX.toBGR(graphic.backcolor,jp.d.i_bitsused):null,
	mapHV,
	graphic.usehostfont?graphic.hostfont:null,
	graphic.sizetodisplay,
	graphic.multiline);
}


@Override
public void ipPaint(Jpximage jp,ImageMapVGA mapVGA)
{
// With no buffer given, the graphic draws itself as stored.
graphic.renderOnVGA(jp,mapVGA,mapHV);
}


@Override
public boolean isBeingEdited()
{
return false;
}


@Override
public void eventFromImageObj(ImageObj b,ImageObjEvent evt,int whichbuf)
{
// These event bits refresh the text from the current buffer and redraw only if it changed. Bit
// 0x80 takes the event's sbuf instead, without a redraw.
if((evt.flags&(2|0x40))!=0)
	{
	if(setDopeText())
		redraw();
	}
if((evt.flags&0x80)!=0)	setDopeText(evt.sbuf);

if((evt.flags&1)!=0)
	{
	if(setDopeText())
		redraw();
	}
super.eventFromImageObj(b,evt,whichbuf);
}


private boolean setDopeText()
{				// take current image, use for DopeText
// With no vorker there is no current buffer, so nothing changes.
if(imagevorker==null)	return false;
return setDopeText(imagevorker.getCurrentBuffer());
}


private boolean setDopeText(int whichbuf)
{				// take given buffer, use for DopeText
// Returns true only when the new text differs from renderText, so callers redraw just on change;
// other graphics always return false.
if(!(graphic instanceof GraphicImageDopeText))	return false;
GraphicImageDopeText dope=(GraphicImageDopeText)graphic;

							// change means redraw screen
String newtext=dope.getDopeText(imageobj,whichbuf);
if(!newtext.equals(dope.renderText))
	{
	dope.renderText=newtext;
	return true;
	}
else
	{
	return false;
	}
}


@Override
public void syncToGraphicObj()
{
// Brings the dope text up to date before the superclass sync.
setDopeText();
super.syncToGraphicObj();
}


@Override
public void syncToGraphicObj(int whichbuf)
{
// Reads the vorker's current buffer before the superclass sync for whichbuf.
setDopeText();				// grab state of given buf
super.syncToGraphicObj(whichbuf);
}
}
