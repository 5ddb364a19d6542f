/*
 * Groups one capture-adjust state with its camera, video and four parameter records in a
 * serializable holder; every field starts null.
 */
import java.io.Serializable;

/**
 * Internal use only.
 */
class KXCAPCaptureAdjust2LoadSaveDope implements Serializable {
    XCAPCaptureAdjustState parms = null;
    CameraState camstate = null;
    Kpxvidstate vidstate = null;
    PIXCIDXXWhiteBalanceParms whitebalanceparms = null;
    PIXCIDXXAGCParms agcparms = null;
    PIXCIDXXGainOffsetParms gocparms = null;
    PIXCIDXXACEParms aceparms = null;
}
