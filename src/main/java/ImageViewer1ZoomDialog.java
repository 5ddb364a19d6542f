/*
 * Shows a non-modal dialog whose inputs edit the zoom fields of the viewer's shared parms (on/off,
 * ratio and click zooming), plus the viewer's own buffer and pan inputs when the style and options
 * call for them. The constructor binds each input to a copy of the current parms value, lays the
 * inputs out, shows the dialog and, as its last step, registers it as a watcher of the image
 * object. muiAction copies the inputs back into parms, reapplies zoom and pan to the viewer canvas
 * and notifies the other watchers, while updateZoomPanScroll copies parms into the inputs. Image
 * object events either close the dialog or rescale the ratio limits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

/** Image Viewer 1 Zoom, Pan, Scroll dialog.
*/

class ImageViewer1ZoomDialog extends MuiDialog
    implements MuiInputee, ImageVatcher {
    //======================================================================
    MuiOnBtnInput
        bon_zoomonoff,
        bon_zoomclick;
    /**
     * Free-form ratio input; its upper limit starts at half the smaller image dimension and is
     * only ever raised, never lowered, on image resize.
     */
    MuiNumInput ni_zoomratio;
    /**
     * Preset-ratio choice whose item values are the ratios times 1000, so that they fit the
     * integer variable it holds.
     */
    MuiDoxInput dox_zoomratio;
    ImageViewer1 iv;
    ImageObj io;
    MuiStdBtn btn_std;

    /**
     * Preset ratios offered by the choice input; each one is also compared with the image size to
     * decide whether its item is active.
     */
    int [] zoomratios = { 1, 2, 3, 4, 8, 16 };
    //======================================================================

    /** Constructor.
     *  @param iv parent window.
     *  @param options "OneCol" for a single column layout; "NoBuf" to omit
     *         the buffer input.
     */
    public ImageViewer1ZoomDialog (
        MuiFrame frame,
        MuiInputee inputee,
        ImageViewer1 iv,
        ImageObj io,
        String options
        )
    {
        super (frame, inputee,
            iv.getTitle()+eTcs()+"Zoom, Pan, Scroll", false, 100);

        MoiFrases frases = new MoiFrases (getClass());

        setSubTitle (iv, frases,"Zoom, Pan, Scroll");

        this.iv = iv;
        this.io = io;

        bon_zoomonoff = new MuiOnBtnInput (this,
            new RefIntVar (iv.parms.zoomonoff),
            -1, 1, frases, "Zoom On",
            true, true, 48);

        // Limit example: a 640x480 image gives min(320, 240) = 240, so the ratio input accepts
        // values from 1 to 240.
        ni_zoomratio = new MuiNumInput (this, frases, "Zoom Ratio", null,
            new RefDblVar(iv.parms.zoomratio),
            new MoiConstraintDbl (1., (double) Math.min(iv.imdim.sex/2, iv.imdim.sey/2)),
            new MoiStrDbl (102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(1.),
            MuiStyle.intWidth, 4259840);

        // values are the zoom ratios scaled by 1000
        dox_zoomratio = new MuiDoxInput (this,
            new RefIntVar((int)(iv.parms.zoomratio*1000)), -1,
            true, 147456);

        // One item per preset; for example the x8 item is labelled "x8" and carries the value
        // 8000.
        for (int i=0; i<zoomratios.length; i++) {
            dox_zoomratio.addItem (frases,
                "x"+zoomratios[i],
                "Zoom Ratio x"+zoomratios[i],
                zoomratios[i]*1000, true);
        }

        bon_zoomclick = new MuiOnBtnInput (this,
            new RefIntVar (iv.parms.zoomclick),
            -1, 1, null, "Zoom Interact",
            MuiStyle.intWidth, true, true,
                32816);

        bon_zoomonoff.setTip (frases,
            "Enable or disabling zoom, i.e. image magnification.");
        ni_zoomratio.setTip (frases,
            "The magnification applied when zoom is on. A magnification of 1.0 is equivalent to zoom off.");
        bon_zoomclick.setTip (frases,
            "If enabled, mouse clicks can be used to zoom-in and zoom-out, increasing and decreasing magnification.");

        // The close button exists only when the application style asks for one; otherwise btn_std
        // stays null and the btn_std test in muiAction never matches.
        if (XXAP.guiExplicitCloseButton())
            btn_std = new MuiStdBtn (this,
                256, 64);

        // Called before layout, so the ratio and click inputs start disabled when zoom is off.
        setDisable();

        // Assemble ..
        MuiPanel m_panel = new MuiPanel (new GridBagLayout());

        // options must be non-null because both layouts search it with indexOf; "OneCol" stacks
        // every input in column 0, while the other layout puts the toggles in column 0, buffer and
        // ratio in column 2, and pan positions in column 3.
        if (options.indexOf("OneCol") >= 0) {
            if (XXAP.isXXAPStyle ()) {
                AwtX.gridBagAdd (m_panel,
                    0, -1, 1, 1, 1., 1.,
                    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    bon_zoomonoff, MuiStyle.getScaledVerticalInsets());
                AwtX.gridBagAdd (m_panel,
                    1, -1, 1, 1,
                    GridBagConstraints.EAST,
                    bon_zoomclick, MuiStyle.getScaledVerticalInsets());
            } else {
                AwtX.gridBagAdd (m_panel,
                    0, -1, 2, 1,
                    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    bon_zoomonoff, MuiStyle.getScaledVerticalInsets());
            }

            AwtX.gridBagAdd (m_panel,
                0, -1, 2, 1,
                GridBagConstraints.EAST,
                ni_zoomratio, MuiStyle.getScaledVerticalInsets());
            dox_zoomratio.setLayout (new GridLayout(0, 3));    // any number of rows, 3 columns
            AwtX.gridBagAdd (m_panel,
                0, -1, 2, 1,
                GridBagConstraints.EAST,
                dox_zoomratio);
            // The buffer and pan inputs belong to the viewer, not this dialog; they appear here
            // only for the listed styles, and the buffer input is left out when options contain
            // "NoBuf".
            if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isCViewStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
            &&  options.indexOf("NoBuf") < 0) {
                AwtX.gridBagAdd (m_panel,
                    0, -1, 2, 1,
                    GridBagConstraints.EAST,
                    iv.ni_buffer);
            }
            if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
                AwtX.gridBagAdd (m_panel,
                    0, -1, 2, 1,
                    GridBagConstraints.EAST,
                    iv.ni_panpos1x);
                AwtX.gridBagAdd (m_panel,
                    0, -1, 2, 1,
                    GridBagConstraints.EAST,
                    iv.ni_panpos1y, MuiStyle.getScaledVerticalInsets(0, 75));
            }
        } else {
            AwtX.gridBagAdd (m_panel,
                0, -1, 1, 1,
                GridBagConstraints.WEST,
                bon_zoomonoff);
            if (XXAP.isXXAPStyle ()) {
                AwtX.gridBagAdd (m_panel,
                    0, -1, 1, 1,
                    GridBagConstraints.WEST,
                    bon_zoomclick);
            }
            if (options.indexOf("NoBuf") < 0)
                AwtX.gridBagAdd (m_panel,
                    2, -1, 1, 1,
                    GridBagConstraints.EAST, iv.ni_buffer);
            AwtX.gridBagAdd (m_panel,
                2, -1, 1, 1,
                GridBagConstraints.EAST, ni_zoomratio);
            if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
                AwtX.gridBagAdd (m_panel,
                    3, -1, 1, 1,
                    GridBagConstraints.EAST, iv.ni_panpos1x);
                AwtX.gridBagAdd (m_panel,
                    3, -1, 1, 1,
                    GridBagConstraints.EAST, iv.ni_panpos1y, MuiStyle.getScaledVerticalInsets(0, 75));
            }
        }

        swingSetLayout (new BorderLayout());
        swingAdd ("Center", m_panel);
        swingAdd ("South", new MuiFlowPanel(btn_std));
        pack();
        setDefaultLocation();
        setVisible(true);

        // Stays registered until dispose removes it, so every event from the image object reaches
        // eventFromImageObj until then.
        io.addVatcher (this);
    }

    public void dispose () {
        // Unregisters before the superclass dispose, so no further image events reach a disposed
        // dialog.
        if (io != null)
            io.removeVatcher (this);
        super.dispose ();
    }

    /** Enable or disable the zoom inputs according to whether zoom is on.
    */
    private void setDisable () {
        // All three depend only on zoomonoff; the click toggle is disabled as well because
        // muiAction passes click mode 0 to the canvas whenever zoom is off.
        dox_zoomratio.setActive (iv.parms.zoomonoff != 0, 0);
        ni_zoomratio.setActive (iv.parms.zoomonoff != 0, 0);
        bon_zoomclick.setActive (iv.parms.zoomonoff != 0, 0);
    }

    /** Standard mui action event handler.
    */
    public void muiAction (Object source, Object value, Object extra) {
        // Button value 256 is the close command created in the constructor; any other button value
        // falls through to the common update below.
        if(source.equals(btn_std) && value instanceof Integer) {
            switch((Integer)value) {
            default:
                break;
            case 256:
                dispose();
                return;
            }
        }

        if (source.equals(dox_zoomratio)) {
            // Item values are ratios times 1000, so choosing x4 yields 4000 / 1000 = 4; the
            // numeric input then gets a fresh variable holding that ratio.
            iv.parms.zoomratio = dox_zoomratio.getTheVar().get() / 1000;
            ni_zoomratio.setVar(new RefDblVar(iv.parms.zoomratio));
            // Reassigning source lets the ratio-change path below handle the drop-down choice as
            // if the numeric input had changed.
            source = ni_zoomratio;
        }

        if (source.equals(ni_zoomratio)) {
            // The ratio is mirrored into the choice input as ratio times 1000 (2.5 becomes 2500),
            // applied to the canvas, and sent to the other watchers with this viewer as the
            // origin.
            iv.parms.zoomratio = ((RefDbl)ni_zoomratio.getTheVar()).get();
            dox_zoomratio.updateVar ((int)(iv.parms.zoomratio*1000.));
            iv.canvas.setZoom (iv.parms.zoomratio);
            io.notifyImageViewerUpdate (
                iv,
                new ImageObjEvent (
                    4096,
                    0, 0,
                    iv.parms.panpos.x, iv.parms.panpos.y,
                    iv.parms.zoomratio),
                0);
            if (iv.dlg_display != null)
                iv.dlg_display.updateZoomPanScroll();
        }

        // Runs for every action, whatever its source: all inputs, including the viewer's pan
        // inputs, are copied into parms, and the canvas receives the effective state.
        iv.parms.zoomclick = bon_zoomclick.getTheVar().get();
        iv.parms.zoomonoff = bon_zoomonoff.getTheVar().get();
        iv.parms.panpos.x = ((RefInt)iv.ni_panpos1x.getTheVar()).get();
        iv.parms.panpos.y = ((RefInt)iv.ni_panpos1y.getTheVar()).get();
        iv.canvas.setPanScrollMode (iv.parms.panmode);
        // The effective ratio is 1 when zoom is off; the click mode is 0 unless zoom and click
        // zooming are both on, in which case the configured zoom button is passed, so zoomonoff=1
        // with zoomclick=0 gives the set ratio and mode 0.
        iv.canvas.setZoom (
            iv.parms.zoomonoff == 0 ? 1. : iv.parms.zoomratio,
            iv.parms.panpos.x, iv.parms.panpos.y,
            iv.parms.zoomonoff == 0 ?
                0 : iv.parms.zoomclick == 0 ?
                    0 : iv.parms.zoombutton);
        // This notification carries the effective ratio (1 when zoom is off), unlike the one in
        // the ratio branch, which carries the raw ratio.
        io.notifyImageViewerUpdate (
            iv,
            new ImageObjEvent (
                4096,
                0, 0,
                iv.parms.panpos.x, iv.parms.panpos.y,
                iv.parms.zoomonoff == 0 ? 1. : iv.parms.zoomratio),
            0);

        // Only the two toggles change which inputs are enabled.
        if (source.equals(bon_zoomonoff))
            setDisable();
        if (source.equals(bon_zoomclick))
            setDisable();
        if (iv.dlg_display != null)
            iv.dlg_display.updateZoomPanScroll();
    }

    /** If the image object dies, so too shall I.
    */
    public void eventFromImageObj (
        ImageObj imageobj,
        ImageObjEvent event,
        int status
        ) {

        // Either of these flags closes the dialog, which also unregisters it.
        if ((event.flags
        & (0x100
         | 0x800)) != 0) {
            dispose();
            return;
        }

        // On resize the new limit is max(old limit, min(sex/2, sey/2)), so shrinking the image
        // never lowers the cap; presets stay active only when strictly below the half size, and a
        // 20x12 image gives 6, enabling x1 to x4 and disabling x8 and x16.
        if ((event.flags & 0x40) != 0) {
            Jpxywindow imdim = imageobj.getImdim();
            MoiConstraintDbl condbl = (MoiConstraintDbl)ni_zoomratio.getConstraints();
            ni_zoomratio.setConstraints (
                new MoiConstraintDbl (1.,
                    Math.max(condbl.max,
                        Math.min(imdim.sex/2, imdim.sey/2))));
            for (int i=0; i<zoomratios.length; i++) {
                dox_zoomratio.setActive1 (
                    zoomratios[i] < Math.min(imdim.sex/2, imdim.sey/2),
                    zoomratios[i]*1000);
            }
        }
    }

    /** Current arrangement of pan offsets and zoom ratio has changed, by
     *  some other mechanism than by this dialog.
    */
    public void eventFromImageViewer (ImageObj imageobj, ImageVorker from, ImageObjEvent event, int status) {
    }

    /** Refresh this dialog's inputs from the viewer's current pan offsets
     *  and zoom settings.
    */
    public void updateZoomPanScroll () {
        // Each input gets a new variable holding the current parms value, then the enabled state
        // is derived again from zoomonoff.
        iv.ni_panpos1x.setVar(new RefIntVar(iv.parms.panpos.x));
        iv.ni_panpos1y.setVar(new RefIntVar(iv.parms.panpos.y));
        ni_zoomratio.setVar(new RefDblVar(iv.parms.zoomratio));
        dox_zoomratio.updateVar ((int)(iv.parms.zoomratio*1000.));
        bon_zoomclick.updateVar (iv.parms.zoomclick);
        bon_zoomonoff.updateVar (iv.parms.zoomonoff);
        setDisable();
    }
}
