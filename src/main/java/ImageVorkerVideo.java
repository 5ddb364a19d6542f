import java.awt.Container;

/**
 * A viewer with a video control that a custom control can replace and a reset can restore.
 */
interface ImageVorkerVideo extends ImageVorker {
    ImageVorkerVideoControl getVideoControl();

    // these set and reset the default video control
    Object setCustomVideoControl(ImageVorkerVideoControl ivvc);
    void setDefaultVideoControl(Object ivvc);
    void resetDefaultVideoControl();

    // Grab a copy of the adjustments for a video control
    Container getVideoAdjustments();
}
