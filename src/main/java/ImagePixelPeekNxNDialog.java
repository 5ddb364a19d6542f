/*
 * Shows a scrollable grid of numeric pixel values from a window of an image, with side panes of
 * options and optional links to a viewer's cursor, current buffer and buffer sequence. Option
 * widgets feed one shared settings object through getMuiInput, and setMuiDisable then turns
 * dependent widgets on or off. The inner canvas paints from a clone of those settings, reading the
 * visible block through getPixels or getPixels3. Each paint records the window it showed: ipPaint
 * outlines it on the viewer, mouseReleased maps clicks back through it, and SaveDataDialog uses it
 * as its default region. Image and viewer events move the coordinates and trigger repaints, and
 * getPixelText formats a single pixel for other callers.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the receiver of image and viewer events, the callback target of its own widgets
 * (muiAction) and a viewer overlay painter (ipPaint). The constructor builds everything, shows the
 * dialog, then registers as watcher and painter, and dispose undoes those registrations.
 */
class ImagePixelPeekNxNDialog extends MuiDialog
	implements ImageVatcher, MuiInputee, ImagePainter
{
	/**
	 * Image being examined; its data, dimensions and raw buffers are read on every paint, and
	 * dispose stops watching it.
	 */
	ImageObj imageobj= null;
	ImageVorker imagevorker= null;
	/**
	 * Settings shared by all parts: getMuiInput copies widget state into them under their own
	 * lock, the canvas paints from a clone, and dispose hands them to the keeper so the next
	 * dialog starts from them.
	 */
	ImagePixelPeekNxNParms parms= null;
	MuiNumInput ni_posx= null;
	MuiNumInput ni_posy= null;
	/**
	 * ni_posb and ni_posb2 both edit the buffer coordinate. Two exist because each lends its own
	 * scrollbar: ni_posb is the vertical bar in X/B mode and ni_posb2 the horizontal bar in B/Y
	 * mode. getMuiInput copies whichever one changed into the other.
	 */
	MuiNumInput ni_posb= null;
	MuiNumInput ni_posb2= null;
	/**
	 * Capture range inputs for the averaged stack; their limits follow the unstacked buffer count,
	 * unlike the coordinate inputs, which follow the stacked dimensions.
	 */
	MuiNumInput ni_seqbufstrt= null;
	MuiNumInput ni_seqbufend= null;
	MuiOnInput on_cursorlink= null;
	MuiOnInput on_bufferlink= null;
	MuiOnInput on_seqbuflink= null;
	MuiOnInput on_defaultFont= null;
	MuiOnInput on_defaultColor= null;
	MuiGOnInput gon_pixelColor= null;
	MuiOnInput on_showPeekWindow= null;
	MuiOnInput on_showImageCursor= null;
	MuiGOnInput gon_graph= null;
	MuiOnInput on_dispCoordinates= null;
	MuiOnInput on_dispScrollbars= null;
	MuiOnInput on_dispMenubar= null;
	/**
	 * Token from imagevorker.startCursor, held while the cursor link is on; exportCursor always
	 * ends the previous token before possibly starting a new one, so at most one is held.
	 */
	Object cursortoken= null;
	MuiFlip flp_csca= null;
	/**
	 * Switches the buffer rows of the Where pane between the single buffer coordinate (key 0) and
	 * the capture range (key 115); setMuiDisable chooses by whether the averaged stack is
	 * selected.
	 */
	MuiFlip flp_buf= null;
	MuiTextInput txt_units= null;
	MuiTextInput txt_highlightexp= null;
	NxNCanvas cnv_disp= null;
	Container pan_disp= null;
	Container pan_where= null;
	Container pan_what= null;
	Container pan_layout= null;
	Container pan_font= null;
	Container pan_color= null;
	Container box_where= null;
	Container box_what= null;
	Container box_layout= null;
	Container box_font= null;
	Container box_color= null;
	Container pan_option= null;
	PickFont pck_font= null;
	PickColor pck_colorbar= null;
	PickColor pck_colorback= null;
	PickColor pck_colorfore= null;
	PickColor pck_colordata1= null;
	PickColor pck_colordata2= null;
	PickColor pck_colordata3= null;
	PickColor pck_colordata4= null;
	PickColor pck_colorhighlight= null;
	PickColor pck_colorcursor= null;
	PickColor pck_colorwindow= null;
	MuiListInput lst_markcoord= null;
	MuiMenu m_file= null;
	MuiMenu2 m2_file= null;
	MuiMenu m_options= null;
	MuiMenu2 m2_options= null;
	MuiMenu2Item mi_sizedn= null;
	MuiMenu2Item mi_sizeup= null;
	MuiMenuItem mi_sizedn2= null;
	MuiMenuItem mi_sizeup2= null;
	MuiCheckboxMenuItem cmi_menubar= null;
	MuiCheckboxMenuItem cmi_coordinates= null;
	MuiCheckboxMenuItem cmi_scrollbars= null;
	MuiDoxInput dox_dataMode= null;
	MuiGOnInput gon_graphscale= null;
	MuiDoxInput dox_graphlog= null;
	MuiDoxInput dox_graphvert= null;
	MuiOnInput on_graphdelta= null;
	MuiDoxInput dox_dispPixies= null;
	MuiNumInput ni_dispHorzPad= null;
	MuiGOnInput gon_seqstack= null;
	PickColorSpace pck_colorspace= null;
	MuiListInput lst_mappings= null;
	MuiFlip flp_option= null;
	/**
	 * Image window shown by the last paint, in stacked 2D coordinates. It starts with a negative
	 * corner so the first paint always sees a change. ipPaint outlines it, mouseReleased offsets
	 * clicks by it, and SaveDataDialog uses it as the default region.
	 */
	Jpxywindow lastwind= new Jpxywindow(-1, -1, 0, 0);
	/**
	 * 3D counterpart of lastwind, filled by paint for the modes that read through getPixels3; its
	 * z range gives the save dialog's default buffer range.
	 */
	Jpxyzwindow lastwind3= new Jpxyzwindow(-1, -1, -1, 0, 0, 0);
	/**
	 * Trends state: the mode, grid size, value width, slice count and coordinate under which
	 * trends_history was allocated. Paint discards the history when any of these differ, so
	 * changing the view restarts the trace.
	 */
	int trends_dataMode= 0;
	Jpxy trends_dispdim= new Jpxy();
	Jpxyz trends_coordpos= new Jpxyz();
	int trends_disp_pixiewidth= 0;
	/**
	 * Each short holds 1 plus the sample scaled to 0..65534, so 0 marks a slot not yet filled.
	 */
	short[] [] [] trends_history= (short[][][]) null;		//[dispx*nslices] [dispy] [disp_pixiewidth]
	int stuck_dataMode= 0;
	Jpxy stuck_dispdim= new Jpxy();
	Jpxyz stuck_coordpos= new Jpxyz();
	int stuck_disp_pixiewidth= 0;
	/**
	 * Long-valued counterpart for graph mode 's', keyed and indexed the same way.
	 */
	long[] [] [] stuck_history= (long[][][]) null;		//[dispx*nslices] [dispy] [disp_pixiewidth]
	/**
	 * Ring position of the newest trends sample; paint steps it backwards, wrapping from 0 to the
	 * width minus one, whenever an image update is pending.
	 */
	int trends_histindex= 0;
	int trends_nPixies= 0;
	/**
	 * Set by imageUpdated when image content changes and cleared by the next paint that consumes
	 * it; volatile so a write from the event path is seen by the painting code.
	 */
	volatile boolean trends_updateFlag= false;
	int stuck_nPixies= 0;
	volatile boolean stuck_updateFlag= false;
	/**
	 * Gates the stack-aware cursor translation: while false, linked cursor coordinates pass to and
	 * from the viewer unchanged, even in stack or plank modes.
	 */
	boolean newStackLink= false;
	/**
	 * Seqstack value for the averaged stack; the other stacking values are 128 for the Y stack and
	 * 64 for the X plank, as added to gon_seqstack.
	 */
	static final int DEF_ASTACK= 1;
	final boolean useMenu2= true;
	MuiMenu2Bar pan_m2bar= null;
	final boolean useSelfLayout= true;
	final boolean useDoorLayout= true;

	public ImagePixelPeekNxNDialog(MuiFrame frame, ImageObj o, ImageVorker v, ImagePixelPeekNxNParms p, int flags)
	{
		// The title is the image name plus a style-dependent label; setNameTitleTcs sets it again
		// through the phrase table.
		super(frame, o.getName() + eTcs() +
			 (XXAP.isCViewStyle() ? "Pixel Spreadsheet" : "Pixel Peek"),
			false, 100);
		MoiFrases frases= new MoiFrases(this.getClass());
		setNameTitleTcs(o.getName(), frases,
			 (XXAP.isCViewStyle() ? "Pixel Spreadsheet" : "Pixel Peek"));
		imageobj= o;
		imagevorker= v;
		// With no settings passed in, start from a copy of the kept settings, which dispose
		// updates.
		if (p != null)
			parms= p;
		else
			parms= ImagePixelPeekNxNParms.getKeeperCopy();
		// Demo and lite modes turn stacking off before anything derives dimensions from it.
		if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false))
			parms.seqstack= 0;

		// Fix parms
		Jpxyzwindow imdim3Stacked= getImdim3Stacked(imageobj);
		Jpxyzwindow imdim3= imageobj.getImdim3();
		Jpximagedata data= imageobj.getImageData();
		Jpximage filter= null;
		Object transaction= null;
		parms.coordpos.x= Math.max(0, Math.min(imdim3Stacked.sex - 1, parms.coordpos.x));
		parms.coordpos.y= Math.max(0, Math.min(imdim3Stacked.sey - 1, parms.coordpos.y));
		parms.coordpos.z= Math.max(0, Math.min(imdim3Stacked.sez - 1, parms.coordpos.z));
		// Rebuilds the integer formatter for this image's bit depth. The mask of the bits used is
		// passed negated when the old formatter had no pad-to-digits setting; base, case and
		// grouping carry over.
		parms.moistrlong= new MoiStrLong(parms.moistrlong.getBase(),
			 IntX.mask(data.i_bitsused) *
			 (parms.moistrlong.getPadToDigits() == 0 ? -1 : 1),
			 parms.moistrlong.getUppercase(), parms.moistrlong.getGrouping(), 0, 0);
		if (parms.defaultFont == 1)
			parms.font= MuiStyle.fixedFont();
		// Default colors come from the style constants. When accessible defaults are on, every
		// drawing color is instead set to the dialog's foreground, falling back to the frame's.
		if (parms.defaultColor == 1)
		{
			parms.colorback= getBackground();
			if (parms.colorback == null) parms.colorback= frame.getBackground();
			if (!MuiStyle.accessibleDefaultColors)
			{
				parms.colorfore= MuiStyle.foreColor;
				parms.colorhighlight= MuiStyle.activityhighlightColor;
				parms.colorcursor= MuiStyle.warnhighlightColor;
				parms.colorbar= MuiStyle.noteBackColor;
				parms.colordata1= MuiStyle.foreColor;
				parms.colordata2= MuiStyle.foreColor;
				parms.colordata3= MuiStyle.foreColor;
				parms.colordata4= MuiStyle.foreColor;
				parms.colorwindow= Color.red;
			}
			else
			{
				parms.colorfore= getForeground();
				if (parms.colorfore == null) parms.colorfore= frame.getForeground();
				parms.colorhighlight= parms.colorfore;
				parms.colorcursor= parms.colorfore;
				parms.colorbar= parms.colorfore;
				parms.colordata1= parms.colorfore;
				parms.colordata2= parms.colorfore;
				parms.colordata3= parms.colorfore;
				parms.colordata4= parms.colorfore;
				parms.colorwindow= parms.colorfore;
			}
		}
		try
		{
			if (parms.mapMode == 112)
			{
				filter= imagevorker.getCurrentPalette();
				if (filter == null)
					parms.mapMode= 0;
			}
			if (parms.mapMode == 122 &&
				 imagevorker.getMapZI() == null)
				parms.mapMode= 0;
			if (parms.mapMode == 122 &&
				 XXAP.isCViewStyle())
				parms.mapMode= 0;
		}
		finally
		{
			if (filter != null) filter.destruct();
		}
		// With the buffer link on, the buffer coordinate starts at the viewer's current buffer;
		// with the sequence link on, the capture range starts at the viewer's default AOI
		// sequence.
		if (parms.bufferlink == 1)
			parms.coordpos.z= v.getCurrentBuffer();
		if (parms.seqbuflink == 1)
		{
			ImageAOISeq ais= v.getDefaultAOISeq();
			parms.seqbufstrt= ais.buffer;
			parms.seqbufend= ais.bufend;
		}
		// Color space key derived from the image's pixel hint, with two remaps: 36 to 67 and 4 to
		// 3. The color space is rebuilt only when this key differs from the one stored with the
		// settings, so a chosen color space survives reopening on the same kind of image.
		int cs4iwt= data.pixelhint;
		if (cs4iwt == 36)
			cs4iwt= 67;
		if (cs4iwt == 4)
			cs4iwt= 3;
		if (parms.cs4iwtcs != cs4iwt)
		{
			parms.colorspace= new ColorSpace(cs4iwt);
			parms.cs4iwtcs= cs4iwt;
		}

		// Pane 'what'
		lst_mappings= new MuiListInput(this, new RefIntVar(parms.mapMode),
			 frases, "Pixel Values", null, MuiStyle.intWidth,
			 true, 32);
		lst_mappings.addItem(null, "as in Image", 0);
		lst_mappings.addItem(null, "thru Palette", 112);
		if (XXAP.isXXAPStyle())
			lst_mappings.addItem(null, "thru Z=>I Calib.", 122);
		lst_mappings.fixVar();
		// Color space choices; the extra 512 rule is added only when the image has a raw buffer
		// with hint 33.
		pck_colorspace= new PickColorSpace(this, parms.colorspace,
			 0x3c3e |
			 (imageobj.hasRawPximageWithHint(33) ? 512 : 0),
			 frases, "Color Space", null, true, 32);
		// Keeps only the 128 and 64 bits, so an averaged stack (value 1) saved in the settings is
		// dropped on opening: 1 becomes 0, while 128 stays 128.
		parms.seqstack&= 0xc0;
		// The three stacking choices; getMuiInput resets the value to 0 if more than one bit ends
		// up set.
		gon_seqstack= new MuiGOnInput(this, new RefIntVar(parms.seqstack),
			true, 131120);
		gon_seqstack.addItem(frases, "Y Image Stack",
			 "Y Image Stack\0Y Stack of Buffers",
			 128, 65535, true);
		gon_seqstack.addItem(frases, "X Image Plank",
			 "X Image Plank\0X Plank of Buffers",
			 64, 65535, true);
		gon_seqstack.addItem(frases, "Ave. Image Stack", DEF_ASTACK,
			65535, true);
		gon_seqstack.setTip(frases,
			 "Show pixel values of a vertical 'stack' of images as if it were a single image.",
			 128, 65535);
		gon_seqstack.setTip(frases,
			 "Show pixel values of a horizontal 'plank' of images as if it were a single image.",
			 64, 65535);
		gon_seqstack.setTip(frases,
			 "Show pixel values of an averaged 'stack' of images as if it were a single image.",
			 DEF_ASTACK, 65535);
		// The highlight expression exists only in these styles, so every later use checks
		// txt_highlightexp for null.
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
		{
			txt_highlightexp= new MuiTextInput(this, frases,
				 "Highlight f(...)", new RefStringVar(parms.highlightexp),
				 MuiStyle.intWidth, true, 32800);
			txt_highlightexp.setTip(frases,
				 "Select pixel values to be highlighted. For example, \"RofRGB == BofRGB && GreyLevel > 50\" highlights pixels whose red and blue components are identical and whose grey level is greater than 50.");
		}

		// Pane 'where'
		ni_posx= new MuiNumInput(this, frases,
			 "X Coord.", null, new RefIntVar(parms.coordpos.x),
			 new MoiConstraintLong(0L, imdim3Stacked.sex - 1),
			 new MoiStrLong(10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 1078591520);
		ni_posx.setTip(frases,
			 "Select the horizontal position of the image to be examined.");
		// Like X, Y is limited by the stacked dimensions, so in Y stack mode its range covers
		// every buffer stacked vertically.
		ni_posy= new MuiNumInput(this, frases,
			 "Y Coord.", null, new RefIntVar(parms.coordpos.y),
			 new MoiConstraintLong(0L, imdim3Stacked.sey - 1),
			 new MoiStrLong(10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 1080295456);
		ni_posy.setTip(frases,
			 "Select the vertical position of the image to be examined.");
		ni_posb= new MuiNumInput(this, frases,
			 "Buffer Coord.", null, new RefIntVar(parms.coordpos.z),
			 new MoiConstraintLong(0L, imdim3Stacked.sez - 1),
			 new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 1080098848);
		ni_posb.setTip(frases,
			 "Select the buffer coordinate of the image to be examined.");
		ni_posb2= new MuiNumInput(this, frases,
			 "Buffer Coord.", null, new RefIntVar(parms.coordpos.z),
			 new MoiConstraintLong(0L, imdim3Stacked.sez - 1),
			 new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 1078525984);
		// The initial range is the whole sequence, 0 to buffer count minus one; the
		// getMuiInput(null) call further down copies these widget values into the settings.
		ni_seqbufstrt= new MuiNumInput(this, frases,
			 "Seq. Buffer Start", null, new RefIntVar(0),
			 new MoiConstraintLong(0L, imdim3.sez - 1),
			 new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 4259872);
		ni_seqbufend= new MuiNumInput(this, frases,
			 "Seq. Buffer End", null, new RefIntVar(imdim3.sez - 1),
			 new MoiConstraintLong(0L, imdim3.sez - 1),
			 new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth,
			 4259872);
		// The link toggles write 0 or 1; muiAction reacts to them by exporting the cursor, buffer
		// or sequence to the viewer.
		on_cursorlink= new MuiOnInput(this, new RefIntVar(parms.cursorlink),
			 -1, 1, frases,
			 "X,Y Coord<=>Cursor", "Coord <=> Cursor",
			 true, true, 48);
		on_cursorlink.setTip(frases,
			 "If selected, the 'X Coord.' and 'Y Coord.' are synonymous with the image viewer's cursor, allowing simultaneous adjustment of both.");
		on_bufferlink= new MuiOnInput(this, new RefIntVar(parms.bufferlink),
			 -1, 1, frases,
			 "B Coord<=>Viewer", true, true, 48);
		on_bufferlink.setTip(frases,
			 "If selected, the 'Buffer Coord.' is synonymous with the image viewer's current buffer, allowing simultaneous adjustment of both.");
		on_seqbuflink= new MuiOnInput(this, new RefIntVar(parms.seqbuflink),
			 -1, 1, frases,
			 "Seq. Buf.<=>Viewer", true, true, 48);
		on_seqbuflink.setTip(frases,
			 "If selected, the Seq. Buffer Start and Seq. Buffer End are synonymous with the image viewer's default AOI buffer sequence selection, allowing simultaneous adjustment of both.");
		on_dispCoordinates= new MuiOnInput(this, new RefIntVar(parms.dispCoordinates),
			 -1, 1, frases,
			 "Coordinates", true, true, 48);
		on_dispCoordinates.setTip(frases,
			 "Remove coordinate labels, so as to increase available space for pixel values.");
		on_dispScrollbars= new MuiOnInput(this, new RefIntVar(parms.dispScrollbars),
			 -1, 1, frases,
			 "Scroll Bars", true, true, 48);
		on_dispScrollbars.setTip(frases,
			 "Remove scroll bars, so as to increase available space for pixel values. Use the image's cursor, or use the X/Y/Buffer Coord. ScrollPad instead.");
		on_dispMenubar= new MuiOnInput(this, new RefIntVar(parms.dispMenubar),
			 -1, 1, frases,
			 "Menu Bar", true, true, 48);
		on_dispMenubar.setTip(frases,
			 "Remove menu bar, so as to increase available space for pixel values. Use mouse right click to restore the menu bar.");
		// Marking style is stored as the character 'b', 'u', 'h' or '0'; paint compares against
		// these characters.
		lst_markcoord= new MuiListInput(this, new RefIntVar(parms.markcoord),
			 frases, "Mark Coord.", null, MuiStyle.intWidth,
			 true, 32);
		lst_markcoord.addItem(frases, "Box", 'b');
		lst_markcoord.addItem(frases, "Underline", 'u');
		lst_markcoord.addItem(frases, "Highlight", 'h');
		lst_markcoord.addItem(frases, "None", '0');
		lst_markcoord.fixVar();
		lst_markcoord.setTip(frases, "Mark the pixel value corresponding to the 'X Coord.', 'Y Coord.', and 'Buffer Coord'.");
		txt_units= new MuiTextInput(this, frases,
			 "I Units", new RefStringVar(""), MuiStyle.intWidth,
			 false, 43);

		// Pane 'font'
		pck_font= new PickFont(this, frases,
			 "Alt.", null, MuiStyle.mesgFont(),
			 118);
		on_defaultFont= new MuiOnInput(this, new RefIntVar(parms.defaultFont),
			 -1, 1, frases,
			 "Use Default Font", true, true, 48);

		// Pane 'color'
		pck_colorbar= new PickColor(this, frases,
			 "Bar Graph", "Bar Graph Color",
			 parms.colorbar, true, 32);
		pck_colorback= new PickColor(this, frases,
			 "Background", "Background Color",
			 parms.colorback, true, 32);
		pck_colorfore= new PickColor(this, frases,
			 "Foreground", "Foreground Color",
			 parms.colorfore, true, 32);
		pck_colordata1= new PickColor(this, frases,
			 "Data 1", "Data 1 Color",
			 parms.colordata1, true, 32);
		pck_colordata2= new PickColor(this, frases,
			 "Data 2", "Data 2 Color",
			 parms.colordata2, true, 32);
		pck_colordata3= new PickColor(this, frases,
			 "Data 3", "Data 3 Color",
			 parms.colordata3, true, 32);
		pck_colordata4= new PickColor(this, frases,
			 "Data 4", "Data 4 Color",
			 parms.colordata4, true, 32);
		pck_colorhighlight= new PickColor(this, frases,
			 "Highlight", "Highlight Color",
			 parms.colorhighlight, true, 32);
		pck_colorcursor= new PickColor(this, frases,
			 "Cursor Marker", "Cursor Color",
			 parms.colorcursor, true, 32);
		pck_colorwindow= new PickColor(this, frases,
			 "Peek Window", "Window Color",
			 parms.colorwindow, true, 32);
		on_defaultColor= new MuiOnInput(this, new RefIntVar(parms.defaultColor),
			 -1, 1, frases,
			 "Use Default Color", true, true, 48);
		gon_pixelColor= new MuiGOnInput(this, new RefIntVar(parms.pixelColor),
			true, 131120);
		gon_pixelColor.addItem(frases, "Pixel's Background",
			 "Pixel's Background",
			 80, 255, true);
		gon_pixelColor.addItem(frases, "Pixie's Background",
			 "Pixie's Background",
			 112, 255, true);
		gon_pixelColor.setTip(frases,
			 "The background of each pixel value is replaced with the RGB color of the pixel.",
			 80, 255);
		gon_pixelColor.setTip(frases,
			 "The background of each pixel value component is replaced with the a color representing the intensity of the component.",
			 112, 255);
		on_showPeekWindow= new MuiOnInput(this, new RefIntVar(parms.showPeekWindow),
			 -1, 1, frases,
			 "Show Peek Window", true, true, 48);
		on_showPeekWindow.setTip(frases,
			 "A box is drawn over the image indicating the pixels whose value is displayed.");
		on_showImageCursor= new MuiOnInput(this, new RefIntVar(parms.showImageCursor),
			 -1, 1, frases,
			 "Show Viewer Cursor", true, true, 48);
		on_showImageCursor.setTip(frases,
			 "A crosshair is drawn across the numeric pixels indicating the position of the image cursor.");
		// Data mode decides which two axes the grid spans: X against Y, X against buffer, or
		// buffer against Y. The remaining coordinate stays fixed at its input value.
		dox_dataMode= new MuiDoxInput(this, new RefIntVar(parms.dataMode),
			 -1, true, 48);
		dox_dataMode.addItem(frases, "X/Y", "X/Y Data",
			 ImagePixelPeekNxNParms.MODE_XY, true);
		dox_dataMode.addItem(frases, "X/B", "X/B Data",
			 ImagePixelPeekNxNParms.MODE_XB, true);
		dox_dataMode.addItem(frases, "B/Y", "B/Y Data",
			 ImagePixelPeekNxNParms.MODE_BY, true);
		dox_dataMode.fixVar();
		dox_graphlog= new MuiDoxInput(this, new RefIntVar(parms.graphlog),
			 -1, true, 48);
		dox_graphlog.addItem(frases, "Linear", "Graph Linear", 'l', true);
		dox_graphlog.addItem(frases, "Log", "Graph Log", 'o', true);
		dox_graphlog.fixVar();
		dox_graphvert= new MuiDoxInput(this, new RefIntVar(parms.graphvert),
			 -1, true, 48);
		dox_graphvert.addItem(frases, "Horiz.", "Graph Horizotal", 'h', true);
		dox_graphvert.addItem(frases, "Vert.", "Graph Vertical", 'v', true);
		dox_graphvert.fixVar();
		// Graph style is stored as 'b' for bars or 't' for trends; setMuiDisable enables the log,
		// orientation, delta and scale controls from it.
		gon_graph= new MuiGOnInput(this, new RefIntVar(parms.graph),
			true, 131072);
		gon_graph.addItem(frases, "Bar Graph", 'b', 255, true);
		gon_graph.addItem(frases, "Trends Graph", 't', 255, true);
		gon_graph.setTip(frases, "The background is a graph of the pixel's value.", 'b', 255);
		gon_graph.setTip(frases, "The background is a graph of recent pixel values.", 't', 255);
		on_graphdelta= new MuiOnInput(this, new RefIntVar(parms.graphdelta),
			-1, 1, frases, "\u0394",
			"Graph Delta", true, true, 32);
		on_graphdelta.setTip(frases, "For 'Trends Graph', show relative differences instead of absolute values.");
		// Scale bits 1 and 4 multiply the graphed value by 10 and by 100; paint tests each bit
		// separately and clamps to full height.
		gon_graphscale= new MuiGOnInput(this, new RefIntVar(parms.graphscale),
			true, 48);
		gon_graphscale.addItem(frases, "\u00D710", 1, 1, true);
		gon_graphscale.addItem(frases, "\u00D7100", 4, 4, true);
		dox_dispPixies= new MuiDoxInput(this, new RefIntVar(parms.dispPixies),
			 -1, true, 48);
		dox_dispPixies.addItem(frases, "RGB Horz", 'h', true);
		dox_dispPixies.addItem(frases, "RGB Vert", 'v', true);
		dox_dispPixies.fixVar();
		// Horizontal padding between columns, from 1 to 9 widths of the digit 0.
		ni_dispHorzPad= new MuiNumInput(this, frases,
			 "Horz. Padding", null, new RefIntVar(parms.dispHorzPad),
			 new MoiConstraintLong(1L, 9L),
			 new MoiStrLong(10),
			 new MoiIncDecLong(1L), MuiStyle.intWidth / 2,
			 1078198304);

		// Pane 'display + menubar'
		pan_disp= new MuiBoxN("", new BorderLayout());
		// The display pane holds the canvas in its center and, when scroll bars are on, coordinate
		// scrollbars at its south and east edges.
		cnv_disp= new NxNCanvas(this);
		// Checkbox items for the popup menu; muiAction turns each into an update of the matching
		// layout toggle.
		cmi_menubar= new MuiCheckboxMenuItem(this, this, frases,
			"Menu Bar", null, false);
		cmi_coordinates= new MuiCheckboxMenuItem(this, this, frases,
			"Coordinates", null, false);
		cmi_scrollbars= new MuiCheckboxMenuItem(this, this, frases,
			"Scroll Bars", null, false);
		// Save Data is offered only in the styles that also have the highlight expression.
		m2_file= new MuiMenu2(this, this, frases, "File");
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
		{
			m2_file.add(new MuiMenuItem(frases, "Save Data"));
			m2_file.addSeparator();
		}
		m2_file.add(new MuiMenuItem(frases, "Close"));
		m2_options= new MuiMenu2(this, this, frases, "Options");
		m2_options.add(new MuiMenuItem(frases, "None"));
		m2_options.addSeparator();
		m2_options.add(new MuiMenuItem(frases, "Where"));
		m2_options.add(new MuiMenuItem(frases, "What"));
		m2_options.add(new MuiMenuItem(frases, "Color"));
		m2_options.add(new MuiMenuItem(frases, "Font"));
		m2_options.add(new MuiMenuItem(frases, "Format"));
		m2_options.add(new MuiMenuItem(frases, "Layout"));
		m2_options.addSeparator();
		m2_options.add(mi_sizeup2= new MuiMenuItem(frases, "Text +"));
		m2_options.add(mi_sizedn2= new MuiMenuItem(frases, "Text -"));

		// Additional menu abilities
		pan_m2bar= new MuiMenu2Bar();
		// The menu bar is added as an ordinary child and placed by doLayout, so hiding it only
		// gives it empty bounds.
		pan_m2bar.add(m2_file);
		pan_m2bar.add(m2_options);
		mi_sizedn= new MuiMenu2Item(this, this, frases, "Text -");
		pan_m2bar.add(mi_sizedn);
		mi_sizeup= new MuiMenu2Item(this, this, frases, "Text +");
		pan_m2bar.add(mi_sizeup);
		if (XXAP.guiExplicitCloseButton())
			pan_m2bar.add(new MuiMenu2Item(this, this, frases, "Close"));

		// Fix the initial cursor state
		getMuiInput(null);
		// The getMuiInput(null) call just before pulled every widget into the settings, with a
		// null source taking the buffer coordinate from ni_posb, so these exports act on the
		// clamped values.
		exportCursor(parms.cursorlink != 0,
			parms.coordpos.x, parms.coordpos.y);
		exportBuffer(parms.bufferlink != 0, parms.coordpos.z);

		// Pane relationships
		MuiPanel pan;
		pan= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan, 0, -1, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, txt_units);
		MuiPanel pan_cs= new MuiPanel(new GridBagLayout());
		gon_graph.setLayout(new GridLayout(0, 1));
		dox_graphlog.setLayout(new GridLayout(1, 0));
		dox_graphvert.setLayout(new GridLayout(1, 0));
		gon_graphscale.setLayout(new GridLayout(1, 0));
		gon_pixelColor.setLayout(new GridLayout(0, 1));
		flp_csca= new MuiFlip();
		flp_csca.addFlip("cs", pan_cs);
		flp_csca.addFlip("ca", pan);
		pan_where= new MuiPanel(new GridBagLayout());
		dox_dataMode.setLayout(new GridLayout(1, 0));
		// Simple buffer rows: the buffer coordinate and its viewer link.
		MuiPanel pan_simple= new MuiPanel(new GridBagLayout());		//simple case
		AwtX.gridBagAdd(pan_simple, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, ni_posb);
		AwtX.gridBagAdd(pan_simple, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, on_bufferlink,
			MuiStyle.getScaledVerticalInsets(15));
		AwtX.gridBagAdd(pan_simple, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, new Label(""));
		// Capture range rows, used with the averaged stack.
		MuiPanel pan_capture= new MuiPanel(new GridBagLayout());	//capture mode
		AwtX.gridBagAdd(pan_capture, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, ni_seqbufstrt);
		AwtX.gridBagAdd(pan_capture, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, ni_seqbufend);
		AwtX.gridBagAdd(pan_capture, 0, -1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, on_seqbuflink,
			MuiStyle.getScaledVerticalInsets(15));
		flp_buf= new MuiFlip();
		flp_buf.addFlip(0, pan_simple);
		flp_buf.addFlip(115, pan_capture);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, dox_dataMode);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_posx);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_posy);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_cursorlink,
			MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, flp_buf);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, gon_seqstack);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_showPeekWindow,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_showImageCursor);
		AwtX.gridBagAdd(pan_where, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_markcoord,
			MuiStyle.getScaledVerticalInsets(50));
		pan_layout= new MuiPanel(new GridBagLayout());
		dox_dispPixies.setLayout(new GridLayout(0, 1));
		AwtX.gridBagAdd(pan_layout, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_dispCoordinates);
		AwtX.gridBagAdd(pan_layout, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_dispScrollbars);
		AwtX.gridBagAdd(pan_layout, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_dispMenubar);
		AwtX.gridBagAdd(pan_layout, 0, -1, 1, 1,
			GridBagConstraints.EAST, dox_dispPixies);
		AwtX.gridBagAdd(pan_layout, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_dispHorzPad);
		pan_what= new MuiPanel(new GridBagLayout());
		if (lst_mappings != null)
			AwtX.gridBagAdd(pan_what, 0, -1, 2, 1,
				GridBagConstraints.EAST, lst_mappings,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_what, 0, -1, 2, 1,
			GridBagConstraints.EAST, pck_colorspace);
		AwtX.gridBagAdd(pan_what, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_csca,
			MuiStyle.getScaledVerticalInsets());
		MuiPanel pan_graph= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_graph, 0, 0, 2, 2,
			GridBagConstraints.EAST, gon_graph);
		AwtX.gridBagAdd(pan_graph, 2, 0, 1, 2,
			GridBagConstraints.EAST, on_graphdelta);
		AwtX.gridBagAdd(pan_graph, 0, -1, 3, 1,
			GridBagConstraints.CENTER, dox_graphlog);
		AwtX.gridBagAdd(pan_graph, 0, -1, 3, 1,
			GridBagConstraints.CENTER, dox_graphvert);
		AwtX.gridBagAdd(pan_graph, 0, -1, 3, 1,
			GridBagConstraints.CENTER, gon_graphscale);
		AwtX.gridBagAdd(pan_what, 0, -1, 2, 4,
			0.0, 0.0, GridBagConstraints.EAST, pan_graph);
		AwtX.gridBagAdd(pan_what, 0, -1, 2, 2,
			GridBagConstraints.EAST, gon_pixelColor,
			MuiStyle.getScaledVerticalInsets(25));
		if (txt_highlightexp != null)
			AwtX.gridBagAdd(pan_what, 0, -1, 2, 1,
				GridBagConstraints.EAST, txt_highlightexp,
				MuiStyle.getScaledVerticalInsets(50));
		pan_font= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_font, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_defaultFont);
		AwtX.gridBagAdd(pan_font, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_font,
			MuiStyle.getScaledVerticalInsets());
		pan_color= new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, on_defaultColor);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorback,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorfore);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colordata1);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colordata2);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colordata3);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colordata4);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorhighlight);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorcursor);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorwindow);
		AwtX.gridBagAdd(pan_color, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_colorbar);
		// Applies the enable rules now, so the panes first appear consistent with the settings.
		setMuiDisable();
		box_where= new MuiBox1("", new MuiScrollPanel(pan_where));
		box_what= new MuiBox1("", new MuiScrollPanel(pan_what));
		box_layout= new MuiBox1("", new MuiScrollPanel(pan_layout));
		box_font= new MuiBox1("", new MuiScrollPanel(pan_font));
		box_color= new MuiBox1("", new MuiScrollPanel(pan_color));
		// Option panes are keyed by menu command name; the None entry is an empty panel shown when
		// no options are wanted.
		flp_option= new MuiFlip(true);
		flp_option.addFlip("None", new MuiPanel(
			null, Integer.MIN_VALUE, Integer.MIN_VALUE));
		flp_option.addFlip("Where", box_where);
		flp_option.addFlip("What", box_what);
		flp_option.addFlip("Layout", box_layout);
		flp_option.addFlip("Font", box_font);
		flp_option.addFlip("Color", box_color);
		layoutDisplayPanel(parms.dispScrollbars, parms.dataMode);

		// Top level frame layout
		swingSetLayout(null);
		// With no layout manager, doLayout places the display pane, menu bar and option pane
		// itself.
		swingAdd(pan_disp);
		if (pan_m2bar != null)
			swingAdd(pan_m2bar);
		swingAdd(flp_option);
		// Initial size is the canvas's preferred size plus one scroll-corner height, one more for
		// the menu bar, one more plus a corner width for the scroll bars, and room for an input
		// field, capped to the screen work area. With a 16 pixel corner and menu bar and scroll
		// bars on, a 300 pixel high canvas asks for 348.
		Dimension ds= cnv_disp.getPreferredSize();
		ds.height+= WinPeer.scrollCornerDim.height;
		if (parms.dispMenubar != 0)
			ds.height+= WinPeer.scrollCornerDim.height;
		if (parms.dispScrollbars != 0)
		{
			ds.height+= WinPeer.scrollCornerDim.height;
			ds.width+= WinPeer.scrollCornerDim.width;
		}
		ds.width+= MuiStyle.getFieldSize(MuiStyle.intWidth * 10 / 8, MuiStyle.inputFont()).width;
		Rectangle sr= MuiAWT.getScreenWorkArea();
		setSize
		(
			Math.min(sr.width, ds.width),
			Math.min(sr.height, ds.height)
		);
		// Opens with the Where pane showing.
		setOptionPanel(pan_where, box_where, "East", "Where");

		// Commence operation
		imageMappingUpdated();
		// Operation starts in this order: choose the units or color space row, place and show the
		// dialog, then start watching the image and, if enabled, painting the peek outline.
		setDefaultLocation();
		setVisible(true);
		if (imageobj != null)
			imageobj.addVatcher(this);
		hook();
	}

	/**
	 * Registers as viewer painter only when the peek window is enabled, and requests a viewer
	 * repaint so the outline appears at once.
	 */
	private void hook()
	{
		if (parms.showPeekWindow != 0)
		{
			imagevorker.addPainter(this);
			imagevorker.requestPaint();
		}
	}

	/**
	 * Removes the painter registration if present and repaints so the outline disappears;
	 * muiAction calls unhook then hook when the peek toggle changes.
	 */
	private void unhook()
	{
		if (imagevorker.isPainter(this))
		{
			imagevorker.removePainter(this);
			imagevorker.requestPaint();
		}
	}

	/**
	 * Dialog width saved before doLayout widened the dialog to fit an option pane; 0 means no
	 * widening is in effect.
	 */
	private int widthPriorToOptionPanel= 0;

@Override
public void doLayout()
{
	// Splits the dialog into a full-width menu bar on top, the option pane on the right at its
	// minimum width, and the display pane filling the rest.
	Dimension optionsize, menubarsize;
	Container cureditmenu= flp_option != null ?
		flp_option: pan_option;
	Dimension s_main= getSize();

	optionsize= new Dimension(0, 0);
	menubarsize= new Dimension(0, 0);
	if (pan_m2bar != null && parms.dispMenubar != 0)
		menubarsize= pan_m2bar.getMinimumSize();
	if (cureditmenu != null)
		optionsize= cureditmenu.getMinimumSize();
	// Fix width and height
	Insets insets= getInsets();
	// Room left for the display after insets, option pane width and menu bar height.
	s_main.width-= insets.left + insets.right + optionsize.width;
	s_main.height-= insets.top + insets.bottom + menubarsize.height;
	// Fix width
	if (optionsize.width > 0 && s_main.width < optionsize.width)
	{
		// Widens once, when the display would be narrower than the option pane. The old width is
		// remembered, and the new width is twice the option width plus a scroll corner and side
		// insets, capped to the screen. A 200 pixel pane with a 16 pixel corner and 4 pixel side
		// insets gives 424.
		if (widthPriorToOptionPanel == 0)
		{
			widthPriorToOptionPanel= getSize().width;
			setSize(
				Math.min
				(
					MuiAWT.getScreenWorkArea().width,
					optionsize.width * 2 + WinPeer.scrollCornerDim.width +
					insets.left + insets.right
				),
				getSize().height
			);
		}
	}
	else if
	(
		(cureditmenu == null || optionsize.width == 0) &&
		widthPriorToOptionPanel > 0
	)
	{
		// Once no option pane is shown, restores the remembered width and clears it.
		setSize(widthPriorToOptionPanel, getSize().height);
		widthPriorToOptionPanel= 0;
	}
	// Fix width and height again
	s_main= getSize();
	// Recomputed because setSize above may have changed the dialog size.
	s_main.width-= insets.left + insets.right + optionsize.width;
	s_main.height-= insets.top + insets.bottom + menubarsize.height;
	// Do components (except menu bar)
	pan_disp.setBounds(insets.left, insets.top + menubarsize.height,
		s_main.width, s_main.height);
	pan_disp.doLayout();
	// Do menu bar
	if (pan_m2bar != null)
		if (parms.dispMenubar != 0)
		{
			// The menu bar spans the display and option columns, and the option pane sits flush
			// with the right inset below it, as tall as the display. A hidden menu bar gets empty
			// bounds, and its height was already left out of the layout.
			pan_m2bar.setBounds(insets.left, insets.top,
				s_main.width + optionsize.width, menubarsize.height);
			pan_m2bar.doLayout();
		}
		else
			pan_m2bar.setBounds(0, 0, 0, 0);
	// Do options
	if (cureditmenu != null)
		cureditmenu.setBounds
		(
			getSize().width - insets.right - optionsize.width,
			insets.top + menubarsize.height,
			optionsize.width, s_main.height
		);
	pan_disp.repaint();
}

	void setOptionPanel(Container ob, Container box, String direction, String name)
	{
		// Shows the option pane registered under name; the None pane is empty.
		flp_option.setFlip(name);
	}

	private void layoutDisplayPanel(int dispScrollbars, int dataMode)
	{
		// Rebuilds the display pane from scratch, so switching modes leaves no old scrollbar
		// behind. The scrollbars shown belong to the inputs of the displayed axes: X and Y in X/Y
		// mode, X and ni_posb in X/B mode, ni_posb2 and Y in B/Y mode.
		pan_disp.removeAll();
		pan_disp.add("Center", cnv_disp);
		if (dispScrollbars == 0)
			return;
		switch (dataMode)
		{
		case ImagePixelPeekNxNParms.MODE_XY:
			pan_disp.add("South", ni_posx.getScrollbar());
			pan_disp.add("East", ni_posy.getScrollbar());
			break;
		case ImagePixelPeekNxNParms.MODE_XB:
			pan_disp.add("South", ni_posx.getScrollbar());
			pan_disp.add("East", ni_posb.getScrollbar());
			break;
		case ImagePixelPeekNxNParms.MODE_BY:
			pan_disp.add("South", ni_posb2.getScrollbar());
			pan_disp.add("East", ni_posy.getScrollbar());
			break;
		}
	}

	private void incSize(boolean incdec)
	{
		Font f= parms.font;
		// The font grows or shrinks by one point, never below 1. The default-font flag is cleared
		// so paint uses the changed font rather than the fixed default.
		Font f2= new Font(f.getName(), f.getStyle(),
			Math.max(1, f.getSize() + (incdec ?  +1:-1)));
		parms.font= f2;
		on_defaultFont.updateVar(parms.defaultFont= 0);
		pck_font.setTheFont(parms.font);
		setMuiDisable();
		cnv_disp.repaint();
	}

	private void imageResolutionUpdated(boolean force)
	{
		// Reclamps the coordinates and capture range to the new image dimensions and narrows every
		// position input to match; coordinates follow the stacked dimensions, and the capture
		// range follows the raw buffer count. The color space rules are rebuilt too, since raw
		// availability may have changed.
		Jpxyzwindow imdim3Stacked= getImdim3Stacked(imageobj);
		Jpxyzwindow imdim3= imageobj.getImdim3();
		imageobj.getImageData();
		parms.coordpos.x= Math.max(0, Math.min(imdim3Stacked.sex - 1, parms.coordpos.x));
		parms.coordpos.y= Math.max(0, Math.min(imdim3Stacked.sey - 1, parms.coordpos.y));
		parms.coordpos.z= Math.max(0, Math.min(imdim3Stacked.sez - 1, parms.coordpos.z));
		parms.seqbufstrt= Math.max(0, Math.min(imdim3.sez - 1, parms.seqbufstrt));
		parms.seqbufend= Math.max(0, Math.min(imdim3.sez - 1, parms.seqbufend));
		ni_posx.setConstraints(new MoiConstraintLong(0L, imdim3Stacked.sex - 1));
		ni_posy.setConstraints(new MoiConstraintLong(0L, imdim3Stacked.sey - 1));
		ni_posb.setConstraints(new MoiConstraintLong(0L, imdim3Stacked.sez - 1));
		ni_posb2.setConstraints(new MoiConstraintLong(0L, imdim3Stacked.sez - 1));
		ni_seqbufstrt.setConstraints(new MoiConstraintLong(0L, imdim3.sez - 1));
		ni_seqbufend.setConstraints(new MoiConstraintLong(0L, imdim3.sez - 1));
		ni_posx.updateVar(parms.coordpos.x);
		ni_posy.updateVar(parms.coordpos.y);
		ni_posb.updateVar(parms.coordpos.z);
		ni_posb2.updateVar(parms.coordpos.z);
		ni_seqbufstrt.updateVar(parms.seqbufstrt);
		ni_seqbufend.updateVar(parms.seqbufend);
		// rebuild color spaces with appropriate RAW
		pck_colorspace.setColorSpaceRules(parms.colorspace,
			0x3c3e |
			 (imageobj.hasRawPximageWithHint(33) ? 512 : 0));
		// set default capture range
		if (force)
		{
			// With force, as on a resolution event, the capture range resets to the whole
			// sequence.
			ni_seqbufstrt.updateVar(0L);
			ni_seqbufend.updateVar(imdim3.sez - 1);
		}
		// Reads the widgets back, so the settings hold exactly what the clamped inputs show.
		getMuiInput(null);
	}

	private void exportBuffer(boolean exportbufferlink, int buffer)
	{
		if (exportbufferlink)
			imagevorker.setCurrentBuffer(buffer);
	}

	private void exportSeqBuffer(boolean exportseqbuflink, int start, int end)
	{
		// Orders the range before export, so a start of 5 and an end of 2 set the AOI sequence to
		// buffers 2 through 5.
		if (exportseqbuflink)
			imagevorker.setDefaultAOISeq(Math.min(start, end),
				Math.max(start, end));
	}

	private void exportCursor(boolean exportcursorlink, int x, int y)
	{
		// Under the dialog's lock, the old cursor token is always ended and replaced only when the
		// link is on, so turning the link off releases the viewer cursor. The cursor is positioned
		// after leaving the lock.
		synchronized (this)
		{
			imagevorker.endCursor(cursortoken);
			cursortoken= null;
			if (exportcursorlink)
				cursortoken= imagevorker.startCursor();
		}
		if (exportcursorlink)
			imagevorker.setNewCursor(x, y);
	}

	private void getMuiInput(Object src)
	{
		// Copies every widget's value into the settings inside a lock on them.
		synchronized (parms)
		{
			if (pck_colorspace != null)
				parms.colorspace= pck_colorspace.getSelectedColor();
			if (lst_mappings != null)
				parms.mapMode= lst_mappings.getTheVar().get();
			// no need to set units, as not an input
			parms.font= pck_font.getTheFont();
			parms.cursorlink= on_cursorlink.getTheVar().get();
			parms.bufferlink= on_bufferlink.getTheVar().get();
			parms.seqbuflink= on_seqbuflink.getTheVar().get();
			parms.defaultFont= on_defaultFont.getTheVar().get();
			parms.showPeekWindow= on_showPeekWindow.getTheVar().get();
			parms.showImageCursor= on_showImageCursor.getTheVar().get();
			parms.defaultColor= on_defaultColor.getTheVar().get();
			parms.pixelColor= gon_pixelColor.getTheVar().get();
			parms.dispCoordinates= on_dispCoordinates.getTheVar().get();
			parms.dispScrollbars= on_dispScrollbars.getTheVar().get();
			parms.dispMenubar= on_dispMenubar.getTheVar().get();
			parms.markcoord= lst_markcoord.getTheVar().get();
			parms.dataMode= dox_dataMode.getTheVar().get();
			parms.dispPixies= dox_dispPixies.getTheVar().get();
			parms.graph= gon_graph.getTheVar().get();
			parms.graphscale= gon_graphscale.getTheVar().get();
			parms.graphdelta= on_graphdelta.getTheVar().get();
			parms.graphlog= dox_graphlog.getTheVar().get();
			parms.graphvert= dox_graphvert.getTheVar().get();
			parms.colorbar= pck_colorbar.getColor();
			parms.colorback= pck_colorback.getColor();
			parms.colorfore= pck_colorfore.getColor();
			parms.colordata1= pck_colordata1.getColor();
			parms.colordata2= pck_colordata2.getColor();
			parms.colordata3= pck_colordata3.getColor();
			parms.colordata4= pck_colordata4.getColor();
			parms.colorhighlight= pck_colorhighlight.getColor();
			parms.colorcursor= pck_colorcursor.getColor();
			parms.colorwindow= pck_colorwindow.getColor();
			if (txt_highlightexp != null)
				parms.highlightexp= ((RefString) txt_highlightexp.getTheVar()).get();
			parms.dispHorzPad= ((RefInt) ni_dispHorzPad.getTheVar()).get();
			parms.coordpos.x= ((RefInt) ni_posx.getTheVar()).get();
			parms.coordpos.y= ((RefInt) ni_posy.getTheVar()).get();
			// The buffer coordinate has two widgets: the one that fired wins, and the other is
			// updated to match. Any other source, including null, takes ni_posb.
			if (src == ni_posb2)
			{
				parms.coordpos.z= ((RefInt) ni_posb2.getTheVar()).get();
				ni_posb.updateVar(parms.coordpos.z);
			}
			else
			{
				parms.coordpos.z= ((RefInt) ni_posb.getTheVar()).get();
				ni_posb2.updateVar(parms.coordpos.z);
			}
			parms.seqbufstrt= ((RefInt) ni_seqbufstrt.getTheVar()).get();
			parms.seqbufend= ((RefInt) ni_seqbufend.getTheVar()).get();
			parms.seqstack= gon_seqstack.getTheVar().get();
			// More than one stacking bit is invalid, so a combination such as 128 plus 64 resets
			// to no stacking.
			if (IntX.bitcount(parms.seqstack) > 1)
				parms.seqstack= 0;
		}
	}

	private void setMuiDisable()
	{
		// Hints 33 and 52 force the mapping back to 'as in Image'.
		if (lst_mappings != null)
			if (
				(parms.colorspace.getHint() == 33 ||
				 parms.colorspace.getHint() == 52) &&
				parms.mapMode != 0
				)
				lst_mappings.updateVar(parms.mapMode = 0);
		if (pck_colorspace != null)
			pck_colorspace.setActive(
				parms.mapMode == 0 ||
				parms.mapMode == 112
				, 0);
		// Highlight expressions are disabled for hint 33.
		if (txt_highlightexp != null)
			txt_highlightexp.setActive
			(
				parms.colorspace.getHint() != 33
				, 0
			);
		// Font and color pickers are editable only when their Use Default toggle is off.
		pck_font.setActive(parms.defaultFont != 1, 0);
		pck_colorback.setActive(parms.defaultColor != 1, 0);
		pck_colorfore.setActive(parms.defaultColor != 1, 0);
		pck_colordata1.setActive(parms.defaultColor != 1, 0);
		pck_colordata2.setActive(parms.defaultColor != 1, 0);
		pck_colordata3.setActive(parms.defaultColor != 1, 0);
		pck_colordata4.setActive(parms.defaultColor != 1, 0);
		pck_colorhighlight.setActive(parms.defaultColor != 1, 0);
		pck_colorcursor.setActive(parms.defaultColor != 1, 0);
		pck_colorwindow.setActive(parms.defaultColor != 1, 0);
		pck_colorbar.setActive(parms.defaultColor != 1, 0);
		gon_pixelColor.setActive(true, 0);
		// Log and scale apply to both graph styles, orientation only to bars, and delta only to
		// trends.
		dox_graphlog.setActive(parms.graph == 'b' || parms.graph == 't', 0);
		dox_graphvert.setActive(parms.graph == 'b', 0);
		on_graphdelta.setActive(parms.graph == 't', 0);
		gon_graphscale.setActive(parms.graph == 'b' || parms.graph == 't', 0);
		// The buffer coordinate and its link apply only without stacking, and the sequence link
		// only with stacking. The range inputs apply only with the averaged stack, and in that
		// case the Where pane flips to the capture rows.
		ni_posb.setActive(parms.seqstack == 0, 0);
		on_bufferlink.setActive(parms.seqstack == 0, 0);
		on_seqbuflink.setActive(parms.seqstack != 0, 0);
		ni_seqbufstrt.setActive(parms.seqstack == DEF_ASTACK, 0);
		ni_seqbufend.setActive(parms.seqstack == DEF_ASTACK, 0);
		if (flp_buf != null)
			flp_buf.setFlip(parms.seqstack == DEF_ASTACK ?
				115 : 0);
	}

@Override
public void muiAction(Object source, Object arg1, Object arg2)
{
	// Menu check boxes are translated into their corresponding inputs
	if (source.equals(cmi_menubar))
	{
		// Checkbox items from the popup are mapped to their toggle widgets and the source
		// replaced, so the branches below handle both in one place.
		on_dispMenubar.updateVar(cmi_menubar.getState() ? 1 : 0);
		source= on_dispMenubar;
	}
	if (source.equals(cmi_coordinates))
	{
		on_dispCoordinates.updateVar(cmi_coordinates.getState() ? 1 : 0);
		source= on_dispCoordinates;
	}
	if (source.equals(cmi_scrollbars))
	{
		on_dispScrollbars.updateVar(cmi_scrollbars.getState() ? 1 : 0);
		source= on_dispScrollbars;
	}

	// Action
	if (source.equals(on_dispMenubar))
	{
		// Branches are tested in order, and the specific widgets come before the general MuiInput
		// and PickColor cases, so moving a branch down would hand its widget to the general
		// handling. The menu bar toggle only needs a relayout.
		getMuiInput(source);
		setMuiDisable();
		invalidate();
		doLayout();
	}
	else if (source.equals(on_dispScrollbars) || source.equals(dox_dataMode))
	{
		// Scroll bars and data mode change which scrollbars the display pane holds.
		getMuiInput(source);
		setMuiDisable();
		layoutDisplayPanel(parms.dispScrollbars, parms.dataMode);
		invalidate(); validate();
	}
	else if (source.equals(pck_font))
	{
		getMuiInput(source);
		setMuiDisable();
		cnv_disp.repaint();
	}
	else if (source.equals(on_seqbuflink))
	{
		// Turning the sequence link on pushes the current range to the viewer at once.
		getMuiInput(source);
		exportSeqBuffer(parms.seqbuflink != 0, parms.seqbufstrt, parms.seqbufend);
		setMuiDisable();
	}
	else if (source.equals(ni_seqbufstrt) || source.equals(ni_seqbufend))
	{
		getMuiInput(source);
		setMuiDisable();
		exportSeqBuffer(parms.seqbuflink != 0, parms.seqbufstrt, parms.seqbufend);
		cnv_disp.repaint();
	}
	else if (source.equals(on_bufferlink))
	{
		getMuiInput(source);
		setMuiDisable();
		// The exported buffer depends on stacking. In Y stack mode it is the row divided by image
		// height, so Y 1000 in a 480 high image gives buffer 2. In X plank mode it is the column
		// divided by width, and with averaging it is 0.
		if (parms.seqstack == 0)
			exportBuffer(parms.bufferlink != 0, parms.coordpos.z);
		else if (parms.seqstack == 128)
		{
			Jpxyzwindow imdim3= imageobj.getImdim3();
			exportBuffer(parms.bufferlink != 0, parms.coordpos.y / imdim3.ydim());
		}
		else if (parms.seqstack == 64)
		{
			Jpxyzwindow imdim3= imageobj.getImdim3();
			exportBuffer(parms.bufferlink != 0, parms.coordpos.x / imdim3.xdim());
		}
		else if (parms.seqstack == DEF_ASTACK)
		{
			exportBuffer(parms.bufferlink != 0, 0);
		}
	}
	else if (source.equals(on_cursorlink))
	{
		getMuiInput(source);
		setMuiDisable();
		// With stacking and stack-aware linking, the stacked coordinate is split into a position
		// within one image and the buffer holding it. For example, Y 1000 with height 480 gives
		// cursor Y 40 in buffer 2.
		if (parms.seqstack == 0 || !newStackLink)
			exportCursor
			(
				parms.cursorlink != 0,
				parms.coordpos.x, parms.coordpos.y
			);
		else if (parms.seqstack == 128)
		{
			Jpxyzwindow imdim3= imageobj.getImdim3();
			exportCursor
			(
				parms.cursorlink != 0,
				parms.coordpos.x, parms.coordpos.y % imdim3.ydim()
			);
			exportBuffer(parms.cursorlink != 0, parms.coordpos.y / imdim3.ydim());
		}
		else if (parms.seqstack == 64)
		{
			Jpxyzwindow imdim3= imageobj.getImdim3();
			exportCursor
			(
				parms.cursorlink != 0,
				parms.coordpos.x % imdim3.xdim(), parms.coordpos.y
			);
			exportBuffer(parms.cursorlink != 0, parms.coordpos.x / imdim3.xdim());
		}
		else if (parms.seqstack == DEF_ASTACK)
		{
			exportCursor
			(
				parms.cursorlink != 0,
				parms.coordpos.x, parms.coordpos.y
			);
		}
	}
	else if (source.equals(ni_posx) || source.equals(ni_posy))
	{
		getMuiInput(source);
		// Linked inputs move the viewer cursor, whose cursor event comes back through
		// eventFromImageViewer and repaints; unlinked inputs repaint directly.
		if (parms.cursorlink != 0)
		{
			if (parms.seqstack == 0 || !newStackLink)
				imagevorker.setNewCursor(parms.coordpos.x, parms.coordpos.y);
			else if (parms.seqstack == 128)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				imagevorker.setNewCursor(parms.coordpos.x, parms.coordpos.y % imdim3.ydim());
				imagevorker.setCurrentBuffer(parms.coordpos.y / imdim3.ydim());
			}
			else if (parms.seqstack == 64)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				imagevorker.setNewCursor(parms.coordpos.x % imdim3.xdim(),
					parms.coordpos.y);
				imagevorker.setCurrentBuffer(parms.coordpos.x / imdim3.xdim());
			}
			else if (parms.seqstack == DEF_ASTACK)
			{
				imagevorker.setNewCursor(parms.coordpos.x, parms.coordpos.y);
			}
		}
		else
			cnv_disp.repaint();
	}
	else if (source.equals(ni_posb) || source.equals(ni_posb2))
	{
		getMuiInput(source);
		// Only without stacking does the buffer coordinate drive the viewer's buffer.
		if (parms.bufferlink != 0 && parms.seqstack == 0)
			imagevorker.setCurrentBuffer(parms.coordpos.z);
		else
			cnv_disp.repaint();
	}
	else if (source.equals(gon_seqstack))
	{
		getMuiInput(source);
		// Stacking changes the stacked dimensions, so limits and coordinates are refit first.
		imageResolutionUpdated(false);
		setMuiDisable();
		cnv_disp.repaint();
	}
	else if (source instanceof MuiInput)
	{
		// Any other input is applied and repainted. The peek painter registration is refreshed if
		// its toggle changed, and the settings are passed to the viewer's image context.
		getMuiInput(source);
		setMuiDisable();
		cnv_disp.repaint();
		if (source.equals(on_showPeekWindow))
		{
			unhook(); hook();
		}
		// Default colors change the outline color, so the viewer redraws it.
		if (source.equals(on_defaultColor) && parms.showPeekWindow != 0)
			imagevorker.requestPaint();
		imagevorker.setImageContextParms(parms);
	}
	else if (pck_colorspace!= null
		&& source.equals(pck_colorspace))
	{
		getMuiInput(source);
		setMuiDisable();
		cnv_disp.repaint();
		imagevorker.setImageContextParms(parms);
	}
	else if (source.equals(pck_colorwindow))
	{
		// The window color affects only the viewer's outline.
		getMuiInput(source);
		setMuiDisable();
		if (parms.showPeekWindow != 0)
			imagevorker.requestPaint();
	}
	else if (source instanceof PickColor)
	{
		getMuiInput(source);
		setMuiDisable();
		cnv_disp.repaint();
	}
	else if (source.equals(txt_highlightexp))
	{
		getMuiInput(source);
		setMuiDisable();
		cnv_disp.repaint();
	}
	// Menu commands are handled after the widget branches and may act on the same event; each
	// command ends the call.
	if ((source instanceof MuiMenu || source instanceof MuiMenuItem) && arg1 instanceof String)
	{
		String cmd= (String) arg1;
		if (cmd.equals("Close"))
		{
			dispose();
			return;
		}
		if (cmd.equals("Save Data"))
		{
			new SaveDataDialog(this);
			return;
		}
		if (cmd.equals("Text +") || cmd.equals("Text -"))
		{
			incSize(cmd.equals("Text +"));
			return;
		}
		if (cmd.equals("Format"))
		{
			MuiPopupMenu m= new MuiPopupMenu(this, this, "Format");
			if (imagevorker.getMapZI() != null)
				parms.moistrdbl.buildMenuOption(this, this,
					new RefIntVar(0), m, false, true);
			else if (!imageobj.getImageData().isReal())
				parms.moistrlong.buildMenuOption(this, this,
					new RefIntVar(0), m, false, true);
			else
				parms.moistrdbl.buildMenuOption(this, this,
					new RefIntVar(0), m, false, true);
			m.addToAndShow(pan_disp, 0, 0);
			return;
		}
		if (cmd.equals("None"))
		{
			setOptionPanel((MuiPanel) null, (MuiPanel) null, null, "None");
			return;
		}
		if (cmd.equals("Where"))
		{
			setOptionPanel(pan_where, box_where, "East", "Where");
			return;
		}
		if (cmd.equals("What"))
		{
			setOptionPanel(pan_what, box_what, "East", "What");
			return;
		}
		if (cmd.equals("Layout"))
		{
			setOptionPanel(pan_layout, box_layout, "East", "Layout");
			return;
		}
		if (cmd.equals("Font"))
		{
			setOptionPanel(pan_font, box_font, "East", "Font");
			return;
		}
		if (cmd.equals("Color"))
		{
			setOptionPanel(pan_color, box_color, "East", "Color");
			return;
		}
	}
	if (source instanceof MuiCheckboxMenuItem)
	{
		// Checkbox items not mapped above adjust the value formatter, chosen the same way as for
		// Format. A change repaints, and the settings go to the viewer either way.
		int flags= 0;
		boolean fok;
		if (imagevorker.getMapZI() != null)
			fok= parms.moistrdbl.processMenuOption(new RefDblVar(0.0),
				source, arg1);
		else if (!imageobj.getImageData().isReal())
			fok= parms.moistrlong.processMenuOption(new RefIntVar(0), source, arg1);
		else
			fok= parms.moistrdbl.processMenuOption(new RefDblVar(0.0),
				source, arg1);
		if (fok)
			cnv_disp.repaint();
		imagevorker.setImageContextParms(parms);
	}
}

	@Override
	public void dispose()
	{
		// Undoes the constructor's registrations: stops watching the image, removes the outline,
		// releases any cursor token, then publishes and keeps the settings for the next dialog.
		if (imageobj != null)
			imageobj.removeVatcher(this);
		unhook();
		exportCursor(false, 0, 0);
		imagevorker.setImageContextParms(parms);
		ImagePixelPeekNxNParms.setKeeper(parms);
		super.dispose();
	}

	private void imageUpdated(ImageObj sob, boolean vite, ImageObjEvent event)
	{
		// Update buffer fields
		trends_updateFlag= true;
		// Marks a new sample for the history; the flags are consumed by the next paint, so the
		// trace advances once per image update rather than once per repaint. A nonzero vite paints
		// synchronously through syncPaint; otherwise a repaint is queued.
		stuck_updateFlag= true;
		// Repaint
		if (vite)
			cnv_disp.syncPaint();
		else
			cnv_disp.repaint();
	}

	private void imageMappingUpdated()
	{
		ImageMapZI mapzi= imagevorker.getMapZI();
		if (mapzi == null)
			flp_csca.setFlip("cs");
		else
		{
			flp_csca.setFlip("ca");
			txt_units.updateVar(mapzi.getUnits());
		}
	}

@Override
public void eventFromImageObj(ImageObj sob, ImageObjEvent event, int vite)
{
	// Flags are tested in order: 0x100 or 0x800 close the dialog, 0x40 refits everything with the
	// capture range reset, and 0x8000 updates the capture range when linked. Each of these
	// returns.
	if ((event.flags & (0x100 | 0x800)) != 0)
	{
		dispose();
		return;
	}
	// Handle various events
	if ((event.flags & 0x40) != 0)
	{
		imageResolutionUpdated(true);
		cnv_disp.repaint();
		return;
	}
	if ((event.flags & 0x8000) != 0)
	{
		// Fix capture range
		if (parms.seqbuflink != 0)
		{
			ni_seqbufend.updateVar(parms.seqbufend= event.ebuf);
			ni_seqbufstrt.updateVar(parms.seqbufstrt= event.sbuf);
			// Repaint
			imageUpdated(sob, vite == 1, event);
		}
		return;
	}
	// Flag 1 carries a buffer in event.sbuf; with the buffer link on and no stacking, it becomes
	// the buffer coordinate.
	if ((event.flags & 1) != 0)
	{
		// Fix vertical cursor
		if (parms.bufferlink != 0 && parms.seqstack == 0)
		{
			parms.coordpos.z= event.sbuf;
			ni_posb.updateVar(parms.coordpos.z);
			ni_posb2.updateVar(parms.coordpos.z);
			// Repaint lists
			imageUpdated(sob, vite == 1, event);
		}
		else if (parms.cursorlink != 0 && newStackLink)
		{
			if (parms.seqstack == 128)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				// With stack-aware linking, the stacked row keeps its in-image offset and moves to
				// the new buffer: Y 1000 in a 480 high stack with new buffer 3 becomes 40 + 1440 =
				// 1480.
				parms.coordpos.y= parms.coordpos.y % imdim3.ydim() +
					event.sbuf * imdim3.ydim();
				ni_posy.updateVar(parms.coordpos.y);
				// Repaint lists
				imageUpdated(sob, vite == 1, event);
			}
			else if (parms.seqstack == 64)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				parms.coordpos.x= parms.coordpos.x % imdim3.xdim() +
					event.sbuf * imdim3.xdim();
				ni_posx.updateVar(parms.coordpos.x);
				// Repaint lists
				imageUpdated(sob, vite == 1, event);
			}
			else if (parms.seqstack == DEF_ASTACK)
			{
				// Repaint lists
				imageUpdated(sob, vite == 1, event);
			}
		}
	}
	// Flags 2 and 4 only repaint, and may follow the buffer handling above within the same event.
	if ((event.flags & (2 | 4)) != 0)
		// Repaint lists
		imageUpdated(sob, vite == 1, event);
}

@Override
public void eventFromImageViewer(ImageObj obj, ImageVorker vor, ImageObjEvent event, int vite)
{
// Event 8 rechooses the units or color space row and repaints. Event 16 carries a viewer cursor
// position and is followed only when the cursor link is on.
switch (event.flags)
{
case 8:
	imageMappingUpdated(); cnv_disp.repaint();
	break;
case 16:
	if (parms.cursorlink != 0)
	{
		// With stack-aware linking, the viewer position is lifted into stacked coordinates: in Y
		// stack mode, event Y 40 in buffer 2 of a 480 high image becomes 1000.
		if (parms.seqstack != 0 && newStackLink)
		{
			if (parms.seqstack == 128)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				synchronized (this)
				{
					parms.coordpos.x= event.x;
					parms.coordpos.y= event.y +
						vor.getCurrentBuffer() * imdim3.ydim();
				}
			}
			else if (parms.seqstack == 64)
			{
				Jpxyzwindow imdim3= imageobj.getImdim3();
				synchronized (this)
				{
					parms.coordpos.x= event.x +
						vor.getCurrentBuffer() * imdim3.xdim();
					parms.coordpos.y= event.y;
				}
			}
			else if (parms.seqstack == DEF_ASTACK)
			{
				synchronized (this)
				{
					parms.coordpos.x= event.x;
					parms.coordpos.y= event.y;
				}
			}
		}
		else
		{
			synchronized (this)
			{
				parms.coordpos.x= event.x;
				parms.coordpos.y= event.y;
			}
		}
		// The inputs are updated after the coordinates, so they show the new position.
		ni_posx.updateVar(parms.coordpos.x);
		ni_posy.updateVar(parms.coordpos.y);
		cnv_disp.repaint();
	}
	else if (parms.markcoord != 0)
		cnv_disp.repaint();
	break;
}
}

/**
 * Writes the pixel values of an area as text, one line per row and slice with tab-separated
 * values; the area defaults to what the grid last showed.
 */
class SaveDataDialog extends ImageFileDialog
	implements MuiInputee, Runnable
{
	ImagePixelPeekNxNDialog dialog= null;

	public SaveDataDialog(ImagePixelPeekNxNDialog dialog)
	{
		// Uses the image and viewer of the owning dialog; run1 does the writing.
		super(dialog.getFrame(), dialog.imageobj, null,
			dialog.imagevorker,
			1, "Save Data", new ImageFileParms());
		this.dialog= dialog;
		MoiFrases frases= new MoiFrases(this.getClass());

		// The default area is the last painted 2D window, with buffers from lastwind3's nwz
		// through its sez minus one.
		ipaois= new ImageAOISeq(dialog.imageobj, dialog.parms.colorspace,
			0,
			(Jpxywindow) ImagePixelPeekNxNDialog.this.lastwind.clone(),
			ImagePixelPeekNxNDialog.this.lastwind3.nwz,
			ImagePixelPeekNxNDialog.this.lastwind3.sez - 1);

		// Create components
		box_aoi= new AOIDescriptionBox(ipaois, "NoColorSpace");
		fi_pathname= new MuiFileInput(this, this, new RefStringVar(""),
			frases, "File Name", "File Name", frases,
			"Save Data", true, MuiStyle.strWidth, 0,
			1, 0,
			".txt,.asc,.dat", MuiSystem.theDefaultDirectory);
		// The button set depends on whether file names may be typed without browsing; only then is
		// the file name field added.
		if (MuiStyle.allowFileBrowselessEntry())
			btn_std= new MuiStdBtn(this, 15);
		else
			btn_std= new MuiStdBtn(this, 14);

		// Prepare components
		getMuiInput();
		setMuiDisable();

		// Commence operation
		swingSetLayout(new BorderLayout());
		if (MuiStyle.allowFileBrowselessEntry())
			add("North", new MuiBox1("", fi_pathname));
		swingAdd("Center", box_aoi);
		swingAdd("South", new MuiFlowPanel(btn_std,
			abort == null ? null : abort.getComponent()));
		pack(); setDefaultLocation(); setVisible(true);
	}

	@Override
	protected void getMuiInput()
	{
		super.getMuiInput();
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	@Override
	void run1()
	{
		// Works from a clone of the settings, so the whole file uses one consistent set even if
		// the grid changes during the save.
		String pathname= null;
		FileOutputStream fos= null;
		BufferedOutputStream bufos= null;
		Jpximage3 boxim3= null;
		Jpximage work= null;
		Jpximage3 stackedim3= null;
		ImageMapZI mapzi= null;
		Jpximagedata data= dialog.imageobj.getImageData();
		ImagePixelPeekNxNParms lastparms=
			(ImagePixelPeekNxNParms) dialog.parms.clone();

		try
		{
			// The demo mode check returns before any file is touched.
			if (XxapIpr.isDemoMode(true, 1)) return;
			if (lastparms.mapMode == 122)
				mapzi= dialog.imagevorker.getMapZI();
			pathname= fi_pathname.getTheVar().get();
			// An empty name field falls back to a file chooser; if that is empty too, an error is
			// posted and nothing is written.
			if (pathname.length() == 0)
				pathname= MuiFileDialog.askFileName(getFrame(),
					fi_pathname.getBrowseTitle(),
					MuiSystem.theDefaultDirectory, 1,
					".txt,.asc,.dat");
			if (pathname.length() == 0) { ErrLog.postNoFileName(this); return; }
			// Fix newline
			String newline= System.getProperties().getProperty("line.separator");
			// Lines end with the platform separator, or with a newline if the property is missing.
			if (newline == null)
				newline= "\n";
			byte[] newlineb= newline.getBytes();
			// Write data
			fos= new FileOutputStream(pathname);
			bufos= new BufferedOutputStream(fos);
			// The AOI's buffer range is inclusive, hence bufend plus one as the exclusive end.
			Jpxyzwindow box3= new Jpxyzwindow(
				ipaois.wind.nwx, ipaois.wind.nwy, ipaois.buffer,
				ipaois.wind.sex, ipaois.wind.sey, ipaois.bufend + 1);
			ColorSpace cs= (ColorSpace) ipaois.cs.clone();
			int cs_pixies= 0, cs_slices= 0;
			Jpxy box2dim= new Jpxy(0, 0);
			// A selected single slice writes one line per row; otherwise each row writes one line
			// per slice of the color space.
			if (cs.getSliceIndex() >= 0)
			{
				cs_slices= 1;
				cs.getSliceIndex();
			}
			else
				cs_slices= cs.getMaxSliceCount();
			// The written grid follows the data mode: columns and rows are X and Y, X and buffer,
			// or buffer and Y.
			switch (lastparms.dataMode)
			{
			case ImagePixelPeekNxNParms.MODE_XY:
				box2dim= new Jpxy(box3.xdim(), box3.ydim());
				break;
			case ImagePixelPeekNxNParms.MODE_XB:
				box2dim= new Jpxy(box3.xdim(), box3.zdim());
				break;
			case ImagePixelPeekNxNParms.MODE_BY:
				box2dim= new Jpxy(box3.zdim(), box3.ydim());
				break;
			}
			// Fetches one row of the grid per pass. With stacking, X/Y rows go through getPixels3
			// with the z range 0 to 1, since the stacked image has a single buffer.
			for (int oj= 0; oj < box2dim.y; oj++)
			{
				PixelValue[] pixies= null;
				switch (lastparms.dataMode)
				{
				case ImagePixelPeekNxNParms.MODE_XY:
					if (lastparms.seqstack == 0)
						pixies= ImagePixelPeekNxNDialog.getPixels(this, dialog.imageobj, dialog.imagevorker,
							new Jpxywindow(box3.nwx, oj + box3.nwy, box3.sex, oj + box3.nwy + 1),
							cs.getHint(), lastparms.mapMode, lastparms);
					else
						pixies= ImagePixelPeekNxNDialog.this.getPixels3(
							new Jpxyzwindow(
								box3.nwx, oj + box3.nwy, 0, box3.sex, oj + box3.nwy + 1, 1),
							cs.getHint(), lastparms.mapMode, lastparms.dataMode);
					break;
				case ImagePixelPeekNxNParms.MODE_XB:
					pixies= ImagePixelPeekNxNDialog.this.getPixels3(
						new Jpxyzwindow(
							box3.nwx, box3.nwy, oj + box3.nwz, box3.sex, box3.sey, oj + box3.nwz + 1),
						cs.getHint(), lastparms.mapMode, lastparms.dataMode);
					break;
				case ImagePixelPeekNxNParms.MODE_BY:
					pixies= ImagePixelPeekNxNDialog.this.getPixels3(
						new Jpxyzwindow(
							box3.nwx, oj + box3.nwy, box3.nwz, box3.sex, oj + box3.nwy + 1, box3.sez),
						cs.getHint(), lastparms.mapMode, lastparms.dataMode);
					break;
				}
				// The abort hook is polled once per row; a nonzero answer throws a -4 error that
				// the catch below posts.
				if (abort.abortfunc(oj, box2dim.y) != 0) throw new JpxerrnoException(-4, "");
				// Each row produces cs_slices lines, slice cs_i1 of every pixel in turn, so a 3
				// pixel wide RGB row gives three lines of three values.
				for (int cs_i1= 0; cs_i1 < cs_slices; cs_i1++)
				{
					for (int oi= 0; oi < box2dim.x; oi++)
					{
						int[] is;
						double[] ds;
						if (cs.getHint() == 33)
						{
							is= pixies[oi].getIntValue();
							ds= pixies[oi].getDblValue();
						}
						else
						{
							is= pixies[oi].getIntValue(cs,
								cs.getHint() == 35
								&& cs.isAllSlices());
							ds= pixies[oi].getDblValue(cs,
								cs.getHint() == 35
								&& cs.isAllSlices());
						}
						String mesgstr;
						// Mapped values and real images are formatted as doubles, and integer
						// images with the integer formatter, matching the grid's display.
						if (mapzi != null)
							mesgstr= lastparms.moistrdbl.valueStr(
								new RefDblVar(
									mapzi.mapZtoI(is[cs_i1])));
						else if (!data.isReal())
							mesgstr= lastparms.moistrlong.valueStr(
								new RefIntVar(is[cs_i1]));
						else
							mesgstr= lastparms.moistrdbl.valueStr(
								new RefDblVar(ds[cs_i1]));
						if (oi > 0)
							bufos.write((int) '\t');
						bufos.write(mesgstr.getBytes());
					}
					bufos.write(newlineb);
				}
			}
			// Flushing pushes buffered output to the file before the finally closes the underlying
			// stream.
			bufos.flush();
		}
		catch (JpxerrnoException e) { ErrLog.post(this, e); }
		catch (FileNotFoundException e) { ErrLog.postFileCreate(this, e, pathname); }
		catch (IOException e) { ErrLog.postFile(this, e, pathname); }
		finally
		{
			try
			{
				// Errors while closing are ignored.
				if (fos != null)
					fos.close();
			}
			catch (IOException e) {}
			if (boxim3 != null) boxim3.destruct();
			if (stackedim3 != null) stackedim3.destruct();
			if (work != null) work.destruct();
		}
	}
}

	void makePopup(Point point)
	{
		// The popup is offered only when the dialog has no frame menu bar.
		if (getMenuBar() != null)
			return;
		MuiPopupMenu m= makePopupMenu(this);
		if (m != null)
			m.addToAndShow(this, point.x, point.y);
	}

	protected MuiPopupMenu makePopupMenu(Component cmp)
	{
		// Checkbox states are set from the settings each time; then the File and Options menus and
		// the Text +/- items are added.
		MuiPopupMenu m= new MuiPopupMenu(this, this, "Menu Bar");
		MoiFrases frases= new MoiFrases(this.getClass());
		if (cmi_menubar != null)
		{
			cmi_menubar.setState(parms.dispMenubar != 0);
			m.add(cmi_menubar);
		}
		if (cmi_coordinates != null)
		{
			cmi_coordinates.setState(parms.dispCoordinates != 0);
			m.add(cmi_coordinates);
		}
		if (cmi_scrollbars != null)
		{
			cmi_scrollbars.setState(parms.dispScrollbars != 0);
			m.add(cmi_scrollbars);
		}
		m.addSeparator();
		if (m_file != null) m.add(m_file);
		if (m_options != null) m.add(m_options);
		if (m2_file != null) m.add(m2_file);
		if (m2_options != null) m.add(m2_options);
		m.addSeparator();
		m.add(mi_sizeup2= new MuiMenuItem(frases, "Text +"));
		m.add(mi_sizedn2= new MuiMenuItem(frases, "Text -"));
		return m;
	}

	protected MuiMenuBar makeMenuBar()
	{
		// Frame menu bar built from m_file and m_options when present.
		MuiMenuBar m= new MuiMenuBar();
		if (m_file != null) m.add(m_file);
		if (m_options != null) m.add(m_options);
		return m;
	}

	static PixelValue[] getPixels(
		MuiErrorContext errctx, ImageObj imageobj, ImageVorker imagevorker,
		Jpxywindow theBox, int csHint, int mapMode, ImagePixelPeekNxNParms parms)
	{
		// Reads the pixels of a 2D window of buffer coordpos.z and wraps each in a PixelValue, row
		// by row. Hint 33 reads raw buffer variant 4129, palette mapping reads through the current
		// palette, and the integer or double path is chosen from the buffer's data type.
		Jpximage filter= null;
		Jpximage boxim= null;
		Jpximage filteredim= null;
		Jpximage work= null;
		Object transaction= null;
		// One PixelValue per window pixel; a 3 by 2 window gives 6 entries in row-major order.
		int boxsz= theBox.xdim() * theBox.ydim();
		PixelValue[] pixies= new PixelValue[boxsz];
		imageobj.getImageData();
		try
		{
		// All reads happen inside an access transaction that is ended in finally.
		transaction= imageobj.startAccess(1);
		if (csHint == 33)
			boxim= imageobj.getRawPximage(4129,
				parms.coordpos.z);
		else
			boxim= imageobj.getRawPximage(0,
				parms.coordpos.z);
		if (mapMode == 112)
			filter= imagevorker.getCurrentPalette();
		work= new Jpximage();
		if (!boxim.d.isReal())
		{
			// The palette filter is not applied to hint 33 reads.
			if (filter != null && csHint != 33)
				filteredim= imageobj.getFilteredPximage(filter, filter.d.pixelhint,
					IntX.mask(filter.d.pixies),
					parms.coordpos.z);
			else
				filteredim= boxim;
			// Two spare slots let the constructor below read components 1 and 2 even for
			// one-component pixels: a 3 by 2 one-component window needs 6 values, and the last
			// read at index 5 touches 6 and 7, so 8 are allocated.
			int[] ints= new int[2 + boxsz * filteredim.d.pixies];
			work.pximage_converter(filteredim, null, 0, 0, 0);
			work.xwind(theBox, 115);
			work.ioset(64, 516, IntX.mask(filteredim.d.pixies));
			work.ioread_int(0, ints, boxsz, 0, 0);
			for (int boxi= 0, dbli= 0; boxi < boxsz; boxi++, dbli+= filteredim.d.pixies)
				if (csHint == 33)
				{
					int cfamap;
					switch (filteredim.d.pixelhint)
					{
					case 4129:
					case 8225:
					case 12321:
					case 16417:
						// cfamap phase from 0 to 3: each step of 4096 above hint 4129 adds one to
						// the base phase, odd columns flip bit 0 and odd rows flip bit 1. With
						// hint 8225 the base is 1, and for a one-component read a pixel in an odd
						// column becomes 0.
						cfamap= (filteredim.d.pixelhint - 4129) / 4096;
						if (IntX.isOdd(theBox.nwx + dbli % theBox.xdim()))
							cfamap^= 1;
						if (IntX.isOdd(theBox.nwy + dbli / theBox.xdim()))
							cfamap^= 2;
						break;
					default:
						cfamap= 0;
						break;
					}
					pixies[boxi]= new PixelValue(filteredim.d.i_bitsused,
						ints[dbli], cfamap, 0);
				}
				else
					pixies[boxi]= new PixelValue(filteredim.d.i_bitsused,
						filteredim.d.pixelhint, ints[dbli], ints[dbli + 1], ints[dbli + 2]);
		}
		else
		{
			double[] dbls= new double[2 + boxsz * boxim.d.pixies];
			work.pximage_converter(boxim, null, 0, 0, 0);
			work.xwind(theBox, 115);
			work.ioset(64, 32, IntX.mask(boxim.d.pixies));
			work.ioread_double(0, dbls, boxsz, 0, 0);
			// Real data is read as doubles, with the same padding and one PixelValue per pixel.
			for (int boxi= 0, dbli= 0; boxi < boxsz; boxi++, dbli+= boxim.d.pixies)
				pixies[boxi]= new PixelValue(boxim.d.pixelhint, dbls[dbli], dbls[dbli + 1], dbls[dbli + 2]);
		}
		}
		catch (JpxerrnoException e) { ErrLog.post(errctx, e); return pixies; }
		finally
		{
			// On error the message is posted and the partly filled array returned; every image and
			// the transaction are released either way.
			if (boxim != null) boxim.destruct();
			if (filteredim != null) filteredim.destruct();
			if (work != null) work.destruct();
			if (filter != null) filter.destruct();
			imageobj.endAccess(transaction);
		}
		return pixies;
	}

	PixelValue[] getPixels3(Jpxyzwindow o_box, int csHint, int mapMode, int dataMode)
	{
		// Like getPixels, but for a 3D box interpreted through the stacking mode: read directly,
		// read from a vertically stacked 2D view, read as row segments across a horizontal plank,
		// or read from a combined 2D image of the capture range.
		Jpximage filter= null;
		Jpximage3 boxim3= null;
		Jpximage3 filteredim3= null;
		Jpximage3 work= null;
		Jpximage stacked2d= null;
		Jpximage temporaryBuffer= null;
		Object transaction= null;
		// The entry count is width times height times depth of the box.
		int boxsz= o_box.xdim() * o_box.ydim() * o_box.zdim();
		PixelValue[] pixies= new PixelValue[boxsz];
		imageobj.getImageData();
		try
		{
		transaction= imageobj.startAccess(1);
		if (csHint == 33)
			boxim3= imageobj.getRawPximage3(4129);
		else
			boxim3= imageobj.getRawPximage3(0);
		if (mapMode == 112)
			filter= imagevorker.getCurrentPalette();
		work= new Jpximage3();
		if (!boxim3.d.isReal())
		{
			if (filter != null && csHint != 33)
				filteredim3= imageobj.getFilteredPximage3(filter, filter.d.pixelhint,
					IntX.mask(filter.d.pixies));
			else
				filteredim3= boxim3;
			int[] ints= new int[2 + boxsz * filteredim3.d.pixies];
			if (parms.seqstack == 0)
			{
				work.pximage3_converter(filteredim3, null, 0, 0, 0);
				work.xwind(o_box, 115);
				work.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 4 : 0)
					| 0x40, 516, IntX.mask(filteredim3.d.pixies));
				work.ioread_int(0, ints, boxsz, 0, 0, 0);
			}
			else if (parms.seqstack == 128)
			{
				// Y stack: pximage_def2from3 builds a 2D view of the 3D image, so the box's X and
				// Y address it directly.
				stacked2d= new Jpximage();
				temporaryBuffer= new Jpximage();
				stacked2d.pximage_def2from3(filteredim3, 0,
					0, 0, 128);
				temporaryBuffer.pximage_converter(stacked2d, null, 0, 0, 0);
				temporaryBuffer.xwind(new Jpxywindow(
					o_box.nwx, o_box.nwy, o_box.sex, o_box.sey), 115);
				temporaryBuffer.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 2 : 0)
					| 0x40, 516, IntX.mask(filteredim3.d.pixies));
				temporaryBuffer.ioread_int(0, ints, boxsz, 0, 0);
			}
			else if (parms.seqstack == 64)
			{
				work.pximage3_converter(filteredim3, null, 0, 0, 0);
				work.xwind(work.imdim, 115);
				work.ioset(64, 516, IntX.mask(filteredim3.d.pixies));
				// X plank: a stacked column lies in buffer column / width at column column mod
				// width, so each row is read in segments that stop at a buffer edge. With width
				// 100, a 30 wide box from X 90 reads 10 values from buffer 0, columns 90 to 99,
				// then 20 from buffer 1, columns 0 to 19. In B/Y mode segments are one value long.
				int di= 0;
				for (int cy= 0; cy < o_box.ydim(); cy++)
					for (int cx= 0, cw= 0; cx < o_box.xdim(); cx+= Math.max(1, cw))
					{
						cw= Math.min(filteredim3.imdim.xdim() - (o_box.nwx + cx) % filteredim3.imdim.xdim(),
							o_box.xdim() - cx);
						if (dataMode == ImagePixelPeekNxNParms.MODE_BY)
							cw= 1;
						int[] is= new int[cw * filteredim3.d.pixies];
						work.ioread_int(0, is, cw,
							(o_box.nwx + cx) % filteredim3.imdim.xdim(), o_box.nwy + cy,
							(o_box.nwx + cx) / filteredim3.imdim.xdim());
						System.arraycopy(is, 0, ints, di * filteredim3.d.pixies,
							cw * filteredim3.d.pixies);
						di+= cw;
					}
			}
			else if (parms.seqstack == DEF_ASTACK)
			{
				// Averaged stack: the 3D image is windowed to the capture range, ordered low to
				// high with an exclusive end, and pximage_stack combines it into a 2D image that
				// is read like the Y stack.
				stacked2d= new Jpximage();
				temporaryBuffer= new Jpximage();
				filteredim3.xwind(new Jpxyzwindow(0, 0,
					Math.min(parms.seqbufstrt, parms.seqbufend), filteredim3.imdim.sex,
					filteredim3.imdim.sey, Math.max(parms.seqbufstrt, parms.seqbufend) + 1),
					115);
				stacked2d.pximage_stack(filteredim3);
				temporaryBuffer.pximage_converter(stacked2d, null, 0, 0, 0);
				temporaryBuffer.xwind(new Jpxywindow(
					o_box.nwx, o_box.nwy, o_box.sex, o_box.sey), 115);
				temporaryBuffer.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 2 : 0)
					| 0x40, 516, IntX.mask(filteredim3.d.pixies));
				temporaryBuffer.ioread_int(0, ints, boxsz, 0, 0);
			}
			// Same wrapping and cfamap phase as getPixels, using the box origin.
			for (int boxi= 0, dbli= 0; boxi < boxsz; boxi++, dbli+= filteredim3.d.pixies)
				if (csHint == 33)
				{
					int cfamap;
					switch (filteredim3.d.pixelhint)
					{
					case 4129:
					case 8225:
					case 12321:
					case 16417:
						cfamap= (filteredim3.d.pixelhint - 4129) / 4096;
						if (IntX.isOdd(o_box.nwx + dbli % o_box.xdim()))
							cfamap^= 1;
						if (IntX.isOdd(o_box.nwy + dbli / o_box.xdim()))
							cfamap^= 2;
						break;
					default:
						cfamap= 0;
						break;
					}
					pixies[boxi]= new PixelValue(filteredim3.d.i_bitsused,
						ints[dbli], cfamap, 0);
				}
				else
					pixies[boxi]= new PixelValue(filteredim3.d.i_bitsused,
						filteredim3.d.pixelhint, ints[dbli], ints[dbli + 1], ints[dbli + 2]);
		}
		else
		{
			// Real data follows the same four stacking paths, with doubles.
			double[] dbls= new double[2 + boxsz * boxim3.d.pixies];
			if (parms.seqstack == 0)
			{
				work.pximage3_converter(boxim3, null, 0, 0, 0);
				work.xwind(o_box, 115);
				work.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 4 : 0)
					| 0x40, 32, IntX.mask(boxim3.d.pixies));
				work.ioread_double(0, dbls, boxsz, 0, 0, 0);
			}
			else if (parms.seqstack == 128)
			{
				stacked2d= new Jpximage();
				temporaryBuffer= new Jpximage();
				stacked2d.pximage_def2from3(boxim3, 0,
					0, 0, 128);
				temporaryBuffer.pximage_converter(stacked2d, null, 0, 0, 0);
				temporaryBuffer.xwind(new Jpxywindow(
					o_box.nwx, o_box.nwy, o_box.sex, o_box.sey), 115);
				temporaryBuffer.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 2 : 0)
					| 0x40, 544, IntX.mask(boxim3.d.pixies));
				temporaryBuffer.ioread_double(0, dbls, boxsz, 0, 0);
			}
			else if (parms.seqstack == 64)
			{
				work.pximage3_converter(boxim3, null, 0, 0, 0);
				work.xwind(work.imdim, 115);
				work.ioset(64, 32, IntX.mask(boxim3.d.pixies));
				int di= 0;
				for (int cy= 0; cy < o_box.ydim(); cy++)
					for (int cx= 0, cw= 0; cx < o_box.xdim(); cx+= Math.max(1, cw))
					{
						cw= Math.min(boxim3.imdim.xdim() - (o_box.nwx + cx) % boxim3.imdim.xdim(),
							o_box.xdim() - cx);
						if (dataMode == ImagePixelPeekNxNParms.MODE_BY)
							cw= 1;
						double[] ds= new double[cw * boxim3.d.pixies];
						work.ioread_double(0, ds, cw,
							(o_box.nwx + cx) % boxim3.imdim.xdim(), o_box.nwy + cy,
							(o_box.nwx + cx) / boxim3.imdim.xdim());
						System.arraycopy(ds, 0, dbls, di * boxim3.d.pixies,
							cw * boxim3.d.pixies);
						di+= cw;
					}
			}
			else if (parms.seqstack == DEF_ASTACK)
			{
				stacked2d= new Jpximage();
				temporaryBuffer= new Jpximage();
				boxim3.xwind(new Jpxyzwindow(0, 0,
					Math.min(parms.seqbufstrt, parms.seqbufend), boxim3.imdim.sex,
					boxim3.imdim.sey, Math.max(parms.seqbufstrt, parms.seqbufend) + 1),
					115);
				stacked2d.pximage_stack(boxim3);
				temporaryBuffer.pximage_converter(stacked2d, null, 0, 0, 0);
				temporaryBuffer.xwind(new Jpxywindow(
					o_box.nwx, o_box.nwy, o_box.sex, o_box.sey), 115);
				temporaryBuffer.ioset((dataMode == ImagePixelPeekNxNParms.MODE_BY ? 2 : 0)
					| 0x40, 544, IntX.mask(boxim3.d.pixies));
				temporaryBuffer.ioread_double(0, dbls, boxsz, 0, 0);
			}
			for (int boxi= 0, dbli= 0; boxi < boxsz; boxi++, dbli+= boxim3.d.pixies)
				pixies[boxi]= new PixelValue(boxim3.d.pixelhint, dbls[dbli], dbls[dbli + 1], dbls[dbli + 2]);
		}
		}
		catch (JpxerrnoException e) { ErrLog.post(this, e); return pixies; }
		finally
		{
			// Releases every intermediate image and ends the transaction, also after an error.
			if (boxim3 != null) boxim3.destruct();
			if (filteredim3 != null) filteredim3.destruct();
			if (work != null) work.destruct();
			if (stacked2d != null) stacked2d.destruct();
			if (temporaryBuffer != null) temporaryBuffer.destruct();
			if (filter != null) filter.destruct();
			imageobj.endAccess(transaction);
		}
		return pixies;
	}

	private Jpxyzwindow getImdim3Stacked(ImageObj imageobj)
	{
		// Returns the dimensions as the stacking mode presents them: Y stack multiplies height by
		// the buffer count, X plank multiplies width, and every stacking mode reduces the depth to
		// one. A 640x480 image with 4 buffers becomes 640x1920, 2560x480 or 640x480, each one
		// buffer deep.
		Jpxyzwindow imdim3Stacked= imageobj.getImdim3();
		if (parms.seqstack == 128)
		{
			imdim3Stacked.sey*= imdim3Stacked.sez;
			imdim3Stacked.sez= 1;
		}
		if (parms.seqstack == 64)
		{
			imdim3Stacked.sex*= imdim3Stacked.sez;
			imdim3Stacked.sez= 1;
		}
		if (parms.seqstack == DEF_ASTACK)
		{
			imdim3Stacked.sez= 1;
		}
		return imdim3Stacked;
	}

	/**
	 * Canvas that paints the grid and handles keys and mouse for it; the last_ fields keep the
	 * layout of the last paint so mouseReleased can map a click back to a cell.
	 */
	class NxNCanvas extends MuiCanvas
		implements KeyListener, FocusListener, MouseListener
	{
		ImagePixelPeekNxNDialog owner= null;
		int last_xindentDataDots= 0;
		int last_ymarginDataDots= 0;
		int last_xwidthPixelDots= 0;
		int last_nPixieVert= 0;
		int last_fmgetHeight= 0;
		/**
		 * Grid size of the last paint; it is null until the first paint, so clicks before then are
		 * ignored.
		 */
		Jpxy last_disp_dim= null;

		public NxNCanvas(ImagePixelPeekNxNDialog owner)
		{
			this.owner= owner;
			addKeyListener(this);
			addFocusListener(this);
			addMouseListener(this);
		}

@Override
public Dimension getPreferredSize()
{
	FontMetrics fm;
	// Preferred size fits 11 columns of the widest integer value plus a space, and 20 text lines,
	// in the font paint will use.
	fm= getFontMetrics(parms.defaultFont == 1 ? MuiStyle.fixedFont() : parms.font);
	Jpximagedata data= owner.imageobj.getImageData();
	String mesgstr= parms.moistrlong.valueStr(
		new RefIntVar(IntX.mask(data.i_bitsused)));
	return new Dimension(fm.stringWidth(mesgstr + " ") * 11, fm.getHeight() * 20);
}

@Override
public void update(Graphics g)
{
// Painting is skipped while the display is frozen. update skips the usual clear and paints
// straight over, since paint fills its whole area from an off-screen image.
if (MuiAWT.isDisplayFrozen()) return;
	paint(g);
}

@Override
public void paint(Graphics gsub)
{
// Paints into an off-screen image from a clone of the settings, so one paint stays consistent even
// if the settings change meanwhile, then records the window it showed.
if (MuiAWT.isDisplayFrozen()) return;
	ImagePixelPeekNxNParms lastparms=
		(ImagePixelPeekNxNParms) owner.parms.clone();
	Jpxy disp_center= new Jpxy();
	Jpxy disp_dim= new Jpxy();
	Jpxywindow lastwind= new Jpxywindow();
	Jpxyzwindow lastwind3= new Jpxyzwindow();
	int headch_xwidth= 0;
	int msgch_xwidth= 0;
	int horzPad= lastparms.dispHorzPad;
	Jpxyzwindow imdim3Stacked= owner.getImdim3Stacked(owner.imageobj);
	Jpximagedata data= owner.imageobj.getImageData();
	ImageMapZI mapzi= null;
	Font font= lastparms.defaultFont == 1 ?
		MuiStyle.fixedFont() : lastparms.font;
	FontMetrics fm= getFontMetrics(font);
	Dimension rd= getSize();
	Color fore= lastparms.defaultColor != 0 ? MuiStyle.foreColor: lastparms.colorfore;
	Jpxywindow disp_box= null;
	Jpxyz disp_cursor= null;
	String vertbuf= "";
	boolean uphistory= false;
	int xindentDataDots= 0;
	int nPixieHorz= 1;
	int nPixieVert= 1;
	// disp_box is the extent of the two displayed axes, and disp_cursor the selected coordinate in
	// display order: horizontal, vertical, then the remaining axis. Buffer axes start at
	// guiImageZIndex, so labels match the buffer inputs.
	switch (lastparms.dataMode)
	{
	case ImagePixelPeekNxNParms.MODE_XY:
		disp_box= new Jpxywindow(0, 0, imdim3Stacked.sex, imdim3Stacked.sey);
		disp_cursor= new Jpxyz(
			lastparms.coordpos.x, lastparms.coordpos.y, lastparms.coordpos.z);
		vertbuf= "Y/X";
		break;
	case ImagePixelPeekNxNParms.MODE_XB:
		disp_box= new Jpxywindow(
			0, XXAP.guiImageZIndex(), imdim3Stacked.sex, imdim3Stacked.sez);
		disp_cursor= new Jpxyz(
			lastparms.coordpos.x, lastparms.coordpos.z, lastparms.coordpos.y);
		vertbuf= "B/X";
		break;
	case ImagePixelPeekNxNParms.MODE_BY:
		disp_box= new Jpxywindow(XXAP.guiImageZIndex(), 0, imdim3Stacked.sez, imdim3Stacked.sey);
		disp_cursor= new Jpxyz(
			lastparms.coordpos.z, lastparms.coordpos.y, lastparms.coordpos.x);
		vertbuf= "Y/B";
		break;
	}
	// Label widths are needed only when coordinates are shown: the widest column label, and the
	// wider of the widest row label and the axis header.
	if (lastparms.dispCoordinates != 0)
	{
		headch_xwidth= fm.stringWidth(Integer.toString(disp_box.sex + disp_box.nwx - 1));
		msgch_xwidth= Math.max(fm.stringWidth(Integer.toString(disp_box.sey + disp_box.nwy - 1)),
			fm.stringWidth(vertbuf));
	}
	if (lastparms.mapMode == 122)
		mapzi= owner.imagevorker.getMapZI();
	// Value width is the wider of the mapped minimum and maximum, or the integer formatter applied
	// to the largest value of the bit depth, or for real data the wider of 0.0 and 1.0. A space in
	// the integer text raises padding to at least 2.
	int disp_pixiewidth;
	if (mapzi != null)
	{
		double[] mima= mapzi.mapZtoIMinMax(data);
		disp_pixiewidth= Math.max
			(
				fm.stringWidth(lastparms.moistrdbl.valueStr(new RefDblVar(mima[0]))),
				fm.stringWidth(lastparms.moistrdbl.valueStr(new RefDblVar(mima[1])))
			);
	}
	else if (!data.isReal())
	{
		String lbuf= lastparms.moistrlong.valueStr(
			new RefIntVar(IntX.mask(data.i_bitsused)));
		disp_pixiewidth= fm.stringWidth(lbuf);
		if (lbuf.indexOf(' ') >= 0)
			horzPad= Math.max(2, horzPad);
	}
	else
	{
		disp_pixiewidth= Math.max(fm.stringWidth(
			lastparms.moistrdbl.valueStr(
				new RefDblVar(0.0))),
			fm.stringWidth(
				lastparms.moistrdbl.valueStr(
					new RefDblVar(1.0))));
	}
	// Slices of multi-component pixels are stacked vertically or set side by side; a selected
	// single slice shows one value, with alpha_offset picking its drawing color.
	int alpha_offset= 0;
	if (lastparms.dispPixies == 'v')
		nPixieVert= lastparms.colorspace.getMaxSliceCount();
	else
		nPixieHorz= lastparms.colorspace.getMaxSliceCount();
	if (lastparms.colorspace.getSliceIndex() >= 0)
	{
		nPixieVert= 1;
		nPixieHorz= 1;
		alpha_offset= lastparms.colorspace.getSliceIndex();
	}
	// Column geometry: padding in digit widths, and for side-by-side slices a cell holding every
	// value with a slash between. Three slices of 30 pixel values with a 5 pixel slash give 3*30 +
	// 2*5 = 100.
	int transition_xwidth= horzPad * fm.stringWidth("0");
	int wantedch_width= fm.stringWidth("/");
	int separator_xwidth= disp_pixiewidth;
	if (nPixieHorz > 1)
		separator_xwidth= (nPixieHorz * disp_pixiewidth) + ((nPixieHorz - 1) * wantedch_width);

	// Calculate canvas size
	if (lastparms.dispCoordinates != 0) xindentDataDots= msgch_xwidth + fm.stringWidth("0");
	int disp_width= rd.width;
	if (lastparms.dispCoordinates != 0)
		disp_width-= msgch_xwidth + fm.stringWidth("0");
	// Columns that fit: with 560 pixels left after the row labels, a 100 pixel cell and padding of
	// 2 digits of 7 pixels give 560 / 114 = 4 columns. Rows subtract half a line and the header
	// line, then divide by line height and by lines per pixel; if either count is not positive,
	// both become 0.
	int cx= disp_width / (
		Math.max(headch_xwidth, separator_xwidth) +
			transition_xwidth);
	int disp_height= rd.height - fm.getHeight() / 2;
	if (lastparms.dispCoordinates != 0)
		disp_height-= fm.getHeight();
	int cy= disp_height / fm.getHeight() / nPixieVert;
	if (cx <= 0 || cy <= 0) { cy= 0; cx= 0; }
	disp_dim.x= cx;
	disp_dim.y= cy;

	// Calculate line parameters
	int ymarginScreenDots= fm.getAscent();
	// Baselines: the header sits one ascent down, and data starts one and a half lines lower when
	// coordinates are shown.
	int ymarginDataDots= fm.getAscent();
	if (lastparms.dispCoordinates != 0) ymarginDataDots+= fm.getHeight() * 3 / 2;
	int x_wid= Math.max(headch_xwidth, separator_xwidth) + transition_xwidth;
	// right edge of each value, relative to its column start
	int x_right= Math.max(headch_xwidth < separator_xwidth ? 0 : headch_xwidth, disp_pixiewidth) + wantedch_width;
	Graphics g= null;

try
{

	// The window is centered on the cursor and kept inside the axes: with 640 columns, 4 visible
	// and cursor X 639, it starts at min(636, 637) = 636.
	disp_dim.x= Math.min(disp_dim.x, disp_box.sex);
	disp_dim.y= Math.min(disp_dim.y, disp_box.sey);
	disp_center.x= Math.max(0, Math.min(
		disp_box.sex - disp_dim.x,
		disp_cursor.x - disp_dim.x / 2));
	disp_center.y= Math.max(0, Math.min(
		disp_box.sey - disp_dim.y,
		disp_cursor.y - disp_dim.y / 2));

	// Build Canvas
	PixelValue[] pixies= null;
	// lastwind is set to the 2D window shown. X/B and B/Y narrow it to the single fixed row or
	// column, while lastwind3 maps the vertical or horizontal display axis to buffers.
	lastwind.nwx= disp_center.x;
	lastwind.nwy= disp_center.y;
	lastwind.sex= disp_center.x + disp_dim.x;
	lastwind.sey= disp_center.y + disp_dim.y;
	switch (lastparms.dataMode)
	{
	case ImagePixelPeekNxNParms.MODE_XY:
		if (lastparms.seqstack == 0)
			pixies= ImagePixelPeekNxNDialog.getPixels(
				this, owner.imageobj, owner.imagevorker, lastwind,
				lastparms.colorspace.getHint(), lastparms.mapMode, lastparms);
		else
		{
			lastwind3.nwx= disp_center.x;
			lastwind3.nwy= disp_center.y;
			lastwind3.nwz= 0;
			lastwind3.sex= disp_center.x + disp_dim.x;
			lastwind3.sey= disp_center.y + disp_dim.y;
			lastwind3.sez= 1;
			pixies= owner.getPixels3(
				lastwind3, lastparms.colorspace.getHint(), lastparms.mapMode,
				lastparms.dataMode);
		}
		break;
	case ImagePixelPeekNxNParms.MODE_XB:
		lastwind.nwy= lastparms.coordpos.y;
		lastwind.sey= lastparms.coordpos.y + 1;
		lastwind3.nwx= disp_center.x;
		lastwind3.nwy= lastparms.coordpos.y;
		lastwind3.nwz= disp_center.y;
		lastwind3.sex= disp_center.x + disp_dim.x;
		lastwind3.sey= lastparms.coordpos.y + 1;
		lastwind3.sez= disp_center.y + disp_dim.y;
		pixies= owner.getPixels3(
			lastwind3, lastparms.colorspace.getHint(), lastparms.mapMode,
			lastparms.dataMode);
		break;
	case ImagePixelPeekNxNParms.MODE_BY:
		lastwind.nwx= lastparms.coordpos.x;
		lastwind.sex= lastparms.coordpos.x + 1;
		lastwind3.nwx= lastparms.coordpos.x;
		lastwind3.nwy= disp_center.y;
		lastwind3.nwz= disp_center.x;
		lastwind3.sex= lastparms.coordpos.x + 1;
		lastwind3.sey= disp_center.y + disp_dim.y;
		lastwind3.sez= disp_center.x + disp_dim.x;
		pixies= owner.getPixels3(
			lastwind3, lastparms.colorspace.getHint(), lastparms.mapMode,
			lastparms.dataMode);
		break;
	}

	// Create off-screen image
	if (rd.width <= 0 || rd.height <= 0) return;
	// A zero-sized canvas returns before any image is made; the finally still records the window.
	Image i= createImage(rd.width, rd.height);
	if (i == null) return;
	g= i.getGraphics();

	g.setColor(lastparms.defaultColor != 0 ? getBackground(): lastparms.colorback);
	g.fillRect(0, 0, rd.width, rd.height);
	g.setFont(font);
	int nSlices= Math.max(nPixieHorz, nPixieVert);
	// Value colors come from the color space: hint 33 uses hint 52's colors, and hint 35 with all
	// slices swaps the first and third. Without default colors, up to four are replaced by the
	// Data 1 to 4 colors.
	Color[] colrs= PickColorSpace.drawingColors(lastparms.colorspace.getHint(), fore);
	if (lastparms.colorspace.getHint() == 33)
		colrs= PickColorSpace.drawingColors(52, fore);
	else if (lastparms.colorspace.isAllSlices() && lastparms.colorspace.getHint() == 35)
	{
		Color tmp;
		tmp= colrs[0]; colrs[0]= colrs[2]; colrs[2]= tmp;
	}
	if (lastparms.defaultColor == 0)
	{
		if (colrs.length > 0) colrs[0]= lastparms.colordata1;
		if (colrs.length > 1) colrs[1]= lastparms.colordata2;
		if (colrs.length > 2) colrs[2]= lastparms.colordata3;
		if (colrs.length > 3) colrs[3]= lastparms.colordata4;
	}
	// The trends history survives only while trends are drawn for the same mode, grid, value
	// width, slice count and coordinate; anything else drops it so a new one is allocated.
	if
	(
		!(
			lastparms.graph == 't' &&
			lastparms.dataMode == trends_dataMode &&
			disp_dim.x == trends_dispdim.x &&
			disp_dim.y == trends_dispdim.y &&
			disp_pixiewidth == trends_disp_pixiewidth &&
			nSlices == trends_nPixies &&
			lastparms.coordpos.x == trends_coordpos.x &&
			lastparms.coordpos.y == trends_coordpos.y &&
			lastparms.coordpos.z == trends_coordpos.z
		)
	)
		trends_history= null;
	if
	(
		!(
			lastparms.graph == 's' &&
			lastparms.dataMode == trends_dataMode &&
			disp_dim.x == trends_dispdim.x &&
			disp_dim.y == trends_dispdim.y &&
			disp_pixiewidth == trends_disp_pixiewidth &&
			nSlices == trends_nPixies &&
			lastparms.coordpos.x == trends_coordpos.x &&
			lastparms.coordpos.y == trends_coordpos.y &&
			lastparms.coordpos.z == trends_coordpos.z
		)
	)
		stuck_history= null;
	if (lastparms.graph == 't')
	{
		// Allocate history only if necessary, and advance it on update
		if (trends_history == null)
		{
			// One history slot per pixel of value width. The newest-sample index steps backwards,
			// so drawing from h = 0 at the right edge shows the newest sample rightmost; with
			// width 30 the index runs 0, 29, 28 and so on.
			trends_dispdim= disp_dim;
			trends_dataMode= lastparms.dataMode;
			trends_disp_pixiewidth= disp_pixiewidth;
			trends_coordpos= lastparms.coordpos;
			trends_nPixies= nSlices;
			trends_history= new short
				[trends_dispdim.x * nSlices]
				[trends_dispdim.y]
				[trends_disp_pixiewidth];
			trends_histindex= 0;
		}
		if (trends_updateFlag)
		{
			trends_histindex= trends_histindex==0 ?
				trends_disp_pixiewidth - 1 : trends_histindex - 1;
			// uphistory makes this paint write new samples; other repaints only redraw the stored
			// ones.
			uphistory= trends_updateFlag;
			trends_updateFlag= false;
		}
	}
	if (lastparms.graph == 's')
	{
		if (stuck_history == null)
		{
			stuck_dispdim= disp_dim;
			stuck_dataMode= lastparms.dataMode;
			stuck_disp_pixiewidth= disp_pixiewidth;
			stuck_coordpos= lastparms.coordpos;
			stuck_nPixies= nSlices;
			stuck_history= new long
				[stuck_dispdim.x * nSlices]
				[stuck_dispdim.y]
				[stuck_disp_pixiewidth];
		}
		if (stuck_updateFlag)
			stuck_updateFlag= false;
	}
	g.setColor(fore);
	if (lastparms.dispCoordinates != 0)
	{
		// Labels are dimmed to halfway between foreground and background while the canvas lacks
		// focus.
		if (!hasFocus()) g.setColor(ColorX.average(fore, getBackground(), 0.5, 0.5));
		// Show X coordinates
		for (int dx= 0; dx < disp_dim.x; dx++)
		{
			if (disp_center.x + dx < 0 || disp_center.x + dx >= disp_box.sex) continue;
			String mesgstr= Integer.toString(
				disp_center.x + dx + disp_box.nwx);
			// Column labels are right-aligned at the right edge of the value, which for
			// side-by-side slices is the last slice's value.
			g.drawString(mesgstr, xindentDataDots + x_wid * dx
				+ (nPixieHorz > 1 ? (nPixieHorz - 1) * disp_pixiewidth + (nPixieHorz - 1) * wantedch_width : 0)
				+ Math.max(0, x_right - fm.stringWidth(mesgstr)), ymarginScreenDots);
		}
		// Show Y coordinates
		for (int dy= 0; dy < disp_dim.y; dy++)
		{
			if (disp_center.y + dy < 0 || disp_center.y + dy >= disp_box.sey) continue;
			String mesgstr= Integer.toString(
				disp_center.y + dy + disp_box.nwy);
			g.drawString(mesgstr, Math.max(0, msgch_xwidth - fm.stringWidth(mesgstr)), ymarginDataDots
				 + fm.getHeight() * dy * nPixieVert);
		}
		// Show header
		g.drawString(vertbuf, Math.max(0, msgch_xwidth
			- fm.stringWidth(vertbuf)), ymarginScreenDots);
		// Lines under the header and along the row labels frame the data.
		g.drawLine(xindentDataDots - fm.stringWidth("0") / 2,
			ymarginScreenDots + fm.getHeight() / 2,
			rd.width - 1,
			ymarginScreenDots + fm.getHeight() / 2);
		g.drawLine(xindentDataDots - fm.stringWidth("0") / 2,
			ymarginScreenDots + fm.getHeight() / 2,
			xindentDataDots - fm.stringWidth("0") / 2,
			rd.height - 1);
	}
	// dp walks the pixel array in the same row-major order in which getPixels and getPixels3 fill
	// it.
	int dp= 0;
	boolean askUpdate= false;
	for (int dy= 0; dy < disp_dim.y; dy++)
	{
		if (disp_center.y + dy < 0 || disp_center.y + dy >= disp_box.sey) continue;
		for (int dx= 0; dx < disp_dim.x; dx++)
		{
			// Illegal horizontal dimension
			if (disp_center.x + dx < 0 || disp_center.x + dx >= disp_box.sex) continue;
			// Highlight entire pixel
			boolean highlight= false;
			if (lastparms.highlightexp.length() > 0 &&
				lastparms.colorspace.getHint() != 33)
			{
				String[] varnames= {
					"grey",
					"greylevel",
					"gray",
					"graylevel",
					"rofrgb",
					"gofrgb",
					"bofrgb",
					"hofhsb",
					"sofhsb",
					"bofhsb",
					"yofycrcb",
					"crofycrcb",
					"cbofycrcb",
					"i",
					"yofyiq",
					"iofyiq",
					"qofyiq",
					"cofcmy",
					"mofcmy",
					"yofcmy",
					"cofcmyk",
					"mofcmyk",
					"yofcmyk",
					"kofcmyk",
					null
				};
				// expvars has one entry per name, excluding the trailing null.
				RefFlintVar[] expvars= new RefFlintVar[varnames.length - 1];
				int[] grey= pixies[dp].getIntValue(new ColorSpace(1, 1), false);
				int[] rgb= pixies[dp].getIntValue(new ColorSpace(67, 7), false);
				int[] hsb= pixies[dp].getIntValue(new ColorSpace(35, 7), true);
				int[] yiq= pixies[dp].getIntValue(new ColorSpace(83, 7), true);
				int[] ycrcb= pixies[dp].getIntValue(new ColorSpace(19, 7), false);
				int[] cmy= pixies[dp].getIntValue(new ColorSpace(99, 7), true);
				int[] cmyk= pixies[dp].getIntValue(new ColorSpace(68, 15), true);
				expvars[0]= new RefFlintVar(grey[0]);
				expvars[1]= new RefFlintVar(grey[0]);
				expvars[2]= new RefFlintVar(grey[0]);
				expvars[3]= new RefFlintVar(grey[0]);
				expvars[4]= new RefFlintVar(rgb[0]);
				expvars[5]= new RefFlintVar(rgb[1]);
				expvars[6]= new RefFlintVar(rgb[2]);
				expvars[7]= new RefFlintVar(hsb[0]);
				expvars[8]= new RefFlintVar(hsb[1]);
				expvars[9]= new RefFlintVar(hsb[2]);
				expvars[10]= new RefFlintVar(ycrcb[0]);
				expvars[11]= new RefFlintVar(ycrcb[1]);
				expvars[12]= new RefFlintVar(ycrcb[2]);
				expvars[13]= new RefFlintVar(grey[0]);
				expvars[14]= new RefFlintVar(yiq[0]);
				expvars[15]= new RefFlintVar(yiq[1]);
				expvars[16]= new RefFlintVar(yiq[2]);
				expvars[17]= new RefFlintVar(cmy[0]);
				expvars[18]= new RefFlintVar(cmy[1]);
				expvars[19]= new RefFlintVar(cmy[2]);
				expvars[20]= new RefFlintVar(cmyk[0]);
				expvars[21]= new RefFlintVar(cmyk[1]);
				expvars[22]= new RefFlintVar(cmyk[2]);
				expvars[23]= new RefFlintVar(cmyk[3]);
				if (mapzi != null)
					expvars[13]= new RefFlintVar(mapzi.mapZtoI(grey[0]));
				try
				{
					RefFlintVar result= new RefFlintVar(0L);
					String exp= lastparms.highlightexp;
					// When the number format setting is 'b', occurrences of the trimmed
					// MoiStrLong.xMesgBases are rewritten to base before evaluation.
					if (MuiStyle.atonumFormat == 'b')
						exp= StringX.replace(exp,
							MoiStrLong.xMesgBases.trim(), "base");
					Jpxipl2.algexpfton(exp, result,
					varnames, expvars, MuiStyle.atonumFormat);
					highlight= result.getLong() != 0L;
				}
				catch (JpxerrnoException e)
				{
					// A failing expression posts its error once per paint and leaves the pixel
					// unhighlighted.
					if (!askUpdate)
						ErrLog.post(this, e);
					askUpdate= true;
				}
			}

			// Get data
			int[] is;
			double[] ds;
			// Hint 33 pixels give their raw values; is[1] later selects the drawing color.
			if (lastparms.colorspace.getHint() == 33)
			{
				is= pixies[dp].getIntValue();
				ds= pixies[dp++].getDblValue();
			}
			else
			{
				is= pixies[dp].getIntValue(lastparms.colorspace,
					lastparms.colorspace.getHint() == 35
					&& lastparms.colorspace.isAllSlices());
				ds= pixies[dp++].getDblValue(lastparms.colorspace,
					lastparms.colorspace.getHint() == 35
					&& lastparms.colorspace.isAllSlices());
			}

			// Translate data
			double[] is2= new double[nSlices];
			double[] ismap= new double[nSlices];
			String[] mesgstr= new String[nSlices];
			double[] is2db= new double[nSlices];		// normalized to 0..1
			double[] ismapdb= new double[nSlices];	// normalized to 0..1
			for (int j= 0; j < nSlices; j++)
			{
				if (mapzi != null)
				{
					is2[j]= mapzi.mapZtoI(is[j]);
					mesgstr[j]= lastparms.moistrdbl.valueStr(
						new RefDblVar(is2[j]));
					ismap[j]= is[j];
				}
				else if (!data.isReal())
				{
					ismap[j]= is2[j]= is[j];
					mesgstr[j]= lastparms.moistrlong.valueStr(
						new RefIntVar(is[j]));
				}
				else
				{
					ismap[j]= is2[j]= ds[j];
					mesgstr[j]= lastparms.moistrdbl.valueStr(
						new RefDblVar(is2[j]));
				}
				if (!data.isReal())
				{
					is2db[j]= is2[j] * 1. / IntX.mask(data.i_bitsused);
					ismapdb[j]= ismap[j] * 1. / IntX.mask(data.i_bitsused);
				}
				else
				{
					is2db[j]= is2[j];
					ismapdb[j]= ismap[j];
				}
				is2db[j]= Math.max(0., Math.min(1., is2db[j]));
				ismapdb[j]= Math.max(0., Math.min(1., ismapdb[j]));
			}

			// Paint data
			for (int j= 0; j < nSlices; j++)
			{
				int x_start= xindentDataDots + x_wid * dx
					 + (nPixieHorz > 1 ? (j * disp_pixiewidth + j * wantedch_width) : 0);
				int y_start= ymarginDataDots
					 + fm.getHeight() * (nPixieVert > 1 ? dy * nPixieVert + j : dy);
				// Paint separator
				if (nPixieHorz > 1 && j > 0)
				{
					g.setColor(fore);
					// The slash sits just left of this slice's value.
					g.drawString("/", x_start + x_right - disp_pixiewidth - wantedch_width,
						y_start);
				}
				// Paint background
				if (lastparms.pixelColor == 112 ||
					 lastparms.pixelColor == 80)
				{
					// Pixie backgrounds show each component's intensity: RGB with all slices as
					// pure red, green or blue, hint 3 with all slices in reversed order, and
					// anything else as grey. Pixel backgrounds use the pixel's RGB color, read at
					// dp - 1 because dp has already advanced.
					if (lastparms.pixelColor == 112)
					{
						if (lastparms.colorspace.getHint() == 67
							&& lastparms.colorspace.isAllSlices())
						{
							g.setColor(new Color(
								IntX.round(j == 0 ? ismapdb[0] * 255.: 0.),
								IntX.round(j == 1 ? ismapdb[1] * 255.: 0.),
								IntX.round(j == 2 ? ismapdb[2] * 255.: 0.)));
						}
						else if (lastparms.colorspace.getHint() == 3
							&& lastparms.colorspace.isAllSlices())
						{
							g.setColor(new Color(
								IntX.round(j == 0 ? ismapdb[2] * 255.: 0.),
								IntX.round(j == 1 ? ismapdb[1] * 255.: 0.),
								IntX.round(j == 2 ? ismapdb[0] * 255.: 0.)));
						}
						else
						{
							int tmp= IntX.round(ismapdb[j] * 255.);
							g.setColor(new Color
								(tmp, tmp, tmp));
						}
					}
					else
					{
						g.setColor(pixies[dp - 1].RGBtoColor());
					}
					g.fillRect(x_start + x_right - disp_pixiewidth,
						y_start - fm.getAscent(),
						disp_pixiewidth, fm.getAscent());
				}
				// The graph is drawn before the value, except for delta trends
				int graphPass= lastparms.graph == 't' && lastparms.graphdelta != 0 ? 1 : 0;
				// One of the two passes draws the graph and the other the value text, so for delta
				// trends the trace lies over the text.
				for (int pass= 0; pass < 2; pass++)
				{
					if ((lastparms.graph == 'b' || lastparms.graph == 't') && pass == graphPass)
					{
						g.setColor(lastparms.defaultColor != 0 ? MuiStyle.noteBackColor
							: lastparms.colorbar);
						// Log mode maps 0..1 onto 0..1 by log2(v + 1), so 0.5 becomes about 0.585.
						double dval= ismapdb[j];
						if (lastparms.graphlog == 'o')
							dval= Math.log(dval + 1.) / Math.log(2.);
						if (lastparms.graph == 'b')
						{
							// Scales multiply and clamp at full size, so with x10 a value of 0.05
							// already fills the bar.
							if ((lastparms.graphscale & 1) != 0)
								dval= Math.min(1., dval * 10.);
							if ((lastparms.graphscale & 4) != 0)
								dval= Math.min(1., dval * 100.);
							if (lastparms.graphvert == 'h')
							{
								// Horizontal bars grow leftwards from the value's right edge, and
								// vertical bars upwards from the baseline. A nonzero value gets at
								// least one pixel, so 0.01 of 30 pixels draws 1 instead of 0.
								int brect= IntX.round(dval * disp_pixiewidth);
								if (brect == 0 && dval > 0.)
									brect= 1;
								g.fillRect(x_start + Math.max(0, x_right - brect),
									y_start - fm.getAscent(),
									brect, fm.getAscent());
							}
							else
							{
								int brect= IntX.round(dval * fm.getAscent());
								if (brect == 0 && dval > 0.)
									brect= 1;
								g.fillRect(x_start + x_right - disp_pixiewidth,
									y_start - brect, disp_pixiewidth, brect);
							}
						}
						if (lastparms.graph == 't')
						{
							short[][][] history= trends_history;
							int histindex= trends_histindex;
							if (history != null)
							{
								try
								{
									// On an update, the sample is stored as 1 plus its value
									// scaled to 0..65534, keeping 0 for empty slots.
									if (uphistory)
										history
											[dx * nSlices + j]
											[dy]
											[histindex]= (short) (1 + Math.min(65534, IntX.round(dval * 65534.)));
									// Each stored sample becomes a one-pixel-wide vertical line,
									// drawn right to left from the value's right edge, with height
									// in proportion to the ascent; empty slots draw nothing.
									for (int h= 0; h < trends_disp_pixiewidth; h++)
									{
										if (lastparms.graphdelta == 0)
										{
											int histo1= history
												[dx * nSlices + j]
												[dy]
												[(h + histindex) % history[dx * nSlices + j][dy].length] & 0xFFFF;
											if (histo1 != 0)
											{
												histo1--;
												if ((lastparms.graphscale & 1) != 0)
													histo1= Math.min(65534, histo1 * 10);
												if ((lastparms.graphscale & 4) != 0)
													histo1= Math.min(65534, histo1 * 100);
												g.drawLine(x_start + x_right - 1 - h,
													y_start
														 - IntX.round(fm.getAscent() * histo1 / 65534.),
													x_start + x_right - 1 - h,
													y_start);
											}
										}
										else
										{
											// Delta mode plots the difference between a sample and
											// the older one beside it. The line is centered on
											// mid-height at half the scaled difference, limited to
											// half the ascent either way, and the oldest column is
											// not drawn.
											int histo1= history
												[dx * nSlices + j]
												[dy]
												[(h + histindex) % history[dx][dy].length] & 0xFFFF;
											int histo2= history
												[dx * nSlices + j]
												[dy]
												[(h + histindex + 1) % history[dx][dy].length] & 0xFFFF;
											if (histo1 != 0 && histo2 != 0)
											{
												int dhisto= (histo1 - 1) - (histo2 - 1);
												if ((lastparms.graphscale & 1) != 0)
													dhisto= Math.max(-65534, Math.min(65534, dhisto * 10));
												if ((lastparms.graphscale & 4) != 0)
													dhisto= Math.max(-65534, Math.min(65534, dhisto * 100));
												int dround= IntX.round(fm.getAscent() * dhisto / 65534.);
												int dhalf= Math.min(fm.getAscent() / 2,
													Math.max(-fm.getAscent() / 2, dround / 2));
												if (h != trends_disp_pixiewidth - 1)
													g.drawLine(x_start + x_right - 1 - h,
														y_start - fm.getAscent() / 2 - dhalf,
														x_start + x_right - 1 - h,
														y_start - fm.getAscent() / 2);
											}
										}
									}
								}
								catch(ArrayIndexOutOfBoundsException e) {}
							}
						}
					}
					if (pass != graphPass)
					{
						// In the value pass, the selected coordinate counts as highlighted when
						// the marking style is 'h'.
						if (disp_center.x + dx == disp_cursor.x &&
							 disp_center.y + dy == disp_cursor.y &&
							 lastparms.markcoord == 'h')
							highlight= true;
						// Value color is the highlight color if highlighted, the slice's drawing
						// color normally, or, with a colored pixel background and default colors,
						// a color contrasting with the pixel's component levels.
						if (highlight)
							g.setColor(lastparms.defaultColor != 0 ? MuiStyle.activityhighlightColor
								: lastparms.colorhighlight);
						else if (lastparms.pixelColor != 80 && lastparms.pixelColor != 112
							 || lastparms.defaultColor == 0)
						{
							if (lastparms.colorspace.getHint() == 33)
								g.setColor(colrs[is[1]]);
							else
								g.setColor(colrs[alpha_offset + j]);
						}
						else
							g.setColor(ColorX.contrastTo(
								new Color(
									IntX.round(ismapdb[0] * 255.),
									IntX.round(ismapdb[Math.min(ismapdb.length - 1, 1)] * 255.),
									IntX.round(ismapdb[Math.min(ismapdb.length - 1, 2)] * 255.)
								)));
						// Paint value
						int x= x_start + Math.max(0, x_right - fm.stringWidth(mesgstr[j]));
						// Values are right-aligned at x_right within their slot.
						g.drawString(mesgstr[j], x, y_start);
						// Render pixie-coordinate marker
						if (disp_center.x + dx == disp_cursor.x &&
							 disp_center.y + dy == disp_cursor.y &&
							 (lastparms.markcoord == 'u' ||
							  lastparms.markcoord == 'b'))
						{
							g.setColor(lastparms.defaultColor != 0 ? MuiStyle.warnhighlightColor
								: lastparms.colorcursor);
							// Underline is two lines under the text; the box frames the text's
							// width and ascent.
							if (lastparms.markcoord == 'u')
							{
								g.drawLine(x, y_start + 1, x + fm.stringWidth(mesgstr[j]), y_start + 1);
								g.drawLine(x, y_start + 2, x + fm.stringWidth(mesgstr[j]), y_start + 2);
							}
							if (lastparms.markcoord == 'b')
								g.drawRect(x - 1, y_start - fm.getAscent() + 1,
									fm.stringWidth(mesgstr[j]) + 2, fm.getAscent());
						}
					}
				}
			}
		}
	}
	if (lastparms.showImageCursor != 0)
	{
		// Crosshair lines mark the viewer cursor's column and row when they fall inside the shown
		// window. The vertical line, near the column's right edge, spans all rows; the horizontal
		// one runs at that row's baseline across all columns.
		Jpxy c= owner.imagevorker.getImageCursor();
		if (c.x >= disp_center.x && c.x < disp_center.x + disp_dim.x)
		{
			g.setColor(lastparms.defaultColor != 0 ? MuiStyle.warnhighlightColor: lastparms.colorcursor);
			int ax1= xindentDataDots + x_wid * (c.x - disp_center.x)
				 + Math.max(0, x_wid - fm.stringWidth("0") - 1);
			int ay1= ymarginDataDots
				 - fm.getHeight();
			g.drawLine(ax1, ay1, ax1, ay1 + fm.getHeight() * disp_dim.y * nPixieVert);
		}
		if (c.y >= disp_center.y && c.y < disp_center.y + disp_dim.y)
		{
			g.setColor(lastparms.defaultColor != 0 ? MuiStyle.warnhighlightColor: lastparms.colorcursor);
			int ax1= xindentDataDots + Math.max(0, x_wid - disp_pixiewidth);
			int ay1= ymarginDataDots
				 + fm.getHeight() * (c.y - disp_center.y) * nPixieVert;
			g.drawLine(ax1, ay1, ax1 + x_wid * disp_dim.x, ay1);
		}
	}
	// The finished image is copied to the screen in one draw.
	gsub.drawImage(i, 0, 0, null);

} finally
{
	if (g != null) g.dispose();
	boolean repaintPeek= false;
	synchronized (this)
	{
		// Publishes the painted window and layout under the canvas lock that mouseReleased also
		// takes. A changed window makes the viewer redraw the outline, requested outside the lock.
		if (!owner.lastwind.equals(lastwind))
		{
			owner.lastwind= lastwind;
			if (lastparms.showPeekWindow != 0)
				repaintPeek= true;
		}
		if (!owner.lastwind3.equals(lastwind3))
			owner.lastwind3= lastwind3;
		last_xindentDataDots= xindentDataDots;
		last_ymarginDataDots= ymarginDataDots;
		last_xwidthPixelDots= x_wid;
		last_nPixieVert= nPixieVert;
		last_fmgetHeight= fm.getHeight();
		last_disp_dim= disp_dim;
	}
	if (repaintPeek)
		owner.imagevorker.requestPaint();
}
}

	public void syncPaint()
	{
// Paints immediately through the component's own graphics instead of queueing a repaint; used for
// synchronous image updates.
if (MuiAWT.isDisplayFrozen()) return;
		Graphics g= null;
		try
		{
			g= getGraphics();
			if (g != null)
				paint(g);
		}
		finally
		{
			if (g != null)
				g.dispose();
		}
	}

@Override
public void keyPressed(KeyEvent e)
{
	// Keys reach the coordinate inputs through their scrollbar handling, so limits and linking
	// behave as if a scrollbar moved. Page keys step the axis not shown as a grid. Left and right
	// step X except in B/Y mode, where they step Y, and up and down step Y except in X/B mode,
	// where they step the buffer. Enter opens the popup, and plus and minus change the text size.
	switch (e.getKeyCode())
	{
	case KeyEvent.VK_ENTER: owner.makePopup(new Point(0, 0)); break;
	case KeyEvent.VK_ADD:
	case KeyEvent.VK_PLUS: owner.incSize(true); break;
	case KeyEvent.VK_MINUS:
	case KeyEvent.VK_SUBTRACT: owner.incSize(false);	break;
	case KeyEvent.VK_PAGE_UP:
	case KeyEvent.VK_PAGE_DOWN:
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XY && owner.parms.seqstack == 0)
			owner.ni_posb.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_BY)
			owner.ni_posx.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XB)
			owner.ni_posy.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		break;
	case KeyEvent.VK_LEFT:
	case KeyEvent.VK_RIGHT:
	case KeyEvent.VK_KP_LEFT:
	case KeyEvent.VK_KP_RIGHT:
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XY ||
			 owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XB)
			owner.ni_posx.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_BY)
			owner.ni_posy.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		break;
	case KeyEvent.VK_UP:
	case KeyEvent.VK_DOWN:
	case KeyEvent.VK_KP_UP:
	case KeyEvent.VK_KP_DOWN:
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XY ||
			 owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_BY)
			owner.ni_posy.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		if (owner.parms.dataMode == ImagePixelPeekNxNParms.MODE_XB
			 && owner.parms.seqstack == 0)
			owner.ni_posb.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		break;
	}
}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// Focus changes repaint, so the labels switch between normal and dimmed.
		repaint();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		repaint();
	}

	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

@Override
public void mouseClicked(MouseEvent e)
{
	// A right click opens the popup, which is how the menu bar comes back when hidden.
	if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		owner.makePopup(e.getPoint());
}

	@Override
	public void mousePressed(MouseEvent e){}

@Override
public void mouseReleased(MouseEvent e)
{
	// A left-button release maps the point back to a cell using the last paint's layout: column =
	// (x - indent) / column width, and row = (y - (data margin - half a line)) / (line height *
	// lines per pixel). With a 40 pixel indent and 114 pixel columns, x = 300 gives column 2;
	// points outside the grid are ignored.
	if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
	{
		Point point= e.getPoint();
		synchronized (this)
		{
			if (last_disp_dim == null) return;
			point.x= (int) ((point.x - last_xindentDataDots) / (double) last_xwidthPixelDots);
			point.y= (int) ((point.y
				 - (last_ymarginDataDots - last_fmgetHeight / 2)) / (last_fmgetHeight * (double)
				last_nPixieVert));
			if (point.x < 0 || point.x >= last_disp_dim.x) return;
			if (point.y < 0 || point.y >= last_disp_dim.y) return;
			// The cell becomes an image position through the last window's origin, using
			// lastwind3's buffer origin for the buffer axis.
			switch (owner.parms.dataMode)
			{
			case ImagePixelPeekNxNParms.MODE_XY:
				point.x+= owner.lastwind.nwx;
				point.y+= owner.lastwind.nwy;
				break;
			case ImagePixelPeekNxNParms.MODE_XB:
				point.x+= owner.lastwind3.nwx;
				point.y+= owner.lastwind3.nwz;
				break;
			case ImagePixelPeekNxNParms.MODE_BY:
				point.x+= owner.lastwind3.nwz;
				point.y+= owner.lastwind3.nwy;
				break;
			}
		}
		// Linked coordinates move the viewer: X/Y sets the cursor, while the buffer modes set one
		// cursor axis and, with the buffer link on and no stacking, the current buffer.
		switch (owner.parms.dataMode)
		{
		case ImagePixelPeekNxNParms.MODE_XY:
			if (owner.parms.cursorlink == 1)
				owner.imagevorker.setNewCursor(point.x, point.y);
			break;
		case ImagePixelPeekNxNParms.MODE_XB:
			if (owner.parms.cursorlink == 1)
				owner.imagevorker.setNewCursor(point.x, owner.imagevorker.getImageCursor().y);
			if (owner.parms.bufferlink == 1 && owner.parms.seqstack == 0)
				owner.imagevorker.setCurrentBuffer(point.y);
			break;
		case ImagePixelPeekNxNParms.MODE_BY:
			if (owner.parms.cursorlink == 1)
				owner.imagevorker.setNewCursor(owner.imagevorker.getImageCursor().x, point.y);
			if (owner.parms.bufferlink == 1 && owner.parms.seqstack == 0)
				owner.imagevorker.setCurrentBuffer(point.x);
			break;
		}
	}
}

	@Override
	public void mouseEntered(MouseEvent e){}

	@Override
	public void mouseExited(MouseEvent e){}

	}

	//**Image Renderers ****************************************

	@Override
	public int ipPaintMode()
	{
		// Reports paint mode 0 to the viewer.
		return 0;
	}

	@Override
	public void ipPaint(Jpximage vgaim, ImageMapVGA vgamap, ImageObj context, int paintMode)
	{
		// The context-aware call forwards to the two-argument form.
		ipPaint(vgaim, vgamap);
	}

	@Override
	public void ipPaint(Jpximage vgaim, ImageMapVGA vgamap)
	{
		// Outlines the last painted window on the viewer image, with corners mapped from image to
		// display coordinates. A window one pixel wide or tall draws a line, otherwise a box, in
		// red with default colors or else the window color; drawing errors are ignored.
		if (parms.showPeekWindow != 0)
		{
			Jpxywindow peekwind= lastwind;
			if (peekwind.xdim() > 0 && peekwind.ydim() > 0)
			{
				Jpxy lt= vgamap.mapItoVGA(new Jpxy(peekwind.nwx, peekwind.nwy), true);
				Jpxy rb= vgamap.mapItoVGA(new Jpxy(peekwind.sex - 1, peekwind.sey - 1), true);
				try
				{
					if (peekwind.xdim() <= 1)
						Jpxipl.pxip8_drawline(null, vgaim, new Jpxy(lt.x, lt.y),
							new Jpxy(lt.x, rb.y), 1, 1, 115,
							AwtX.toBGR(parms.defaultColor != 0 ? Color.red: parms.colorwindow, vgaim.d.i_bitsused), null, null);
					else if (peekwind.ydim() <= 1)
						Jpxipl.pxip8_drawline(null, vgaim, new Jpxy(lt.x, lt.y),
							new Jpxy(rb.x, lt.y), 1, 1, 115,
							AwtX.toBGR(parms.defaultColor != 0 ? Color.red: parms.colorwindow, vgaim.d.i_bitsused), null, null);
					else
						Jpxipl.pxip8_drawbox(null, vgaim, new Jpxywindow(lt.x, lt.y, rb.x, rb.y), 1, 1, 115,
							AwtX.toBGR(parms.defaultColor != 0 ? Color.red: parms.colorwindow, vgaim.d.i_bitsused), null, null);
				}
				catch (JpxerrnoException e)
				{
				}
			}
		}
	}

	//**Global Interface ************************************************************

	public static String getPixelText(int handle_x, int handle_y, int displayMode, ImageObj selectedobj, ImageVorker vorker, ImagePixelPeekNxNParms parms)
	{
		// Formats one pixel's value as text with slices joined by slashes: an RGB pixel 10, 20, 30
		// with decimal formatting gives 10/20/30. Given settings are modified in place (formatter,
		// map mode, color space); without them, a keeper copy is used.
		Jpximagedata data= selectedobj.getImageData();
		Jpximage filter= null;
		ImageMapZI mapzi= null;
		ImagePixelPeekNxNParms lastparms;
		if (parms != null)
			lastparms= parms;
		else
			lastparms= ImagePixelPeekNxNParms.getKeeperCopy();
		// Same formatter rebuild as in the constructor.
		lastparms.moistrlong= new MoiStrLong(lastparms.moistrlong.getBase(),
			 IntX.mask(data.i_bitsused) *
			 (lastparms.moistrlong.getPadToDigits() == 0 ? -1 : 1),
			 lastparms.moistrlong.getUppercase(), lastparms.moistrlong.getGrouping(), 0, 0);
		try
		{
			if (lastparms.mapMode == 112)
			{
				filter= vorker.getCurrentPalette();
				if (filter == null)
					lastparms.mapMode= 0;
			}
			if (lastparms.mapMode == 122)
			{
				mapzi= vorker.getMapZI();
				if (mapzi == null)
					lastparms.mapMode= 0;
			}
			if (lastparms.mapMode == 122 &&
				 XXAP.isCViewStyle())
				lastparms.mapMode= 0;
		}
		finally
		{
			if (filter != null) filter.destruct();
		}
		// Same color space key as in the constructor.
		int cs4iwt= data.pixelhint;
		if (cs4iwt == 36)
			cs4iwt= 67;
		if (cs4iwt == 4)
			cs4iwt= 3;
		if (lastparms.cs4iwtcs != cs4iwt)
		{
			lastparms.colorspace= new ColorSpace(cs4iwt);
			lastparms.cs4iwtcs= cs4iwt;
		}
		// Reads a one-pixel window with no error context; pixies[0] is read directly below.
		PixelValue[] pixies= ImagePixelPeekNxNDialog.getPixels(null, selectedobj, vorker,
			new Jpxywindow(handle_x, handle_y, handle_x + 1, handle_y + 1),
			lastparms.colorspace.getHint(), lastparms.mapMode, lastparms);
		int nSlices= lastparms.colorspace.getSliceCount();
		int[] is;
		double[] ds;
		if (lastparms.colorspace.getHint() == 33)
		{
			is= pixies[0].getIntValue();
			ds= pixies[0].getDblValue();
		}
		else
		{
			is= pixies[0].getIntValue(lastparms.colorspace,
				lastparms.colorspace.getHint() == 35
				&& lastparms.colorspace.isAllSlices());
			ds= pixies[0].getDblValue(lastparms.colorspace,
				lastparms.colorspace.getHint() == 35
				&& lastparms.colorspace.isAllSlices());
		}
		// Translate data
		double[] is2= new double[nSlices];
		String[] mesgstr= new String[nSlices];
		for (int j= 0; j < nSlices; j++)
		{
			if (mapzi != null)
			{
				is2[j]= mapzi.mapZtoI(is[j]);
				mesgstr[j]= lastparms.moistrdbl.valueStr(
					new RefDblVar(is2[j]));
			}
			else if (!data.isReal())
			{
				mesgstr[j]= lastparms.moistrlong.valueStr(
					new RefIntVar(is[j]));
			}
			else
			{
				mesgstr[j]= lastparms.moistrdbl.valueStr(
					new RefDblVar(ds[j]));
			}
		}
		String pixtext= "";
		for (int j= 0; j < nSlices; j++)
			pixtext+= (pixtext.length()>0?"/":"")+mesgstr[j];
		return pixtext;
	}
}
