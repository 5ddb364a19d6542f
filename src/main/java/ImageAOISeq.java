/**
 * The z end of the final window is one past the last plane, so bufend itself is included.
 */
class ImageAOISeq extends ImageAOI1 {
    //= A Sequence of subplanes, from buffer to bufend inclusive.
    //:===============================================================

    //= constructors
    public ImageAOISeq(ImageObj parentsource, int ibuffer,
                       ColorSpace colorspace, Jpxywindow rect,
                       int rules, int bufend) {
        // Same as the next constructor with options set to 0.
        this(parentsource, ibuffer, colorspace, 0, rect, rules, bufend);
    }

    public ImageAOISeq(ImageObj parentsource, int ibuffer,
                       ColorSpace colorspace, int options, Jpxywindow rect,
                       int rules, int bufend) {
        super(parentsource, ibuffer, colorspace, options, rect, rules);

        // Set sequence end plane
        this.bufend = bufend;
    }

    public ImageAOISeq(ImageObj parentsource, ColorSpace colorspace,
                       Jpxywindow rect, int ibuffer, int bufend) {
        // This form passes no rules to the superclass.
        super(parentsource, colorspace, rect, ibuffer);

        // Set sequence end plane
        this.bufend = bufend;
    }

    public ImageAOISeq(ImageObj parentsource, ColorSpace colorspace,
                       int ibuffer, Jpxywindow rect, int rules, int bufend) {
        // This form takes colorspace before ibuffer, unlike the constructor with options.
        super(parentsource, colorspace, ibuffer, rect, rules);

        // Set sequence end plane
        this.bufend = bufend;
    }

    //= build3 - build image and apply filtering functions
    //+ <returns>
    //+     {Jpximage3} filtered image, windowed to wind and to the planes
    //+     buffer to bufend inclusive.
    //:===============================================================
    @Override
    public Jpximage3 build3()
        throws JpxerrnoException {

        /*------------------------------------------------------------------
         * Get image object
         *------------------------------------------------------------------
         */
        Jpximage3 ret = io.getFilteredPximage3(cs.getHint(), cs.getSliceMap());

        /*------------------------------------------------------------------
         * Perform "final" window operation to select final planes.
         *------------------------------------------------------------------
         */
        ret.xwind(new Jpxyzwindow(wind.nwx, wind.nwy, buffer, wind.sex,
                                  wind.sey, bufend+1), 115);

        /*------------------------------------------------------------------
         * Normal exit: return image object
         *------------------------------------------------------------------
         */
        return ret;
    }

    //= toStrings - describe this AOI as text
    //+ <return>
    //+     One line with name, buffers, window and color space.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags = new String[1];

        // Buffers are always shown here, even for a single plane, and "NoBuffer" is not honoured.
        tags[0] = io.getName(); // Get name

        // Apply buffer parameter
        tags[0] += StringX.format(mesgBuffers,
                                  Integer.toString(buffer+XXAP.guiImageZIndex()),
                                  Integer.toString(bufend+XXAP.guiImageZIndex()));

        // Add boundary box description (viewport)
        tags[0] += mesgColon + wind.toString();

        // Add color descriptor (unless excluded)
        if (excludetags.indexOf("NoColorSpace") < 0) {
            tags[0] += mesgComma+cs.toString();
        }
        return tags;
    }
}
