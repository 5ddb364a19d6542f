import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * A viewer's panel of shortcut icons.
 */
class ImageViewer1ShortcutPanel
    extends MuiIconPanel implements MuiInputee
    {
    /**
     * Viewer that the actions operate on: its buffer index, zoom and cursor parameters, resize
     * mode and stored dialog parameters are all read or changed through this reference.
     */
    protected ImageViewer1  iv;
    /**
     * Source image for duplication and for the pixel peek, plot, histogram and sequence windows
     * opened from muiAction.
     */
    protected ImageObj      imageobj;
    /**
     * Hint texts for the four buffer icons. Only the grid-size constructor sets them, so a panel
     * built from a toolbar script leaves them null.
     */
    protected String        mesgBuffirst, mesgBufnext, mesgBufprev, mesgBuflast;
    protected MuiInputee    notifee;
    //----------------------------------------------------------------------------
    protected String        mesgNoScript;
    
    /**
     * Click arguments handed to addIcon and matched as case labels in muiAction, so all values
     * must stay distinct. BUFLAST is only a tag: muiAction maps it to the sequence's last index,
     * not to buffer 99.
     */
    static final int BUFFIRST       = 0;
    static final int BUFLAST        = 99;
    static final int BUFNEXT        = 1;
    static final int BUFPREV        = -1;
    static final int DUPLICATE      = 'C';
    static final int PALETTE        = 'e';
    static final int ZOOM           = 'z';
    static final int PIXELPEEK      = 'p';
    static final int PIXELCURSOR    = 'r';
    static final int PIXELPLOT      = 'P';
    static final int HISTOGRAM      = 'H';
    /**
     * Click arguments of the resize icon and of the resize effects. muiAction turns each one into
     * the mode value it passes to setResizeMode.
     */
    static final int RESIZENONE     = 5856;
    static final int RESIZEASPECT   = 11834;
    static final int RESIZEDECIREPLI= 14030;
    static final int SEQPLAY        = 'm';

    // creates an empty panel of the given icon count and icon size
    public ImageViewer1ShortcutPanel(MuiInputee _notifee, ImageObj _obj,
        ImageViewer1 _iv,
        int _sgradx, int _sgrady,
        int _ckw, int _ckh)
        {
        // Passes the grid as icon columns and rows plus the icon size in pixels. The panel starts
        // with no icons, and the second constructor fills it through addIcon.
        super(null, _sgradx, _sgrady,
                _ckw, _ckh);

        iv              = _iv;
        imageobj        = _obj;
        notifee         = _notifee;

        // Hint texts are looked up through a MoiFrases keyed by this class.
        MoiFrases   frases = new MoiFrases(getClass());

        mesgBuffirst    = frases.hint("First Frame Buffer");
        mesgBufnext     = frases.hint("Next Frame Buffer");
        mesgBufprev     = frases.hint("Previous Frame Buffer");
        mesgBuflast     = frases.hint("Last Frame Buffer");
        }

    // `_iv.imdim3.sez > 1' means sequence: the buffer icons are added
    public ImageViewer1ShortcutPanel(MuiInputee _notifee, ImageObj _obj,
        ImageViewer1 _iv)
        {
        // The grid is sized to hold exactly the icons added below. A sequence (sez > 1) gets 4
        // buffer icons, 7 tool icons and 1 resize icon, 12 in all, in 6 by 2. A single image gets
        // 7 plus 1, which is 8, in 8 by 1.
        this(_notifee, _obj,
            _iv,
            _iv.imdim3.sez > 1 ? 6 : 8, _iv.imdim3.sez > 1 ? 2 : 1,
            XXAP.getPropInt("icon.iconwidth", 32),
            XXAP.getPropInt("icon.iconheight", 32)
            );

        final MoiFrases frases = new MoiFrases(getClass());

        // Buffer stepping only makes sense with more than one frame, so these four icons exist
        // only for sequences.
        if (_iv.imdim3.sez > 1)
            {
                
            // Each addIcon call takes an icon path from a property, the icon's name, its hint, the
            // Integer sent back as the click argument, and a key code whose property defaults to
            // 0, followed by a label.
            addIcon(
                XXAP.propToHomePath("icon.buffirst"), "icon.buffirst",
                mesgBuffirst, new Integer(BUFFIRST), XXAP.getPropInt("keycode.buffirst", 0), "First Buffer");
                
            addIcon(
                XXAP.propToHomePath("icon.buflast"), "icon.buflast",
                    mesgBuflast, new Integer(BUFLAST), XXAP.getPropInt("keycode.buflast", 0), "Last Buffer");
            addIcon(
                XXAP.propToHomePath("icon.bufnext"), "icon.bufnext",
                    mesgBufnext, new Integer(BUFNEXT), XXAP.getPropInt("keycode.bufnext", 0), "Next Buffer");
            addIcon(
                XXAP.propToHomePath("icon.bufprev"), "icon.bufprev",
                    mesgBufprev, new Integer(BUFPREV), XXAP.getPropInt("keycode.bufprev", 0), "Previous Buffer");
            }

        addIcon(
            XXAP.propToHomePath("icon.duplicate"), "icon.duplicate",
            frases.hint("Duplicate Image"), new Integer(DUPLICATE),
                    XXAP.getPropInt("keycode.duplicate", 0), "Duplicate Image");
        addIcon(XXAP.propToHomePath("icon.palette"), "icon.palette",
            frases.hint("Adjust Palette"), new Integer(PALETTE),
                    XXAP.getPropInt("keycode.palette", 0), "Viewer's Palette");
        addIcon(XXAP.propToHomePath("icon.zoom"), "icon.zoom",
            frases.hint("Zoom, Pan & Scroll"), new Integer(ZOOM),
                    XXAP.getPropInt("keycode.zoom", 0), "Zoom, Pan, Scroll");
        addIcon(
            XXAP.propToHomePath("icon.pixelpeek"), "icon.pixelpeek",
            frases.hint("Pixel Peek"), new Integer(PIXELPEEK), XXAP.getPropInt("keycode.pixelpeek", 0), "Pixel Peek");
        addIcon(
            XXAP.propToHomePath("icon.pixelcursor"), "icon.pixelcursor",
            frases.hint("Pixel Cursor"), new Integer(PIXELCURSOR), XXAP.getPropInt("keycode.pixelcursor", 0), "Cursor On/Off");
        addIcon(
            XXAP.propToHomePath("icon.pixelplot"), "icon.pixelplot",
            frases.hint("Pixel Plot"), new Integer(PIXELPLOT), XXAP.getPropInt("keycode.pixelplot", 0), "Pixel Plot");
        addIcon(
            XXAP.propToHomePath("icon.histogram"), "icon.histogram",
            frases.hint("Histogram"), new Integer(HISTOGRAM), XXAP.getPropInt("keycode.histogram", 0), "Histogram");

        // Added last, so the resize icon takes the final grid slot.
        addResizeIcon(frases);
        }

    // one icon cycling through the resize modes; a click selects the next mode
    void addResizeIcon(final MoiFrases frases)
        {
        // The click arguments are shifted by one against the icons, so a click sends the next mode
        // in the cycle. State 0 (None) sends RESIZEASPECT, state 1 (Aspect) sends RESIZEDECIREPLI,
        // and state 2 sends RESIZENONE. The starting state follows the viewer's current mode: 's'
        // gives 2, 'a' gives 1, and anything else gives 0.
        addIconN(
            new String[] {  
                XXAP.propToHomePath("icon.image.resize.none"),
                XXAP.propToHomePath("icon.image.resize.aspect"),
                XXAP.propToHomePath("icon.image.resize.replideci"),
                },
            "icon.image.resize.none/aspect",
            new String[] {
                frases.hint("Display as Resize: None (Image Pixel = Display Pixel)"),
                frases.hint("Display as Resize: To Window & Aspect Ratio"),
                frases.hint("Display as Resize: Pixel Replication/Decimation"),
                },
            new Object[] {
                new Integer(RESIZEASPECT),
                new Integer(RESIZEDECIREPLI),
                new Integer(RESIZENONE)
                },
            new int[] {                 
                XXAP.getPropInt("keycode.image.resize.none", 0),                
                XXAP.getPropInt("keycode.image.resize.aspect", 0),
                XXAP.getPropInt("keycode.image.resize.decirepli", 0),                                
                },
            iv.getResizeMode() == 's' ? 2 :
                iv.getResizeMode() == 'a' ? 1 : 0,
            "Resize:ToWindow&AspectRatio(Resize:None)");
            
        }

    public ImageViewer1ShortcutPanel(MuiInputee _notifee, ImageObj _obj,
        ImageViewer1 _iv,
        MoiFile     _toolbarscript)
        throws IOException
        {
        // A 1 by 1 grid of 32-pixel icons is only a starting point. setIconCnt and setIconSize
        // replace it with the values read from the script.
        super(null, 1, 1, 32, 32);
        iv              = _iv;
        imageobj        = _obj;
        notifee         = _notifee;
        // Only this constructor sets mesgNoScript. muiAction appends it to a script path that
        // can't be run.
        mesgNoScript
            = new MoiFrases(getClass()).error(": Can't execute script.");

        Properties  props   = new Properties();
        FileInputStream
                    fin     = null;
        try {
            // The toolbar script is read as a Java properties file.
            fin = new FileInputStream(_toolbarscript.getAbsolutePath());
            props.load(fin);

            // shortcut.width and shortcut.height give the columns and rows. A missing key defaults
            // to "0" and is then rejected, so both keys are required.
            int width   = Integer.parseInt(props.getProperty("shortcut.width", "0").trim());
            int height  = Integer.parseInt(props.getProperty("shortcut.height", "0").trim());

            // A size of zero or less ends construction with IllegalArgumentException.
            if (width <= 0 || height <= 0)
                throw new IllegalArgumentException();
            setIconCnt(width, height);

            // Icon pixel size defaults to 32 when the keys are absent. An explicit value of zero
            // or less is rejected.
            int iconwidth   = Integer.parseInt(props.getProperty("shortcut.iconwidth", "32").trim());
            int iconheight  = Integer.parseInt(props.getProperty("shortcut.iconheight", "32").trim());

            if (iconwidth <= 0 || iconheight <= 0)
                throw new IllegalArgumentException();
            setIconSize(iconwidth, iconheight);

            // Column is the outer loop and row the inner one. Each slot reads keys of the form
            // shortcut.<column>.<row>.icon, .hint, .script, .key and .effect.
            for (int icontag1 = 0; icontag1 < width; ++icontag1)
            for (int icontag2 = 0; icontag2 < height; ++icontag2)
                {
                String  ICONTAG1    = Integer.toString(icontag1);
                String  ICONTAG2    = Integer.toString(icontag2);
                String  icon        = props.getProperty(
                                            "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".icon", "").trim();
                String  hint        = props.getProperty(
                                            "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".hint", "").trim();
                String  script      = props.getProperty(
                                            "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".script", "").trim();
                String  key         = props.getProperty(
                                            "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".key", "").trim();
                String  effect      = props.getProperty(
                                            "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".effect", "").trim();

                // If any of the five plain keys is non-empty, the slot gets a single-state icon.
                // Its click argument is a script path if .script is set, else the effect's Integer
                // from effectToClickarg, else the raw effect text. For example, effect LastBuffer
                // with no script gives Integer BUFLAST, and an unknown effect stays a String.
                if (icon.length() + hint.length() + script.length() + key.length() + effect.length() > 0)
                    {
                    addIcon(MuiToolbarScriptFrame.fullPathRelativeTo(icon, _toolbarscript),
                        effectToName(effect),
                            hint,
                            script.length() > 0 ?
                                    new RefStringVar(MuiToolbarScriptFrame.fullPathRelativeTo(script, _toolbarscript)) :
                                    effectToClickarg(effect) != null ?
                                        effectToClickarg(effect) : (Object)effect,
                            MuiToolbarScriptFrame.keynameDecoding(key));
                    }
                else
                    {
                    // a multi-state icon given by numbered entries
                    Vector  icons       = new Vector();
                    Vector  hints       = new Vector();
                    Vector  scripts     = new Vector();
                    Vector  keys        = new Vector();
                    Vector  effects     = new Vector();

                    // Numbered entries start at 0 and must be consecutive. The loop stops at the
                    // first index where all five keys are empty, so a gap ends the list: with
                    // .icon.0 and .icon.2 but no entry at index 1, only entry 0 is collected.
                    for (int selecttag = 0; ; ++selecttag)
                        {
                        String  SELECTTAG       = Integer.toString(selecttag);
                        String  selecticon      = props.getProperty(
                                                        "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".icon." + SELECTTAG, "").trim();
                        String  selecthint      = props.getProperty(
                                                        "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".hint." + SELECTTAG, "").trim();
                        String  selectscript    = props.getProperty(
                                                        "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".script." + SELECTTAG, "").trim();
                        String  selectkey       = props.getProperty(
                                                        "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".key." + SELECTTAG, "").trim();
                        String  selecteffect    = props.getProperty(
                                                        "shortcut." + ICONTAG1 + "." + ICONTAG2 + ".effect." + SELECTTAG, "").trim();

                        if (selecticon.length() + selecthint.length()
                                + selectscript.length() + selectkey.length() + selecteffect.length() > 0)
                            {
                            icons.addElement(selecticon);
                            hints.addElement(selecthint);
                            scripts.addElement(selectscript);
                            keys.addElement(selectkey);
                            effects.addElement(selecteffect);
                            }
                        else
                            {
                            break;
                            }
                        }

                        // Parallel arrays, one element per collected state, in the shape addIconN
                        // takes.
                        String[]    iconstr = new String[icons.size()];
                        String[]    hintstr = new String[icons.size()];
                        int[]       keys2   = new int[icons.size()];
                        Object[]    clickarg2
                                    = new Object[icons.size()];

                        String      effect0
                                    = null;
                        for (int ii = 0; ii < icons.size(); ++ii)
                            {
                            // Icon and script paths are resolved against the toolbar script's own
                            // location.
                            iconstr[ii] = MuiToolbarScriptFrame.fullPathRelativeTo((String)icons.elementAt(ii),
                                    _toolbarscript);
                            hintstr[ii] = (String)hints.elementAt(ii);
                            keys2[ii]   = MuiToolbarScriptFrame.keynameDecoding((String)keys.elementAt(ii));

                            String  effect1 = (String)effects.elementAt(ii);

                            // Here a known effect takes priority over the script, which is the
                            // reverse of the single-state case. Without a known effect, the script
                            // path is wrapped even when that entry's .script is empty.
                            if (effectToClickarg(effect1) != null)
                                clickarg2[ii] = effectToClickarg(effect1);
                            else
                                clickarg2[ii]
                                    = new RefStringVar(MuiToolbarScriptFrame.fullPathRelativeTo((String)scripts.elementAt(ii),
                                        _toolbarscript));

                            // The whole multi-state icon is named after entry 0's effect. A resize
                            // cycle that starts with a resize effect therefore gets the shared
                            // resize name that updateState looks for.
                            if (ii == 0)
                                effect0 = effect1;
                            }

                        // A slot with neither plain nor numbered keys adds nothing and stays
                        // empty.
                        if (icons.size() > 0)
                            addIconN(iconstr,
                                effectToName(effect0),
                                    hintstr,
                                    clickarg2,
                                    keys2);
                    }
                }

            // Brings the resize icon, if the script defined one, into line with the viewer's
            // current mode.
            updateState();
            }
        catch (NumberFormatException e)
            {
            // Malformed numbers are reported as IllegalArgumentException, the same as sizes that
            // aren't positive. IOException from opening or loading the file passes through
            // unchanged.
            throw new IllegalArgumentException();
            }
        finally
            {
            // The stream is closed whether loading succeeded or threw. An error while closing is
            // ignored.
            if (fin != null)
                try { fin.close(); } catch (IOException __e) {}
            }
        }

    /**
     * Maps the resize effects onto the one shared resize icon name; any other effect is its own name.
     */
    protected String effectToName(String _effect)
        {
        // The comparison runs on StringX.toNoSpace of the effect, so the spacing in the script's
        // effect text may differ from the names below.
        final String    effect
            = StringX.toNoSpace(_effect);
        if (effect.equalsIgnoreCase("Resize:None") ||
            effect.equalsIgnoreCase("Resize:ToWindow&AspectRatio")||
            effect.equalsIgnoreCase("Resize:PixelReplication/Decimation"))
            {
            // All three resize effects share this name, the same one addResizeIcon uses, so
            // updateState can find the resize icon in either kind of panel.
            return "icon.image.resize.none/aspect";
            }
        return effect;
        }

    /**
     * Returns the click argument for a known effect, matched ignoring case after
     * StringX.toNoSpace, or null otherwise. Callers use the null to fall back to a script or to
     * the effect string. No effect maps to PALETTE, ZOOM, PIXELPEEK, PIXELPLOT, HISTOGRAM or
     * SEQPLAY.
     */
    protected Integer effectToClickarg(String _effect)
        {
        String  effect  = StringX.toNoSpace(_effect);

        if (effect.equalsIgnoreCase("FirstBuffer"))
                {
                return new Integer(BUFFIRST);
                }
            else if (effect.equalsIgnoreCase("LastBuffer"))
                {
                return new Integer(BUFLAST);
                }
            else if (effect.equalsIgnoreCase("NextBuffer"))
                {
                return new Integer(BUFNEXT);
                }
            else if (effect.equalsIgnoreCase("PreviousBuffer"))
                {
                return new Integer(BUFPREV);
                }
            else if (effect.equalsIgnoreCase("DuplicateImage"))
                {
                return new Integer(DUPLICATE);
                }
            else if (effect.equalsIgnoreCase("CursorOn/Off"))
                {
                return new Integer(PIXELCURSOR);
                }
            else if (effect.equalsIgnoreCase("Resize:None"))
                {
                return new Integer(RESIZENONE);
                }
            else if (effect.equalsIgnoreCase("Resize:ToWindow&AspectRatio"))
                {
                return new Integer(RESIZEASPECT);
                }
             else if (effect.equalsIgnoreCase("Resize:PixelReplication/Decimation"))
                {
                return new Integer(RESIZEDECIREPLI);
                }
        return null;
        }

    @Override
    public void muiAction(Object _source, Object _action, Object _dummy)
        {
        // Integer actions are handled entirely here. The branch returns without calling
        // super.muiAction, and an Integer that matches no case is ignored.
        if (_action instanceof Integer)
            {
            switch (((Integer)_action).intValue())
                {
                case DUPLICATE:
                    doImageCopy();
                    break;
                case BUFFIRST:
                    iv.setCurrentBuffer(0);
                    break;
                case BUFLAST:
                    // With sez frames the last index is sez - 1; for example, 10 frames select
                    // buffer 9.
                    iv.setCurrentBuffer(iv.imdim3.sez - 1);
                    break;
                case BUFNEXT:
                    // Next and previous simply add or subtract one from the current index. Keeping
                    // the result in range is left to setCurrentBuffer.
                    iv.setCurrentBuffer(iv.getCurrentBuffer() + 1);
                    break;
                case BUFPREV:
                    iv.setCurrentBuffer(iv.getCurrentBuffer() - 1);
                    break;
                case PALETTE:
                    iv.goPalette();
                    break;
                case ZOOM:
                    // The icon toggles zoom. Turning it on also sets zoomclick and raises a ratio
                    // of exactly 1.0 to 2.0, so switching zoom on always changes the display.
                    if (iv.parms.zoomonoff == 0)
                        {
                        iv.parms.zoomonoff  = 1;
                        iv.parms.zoomclick  = 1;

                        if (iv.parms.zoomratio == 1.0)
                            iv.parms.zoomratio
                                = 2.0;
                        }
                    else
                        {
                        iv.parms.zoomonoff  = 0;
                        }

                    // Open zoom and display dialogs are refreshed from parms before setNewZoom
                    // applies the new values to the view.
                    if (iv.dlg_zoom != null)
                        iv.dlg_zoom.updateZoomPanScroll();
                    if (iv.dlg_display != null)
                        iv.dlg_display.updateZoomPanScroll();
                    iv.setNewZoom(iv.parms.zoomratio, iv.parms.panpos.x, iv.parms.panpos.y);
                    break;
                case PIXELCURSOR:
                    // XOR with 1 flips cursoron between 0 and 1.
                    iv.parms.cursoron ^= 1;

                    // The open cursor dialog is refreshed before setNewCursor applies the current
                    // cursor position.
                    if (iv.dlg_cursor != null)
                        iv.dlg_cursor.updateCursorMode();
                    iv.setNewCursor(iv.parms.cursorpos.x, iv.parms.cursorpos.y);
                    break;
                case PIXELPEEK:
                    // Each analysis window gets a clone of the viewer's stored parameters for that
                    // tool, or null when none are stored.
                    new ImagePixelPeekNxNDialog(iv, imageobj, iv,
                        iv.parms.theImagePixelPeekNxNParms == null ?
                            null : (ImagePixelPeekNxNParms)iv.parms.theImagePixelPeekNxNParms.clone(),
                                        49);
                    break;
                case PIXELPLOT:
                    new ImagePlot2D2Frame(iv, imageobj, iv,
                        iv.parms.theImagePlot2DParms == null ?
                            null : (ImagePlot2DParms)iv.parms.theImagePlot2DParms.clone());
                    break;
                case HISTOGRAM:
                    new ImageHistogramFrame(iv, imageobj, iv,
                        iv.parms.theImageHistogramParms == null ?
                            null : (ImageHistogramParms)iv.parms.theImageHistogramParms.clone(),
                        49, "Histogram");
                    break;
                // Resize actions return at once instead of breaking out of the switch. The icon's
                // state is moved in step by updateState.
                case RESIZENONE:
                    iv.setResizeMode(49);
                    return;
                case RESIZEASPECT:
                    iv.setResizeMode(97);
                    return;
                case RESIZEDECIREPLI:
                    iv.setResizeMode(115);
                    return;
                case SEQPLAY:
                    new ImageSequencePlayDialog(iv, imageobj, iv,
                        iv.parms.theImageSequencePlayParms == null ?
                            null : (ImageSequencePlayParms)iv.parms.theImageSequencePlayParms.clone(),
                                "");
                    break;
                }
            return;
            }

        // A RefString action names a script file. Only an existing regular file is run, through
        // MuiScriptApply with this panel's parent frame. Open and read failures are posted to
        // ErrLog.
        if (_action instanceof RefString)
            {
            ((RefString)_action).get();

            MoiFile file
                = new MoiFile(((RefString)_action).get());

            if (file.exists() && file.isFile())
                {
                try {
                    new MuiScriptApply(null, MuiDialog.parentMuiFrameOf(this), file.getAbsolutePath());
                    }
                catch (FileNotFoundException _ex)
                    {
                    ErrLog.postFileOpen(this, _ex, file.getAbsolutePath());
                    }
                catch (IOException _ex)
                    {
                    ErrLog.postFile(this, _ex, file.getAbsolutePath());
                    }
                }
            else
                {
                // A missing file, or a path that isn't a regular file, is reported as the path
                // followed by mesgNoScript.
                ErrLog.postError(this,
                    new Frase(file.getAbsolutePath() + mesgNoScript));
                }
            }

        // A String action is forwarded to the viewer as if a menu item with that text had been
        // chosen.
        if (_action instanceof String)
            iv.muiAction(new MuiMenuItem((String)_action), _action, null);

        // Every non-Integer action, including RefString and String ones, is also passed on to the
        // superclass.
        super.muiAction(_source, _action, null);
        }


    //----------------------------------------------------------------------------
    private void doImageCopy()
        {
        // Duplication is refused in demo or lite mode, which the XxapIpr calls report.
        if (XxapIpr.isDemoMode(true, "Image duplication") ||
            XxapIpr.isLiteMode(true, "Image duplication"))
            {
            return;
            }

        MemImageObj def
            = null;
        Jpximage    saved
            = null;
        Jpximage    ptr
            = null;
        Object      _ref
            = null;
        try {
            // A single-component image and a multi-component image are filtered with different
            // arguments. Either way, the current buffer is read.
            if (imageobj.getImageData().pixies == 1)
                saved   = imageobj.getFilteredPximage(1, 1, iv.getCurrentBuffer());
            else
                saved   = imageobj.getFilteredPximage('C', 7, iv.getCurrentBuffer());
            // The source image is held open from here to the endAccess in the finally block.
            _ref        = imageobj.startAccess();

            // The copy holds a single frame of the filtered image's width and height, even when
            // the source is a sequence.
            Jpxyz   sz      = new Jpxyz(saved.imdim.sex, saved.imdim.sey, 1);

            // The new in-memory image takes its bit depth, pixel hint and component count from the
            // filtered data, with the viewer's default aspect ratio.
            def         = new MemImageObj(ImageObj.defImageName(), "",
                                0, sz,
                                saved.d.i_bitsused, saved.d.pixelhint, saved.d.pixies,
                                iv.getDefaultAspectRatio());

            ptr         = def.getRawPximage(0, 0);
            // The filtered pixels are copied into frame 0 of the new image. makeVorker then
            // attaches it to the main frame with the viewer's parameters.
            Jpxipl.pxip8_copy(null, saved, ptr);
            def.makeVorker(XXAP.theMainFrameApparent, (ImageViewer1Parms)iv.getParms(), "");
            def.setAsPublic();

            // now owned elsewhere, so not destructed below
            def         = null;
            }
        catch (JpxerrnoException _ex)
            {
            ErrLog.post(this, _ex);
            }
        finally
            {
            // The temporary images are always destroyed. def is destroyed only when it was never
            // handed off, meaning a JpxerrnoException arrived before the hand-off.
            if (saved != null) saved.destruct();
            if (ptr != null) ptr.destruct();
            if (def != null) def.destruct();
            // Releases the access taken from startAccess, on every path through the method.
            imageobj.endAccess(_ref);
            }
        }
        
    @Override
    public void updateState()
        {
        try {
            // Uses the same mode-to-state mapping as addResizeIcon: 's' gives 2, 'a' gives 1, and
            // anything else gives 0. The resize icon therefore stays in step with the viewer even
            // when the mode was changed elsewhere.
            setActive1("icon.image.resize.none/aspect", true);
            setState1("icon.image.resize.none/aspect",
                iv.getResizeMode() == 's' ? 2 :
                iv.getResizeMode() == 'a' ? 1 : 0);
            }
        catch (IllegalArgumentException _ex)
            {
            // no resize icon defined in this panel
            }

        // The superclass state update runs whether or not the panel has a resize icon.
        super.updateState();
        }
    }
