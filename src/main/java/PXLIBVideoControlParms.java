/**
 * PXLIBVideoControlParms holds the parameters for the PXLIBVideoControl object.
 */
class PXLIBVideoControlParms extends MuiParms implements Cloneable {

    // alternate live mode choices
    public int[] liveModes = new int[3];
    /**
     * The LIVE_ codes are chars and are stored in the int liveModes array as their character
     * values; PXLIBVideoControl checks for LIVE_SNAP, LIVE_NBUF and LIVE_2BUF when deciding
     * whether image updates are synchronous.
     */
    static final char LIVE_DIGI = 'z';
    static final char LIVE_SNAP = 's';
    static final char LIVE_2BUF = 'd';
    static final char LIVE_NBUF = 'n';
    static final char LIVE_VGA = 'v';
    static final char LIVE_AUTO = 'a';

    static final int DISPLAY_FRAMEBUFFER = 0;
    static final int DISPLAY_BUFFERCOPY = 1;

    static final int NLIVEALTERNATECHOICES = 3;

    public PXLIBVideoControlParms() {
        liveModes[0] = LIVE_2BUF;
        // This second store to index 0 replaces LIVE_2BUF, so the defaults become LIVE_AUTO,
        // LIVE_DIGI, LIVE_SNAP.
        liveModes[0] = LIVE_AUTO;
        liveModes[1] = LIVE_DIGI;
        liveModes[2] = LIVE_SNAP;
    }


    public int forceAutoLiveMode = 0;

    /**
     * When this is 0, the selected live mode decides whether notifications without an image are
     * synchronous; any other value makes them synchronous only if it equals LIVE_SNAP.
     */
    public int liveUpdateSyncMode = 0;

    /**
     * The monitor thread sets its own priority to this value every 250 ms.
     */
    public int liveMonitorPriority = 4;
    public int liveAcquirePriority = 9;


    public int liveInterlace = 0;


    public int liveCopyBuf = 0;

    @Override
    public Object clone(
    ) {
        PXLIBVideoControlParms cv = (PXLIBVideoControlParms)super.clone();
        // The array is cloned so the copy and this object do not share liveModes.
        cv.liveModes = liveModes.clone();
        return cv;
    }

    private static PXLIBVideoControlParms keeper = new PXLIBVideoControlParms();


    static {

        MuiParms.parmsListAndLoad(keeper);
    }

    @Override
    public Object getParmsSaveee() {

        return keeper;
    }

    @Override
    public void setParmsSaveee(Object parmsSaveee) {

        keeper = (PXLIBVideoControlParms)parmsSaveee;
    }

    /**
     * Set the keeper.
     */
    public static void setKeeper(PXLIBVideoControlParms keeper) {
        PXLIBVideoControlParms.keeper = keeper;
    }

    /**
     * Get a copy of the keeper.
     */
    public static PXLIBVideoControlParms getKeeperCopy() {

        // This returns a clone, so callers can change the parameters without changing the shared
        // keeper.
        return (PXLIBVideoControlParms)keeper.clone();
    }
}
