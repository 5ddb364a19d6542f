/*
 * Holds one pixel's color in many parallel forms at once and keeps them in step whenever one form
 * is written. The int arrays are scaled to the current bit depth, and each double array holds the
 * matching int values divided by that depth's mask. Constructors and setPixie write a single form,
 * then call pixelValueModified with its code. That call converts the form to its int or float
 * twin, then to frgb, and from frgb fans out to every other array. The ColorSpace hint picks which
 * array is filled or read, the band order and any single-slice selection. resetPixieBits rescales
 * rgb by bit shifts and rebuilds the rest, and getRescaledIntValue uses it briefly to report
 * values at another depth.
 */
import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Packages the color values associated with a pixel of an image, kept in several color spaces
 */
class PixelValue implements Cloneable, Serializable {

    /**
     * the ColorSpace of the pixel value
     */
    public ColorSpace colorspace;

    /**
     * Data containers
     */
    public int[] grey    = new int[ 1 ];
    /**
     * Integer hub: resetPixieBits shifts only this array and rebuilds every other form from it, so
     * rgb is the form that carries a pixel across bit-depth changes.
     */
    public int[] rgb    = new int[ 3 ];
    public int[] bsh    = new int[ 3 ];
    public int[] YCrCb     = new int[ 3 ];
    public int[] yiq     = new int[ 3 ];
    public int[] cmy     = new int[ 3 ];
    public int[] cmyk     = new int[ 4 ];
    // number of bits used by each integer component value
    private int pixiebits = 8;

    /**
     * Double twins of the int arrays; frgb is the hub that every pixelValueModified case reaches
     * before filling the remaining arrays, so it must hold a valid value before any FRGBto
     * conversion runs.
     */
    public double[] fgrey    = new double[ 1 ];
    public double[] frgb    = new double[ 3 ];
    public double[] fYCrCb     = new double[ 3 ];
    public double[] fbsh    = new double[ 3 ];
    public double[] fyiq     = new double[ 3 ];
    public double[] fcmy     = new double[ 3 ];
    public double[] fcmyk     = new double[ 4 ];

    /**
     * encoded Values
     */
    public static final int GREY           =  1;
    /**
     * Codes accepted by pixelValueModified to say which array was just written; these are a
     * separate numbering from the hint numbers the constructors pass to ColorSpace.
     */
    public static final int RGB            =  2;
    public static final int BSH            =  3;
    public static final int YCRCB          =  4;
    public static final int fGREY          =  5;
    public static final int fRGB           =  6;
    public static final int fBSH           =  7;
    public static final int fYCRCB         =  8;
    public static final int YIQ            =  9;
    public static final int fYIQ           = 10;
    public static final int CMY            = 11;
    public static final int fCMY           = 12;
    public static final int CMYK           = 13;
    public static final int fCMYK          = 14;

    /**
     * Constructors for PixelValue.
     */
    public PixelValue( int bitsused, int c ) {
        // The single-int form stores the value as grey and derives every other array at the given
        // depth.
        colorspace = new ColorSpace( 1 );
        this.pixiebits = bitsused;
        this.grey[ 0 ] = c;
        pixelValueModified( GREY );
}

    public PixelValue( int bitsused, int r, int g, int b ) {
        // A non-positive depth is rejected before any array or colorspace is assigned.
        if ( bitsused <= 0 )
            throw new IllegalArgumentException();
        colorspace = new ColorSpace( 67 );
        this.pixiebits = bitsused;
        this.rgb[ 0 ] = r;
        this.rgb[ 1 ] = g;
        this.rgb[ 2 ] = b;
        pixelValueModified( RGB );
}

    /**
     * Color channels come as 0..255, so the depth is fixed at 8 bits here.
     */
    public PixelValue( Color col ) {
        colorspace = new ColorSpace( 67 );
        pixiebits = 8;
        rgb[ 0 ] = col.getRed();
        rgb[ 1 ] = col.getGreen();
        rgb[ 2 ] = col.getBlue();
        pixelValueModified( RGB );
    }

    public PixelValue( int bitsused, int pixvaltype, int pixelvalue1, int pixelvalue2, int pixelvalue3 ) {
        // The fourth component defaults to 0, so a four-band pixel built through this form gets a
        // zero last band.
        this( bitsused, pixvaltype, pixelvalue1, pixelvalue2, pixelvalue3, 0 );
    }

    public PixelValue( int nbits, int pixelhint, int source1, int source2, int source3, int source4 ) {
        if ( nbits <= 0 )
            throw new IllegalArgumentException();
        pixiebits = nbits;
        // The hint chooses the target array; paired hints share one storage layout and differ only
        // in the ColorSpace built afterwards.
        switch ( pixelhint ) {
        case 1 :
        case 17 :
            this.grey[ 0 ] = source1;
            pixelValueModified( GREY );
            break;
        // Hints 3 and 4 store the three sources in reverse, so source1 lands in rgb[2]; setPixie
        // and getIntValue apply the same reversal for these hints, so values read back in the
        // order given.
        case 3 :
        case 4 :
            this.rgb[ 2 ] = source1;
            this.rgb[ 1 ] = source2;
            this.rgb[ 0 ] = source3;
            pixelValueModified( RGB );
            break;
        case 36 :
        case 67 :
            this.rgb[ 0 ] = source1;
            this.rgb[ 1 ] = source2;
            this.rgb[ 2 ] = source3;
            pixelValueModified( RGB );
            break;
        case 35 :
            this.bsh[ 0 ] = source1;
            this.bsh[ 1 ] = source2;
            this.bsh[ 2 ] = source3;
            pixelValueModified( BSH );
            break;
        case 19 :
            this.YCrCb[ 0 ] = source1;
            this.YCrCb[ 1 ] = source2;
            this.YCrCb[ 2 ] = source3;
            pixelValueModified( YCRCB );
            break;
        case 83 :
            this.yiq[ 0 ] = source1;
            this.yiq[ 1 ] = source2;
            this.yiq[ 2 ] = source3;
            pixelValueModified( YIQ );
            break;
        case 99:
            this.cmy [ 0 ] = source1;
            this.cmy [ 1 ] = source2;
            this.cmy [ 2 ] = source3;
            pixelValueModified( CMY );
            break;
        case 68 :
            this.cmyk [ 0 ] = source1;
            this.cmyk [ 1 ] = source2;
            this.cmyk [ 2 ] = source3;
            this.cmyk [ 3 ] = source4;
            pixelValueModified( CMYK );
            break;
        // Unknown hints throw before colorspace is set, and the conversions above read only
        // pixiebits, so assigning colorspace last is safe.
        default :
            throw new IllegalArgumentException();
        }
        colorspace = new ColorSpace( pixelhint );
    }

    public PixelValue( int bitsused, int pixvaltype, int[] pixelvalue ) {
        // At least one element is required; a missing second or third element becomes 0 and
        // elements past the third are never passed on, so a four-band array loses its last value
        // here.
        this( bitsused, pixvaltype, pixelvalue[ 0 ], pixelvalue.length > 1 ? pixelvalue[ 1 ] : 0, pixelvalue.length > 2 ? pixelvalue[ 2 ] : 0 );
    }

    /**
     * The double constructors never set pixiebits, so the int arrays are derived at the field's
     * default of 8 bits.
     */
    public PixelValue( double grey ) {
        colorspace = new ColorSpace( 1 );
        fgrey[ 0 ] = grey;
        pixelValueModified( fGREY );
    }

    public PixelValue( double red, double green, double blue ) {
        colorspace = new ColorSpace( 67 );
        frgb[ 0 ] = red;
        frgb[ 1 ] = green;
        frgb[ 2 ] = blue;
        pixelValueModified( fRGB );
    }

    public PixelValue( int pixvaltype, double pixelvalue1, double pixelvalue2, double pixelvalue3 ) {
        this( pixvaltype, pixelvalue1, pixelvalue2, pixelvalue3, 0.0 );
    }

    /**
     * Mirrors the integer constructor's hint switch, writing the float arrays and letting
     * pixelValueModified derive the int forms from them.
     */
    public PixelValue( int pixvaltype, double v0, double v1, double v2, double v3 ) {
        switch ( pixvaltype ) {
        case 1 :
        case 17 :
            fgrey[ 0 ] = v0;
            pixelValueModified( fGREY );
            break;
        case 3 :
        case 4 :
            frgb[ 2 ] = v0;
            frgb[ 1 ] = v1;
            frgb[ 0 ] = v2;
            pixelValueModified( fRGB );
            break;
        case 36 :
        case 67 :
            frgb[ 0 ] = v0;
            frgb[ 1 ] = v1;
            frgb[ 2 ] = v2;
            pixelValueModified( fRGB );
            break;
        case 35 :
            fbsh[ 0 ] = v0;
            fbsh[ 1 ] = v1;
            fbsh[ 2 ] = v2;
            pixelValueModified( fBSH );
            break;
        case 19:
            fYCrCb[ 0 ] = v0;
            fYCrCb[ 1 ] = v1;
            fYCrCb[ 2 ] = v2;
            pixelValueModified( fYCRCB );
            break;
        case 83 :
            fyiq[ 0 ] = v0;
            fyiq[ 1 ] = v1;
            fyiq[ 2 ] = v2;
            pixelValueModified( fYIQ );
            break;
        case 99 :
            fcmy[ 0 ] = v0;
            fcmy[ 1 ] = v1;
            fcmy[ 2 ] = v2;
            pixelValueModified( fCMY );
            break;
        case 68 :
            fcmyk[ 0 ] = v0;
            fcmyk[ 1 ] = v1;
            fcmyk[ 2 ] = v2;
            fcmyk[ 3 ] = v3;
            pixelValueModified( fCMYK );
            break;
        default :
            throw new IllegalArgumentException();
        }
        colorspace = new ColorSpace( pixvaltype );
    }

    public PixelValue( int pixvaltype, double[] pixelvalue ) {
        // Same defaulting as the int-array form: missing second or third entries become 0.0 and a
        // fourth entry is ignored.
        this( pixvaltype, pixelvalue[ 0 ], pixelvalue.length > 1 ? pixelvalue[ 1 ] : 0.0, pixelvalue.length > 2 ? pixelvalue[ 2 ] : 0.0 );
    }

    public void resetPixelType ( Jpximagedata imgdata ) {
        // Takes both the hint and the depth from the image data; resetPixieBits then rescales rgb
        // and rebuilds every other array, so the color is kept but reinterpreted under the new
        // hint.
        colorspace = new ColorSpace( imgdata.pixelhint );
        resetPixieBits( imgdata.i_bitsused );
    }

    /**
     * these setValue methods work with the int and double arrays
     */
    public void setPixie( int value, int bandIndex ) {
        // Writes one band of the array chosen by the current hint and regenerates all other forms;
        // a hint with no matching case changes nothing, and a bandIndex outside the target array
        // throws ArrayIndexOutOfBoundsException.
        switch ( colorspace.getHint() ) {
        case 17 :
        case 1 :
            grey[ 0 ] = value;
            pixelValueModified( GREY );
            break;
        // For hint 4, band 3 is ignored; other bands fall through to case 3, which writes rgb[2 -
        // bandIndex], so band 0 updates rgb[2], matching the reversed read in getIntValue.
        case 4 :
            if ( bandIndex == 3 )
                break;
        case 3 :
            rgb[ 2 - bandIndex ] = value;
            pixelValueModified( RGB );
            break;
        // For hint 36, band 3 is ignored; other bands fall through to case 67 and index rgb
        // directly.
        case 36 :
            if ( bandIndex == 3 )
                break;
        case 67 :
            rgb[ bandIndex ] = value;
            pixelValueModified( RGB );
            break;
        case 35 :
            bsh[ bandIndex ] = value;
            pixelValueModified( BSH );
            break;
        case 19 :
            YCrCb[ bandIndex ] = value;
            pixelValueModified( YCRCB );
            break;
        case 83 :
            yiq[ bandIndex ] = value;
            pixelValueModified( YIQ );
            break;
        case 99 :
            cmy[ bandIndex ] = value;
            pixelValueModified( CMY );
            break;
        case 68 :
            cmyk[ bandIndex ] = value;
            pixelValueModified( CMYK );
            break;
        }
    }

    public void setPixie( double value, int bandIndex ) {
        // Same dispatch as the int setter, but it writes the float arrays and regenerates the int
        // forms from them.
        switch ( colorspace.getHint() ) {
        case 17 :
        case 1 :
            fgrey[ 0 ] = value;
            pixelValueModified( fGREY );
            break;
        case 4 :
            if ( bandIndex == 3 )
                break;
        case 3 :
            frgb[ 2 - bandIndex ] = value;
            pixelValueModified( fRGB );
            break;
        case 36 :
            if ( bandIndex == 3 )
                break;
        case 67 :
            frgb[ bandIndex ] = value;
            pixelValueModified( fRGB );
            break;
        case 35 :
            fbsh[ bandIndex ] = value;
            pixelValueModified( fBSH );
            break;
        case 19 :
            fYCrCb[ bandIndex ] = value;
            pixelValueModified( fYCRCB );
            break;
        case 83 :
            fyiq[ bandIndex ] = value;
            pixelValueModified( fYIQ );
            break;
        case 99 :
            fcmy[ bandIndex ] = value;
            pixelValueModified( fCMY );
            break;
        case 68 :
            fcmyk[ bandIndex ] = value;
            pixelValueModified( fCMYK );
            break;
        }
    }

    /**
     * returns the int values rescaled to the bit depth of the given image data
     */
    public int[] getRescaledIntValue( Jpximagedata data, boolean reversed ) {
        // Target depth comes from the image; data that is not unsigned integer is read at 32 bits.
        int bitsrescaleTo = data.i_bitsused;
        if ( ! data.isUint() )
            bitsrescaleTo = 32;
        // The depth is changed only long enough to read, then restored. Each resetPixieBits call
        // rebuilds every non-rgb array from rgb. getIntValue always returns a newly built array,
        // so restoring the depth does not alter the result. With all-ones masks, an 8-bit red of
        // 255 reads back as 65535 at 16 bits.
        int bitsSave = pixiebits;
        resetPixieBits( bitsrescaleTo );
        int[] rescaledinfo = getIntValue( reversed );
        resetPixieBits( bitsSave );
        return rescaledinfo;
    }

    public int[] getIntValue( boolean reversed ) {
        return getIntValue( colorspace, reversed );
    }

    public int[] getIntValue( ) {
        return getIntValue( false );
    }

    /**
     * First picks a source array for the hint; grey and the prebuilt four-slot layouts may return
     * at once. The slice index and slice count of cspace then decide between one band, three
     * bands, four bands or the three-zero fallback.
     */
    public int[] getIntValue( ColorSpace cspace, boolean reversed ) {
        int[] values;
        switch ( cspace.getHint() ) {
        case 17 :
        case 1 :
            values = new int[] { grey[ 0 ] };
            return values;
        // Hint 4 builds a four-slot copy with rgb reversed and a zero fourth slot; when all slices
        // are wanted it is returned as is.
        case 4 :
            values = new int[ 4 ];
            values[ 0 ] = rgb[ 2 ];
            values[ 1 ] = rgb[ 1 ];
            values[ 2 ] = rgb[ 0 ];
            if (cspace.isAllSlices())
                return values;
            break;
        case 3 :
            // Hint 3 reads rgb as stored but flips reversed, so a default read comes back
            // reversed; for example, slice 0 returns rgb[2], the band setPixie writes for index 0.
            values = rgb;
            reversed = !reversed;
            break;
        case 36 :
            // Hint 36 builds a four-slot copy in stored order with a zero fourth slot, returned
            // directly when all slices are wanted.
            values = new int[ 4 ];
            values[ 0 ] = rgb[ 0 ];
            values[ 1 ] = rgb[ 1 ];
            values[ 2 ] = rgb[ 2 ];
            if (cspace.isAllSlices())
                return values;
            break;
        case 67 :
            values = rgb;
            break;
        case 35 :
            values = bsh;
            break;
        case 19 :
            values = YCrCb;
            break;
        case 83 :
            values = yiq;
            break;
        case 99 :
            values = cmy;
            break;
        case 68 :
            values = cmyk;
            break;
        // Unknown hints yield three zeros rather than throwing.
        default:
            values = new int[] {0, 0, 0};
            return values;
        }
        
        // A non-negative slice index returns one band. The reversed lookup 2 - index is used only
        // when it stays within the first three slots; otherwise control falls through to the
        // whole-pixel checks.
        int bandIndex = cspace.getSliceIndex();
        if (bandIndex >= 0) { // return the value at the specified band index
            if (!reversed )
                return new int[] {values[ bandIndex ]};
            else {
                if (values.length >= 3 && bandIndex <= 2)
                return new int[] {values[ 2 - bandIndex ]};
            }
       }
        // Whole-pixel reads with three slices return a fresh copy, reversed on request.
        if ( cspace.isAllSlices() && cspace.getMaxSliceCount() == 3 ) {
            if ( ! reversed )
                return new int[] {values[ 0 ], values[ 1 ], values[ 2 ]};
            else
                return new int[] {values[ 2 ], values[ 1 ], values[ 0 ]};
        }
        // Four-band whole-pixel reads for other hints, such as cmyk, copy all four slots, reversed
        // on request; hints 36 and 4 already returned above when all slices were wanted.
        if ( cspace.getHint() != 36 && cspace.getHint() != 4 && cspace.isAllSlices() && cspace.getMaxSliceCount() == 4 ) {
            if ( ! reversed )
                return new int[] {values[ 0 ], values[ 1 ], values[ 2 ], values[ 3 ]};
            else
                return new int[] {values[ 3 ], values[ 2 ], values[ 1 ], values[ 0 ]};
        }

        // Reached when no slice index applies and the slice count is neither 3 nor 4, for example
        // a negative index with isAllSlices false.
        return new int[] {0, 0, 0};
    }

    public double[] getDblValue( boolean reversed ) {
        return getDblValue( colorspace, reversed );
    }

    public double[] getDblValue( ) {
        return getDblValue( false );
    }

    /**
     * Same selection as getIntValue over the float arrays, except that only three-slice
     * whole-pixel reads are handled; other whole-pixel combinations end at the three-zero
     * fallback.
     */
    public double[] getDblValue( ColorSpace cspace, boolean reversed ) {
        double[] values;
        switch ( cspace.getHint() ) {
        case 17 :
        case 1 :
            values = new double[] { fgrey[ 0 ] };
            return values;
        case 4 :
            values = new double[ 4 ];
            values[ 0 ] = frgb[ 2 ];
            values[ 1 ] = frgb[ 1 ];
            values[ 2 ] = frgb[ 0 ];
            if (cspace.isAllSlices())
                return values;
            break;
        case 3 :
            // Like the int path, hint 3 flips reversed so frgb comes back in reverse order by
            // default.
            values = frgb;
            reversed = !reversed;
            break;
        case 36 :
            values = new double[ 4 ];
            values[ 0 ] = frgb[ 0 ];
            values[ 1 ] = frgb[ 1 ];
            values[ 2 ] = frgb[ 2 ];
            if (cspace.isAllSlices())
                return values;
            break;
        case 67 :
            values = frgb;
            break;
        case 35 :
            values = fbsh;
            break;
        case 19 :
            values = fYCrCb;
            break;
        case 83 :
            values = fyiq;
            break;
        case 99 :
            values = fcmy;
            break;
        case 68 :
            values = fcmyk;
            break;
        default :
            values = new double[] { 0.0, 0.0, 0.0 };
            return values;
        }

        int bandIndex = cspace.getSliceIndex();
        // One band is returned for a set slice index; a reversed index past 2 falls through to the
        // checks below.
        if (bandIndex >= 0) { // return the value at the specified band index
            if (!reversed )
                return new double[] {values[ bandIndex ]};
            else {
                if (values.length >= 3 && bandIndex <= 2)
                    return new double[] {values[ 2 - bandIndex ]};
            }
       }
        if ( cspace.isAllSlices() && cspace.getMaxSliceCount() == 3 ) {
            if ( ! reversed )
                return new double[] {values[ 0 ], values[ 1 ], values[ 2 ]};
            else
                return new double[] {values[ 2 ], values[ 1 ], values[ 0 ]};
        }
        return new double[] { 0.0, 0.0, 0.0 };
    }


    /**
     * This method returns the RGB value of the PixelValue.
     * Access the red value with RGBtoColor().getRed()
     */
    public Color RGBtoColor() {
        // Each channel is read as unsigned, scaled from 0..mask to 0..255 and clamped. With a mask
        // of 65535, a red of 32768 gives (int)(32768*255/65535) = 127.
        long mask = LongX.mask( pixiebits );
        int r = Math.min( 255, Math.max( 0, ( int ) ( ( rgb[ 0 ] & 0xffffffffL ) * 255D / mask ) ) );
        int g = Math.min( 255, Math.max( 0, ( int ) ( ( rgb[ 1 ] & 0xffffffffL ) * 255D / mask ) ) );
        int b = Math.min( 255, Math.max( 0, ( int ) ( ( rgb[ 2 ] & 0xffffffffL ) * 255D / mask ) ) );
        return new Color( r, g, b );
    }

    public Color GreytoColor() {
        // Same unsigned scaling as RGBtoColor, applied to grey and copied into all three Color
        // channels.
        long mask = LongX.mask( pixiebits );
        int g = Math.min( 255, Math.max( 0, ( int ) ( ( grey[ 0 ] & 0xffffffffL ) * 255D / mask ) ) );
        return new Color( g, g, g );
    }

    public void pixelValueModified( int pixelvaluetype ) {
        // Each case converts the written array to its twin, reaches frgb, then fills every other
        // form from frgb, so frgb is always set before any FRGBto call. The written array is never
        // recomputed in its own case, so rounding through frgb cannot change what the caller
        // stored; the CMYK cases likewise skip cmyk. Unknown codes change nothing.
        switch ( pixelvaluetype ) {
        default :
            break;
        case GREY :                  //  integer pixel
            GREYtoFGREY();           //      ==>  float pixel
            GREYtoRGB();             //      ==>  integer pixel
            RGBtoFRGB();             //               ==>  float pixel
            FRGBtoFBSH();            //                         ==> float pixel
            FBSHtoBSH();             //                                 ==> integer pixel
            FRGBtoFYCRCB();          //                         ==> float pixel
            FRGBtoYCRCB();           //                                 ==> integer pixel
            FRGBtoFYIQ();            //                         ==> float pixel
            FRGBtoYIQ();             //                                 ==> integer pixel
            FRGBtoFCMY();            //                         ==> float pixel
            FRGBtoCMY();             //                                 ==> integer pixel
            FRGBtoFCMYK();           //                         ==> float pixel
            FRGBtoCMYK();            //                                 ==> integer pixel
            break;
        case RGB  :
            RGBtoFRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case BSH  :
            BSHtoFBSH();
            FBSHtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case YCRCB  :
            YCRCBtoFYCRCB();
            FYCRCBtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fGREY  :
            FGREYtoGREY();
            FGREYtoFRGB();
            FRGBtoRGB();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fRGB  :
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fBSH  :
            FBSHtoBSH();
            FBSHtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fYCRCB  :
            FYCRCBtoYCRCB();
            FYCRCBtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case YIQ  :
            YIQtoFYIQ();
            FYIQtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fYIQ  :
            FYIQtoYIQ();
            FYIQtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFCMY();
            FRGBtoCMY();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case CMY  :
            CMYtoFCMY();
            FCMYtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case fCMY  :
            FCMYtoCMY();
            FCMYtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMYK();
            FRGBtoCMYK();
            break;
        case CMYK  :
            CMYKtoFCMYK();
            FCMYKtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            break;
        case fCMYK  :
            FCMYKtoCMYK();
            FCMYKtoFRGB();
            FRGBtoRGB();
            FRGBtoFGREY();
            FGREYtoGREY();
            FRGBtoFBSH();
            FBSHtoBSH();
            FRGBtoFYCRCB();
            FRGBtoYCRCB();
            FRGBtoFYIQ();
            FRGBtoYIQ();
            FRGBtoFCMY();
            FRGBtoCMY();
            break;
        }
    }

    /********************************
     *     COLOR SPACE CONVERSIONS
     ********************************/

    private void BSHtoFBSH() {
        // The int values are treated as unsigned before division, so the float fractions are never
        // negative.
        double mask = LongX.mask( pixiebits );
        fbsh[ 0 ] = ( bsh[ 0 ] & 0xffffffffL ) / mask;
        fbsh[ 1 ] = ( bsh[ 1 ] & 0xffffffffL ) / mask;
        fbsh[ 2 ] = ( bsh[ 2 ] & 0xffffffffL ) / mask;
    }
    
    private void FBSHtoBSH() {
        // Products are capped at the mask before rounding, so a fraction above 1.0 still fits the
        // bit depth.
        long mask = LongX.mask( pixiebits );
        bsh[ 0 ] = ( int ) Math.round( Math.min( mask, ( fbsh[ 0 ] * mask ) ) );
        bsh[ 1 ] = ( int ) Math.round( Math.min( mask, ( fbsh[ 1 ] * mask ) ) );
        bsh[ 2 ] = ( int ) Math.round( Math.min( mask, ( fbsh[ 2 ] * mask ) ) );
    }
    
    /**
     * fbsh holds brightness, saturation and hue as a fraction of a full turn. For fbsh = (1.0,
     * 1.0, 0.5): hue 180 / 60 = 3, sector 3, fraction 0, so b = 0 and c = 1, giving frgb = (b, c,
     * brightness) = (0, 1, 1).
     */
    private void FBSHtoFRGB() {
        // Zero saturation means every channel equals the brightness, whatever the hue.
        if ( fbsh[ 1 ] == 0.0 )            // gray scales
            frgb[ 0 ] = frgb[ 1 ] = frgb[ 2 ] = fbsh[ 0 ];
        else {
            double brightness = fbsh[ 0 ];
            double saturation = fbsh[ 1 ];
            double hue = fbsh[ 2 ] * 360D;
            // A full turn wraps to 0, so sector stays in 0..5 and a case always matches for hues
            // up to one turn.
            if ( hue == 360D )
                hue = 0.0;

            hue /= 60;                // hue in range 0 to 6.
            int sector = (int)hue;    // the integer part of hue (0,1,2,3,4, or 5).
            double fraction = hue-sector;                // the fractional part of hue.
            // b is the lowest channel; c falls and d rises with the fraction inside the sector,
            // and the switch places them by sector.
            double b = brightness * (1 - saturation);
            double c = brightness * (1 - saturation * fraction);
            double d = brightness * (1 - saturation * (1 - fraction));
            switch (sector) {
            case 0 :
                frgb[ 0 ] = brightness;
                frgb[ 1 ] = d;
                frgb[ 2 ] = b;
                break;
            case 1 :
                frgb[ 0 ] = c;
                frgb[ 1 ] = brightness;
                frgb[ 2 ] = b;
                break;
            case 2 :
                frgb[ 0 ] = b;
                frgb[ 1 ] = brightness;
                frgb[ 2 ] = d;
                break;
            case 3 :
                frgb[ 0 ] = b;
                frgb[ 1 ] = c;
                frgb[ 2 ] = brightness;
                break;
            case 4 :
                frgb[ 0 ] = d;
                frgb[ 1 ] = b;
                frgb[ 2 ] = brightness;
                break;
            case 5 :
                frgb[ 0 ] = brightness;
                frgb[ 1 ] = b;
                frgb[ 2 ] = c;
                break;
            }
        }
    }

    /**
     * Inverse of FBSHtoFRGB: brightness is the largest channel, saturation is the spread over that
     * maximum, and hue depends on which channel is largest. For (1, 0.5, 0): saturation 1 and hue
     * 60*(0.5/1) = 30, stored as 30/360 ≈ 0.0833.
     */
    private void FRGBtoFBSH() {
        double brightness;
        double saturation;
        double hue;
        
        double minRGB = Math.min( frgb[ 0 ], Math.min( frgb[ 1 ], frgb[ 2 ] ) );   //Calculate the Brightness
        double maxRGB = Math.max( frgb[ 0 ], Math.max( frgb[ 1 ], frgb[ 2 ] ) );
        brightness = maxRGB;
        
        if ( maxRGB != 0.0 )    // Calculate the Saturation
            saturation = ( maxRGB - minRGB ) / maxRGB;
        else
            saturation = 0.0;
        
        if ( saturation == 0.0 )    // Calculate the Hue    
            hue = 0.0;
        else {
            double delta = maxRGB - minRGB;
            if ( frgb[ 0 ] == maxRGB ) // resulting color between yellow and magenta
                hue = 60D * ( 0D + ( frgb[ 1 ] - frgb[ 2 ] ) / delta );
            else {
                if ( frgb[ 1 ] == maxRGB )    // resulting color between cyan and yellow
                    hue = 60D * ( 2D + ( frgb[ 2 ] - frgb[ 0 ] ) / delta );
                else                    // resulting color between magenta and cyan
                    hue = 60D * ( 4D + ( frgb[ 0 ] - frgb[ 1 ] ) / delta );
            }
            // A negative hue is wrapped into range; (1, 0, 0.5) gives 60*(-0.5) = -30, which
            // becomes 330.
            if ( hue < 0.0 )
                hue += 360.0;
        }

        fbsh[ 0 ] = brightness;
        fbsh[ 1 ] = saturation;
        fbsh[ 2 ] = hue / 360D;
    }

    /**
     * Integer affine conversion done straight on the stored values; the constant offset is
     * multiplied by mask so one formula serves any depth, and results are clamped to 0..mask.
     */
    private void YCRCBtoRGB() {
        long mask = LongX.mask( pixiebits );
        rgb[ 0 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( YCrCb[ 0 ] & 0xffffffffL ) * 1.0
                                                                     + ( YCrCb[ 1 ] & 0xffffffffL ) * 1.4
                                                                     + ( YCrCb[ 2 ] & 0xffffffffL ) * 0.0
                                                                     + mask * -0.7027450980392156 ) ) );
        rgb[ 1 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( YCrCb[ 0 ] & 0xffffffffL ) * 1.0
                                                                     + ( YCrCb[ 1 ] & 0xffffffffL ) * -0.716
                                                                     + ( YCrCb[ 2 ] & 0xffffffffL ) * -0.342
                                                                     + mask * 0.5310588235294117 ) ) );
        rgb[ 2 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( YCrCb[ 0 ] & 0xffffffffL ) * 1.0
                                                                     + ( YCrCb[ 1 ] & 0xffffffffL ) * 0.0
                                                                     + ( YCrCb[ 2 ] & 0xffffffffL ) * 1.774
                                                                     + mask * -0.8904705882352941 ) ) );
    }
    
    /**
     * Forward integer conversion with the same mask-scaled offsets and the same clamping to
     * 0..mask.
     */
    private void RGBtoYCRCB() {
        long mask = LongX.mask( pixiebits );
        YCrCb[ 0 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( rgb[ 0 ] & 0xffffffffL ) * 0.3
                                                                       + ( rgb[ 1 ] & 0xffffffffL ) * 0.586
                                                                       + ( rgb[ 2 ] & 0xffffffffL ) * 0.113
                                                                       + mask * 0.0 ) ) );
        YCrCb[ 1 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( rgb[ 0 ] & 0xffffffffL ) * 0.5
                                                                       + ( rgb[ 1 ] & 0xffffffffL ) * -0.419
                                                                       + ( rgb[ 2 ] & 0xffffffffL ) * -0.081
                                                                       + mask * 0.5019607843137255 ) ) );
        YCrCb[ 2 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( ( rgb[ 0 ] & 0xffffffffL ) * -0.169
                                                                       + ( rgb[ 1 ] & 0xffffffffL ) * -0.331
                                                                       + ( rgb[ 2 ] & 0xffffffffL ) * 0.5
                                                                       + mask * 0.5019607843137255 ) ) );
    }

    /**
     * Computes the integer YCrCb directly from frgb scaled by mask, using the coefficients of
     * FRGBtoFYCRCB, rather than rounding fYCrCb. Black frgb gives Y 0 and Cr and Cb both
     * round(mask * 0.5019607843137255).
     */
    private void FRGBtoYCRCB() {
        long mask = LongX.mask( pixiebits );
        YCrCb[ 0 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * 0.3
                                                                       + mask * frgb[ 1 ] * 0.586
                                                                       + mask * frgb[ 2 ] * 0.113
                                                                       + mask * 0.0 ) ) );
        YCrCb[ 1 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * 0.5
                                                                       + mask * frgb[ 1 ] * -0.419
                                                                       + mask * frgb[ 2 ] * -0.081
                                                                       + mask * 0.5019607843137255 ) ) );
        YCrCb[ 2 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * -0.169
                                                                       + mask * frgb[ 1 ] * -0.331
                                                                       + mask * frgb[ 2 ] * 0.5
                                                                       + mask * 0.5019607843137255 ) ) );
    }

    /**
     * Both arrays share one bit depth, so the value is copied unscaled to all channels.
     */
    private void GREYtoRGB() {
        rgb[ 0 ] = grey[ 0 ];
        rgb[ 1 ] = grey[ 0 ];
        rgb[ 2 ] = grey[ 0 ];
    }

    private void RGBtoGREY() {
        // Weighted channel sum, capped at the mask after rounding.
        int mask = IntX.mask( pixiebits );
        grey[ 0 ] = ( int ) Math.min( mask, Math.round( 0.3D * rgb[ 0 ] + 0.59D * rgb[ 1 ] + 0.11D * rgb[ 2 ] ) );
    }

    private void FYCRCBtoFRGB() {  
        // Each channel is clamped to 0..1, so out-of-range chroma cannot push frgb outside the
        // float range.
        frgb[ 0 ] = Math.max( 0.0, Math.min( 1.0D, fYCrCb[ 0 ] * 1.0 + fYCrCb[ 1 ] * 1.4 + fYCrCb[ 2 ] * 0.0 + -0.7027450980392156 ) );
        frgb[ 1 ] = Math.max( 0.0, Math.min( 1.0D, fYCrCb[ 0 ] * 1.0 + fYCrCb[ 1 ] * -0.716 + fYCrCb[ 2 ] * -0.342 + 0.5310588235294117 ) );
        frgb[ 2 ] = Math.max( 0.0, Math.min( 1.0D, fYCrCb[ 0 ] * 1.0 + fYCrCb[ 1 ] * 0.0 + fYCrCb[ 2 ] * 1.774 + -0.8904705882352941 ) );
    }
    
    private void FRGBtoFYCRCB() {
        // Each component is clamped to 0..1 after applying the constant offsets.
        fYCrCb[ 0 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * 0.3 + frgb[ 1 ] * 0.586 + frgb[ 2 ] * 0.113 + 0.0 ) );
        fYCrCb[ 1 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * 0.5 + frgb[ 1 ] * -0.419 + frgb[ 2 ] * -0.081 + 0.5019607843137255 ) );
        fYCrCb[ 2 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * -0.169 + frgb[ 1 ] * -0.331 + frgb[ 2 ] * 0.5 + 0.5019607843137255 ) );
    }

    private void FGREYtoFRGB() {
        frgb[ 0 ] = fgrey[ 0 ];
        frgb[ 1 ] = fgrey[ 0 ];
        frgb[ 2 ] = fgrey[ 0 ];
    }

    private void FRGBtoFGREY() {
        // Weighted luminance clamped to 0..1; pure red (1, 0, 0) gives 0.3, and white gives 0.3 +
        // 0.59 + 0.11 = 1.0.
        fgrey[ 0 ] = Math.max( 0, Math.min( 1.0D, 0.3D * frgb[ 0 ] + 0.59D * frgb[ 1 ] + 0.11D * frgb[ 2 ] ) );
    }

    private void FGREYtoGREY() {
        // Scales back by the mask and rounds; with a mask of 255, 0.3 gives round(76.5) = 77.
        int mask = IntX.mask( pixiebits );
        grey[ 0 ] = ( int ) Math.round( fgrey[ 0 ] * mask );
    }

    private void GREYtoFGREY() {
        // The mask is taken as a double so the division is not integer division.
        double mask = IntX.mask( pixiebits );
        fgrey[ 0 ] = grey[ 0 ] / mask;
    }

    private void FRGBtoRGB() {
        // Rounding undoes RGBtoFRGB: with a mask of 255, 128 becomes 128/255 and rounds back to
        // 128.
        int mask = IntX.mask( pixiebits );
        rgb[ 0 ]   = ( int ) Math.round( frgb[ 0 ] * mask );
        rgb[ 1 ] = ( int ) Math.round( frgb[ 1 ] * mask );
        rgb[ 2 ]   = ( int ) Math.round( frgb[ 2 ] * mask );
    }

    private void RGBtoFRGB() {
        // Double mask keeps the division fractional; 0 maps to 0.0 and the mask value to 1.0.
        double mask = IntX.mask( pixiebits );
        frgb[ 0 ]   = rgb[ 0 ] / mask;
        frgb[ 1 ] = rgb[ 1 ] / mask;
        frgb[ 2 ]   = rgb[ 2 ] / mask;
    }

    private void YCRCBtoFYCRCB() {
        // Plain rescale into the float array; no offsets are removed here, since the float
        // formulas carry the same offsets.
        double mask = IntX.mask( pixiebits );
        fYCrCb[ 0 ] =  YCrCb[ 0 ] / mask;
        fYCrCb[ 1 ] =  YCrCb[ 1 ] / mask;
        fYCrCb[ 2 ] =  YCrCb[ 2 ] / mask;
    }

    private void FYCRCBtoYCRCB() {
        // Inverse rescale with rounding; no clamping, so float values outside 0..1 give ints
        // outside 0..mask.
        int mask = IntX.mask( pixiebits );
        YCrCb[ 0 ]  = ( int ) Math.round( fYCrCb[ 0 ] * mask );
        YCrCb[ 1 ]  = ( int ) Math.round( fYCrCb[ 1 ] * mask );
        YCrCb[ 2 ]  = ( int ) Math.round( fYCrCb[ 2 ] * mask );
    }

    private void YIQtoFYIQ() {
        // Double mask keeps the division fractional, as in the other int-to-float rescales.
        double mask = IntX.mask( pixiebits );
        fyiq[ 0 ] = yiq[ 0 ] / mask;
        fyiq[ 1 ] = yiq[ 1 ] / mask;
        fyiq[ 2 ] = yiq[ 2 ] / mask;
    }

    private void FYIQtoYIQ() {
        // Rounded inverse of YIQtoFYIQ.
        int mask = IntX.mask( pixiebits );
        yiq[ 0 ] = ( int ) Math.round( fyiq[ 0 ] * mask );
        yiq[ 1 ] = ( int ) Math.round( fyiq[ 1 ] * mask );
        yiq[ 2 ] = ( int ) Math.round( fyiq[ 2 ] * mask );
    }

    private void FYIQtoFRGB() {  
        // Each channel is clamped to 0..1 after the linear transform.
        frgb[ 0 ] = Math.max( 0.0, Math.min( 1.0D, fyiq[ 0 ] * 1.0 + fyiq[ 1 ] * 0.956 + fyiq[ 2 ] * 0.621 ) );
        frgb[ 1 ] = Math.max( 0.0, Math.min( 1.0D, fyiq[ 0 ] * 1.0 + fyiq[ 1 ] * -0.272 + fyiq[ 2 ] * -0.647 ) );
        frgb[ 2 ] = Math.max( 0.0, Math.min( 1.0D, fyiq[ 0 ] * 1.0 + fyiq[ 1 ] * -1.106 + fyiq[ 2 ] * 1.703 ) );
    }
    
    private void FRGBtoFYIQ() {
        fyiq[ 0 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * 0.299 + frgb[ 1 ] * 0.587 + frgb[ 2 ] * 0.114 ) );
        fyiq[ 1 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * 0.596 + frgb[ 1 ] * -0.274 + frgb[ 2 ] * -0.322 ) );
        fyiq[ 2 ] = Math.max( 0.0, Math.min( 1.0D, frgb[ 0 ] * 0.211 + frgb[ 1 ] * -0.523 + frgb[ 2 ] * 0.312 ) );
    }

    private void FRGBtoYIQ() {
        // Same transform scaled by mask and clamped to 0..mask, computed from frgb rather than
        // from fyiq.
        int mask = IntX.mask( pixiebits );
        yiq[ 0 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * 0.299 + mask * frgb[ 1 ] * 0.587 + mask * frgb[ 2 ] * 0.114 ) ) );
        yiq[ 1 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * 0.596 + mask * frgb[ 1 ] * -0.274 + mask * frgb[ 2 ] * -0.322 ) ) );
        yiq[ 2 ] = ( int ) Math.max( 0L, Math.min( mask, Math.round( mask * frgb[ 0 ] * 0.211 + mask * frgb[ 1 ] * -0.523 + mask * frgb[ 2 ] * 0.312 ) ) );
    }
    
    private void CMYtoFCMY() {
        // Double mask keeps the division fractional.
        double mask = IntX.mask( pixiebits );
        fcmy[ 0 ] = cmy[ 0 ] / mask;
        fcmy[ 1 ] = cmy[ 1 ] / mask;
        fcmy[ 2 ] = cmy[ 2 ] / mask;
    }

    private void FCMYtoCMY() {
        // Rounded inverse of CMYtoFCMY.
        int mask = IntX.mask( pixiebits );
        cmy[ 0 ] = ( int ) Math.round( fcmy[ 0 ] * mask );
        cmy[ 1 ] = ( int ) Math.round( fcmy[ 1 ] * mask );
        cmy[ 2 ] = ( int ) Math.round( fcmy[ 2 ] * mask );
    }

    private void FCMYtoFRGB() {
        // Complements each channel: cyan 0.25 gives red 0.75.
        frgb[ 0 ] = 1.0 - fcmy[ 0 ];
        frgb[ 1 ] = 1.0 - fcmy[ 1 ];
        frgb[ 2 ] = 1.0 - fcmy[ 2 ];
    }

    private void FRGBtoFCMY() {
        // Exact inverse of FCMYtoFRGB.
        fcmy[ 0 ] = 1.0 - frgb[ 0 ];
        fcmy[ 1 ] = 1.0 - frgb[ 1 ];
        fcmy[ 2 ] = 1.0 - frgb[ 2 ];
    }

    private void FRGBtoCMY() {
        // Computed from frgb as the mask minus the scaled channel, then rounded through
        // IntX.round.
        int mask = IntX.mask( pixiebits );
        cmy[ 0 ] = IntX.round( mask - frgb[ 0 ] * mask );
        cmy[ 1 ] = IntX.round( mask - frgb[ 1 ] * mask );
        cmy[ 2 ] = IntX.round( mask - frgb[ 2 ] * mask );
    }

    private void CMYKtoFCMYK() {
        // All four bands are rescaled, including black.
        double mask = IntX.mask( pixiebits );
        fcmyk[ 0 ] = cmyk[ 0 ] / mask;
        fcmyk[ 1 ] = cmyk[ 1 ] / mask;
        fcmyk[ 2 ] = cmyk[ 2 ] / mask;
        fcmyk[ 3 ] = cmyk[ 3 ] / mask;
    }

    private void FCMYKtoCMYK() {
        // Rounded inverse of CMYKtoFCMYK over all four bands.
        int mask = IntX.mask( pixiebits );
        cmyk[ 0 ] = ( int ) Math.round( fcmyk[ 0 ] * mask );
        cmyk[ 1 ] = ( int ) Math.round( fcmyk[ 1 ] * mask );
        cmyk[ 2 ] = ( int ) Math.round( fcmyk[ 2 ] * mask );
        cmyk[ 3 ] = ( int ) Math.round( fcmyk[ 3 ] * mask );
    }

    private void FCMYKtoFRGB() {
        // Adds black to each ink and floors at 0: for fcmyk (0.4, 0, 0.2, 0.4) this gives frgb
        // (0.2, 0.6, 0.4).
        frgb[ 0 ] = Math.max( 0, 1.0 - ( fcmyk[ 0 ] + fcmyk[ 3 ] ) );
        frgb[ 1 ] = Math.max( 0, 1.0 - ( fcmyk[ 1 ] + fcmyk[ 3 ] ) );
        frgb[ 2 ] = Math.max( 0, 1.0 - ( fcmyk[ 2 ] + fcmyk[ 3 ] ) );
    }
    
    private void FRGBtoFCMYK() {
        // Black is one minus the brightest channel, and the inks carry the rest. For frgb (0.2,
        // 0.6, 0.4): black 0.4 gives inks (0.4, 0, 0.2), which FCMYKtoFRGB turns back into the
        // same frgb.
        double black = 1.0 - Math.max( frgb[ 0 ], Math.max( frgb[ 1 ], frgb[ 2 ] ) );
        fcmyk[ 0 ] = 1.0 - frgb[ 0 ] - black;
        fcmyk[ 1 ] = 1.0 - frgb[ 1 ] - black;
        fcmyk[ 2 ] = 1.0 - frgb[ 2 ] - black;
        fcmyk[ 3 ] = black;
    }

    private void FRGBtoCMYK() {
        int mask = IntX.mask( pixiebits );
        // Same split at the int scale. With a mask of 255 and frgb (0.2, 0.6, 0.4), black is 102
        // and the inks are 255-51-102 = 102, 0 and 51.
        double black = mask * ( 1.0 - Math.max( frgb[ 0 ], Math.max( frgb[ 1 ], frgb[ 2 ] ) ) );
        cmyk[ 0 ] = IntX.round( mask - frgb[ 0 ] * mask  - black);
        cmyk[ 1 ] = IntX.round( mask - frgb[ 1 ] * mask - black);
        cmyk[ 2 ] = IntX.round( mask - frgb[ 2 ] * mask  - black);
        cmyk[ 3 ] = IntX.round( black );
    }

    /**
    * Reset the PixelValue bits
    * restore resolution
    */
    public void resetPixieBits( int newpixiebits ) {
        // An unchanged depth returns early, leaving every array untouched.
        if ( newpixiebits == pixiebits )
            return;
        // Narrowing drops low bits with an unsigned shift; going from 16 to 8 bits turns 65535
        // into 255.
        if ( newpixiebits < pixiebits ) {
            int bitdiff = pixiebits - newpixiebits;  
            // reduce resolution
            rgb[ 0 ] >>>= bitdiff;
            rgb[ 1 ] >>>= bitdiff;
            rgb[ 2 ] >>>= bitdiff;
        }
        else {
            // new Pixie Bits is greater  
            int bitdiff = newpixiebits - pixiebits; 

            // adjust the rgb data set
            rgb[ 0 ] <<= bitdiff;
            rgb[ 1 ] <<= bitdiff;
            rgb[ 2 ] <<= bitdiff;
            // create a mask with which to fill in the lo order resolution values
            long v31bitmask = LongX.mask( pixiebits );
            v31bitmask <<= bitdiff;
            long v31bit2maxConstant = LongX.mask( bitdiff );
            // Now spread these values evenly around the bit values
            rgb[ 0 ] |= ( ( ( rgb[ 0 ] & 0xffffffffl )* v31bit2maxConstant ) / v31bitmask );
            rgb[ 1 ] |= ( ( ( rgb[ 1 ] & 0xffffffffl )* v31bit2maxConstant ) / v31bitmask );
            rgb[ 2 ] |= ( ( ( rgb[ 2 ] & 0xffffffffl )* v31bit2maxConstant ) / v31bitmask );
        }
        // Only rgb was rescaled, so every other array is rebuilt from it at the new depth; values
        // set directly in other forms are replaced by their rgb-derived versions.
        pixiebits = newpixiebits;
        pixelValueModified( RGB );
    }

    /**
    * Get the PixieBits
    */
    public int getPixieBits() {
        return pixiebits;
    }

    /**
     * super.clone copies array references only, so every array is cloned to keep setPixie on the
     * copy from changing the original; colorspace is cloned only when present.
     */
    @Override
    public Object clone() {
        try {
            PixelValue pix = ( PixelValue ) super.clone();
            if ( colorspace != null )
                pix.colorspace = ( ColorSpace ) this.colorspace.clone();
            pix.grey = this.grey.clone();
            pix.rgb = this.rgb.clone();
            pix.bsh = this.bsh.clone();
            pix.YCrCb = this.YCrCb.clone();
            pix.yiq = this.yiq.clone();
            pix.cmy = this.cmy.clone();
            pix.cmyk = this.cmyk.clone();
            pix.fgrey = this.fgrey.clone();
            pix.frgb = this.frgb.clone();
            pix.fbsh = this.fbsh.clone();
            pix.fYCrCb = this.fYCrCb.clone();
            pix.fyiq = this.fyiq.clone();
            pix.fcmy = this.fcmy.clone();
            pix.fcmyk = this.fcmyk.clone();
            return pix;
        }
        catch ( CloneNotSupportedException e ) {
            throw new InternalError();    // this should never happen since we are cloneable
        }
    }

    /**
     * Compares every int and double array and the colorspace, but not pixiebits. Arrays.equals on
     * doubles compares bit patterns, so NaN matches NaN while 0.0 differs from -0.0.
     */
    public boolean isequal( PixelValue p ) {

        if ( ! Arrays.equals( grey, p.grey ) )
            return false;
        if ( ! Arrays.equals( rgb, p.rgb ) )
            return false;
        if ( ! Arrays.equals( bsh, p.bsh ) )
            return false;
        if ( ! Arrays.equals( YCrCb, p.YCrCb ) )
            return false;
        if ( ! Arrays.equals( yiq, p.yiq ) )
            return false;
        if ( ! Arrays.equals( cmy, p.cmy ) )
            return false;
        if ( ! Arrays.equals( cmyk, p.cmyk ) )
            return false;
        if ( ! Arrays.equals( fgrey, p.fgrey ) )
            return false;
        if ( ! Arrays.equals( frgb, p.frgb ) )
            return false;
        if ( ! Arrays.equals( fYCrCb, p.fYCrCb ) )
            return false;
        if ( ! Arrays.equals( fbsh, p.fbsh ) )
            return false;
        if ( ! Arrays.equals( fyiq, p.fyiq ) )
            return false;
        if ( ! Arrays.equals( fcmy, p.fcmy ) )
            return false;
        if ( ! Arrays.equals( fcmyk, p.fcmyk ) )
            return false;
        if ( ! colorspace.isequal( p.colorspace ) )
            return false;
        return true;
    }

}
