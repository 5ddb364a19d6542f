/*
 * Builds a panel for picking an area or region of interest on an image, together with the buffer
 * or buffer range, the colour space, the image, and the pixel mapping and graphics choices. From
 * those control values it produces ImageAOI1, ImageAOI1PG, ImageAOISeq, ImageAOISeqPG or ImageROI1
 * objects. The constructor creates only the controls that the options bits and the given
 * aoi1/aoiseq call for, and places them on "AOI"/"ROI" and "Image" cards. With AREAONLY it shows
 * the region box alone. When TRACKBUF, LINKBUF or LINKSEQ is set, it calls
 * imageobj.addVatcher(this) so that eventFromImageObj can copy buffer changes into the inputs.
 * Every control change goes through muiAction, which updates the viewer, keeps the stack
 * checkboxes and the mapping/graphics lists consistent, notifies notifee, and then calls
 * setMuiDisable to re-derive which inputs are active and which buffer view is shown.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageAOIPickPanel extends MuiPanel implements MuiInputee, ImageVatcher
{
    /**
     * With this bit the region comes from a GraphicPickPanel seeded with a clone of the ROI
     * region, and the box and card are labelled "ROI" instead of "AOI"; without it an ImageAOI1
     * gets an AOI window picker.
     */
    public static final int ALLOWROI = 1;
    /**
     * NOBUFFER always hides the Buffer box. DOBUFFER shows it even when the image sequence holds
     * only one buffer.
     */
    public static final int NOBUFFER = 0x04;
    public static final int DOBUFFER = 0x08;

    /**
     * Passed as the boolean flag when the image name list is constructed.
     */
    public static final int SLCTIMAGE = 0x10;

    /**
     * Without the cards, only the region box is shown, inside a scroll panel.
     */
    public static final int AREAONLY = 0x20;            // No Image, Buffer, Seq.
    /**
     * Adds 0x8000000 to the GraphicPickPanel flags, but only on the AOI path that has an image
     * viewer.
     */
    public static final int NOOTHER = 0x40;

    /**
     * Suppresses the "View Buffer Selection" checkbox, so buffer changes are never pushed to the
     * viewer.
     */
    public static final int NOSHOWBUFFER = 0x0400;
    /**
     * Suppresses the picker showing the image's own colour space, which is seeded from
     * imagedata.pixelhint.
     */
    public static final int NODEFCOLOR = 0x0800;
    /**
     * Suppresses the image name list; muiAction's image branches then never fire because both test
     * lst_image.
     */
    public static final int NOIMAGENAME = 0x1000;
    /**
     * Adds 0x11000000000000L to the GraphicPickPanel flags on both region paths.
     */
    public static final int NODRAWAOI = 0x2000;
    /**
     * Makes comacno 32 instead of 0; that value is ORed into the style flags of each input built
     * here.
     */
    public static final int LABELOVER = 0x4000;
    /**
     * Selects the alternate labels "Color Space" and "Pixel Values"/"as in Image" in place of "Use
     * Color Space" and "Use Pixel Data"/"Unchanged".
     */
    public static final int LABELSTYLE2 = 0x8000;
    /**
     * Gives the stack checkboxes shorter labels and adds 0x2000000 to the GraphicPickPanel flags.
     */
    public static final int ONECOLAOI = 0x10000;
    /**
     * Used both as an options bit that creates the checkbox and as the checkbox's own value, so
     * its state can be ORed straight into aoioptions by getAOI1.
     */
    public static final int TRACKBUF = 0x100000;
    /**
     * The two stack bits are distinct single bits (0x200000 and 0x400000), which lets muiAction
     * detect both being on by counting set bits.
     */
    public static final int SEQVSTACK = 0x200000;
    public static final int SEQASTACK = 0x400000;
    public static final int TRACKSEQ = 0x800000;
    /**
     * Like TRACKBUF, these double as options bits and as checkbox values that feed aoioptions.
     */
    public static final int LINKBUF = 0x1000000;
    public static final int LINKSEQ = 0x8000000;

    /**
     * Receives muiAction(this, obs, null) for image choices and muiAction(this, null, null) for
     * every other change; each use checks it for null except eventFromImageObj.
     */
    MuiInputee notifee;
    ImageObj imageobj;
    /**
     * May be null; the viewer is then never updated, and an AOI region is picked with PickAoiDim
     * instead of a graphic panel.
     */
    ImageVorker imagevorker;
    /**
     * Single-buffer input, created only when no aoiseq is given; it is seeded from aoi1.buffer and
     * limited to 0..sez-1.
     */
    MuiNumInput ni_buffer;
    MuiNumInput ni_buffers;
    /**
     * Range inputs exist when an aoiseq is given or a stack option is allowed; the range getters
     * read them.
     */
    MuiNumInput ni_bufstrt;
    MuiNumInput ni_bufend;
    /**
     * Shows either the single-buffer panel (key 49) or the start/end panel (key 115).
     */
    MuiFlip flp_buffer;
    MuiOnInput on_showbuffer;
    MuiOnInput on_showimage;
    MuiOnInput on_seqstack;
    MuiOnInput on_seqstave;
    MuiOnInput on_trackbuf;
    MuiOnInput on_linkbuf;
    MuiOnInput on_linkseq;
    MuiListInput lst_mappings;
    /**
     * Item values are 0 or 64 (with graphics); the selected value is ORed into the PG aoioptions
     * alongside the mapping value.
     */
    MuiListInput lst_graphics;
    MuiLostInput lst_image;
    PickColorSpace pck_color;
    PickColorSpace pck_defcolor;
    /**
     * Exactly one of pck_aoidim and pck_region is built: pck_aoidim only for an AOI of an
     * ImageAOI1 when imagevorker is null.
     */
    PickAoiDim pck_aoidim;
    MuiBoxN box_region;
    GraphicPickPanel pck_region;
    MuiPanel pan_image;

    /**
     * Constant true, so the show-image checkbox and the Image box are always created; muiAction
     * relies on on_showimage existing.
     */
    final boolean useShowImage = true;

    /**
     * Stays -1 until one of the buffer inputs changes; the viewer is only told to change buffer
     * once it is at least 0.
     */
    int lastselectedbuffer = -1;

    /**
     * Copied from aoi1 and passed unchanged into every AOI or ROI that the getters build.
     */
    int csrules;
    int options;
    /**
     * ORed into the GraphicPickPanel flags when the region being edited is a GraphicWindow.
     */
    long windcons;


    /**
     * aoi1 must be non-null because its fields are read at once. Controls are created first, then
     * grouped into the Buffer, Image and region boxes and laid out. setMuiDisable(null) then
     * applies the initial enable state, and the panel registers for image events only when a
     * tracking or linking option is given.
     */
    public ImageAOIPickPanel(
        MuiInputee notifee,
        ImageVorker imagevorker,
        ImageXOI1 aoi1,
        ImageAOISeq aoiseq,
        String progresspanel,
        int options,
        long windcons)
    {
        // Passed only to the main colour picker; the image colour space picker is always built
        // with false.
        boolean bdefslcs = true;

        this.notifee = notifee;
        // The sequence dimensions taken from this image bound every buffer input, and its name
        // heads the image list.
        imageobj = aoi1.io;
        this.imagevorker = imagevorker;
        csrules = aoi1.csrules;
        this.options = options;
        this.windcons = windcons;
        // Create panels
        MoiFrases frases = new MoiFrases(getClass());
        // imdim feeds PickAoiDim, and imdim3.sez is the sequence length used for the bounds and
        // for deciding whether the Buffer box appears.
        Jpxywindow imdim = imageobj.getImdim();
        Jpxyzwindow imdim3 = imageobj.getImdim3();
        Jpximagedata imagedata = imageobj.getImageData();
        // Setup Editboxes
        int comacno = (options&LABELOVER) != 0 ? 32 : 0;
        // Start and end are seeded from aoi1.buffer and aoi1.bufend and constrained to 0..sez-1;
        // for example, sez 10 allows 0 through 9.
        if ( aoiseq != null || (options&(SEQVSTACK|SEQASTACK)) != 0 )
        {
            ni_bufstrt = new MuiNumInput(this, frases,
                "Sequence Buffer Start", progresspanel+"Sequence Buffer Start",
                new RefIntVar(aoi1.buffer),
                new MoiConstraintLong(0,imdim3.sez-1),
                new MoiStrLongOffset(XXAP.guiImageZIndex(),10),
                new MoiIncDecLong(1),
                MuiStyle.intWidth, 0x410000|comacno);
            ni_bufend = new MuiNumInput(this, frases,
                "Sequence Buffer End", progresspanel+"Sequence Buffer End",
                new RefIntVar(aoi1.bufend),
                new MoiConstraintLong(0,imdim3.sez-1),
                new MoiStrLongOffset(XXAP.guiImageZIndex(),10),
                new MoiIncDecLong(1),
                MuiStyle.intWidth, 0x410000|comacno);
        }
        // With both a stack option and no aoiseq, single and range inputs coexist, and
        // setMuiDisable decides which are active.
        if ( aoiseq == null )
            ni_buffer = new MuiNumInput(this, frases,
                "Sequence Buffer", progresspanel+"Sequence Buffer",
                new RefIntVar(aoi1.buffer),
                new MoiConstraintLong(0,imdim3.sez-1),
                new MoiStrLongOffset(XXAP.guiImageZIndex(),10),
                new MoiIncDecLong(1),
                MuiStyle.intWidth, 0x410000|comacno);
        // Shows sez and is built with no constraint and no step object, unlike the buffer inputs.
        ni_buffers = new MuiNumInput(this, frases,
            "Sequence Length",
            progresspanel+"Sequence Length",
            new RefIntVar(imdim3.sez),
            null,
            new MoiStrLong(10,false),
            null,
            MuiStyle.intWidth, false,
            0xB|comacno);
        // Buffer Select Checkbox
        if ( (options&NOSHOWBUFFER) == 0 )
        {
            // Starts off; while on, changing a buffer input makes muiAction set the viewer's
            // current buffer to that value.
            on_showbuffer = new MuiOnInput(this,
                new RefIntVar(0),
                -1, 1,
                frases,
                "View Buffer Selection",
                "View Buffer Selection\0Show Selected Buffer",
                true, true, 48);
            // The tip names only the inputs that exist; when both exist it reads "Sequence Buffer
            // or Sequence Buffer Start/End".
            String showwhat = "";
            if ( ni_buffer != null ) showwhat = "Sequence Buffer";
            if ( ni_bufstrt != null )
            {
                if ( showwhat.length() > 0 ) showwhat += " or ";
                showwhat += "Sequence Buffer Start/End";
            }
            on_showbuffer.setTip(frases, "Update the Image Viewer's current buffer as " +
                showwhat + " is changed.");
        }
        // Select Image Checkbox
        if (useShowImage)
        {
            // Starts on (1), so choosing an image in the list also sends it as the image to
            // display.
            on_showimage = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases,
                "Show Selected Image", true, true, 48);
            on_showimage.setTip(frases, "The Image Viewer displays each image buffer, " +
            		"as its current buffer, as it is selected.");
        }
        // Sequence Stack Checkbox
        if ( (options&SEQVSTACK) != 0 )
        {
            // Seeded with aoi1.aoioptions masked to SEQVSTACK, so it starts either at 0 or at the
            // bit value itself.
            on_seqstack = new MuiOnInput(this,
                new RefIntVar(aoi1.aoioptions&SEQVSTACK),
                -1, SEQVSTACK, frases,
                IntX.isbit(options, ONECOLAOI)?
                    "Vert. Stack Images":
                    "Use Vert. Stack of Images",
                "Use Vert. Stack of Images\0Vert. Stack Images\0Use Stack of Images",
                true, true, 16);
            on_seqstack.setTip(frases,
                "Operate on a vertical 'stack' of images as if it were a single image.");
        }
        // Sequence Stack Average Checkbox
        if ( (options&SEQASTACK) != 0 )
        {
            // Seeded the same way from the SEQASTACK bit; muiAction keeps it and the vertical
            // stack checkbox from both being on.
            on_seqstave = new MuiOnInput(this,
                new RefIntVar(aoi1.aoioptions&SEQASTACK),
                -1, SEQASTACK, frases,
                IntX.isbit(options, ONECOLAOI)?
                    "Ave. Stack Images":
                    "Use Ave. Stack of Images",
                "Images Ave. Stack\0Use Ave. Stack of Images",
                true, true, 16);
            on_seqstave.setTip(frases,
                "Operate on an averaged 'stack' of images as if it were a single image.");
        }
        // Track Buffer Checkbox
        if ( (options&TRACKBUF) != 0 )
        {
            // Seeded from the saved TRACKBUF bit; when it is switched on, muiAction copies the
            // viewer's current buffer into ni_buffer.
            on_trackbuf = new MuiOnInput(this,
                new RefIntVar(aoi1.aoioptions&TRACKBUF),
                -1, TRACKBUF, frases,
                "Track Current Buffer", 
                true, true, 48);
            on_trackbuf.setTip(frases, 
                "The Sequence Buffer is updated with the Image Viewer's current " +
                "buffer when the operation is applied.");
        }
        // Link Buffer Checkbox
        if ( (options&LINKBUF) != 0 )
        {
            // While on, eventFromImageObj copies the event's start buffer into ni_buffer.
            on_linkbuf = new MuiOnInput(this,
                new RefIntVar(aoi1.aoioptions&LINKBUF),
                -1, LINKBUF, frases,
                "Link Viewer=>Seq Buffer", 
                "Link Viewer=>Seq Buffer", 
                true, true, 48);
            on_linkbuf.setTip(frases, 
                "The Sequence Buffer is updated as the Image Viewer's current buffer is modified.");
        }
        // Link Sequence Checkbox
        if ( (options&LINKSEQ) != 0 )
        {
            // While on, eventFromImageObj copies the event's start and end buffers into the range
            // inputs.
            on_linkseq = new MuiOnInput(this,
                new RefIntVar(aoi1.aoioptions&LINKSEQ),
                -1, LINKSEQ, frases,
                "Link Viewer=>Seq Buffers", 
                "Link Viewer=>Seq Buffers", 
                true, true, 48);
            on_linkseq.setTip(frases, 
                "The Sequence Buffer Start/End are updated as the Image Viewer's current "+
                    "default buffer sequence is modified.");
        }
        // Color Space
        if (IntX.isbit(options, LABELSTYLE2))
            pck_color = new PickColorSpace(
                this,
                (ColorSpace)aoi1.cs.clone(),
                aoi1.csrules,
                frases,
                "Color Space",
                progresspanel+"Color Space", bdefslcs, 0|comacno);
        else
            pck_color = new PickColorSpace(
                this,
                (ColorSpace)aoi1.cs.clone(),
                aoi1.csrules,
                frases,
                "Use Color Space", 
                progresspanel+"Use Color Space", bdefslcs, 0|comacno);
        // Default Color Space
        if ((options&NODEFCOLOR) == 0)
            pck_defcolor = new PickColorSpace(
                this,
                new ColorSpace(imagedata.pixelhint),
                15678,
                frases,
                "Image's Color Space",
                progresspanel+"Image's Color Space", false, 3|comacno);
        // Image Name Selection
        if ((options&NOIMAGENAME) == 0)
        {
            // Seeded with the current image object as its value; each item's value is the ImageObj
            // itself, which muiAction forwards to notifee.
            lst_image = new MuiLostInput(this,
                 new RefObjectVar(imageobj),
                 frases,
                 "Image Name",
                 progresspanel+"Image Name", MuiStyle.intWidth, (options&SLCTIMAGE) != 0, 4|comacno);
            // An ArrayIndexOutOfBoundsException stops the fill quietly and keeps the items added
            // so far.
            try {
                // Walks the global image list from the last index down to 0, adding each image by
                // name.
                for (int ix= ImageObjList.imageobjlist.imageobjs.size(); --ix>=0;) 
                {
                    ImageObj tmpiobj = (ImageObj)ImageObjList.imageobjlist.imageobjs.elementAt(ix);
                    lst_image.addItem(null, tmpiobj.getName(), tmpiobj);
                }
            } catch(ArrayIndexOutOfBoundsException e) {}
            // Appended after the loop so that the current image is always an item.
            lst_image.addItem(null, imageobj.getName(), imageobj); 
        }
        // Mapping Selection
        if ( aoi1 instanceof ImageAOI1PG
        ||   aoiseq instanceof ImageAOISeqPG )
        {
            // When both aoi1 and aoiseq are PG types, the aoiseq options win because they are read
            // second.
            int pgoptions = 0;
            if ( aoi1 instanceof ImageAOI1PG ) 
                pgoptions = ((ImageAOI1PG)aoi1).aoioptions;
            if ( aoiseq instanceof ImageAOISeqPG )
                pgoptions = ((ImageAOISeqPG)aoiseq).aoioptions;
            // mapping
            if ( IntX.isbit(pgoptions, 2560) )
            {
                // Both label styles start with value 0 and only the wording differs.
                if (IntX.isbit(options, LABELSTYLE2))
                {
                    lst_mappings = new MuiListInput(this,
                        new RefIntVar(0),
                        frases,
                        "Pixel Values",
                        progresspanel+"Pixel Values", MuiStyle.intWidth, true, 0|comacno);
                    lst_mappings.addItem(null, "as in Image", 0);
                }
                else
                {
                    lst_mappings = new MuiListInput(this,
                        new RefIntVar(0),
                        frases,
                        "Use Pixel Data", 
                        progresspanel+"Use Pixel Data", MuiStyle.intWidth, true, 0|comacno);
                    lst_mappings.addItem(null, "Unchanged", 0);
                }
                // mapping
                if ( IntX.isbit(aoi1.aoioptions, ImageAOI.ALLOWPALETTE) )
                {
                    // The palette item is offered only when the AOI allows a palette, and it is
                    // preselected when the AOI already uses one.
                    lst_mappings.addItem(null, "thru Palette", 32);
                    if ( IntX.isbit(aoi1.aoioptions, ImageAOI.USEPALETTE) )
                        lst_mappings.updateVar(32);
                }
                if ( IntX.isbit(aoi1.aoioptions, ImageAOI.ALLOWMAPZI) )
                {
                    lst_mappings.addItem(null, "thru Z=>I Calib.", 128);
                    if ( IntX.isbit(aoi1.aoioptions, ImageAOI.USEMAPZI) )
                        lst_mappings.updateVar(128);
                }
                
            }
            // pixel graphics
            if ( IntX.isbit(pgoptions, 1024) )
            {
                // Built only when the PG options contain bit 1024; it is preselected to "with
                // Graphics" when bit 64 is set there.
                lst_graphics = new MuiListInput(this,
                    new RefIntVar(0),
                    frases,
                    "Use Pixel Data", 
                    progresspanel+"Use Pixel Graphics ", MuiStyle.intWidth, true, 0|comacno);
                // The values 0 and 64 are ORed into the PG aoioptions by getAOI1PG and
                // getAOISeqPG.
                lst_graphics.addItem(null, "w/out Graphics", 0);
                lst_graphics.addItem(null, "with Graphics", 64);
                if ( IntX.isbit(pgoptions, 64) )
                    lst_graphics.updateVar(64);
            }
        }
        // Region
        if ( (options&(ALLOWROI)) == 0
        &&   aoi1 instanceof ImageAOI1 )
        {
            // AOI mode: the window comes from aoi.wind.
            ImageAOI1 aoi = (ImageAOI1)aoi1;
            // Without a viewer, the window is edited numerically against the image dimensions.
            if ( imagevorker == null )
                pck_aoidim = new PickAoiDim(
                    this, imdim, aoi.wind,
                    0, null,
                    null, null,
                    "Vertical", 1);
            else
            {
                // Copying aoi.wind into a new GraphicWindow lets the picker edit its own window.
                GraphicWindow wind = new GraphicWindow(aoi.wind);
                // Mode 32 is used for AOI editing, and the flags start at 0x1A0000 plus any bits
                // selected by ONECOLAOI, LABELOVER, NODRAWAOI and NOOTHER and by windcons.
                pck_region = new GraphicPickPanel(
                    this,
                    imagevorker,
                    wind,
                    false, 32,
                    0x1A0000L|
                        (!IntX.isbit(options,ONECOLAOI)? 0L: 0x2000000L)|
                        (comacno!=0? 0x800L: 0L)|
                        ((options&NODRAWAOI)!=0? 0x11000000000000L: 0L)|
                        ((options&NOOTHER)!=0? 0x8000000L: 0L)|
                        (wind instanceof GraphicWindow? windcons: 0L),
                    "", progresspanel);
            }
        } else
        {
            // Reached in ROI mode, or when aoi1 is not an ImageAOI1; a non-ROI aoi1 here must
            // still be an ImageAOI1 for the cast.
            GraphicObj region;
            // A ROI's region is cloned, so edits in the picker do not touch aoi1.
            if ( aoi1 instanceof ImageROI1 )
                region = (GraphicObj)((ImageROI1)aoi1).region.clone();
            else
            {
                ImageAOI1 aoi = (ImageAOI1)aoi1;
                region = new GraphicWindow(aoi.wind);
            }
            // Mode 1 is passed for ROI editing and 32 otherwise; windcons applies only when the
            // region is a window.
            pck_region = new GraphicPickPanel(
                this,
                imagevorker,
                region,
                false, (options&ALLOWROI)!=0? 1: 32,
                0x1A0000L|
                    (!IntX.isbit(options,ONECOLAOI)? 0L: 0x2000000L)|
                    (comacno!=0? 0x800L: 0L)|
                    ((options&NODRAWAOI)!=0? 0x11000000000000L: 0L)|
                    (!(region instanceof GraphicWindow)? 0L: windcons), 
                "", progresspanel);
        }
        // Set Containment
        MuiBoxN box_buffers = new MuiBoxN(frases,
            aoiseq != null? "Buffers": "Buffer", new GridBagLayout());
        // pan_bufferi groups the single-buffer controls and pan_buffers the range controls, so
        // that flp_buffer can swap between them.
        MuiPanel pan_bufferi = new MuiPanel(new GridBagLayout());
        MuiPanel pan_buffers = new MuiPanel(new GridBagLayout());
        if ( ni_buffer != null )
            AwtX.gridBagAdd(pan_bufferi, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_buffer);
        if ( ni_buffers != null )
            AwtX.gridBagAdd(pan_bufferi, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_buffers);
        if ( on_linkbuf != null )
            AwtX.gridBagAdd(pan_bufferi, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, on_linkbuf);
        if ( ni_bufstrt != null )
            AwtX.gridBagAdd(pan_buffers, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_bufstrt);
        if ( ni_bufend != null )
            AwtX.gridBagAdd(pan_buffers, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, ni_bufend);
        if ( on_linkseq != null )
            AwtX.gridBagAdd(pan_buffers, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, on_linkseq);
        // Key 49 shows the single-buffer view and key 115 the start/end view.
        flp_buffer = new MuiFlip();
        flp_buffer.addFlip(49, pan_bufferi);
        flp_buffer.addFlip(115, pan_buffers);
        AwtX.gridBagAdd(box_buffers, 0, -1, 1, 1, GridBagConstraints.EAST, flp_buffer);
        // The single buffer is preferred for the first view; setMuiDisable may flip it afterwards.
        if ( ni_buffer != null )
            flp_buffer.setFlip(49);
        else
        if ( ni_bufstrt != null )
            flp_buffer.setFlip(115);
        // The show-buffer and stack checkboxes sit below the flip, so they stay visible in both
        // views.
        if ( on_showbuffer != null )
            AwtX.gridBagAdd(box_buffers, 0, -1, 1, 1, GridBagConstraints.EAST, on_showbuffer);
        if ( on_seqstack != null )
            AwtX.gridBagAdd(box_buffers, 0, -1, 1, 1, GridBagConstraints.EAST, on_seqstack,
                MuiStyle.getScaledVerticalInsets(50));
        // The larger vertical inset goes to whichever stack checkbox comes first.
        if ( on_seqstave != null )
            AwtX.gridBagAdd(box_buffers, 0, -1, 1, 1, GridBagConstraints.EAST, on_seqstave,
                MuiStyle.getScaledVerticalInsets(on_seqstack != null? 0: 50));
        // Image list, image colour space, mapping, graphics and colour space controls are stacked
        // in that order; each optional one is skipped when absent.
        MuiBoxN box_image = new MuiBoxN(frases,
            "Image & Color Space", new GridBagLayout());
        if ( lst_image != null )
            AwtX.gridBagAdd(box_image, 0, -1, 1, 1, GridBagConstraints.EAST, lst_image);
        if ( pck_defcolor != null )
            AwtX.gridBagAdd(box_image, 0, -1, 1, 1, GridBagConstraints.EAST, pck_defcolor);
        if ( lst_mappings != null )
            AwtX.gridBagAdd(box_image, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mappings);
        if ( lst_graphics != null )
            AwtX.gridBagAdd(box_image, 0, -1, 1, 1, GridBagConstraints.EAST, lst_graphics);
        // Added unconditionally because the colour space picker is always created.
        AwtX.gridBagAdd(box_image, 0, -1, 1, 1, GridBagConstraints.EAST, pck_color);
        pan_image = new MuiPanel(new GridBagLayout());
        if ( useShowImage )
            AwtX.gridBagAdd(pan_image, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, box_image);
        // The Buffer box appears unless NOBUFFER is set, and then only if there is more than one
        // buffer, DOBUFFER is set or a sequence was given; for example, sez 1 with neither
        // DOBUFFER nor an aoiseq hides it.
        if ( (options&NOBUFFER) == 0
        &&   (imdim3.sez != 1
              || (options&DOBUFFER) != 0
              || aoiseq != null) )
            AwtX.gridBagAdd(pan_image, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, box_buffers);
        //
        box_region = new MuiBoxN(frases, (options&ALLOWROI) == 0? "AOI": "ROI");
        // Only one of the two region pickers exists, so exactly one is added.
        if (pck_aoidim != null)
            box_region.add(pck_aoidim);
        else
            box_region.add(pck_region);
        //
        if ( (options&AREAONLY) == 0 )
        {
            // The region card is added before the Image card.
            MuiCard cards = new MuiCard();
            cards.addCard(frases, ((options&ALLOWROI) == 0? "AOI": "ROI"),
                new MuiScrollPanel(box_region));
            cards.addCard(frases, "Image", pan_image);
            swingSetLayout(new BorderLayout());
            swingAdd("Center", cards);
        }
        else
        {
            // Area-only mode still scrolls the region box but adds no cards.
            swingSetLayout(new BorderLayout());
            swingAdd("Center", new MuiScrollPanel(box_region));
        }
        // A null source makes setMuiDisable refresh every buffer input and the buffer view.
        setMuiDisable(null);
        // Registration is needed so that eventFromImageObj receives the image's buffer changes.
        if ( imageobj != null )
        {
            if ( (options&TRACKBUF) != 0 )
            {
                imageobj.addVatcher(this);
                // When tracking was saved on and a viewer exists, the single buffer starts at the
                // viewer's current buffer.
                if ( (aoi1.aoioptions&TRACKBUF) != 0 )
                {
                    if ( imagevorker != null )
                        ni_buffer.updateVar(imagevorker.getCurrentBuffer());
                }
            }
            if ( (options&LINKBUF) != 0
            ||   (options&LINKSEQ) != 0)
            {
                imageobj.addVatcher(this);
                // A saved link starts the single buffer at the viewer's current buffer.
                if ( (aoi1.aoioptions&LINKBUF) != 0 )
                {
                    if ( imagevorker != null )
                        ni_buffer.updateVar(imagevorker.getCurrentBuffer());
                }
                // A saved sequence link starts the range at the viewer's default sequence start
                // and end.
                if ( (aoi1.aoioptions&LINKSEQ) != 0 )
                {
                    if ( imagevorker != null )
                    {
                        ImageAOISeq aoiseq2 = imagevorker.getDefaultAOISeq();
                        if ( ni_bufstrt != null )
                            ni_bufstrt.updateVar(aoiseq2.buffer);
                        if ( ni_bufend != null )
                            ni_bufend.updateVar(aoiseq2.bufend);
                    }
                }
            }
        }
    } // ImageAOIPickPanel


    /**
     * Returns whichever region picker the constructor built.
     */
    public MuiPanel getRegionPanel()
    {
        if (pck_aoidim!= null)
            return pck_aoidim;
        return pck_region;
    } // getRegionPanel


    /**
     * Returns the panel holding the Image box and, when shown, the Buffer box.
     */
    public MuiPanel getImagePanel()
    {
        return pan_image;
    } // getImagePanel


    /**
     * Resets the stack, track and link checkboxes from aoi1's aoioptions bits. A null aoi1 leaves
     * them unchanged, but the enable rules are still re-applied.
     */
    public void updateAOIPanel(
        ImageXOI1 aoi1, ImageAOISeq aoiseq)
    {
        if ( aoi1 != null
        &&   on_seqstack != null )
            on_seqstack.updateVar(aoi1.aoioptions&SEQVSTACK);
        if ( aoi1 != null
        &&   on_seqstave != null )
            on_seqstave.updateVar(aoi1.aoioptions&SEQASTACK);
        if ( aoi1 != null
        &&   on_trackbuf != null )
            on_trackbuf.updateVar(aoi1.aoioptions&TRACKBUF);
        if ( aoi1 != null
        &&   on_linkbuf != null )
            on_linkbuf.updateVar(aoi1.aoioptions&LINKBUF);
        if ( aoi1 != null
        &&   on_linkseq != null )
            on_linkseq.updateVar(aoi1.aoioptions&LINKSEQ);
        setMuiDisable(null);
    } // updateAOIPanel


    /**
     * Releases the graphic picker and unregisters from the image before the superclass cleanup.
     */
    public void dispose()
    {
        if ( pck_region != null )
            pck_region.dispose();
        if ( imageobj != null )
            imageobj.removeVatcher(this);
        //
        super.dispose();
    } // dispose


    /**
     * Three branches: the show-image checkbox, the image list, and every other control. Only the
     * last notifies with null data and then re-runs setMuiDisable for the control that changed.
     */
    public void muiAction(
        Object ob,
        Object data,
        Object extra)
    {
        // Turning the checkbox on sends {null, image} to notifee; turning it off sends nothing.
        if ( ob.equals(on_showimage)
        &&   lst_image != null )
        {
            Object image = lst_image.getTheVar().get();
            // Show Selected Image
            if ( image instanceof ImageObj
            &&   on_showimage.getTheVar().get() == 1 )
            {
                Object obs[]= new Object[2];
                obs[0]= null;
                obs[1]= image;
                if ( notifee != null )
                    notifee.muiAction(this, obs, null);
            }
        } 
        else if ( ob.equals(lst_image)
        &&   lst_image != null )
        {
            // Selecting an image sends {image, image} when show-image is on and {image, null} when
            // it is off.
            Object image = lst_image.getTheVar().get();
            if ( image instanceof ImageObj )
            {
                Object obs[]= new Object[2];
                obs[0]= image;
                obs[1]= on_showimage.getTheVar().get()==1?
                            image: null;
                if ( notifee != null )
                    notifee.muiAction(this, obs, null);
            }
        } 
        else
        {
            // Records the last buffer value edited, whichever buffer input it came from.
            if ( ob.equals(ni_buffer) )
                lastselectedbuffer =
                    ((RefInt)ni_buffer.getTheVar()).get();
            if ( ob.equals(ni_bufstrt) )
                lastselectedbuffer =
                    ((RefInt)ni_bufstrt.getTheVar()).get();
            if ( ob.equals(ni_bufend) )
                lastselectedbuffer =
                    ((RefInt)ni_bufend.getTheVar()).get();
            //
            if ( (ob.equals(ni_buffer)
                ||ob.equals(ni_bufstrt)
                ||ob.equals(ni_bufend)
                ||ob.equals(on_showbuffer))
            &&    on_showbuffer != null
            &&    on_showbuffer.getTheVar().get() == 1
            &&    lastselectedbuffer >= 0
            &&    imagevorker != null )
                imagevorker.setCurrentBuffer(lastselectedbuffer);
            // track seq buffer
            if ( ob.equals(ni_bufstrt)
            &&   ni_buffer != null )
                ni_buffer.updateVar(((RefInt)ni_bufstrt.getTheVar()).get());
            // track Curr buffer
            if ( on_trackbuf != null
            &&   ob.equals(on_trackbuf)
            &&   on_trackbuf.getTheVar().get() != 0
            &&   imagevorker != null )
                ni_buffer.updateVar(imagevorker.getCurrentBuffer());
            // Check for both stack and stave
            int stackflag = (on_seqstack == null? 0:
                             on_seqstack.getTheVar().get());
            // Each stack value is either 0 or its own bit, so OR-ing the two and counting bits
            // shows whether both are on.
            int avesflag = (on_seqstave == null? 0:
                            on_seqstave.getTheVar().get());
            // A bit count above 1 means both stacks are on; for example, 0x200000|0x400000 gives
            // 0x600000, which has 2 bits.
            if ( IntX.bitcount(stackflag | avesflag) > 1 )
            {
                // The checkbox just clicked wins and the other one is cleared.
                if ( stackflag != 0
                &&   ob == on_seqstack
                &&   avesflag != 0)
                    on_seqstave.updateVar(0);
                if ( avesflag != 0
                &&   ob == on_seqstave
                &&   stackflag != 0)
                    on_seqstack.updateVar(0);
            }
            // Bypass Mappings and Graphics
            if ( ((on_seqstack == null? 0:
                        on_seqstack.getTheVar().get())|
                    (on_seqstave == null? 0:
                        on_seqstave.getTheVar().get()) ) != 0 )
            {
                // A stacked image cannot use a mapping or graphics, so one side is cleared
                // depending on which control changed.
                if ( lst_mappings != null
                &&   lst_mappings.getTheVar().get() != 0 )
                {
                    // Clicking a stack checkbox resets the list to 0; changing the list itself
                    // turns the stacks off.
                    if ( ob == on_seqstack
                    ||   ob == on_seqstave )
                        lst_mappings.updateVar(0);
                    else
                    {
                        if ( on_seqstack != null )
                            on_seqstack.updateVar(0);
                        if ( on_seqstave != null )
                            on_seqstave.updateVar(0);
                    }
                }
                // The graphics list follows the same rule as the mappings list.
                if ( lst_graphics != null
                &&   lst_graphics.getTheVar().get() != 0 )
                {
                    if ( ob == on_seqstack
                    ||   ob == on_seqstave )
                        lst_graphics.updateVar(0);
                    else
                    {
                        if ( on_seqstack != null )
                            on_seqstack.updateVar(0);
                        if ( on_seqstave != null )
                            on_seqstave.updateVar(0);
                    }
                }
            }
            // notify
            if ( notifee != null )
                notifee.muiAction(this, null, null);
            // Runs after notifee, so the enable states are updated once the listener has seen the
            // new values.
            setMuiDisable(ob);
        }
    } // muiAction


    /**
     * Derives del2, which means range mode: a stack is on, or start/end inputs exist without any
     * stack option. Range mode activates the start/end inputs and the sequence link, while single
     * mode activates the single buffer and the buffer link. When a stack checkbox exists, it also
     * flips the buffer view to 115 in range mode or 49 otherwise for a null source, a stack change
     * or a mapping change.
     */
    private void setMuiDisable(
        Object ob)
    {
        // The stack checkboxes are read live, so a checkbox cleared earlier by muiAction is
        // already off here.
        boolean seqstack = (on_seqstack != null &&
                            on_seqstack.getTheVar().get() != 0);
        boolean seqstave = (on_seqstave != null &&
                            on_seqstave.getTheVar().get() != 0);
        boolean trackseq = (on_trackbuf != null &&
                            on_trackbuf.getTheVar().get() != 0);
        // linkseq reflects the link-buffer checkbox, and linkseqs the sequence-link checkbox.
        boolean linkseq = (on_linkbuf != null &&
                            on_linkbuf.getTheVar().get() != 0);
        boolean linkseqs = (on_linkseq != null &&
                            on_linkseq.getTheVar().get() != 0);
        // Use the buffer range rather than a single buffer
        boolean del2 = false;
        // For example, with the vertical stack on, del2 is true and the single-buffer input is
        // deactivated.
        if ( seqstack
        ||   seqstave )
            del2 = true;
        // A panel with range inputs but no stack options always works on the range.
        if ( (options&(SEQVSTACK|SEQASTACK)) == 0
        &&   ni_bufstrt != null )
            del2 = true;
        //
        if ( on_trackbuf != null )
            on_trackbuf.setActive(!del2, 0);
        // Tracking and buffer linking affect only the single buffer, so both are inactive in range
        // mode.
        if ( on_linkbuf != null )
            on_linkbuf.setActive(!del2, 0);
        // The stack checkboxes themselves stay active whatever their state.
        if ( on_seqstack != null )
            on_seqstack.setActive(true, 0);
        if ( on_seqstave != null )
            on_seqstave.setActive(true, 0);
        // Sequence linking applies only to the range, so it is active only in range mode.
        if ( on_linkseq != null )
            on_linkseq.setActive(del2, 0);
        // activate/deactivate buffers
        if ( ob == null
        ||   ob.equals(on_seqstack)
        ||   ob.equals(on_seqstave)
        ||   ob.equals(on_trackbuf)
        ||   ob.equals(on_linkbuf)
        ||   ob.equals(on_linkseq) )
        {
            // The single buffer is editable only in single mode, and only when it is neither
            // tracking nor linked to the viewer.
            if ( ni_buffer != null )
                ni_buffer.setActive(!del2&& !trackseq&& !linkseq, del2? 0: 4);
            // Start and end are editable only in range mode when they are not linked to the
            // viewer's sequence.
            if ( ni_bufstrt != null )
                ni_bufstrt.setActive(del2&& !linkseqs, del2? 4: 0);
            if ( ni_bufend != null )
                ni_bufend.setActive(del2&& !linkseqs, del2? 4: 0);
        }
        // show buffer or buffers
        if (  (on_seqstack != null
            || on_seqstave != null )
        &&  ( ob == null
            || ob.equals(on_seqstack)
            || ob.equals(on_seqstave)
            || ob.equals(lst_mappings) ) )
            flp_buffer.setFlip(del2? 115: 49);
    } // setMuiDisable


/**************************************************************************
*
*	ImageVatcher Interface
*
/**/
    public void eventFromImageObj(
        ImageObj imageobj,
        ImageObjEvent event,
        int mode)
    {
        // With flag bit 1 set and buffer linking on, the event's start buffer becomes the single
        // buffer and notifee is told of the change.
        if ( (event.flags&1) != 0
        &&   on_linkbuf != null
        &&   on_linkbuf.getTheVar().get() != 0 )
        {
            ni_buffer.updateVar(event.sbuf);
            notifee.muiAction(this, null, null);
        }
        // With flag bit 0x8000 set and sequence linking on, the event's start and end buffers
        // replace the range inputs.
        if ( (event.flags&0x8000) != 0
        &&   on_linkseq != null
        &&   on_linkseq.getTheVar().get() != 0 )
        {
            if ( ni_bufstrt != null )
                ni_bufstrt.updateVar(event.sbuf);
            if ( ni_bufend != null )
                ni_bufend.updateVar(event.ebuf);
            notifee.muiAction(this, null, null);
        }
    } // eventFromImageObj

    /**
     * Viewer events are ignored; only image object events are acted on.
     */
    public void eventFromImageViewer(
        ImageObj imageobj,
        ImageVorker imagevorker,
        ImageObjEvent event,
        int mode)
    {
    } // eventFromImageViewer


    /**
     * Takes the window from whichever region picker exists; a non-window graphic region throws
     * IllegalArgumentException. Double coordinates are truncated by the int cast, so 10.7 becomes
     * 10.
     */
    public ImageAOI1 getAOI1()
    {
        GraphicObj region = null;
        Jpxywindow wind;
        if ( pck_aoidim != null )
        {
            wind = pck_aoidim.getWindow();
        }
        else
        {
            region = pck_region.getGraphicObj();
            if ( !(region instanceof GraphicWindow) )
                throw new IllegalArgumentException();
            Jpxydwindow dwind = ((GraphicWindow)region).getWindow();
            wind = new Jpxywindow((int)dwind.nwx, (int)dwind.nwy,
                                (int)dwind.sex, (int)dwind.sey);
        }
        // Each checkbox value is either 0 or its option bit, so OR-ing them gives the aoioptions
        // bits directly.
        int stacks = (on_seqstack == null? 0:
                      on_seqstack.getTheVar().get());
        int staves = (on_seqstave == null? 0:
                      on_seqstave.getTheVar().get());
        int linksb = (on_linkbuf == null? 0:
                      on_linkbuf.getTheVar().get());
        int trackbs = (on_trackbuf == null? 0:
                      on_trackbuf.getTheVar().get());
        int linkseqs = (on_linkseq == null? 0:
                      on_linkseq.getTheVar().get());
        // region stays null when the numeric picker was used, so that path always qualifies for
        // the stacked form.
        if ( (stacks | staves) != 0
        &&   (region == null
            || region instanceof GraphicWindow) )
        {
            int sbuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            int ebuffer = ((RefInt)ni_bufend.getTheVar()).get();
            // The range is normalised so that start is not greater than end; for example, start 7
            // and end 3 become 3..7.
            if ( sbuffer > ebuffer )
            {
                sbuffer = ((RefInt)ni_bufend.getTheVar()).get();
                ebuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            }
            // A stacked AOI carries the sequence-link bit as its options and the stack bits as its
            // stack mode.
            return new ImageAOI1(imageobj, csrules, pck_color.getSelectedColor(),
                linkseqs,
                wind, sbuffer, ebuffer, stacks|staves);
        }
        // A single-buffer AOI carries the track and link bits and reads ni_buffer.
        return new ImageAOI1(imageobj, csrules, pck_color.getSelectedColor(),
                trackbs|linksb,
                wind, ((RefInt)ni_buffer.getTheVar()).get());
    } // getAOI1


    /**
     * Same window and range handling as getAOI1, but the single-buffer form takes its options from
     * the mapping and graphics lists; for example, palette 32 with graphics 64 gives 96. The
     * stacked form passes 0.
     */
    public ImageAOI1 getAOI1PG()
    {
        GraphicObj region = null;
        Jpxywindow wind;
        if ( pck_aoidim != null )
        {
            wind = pck_aoidim.getWindow();
        }
        else
        {
            region = pck_region.getGraphicObj();
            if ( !(region instanceof GraphicWindow) )
                throw new IllegalArgumentException();
            Jpxydwindow dwind = ((GraphicWindow)region).getWindow();
            wind = new Jpxywindow((int)dwind.nwx, (int)dwind.nwy,
                                (int)dwind.sex, (int)dwind.sey);
        }
        int stacks = (on_seqstack == null? 0:
                      on_seqstack.getTheVar().get());
        int staves = (on_seqstave == null? 0:
                      on_seqstave.getTheVar().get());
        if ( (stacks | staves) != 0
        &&   (region == null
            || region instanceof GraphicWindow) )
        {
            int sbuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            int ebuffer = ((RefInt)ni_bufend.getTheVar()).get();
            if ( sbuffer > ebuffer )
            {
                sbuffer = ((RefInt)ni_bufend.getTheVar()).get();
                ebuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            }
            return new ImageAOI1PG(imageobj, csrules, pck_color.getSelectedColor(),
                0,
                wind, sbuffer, ebuffer, stacks|staves);
        }
        return new ImageAOI1PG(imageobj, csrules, pck_color.getSelectedColor(),
                (lst_mappings==null? 0: lst_mappings.getTheVar().get())|
                (lst_graphics==null? 0: lst_graphics.getTheVar().get()),
                wind, ((RefInt)ni_buffer.getTheVar()).get());
    } // getAOI1PG


    /**
     * Requires the range inputs, otherwise it throws IllegalArgumentException. It always returns
     * the normalised start..end range, whatever the stack checkboxes say.
     */
    public ImageAOISeq getAOISeq()
    {
        if ( ni_bufend== null )
            throw new IllegalArgumentException();
        Jpxywindow wind;
        if ( pck_aoidim != null )
        {
            wind = pck_aoidim.getWindow();
        }
        else
        {
            GraphicObj region = pck_region.getGraphicObj();
            if ( !(region instanceof GraphicWindow) )
                throw new IllegalArgumentException();
            Jpxydwindow dwind = ((GraphicWindow)region).getWindow();
            wind = new Jpxywindow((int)dwind.nwx, (int)dwind.nwy,
                                (int)dwind.sex, (int)dwind.sey);
        }
        int sbuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
        int ebuffer = ((RefInt)ni_bufend.getTheVar()).get();
        if ( sbuffer > ebuffer )
        {
            sbuffer = ((RefInt)ni_bufend.getTheVar()).get();
            ebuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
        }
        return new ImageAOISeq(imageobj, csrules, pck_color.getSelectedColor(),
            wind, sbuffer, ebuffer);
    } // getAOISeq

    /**
     * Like getAOISeq, but it also ORs the mapping and graphics list values into the options of the
     * PG sequence.
     */
    public ImageAOISeq getAOISeqPG()
    {
        if ( ni_bufend== null )
            throw new IllegalArgumentException();
        Jpxywindow wind;
        if ( pck_aoidim != null )
        {
            wind = pck_aoidim.getWindow();
        }
        else
        {
            GraphicObj region = pck_region.getGraphicObj();
            if ( !(region instanceof GraphicWindow) )
                throw new IllegalArgumentException();
            Jpxydwindow dwind = ((GraphicWindow)region).getWindow();
            wind = new Jpxywindow((int)dwind.nwx, (int)dwind.nwy,
                                (int)dwind.sex, (int)dwind.sey);
        }
        int sbuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
        int ebuffer = ((RefInt)ni_bufend.getTheVar()).get();
        if ( sbuffer > ebuffer )
        {
            sbuffer = ((RefInt)ni_bufend.getTheVar()).get();
            ebuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
        }
        return new ImageAOISeqPG(imageobj, csrules, pck_color.getSelectedColor(),
            (lst_mappings==null? 0: lst_mappings.getTheVar().get())|
            (lst_graphics==null? 0: lst_graphics.getTheVar().get()),
            wind, sbuffer, ebuffer);
    } // getAOISeqPG


    /**
     * Requires the graphic picker and passes its region through as-is, whatever its shape. The
     * stacked range form is used only when a stack is on and the region is a GraphicWindow or
     * null; otherwise it falls back to the single buffer.
     */
    public ImageROI1 getROI1()
    {
        if ( pck_region == null )
            throw new IllegalArgumentException();
        GraphicObj region = pck_region.getGraphicObj();
        int stacks = (on_seqstack == null? 0:
                      on_seqstack.getTheVar().get());
        int staves = (on_seqstave == null? 0:
                      on_seqstave.getTheVar().get());
        if ( (stacks | staves) != 0
        &&   (region == null
            || region instanceof GraphicWindow) )
        {
            int sbuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            int ebuffer = ((RefInt)ni_bufend.getTheVar()).get();
            if ( sbuffer > ebuffer )
            {
                sbuffer = ((RefInt)ni_bufend.getTheVar()).get();
                ebuffer = ((RefInt)ni_bufstrt.getTheVar()).get();
            }
            return new ImageROI1(imageobj, csrules, pck_color.getSelectedColor(),
                0,
                region, sbuffer, ebuffer, stacks|staves);
        }
        return new ImageROI1(imageobj, csrules, pck_color.getSelectedColor(),
                region, ((RefInt)ni_buffer.getTheVar()).get());
    } // getROI1

} // ImageAOIPickPanel
