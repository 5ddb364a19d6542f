/*
 * Holds the descriptive settings of an image file: size windows, the `d` and `h` objects, a type
 * string, and per-format fields grouped by prefix (tiff_, bmp_, avi_, jpeg_, fits_, vif_, pgm_,
 * asc_). The fields carry no logic, and callers fill and read them directly. clone replaces each
 * nested object with the result of its own clone() and each array with a new array copy, so the
 * copy's arrays can be edited without changing the source.
 */
import java.io.Serializable;

class Jpximfileinfo implements Cloneable, Serializable {
    /**
     * TIFF Compression tag codes; each _HP code is its base code plus 512, e.g. 5 + 512 = 517 and
     * 32885 + 512 = 33397.
     */
    static final int PXIMTIFF_Compress_None = 1;
    static final int PXIMTIFF_Compress_G31D = 2;
    static final int PXIMTIFF_Compress_CCITTG3 = 3;
    static final int PXIMTIFF_Compress_CCITTG4 = 4;
    static final int PXIMTIFF_Compress_LZW = 5;
    static final int PXIMTIFF_Compress_LZW_HP = 517;
    static final int PXIMTIFF_Compress_JPEG = 6;
    static final int PXIMTIFF_Compress_PackBits = 32773;
    static final int PXIMTIFF_Compress_EPIX_LsLs = 32885;
    static final int PXIMTIFF_Compress_EPIX_LsLsHP = 33397;
    /**
     * TIFF ResolutionUnit codes 1 to 3.
     */
    static final int PXIMTIFF_ResUnit_ratio = 1;
    static final int PXIMTIFF_ResUnit_in = 2;
    static final int PXIMTIFF_ResUnit_cm = 3;
    static final int PXIMTIFF_SampleFormat_UINT = 1;
    static final int PXIMTIFF_SampleFormat_SINT = 2;
    static final int PXIMTIFF_SampleFormat_IEEE = 3;
    static final int PXIMTIFF_SampleFormat_UNDEFINED = 4;
    /**
     * Values of the TIFF header version word: 42 for classic TIFF, 43 for BigTIFF.
     */
    static final int PXIMTIFF_Version_Tiff = 42;
    static final int PXIMTIFF_Version_BigTiff = 43;
    Jpxywindow imdim = new Jpxywindow();
    Jpxyzwindow imdim3 = new Jpxyzwindow();
    Jpximagedata d = new Jpximagedata();
    Jpximagehints h = new Jpximagehints();
    String type;
    /**
     * Two ints per axis, the numerator and denominator shape of a TIFF rational value.
     */
    int[] tiff_xresolution = new int[2];
    int[] tiff_yresolution = new int[2];
    int tiff_resolutionunit;
    int tiff_compression;
    int tiff_maxstripsize;
    int[] tiff_bitspersample = new int[4];
    int[] tiff_sampleformat = new int[4];
    int tiff_palette;
    int tiff_subfiles;
    int tiff_subfile;
    int tiff_version;
    int bmp_framecnt;
    int bmp_framesecs;
    int bmp_biPlanes;
    int bmp_biBitCount;
    int bmp_palette;
    int bmp_compress;
    int bmp_biXPelsPerMeter;
    int bmp_biYPelsPerMeter;
    int bmp_aviTotalFrames;
    int bmp_aviVersion;
    int bmp_aviEncodeMode;
    int bmp_aviQuality;
    int jpeg_quality;
    int jpeg_dotsPerHUnit;
    int jpeg_dotsPerVUnit;
    int jpeg_dotsUnits;
    int jpeg_encodeMode;
    int fits_colorpacked;
    double fits_datamin;
    double fits_datamax;
    double fits_bzero;
    double fits_bscale;
    short[] fits_naxis = new short[5];
    short[] fits_naxishi = new short[5];
    int fits_bitpix;
    int fits_subfiles;
    int vif_nframes;
    int vif_sizeframes;
    int vif_bpc;
    int pgm_subfiles;
    int pgm_subfile;
    int asc_subfiles;
    String tiff_datetime;
    String tiff_software;
    String tiff_description;
    String tiff_copyright;
    /**
     * jpeg_comments has three slots and pgm_comments four, and every slot starts as null.
     */
    String[] jpeg_comments = new String[3];
    String fits_date;
    String fits_comment;
    String fits_observer;
    String fits_object;
    String fits_origin;
    String fits_date_obs;
    String fits_history;
    String avi_creationdate;
    String avi_software;
    String avi_comments;
    String avi_copyright;
    String[] pgm_comments = new String[4];
    String asc_datetime;

    /**
     * super.clone() copies every primitive and shares each String, which does no harm because
     * Strings are immutable; the lines after it swap in the nested clones and array copies so the
     * two objects share no array.
     */
    public Object clone() {
        try {
            Jpximfileinfo x;
            x = (Jpximfileinfo) super.clone();
            x.imdim = (Jpxywindow) imdim.clone();
            x.imdim3 = (Jpxyzwindow) imdim3.clone();
            x.d = (Jpximagedata) d.clone();
            x.h = (Jpximagehints) h.clone();
            x.tiff_xresolution = tiff_xresolution.clone();
            x.tiff_yresolution = tiff_yresolution.clone();
            x.tiff_bitspersample = tiff_bitspersample.clone();
            x.tiff_sampleformat = tiff_sampleformat.clone();
            x.fits_naxis = fits_naxis.clone();
            x.fits_naxishi = fits_naxishi.clone();
            x.jpeg_comments = jpeg_comments.clone();
            x.pgm_comments = pgm_comments.clone();
            return x;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
