/**
 * This panel lets the user pick the number of threads to use.
 * 
 */
class PickThreadPanel extends MuiListInput {
	/**
	 * Bit flags that can be combined; each set bit adds one percentage entry after the fixed
	 * counts of 1 to 8 threads.
	 */
	public final static int OPTION_CPU100 = 0x01;
	public final static int OPTION_CPU25 =  0x02;
	public final static int OPTION_CPU50 =  0x04;
	public final static int OPTION_CPUALL = OPTION_CPU100 + OPTION_CPU50 + OPTION_CPU25;
    
    public PickThreadPanel(MuiInputee backpointer, RefInt threadCount, MoiFrase frase, String label, String btnCaption, int rowsTall, boolean pAutoCommit, int visibleRows, int cpu_options) {
        super(backpointer, threadCount, frase, label, btnCaption, rowsTall, pAutoCommit, visibleRows);

		final int MIN_CPU = 1;
		final int MAX_CPU = 8;
		addItem(frase, "1 Thread", MIN_CPU);
		for (int i = MIN_CPU + 1; i <= MAX_CPU; i++) {
			addItem(frase, i + " Threads", i);
		}
		// negative codes are percentages of the available CPUs
		if ((cpu_options & OPTION_CPU100) != 0)
			addItem(frase, "All CPUs", -100);
		if ((cpu_options & OPTION_CPU50) != 0)
			addItem(frase, "50% CPUs", -50);
		if ((cpu_options & OPTION_CPU25) != 0)
			addItem(frase, "25% CPUs", -25);

    }
    
    
    //==========================================================================
    // CPU STUFF 
    //==========================================================================
    protected static int cpuCount = 0;
	/**
	 * Caches the processor count on the first call. If the platform is neither Windows nor Linux,
	 * the count stays 0 and is looked up again on every call.
	 */
	public static int cpuCount() {
		if (cpuCount == 0) {
			if (WinPeer.isWindows()) {
				WinPeerSystemInfo sysinfo = new WinPeerSystemInfo();
				WinPeer.GetSystemInfo(sysinfo);
				cpuCount = sysinfo.NumberOfProcessors;
			}
			if (WinPeer.isLinux()) {
				cpuCount = WinPeer.get_nprocs();
			}
		}
		return cpuCount;
	}

	public static int codeToNThreads(int threads) {
		if (threads < 0) {
			// A negative code is a percentage of the processor count; for example, -50 with 8
			// processors gives round(0.5 * 8) = 4 threads.
			threads = IntX.round((-threads / 100.0) * cpuCount());
		}
		// Forces at least one thread. For example, -100 with a processor count of 0 gives 0, which
		// becomes 1.
		threads = Math.max(1, threads);
		return threads;
	}

} // PickThreadPanel
