/**
 * An object for building images (Jpximage) from selected areas
 * of source images.
 * <p>
 * This abstract class is not meant to be used directly, but is instead
 * used as a template for more specialized implementations.
 */
abstract class ImageAOI
         implements Cloneable
{
     // Bit flags for handling X, Y and Z dimensions when cropping
     public int aoirules;
     /**
      * Crop rules are single bits so they can be ORed together in aoirules; NORULE is the empty
      * set.
      */
     static final int NORULE=0x00;
     static final int SAMEXYDIM=0x01;
     static final int SAMEPIXIES=0x02;
     static final int SAMEZDIM=0x04;

     // Bit flags for various options
     public int aoioptions;
     /**
      * All option bits share one int in aoioptions, so a new flag needs a bit no other constant
      * here uses.
      */
     static final int USEPALETTE=0x0020;   // Palette mapping may be used
     static final int USEGRAPHICS=0x0040;  // Drawgraphics may be used
     static final int USEMAPZI=0x0080; // Use MapZI
     static final int ALLOWPALETTE=0x0200; // Allow palette mapping to be used
     static final int ALLOWGRAPHICS=0x0400;// Allow drawgraphics to be used
     static final int ALLOWMAPZI=0x0800;   // Allow MapZI to be used
     static final int ADDDEFAULTCSRULE=0x1000; // Apply cs default rule to existing value
     static final int USETRACKBUF=0x100000; // Track buffer number
     /**
      * Subclasses test the two stack bits together, and either one selects stack building.
      */
     static final int USESEQVSTACK=0x200000; // Seqv stack of AOIs
     static final int USESEQASTACK=0x400000; // Seqa stack of AOIs
     static final int USETRACKSEQ=0x800000; // Track link sequence number
     static final int USELINKBUF=0x1000000; // Linked buffer number
     static final int USELINKSEQ=0x8000000; // Linked sequence number

    // Mesage strings
    static String mesgBuffer=" Buffer {0}";
    static String mesgBuffers=" Buffers {0} thru {1}";
    static String mesgColon=": ";
    static String mesgComma=", ";
    static String mesgSrc="Src: ";
    static String mesgDst="Dst: ";
    static String mesgSrcA="Src A: ";
    static String mesgSrcB="Src B: ";
    static String mesgSrcC="Src C: ";
    static String mesgUsePalette=" via Palette";
    static String mesgWGraphics=" w. graphics";
    /**
     * This runs after the field initializers above. Each message starts as its default text and is
     * then replaced by the hint looked up under that text.
     */
    static
    {
        MoiFrases frases=new MoiFrases("ImageAOI");
        mesgBuffer=frases.hint(" Buffer {0}");
        mesgBuffers=frases.hint(" Buffers {0} thru {1}");
        mesgColon=frases.hint(": ");
        mesgComma=frases.hint(", ");
        mesgSrc=frases.hint("Src: ");
        mesgDst=frases.hint("Dst: ");
        mesgSrcA=frases.hint("Src A: ");
        mesgSrcB=frases.hint("Src B: ");
        mesgSrcC=frases.hint("Src C: ");
        mesgUsePalette=frases.hint(" via Palette");
        mesgWGraphics=frases.hint(" w. Graphics");
    }

    /**
     * Build a Jpximage from an ImageAOI object when the
     * image processing requires only one image as input.
     *
     * @return the built image.
     * @throws JpxerrnoException Cannot build image for some reason.
     * @throws IllegalArgumentException if image needs more than one input image.
     */
    public Jpximage build() throws JpxerrnoException
    {
        // Subclasses that build from a single input override this; the base version always throws.
        throw new IllegalArgumentException();
    }

    /**
     * Build a Jpximage from an ImageAOI object when the
     * image processing requires only one image as input,
     * but allow the caller to supply a workspace buffer to
     * use as a workspace for storing results.
     *
     * @param dest Supply workspace/destination buffer to receive output.
     * @return the built image.
     * @throws JpxerrnoException Cannot build image for some reason.
     * @throws IllegalArgumentException if image needs more than one input image.
     */
    public Jpximage build(final Jpximage dest)
            throws JpxerrnoException
    {
        // A null destination falls back to build(), so a subclass that overrides only build()
        // still accepts null here. Any other destination throws unless this method is overridden.
        if (dest==null)
        {
            // Just build one
            return build();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Build a Jpximage3 from an ImageAOI object when the
     * image processing requires only one image as input.
     *
     * @return the built image.
     * @throws JpxerrnoException Cannot build image for some reason.
     * @throws IllegalArgumentException if image needs more than one input image.
     */
    public Jpximage3 build3() throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    /**
     * Build a Jpximregion from an ImageAOI object when the
     * region processing requires only one image as input.
     *
     * @return the built region.
     * @throws JpxerrnoException Cannot build region for some reason.
     * @throws IllegalArgumentException if region needs more than one input image, or
     * does not require an input image at all.
     */
    public Jpximregion buildrgn() throws JpxerrnoException
    {
        throw new IllegalArgumentException();
    }

    /**
     * Construct a short text strings that describes this object, usually
     * suitable for use in progress bars, title bars, etc.
     *
     * @param flags Character string of flags indicating optional information
     * to include.  Valid flags are:
     * <ul>
     * <li><code>NoColorSpace</code> Do not include color space information in string</li>
     * <li><code>NoBuffer</code> Do not include buffer information in string</li>
     * </ul>
     * @return Short text string that describes this object.
     */
    public String[] toStrings(String flags)
    {
        // The base version returns one empty string, never an empty array.
        return new String[] { "" };
    }

    /**
     * Creates and returns a copy of this ImageAOI object.
     *
     * @return A clone of this ImageAOI object.
     */
    @Override
    public Object clone()
    {
        // This is a shallow copy, so object fields in subclasses are shared with the original.
        try { return super.clone(); }
        catch (CloneNotSupportedException e)
        {
            // Should not be able to get here
            throw new InternalError();
        }
    }

}
