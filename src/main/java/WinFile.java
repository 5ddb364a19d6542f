/**
 * Wraps a native file handle for positioned block reads and writes between the file and native
 * memory addresses, plus truncation. Each constructor opens the file through WinPeer and throws
 * WinPeerException carrying the system message and a hex error code on failure. The read, write
 * and truncate methods choose between a seek-then-transfer path, used on Linux and Windows
 * 95/98/ME, and a path that passes the offset with the call. The I/O methods and free synchronize
 * on the instance, so transfers on one WinFile never overlap.
 */
class WinFile {

    private long hFile;
    /**
     * Set only by the five-argument constructor; the three-argument constructor leaves it false.
     */
    private boolean isWin9598ME = false;

    public
    WinFile(String fileName,
            int access,
            int shareMode,
            int security,
            int createmode)
            throws WinPeerException {
        hFile = WinPeer.CreateFile(fileName, access, shareMode,
                security, createmode);
        if (WinPeer.isWin95() ||
                WinPeer.isWin98() ||
                WinPeer.isWinME()) {
            isWin9598ME = true;
        }
        // The code is appended in hexadecimal, so error 32 appears as "(20)" after the message, or
        // as "20" alone when no message is found.
        if (hFile == WinPeer.InvalidHandleValue()) {
            String msgstr;
            int err;
            err = WinPeer.GetLastError();
            msgstr = WinPeer.FormatMessage(err, false);
            if (msgstr == null) {
                msgstr = Integer.toString(err, 16);
            } else {
                msgstr = msgstr + " (" + Integer.toString(err, 16) + ")";
            }
            throw new WinPeerException(msgstr);
        }
    }

    public
    WinFile(String fileName,
            int access,
            int shareMode)
            throws WinPeerException {
        // This constructor reads the failure code through errno and strerror instead of
        // GetLastError and FormatMessage.
        hFile = WinPeer.open(fileName, access, shareMode);
        if (hFile == WinPeer.InvalidHandleValue()) {
            String msgstr;
            int err;
            err = WinPeer.errno();
            msgstr = WinPeer.strerror(err);
            if (msgstr == null) {
                msgstr = Integer.toString(err, 16);
            } else {
                msgstr = msgstr + " (" + Integer.toString(err, 16) + ")";
            }
            throw new WinPeerException(msgstr);
        }
    }

    protected
    void finalize() throws Throwable {
        WinPeer.CloseHandle(hFile);
        hFile = WinPeer.InvalidHandleValue();
        super.finalize();
    }

    synchronized public
    long getH() {
        return hFile;
    }

    synchronized public
    int writeFile(long wptr, int cnt, int offseta, int offsetb) {
        int i, k;
        int errvar[] = {
                0
        };
        // On the seek path, a zero return from SetFilePointer is taken as failure and the method
        // returns 0 without writing.
        if (WinPeer.isLinux() || isWin9598ME) {
            k = WinPeer.SetFilePointer(hFile, offseta, offsetb);
            if (k == 0) {
                return 0;
            }
            i = WinPeer.WriteFile(hFile, wptr, cnt, null);
        } else {
            // On the offset path, the byte position is offseta multiplied by offsetb, split into
            // low and high 32-bit halves; for example, 4096 and 3 give 12288, sent as 12288 and 0.
            long tmpa = ((long) offseta) * ((long) offsetb);
            for (k = 0; ; k++) {
                i = WinPeer.WriteFile2(hFile, wptr, cnt,
                        (int) (tmpa & 0xffffffff), (int) (tmpa >> 32), errvar);
                // A short write is retried only for the two listed codes, up to ten attempts in
                // all, sleeping 100 ms, then 200 ms and so on up to 900 ms. Any other result ends
                // the loop.
                if ((i != cnt) && (k + 1 < 10)) {
                    // retry a limited number of times on error codes 1453 and 1454
                    if (errvar[0] == 1453 || errvar[0] == 1454) {
                        System.out.println("I/O error: " + errvar[0] + ", retrying");
                        try {
                            Thread.sleep((k + 1) * 100);
                        } catch (InterruptedException z) {
                        }
                        continue;
                    }
                }
                break;
            }
        }
        // errvar is filled only on the offset path, so on the seek path the logged code stays 0.
        if (i != cnt || i == 0) {
            System.out.println("writeFile: i=" + i + " cnt=" + cnt);
            System.out.println("WriteFile Error?: " + Integer.toString(errvar[0]));
            String msg = WinPeer.FormatMessage(errvar[0], false);
            if (msg != null) {
                System.out.println("WriteFile Error?: " + msg);
            }
        }
        // Returns the count reported by the native call; callers compare it with cnt to detect a
        // failure.
        return i;
    }

    synchronized public
    int readFile(long wptr, int cnt, int offseta, int offsetb) {
        int i;
        if (WinPeer.isLinux() || isWin9598ME) {
            int k = WinPeer.SetFilePointer(hFile, offseta, offsetb);
            if (k == 0) {
                return 0;
            }
            i = WinPeer.ReadFile(hFile, wptr, cnt, null);
        } else {
            long tmpa = ((long) offseta) * ((long) offsetb);
            i = WinPeer.ReadFile2(hFile, wptr, cnt,
                    (int) (tmpa & 0xffffffff), (int) (tmpa >> 32), null);
        }
        // readFile passes no error array, so the logged message comes from GetLastError instead.
        if (i != cnt) {
            System.out.println("ReadFile Error?: " +
                    WinPeer.FormatMessage(WinPeer.GetLastError(), false));
        }
        return i;
    }

    /**
     * On Windows the file end is set at the seek position; on Linux ftruncate gets offseta times
     * offsetb. On any other platform j stays false and an error is logged.
     */
    synchronized public
    boolean truncateFile(int offseta, int offsetb) {
        boolean j = false;
        if (WinPeer.isWindows()) {
            int k = WinPeer.SetFilePointer(hFile, offseta, offsetb);
            if (k == 0) {
                return false;
            }
            j = WinPeer.SetEndOfFile(hFile);
        }
        if (WinPeer.isLinux()) {
            j = WinPeer.ftruncate(hFile, ((long) offseta) * ((long) offsetb));
        }
        if (!j) {
            System.out.println("TruncateFile Error?: " +
                    WinPeer.FormatMessage(WinPeer.GetLastError(), false));
        }
        return j;
    }

    /**
     * Leaves the handle set to the invalid value after closing it.
     */
    synchronized public
    void free() {
        WinPeer.CloseHandle(hFile);
        hFile = WinPeer.InvalidHandleValue();
    }
}
