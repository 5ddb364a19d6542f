/*
 * Builds the capture and playback panel for recording video frames onto up to sixteen XLR
 * recording units (one per set bit of the video control map) and for showing their configuration,
 * status and directory. The constructor binds widgets to the status structures and lays them out
 * on cards. It then checks every valid handle and sets seqstate to -1 on any failure. A capture
 * runs in one of two modes. In buffered DMA mode, startCapture allocates per-unit double buffers,
 * captureRunInitTrigLive arms live capture, and the per-frame callbacks captIOReadBuffer and
 * captIOSaveBuffer copy each frame into those buffers and write full halves to the unit. In direct
 * DMA mode, captureRunBodyPhysDMA points DMA at each unit's base address and polls the recorded
 * length instead. stopCapture frees the buffers and refreshes the status widgets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;

class PIXCISeqXLRPanel extends PIXCISequencePanel implements MuiInputee {
	/**
	 * Sequence object shared with the base panel; supplies the XLR handle array, page size, frame
	 * buffer sizes, maximages and the per-unit slave displays used throughout.
	 */
	protected XCSeqXLRImageObj seqio;

	protected XCSeqXLRImageViewer seqiv;

	/**
	 * Filled in place by XLRPeer.XLRGetVersion in updateDeviceStatus; the widgets are rebound to
	 * fresh copies of its strings after each poll rather than reading it live.
	 */
	protected XLRSoftwareRev SoftRev = new XLRSoftwareRev();

	/**
	 * Overwritten by every updateDeviceStatus call, including the lighter calls made during
	 * recording that skip the configuration and directory queries.
	 */
	protected XLRDevStatus DevStatus = new XLRDevStatus();

	/**
	 * Read by updateFreeSpace and updateRecordStatus1 for TotalCapacity, so those results reflect
	 * the unit last polled with updconf set.
	 */
	protected XLRDevInfo DevInfo = new XLRDevInfo();

	/**
	 * Its Full flag decides whether updateFreeSpace reports zero free space without querying the
	 * recorded length.
	 */
	protected XLRDirInfo DirInfo = new XLRDirInfo();

	protected String DirLabel = "";

	protected MuiTextInput txt_ApiVersion;

	protected MuiTextInput txt_ApiDateCode;

	protected MuiTextInput txt_FirmwareVersion;

	protected MuiTextInput txt_FirmDateCode;

	protected MuiTextInput txt_MonitorVersion;

	protected MuiTextInput txt_XbarVersion;

	protected MuiTextInput txt_AtaVersion;

	protected MuiTextInput txt_UAtaVersion;

	protected MuiTextInput txt_BoardType;

	protected MuiNumInput ni_SerialNum;

	protected MuiNumInput ni_NumDrives;

	protected MuiNumInput ni_NumBuses;

	protected MuiNumInput ni_TotalCapacity;

	protected MuiNumInput ni_MaxBandwidth;

	protected MuiNumInput ni_PciBus;

	protected MuiNumInput ni_PciSlot;

	protected MuiNumInput ni_BaseRange;

	protected MuiNumInput ni_BaseAddr;

	protected MuiNumInput ni_framebufsize;

	protected MuiNumInput ni_framebufheadsize;

	protected MuiNumInput ni_framebuftailsize;

	protected MuiOnInput on_SystemReady;

	protected MuiOnInput on_BootmonReady;

	protected MuiOnInput on_Recording;

	protected MuiOnInput on_FifoActive;

	protected MuiOnInput on_DriveFail;

	protected MuiOnInput on_SysError;

	protected MuiOnInput on_CtlrError;

	protected MuiOnInput on_FifoFull;

	protected MuiOnInput on_infoupdates;

	protected MuiOnInput on_recordstatusupdates;

	protected MuiNumInput ni_dirlength;

	protected MuiNumInput ni_dirapplength;

	protected MuiOnInput on_dirfull;

	protected MuiOnInput on_dirwriteprotect;

	protected MuiTextInput txt_dirlabel;

	protected MuiButton btn_xlrtest;
	
	protected MuiButton btn_test;

	protected MuiNumInput ni_diskspace;

	protected MuiNumInput ni_freespace;

	protected MuiDoxInput dox_recordmode;

	protected MuiDoxInput dox_writemode;

	protected MuiDoxInput dox_xlrinfo;

	/**
	 * Index of the unit whose details are shown, 0 to 3, matching the four selector items; it also
	 * picks the handle that updateDeviceStatus queries.
	 */
	protected int xlrinfo = 0;

	protected MuiNumInput ni_xrwsize;

	protected MuiButton btn_driverassist;

	/**
	 * Number of times the buffer index derived from the recorded length has gone backwards during
	 * one recording; reset by startCapture and added in units of maximages by updateRecordStatus1.
	 */
	protected int xlrwrapcnt = 0;

	/**
	 * Buffer index from the previous updateRecordStatus1 call, kept only to detect that backward
	 * step.
	 */
	protected int xlrwrapcap = 0;

	protected Frase mesgNotReady;

	protected Frase mesgBaseRange;

	protected Frase mesgBaseRange0;

	protected Frase mesgTotalCapacity;

	protected Frase mesgInterlace;

	protected Frase mesgBoard;

	protected Frase mesgNoDLL;

	protected Frase mesgSlow;

	/**
	 * Two host memory buffers per unit bit, used as a double buffer in buffered DMA mode; entries
	 * for units absent from the video control map stay null.
	 */
	protected JpixelMem captmembuf[][] = new JpixelMem[16][2];

	/**
	 * Page-aligned start of each buffer, rounded up with LongX.multup; each buffer gets one extra
	 * page so the rounded start still leaves captmembufsize bytes. With a 4096-byte page, an
	 * address ending in 0x010 rounds up by 0xFF0 bytes, which fits within that page.
	 */
	protected int captmembufadrs[][] = new int[16][2];

	/**
	 * Bytes usable in each half for a unit: the larger of the I/O size override and the frame
	 * size, so it is never smaller than one frame.
	 */
	protected int captmembufsize[] = new int[16];

	/**
	 * Which half (0 or 1) is currently being filled; flipped by XOR with 1 when a half is written
	 * out.
	 */
	protected int captmembufindx[] = new int[16];

	/**
	 * Bytes placed in the current half so far; after a frame spills into the other half it can
	 * exceed captmembufsize until captIOSaveBuffer subtracts a full half.
	 */
	protected int captmembufused[] = new int[16];

	/**
	 * Physical address of each frame buffer, indexed by buffer number minus one, filled by
	 * startCapture for buffered DMA.
	 */
	protected long pixcibufadrs[];

	protected int test;

	protected String mesgVideoToStreamStor;

	/**
	 * Capture cards; kept as a field so setMuiDisable can enable the event start and stop cards
	 * from the capture option bits.
	 */
	protected MuiCard cardcapt;

	public PIXCISeqXLRPanel(Kpxlib pxlib, XCSeqXLRImageObj seqio, XCSeqXLRImageViewer seqiv, VideoImageObj xcio,
			ImageVorkerVideo xciv, PIXCIConduantXLRParms parms) {

		// Falls back to the kept copy of the parameters when none are passed; dispose stores that
		// copy, so settings carry from one panel to the next.
		super(pxlib, xcio, xciv, seqio, seqiv, parms != null ? parms : (PIXCIConduantXLRParms) PIXCIConduantXLRParms
				.getKeeperCopy());

		MoiFrases moiFrases = new MoiFrases(getClass());
		mesgNotReady = moiFrases.ferror("StreamStor {0} not ready for use.");
		mesgBaseRange = moiFrases.ferror("Multiple StreamStor's have different Base Range.");
		mesgTotalCapacity = moiFrases.ferror("Multiple StreamStor's have different Total Capacity.");
		mesgInterlace = moiFrases.ferror("Interlaced formats not supported for use with StreamStor.");
		mesgBoard = moiFrases.ferror("Current frame grabber not supported for use with StreamStor.");
		mesgBaseRange0 = moiFrases.ferror("StreamStor Base Range smaller than frame size.");
		mesgNoDLL = moiFrases
				.ferror("StreamStor unavailable.\nCan't find XLRPEER.DLL or XLRAPI.DLL.\nCheck installation of StreamStor hardware and software.");
		mesgSlow = moiFrases
				.ferror("A captured image could not be saved.\nPrevious image is still being saved.\nUse a slower capture rate or Direct DMA mode.");
		mesgVideoToStreamStor = moiFrases.error("Video to StreamStor");

		// Stored before any widget is built because the widget constructors and setMuiConstraints
		// read seqio.
		this.seqio = seqio;
		this.seqiv = seqiv;

		// Device status.
		txt_ApiVersion = new MuiTextInput(this, moiFrases, "API Version",
				new RefStringVar(SoftRev.ApiVersion), MuiStyle.strWidth / 2, false, 3);
		// Version, configuration and flag widgets start from the empty status structures and are
		// filled by the first updateDeviceStatus call near the end of the constructor.
		txt_ApiDateCode = new MuiTextInput(this, moiFrases, "API Date Code", new RefStringVar(
				SoftRev.ApiDateCode), MuiStyle.strWidth / 2, false, 3);
		txt_FirmwareVersion = new MuiTextInput(this, moiFrases, "Firmware Version", new RefStringVar(
				SoftRev.FirmwareVersion), MuiStyle.strWidth / 2, false, 3);
		txt_FirmDateCode = new MuiTextInput(this, moiFrases, "Firmware Date Code", new RefStringVar(
				SoftRev.FirmDateCode), MuiStyle.strWidth / 2, false, 3);
		txt_MonitorVersion = new MuiTextInput(this, moiFrases, "Monitor Version", new RefStringVar(
				SoftRev.MonitorVersion), MuiStyle.strWidth / 2, false, 3);
		txt_XbarVersion = new MuiTextInput(this, moiFrases, "Xbar Version",
				new RefStringVar(SoftRev.XbarVersion), MuiStyle.strWidth / 2, false, 3);
		txt_AtaVersion = new MuiTextInput(this, moiFrases, "Ata Version", new RefStringVar(SoftRev.AtaVersion),
				MuiStyle.strWidth / 2, false, 3);
		txt_UAtaVersion = new MuiTextInput(this, moiFrases, "UAta Version", new RefStringVar(
				SoftRev.UAtaVersion), MuiStyle.strWidth / 2, false, 3);
		txt_BoardType = new MuiTextInput(this, moiFrases, "Board Type", new RefStringVar(DevInfo.BoardType),
				MuiStyle.strWidth / 2, false, 3);
		ni_SerialNum = new MuiNumInput(this, moiFrases, "Serial Number", new RefIntVar(DevInfo.SerialNum),
				new MoiStrLong(10), MuiStyle.strWidth / 2, 3);
		ni_NumDrives = new MuiNumInput(this, moiFrases, "Number of Drives",
				new RefIntVar(DevInfo.NumDrives), new MoiStrLong(10), MuiStyle.strWidth / 2, 3);
		ni_NumBuses = new MuiNumInput(this, moiFrases, "Number of Buses", new RefIntVar(DevInfo.NumBuses),
				new MoiStrLong(10), MuiStyle.strWidth / 2, 3);
		ni_MaxBandwidth = new MuiNumInput(this, moiFrases, "Max Bandwidth", new RefLongVar(0L), new MoiStrLong(
				10), MuiStyle.strWidth / 2, 3);
		ni_PciBus = new MuiNumInput(this, moiFrases, "PCI Bus", new RefIntVar(0), new MoiStrLong(10),
				MuiStyle.strWidth / 2, 3);
		ni_PciSlot = new MuiNumInput(this, moiFrases, "PCI Slot", new RefIntVar(0), new MoiStrLong(10),
				MuiStyle.strWidth / 2, 3);
		ni_BaseRange = new MuiNumInput(this, moiFrases, "Base Range", new RefLongVar(0L), new MoiStrLong(16),
				MuiStyle.strWidth / 2, 3);
		ni_BaseAddr = new MuiNumInput(this, moiFrases, "Base Addr", new RefLongVar(0L), new MoiStrLong(16),
				MuiStyle.strWidth / 2, 3);
		ni_TotalCapacity = new MuiNumInput(this, moiFrases, "Total Capacity", new RefLongVar(0L),
				new MoiStrLong(10), MuiStyle.strWidth / 2, 3);
		ni_TotalCapacity.setUnits(moiFrases, "pages");
		// Each boolean flag is shown as an on/off input bound to 1 or 0.
		on_SystemReady = new MuiOnInput(this, new RefIntVar(DevStatus.SystemReady ? 1 : 0), 1, 1, moiFrases,
				"System Ready", true, false, 3);
		on_BootmonReady = new MuiOnInput(this, new RefIntVar(DevStatus.BootmonReady ? 1 : 0), 1, 1, moiFrases,
				"Boot Ready", true, false, 3);
		on_Recording = new MuiOnInput(this, new RefIntVar(DevStatus.Recording ? 1 : 0), 1, 1, moiFrases,
				"Recording", true, false, 3);
		on_FifoActive = new MuiOnInput(this, new RefIntVar(DevStatus.FifoActive ? 1 : 0), 1, 1, moiFrases,
				"Fifo Active", true, false, 3);
		on_DriveFail = new MuiOnInput(this, new RefIntVar(DevStatus.DriveFail ? 1 : 0), 1, 1, moiFrases,
				"Drive Fail", true, false, 3);
		on_SysError = new MuiOnInput(this, new RefIntVar(DevStatus.SysError ? 1 : 0), 1, 1, moiFrases,
				"Sys Error", true, false, 3);
		on_CtlrError = new MuiOnInput(this, new RefIntVar(DevStatus.CtlrError ? 1 : 0), 1, 1, moiFrases,
				"Ctlr Error", true, false, 3);
		on_FifoFull = new MuiOnInput(this, new RefIntVar(DevStatus.FifoFull ? 1 : 0), 1, 1, moiFrases,
				"Fifo Full", true, false, 3);
		on_dirwriteprotect = new MuiOnInput(this, new RefIntVar(DirInfo.WriteProtected ? 1 : 0), 1, 1,
				moiFrases, "Write Protected", true, false, 3);
		on_dirfull = new MuiOnInput(this, new RefIntVar(DirInfo.Full ? 1 : 0), 1, 1, moiFrases, "Full", true,
				false, 3);

		// Recording lengths are displayed with byte formatting and are read-only.
		ni_dirlength = new MuiNumInput(this, moiFrases, "Current Recording Length", null,
				new RefLongVar(0L), null, new MoiStrLongBytes(2, 2046, 4, 1), null, MuiStyle.intWidth, false, 3);
		ni_dirapplength = new MuiNumInput(this, moiFrases, "Appended Recording Length", null, new RefLongVar(
				0L), null, new MoiStrLongBytes(2, 2046, 4, 1), null, MuiStyle.intWidth, false, 3);
		txt_dirlabel = new MuiTextInput(this, moiFrases, "Label", new RefStringVar(DirLabel), MuiStyle.strWidth / 2,
		        false, 3);

		// Unit selector with four items; an item is active only when the handle array exists and
		// that handle is valid, so an absent unit cannot be chosen.
		dox_xlrinfo = new MuiDoxInput(this, new RefIntVar(xlrinfo), -1, true, 0);
		for (int p = 0; p < 4; p++) {
			dox_xlrinfo.addItem(moiFrases, "XLR " + Integer.toString(p + 1), p, false);
			dox_xlrinfo.setActive1(seqio.XLRhandle != null && seqio.XLRhandle[p] != XLRPeer.XLRInvalidHandle(),
					p);
		}
		dox_xlrinfo.fixVar();

		on_infoupdates = new MuiOnInput(this, new RefIntVar(parms().infoupdates), -1, 1, moiFrases,
				"Update XLR Status during Recording", "Update XLR Status during Recording", true, true,
				0);
		on_recordstatusupdates = new MuiOnInput(this, new RefIntVar(parms().recordstatusupdates),
				-1, 1, moiFrases, "Minimal Update of Capture Status during Recording",
				"Update Capture Status during Recording", true, true, 0);

		// Total space is the unit's capacity in pages, masked to unsigned, times the page size,
		// times the number of units. For example, 1,000,000 pages × 4096 bytes × 2 units =
		// 8,192,000,000 bytes, which needs the long arithmetic the mask provides.
		ni_diskspace = new MuiNumInput(this, moiFrases, "Disk Total Space", null, new RefLongVar(
				(seqio.DevInfo.TotalCapacity & 0xFFFFFFFFL) * seqio.pagesize * xcio.getVideoControlUnitCount()),
				null, new MoiStrLongBytes(2, 2046, 4, 1), null, MuiStyle.intWidth, false, 35);
		ni_freespace = new MuiNumInput(this, moiFrases, "Disk Free Space", null, new RefLongVar(0L), null,
				new MoiStrLongBytes(2, 2046, 4, 1), null, MuiStyle.intWidth, false, 35);

		// Record mode is stored as the character 'r' or 'a'; captureRunBody and
		// captureRunBodyPhysDMA call XLRAppend for 'a' and XLRRecord otherwise.
		dox_recordmode = new MuiDoxInput(this, new RefIntVar(parms().recordmode), -1, true, 0);
		dox_recordmode.addItem(moiFrases, "Erase & Record", 'r', true);
		dox_recordmode.addItem(moiFrases, "Append & Record", 'a', true);
		dox_recordmode.fixVarActive();
		// Write mode is 'd' or 'b' and selects the whole capture path: makeCaptureVideoControl,
		// captureRunInitTrigLive and captureRunBody all branch on it.
		dox_writemode = new MuiDoxInput(this, new RefIntVar(parms().writemode), -1, true,
				131072);
		dox_writemode.addItem(moiFrases, "Direct DMA", 'd', true);
		dox_writemode.addItem(moiFrases, "Buffered DMA", 'b', true);
		dox_writemode.fixVarActive();
		dox_writemode.setTip(moiFrases, "DMA directly into the StreamStor."
				+ " Once started, an image can't be lost due to operating system overhead, but there is no live video display during recording.",
				'd');
		dox_writemode.setTip(moiFrases, "DMA directly into memory buffers and then into StreamStor."
				+ " Live video display is displayed during recording, but an image could be dropped depending on computer speed and priorities.",
				'b');
		// Images saved is shown read-only and rebound once imagessaved is known at the end of the
		// constructor.
		ni_captsaved = new MuiNumInput(this, moiFrases, "Images Saved", null, new RefIntVar(imagessaved),
				null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 35);

		// The override may be 0 to 16777216 bytes, and 0 means default. A nonzero value below the
		// frame size is raised to the frame size in setMuiConstraints, and the value sets the
		// half-buffer size in startCapture.
		ni_xrwsize = new MuiNumInput(this, moiFrases, "Disk Buffer Size (I/O) Override", null,
				new RefIntVar(parms().xrwsize), new MoiConstraintLong(0L, 16777216L), new MoiStrLongBytes(2,
						199, 4, 1), null, MuiStyle.strWidth, true, 32);
		ni_xrwsize.setUnits(moiFrases, "Default=0");

		// The driver assistant button exists only for boards without on-board frame buffers and
		// for the matching application styles; elsewhere it stays null and every later use checks
		// for null.
		if (!pxlib.hasOnBoardFrameBuffers(xcio.getUnitID())) {
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
				btn_driverassist = new MuiButton(this, moiFrases, "Driver Assistant", 0, 64);
			if (XXAP.isCViewStyle())
				btn_driverassist = new MuiButton(this, moiFrases, "Buffer Setup", 0, 64);
        }

		// These read-only sizes come from the sequence object and appear only on the R&D card.
		ni_framebufsize = new MuiNumInput(this, moiFrases, "Frame Buffer Size", null, new RefIntVar(
				seqio.framebufsize), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
		ni_framebufheadsize = new MuiNumInput(this, moiFrases, "Frame Buffer Header Size", null,
				new RefIntVar(seqio.framebufheadsize), null, new MoiStrLong(10), null, MuiStyle.intWidth,
				11);
		ni_framebuftailsize = new MuiNumInput(this, moiFrases, "Frame Buffer Tail Size", null,
				new RefIntVar(seqio.framebuftailsize), null, new MoiStrLong(10), null, MuiStyle.intWidth,
				11);

        btn_test = new MuiButton(this, moiFrases, "Test");
        
		// Constraints and active states are applied once before layout with a null source, so all
		// of the mutual exclusions in setMuiConstraints run.
		setMuiConstraints(null);
		setMuiDisable();

		// The unit selector lays out in one row and the record mode choices in one column.
		dox_xlrinfo.setLayout(new GridLayout(1, 0));
		dox_recordmode.setLayout(new GridLayout(0, 1));

		// The R&D box puts sizes and timing inputs in column 0, a spacer in column 1, and the skip
		// switches in column 2.
		MuiBoxN rd_box = new MuiBoxN(moiFrases, "R&D", new GridBagLayout());
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framebufsize);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framebufheadsize);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framebuftailsize);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_captpriority);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_captsleep);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_capttout);
		AwtX.gridBagAdd(rd_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_captwait);
		AwtX.gridBagAdd(rd_box, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(rd_box, 2, -1, 1, 1, GridBagConstraints.EAST, on_skipreadbuffer);
		AwtX.gridBagAdd(rd_box, 2, -1, 1, 1, GridBagConstraints.EAST, on_skipwritebuffer);
		AwtX.gridBagAdd(rd_box, 2, -1, 1, 1, GridBagConstraints.EAST, on_skipplayguiupdates);
		AwtX.gridBagAdd(rd_box, 2, -1, 1, 1, GridBagConstraints.EAST, on_skipperformancestats);

		// Fit it together.
		MuiBoxN config_box = new MuiBoxN(moiFrases, "Config", new GridBagLayout());
		// A row index of -1 appends each widget below the previous one in its column.
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_BoardType);
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_SerialNum);
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_NumDrives);
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_NumBuses);
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_TotalCapacity);
		AwtX.gridBagAdd(config_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_MaxBandwidth);

		MuiBoxN pci_box = new MuiBoxN(moiFrases, "PCI", new GridBagLayout());
		AwtX.gridBagAdd(pci_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_PciBus);
		AwtX.gridBagAdd(pci_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_PciSlot);
		AwtX.gridBagAdd(pci_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_BaseAddr);
		AwtX.gridBagAdd(pci_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_BaseRange);

        // Capture status column shown beside the capture cards, with rate, saved and captured
        // counts and free and total space.
        MuiBoxN status_box2 = new MuiBoxN(moiFrases, "Status", new GridBagLayout());
        AwtX.gridBagAdd(status_box2, 1, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.VERTICAL, ni_captrate1);
        AwtX.gridBagAdd(status_box2, 1, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.VERTICAL, ni_captsaved);
        AwtX.gridBagAdd(status_box2, 1, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.VERTICAL, ni_captured);
        AwtX.gridBagAdd(status_box2, 1, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.VERTICAL, ni_freespace);
        AwtX.gridBagAdd(status_box2, 1, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST,
        GridBagConstraints.VERTICAL, ni_diskspace);
        
        // Stays null when there is no driver assistant button; MuiBorderPanel receives it as an
        // empty slot.
        MuiBoxN configure_box = null;
        if (btn_driverassist != null) {
            configure_box = new MuiBoxN(moiFrases, "Configure", new GridBagLayout());
            AwtX.gridBagAdd(configure_box, 0, 0, 1, 1, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, btn_driverassist);
        }

        // The record mode spans two rows in column 0, and the maximum image inputs sit in column
        // 2.
        MuiBoxN captbuff_box = new MuiBoxN(moiFrases, "Capture Buffers", new GridBagLayout());
        AwtX.gridBagAdd(captbuff_box, 0, -1, 1, 2, GridBagConstraints.EAST, dox_recordmode);
		AwtX.gridBagAdd(captbuff_box, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(captbuff_box, 2, -1, 1, 1, GridBagConstraints.EAST, ni_captmaximages);
		AwtX.gridBagAdd(captbuff_box, 2, -1, 1, 1, GridBagConstraints.EAST, on_captimagesmax);

		MuiBoxN captdma_box = new MuiBoxN(moiFrases, "Capture DMA", new GridBagLayout());
		dox_writemode.setLayout(new GridLayout(1, 0));
		AwtX.gridBagAdd(captdma_box, 0, -1, 3, 2, GridBagConstraints.WEST, dox_writemode);

		// A weighted blank label in column 1 pushes the second option group to the right edge.
		MuiBoxN captmode_box = new MuiBoxN(moiFrases, "Capture Mode", new GridBagLayout());
		dox_captop0.setLayout(new GridLayout(0, 1));
		dox_captop1.setLayout(new GridLayout(-1, 2, 0, 0));
		AwtX.gridBagAdd(captmode_box, 0, -1, 1, 2, GridBagConstraints.WEST, dox_captop0);
		AwtX.gridBagAdd(captmode_box, 1, -1, 1, 2, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Label(""));
		AwtX.gridBagAdd(captmode_box, 2, -1, 2, 2, GridBagConstraints.EAST, dox_captop1);

		// The FIFO mode choice gets a larger vertical inset than the inputs above it.
		MuiBoxN captadv_box = new MuiBoxN(moiFrases, "Capture Advanced", new GridBagLayout());
		AwtX.gridBagAdd(captadv_box, 1, -1, 1, 1, GridBagConstraints.EAST, on_recordstatusupdates,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(captadv_box, 1, -1, 1, 1, GridBagConstraints.EAST, ni_xrwsize,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(captadv_box, 1, -1, 2, 3, GridBagConstraints.WEST, dox_captfifomode,
				MuiStyle.getScaledVerticalInsets(200));

		// Date fields are not shown on the play display.
		for (int i = 0; i < ni_dates.length; i++) {
			// Only existing date widgets are removed from the play display box.
			if (ni_dates[i] != null)
				box_display.remove(ni_dates[i]);
		}

		// Version strings are split into two columns of four.
		MuiBoxN version_box = new MuiBoxN(moiFrases, "Version", new GridBagLayout());
		AwtX.gridBagAdd(version_box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ApiVersion);
		AwtX.gridBagAdd(version_box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ApiDateCode);
		AwtX.gridBagAdd(version_box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FirmwareVersion);
		AwtX.gridBagAdd(version_box, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FirmDateCode);
		AwtX.gridBagAdd(version_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_MonitorVersion);
		AwtX.gridBagAdd(version_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_XbarVersion);
		AwtX.gridBagAdd(version_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_AtaVersion);
		AwtX.gridBagAdd(version_box, 1, -1, 1, 1, GridBagConstraints.EAST, txt_UAtaVersion);

		// Status flags are split into two columns of four.
		MuiBoxN status_box = new MuiBoxN(moiFrases, "Status", new GridBagLayout());
		AwtX.gridBagAdd(status_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_SystemReady);
		AwtX.gridBagAdd(status_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_BootmonReady);
		AwtX.gridBagAdd(status_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_Recording);
		AwtX.gridBagAdd(status_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_FifoActive);
		AwtX.gridBagAdd(status_box, 1, -1, 1, 1, GridBagConstraints.WEST, on_DriveFail);
		AwtX.gridBagAdd(status_box, 1, -1, 1, 1, GridBagConstraints.WEST, on_SysError);
		AwtX.gridBagAdd(status_box, 1, -1, 1, 1, GridBagConstraints.WEST, on_CtlrError);
		AwtX.gridBagAdd(status_box, 1, -1, 1, 1, GridBagConstraints.WEST, on_FifoFull);

		// Directory flags sit in column 0, and lengths and label sit in column 2.
		MuiBoxN dir_box = new MuiBoxN(moiFrases, "Directory", new GridBagLayout());
		AwtX.gridBagAdd(dir_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_dirfull);
		AwtX.gridBagAdd(dir_box, 0, -1, 1, 1, GridBagConstraints.WEST, on_dirwriteprotect);
		AwtX.gridBagAdd(dir_box, 1, -1, 1, 1, GridBagConstraints.WEST, new Label("  "));
		AwtX.gridBagAdd(dir_box, 2, -1, 1, 1, GridBagConstraints.EAST, ni_dirlength);
		AwtX.gridBagAdd(dir_box, 2, -1, 1, 1, GridBagConstraints.EAST, ni_dirapplength);
		AwtX.gridBagAdd(dir_box, 2, -1, 1, 1, GridBagConstraints.EAST, txt_dirlabel);

		// Add to pannel.
		MuiCard xlrcard = new MuiCard(131072);
		// Each card has a short tab name and a longer title.
		xlrcard.addCard(moiFrases, "Config", "XLR Config", config_box);
		xlrcard.addCard(moiFrases, "PCI", "XLR PCI", pci_box);
		xlrcard.addCard(moiFrases, "Status", "XLR Status", status_box);
		xlrcard.addCard(moiFrases, "Version", "XLR Version", version_box);
		xlrcard.addCard(moiFrases, "Directory", "XLR Directory", dir_box);

		// Kept in cardcapt so event cards can be enabled later; the first card combines buffer,
		// mode and DMA boxes.
		cardcapt = new MuiCard(131072);
		cardcapt.addCard(moiFrases, "Capture  Mode", new MuiBorderPanel(captbuff_box, null,
				captmode_box, null, captdma_box));
		cardcapt.addCard(moiFrases, "Event Start", "Capture Event Start", pik_trigger0);
		cardcapt.addCard(moiFrases, "Event Stop", "Capture Event Stop", pik_trigger1);
		cardcapt.addCard(moiFrases, "Advanced", "Capture Advanced", captadv_box);
		
	// Capture cards take two grid columns, and the status and configure column takes the third.
	MuiPanel mui_captpanel = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(mui_captpanel, 0, 0, 2, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH, cardcapt);
		AwtX.gridBagAdd(mui_captpanel, 2, 0, 1, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH,
		new MuiBorderPanel(null, null, status_box2, null, configure_box));

        // The R&D card is added only when XXAP.okObscureEPIX allows it.
        MuiCard mui_main = new MuiCard();
		mui_main.addCard(moiFrases, "Capture", mui_captpanel);
		mui_main.addCard(moiFrases, "Play", box_display);
		mui_main.addCard(moiFrases, "StreamStor", new MuiBox1("", new MuiBorderPanel(null, null, xlrcard,
				null, new MuiBorderPanel(on_infoupdates, null, null, null, dox_xlrinfo))));
		if (XXAP.okObscureEPIX())
			mui_main.addCard(moiFrases, "R&D", rd_box);

        swingSetLayout(new BorderLayout());
		swingAdd("Center", mui_main);

        // The Test button is placed only when XXAP.okObscureRD allows it; otherwise a null is
        // passed in its place.
        swingAdd("South", new MuiFlowPanel(btn_record, new Label("  "), btn_std,
                new Label("  "), btn_xlrtest, XXAP.okObscureRD()? btn_test : null));

		// Initialize status values.
		xlrinfo = 0;
		// Initial poll of unit 0 with configuration and directory, so DirInfo.Full is current
		// before updateFreeSpace uses it.
		updateDeviceStatus(xlrinfo, true, true);
		updateFreeSpace(DirInfo.Full);

		// Error check.
		if (seqio.XLRhandle == null) {
			// No DLL.
			ErrLog.postErrorECS(0, this, mesgNoDLL);
			// Marks the panel unusable; the checks below are skipped because there are no handles.
			seqstate = -1;
		} else {
			// Every failed check posts its own message and sets seqstate to -1, so several
			// problems can be reported together.
			try {
				// Invalid handles are skipped; each valid unit after the first is compared with
				// unit 0.
				for (int i = 0; i < seqio.XLRhandle.length; i++) {
					if (seqio.XLRhandle[i] == XLRPeer.XLRInvalidHandle())
						continue;

					// System status check.
					XLRDevStatus devstatus = new XLRDevStatus();
					// A fresh local structure is used, so the displayed DevStatus of the selected
					// unit is not overwritten.
					XLRPeer.XLRGetDeviceStatus(seqio.XLRhandle[i], devstatus);
					if (!devstatus.SystemReady) {
						ErrLog.postError(this, Frase.format(mesgNotReady, new Frase(Integer.toString(i + 1))));
						seqstate = -1;
					}

					// Units must agree on base range and total capacity, because frames are spread
					// across units and sized from unit 0.
					if (i > 0) {
						// Compare base range and total capacity.
						XLRDevInfo dev0info = new XLRDevInfo();
						XLRDevInfo devinfo = new XLRDevInfo();
						XLRPeer.XLRGetDeviceInfo(seqio.XLRhandle[0], dev0info);
						XLRPeer.XLRGetDeviceInfo(seqio.XLRhandle[i], devinfo);

						if (dev0info.BaseRange != devinfo.BaseRange) {
							// Mismatch base range.
							ErrLog.postError(this, mesgBaseRange);
							seqstate = -1;
						}
						if (dev0info.TotalCapacity != devinfo.TotalCapacity) {
							// Mismatch total capacity.
							ErrLog.postError(this, mesgTotalCapacity);
							seqstate = -1;
						}
					}
				}

				// Base range must not be smaller than the frame size.
				XLRDevInfo dev0info = new XLRDevInfo();
				// The base range of unit 0 must hold at least one frame; for example, a frame size
				// of 1,228,800 needs a base range of at least that many bytes.
				XLRPeer.XLRGetDeviceInfo(seqio.XLRhandle[0], dev0info);
				if (dev0info.BaseRange < seqio.framebufsize) {
					// Base range less than frame size.
					ErrLog.postError(this, mesgBaseRange0);
					seqstate = -1;
				}

				// Interlaced buffers are rejected outright.
				if (seqio.bufinterlaced) {
					// Interlaced video detected.
					ErrLog.postError(this, mesgInterlace);
					seqstate = -1;
				}

				// A frame size of 0 means the sequence object could not size frames for this frame
				// grabber, so the board is rejected.
				if (seqio.framebufsize == 0) {
					// Frame grabber not supported.
					ErrLog.postError(this, mesgBoard);
					seqstate = -1;
				}
			} catch (XLRException xlre) {
				seqio.postError(xlre);
			}
		}

		// Set default.  Going with "Playback images in buffer(s)=All".
		if (seqstate != -1) {
			// Only a usable setup takes the saved image count from the sequence dimensions;
			// otherwise imagessaved keeps its inherited value.
			if (seqio.dope != null) {
				imagessaved = seqio.dope.imdim3.sez;
			}
		}
		// Play range defaults to all saved images: with 500 saved the range is 0 to 499, and with
		// none it is 0 to 0 because of the max.
		this.parms.playseqstart = 0;
		this.parms.playseqend = Math.max(imagessaved - 1, 0);
		ni_captsaved.setVar(new RefIntVar(imagessaved));
		ni_playseqstart.setVar(new RefIntVar(this.parms.playseqstart));
		ni_playseqend.setVar(new RefIntVar(this.parms.playseqend));
		// Selects buffer 0 on the slave displays through the three-argument overload in the base
		// class.
		setCurrentBuffer(0, 2, true);

		// Run again so the play constraints use the final imagessaved and the active states
		// reflect seqstate.
		setMuiDisable();
		setMuiConstraints(null);
	}

	/**
	 * Self-test thread: runs XLRPeer.XLRSelfTest on each valid handle in turn. An error on one
	 * handle is posted and the loop moves on to the next. The finally block calls stopCapture on
	 * the owner in all cases, which frees capture buffers and refreshes the status display.
	 */
	static class XLRTest extends Thread {
		// Self-test thread.

		private final PIXCISeqXLRPanel owner;

		/**
		* XLRTest - Construct self-test thread.
		* @param owner
		*/
		public XLRTest(PIXCISeqXLRPanel owner) {
			// Keeps the owning panel so the thread can reach its sequence object and call
			// stopCapture.
			this.owner = owner;
		}

		/**
		* run - Execute self-test thread.
		*/
		public void run() {
			try {
				// Each handle has its own try so one failing unit does not stop the remaining
				// tests.
				for (int i = 0; i < owner.seqio.XLRhandle.length; i++) {
					try {
						if (owner.seqio.XLRhandle[i] != XLRPeer.XLRInvalidHandle())
							XLRPeer.XLRSelfTest(owner.seqio.XLRhandle[i]);
					} catch (XLRException xlrex) {
						owner.seqio.postError(xlrex);
					}
				}
			} finally {
				// Runs even when the loop throws, so the panel always leaves the test state.
				owner.stopCapture();
			}
		}
	}

	/**
	 * Narrows the shared parms field to the XLR parameter type; the constructor always supplies
	 * that type.
	 */
	protected final PIXCIConduantXLRParms parms() {
		return (PIXCIConduantXLRParms) parms;
	}

	/**
	 * Refreshes the widgets for unit i. Status is always polled; configuration and version only
	 * when updconf is set, and directory and label only when upddir is set. On a device error, the
	 * widgets still rebind to whatever the structures hold, so the last good values stay shown.
	 * Calls during recording pass false for both flags to keep polling light.
	 */
	private void updateDeviceStatus(int i, boolean updconf, boolean upddir) {
		// Update device status.
		if ((seqio.XLRhandle != null) && (seqio.XLRhandle[i] != XLRPeer.XLRInvalidHandle()))
			try {
				// Poll current status.
				XLRPeer.XLRGetDeviceStatus(seqio.XLRhandle[i], DevStatus);
				// Configuration and directory queries go through the same handle as the status
				// query above.
				if (updconf) {
					XLRPeer.XLRGetDeviceInfo(seqio.XLRhandle[i], DevInfo);
					XLRPeer.XLRGetVersion(seqio.XLRhandle[i], SoftRev);
				}
				if (upddir) {
					XLRPeer.XLRGetDirectory(seqio.XLRhandle[i], DirInfo);
					DirLabel = XLRPeer.XLRGetLabel(seqio.XLRhandle[i]);
				}
			} catch (XLRException xlrex) {
				seqio.postError(xlrex);
			}

		// Each poll rebinds the flags to new variables built from the current structure values.
		on_SystemReady.setVar(new RefIntVar(DevStatus.SystemReady ? 1 : 0));
		on_BootmonReady.setVar(new RefIntVar(DevStatus.BootmonReady ? 1 : 0));
		on_Recording.setVar(new RefIntVar(DevStatus.Recording ? 1 : 0));
		on_FifoActive.setVar(new RefIntVar(DevStatus.FifoActive ? 1 : 0));
		on_DriveFail.setVar(new RefIntVar(DevStatus.DriveFail ? 1 : 0));
		on_SysError.setVar(new RefIntVar(DevStatus.SysError ? 1 : 0));
		on_CtlrError.setVar(new RefIntVar(DevStatus.CtlrError ? 1 : 0));
		on_FifoFull.setVar(new RefIntVar(DevStatus.FifoFull ? 1 : 0));

		if (updconf) {
			txt_BoardType.setVar(new RefStringVar(DevInfo.BoardType));
			ni_SerialNum.setVar(new RefIntVar(DevInfo.SerialNum));
			ni_NumDrives.setVar(new RefIntVar(DevInfo.NumDrives));
			ni_NumBuses.setVar(new RefIntVar(DevInfo.NumBuses));
			// The mask shows 32-bit counts as unsigned: an int of -1 is displayed as 4294967295.
			ni_TotalCapacity.setVar(new RefLongVar(DevInfo.TotalCapacity & 0xFFFFFFFFL));
			ni_MaxBandwidth.setVar(new RefLongVar(DevInfo.MaxBandwidth & 0xFFFFFFFFL));
			ni_PciBus.setVar(new RefIntVar(DevInfo.PciBus));
			ni_PciSlot.setVar(new RefIntVar(DevInfo.PciSlot));
			ni_BaseAddr.setVar(new RefLongVar(DevInfo.BaseAddr & 0xFFFFFFFFL));
			ni_BaseRange.setVar(new RefLongVar(DevInfo.BaseRange & 0xFFFFFFFFL));

			txt_ApiVersion.setVar(new RefStringVar(SoftRev.ApiVersion));
			txt_ApiDateCode.setVar(new RefStringVar(SoftRev.ApiDateCode));
			txt_FirmwareVersion.setVar(new RefStringVar(SoftRev.FirmwareVersion));
			txt_FirmDateCode.setVar(new RefStringVar(SoftRev.FirmDateCode));
			txt_MonitorVersion.setVar(new RefStringVar(SoftRev.MonitorVersion));
			txt_XbarVersion.setVar(new RefStringVar(SoftRev.XbarVersion));
			txt_AtaVersion.setVar(new RefStringVar(SoftRev.AtaVersion));
			txt_UAtaVersion.setVar(new RefStringVar(SoftRev.UAtaVersion));
		}

		// Directory lengths are longs and need no masking.
		if (upddir) {
			on_dirwriteprotect.setVar(new RefIntVar(DirInfo.WriteProtected ? 1 : 0));
			on_dirfull.setVar(new RefIntVar(DirInfo.Full ? 1 : 0));
			ni_dirlength.setVar(new RefLongVar(DirInfo.Length));
			ni_dirapplength.setVar(new RefLongVar(DirInfo.AppendLength));
			txt_dirlabel.setVar(new RefStringVar(DirLabel));
		}
	}

	/**
	 * Computes free space from unit 0. When iffull is set, the recorded length is taken as the
	 * whole capacity, so the result is 0. Otherwise the length comes from XLRGetLength. A device
	 * error shows 0 and returns early.
	 */
	private void updateFreeSpace(boolean iffull) {
		long freespace = 0;
		// Per-unit capacity in bytes; the unit count is applied after the subtraction.
		long diskspace = (DevInfo.TotalCapacity & 0xFFFFFFFFL) * seqio.pagesize;
		if (iffull)
			freespace = diskspace;
		else
			try {
				// Length is read from unit 0 only, so all units are assumed to record the same
				// amount.
				if ((seqio.XLRhandle != null) && (seqio.XLRhandle[0] != XLRPeer.XLRInvalidHandle()))
					freespace = XLRPeer.XLRGetLength(seqio.XLRhandle[0]);
			} catch (XLRException xlrex) {
				seqio.postError(xlrex);
				ni_freespace.setVar(new RefLongVar(0L));
				return;
			}
		// Example: 1000 pages × 4096 = 4,096,000 bytes, minus 1,000,000 recorded = 3,096,000,
		// times 2 units = 6,192,000 bytes shown. The max clamps a length beyond capacity to 0.
		freespace = diskspace - freespace;
		ni_freespace.setVar(new RefLongVar(Math.max(0L, freespace * xcio.getVideoControlUnitCount())));
	}

	/**
	 * Called repeatedly while direct DMA recording runs. It shows free space and converts the
	 * recorded length of unit 0 into an overall image number that keeps rising even after the
	 * length-based index falls back.
	 */
	private int updateRecordStatus1() {
		// Update record status during XLR recording.
		// Returns overall buffer number.
		long reclength = 0;
		// Capacity of all units together, unlike updateFreeSpace, which works per unit.
		long diskspace = ((DevInfo.TotalCapacity & 0xFFFFFFFFL) * seqio.pagesize) * xcio.getVideoControlUnitCount();
		try {
			if ((seqio.XLRhandle != null) && (seqio.XLRhandle[0] != XLRPeer.XLRInvalidHandle()))
				// Get current rec length.
				reclength = XLRPeer.XLRGetLength(seqio.XLRhandle[0]);
		} catch (XLRException xlrex) {
			seqio.postError(xlrex);
		}
		// Unit 0's length stands for every unit, so the total is that length times the unit count.
		long totallength = reclength * xcio.getVideoControlUnitCount();
		ni_freespace.setVar(new RefLongVar(Math.max(0L, diskspace - totallength)));

		// Compute buffer based on length recorded to xlr.  Used for play slider / display.
		int currentxlrbuffer = 0;
		// With a frame size of 0 the index stays 0, so there is no division by zero.
		if (seqio.framebufsize != 0) {
			// Completed frames minus one, floored at 0: a length of 5,500,000 with 1,000,000-byte
			// frames gives index 4.
			currentxlrbuffer = Math.max(0, (int) (reclength / seqio.framebufsize) - 1);
			// A drop below the previous index is counted as one wrap.
			if (currentxlrbuffer < xlrwrapcap)
				xlrwrapcnt++;
			xlrwrapcap = currentxlrbuffer;
		}
		// Example: maximages 100, previous index 99, new index 2 gives a wrap count of 1 and a
		// result of 2 + 100 = 102.
		currentxlrbuffer += xlrwrapcnt * seqio.maximages;
		return currentxlrbuffer;
	}

	/**
	 * Applies cross-field rules after inputs change; source is the widget that changed, or null to
	 * apply every rule. It first raises a nonzero I/O size override below the frame size up to the
	 * frame size, then bounds the play fields by imagessaved. Next it limits the image count to
	 * maximages, resolves the clash between append mode and the continuous option, and finally
	 * lets the base class apply its own rules.
	 */
	protected void setMuiConstraints(Object source) {
		// Update MUI constraints when MUI variables change.
		// getMuiInput() should be called before this to get the
		// latest variables.

		// Keep xlr rw size override no smaller than the frame size.
		if (seqio != null && ni_xrwsize != null && parms().xrwsize != 0 && parms().xrwsize < seqio.framebufsize)
			ni_xrwsize.setVar(new RefIntVar(parms().xrwsize = seqio.framebufsize));

		// Update playback images available.
		ni_playseqstart.setConstraints(new MoiConstraintLong(0L, Math.max(0, imagessaved - 1), 'i',
                    Math.min(8192, Math.max(0, imagessaved - 1))));
		// Playback buffer, start and end share the same 0 to imagessaved-1 bounds; with no saved
		// images all three are pinned to 0.
		ni_playbuffer.setConstraints(new MoiConstraintLong(0L, Math.max(0, imagessaved - 1), 'i',
                    Math.min(8192, Math.max(0, imagessaved - 1))));
		ni_playseqend.setConstraints(new MoiConstraintLong(0L, Math.max(0, imagessaved - 1), 'i',
                    Math.min(8192, Math.max(0, imagessaved - 1))));

		// Update buffer size limits.
		if (DevInfo != null && seqio.maximages != 0) {
			// The lower bound is 1, or 0 when maximages is 0; with the maximum switch on, the
			// count is forced to maximages.
			ni_captmaximages.setConstraints(new MoiConstraintLong(Math.min(1, seqio.maximages), seqio.maximages));
			if (parms.captimagesmax != 0)
				ni_captmaximages.setVar(new RefIntVar(parms.captmaximages = seqio.maximages));
		}

		if (dox_recordmode != null) {
			// Append mode and capture option 2 exclude each other.
			if ((parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0
					&& parms().recordmode == 'a') {
				// When the record mode changed, or on a full pass, the capture option gives way:
				// it is set to single sequence and the change is passed through muiAction.
				if (source == dox_recordmode || source == null) {
					dox_captop0.setVar(new RefIntVar(parms.captop0 = PIXCISeqCaptureParms.ISSINGSEQ));
					muiAction(dox_captop0, null, null);
				}
				// When the capture option changed, or on a full pass, the record mode gives way
				// and becomes erase and record.
				if (source == dox_captop0 || source == null)
					dox_recordmode.setVar(new RefIntVar(parms().recordmode = 'r'));
			}

			// Capture option 2 forces the maximum image count.
			if ((parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0) {
				// The continuous option forces the maximum switch on and the image count to
				// maximages.
				on_captimagesmax.setVar(new RefIntVar(parms.captimagesmax = 1));
				if (seqio.maximages != 0)
					ni_captmaximages.setVar(new RefIntVar(parms.captmaximages = seqio.maximages));
			}
		}

		// The base rules run last, so they see the values set above.
		super.setMuiConstraints(source);
	}

	/**
	 * Stores the parameters in the image context and as the kept copy that the next constructor
	 * picks up when it gets null parms.
	 */
	public void dispose() {
		// Save parameters that stick between setups.
		xciv.setImageContextParms(parms);
		PIXCIConduantXLRParms.setKeeper(parms);

		super.dispose();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Two capture option items are always deactivated here. The image count is editable only while
	 * the maximum switch is off. The driver assistant button needs a usable setup and buffered
	 * mode. The I/O override is active only in buffered mode, the only mode that uses host
	 * buffers. Event cards follow the trigger bits of captop.
	 */
	protected void setMuiDisable(boolean isinit) {
		// Updates active states of mui components.
		super.setMuiDisable(isinit);
		// The item identifiers 32 and 2 match those used by the base panel's option choices.
		dox_captop1.setActive1(false, 32);
		dox_captop0.setActive1(false, 2);
		if (ni_captmaximages != null) {
			ni_captmaximages.setActive(parms.captimagesmax == 0, 4);
		}
		if (btn_driverassist != null)
			btn_driverassist.setEnabled(seqstate == 0 && parms().writemode == 'b');
		if (ni_xrwsize != null)
			ni_xrwsize.setActive(parms().writemode == 'b', 0);
        if (cardcapt != null)
        {
            // The start event card is enabled when either bit of the 0x30 mask is set in captop.
            cardcapt.setEnabled((parms.captop & 0x30) != 0,"Event Start");
            cardcapt.setEnabled((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0,"Event Stop");
        }
	}

	/**
	 * Copies the widget values of this panel into xlrinfo and the parameters, then lets the base
	 * class read its own inputs; muiAction calls this before setMuiConstraints so the rules see
	 * current values.
	 */
	protected void getMuiInput(Object source) {
		if (dox_xlrinfo != null)
			xlrinfo = dox_xlrinfo.getTheVar().get();

		if (on_infoupdates != null)
			parms().infoupdates = on_infoupdates.getTheVar().get();

		if (on_recordstatusupdates != null)
			parms().recordstatusupdates = on_recordstatusupdates.getTheVar().get();

		if (dox_recordmode != null)
			parms().recordmode = dox_recordmode.getTheVar().get();

		if (dox_writemode != null)
			parms().writemode = dox_writemode.getTheVar().get();

		if (ni_xrwsize != null)
			parms().xrwsize = ((RefInt) ni_xrwsize.getTheVar()).get();

		// The base class reads its inputs after this panel's, so its rules can rely on both.
		super.getMuiInput(source);
	}

	/**
	 * Dispatches widget events. The Test button and the driver assistant return at once. Any input
	 * first goes through getMuiInput, setMuiConstraints and setMuiDisable in that order. Choosing
	 * a unit in the selector refreshes its full status here; every other event goes to the base
	 * class with data dropped.
	 */
	public void muiAction(Object source, Object event, Object data) {
		// Actions MUI objects when they change.

		if (source == btn_test)
		{
			// Only counts presses; nothing else happens.
			test++;
			return;
		}
		if (btn_driverassist != null && source == btn_driverassist) {
			captureDriverAssistant(pxlib, "");
			return;
		}
		// Execute imput events first, to make sure data is current.
		if (source instanceof MuiInput) {
			// Read, constrain, then disable: constraints need fresh values, and active states need
			// the constrained values.
			getMuiInput(source);
			setMuiConstraints(source);
			setMuiDisable();
		}

		// The selector was read into xlrinfo above, so this poll targets the newly chosen unit.
		if (source.equals(dox_xlrinfo)) {
			updateDeviceStatus(xlrinfo, true, true);
			updateFreeSpace(DirInfo.Full);
		} else
			// Pass up unused events.
			super.muiAction(source, event, null);
	}

	/**
	 * Starts a capture unless a capture thread is still alive. The wrap counters reset so image
	 * numbering starts again. In buffered mode it allocates two host buffers per active unit and
	 * records each frame buffer's physical address before the base class starts the thread; on an
	 * allocation error it undoes everything through stopCapture.
	 */
	protected synchronized void startCapture(int usetrig) {
		// The capture is not started unless the mode check passes.
		if (!XxapIpr.isPlusMode(true, 8, mesgVideoToStreamStor))
			return;
		// Self-start capture.
		if (seqio.XLRhandle == null)
			// No DLL.
			return;
		// A second start while a thread is alive is ignored.
		if (captthrd == null || !captthrd.isAlive()) {
			xlrwrapcnt = 0;
			xlrwrapcap = 0;
			// Direct DMA writes into the device and needs none of the host buffers below.
			if (parms().writemode == 'b') {
				// Allocate the double buffers of each unit and
				// collect the frame buffer addresses.
				if (xcio.getImdim3().sez < 3) {
					// Not enough frame buffers.
					ErrLog.postErrorECS(0, this, Frase.format(mesgNeedNBufs, new Frase("3"), new Frase(
							btn_driverassist != null ? btn_driverassist.getLabel() : pxlib.getBoardName() + " Video Setup")));
					// At least 3 frame buffers are needed; the message names either the assistant
					// button or the board's video setup.
					return;
				}

				try {
					int nmap = xcio.getVideoControlMap();
					int nunit = 0;
					// Walks the map bit by bit: for map 0b101, units 0 and 2 get buffers and unit
					// 1 is skipped. The loop ends once no bits remain.
					for (int v = 0; nmap != 0; v++, nmap >>= 1) {
						if ((nmap & 1) != 0) {
							// Halves hold at least one frame; with an override of 4,194,304 and a
							// frame size of 1,000,000, each half is 4,194,304 bytes.
							captmembufsize[v] = Math.max(parms().xrwsize, seqio.framebufsize);
							// One extra page per buffer leaves room for the page-aligned start
							// computed below.
							captmembuf[v][0] = new JpixelMem(1, captmembufsize[v] + seqio.pagesize);
							captmembuf[v][1] = new JpixelMem(1, captmembufsize[v] + seqio.pagesize);
							captmembufadrs[v][0] = (int) LongX.multup(captmembuf[v][0].getAdrs() & 0xFFFFFFFFL,
									seqio.pagesize);
							captmembufadrs[v][1] = (int) LongX.multup(captmembuf[v][1].getAdrs() & 0xFFFFFFFFL,
									seqio.pagesize);
							captmembufindx[v] = 0;
							captmembufused[v] = 0;
						}
						nunit += nmap & 1;
					}
                    
                    // One address per frame buffer; captIOReadBuffer indexes it with buffer-1.
                    pixcibufadrs = new long[xcio.getImdim3().sez];
                    
                    Kpxvidstate ps = new Kpxvidstate();
                    pxlib.getState(0, 31232
                            + xcio.getDefineState(), ps);
                    // fillStateCopy uses 1-based buffer numbers, so entry i holds frame buffer
                    // i+1.
                    for(int i = 0; i < pixcibufadrs.length; i++)
                    {
                        pxlib.fillStateCopy(0, 0, ps, i+1);
                        pixcibufadrs[i] = ps.vidphys.bufadrs;
                    }
				} catch (JpxerrnoException jpxex) {
					// stopCapture frees any buffers already allocated before the error.
					ErrLog.post(this, jpxex);
					stopCapture();
					return;
				}
			}
			// Only reached when all allocation succeeded or in direct mode.
			super.startCapture(usetrig);
		}
	}

	/**
	 * Stops the base capture first, then frees every host buffer and zeroes all offsets, sizes and
	 * indices so the next start begins clean. It then undoes the slave display settings made
	 * during saving and refreshes full status and free space.
	 */
	protected void stopCapture() {
		super.stopCapture();

		// Walks all 16 units, not just the mapped ones, so a changed map leaves nothing allocated.
		for (int i = 0; i < captmembuf.length; i++) {
			for (int j = 0; j < captmembuf[i].length; j++) {
				if (captmembuf[i][j] != null) {
					captmembuf[i][j].free();
					captmembuf[i][j] = null;
				}
				captmembufadrs[i][j] = 0;
			}
			captmembufsize[i] = 0;
			captmembufindx[i] = 0;
			captmembufused[i] = 0;
		}

		// Clears the ignore flag that captIOSaveBuffer set on each slave display.
		for (int rn = 0; rn < seqio.slaveio.length; rn++) {
			if (seqio.slaveio[rn] != null) {
                seqio.slaveio[rn].aeiou(IntX.CC(122, 48), 0, 0, 0);
				seqio.slaveio[rn].setIgnorePXERDOSIO(false);
			}
		}

		// Full refresh so the directory and lengths show the result of the recording.
		updateDeviceStatus(xlrinfo, true, true);
		updateFreeSpace(DirInfo.Full);
	}

	/**
	 * Updates constraints first so the status shown matches the start button. It then runs the
	 * base capture with a flag computed from the window style instead of the init argument,
	 * passing false for the other flag. Finally it refreshes full status and free space once the
	 * run returns.
	 */
	protected void captureRun(boolean init, boolean pxivpan) {
		// Immediately update status prior to starting image capture / display, so that status is
		// synchronous with start button.  Otherwise, status is asynchronous with image capture thread, and can
		// lag thread resulting in incorrect status reporting.
		setMuiConstraints(null);

		// Start image capture / display.
		super.captureRun(parms().windowStyle == 0x31, false);

		// Update xlr recording status.
		updateDeviceStatus(xlrinfo, true, true);
		// DirInfo.Full was just refreshed, so free space reflects the end of the run.
		updateFreeSpace(DirInfo.Full);
	}

	/**
	 * Arms live capture before recording. Direct mode defers to the base class. Buffered mode
	 * builds a physical video description for all 16 unit slots, and for each mapped unit zeroes
	 * both start addresses and has the library fill and sign the state before going live on the
	 * map. On a library error the capture is stopped.
	 */
	protected void captureRunInitTrigLive(Trigger tstart, PIXCISeqCaptureParms parms)
			throws JpxerrnoException {
		// The parameters passed in, not the panel's own, decide the mode here.
		PIXCIConduantXLRParms xxlrparms = (PIXCIConduantXLRParms) parms;

		if (xxlrparms.writemode == 'd')
			// Direct DMA mode.
			super.captureRunInitTrigLive(tstart, xxlrparms);
		else {
			// Buffered DMA mode.
			try {
				// Gets the state once and then reuses it for every unit, swapping in that unit's
				// description.
				Kpxvidstate ps = new Kpxvidstate();
				pxlib.getState(0, 31232 + xcio.getDefineState(), ps);

				// Every slot is created, mapped or not, so setLivePhys receives a full array.
				Kpxvidphys lvs[] = new Kpxvidphys[16];
				int nhilo = xcio.getVideoControlMap();

				int nunit = 0;
				for (int v = 0; v < 16; v++) {
					lvs[v] = new Kpxvidphys();
					// Only units whose bit is set in the map are filled and signed.
					if ((nhilo & (1 << v)) != 0) {
						// Set initial start addresses.
						lvs[v].startadrs[0][0] = 0;
						lvs[v].startadrs[1][0] = 0;

						// Pointing ps at the unit's description makes the fill and sign calls
						// write into lvs[v].
						ps.vidphys = lvs[v];
						pxlib.fillStateCopy(0, 0, ps, 1);

						ps.vidphys.tracker = 101;
						pxlib.signStateCopy(0, 0, ps, 105, 115);
						nunit++;
					}
				}

				// Arm trigger mode / live.
				pxlib.setLivePhys(nhilo, 0, 31232 + xcio.getDefineState(), null, lvs);
			} catch (JpxerrnoException jpxex) {
				// Stopping frees the host buffers allocated by startCapture.
				ErrLog.post(this, jpxex);
				stopCapture();
			}
		}
	}

	/**
	 * Runs one recording. Buffered mode starts recording or appending on each unit, then lets the
	 * base library loop drive the per-frame read and save callbacks. Afterward it stops every
	 * valid unit, refreshes status and tells the sequence object whether the recording wrapped.
	 * Direct mode hands off to captureRunBodyPhysDMA. In both modes the final block sets the
	 * playback buffer and range from the images captured.
	 */
	protected void captureRunBody(Trigger tstart, Trigger tstop2exit, Trigger tstop2scan,
						   Trigger tstopxsave) {
		try {
			// Units are started by position 0 to count-1, the same order in which
			// captureRunBodyPhysDMA assigns handles.
			if (parms().writemode == 'b') {
				// Buffered DMA mode.  Record with buffered DMA mechanism.
				try {
					// Start recording.
					for (int v = 0; v < xcio.getVideoControlUnitCount(); v++)
						if (parms().recordmode == 'a')
							XLRPeer.XLRAppend(seqio.XLRhandle[v]);
						else {
							// The second argument is true only when the continuous option bit is
							// set.
							XLRPeer.XLRRecord(seqio.XLRhandle[v],
									(parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0, 1);
						}

					// Returns when a stop trigger or an error ends the loop; the callbacks below
					// do the copying and writing.
					captureRunLibLoop(tstop2exit, tstop2exit, tstop2scan, tstopxsave, 1);
				} catch (XLRException xlrex) {
					seqio.postError(xlrex);
				} finally {
					// Each nested finally runs even if the one before it throws, so stop, status
					// and buffer setup are each attempted.
					try {
						for (int i = 0; i < seqio.XLRhandle.length; i++)
							if (seqio.XLRhandle[i] != XLRPeer.XLRInvalidHandle())
								XLRPeer.XLRStop(seqio.XLRhandle[i]);
					} catch (XLRException xlrex) {
						seqio.postError(xlrex);
					} finally {
						try {
							// Fetch information about current state.
							updateDeviceStatus(xlrinfo, true, true);
							// A nonzero wrap count tells the sequence object the recording
							// wrapped.
							seqio.setNewBuffers(xlrwrapcnt != 0);
						} catch (JpxerrnoException jpxex) {
							ErrLog.post(this, jpxex);
						}
					}
				}
			} else {
				// Direct DMA mode.  Record with direct DMA mechanism.
				captureRunBodyPhysDMA(tstart, tstop2exit);
			}
		}

		finally {
			// With no image limit the playback is reset to buffer 0.
			if (parms.captmaximages == 0) {
				playbuffer = 0;
				parms.playseqstart = 0;
				parms.playseqend = 0;
			} else {
				// Use captmaximages.
				long ncrcnt = Math.max(parms.captmaximages, Math.min(imagescaptured, seqio.maximages));

				// Example: limit 100, 250 captured, maximages 120 gives a count of max(100,
				// min(250,120)) = 120 and a playback buffer of 249 % 120 = 9.
				playbuffer = (int) ((imagescaptured - 1) % ncrcnt);
				parms.playseqstart = 0;
				// Outside single sequence, and when the count fits in saved images, playback runs
				// from the buffer after the last one (10) round to the last one (9), wrapping the
				// start to 0 at the count.
				if ((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) == 0 && ncrcnt <= imagessaved) {
					// Play from the buffer after the last one captured.
					parms.playseqend = playbuffer;
					if ((parms.playseqstart = playbuffer + 1) >= ncrcnt)
						parms.playseqstart = 0;
				} else {
					// Single sequence plays from 0 through the last buffer captured.
					parms.playseqend = playbuffer;
				}
			}
		}
	}

	private void statBuf(long tin, long tout) {
	}

	/**
	 * Buffered mode uses the base class video control. Direct mode uses KVideoControl, created
	 * without going live at once because captureRunBodyPhysDMA goes live itself.
	 */
	protected PXLIBVideoControl makeCaptureVideoControl() {
		if (parms().writemode == 'b')
			return super.makeCaptureVideoControl();
		return new KVideoControl(pxlib, xcio, xciv, false);
	}

	/**
	 * Video control used in direct mode: instead of handling frames it only watches the live
	 * status, notifies video listeners on a status change, and checks for errors every quarter
	 * second until thrdflag is set.
	 */
	class KVideoControl extends PXLIBVideoControl {
		public KVideoControl(Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
				boolean goLiveNow) {
			super(pxlib, xcio, xciv, goLiveNow);
		}

		protected void chkerr() {
			super.chkerr();
		}

		/**
		 * Polls every 5 ms; the priority is reapplied on each pass so a change to the configured
		 * monitor priority takes effect while running.
		 */
		public void run() {
			long otime4 = 0;
			// Starting value, so the first pass reports only an actual change.
			int pstatus = liveStatus(23);
			int astatus;
			while (!thrdflag) {

				if (Thread.currentThread().getPriority() != vcparms.liveMonitorPriority)
					Thread.currentThread().setPriority(vcparms.liveMonitorPriority);

				// Check trigger status.
				astatus = liveStatus(23);
				if (astatus != pstatus) {
					int actual = liveStatus(19);
					pstatus = astatus;
					// After a change, notifyvideo is called only when the second status reads 101.
					if (actual == 101) {
						notifyvideo(0, null);
					}
				}

				// Check error status every 1/4 second.
				if (System.currentTimeMillis() >= otime4 + 250) {
					// Error checks are throttled to once every 250 ms, while status is polled
					// every 5 ms.
					otime4 = System.currentTimeMillis();
					chkerr();
				}
				sleep(5);
			}
		}
	}

	/**
	 * Passes the buffer selection to the slave display of each unit in the video control map; u
	 * tracks the bit position, so map 0b110 updates units 1 and 2.
	 */
	protected void setCurrentBuffer(int buffer, int state) {
		int nmap = xcio.getVideoControlMap();
		for (int u = 0; nmap != 0; u++) {
			if ((nmap & 0x1) != 0 && seqio.slaveio[u] != null) {
				ImageVorker slivo = seqio.slaveio[u].findAVorker(null, false);
				if (slivo != null)
					slivo.setCurrentBuffer(buffer, state, true);
			}
			nmap >>= 1;
		}
	}

	/**
	 * Returns the buffer of the first mapped unit that has a slave display, or 0 when there is
	 * none.
	 */
	protected int getCurrentBuffer() {
		int nmap = xcio.getVideoControlMap();
		for (int u = 0; nmap != 0; u++) {
			if ((nmap & 0x1) != 0 && seqio.slaveio[u] != null) {
				ImageVorker slivo = seqio.slaveio[u].findAVorker(null, false);
				if (slivo != null)
					return slivo.getCurrentBuffer();
			}
			nmap >>= 1;
		}
		return 0;
	}

	/**
	 * Per-frame read callback for buffered mode; buffer is 1-based. It stamps the frame's time
	 * text, then copies the frame from its physical buffer into the unit's current half. When
	 * halves are larger than a frame, a frame that does not fit is split across both halves. The
	 * returned time stamps go on to captIOSaveBuffer.
	 */
	protected long[] captIOReadBuffer(int unum, int buffer, int offset, int framesize)
			throws JpxerrnoException {
        // Time stamps and stamp text use the 0-based index buffer-1.
        long mutime[] = captBufferStatTimeStamp0(buffer-1, unum);
		markStampText0(pxlib.getImageObj(unum), getMarkStampText(mutime, unum), buffer-1);

		// The timing values stay 0 when performance statistics are skipped.
		long tin = 0;
		long tout = 0;
		if (parms.skipperformancestats == 0)
			tin = WinPeer.QueryPerformanceMillis();
		// Copy frame buffer into the xlr memory buffer.
		if (parms.skipreadbuffer == 0) {
			// Halves bigger than a frame pack several frames per half before writing.
			if (captmembufsize[unum] > seqio.framebufsize) {
				// Frame may wrap into the other half of the double buffer.
				int pagecnt = Math.min(seqio.framebufsize, captmembufsize[unum] - captmembufused[unum]);
				// Example: half 2,500,000 and frame 1,000,000. The third frame starts at
				// 2,000,000, so 500,000 bytes go to the end of this half and 500,000 to the start
				// of the other, and used becomes 3,000,000.
				pxlib.readbuffer2(1 << unum, 0, 0, 0, pixcibufadrs[buffer-1], 0, captmembufadrs[unum][captmembufindx[unum]]
								+ captmembufused[unum], pagecnt, captmembufadrs[unum][captmembufindx[unum] ^ 1],
						seqio.framebufsize - pagecnt);
				captmembufused[unum] += seqio.framebufsize;
			} else {
				// With halves exactly one frame, each frame goes to the start of half 0 and is
				// written before the next read.
				pxlib.readbuffer(captmembufadrs[unum][0], 1 << unum, 0, 0, 0, pixcibufadrs[buffer-1],
						seqio.framebufsize, 0);
			}
		}
		if (parms.skipperformancestats == 0)
			tout = WinPeer.QueryPerformanceMillis();
		statBuf(tin, tout);
            return mutime;
	}

	/**
	 * Reported when a frame arrives before the previous one has been saved.
	 */
	protected void captReportOverrun() {
		ErrLog.postErrorECS(0, this, mesgSlow);
	}

	/**
	 * Per-frame save callback for buffered mode. When the current half is full it writes that half
	 * and moves to the other. It works out where the latest frame lies in host memory, then hands
	 * that address and the image index to the unit's slave display, or sets the display's buffer
	 * directly when that fails.
	 */
	protected void captIOSaveBuffer(int unum, long mutime[], int buffer)
			throws JpxerrnoException {
		try {
			// Save buffer to media.
			int bufadrs = 0;
			// Address of the last frame in host memory, left 0 when it cannot be given as one
			// span.
			if (parms.skipwritebuffer == 0) {
				if (captmembufsize[unum] > seqio.framebufsize) {
					// Once used reaches the half size, the half is written in full.
					if (captmembufused[unum] >= captmembufsize[unum]) {
						XLRPeer.XLRWrite2(seqio.XLRhandle[unum], captmembufadrs[unum][captmembufindx[unum]],
								captmembufsize[unum]);
						// Only an exact fill leaves the whole last frame in this half; a frame
						// that spilled over spans both halves, so no address is given.
						if (captmembufused[unum] == captmembufsize[unum])
							bufadrs = captmembufadrs[unum][captmembufindx[unum]] + captmembufused[unum]
									- seqio.framebufsize;
						// Continuing the example: after writing, half 1 becomes current and used
						// drops from 3,000,000 to 500,000, the spilled part.
						captmembufindx[unum] ^= 1;
						// Subtracting instead of zeroing keeps the bytes already copied into the
						// new half.
						captmembufused[unum] -= captmembufsize[unum];
					} else
						bufadrs = captmembufadrs[unum][captmembufindx[unum]] + captmembufused[unum]
								- seqio.framebufsize;
				} else {
					// With one-frame halves, every frame is written at once from half 0.
					XLRPeer.XLRWrite2(seqio.XLRhandle[unum], captmembufadrs[unum][0], seqio.framebufsize);
                    bufadrs = captmembufadrs[unum][0];
				}
			}


			// Advise slave displays.
			if (seqio.slaveio[unum] != null) {
				// The ignore flag set here is cleared again in stopCapture.
				seqio.slaveio[unum].setIgnorePXERDOSIO(true);
				seqio.slaveio[unum].aeiou(IntX.CC(122, 49), 0, 0, 0);

				// Signal next buffer to ready slave displays.
				if (!seqio.slaveio[unum].addNewBuffer(xlrwrapcnt != 0,
						(int) (imagescaptured % parms.captmaximages), (int) (imagescaptured
								% parms.captmaximages), bufadrs)) {
					// Otherwise set the slave display's current buffer directly.
					ImageVorker dsio = seqio.slaveio[unum].findAVorker(null, false);
					// Fallback when addNewBuffer returns false: the image index is the captured
					// count modulo the image limit.
					if (dsio != null)
						dsio.setCurrentBuffer((int) (imagescaptured % parms.captmaximages), 2);
				}
			}
		} catch (XLRException xlrex) {
			seqio.postError(xlrex);
		}
	}

	/**
	 * Writes whatever is left in the current half when recording ends; only the packed mode can
	 * hold leftovers, since one-frame halves are written as soon as they fill.
	 */
	protected void captIOSavePartialBuffer(int unum) {
		try {
			// Save remnant buffer to media.
			if (captmembufsize[unum] > seqio.framebufsize) {
				// An empty half writes nothing.
				if (captmembufused[unum] > 0)
					XLRPeer.XLRWrite2(seqio.XLRhandle[unum], captmembufadrs[unum][captmembufindx[unum]],
							captmembufused[unum]);
			}
		} catch (XLRException xlrex) {
			seqio.postError(xlrex);
		}
	}

	/**
	 * Updates the capture display through the base class. Only when it reports an update are the
	 * status flags and free space polled, and only if status updates are enabled, without
	 * configuration or directory queries to keep them light.
	 */
	protected boolean captUpdateGUI(boolean force) {
		if (super.captUpdateGUI(false, parms.skipplayguiupdates == 0, force)) {
			// Fetch information about current state.
			if (parms().infoupdates != 0) {
				updateDeviceStatus(xlrinfo, false, false);
				updateFreeSpace(DirInfo.Full);
			}
			return true;
		}
		return false;
	}

	/**
	 * Direct DMA recording. It starts recording on each unit, then points DMA at each unit's
	 * device base address and goes live. A polling loop turns the recorded length into an image
	 * count for the display. The finally block always takes capture out of live mode, stops the
	 * units and records the last count.
	 */
	protected void captureRunBodyPhysDMA(Trigger tstart, Trigger tstop2scan) {
		int currentxlrbuffer;
		try {
			// Start recording.
			for (int v = 0; v < xcio.getVideoControlUnitCount(); v++)
				if (parms().recordmode == 'a')
					XLRPeer.XLRAppend(seqio.XLRhandle[v]);
				else {
					XLRPeer.XLRRecord(seqio.XLRhandle[v],
							(parms.captop & PIXCISeqCaptureParms.ISCONTSEQ) != 0, 1);
				}

			// One state object is reused for every unit, as in captureRunInitTrigLive.
			Kpxvidstate ps = new Kpxvidstate();
			pxlib.getState(0, 31232 + xcio.getDefineState(), ps);

			Kpxvidphys lvs[] = new Kpxvidphys[16];

			// Handle index nunit counts set bits, so map 0b101 uses handle 0 for unit 0 and handle
			// 1 for unit 2.
			int nhilo = xcio.getVideoControlMap();

			// DMA of each unit goes directly to its StreamStor base address.
			int nunit = 0;
			// All 16 slots get a description; only mapped units get base addresses.
			for (int vb = 0; vb < 16; vb++) {
				lvs[vb] = new Kpxvidphys();
				if ((nhilo & (1 << vb)) != 0) {
					XLRPeer.XLRGetBaseAddr(seqio.XLRhandle[nunit]);
					// Both start addresses point at the same base, so every frame goes to the unit
					// rather than host memory.
					lvs[vb].startadrs[0][0] = XLRPeer.XLRGetBaseAddr(seqio.XLRhandle[nunit]);
					lvs[vb].startadrs[1][0] = XLRPeer.XLRGetBaseAddr(seqio.XLRhandle[nunit]);
					ps.vidphys = lvs[vb];
					ps.vidphys.tracker = 120;
					pxlib.signStateCopy(0, 0, ps, 112, 115);
					nunit++;
				}
			}

			// Goes live on all mapped units at once with the filled descriptions.
			pxlib.setLivePhys(nhilo, 0, 31232 + xcio.getDefineState(), null,
					lvs);

			// Leaves only through the break below when the image limit is reached, or when a call
			// inside throws.
			for (;;) {
				// Update record status, but not display during recording.
				// Update buffer status, but not display during recording.
				if (parms().recordstatusupdates != 0 || parms.captimagesmax != 0) {
					// Polling runs when status updates are on or an image limit is set, since the
					// limit check needs the count.
					currentxlrbuffer = updateRecordStatus1();
					if (imagescaptured != currentxlrbuffer) {
						// The difference between the length-based number and the images already
						// counted is added; a true result means the limit is reached.
						if (captUpdateImageSaved(
								(int) (currentxlrbuffer - imagescaptured), false,
								seqio.maximages, true))
							break;
						// If there is an update to the capture images saved
						// then update status and save most recent buffer
						// even though frame buffer has not been processed
						// for display.
						super.captUpdateGUI(false, true, false);
					}
				}

				// Update info display.
				if (parms().infoupdates != 0)
					updateDeviceStatus(xlrinfo, false, false);

				// Test for abort.
				captTestAbort();

				// Wait a bit for field to allow user input to interrupt recording.
				captWaitForField();
			}
		} catch (JpxerrnoException jpxex) {
			ErrLog.post(this, jpxex);
		} catch (XLRException xlrex) {
			seqio.postError(xlrex);
		} finally {
			// Taking capture out of live mode and waiting for it comes before stopping the units,
			// so no DMA is still aimed at them.
			try {
				pxlib.setUnLive(xcio.getVideoControlMap(), 0, 31232
						+ xcio.getDefineState(), null);
				captWaitTillUnlive(xciv.getVideoControl());
			} catch (JpxerrnoException jpxex) {
				ErrLog.post(this, jpxex);
			}
			// Each valid unit is stopped; invalid handles are skipped.
			try {
				for (int i = 0; i < seqio.XLRhandle.length; i++) {
					if (seqio.XLRhandle[i] != XLRPeer.XLRInvalidHandle())
						XLRPeer.XLRStop(seqio.XLRhandle[i]);
				}
			} catch (XLRException xlrex) {
				seqio.postError(xlrex);
			}
			// Final reconciliation with force set, so the display shows the last images even after
			// an error.
			currentxlrbuffer = updateRecordStatus1();
			if (imagescaptured != currentxlrbuffer) {
				captUpdateImageSaved((int) (currentxlrbuffer - imagescaptured), false, seqio.maximages,
						false);
				// If there is an update to the capture images saved
				// then update status and save most recent buffer.
				super.captUpdateGUI(false, true, true);
			}
			// A nonzero wrap count tells the sequence object the recording wrapped, as in buffered
			// mode.
			try {
				// Fetch information about current state.
				updateDeviceStatus(xlrinfo, true, true);
				seqio.setNewBuffers(xlrwrapcnt != 0);
			} catch (JpxerrnoException jpxex) {
				ErrLog.post(this, jpxex);
			}
		}
	}

}
