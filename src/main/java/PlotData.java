class PlotData
{
    Jpximage  image;	// in the case of plot3d, the 3d plot image
    Jpximage  image2; // in the case of plot3d, the plot2d image
    JpixelMem mem;  // in the case of plotXX, the plot data
    JpixelMem mem2;
    long      time; // time of data collection

    public void destruct()
    {
        if (image != null)  image.destruct();
        if (image2 != null) image2.destruct ();
        if (mem != null)    mem.free();
        if (mem2 != null)   mem2.free();
    }

    /**
     * Reference count. decuse frees everything once the count reaches zero or below, which
     * includes a decuse with no earlier incuse.
     */
    private int usage = 0;

    public synchronized void incuse()
    {
        usage++;
    }

    public synchronized void decuse()
    {
        if (--usage <= 0)
            destruct();
    }
}
