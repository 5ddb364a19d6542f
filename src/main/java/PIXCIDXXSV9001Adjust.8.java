import java.util.Vector;

class PIXCIDXXSV9001Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    SiliconVideo9001Control pan_camctrl;

    SerialControlParms serialparms;
    int submodel;

    /**
     * White balance for the 9001 camera. It sets four analog color gains, each offset by
     * anagaingang.
     */
    class WhiteBalance9M001Panel
        extends PIXCIDXXWhiteBalance3Panel
    {
        /**
         * When true, every applied state is also passed to exportCameraToFormat.
         */
        boolean okToExportCameraToFormat = false;//set true to also export the camera state to the format

        @Override
        protected boolean setCameraMode(CameraState modestate, CameraControlPanel modepan, boolean do_send)
        {
            boolean rc = false; 
            if (modepan == null) return rc;
            if (!(modepan instanceof SiliconVideo9001Control)) return rc;
            SiliconVideo9001Control camctrl_ = (SiliconVideo9001Control)modepan;
            SiliconVideo9001State camstate = (SiliconVideo9001State)camctrl_.getTheState();//get current values to use as defaults
            // With no modestate and color gain already enabled, nothing is sent and false is
            // returned. A modestate of another type also returns false.
            if (modestate != null || camstate.enableColorGain != 0) {
                if (modestate instanceof SiliconVideo9001State) {//if modestate was provided, use it to modify current state                    
                    SiliconVideo9001State modestate_ = (SiliconVideo9001State)modestate;
                    // Mode gains are stored on top of the gang: camera gain = mode gain +
                    // anagaingang, so gang 2 and mode 1.5 give 3.5. The check undoes that before
                    // comparing, with a tolerance of .05.
                    if (  DoubleX.nearEqual(camstate.anagainrgb[0], modestate_.anagainrgb[0] - camstate.anagaingang, .05)//if modestate is same as current camstate, don't send 
                        && DoubleX.nearEqual(camstate.anagainrgb[1], modestate_.anagainrgb[1] - camstate.anagaingang, .05)
                        && DoubleX.nearEqual(camstate.anagainrgb[2], modestate_.anagainrgb[2] - camstate.anagaingang, .05)
                        && DoubleX.nearEqual(camstate.anagainrgb[3], modestate_.anagainrgb[3] - camstate.anagaingang, .05)
                        && camstate.enableColorGain == modestate_.enableColorGain
                    ) {//modestate is same as current camstate, don't send
                        rc = true;
                    }
                    else {//modestate is different from current camstate, so apply modestate
                        camstate.anagainrgb[0] = (double)modestate_.anagainrgb[0] + camstate.anagaingang;
                        camstate.anagainrgb[1] = (double)modestate_.anagainrgb[1] + camstate.anagaingang;
                        camstate.anagainrgb[2] = (double)modestate_.anagainrgb[2] + camstate.anagaingang;
                        camstate.anagainrgb[3] = (double)modestate_.anagainrgb[3] + camstate.anagaingang;
                        camstate.enableColorGain = modestate_.enableColorGain;
                        // Constraints are applied to the state before it is sent to the camera.
                        camctrl.setStateConstraints(((SiliconVideo9001Control)camctrl).ni_anagaingang, camstate);
                        camctrl.setMuiConstraints(((SiliconVideo9001Control)camctrl).on_colorGain, camstate);
                        camctrl_.setCameraState(camstate);
                        if (okToExportCameraToFormat) {PIXCIDXXSV9001Adjust.this.exportCameraToFormat(camstate);}
                        rc = true;
                    }
                }
            }
            else {//if modestate not given and colorgains are not enabled, then turn on the colorgains
                camstate.enableColorGain = 1;
                camstate.anagainrgb[0] = 0.;
                camstate.anagainrgb[1] = 0.;
                camstate.anagainrgb[2] = 0.;
                camstate.anagainrgb[3] = 0.;
                camctrl.setStateConstraints(((SiliconVideo9001Control)camctrl).ni_anagaingang, camstate);
                camctrl.setMuiConstraints(((SiliconVideo9001Control)camctrl).on_colorGain, camstate);
                camctrl_.setCameraState(camstate);
                if (okToExportCameraToFormat) {PIXCIDXXSV9001Adjust.this.exportCameraToFormat(camstate);}
                rc = true;
            }
            return rc;
        }

        @Override
        protected void setXCLIB(PIXCIDXXWhiteBalanceParms.WBC suggestedSettings)
        {
            super.setXCLIB(suggestedSettings);
        }

        @Override
        protected boolean compareCameraMode(CameraControlPanel comparepan, CameraState lvstate, CameraState savestate)
        {
            if (!(comparepan instanceof SiliconVideo9001Control)) return false;
            SiliconVideo9001Control comparepan_ = (SiliconVideo9001Control)comparepan;
            
            // Two missing states match, but a single missing state does not.
            if (lvstate == null && savestate == null)
                return true;
            else if (lvstate == null || savestate == null)
                return false;
            
            double lvgroundhogs, savegroundhogs;
            SiliconVideo9001State lvstate_, savestate_;
            try {
                lvstate_ = (SiliconVideo9001State)lvstate;
                savestate_ = (SiliconVideo9001State)savestate;
                // Each state's gains are taken relative to its own setGangValuesAsMin value before
                // the four are compared within .05.
                lvgroundhogs = DoubleX.setGangValuesAsMin(0., lvstate_.anagainrgb, 0., 0., false);
                savegroundhogs = DoubleX.setGangValuesAsMin(0., savestate_.anagainrgb, 0., 0., false);
            }
            catch (ClassCastException ccx) {return false;}

            if (
                     !DoubleX.nearEqual(lvstate_.anagainrgb[0] - lvgroundhogs, savestate_.anagainrgb[0] - savegroundhogs, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[1] - lvgroundhogs, savestate_.anagainrgb[1] - savegroundhogs, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[2] - lvgroundhogs, savestate_.anagainrgb[2] - savegroundhogs, .05)
                  || !DoubleX.nearEqual(lvstate_.anagainrgb[3] - lvgroundhogs, savestate_.anagainrgb[3] - savegroundhogs, .05)
            )  return false;
            else return true;
        }

        protected double cameraWhiteCalibrateMinGain()
        {
            return
                  1.023;
        }

        @Override
        protected void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort jpxabort, Jpxywindow black_ref_wind, CameraControlPanel camctrl, int filterMask)
        {
            //First each gain is stepped up toward the brightest quadrant, then all neighbouring
            //gain combinations are probed in random order and the one with the smallest
            //squared color difference is kept.
            if (!(camctrl instanceof SiliconVideo9001Control)) return;
            if (!PIXCIDXXSV9001Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
                ErrLog.postError(this, Frase.format(mesgCameraWhite232, new Frase(PIXCIDXXSV9001Adjust.this.serialparms.guiLabel())));
                return;
            }
            SiliconVideo9001Control camctrl_ = (SiliconVideo9001Control)camctrl;
            SiliconVideo9001State oldstate = camctrl_.getState();
            Jpximage white_ref_image = null;
            Jpximage fragment_image = null;
            Object vb = null;
            try {
                vb = imageobj.startAccess();
                if (jpxabort != null && jpxabort.abortfunc(0, 0) != 0) {}
                Jpximagedata database = imageobj.getImageData();
                Kpxvidstate kxstate = new Kpxvidstate();
                pxlib.getState(0, 31232 + imageobj.getDefineState(), kxstate);

                white_ref_image = new Jpximage(14);
                if (database.pixies > 1) {
                    pxlib.initPximage(imageobj.getUnitBit(), white_ref_image, 33, 0,
                                      31232 + imageobj.getDefineState(), imagevorker.getCurrentBuffer() + 1, 0);
                }
                else {
                    pxlib.initPximage(imageobj.getUnitBit(), white_ref_image, 1, 0,
                                      31232 + imageobj.getDefineState(), imagevorker.getCurrentBuffer() + 1, 0);
                }
                // Clearing bit 0 puts the window on even coordinates, e.g. nwx 7 becomes 6. This
                // keeps each decimated quadrant on the same pixel phase.
                white_ref_image.wind.nwx = black_ref_wind.nwx & ~1;
                white_ref_image.wind.sex = black_ref_wind.sex & ~1;
                white_ref_image.wind.nwy = black_ref_wind.nwy & ~1;
                white_ref_image.wind.sey = black_ref_wind.sey & ~1;
                white_ref_image.xwind(white_ref_image.wind, 115);
                // Each of the four decimated fragments needs at least one pixel, or the average in
                // getColorAverages would divide by zero.
                if (white_ref_image.wind.xdim() >= 2 && white_ref_image.wind.ydim() >= 2) {
                    SiliconVideo9001State minstate = camctrl_.getMinState(oldstate);
                    SiliconVideo9001State maxstate = camctrl_.getMaxState(oldstate);
                    fragment_image = new Jpximage();
                    //for reproducibility always start with the gains set to the minimum,
                    //which also is the least likely to clip
                    oldstate.anagainrgb[3] = oldstate.anagainrgb[2] = oldstate.anagainrgb[1] = oldstate.anagainrgb[0] = cameraWhiteCalibrateMinGain();
                    oldstate.anagaingang = 0.;
                    camctrl_.setState(oldstate);
                    // Any early return leaves the camera with the last gains sent. The finally
                    // block still frees the images and ends access.
                    if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                    //step each gain up toward the brightest quadrant:
                    double foo[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                    adjustBlackValues(foo, kxstate.vidimage);
                    adjustCasOrder(foo);
                    // The full-scale value is (1 << i_bitsused) - 1, e.g. 1023 for 10 bits.
                    if (!checkIntensity(this, foo, (1 << database.i_bitsused) - 1, 20, 80))
                        return;
                    double amax = -1.;
                    int qmax = 0;
                    // With a tie, the first brightest quadrant wins.
                    for (int quad = 0; quad < foo.length; ++quad) {
                        if (foo[quad] > amax) {
                            amax = foo[quad];
                            qmax = quad;
                        }
                    }
                    for (int quad = 0; quad < foo.length; ++quad) {
                        if (quad == qmax) continue;
                        double iterate_imp = foo[qmax] - foo[quad];
                        double best_val = oldstate.anagainrgb[quad];
                        double best_imp = iterate_imp;
                        // Raises this gain one increment per pass until the gap to the brightest
                        // quadrant changes sign or the gain hits its maximum. The value with the
                        // smallest absolute gap is kept. An abort ends the loop and keeps the best
                        // value so far.
                        nextgang: for (; jpxabort == null || jpxabort.abortfunc(0, 0) == 0; ) {
                            // getIncState steps the whole state, but only this quadrant's gain is
                            // taken from it.
                            SiliconVideo9001State iterate = camctrl_.getIncState(oldstate, 1);
                            oldstate.anagainrgb[quad] = iterate.anagainrgb[quad];
                            oldstate.anagaingang = 0.;
                            camctrl_.setCameraState(oldstate);
                            if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                            double bar[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                            adjustBlackValues(bar, kxstate.vidimage);
                            adjustCasOrder(bar);
                            if (!checkIntensity(this, bar, (1 << database.i_bitsused) - 1, 20, 80))
                                return;

                            // The gap is always measured against the quadrant that was brightest
                            // at minimum gain.
                            iterate_imp = bar[qmax] - bar[quad];
                            if (Math.abs(iterate_imp) < Math.abs(best_imp)) {
                                best_val = oldstate.anagainrgb[quad];
                                best_imp = iterate_imp;
                            }
                            if (iterate_imp < 0. || oldstate.anagainrgb[quad] == maxstate.anagainrgb[quad]) break nextgang;
                        }
                        oldstate.anagainrgb[quad] = best_val;
                    }
                    camctrl_.setCameraState(oldstate);

                    //queue every combination of one step down, none or one step up per gain, in random order
                    Vector chv = new Vector();
                    // 3^4 = 81 step combinations minus the all-zero one gives the 80 queued here.
                    // That 80 is the total passed to abortfunc as progress. Each entry is inserted
                    // at a random index from 0 to the current size, inclusive.
                    for (int step0 = -1; step0 <= 1; ++step0) {
                        for (int step1 = -1; step1 <= 1; ++step1) {
                            for (int step2 = -1; step2 <= 1; ++step2) {
                                for (int step3 = -1; step3 <= 1; ++step3) {
                                    if (step0 != 0 || step1 != 0 || step2 != 0 || step3 != 0)
                                        chv.insertElementAt(new int[]{step0, step1, step2, step3}, IntX.round(Math.random() * chv.size()));
                                }
                            }
                        }
                    }
                    // These averages are only a starting value for the first comparison. bestgains
                    // starts as the unstepped gains, so those stay if no candidate is measured.
                    double bestavg[] = {-1e6, -1e6, -1e6, -1e6};
                    double basegains[] = oldstate.anagainrgb.clone();
                    double bestgains[] = oldstate.anagainrgb.clone();
                    nextchange: for (; chv.size() > 0 && (jpxabort == null || jpxabort.abortfunc(80 - chv.size(), 80) == 0); ) {
                        int iterate_chj[] = (int[])chv.elementAt(0);
                        chv.removeElementAt(0);/* dequeue */
                        for (int q = 0; q < 4; ++q) {
                            // A fresh state per gain means inc/dec steps act on that one gain
                            // only, and always start from basegains, never from an earlier
                            // candidate.
                            SiliconVideo9001State tmpstate = new SiliconVideo9001State(
                                is9M(submodel), is9T(submodel), is9P(submodel), is9N(submodel), is9J(submodel), is9F(submodel), isColor(submodel), isCL(submodel)
                            );
                            tmpstate.anagainrgb[q] = basegains[q];
                            if (iterate_chj[q] > 0) tmpstate = camctrl_.getIncState(tmpstate, iterate_chj[q]);
                            if (iterate_chj[q] < 0) tmpstate = camctrl_.getDecState(tmpstate, iterate_chj[q]);
                            // If any gain steps out of the min/max range, the whole combination is
                            // skipped without a snap.
                            if (
                                tmpstate.anagainrgb[q] < minstate.anagainrgb[q] || tmpstate.anagainrgb[q] > maxstate.anagainrgb[q]
                            )
                                continue nextchange;
                            oldstate.anagainrgb[q] = tmpstate.anagainrgb[q];
                        }
                        camctrl_.setCameraState(oldstate);
                        if (!snapN(2, jpxabort, imagevorker, true, kxstate)) return;
                        double bar[] = getColorAverages(white_ref_image, fragment_image, kxstate.vidimage.bp.arg[1]);
                        adjustBlackValues(bar, kxstate.vidimage);
                        adjustCasOrder(bar);
                        if (!checkIntensity(this, bar, (1 << database.i_bitsused) - 1, 20, 80))
                            return;
                        if (getSqrDiff(bar) < getSqrDiff(bestavg)) {
                            bestavg = bar.clone();
                            bestgains = oldstate.anagainrgb.clone();
                        }
                    }
                    // The best combination is applied, or the unstepped gains if none was
                    // measured, followed by one last snap.
                    oldstate.anagainrgb[0] = bestgains[0];
                    oldstate.anagainrgb[1] = bestgains[1];
                    oldstate.anagainrgb[2] = bestgains[2];
                    oldstate.anagainrgb[3] = bestgains[3];
                    camctrl_.setCameraState(oldstate);
                    snapN(2, jpxabort, imagevorker, false, kxstate);
                    return;
                }
                else {
                    ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
                }
            }
            catch (JpxerrnoException jx) {
                ErrLog.post(this, jx);
            }
            finally {
                // This runs on every exit path, including early returns and JpxerrnoException.
                if (white_ref_image != null) white_ref_image.destruct();/* */if (fragment_image != null) fragment_image.destruct();
                imageobj.endAccess(vb);
                // oldstate is exported even after an early return or an error.
                if (okToExportCameraToFormat) PIXCIDXXSV9001Adjust.this.exportCameraToFormat(oldstate);
            }
        }

        /**
         * Returns four quadrant averages in decimation order, before adjustBlackValues and
         * adjustCasOrder.
         */
        private double[] getColorAverages(Jpximage white_ref_image, Jpximage fragment_image, int v) throws JpxerrnoException {
            double acolor[] = new double[]{
                  0.
                , 0.
                , 0.
                , 0.
            };
            for (int i = 0; i < acolor.length; ++i) {
                double volume[] = {0.};
                double x[] = {0.};
                double y[] = {0.};
                // Selects the 2x2 phase of quadrant i, XORed with the two low bits of v. For v=0:
                // i=0 gives decx 1 and decy 0, i=1 gives 0,0, i=2 gives 1,1, and i=3 gives 0,1.
                int decx = ((1 ^ i) & 1) ^ (v & 1);
                int decy = ((i & 2) >> 1) ^ ((v & 2) >> 1);
                fragment_image.pximage_decimate(white_ref_image, 0, 2, 2, decx, decy);
                Jpxipl.pxip8_masscenter(null, fragment_image, volume, x, y);
                // The mean level is mass-center volume divided by the fragment's pixel count.
                acolor[i] = volume[0] / (fragment_image.wind.xdim() * fragment_image.wind.ydim());
            }
            return acolor;
        }

        private void adjustBlackValues(double[] foo, Kpxvidimage kxvidimage) {
            Jpximagedata databaselocal = imageobj.getImageData();
            // Entries 0 and 3 both use black index 1, entry 1 uses 0 and entry 2 uses 2.
            foo[0] = adjustBlackValue(foo[0], kxvidimage, 1, IntX.mask(databaselocal.i_bitsused));
            foo[1] = adjustBlackValue(foo[1], kxvidimage, 0, IntX.mask(databaselocal.i_bitsused));
            foo[2] = adjustBlackValue(foo[2], kxvidimage, 2, IntX.mask(databaselocal.i_bitsused));
            foo[3] = adjustBlackValue(foo[3], kxvidimage, 1, IntX.mask(databaselocal.i_bitsused));
        }

        /**
         * Reverses the four entries, so [a,b,c,d] becomes [d,c,b,a]. It must run after
         * adjustBlackValues, whose indices follow the order before the swap.
         */
        protected void adjustCasOrder(double[] foo) {
            double db = foo[0];
            foo[0] = foo[3];
            foo[3] = db;
            db = foo[1];
            foo[1] = foo[2];
            foo[2] = db;
        }

    }
    
    class AGCPanel
    extends PIXCIDXXAGCPanel
    {
        protected PIXCIDXXSV9001Adjust adjust;
        protected SiliconVideo9001State cam_state;
        protected SiliconVideo9001Control cam_ctrl;
        protected PIXCIDXXSV9001AGCParms parms;
        protected SerialControlParms serialparms;
        protected MuiFlip flp_parms;
        protected MuiFlip flp_btn;
        protected MuiButton btn_advanced;
        protected MuiButton btn_standard;
        protected MuiNumInput ni_minexp;
        protected MuiNumInput ni_maxexp;
        protected MuiNumInput ni_minanagain;
        protected MuiNumInput ni_maxanagain;
        protected MuiNumInput ni_mindiggain;
        protected MuiNumInput ni_maxdiggain;
        protected MuiNumInput ni_minclk;
        protected MuiNumInput ni_maxclk;
        protected MuiGOnInput gon_control;
        protected MuiListInput lst_priority;
        protected final boolean adjustClk = false;
        protected boolean diggain = false;
    }
}
