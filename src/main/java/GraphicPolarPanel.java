import java.awt.GridBagConstraints;
import java.awt.Point;

/**
 * GraphicPolarPanel holds the (mui) controls for editing a GraphicPolar:
 * tick color, radius intervals, radials, ticks and tick size.
 */

class GraphicPolarPanel extends GraphicREPanel {
    GraphicPolar graphic;

    PickColor pck_atrbtick;
    MuiListInput lst_radialtickmode;
    MuiListInput lst_radialmode;
    MuiNumInput ni_radiusint;
    MuiNumInput ni_ticklen;

    /**
     * Creates and returns an instance of this panel ready to allow the user to edit
     * the given graphic.
     * 
     * @param graphic
     *            The graphic with which we are to work.
     * @param obj
     *            The image object in which the graphic resides.
     * @param tf
     *            The prefix for the controls' phrase keys.
     */
    public GraphicPolarPanel(final GraphicPolar graphic, MuiInputee inputee, final ImageObj obj, ImageVorker inkr,
            final ImageMapHV mapHV, final long moreFlags, String pf, String tf) {

        super(graphic, inputee, obj, inkr, mapHV, moreFlags | 0x20000L, pf, tf);
        this.graphic = graphic;

        // Phrases are looked up under this panel class.
        MoiFrases lpfr = new MoiFrases(getClass());

        pck_atrbtick = new PickColor(this, lpfr, "Tick Color", tf + "Tick Color", graphic.tickcolor, true/*isbag*/, 0/*refreshCode*/);

        // RefDblVar gets a copy of the double, so edits do not reach the graphic until muiAction
        // copies them back. The constraint rejects negatives, and 0 means no circles.
        ni_radiusint = new MuiNumInput(this, lpfr, "Radius Intervals", tf + "Radius Intervals",
                new RefDblVar(graphic.radiusinterval), // reference to who is changed
                new MoiConstraintDbl(0, Float.MAX_VALUE),
                new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
                MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);

        // Item values are degrees between radials; 0 matches render's skip.
        lst_radialmode = new MuiListInput(this, new RefIntVar(graphic.radialmode), lpfr, "Radials",
                tf + "Radials", MuiStyle.intWidth, true, 0);

        lst_radialmode.addItem(lpfr, "None", 0);
        lst_radialmode.addItem(lpfr, "90 degrees", 90);
        lst_radialmode.addItem(lpfr, "60 degrees", 60);
        lst_radialmode.addItem(lpfr, "45 degrees", 45);
        lst_radialmode.addItem(lpfr, "30 degrees", 30);
        lst_radialmode.addItem(lpfr, "15 degrees", 15);
        lst_radialmode.addItem(lpfr, "10 degrees", 10);
        lst_radialmode.addItem(lpfr, "5 degrees", 5);

        // Item values are n in 1/n.
        lst_radialtickmode = new MuiListInput(this, new RefIntVar(graphic.radialtickmode), lpfr, "Ticks",
                tf + "Ticks", MuiStyle.intWidth, true, 0);

        lst_radialtickmode.addItem(lpfr, "None", 0);
        lst_radialtickmode.addItem(lpfr, "1/2", 2);
        lst_radialtickmode.addItem(lpfr, "1/4", 4);
        lst_radialtickmode.addItem(lpfr, "1/8", 8);
        lst_radialtickmode.addItem(lpfr, "1/10", 10);
        lst_radialtickmode.addItem(lpfr, "1/16", 16);
        lst_radialtickmode.addItem(lpfr, "1/32", 32);
        lst_radialtickmode.addItem(lpfr, "1/64", 64);
        lst_radialtickmode.addItem(lpfr, "1/100", 100);

        ni_ticklen = new MuiNumInput(this, lpfr, "Tick Size", tf + "Tick Size",
                new RefDblVar(graphic.ticklen), // reference to who is changed
                new MoiConstraintDbl(0, Float.MAX_VALUE),
                new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1),
                MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);

        // pck_color is removed and added back so it is laid out with the reticle controls added
        // after it.
        if ((moreFlags & 0x10000L) == 0) {
            this.pan2.remove(pck_color);
            AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, pck_color);
        }

        AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_radiusint);

        AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, lst_radialmode);

        // call after all controls are built
        hook(); // do this last

    }

    // skip while ni_ticklen is null, as the super constructor may call this before our controls exist
    void hook() {
        // ni_ticklen is the last control assigned, so a non-null value means all the others exist.
        if (ni_ticklen != null) {
            super.hook();
        }
    }

    void setMuiInput() {
        // Fresh refs are needed because each one holds a copy of the graphic's value.
        if (ni_ticklen != null) {
            ni_ticklen.setVar(new RefDblVar(graphic.ticklen));
            lst_radialmode.setVar(new RefIntVar(graphic.radialmode));
            lst_radialtickmode.setVar(new RefIntVar(graphic.radialtickmode));
            ni_radiusint.setVar(new RefDblVar(graphic.radiusinterval));
        }
        super.setMuiInput();
    }

    public void muiAction(Object source, Object arg1, Object arg2) {
        // Both numeric values are re-read whichever one changed, so the graphic's two fields stay
        // in step with the inputs.
        if (source.equals(ni_radiusint) || source.equals(ni_ticklen)) {
            graphic.radiusinterval = ((RefDbl) ni_radiusint.getTheVar()).get();
            graphic.ticklen = ((RefDbl) ni_ticklen.getTheVar()).get();
        }
        if (source.equals(lst_radialmode) || source.equals(lst_radialtickmode)) {
            graphic.radialmode = lst_radialmode.getTheVar().get();
            graphic.radialtickmode =  lst_radialtickmode.getTheVar().get();
            redraw();
        }
        if (source.equals(pck_atrbtick)) {
            graphic.tickcolor = pck_atrbtick.getColor();
            redraw();
        }
        super.muiAction(source, arg1, null);
    }

    public void idClick(final Jpximage img, ImageMapVGA mapVGA, final Point p, final int id) {
        super.idClick(img, mapVGA, p, id);
    }

    /**
     * The clone that was XOR-drawn; non-null means a preview is on screen.
     */
    private GraphicPolar ghostGraphic = null;

    // draws an XOR preview from a clone, removing the previous one first
    public void idDraw(final Jpximage img, ImageMapVGA mapVGA) {
        // XOR-ing the same clone again erases it exactly, even if graphic has changed since it was
        // drawn.
        idRemove(img, mapVGA);
        ghostGraphic = (GraphicPolar) graphic.clone();
        if (img != null) ghostGraphic.renderOnVGA(img, mapVGA, mapHV, 120, XORpixel, XORpixel);
    }

    public void idRemove(final Jpximage img, ImageMapVGA mapVGA) {
        if (ghostGraphic != null) {
            if (img != null) ghostGraphic.renderOnVGA(img, mapVGA, mapHV, 120, XORpixel, XORpixel);
            ghostGraphic = null;
        }
    }

    public void idReset(Object o, ImageMapVGA mapVGA) {
        // Forgets the preview without XOR-ing it, so the next idRemove draws nothing.
        ghostGraphic = null;
    }

    public void ipPaint(final Jpximage img, ImageMapVGA mapVGA) {
        // Paints the real graphic with its own colors, not XOR.
        graphic.renderOnVGA(img, mapVGA, mapHV);
    }
}
