/**
 * Declares the commands and queries of a video capture control. Snap, live, buffer and sequence
 * commands each take a wait flag. The rest are status queries, button-availability tests, timing
 * and camera-geometry getters, and a saveVideoState and restoreVideoState pair in which the Object
 * that one returns is the type the other takes.
 */
interface ImageVorkerVideoControl {
    void goSnap(boolean wait);
    void goFirst(boolean wait);
    void goLast(boolean wait);
    void goNextPrev(boolean wait, int step);
    void goUnLive(boolean wait);
    void goAbortLive(boolean wait);
    void goLive(boolean wait);
    void goLiveBuf(boolean wait, int buffer);
    void goSnapBuf(boolean wait, int buffer);
    void goBuf(boolean wait, int buffer);
    void goSeqBuf(boolean wait, int firstbuf, int acqnbuf, int fpsfixed1000);
    void goWait();
    void goAdjust();

    // query control action status
    boolean isLive();
    boolean isCapturing();
    boolean isCaptureQueued();
    int getVBTime();

    // legal dispatch buffer queries
    boolean setCurrentBuffer(int buffer);

    // pulse control if possible
    void sleep(int msMax);

    void startVideoControl(Object nonStandardVideo);
    void restart();
    void stopVideoControl();
    boolean areLiveButtonsActive();
    boolean areSnapButtonsActive();
    boolean areBufferButtonsActive();
    boolean areLiveModesSupported();
    boolean areSnapModesSupported();

    int getFramesPerSnap();
    int getFieldsPerFrame();
    int getPhyldsPerFrame();
    int getPriority();
    int getUnitsPerCamera();

    Object saveVideoState();
    void restoreVideoState(Object vstate);
}
