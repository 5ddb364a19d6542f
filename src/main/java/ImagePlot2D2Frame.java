/*
 * Builds a pixel plot window for one image. The graph shows either the values along one row or
 * column of a chosen buffer, or the value of one pixel taken from each buffer in turn. The
 * constructor loads kept parameters, clamps them to the image, builds the inputs and lays out the
 * tabs, and only then registers as the image's watcher. Every input change, image event or viewer
 * event goes through getMuiInput into parms and then into applyPlot. applyPlot reads pixels
 * through ImageObj.getFilteredPximage and packs them into a one-row image for Plot2D2. dispose
 * ends the cursor link and stores parms back as the shared keeper and as the viewer's context
 * parms.
 */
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

/**
 * Pixel plot: graph of the pixel values of one image row or column, or of one pixel through the
 * image buffers, at a position that can follow the viewer's cursor. Redrawn when the image or its
 * viewer reports changes.
 */
class ImagePlot2D2Frame extends PlotLayoutFrame implements ImageVatcher, MuiInputee, MouseListener, KeyListener
{
    /**
     * The image whose pixels are plotted; its events arrive through eventFromImageObj.
     */
    ImageObj imageobj;
    /**
     * The viewer that supplies the current buffer, palette, calibration maps and cursor; its
     * events arrive through eventFromImageViewer.
     */
    ImageVorker imagevorker;

    /**
     * Working parameters that every input writes into through getMuiInput; applyPlot and the
     * Mapping labels read them.
     */
    ImagePlot2DParms parms;

    PickColorSpace pck_color;
    MuiListInput lst_mappings;
    MuiDoxInput dox_plotrow;
    MuiOnInput on_cursorlink;
    MuiOnInput on_bufferlink;
    MuiNumInput ni_posx;
    MuiNumInput ni_posy;
    MuiNumInput ni_posz;
    /**
     * Non-null exactly while this frame holds the viewer's cursor through startCursor; it is
     * passed back to endCursor.
     */
    Object cursortoken;

    /**
     * Coordinates of the last plotted points, as x,y pairs, two ints per point.
     */
    int[] coordlist = null;

    Plot2D2 plot2d2;

    MuiOnInput on_dispMenubar;
    MuiCheckboxMenuItem cmi_menubar;

    /**
     * The frame title is set from the image name before any input exists. The image and viewer
     * must be non-null, since both are used at once.
     */
    public ImagePlot2D2Frame(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, ImagePlot2DParms parms)
    {
        super(parent, imageobj.getName()+eTcs()+"Pixel Plot");
        MoiFrases tcs = new MoiFrases(getClass()); //TCS
        setNameTitleTcs(imageobj.getName(), tcs, "Pixel Plot");

        this.imageobj = imageobj;
        this.imagevorker = imagevorker;

        // A copy of the keeper is used, so edits in this frame do not reach the shared keeper
        // until dispose.
        if (parms != null)
            this.parms = parms;
        else
            this.parms = ImagePlot2DParms.getKeeperCopy();

        // Mappings that the viewer cannot provide fall back to the pixel values as in the image.
        Jpximage z_palette = null;
        try {
            // The palette is fetched only to test that one exists, and the finally clause releases
            // it. Palette mapping is kept only when the viewer has a current palette.
            if (this.parms.mapMode == 112) {
                z_palette = imagevorker.getCurrentPalette();
                if (z_palette == null)
                    this.parms.mapMode = 0;
            }
            if (this.parms.mapMode == 122 && imagevorker.getMapZI() == null)
                this.parms.mapMode = 0;
            // Below compiled version 20 no mapping list is built, so the mode is forced to pixel
            // values to match.
            if (XXAP.getCompiledVersion() < 20)
                this.parms.mapMode = 0;
        } finally { if (z_palette != null) z_palette.destruct(); }

        {
            // The saved color space is kept only if it was chosen for the same pixel hint.
            int cs_hint = this.imageobj.getImageData().pixelhint;
            // Any hint whose low four bits exceed 1 collapses to 1. For example, 0x12 gives 2,
            // which is more than 1, so 1 is used, while 0x10 gives 0 and stays 0x10.
            if ((cs_hint & 0xf) > 1)
                cs_hint = 1;
            if (this.parms.cs4iwtcs != cs_hint)
            {
                this.parms.colorspace = new ColorSpace(cs_hint);
                this.parms.cs4iwtcs = cs_hint;
            }
        }

        // Kept parameters may hold a position from an image of another size, so it is clamped
        // into range.
        Jpxyzwindow imdim = this.imageobj.getImdim3();
        // Each coordinate is limited to 0 through size minus 1. For example, x = 1000 on an image
        // 640 wide becomes 639. If a size is 0, min gives -1 and max lifts it back to 0.
        this.parms.pos.x = Math.max(0, Math.min(imdim.sex - 1, this.parms.pos.x));
        this.parms.pos.y = Math.max(0, Math.min(imdim.sey - 1, this.parms.pos.y));
        this.parms.pos.z = Math.max(0, Math.min(imdim.sez - 1, this.parms.pos.z));
        if (this.parms.bufferlink != 0)
            this.parms.pos.z = imagevorker.getCurrentBuffer();

        // These rule flags are rebuilt the same way in imageUpdated, so the two expressions must
        // be changed together.
        pck_color = new PickColorSpace(this, this.parms.colorspace,
            (0x1d3e)
            |(imageobj.hasRawPximageWithHint(33) ? 513 : 0)
            , tcs, "Color Space", null, true, 32);

        if (XXAP.getCompiledVersion() >= 20)
        {
            // The list holds the mode values 0, 112 and 122 that applyPlot tests. The calibration
            // item is offered only in XXAP style.
            lst_mappings = new MuiListInput(this, new RefIntVar(this.parms.mapMode),
                tcs, "Pixel Values", null, MuiStyle.intWidth, true, 32);
            lst_mappings.addItem(null, "as in Image", 0);
            lst_mappings.addItem(null, "thru Palette", 112);
            if (XXAP.isXXAPStyle())
                lst_mappings.addItem(null, "thru Z=>I Calib.", 122);
        }

        dox_plotrow = new MuiDoxInput(this, new RefIntVar(this.parms.plotrow), -1, true, 0);
        dox_plotrow.addItem(tcs, "Plot Row", ImagePlot2DParms.MODE_ROW, true);
        dox_plotrow.addItem(tcs, "Plot Column", ImagePlot2DParms.MODE_COL, true);
        // The pixel-through-buffers choice is enabled only when the image has more than one
        // buffer.
        dox_plotrow.addItem(tcs, "Plot Pixel thru Buffers", ImagePlot2DParms.MODE_PIX_B, imdim.sez > 1);
        dox_plotrow.fixVar();

        // Each input's range matches the clamp applied above, so values typed later stay within
        // the image.
        ni_posx = new MuiNumInput(this, tcs, "X Coord.", null,
            new RefIntVar(this.parms.pos.x),
            new MoiConstraintLong(0L, (long)imdim.sex-1),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, 4259872);
        ni_posy = new MuiNumInput(this, tcs, "Y Coord.", null,
            new RefIntVar(this.parms.pos.y),
            new MoiConstraintLong(0L, (long)imdim.sey-1),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, 4259872);
        // The max keeps the upper bound at least 0 when the image reports no buffers.
        ni_posz = new MuiNumInput(this, tcs, "Buffer", null,
            new RefIntVar(this.parms.pos.z),
            new MoiConstraintLong(0L, (long)Math.max(0, imdim.sez-1)),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, 4259872);
        on_cursorlink = new MuiOnInput(this, new RefIntVar(this.parms.cursorlink),
            -1, 1, tcs, "Coord <=> Cursor", true, true, 16);
        // When on, the Z input is overridden by the viewer's current buffer, both here and in
        // applyPlot.
        on_bufferlink = new MuiOnInput(this, new RefIntVar(this.parms.bufferlink),
            -1, 1, tcs, "Buffer <=> Viewer", true, true, 16);

        on_dispMenubar = new MuiOnInput(this, new RefIntVar(this.parms.dispMenubar), -1,1,
            tcs, "Menu Bar",
            true,
            true,
            48);
        on_dispMenubar.setTip(tcs, "Remove menu bar, so as to increase available space for the graph."+
        		" Use mouse right click to restore the menu bar."); //TCS
        // This menu item mirrors on_dispMenubar inside the popup, which is the only way back once
        // the menu bar is hidden.
        cmi_menubar = new MuiCheckboxMenuItem(this, this, tcs, "Menu Bar", null, false);

        // This loads parms from the freshly built inputs before any plot is drawn.
        getMuiInput();
        // Inputs are enabled or disabled before the first plot, and this may reset mapMode to 0
        // for some color spaces.
        setMuiDisable();

        // The viewer's cursor follows the position while the link is on; the token is ended on
        // dispose or when the link is turned off.
        if (this.parms.cursorlink != 0)
        {
            cursortoken = this.imagevorker.startCursor();
            // The cursor is placed at the already clamped position.
            this.imagevorker.setNewCursor(this.parms.pos.x, this.parms.pos.y);
        }

        MuiPanel pan_where = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.WEST, dox_plotrow);
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.WEST, on_cursorlink, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.EAST, ni_posx);
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.EAST, ni_posy);
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.WEST, on_bufferlink, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_where, 0,-1, 1,1, GridBagConstraints.EAST, ni_posz);
        MuiPanel pan_what = new MuiPanel(new GridBagLayout());
        if (lst_mappings != null)
            AwtX.gridBagAdd(pan_what, 0,-1, 1,1, GridBagConstraints.EAST, lst_mappings);
        AwtX.gridBagAdd(pan_what, 0,-1, 1,1, GridBagConstraints.EAST, pck_color);
        MuiPanel pan_layout = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_layout, 0,-1, 1,1, GridBagConstraints.EAST, on_dispMenubar);

        plot2d2 = new Plot2D2(this, false);
        // Option tabs are added in order: Where, What, then the plot generator's own panels, then
        // Layout.
        super.addOptionPanel(pan_where, "Controls/Where", "East");
        super.addOptionPanel(pan_what, "Controls/What", "East");

        // The plot generator must be set before its panels are queried in the loop below.
        super.setPlotGenerator(plot2d2);
        {
            // Panels are added until getPanel returns null.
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

        // The frame is laid out with a null layout, holding only the plot canvas and, if present,
        // the inherited menu panel.
        swingSetLayout(null);
        addDisplayPanel(plot2d2.getCanvas());
        // The Where tab is selected last so it is the tab shown on opening.
        super.setOptionPanel(pan_where, "East", "Where"); //focus on this tab

        if (pan_m2bar != null)
            swingAdd(pan_m2bar);
        // This gives a small default window of 320 by 240 before placement.
        this.setSize(320,240);
        setDefaultLocation();

        setVisible(true);

        // The watcher is registered only after the frame is shown; dispose removes it.
        this.imageobj.addVatcher(this);

        // Listeners on the canvas give right-click and Enter access to the popup when the menu bar
        // is hidden.
        plot2d2.getCanvas().addMouseListener(this);
        plot2d2.getCanvas().addKeyListener(this);

        // The first plot is drawn without a full re-setup.
        applyPlot(false);
    }

    /**
     * The plot generator is told of every option tab change.
     */
    void setOptionPanel(Container con, String place, String name)
    {
        super.setOptionPanel(con, place, name);
        // The selected tab container is passed as the source so the generator can react to its own
        // panels.
        plot2d2.muiAction(con, null, null);
    }

    protected boolean dispMenubar()
    {
        return parms.dispMenubar != 0;
    }

    /**
     * Runs after any input change. It may write mapMode back into the list, so callers run it
     * after getMuiInput and before applyPlot.
     */
    private void setMuiDisable()
    {
        // The row is chosen by Y and the column by X; a pixel needs both. The buffer input is
        // not used while the buffer follows the viewer.
        boolean pix = parms.plotrow == ImagePlot2DParms.MODE_PIX_B;
        ni_posx.setActive(parms.plotrow == ImagePlot2DParms.MODE_COL || pix, 0);
        ni_posy.setActive(parms.plotrow == ImagePlot2DParms.MODE_ROW || pix, 0);
        ni_posz.setActive(!pix && parms.bufferlink == 0, 0);
        on_bufferlink.setActive(!pix, 0);
        // disallow pixel value mapping for these color space hints
        if (parms.colorspace.getHint() == 33 || parms.colorspace.getHint() == 52)
        {
            // The assignment inside the call sets parms and the list's value in one step, so the
            // two stay in agreement.
            if (parms.mapMode != 0 && lst_mappings != null)
                lst_mappings.updateVar(parms.mapMode = 0);
        }
        // color picker only active for image values and palette mapping
        pck_color.setActive(parms.mapMode == 0 || parms.mapMode == 112, 0);
    }

    /**
     * Copies every input's current value into parms. parms reflects the UI only after this call.
     */
    private void getMuiInput()
    {
        parms.colorspace = pck_color.getSelectedColor();
        if (lst_mappings != null)
            parms.mapMode = lst_mappings.getTheVar().get();
        parms.plotrow = dox_plotrow.getTheVar().get();
        parms.cursorlink = on_cursorlink.getTheVar().get();
        parms.bufferlink = on_bufferlink.getTheVar().get();
        parms.pos.x = ((RefInt)ni_posx.getTheVar()).get();
        parms.pos.y = ((RefInt)ni_posy.getTheVar()).get();
        parms.pos.z = ((RefInt)ni_posz.getTheVar()).get();
        if (on_dispMenubar != null)
            parms.dispMenubar = on_dispMenubar.getTheVar().get();
    }

    //implement MuiInputee
    public void muiAction(Object source, Object target, Object arg)
    {
        // The menu item's state is copied into on_dispMenubar, and source is swapped so the menu
        // bar branch below handles both controls.
        if (source.equals(cmi_menubar))
        {
            // Writing the menu item's state into on_dispMenubar first means getMuiInput below
            // reads the new value.
            on_dispMenubar.updateVar(cmi_menubar.getState() ? 1 : 0);
            source = on_dispMenubar;
        }

        // This branch returns early, so menu bar changes are not passed on to super.muiAction.
        if (source.equals(on_dispMenubar))
        {
            getMuiInput();
            setMenubarPanel(parms.dispMenubar != 0);
            applyPlot(false);
            return;
        }
        else if (source.equals(on_cursorlink))
        {
            getMuiInput();
            // Turning the link on moves the viewer's cursor to the position; turning it off lets
            // the cursor go.
            if (parms.cursorlink != 0)
            {
                if (cursortoken == null)
                    cursortoken = imagevorker.startCursor();
                // The cursor is moved at once so that it agrees with the plotted position.
                imagevorker.setNewCursor(parms.pos.x, parms.pos.y);
            }
            else if (cursortoken != null)
            {
                imagevorker.endCursor(cursortoken);
                cursortoken = null;
            }
            applyPlot(false);
        }
        else if (source.equals(on_bufferlink))
        {
            getMuiInput();
            // Switching the link on pulls the viewer's current buffer into both parms and the Z
            // input.
            if (parms.bufferlink != 0)
                ni_posz.updateVar(parms.pos.z = imagevorker.getCurrentBuffer());
            setMuiDisable();
            applyPlot(false);
        }
        else if (source.equals(ni_posx) || source.equals(ni_posy))
        {
            getMuiInput();
            if (parms.cursorlink != 0)
                imagevorker.setNewCursor(parms.pos.x, parms.pos.y);
            applyPlot(false);
        }
        else if (source.equals(pck_color) || source instanceof MuiInput)
        {
            getMuiInput();
            setMuiDisable();
            applyPlot(false);
        }

        // Every branch except the menu bar one also reaches the superclass, with arg dropped.
        super.muiAction(source, target, null);
    }

    public void dispose()
    {
        // The watcher is removed first so no image event reaches a frame that is being torn down.
        if (imageobj != null)
            imageobj.removeVatcher(this);
        if (cursortoken != null)
        {
            imagevorker.endCursor(cursortoken);
            cursortoken = null;
        }

        if (plot2d2 != null)
            plot2d2.destruct();

        // On close, the current parms become both the viewer's context parms and the shared
        // keeper. The next frame opened without parms then starts from a copy of them.
        imagevorker.setImageContextParms(parms);
        // After this call the same parms object is shared by the keeper and the viewer context, so
        // later edits through either one reach both.
        ImagePlot2DParms.setKeeper(parms);

        super.dispose();
    }

    /**
     * Synchronized because both UI actions and image events call it.
     */
    synchronized private void applyPlot(boolean reSetup)
    {
        // Data is built fully before it is handed to the plot. An early return leaves the previous
        // plot as it was, and the finally clause still releases src and the palette.
        Plot2D2Data dat = new Plot2D2Data();
        Jpximage src = null;
        Jpximage z_palette = null;
        try {
            int hint = parms.colorspace.getHint();
            ImageMapHV mapHV = imagevorker.getMapHV();
            // The Z-to-I map is used only in mode 122, and the palette only in mode 112. In other
            // modes a null palette goes to getFilteredPximage.
            ImageMapZI mapZI = (parms.mapMode == 122 ? imagevorker.getMapZI() : null);
            if (parms.mapMode == 112)
                z_palette = imagevorker.getCurrentPalette();

            float[] val;
            int pixies;
            int bitsused;
            if (parms.plotrow == ImagePlot2DParms.MODE_PIX_B)
            {
                // One point per buffer: the pixel at X,Y of each buffer in turn.
                int nbuf = imageobj.getImdim3().sez;
                // A line from a point to itself reads exactly one pixel.
                GraphicLine point = new GraphicLine(new Jpxyd(parms.pos.x, parms.pos.y),
                    new Jpxyd(parms.pos.x, parms.pos.y));
                val = null;
                pixies = 1;
                bitsused = 0;
                // The pair list holds two entries per buffer. For 4 buffers it has 8 entries, all
                // repeating the same x,y.
                coordlist = new int[2*nbuf];
                for (int b = 0; b < nbuf; b++)
                {
                    src = ImageObj.getFilteredPximage(z_palette, hint,
                        parms.colorspace.getSliceMap(), b, imageobj);
                    float[] v = point.getPixelData(0, src, null);
                    pixies = src.d.pixies;
                    bitsused = src.d.i_bitsused;
                    // The plot is abandoned if any buffer yields fewer values than its pixel
                    // width.
                    if (v == null || v.length < pixies)
                        return;
                    // The value array is sized from the first buffer's pixies. With 4 buffers and
                    // 3 values per pixel it holds 12 floats, and buffer b fills slots 3b to 3b+2.
                    if (val == null)
                        val = new float[nbuf*pixies];
                    System.arraycopy(v, 0, val, b*pixies, pixies);
                    coordlist[2*b+0] = parms.pos.x;
                    coordlist[2*b+1] = parms.pos.y;
                    // Each buffer image is released before the next is fetched, so at most one is
                    // held at a time.
                    src.destruct();
                    src = null;
                }
                if (val == null)
                    return;
                dat.absAxisName = "Buffer";
            }
            else
            {
                // With the buffer link on, the viewer's current buffer is read directly, not the Z
                // input.
                int buffer = (parms.bufferlink != 0 ? imagevorker.getCurrentBuffer() : parms.pos.z);
                src = ImageObj.getFilteredPximage(z_palette, hint,
                    parms.colorspace.getSliceMap(), buffer, imageobj);
                pixies = src.d.pixies;
                bitsused = src.d.i_bitsused;
                // A row or column is read as a line across the whole image.
                Jpxywindow imdim = imageobj.getImdim();
                GraphicLine line;
                // A column runs from y 0 to height minus 1 at X, and a row runs from x 0 to width
                // minus 1 at Y.
                if (parms.plotrow == ImagePlot2DParms.MODE_COL)
                    line = new GraphicLine(new Jpxyd(parms.pos.x, 0), new Jpxyd(parms.pos.x, imdim.sey-1));
                else
                    line = new GraphicLine(new Jpxyd(0, parms.pos.y), new Jpxyd(imdim.sex-1, parms.pos.y));
                coordlist = line.getPixelCoord(0, src, null);
                val = line.getPixelData(0, src, null);
                // coordlist holds an x,y pair per point and val holds pixies values per point.
                if (coordlist == null || val == null || coordlist.length == 0
                    || coordlist.length*pixies != val.length*2)
                    return;
                if (mapHV == null)
                    dat.absAxisName = (parms.plotrow == ImagePlot2DParms.MODE_COL ? "Y" : "X");
                else
                    dat.absAxisName = mapHV.getUnits();
                // One Mapping object serves as both the numeric and the string label source for
                // the horizontal axis.
                Mapping mapping = new Mapping(coordlist, mapHV);
                dat.absAxisLabelMap = mapping;
                dat.absAxisLabelStrMap = mapping;
            }

            if (mapZI != null)
            {
                dat.absAxisMapZI = mapZI;
                // Values are converted in place to intensities, and the axis range comes from the
                // mapping rather than from the bit depth.
                for (int jj = 0; jj<val.length; jj ++)
                    val[jj] = (float) mapZI.mapZtoI(val[jj]);
                dat.ordAxisName = mapZI.getUnits();
                dat.ordMin = new RefFlintVar(mapZI.mapZtoI(0));
                // The upper end of the axis is the mapped value of the mask for the source's bit
                // depth.
                dat.ordMax = new RefFlintVar(mapZI.mapZtoI(IntX.mask(bitsused)));
            }
            else
            {
                dat.ordAxisName = "Pixel Value";
                dat.ordMin = new RefFlintVar(0L);
                dat.ordMax = new RefFlintVar(IntX.mask(bitsused));
            }

            // This makes a one-row image with one column per point.
            Jpxy size = new Jpxy(val.length/pixies, 1);
            dat.mem = new JpixelMem(16, val.length);
            dat.image = new Jpximage();
            // Memory is allocated from the value count, then wrapped as an image with pixies
            // values per pixel.
            dat.image.pximage_memory3(
                dat.mem.getAdrs(),
                dat.mem.getSize(),
                size,
                0, 16,0,
                pixies,
                0,
                0,
                0, 0, 0);
            dat.image.ioset(
                0,
                16, //now in bits
                IntX.mask(pixies)
                );
            // All points are written into row 0 of the one-row image.
            dat.image.iorite_float(0, val, size.x,0,0);

            // Each curve gets its drawing color from the color space and slice map, set against
            // white.
            dat.datacolors = PickColorSpace.drawingColors(
                parms.colorspace.getHint(),
                parms.colorspace.getSliceMap(),
                Color.white);
            // From here the plot owns dat; only the error path below releases it.
            plot2d2.setData(reSetup, dat);
        }
        catch (JpxerrnoException e)
        {
            ErrLog.post(this, e);
            // On error, only the new plot data is released and the previous plot stays.
            if (dat != null)
                dat.destruct();
        }
        finally
        {
            if (src != null)
                src.destruct();
            if (z_palette != null)
                z_palette.destruct();
        }
    }

    /**
     * Rebuilds the color space rules, since the image may have gained or lost a raw pximage with
     * that hint. getMuiInput then picks up any selection the picker changed.
     */
    private void imageUpdated(ImageObj iob, boolean reSetup, ImageObjEvent evt)
    {
        pck_color.setColorSpaceRules(parms.colorspace,
            (0x1d3e)
            |(imageobj.hasRawPximageWithHint(33) ? 513 : 0)
        );
        getMuiInput();

        applyPlot(reSetup);
    }

    public void eventFromImageObj(ImageObj iob, ImageObjEvent evt, int how)
    {
        // Any of these flags closes the frame.
        if ((evt.flags & (0x100|0x800|0x40)) != 0)
        {
            dispose();
            return;
        }

        // Only these flags trigger a replot, and other events are ignored.
        if ((evt.flags & (2|1|4)) != 0)
        {
            // A replot does a full re-setup only when how is 1.
            imageUpdated(iob, how == 1, evt);
        }
    }

    public void eventFromImageViewer(ImageObj iob, ImageVorker eventsrc, ImageObjEvent evt, int how)
    {
        switch (evt.flags)
        {
        case 8:
            // The viewer's display changed, e.g. its current buffer.
            if (parms.bufferlink != 0 && parms.pos.z != imagevorker.getCurrentBuffer())
                ni_posz.updateVar(parms.pos.z = imagevorker.getCurrentBuffer());
            applyPlot(false);
            break;
        case 16:
            // Viewer cursor moves drive the position while linked.
            if (parms.cursorlink != 0)
            {
                parms.pos.x = evt.x;
                parms.pos.y = evt.y;
                // New variable objects are set into the inputs so they show the cursor's position.
                ni_posx.setVar(new RefIntVar(parms.pos.x));
                ni_posy.setVar(new RefIntVar(parms.pos.y));
                applyPlot(false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Axis label source built from one plot's coordinates. Its own coordlist field keeps labels
     * matched to that data even after the outer field is replaced by a newer plot.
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

        /**
         * Labels are positioned by the pixel's X of a row, or Y of a column.
         */
        public RefFlintVar indexToCoord(int ix)
        {
            // Point ix is valid when 2·ix+1 is within the list. With 6 entries (3 points), ix 2
            // passes, since 4 is not above 4. ix 3 fails, since 6 is above 4, and falls back to
            // the plain index. The plot mode is read from parms at call time.
            if (coordlist == null || ix*2 > coordlist.length - 2 || ix < 0)
                return new RefFlintVar(ix);
            return new RefFlintVar(coordlist[ix*2 + (parms.plotrow == ImagePlot2DParms.MODE_COL ? 1 : 0)]);
        }

        public String indexToString(int ix)
        {
            // A missing map is replaced once by ImageMapHVNop.mapHV and then kept, so later calls
            // skip this step.
            if (mapHV == null)
                mapHV = ImageMapHVNop.mapHV;
            if (coordlist == null || ix*2 > coordlist.length - 2 || ix < 0)
                return ""+ix;
            Jpxy xy = new Jpxy(coordlist[ix*2+0], coordlist[ix*2+1]);
            Jpxyd hv = mapHV.mapXYtoHV(xy);
            // The label shows the point's mapped H and V, each formatted by doubleToG with
            // precision 3.
            return "("+MuiPeer.doubleToG(hv.xd, 3)+","+MuiPeer.doubleToG(hv.yd, 3)+")";
        }
    }

    void makePopup(Point where)
    {
        // The popup is offered only while the menu bar is hidden, since it is the only way to
        // restore it.
        if (this.getMenuBar() != null)
            return;
        // The menu is rebuilt on every call, so the checkbox state is current each time.
        MuiPopupMenu popupmenu_canvas = makePopupMenu(this); //popup of the canvas
        if (popupmenu_canvas != null)
            popupmenu_canvas.addToAndShow(this, where.x, where.y);
    }

    protected MuiPopupMenu makePopupMenu(Component canvas)
    { //popup of the main menubar
        MuiPopupMenu pm = new MuiPopupMenu(this, this, "Menu Bar");

        if (cmi_menubar != null)
        {
            // The checkbox is synchronized with parms before showing, since the menu bar may have
            // been changed through on_dispMenubar.
            cmi_menubar.setState(parms.dispMenubar != 0);
            pm.add(cmi_menubar);
        }

        pm.addSeparator();

        // The inherited top-level menus are added only if they exist.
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
        // A right click opens the popup.
        if ((e.getModifiers()&MouseEvent.BUTTON3_MASK) != 0)
        {
            // The popup opens at the click point in canvas coordinates.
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
        // Enter opens the popup at the canvas origin and is not passed on. All other keys go to
        // the plot.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Enter is consumed here and never reaches the plot.
            makePopup(new Point(0,0));
            return;
        }
        plot2d2.keyPressed(e);
    }
    public void keyTyped(KeyEvent e){}
    public void keyReleased(KeyEvent e){}
}
