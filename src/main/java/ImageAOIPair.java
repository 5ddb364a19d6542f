/**
 * Pair of single-plane AOIs, both built with build. Labels default to mesgSrc and mesgDst.
 */
class ImageAOIPair extends ImageAOI {
    //= Pair of single-plane AOIs.
    //:===============================================================

    //= source fields
    //: [aoi1]          AOI 1 of the pair.
    //: [aoi2]          AOI 2 of the pair.
    //: [aoirules]      AOI rule bits.
    //: [aoi1Label]      Label put before each description line of aoi1
    //: [aoi2Label]      Label put before each description line of aoi2
    //:===============================================================
    public ImageAOI1 aoi1, aoi2;
    /**
     * This field hides any aoirules inherited from ImageAOI. The constructor writes both this
     * class's field and the inherited one.
     */
    public int aoirules;
    String aoi1Label = mesgSrc;
    String aoi2Label = mesgDst;

    //= constructors
    public ImageAOIPair(ImageAOI1 aoi1, ImageAOI1 aoi2, int aoirules,
                        String aoi1Label, String aoi2Label) {
        // Delegate to the basic constructor first
        this(aoi1, aoi2, aoirules);

        // Call rest of the construction code
        this.aoi1Label = aoi1Label;
        // The labels replace the defaults only after the basic constructor has run. A null label
        // shows as "null" in toStrings.
        this.aoi2Label = aoi2Label;
    }

    public ImageAOIPair(ImageAOI1 aoi1, ImageAOI1 aoi2, int aoirules) {
        // Store fields for sub objects
        this.aoi1 = aoi1;
        this.aoi2 = aoi2;

        // Copy aoi rules
        this.aoirules = aoirules;
        super.aoirules = aoirules;
    }

    //= build1 - build the image of the first AOI
    //+ <return>
    //+     Returns the image built by aoi1
    //:=============================================================
    public Jpximage build1()
        throws JpxerrnoException {
        return aoi1.build();
    }

    //= build2 - build the image of the second AOI
    //+ <return>
    //+     Returns the image built by aoi2
    //:=============================================================
    public Jpximage build2()
        throws JpxerrnoException {
        return aoi2.build();
    }

    //= toStrings - describe both AOIs as text
    //+ <return>
    //+     Description lines of aoi1 and aoi2, each with its label.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags1 = aoi1.toStrings(excludetags);
        String []tags2 = aoi2.toStrings(excludetags);
        // The result holds every aoi1 line, then every aoi2 line. With one line each, aoi2's line
        // lands at index 1.
        String []tags = new String[tags1.length+tags2.length];
        int elem;

        // Apply the aoi1 set of objects
        for (elem = 0; elem < tags1.length; ++elem) {
            tags[elem] = aoi1Label+tags1[elem];
        }

        // Apply the aoi2 subimage
        for (elem = 0; elem < tags2.length; ++elem) {
            tags[tags1.length+elem] = aoi2Label+tags2[elem];
        }

        // Return tags
        return tags;
    }

    //= cloning method
    //: Makes a copy of this ImageAOIPair with cloned sub-AOIs.
    //+ <return>
    //+     {Object} Resulting cloned object.
    //:============================================================
    @Override
    public Object clone() {
        try {
            // Never runs: keeps the catch legal, since ImageAOI.clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            // super.clone copies references only. Both sub-AOIs are cloned so the copy does not
            // share them with this object.
            ImageAOIPair cloneObj = (ImageAOIPair) super.clone();

            // Clone the AOIS
            cloneObj.aoi1 = (ImageAOI1) aoi1.clone();
            cloneObj.aoi2 = (ImageAOI1) aoi2.clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen
            throw new InternalError();
        }
    }
}
