/**
 * Bundles three AOIs, two sources and a destination, with a rules value and a label for each. Each
 * build method delegates to one AOI's build. toStrings joins the three AOIs' string lists, with
 * each line prefixed by its AOI's label. clone copies all three AOIs, so a copy can be changed
 * without touching the original.
 */
class ImageAOITriplet extends ImageAOI
{
    public ImageAOI1 aoi1;
    public ImageAOI1 aoi2;
    public ImageAOI1 aoi3;
    public int aoirules;
    /**
     * Default labels come from the inherited mesgSrcA, mesgSrcB and mesgDst; the seven-argument
     * constructor replaces them after the four-argument one sets the AOIs.
     */
    String aoi1Label=mesgSrcA;
    String aoi2Label=mesgSrcB;
    String aoi3Label=mesgDst;

    public ImageAOITriplet(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOI1 aoi3, int aoirules,
        String src1Label, String src2Label, String dstLabel)
    {
        this(aoi1, aoi2, aoi3, aoirules);
        this.aoi1Label=src1Label;
        this.aoi2Label=src2Label;
        this.aoi3Label=dstLabel;
    }
    public ImageAOITriplet(ImageAOI1 aoi1, ImageAOI1 aoi2, ImageAOI1 aoi3, int aoirules)
    {
        this.aoi1=aoi1;
        this.aoi2=aoi2;
        this.aoi3=aoi3;
        this.aoirules=aoirules;
    }
    public Jpximage build1of3() throws JpxerrnoException { return aoi1.build(); }
    public Jpximage build2of3() throws JpxerrnoException { return aoi2.build(); }
    public Jpximage build3of3() throws JpxerrnoException { return aoi3.build(); }

    @Override
    public String[] toStrings(String prefix)
    {
        String[] s1=aoi1.toStrings(prefix);
        String[] s2=aoi2.toStrings(prefix);
        String[] s3=aoi3.toStrings(prefix);
        // Lines are laid out in AOI order: with 2, 1 and 3 lines, s has 6 slots, aoi2's line lands
        // at index 2 and aoi3's at 3 through 5.
        String[] s=new String[s1.length+s2.length+s3.length];
        for(int i=0; i<s1.length; i++) s[i]=aoi1Label+s1[i];
        for(int i=0; i<s2.length; i++) s[i+s1.length]=aoi2Label+s2[i];
        for(int i=0; i<s3.length; i++) s[i+s1.length+s2.length]=aoi3Label+s3[i];
        return s;
    }

    @Override
    public Object clone() {
        try {
            // Never runs: keeps the catch legal, since ImageAOI.clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            ImageAOITriplet that=(ImageAOITriplet)super.clone();
            that.aoi1=(ImageAOI1)this.aoi1.clone();
            that.aoi2=(ImageAOI1)this.aoi2.clone();
            that.aoi3=(ImageAOI1)this.aoi3.clone();
            return that;
        }
        catch(CloneNotSupportedException ee) { throw new InternalError(); }
    }

}
