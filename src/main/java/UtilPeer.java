//
//  class UtilPeer
//
//  Native peer interface.
//

class UtilPeer {

    // Port I/O operations.

    public static native boolean inoutp();
    /**
     * Every method here is native with no Java body; calling one before its library is loaded
     * throws UnsatisfiedLinkError. These take the value first and the port second, the reverse of
     * the GenPortOut methods.
     */
    public static native void out1p(int val, int port);
    public static native void out2p(int val, int port);
    public static native void out4p(int val, int port);
    public static native int in1p(int port);
    public static native int in2p(int port);
    public static native int in4p(int port);

    // Generic port operations.

    public static native long GenPortOpen();
    /**
     * Each GenPort call takes the long handle returned by GenPortOpen, and GenPortClose takes that
     * same handle.
     */
    public static native void GenPortOut1(long handle, int port, int value);
    public static native void GenPortOut2(long handle, int port, int value);
    public static native void GenPortOut4(long handle, int port, int value);
    public static native int GenPortIn1(long handle, int port);
    public static native int GenPortIn2(long handle, int port);
    public static native int GenPortIn4(long handle, int port);
    public static native void GenPortClose(long handle);

    // RS232 serial port operations.

    public static native long rs232init2(String portName, int baud, int dataBits, int parity, int stopBits, int flowControl);
    public static native long rs232InvalidFd();
    /**
     * rs232init2 returns the long handle that every other rs232 method takes; read and write pass
     * a buffer plus a length and return an int.
     */
    public static native int rs232write(long handle, byte []buffer, int length);
    public static native int rs232read(long handle, byte []buffer, int length);
    public static native int rs232writeready(long handle);
    public static native int rs232readready(long handle);
    public static native void rs232close(long handle);

    /**
     * These take only the handle and each return one int.
     */
    public static native int rs232baud(long handle);
    public static native int rs232bits(long handle);
    public static native int rs232stopbits(long handle);
    public static native int rs232parity(long handle);
    public static native int rs232flow(long handle);

    // Peer version and heap status.

    public static native String peerVersionId(int major);
    /**
     * Takes the same int major argument as peerVersionId but returns a long.
     */
    public static native long peerHeapStatus(int major);

}
