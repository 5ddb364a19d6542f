import java.io.OutputStream;

class SiliconVideo9001Control extends CameraControlRS232 {
    /**
     * These flags pick the per-sensor branches. When several are set, the later branch in each
     * block overwrites v0..v3. When none is set, the gains stay 0 and go out as one 0x305E write.
     */
    boolean isXX9N001 = false;
    boolean isXX9J001 = false;
    boolean isXX9F002 = false;

    /**
     * Sends only the registers whose inputs differ from prevPrefs, or all of them when prevPrefs
     * is null. Nothing is sent when nothing changed. Once any write has gone out, the upload ends
     * with either the final 0x301A value or a closing 0x0104 = 0.
     */
    protected void camUploadState9NJF001(OutputStream os, CameraState prefs, CameraState prevPrefs) throws SerialControlException {
        SiliconVideo9001State state = (SiliconVideo9001State) prefs;
        SiliconVideo9001State prevState = (SiliconVideo9001State) prevPrefs;
        // true until the first register of this upload opens an update section
        boolean newSection = true;
        boolean cfgPosted = false;

        // Configuration register, written first when geometry or triggering changes
        int cfgVal = 0;
        // The first 0x301A write uses this mask, and the final value is written at the end of the
        // upload.
        int cfgMask = 0x10C8;
        if (state.isCamLink && !isXX9J001) cfgMask = 0x0008;
        if (prevState == null
                || state.vBlank != prevState.vBlank
                || state.hBlank != prevState.hBlank
                || state.subsample != prevState.subsample
                || state.subresample != prevState.subresample
                || state.videoMode != prevState.videoMode
                || state.aoiLeft != prevState.aoiLeft
                || state.aoiTop != prevState.aoiTop
                || state.aoiWidth != prevState.aoiWidth
                || state.aoiHeight != prevState.aoiHeight
                || state.triggerSource != prevState.triggerSource
                || state.strobeMode != prevState.strobeMode
                || state.videoMode != prevState.videoMode) {
            send(os, 0x301A, (short) cfgMask);
            cfgPosted = true;
            newSection = false;
        }

        // Digital and analog gain
        if (prevState == null
                || state.diggaingang != prevState.diggaingang
                || state.anagaingang != prevState.anagaingang
                || state.anagainrgb[0] != prevState.anagainrgb[0]
                || state.anagainrgb[1] != prevState.anagainrgb[1]
                || state.anagainrgb[2] != prevState.anagainrgb[2]
                || state.anagainrgb[3] != prevState.anagainrgb[3]) {
            if (newSection) {
                // open an update section, closed at the end of the upload
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            short v0 = 0;
            short v1 = 0;
            short v2 = 0;
            short v3 = 0;
            final int codeMask9N001 = 0x03ff;
            final int codeMask9JF001 = 0x0fff;
            if (isXX9N001) {
                // The rounded digital factor sits in bits 12..15 and the analog code in the low
                // bits. For example, a factor of 2 with code 0x020 gives 0x2020. Factors of 16 or
                // more lose their high bits in the short cast.
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[3])) & codeMask9N001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[1])) & codeMask9N001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[2])) & codeMask9N001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9N001(dBGainToIndex9N001(state.anagainrgb[0])) & codeMask9N001));
            }
            if (isXX9J001) {
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[3]))) & codeMask9JF001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[1]))) & codeMask9JF001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[2]))) & codeMask9JF001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9J001(gainToIndex9J001(MathX.dBGainToGain(state.anagainrgb[0]))) & codeMask9JF001));
            }
            if (isXX9F002) {
                v0 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[3]))) & codeMask9JF001));
                v1 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[1]))) & codeMask9JF001));
                v2 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[2]))) & codeMask9JF001));
                v3 = (short) ((IntX.round(MathX.pow10(state.diggaingang / 20.0)) << 12)
                        | (indexToCode9F001(gainToIndex9F001(MathX.dBGainToGain(state.anagainrgb[0]))) & codeMask9JF001));
            }
            // Equal values for all four channels are written once to 0x305E instead of to four
            // separate registers.
            if ((v0 == v1) && (v1 == v2) && (v2 == v3)) {
                send(os, 0x305E, v0);
            } else {
                send(os, 0x3056, v0);
                send(os, 0x3058, v1);
                send(os, 0x305A, v2);
                send(os, 0x305C, v3);
            }
        }

        // Test data
        if (prevState == null || (state.testdata != prevState.testdata)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // For test mode 1, the four pattern registers are written before 0x3070 selects the
            // mode.
            if (state.testdata == 1) {
                send(os, 0x3074, (short) 0x03ff);
                send(os, 0x3078, (short) 0x03ff);
                send(os, 0x3072, (short) 0x07ff);
                send(os, 0x3076, (short) 0x0fff);
            }
            send(os, 0x3070, (short) state.testdata);
        }

        //===============================================================================
        // Window of interest and output size
        if (prevState == null
                || (state.subscale != prevState.subscale)
                || (state.subsample != prevState.subsample)
                || (state.aoiLeft != prevState.aoiLeft) || (state.aoiTop != prevState.aoiTop)
                || (state.aoiWidth != prevState.aoiWidth) || (state.aoiHeight != prevState.aoiHeight)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // subsample packs the vertical step in the low byte and the horizontal step in the
            // next byte. For example, 514 = 0x0202 is 2x2 and 513 = 0x0201 is v=1, h=2. Both steps
            // must be non-zero for the divisions below.
            int v = (state.subsample & 0x000000FF) >> 0;
            int h = (state.subsample & 0x0000FF00) >> 8;
            //--
            send(os, 0x0344, (short) (state.XBORDER + state.aoiLeft));
            send(os, 0x0346, (short) (state.YBORDER + state.aoiTop));
            //--
            send(os, 0x0348, (short) (state.XBORDER + state.aoiLeft + state.aoiWidth - 1));
            send(os, 0x034A, (short) (state.YBORDER + state.aoiTop + state.aoiHeight - 1));
            //--
            send(os, 0x034C, (short) (int) (state.aoiWidth / h / state.subscale));
            send(os, 0x034E, (short) (int) (state.aoiHeight / v / state.subscale));

        }

        //===============================================================================
        // Scaler
        if (isXX9J001 | isXX9F002) {
            if (prevState == null
                    || (state.subscale != prevState.subscale)
                    || (state.subsample != prevState.subsample)
                    || (state.subbinning != prevState.subbinning)
                    || (state.subresample != prevState.subresample)) {
                int reg3 = 0, reg2=16;
                int REG2454;
                if (state.subscale != 1.0) {
                    reg3 = 2;   //Scaling ON
                    // reg2 is the scale in sixteenths, so 16 means 1.0 and a subscale of 1.5 gives
                    // 24.
                    reg2 = IntX.round(state.subscale * 16);
                    REG2454 = 36992;
                } else if (state.subsample == 514 && state.subbinning != 0 && state.subresample != 0) {
                    reg3 = 2;   //Scaling ON
                    REG2454 = 37040;
                } else {
                    REG2454 = 36992;
                }
                send(os, 0x0400, (short) reg3);
                send(os, 0x0404, (short) reg2);
                send(os, 0x306E, (short) REG2454);
            }
        }


        //===============================================================================
        // Read mode: mirror, flip, skipping and binning
        if (prevState == null
                || state.scanDirection != prevState.scanDirection
                || state.subsample != prevState.subsample
                || state.subbinning != prevState.subbinning
                || state.subresample != prevState.subresample
                || state.subbinsum != prevState.subbinsum) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            int data = 0;
            // mirror
            if ((state.scanDirection & 0x000000FF) == (int) 'B') data |= 0x8000;
            // flip
            if ((state.scanDirection >> 8) == (int) 'L') data |= 0x4000;

            if (isXX9N001) {
                if (state.subbinning != 0) {
                    if (state.subsample == 513)
                        data |= 0x800;
                    if (state.subsample == 514)
                        data |= 0xC00;
                }
            }

            if (isXX9J001) {
                if (state.subsample != 0x101) {
                    if (state.subbinning != 0) {
                        if (state.subbinsum != 0) {
                            data |= 0x2800;  //Binning ON, Sum
                            send(os, 0x3178, (short) 112); //0x70
                            send(os, 0x3ED0, (short) 6948); //0x1B24
                        } else {
                            data |= 0x800;   //Binning ON
                            send(os, 0x3178, (short) 4434); //0x1152
                            send(os, 0x3ED0, (short) 23524); // 0x5BE4
                        }
                    }
                }
                if (state.subsample == 0x101 | state.subbinning == 0) {
                    send(os, 0x3178, (short) 0);
                    send(os, 0x3ED0, (short) 6948); //0x1B24
                }
            }

            if (isXX9F002) {
                if (state.subsample != 0x101) {
                    if (state.subbinning != 0) {
                        data |= 0x800;   //Binning ON
                    }
                }
                if (state.subsample == 0x202 && state.subbinning != 0) {
                    if (state.subbinsum != 0) {
                        send(os, 0x3178, (short) 112); //0x70
                    } else {
                        send(os, 0x3178, (short) 0);
                    }
                } else {
                    send(os, 0x3178, (short) 0);
                }
            }

            // The skip fields hold step*2-1: vertical in bits 0..5, horizontal from bit 6. For
            // example, 0x0202 gives 3 | 3<<6 = 0xC3 and 0x0101 gives 0x41. A zero step would give
            // -1 and set every bit.
            data |=
                    ((((state.subsample & 0x000000FF) >> 0) * 2 - 1) << 0)
                            | ((((state.subsample & 0x0000FF00) >> 8) * 2 - 1) << 6);
            send(os, 0x3040, (short) data);
        }

        //===============================================================================
        // Exposure
        if (prevState == null
                || state.aoiHeight != prevState.aoiHeight
                || state.aoiWidth != prevState.aoiWidth
                || state.videoMode != prevState.videoMode
                || state.vBlank != prevState.vBlank
                || state.pixelClkFreq != prevState.pixelClkFreq
                || state.hBlank != prevState.hBlank
                || state.subsample != prevState.subsample
                || state.subbinning != prevState.subbinning
                || state.exposure != prevState.exposure
                || state.microExposure != prevState.microExposure
                ) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }

            if (state.videoMode == 20) {
                if (isXX9N001) {
                    double mclk_clk = 512 / (vt_pix_clk(state) * 1e3);
                    // The exposure is counted in periods of 512 vt_pix_clk cycles, offset by the
                    // 152-count timing block, with a floor of 154.
                    int exp_t = Math.max(IntX.round(state.exposure / mclk_clk) + 152, 154);
                    int TIMING_BLOCK_WIDTH = 0x98;
                    send(os, 0x3162, (short) TIMING_BLOCK_WIDTH);
                    send(os, 0x3164, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3166, (short) exp_t);
                }
                if (isXX9J001) {

                    final double MCLK_240MHz = 512 / (vt_pix_clk(state) * 1e3);

                    int TIMING_BLOCK_WIDTH = 0x98;

                    int exp_t = IntX.round(state.exposure / MCLK_240MHz) + TIMING_BLOCK_WIDTH;
                    // The count never drops below the timing block width plus 2.
                    exp_t = Math.max(exp_t, TIMING_BLOCK_WIDTH + 2);

                    send(os, 0x315E, (short) 0);
                    send(os, 0x3160, (short) TIMING_BLOCK_WIDTH);
                    send(os, 0x3162, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3164, (short) 0);

                    // The 32-bit count is split low word first. For example, 70000 goes out as
                    // 0x1170, then 0x0001.
                    send(os, 0x3166, (short) (exp_t >> 0));
                    send(os, 0x3168, (short) (exp_t >> 16));
                }
                if (isXX9F002) {
                    final double MCLK_250MHz = 512 / (vt_pix_clk(state) * 1e3);
                    int TIMING_BLOCK_WIDTH = 0xEC;
                    int exp_t = IntX.round(state.exposure / MCLK_250MHz) + TIMING_BLOCK_WIDTH;
                    exp_t = Math.max(exp_t, TIMING_BLOCK_WIDTH + 2);

                    send(os, 0x315E, (short) 0);
                    send(os, 0x3160, (short) TIMING_BLOCK_WIDTH /*236*/);
                    send(os, 0x3162, (short) (TIMING_BLOCK_WIDTH + 1));
                    send(os, 0x3164, (short) 0);
                    send(os, 0x3166, (short) (exp_t >> 0));
                    send(os, 0x3168, (short) (exp_t >> 16));
                }
            } else {
                int REG3012;
                double lineLengthInNS = infoLinePeriod(state) / 1e3;
                double floatCoarseIntTime;
                int iCoarseIntegrationTime;
                int iFineIntegrationTime;
                int iFineCorrect = 0;
                if (isXX9J001 || isXX9N001) {
                    // Exposure split into whole lines plus fine pixel clocks
                    int FP_Min = fineIntegrationTimeMin(state);
                    iFineIntegrationTime = FP_Min;
                    floatCoarseIntTime = (iFineIntegrationTime / (vt_pix_clk(state) * 1e3));
                    iCoarseIntegrationTime = (int) ((state.exposure - floatCoarseIntTime) / (lineLengthInNS));

                    // Microexposure
                    if (state.microExposure == 0) {
                        iCoarseIntegrationTime = IntX.round((state.exposure - floatCoarseIntTime) / lineLengthInNS);
                    } else {
                        iFineIntegrationTime += IntX.round((state.exposure - floatCoarseIntTime - lineLengthInNS * iCoarseIntegrationTime) * (vt_pix_clk(state) * 1e3));
                        // The fine time may not run past hBlank minus the margin.
                        iFineIntegrationTime = Math.min(iFineIntegrationTime, state.hBlank - fineIntegrationTimeMaxMargin(state));
                        // Make sure FP is FP_Min at least
                        iFineIntegrationTime = Math.max(iFineIntegrationTime, FP_Min);
                    }

                    REG3012 = 0x3012;
                    send(os, REG3012, (short) iCoarseIntegrationTime);
                    send(os, 0x3014, (short) iFineIntegrationTime);
                    iFineCorrect = fineCorrectionValue(state);
                    send(os, 0x3010, (short) iFineCorrect);
                } else {
                    REG3012 = 0x3012;
                    send(os, REG3012, (short) IntX.round((state.exposure / lineLengthInNS)));
                }

            }
        }

        //===============================================================================
        // blanking
        if (prevState == null
                || state.vBlank != prevState.vBlank
                || state.hBlank != prevState.hBlank) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            // --- send horizontal/vertical blanks ---
            send(os, 0x300C, (short) state.hBlank);
            send(os, 0x300A, (short) state.vBlank);
        }

        //===============================================================================
        // strobe mode and strobe period
        if (prevState == null
                || state.strobeMode != prevState.strobeMode
                || state.strobePeriod != prevState.strobePeriod) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            if (isXX9F002) {
                // Strobe mode 101 writes the largest value: all ones for isXX9F002, 1023
                // otherwise.
                if (state.strobeMode == 101) {
                    send(os, 0x3048, (short) -1);
                } else {
                    // Here one count is 16 vt_sys_clk cycles. The other branch counts 256 clk_op
                    // cycles.
                    send(os, 0x3048, (short) IntX.round(state.strobePeriod / (16 / (vt_sys_clk(state) * 1e3))));
                }
            } else {
                if (state.strobeMode == 101) {
                    send(os, 0x3048, (short) 1023);
                } else {
                    send(os, 0x3048, (short) IntX.round(state.strobePeriod / (256 / (clk_op(state) * 1e3))));
                }
            }
        }

        //===============================================================================
        // Strobe output and trigger mode
        if (prevState == null
                || state.strobeMode != prevState.strobeMode
                || state.videoMode != prevState.videoMode
                || state.triggerSource != prevState.triggerSource
                || (state.exposure != prevState.exposure) && (isXX9J001 | isXX9F002)) {
            if (newSection) {
                send(os, 0x0104, (short) 1);
                newSection = false;
            }
            int x = 0x0400;
            int y = 0x307F;
            // Bit 0x80 of strobeMode enables strobe output bit 0x0080.
            if ((state.strobeMode & 0x80) != 0) x |= 0x0080;
            // video mode
            if (state.videoMode == 99) {
                x |= 0x200;
                // In video mode 99, y becomes 0xFFFF. Otherwise it becomes 0x307F | 0xFC7F =
                // 0xFC7F.
                y |= 0xFFFF;
                send(os, 0x3046, (short) x);
                if (isXX9N001) {
                    send(os, 0x3160, (short) 0);
                }
                if (isXX9J001 |isXX9F002) {
                    send(os, 0x315E, (short) 0);
                }
            } else {
                y |= 0xFC7F;
                send(os, 0x3046, (short) x);
                if (isXX9N001) {
                    send(os, 0x3160, (short) 4);
                }
                if (isXX9J001 |isXX9F002) {
                    send(os, 0x315E, (short) 4);
                }
            }
            send(os, 0x3026, (short) y);
        }

        //===============================================================================
        // Final configuration write, or close the update section
        cfgVal |= 0x1000 | 0x80 | 0x40 | 0x08 | 0x04;
        // On CamLink without isXX9J001, bits 0x1000, 0x80 and 0x40 are cleared, leaving 0x000C, or
        // 0x010C outside video mode 99.
        if (state.isCamLink && !isXX9J001) cfgVal &= ~0x1000 & ~0x80 & ~0x40;
        if (state.videoMode != 99) {
            cfgVal |= 0x100;
        }
        // A posted configuration ends the upload by itself, because newSection was cleared without
        // sending 0x0104. Otherwise a section that was opened is closed here.
        if (cfgPosted) send(os, 0x301A, (short) cfgVal);
        else if (!newSection) send(os, 0x0104, (short) 0);
    }
}
