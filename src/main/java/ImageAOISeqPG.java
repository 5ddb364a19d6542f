/**
 * Sequence AOI that can also hand out one plane at a time through build, taken from the source or
 * from the displayed image.
 */
class ImageAOISeqPG extends ImageAOISeq {
    //= constructors
    public ImageAOISeqPG(ImageObj parentsource, ColorSpace colorspace,
                         int ibuffer, Jpxywindow rect,
                         int rules, int bufend) {
        // This form takes no options, so the palette and graphics bits stay as set by the
        // superclass.
        super(parentsource, colorspace, ibuffer, rect, rules, bufend);
    }

    public ImageAOISeqPG(ImageObj parentsource, int ibuffer,
                         ColorSpace colorspace, int options, Jpxywindow rect,
                         int rules, int bufend) {
        super(parentsource, ibuffer, colorspace, options, rect, rules, bufend);
    }

    //= build3 - build image and apply filtering functions
    //+ <pximage>
    //+     Palette image, used only if option bit 32 is set.
    //+ <returns>
    //+     {Jpximage3} filtered image, windowed to wind and to the planes
    //+     buffer to bufend inclusive.
    //:===============================================================
    public Jpximage3 build3(Jpximage pximage)
        throws JpxerrnoException {

        /*------------------------------------------------------------------
         * Get image object
         *------------------------------------------------------------------
         */
        Jpximage3 ret = io.getFilteredPximage3((IntX.isbit(aoioptions, USEPALETTE) ? pximage : null), cs.getHint(), cs.getSliceMap());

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
    //+     One line with name, buffers, options, window and color space.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags = new String[1];

        // Unlike ImageAOISeq.toStrings, this also reports the palette and graphics options.
        tags[0] = io.getName(); // Get name

        // Apply buffer parameter
        tags[0] += StringX.format(mesgBuffers,
                                  Integer.toString(buffer+XXAP.guiImageZIndex()),
                                  Integer.toString(bufend+XXAP.guiImageZIndex()));

        // The palette fragment follows the buffers and comes before the window.
        if (IntX.isbit(aoioptions, USEPALETTE))
            tags[0] += mesgUsePalette;
        if (IntX.isbit(aoioptions, USEGRAPHICS))
            tags[0] += mesgWGraphics;

        // Add boundary box description (viewport)
        tags[0] += mesgColon + wind.toString();

        // Add color descriptor (unless excluded)
        if (excludetags.indexOf("NoColorSpace") < 0) {
            tags[0] += mesgComma+cs.toString();
        }
        return tags;
    }

    //= build - acquire one plane from either the source image or the displayed image
    //+ <vorker>
    //+     {IN}        Image vorker whose displayed image is copied when
    //+                 painters are active and option bit 64 is set.
    //+ <displayedimage>
    //+     {IN}        Palette image, used only if option bit 32 is set.
    //+ <ibufferplane>
    //+     {IN}        Plane offset added to buffer.
    //+ <return>
    //+     [0]         {Jpximage}
    //+                 Filtered image of the plane to process.
    //+     [1]         {MemImageObj}
    //+                 Memory image holding the copied displayed image, or null
    //+                 if the source image was used.
    //:=============================================================
    public Object []build(ImageVorker vorker,
                          Jpximage displayedimage, int ibufferplane)
        throws JpxerrnoException {

        // Check to see if any painters are active for this image before
        // attempting to use them to render info

        if ((vorker.nPainters() == 0) || (!IntX.isbit(aoioptions, USEGRAPHICS))) {
            // The plane read is buffer plus ibufferplane. For example, buffer 3 with ibufferplane
            // 2 reads plane 5. The null second entry tells unbuild there is no memory image to
            // free.
            Jpximage ret = io.getFilteredPximage((IntX.isbit(aoioptions, USEPALETTE) ? displayedimage : null), cs.getHint(), cs.getSliceMap(), ibufferplane + buffer);
            ret.xwind(wind, 115);
            return new Object[] {ret, null};
        }
        else {
            Jpximage ret;
            MemImageObj rimageobj = null;

            try {
                // The copy is sized to the full source image so that wind can be applied to it the
                // same way as to the source.
                Jpxywindow imdim = io.getImdim();       // Image dimensions
                Jpximagedata imagedata = io.getImageData();       // Get image data

                // Create a single-plane memory image of the same size.
                rimageobj = new MemImageObj(
                    "",
                "",
                0,
                new Jpxyz(imdim.sex, imdim.sey, 1),     // 1 depth image
                imagedata.i_bitsused,    // Bits used
                67,
                3,
                vorker.getDefaultAspectRatio()    // Image aspect ratio descriptor
                );
                // Copy the displayed image plane into the memory image.
                vorker.copyDisplayedImage(rimageobj.getRawPximage(0, 0),
                                          ibufferplane + buffer,
                                          IntX.isbit(aoioptions, USEPALETTE), true,
                                          null);

                // The copy has depth 1, so plane 0 is read. The palette choice was already made
                // through option bit 32 when copying, so null is passed here.
                ret = rimageobj.getFilteredPximage(null, cs.getHint(), cs.getSliceMap(), 0);
                ret.xwind(wind, 115);
            }
            catch (JpxerrnoException ex) {
                // Free the memory image before passing the error on.
                if (rimageobj != null)
                    rimageobj.destruct();
                // The memory image is freed before rethrowing, so a failed build leaves nothing
                // for the caller to release.
                throw ex;
            }

            // Return the image and the memory image to be freed by unbuild.
            return new Object[] {ret, rimageobj};
        }
    }

    //= unbuild - destruct the memory image returned by build
    //+ <imageobjs>
    //+     {IN}        Array returned by build.{br}
    //+        -  {@code imageobjs[1]} {MemImageObj}
    //+                 Memory image, destructed if present.
    //:=============================================================
    public void unbuild(Object []imageobjs) {

        // Destruct the memory image, if build created one.
        if (imageobjs[1] instanceof MemImageObj) {
            // Only the memory image is destructed here. The image in imageobjs[0] stays with the
            // caller.
            MemImageObj rimageobj = (MemImageObj) imageobjs[1];
            rimageobj.destruct();
        }
    }
}
