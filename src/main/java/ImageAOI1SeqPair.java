/**
 * Pairs a single-plane AOI, built with build, with a plane-sequence AOI, built with build3. Labels
 * default to mesgSrc and mesgDst.
 */
class ImageAOI1SeqPair extends ImageAOI {
    //= Pair of a single-plane AOI and a plane sequence AOI.
    //:===============================================================

    //= source fields
    //: [aoi1]          AOI for the 1st image.
    //: [aoi2]          Sequence AOI for the 2nd image.
    //: [aoi1Label]      Label put before each description line of aoi1
    //: [aoi2Label]      Label put before each description line of aoi2
    //:===============================================================
    public ImageAOI1 aoi1;
    public ImageAOISeq aoi2;
    String aoi1Label = mesgSrc;
    String aoi2Label = mesgDst;

    //= constructors
    public ImageAOI1SeqPair(ImageAOI1 aoi1, ImageAOISeq aoi2, int aoirules,
                            String aoi1Label, String aoi2Label) {
        // Delegate to the basic constructor first
        this(aoi1, aoi2, aoirules);

        // Call rest of the construction code
        this.aoi1Label = aoi1Label;
        // The labels replace the defaults only after the basic constructor has run. A null label
        // shows as "null" in toStrings.
        this.aoi2Label = aoi2Label;
    }

    /**
     * aoirules here is the field inherited from ImageAOI. This class declares none.
     */
    public ImageAOI1SeqPair(ImageAOI1 aoi1, ImageAOISeq aoi2, int aoirules) {
        // Store fields for sub objects
        this.aoi1 = aoi1;
        this.aoi2 = aoi2;

        // Copy aoi rules
        this.aoirules = aoirules;
    }

    //= build1 - build the image of the first AOI
    //+ <return>
    //+     Returns the image built by aoi1
    //:=============================================================
    public Jpximage build1()
        throws JpxerrnoException {
        return aoi1.build();
    }

    //= build2 - build the plane sequence of the second AOI
    //+ <return>
    //+     Returns the 3D image built by aoi2
    //:=============================================================
    public Jpximage3 build2()
        throws JpxerrnoException {
        return aoi2.build3();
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
        // The result holds every aoi1 line followed by every aoi2 line. With one line each, aoi2's
        // line lands at index 1.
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
    //: Makes a copy of this ImageAOI1SeqPair with cloned sub-AOIs.
    //+ <return>
    //+     {Object} Resulting cloned object.
    //:============================================================
    @Override
    public Object clone() {
        try {
            // Never runs: keeps the catch legal, since ImageAOI.clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            // super.clone copies field references only. The sub-AOIs are cloned so the copy's
            // windows and options can change without touching this object.
            ImageAOI1SeqPair cloneObj = (ImageAOI1SeqPair) super.clone();

            // Clone the AOIS
            cloneObj.aoi1 = (ImageAOI1) aoi1.clone();
            cloneObj.aoi2 = (ImageAOISeq) aoi2.clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen
            throw new InternalError();
        }
    }
}
