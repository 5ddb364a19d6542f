class SiliconVideo9001Control
  extends CameraControlRS232
{
    MuiCard card;
    MuiFlip flp_panexp;
    MuiFlip flp_frameperiod;
    MuiPanel panport;
    MuiPanel panregs;
    MuiPanel pandope;
    MuiTextInput txt_camModel;
    MuiTextInput txt_camVersion;
    MuiTextInput txt_camSerial;
    MuiTextInput txt_camFpgaVers;
    MuiTextAreaInput txt_camMinMaxDope;
    MuiTextAreaInput txt_clConfig;
    MuiNumInput ni_ID;
    MuiNumInput ni_revision;
    MuiListInput lst_craCode;
    MuiNumInput ni_pixelClkFreq;
    MuiNumInput ni_finalClkFreq;
    MuiNumInput ni_rawadrs;
    MuiNumInput ni_rawdata;
    MuiNumInput ni_rawdatafp;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framePeriod1;
    MuiNumInput ni_framePeriod2;
    MuiNumInput ni_hBlank;
    MuiNumInput ni_vBlank;
    MuiNumInput ni_strobePeriod;
    MuiOnInput on_microExposure;
    MuiOnInput on_macroExposure;
    MuiOnInput on_expMult50;
    MuiOnInput on_expMult60;
    MuiOnInput on_perMult50;
    MuiOnInput on_perMult60;
    MuiOnInput on_frameRateMax;
    MuiOnInput on_resetFramePeriod;
    MuiOnInput on_subresample;
    MuiOnInput on_subbinning;
    MuiOnInput on_subbinsum;
    MuiOnInput on_colorGain;
    MuiNumInput ni_sensorTemp;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiOnInput on_aoiLeftCenter;
    MuiOnInput on_aoiTopCenter;
    MuiListInput lst_subsample;
    MuiListInput lst_scanDirection;
    MuiListInput lst_testdata;
    MuiListInput lst_chipenable;
    MuiListInput lst_videoMode;
    MuiListInput lst_blackLevelMode;
    MuiListInput lst_strobeMode;
    MuiListInput lst_strobeStart;
    MuiListInput lst_strobeEnd;
    MuiListInput lst_strobeStartEnd;
    MuiButton btn_rawread;
    MuiButton btn_rawwrite;
    MuiButton btn_rawdump;
    MuiButton btn_eepromwrite;
    MuiButton btn_eepromread;
    MuiOnInput on_autoReadReg;
    MuiOnInput on_autoRiteReg;
    /**
     * The four slots start null and must be filled before use. Each gain register list below also
     * has four entries.
     */
    MuiNumInput[] ni_anagainrgb = new MuiNumInput[4];
    MuiNumInput[] ni_blackrgb = new MuiNumInput[4];
    MuiNumInput ni_diggaingang;
    MuiNumInput ni_blacklevel;
    MuiNumInput ni_outputSlewRate;
    MuiNumInput ni_pixclkSlewRate;
    MuiNumInput ni_anagaingang;
    MuiNumInput ni_subscale;
    MuiListInput lst_triggerSource;

    //! The actual camera model
    String cameraModel;

    boolean isSV9M001 = false;
    boolean isMT9M001 = false;
    boolean isXX9M001 = false;
    boolean isSV9T001 = false;
    boolean isMT9T001 = false;
    boolean isXX9T001 = false;
    boolean isSV9P001 = false;
    boolean isMT9P001 = false;
    boolean isXX9P001 = false;
    boolean isSV9N001 = false;
    boolean isMT9N001 = false;
    boolean isXX9N001 = false;
    boolean isSV9J001 = false;
    boolean isMT9J001 = false;
    boolean isXX9J001 = false;
    boolean isSV9F002 = false;
    boolean isMT9F002 = false;
    boolean isXX9F002 = false;

    boolean isMasterSlave = false;

    // Serial connection to the camera
    SerialControl rs232;

    //! gain list
    double[] anagainrgblist = new double[48];
    /**
     * Starts empty, so any index into it fails until a filled array is assigned.
     */
    double[] diggainganglist = new double[0];
    /**
     * Set once when the object is built, so it stays 47 even if anagainrgblist is later replaced
     * by an array of another length.
     */
    int MAXGAININDEX = anagainrgblist.length-1;
    // Gain registers
    int[] gainregs = new int[] { 0x2e, 0x2c, 0x2d, 0x2b };
    // Gain registers of the 9N001
    int[] gainregs9N001 = new int[] { 0x305c, 0x3058, 0x305a, 0x3056 };

    String mesgBadChipVersion;
    String mesgBadSubsample;

    /**
     * These final fields have constant initializers, so any branches that test them are fixed when
     * the class is compiled.
     */
    final boolean fudge9M001AoiWidth = true;
    final boolean fudge9T001AoiWidth = true;

    final boolean gainBalanceInMono = true;
    final boolean showInfiniteGain = true;
    /**
     * These are not final, so they can change while the object is live.
     */
    boolean combined9T001Gains = true;
    boolean combined9N001Gains = false;

    final boolean fudge9P001Sync = true;
    final boolean fix9P001GainGlitch = true;
    final boolean allow9NJ001MicroExposure = true;
    final boolean allow9N001Binning = false;

    // Message framing
    final byte STX = 0x2; // ASCII Start of Text (STX)
    final byte ETX = 0x3; // ASCII End of Text (ETX)

    /**
     * Each mode constant is one bit, so a frame's mode byte is built by OR-ing one value per pair,
     * and the zero value is that bit's default. For example, a read command with a two-byte length
     * is 0x01 | 0x08 = 0x09.
     */
    final byte MODE_WRITE = 0x00;
    final byte MODE_READ = 0x01;
    final byte MODE_COMMAND = 0x00;
    final byte MODE_RESPONSE = 0x02;
    final byte MODE_RESPOK = 0x00;
    final byte MODE_RESPERROR = 0x04;
    final byte MODE_LEN1BYTE = 0x00;
    final byte MODE_LEN2BYTE = 0x08;

}
