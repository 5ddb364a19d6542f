/*
 * Text graphic whose displayed string is put together at render time from a label, an image buffer
 * number and an image time stamp, as chosen by the showdope bit flags. renderOnImage calls
 * getDopeText with the image object and index on each render, so the text follows the current
 * image. getTimeStamp is the single place that reads the stamp from the image object.
 */
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

class GraphicImageDopeText extends GraphicText implements Cloneable,
		Serializable {

	public static final int SHOWTEXT = 0x01, SHOWBUFFERNUMBER = 0x02,
			SHOWDATETIMESTAMP = 0x04; // bit flags
	/**
	 * Any combination of the three flags is allowed; zero yields an empty string.
	 */
	public int showdope = SHOWTEXT; // i.e. Only text is default
	public String renderText;
	/**
	 * When null, MuiStyle.dateFormat is used.
	 */
	public DateFormat dateFormat = null;

	public GraphicImageDopeText(Jpxyd xyd, String label, int ht, int vt,
			int halign, int valign, double th) {
		this(xyd, label, ht, vt, halign, valign, th, false);
	}

	public GraphicImageDopeText(Jpxyd xyd, String label, int ht, int vt,
			int halign, int valign, double th, boolean useBackground) {
		this(xyd, label, ht, vt, halign, valign, th, useBackground, false,
				SHOWTEXT);
	}
	
	public GraphicImageDopeText(Jpxyd xyd, String label, int ht, int vt,
			int halign, int valign, double th, boolean useBackground,
			boolean multiline, int showdope) {
		super(xyd, label, ht, vt, halign, valign, th, useBackground, multiline);
		this.showdope = showdope;
	}

	public void renderOnImage(Jpximage im, ImageMapHV mapHV,
		ImageObj altobjs, int index) {
		PixelValue fc = new PixelValue(color);
		PixelValue bc = new PixelValue(backcolor);
		render(im, getDopeText(altobjs, index),
				origin, width, height, hlead, vlead, angle,
				115, fc.getRescaledIntValue(im.d, false), 
				useback ? bc.getRescaledIntValue(im.d, false) : null,
						mapHV, usehostfont ? hostfont : null, multiline);
	}

	@Override
	public String getRenderText() {
		return renderText;
	}

	/*
	 * Builds the displayed text from the selected dope fields: the label,
	 * the buffer number and the time stamp.
	 */
	public String getDopeText(ImageObj altobjs, int index) {
		String ls = "";
		boolean use = false;
	  if ((showdope & SHOWTEXT) != 0) {
	    ls = text;
	    use = true;
	  }
	  if ((showdope & SHOWBUFFERNUMBER) != 0) {
	    // use records whether a part came before, so a separator goes only between parts: text "A"
	    // with the buffer flag gives "A / n", or A and n on separate lines when multiline, where n
	    // is index plus XXAP.guiImageZIndex().
	    if (use) ls =  ls + (multiline ? "\n" : " / ");
	    ls = ls + Integer.toString(index+XXAP.guiImageZIndex());
	    use = true;
	  }
	  if  ((showdope & SHOWDATETIMESTAMP) != 0) {
	  	if (use) ls =  ls + (multiline ? "\n" : " / ");
	  	long[] stamp = getTimeStamp(altobjs, index);
	  	// With a null stamp nothing is appended, though the separator added above stays.
	  	if (stamp  != null) {
	  		DateFormat df = (dateFormat != null ? dateFormat : MuiStyle.dateFormat);
	  				// Each call formats with its own copy, since DateFormat instances are not
	  				// thread-safe and the default one is shared.
	  				df = (DateFormat)df.clone();
	  	 // SimpleDateFormatX receives both stamp values; other formats get only stamp[0] as
	  	 // milliseconds.
	  	 if (df instanceof SimpleDateFormatX) {
	  		 ls = ls  + ((SimpleDateFormatX)df).format(stamp[0], stamp[1]);
	  	 }
	  	 else {
	  		 ls = ls + df.format(new Date(stamp[0]));
	  	 }
  		 use = true;
	  	}
	  }
	  return ls;
	}
	
	public void setShowDope(int showdope) {
		this.showdope = showdope;
	}
	
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	protected long[] getTimeStamp(ImageObj altobjs, int index) {
		return altobjs.getTimeStamp(index);
	}
}
