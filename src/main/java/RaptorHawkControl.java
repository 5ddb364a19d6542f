/**
 * Holds the input widgets and the per-model settings. This part only declares state, each field
 * with its default.
 */
class RaptorHawkControl extends CameraControlRS232 {

    MuiCard     card;

    MuiPanel    paninfo;
    MuiTextInput txt_microVersion;
    MuiTextInput txt_fpgaVersion;
    MuiTextInput txt_serial;
    MuiTextInput txt_buildDate;
    MuiTextInput txt_buildCode;
    MuiTextInput txt_adcCalibration;
    MuiTextInput txt_dacCalibration;

    MuiNumInput ni_exposure;
    MuiNumInput ni_exposureLong;
    MuiNumInput ni_pcbTemp;
    MuiNumInput ni_ccdTemp;
    MuiNumInput ni_ccdTemp2;
    MuiNumInput ni_emGain;
    MuiNumInput ni_digitalGain;

    MuiListInput    lst_analogGain;
    MuiListInput    lst_gammaProc;
    MuiListInput    lst_patternProc;
    MuiListInput    lst_videoMode;

    MuiFlip     flp_panexp;
    MuiFlip     flp_exp;

    MuiListInput lst_frameRate;
    MuiDoxInput  dox_frameRate;      // Frame Rate
    MuiNumInput  ni_framePeriod;     // Frame Period
    MuiListInput lst_trigPolarity;
    MuiListInput lst_chksum;
    MuiListInput lst_tecState;
    MuiListInput lst_badPixelProc;
    MuiListInput lst_fanControl;
    MuiNumInput  ni_tecSetpoint;

    MuiOnInput  on_aecState;
    MuiOnInput  on_agcState;
    MuiOnInput  on_aecState2;
    MuiNumInput ni_agcSpeed;
    MuiNumInput ni_aecSpeed;
    MuiNumInput ni_axcLevel;

    MuiNumInput ni_autoPeak;
    MuiNumInput ni_autoAve;

    MuiNumInput ni_trigDelay;

    MuiListInput lst_mirrorProc;
    MuiListInput lst_pixelClk;

    MuiGOnInput gon_mirrorProc;
    MuiGOnInput gon_badPixelProc;

    MuiDoxInput dox_badPixelProc;

    MuiOnInput  on_invertProc;
    MuiOnInput  on_aieState;
    MuiOnInput  on_longExp1;
    MuiOnInput  on_longExp2;

    MuiListInput lst_autoRoi;
    MuiListInput lst_autoRoiGain;
    MuiNumInput ni_autoRoiTop;
    MuiNumInput ni_autoRoiLeft;
    MuiNumInput ni_autoRoiWidth;
    MuiNumInput ni_autoRoiHeight;
    MuiDoxInput dox_nucState;
    MuiListInput lst_roicGain;
    MuiButton btn_maxautoroi;

    /**
     * At 25000000 Hz one clock tick lasts 40 ns, so one second is 25000000 ticks.
     */
    double  EXPCLK    = 25000000;   // Clock for calculating exposure
    /**
     * Unlike EXPCLK, this starts at zero and holds no usable clock until it is assigned.
     */
    double  FPSCLK    = 0;          // Frame Rate Clock

    int     ROIMOD    = 2;          // ROI increments


    /**
     * All model flags start false. Nothing in these declarations stops more than one from being
     * true.
     */
    boolean isHawk            = false;
    boolean isOwlCL320        = false;
    boolean isOwlCL640        = false;
    boolean isOwlCL640Mini    = false;
    boolean isNinox640        = false;
    boolean isOwl1280COTS     = false;
    boolean isNinox1280       = false;
    boolean isFalconIII       = false;

    /**
     * These register numbers are not final, so they can be reassigned per model.
     */
    int digitalGainReg        = 0xC6;  // Digital Gain register
    int exposureReg           = 0xEE;
    int periodReg             = 0xDD;
    boolean frameRateIsDN     = false; // Is Frame Rate in DN Number or String?
    boolean frameRateGui2     = false; // Use longer frame rate list
    boolean allowMacroExposure= true;
    boolean disableSerialReceive = false;

}
