/**
 * An object the builds one image from one selected AOI/CS combination.
 */
class ImageAOI1
        extends ImageXOI1
{

    /**
     * Window on source image.
     */
    public Jpxywindow wind;

    /**
     * Construct a ImageAOI1 object using default AOI creation options.
     *
     * @param io Source image.
     * @param csrules Color space mapping rules to use
     * @param cs Color space mapping table
     * @param wind Window on source image to map from.
     */
    public ImageAOI1(ImageObj io,int csrules,ColorSpace cs,Jpxywindow wind)
    {
        // Uses buffer 0 and no AOI options.
        this(io,csrules,cs,wind,0);
    }

    /**
     * Construct a ImageAOI1 object using default AOI creation options.
     *
     * @param io Source image.
     * @param cs Color space mapping table
     * @param wind Window on source image to map from.
     */
    public ImageAOI1(ImageObj io,ColorSpace cs,Jpxywindow wind)
    {
        this(io,cs,wind,0);
    }

    /**
     * Construct a ImageAOI1 object using default AOI creation options
     * from a specified buffer on a Z stack.
     *
     * @param io Input image.
     * @param cs Color space mapping table
     * @param wind Window describing part of input image to use.
     * @param buffer Select this buffer #.
     */
    public ImageAOI1(ImageObj io,ColorSpace cs,Jpxywindow wind,int buffer)
    {
        // Default color space rules
        this(io,15678,cs,wind,buffer);
    }

    /**
     * Uses the same default colour space rules as the constructor above, with the caller's AOI
     * options.
     */
    public ImageAOI1(ImageObj io,ColorSpace cs,int aoioptions,Jpxywindow wind,int buffer)
    {
        // Default color space rules
        this(io,15678,cs,aoioptions,wind,buffer);
    }

    public ImageAOI1(ImageObj io,int csrules,ColorSpace cs,Jpxywindow wind,int buffer)
    {
        this(io,csrules,cs,0,wind,buffer);
    }

    public ImageAOI1(ImageObj io,int csrules,ColorSpace cs,int aoioptions,Jpxywindow wind,int buffer)
    {
        this.io=io;
        this.cs=cs;
        this.wind=wind;
        this.buffer=buffer;
        this.csrules=csrules;
        // The default rule comes from the colour space hint, so cs must be non-null when
        // ADDDEFAULTCSRULE is set.
        if (IntX.isbit(aoioptions,ADDDEFAULTCSRULE)) this.csrules|=ColorSpace.getValidRule(cs.getHint());
        // The stack bits are cleared right after this, so objects from this constructor always
        // build a single buffer. Only the eight-argument constructor can enable stack building.
        this.aoioptions=aoioptions;
        // Stack options are not accepted here
        this.aoioptions&=~(USESEQVSTACK|USESEQASTACK);
    }

    /**
     * Construct an ImageAOI1 with optional arguments.
     *
     * @param io Input image.
     * @param csrules Color space mapping rules to use
     * @param cs Color space mapping table
     * @param options AOI options (ImageAOI constants).
     * @param wind Window describing part of input image to use.
     * @param buffer Track this buffer # of images.
     * @param bufend Use images in this buffer thru <code>bufend</code>
     * (or <code>ImageAOI.USESEQVSTACK</code>).
     *
     * @param moreoptions Further AOI options, combined with <code>options</code>.
     */
    public ImageAOI1(ImageObj io,
                     int csrules,
                     ColorSpace cs,
                     int options,
                     Jpxywindow wind,
                     int buffer,int bufend,int moreoptions)
    {
        this.io=io;
        this.cs=cs;
        this.wind=wind;
        this.buffer=buffer;
        this.bufend=bufend;
        this.csrules=csrules;
        // The stack bits are kept here, so buffer through bufend can be built as a stack.
        this.aoioptions=options|moreoptions;
        // Only options is checked. ADDDEFAULTCSRULE passed in moreoptions still lands in
        // aoioptions but adds no rule.
        if (IntX.isbit(options,ADDDEFAULTCSRULE)) this.csrules|=ColorSpace.getValidRule(cs.getHint());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The ImageAOI1 implementation builds one image from the
     * initialized source image, cs, wind and buffer.
     */
    @Override
    public Jpximage build() throws JpxerrnoException
    {
        return build(buffer);
    }

    /**
     * Build a Jpximage from an ImageAOI1 object using a different buffer
     * than the one used to intialize the ImageAOI1 object.  If the ImageAOI1
     * object was defined to track buffers <code>ImageAOI.USETRACKBUF</code> then
     * the actual image built uses the given buffer.
     *
     * @param buffer Buffer to use if the ImageAOI1 defines that the
     * AOI/CS is to track buffers.
     * @return the built image.
     * @throws JpxerrnoException Cannot build image for some reason.
     *
     * @see ImageAOI#USETRACKBUF
     */
    public Jpximage build(int buffer) throws JpxerrnoException
    {
        // In stack mode the buffer argument is ignored, and the stack always spans this.buffer
        // through this.bufend. USESEQASTACK passes 'a', otherwise 0 is passed.
        if ((aoioptions&(USESEQVSTACK|USESEQASTACK))!=0)
        {
            return io.getFilteredPximage3Stack(cs.getHint(),cs.getSliceMap(),wind,this.buffer,this.bufend,IntX.isbit(aoioptions,USESEQASTACK)?'a':0);
        }
        else
        {
            // The argument buffer replaces the constructor's buffer only when USETRACKBUF is set.
            Jpximage pxi=io.getFilteredPximage(cs.getHint(),cs.getSliceMap(),
                    (aoioptions&USETRACKBUF)!=0?buffer:this.buffer);
            // The window is applied to the filtered buffer after it is fetched.
            pxi.xwind(wind,'s');
            return pxi;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>The ImageAOI1 implementation build an image like the non-Jpximage
     * version except that dest image passed indicates a destination to receive
     * the output data.
     */
    @Override
    public Jpximage build(Jpximage dest) throws JpxerrnoException
    {
        if ((aoioptions&(USESEQVSTACK|USESEQASTACK))!=0)
        {
            return io.getFilteredPximage3Stack(dest,cs.getHint(),cs.getSliceMap(),wind,this.buffer,this.bufend,IntX.isbit(aoioptions,USESEQASTACK)?'a':0);
        }
        else
        {
            // This variant always uses the constructor's buffer, whether or not USETRACKBUF is
            // set.
            Jpximage pxi=io.getFilteredPximage(dest,cs.getHint(),cs.getSliceMap(),this.buffer);
            pxi.xwind(wind,'s');
            return pxi;
        }
    }

    /**
     * Build a Jpximage from an ImageAOI1 object using a different buffer
     * than the one used to intialize the ImageAOI1 object and which
     * uses a workspace buffer to receive input data for mapping operations.
     * If the ImageAOI1 object was defined to track buffers
     * <code>ImageAOI.USETRACKBUF</code> then
     * the actual image built uses the given buffer.
     *
     * @param buffer Buffer to use if the ImageAOI1 defines that the
     * AOI/CS is to track buffers.
     * @param ws Workspace Jpximage that is only a workspace buffer for
     * image mappings.
     * @return the built image.
     * @throws JpxerrnoException Cannot build image for some reason.
     *
     * @see ImageAOI#USETRACKBUF
     */
    public Jpximage build(Jpximage ws,int buffer)
            throws JpxerrnoException
    {
        if ((aoioptions&(USESEQVSTACK|USESEQASTACK))!=0)
        {
            return io.getFilteredPximage3Stack(ws,cs.getHint(),cs.getSliceMap(),wind,this.buffer,this.bufend,IntX.isbit(aoioptions,USESEQASTACK)?'a':0);
        }
        else
        {
            Jpximage pxi=io.getFilteredPximage(ws,cs.getHint(),cs.getSliceMap(),
                    (aoioptions&USETRACKBUF)!=0?buffer:this.buffer);
            pxi.xwind(wind,'s');
            return pxi;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>The ImageAOI1 implementation returns:
     * <p><em>ImageObj name</em>,
     * <em>AOI</em>,
     * <em>ColorSpace</em></p>
     */
    @Override
    public String[] toStrings(String options)
    {
        String[] s=new String[1];
        s[0]=io.getName();
        // Buffer numbers are left out for single-z images, when NoBuffer is requested, and when
        // tracking, because the buffer actually built may then differ from the stored one. options
        // must be non-null. Shown numbers are offset by the GUI z index: buffers 0 thru 2 with an
        // index of 1 read " Buffers 1 thru 3".
        if (io.getImdim3().sez!=1 &&
                options.indexOf("NoBuffer")<0 &&
                (aoioptions&(USETRACKBUF|USETRACKSEQ))==0)
        {
            // True image has more than one buffer
            if ((aoioptions&(USESEQVSTACK|USESEQASTACK))!=0)
            {
                // Stack of buffers
                s[0]+=StringX.format(mesgBuffers,
                        Integer.toString(buffer+XXAP.guiImageZIndex()),
                        Integer.toString(bufend+XXAP.guiImageZIndex()));
            }
            else
            {
                // Single buffer
                s[0]+=StringX.format(mesgBuffer,
                        Integer.toString(buffer+XXAP.guiImageZIndex()));
            }
        }
        s[0]+=mesgColon+wind.toString();
        if (options.indexOf("NoColorSpace")<0)
        {
            s[0]+=mesgComma+cs.toString();
        }
        return s;
    }

    /**
     * Convert this 2D region of interest to a 3D region.  The third
     * dimension is the target buffer or buffers specified in the
     * XOI object.
     *
     * @return A 3D view as a rectangular solid.
     */
    public Jpxyzwindow wind3()
    {
        // For a stack the far z coordinate is bufend+1, so buffers 2 through 4 give a z range from 2 to 5.
        // A single buffer spans buffer to buffer+1.
        return new Jpxyzwindow(wind.nwx,wind.nwy,this.buffer,wind.sex,wind.sey,
                ((aoioptions&(USESEQVSTACK|USESEQASTACK))!=0?this.bufend:this.buffer)+1);
    }

}
