class RaptorHawkControl extends CameraControlRS232 {

    MuiCard card;
    MuiNumInput ni_autoRoiWidth;
    MuiButton btn_maxautoroi;

    boolean isOwlCL640 = false;
    boolean isOwlCL640Mini = false;
    boolean isNinox640 = false;
    boolean isOwl1280COTS = false;
    boolean isNinox1280 = false;
    boolean isFalconIII = false;
    boolean disableSerialReceive = false;

    // ********************************************************
    // * Camera communications
    private byte[] query320(byte[] request, int replyLength) throws SerialControlException {
        // Send query to camera

        rs232.rcvQueueRemoveAllElements();
        // The receive queue was emptied just before sending, so the first queued reply belongs to
        // this request.
        rs232.xmt(request);
        logXmt(request);

        // With receive disabled, every query returns 64 zero bytes whatever replyLength asks for.
        if (disableSerialReceive) {
            return new byte[64];
        }

        // Wait for reply from camera -- end a reply is detected if the camera
        // reply ends with 'P'.

        long tstart = System.currentTimeMillis();
        while (tstart + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith((byte) 'P')) {
                break;
            }
            // Polls every 2 ms for the first 100 ms, then every 10 ms until state.timeout runs
            // out.
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 2 : 10);
            if (pan_status != null) pan_status.tickle();
        }
        // A final merge so that element 0 holds everything received, including bytes that arrived
        // after the last check.
        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, request));
        }

        byte[] rcv = rs232.rcvQueueElementAt(0);
        logRcv(rcv);
        rs232.rcvQueueRemoveElementAt(0);

        // The reply must end with 'P' and carry exactly replyLength data bytes before it. The 'P'
        // is stripped from the returned data.
        if (rcv[rcv.length - 1] != 'P') {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, request, rcv));
        } else if (rcv.length - 1 != replyLength) {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, request, rcv));
        }
        byte[] data = new byte[replyLength];
        System.arraycopy(rcv, 0, data, 0, replyLength);
        return data;
    }

    private byte[] query640(byte[] request, int replyLength, int timeout, boolean chksumHandled) throws SerialControlException {
        // Send query to camera.  Use checksum if requested.

        // Reply statuses

        /*
        "P" = Complete Response - Success : Camera successfully processed the command.
        "Q" = Incomplete Response – Comm Timeout Error : Camera failed to receive entire command
        and timed out before processing a command received in error.
        "R" = Incomplete Response – Framing Error : Camera received a command containing a
        hardware framing error (e.g. invalid stop bit).
        "S" = Complete Response – Command Error : Camera failed to execute the command.
        "T" = Complete Response – Command Unrecognized : Camera does not recognize the command.
        "U" = Complete Response – Checksum Error : Invalided Checksum.
        */
        // Something to consider: The camera indicates a good response with "P".
        // Therefore you can determine the response type from the first byte of
        // a response.

        // Extend request with an XOR checksum byte

        boolean addChksum = chksumHandled;
        // The checksum is the XOR of all request bytes, appended as one extra byte. For example,
        // {0x4F, 0x12} gets 0x5D.
        if (addChksum) {
            byte[] req = new byte[request.length + 1];
            System.arraycopy(request, 0, req, 0, request.length);
            for (int k = 0; k < request.length; k++) {
                req[req.length - 1] ^= request[k];
            }
            request = req;
        }

        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(request);
        logXmt(request);

        if (disableSerialReceive) {
            return new byte[64];
        }

        // Wait for reply from camera.  Quit early if we have received expected
        // number of reply bytes.

        long tstart = System.currentTimeMillis();
        while (tstart + timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // Expected size is the data bytes, plus one status byte, plus one checksum byte when
            // enabled. For example, replyLength 2 with checksum is 4 bytes.
            if (rs232.rcvHasData() >= replyLength + 1 + (addChksum ? 1 : 0)) {
                break;
            }
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 5 : 10);
            if (pan_status != null) pan_status.tickle();
        }
        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, request));
        }

        byte[] rcv = rs232.rcvQueueElementAt(0);
        logRcv(rcv);
        rs232.rcvQueueRemoveElementAt(0);

        if (addChksum) {
            // Verify response
            if (rcv.length != replyLength + 1 + (addChksum ? 1 : 0)) {
                throw new SerialControlException(
                        -15,
                        errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
            // The camera's trailing checksum byte must equal the one that was sent.
            if (rcv[rcv.length - 1] != request[request.length - 1]) {
                throw new SerialControlException(
                        -15,
                        errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
        }

        // Check response

        if (rcv[rcv.length - 1 - (addChksum ? 1 : 0)] == 'P' && rcv.length - 1 - (addChksum ? 1 : 0) == replyLength) {
            byte[] data = new byte[replyLength];
            System.arraycopy(rcv, 0, data, 0, replyLength);
            return data;

        } else {
            // On anything but a well-formed 'P' reply, the first byte is read as the status. 'S'
            // and 'U' share code -6.
            switch (rcv[0]) {
                case 'Q':
                    throw new SerialControlException(
                            -11,
                            errorMessage(SerialControlException.mesgNackTimeout, request, rcv));
                case 'R':
                    throw new SerialControlException(
                            -10,
                            errorMessage(SerialControlException.mesgNackFraming, request, rcv));
                case 'S':
                case 'U':
                    throw new SerialControlException(
                            -6,
                            errorMessage(SerialControlException.mesgNackError, request, rcv));
                case 'T':
                    throw new SerialControlException(
                            -9,
                            errorMessage(SerialControlException.mesgNackBadCmnd, request, rcv));
                default:
                    throw new SerialControlException(
                            -15,
                            errorMessage(SerialControlException.mesgBadResponse, request, rcv));
            }
        }
    }

    double infoMinFramePeriod(CameraState state) {
        RaptorHawkState ost = (RaptorHawkState) this.state;
        if (isNinox640) {
            // For Ninox640, roicGain 1 gives about 11.11 ms (90 fps), and other gains about 8.33
            // ms (120 fps). Other models return 0.
            if (ost.roicGain == 1) return 1000.0 / 90.0;
            else return 1000.0 / 120.0;
        }
        return 0;
    }

    // It would be better to have routines that parsed the version.  I.e.
    // versionFPGA.major(), versionFPGA.minor(), versionFPGA.build(), and
    // similarly for other version info.

    boolean isNinox1280Version129(CameraState state) {
        RaptorHawkState ost = (RaptorHawkState) this.state;
        int[] fpgaRequired = new int[]{1, 29};
        if (isNinox1280) {
            if (disableSerialReceive) return true;
            // Compares the version as {major, minor} against {1, 29}. A version of 1.29 or later
            // passes.
            if (IntX.compareInts(ost.fpgaVersions, fpgaRequired) >= 0)
                return true;
        }
        return false;
    }


    @Override
    protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
        RaptorHawkState ost = (RaptorHawkState) this.state;
        boolean foundChksum = false;
        int ptr = 0;
        // The data is a run of records, each a length byte followed by that many command bytes. A
        // record that overruns the buffer ends the upload.
        while (ptr < data.length) {
            int len = data[ptr] & 0xff;
            if (ptr + len > data.length) break;

            // **** Situation with OWL and COTS camera

            if (isOwlCL640 || isOwlCL640Mini || isNinox640 || isOwl1280COTS || isNinox1280 || isFalconIII) {
                if (data[1] == 'O' && (len == 3 || len == 4)) {
                    // Bit 0x40 of the 'O' command's argument decides whether later commands use a
                    // checksum. The setting only takes effect in ost.chksum after the 100 ms
                    // pause.
                    foundChksum = (data[2] & 0x40) != 0;
                    try {
                        // This send always carries a checksum, and a failure does not stop the
                        // upload.
                        send640(null, new byte[]{79, data[2], 80}, ost.timeout, true);
                    } catch (SerialControlException ex) {
                        // ignored
                    }
                    rs232.sleep(100);
                    ost.chksum = foundChksum;
                } else {
                    // When a checksum is flagged, the record's last byte is dropped and send adds
                    // its own per ost.chksum.
                    byte[] cmnd = new byte[len - (foundChksum ? 1 : 0)];
                    System.arraycopy(data, ptr + 1, cmnd, 0, cmnd.length);
                    send(null, cmnd, ost.chksum);
                }
            } else {
                byte[] cmnd = new byte[len];
                System.arraycopy(data, ptr + 1, cmnd, 0, cmnd.length);
                send(null, cmnd);
            }
            // Skips the length byte plus the command bytes.
            ptr += 1 + len;
        }
        return true;
    }


    // *** GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI +++ GUI ***

    @Override
    public void muiAction(Object ui, Object info1, Object info2) {

        if (ui == card) {
            // Switching to the card only refreshes which inputs are disabled.
            setMuiDisable(state);
            return;
        }
        if (ui instanceof MuiInput) {
            getMuiInput(state, ui);
        }

        if (ui == btn_maxautoroi) {
            RaptorHawkState ost = (RaptorHawkState) state;
            ost.autoRoiLeft = 0;
            ost.autoRoiTop = 0;
            ost.autoRoiWidth = ost.MAXWIDTH;
            ost.autoRoiHeight = ost.MAXHEIGHT;

            // After setting the ROI to the full sensor, the event is passed on as if the width
            // input changed.
            ui = ni_autoRoiWidth;
        }
        super.muiAction1(ui, info1);
    }

    // **** don't overwrite any members that are set here!

    public void setState(RaptorHawkState ost) {
        // An equal state is ignored. Otherwise ost's fields are copied into the live state object,
        // which is then applied.
        if (state.equals(ost)) return;
        ost.copy(ost, state);
        super.setCameraState(state);
    }

    public RaptorHawkState getState() {
        // Returns a clone so callers cannot change the live state.
        return (RaptorHawkState) state.clone();
    }
}
