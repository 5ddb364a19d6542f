/*
 * Shows a line profile of an image. The user picks a color space and a graphic shape, and the
 * frame samples pixel values along that shape from the viewer's current buffer. It hands those
 * values to a Plot2D2 generator as a one-row image. The constructor builds the pickers and option
 * panels, registers the frame as watcher and canvas listener, then draws once. Picker actions,
 * image events and viewer events lead to applyPlot, and each of the first two copies picker state
 * into parms first through getMuiInput. On dispose the parms go back to the viewer and become the
 * stored keeper.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ImagePlotLineFrame extends PlotLayoutFrame implements ImageVatcher, MuiInputee, MouseListener, KeyListener
{
    ImageObj imageobj;
    ImageVorker imagevorker;
    
    ImagePlotLineParms parms;
    
    PickColorSpace pck_color;
    GraphicPickPanel pck_shape;

    /**
     * Pixel coordinates of the current profile as consecutive x,y pairs, filled by applyPlot; each
     * Mapping built there reads pairs from it to label the horizontal axis.
     */
    int[] coordlist = null;

    Plot2D2 plot2d2;
    
    MuiOnInput on_dispMenubar;
    MuiCheckboxMenuItem cmi_menubar;
    
    public ImagePlotLineFrame(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, ImagePlotLineParms parms)
    {
        super(parent, imageobj.getName()+eTcs()+"Line Profile");
        MoiFrases tcs = new MoiFrases(getClass()); //TCS
        setNameTitleTcs(imageobj.getName(), tcs, "Line Profile");
        
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        
        // A null parms makes the frame start from a clone of the stored keeper, so edits made here
        // reach the keeper only through setKeeper in dispose.
        if (parms != null)
            this.parms = parms;
        else
            this.parms = ImagePlotLineParms.getKeeperCopy();
        
        {
            // Some pixel hints are folded into other values before comparing. If the folded hint
            // differs from the one the stored color space was chosen for, the color space is reset
            // to ColorSpace(1) and the new hint remembered, so a choice made for one kind of image
            // is not carried onto another.
            int ptci = this.imageobj.getImageData().pixelhint;
            if (ptci == 4+32)
                ptci = 64+1+2;
            if (ptci == 4)
                ptci = 1+2;
            
            if (this.parms.cs4iwtcs != ptci)
            {
                this.parms.colorspace = new ColorSpace(1);
                this.parms.cs4iwtcs = ptci;
            }
        }
        
        pck_color = new PickColorSpace(this, this.parms.colorspace,
            0x303e
            |(imageobj.hasRawPximageWithHint(33) ? 512 : 0)
            , tcs, "Color Space", null, true, 32);
        
        pck_shape = new GraphicPickPanel(
            this,
            imagevorker,
            this.parms.graphobj,
            true,
            8,
            35258368L,
            5629499534213120L,
            "",
            ""
        );
        
        on_dispMenubar = new MuiOnInput(this, new RefIntVar(this.parms.dispMenubar), -1,1,
            tcs, "Menu Bar",
            true,
            true,
            48);
        on_dispMenubar.setTip(tcs, "Remove menu bar, so as to increase available space for the graph."+
        		" Use mouse right click to restore the menu bar."); //TCS
        cmi_menubar = new MuiCheckboxMenuItem(this, this, tcs, "Menu Bar", null, false);

        // Must run after all three inputs exist, because it reads each of them into parms.
        getMuiInput();
        setMuiDisable();
        
        //construct the generator of plot panels
        MuiPanel pan_where = new MuiPanel(new BorderLayout());
        pan_where.add("South", pck_shape);
        pan_where.add("North", pck_color);
        MuiPanel pan_layout = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_layout, 0,-1, 1,1, GridBagConstraints.EAST, on_dispMenubar);
        plot2d2 = new Plot2D2(this, false);
        super.addOptionPanel(pan_where, "Controls/Where", "East");

        super.setPlotGenerator(plot2d2);
        {
            // Option panels are requested from plot2d2 by index until getPanel returns null, and
            // each is added as an East tab under its own label; the label is fetched before the
            // null check, so getPanelLabel is also called once with the index past the last panel.
            for (int iPx = 0; ; iPx++)
            {
                Container pan_px = plot2d2.getPanel(iPx);
                String label = plot2d2.getPanelLabel(iPx);
                if (pan_px == null)
                    break;
                super.addOptionPanel(pan_px, label, "East");
            }
        }
        super.addOptionPanel(pan_layout, "Controls/Layout", "East");

        swingSetLayout(null);
        addDisplayPanel(plot2d2.getCanvas());
        super.setOptionPanel(pan_where, "East", "Where"); //focus on this tab

        if (pan_m2bar != null)
            swingAdd(pan_m2bar);
        this.setSize(320,240);
        setDefaultLocation();

        setVisible(true);

        // Registered before the first applyPlot, so image changes from here on replot through
        // eventFromImageObj.
        this.imageobj.addVatcher(this);
        
        plot2d2.getCanvas().addMouseListener(this);
        
        plot2d2.getCanvas().addKeyListener(this);

        applyPlot(false);
    }

    /**
     * Besides switching tabs, passes the shown container to plot2d2's muiAction so the plot
     * generator can react to the tab change.
     */
    void setOptionPanel(Container con, String place, String name)
    {
        super.setOptionPanel(con, place, name);
        plot2d2.muiAction(con, null, null);
    }

    protected boolean dispMenubar()
    {
        return parms.dispMenubar != 0;
    }
    
    private void setMuiDisable()
    {
    }

    /**
     * Every replot triggered by a picker action or an image event calls this first, so applyPlot
     * sees the current color space, shape and menu bar flag.
     */
    private void getMuiInput()
    {
        parms.colorspace = pck_color.getSelectedColor();
        parms.graphobj = pck_shape.getGraphicObj();
        if (on_dispMenubar != null)
            parms.dispMenubar = on_dispMenubar.getTheVar().get();
    }
    
    //implement MuiInputee
    public void muiAction(Object source, Object target, Object arg)
    {
        // The popup's checkbox is turned into a change of on_dispMenubar and then handled as if
        // on_dispMenubar had fired, so both controls share one path; that path returns early and
        // never reaches super.muiAction, while the color and shape paths fall through to it.
        if (source.equals(cmi_menubar))
        {
            on_dispMenubar.updateVar(cmi_menubar.getState() ? 1 : 0);
            source = on_dispMenubar;
        }
        
        if (source.equals(on_dispMenubar))
        {
            getMuiInput();
            setMenubarPanel(parms.dispMenubar != 0);
            
            synchronized (this)
            {
                applyPlot(false);
            }
            return;
        }
        else if (source.equals(pck_color))
        {
            getMuiInput();
            
            synchronized (this)
            {
                applyPlot(false);
            }
        }
        
        if (source.equals(pck_shape))
        {
            getMuiInput();
            
            synchronized (this)
            {
                applyPlot(false);
            }
        }
        
        super.muiAction(source, target, null);
    }
    
    /**
     * The watcher is removed first so no image event replots while plot2d2 is being destroyed;
     * parms are then stored both in the viewer context and as the keeper.
     */
    public void dispose()
    {
        if (imageobj != null)
            imageobj.removeVatcher(this);
        
        if (pck_shape != null)
            pck_shape.dispose();
        if (plot2d2 != null)
            plot2d2.destruct();
        
        imagevorker.setImageContextParms(parms);
        ImagePlotLineParms.setKeeper(parms);

        super.dispose();
    }
    
    /**
     * Samples the shape and checks that coordinates and values agree: each point has one x,y pair
     * and src.d.pixies values. For example, a line over 50 pixels of a 3-component image gives 100
     * coordinates and 150 values, and 100*3 equals 150*2. A null, empty or mismatched result
     * returns without touching the plot.
     */
    private void applyPlot(boolean reSetup)
    {
        Plot2D2Data dat = new Plot2D2Data();
        Jpximage src = null;
        try {
            int hint = parms.colorspace.getHint();
            
            src = ImageObj.getFilteredPximage(
                hint,
                parms.colorspace.getSliceMap(),
                imagevorker.getCurrentBuffer(),
                imageobj
            );
            ImageMapHV mapHV = imagevorker.getMapHV();
            ImageMapZI mapZI = imagevorker.getMapZI();

            // Works on a clone of the parms shape; in demo, lite or limited mode only a
            // GraphicLine is sampled, and any other shape returns without plotting.
            GraphicObj graphobj = (GraphicObj) parms.graphobj.clone();
            if (graphobj instanceof GraphicLine)
                ; //ok
            else if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
                return; //not ok

            coordlist = graphobj.getPixelCoord(0, src, mapHV);
            float[] val = graphobj.getPixelData(0, src, mapHV);
            if (coordlist == null || val == null || coordlist.length == 0
                || coordlist.length*src.d.pixies != val.length*2)
                return;

            if (mapHV == null)
            {
                // Without a spatial mapping the horizontal axis falls back to raw pixel
                // coordinates.
                dat.absAxisName = "X,Y";
            }
            else
                dat.absAxisName = mapHV.getUnits();
            // With a Z-to-intensity mapping the sampled values are converted in place and the
            // vertical range comes from the mapped range of the whole source image; without one,
            // the range runs from 0 to the mask of the source's used bits.
            if (mapZI != null)
            {
                Mapping mapping = new Mapping(coordlist, mapHV);

                dat.absAxisLabelMap = mapping;
                dat.absAxisLabelStrMap = mapping;
                dat.absAxisMapZI = mapZI;

                for (int jj = 0; jj<val.length; jj ++)
                    val[jj] = (float) mapZI.mapZtoI(val[jj]);
                dat.ordAxisName = mapZI.getUnits();
                double[] minmax = mapZI.mapZtoIMinMax(src);
                dat.ordMin = new RefFlintVar(minmax[0]);
                dat.ordMax = new RefFlintVar(minmax[1]);
            }
            else
            {
                dat.ordAxisName = "Pixel Value";
                dat.ordMin = new RefFlintVar(0L);
                dat.ordMax = new RefFlintVar(IntX.mask(src.d.i_bitsused));
            }
            
            // Width is the number of sampled points, e.g. 150 values with 3 components give a 50
            // by 1 image, with one channel per component as plot2d2 expects.
            Jpxy size = new Jpxy(val.length/src.d.pixies, 1);
            dat.mem = new JpixelMem(16, val.length);
            dat.image = new Jpximage();
            dat.image.pximage_memory3(
                dat.mem.getAdrs(),
                dat.mem.getSize(),
                size,
                0, 16,0,
                src.d.pixies,
                0,
                0,
                0, 0, 0);
            dat.image.ioset(
                0,
                16, //now in bits
                IntX.mask(src.d.pixies)
                );
            dat.image.iorite_float(0, val, size.x,0,0);
            
            // Curve colors follow the chosen color space and slice map, against a white
            // background.
            dat.datacolors = PickColorSpace.drawingColors(
                parms.colorspace.getHint(),
                parms.colorspace.getSliceMap(),
                Color.white);
            plot2d2.setData(reSetup, dat);
        }
        catch (JpxerrnoException e)
        {
            // The error is posted and partially built data released; src is destroyed in the
            // finally block on every path, including the early returns above.
            ErrLog.post(this, e);
            if (dat != null)
                dat.destruct();
        }
        finally
        {
            if (src != null)
                src.destruct();
        }
    }
    
    private void imageUpdated(ImageObj iob, boolean reSetup, ImageObjEvent evt)
    {
        // Re-applies the same picker rules as the constructor, since the image's raw pximages may
        // have changed.
        pck_color.setColorSpaceRules(parms.colorspace,
            0x303e
            |(imageobj.hasRawPximageWithHint(33) ? 512 : 0)
        );
        getMuiInput();
        
        applyPlot(reSetup);
    }

    public void eventFromImageObj(ImageObj iob, ImageObjEvent evt, int how)
    {
        // Any of these flags closes the frame; otherwise any of flags 1, 2 or 4 replots, with
        // reSetup true only when how is 1.
        final int mask = 0x100|0x800|0x40;
        if ((evt.flags & mask) != 0)
        {
            dispose();
            return;
        }
        
        if ((evt.flags & (2|1|4)) != 0)
        {
            imageUpdated(iob, how == 1, evt);
        }
    }
    
    public void eventFromImageViewer(ImageObj iob, ImageVorker eventsrc, ImageObjEvent evt, int how)
    {
        // The switch compares the whole flags value, so only an event whose flags equal exactly 8
        // replots; 8 combined with other bits is ignored.
        switch (evt.flags)
        {
        case 8:
            applyPlot(false);
            break;
        default:
            break;
        }
    }
    
    /**
     * Axis labels for the profile: indexToCoord returns the sample index itself, while
     * indexToString maps the index's x,y pair through mapHV, or ImageMapHVNop.mapHV when mapHV is
     * null. With 50 points, coordlist has 100 entries: index 49 passes the bound (98 is not above
     * 98) and reads entries 98 and 99, while index 50 fails it and returns "50".
     */
    class Mapping implements Jpxip8plotlabelvalue, Jpxip8plotlabelstr
    {
        int[] coordlist;
        ImageMapHV mapHV;
        
        public Mapping(int[] coordlist, ImageMapHV mapHV)
        {
            this.coordlist = coordlist;
            this.mapHV = mapHV;
        }
        
        public RefFlintVar indexToCoord(int ix) { return new RefFlintVar(ix); };
        
        public String indexToString(int ix)
        {
            if (mapHV == null)
                mapHV = ImageMapHVNop.mapHV;
            if (coordlist == null || ix*2 > coordlist.length - 2 || ix < 0)
                return ""+ix;
            Jpxy xy = new Jpxy(coordlist[ix*2+0], coordlist[ix*2+1]);
            Jpxyd hv = mapHV.mapXYtoHV(xy);
            return "("+MuiPeer.doubleToG(hv.xd, 3)+","+MuiPeer.doubleToG(hv.yd, 3)+")";
        };
    }

    /**
     * The popup stands in for the menu bar, so it appears only while the frame has no menu bar.
     */
    void makePopup(Point where)
    {
        if (this.getMenuBar() != null)
            return;
        MuiPopupMenu popupmenu_canvas = makePopupMenu(this); //popup of the canvas
        if (popupmenu_canvas != null)
            popupmenu_canvas.addToAndShow(this, where.x, where.y);
    }
    
    protected MuiPopupMenu makePopupMenu(Component canvas)
    { //popup of the main menubar
        // Built afresh each time, with the checkbox synced to the current flag so the popup never
        // shows a stale state.
        MuiPopupMenu pm = new MuiPopupMenu(this, this, "Menu Bar");
        MoiFrases tcs = new MoiFrases(getClass()); //TCS

        if (cmi_menubar != null)
        {
            cmi_menubar.setState(parms.dispMenubar != 0);
            pm.add(cmi_menubar);
        }
        
        pm.addSeparator();
        
        if (m2i_file != null)
            pm.add(m2i_file);
        if (m2i_controls != null)
            pm.add(m2i_controls);
        if (m2i_stats != null)
            pm.add(m2i_stats);
        return pm;
    }
    
    //interfac MouseListener
    public void mouseClicked(MouseEvent e)
    {
        // Only right clicks open the popup; other buttons do nothing here.
        if ((e.getModifiers()&e.BUTTON3_MASK) != 0)
        {
            makePopup(e.getPoint());
            return;
        }
    }
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    
    //interfac KeyListener
    public void keyPressed(KeyEvent e)
    {
        int code = e.getKeyCode();
        switch (code)
        {
        // Enter opens the popup at the frame's top-left corner and is not passed to plot2d2; every
        // other key is.
        case KeyEvent.VK_ENTER:
            makePopup(new Point(0,0));
            return;
        default: break;
        }
        
        plot2d2.keyPressed(e);
    }
    public void keyTyped(KeyEvent e){}
    public void keyReleased(KeyEvent e){}
}
