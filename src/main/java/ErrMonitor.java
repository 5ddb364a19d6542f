/**
* ErrMonitor.
*/
class ErrMonitor
	implements Runnable
{
	private Thread							thrd;
	private long							lastkeytest = 0;

	public ErrMonitor()
	{
		// The constructor starts the daemon thread, so building the object is enough to start
		// monitoring.
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-ErrMonitor");
		thrd.setDaemon(true);
		thrd.start();
	}

	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		for (;;)
		{
			try
			{
				if (XXAP.isShutDown())
					break;

				// Wakes once a minute and checks for shutdown both before and after sleeping.
				Thread.sleep(60000);
				if (XXAP.isShutDown())
					break;

				if (XXAP.okObscureRD())
				{
					Runtime rt = Runtime.getRuntime();
					// Warns only if free memory is still under 256 KiB after a gc.
					if (rt.freeMemory() < 256*1024)
					{
						rt.gc();
						if (rt.freeMemory() < 256*1024)
							ErrLog.postWarning(null, new Frase("Running low on memory, free memory="+rt.freeMemory()+"."));
					}
				}

				//
				// Monitor synchronization delays.
				//

				synchronized (theSyncListSync)
				{
					// Each list entry older than 15 seconds is printed again on every pass while
					// it stays in the list.
					for (SyncList list = theSyncList; (list != null); list = list.fwd)
						if (list.time+15000 < System.currentTimeMillis())
							System.out.println("Synchronization deadlock: "
								+list.object.getClass().toString()
								+"."+list.method
								+". "+list.thrd.getName());
				}

				//
				// Fail-safe save when main frame iconified.
				//
				try
				{
					if (WinPeer.IsIconic(XXAP.theMainFrame.gethWnd()))
					{
						if (XXAP.saveSettings())
						{
							MuiParms.parmsList((MuiStyle1)MuiStyle1.getSavee());
							MuiParms.parmsSaveList();
						}
					}
				}
				catch (WinPeerException ex)
				{
				}
			}
			catch (InterruptedException ex)
			{
				// An interrupt just restarts the loop, where shutdown is checked first.
				continue;
			}
		}
	}

	/**
	* SyncList.
	*/
	static class SyncList
	{
		SyncList								fwd;
		/**
		 * Thread and time are taken when the entry is built, in the thread that builds it.
		 */
		Thread									thrd = Thread.currentThread();
		long									time = System.currentTimeMillis();
		Object									object;
		String									method;

		public SyncList(
			Object object,
			String method
			)
		{
			this.object = object;
			this.method = method;
		}

	}

	static private SyncList					theSyncList = null;
	/**
	 * Lock held while the list is walked.
	 */
	static private Integer					theSyncListSync = new Integer(0);


}

/* EOF */
