/*
 * Holds a text graphic made of an origin, a character cell size with horizontal and vertical
 * leading, an angle, colors and an optional host font. render draws it into image pixels and
 * renderOnVGA draws it onto a display image. Both paths split the text into lines at newlines when
 * multiline is set, offset each line perpendicular to the angle, and then either draw whole lines
 * with built-in cells or rasterize each host-font character into a bitmap and draw that.
 * setSizeToImage, setMapVGA and setNewMapHV convert the stored sizes, angle and origin between
 * image, display and HV coordinates.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.Serializable;

class GraphicText extends GraphicObj implements Cloneable, Serializable
    {
    public double angle;
    /**
     * Character cell size, in image units; while sizetodisplay is set these values are display
     * pixels instead.
     */
    public int width;
    public int height;
    /**
     * Spacing added after each character (hlead) and around lines (vlead); successive lines are
     * spaced by the line height plus twice vlead.
     */
    public int hlead;
    public int vlead;
    public String text;

    public Color backcolor           = Color.black;
    /**
     * The background color is drawn only when useback is set; otherwise null is passed in its
     * place.
     */
    public boolean useback = false;

    public Font hostfont         = MuiStyle.labelFont();
    /**
     * The host font replaces the built-in character cells only when usehostfont is set.
     */
    public boolean usehostfont   = false;

    public boolean sizetodisplay = false;
    /**
     * When false, a newline does not break the line, and the whole text is drawn as a single line.
     */
    public boolean multiline     = true;
    
    /**
     * Defaults multiline to false; the next constructor in turn defaults sizetodisplay to false.
     */
    public GraphicText(Jpxyd origin, String text, int width, int height, int hlead, int vlead, double angle)
	{this(origin, text, width, height, hlead, vlead, angle, false);};


    public GraphicText(Jpxyd origin, String text, int width, int height, int hlead, int vlead, double angle, boolean multiline)
	{this(origin, text, width, height, hlead, vlead, angle, multiline, false);};


    public GraphicText
	   (
	   Jpxyd origin, 
	   String text, 
	   int width, 
	   int height, 
	   int hlead, 
	   int vlead, 
	   double angle, 
	   boolean multiline,
	   boolean sizetodisplay
	   )
	{
	this.origin = origin;
	this.width  = width;
	this.height = height;
	this.hlead  = hlead;
	this.vlead  = vlead;
	this.angle = angle;
	this.text  = text;
	this.multiline = multiline;
	this.sizetodisplay = sizetodisplay;
	}

    public Object clone()
	{
	try
	    {
	    // Never runs: keeps the catch legal, since the superclass clone declares no exception.
	    if (false) throw (CloneNotSupportedException) null;
	    GraphicText graphictext = (GraphicText)super.clone();
	    // The origin is copied, so moving the clone leaves the original's origin unchanged; object
	    // fields such as hostfont and the colors stay shared.
	    graphictext.origin = (Jpxyd)origin.clone();
	    return graphictext;
	    }
	catch(CloneNotSupportedException e)
	    {
	    throw new InternalError();
	    }
	}

    public String getTypeName()
        {
	return "Text";
        }

    public String getText()
	{
	return text;
	}

    /**
     * Drawing and width measurement call this method rather than getText.
     */
    public String getRenderText()
	{
	return text;
	}
    
    public void setText(String text)
	{
	this.text = text;
	}

    public void setAngle(double angle)
	{
	this.angle = angle;
	}

    //

    public void setSizeToImage(ImageMapVGA imagemapvga)
	{
	if(sizetodisplay)
	    {
            // Maps a 10000 by 10000 image window to display size to get the display scale. For
            // example, if that window maps to 5000 pixels wide, a display width of 12 becomes
            // 12*10000/5000 = 24 image units. The flag is then cleared, so the conversion happens
            // only once.
            Dimension dimension = imagemapvga.mapItoG(new Jpxywindow(0, 0, 10000, 10000));

            width  = IntX.round(width*10000D/dimension.width);
            height = IntX.round(height*10000D/dimension.height);
            hlead  = IntX.round(hlead*10000D/dimension.width);
            vlead  = IntX.round(vlead*10000D/dimension.height);

	    sizetodisplay = false;
	    }
	}

    public void renderOnImage(Jpximage image, ImageMapHV maphv)
	{
	// Colors are rescaled to the image's pixel depth; the background is passed only when useback
	// is set, and the host font only when usehostfont is set.
	PixelValue pixelvalue = new PixelValue(color);
	PixelValue backvalue  = new PixelValue(backcolor);
	
	render
	    (
	    image,
	    getRenderText(),
	    origin,
	    width,
	    height,
	    hlead,
	    vlead,
	    angle,
	    115,
	    pixelvalue.getRescaledIntValue(image.d, false),
	    useback?backvalue.getRescaledIntValue(image.d, false):null,
	    maphv,
	    usehostfont?hostfont:null,
	    multiline
	    );
	}
    

    public void renderOnVGA(Jpximage image, ImageMapVGA imagemapvga, ImageMapHV maphv)
	{
	// Colors are converted to BGR arrays for the image's bits in use; the method this calls drops
	// the background unless useback is set.
	renderOnVGA
	    (
	    image, 
	    imagemapvga, 
	    maphv, 
	    115,
	    AwtX.toBGR(color, image.d.i_bitsused),
	    AwtX.toBGR(backcolor, image.d.i_bitsused)
	    );
	}

    //

    public int getMaxDescent()
	{
        // Without the host font, the descent is the vertical leading, and the ascent below is the
        // cell height plus that leading.
        Font font = hostfont;
        if(usehostfont && font != null)
	    return Toolkit.getDefaultToolkit().getFontMetrics(font).getMaxDescent();
        else
	    return vlead;
	}
    
    public int getMaxAscent()
	{
	Font font = hostfont;
        if(usehostfont && font != null)
	    return Toolkit.getDefaultToolkit().getFontMetrics(font).getMaxAscent();
        else
	    return height+vlead;
	}
    
    public int getStringWidth()
	{
        // Without the host font, each character takes width+hlead, plus one trailing hlead. For
        // "abc" with width 8 and hlead 2, that gives 3*10+2 = 32.
        Font font = hostfont;
        if(usehostfont && font != null)
	    return Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(getRenderText());
        else
	    return getRenderText().length()*(width+hlead)+hlead;
	}

    //

    void renderOnVGA
        (
        Jpximage image,
        ImageMapVGA imagemapvga,
        ImageMapHV maphv,
        int bundle,
        int[] color,
        int[] backcolor
        )
        {
        // Passes the stored fields to the static renderer, dropping the background and the host
        // font when their flags are clear.
        renderOnVGA
            (
            image,
            imagemapvga,
	    getRenderText(),
            origin,
            width,
            height,
            hlead,
            vlead,
            angle,
            bundle,
            color,
            useback?backcolor:null,
            maphv,
            usehostfont?hostfont:null,
            sizetodisplay,
            multiline
            );
        }
    
    /**
     * Draws the text onto a display image. The origin, cell sizes, leading and angle are first
     * mapped from image to display coordinates, and then each line is drawn in turn.
     */
    static void renderOnVGA
    	(
	Jpximage image,
	ImageMapVGA imagemapvga,
	String text, 
	Jpxyd origin, 
	int width, 
	int height, 
	int hlead, 
	int vlead, 
	double angle, 
	int bundle, 
	int[] pencolor,
	int[] backcolor,
	ImageMapHV maphv,
	Font hostfont,
	boolean sizetodisplay,
	boolean multiline
	)
	{
	// Nothing is drawn in demo mode or lite mode.
	if(XxapIpr.isDemoMode(true))
	    return;
	if(XxapIpr.isLiteMode(true))
	    return;
	
	Jpxyd o = origin;
	if(maphv != null)
	    {
	    // The angle is rebuilt by mapping both the origin and a point one unit along the angle
	    // from HV to XY. This way a rotated or unevenly scaled HV frame gives the matching
	    // direction in image coordinates.
	    Jpxyd jpxyd = maphv.mapHVtoXY
	    	(
	    	o.xd+1*Math.cos(angle),
	    	o.yd+1*Math.sin(angle)
	    	);
	    o = maphv.mapHVtoXY(o);
	    angle = MathX.atan20(jpxyd.yd-o.yd, jpxyd.xd-o.xd);
	    }
	else
	    o = (Jpxyd)o.clone();

	// Cell and leading sizes are mapped from image to display units. When sizetodisplay is set
	// they are already display pixels, so the raw values replace the mapped ones.
	Dimension cell = imagemapvga.mapItoG(new Jpxywindow(0, 0, width, height));
	Dimension  px  = imagemapvga.mapItoG(new Jpxywindow(0, 0,  hlead, hlead));
	Dimension  py  = imagemapvga.mapItoG(new Jpxywindow(0, 0,  vlead, vlead));

	if(sizetodisplay)
	    {
	    cell.width = width;
	    cell.height = height;
	    px.width = px.height = hlead;
	    py.width = py.height = vlead;
	    }

	
	if(angle != 0)
	    {
	    Jpxy jpxy = new Jpxy();
	    // A unit direction scaled by 100000 keeps precision through the integer point mapping, and
	    // reading the angle back after mapping accounts for unequal x and y display scales.
	    jpxy.x = IntX.round(100000D*Math.cos(angle));
	    jpxy.y = IntX.round(100000D*Math.sin(angle));
	    Jpxy tmp = imagemapvga.mapItoVGA(jpxy, true);
	    angle = MathX.atan20(tmp.y, tmp.x);
	    }

	int counter = 0;
	while(text.length() != 0)
	    {
	    String tmp = text;
	    int index = tmp.indexOf('\n');
	    // Each pass takes the text up to the next newline. A trailing newline ends the loop
	    // without an extra line, while two newlines in a row give an empty line that still
	    // advances counter.
	    if (index >= 0 && multiline) 
		{
		tmp = text.substring(0, index);
		text = text.substring(index + 1);
		} 
	    else 
		text = "";

	    if (hostfont != null) 
		{
		// The font size is scaled by the ratio of the mapped cell size sum to the unmapped one.
		// For example, width 8 and height 12 mapped to 16 and 24 turn size 10 into 10*40/20 = 20.
		Font font = new Font(hostfont.getName(),hostfont.getStyle(),hostfont.getSize()*(cell.width+cell.height)/(width+height));
		FontMetrics fm = 
	       	    Toolkit.getDefaultToolkit().getFontMetrics(font);

		Jpxy xjpxy = imagemapvga.mapItoVGA(o, true);
		double penx = xjpxy.x;
		double peny = xjpxy.y;

		// Line n starts n times (ascent plus twice the vertical leading) from the origin, along
		// the angle plus a right angle. With ascent 10 and leading 2, the third line (counter 2)
		// is shifted 28 pixels.
		penx += counter*(fm.getMaxAscent()+py.height*2)*Math.cos(angle+1.5707963267948966);
		peny += counter*(fm.getMaxAscent()+py.height*2)*Math.sin(angle+1.5707963267948966);
		for(int i=0;i<tmp.length();i++)
		    {
		    char ch = tmp.charAt(i);
		    byte charmap[];
		    try
			{
			// The bitmap is ascent plus descent rows by one and a half character widths, matching
			// the sizes given to getCharMap and drawchars4; a zero size skips the character.
			charmap = new byte [(fm.getMaxDescent()+fm.getMaxAscent())*(int)(fm.charWidth(ch)*1.5)];
			if(charmap.length == 0)
			     continue;

			AwtX.getCharMap
			    (
			    XXAP.theMainFrame,
			    font, 
			    ch, 
			    charmap, 
			    (int)(fm.charWidth(ch)*1.5), 
			    fm.getMaxDescent()+fm.getMaxAscent(), 
			    fm.getMaxAscent()
			    );
			
			Jpxipl.pxip8_drawchars4
			    (
			    null,
			    image,
			    new Jpxy(IntX.round(penx), IntX.round(peny)), 
			    angle, 
			    charmap, 
			    (int)(fm.charWidth(ch)*1.5), 
			    fm.getMaxDescent()+fm.getMaxAscent(), 
			    fm.getMaxAscent(), 
			    px.width,
			    py.height, 
			    bundle, 
			    pencolor,
			    backcolor,
			    null,
			    null
			    );
			}
		    catch(JpxerrnoException e)
			{
			// Error code -1 is passed over and drawing goes on; any other error is logged and ends
			// this line, though later lines are still drawn.
			if(e.errcode != -1)
			    {
			    ErrLog.post(null, e);
			    break;
			    }
			}
		    catch (OutOfMemoryError e)
			{
			// Running out of memory for a large font's bitmap is reported and ends this line.
			ErrLog.postError(null, mesgMem);
		    	break;
			}
		    // The pen advances along the angle by the character width plus the mapped horizontal
		    // leading.
		    penx += (fm.charWidth(ch)+px.width)*Math.cos(angle);
		    peny += (fm.charWidth(ch)+px.width)*Math.sin(angle);
		    }
		}
	    else
		{
		try
		    {
		    Jpxy jpxy = 
		    	 imagemapvga.mapItoVGA(o, true);
		    // The built-in path offsets each line by the mapped cell height plus twice the
		    // vertical leading; every error here is logged, including code -1.
		    jpxy.x += counter*(cell.height+py.height*2)*Math.cos(angle+Math.PI/2);
		    jpxy.y += counter*(cell.height+py.height*2)*Math.sin(angle+Math.PI/2);

		    Jpxipl.pxip8_drawchars3
			(
			null,
			image, 
			jpxy, 
			angle, 
			tmp,
			tmp.length(),
			cell.width, 
			cell.height, 
			px.width, 
			py.height, 
			bundle, 
			pencolor,
			backcolor,
			null,
			null
			);
		    }
		catch(JpxerrnoException e)
		    {
		    ErrLog.post(null, e);
		    }
		}
	    counter ++;
	    }
	}



    /**
     * Draws the text into the image's own pixels, in image coordinates. It uses the same line
     * splitting and layout as renderOnVGA, but the sizes, leading and host font are used unmapped,
     * and error code -1 is ignored in both branches.
     */
    static void render
    	(
	Jpximage image, 
	String text, 
	Jpxyd origin, 
	int width, 
	int height, 
	int hlead, 
	int vlead, 
	double angle, 
	int bundle, 
	int[] pencolor,
	int[] backcolor,
	ImageMapHV maphv,
	Font hostfont,
	boolean multiline
	)
	{
	if(XxapIpr.isDemoMode(true))
	    return;
	if(XxapIpr.isLiteMode(true))
	    return;
	
	Jpxyd o = origin;
	if(maphv != null)
	    {
	    Jpxyd jpxyd = maphv.mapHVtoXY
	    	(
	    	o.xd+1*Math.cos(angle),
	    	o.yd+1*Math.sin(angle)
	    	);
	    o = maphv.mapHVtoXY(o);
	    angle = MathX.atan20(jpxyd.yd-o.yd, jpxyd.xd-o.xd);
	    }
	else
	    o = (Jpxyd)o.clone();

	int counter = 0;
	while(text.length() != 0)
	    {
	    String tmp = text;
	    int index = tmp.indexOf('\n');
	    if (index >= 0 && multiline) 
		{
		tmp = text.substring(0, index);
		text = text.substring(index + 1);
		} 
	    else 
		text = "";
	    if(hostfont != null)
		{
		FontMetrics fm = 
	       	    Toolkit.getDefaultToolkit().getFontMetrics(hostfont);

		double px = o.xd;
		double py = o.yd;

		px += counter*(fm.getMaxAscent()+vlead*2)*Math.cos(angle+1.5707963267948966);
		py += counter*(fm.getMaxAscent()+vlead*2)*Math.sin(angle+1.5707963267948966);
		for(int i=0;i<tmp.length();i++)
		    {
		    char ch = tmp.charAt(i);
		    byte charmap[];
		    charmap = new byte [(fm.getMaxDescent()+fm.getMaxAscent())*(int)(fm.charWidth(ch)*1.5)];
		    if(charmap.length == 0)
			 continue;

		    AwtX.getCharMap(
			XXAP.theMainFrame,
			    hostfont, ch, 
			    charmap, 
			    (int)(fm.charWidth(ch)*1.5), 
			    fm.getMaxDescent()+fm.getMaxAscent(), 
			    fm.getMaxAscent() 
			    );
		    
		    try
			{
			Jpxipl.pxip8_drawchars4
			    (
			    null,
			    image,
			    new Jpxy(IntX.round(px), IntX.round(py)), 
			    angle, 
			    charmap, 
			    (int)(fm.charWidth(ch)*1.5), 
			    fm.getMaxDescent()+fm.getMaxAscent(), 
			    fm.getMaxAscent(), 
			    hlead, 
			    vlead, 
			    bundle, 
			    pencolor,
			    backcolor,
			    null,
			    null
			    );
			}
		    catch(JpxerrnoException e)
			{
			if(e.errcode != -1)
			    {
			    ErrLog.post(null, e);
			    break;
			    }
			}
		    px += (fm.charWidth(ch)+hlead)*Math.cos(angle);
		    py += (fm.charWidth(ch)+hlead)*Math.sin(angle);
		    }
		}
	    else
		{	
		try
		    {
		    double px = o.xd;
		    double py = o.yd;

		    px += counter*(height+vlead*2)*Math.cos(angle+1.5707963267948966);
		    py += counter*(height+vlead*2)*Math.sin(angle+1.5707963267948966);

		    Jpxipl.pxip8_drawchars3
			(
			null,
			image, 
			new Jpxy(IntX.round(px), IntX.round(py)), 
			angle, 
			tmp,
			tmp.length(),
			width, 
			height, 
			hlead, 
			vlead, 
			bundle, 
			pencolor,
			backcolor,
			null,
			null
			);
		    }
		catch(JpxerrnoException e)
		    {
		    if(e.errcode != -1)
			ErrLog.post(null, e);
		    }
		}
	    counter ++;
	    }
	}
  
    /**
     * Message logged when a host-font character bitmap cannot be allocated.
     */
    static Frase mesgMem = (new MoiFrases("GraphicText")).ferror("Insufficient memory - font size too large.");

    public GraphicObjPanel getMuiPanel
	(
	MuiInputee inputee,
	ImageObj imageobj, 
	ImageVorker imagevorker, 
	ImageMapHV maphv,
	long topmask, 
	String title, 
	String hidekey
	)
	    {
	    // Returns a panel that edits this text object.
	    return new GraphicTextPanel(this, inputee, imageobj, imagevorker, maphv, topmask, title, hidekey);
	    }


    public int getDope()
	{
	return 4;
	};

    /**
     * Rewrites this object in place into display coordinates for the given mapping: sizes,
     * leading, angle, host font size and origin all become display values. Applying it again would
     * map values that are already mapped.
     */
    public void setMapVGA(ImageMapVGA map)
	{
	Dimension cell = map.mapItoG(new Jpxywindow(0, 0, width, height));
	Dimension  px  = map.mapItoG(new Jpxywindow(0, 0,  hlead, hlead));
	Dimension  py  = map.mapItoG(new Jpxywindow(0, 0,  vlead, vlead));

	if(sizetodisplay)
	    {
	    cell.width = width;
	    cell.height = height;
	    px.width = px.height = hlead;
	    py.width = py.height = vlead;
	    }
	
	// cell size before mapping, for scaling the host font
	int oldsize = width+height;
	width  = cell.width;
	height = cell.height;
	hlead = px.width;
	vlead = py.width;
	if(angle != 0)
	    {
	    Jpxy jpxy = new Jpxy();
	    jpxy.x = IntX.round(100000D*Math.cos(angle));
	    jpxy.y = IntX.round(100000D*Math.sin(angle));
	    Jpxy tmp = map.mapItoVGA(jpxy, true);
	    angle = MathX.atan20(tmp.y, tmp.x);
	    }

	if(usehostfont)
	    {
	    if(hostfont != null)
	        hostfont = new Font(hostfont.getName(),hostfont.getStyle(),hostfont.getSize()*(cell.width+cell.height)/oldsize);
	    }
	Jpxy jpxy = 
	    	 map.mapItoVGA(origin, true);
	origin = new Jpxyd(jpxy.x, jpxy.y);
	}
    
    /**
     * Keeps the text's on-image direction when the HV map changes. The angle is turned from the
     * old HV frame into XY, then from XY into the new HV frame, around the current origin, before
     * the superclass call.
     */
    public void setNewMapHV(ImageMapHV oldmap, ImageMapHV newmap)
	{
	if(oldmap != null)
	    {
	    // map the angle back from the old HV coordinates
	    Jpxyd hv1, hv0;
	    hv1 = oldmap.mapHVtoXY(origin.xd+1*Math.cos(angle), origin.yd+1*Math.sin(angle));
	    hv0 = oldmap.mapHVtoXY(origin);
	    angle = MathX.atan20(hv1.yd-hv0.yd, hv1.xd-hv0.xd);
	    }
	if(newmap != null)
	    {
	    // map the angle into the new HV coordinates
	    Jpxyd hv1, hv0;
	    hv1 = newmap.mapXYtoHV(origin.xd+1*Math.cos(angle), origin.yd+1*Math.sin(angle));
	    hv0 = newmap.mapXYtoHV(origin);
	    angle = MathX.atan20(hv1.yd-hv0.yd, hv1.xd-hv0.xd);
	    }
	super.setNewMapHV(oldmap,newmap);
	}
    }
