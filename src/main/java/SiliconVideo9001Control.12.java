import java.io.IOException;
import java.io.OutputStream;

class SiliconVideo9001Control extends CameraControlRS232 {

    MuiCard card;
    MuiTextInput txt_camModel;
    MuiTextInput txt_camSerial;
    MuiNumInput ni_rawadrs;
    MuiNumInput ni_rawdata;
    MuiButton btn_rawread;
    MuiButton btn_rawwrite;
    MuiButton btn_rawdump;
    MuiButton btn_eepromwrite;
    MuiButton btn_eepromread;

boolean isXX9M001 = false;
boolean isXX9T001 = false;
boolean isXX9P001 = false;
    boolean isXX9N001 = false;
        boolean isXX9J001 = false;
            boolean isXX9F002 = false;

SerialControl rs232;

int[] gainregs = {0x002e, 0x002c, 0x002d, 0x002b, }; //assume 9m001
int[] gainregs9N001 = {0x305c, 0x3058, 0x305a, 0x3056, }; //assume 9N001

private int query9F001CL(Object data, int sensor, int selCL, int dopeRequestAddrBytes, int dopeResponseDataBytes, String defaultValue) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    byte[] upstream = (byte[]) data;
    int rval = -1;

    try {
        for (int idx=0; idx < upstream.length; ) {
            int len = upstream[idx+0]&0xff;
            byte tag = upstream[idx+3];
            if (upstream[idx+4] == selCL && tag == 1+dopeRequestAddrBytes+dopeResponseDataBytes) {
                int addr;
                if (dopeRequestAddrBytes == 1) {
                    addr = ((int) (upstream[idx+5]&0xff));
                } else {
                    addr = ((int) (upstream[idx+5]&0xff)) | ((int) (upstream[idx+5+1]&0xff))<<8;
                }
                if (addr == sensor) {
                    if (dopeResponseDataBytes == 1) {
                        rval = ((int) (upstream[idx+5+dopeRequestAddrBytes]&0xff));
                    } else {
                        rval = ((int) (upstream[idx+5+dopeRequestAddrBytes]&0xff)) | ((int) (upstream[idx+5+dopeRequestAddrBytes+1]&0xff))<<8;
                    }
                }
            }
            idx += len+1;
        }
    } catch (ArrayIndexOutOfBoundsException exception) {
    }

    if (rval >= 0) {
        return rval;
    }
    if (defaultValue != null) {
        throw new SerialControlException(-23, "Register "+ Integer.toString(sensor, 16) +" "+ defaultValue +" value not specified");
    }
    return rval;
}

private int querySensor(Object data, int sensor) throws SerialControlException {
    if (data == null) {
        return querySensor(sensor);
    }

    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    byte[] upstream = (byte[]) data;
    int rval = -1;

    if (state.isCamLink && isXX9J001) {
        for (int idx=0; idx+1+11 <= upstream.length; idx+=12) {
            {
                String t_str = "";
                for (int idx1=0; idx1<12; idx1++) {
                    t_str = t_str +" "+ Integer.toString(upstream[idx+idx1]&0xff, 16);
                }
                System.out.print("query checking dope: "+ t_str);
            }
            int addr = ((int) (upstream[idx+4]&0xff))<<8 | ((int) (upstream[idx+5]&0xff));
            if (addr == sensor) {
                rval = ((int) (upstream[idx+6]&0xff))<<8 | ((int) (upstream[idx+7]&0xff));
            }
        }
    } else if (isXX9N001 | isXX9J001 | isXX9F002) {
        for (int idx=0; idx+3<upstream.length; idx+=4) {
            int addr = ((int) (upstream[idx+0]&0xff))<<8 | ((int) (upstream[idx+1]&0xff));
            if (addr == sensor) {
                rval = ((int) (upstream[idx+2]&0xff))<<8 | ((int) (upstream[idx+3]&0xff));
            }
        }
    } else {
        for (int idx=0; idx+2<upstream.length; idx+=3) {
            int addr = ((int) (upstream[idx+0]&0xff));
            if (addr == sensor) {
                rval = ((int) (upstream[idx+1]&0xff))<<8 | ((int) (upstream[idx+2]&0xff));
            }
        }
    }

    if (rval >= 0) {
        return rval;
    }

    // gain registers not reported individually fall back to the global gain register
    if (isXX9M001 | isXX9P001) {
        if ((sensor == gainregs[0]) | (sensor == gainregs[1]) | (sensor == gainregs[2]) | (sensor == gainregs[3])) {
            return querySensor(data, 0x0035);
        }
    }
    if (isXX9N001) {
        if ((sensor == gainregs9N001[0]) | (sensor == gainregs9N001[1]) |
                (sensor == gainregs9N001[2]) | (sensor == gainregs9N001[3])) {
            return querySensor(data, 0x305e);
        }
    }
    if (isXX9J001 | isXX9F002) {
        if ((sensor == gainregs9N001[0]) | (sensor == gainregs9N001[1]) |
                (sensor == gainregs9N001[2]) | (sensor == gainregs9N001[3])) {
            return querySensor(data, 0x305e);
        }
    }
    if (isXX9J001) {
        if (sensor == 0x306e) {
            return 0x9080;
        }
        if (sensor == 0x0400) {
            return 0;
        }
        if (sensor == 0x0402) {
            return 0;
        }
        if (sensor == 0x0404) {
            return 16;
        }
        if (sensor == 0x0406) {
            return 16;
        }
    }
    if (isXX9N001) {
    }

    throw new SerialControlException(-23, "Register "+ Integer.toString(sensor, 16) +" sensor value not specified");
}

private int querySensor(int sensor) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;

    if (state.isCamLink && isXX9J001|isXX9F002) {
        for (int retry=state.retries; ; retry--) {
            try {
                return query9J001CL(sensor);
            } catch (SerialControlException exception) {
                if (retry <= 0) {
                    throw exception;
                }
            }
        }
    }

    for (int retry=state.retries; ; retry--) {
        try {
            if (isXX9N001 | isXX9J001 | isXX9F002) {
                return query9N001(sensor);
            } else {
                return query9M001(sensor);
            }
        } catch (SerialControlException exception) {
            if (retry > 0) {
                rs232.sleep(10);
            } else {
                throw new SerialControlException(exception.code, errorMessage(exception.getMessage(), "", ""));
            }
        }
    }
}

private int query9J001CL(int sensor)
            throws SerialControlException {
    byte[] xmtBuffer = new byte[9];
    xmtBuffer[0] = (byte) 'S';
    xmtBuffer[1] = (byte) 0x20;
    xmtBuffer[2] = (byte) 0x02;
    xmtBuffer[3] = (byte) (sensor>>8);
    xmtBuffer[4] = (byte) (sensor>>0);
    xmtBuffer[5] = (byte) 'S';
    xmtBuffer[6] = (byte) 0x21;
    xmtBuffer[7] = (byte) 0x02;
    xmtBuffer[8] = (byte) 'P';
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(xmtBuffer);
    logXmt(xmtBuffer);

    long tickTime = System.currentTimeMillis();
    while (tickTime+state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasData() >= 2) {
            break;
        }
        rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
        if (pan_status != null) {
            pan_status.tickle();
        }
    }

    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0) {
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
    }

    byte[] rcvBuffer = (byte[]) rs232.rcvQueueElementAt(0);
    logRcv(rcvBuffer);
    rs232.rcvQueueRemoveElementAt(0);

    if (rcvBuffer.length != 2) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
    }

    return (((int) rcvBuffer[0]&0xff)<<8) | (((int) rcvBuffer[1])&0xff);
}

private int query9N001(int sensor)
            throws SerialControlException {
    short[] rbuf = new short[1];
    rbuf[0] = 0x0000;
    rs232.ioctlread(sensor, rbuf);
    logIoctlRead((short) sensor, rbuf);
    return rbuf[0] & 0xffff;
}

private int query9M001(int sensor)
            throws SerialControlException {
    short[] rbuf = new short[1];
    rbuf[0] = 0x0000;
    rs232.ioctlread(sensor, rbuf);
    logIoctlRead((byte) sensor, rbuf);
    return rbuf[0] & 0xffff;
}

private String queryEepromCL(int addr, int len) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    for (int retry=state.retries; ; retry--) {
        try {
            return queryEepromCL1(addr, len);
        } catch (SerialControlException exception) {
            if (retry <= 0) {
                throw exception;
            }
        }
    }
}

private void sendEepromCL(OutputStream upstream, int addr, String str) throws SerialControlException {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    for (int retry=state.retries; ; retry--) {
        try {
            {
            byte[] xmtBuffer = StringX.getLowBytes("O\u0001P");
            rs232.xmt(xmtBuffer);
            }
            sendEepromCL1(upstream, addr, str);
            return;
        } catch (SerialControlException exception) {
            if (retry <= 0) {
                throw exception;
            }
        } finally {
            {
            byte[] xmtBuffer = StringX.getLowBytes("O\0P");
            rs232.xmt(xmtBuffer);
            }
        }
    }
}

private void sendEepromCL1(OutputStream upstream, int addr, String str) throws SerialControlException {
    while (str.length() > 0) {
        int blockLen = Math.min(str.length(), 8);
        byte[] xmtBuffer = new byte[4+blockLen+1+3];
        xmtBuffer[0] = (byte) 'S';
        xmtBuffer[1] = (byte) 0xa0;
        xmtBuffer[2] = (byte) (1 + blockLen);
        xmtBuffer[3] = (byte) (addr>>0);
        for (int idx=0; idx < blockLen; idx++) {
            xmtBuffer[4+idx] = (byte) str.charAt(idx);
        }
        xmtBuffer[4+blockLen+0] = (byte) 'P';
        xmtBuffer[4+blockLen+1] = (byte) 'R';
        xmtBuffer[4+blockLen+2] = (byte) 0x0a;
        xmtBuffer[4+blockLen+3] = (byte) 'P';
        addr += blockLen;
        str = str.substring(blockLen);
        if (upstream != null) {
            try {
                upstream.write(xmtBuffer);
            } catch (IOException exception) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, exception.getMessage()));
            }
            return;
        } else {
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(xmtBuffer);
            logXmt(xmtBuffer);
        }

        long tickTime = System.currentTimeMillis();
        while (tickTime+state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasData() >= 1) {
                break;
            }
            rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }

        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
        }

        byte[] rcvBuffer = (byte[]) rs232.rcvQueueElementAt(0);
        logRcv(rcvBuffer);
        rs232.rcvQueueRemoveElementAt(0);

        if ((int) (rcvBuffer[0]&0xff) == 0xf1 | (((int) (rcvBuffer[0]&0xff)) == 0xf2)) {
            throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, xmtBuffer, rcvBuffer));
        } else if (((int) (rcvBuffer[0] & 0xff)) == 0xf8) {
            throw new SerialControlException(-11, errorMessage(SerialControlException.mesgNackTimeout, xmtBuffer, rcvBuffer));
        } else if ((int) (rcvBuffer[0]&0xff) != 0xf0) {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
        }
    }
}

private String queryEepromCL1(int addr, int len)
            throws SerialControlException {
    byte[] xmtBuffer = new byte[8];
    xmtBuffer[0] = (byte) 'S';
    xmtBuffer[1] = (byte) 0xa0;
    xmtBuffer[2] = (byte) (1);
    xmtBuffer[3] = (byte) (addr>>0);
    xmtBuffer[4] = (byte) 'S';
    xmtBuffer[5] = (byte) 0xa1;
    xmtBuffer[6] = (byte) (len);
    xmtBuffer[7] = (byte) 'P';
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(xmtBuffer);
    logXmt(xmtBuffer);

    long tickTime = System.currentTimeMillis();
    while (tickTime+state.timeout > System.currentTimeMillis()) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        if (rs232.rcvHasData() >= len) {
            break;
        }
        rs232.sleep((System.currentTimeMillis()-tickTime < 100) ? 10 : 25);
        if (pan_status != null) {
            pan_status.tickle();
        }
    }

    rs232.rcvMergeElements();

    if (rs232.rcvQueueSize() == 0) {
        throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmtBuffer));
    }

    byte[] rcvBuffer = (byte[]) rs232.rcvQueueElementAt(0);
    logRcv(rcvBuffer);
    rs232.rcvQueueRemoveElementAt(0);

    if (rcvBuffer.length != len) {
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmtBuffer, rcvBuffer));
    }

    return new String(rcvBuffer);
}

@Override
public void muiAction(Object who, Object whatHappened, Object data) {
    SiliconVideo9001State state = (SiliconVideo9001State) this.state;
    if (who == card) {
        setMuiDisable(state);
        return;
    }

    if (who == btn_rawdump) {
        try {
            if (pan_status != null) {
                pan_status.setState(4);
            }
            if (isXX9N001 | isXX9J001 | isXX9F002) {
                for (int idx=0; idx < 0x3fff; idx+=2) {
                  logIoctlDump((short) idx, new short[] {(short) querySensor(idx)});
                }
            } else {
                for (int idx=0; idx <= 0xff; idx++) {
                    logIoctlDump((byte) idx, new short[] {(short) querySensor(idx)});
                }
            }
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
            return;
        } finally {
            if (isChannelOpenOrOffline() && (pan_status != null)) {
                pan_status.setState(2);
            }
        }
        return;
    }

    if (who == btn_rawread | ((who == ni_rawadrs) && (state.autoReadReg != 0))) {
        try {
            int sensor = ((RefInt) ni_rawadrs.getTheVar()).get();
            int datum = querySensor(sensor);
            ni_rawdata.updateVar(datum);
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        return;
    }

    if (who == btn_rawwrite | ((who == ni_rawdata) && (state.autoRiteReg != 0))) {
            try {
        send(null, ((RefInt) ni_rawadrs.getTheVar()).get(), (short) ((RefInt) ni_rawdata.getTheVar()).get());
            } catch (SerialControlException exception) {
                MuiSystem.theErrorLog.post(this, exception);
            }
        return;
    }

    if (who == ni_rawdata) {
        return;
    } else if (who == ni_rawadrs) {
        return;
    }

    if (who == btn_eepromwrite) {
        getMuiInput(who);
        try  {
            String modelStr;
            modelStr = state.camModel;
            modelStr = modelStr.substring(0, ((modelStr.length() > 16) ? 16 : modelStr.length()));
            if (modelStr.length() < 16) {
                modelStr = modelStr + StringX.repeatedChars('\000', 16-modelStr.length());
            }

            String serialStr;
            serialStr = state.camSerial;
            serialStr = serialStr.substring(0, ((serialStr.length() > 16) ? 16 : serialStr.length()));
            if (serialStr.length() < 16) {
                serialStr = serialStr + StringX.repeatedChars('\000', 16-serialStr.length());
            }

            String fpgaVersStr;
            fpgaVersStr = state.camFpgaVers;
            fpgaVersStr = fpgaVersStr.substring(0, ((fpgaVersStr.length() > 16) ? 16 : fpgaVersStr.length()));
            if (fpgaVersStr.length() < 16) {
                fpgaVersStr = fpgaVersStr + StringX.repeatedChars('\000', 16-fpgaVersStr.length());
            }

            sendEepromCL(null, 0, modelStr);
            sendEepromCL(null, 16, serialStr);
            sendEepromCL(null, 16+16, fpgaVersStr);
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        setMuiInput(state);
        return;
    } else if (who == btn_eepromread) {
        try  {
            state.camModel = StringX.trimRight(queryEepromCL(0, 16), '\000');
            state.camSerial = StringX.trimRight(queryEepromCL(16, 16), '\000');
            state.camFpgaVers = StringX.trimRight(queryEepromCL(16+16, 16), '\000');
        } catch (SerialControlException exception) {
            MuiSystem.theErrorLog.post(this, exception);
        }
        setMuiInput(state);
        return;
    }

    if ((txt_camModel != null) && (who == txt_camModel)) {
        return;
    }

    if ((txt_camSerial != null) && (who == txt_camSerial)) {
        return;
    }

    if (who instanceof MuiInput) {
        getMuiInput(who);
    }

    super.muiAction1(who, whatHappened);
}

public void setState(SiliconVideo9001State other) {
    if (state.equals(other)) {
        return;
    }
    other.copy(other, state);
    super.setCameraState(state);
}

public SiliconVideo9001State getState() {
    return (SiliconVideo9001State) state.clone();
}

double infoLinePeriod(CameraState state) {
    SiliconVideo9001State t_state = (SiliconVideo9001State) state;
    return infoLinePeriod(t_state, t_state.hBlank);
}

double infoLinePeriod(SiliconVideo9001State state, int hBlank) {
    double time;
    if (isXX9M001) {
        int minHBlk = 19;
        int nprm_x = 0;
        int nprm_y = -4;
        hBlank = Math.max(hBlank, minHBlk);

        int aoiWidth = state.aoiWidth + 2 - 1;
        int bin_top = aoiWidth + 1;
        int subsample = (state.subsample&0xff00)>>8;
        if (subsample != 1) {
            bin_top = (aoiWidth + subsample) / (2*subsample);
            bin_top *= 2;
        }
        int pxlBlank = 242 + (2 + hBlank - 19);
        int lineMin = bin_top + pxlBlank;
        if (nprm_x*4 > lineMin-548+nprm_y) {
            lineMin += nprm_x*4 - (lineMin-548+nprm_y);
        }

        time = lineMin / state.pixelClkFreq;
        return time;
    }
    if (isXX9T001) {
        int row_time = code9T001Reg22P1(state);
        int minFrameOh = 0;

        int bin_top, frameOh_left;
        int subsample;
        switch (code9T001Reg23(state)&0xf0) {
          case 0x10:
            frameOh_left = 632;
            bin_top = 22;
            break;
          case 0x20:
            frameOh_left = 948;
            bin_top = 14;
            break;
          case 0x00:
          default:
            frameOh_left = 316;
            bin_top = 38;
            break;
        }
        subsample = (state.subsample&0xff00)>>8;
        int width = state.aoiWidth/subsample;
        if (IntX.isOdd(width)) {
            width++;
        }
        bin_top = width + bin_top;
        int time_width = Math.max(row_time + bin_top + hBlank, row_time + frameOh_left + minFrameOh);
        time = time_width / state.pixelClkFreq;
        return time;
    }
    if (isXX9P001) {
        double rowTime;
        double pixelTime = (double) 1/state.pixelClkFreq;
        int frameOh_top;
        int subsample;

        int delta = 1;
        int total_run_width = state.aoiWidth - delta;
        int window_start=0x01, todslibs_bank, row_time;
        todslibs_bank = (code9P001Reg22(state) >> 4) & 0x3;
        row_time = code9P001Reg22(state) & 0x7;
        int virtal_channel = (code9P001Reg23(state) >> 4) & 0x3;
        subsample = code9P001Reg23(state) & 0x7;

        frameOh_top = (208 *(todslibs_bank+1) + 64) + (window_start/2);
        rowTime = 2.0 * Math.ceil((total_run_width + 1)/(2.0*(subsample+1)));
        switch (todslibs_bank << 8 | virtal_channel) {
          case 0x0000:
            frameOh_top = 312;
            break;
          case 0x0001:
            frameOh_top = 292;
            break;
          case 0x0003:
            frameOh_top = 282;
            break;
          case 0x0100:
            frameOh_top = 520;
            break;
          case 0x0101:
            frameOh_top = 500;
            break;
          case 0x0103:
            frameOh_top = 490;
            break;
          case 0x0300:
            frameOh_top = 936;
            break;
          case 0x0301:
            frameOh_top = 916;
            break;
          case 0x0303:
            frameOh_top = 906;
            break;
        }

        int frameOh = 0;
        switch (todslibs_bank << 8 | virtal_channel) {
          case 0x0000:
            frameOh = 450;
            break;
          case 0x0001:
            frameOh = 430;
            break;
          case 0x0003:
            frameOh = 420;
            break;
          case 0x0100:
            frameOh = 800;
            break;
          case 0x0101:
            frameOh = 780;
            break;
          case 0x0103:
            frameOh = 770;
            break;
          case 0x0300:
            frameOh = 1490;
            break;
          case 0x0301:
            frameOh = 1470;
            break;
          case 0x0303:
            frameOh = 1450;
            break;
        }

        time = 2.0*pixelTime*Math.max((rowTime / 2.0) + Math.max(hBlank + 1, Math.max(frameOh_top, frameOh)),
                41 + 208 *(todslibs_bank+1) + 99);

        return time;
    }
    if (isXX9N001 | isXX9J001 | isXX9F002) {
        time = hBlank / vt_pix_clk(state);
        return time;
    } else {
        return 0;
    }
}

double infoFrameRate(CameraState state) {
    SiliconVideo9001State t_state = (SiliconVideo9001State) state;
    return infoFrameRate(t_state, t_state.hBlank, t_state.vBlank);
}

}
