/*
 * Displays every buffer of an image sequence as a grid of scaled images and keeps it in step with
 * the image and its viewer. The constructor binds the option inputs to parms, lays out the canvas,
 * registers as a watcher and starts a first build. Image events call doRun, which starts one
 * worker thread or flags a rerun; the thread's buildThumbs swaps in a new image array and asks the
 * canvas to relayout. Input changes only relayout and repaint, and clicks on the canvas set the
 * viewer's current buffer. dispose unregisters and hands parms to the viewer and the keeper.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Shows the buffers of an image sequence as a grid of thumbnails. The viewer's current buffer can
 * be marked with a frame, and a click on a thumbnail can make that buffer the viewer's current
 * one. The thumbnails are rebuilt on a separate thread whenever the image changes.
 */
class ImageSeqThumbnailsDialog extends MuiDialog implements MuiInputee, Runnable, ImageVatcher
{
    /**
     * Source of the buffers; it is watched from the end of the constructor until dispose.
     */
    ImageObj imageobj;
    /**
     * The viewer whose current buffer is marked and set by clicks, and which receives parms on
     * dispose.
     */
    ImageVorker imagevorker;
    /**
     * Either the caller's object or a keeper copy; the inputs write into it only through
     * getMuiInput.
     */
    ImageSeqThumbnailsParms parms;

    /**
     * The worker thread, or null when no build runs; it is read and written only inside the
     * synchronized doRun and continueRun.
     */
    Thread thrd = null;
    /**
     * Set when a build is requested while one runs; the running thread then builds once more.
     */
    boolean rerun = false;

    /**
     * One image per buffer, at full size; null until built or if the buffer could not be read.
     */
    Image[] thumbs = new Image[0];

    ThumbCanvas cnv_thumbs;
    MuiNumInput ni_thumbsize;
    MuiOnInput on_autosize;
    MuiOnInput on_overlayIndex;
    MuiOnInput on_bufferMark;
    MuiOnInput on_bufferClick;
    MuiOnInput on_imageFlip;
    MuiOnInput on_imageMirror;
    MuiStdBtn btn_std;

    public ImageSeqThumbnailsDialog(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, ImageSeqThumbnailsParms parms)
    {
        super(parent, imageobj.getName()+eTcs()+"Sequence Thumbnails", false, 100);
        MoiFrases frases = new MoiFrases(getClass());
        setNameTitleTcs(imageobj.getName(), frases, "Sequence Thumbnails");

        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        // Without caller parms, work on a copy of the keeper; dispose replaces the keeper.
        if (parms != null)
            this.parms = parms;
        else
            this.parms = ImageSeqThumbnailsParms.getKeeperCopy();

        // The starting size is raised to minsize so it lies within the constraint, whose range is
        // minsize to 1024 in steps of 8.
        ni_thumbsize = new MuiNumInput(this, frases, "Thumbnail Size", null,
            new RefIntVar(Math.max(this.parms.minsize, this.parms.thumbsize)),
            new MoiConstraintLong((long)this.parms.minsize, 1024L),
            new MoiStrLong(10), new MoiIncDecLong(8L),
            MuiStyle.intWidth, 0);
        on_autosize = new MuiOnInput(this, new RefIntVar(this.parms.autosize),
            -1, 1, frases, "Auto Size", true, true, 0);
        on_overlayIndex = new MuiOnInput(this, new RefIntVar(this.parms.overlayIndex),
            -1, 1, frases, "Show Buffer Number", true, true, 0);
        on_bufferMark = new MuiOnInput(this, new RefIntVar(this.parms.bufferMark),
            -1, 1, frases, "Mark Current Buffer", true, true, 0);
        on_bufferClick = new MuiOnInput(this, new RefIntVar(this.parms.bufferClick),
            -1, 1, frases, "Click Selects Buffer", true, true, 0);
        on_imageFlip = new MuiOnInput(this, new RefIntVar(this.parms.imageFlip),
            -1, 1, frases, "Flip", true, true, 0);
        on_imageMirror = new MuiOnInput(this, new RefIntVar(this.parms.imageMirror),
            -1, 1, frases, "Mirror", true, true, 0);
        btn_std = new MuiStdBtn(this, 2);

        // getMuiInput copies the initial input values into parms before setMuiDisable reads
        // parms.autosize.
        getMuiInput();
        setMuiDisable();

        cnv_thumbs = new ThumbCanvas();
        // The canvas is its own listener, so clicks reach its mouseClicked.
        cnv_thumbs.addMouseListener(cnv_thumbs);

        MuiFlowPanel pan_opts = new MuiFlowPanel(ni_thumbsize, on_autosize, on_overlayIndex);
        MuiFlowPanel pan_opts2 = new MuiFlowPanel(on_bufferMark, on_bufferClick, on_imageFlip);
        MuiFlowPanel pan_opts3 = new MuiFlowPanel(on_imageMirror, btn_std);
        MuiPanel pan_south = new MuiPanel(new BorderLayout());
        pan_south.add("North", pan_opts);
        pan_south.add("Center", pan_opts2);
        pan_south.add("South", pan_opts3);

        swingSetLayout(new BorderLayout());
        // With dispScrollbars set, the canvas sits in a ScrollPane, so its preferred size may
        // exceed the view; relayout then measures the scroll pane.
        if (this.parms.dispScrollbars != 0)
        {
            ScrollPane scp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
            scp.add(cnv_thumbs);
            swingAdd(BorderLayout.CENTER, scp);
        }
        else
            swingAdd(BorderLayout.CENTER, cnv_thumbs);
        swingAdd(BorderLayout.SOUTH, pan_south);

        pack();
        setDefaultLocation();
        setVisible(true);

        // From here on, image events may call doRun; while the first build runs they only set
        // rerun.
        this.imageobj.addVatcher(this);
        doRun();
    }

    @Override
    public void dispose()
    {
        if (imageobj != null)
            imageobj.removeVatcher(this);
        // The edited parms become the viewer's context parms and the keeper.
        imagevorker.setImageContextParms(parms);
        ImageSeqThumbnailsParms.setKeeper(parms);
        super.dispose();
    }

    void getMuiInput()
    {
        parms.thumbsize = ((RefInt)ni_thumbsize.getTheVar()).get();
        parms.autosize = on_autosize.getTheVar().get();
        parms.overlayIndex = on_overlayIndex.getTheVar().get();
        parms.bufferMark = on_bufferMark.getTheVar().get();
        parms.bufferClick = on_bufferClick.getTheVar().get();
        parms.imageFlip = on_imageFlip.getTheVar().get();
        parms.imageMirror = on_imageMirror.getTheVar().get();
    }

    void setMuiDisable()
    {
        // An automatic size is computed from the window, so the size input is unused.
        ni_thumbsize.setActive(parms.autosize == 0, 0);
    }

    @Override
    public void muiAction(Object source, Object value, Object option)
    {
        // Button value 2 closes the dialog; other values of the button do nothing.
        if (source.equals(btn_std) && value instanceof Integer)
        {
            if (((Integer)value).intValue() == 2)
                dispose();
            return;
        }
        if (source instanceof MuiInput)
        {
            // Options change only size and drawing, so the thumbnails are relaid out and
            // repainted, not rebuilt.
            getMuiInput();
            setMuiDisable();
            cnv_thumbs.relayout();
        }
    }

    /**
     * While a thread runs, requests only set rerun, so any number of requests during a build
     * becomes a single extra pass.
     */
    synchronized void doRun()
    {
        if (thrd != null)
        {
            rerun = true;
            return;
        }
        // The thread goes into the process thread group and calls run on this dialog.
        thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
        thrd.start();
    }

    @Override
    public void run()
    {
        do
        {
            // Clearing rerun before the build lets a request that arrives during it schedule
            // another pass.
            rerun = false;
            buildThumbs();
        }
        while (continueRun());
    }

    /**
     * Ends the thread unless a rerun was requested; checked and cleared under the same lock as doRun.
     */
    private synchronized boolean continueRun()
    {
        if (rerun)
            return true;
        // Clearing thrd under the lock means a doRun that comes after this starts a new thread
        // instead of setting a rerun that no thread would see.
        thrd = null;
        return false;
    }

    /**
     * Reads every buffer of the sequence and converts it to an AWT image.
     */
    void buildThumbs()
    {
        Object access = null;
        try
        {
            // Every buffer is read between startAccess and endAccess, and endAccess runs even if a
            // read fails.
            access = imageobj.startAccess();
            Jpxyzwindow imdim = imageobj.getImdim3();
            // The buffer count is sez minus nwz, kept at zero or above; for example sez 10 and nwz
            // 0 give 10 buffers.
            int nbuf = Math.max(0, imdim.sez - imdim.nwz);
            Image[] built = new Image[nbuf];
            for (int b = 0; b < nbuf; b++)
            {
                Jpximage pximage = null;
                try
                {
                    // The z index b selects the buffer; the first argument stays 0.
                    pximage = imageobj.getRawPximage(0, b);
                    built[b] = createImage(JpximageAwtGlue.createMemoryImageSource(pximage));
                }
                finally
                {
                    // Each raw image is destructed as soon as its AWT image is made, and also when
                    // the conversion throws.
                    if (pximage != null)
                        pximage.destruct();
                }
            }
            // The finished array is assigned in one step, so thumbs never refers to a partly
            // filled array.
            thumbs = built;
        }
        catch (JpxerrnoException e)
        {
            // On an error the earlier thumbnails stay in place and the error is posted.
            ErrLog.post(this, e);
        }
        finally
        {
            imageobj.endAccess(access);
        }
        // relayout runs even after an error, so the grid matches whatever thumbs now holds.
        cnv_thumbs.relayout();
    }

    @Override
    public void eventFromImageObj(ImageObj caller, ImageObjEvent event, int livemode)
    {
        // These flags close the dialog; changes of the image rebuild the thumbnails.
        if ((event.flags & (0x100|0x800|0x40)) != 0)
        {
            dispose();
            return;
        }
        if ((event.flags & (2|1|4)) != 0)
            doRun();
    }

    @Override
    public void eventFromImageViewer(ImageObj caller, ImageVorker ivipr,
        ImageObjEvent event, int livemode)
    {
        // The viewer's display changed, e.g. its current buffer: redraw the mark.
        if ((event.flags & 8) != 0 && parms.bufferMark != 0)
            cnv_thumbs.repaint();
    }

    /**
     * The grid of thumbnails. Each cell is the thumbnail size plus the border on each side.
     */
    class ThumbCanvas extends Canvas implements MouseListener
    {
        /**
         * Column count and drawn thumbnail size, both set by relayout and read by paint,
         * getPreferredSize and mouseClicked.
         */
        int cols = 1;
        int size = 32;

        int cell()
        {
            // For example size 129 and borderthick 2 give a cell of 133.
            return size + 2*parms.borderthick;
        }

        /**
         * Picks the thumbnail size and the number of columns, then asks for a new layout.
         */
        void relayout()
        {
            // With no buffers the layout is made for one cell.
            int n = Math.max(1, thumbs.length);
            // The parent's size is the visible area, such as the scroll pane's; before the canvas
            // has a parent, its own size is used.
            Dimension d = getParent() != null ? getParent().getSize() : getSize();
            // Width and height are kept at least one minimum cell, so the search and the column
            // count have room.
            int width = Math.max(d.width, parms.minsize + 2*parms.borderthick);
            int height = Math.max(d.height, parms.minsize + 2*parms.borderthick);
            if (parms.autosize != 0)
            {
                // The largest size, not below minsize, at which all thumbnails fit the view.
                int s;
                // The search goes down from the larger side one pixel at a time and stops at the
                // first size whose rows fit the height. For width 400, height 300, borderthick 2
                // and 6 buffers, every size from 400 down to 130 gives 1 or 2 columns and too many
                // rows, while 129 gives cells of 133, 3 columns and 2 rows of 266 pixels, so size
                // is 129.
                for (s = Math.max(width, height); s > parms.minsize; s--)
                {
                    int c = Math.max(1, width/(s + 2*parms.borderthick));
                    int r = (n + c - 1)/c;
                    if (r*(s + 2*parms.borderthick) <= height)
                        break;
                }
                // If nothing above minsize fits, the loop ends at minsize and the grid may then be
                // taller than the view.
                size = Math.max(parms.minsize, s);
            }
            else
                size = Math.max(parms.minsize, parms.thumbsize);
            // Columns are as many whole cells as fit the width, at least one; 400/133 gives 3.
            cols = Math.max(1, width/cell());
            // invalidate plus the parent's validate let a scroll pane take up the new preferred
            // size.
            invalidate();
            if (getParent() != null)
                getParent().validate();
            repaint();
        }

        @Override
        public Dimension getPreferredSize()
        {
            int n = Math.max(1, thumbs.length);
            // Fewer thumbnails than columns narrow the grid to their count, so 2 thumbnails with 3
            // columns are 2 cells wide.
            int c = Math.min(n, cols);
            // Rows are rounded up: 6 thumbnails in 3 columns give 2 rows, 7 give 3.
            return new Dimension(c*cell(), ((n + c - 1)/c)*cell());
        }

        @Override
        public void paint(Graphics g)
        {
            // A local reference keeps the loop on one array even if buildThumbs swaps thumbs
            // meanwhile.
            Image[] images = thumbs;
            // The viewer's current buffer is read once per paint for the mark.
            int current = imagevorker.getCurrentBuffer();
            for (int b = 0; b < images.length; b++)
            {
                // Buffer b goes to column b % cols and row b / cols, inset by the border; with
                // cols 3, buffer 4 is column 1, row 1.
                int x = (b % cols)*cell() + parms.borderthick;
                int y = (b / cols)*cell() + parms.borderthick;
                if (images[b] != null)
                {
                    // Fit the image within the cell, keeping its aspect ratio.
                    int iw = Math.max(1, images[b].getWidth(this));
                    int ih = Math.max(1, images[b].getHeight(this));
                    int w = size, h = size;
                    // The longer side becomes size; a 640 by 480 image at size 129 is drawn 129 by
                    // 96.
                    if (iw >= ih)
                        h = Math.max(1, size*ih/iw);
                    else
                        w = Math.max(1, size*iw/ih);
                    int dx1 = x, dx2 = x + w, dy1 = y, dy2 = y + h;
                    // Swapping the destination corners makes drawImage mirror or flip the image
                    // within the same rectangle.
                    if (parms.imageMirror != 0) { dx1 = x + w; dx2 = x; }
                    if (parms.imageFlip != 0) { dy1 = y + h; dy2 = y; }
                    g.drawImage(images[b], dx1, dy1, dx2, dy2, 0, 0, iw, ih, this);
                }
                if (parms.overlayIndex != 0)
                {
                    g.setColor(Color.white);
                    // The number is drawn in white near the lower left corner of the thumbnail
                    // square.
                    g.drawString(Integer.toString(b), x + 2, y + size - 2);
                }
                if (parms.bufferMark != 0 && b == current)
                {
                    g.setColor(parms.frameColor);
                    // Each pass draws a rectangle one pixel further out, so the frame grows
                    // outward from the thumbnail square by frameThick pixels.
                    for (int t = 0; t < parms.frameThick; t++)
                        g.drawRect(x - t - 1, y - t - 1, size + 2*t + 1, size + 2*t + 1);
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (parms.bufferClick == 0)
                return;
            // Row times cols plus column gives the buffer; with cell 133 and cols 3, a click at
            // 300, 150 is column 2, row 1, buffer 5.
            int b = (e.getY()/cell())*cols + (e.getX()/cell());
            // The column test rejects clicks right of the last column, which would otherwise count
            // into the next row; b must also lie within thumbs.
            if (e.getX()/cell() < cols && b >= 0 && b < thumbs.length)
            {
                // The repaint moves the mark at once, without waiting for a viewer event.
                imagevorker.setCurrentBuffer(b);
                repaint();
            }
        }
        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }
}
