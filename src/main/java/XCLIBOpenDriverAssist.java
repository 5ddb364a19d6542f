/**
 * Driver-open assistant that plugs XCLIBOpenDriverServices into the shared dialog. When bit 0x100
 * of asstmode is set, buildFeatures first fills in the memory settings (units, buffer size,
 * reserved buffers, model) from the stored driver parameters and the library's state, and only
 * then lets the base class build its features. The three Linux driver selectors differ only in
 * which driver file they pass to the shared builder.
 */
class XCLIBOpenDriverAssist
	extends XXLIBOpenDriverAssistDialog
	implements MuiInputee, Runnable
{

	/**
	 * Field initializers run only after super(...) returns, so this cast copy of the services
	 * object is not yet set while the superclass constructor runs.
	 */
	XCLIBOpenDriverServices driver = (XCLIBOpenDriverServices) super.driver;

	public XCLIBOpenDriverAssist(MuiFrame frame,

			MuiInputee parent,

			Kpxlib pxlib,

			int asstmode,

			boolean requestassist)
	{
		// Uses an empty application name identifier.
		this(frame, parent, pxlib, asstmode, requestassist, "");
	}

	public XCLIBOpenDriverAssist(MuiFrame frame,

			MuiInputee parent,

			Kpxlib pxlib, int asstmode,

			boolean requestassist, String applicationnameidentifier)
	{
		super(frame,

		parent,

		pxlib, asstmode, requestassist,

		new XCLIBOpenDriverServices(),

		applicationnameidentifier);

		new MoiFrases(getClass());

		// Called after the field initializers have run, so the driver field is set by the time any
		// setup depends on it.
		postConstructorInit(asstmode, applicationnameidentifier);
	}

	protected void buildFeatures(int asstmode,
			String applicationnameidentifier, MoiFrases frases,

			boolean versionci, boolean versionbl)
	{
		if ((asstmode & 0x100) != 0)
		{
			XCLIBOpenDriverParms libOpenParms;

			libOpenParms = new XCLIBOpenDriverParms(true);
			libOpenParms.readDriverParms();

			if (libOpenParms.mbset)
			{
				// memUnits counts the set bits of mb, so an mb of 0x5 gives 2; Math.max then makes
				// it at least 1 even when mb is 0 or unset.
				memUnits = IntX.bitcount(libOpenParms.mb);
			}
			memUnits = Math.max(1, memUnits);

			// If getState throws, memBufferSize and memRsvdBuffers keep their earlier values.
			try
			{
				Kpxvidstate vXstate = new Kpxvidstate();
				pxlib.getState(0, 31232, vXstate);
				memBufferSize = vXstate.vidres.frame.pdodalsf;
				memRsvdBuffers = vXstate.vidres.rsvdbuffers;
			}
			catch (JpxerrnoException e)
			{
			}

			memModel = pxlib.getRealModel(0);
		}

		super.buildFeatures(asstmode, applicationnameidentifier, frases,
				versionci, versionbl);
	}

	public void muiAction(Object src, Object id, Object arg0)
	{
		// The id is passed through, but the third argument is always replaced with null.
		super.muiAction(src, id, null);
	}

	public void run()
	{
		super.run();
	}

	protected void build_drvLNXSelectObj(MoiFrases frases,

			MuiLostInput muiparmsobj, String dataobj, int valueAmong)
	{
		// Calls the five-argument overload with the XC Linux driver file; the two selectors below
		// pass the Tty and V4l files.
		build_drvLNXSelectObj(frases,

		muiparmsobj,

		dataobj,

		driver.fileXCLinuxDriver,

		valueAmong);
	}

	protected void build_drv2LNXSelectObj(MoiFrases frases,

			MuiLostInput muiparmsobj, String dataobj, int valueAmong)
	{
		build_drvLNXSelectObj(frases,

		muiparmsobj,

		dataobj,

		driver.fileXCLinuxTtyDriver,

		valueAmong);
	}

	protected void build_drv3LNXSelectObj(MoiFrases frases,

			MuiLostInput muiparmsobj, String dataobj, int valueAmong)
	{
		build_drvLNXSelectObj(frases,

		muiparmsobj,

		dataobj,

		driver.fileXCLinuxV4lDriver,

		valueAmong);
	}

	class XCCLSerial
		extends CLSerial
	{

		public XCCLSerial(MuiWindow parent)
		{
			super(parent);
		}

	}

}
