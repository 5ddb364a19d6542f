/**
 * Single-plane AOI whose build can use a palette image, a plane chosen by the caller, or a copy of
 * the displayed image. If one of the 3D bits 0x600000 is set, it builds a stack of planes instead.
 */
class ImageAOI1PG extends ImageAOI1 {
    //= constructors
    public ImageAOI1PG(ImageObj parentsource, int ibuffer,
                       ColorSpace colorspace, int options, Jpxywindow rect,
                       int rules) {
        // This constructor always ends with 0x600 set and the 3D bits cleared, so build always
        // takes the 2D path for AOIs made here.
        super(parentsource, ibuffer, colorspace, options, rect, rules);

        aoioptions |= 0x600;

        // Turn off the 3D bits.
        aoioptions &= ~(USESEQVSTACK|USESEQASTACK);
    }

    public ImageAOI1PG(ImageObj parentsource, int ibuffer,
                       ColorSpace colorspace, int options, Jpxywindow rect,
                       int rules, int bufend, int moreoptions) {
        // Unlike the first constructor, this one never clears the 3D bits. Options or moreoptions
        // can therefore select the stacked path in build.
        super(parentsource, ibuffer, colorspace, options, rect, rules);

        aoioptions |= 0x600;
        // bufend is read only by the 3D path of build and by toStrings.
        this.bufend = bufend;
        // moreoptions is ORed in last, so it can add bits but never clear 0x600 or bits set by the
        // superclass.
        aoioptions |= moreoptions;
    }

    //= build - build the filtered image of this AOI
    //+ <pximage>
    //+     Palette image, used only if option bit 32 is set.
    //+ <ibufferplane>
    //+     Plane to use instead of buffer when option bit 0x100000 is set.
    //+ <returns>
    //+     A 2D Jpximage windowed to wind, or, if a 3D bit (0x600000) is set,
    //+     a stacked image of the planes buffer to bufend.
    //:=============================================================
    @Override
    public Jpximage build(Jpximage pximage, int ibufferplane)
        throws JpxerrnoException {

        /*------------------------------------------------------------------
         * Check if 3D Jpximage3 should be used.
         *------------------------------------------------------------------
         */
        if ((aoioptions & (USESEQVSTACK|USESEQASTACK)) == 0) {
            /*--------------------------------------------------------------
             * Construct 2D bitimage
             *--------------------------------------------------------------
             */
            Jpximage ret = io.getFilteredPximage((IntX.isbit(aoioptions, USEPALETTE) ? pximage : null), cs.getHint(), cs.getSliceMap(), ((aoioptions & 0x100000) != 0) ? ibufferplane : buffer);
            // Only the 2D result is windowed here. The 3D path hands wind to the stack call
            // instead.
            ret.xwind(wind, 115);
            return ret;
        }
        else {
            /*--------------------------------------------------------------
             * Construct 3D bitimage
             *--------------------------------------------------------------
             */
            Jpximage ret = io.getFilteredPximage3Stack((IntX.isbit(aoioptions, USEPALETTE) ? pximage : null), cs.getHint(), cs.getSliceMap(), wind, buffer, bufend, IntX.isbit(aoioptions, USESEQASTACK) ? 97 : 0);
            // The 3D path ignores ibufferplane and always spans buffer to bufend.
            return ret;
        }
    }

    //= build - acquire an image from either the source image or the displayed image
    //+ <vorker>
    //+     {IN}        Image vorker whose displayed image is copied when
    //+                 painters are active and option bit 64 is set.
    //+ <displayedimage>
    //+     {IN}        Palette image, used only if option bit 32 is set.
    //+ <return>
    //+     [0]         {Jpximage}
    //+                 Filtered image to process.
    //+     [1]         {MemImageObj}
    //+                 Memory image holding the copied displayed image, or null
    //+                 if the source image was used.
    //:=============================================================
    public Object[] build(ImageVorker vorker,
                          Jpximage displayedimage)
        throws JpxerrnoException {

        // Check to see if any painters are active for this image before
        // attempting to use them to render info

        if ((vorker.nPainters() == 0) || (!IntX.isbit(aoioptions, USEGRAPHICS))) {
            // Passing buffer as the plane means option bit 0x100000 makes no difference on this
            // path. The null second entry tells unbuild there is no memory image to free.
            Jpximage ret = build(displayedimage, buffer);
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
                                          buffer,
                                          IntX.isbit(aoioptions, USEPALETTE), true,
                                          null);

                // The copy has depth 1, so plane 0 is read. The palette choice was already made by
                // copyDisplayedImage through option bit 32, so null is passed here.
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

    //= unbuild - destruct the image objects returned by build
    //+ <imageobjs>
    //+     {IN}        Array returned by build.{br}
    //+        -  {@code imageobjs[0]} {Jpximage}
    //+                 Image that is destructed.{br}
    //+        -  {@code imageobjs[1]} {MemImageObj}
    //+                 Memory image, destructed if present.
    //:=============================================================
    public void unbuild(Object []imageobjs) {

        // Destruct the newimage
        if (imageobjs[0] instanceof Jpximage) {
            // The instanceof tests also skip null entries. After unbuild, neither object from
            // build may be used again.
            Jpximage pximage = (Jpximage) imageobjs[0];
            pximage.destruct();
        }

        // Destruct the memory image, if build created one.
        if (imageobjs[1] instanceof MemImageObj) {
            MemImageObj rimageobj = (MemImageObj) imageobjs[1];
            rimageobj.destruct();
        }
    }

    //= toStrings - describe this AOI as text
    //+ <return>
    //+     One line with name, buffers, options, window and color space.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags = new String[1];

        // excludetags must not be null. Its tags match as substrings anywhere in the text.
        tags[0] = io.getName(); // Get name

        // Only add buffers parameter for images with more than one plane
        if (io.getImdim3().sez != 1 && (excludetags.indexOf("NoBuffer") < 0)) {
            // Buffer numbers are shown shifted by XXAP.guiImageZIndex(). For example, buffer 2
            // with an offset of 1 shows as 3.
            if ((aoioptions & (USESEQVSTACK|USESEQASTACK)) != 0) {         // 3D Jpximage
                tags[0] += StringX.format(mesgBuffers,
                                          Integer.toString(buffer + XXAP.guiImageZIndex()),
                                          Integer.toString(bufend + XXAP.guiImageZIndex()));
            }
            else {                                      // 2D Jpximage
                tags[0] += StringX.format(mesgBuffer,
                                          Integer.toString(buffer + XXAP.guiImageZIndex()));
            }
        }
        // Fragments are appended in a fixed order: name, buffers, palette, graphics, window, then
        // color space.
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
}
