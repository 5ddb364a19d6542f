import java.io.Serializable;

/**
 * A color space is a hint, whose low four bits give the number of slices, plus a slice map with
 * one bit per selected slice. Example: hint 0x43 allows 3 slices, so map 7 selects all of them and
 * map 2 selects only the second.
 */
class ColorSpace implements Cloneable, Serializable {


    /* kinds of color we know about: */

    private int hint;

    /**
     * Each kind is a single bit so callers can OR several into one colors mask. Bits 0x1000 to
     * 0x4000 are taken by SLICE1OFN, SLICENOFN and INDEXPALETTE.
     */
    static final int BAYERX4 = 0x1;
    static final int GREY    = 0x2;
    static final int RGB     = 0x4;
    static final int HSB     = 0x8;
    static final int YCRCB   = 0x10;
    static final int BGR     = 0x20;
    static final int RGBX    = 0x40;
    static final int BGRX    = 0x80;
    static final int YIQ     = 0x100;
    static final int BAYER   = 0x200;
    static final int CMY     = 0x400;
    static final int CMYK    = 0x800;
    static final int INDEXPALETTE = 0x4000;
    static final int ALL1SPACE = GREY;
    /**
     * 0xDFC is the OR of RGB, HSB, YCRCB, BGR, RGBX, BGRX, YIQ, CMY and CMYK.
     */
    static final int ALL3SPACE = 0xDFC;
    static final int ALLSPACE = 0xD3E;
    static final int SLICE1OFN = 0x1000; /* unary operator on a */
					/* string of spaces */
    static final int SLICENOFN = 0x2000; /* n-ary operator on string */
					/* of spaces */

    private int slicemap; /* a bitmap having one bit for each */
			/* interesting slice id */
    private int sliceindex; /* you might want to think of this */
				/* as the log2 of slicemap */

    /* accessors */

    /*  the default constructor: give it a color space to create, let it
     *  figure out which interesting slices you want ...
     */
    public ColorSpace(int newhint) {
	// -1 has every bit set, so the masking keeps every slice the hint allows and isAllSlices() is
	// true.
	this(newhint, -1);
    }

    /*  if you insist on specifying the slice; you might have to override
     *  this method for anomalous color spaces
     */
    public ColorSpace(int newhint, int newslice) {
	hint = newhint;
	// getMaxSliceCount() reads hint, so hint must be assigned before this line.
	slicemap = newslice & IntX.mask(getMaxSliceCount());
	sliceindex = MathX.ilog2e(newslice);
    }

    /* return maximum count of slices for this colorspace
     */
    public int getMaxSliceCount() {
	// Only the low nibble counts, so a hint can declare at most 15 slices. Hint 0 declares none.
	return hint & 0xF;
    }

    /* is this a color space where the full slice set is specified?
     * all bits in the slice set are set ...
     */
    public boolean isAllSlices() {
	return IntX.mask(getMaxSliceCount()) == slicemap;
    }

    /*  slice index is the log2 of the slice
     */
    public int sliceIndex() {
	return sliceindex;
    }

    public int getSliceIndex() {
	return sliceindex;
    }

    public int getHint() {
	return hint;
    }

    public int getSliceCount() {
        int sc = 0;
        // The unsigned shift fills with zeros, so the loop ends even when bit 31 is set. Example:
        // map 0xB (binary 1011) counts 3.
        for (int tmp_sc = slicemap; tmp_sc != 0; tmp_sc >>>=1)
            if ((tmp_sc & 0x1) != 0) ++sc;
        return sc;
    }

    public int getSliceMap() {
	return slicemap;
    }


/*  static public data/methods ...
 * to set up a translation array that you could use to select from a
 * menu of color choices ...
 */
    public static String enumString(int i) {
	// Index i must name the same entry here and in enumColor(i), because toString and fromString
	// pair the two by index. New entries go into both switches at the same index. No real entry
	// may have an empty name or hint 0, since those mark the end of the list.
	switch (i) {
	case 0:
	    return "Grey Level";
	case 1:
	    return "RGB";
	case 2:
	    return "R of RGB";
	case 3:
	    return "G of RGB";
	case 4:
	    return "B of RGB";
	case 5:
	    return "HSB";
	case 6:
	    return "H of HSB";
	case 7:
	    return "S of HSB";
	case 8:
	    return "B of HSB";
	case 9:
	    return "YCrCb";
	case 10:
	    return "Y  of YCrCb";
	case 11:
	    return "Cr of YCrCb";
	case 12:
	    return "Cb of YCrCb";
	case 13:
	    return "Index+Palette";
	case 14:
	    return "BGR";
	case 15:
	    return "B of BGR";
	case 16:
	    return "G of BGR";
	case 17:
	    return "R of BGR";
	case 18:
	    return "RGB+Pad";
	case 19:
	    return "R of RGB+Pad";
	case 20:
	    return "G of RGB+Pad";
	case 21:
	    return "B of RGB+Pad";
	case 22:
	    return "BGR+Pad";
	case 23:
	    return "B of BGR+Pad";
	case 24:
	    return "G of BGR+Pad";
	case 25:
	    return "R of BGR+Pad";
	case 26:
	    return "Bayer";
	case 27:
	    return "R of Bayer";
	case 28:
	    return "Gr of Bayer";
	case 29:
	    return "Gb of Bayer";
	case 30:
	    return "B of Bayer";
	case 31:
	    return "CMY";
	case 32:
	    return "C of CMY";
	case 33:
	    return "M of CMY";
	case 34:
	    return "Y of CMY";
	case 35:
	    return "CMYK";
	case 36:
	    return "C of CMYK";
	case 37:
	    return "M of CMYK";
	case 38:
	    return "Y of CMYK";
	case 39:
	    return "K of CMYK";
	default:
	    return "";
	}
    }
    /**
     * The default's hint 0 is what ends the loop in toString. HSB numbers its slices in reverse of
     * RGB: H is bit 4 and B is bit 1.
     */
    public static ColorSpace enumColor(int i) {
	ColorSpace cs;
	switch (i) {
	case 0: /* GREY1 */
	    cs = new ColorSpace(1, 1);
	    break;
	case 1: /* RGB ALL */
	    cs = new ColorSpace(0x43, 7);
	    break;
	case 2: /* RED */
	    cs = new ColorSpace(0x43, 1);
	    break;
	case 3: /* GREEN */
	    cs = new ColorSpace(0x43, 2);
	    break;
	case 4: /* BLUE */
	    cs = new ColorSpace(0x43, 4);
	    break;
	case 5: /* HSB ALL */
	    cs = new ColorSpace(0x23, 7);
	    break;
	case 6: /* H */
	    cs = new ColorSpace(0x23, 4);
	    break;
	case 7: /* S */
	    cs = new ColorSpace(0x23, 2);
	    break;
	case 8: /* B */
	    cs = new ColorSpace(0x23, 1);
	    break;
	case 9: /* YCrCb ALL */
	     cs = new ColorSpace(0x13, 7);
	    break;
	case 10: /* Y */
	    cs = new ColorSpace(0x13, 1);
	    break;
	case 11: /* Cr */
	    cs = new ColorSpace(0x13, 2);
	    break;
	case 12: /* Cb */
	    cs = new ColorSpace(0x13, 4);
	    break;
	case 13: /* index + palette */
	    cs = new ColorSpace(0x11, 1);
	    break;
	case 14: /* BGR ALL */
	    cs = new ColorSpace(0x3, 7);
	    break;
	case 15: /* BLUE */
	    cs = new ColorSpace(0x3, 1);
	    break;
	case 16: /* GREEN */
	    cs = new ColorSpace(0x3, 2);
	    break;
	case 17: /* RED */
	    cs = new ColorSpace(0x3, 4);
	    break;
	case 18: /* RGB X ALL */
	    cs = new ColorSpace(0x24, 15);
	    break;
	case 19: /* RED */
	    cs = new ColorSpace(0x24, 1);
	    break;
	case 20: /* GREEN */
	    cs = new ColorSpace(0x24, 2);
	    break;
	case 21: /* BLUE */
	    cs = new ColorSpace(0x24, 4);
	    break;
	case 22: /* BGR X ALL */
	    cs = new ColorSpace(0x4, 15);
	    break;
	case 23: /* BLUE */
	    cs = new ColorSpace(0x4, 1);
	    break;
	case 24: /* GREEN */
	    cs = new ColorSpace(0x4, 2);
	    break;
	case 25: /* RED */
	    cs = new ColorSpace(0x4, 4);
	    break;
	case 26:
	    cs = new ColorSpace(0x21
		    , 1);
	    break;
	case 27:
	    cs = new ColorSpace(0x34
		    , 1);
	    break;
	case 28:
	    cs = new ColorSpace(0x34
		    , 2);
	    break;
	case 29:
	    cs = new ColorSpace(0x34
		    , 4);
	    break;
	case 30:
	    cs = new ColorSpace(0x34
		    , 8);
	    break;
	case 31:
	    cs = new ColorSpace(0x63
		    , 7);
	    break;
	case 32:
	    cs = new ColorSpace(0x63
		    , 1);
	    break;
	case 33:
	    cs = new ColorSpace(0x63
		    , 2);
	    break;
	case 34:
	    cs = new ColorSpace(0x63
		    , 4);
	    break;
	case 35:
	    cs = new ColorSpace(0x44
		    , 15);
	    break;
	case 36:
	    cs = new ColorSpace(0x44
		    , 1);
	    break;
	case 37:
	    cs = new ColorSpace(0x44
		    , 2);
	    break;
	case 38:
	    cs = new ColorSpace(0x44
		    , 4);
	    break;
	case 39:
	    cs = new ColorSpace(0x44
		    , 8);
	    break;
	default:
	    cs = new ColorSpace(0, 0); /* NULL_COLOR */
	}
	return cs;
    }



    // look up the menu name of a hint/slice pair; unknown pairs give ""
    public static String toString(int mytype, int myslice) {
	// The loop has no bound of its own and stops only at the first hint-0 entry. The slice map
	// must match exactly: map 3 with hint 0x43 matches no entry and gives "".
	for (int i = 0; true; i++) {
	    ColorSpace cs = enumColor(i);
	    if (cs.getHint() == 0) {
		break;
	    } else {
		if (cs.getHint() == mytype &&
		    cs.getSliceMap() == myslice) {
		    return enumString(i);
		}
	    }
	}
	return "";
    }

    /**
     * A name not in the list, including null, yields hint 0 with slice map 0. The comparison is
     * case-sensitive.
     */
    public static ColorSpace fromString(String str) {
	for (int i = 0; true; i++) {
	    String s = enumString(i);
	    if (s.length() == 0) {
		return new ColorSpace(0, 0); /* NULL_COLOR */
	    }
	    if (s.equals(str)) {
		return enumColor(i);
	    }
	}
    }


    public String toString() {
	return toString(hint, slicemap);
    }

    /**
     * All fields are ints, so the shallow copy from Object.clone is a complete copy.
     */
    public Object clone()  { 
	  try {
	    return super.clone();
	  } catch (CloneNotSupportedException e) {
	    throw new InternalError();
	  }
    }

    /**
     * colors is a mask of kind bits plus SLICE1OFN and/or SLICENOFN. The hint must match a
     * requested kind. It then passes under SLICE1OFN when the slice index is non-negative, or
     * under SLICENOFN when every slice is selected. With neither flag set the result is false.
     */
    public boolean isValidColorSpace(int colors) {
	/* might want to put this in a property of the ColorSpace
	 * class itself ...
	 */
	if((getHint() == 0x1 && ((colors & GREY) != 0)) ||
	   (getHint() == 0x43 && ((colors & RGB) != 0)) ||
	   (getHint() == 0x3 && ((colors & BGR) != 0)) ||
	   (getHint() == 0x23 && ((colors & HSB) != 0)) ||
	   (getHint() == 0x63 && ((colors & CMY) != 0)) ||
	   (getHint() == 0x44 && ((colors & CMYK) != 0)) ||
	   (getHint() == 0x24 && ((colors & RGBX) != 0)) ||
	   (getHint() == 0x4 && ((colors & BGRX) != 0)) ||
	   (getHint() == 0x21 && ((colors & BAYER) != 0)) ||
	   (getHint() == 0x34 && ((colors & BAYERX4) != 0)) ||
	   (getHint() == 0x13 && ((colors & YCRCB) != 0)) ||
	   (getHint() == 0x11 && ((colors & INDEXPALETTE) != 0))) {
	    if ((colors & SLICE1OFN) != 0) {
		if (getSliceIndex() >= 0) {
		    return (true);
		}
	    }
	    if ((colors & SLICENOFN) != 0) {
		if (isAllSlices()) {
		    return (true);
		}
	    }
	}
	return (false);
    }

    /**
     * Order matters. SLICE1OFN is tried first and only offers GREY or BAYER. Otherwise SLICENOFN
     * picks the first set kind in the order below. The result is 0 if nothing fits. Example:
     * GREY|RGB|SLICENOFN gives 0x01.
     */
    public static int getValidHint(int colors) {
	/* first check for 1-slice operations ...*/
	if ((colors & SLICE1OFN) != 0) {
	    if ((colors & GREY) != 0) {
		return (0x01);
	    }
	    if ((colors & BAYER) != 0) {
		return (0x21);
	    }
	}
	if ((colors & SLICENOFN) != 0) {
	    if ((colors & GREY) != 0) {
		return (0x01);
	    }
	    if ((colors & BAYERX4) != 0) {
		return (0x34);
	    }
	    if ((colors & RGB) != 0) {
		return (0x43);
	    }
	    if ((colors & BGR) != 0) {
		return (0x3);
	    }
	    if ((colors & HSB) != 0) {
		return (0x23);
	    }
	    if ((colors & CMY) != 0) {
		return (0x63);
	    }
	    if ((colors & CMYK) != 0) {
		return (0x44);
	    }
	    if ((colors & RGBX) != 0) {
		return (0x24);
	    }
	    if ((colors & BGRX) != 0) {
		return (0x4);
	    }
	    if ((colors & YCRCB) != 0) {
		return (0x13);
	    }
	}
	return (0);
    }

    /**
     * Maps a hint back to its kind bit. An unlisted hint gives 0.
     */
    public static int getValidRule(int hint) {
	switch (hint) {
	case 0x1:
	    return(GREY);
	case 0x43:
	    return (RGB);
	case 0x3 :
	    return (BGR);
	case 0x23:
	    return (HSB);
	case 0x63:
	    return (CMY);
	case 0x44:
	    return (CMYK);
	case 0x24:
	    return (RGBX);
	case 0x4:
	    return (BGRX);
	case 0x53:
	    return (YIQ);
	case 0x21:
	    return (BAYER);
	case 0x34:
	    return (BAYERX4);
	case 0x13:
	    return (YCRCB);
	}
	return (0);
    }

    /* true when both hint and slice map match */
    public boolean isequal(ColorSpace cs) {
	// cs must not be null. A clone compares equal, since both compared fields are copied.
	if (hint != cs.getHint()) {
	    return (false);
	}
	if (slicemap != cs.getSliceMap()) {
	    return (false);
	}
	return (true);
    }

}
