/**
 * Four single-plane AOIs, each built with build. Labels default to mesgSrcA, mesgSrcB, mesgSrcC
 * and mesgDst.
 */
class ImageAOIQuadruple extends ImageAOI {
    //= source fields
    //: [aoi1]          AOI 1 of the quadruple.
    //: [aoi2]          AOI 2 of the quadruple.
    //: [aoi3]          AOI 3 of the quadruple.
    //: [aoi4]          AOI 4 of the quadruple.
    //: [aoirules]      AOI rule bits.
    //: [aoi1Label]      Label put before each description line of aoi1
    //: [aoi2Label]      Label put before each description line of aoi2
    //: [aoi3Label]      Label put before each description line of aoi3
    //: [aoi4Label]      Label put before each description line of aoi4
    //:===============================================================
    public ImageAOI1 aoi1, aoi2, aoi3, aoi4;
    /**
     * This field hides any aoirules inherited from ImageAOI. The constructor writes this class's
     * field.
     */
    public int aoirules;
    String aoi1Label = mesgSrcA;
    String aoi2Label = mesgSrcB;
    String aoi3Label = mesgSrcC;
    String aoi4Label = mesgDst;

    //= constructors
    public ImageAOIQuadruple(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOI1 aoi3,
                             ImageAOI1 aoi4, int aoirules,
                             String aoi1Label, String aoi2Label,
                             String aoi3Label, String aoi4Label) {
        // Delegate to the basic constructor first
        this(aoi1, aoi2, aoi3, aoi4, aoirules);

        // Call rest of the construction code
        this.aoi1Label = aoi1Label;
        this.aoi2Label = aoi2Label;
        this.aoi3Label = aoi3Label;
        // The labels replace the defaults only after the basic constructor has run. A null label
        // shows as "null" in toStrings.
        this.aoi4Label = aoi4Label;
    }

    public ImageAOIQuadruple(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOI1 aoi3,
                             ImageAOI1 aoi4, int aoirules) {
        // Store fields for sub objects
        this.aoi1 = aoi1;
        this.aoi2 = aoi2;
        this.aoi3 = aoi3;
        this.aoi4 = aoi4;

        // Copy aoi rules
        this.aoirules = aoirules;
    }

    //= build1of4 - build the image of the first AOI
    //+ <return>
    //+     Returns the image built by aoi1
    //:=============================================================
    public Jpximage build1of4()
        throws JpxerrnoException {
        return aoi1.build();
    }

    //= build2of4 - build the image of the second AOI
    //+ <return>
    //+     Returns the image built by aoi2
    //:=============================================================
    public Jpximage build2of4()
        throws JpxerrnoException {
        return aoi2.build();
    }

    //= build3of4 - build the image of the third AOI
    //+ <return>
    //+     Returns the image built by aoi3
    //:=============================================================
    public Jpximage build3of4()
        throws JpxerrnoException {
        return aoi3.build();
    }

    //= build4of4 - build the image of the fourth AOI
    //+ <return>
    //+     Returns the image built by aoi4
    //:=============================================================
    public Jpximage build4of4()
        throws JpxerrnoException {
        return aoi4.build();
    }

    //= toStrings - describe all four AOIs as text
    //+ <return>
    //+     Description lines of aoi1 to aoi4, each with its label.
    //:==============================================================
    @Override
    public String []toStrings(String excludetags) {
        // Define the variables
        String []tags1 = aoi1.toStrings(excludetags);
        String []tags2 = aoi2.toStrings(excludetags);
        String []tags3 = aoi3.toStrings(excludetags);
        String []tags4 = aoi4.toStrings(excludetags);
        // len1 is the running start index for the next AOI's lines.
        int len1 = tags1.length;
        String []tags =
            new String[len1+tags2.length+tags3.length+tags4.length];
        int elem;

        // Apply the aoi1 set of objects
        for (elem = 0; elem < tags1.length; ++elem) {
            tags[elem] = aoi1Label+tags1[elem];
        }

        // Apply the aoi2 subimage
        for (elem = 0; elem < tags2.length; ++elem) {
            tags[len1+elem] = aoi2Label+tags2[elem];
        }

        // Apply the aoi3 subimage
        len1 += tags2.length;
        for (elem = 0; elem < tags3.length; ++elem) {
            tags[len1+elem] = aoi3Label+tags3[elem];
        }

        // Apply the aoi4 subimage
        len1 += tags3.length;
        for (elem = 0; elem < tags4.length; ++elem) {
            tags[len1+elem] = aoi4Label+tags4[elem];
        }

        // Return tags
        return tags;
    }

    //= cloning method
    //: Makes a copy of this ImageAOIQuadruple with cloned sub-AOIs.
    //+ <return>
    //+     {Object} Resulting cloned object.
    //:============================================================
    @Override
    public Object clone() {
        try {
            // Never runs: keeps the catch legal, since ImageAOI.clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            // super.clone copies references only. All four sub-AOIs are cloned so the copy does
            // not share them with this object.
            ImageAOIQuadruple cloneObj = (ImageAOIQuadruple) super.clone();

            // Clone the AOIS
            cloneObj.aoi1 = (ImageAOI1) aoi1.clone();
            cloneObj.aoi2 = (ImageAOI1) aoi2.clone();
            cloneObj.aoi3 = (ImageAOI1) aoi3.clone();
            cloneObj.aoi4 = (ImageAOI1) aoi4.clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen
            throw new InternalError();
        }
    }
}
