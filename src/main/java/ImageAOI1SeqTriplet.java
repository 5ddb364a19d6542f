/**
 * Two single-plane AOIs built with build, plus a plane-sequence AOI built with build3. Labels
 * default to mesgSrcA, mesgSrcB and mesgDst.
 */
class ImageAOI1SeqTriplet extends ImageAOI {
    //= Two single-plane AOIs and a plane sequence AOI.
    //:===============================================================

    //= source fields
    //: [aoi1]          AOI for the 1st image.
    //: [aoi2]          AOI for the 2nd image.
    //: [aoi3]          Sequence AOI for the 3rd image.
    //: [aoi1Label]      Label put before each description line of aoi1
    //: [aoi2Label]      Label put before each description line of aoi2
    //: [aoi3Label]      Label put before each description line of aoi3
    //:===============================================================
    public ImageAOI1 aoi1;
    public ImageAOI1 aoi2;
    public ImageAOISeq aoi3;
    String aoi1Label = mesgSrcA;
    String aoi2Label = mesgSrcB;
    String aoi3Label = mesgDst;

    //= constructors
    public ImageAOI1SeqTriplet(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOISeq aoi3,
                               int aoirules, String aoi1Label, String aoi2Label,
                               String aoi3Label) {
        // Delegate to the basic constructor first
        this(aoi1, aoi2, aoi3, aoirules);

        // Call rest of the construction code
        this.aoi1Label = aoi1Label;
        this.aoi2Label = aoi2Label;
        // The labels replace the defaults only after the basic constructor has run. A null label
        // shows as "null" in toStrings.
        this.aoi3Label = aoi3Label;
    }

    /**
     * aoirules here is the field inherited from ImageAOI.
     */
    public ImageAOI1SeqTriplet(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOISeq aoi3, int aoirules) {
        // Store fields for sub objects
        this.aoi1 = aoi1;
        this.aoi2 = aoi2;
        this.aoi3 = aoi3;

        // Copy aoi rules
        this.aoirules = aoirules;
    }

    //= build1 - build the image of the first AOI
    //+ <return>
    //+     Returns the image built by aoi1.
    //:=============================================================
    public Jpximage build1()
        throws JpxerrnoException {
        return aoi1.build();
    }

    //= build2 - build the image of the second AOI
    //+ <return>
    //+     Returns the image built by aoi2.
    //:=============================================================
    public Jpximage build2()
        throws JpxerrnoException {
        return aoi2.build();
    }

    //= build3 - build the plane sequence of the third AOI
    //+ <return>
    //+     Returns the 3D image built by aoi3.
    //:=============================================================
    @Override
    public Jpximage3 build3()
        throws JpxerrnoException {
        // This overrides build3, so a caller holding a plain ImageAOI gets aoi3's plane sequence.
        return aoi3.build3();
    }

    //= toStrings - describe all three AOIs as text
    //+ <return>
    //+     Description lines of aoi1, aoi2 and aoi3, each with its label.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags1 = aoi1.toStrings(excludetags);
        String []tags2 = aoi2.toStrings(excludetags);
        String []tags3 = aoi3.toStrings(excludetags);
        // Lines keep the order aoi1, aoi2, aoi3. With one line each, aoi3's line lands at index 2.
        String []tags = new String[tags1.length+tags2.length+tags3.length];
        int elem;

        // Apply the aoi1 set of objects
        for (elem = 0; elem < tags1.length; ++elem) {
            tags[elem] = aoi1Label+tags1[elem];
        }

        // Apply the aoi2 subimage
        for (elem = 0; elem < tags2.length; ++elem) {
            tags[tags1.length+elem] = aoi2Label+tags2[elem];
        }

        // Apply the aoi3 subimage
        for (elem = 0; elem < tags3.length; ++elem) {
            tags[tags1.length+tags2.length+elem] = aoi3Label+tags3[elem];
        }

        // Return tags
        return tags;
    }

    //= cloning method
    //: Makes a copy of this ImageAOI1SeqTriplet with cloned sub-AOIs.
    //+ <return>
    //+     {Object} Resulting cloned object.
    //:============================================================
    @Override
    public Object clone() {
        try {
            // Never runs: keeps the catch legal, since ImageAOI.clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            // super.clone copies references only. All three sub-AOIs are cloned so the copy does
            // not share them with this object.
            ImageAOI1SeqTriplet cloneObj = (ImageAOI1SeqTriplet) super.clone();

            // Clone the AOIS
            cloneObj.aoi1 = (ImageAOI1) aoi1.clone();
            cloneObj.aoi2 = (ImageAOI1) aoi2.clone();
            cloneObj.aoi3 = (ImageAOISeq) aoi3.clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen
            throw new InternalError();
        }
    }
}
