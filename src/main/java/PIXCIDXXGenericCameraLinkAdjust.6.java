// Adjustment panel for generic Camera Link camera settings.

class PIXCIDXXGenericCameraLinkAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    MuiListInput lst_clconfig;
    MuiListInput lst_cconfigs;
    MuiListInput lst_cconfigx;
    MuiListInput lst_bconfigs;
    MuiListInput lst_bconfigx;
    MuiListInput lst_mconfigs;
    MuiListInput lst_mconfigx;
    MuiListInput lst_fconfigs;
    MuiListInput lst_fconfigx;
    MuiListInput lst_econfig;
    MuiListInput lst_triginput;
    MuiListInput lst_horzinput;
    MuiDoxInput dox_areamode;
    MuiDoxInput dox_linemode;
    PIXCIDXXGenericCameraLinkState adjstate;
    MultiTapAnimationPanel cnv_tap;
    int model;
    Frase mesgCL1;
    int warnings = 0x30;
    boolean isCLPusher = false;
    boolean newGCLStyle = true;

    @Override
    void widgetsToCameraAndFormat(CameraState state, Kpxvidstate kpxvidstate, Object whoInvoked) {
        if (fpgaD2XCL1Series(model))
        {
            if ((whoInvoked == lst_clconfig)
                    || (whoInvoked == lst_cconfigs)
                    || (whoInvoked == lst_bconfigs)
                    || (whoInvoked == lst_bconfigx)
                    || (whoInvoked == lst_mconfigs)
                    || (whoInvoked == lst_mconfigx)
                    || (whoInvoked == lst_fconfigs)
                    || (whoInvoked == lst_fconfigx)
                    || (whoInvoked == lst_econfig)
                    || (whoInvoked == dox_areamode)
                    || (whoInvoked == dox_linemode)) {
                // On D2XCL1 models any change to the link or area/line settings posts advisory
                // text mesgCL1; the change itself still goes ahead.
                ErrLog.postAdviseECS(0, this, mesgCL1);
            }
        }
        // Area modes 'c' and 0x17 are kept only while fsmDivisor() is nonzero; otherwise they fall
        // back to 's'. This must run before the PRINC/EXSYNC block below, which reads areamode.
        if ((fsmDivisor() == 0)
                && ((adjstate.areamode == 'c')
                        || (adjstate.areamode == 0x17))) {
            adjstate.areamode = 's';
        }
        kpxvidstate.vidformat.is.scanclass = adjstate.scanclass;
        if (!newGCLStyle) {
            if (adjstate.scanclass == 2) {
                kpxvidstate.vidformat.yviddim[1] = adjstate.vres;
                kpxvidstate.vidformat.ydatdim[1] = adjstate.vres;
            }

            if (adjstate.scanclass == 1) {
                kpxvidstate.vidres.y.datsamples = adjstate.ydim;
                kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
                kpxvidstate.vidformat.yviddim[1] = adjstate.ydim;
                kpxvidstate.vidformat.ydatdim[1] = adjstate.ydim;
            }

            kpxvidstate.vidformat.xviddim[1] = adjstate.hres;
            kpxvidstate.vidformat.xdatdim[1] = adjstate.hres;
            kpxvidstate.vidformat.pixelwidth[0] = 1;
            kpxvidstate.vidformat.pixelheight[0] = 1;
        }
        kpxvidstate.vidformat.is.hoffset = adjstate.hoffset;
        kpxvidstate.vidformat.is.voffset = adjstate.voffset;

        if (!newGCLStyle) {
            // A cconfig of 'a', 'b' or 'c' replaces the user's clconfig/bconfig with a single-tap
            // base config of 8, 10 or 12 bits. The bit depth derived further down then comes from
            // this bconfig.
            if (adjstate.cconfig == 'a') {
                adjstate.bconfig = 0x10801;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 8;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }

            if (adjstate.cconfig == 'b') {
                adjstate.bconfig = 0x10a01;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 10;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }

            if (adjstate.cconfig == 'c') {
                adjstate.bconfig = 0x10c01;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 12;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }
        }

        // Later blocks override earlier ones, so the last matching config wins. For example, 'e'
        // with 0x10a08 ends with pixmems 2 and 10 bits even though the 8-bit default set 1.
        if (!newGCLStyle) {
            // My default settings BEFORE below so below takes priority
            kpxvidstate.vidformat.dat.pixbits[0][0][0] = 8;
            kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
            adjstate.bitdepth = 8;

            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10a01)
                        || (adjstate.bconfig == 0x10a02)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if ((adjstate.mconfig == 0x30a03)
                        || (adjstate.mconfig == 0x10a03)
                        || (adjstate.mconfig == 0x10a04)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10c01)
                        || (adjstate.bconfig == 0x10c02)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 12;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                    adjstate.bitdepth = 12;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if ((adjstate.mconfig == 0x10c03)
                        || (adjstate.mconfig == 0x10c04)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 12;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                    adjstate.bitdepth = 12;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if (adjstate.bconfig == 0x10e01)
                {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 14;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 14;
                    adjstate.bitdepth = 14;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if (adjstate.bconfig == 0x11001)
                {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            // Above 8 is ALWAYS 16 bit output

            kpxvidstate.vidformat.dat.pixmems[0] = 2;

            // Storage starts at 2 per pixel; only 8-bit configs drop it back to 1.
            if (adjstate.bitdepth == 8) {
                kpxvidstate.vidformat.dat.pixmems[0] = 1;
            }

            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10802)
                        || (adjstate.bconfig == 0x10803)) {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if (adjstate.mconfig == 0x10804) {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x10808)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x1080a)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x10a08)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x11005)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x11004)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x10e04)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 14;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 14;
                    adjstate.bitdepth = 14;
                }
            }

            // Packed codes 0x1005/0x1003 replace the plain storage value only on E1 with bitpack
            // on. This has to follow the depth blocks above, since it tests the final bitdepth.
            if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1) && (adjstate.bitdepth == 10)) // E1 Only
            {
                kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
            } else if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1) && (adjstate.bitdepth == 12)) // E1 Only
            {
                kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
            }
        } else              // newGCLStyle
        {
            // bit depth comes from the second byte of the camera link configuration
            kpxvidstate.vidformat.dat.pixbits[0][0][0] = (clconfig() >> 8) & 0xFF;
            // Example: clconfig() 0x10a04 gives pixbits 0x0a = 10 and pixmems 2. Its low byte, 4,
            // is used below as the per-clock count.
            kpxvidstate.vidformat.dat.pixbits[0][0][1] = (clconfig() >> 8) & 0xFF;

            if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) {
                kpxvidstate.vidformat.dat.pixmems[0] = 1;
            } else {
                kpxvidstate.vidformat.dat.pixmems[0] = 2;
            }

            if (fpgaCL2E1Series(model)) // E1 Only
            {
                if (((clconfig() & 0xFF) == 0x03)
                        && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 8)) {
                    // This sets 0x401 for 8-bit with low byte 3; the 0x43/0x03 color check below
                    // accepts 0x401 as well as 1.
                    kpxvidstate.vidformat.dat.pixmems[0] |= 0x400;
                }

                if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) {
                    // A low byte of 3 takes precedence over bitpack for 10 bits: 0x1004 rather
                    // than 0x1005.
                    if ((clconfig() & 0xFF) == 0x03)
                    {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1004;
                    } else if (adjstate.bitpack == 1) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
                    }
                }

                if ((adjstate.bitpack == 1)
                        || ((clconfig() & 0xFF) == 0x03))
                {
                    if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
                    }

                    if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1007;
                    }
                }
            }                                                               // E1 Only

            if ((clconfig() == 0x10E02) || (clconfig() == 0x10e04)) {
                // The flag is ORed onto whatever storage code was chosen above, including packed
                // codes. The interleave tests below compare the combined value.
                kpxvidstate.vidformat.dat.pixmems[0] |= 0x800;
            }
        }

        if (fpgaCL2E1Series(model)) // E1 Only
        {
            // On E1, CLCCSEhi bit 0x0010 is cleared only when dvaluse is 1 and the link is not
            // 'e'; in every other case it is set.
            if ((adjstate.dvaluse == 1)
                    && (adjstate.clconfig != 'e')) {
                kpxvidstate.xcdxxformat.CLCCSEhi &= ~0x0010;
            } else {
                kpxvidstate.xcdxxformat.CLCCSEhi |= 0x0010;
            }
        }

        if (isCLPusher) {
            // Only bits 4-7 are replaced: trigin's low 3 bits go to bits 4-6, and bit 7 is set for
            // any trigpol other than '+'. For example, trigin 5 with '-' gives 0x50 | 0x80 = 0xD0.
            kpxvidstate.xcdxxformat.CLCCSE =
                    (short)((kpxvidstate.xcdxxformat.CLCCSE & ~0xF0)
                            | (adjstate.trigin & 0x07) << 4
                            | (adjstate.trigpol == '+' ? 0x0 : 0x0080));
        }

        if (!newGCLStyle) {
            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10a01)
                        || (adjstate.bconfig == 0x10c01)
                        || (adjstate.bconfig == 0x10e01)
                        || (adjstate.bconfig == 0x11001)
                        || (adjstate.bconfig == 0x10801)) {
                    // Each group sets pixelsperclock only for the configs it lists; any other
                    // config keeps the value already in kpxvidstate.
                    kpxvidstate.vidformat.is.pixelsperclock = 1;
                }
            }

            if ((adjstate.clconfig == 'm')) {
                if ((adjstate.mconfig == 0x30a03)
                        || (adjstate.mconfig == 0x30c03)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 1;
                }
            }

            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10802)
                        || (adjstate.bconfig == 0x10a02)
                        || (adjstate.bconfig == 0x10c02)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 2;
                }
            }

            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10803)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 3;
                }
            }

            if ((adjstate.clconfig == 'm')) {
                if (adjstate.mconfig == 0x10804
                        || adjstate.mconfig == 0x10a03
                        || adjstate.mconfig == 0x10a04
                        || adjstate.mconfig == 0x10c03
                        || adjstate.mconfig == 0x10c04) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x10808)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 8;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x1080a)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 10;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x10a08)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 8;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x11005)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 5;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x11004)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x10e04)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }
        } else             // newGCLStyle
        {
            // For cconfig 0x21 or 1, the low byte of clconfig() is pixels per clock and pixies is
            // 1; for every other cconfig the two roles swap.
            if ((adjstate.cconfig != 0x21)
                    && (adjstate.cconfig != 1))
            {
                kpxvidstate.vidformat.is.pixiesperclock = clconfig() & 0xFF;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            } else {
                kpxvidstate.vidformat.is.pixiesperclock = 1;
                kpxvidstate.vidformat.is.pixelsperclock = clconfig() & 0xFF;
            }
        }

        // Default hint is 1; cconfig 0x21 and the branches below replace it.
        kpxvidstate.vidformat.dat.pixhints[0] = 1;

        if (adjstate.cconfig == 0x21) {
            kpxvidstate.vidformat.dat.pixhints[0] = 33;

            kpxvidstate.vidimage.bp.arg[1] = adjstate.bayerPhase;
        }

        if (!newGCLStyle) {
            if ((adjstate.cconfig == 'a') || (adjstate.cconfig == 'b') || (adjstate.cconfig == 'c')) {
                kpxvidstate.vidformat.dat.pixhints[0] = 36;

                kpxvidstate.vidformat.is.pixiesperclock = 4;

                if (kpxvidstate.vidformat.dat.pixbits[0][0][0] != 8) {
                    kpxvidstate.vidformat.camlinkconfig = 0x4231;
                }
            }
        } else              // newGCLStyle
        {
            if (adjstate.cconfig == 0x24
                    || adjstate.cconfig == 0x04) {
                // In the new style the hint is the cconfig code itself.
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;
            }

            if (adjstate.cconfig == 0x43
                    || adjstate.cconfig == 0x03) {
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;
                if (kpxvidstate.vidformat.is.pixiesperclock != 8) {
                    // 8-bit storage (1, or 0x401 from the E1 step) becomes 0x100C unless pixies is
                    // 8. This drops the 0x400 flag.
                    if (kpxvidstate.vidformat.dat.pixmems[0] == 0x401
                            || kpxvidstate.vidformat.dat.pixmems[0] == 1) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x100C;
                    }
                }
            }

            if (adjstate.cconfig == 0x22
                    || adjstate.cconfig == 0x42
                    || adjstate.cconfig == 0x12
                    || adjstate.cconfig == 0x32) {
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;

                // set up the yuv <-> rgb conversion matrices
                if ((whoInvoked == lst_cconfigs)
                        || (whoInvoked == lst_cconfigx)
                        || (whoInvoked == lst_clconfig)
                        || (whoInvoked == lst_bconfigs)
                        || (whoInvoked == lst_bconfigx)
                        || (whoInvoked == lst_mconfigs)
                        || (whoInvoked == lst_mconfigx)
                        || (whoInvoked == lst_fconfigs)
                        || (whoInvoked == lst_fconfigx)
                        || (whoInvoked == lst_econfig)) {
                    float[][] irgb =
                    {
                        {1.0f, 1.400f, 0.000f, -179.200f},
                        {1.0f, -0.716f, -0.342f, 135.424f},
                        {1.0f, 0.000f, 1.774f, -227.072f}
                    };
                    float[][] fyqv =
                    {
                        {0.300f, 0.586f, 0.113f, 0.000f},
                        {0.500f, -0.419f, -0.081f, 128.000f},
                        {-0.169f, -0.331f, 0.500f, 128f}
                    };
                    int i, j;
                    int bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];

                    // Fixed-point scale: 256 for up to 8 bits, 4096 above. Coefficients truncate
                    // toward zero, e.g. 1.400 * 256 = 358.4 becomes 358.
                    if (bits <= 8) {
                        kpxvidstate.vidimage.cs.scale = 256;
                    } else {
                        kpxvidstate.vidimage.cs.scale = 4096;
                    }

                    // Only columns 0-2 of irgb/fyqv are copied; column 3 is computed from the bit
                    // depth. fromrgb[0][3] is not written here.
                    for (j = 0; j < 3; j++) {
                        for (i = 0; i < 3; i++) {
                            kpxvidstate.vidimage.cs.intorgb[j][i] = (int)(irgb[j][i] * kpxvidstate.vidimage.cs.scale);
                            kpxvidstate.vidimage.cs.fromrgb[j][i] = (int)(fyqv[j][i] * kpxvidstate.vidimage.cs.scale);
                        }

                        // The offset centres chroma at half range. For 8 bits, row 0 gives -(1.4 +
                        // 0) * 128 * 256 = -45875.2, stored as -45875. At 16 bits the largest
                        // value, about 1.774 * 32768 * 4096, still fits in an int.
                        kpxvidstate.vidimage.cs.intorgb[j][3] = (int)(-(irgb[j][1] + irgb[j][2]) * ((1 << bits) / 2) * kpxvidstate.vidimage.cs.scale);
                        if (j >= 1) {
                            // For example, 8 bits gives 128 * 256 = 32768, and 12 bits gives 2048
                            // * 4096 = 8388608.
                            kpxvidstate.vidimage.cs.fromrgb[j][3] = (1 << bits) / 2 * kpxvidstate.vidimage.cs.scale;
                        }
                    }
                }
            }
        }              // end newGCLStyle

        // default interleave
        kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3] = 1;
        // Interleave defaults to 1. Packed modes below raise it to the lcm of cconfig's low nibble
        // and the packing group, e.g. low nibble 2 with 0x1005 gives lcm(2, 4) = 4.
        kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[0] = 1;

        // packed modes interleave over a multiple of the taps
        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1005)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 10)) {
            int yintr = adjstate.cconfig & 0x0F;
            // These tests read the final pixmems, so they must stay after every step that sets it.
            kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3] = IntX.lcm(yintr, 4);
            kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[0] = kpxvidstate.vidformat.xdatdim[3];
        }

        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1003)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 12)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 2);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1007)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 14)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 4);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1004)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 10)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 3);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        // A tapcorrect of 0 turns tap correction off; any other value is passed as mt.arg[0].
        if (adjstate.tapcorrect == 0) {
            kpxvidstate.vidimage.mt.mode = 0;
        } else
        {
            kpxvidstate.vidimage.mt.mode = 1;
            kpxvidstate.vidimage.mt.arg[0] = adjstate.tapcorrect;
        }

        if (newGCLStyle) {
            // Reset on every call. 0x32 means tap division was inexact, 0x31 means lval was
            // inexact; 0x31 is assigned last, so it wins when both apply.
            warnings = 0x30;

            int pxi = (clconfig() & 0xFF);
            int lil = adjstate.cconfig & 0x0F;

            int hres = adjstate.hres;
            int vres = adjstate.vres;

            if (adjstate.tapcorrect != 0) {
                Jpxyd tap = new Jpxyd();
                Jpxy panoff = new Jpxy();
                Jpxy panres = new Jpxy();
                tapDope(adjstate.tapcorrect, null, null, panoff, panres, tap);

                // Sizes are divided by the tap divisors and rounded; the unrounded quotient is
                // kept only for the exactness check.
                hres = IntX.round(adjstate.hres / tap.xd);
                vres = IntX.round(adjstate.vres / tap.yd);
                if ((hres != (adjstate.hres / tap.xd)) || (vres != (adjstate.vres / tap.yd))) {
                    warnings = 0x32;
                }
            }

            // Integer division: the low byte of clconfig() must be nonzero here. For example, hres
            // 1000, lil 2, pxi 3 gives lval 666 against 666.67, so warning 0x31 is raised.
            adjstate.lval = (hres * lil) / pxi;
            adjstate.fval = vres;

            if ((double)(hres * lil) / pxi != adjstate.lval) {
                warnings = 0x31;
            }

            // fval has already taken the tap-adjusted vres; only the format height switches to
            // ydim.
            if (adjstate.scanclass == 1) {
                kpxvidstate.vidres.y.datsamples = adjstate.ydim;
                kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
                vres = adjstate.ydim;
            }

            kpxvidstate.vidformat.xviddim[1] = hres;
            kpxvidstate.vidformat.xdatdim[1] = hres;
            kpxvidstate.vidformat.yviddim[1] = vres;
            kpxvidstate.vidformat.ydatdim[1] = vres;
            kpxvidstate.vidformat.pixelwidth[0] = 1;
            kpxvidstate.vidformat.pixelheight[0] = 1;
        }

        if (true)
        {
            // Picking a trigger or horizontal input other than 'n' forces area mode 's' before the
            // PRINC bits are built.
            if (((whoInvoked == lst_triginput) || (whoInvoked == lst_horzinput)) && (adjstate.triginput != 'n')) {
                adjstate.areamode = 's';
            }

            // Bit 1 is cleared first and then set by 'c', 0x17, '+' or '-'. Because 'c' forces
            // triginput 'n', the switch then clears only bit 0 and bit 1 stays set.
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
            if (adjstate.areamode == 'c') {
                adjstate.triginput = 'n';
                kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            }

            if (adjstate.areamode == 0x17) {
                kpxvidstate.xcdxxformat.EXSYNC |= (1 << 6);
                kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            }

            // EXSYNC bit 6 is set only for area mode 0x17 and cleared for every other mode.
            if (adjstate.areamode != 0x17) {
                switch (adjstate.triginput) {
                    case '+':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 0);
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 4);
                        break;

                    case '-':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 0);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 4);
                        break;

                    case 'b':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
                        break;

                    case 'n':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
                        break;
                }
                kpxvidstate.xcdxxformat.EXSYNC &= ~(1 << 6);
            }

            // Scan class 2 clears bits 6, 12 and 15. Scan class 1 sets 6 and 12, sets bit 15 only
            // for vertinput 'm', and leaves bit 15 untouched for values other than 'm' or 's'.
            if (adjstate.scanclass == 2) {
                kpxvidstate.xcdxxformat.PRINC &= ~((1 << 6) | (1 << 12) | (1 << 15));
            }

            if (adjstate.scanclass == 1) {
                switch (adjstate.vertinput) {
                    case 'm':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 15);
                        break;

                    case 's':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 15);
                        break;
                }

                kpxvidstate.xcdxxformat.PRINC |= (1 << 12);
                kpxvidstate.xcdxxformat.PRINC |= (1 << 6);
                kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);

                if (adjstate.videomode == 'c') {
                    kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                }
            }
        }

        // The areamode/triginput written in these branches come after this call's PRINC bits, so
        // they take effect on the next call.
        if (adjstate.videomode == 'c') {
            ratecalc(state, kpxvidstate);
        } else if (isCLPusher) {
            kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
            kpxvidstate.xcdxxformat.exsync = 0;
            kpxvidstate.xcdxxformat.prin = 0;

            adjstate.areamode = 'c';
            adjstate.triginput = 'n';
        } else {
            adjstate.areamode = 's';
            adjstate.triginput = 'n';

            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
            kpxvidstate.xcdxxformat.exsync = 1953;
            kpxvidstate.xcdxxformat.prin = 1953;
        }

        // MWETS is nonzero only when PRINC bit 15 is set and linemode is 's'. On E1 it also zeroes
        // the voffset copied earlier.
        kpxvidstate.xcdxxformat.MWETS = 0;
        if ((kpxvidstate.xcdxxformat.PRINC & (1 << 15)) != 0 && adjstate.linemode == 's') {
            kpxvidstate.xcdxxformat.MWETS = 512;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.is.voffset = 0;
            }
        }

        // pixel clock frequency in kHz over 1000
        if (isCLPusher) {
            // camclock is truncated after scaling, e.g. 40.5 gives 40500 / 1000.
            kpxvidstate.vidformat.as.pixelclkfreq[0] = (int)(adjstate.camclock * 1000.0);
            kpxvidstate.vidformat.as.pixelclkfreq[1] = 1000;
        } else {
            kpxvidstate.vidformat.is.pixelclkfreq[0] = (int)(adjstate.camclock * 1000.0);
            kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;
        }

        // Bit 2 is set only for expPolarity 'n'.
        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 2);
        if (adjstate.expPolarity == 'n') {
            kpxvidstate.xcdxxformat.PRINC |= (1 << 2);
        }

        if (isCLPusher || model == 66) {
            kpxvidstate.xcdxxformat.TEST = (short)adjstate.testpattern;
        }

        // update the tap arrangement display
        String[] ss = new String[1];
        Frase[] frases = new Frase[1];
        tapDope(adjstate.tapcorrect, ss, frases, null, null, null);
        // An empty permutation string hides the permutation and shows the description instead.
        cnv_tap.setPermutation(ss[0], ss[0].length() > 0);
        cnv_tap.setDescription(frases[0], ss[0].length() == 0);

        // framemode and the superclass run last so they see the finished kpxvidstate.
        framemode(kpxvidstate);
        super.widgetsToCameraAndFormat(state, kpxvidstate, whoInvoked);
    }

}
