import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** shows AOI in readable descriptive form
*/
class AOIDescriptionCanvas extends MuiCanvas {
    private ImageAOI aoi;
    private String format;
    private int fieldwidth;

    //constructor -----------------------------------

    //new MuiCanvas with initial parameters
    //fieldwidth is the fieldwidth of the inputfields that should contain the field
    //fieldwidth==0: actual size of roffed texts
    public AOIDescriptionCanvas (ImageAOI aoi, String msgkey, int fieldwidth) {
	// The message key is kept as the format for painting and sizing.
	this.aoi = aoi;
	this.format = msgkey;
	this.fieldwidth = fieldwidth;

	//style it
	MuiStyle.setStyle (this);

	//set size
	doSize (aoi.toStrings (format));
    }

    //new MuiCanvas with initial parameters
    public AOIDescriptionCanvas (ImageAOI aoi, String msgkey) {
	this (aoi, msgkey, 0);
    }

    //set size with strings
    private void doSize (String[] strings) {
	// Sizing uses the hint font, the same font paint draws with.
	FontMetrics fmhint = getFontMetrics (MuiStyle.hintFont ());
	Dimension curdim = getSize ();
	Dimension newdim;

	// Free size: widest string plus a fifth, and half a line spare. Example: widest 100 px, 3
	// strings, line height 12 gives 120 x 42.
	if (fieldwidth == 0) {
	    //size of actual roffed texts

	    //find maxwidth
	    int maxwdt = 0;

	    for (int i = 0; i < strings.length; i++)
		maxwdt = Math.max (maxwdt, fmhint.stringWidth (strings[i]));

	    //set size rather square
	    newdim = new Dimension ((int) (maxwdt * 1.2), (int) ((0.5 + strings.length) * fmhint.getHeight ()));
	} else {
	    //size of input fields

	    //size of fields of inputfields
	    int wdt = MuiStyle.getFieldSize (fieldwidth, getFontMetrics (MuiStyle.inputFont ())).width;
	    //actual number of lines needed
	    int lines = 0;

	    // Field size: each string is wrapped at commas to the field width. Height covers the
	    // wrapped lines, one line per string, the gaps between strings and half a line. Example: 2
	    // strings wrapped into 3 lines, height 12 gives (3+2+1+0.5)*12 = 78.
	    for (int i = 0; i < strings.length; i++) {
		//roff string
		Frase[] roffed = Frase.roff (fmhint, wdt, new Frase (strings[i]), ",");

		// The width grows when a wrapped piece plus a 4 px margin is wider than the field, and
		// later strings are then wrapped to that wider width.
		lines += roffed.length;

		//width to show
		for (int j = 0; j < roffed.length; j++)
		    wdt = Math.max (wdt, 4 + fmhint.stringWidth (roffed[j].toString ()));
	    }

	    //newdim of inputfields
	    newdim = new Dimension (wdt, (int) ((lines + strings.length + Math.max (0, strings.length - 1) + 0.5) * fmhint.getHeight ()));
	}

	// The canvas only grows, never shrinks, so it keeps its largest size across AOI changes.
	if (newdim.width > curdim.width || newdim.height > curdim.height) {
	    setSize (newdim);
	    invalidate ();
	    validate ();
	}
    }

    //paint -----------------------------------------

    //overriden update
    public void update(Graphics g) {
	//precondition
	if (MuiAWT.isDisplayFrozen ())
	    return;

	//call super
	super.update (g);
    }

    //paint
    public void paint (Graphics g) {
	//precondition
	if (MuiAWT.isDisplayFrozen ())
	    return;

	//style
	FontMetrics fmhint = getFontMetrics (MuiStyle.hintFont ());

	g.setFont (MuiStyle.hintFont ());
	g.setColor (MuiStyle.activityhighlightColor);

	// Painting always uses the stored format, the same one the sizing uses.
	String[] strings = aoi.toStrings (format);

	if (fieldwidth == 0) {
	    //paint in actual roffed size

	    //paint actual descr. of AOI
	    for (int i = 0; i < strings.length; i++)
		g.drawString (strings[i], 4, fmhint.getHeight () * (i + 1));
	} else {
	    //paint in inputfields size

	    int lines = 0;

	    // Wrapping uses the current width, which the sizing step keeps at least as wide as the
	    // field.
	    for (int i = 0; i < strings.length; i++) {
		//roff string
		Frase[] roffed = Frase.roff (fmhint, getSize ().width, new Frase (strings[i]), ",");

		//display roffed, one line each
		for (int n = 0; n < roffed.length; n++)
		    g.drawString (roffed[n].toString (), 2, fmhint.getHeight () * (lines + n + 1));

		// One empty line is left between strings, matching the gap reserved in the height.
		lines += roffed.length + 1;
	    }
	}
    }

    //set new aoi
    public void setNewAOI (ImageAOI aoi) {
	//store new aoi
	this.aoi = aoi;

	//size it
	doSize (aoi.toStrings (format));

	//repaint
	repaint ();
    }
}
