//=============================================================================
// Capture adjustment panel for the SiliconVideo 9001.
//=============================================================================

class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {



  //=============================================================================
  // CLASS: WhiteBalance9N001Panel -- Panel for SiliconVideo 9001 white balance.
  //=============================================================================


  class WhiteBalance9N001Panel extends WhiteBalance9M001Panel {


    public WhiteBalance9N001Panel(CameraControlPanel ccpanel, Kpxlib _kpxlib,
                          VideoImageObj vidimgobj, ImageVorkerVideo vWorker,
                          PIXCIDXXWhiteBalanceParms wbparms, int flags) {
      // Bit 0x1000 is always added, whatever flags the caller passes.
      super(ccpanel, _kpxlib, vidimgobj, vWorker, wbparms,
                flags | 0x1000);
    }


    /**
     * This panel never drives the camera. Every mode reports no camera change, and all correction
     * comes from the parameters built in enumModeParms.
     */
    @Override
    protected boolean setCameraMode(CameraState c,
                                    CameraControlPanel ccpanel,
                                    boolean force)
    {
      return false;
    }

    /**
     * Returning false for every pair means no two modes are reported as having equal camera
     * settings.
     */
    @Override
    protected boolean compareCameraMode(CameraControlPanel ccpanel,
                                        CameraState c0, CameraState c1)
    {
      return false;
    }

    @Override
    protected CameraState enumModeCamera(int cmode) {
      // Returning null for every mode means no mode carries camera settings to apply.
      return null;
    }

    /**
     * There are five labels, in index order, and _nctmodes() must return this array's length.
     */
    @Override
    protected String[] _ctmodes() {
      return new String[]{"Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K"};
    }

    @Override
    protected int _nctmodes() { return 5; }

    @Override
    protected boolean enumModeParms(int cmode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      if (indexToTriplet(cmode) == (-1)) return false;
      // indexToTriplet packs three selectors into one int: bits 16-23 hold ccmode, bits 8-15
      // cqmode and bits 0-7 bmode. For example, 0x010203 gives ccmode 1, cqmode 2 and bmode 3. A
      // result of -1 means the index maps to no preset, so no parameters are written.
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // A fresh Kpxvidimage is built on every call. Any field a branch does not set keeps its
      // constructor value rather than a value left over from the previously selected mode.
      wbc.vidimage = new Kpxvidimage();
      // When option bit 0x200 is set, bp.arg[0] is not written and keeps its constructed value. A
      // bmode outside 0-4 also leaves it unchanged.
      if ((options & 0x200) == 0)
        switch(bmode) {
        case 0: wbc.vidimage.bp.arg[0] = 27;
        break;

        case 1: wbc.vidimage.bp.arg[0] = 51;
        break;

        case 2: wbc.vidimage.bp.arg[0] = 15;
        break;

        case 3: wbc.vidimage.bp.arg[0] = 18;
        break;

        case 4: wbc.vidimage.bp.arg[0] = 0;
        break;
        }
      // cs.mode is cleared before the switch so that even keys and the default leave it at 0. Only
      // the odd key of a pair changes it.
      wbc.vidimage.cs.mode = 0;
      // The key is ccmode*_ncqmodes()+cqmode, and presets come in pairs of keys. The odd key of
      // each pair sets cs.mode to 1 and then falls through to the even key, which sets everything
      // else. The odd case must stay directly above its even partner, and the even case must end
      // in break.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 3: // 6500K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 2:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3074; // r
          wbc.vidimage.wb.brightreference[0][1] = 4522; // g
          wbc.vidimage.wb.brightreference[0][2] = 4556; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4126; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4094; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4030; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          // Only indices 1 to 4 of ccintorgb are written. Column 4 is zero in every preset.
          wbc.ccintorgb[1][1] = 1.473388671875;
          wbc.ccintorgb[1][2] = -0.320312500000;
          wbc.ccintorgb[1][3] = -0.192626953125;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.253417968750;
          wbc.ccintorgb[2][2] = 2.000000000000;
          wbc.ccintorgb[2][3] = -0.762451171875;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.045410156250;
          wbc.ccintorgb[3][2] = -0.549804687500;
          wbc.ccintorgb[3][3] = 1.627197265625;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 5: // 5000K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 4:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3503; // r
          wbc.vidimage.wb.brightreference[0][1] = 4491; // g
          wbc.vidimage.wb.brightreference[0][2] = 3612; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4078; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4110; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4046; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.294433593750;
          wbc.ccintorgb[1][2] = -0.215087890625;
          wbc.ccintorgb[1][3] = -0.092285156250;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.239013671875;
          wbc.ccintorgb[2][2] = 1.620117187500;
          wbc.ccintorgb[2][3] = -0.365478515625;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.098632812500;
          wbc.ccintorgb[3][2] = -0.634277343750;
          wbc.ccintorgb[3][3] = 1.686279296875;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 7: // 4100K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 6:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 3557; // r
          wbc.vidimage.wb.brightreference[0][1] = 4569; // g
          wbc.vidimage.wb.brightreference[0][2] = 3446; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4109; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4141; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4205; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.552978515625;
          wbc.ccintorgb[1][2] = -0.472167968750;
          wbc.ccintorgb[1][3] = -0.104736328125;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.482666015625;
          wbc.ccintorgb[2][2] = 1.874267578125;
          wbc.ccintorgb[2][3] = -0.374023437500;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.218261718750;
          wbc.ccintorgb[3][2] = -0.608154296875;
          wbc.ccintorgb[3][3] = 1.798339843750;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      case 9: // 2800K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 8:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4738; // r
          wbc.vidimage.wb.brightreference[0][1] = 4104; // g
          wbc.vidimage.wb.brightreference[0][2] = 2642; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4101; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4133; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4197; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 1.090576171875;
          wbc.ccintorgb[1][2] = -0.045654296875;
          wbc.ccintorgb[1][3] = -0.015136718750;
          wbc.ccintorgb[1][4] = 0.000000000000;
          wbc.ccintorgb[2][1] = -0.547851562500;
          wbc.ccintorgb[2][2] = 1.738525390625;
          wbc.ccintorgb[2][3] = -0.179687500000;
          wbc.ccintorgb[2][4] = 0.000000000000;
          wbc.ccintorgb[3][1] = -0.292236328125;
          wbc.ccintorgb[3][2] = -0.729980468750;
          wbc.ccintorgb[3][3] = 1.886962890625;
          wbc.ccintorgb[3][4] = 0.000000000000;
          wbc.saturation = 100;
          break;
      // Keys with no preset, including a cqmode or ccmode beyond the tables, fall here. The result
      // is an identity matrix with white balance off, and the method still returns true.
      default: // UNCORRECTED
      wbc.vidimage.cs.mode = 0;
      wbc.vidimage.cs.order = 1;
      wbc.vidimage.wb.mode = 0;
      wbc.vidimage.wb.gamma[0][0] = 1000;
      wbc.saturation = 100;
      setIdentity(wbc.ccintorgb);
      break;
      }

      // csintorgb receives the matrix only when a correcting preset was chosen. In the uncorrected
      // case csintorgb is left exactly as the caller passed it.
      if (wbc.vidimage.wb.mode != 0)
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

      // Replicate the first channel's settings into all channels
      for (int cc = 0; cc < 2; cc++) {
        // Row 0 must already be filled by the switch, because every row is copied from it. The
        // cc=0 pass copies row 0 onto itself. Only rows 0 and 1 are filled.
        wbc.vidimage.wb.gamma[cc][2] = wbc.vidimage.wb.gamma[cc][1] = wbc.vidimage.wb.gamma[cc][0] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[cc][2] = wbc.vidimage.wb.darkreference[cc][1] = wbc.vidimage.wb.darkreference[cc][0] = wbc.vidimage.wb.darkreference[0][0];

        wbc.vidimage.wb.brighttarget[cc][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[cc][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[cc][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[cc][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[cc][1] =  wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[cc][2] =  wbc.vidimage.wb.brightreference[0][2];
      }

      return true;
    }


  } // CLASS: WhiteBalance9N001Panel





  //=============================================================================
  // CLASS: WhiteBalance9P001Panel -- Panel for SiliconVideo 9001 white balance.
  //=============================================================================


  class WhiteBalance9P001Panel extends WhiteBalance9M001Panel {


    public WhiteBalance9P001Panel(CameraControlPanel ccpanel, Kpxlib _kpxlib,
                          VideoImageObj vidimgobj, ImageVorkerVideo vWorker,
                          PIXCIDXXWhiteBalanceParms wbparms, int flags) {
      // Bit 0x1000 is always added, whatever flags the caller passes.
      super(ccpanel, _kpxlib, vidimgobj, vWorker, wbparms,
                flags | 0x1000);
    }


    /**
     * This builds the camera-side analog gains for a preset. It returns null for an unmapped index
     * and for any key without gains.
     */
    @Override
    protected CameraState enumModeCamera(int cmode) {
      SiliconVideo9001State c = new SiliconVideo9001State
                (false, false, false, false, false, false, false, false);
      if (indexToTriplet(cmode) == (-1)) return null;
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // Both keys of a pair get identical camera gains, because the odd/even difference applies
      // only to cs.mode in enumModeParms.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 2: // 6500K
      case 3:
          // Elements 0 and 3 stay at 1.023 in every preset, and only elements 1 and 2 vary. The
          // built-in colour gain is disabled so that only these values apply.
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 5.460025441274752;
          c.anagainrgb[2] = 3.5218251811136247;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      case 4: // 5000K
      case 5:
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 6.547178687726607;
          c.anagainrgb[2] = 3.5218251811136247;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      case 6: // 4100K
      case 7:
          c.anagainrgb[0] = 1.023;
          c.anagainrgb[1] = 7.0436503622272495;
          c.anagainrgb[2] = 1.023;
          c.anagainrgb[3] = 1.023;
          c.enableColorGain = 0;
          break;
      // Keys 8 and 9 also land here, because this panel defines no 2800K camera preset.
      default: // UNCORRECTED
      return null;
      }

      return c;
    }


    @Override
    protected boolean enumModeParms(int cmode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      if (indexToTriplet(cmode) == (-1)) return false;
      int ccmode = (indexToTriplet(cmode) >> 16) & 0xFF;
      int cqmode = (indexToTriplet(cmode) >> 8) & 0xFF;
      int bmode  = (indexToTriplet(cmode) >> 0) & 0xFF;
      // A fresh Kpxvidimage is built on every call, so fields not set below keep their constructor
      // values.
      wbc.vidimage = new Kpxvidimage();
      // When option bit 0x200 is set, or bmode is outside 0-4, bp.arg[0] keeps its constructed
      // value.
      if ((options & 0x200) == 0)
        switch(bmode) {
        case 0: wbc.vidimage.bp.arg[0] = 27;
        break;

        case 1: wbc.vidimage.bp.arg[0] = 51;
        break;

        case 2: wbc.vidimage.bp.arg[0] = 15;
        break;

        case 3: wbc.vidimage.bp.arg[0] = 18;
        break;

        case 4: wbc.vidimage.bp.arg[0] = 0;
        break;
        }
      wbc.vidimage.cs.mode = 0;
      // There are three presets here, and keys 8 and 9 fall to the uncorrected default. The
      // pairing and fall-through rules are the same as in enumModeParms above: the odd key sets
      // cs.mode and then shares its partner's settings.
      switch(ccmode*_ncqmodes() + cqmode) {
      case 3: // 6500K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 2:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4027; // r
          wbc.vidimage.wb.brightreference[0][1] = 4094; // g
          wbc.vidimage.wb.brightreference[0][2] = 4249; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4122; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4090; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4026; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  1.1173495054244995;
          wbc.ccintorgb[1][2] =  -0.08562912791967392;
          wbc.ccintorgb[1][3] =  -0.038857463747262955;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.35889866948127747;
          wbc.ccintorgb[2][2] =  1.8392184972763062;
          wbc.ccintorgb[2][3] =  -0.4870758056640625;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.1488683968782425;
          wbc.ccintorgb[3][2] =  -0.6458606123924255;
          wbc.ccintorgb[3][3] =  1.848236083984375;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      case 5: // 5000K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 4:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4161; // r
          wbc.vidimage.wb.brightreference[0][1] = 4129; // g
          wbc.vidimage.wb.brightreference[0][2] = 4062; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4102; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4134; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4198; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  1.3283753395080566;
          wbc.ccintorgb[1][2] =  -0.4449349641799927;
          wbc.ccintorgb[1][3] =  0.11894731968641281;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.49141553044319153;
          wbc.ccintorgb[2][2] =  1.7423268556594849;
          wbc.ccintorgb[2][3] =  -0.24308933317661285;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.22680892050266266;
          wbc.ccintorgb[3][2] =  -0.7464291453361511;
          wbc.ccintorgb[3][3] =  1.926698923110962;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      case 7: // 4100K
        wbc.vidimage.cs.mode = 1;
        // fall thru
      case 6:
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          wbc.vidimage.wb.brightreference[0][0] = 4143; // r
          wbc.vidimage.wb.brightreference[0][1] = 4111; // g
          wbc.vidimage.wb.brightreference[0][2] = 3900; // b
          wbc.vidimage.wb.brighttarget[0][0] = 4126; // r
          wbc.vidimage.wb.brighttarget[0][1] = 4094; // g
          wbc.vidimage.wb.brighttarget[0][2] = 4030; // b
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] =  0.930664062500;
          wbc.ccintorgb[1][2] =  0.177734375000;
          wbc.ccintorgb[1][3] =  -0.116699218750;
          wbc.ccintorgb[1][4] =  0.000000000000;
          wbc.ccintorgb[2][1] =  -0.523681640625;
          wbc.ccintorgb[2][2] =  1.994628906250;
          wbc.ccintorgb[2][3] =  -0.455810546875;
          wbc.ccintorgb[2][4] =  0.000000000000;
          wbc.ccintorgb[3][1] =  -0.478027343750;
          wbc.ccintorgb[3][2] =  -1.103271484375;
          wbc.ccintorgb[3][3] =  2.524658203125;
          wbc.ccintorgb[3][4] =  0.000000000000;
          wbc.saturation = 100;
          break;
      default: // UNCORRECTED
                wbc.vidimage.cs.mode = 0;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.saturation = 100;
                setIdentity(wbc.ccintorgb);
                break;
      }

      // csintorgb is replaced only for correcting presets. The uncorrected default leaves it
      // untouched.
      if (wbc.vidimage.wb.mode != 0)
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

      // Replicate the first channel's settings into all channels
      for (int cc = 0; cc < 2; cc++) {
        // Row 0 must be filled before this loop, because rows 0 and 1 are both copied from it.
        wbc.vidimage.wb.gamma[cc][2] = wbc.vidimage.wb.gamma[cc][1] = wbc.vidimage.wb.gamma[cc][0] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[cc][2] = wbc.vidimage.wb.darkreference[cc][1] = wbc.vidimage.wb.darkreference[cc][0] = wbc.vidimage.wb.darkreference[0][0];

        wbc.vidimage.wb.brighttarget[cc][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[cc][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[cc][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[cc][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[cc][1] =  wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[cc][2] =  wbc.vidimage.wb.brightreference[0][2];
      }

      return true;
    }


  } // CLASS: WhiteBalance9P001Panel




} // CLASS: PIXCIDXXSV9001Adjust
