/**
 * Sequence AOI first, built with build3, then a single-plane AOI built with build. There are no
 * label constructors, so the prefixes are always mesgSrc and mesgDst.
 */
class ImageAOISeq1Pair extends ImageAOI {
    //= source fields
    //: [aoi1]          Sequence AOI for the 1st image.
    //: [aoi2]          Single-image AOI for the 2nd image.
    //:===============================================================
    public ImageAOISeq aoi1;
    public ImageAOI1 aoi2;

    //= constructors
    public ImageAOISeq1Pair(ImageAOISeq aoi1, ImageAOI1 aoi2, int aoirules) {
        // Store fields for sub objects
        this.aoi1 = aoi1;
        // aoirules here is the field inherited from ImageAOI.
        this.aoi2 = aoi2;

        // Copy aoi rules
        this.aoirules = aoirules;
    }

    //= build1 - build the Jpximage3 (full image with selected planes)
    //+ <return>
    //+     Returns sequence of planes set by aoi1
    //:=============================================================
    public Jpximage3 build1()
        throws JpxerrnoException {
        return aoi1.build3();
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
        // The result holds every sequence line, then every single-plane line. With one line each,
        // the second lands at index 1.
        String []tags = new String[tags1.length+tags2.length];
        int elem;

        // Apply the image subimage as the source
        for (elem = 0; elem < tags1.length; ++elem) {
            tags[elem] = mesgSrc+tags1[elem];
        }

        // Apply the second subimage as the destination
        for (elem = 0; elem < tags2.length; ++elem) {
            tags[tags1.length+elem] = mesgDst+tags2[elem];
        }

        // Return tags
        return tags;
    }

    //= cloning method
    //: Makes a copy of this ImageAOISeq1Pair with cloned sub-AOIs.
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
            ImageAOISeq1Pair cloneObj =
                (ImageAOISeq1Pair) super.clone();

            // Clone the AOIS
            cloneObj.aoi1 = (ImageAOISeq) aoi1.clone();
            cloneObj.aoi2 = (ImageAOI1) aoi2.clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex) {
            // Should never happen
            throw new InternalError();
        }
    }
}
