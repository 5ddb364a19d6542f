class PIXCIDXXGenericCameraLinkAdjust
  extends XCAPCaptureAdjustPanel
  implements MuiInputee {

  MuiListInput lst_cconfigs, lst_bconfigs, lst_mconfigs, lst_fconfigs;

  PIXCIDXXGenericCameraLinkState adjstate;

  MultiTapAnimationPanel cnv_tap;

  int model;

  int warnings = 0x0030;
  boolean isCLGrabber = false;
  boolean isCLPusher = false;
  boolean newGCLStyle = true;


  @Override
  void formatToCameraAndWidgets(CameraState state,
                                Kpxvidstate kpxvidstate) {
    // A scanclass of 0 is treated as 2.
    if (kpxvidstate.vidformat.is.scanclass == 0)
      adjstate.scanclass = 2;
    else
      adjstate.scanclass = kpxvidstate.vidformat.is.scanclass;
    if (!newGCLStyle) {
    if (adjstate.scanclass == 2)
      adjstate.vres = kpxvidstate.vidformat.yviddim[1];
    if (adjstate.scanclass == 1)
      adjstate.ydim = kpxvidstate.vidres.y.datsamples;
    adjstate.hres = kpxvidstate.vidformat.xviddim[1];
    }
    adjstate.hoffset = kpxvidstate.vidformat.is.hoffset;
    adjstate.voffset = kpxvidstate.vidformat.is.voffset;

    // Config codes are 0x10000 | bits-per-pixel << 8 | pixels-per-clock.
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    // This writes back into kpxvidstate, forcing 8 bits at 1 pixel per clock for cconfig 0x61.
    // Later blocks then see those values.
    if (!newGCLStyle && (adjstate.cconfig == 0x61)) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 3)) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 3;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (adjstate.cconfig == 0x62)) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (adjstate.cconfig == 0x63)) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 14 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 14;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 16 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 16;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 8 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 10 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 12 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 8)) {
      adjstate.fconfig = 1 << 16 | 8 << 8 | 8;
      adjstate.clconfig = 0x66;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 10)) {
      adjstate.econfig = 1 << 16 | 8 << 8 | 10;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 8)) {
      adjstate.econfig = 1 << 16 | 10 << 8 | 8;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 5)) {
      adjstate.econfig = 1 << 16 | 16 << 8 | 5;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 16;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.fconfig = 1 << 16 | 16 << 8 | 4;
      adjstate.clconfig = 0x66;
      adjstate.bitdepth = 16;
    }

    if (newGCLStyle) {
      int pixBits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
      // The key is 0x10000 | bits << 8 | (pixelsperclock * pixiesperclock), with each factor
      // raised to at least 1. For example, 10 bits at 2 pixels and 1 pixie per clock gives
      // 0x10a02. A key not listed here leaves clconfig and every config field unchanged.
      switch (0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock)) {
        case 0x10801:
        case 0x10802:
        case 0x10803:
        case 0x10a01:
        case 0x10a02:
        case 0x10c01:
        case 0x10c02:
        case 0x10e01:
        case 0x11001:
          adjstate.clconfig = 0x62;
          adjstate.aconfig = adjstate.bconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x10804:
          // 8 bits at 4 per clock uses the base config plus xconfig = 1 when bit 2 of
          // fgCLMode(model) is clear, and the medium config otherwise.
          if ((fgCLMode(model) & 2) == 0) {
            adjstate.clconfig = 0x62;
            adjstate.aconfig = adjstate.bconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
            adjstate.xconfig = 1;
          } else {
            adjstate.clconfig = 0x6d;
            adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          }
          break;
        case 0x10806:
        case 0x10a03:
        case 0x10a04:
        case 0x10c03:
        case 0x10c04:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x10808:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x1080a:
        case 0x10a08:
        case 0x11005:
          adjstate.clconfig = 0x65;
          adjstate.aconfig = adjstate.econfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x10e02:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x10e04:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x11002:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x11004:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
      }
    }
    // bitpack is updated only for 10, 12 or 14 bits. Other depths keep the previous value.
    if ((kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) || (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) || (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14))
      adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1 : 0;

    if (!newGCLStyle) {
    if (kpxvidstate.vidformat.is.pixiesperclock == 4) {
      // pixhints 36 maps to a cconfig only for the three listed bconfigs. Any other combination
      // leaves cconfig unchanged.
      if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10801))
        adjstate.cconfig = 0x61;
      else if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10a01))
        adjstate.cconfig = 0x62;
      else if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10c01))
        adjstate.cconfig = 0x63;
      else if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
        adjstate.cconfig = 0x21;
        adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
      } else if (kpxvidstate.vidformat.dat.pixhints[0] == 1)
        adjstate.cconfig = 0x01;
     }
    else {
      if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
        adjstate.cconfig = 0x21;
        adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
      } else
        adjstate.cconfig = 0x01;
    }
    }
    else {
    // The new style copies the hint directly. bayerPhase is updated only for hint 33.
    adjstate.cconfig = kpxvidstate.vidformat.dat.pixhints[0];
    if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
      adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
    }
    }


    if (kpxvidstate.vidimage.mt.mode == 0)
      adjstate.tapcorrect = 0;
    else
      adjstate.tapcorrect = kpxvidstate.vidimage.mt.arg[0];

    if (newGCLStyle) {
      //Derived:
      warnings = 0x0030;
      int clc = clconfig() & 0xff;
      // This reads cconfig, so it must follow the cconfig assignment above.
      int pixie_bits = (adjstate.cconfig & 0xf);
      int xdat = kpxvidstate.vidformat.xdatdim[1];
      int ydat = kpxvidstate.vidformat.ydatdim[1];
      // Integer division truncates. For example, if xdat * pixie_bits = 1000 and clc = 3, lval is
      // 333 and warnings becomes 0x0031 because 333.33 != 333. A clc of 0 would throw
      // ArithmeticException.
      adjstate.lval = (xdat * pixie_bits) / clc;
      adjstate.fval = ydat;
      if ((double)(xdat * pixie_bits) / (double)clc != (double)adjstate.lval)
        warnings = 0x0031;
      // tapcorrect is assigned just above, so this block must stay after it.
      if (adjstate.tapcorrect != 0) {
        Jpxyd dope = new Jpxyd();
        Jpxy dummy1 = new Jpxy(), dummy2 = new Jpxy();
        tapDope(adjstate.tapcorrect, null, null, dummy1, dummy2, dope);
        xdat = IntX.round(xdat*dope.xd);
        ydat = IntX.round(ydat*dope.yd);
        // This flags when the tap-scaled dimensions could not be scaled back exactly after
        // rounding.
        if (xdat != (xdat/dope.xd)*dope.xd || ydat != (ydat/dope.yd)*dope.yd)
          warnings = 0x0032;
      }
      adjstate.hres = xdat;
      adjstate.vres = ydat;
      if (adjstate.scanclass == 1)
        adjstate.ydim = kpxvidstate.vidres.y.datsamples;
    }
    if (isCLPusher) {
      // If either the numerator or the denominator is 0, camclock keeps its previous value.
      if (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0) {
        if (kpxvidstate.vidformat.as.pixelclkfreq[1] != 0)
          adjstate.camclock = (double)kpxvidstate.vidformat.as.pixelclkfreq[0] / (double)kpxvidstate.vidformat.as.pixelclkfreq[1];
      }
    } else {
    if (kpxvidstate.vidformat.is.pixelclkfreq[0] != 0) {
      if (kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)
        adjstate.camclock = (double)kpxvidstate.vidformat.is.pixelclkfreq[0] / (double)kpxvidstate.vidformat.is.pixelclkfreq[1];
    }
    }
    boolean setTimings = true;
    if (isCLPusher) {
      // With PRINC bit 1 set, bit 0 clear and both counts zero, no timing fields are derived.
      // Rates, exposure, trigger and polarity keep their previous values.
      if (((kpxvidstate.xcdxxformat.PRINC & 2) != 0) &&
          ((kpxvidstate.xcdxxformat.PRINC & 1) == 0) &&
          (kpxvidstate.xcdxxformat.exsync == 0) &&
          (kpxvidstate.xcdxxformat.prin == 0)) {
        adjstate.videomode = 0x66;
        setTimings = false;
      } else {
        adjstate.videomode = 0x63;
      }
    } else {
      // Without bit 1, videomode is left as it was.
      if ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) {
        adjstate.videomode = 0x63;
      }
    }
    if (setTimings) {
    // Exposure and period times derived from the exsync/prin counts and the prescaler.
    double basetime = (double)adjstate.pixcistepfactor / (adjstate.camclock * 1000000);
    int exsync = kpxvidstate.xcdxxformat.exsync & 0x0000ffff;
    int prin = kpxvidstate.xcdxxformat.prin & 0x0000ffff;
    // PSC comes from PRINC bits 7–9, range 0..7, which gives a multiplier of 1..128.
    int PSC = (kpxvidstate.xcdxxformat.PRINC & 0x00000380) >> 7;
    double t1 = basetime * exsync * Math.pow(2,PSC);
    double t2 = basetime * prin * Math.pow(2,PSC);
    // Only scanclass 1 or 2 updates a rate. Any other value updates only the exposure.
    if (adjstate.scanclass == 2)
      adjstate.framerate = 1/(t1+t2);
    if (adjstate.scanclass == 1)
      adjstate.linerate = 1/(t1+t2);
    adjstate.exposure = t1*1000;
    if (adjstate.scanclass == 1) {
    // Bit 15 of PRINC selects vertinput, and only for scanclass 1.
    switch (kpxvidstate.xcdxxformat.PRINC & 0x00008000) {
      case 0x00000000: adjstate.vertinput = 0x73;
      break;
      case 0x00008000: adjstate.vertinput = 0x6d;
      break;
    }
    }
    // When EXSYNC bit 6 is set, PRINC bit 4 alone gives the trigger polarity.
    if ((kpxvidstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
      switch (kpxvidstate.xcdxxformat.PRINC & 0x00000010) {
        case 0x00000000: adjstate.triginput = '+';
        break;
        case 0x00000010: adjstate.triginput = '-';
        break;
      }
      adjstate.areamode = 23;
    } else {
      // Bits 0, 1 and 4 of PRINC form eight combinations, and all eight are handled, so triginput
      // and areamode are always set here.
      switch (kpxvidstate.xcdxxformat.PRINC & 0x00000013) {
        case 0x00000000:
        case 0x00000010:
          if (adjstate.scanclass == 1) {
            adjstate.triginput = 0x6e;
            adjstate.areamode = 0x63;
          } else {
            adjstate.triginput = 0x62;
            adjstate.areamode = 0x73;
          }
        break;
        case 0x00000001:
        case 0x00000003:
          adjstate.triginput = '+';
          adjstate.areamode = 0x73;
        break;
        case 0x00000002:
        case 0x00000012:
          adjstate.triginput = 0x6e;
          adjstate.areamode = 0x63;
        break;
        case 0x00000011:
        case 0x00000013:
          adjstate.triginput = '-';
          adjstate.areamode = 0x73;
        break;
      }
    }

    if (adjstate.scanclass == 1) {
      adjstate.linemode = 0x63;
      // linemode becomes 0x73 only when vertinput is 0x6d and MWETS bit 9 is set.
      if ((adjstate.vertinput == 0x6d) &&
          ((kpxvidstate.xcdxxformat.MWETS & 0x00000200) != 0))
        adjstate.linemode = 0x73;
    }

    // The default is 0x70, and PRINC bit 2 switches it to 0x6e.
    adjstate.expPolarity = 0x70;
    if ((kpxvidstate.xcdxxformat.PRINC & 0x00000004) != 0) {
      adjstate.expPolarity = 0x6e;
    }
    }  // setTimings

    String[] av = new String[1];
    Frase[ ] af = new Frase[1];
    // The av[0].length() calls below require tapDope to store a non-null string in av[0].
    tapDope(adjstate.tapcorrect, av, af, null, null, null);
    // cnv only uses permute|descrip if permute|descrip.length() > 0:
    cnv_tap.setPermutation (av[0], av[0].length() > 0);
    // Exactly one of the permutation and the description is enabled.
    cnv_tap.setDescription(af[0], av[0].length() == 0);


    if ((isCLGrabber || isCLPusher) &&
        fpgaCL2E1Series(model) &&
        adjstate.clconfig != 0x65)
    {
      adjstate.dvaluse = (kpxvidstate.xcdxxformat.CLCCSEhi & 0x10) >> 4;
      // dvaluse is the inverse of CLCCSEhi bit 4.
      adjstate.dvaluse ^= 1;
    }

    if (isCLPusher || (model == 66)) {
      adjstate.testpattern = kpxvidstate.xcdxxformat.TEST;
    }

    if (isCLPusher) {
      // trigin comes from CLCCSE bits 4–6, range 0..7, and bit 7 gives the polarity.
      adjstate.trigin = (kpxvidstate.xcdxxformat.CLCCSE & 0x70) >> 4;
      adjstate.trigpol = ((kpxvidstate.xcdxxformat.CLCCSE & 0x80) != 0) ? '-' : '+';
    }

    if (newGCLStyle) {
      //Check if wrong lconfigs:
      if ((lst_fconfigs != null) && (lst_mconfigs != null) && (lst_cconfigs != null) && ((!lst_cconfigs.hasItem(adjstate.cconfig)) || (!lst_fconfigs.hasItem(adjstate.fconfig)) || (!lst_mconfigs.hasItem(adjstate.mconfig)))) {
        adjstate.xconfig = 1;
      }
      // The bconfig list is checked only when fgCLMode bit 2 is clear, matching the choice made in
      // case 0x10804.
      if (((fgCLMode(model) & 2) == 0) && (lst_bconfigs != null) && (!lst_bconfigs.hasItem(adjstate.bconfig))) {
        adjstate.xconfig = 1;
      }
    }

    framemode(kpxvidstate);

    super.formatToCameraAndWidgets(state,kpxvidstate);
  }


}
