import java.io.OutputStream;

/**
 * Every upload method below writes register 7 with the current mode before its first other
 * register write, at most once per call, tracked by send2_7. The final write of register 7 must
 * stay after every other block.
 */
class SiliconVideo9001Control extends CameraControlRS232 {

  boolean isSV9P001=false;
  boolean isMT9P001=false;

  boolean combined9T001Gains=true;

  /**
   * Writes only the registers whose inputs differ from oldstate; a null oldstate writes
   * everything. Register 11 is written last, outside the register 7 bracket, and only when size,
   * blanking, subsampling or video mode changed.
   */
  protected void camUploadState9P001(OutputStream out, CameraState newstate, CameraState oldstate)
                                       throws SerialControlException {
    SiliconVideo9001State newdstate = (SiliconVideo9001State)newstate;
    SiliconVideo9001State olddstate = (SiliconVideo9001State)oldstate;
    int mode = 0x0002;
    boolean send2_7 = false;
    // Slew rates are packed at bits 10 and 7 above the fixed 0x0002. A rate wider than 3 bits
    // would spill into the higher field.
    mode |= (newdstate.outputSlewRate<<10) | (newdstate.pixclkSlewRate<<7);

    // Bit 0 is set on the first register 7 write and cleared again at the end. On SV9P001 it stays
    // clear throughout.
    if (!isSV9P001) {
      mode |= 1;
    }

    if (olddstate==null ||
        newdstate.outputSlewRate!=olddstate.outputSlewRate ||
        newdstate.pixclkSlewRate!=olddstate.pixclkSlewRate ||
        newdstate.chipenable!=olddstate.chipenable) {

      send(out,7,(short)mode);
      send2_7=true;
    }

    if (olddstate==null ||
        newdstate.diggaingang!=olddstate.diggaingang ||
        newdstate.anagaingang!=olddstate.anagaingang ||
        newdstate.anagainrgb[0]!=olddstate.anagainrgb[0] ||
        newdstate.anagainrgb[1]!=olddstate.anagainrgb[1] ||
        newdstate.anagainrgb[2]!=olddstate.anagainrgb[2] ||
        newdstate.anagainrgb[3]!=olddstate.anagainrgb[3]
      ) {

      // Each later block repeats this guard so that register 7 goes out first, whichever block
      // happens to run first.
      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int r,g0,g1,b;
      // Channel order is anagainrgb[3], [1], [2], [0] for registers 43 to 46. The black level
      // offsets use the same index mapping.
      if (combined9T001Gains) {
        r =indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[3]));
        g0=indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[1]));
        g1=indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[2]));
        b =indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[0]));
      }
      else {
        // digital gain in the high byte, analog gain code in the low byte
        int digigain = IntX.round((MathX.pow10((newdstate.diggaingang)/20.0)-1.0)*8.0);

        // Digital gain is round((10^(dB/20) - 1) * 8). For example, 6.02 dB gives round((2.0 - 1)
        // * 8) = 8, so a low byte of 0x15 becomes 0x0815.
        r =(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[3]))&255);
        g0=(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[1]))&255);
        g1=(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[2]))&255);
        b =(short)(digigain<<8 | indexToCode9P001(dBGainToIndex9P001(newdstate.anagainrgb[0]))&255);
      }

      // When all four channels carry the same code, one write to register 53 replaces the four
      // per-channel writes.
      if (r==g0 && r==g1 && r==b)
        send(out,53,(short)r);
      else {
        send(out,43,(short)r);
        send(out,44,(short)g0);
        send(out,45,(short)g1);
        send(out,46,(short)b);
      }

    }

    if (olddstate==null ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,5,(short)newdstate.hBlank);
      send(out,6,(short)newdstate.vBlank);
    }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.pixelClkFreq!=olddstate.pixelClkFreq ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.exposure!=olddstate.exposure) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // The line period is divided by 1000 to match the units of exposure.
      double frametime = infoLinePeriod(newdstate)/1000.0;
      double pixclk = newdstate.pixelClkFreq;

      int linedelay = (code9P001Reg22(newdstate)>>4)&3;

      // Rounds up to at least one whole line. The surplus is removed through register 12. Example:
      // line 0.05, exposure 0.12, pixclk 48 gives 3 lines, deltaT 0.03 and deltaSPCLK 720. With
      // linedelay 0 that is 720 - 208 - 98 + 94 - 1 = regB 507.
      long exposureline = (int)Math.max(1.0,Math.ceil(newdstate.exposure/frametime));
      double exposureT = exposureline*frametime;
      double deltaT = exposureT-newdstate.exposure;
      double deltaSPCLK = deltaT*1000.0/(2.0/pixclk); //SPCLK
      // shutter delay, limited to 1232 (fewer than 3 lines) or 1504
      int regB = Math.max(0,(int)Math.min(exposureline<3?1232:1504,
                          Math.max(0.0,deltaSPCLK-208*(linedelay+1)-98.0+94.0))-1);
      double newexp = exposureT-deltaSPCLK*(2.0/pixclk)/1000.0;

      // alternative: rounded line count without shutter delay; use it if it comes closer
      long altline = Math.max(1L,LongX.round(newdstate.exposure/frametime));
      double altexp = altline*frametime-(208*(linedelay+1)+98+0-94)*(2.0/pixclk)/1000.0;
      // If the rounded line count is chosen, the shutter delay must be zero, because altexp
      // assumes none.
      if (Math.abs(newdstate.exposure-altexp)<Math.abs(newdstate.exposure-newexp)) {
        exposureline = altline;
        regB = 0;
      }

      // Only the low 16 bits of the line count are sent.
      send(out,9,(short)(int)(exposureline&0xffffL));
      send(out,12,(short)(regB&0xffff));
    }

    if (olddstate==null ||
        newdstate.testdata!=olddstate.testdata) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int testdata = 0;
      if (newdstate.testdata!=0) {
        // Pattern n becomes 1 | ((n - 1) << 3). For example, 3 gives 0x11. Registers 0xa1 to 0xa4
        // are set before 0xa0 enables the pattern.
        testdata = (1|((newdstate.testdata-1)<<3));
        send(out, 0xa4, (short)111);
        send(out, 0xa1, (short)1023);
        send(out, 0xa2, (short)2047);
        send(out, 0xa3, (short)4095);
      }
      send(out,0xa0,(short)testdata);
    }

    // Also triggers on a testdata change, because bit 0x40 of register 32 depends on it.
    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.subbinsum!=olddstate.subbinsum ||
        newdstate.testdata!=olddstate.testdata ||
        newdstate.scanDirection!=olddstate.scanDirection) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // blackLevelMode keeps its low-byte mode in the low byte and the per-channel mode in the
      // high byte. scanDirection packs two characters the same way.
      int code=0;
      if ((newdstate.blackLevelMode&255)=='n') code|=0x0040;
      if ((newdstate.scanDirection&255)=='B') code|=0x8000;
      if ((newdstate.scanDirection>>8)=='L') code|=0x4000;
      if (newdstate.testdata!=0) code &= (~0x40);
      if (newdstate.subbinsum!=0) code |= 0x20;
      send(out,32,(short)code);
    }

    // Register 75 is written only in low-byte mode 'm', and only its 12 low bits.
    if ((olddstate==null ||
        newdstate.blacklevel!=olddstate.blacklevel) &&
        (newdstate.blackLevelMode&255)=='m') {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }
      send(out,75,(short)(newdstate.blacklevel&0xfff));
    }

    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.blackrgb[0]!=olddstate.blackrgb[0] ||
        newdstate.blackrgb[1]!=olddstate.blackrgb[1] ||
        newdstate.blackrgb[2]!=olddstate.blackrgb[2] ||
        newdstate.blackrgb[3]!=olddstate.blackrgb[3]) {

      int code=0;
      if ((newdstate.blackLevelMode&0xff00)==('m'<<8)) code|=1;

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }
      send(out,0x62,(short)code);

      if ((newdstate.blackLevelMode&0xff00)==('m'<<8)) {
        // Manual offsets are masked to 9 bits.
        send(out,0x60,(short)(newdstate.blackrgb[3]&0x1ff));
        send(out,0x61,(short)(newdstate.blackrgb[0]&0x1ff));
        send(out,0x63,(short)(newdstate.blackrgb[2]&0x1ff));
        send(out,0x64,(short)(newdstate.blackrgb[1]&0x1ff));
      }
    }

    if (olddstate==null ||
        newdstate.aoiLeft!=olddstate.aoiLeft ||
        newdstate.aoiTop!=olddstate.aoiTop ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.aoiHeight!=olddstate.aoiHeight) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      boolean scanDirection_L = ((newdstate.scanDirection>>8)=='L');

      // The row start adds 54 to aoiTop. The column start adds 16 to aoiLeft.
      send(out,3,(short)(newdstate.aoiHeight-1));  // row end
      send(out,1,(short)(newdstate.aoiTop+54)); // row start

      if (scanDirection_L) {
        int rev  = (code9P001Reg23(newdstate)>>4)&3;
        int revcols = (rev+1)*2;

        send(out,4,(short)(newdstate.aoiWidth-1+revcols));
        // When mirrored, the window is counted from the right edge and widened by revcols.
        // Example: MAXWIDTH 100, left 10, width 40 and rev 0 give revcols 2, start 64 and end
        // register 41.
        send(out,2,(short)(newdstate.MAXWIDTH-newdstate.aoiLeft-(newdstate.aoiWidth+revcols)+16));
      } else {
        send(out,4,(short)(newdstate.aoiWidth-1));
        send(out,2,(short)(16+newdstate.aoiLeft));
      }
    }

    if (olddstate==null ||
        newdstate.videoMode!=olddstate.videoMode ||
        newdstate.strobeMode!=olddstate.strobeMode ||
        newdstate.strobeStart!=olddstate.strobeStart ||
        newdstate.strobeEnd!=olddstate.strobeEnd ||
        newdstate.strobeStartEnd!=olddstate.strobeStartEnd) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code=0x4000;
      // Video modes not listed leave only 0x4000 set.
      switch(newdstate.videoMode) {
        case 5:
          code |= 0x01C0;
          break;
        case 17:
          code |= 0x0140;
          break;
        case 20:
          code |= 0x0180;
          break;
        case 'c':
          code |= 0;
          break;
        case 's':
          code |= 0x0100;
          break;
      }
      if (newdstate.strobeMode!=0) {
        if (newdstate.strobeMode=='e') code |= 0x0010;

        if (newdstate.strobeMode=='i') code |= 0x0030;

        if (isMT9P001) {
          code |= ((newdstate.strobeEnd&3) |
                   ((newdstate.strobeStart<<2)&3));
        }
        if (isSV9P001) {
          code |= ((newdstate.strobeStartEnd&255)&3) |
                  (((newdstate.strobeStartEnd>>8)<<2)&3);
        }
      }
      send(out,30,(short)code);
    }

    if (olddstate==null ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code = code9P001Reg23(newdstate);
      send(out,35,(short)code);

      code = code9P001Reg22(newdstate);
      send(out,34,(short)code);
    }

    // Runs only if some block wrote register 7, so bit 0 is never cleared without having been set.
    if (!isSV9P001) {
      if (send2_7) {
        mode &= ~1;
        send(out,7,(short)mode);
      }
    }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.videoMode!=olddstate.videoMode) {
      send(out,11,(short)1);
    }
  }


  /**
   * Same bracket scheme as camUploadState9P001, but bit 0 is always set, and register 7 is also
   * resent when testdata changes.
   */
  protected void camUploadState9M001(OutputStream out, CameraState newstate, CameraState oldstate)
                                       throws SerialControlException {
    SiliconVideo9001State newdstate = (SiliconVideo9001State)newstate;
    SiliconVideo9001State olddstate = (SiliconVideo9001State)oldstate;
    int mode = 0x0002;
    boolean send2_7 = false;
    if (newdstate.chipenable!=1) mode &= ~2;
    // This write happens on every call while testdata is 1, even when nothing changed.
    if (newdstate.testdata==1) {
      send(out,0x32,(short)512);
      mode |= 0x40;
    }
    mode |= 0x0001;

    if (olddstate==null ||
        newdstate.chipenable!=olddstate.chipenable ||
        newdstate.testdata!=olddstate.testdata) {
      send(out,7,(short)mode);
      send2_7=true;
    }

    if (olddstate==null ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,5,(short)newdstate.hBlank);
      send(out,6,(short)newdstate.vBlank);
    }

    if (olddstate==null ||
        newdstate.anagaingang!=olddstate.anagaingang ||
        newdstate.anagainrgb[0]!=olddstate.anagainrgb[0] ||
        newdstate.anagainrgb[1]!=olddstate.anagainrgb[1] ||
        newdstate.anagainrgb[2]!=olddstate.anagainrgb[2] ||
        newdstate.anagainrgb[3]!=olddstate.anagainrgb[3]) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      if (newdstate.anagainrgb[0]==newdstate.anagainrgb[1] &&
          newdstate.anagainrgb[0]==newdstate.anagainrgb[2] &&
          newdstate.anagainrgb[0]==newdstate.anagainrgb[3]) {
        send(out,53,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[3])));
      }
      else {
        send(out,43,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[3])));
        send(out,44,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[1])));
        send(out,45,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[2])));
        send(out,46,(short)indexToCode9M001(dBGainToIndex9M001(newdstate.anagainrgb[0])));
      }

    }

    if (olddstate==null ||
        newdstate.aoiLeft!=olddstate.aoiLeft ||
        newdstate.aoiTop!=olddstate.aoiTop ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.aoiHeight!=olddstate.aoiHeight) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      send(out,4,(short)(newdstate.aoiWidth-1+2));
      send(out,2,(short)(newdstate.aoiLeft+20));
      send(out,3,(short)(newdstate.aoiHeight-1));
      send(out,1,(short)(newdstate.aoiTop+12));
    }

    if (olddstate==null ||
        newdstate.pixelClkFreq!=olddstate.pixelClkFreq ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.microExposure!=olddstate.microExposure ||
        newdstate.exposure!=olddstate.exposure) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // Unlike the 9P001 path, the line period is not scaled here. Instead, pixclk is multiplied
      // by 1000.
      double frametime = infoLinePeriod(newdstate);
      double pixclk = newdstate.pixelClkFreq*1000.0;

      double exposure = newdstate.exposure;
      double micro = (180.0/pixclk);

      // An exposure of at least one line plus 180 pixel clocks is sent as a rounded line count
      // with register 12 zeroed.
      if (exposure-micro>=frametime/1000.0) {
        // whole lines
        int coarse = IntX.round((exposure-micro)/(frametime/1000.0));
        send(out,9,(short)coarse);
        send(out,12,(short)0);
      } else {
        // one line shortened by a number of 4-pixel-clock slices
        int slice = Math.max(0,IntX.round((frametime-newdstate.exposure*1000.0*newdstate.pixelClkFreq-180.0)/4.0));

        // Below one line, exactly one line is sent, shortened by register 12 slices of 4 clocks
        // each, never negative.
        send(out,9,(short)1);
        send(out,12,(short)slice);
      }
      // Register 7 is written here with bit 1 cleared. The closing write at the end restores bit 1
      // from chipenable.
      send(out,7,(short)(mode&~2));
    }

    if (olddstate==null ||
        newdstate.blackLevelMode!=olddstate.blackLevelMode ||
        newdstate.blackrgb[0]!=olddstate.blackrgb[0] ||
        newdstate.blackrgb[1]!=olddstate.blackrgb[1] ||
        newdstate.blackrgb[2]!=olddstate.blackrgb[2] ||
        newdstate.blackrgb[3]!=olddstate.blackrgb[3]) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      // Modes not listed leave 0x498 unchanged.
      int reg98 = 0x498;
      switch (newdstate.blackLevelMode) {
        case 'm': reg98 |= 1; break; // manual offset
        case 'd': reg98 |= 2; break;
        case 'c': reg98 |= 4; break;
        case 'n': reg98 |= 0; break; // no offset
      }

      send(out,0x62,(short)reg98);

      if (newdstate.blackLevelMode=='m') {
        send(out,0x60,(short)(newdstate.blackrgb[3]&0x1ff));
        send(out,0x61,(short)(newdstate.blackrgb[0]&0x1ff));
        send(out,0x63,(short)(newdstate.blackrgb[2]&0x1ff));
        send(out,0x64,(short)(newdstate.blackrgb[1]&0x1ff));
      }
    }

    if (olddstate==null ||
        newdstate.strobeMode!=olddstate.strobeMode ||
        newdstate.videoMode!=olddstate.videoMode ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.scanDirection!=olddstate.scanDirection) {

      if (!send2_7) {
        send(out,7,(short)mode);
        send2_7=true;
      }

      int code=(0x8000);
      int coldrowbin=(0x1104);

      switch (newdstate.strobeMode) {
        case '1': code |= (0x200); break;
        case 'e': code |= (0x600); break;
      }

      // The low byte of subsample is the column factor and the high byte is the row factor. Factor
      // 2 goes to register 32, while 4 and 8 go to register 30. Other factors set nothing.
      switch (newdstate.subsample&255) {
        case 2: coldrowbin |= 0x10; break;  // col_bin
        case 4: code |= 0x08; break;  // col_bin
        case 8: code |= 0x20; break;  // col_bin
        default: break;
      }
      switch (newdstate.subsample>>8) {
        case 2: coldrowbin |= 0x08; break;  // row_bin
        case 4: code |= 0x04; break;  // row_bin
        case 8: code |= 0x10; break;  // row_bin
        default: break;
      }

      if (newdstate.scanDirection==IntX.CC('R','B')) coldrowbin |= 0x8000;
      if (newdstate.videoMode=='s') code |= 0x100;

      send(out,30,(short)code);
      send(out,32,(short)(coldrowbin));
    }

    if (send2_7) { mode &= ~1; send(out,7,(short)mode); }

    if (olddstate==null ||
        newdstate.aoiHeight!=olddstate.aoiHeight ||
        newdstate.aoiWidth!=olddstate.aoiWidth ||
        newdstate.vBlank!=olddstate.vBlank ||
        newdstate.hBlank!=olddstate.hBlank ||
        newdstate.subsample!=olddstate.subsample ||
        newdstate.subbinning!=olddstate.subbinning ||
        newdstate.videoMode!=olddstate.videoMode) {
      send(out,11,(short)1);
    }

  }

}
