/**
 * Settings for the line-profile frame: color space, the pixel hint that color space was chosen
 * for, the graphic shape and the menu bar flag. A static keeper is registered with MuiParms for
 * loading and saving; frames take clones of it and store clones back, and clone also clones the
 * color space and shape.
 */
class ImagePlotLineParms extends MuiParms implements Cloneable
{
    ColorSpace colorspace;
    int cs4iwtcs; //color space for which the above cs is used
    
    GraphicObj graphobj;
    
    int dispMenubar;
    
    public ImagePlotLineParms()
    {
        colorspace = new ColorSpace(1);
        cs4iwtcs = 1;
        
        // Default shape is a short diagonal line, which every mode accepts for plotting.
        graphobj = new GraphicLine(new Jpxyd(10,10), new Jpxyd(20,20));
        dispMenubar = 1;
    }
    
    public Object clone()
    {
        ImagePlotLineParms copy = (ImagePlotLineParms) super.clone();
        
        copy.colorspace = (ColorSpace) colorspace.clone();
        
        copy.graphobj = (GraphicObj) graphobj.clone();
        
        return copy;
    }
    
    private static ImagePlotLineParms keeper = new ImagePlotLineParms();
    static
    {
        MuiParms.parmsListAndLoad(keeper);
    }
    public Object getParmsSaveee()
    {
        return keeper;
    }
    public void setParmsSaveee(Object saveee)
    {
        keeper = (ImagePlotLineParms) saveee;
    }
    
    /**
     * This stores a copy of the given object; callers get copies only through getKeeperCopy.
     */
    public static void setKeeper(ImagePlotLineParms keeper_)
    {
        keeper = (ImagePlotLineParms) keeper_.clone();
    }
    public static ImagePlotLineParms getKeeperCopy()
    {
        return (ImagePlotLineParms) keeper.clone();
    }
}
