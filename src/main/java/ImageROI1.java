//---------------------------------------------------------------------------
//
//	Image ROI1 (Region of interest)
//

class ImageROI1 extends ImageXOI1 {
	
	//
	//	-- AOI Parms
	//
	
	public GraphicObj region;
	
	// Simple unmasked destructed bound image
	public ImageROI1(ImageObj io, int csrules, ColorSpace cs, GraphicObj region) {
		// Shorter constructors chain down with buffer 0, csrules 15678 and no AOI options.
		this(io, csrules, cs, region, 0);
	}
	public ImageROI1(ImageObj io, ColorSpace cs, GraphicObj region) {
		this(io, cs, region, 0);
	}
	
	public ImageROI1(ImageObj io, ColorSpace cs, GraphicObj region, 
			int buffer) {
		this(io, 15678, cs, region, buffer);
	}
	
	// Complete but still simple
	public ImageROI1(ImageObj io, int csrules, ColorSpace cs, 
		GraphicObj region, int buffer) {
		this(io, csrules, cs, 0, region, buffer);
	}

	//
	//	Complete- 
	//  Specifies all parameters
	//  (please validate parms before going in)
	//
	public ImageROI1(ImageObj io, int csrules, ColorSpace cs, 
			int aoioptions, GraphicObj bound, int buffer) {
		
		this.io = io;
		this.cs = cs;
		this.buffer = buffer;
		this.region = bound;
		this.csrules = csrules;
		// This constructor strips the stack bits, so build() never takes the 3-stack path for
		// objects made here. Only the eight-argument constructor keeps them.
		this.aoioptions = aoioptions;
		
		
		// Strip the 3-D stack options if present
		this.aoioptions &= ~(USESEQVSTACK|USESEQASTACK);
		
		// extra protection for brusque access by valid rules
		if (IntX.isbit(aoioptions, ADDDEFAULTCSRULE))
			this.csrules |= ColorSpace.getValidRule(cs.getHint());
	}
	
	// Variant with an end buffer and extra option bits
	public ImageROI1(ImageObj io, int csrules, ColorSpace cs, 
			int aoioptions, GraphicObj bound, 
			int buffer, int bufend, int hint) {
		
		this.io = io;
		this.cs = cs;
		this.buffer = buffer;
		this.bufend = bufend;
		this.region = bound;
		this.csrules = csrules;
		
		// Stack bits and hint are kept here, which enables the 3-stack path and bufend in build().
		this.aoioptions = aoioptions | hint;
				
		// extra protection for brusque access by valid rules
		if (IntX.isbit(aoioptions, ADDDEFAULTCSRULE))
			this.csrules |= ColorSpace.getValidRule(cs.getHint());
	}
	
				
	// - Build
	public Jpximage build() throws JpxerrnoException {
		// Only GraphicWindow regions are accepted. Anything else throws IllegalArgumentException.
		Jpximage pximage;
		
		// only window regions are supported
		if (!(region instanceof GraphicWindow))
			throw new IllegalArgumentException();
				
		// extract image stack
		if ((aoioptions & (USESEQVSTACK|USESEQASTACK)) != 0) {
			// The int casts truncate toward zero, so 3.7 becomes 3 rather than rounding.
			Jpxydwindow wind = ((GraphicWindow) region).getWindow();
			return io.getFilteredPximage3Stack(cs.getHint(), cs.getSliceMap(), 
				new Jpxywindow((int)wind.nwx, (int)wind.nwy, (int)wind.sex, (int)wind.sey),
				buffer, bufend, IntX.isbit(aoioptions, 
					USESEQASTACK) ? 97 : 0x0);
		}
		
		// Standard creation
		pximage = io.getFilteredPximage(cs.getHint(), cs.getSliceMap(), buffer);
		
		// extract region
		Jpxydwindow wind = ((GraphicWindow) region).getWindow();
		pximage.xwind(new Jpxywindow((int)wind.nwx, (int)wind.nwy, (int)wind.sex, (int)wind.sey),
				115);
		
		return pximage;
	}
	
	// Brusque 3-dimensional
	public Jpximage3 build3() throws JpxerrnoException {
		// Always throws, since this ROI offers no 3-D build.
		throw new IllegalArgumentException();
	}
	
	// Region only
	public Jpximregion buildrgn() throws JpxerrnoException {
		Jpximage pximage;
		Jpximregion rgn;
		
		// Stack ROIs cannot yield a region.
		if ((aoioptions & (USESEQVSTACK|USESEQASTACK)) != 0)
			throw new IllegalArgumentException();
		
		pximage = io.getFilteredPximage(cs.getHint(), cs.getSliceMap(), buffer);
		rgn = region.getJpximregion(pximage, null);
		// With no region the image is destructed before throwing. On success only the region is
		// returned.
		if (rgn == null) {
			pximage.destruct();
			throw new IllegalArgumentException();
		}
		return rgn;
	}
	
	//---------------------------------------------------------------------------
	//
	//	String
	//
	
	// one long bunch
	public String[] toStrings(String modifierOptions) {
		String aoi[];
		
		aoi = new String[1];
		// build string (similar to build method)
		aoi[0] = io.getName();
		// |NoBuffer| option (no buffer added to image name)
		if (io.getImdim3().sez != 1 && modifierOptions.indexOf("NoBuffer") < 0) {
			if ((aoioptions & (USESEQVSTACK|USESEQASTACK)) != 0)
				aoi[0] += StringX.format(mesgBuffers, Integer.toString(buffer + 
					XXAP.guiImageZIndex()), Integer.toString(bufend + 
					XXAP.guiImageZIndex()));
			else
				aoi[0] += StringX.format(mesgBuffer, 
					Integer.toString(buffer + XXAP.guiImageZIndex()));
		}
		// |NoColorSpace| options (no color space info added)
		if (modifierOptions.indexOf("NoColorSpace") < 0)
			aoi[0] += mesgComma + cs.toString();
		
		aoi[0] += mesgColon;
		aoi[0] += region.getTypeName() + " ";
		aoi[0] += region.toString();
		
		return aoi;		
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	GroundZeroElement
	//
	
	// Clone
	public Object clone() {
		try {
			// This dead throw keeps the catch legal, since Java rejects catching a checked
			// exception the try block cannot throw.
			if (false) {
				throw (CloneNotSupportedException) null;
			}
			ImageROI1 c = (ImageROI1) super.clone();
			// The region is cloned so the copy's bounds can change independently.
			c.region = (GraphicObj) region.clone();
			return c;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}


	
}
