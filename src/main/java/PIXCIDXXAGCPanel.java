/*
 * Runs a software automatic gain control loop for a video capture image, along with the panel of
 * inputs that configures it. A low-priority daemon worker, started by setHooks, polls every 50 ms.
 * On each poll, run000, run00 and run0 check elapsed time, elapsed video fields, a new live
 * buffer, the on/off mode and the camera channel. When those checks pass, getStatistic measures
 * the newest buffer inside the current AOI as a fraction of full scale, and run1 receives that
 * statistic with the target, hysteresis and step size. The widgets write into one shared
 * PIXCIDXXAGCParms object that the worker reads on every pass. Image object events rebuild the AOI
 * or dispose the panel.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

/**
 * Acts as a MuiInputee for widget changes and as an ImageVatcher for image object events, and is
 * itself the Runnable its worker executes, so UI callbacks and the worker share these fields.
 */
class PIXCIDXXAGCPanel
        extends MuiPanel
        implements MuiInputee, Runnable, ImageVatcher {
    public final static  int LITEAGC = 2; // options flag - keep AGC enabled even 
                                          // in lite mode
    protected volatile boolean thrdflag = false;
    /**
     * Worker handle; created at most once under the instance lock in setHooks, and cleared by
     * stoprun after the join.
     */
    protected volatile Thread thrd = null;
    protected MuiOnBtnInput on_mode;
    protected MuiOnInput on_showlaststat;
    protected MuiListInput lst_statistic;
    protected MuiListInput lst_statistic2;
    protected MuiListInput lst_hysteresis;
    protected MuiListInput lst_histmode;
    protected MuiListInput lst_ignorewhite;
    protected MuiNumInput ni_whitetint;
    protected MuiNumInput ni_updatetime;
    protected MuiNumInput ni_updatefield;
    protected MuiNumInput ni_target;
    protected MuiNumInput ni_target2;
    protected MuiNumInput ni_history;
    protected MuiNumInput ni_accelerator;
    protected MuiNumInput ni_laststat;
    protected MuiTextInput txt_laststat;
    protected Frase mesgNeeds232;
    protected String mesgNameAGC;
    protected String mesgNounAGC;
    protected boolean imageResUpdated = false;
    protected VideoImageObj imageobj;
    protected ImageVorkerVideo imagevorker;
    protected Kpxlib pxlib;
    protected CameraControlPanel camctrl;
    protected PIXCIDXXAGCParms parms;
    protected ImageAOI1 ipaoi1;
    protected MuiButton btn_aoi;
    protected ImageAOIPickDialog dlg_aoi;
    protected MuiListInput lst_aoisample;
    /**
     * Replaced in the constructor by setNewHistory with parms.history slots, and reallocated
     * whenever the History N input fires.
     */
    protected double[] stathistory = {-1};
    protected int options;
    /**
     * Starts false, so the setMuiDisable call at the end of the constructor leaves every input
     * inactive until setActive(true).
     */
    protected boolean active;
    /**
     * 1 when gain control is on, 0 when off; written by setOnOff and checked by the worker before
     * it measures or adjusts.
     */
    protected int mode;

    public PIXCIDXXAGCPanel(Kpxlib pxlib_, VideoImageObj imageobj_, ImageVorkerVideo imagevorker_, CameraControlPanel camctrl_, PIXCIDXXAGCParms parms_) {
        this(pxlib_, imageobj_, imagevorker_, camctrl_, parms_, 0);
    }

    public PIXCIDXXAGCPanel(Kpxlib pxlib_, VideoImageObj imageobj_, ImageVorkerVideo imagevorker_, CameraControlPanel camctrl_, PIXCIDXXAGCParms parms_, int options_) {
        this(pxlib_, imageobj_, imagevorker_, camctrl_, parms_, options_, "AGC", "Automatic Gain Control");
    }

    public PIXCIDXXAGCPanel(
            Kpxlib pxlib_,
            VideoImageObj imageobj_,
            ImageVorkerVideo imagevorker_,
            CameraControlPanel camctrl_,
            PIXCIDXXAGCParms parms_,
            int options_,
            String nounAGC,
            String nameAGC
        ) {

        // Built from the runtime class, which for a subclass is the subclass rather than this
        // class; all labels, tips and messages below go through it.
        MoiFrases mf = new MoiFrases(this.getClass());

        imageobj = imageobj_;
        imagevorker = imagevorker_;
        pxlib = pxlib_;
        camctrl = camctrl_;
        options = options_;


        // A null parms_ falls back to the keeper copy; dispose later passes the live parms to
        // setKeeper.
        if (parms_ != null)
            parms = parms_;
        else
            parms = PIXCIDXXAGCParms.getKeeperCopy();
        setNewHistory(parms.history);

        // In these application styles, demo or lite mode clears the remembered on-state so
        // setHooks will not switch gain control back on, unless the LITEAGC bit is set in options.
        if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())) {
            if ((options & LITEAGC) == 0) {
                if (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false))
                    parms.lastmode = 0;
            }
        }
        mesgNameAGC = mf.text(nameAGC);
        mesgNounAGC = mf.text(nounAGC);
        mesgNeeds232 = mf.ferror(
                "The " + nounAGC + " feature requires {0} control of the camera."
        );

        // Prefix for widget names and tips; a space is appended only when missing, so "AGC"
        // becomes "AGC " and "AGC " stays unchanged.
        String agcpfx = nounAGC;
        if (!agcpfx.endsWith(" "))
            agcpfx += " ";

        // Bound to mode, which is still 0 here; the real state reaches the button later through
        // setOnOff and updateVar.
        on_mode = new MuiOnBtnInput(this, new RefIntVar(mode), -1, 1, mf, nounAGC + " On", MuiStyle.intWidth, true, true, 49200);
        on_mode.setTip(mf, "Enable or disable " + nameAGC + " (" + nounAGC + ").");

        // Constrained to 1..10000; getMuiInput copies it to parms.updateperiod, which run000
        // compares against the difference between WinPeer.sysTimeMillis readings.
        ni_updatetime = new MuiNumInput(
                this,
                mf,
                "Update Period", agcpfx + "Update Period",
                new RefDblVar(parms.updateperiod),
                new MoiConstraintDblTime(1, 10000),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1, 131086, 4, 2), new MoiIncDecDbl(0.1),
                MuiStyle.intWidth * 6 / 8,
                4276256
        );
        ni_updatetime.setTip(mf, "How often the software driven " + agcpfx + "analyzes the newest captured image, in seconds. "
                + "Longer periods require less overhead, shorter periods adapt to intensity changes quicker.");

        // Constrained to 1..100; run00 requires the driver's field counter to advance by at least
        // this much between analyses.
        ni_updatefield
                 = new MuiNumInput(
                        this,
                        mf,
                        "Update Interval", agcpfx + "Update Interval",
                        new RefIntVar(parms.updatefields),
                        new MoiConstraintLong(1, 100),
                        new MoiStrLong(10), new MoiIncDecLong(5),
                        MuiStyle.intWidth * 6 / 8,
                        4276256
                );
        ni_updatefield.setUnits(mf, "fields");
        ni_updatefield.setTip(mf, "How often the software driven " + agcpfx + "analyzes the newest captured image, in video fields.  "
                + "Longer intervals require less overhead, shorter intervals adapt to intensity changes quicker.");

        // ni_target and ni_target2 edit the same parms.target, and lst_statistic and
        // lst_statistic2 edit the same parms.statistic; getMuiInput reads only the widget that
        // fired and then copies the value to its twin.
        ni_target = new MuiNumInput(this, mf, "Target Value", agcpfx + "Target Value", new RefIntVar(parms.target), new MoiConstraintLong(1, 99), new MoiStrLong(10), new MoiIncDecLong(5), MuiStyle.intWidth * 6 / 8,
                4276256
        );
        ni_target.setUnits(mf, "% of white");

        ni_target2 = new MuiNumInput(this, mf, agcpfx + "Target Value", agcpfx + "Target Value 2", new RefIntVar(parms.target), new MoiConstraintLong(1, 99), new MoiStrLong(10), new MoiIncDecLong(5), MuiStyle.intWidth,
                4276256
        );
        ni_target2.setUnits(mf, "% of white");

        ni_target.setTip(mf, "The image intensity target value, in percent of the maximum possible pixel value, that the " + agcpfx + "strives to match.");
        ni_target2.setTip(mf, "The image intensity target value, in percent of the maximum possible pixel value, that the " + agcpfx + "strives to match.");


        // Item values are percentages of AOI lines. The statistic methods turn a value into step =
        // 100 / value and advance rows by 2 * step, two rows per sample. For example, 20 gives
        // step 5, so rows 0-1, 10-11, 20-21 and so on are read.
        lst_aoisample = new MuiListInput(
                this, new RefIntVar(parms.aoisample), mf,
                "Sample", agcpfx + "Sample",
                MuiStyle.intWidth * 6 / 8,
                true, 16416
        );
        lst_aoisample.addItem(mf, "All Lines", "All AOI Lines", 100);
        lst_aoisample.addItem(mf, "1/2 Lines", "1/2 AOI Lines", 50);
        lst_aoisample.addItem(mf, "1/5 Lines", "1/5 AOI Lines", 20);
        lst_aoisample.addItem(mf, "1/10 Lines", "1/10 AOI Lines", 10);
        lst_aoisample.addItem(mf, "1/20 Lines", "1/20 AOI Lines", 5);
        lst_aoisample.addItem(mf, "1/50 Lines", "1/50 AOI Lines", 2);
        lst_aoisample.addItem(mf, "1/100 Lines", "1/100 AOI Lines", 1);
        lst_aoisample.setTip(mf,
                "How much of the selected image AOI the " + agcpfx + "analyzes.  "
                + "Analyzing fewer lines is quicker, but might miss small bright spots.");

        // The item values 109, 120 and 57 down to 53 are the codes getStatistic dispatches on; any
        // other stored value is measured as the mean.
        lst_statistic = new MuiListInput(
                this, new RefIntVar(parms.statistic), mf,
                "Statistic", agcpfx + "Statistic",
                MuiStyle.intWidth * 6 / 8,
                true, 16416
        );
        lst_statistic.addItem(mf, "Mean", "Mean Value", 109);
        lst_statistic.addItem(mf, "Peak", "Max Value", 120);
        lst_statistic.addItem(mf, "90%Peak", "90%Max Value", 57);
        lst_statistic.addItem(mf, "80%Peak", "80%Max Value", 56);
        lst_statistic.addItem(mf, "70%Peak", "70%Max Value", 55);
        lst_statistic.addItem(mf, "60%Peak", "60%Max Value", 54);
        lst_statistic.addItem(mf, "50%Peak", "50%Max Value", 53);

        // Offers only the first four statistics; a value picked on lst_statistic outside that set
        // is still pushed here through updateVar.
        lst_statistic2 = new MuiListInput(
                this, new RefIntVar(parms.statistic), mf,
                agcpfx + "Statistic", agcpfx + "Statistic 2",
                MuiStyle.intWidth,
                true, 16416
        );
        lst_statistic2.addItem(mf, "Mean Value", "Mean Value", 109);
        lst_statistic2.addItem(mf, "Peak Value", "Max Value", 120);
        lst_statistic2.addItem(mf, "90%Peak Value", "90%Max Value", 57);
        lst_statistic2.addItem(mf, "80%Peak Value", "80%Max Value", 56);

        lst_statistic.setTip(mf, "The statistic - derived from the current image - to be used as the basis for "
                + "analysis and adjustments:\n"
                + "Use the image's mean pixel value for response based on the average intensity.\n"
                + "Use the image's peak pixel value for response based on the peak intensity.\n"
                + "Use the image's 90'th percentile of pixel values for response based on peak intensity but ignoring 'hot' pixels.");

        lst_statistic2.setTip(mf, "The statistic - derived from the current image - to be used as the basis for "
                + "analysis and adjustments decisions:\n"
                + "Use the image's mean pixel value for response based on the average intensity.\n"
                + "Use the image's peak pixel value for response based on the peak intensity.\n"
                + "Use the image's 90'th percentile of pixel values for response based on peak intensity but ignoring 'hot' pixels.");

        // Constrained to 1..16; a change reallocates the statistic history through setNewHistory
        // in muiAction.
        ni_history = new MuiNumInput(this, mf, "History N", agcpfx + "History N", new RefIntVar(parms.history), new MoiConstraintLong(1, 16), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth * 6 / 8,
                4276256
        );

        ni_history.setTip(mf, "Analysis and adjustments are based on a combination of the last N image statistics; "
                + "trading speed of response against smoothness of response, also compensating for flickering illumination.");


        // setMuiDisable enables this list only while parms.history is above 1.
        lst_histmode = new MuiListInput(this, new RefIntVar(parms.histmode), mf, "History Mode", agcpfx + "History Mode", MuiStyle.intWidth * 6 / 8, true, 16416);
        lst_histmode.addItem(mf, "Mean", "Mean of N", 97);
        lst_histmode.addItem(mf, "Median", "Median of N", 109);
        lst_histmode.addItem(mf, "Weighted", "Weighted Mean", 119);

        lst_histmode.setTip(mf, "Select the mean of the last N image statistics, "
                + "the median of the last N image statistics, or the weighted mean (most recent having largest weight) "
                + "of the last N image statistics.");


        ni_accelerator = new MuiNumInput(this, mf,
                "Accelerator", agcpfx + "Accelerator",
                new RefIntVar(parms.accelerator), new MoiConstraintLong(0, 400),
                new MoiStrLong(10), new MoiIncDecLong(25),
                MuiStyle.intWidth * 6 / 8,
                4276256
        );
        ni_accelerator.setUnits(mf, "%");

        ni_accelerator.setTip(mf, "The relative amount, or step size, that the camera controls are modified in each adjustment.");

        // Positive values are percent of the target, negative values percent of full scale. run0
        // converts them: with a 50% target, 5 gives 0.5 * 0.05 = 0.025, while -5 gives 1 * 0.05 =
        // 0.05.
        lst_hysteresis = new MuiListInput(this, new RefIntVar(parms.hysteresis), mf, "Hysteresis", agcpfx + "Hysteresis", MuiStyle.intWidth * 6 / 8, true, 16416);
        lst_hysteresis.addItem(mf, "1% Target", "1% of Target", 1);
        lst_hysteresis.addItem(mf, "2% Target", "2% of Target", 2);
        lst_hysteresis.addItem(mf, "5% Target", "5% of Target", 5);
        lst_hysteresis.addItem(mf, "10% Target", "10% of Target", 10);
        lst_hysteresis.addItem(mf, "15% Target", "15% of Target", 15);
        lst_hysteresis.addItem(mf, "20% Target", "20% of Target", 20);
        lst_hysteresis.addItem(mf, "25% Target", "25% of Target", 25);
        lst_hysteresis.addItem(mf, "1% Max", "1% of Full Scale", -1);
        lst_hysteresis.addItem(mf, "2% Max", "2% of Full Scale", -2);
        lst_hysteresis.addItem(mf, "5% Max", "5% of Full Scale", -5);
        lst_hysteresis.addItem(mf, "10% Max", "10% of Full Scale", -10);
        lst_hysteresis.addItem(mf, "15% Max", "15% of Full Scale", -15);
        lst_hysteresis.addItem(mf, "20% Max", "20% of Full Scale", -20);
        lst_hysteresis.addItem(mf, "25% Max", "25% of Full Scale", -25);


        lst_hysteresis.setTip(mf, "The difference between the image statistic target and calculated values that is actionable, "
                + "ignoring small changes so as to eliminate 'hunting'.");


        // 0 turns white rejection off. Any other value is the percent of full scale that a pixel's
        // brightest component must reach before the pixel can count as white in getMaxPercentile
        // and getMean.
        lst_ignorewhite = new MuiListInput(this, new RefIntVar(parms.ignorewhite), mf, "Ignore White", agcpfx + "Ignore White", MuiStyle.intWidth * 6 / 8, true, 16416);
        lst_ignorewhite.addItem(mf, "at 100%", 100);
        lst_ignorewhite.addItem(mf, "above 90%", 90);
        lst_ignorewhite.addItem(mf, "above 80%", 80);
        lst_ignorewhite.addItem(mf, "above 70%", 70);
        lst_ignorewhite.addItem(mf, "above 60%", 60);
        lst_ignorewhite.addItem(mf, "above 50%", 50);
        lst_ignorewhite.addItem(mf, "above 40%", 40);
        lst_ignorewhite.addItem(mf, "above 30%", 30);
        lst_ignorewhite.addItem(mf, "Disabled", 0);


        lst_ignorewhite.setTip(mf, "Enable ignoring of white pixels, such as for portraits with a white background, "
                + "allowing the non white image area to control " + nounAGC + ".  "
                + "Requires that the AOI be set to a RGB color space via Set " + nounAGC + " AOI.  "
                + "Increases processing overhead; set Sample to 1/10 Lines or fewer to avoid excessive overhead.  "
                + "Tends to work better with Statistic set to Mean instead of Peak."
        );

        // Percent of a pixel's brightest component by which each other component may fall short
        // and still count as white; 0 demands equal components.
        ni_whitetint = new MuiNumInput(this, mf, "Max White Tint", nounAGC + " Max White Tint", new RefIntVar(parms.whitetint), new MoiConstraintLong(0, 100),
                new MoiStrLong(10), new MoiIncDecLong(5), MuiStyle.intWidth * 6 / 8,
                4276256
        );
        ni_whitetint.setUnits(mf, "%");
        ni_whitetint.setTip(mf, "At 0, only pure white pixels (R=G=B) are ignored.  Larger values allow more tint, "
                + "or variation of R, G, B values, to be ignored.");


        
        // When on, run0 pushes every computed statistic, times 100, into ni_laststat from the
        // worker thread.
        on_showlaststat = new MuiOnInput(this, new RefIntVar(parms.showlaststat), -1, 1, mf, "", agcpfx + "Show Last Stat", true, true, 0);
        ni_laststat = new MuiNumInput(this,
                mf,
                "Last Stat", agcpfx + "Last Stat",
                new RefDblVar(0.0),
                null,
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                null,
                MuiStyle.intWidth * 6 / 8,
                false,
                35
        );
        ni_laststat.setUnits(mf, "%");
        String laststat_tip = "The last calculated image statistic.  "
                + "Observing the last image statistic may be helpful when tweaking these " + nounAGC + " options.";
        txt_laststat = new MuiTextInput(this, mf, "Last Stat", agcpfx + "Last Stat", new RefStringVar(""), MuiStyle.intWidth * 6 / 8, false, 35);

        ni_laststat.setTip(mf, laststat_tip);
        txt_laststat.setTip(mf, laststat_tip);

        btn_aoi = new MuiButton(
                this,
                mf,
                "Set " + nounAGC + " AOI",
                MuiStyle.intWidth,
                64
        );
        btn_aoi.setTip(mf,
                "Select the image AOI that the "
                + nounAGC + " is to analyze."
        );

        // Event flag 64 takes the same branch as a live 0x40 event. This builds the initial
        // full-image AOI before setMuiDisable reads its color space, and also sets
        // imageResUpdated, so the first successful run0 measures without adjusting.
        if (imageobj != null)
            eventFromImageObj(imageobj, new ImageObjEvent(64, 0, 0), 0); // sets up ipaoi1

        // Eight widgets are stacked in one column here; the other inputs are created and kept in
        // sync but are not added by this constructor.
        this.swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                on_mode
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                lst_statistic, MuiStyle.getScaledVerticalInsets()
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                ni_target
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                lst_hysteresis
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                ni_accelerator
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                ni_updatetime
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                ni_updatefield
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
                lst_aoisample
                );
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                btn_aoi, MuiStyle.getScaledVerticalInsets()
                );


        // Must follow widget creation: setMuiDisable touches every input, and setHooks may call
        // setOnOff on on_mode and start the worker that updates ni_laststat.
        setMuiDisable();
        setHooks();
    }

    /**
     * Starts the worker when both an image object and a viewer exist; the lock and null check stop
     * a second call from starting a second thread. It then registers for image events and restores
     * a saved on-state. Passing false as the second argument distinguishes this restore from a
     * user toggle in the XxapIpr checks.
     */
    protected void setHooks() {
        if (imageobj != null && imagevorker != null) {
            synchronized (this) {
                if (thrd == null) {
                    thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-" + "PIXCIDXXAGC");
                    thrd.setDaemon(true);
                    thrd.start();
                }
            }
        }
        if (imageobj != null)
            imageobj.addVatcher(this);

        if (parms.lastmode != 0) {
            setOnOff(true, false);
        }
    }

    /**
     * Sets the stop flag and interrupts the worker's sleep so the loop ends promptly, then waits
     * for it. A call from the worker itself is skipped, since joining the current thread would
     * never return. An interrupt during the join is swallowed and thrd is still cleared.
     */
    private void stoprun() {
        Thread t = thrd;

        if (t != null && t != Thread.currentThread()) {
            try {
                thrdflag = true;
                t.interrupt();
                t.join();
            } catch (InterruptedException e) {
                // ignore
            }
            thrd = null;
        }
    }

    /**
     * Removes the image listener first so no further events arrive, then stores the live parms as
     * the keeper copy, then stops the worker before the superclass tears down the panel.
     */
    @Override
    public void dispose() {
        if (imageobj != null)
            imageobj.removeVatcher(this);
        PIXCIDXXAGCParms.setKeeper(parms);
        stoprun();
        super.dispose();
    }

    /**
     * Stops the worker if the panel is collected without dispose; stoprun returns at once when
     * thrd is already null.
     */
    @Override
    protected void finalize()
            throws Throwable {

        stoprun();
        super.finalize();
    }

    /**
     * Stores the panel-wide enable state, then recomputes every widget's state from it and from
     * the current parms and AOI.
     */
    public void setActive(boolean active_) {
        active = active_;
        setMuiDisable();
    }

    /**
     * Recomputes enable states from active, parms and the current AOI. Callers run it after any
     * change to those, such as input edits, the on/off toggle, AOI replacement or setParms.
     */
    protected void setMuiDisable() {
        on_mode.setActive(active, 0);
        lst_statistic.setActive(active, 0);
        lst_statistic2.setActive(active, 0);
        ni_target.setActive(active, 0);

        ni_target2.setActive(active, 0);
        lst_hysteresis.setActive(active, 0);
        ni_accelerator.setActive(active, 0);
        ni_history.setActive(active, 0);
        lst_histmode.setActive(active, 0);

        ni_updatetime.setActive(active, 0);
        ni_updatefield.setActive(active, 0);

        lst_aoisample.setActive(active, 0);

        // Overrides the setting made a few lines above, because history mode only matters when
        // more than one statistic is combined.
        lst_histmode.setActive(active && parms.history > 1, 0);

        on_showlaststat.setActive(active, 0);
        // Passes 3 instead of 1 as the second argument when last stat display is on.
        ni_laststat.setActive(active, active && parms.showlaststat != 0 ? 3 : 1);

        // Copied to a local so the null check and the slice-count reads use one AOI object even if
        // eventFromImageObj or the AOI dialog replaces ipaoi1 in the meantime.
        ImageAOI1 saved_ipaoi1 = ipaoi1;

        // White rejection needs an AOI color space with at least three slices; the tint input
        // additionally needs ignorewhite to be non-zero.
        ni_whitetint.setActive(active && saved_ipaoi1 != null && saved_ipaoi1.cs.getSliceCount() >= 3 && parms.ignorewhite != 0, 0);
        lst_ignorewhite.setActive(active && saved_ipaoi1 != null && saved_ipaoi1.cs.getSliceCount() >= 3, 0);
    }

    /**
     * Copies every single-valued input into parms on any input event; who identifies the widget
     * that fired and matters only for the twinned statistic and target pairs.
     */
    protected void getMuiInput(Object who) {
        parms.accelerator = ((RefInt) ni_accelerator.getTheVar()).get();
        parms.updateperiod = ((RefDbl) ni_updatetime.getTheVar()).get();
        parms.updatefields = ((RefInt) ni_updatefield.getTheVar()).get();
        parms.whitetint = ((RefInt) ni_whitetint.getTheVar()).get();
        parms.history = ((RefInt) ni_history.getTheVar()).get();
        parms.showlaststat = on_showlaststat.getTheVar().get();
        parms.aoisample = lst_aoisample.getTheVar().get();
        parms.histmode = lst_histmode.getTheVar().get();
        parms.hysteresis = lst_hysteresis.getTheVar().get();
        parms.ignorewhite = lst_ignorewhite.getTheVar().get();

        // Only the widget that fired is read for the twinned values; reading both would let the
        // unchanged twin overwrite the new value with the old one.
        if (who == lst_statistic)
            parms.statistic = lst_statistic.getTheVar().get();
        if (who == lst_statistic2)
            parms.statistic = lst_statistic2.getTheVar().get();
        if (who == ni_target)
            parms.target = ((RefInt) ni_target.getTheVar()).get();
        if (who == ni_target2)
            parms.target = ((RefInt) ni_target2.getTheVar()).get();

        // Pushes the recorded statistic and target back to both twins so they show the same value.
        lst_statistic.updateVar(parms.statistic);
        lst_statistic2.updateVar(parms.statistic);
        ni_target.updateVar(parms.target);
        ni_target2.updateVar(parms.target);

    }

    /**
     * Pushes every parms value back into its widget; muiAction calls this after recording input
     * and setParms calls it after loading new values.
     */
    protected void setMuiInput() {
        lst_statistic.updateVar(parms.statistic);
        lst_statistic2.updateVar(parms.statistic);
        lst_hysteresis.updateVar(parms.hysteresis);
        lst_histmode.updateVar(parms.histmode);
        lst_aoisample.updateVar(parms.aoisample);
        ni_updatetime.updateVar(parms.updateperiod);
        ni_updatefield.updateVar(parms.updatefields);
        ni_whitetint.updateVar(parms.whitetint);
        on_showlaststat.updateVar(parms.showlaststat);
        lst_ignorewhite.updateVar(parms.ignorewhite);

        ni_target.updateVar(parms.target);
        ni_target2.updateVar(parms.target);
        ni_history.updateVar(parms.history);
        ni_accelerator.updateVar(parms.accelerator);
    }

    /**
     * Entry point for every widget and dialog callback. It first records input, then handles the
     * specific source. The on/off button is handled alone and returns early.
     */
    @Override
    public void muiAction(
            Object who,
            Object param1,
            Object param2) {

        if (who.equals(on_mode)) {
            // Returns before recording inputs, so toggling on/off never writes other widget values
            // into parms.
            setOnOff(on_mode.getTheVar().get() == 1, true);

            setMuiDisable();
            return;

        } else if (who instanceof MuiInput) { /* record all */

            getMuiInput(who);
            setMuiInput(); // in case of constraints
            setMuiDisable();

        }

        // The history buffer is reallocated, discarding old samples, only when History N itself
        // fired.
        if (who.equals(ni_history)) {
            setNewHistory(parms.history);
        } else if (who.equals(ni_target) || who.equals(ni_target2)) {
            // already recorded by getMuiInput
        } else if (who instanceof ImageAOIPickDialog && param1 instanceof ImageAOI1) {
            // The dialog reports a newly picked AOI; getStatistic measures it on the next pass,
            // and its slice count decides whether the white inputs are enabled.
            ipaoi1 = (ImageAOI1) param1;
            setMuiDisable();
        } else if (who instanceof ImageAOIPickDialog && param1 instanceof WindowEvent) {
            // A window event from the dialog clears the reference, so the next button press builds
            // a new dialog instead of reshowing the closed one.
            dlg_aoi = null;
        } else if (who.equals(btn_aoi)) {

            // Under the instance lock so two presses cannot create two dialogs; nothing happens
            // without an imagevorker.
            synchronized (this) {
                if (imagevorker != null) {
                    if (dlg_aoi != null) {
                        // there it is already
                        dlg_aoi.setVisible(true);
                    } else if (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog) {
                        // The parent window type picks the constructor: a MuiDialog parent here,
                        // otherwise the parent is cast to MuiFrame.
                        dlg_aoi = new ImageAOIPickDialog(
                                this,
                                (MuiDialog) MuiWindowX.parentMuiWindowOf(this),
                                imagevorker,
                                ipaoi1, 132
                        );
                    } else {
                        dlg_aoi = new ImageAOIPickDialog(
                                this,
                                (MuiFrame) MuiWindowX.parentMuiWindowOf(this),
                                imagevorker,
                                ipaoi1, 132
                        );
                    }
                }
            }
        }
    }

    /**
     * Worker-only state from the last successful analysis: time, field count, live buffer status
     * and live count. Each pass compares against these to skip unchanged input.
     */
    long lastsystime = 0;
    int lastvbtime = 0;
    int laststatbuffer = 0;
    int laststatcount = 0;

    /**
     * Worker loop at low priority: sleeps 50 ms, then tries one pass. An interrupted sleep just
     * runs the pass early, and the loop ends once stoprun sets thrdflag.
     */
    @Override
    public void run() {
        Thread.currentThread().setPriority(2);

        while (!thrdflag) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // ignore
            }

            run000();
        }
    }

    /**
     * Time gate: returns false until the sysTimeMillis difference since the last successful pass
     * reaches parms.updateperiod. The timestamp moves only when run00 succeeds, so failed passes
     * are retried on the next poll.
     */
    public boolean run000() {
        long systime = WinPeer.sysTimeMillis();
        if (systime - lastsystime < parms.updateperiod) {
            return false;
        }

        boolean ok = run00();
        if (ok) {
            lastsystime = systime;
            return true;
        }

        return false;
    }

    /**
     * Field and buffer gate. It returns false without side effects unless enough video fields have
     * passed, a new live buffer has been seen, mode is on and the camera channel is usable. The
     * buffer number is read from imagevorker before the mode checks.
     */
    public boolean run00() {
        int vbtime = -1;
        int liveStatus = -1;
        int liveCount = -1;

        // The pass waits until the driver's counter has advanced by at least parms.updatefields;
        // for example, with a last value of 100, a setting of 5 and a counter of 103, it returns
        // false.
        vbtime = pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(), 0x4000);
        if (vbtime - lastvbtime < parms.updatefields) {
            return false;
        }

        try {
            // The status is read twice, around the count read. If the second status differs, a new
            // buffer arrived mid-read, so the pair is discarded and retried on the next poll.
            liveStatus = pxlib.getLiveStatus(imageobj.getUnitBit(), 0, 18);
            liveCount = pxlib.getLiveStatus(imageobj.getUnitBit(), 0, 23);

            if (liveStatus != pxlib.getLiveStatus(imageobj.getUnitBit(), 0, 18)) {
                return false;
            }

        } catch (JpxerrnoException e) {
            return false;
        }

        int currentBuffer = imagevorker.getCurrentBuffer();

        if (mode == 0) {
            return false;
        }

        // The same status and count as the last analyzed pass mean no new image, so the buffer is
        // not measured again.
        if (liveStatus == laststatbuffer && liveCount == laststatcount) {
            return false;
        }

        if (mode == 0) {
            return false;
        }

        // Skips while the camera control channel is neither open nor offline.
        if (!camctrl.isChannelOpenOrOffline()) {
            return false;
        }

        boolean ok = run0(currentBuffer);
        if (!ok) {
            return false;
        }

        // Recorded only after run0 succeeds, so a skipped or failed analysis is retried on the
        // next poll.
        lastvbtime = vbtime;
        laststatbuffer = liveStatus;
        laststatcount = liveCount;

        return true;
    }

    /**
     * Measures the given buffer and, if the result is usable, forwards it to run1. It returns true
     * only when run1 was called.
     */
    public boolean run0(int currentbuffer) {

        double stat = getStatistic(currentbuffer);
        double target = parms.target / 100.0;

        // The display update happens before the validity check, so a failed measurement shows as
        // -100.
        if (parms.showlaststat != 0) {
            ni_laststat.updateVar(stat * 100.0);
        }

        // -1 from getStatistic signals a library error or an empty sample.
        if (stat < 0.0) {
            return false;
        }

        if (mode == 0) {
            return false;
        }

        if (!camctrl.isChannelOpenOrOffline()) {
            return false;
        }

        // The first pass after an AOI rebuild only measures and clears the flag, then returns
        // false so run00 keeps its previous counters and retries.
        if (imageResUpdated) {
            imageResUpdated = false;
            return false;
        }

        // Statistic and target are fractions of full scale. Hysteresis becomes an absolute
        // fraction and the accelerator a multiplier; for example, an accelerator of 150% becomes
        // 1.5.
        run1(stat, target, (parms.hysteresis < 0 ? 1 : target) * (Math.abs(parms.hysteresis) / 100.0), (double) parms.accelerator / 100.0);

        return true;
    }

    void run1(double statistic,
            double target,
            double hysteresis,
            double accelerator
    )
 {
        // no-op here
    }

    /**
     * n comes from parms.history, which its input keeps within 1..16; every slot starts at -1.0.
     */
    void setNewHistory(int n) {
        double[] newhistory = new double[n];
        for (int i = 0; i < newhistory.length; i++)
            newhistory[i] = -1.0;
        stathistory = newhistory;
    }

    /**
     * Builds an image of the current AOI on the given buffer while holding the image object's
     * access, and returns its statistic. It returns -1.0 after logging a JpxerrnoException.
     */
    double getStatistic(int buffer) {
        Jpximage pxbuf = null;
        Object access = null;

        try {
            access = imageobj.startAccess();

            // Points the AOI at the buffer chosen by run00 before building; the built image is
            // destructed in the finally block.
            ipaoi1.buffer = buffer;
            pxbuf = ipaoi1.build();

            return getStatistic((pxbuf));
        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        } finally {
            if (pxbuf != null)
                pxbuf.destruct();

            imageobj.endAccess(access);
        }

        return -1.0;
    }

    /**
     * Maps the statistic code to a percentile of the sampled pixel values: 120 is the top bin, 57
     * to 53 are 90% to 50%, and any other code uses getMean.
     */
    double getStatistic(Jpximage pxbuf) {
        double f;
        if (parms.statistic == 120) {
            f = getMaxPercentile(pxbuf, 100);
        } else if (parms.statistic == 57) {
            f = getMaxPercentile(pxbuf, 90);
        } else if (parms.statistic == 56) {
            f = getMaxPercentile(pxbuf, 80);
        } else if (parms.statistic == 55) {
            f = getMaxPercentile(pxbuf, 70);
        } else if (parms.statistic == 54) {
            f = getMaxPercentile(pxbuf, 60);
        } else if (parms.statistic == 53) {
            f = getMaxPercentile(pxbuf, 50);
        } else {

            f = getMean(pxbuf);
        }

        return f;
    }



    /**
     * Histograms sampled pixel values of the AOI image and returns the lowest bin value at which
     * the requested percentile of samples is reached, divided by IntX.mask of the bits used. It
     * returns -1 on failure. With white rejection on, white pixels are histogrammed separately and
     * used only when no other pixel qualifies.
     */
    double getMaxPercentile(Jpximage pxbuf, int percentile) {
        Jpximage pxcolorbuf = null;

        try {

            // One bin per possible value; for example, 10 bits used gives 1024 bins.
            int bins = 1 << pxbuf.d.i_bitsused;
            // The list values 100 down to 1 give steps 1 up to 100; rows advance by twice this.
            int step = 100 / parms.aoisample;

            int[] histraw = new int[bins];
            long histtotal = 0;
            int[] histtally = new int[bins];
            long tallycount = 0;

            // White rejection needs more than one component per pixel; otherwise the branch below
            // histograms the image directly in strips.
            if (parms.ignorewhite != 0 && pxbuf.d.pixies > 1) {
                
                // so we hope to address white pixels and not report on those
                pxcolorbuf = new Jpximage();
                pxcolorbuf.pximage_converter(pxbuf, pxbuf.d, 0, 0, 0);
                pxcolorbuf.ioset(0, 0x10, 7);

                // Sized as xdim * 3 * 2, matching the two-row sample stride of the loop.
                float[] fpx = new float[pxcolorbuf.wind.xdim() * 3 * 2];
                // The brightest component must reach this share of full scale; for example, a
                // setting of 90 requires 90% of IntX.mask of the bits used.
                float whitehi = (IntX.mask(pxbuf.d.i_bitsused) * parms.ignorewhite / 100);

                for (int y = 0; y < pxcolorbuf.wind.ydim() - 1; y = y + step * 2) {
                    float max;
                    float tint;

                    pxcolorbuf.ioread_float(0, fpx, fpx.length, 0, y);

                    // Walks the buffer three components at a time and classifies each pixel as
                    // white or non-white.
                    for (int x = 0; x < fpx.length - 2; x = x + 3) {
                        max = Math.max(fpx[x], Math.max(fpx[x + 1], fpx[x + 2]));
                        // For example, with max 240 and whitetint 10, tint is 24, so each
                        // component must be at least 216 for the pixel to count as white.
                        tint = (max * parms.whitetint / 100);
                        if (max >= whitehi && fpx[x] >= max - tint && fpx[x + 1] >= max - tint && fpx[x + 2] >= max - tint ) {
                            // white pixel, only used if there are no other pixels
                            try {
                                // Each component is binned on its own; a value outside 0..bins-1
                                // is dropped by the catch and not counted.
                                histtally[(int) fpx[x]]++;
                                tallycount++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }
                            try {
                                histtally[(int) fpx[x + 1]]++;
                                tallycount++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }
                            try {
                                histtally[(int) fpx[x + 2]]++;
                                tallycount++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }

                        } else {
                            // non white pixel, counts towards stat
                            try {
                                histraw[(int) fpx[x]]++;
                                histtotal++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }
                            try {
                                histraw[(int) fpx[x + 1]]++;
                                histtotal++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }
                            try {
                                histraw[(int) fpx[x + 2]]++;
                                histtotal++;
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                            }

                        }
                    }
                }

            } else {

                // The loop narrows pxbuf.wind in place to two-row strips, so the original window
                // is cloned here and restored after the loop.
                Jpxywindow saveWind = (Jpxywindow) pxbuf.wind.clone();

                for (int y = 0; y < saveWind.ydim() - 1; y = y + step * 2) {
                    pxbuf.wind.nwy = saveWind.nwy + y;
                    pxbuf.wind.sey = Math.min(saveWind.sey, pxbuf.wind.nwy + 2);
                    pxbuf.xwind(pxbuf.wind, 0x73);
                    // Adds each strip's counts into histraw; histtotal grows by the strip's area,
                    // which the percentile test measures against.
                    Jpxipl.pxip8_histab3(null, pxbuf, histraw, bins, 256);
                    histtotal += pxbuf.wind.xdim() * pxbuf.wind.ydim();
                }

                pxbuf.xwind(saveWind, 0x73);

            }

            // Pass 0 uses the non-white histogram and pass 1 the white tally. In the direct branch
            // the tally stays empty, so pass 1 finds nothing there.
            for (int pass = 0; pass < 2; pass++) {
                if (percentile == 100) {
                    // Scans down from the top bin and stops above 0, so samples that are all zero
                    // yield no peak.
                    for (int i = bins - 1; i > 0; i--) {
                        if (histraw[i] != 0) {
                            return (double) i / IntX.mask(pxbuf.d.i_bitsused);
                        }
                    }
                } else {
                    long tally = 0;
                    for (int i = 0; i < bins; i++) {
                        tally += histraw[i];
                        // For example, with 1000 samples at 90%, the first bin where the running
                        // count reaches 900 is returned.
                        if (histtotal > 0 && tally >= histtotal * ((double) percentile / 100))
                            return (double) i / IntX.mask(pxbuf.d.i_bitsused);
                    }
                }

                // Reached only when pass 0 returned nothing, for example when every sampled pixel
                // was classed white.
                if (pass == 0) {
                    // fall back to the white pixels
                    histraw = histtally;
                    histtotal = tallycount;
                }

            }

        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        } finally {
            if (pxcolorbuf != null)
                pxcolorbuf.destruct();
        }

        // Reached when neither histogram yields a bin or a library error was logged.
        return -1;
    }



    /**
     * Returns the sampled mean intensity as a fraction of full scale, or -1 on failure. The
     * white-rejection path mirrors getMaxPercentile's sampling and classification. The direct path
     * sums a per-strip value from pxip8_masscenter.
     */
    double getMean(Jpximage pxbuf) {
        Jpximage pxcolorbuf = null;

        try {

            int step = 100 / parms.aoisample;

            double histraw = 0.0;
            long histtotal = 0;
            long tallycount = 0;
            double histtally = 0.0;

            if (parms.ignorewhite != 0 && pxbuf.d.pixies > 1) {

                // so we hope to address white pixels and not report on those
                pxcolorbuf = new Jpximage();
                pxcolorbuf.pximage_converter(pxbuf, pxbuf.d, 0, 0, 0);
                pxcolorbuf.ioset(0, 0x10, 7);

                float[] fpx = new float[pxcolorbuf.wind.xdim() * 3 * 2];
                float whitehi = (IntX.mask(pxbuf.d.i_bitsused) * parms.ignorewhite / 100);

                for (int y = 0; y < pxcolorbuf.wind.ydim() - 1; y = y + step * 2) {
                    float max;
                    float tint;

                    pxcolorbuf.ioread_float(0, fpx, fpx.length, 0, y);

                    for (int x = 0; x < fpx.length - 2; x = x + 3) {
                        max = Math.max(fpx[x], Math.max(fpx[x + 1], fpx[x + 2]));
                        tint = (max * parms.whitetint / 100);
                        if (max >= whitehi && fpx[x] >= max - tint && fpx[x + 1] >= max - tint && fpx[x + 2] >= max - tint) {
                            // white pixel, only used if there are no other pixels
                            tallycount++;
                            histtally += (fpx[x] + fpx[x + 1] + fpx[x + 2]);

                        } else {
                            // non white pixel, counts towards stat
                            histraw += (fpx[x] + fpx[x + 1] + fpx[x + 2]);
                            histtotal++;
                        }
                    }
                }
                
                // When every sampled pixel was white, the white sums stand in so a fully white
                // image still yields a value.
                if (histtotal == 0) {
                    histtotal = tallycount;
                    histraw = histtally;
                }
                
                // An empty sample, for example an AOI of one row, returns -1.0 rather than
                // dividing by zero.
                if (histtotal == 0)
                    return -1.0;

                // Average per component as a fraction of full scale. For example, if IntX.mask
                // gives 255, 100 pixels whose components sum to 38250 give 38250 / (100 * 3 * 255)
                // = 0.5.
                return (histraw / (histtotal * 3 * IntX.mask(pxbuf.d.i_bitsused)));
                
            } else {

                Jpximage save = pxbuf;
                // Multi-component images are first converted through pximage_colorconverter into
                // pxcolorbuf, which the finally block destructs.
                if (pxbuf.d.pixies > 1) {
                    pxcolorbuf = new Jpximage();
                    pxcolorbuf.pximage_colorconverter(pxbuf, 1, 0);
                    save = pxcolorbuf;
                }

                // The strip loop changes save.wind in place, so the window is cloned and restored
                // after the loop as in getMaxPercentile.
                Jpxywindow saveWind = (Jpxywindow) save.wind.clone();

                for (int y = 0; y < saveWind.ydim() - 1; y = y + step * 2) {
                    save.wind.nwy = saveWind.nwy + y;
                    save.wind.sey = Math.min(saveWind.sey, save.wind.nwy + 2);
                    save.xwind(save.wind, 0x73);
                    double[] mean = {0.0};
                    // Only the first output is used; it is added to histraw for each two-row
                    // strip.
                    Jpxipl.pxip8_masscenter(null, save, mean, new double[]{0.0}, new double[]{0.0});
                    histraw += mean[0];
                    histtotal += save.wind.xdim() * save.wind.ydim();
                }

                save.xwind(saveWind, 0x73);

                if (histtotal == 0)
                    return -1.0;

                // Divides by the sampled area times the component count and full scale of the
                // image that was actually measured, which may be the converted copy.
                return (histraw / (histtotal * save.d.pixies * IntX.mask(save.d.i_bitsused)));
            }

        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        } finally {
            if (pxcolorbuf != null)
                pxcolorbuf.destruct();
        }

        return -1;
    }

    /**
     * Handles image object events. Flags 0x100 or 0x800 dispose this panel. Flag 0x40 marks the
     * image as updated and rebuilds the AOI over the whole image, in RGB when a raw image with
     * hint 33 exists.
     */
    @Override
    public void eventFromImageObj(
            ImageObj obj,
            ImageObjEvent ioe,
            int imageidx) {
        if((ioe.flags & (0x100 | 0x800)) != 0) {
            dispose();
        } else if (((ioe.flags & 0x40) != 0)) {
            // Makes the next successful run0 skip adjustment, because the measured image may
            // predate the new AOI.
            imageResUpdated = true;
            Jpxyzwindow imdim3 = obj.getImdim3();
            int ipaoiflgs = 0x3006;

            // An RGB AOI gets color space 33 and the extra 512 flag; that color space's slice
            // count is what setMuiDisable tests to enable white rejection.
            boolean rgbAOI = obj.hasRawPximageWithHint(33);
            if (rgbAOI)
                ipaoiflgs |= 512;
            ColorSpace cs = new ColorSpace(rgbAOI ? 33 : 1);

            // The new AOI covers the full image dimensions from getImdim3, replacing any AOI
            // picked earlier through the dialog.
            ipaoi1 = new ImageAOI1(imageobj, ipaoiflgs, cs, new Jpxywindow(0, 0, imdim3.xdim(), imdim3.ydim()));
            setMuiDisable();
        }
    }

    @Override
    public void eventFromImageViewer(
            ImageObj obj,
            ImageVorker vko,
            ImageObjEvent ioe,
            int imageidx) {
    }

    /**
     * Public toggle; passes true as the first argument to the two-argument form, unlike the
     * restore in setHooks.
     */
    public void setOnOff(boolean mode_) {
        setOnOff(mode_, true);
    }

    /**
     * In the listed application styles, demo or lite mode forces a requested on-state to off
     * unless LITEAGC is set in options. The first flag and the AGC name are passed through to
     * those checks.
     */
    public void setOnOff(boolean mode_, boolean first) {
        if (mode_ && (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())) {
            if ((options & LITEAGC) == 0) {
                if (XxapIpr.isDemoMode(first, mesgNameAGC)
                        || XxapIpr.isLiteMode(first, mesgNameAGC)) {
                    mode_ = false;
                }
            }
        }
        // Also stored in parms.lastmode, which setHooks reads to switch gain control back on.
        mode = mode_ ? 1 : 0;
        parms.lastmode = mode;

        // Reflects the final state, so the button shows off when a requested on-state was refused.
        on_mode.updateVar(mode_ ? 1 : 0);
    }

    public boolean getOnOff() {
        return mode == 1;
    }

    /**
     * Returns the localized AGC noun while on and an empty string while off.
     */
    public String getOnStatus() {
        if (mode == 1)
            return mesgNounAGC;

        return "";
    }

    /**
     * Returns a clone, so changes by the caller do not reach the worker; getParmsCopy does the
     * same.
     */
    public PIXCIDXXAGCParms getParms() {
        return (PIXCIDXXAGCParms) parms.clone();
    }

    public PIXCIDXXAGCParms getParmsCopy() {
        return (PIXCIDXXAGCParms) parms.clone();
    }

    /**
     * Returns the live object that the widgets write and the worker reads on each pass; changes to
     * it take effect on the next cycle without updating the widgets.
     */
    public PIXCIDXXAGCParms getTheParms() {
        return parms;
    }

    /**
     * Calls parms.copy with aparms and the current parms, so the parms reference itself is kept.
     * It then refreshes every widget and enable state from parms.
     */
    public void setParms(PIXCIDXXAGCParms aparms) {
        parms.copy(aparms, parms);

        setMuiInput();
        setMuiDisable();
    }

}
