	/**Driver device parameters. */
	class Kxcdevparms
	{
		/**Timer period. */
		int pollperiod;
		/**Memory size. */
		long memsize;
		/**Memory block size. */
		long memblksize;
		/**Memory hole size. */
		long memholesize;
		/**BIOS hole size. */
		long biosholesize;
		/**Memory start address. */
		long memadrs;
		/**Vector passed up. */ 
		short vectpassup;
		/**Physical unit map. */
		short physunitmap;
		/**Only board model to use. */
		short onlymodel;
		/**Use IRQ flag. */
		byte useirq;
		/**Share IRQ flag. */
		byte shareirq;
		/**Share memory flag. */
		byte sharemem;
		/**Share unit flag. */
		byte shareunit;
		/**Memory map mode. */
		byte memmap;
		/**Timer mode. */
		byte timer;
		/**Buffer status mode. */
		byte bufstat;
		/**I2C frequency. */
		short i2cfreq;
		/**Capture queue size. */
		int captqueuesize;
		/**Camera Link configuration. */
		int cameralink;
		/**Serial buffer size. */
		int serialbufsize;
		/**Serial options. */
		int serialoptions;

	}
