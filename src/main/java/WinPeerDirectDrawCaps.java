/**
 * Holds a snapshot of display-hardware capability data laid out like DirectDraw's DDCAPS and
 * surface descriptions, together with the bit masks needed to read it. The int fields carry raw
 * 32-bit flag words, video-memory figures and surface sizes, while each boolean records one yes/no
 * per FourCC pixel format. The fields are package-private and nothing in this class fills them, so
 * their values are whatever the code that builds the object stores; until then ints are 0,
 * booleans false and ovl1to holds four zeros. A capability is read by ANDing a flag word with the
 * matching constant group below and checking for a nonzero result.
 */
class WinPeerDirectDrawCaps
{
	/**
	 * Main capability word, read with the DDCAPS_ masks; for example a value of 0x00000840 gives
	 * (0x840 & DDCAPS_OVERLAY) = 0x800, so overlays are reported, while (0x840 &
	 * DDCAPS_BLTSTRETCH) = 0, so stretching blits are not.
	 */
	int	ddcaps_dwCaps;
	/**
	 * Second capability word, read with the DDCAPS2_ masks; its bit values overlap numerically
	 * with those of ddcaps_dwCaps, so each word must be tested only with its own group.
	 */
	int	ddcaps_dwCaps2;
	/**
	 * The color-key, FX, FX-alpha and palette words pair with the DDCKEYCAPS_, DDFXCAPS_,
	 * DDFXALPHACAPS_ and DDPCAPS_ masks respectively.
	 */
	int	ddcaps_dwCKeyCaps;
	int	ddcaps_dwFXCaps;
	int	ddcaps_dwFXAlphaCaps;
	int	ddcaps_dwPalCaps;
	/**
	 * Video-memory figures are plain counts, not flags, so compare or subtract them rather than
	 * masking them.
	 */
	int	ddcaps_dwVidMemTotal;
	int	ddcaps_dwVidMemFree;
	/**
	 * A count, not a mask; the FOURCC_ booleans below are separate fields and are not derived from
	 * it in this class.
	 */
	int	ddcaps_dwNumFourCCCodes;
	
	/**
	 * Surface capability word, read with the DDSCAPS_ masks just like prisurface_ddsCaps and
	 * ovlsurface_ddsCaps.
	 */
	int	ddcaps_ddsCaps;
	
	/**
	 * One flag per FourCC format; all start false, so an object that was never filled reports no
	 * format as supported.
	 */
	boolean	FOURCC_YVYU;
	boolean	FOURCC_UYVY;
	boolean	FOURCC_YUY2;
	boolean	FOURCC_Y211;
	boolean	FOURCC_MSVC;
	boolean	FOURCC_MRLE;
	boolean	FOURCC_cvid;
	boolean	FOURCC_RT21;
	boolean	FOURCC_IV31;
	boolean	FOURCC_IV32;
	boolean	FOURCC_YVU9;

	boolean	FOURCC_Y411;
	boolean	FOURCC_IFO9;
	boolean	FOURCC_YV12;
	boolean	FOURCC_VBID;
	boolean	FOURCC_Y41P;
	boolean	FOURCC_Y800;
	boolean	FOURCC_Y8;
	
	/**
	 * Fixed at four elements when the object is created, so indexes 0 to 3 are valid and any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	int[]	ovl1to = new int[4];
	
	/**
	 * Primary surface description: a DDSCAPS_ flag word plus its width and height.
	 */
	int	prisurface_ddsCaps;
	int	prisurface_dwWidth;
	int	prisurface_dwHeight;
	
	/**
	 * The same three values for the overlay surface; both sets start at zero.
	 */
	int	ovlsurface_ddsCaps;
	int	ovlsurface_dwWidth;
	int	ovlsurface_dwHeight;
	
	// DWORD ddraw.h values (bitfields)
	
	public static final int DDCAPS_3D			= 0x00000001;
	/**
	 * Each constant is a single bit, so several can be combined with |; to require all of them,
	 * test (word & mask) == mask, because a nonzero result only proves that at least one bit is
	 * set.
	 */
	public static final int DDCAPS_ALIGNBOUNDARYDEST	= 0x00000002;
	public static final int DDCAPS_ALIGNSIZEDEST		= 0x00000004;
	public static final int DDCAPS_ALIGNBOUNDARYSRC	= 0x00000008;
	public static final int DDCAPS_ALIGNSIZESRC		= 0x00000010;
	public static final int DDCAPS_ALIGNSTRIDE		= 0x00000020;
	public static final int DDCAPS_BLT			= 0x00000040;
	public static final int DDCAPS_BLTQUEUE			= 0x00000080;
	public static final int DDCAPS_BLTFOURCC		= 0x00000100;	/* Color conversion blits */
	public static final int DDCAPS_BLTSTRETCH		= 0x00000200;	/* Stretching blits */
	public static final int DDCAPS_GDI			= 0x00000400;
	public static final int DDCAPS_OVERLAY			= 0x00000800;
	public static final int DDCAPS_OVERLAYCANTCLIP		= 0x00001000;
	public static final int DDCAPS_OVERLAYFOURCC		= 0x00002000;
	public static final int DDCAPS_OVERLAYSTRETCH		= 0x00004000;
	public static final int DDCAPS_PALETTE			= 0x00008000;
	public static final int DDCAPS_PALETTEVSYNC		= 0x00010000;	/* Can do palette changes during VBlank without tearing */
	public static final int DDCAPS_READSCANLINE		= 0x00020000;
	public static final int DDCAPS_STEREOVIEW		= 0x00040000;
	public static final int DDCAPS_VBI			= 0x00080000;
	public static final int DDCAPS_ZBLTS			= 0x00100000;
	public static final int DDCAPS_ZOVERLAYS		= 0x00200000;
	public static final int DDCAPS_COLORKEY			= 0x00400000;
	public static final int DDCAPS_ALPHA			= 0x00800000;
	public static final int DDCAPS_COLORKEYHWASSIST		= 0x01000000;
	public static final int DDCAPS_NOHARDWARE		= 0x02000000;
	public static final int DDCAPS_BLTCOLORFILL		= 0x04000000;
	public static final int DDCAPS_BANKSWITCHED		= 0x08000000;
	public static final int DDCAPS_BLTDEPTHFILL		= 0x10000000;
	public static final int DDCAPS_CANCLIP			= 0x20000000;
	public static final int DDCAPS_CANCLIPSTRETCHED		= 0x40000000;
	/**
	 * 0x80000000 is Integer.MIN_VALUE in Java, so a word with this bit set is negative; test it
	 * with != 0, never > 0.
	 */
	public static final int DDCAPS_CANBLTSYSMEM		= 0x80000000;
	
	/**
	 * DDCAPS2_ masks go with ddcaps_dwCaps2 and reuse the same low bit values as the DDCAPS_
	 * group.
	 */
	public static final int DDCAPS2_CERTIFIED		= 0x00000001;
	
	public static final int DDCAPS2_NO2DDURING3DSCENE	= 0x00000002;
	
	public static final int DDCAPS2_VIDEOPORT		= 0x00000004;
	public static final int DDCAPS2_AUTOFLIPOVERLAY		= 0x00000008;

	public static final int DDCAPS2_CANBOBINTERLEAVED	= 0x00000010;
	public static final int DDCAPS2_CANBOBNONINTERLEAVED	= 0x00000020;
	public static final int DDCAPS2_COLORCONTROLOVERLAY	= 0x00000040;
	public static final int DDCAPS2_COLORCONTROLPRIMARY	= 0x00000080;
	
	public static final int DDCAPS2_CANDROPZ16BIT		= 0x00000100;
	public static final int DDCAPS2_NONLOCALVIDMEM		= 0x00000200;
	public static final int DDCAPS2_NONLOCALVIDMEMCAPS	= 0x00000400;
	public static final int DDCAPS2_NOPAGELOCKREQUIRED	= 0x00000800;
	
	public static final int DDCAPS2_WIDESURFACES		= 0x00001000;
	public static final int DDCAPS2_CANFLIPODDEVEN		= 0x00002000;
	public static final int DDCAPS2_CANBOBHARDWARE		= 0x00004000;
	public static final int DDCAPS2_COPYFOURCC		= 0x00008000;
	
	/**
	 * DDSCAPS_ masks go with ddcaps_ddsCaps, prisurface_ddsCaps and ovlsurface_ddsCaps.
	 */
	public static final int DDSCAPS_RESERVED1		= 0x00000001;
	public static final int DDSCAPS_ALPHA			= 0x00000002;
	public static final int DDSCAPS_BACKBUFFER		= 0x00000004;
	public static final int DDSCAPS_COMPLEX			= 0x00000008;
	public static final int DDSCAPS_FLIP			= 0x00000010;
	public static final int DDSCAPS_FRONTBUFFER		= 0x00000020;
	public static final int DDSCAPS_OFFSCREENPLAIN		= 0x00000040;
	public static final int DDSCAPS_OVERLAY			= 0x00000080;
	public static final int DDSCAPS_PALETTE			= 0x00000100;
	public static final int DDSCAPS_PRIMARYSURFACE		= 0x00000200;
	public static final int DDSCAPS_PRIMARYSURFACELEFT	= 0x00000400;
	public static final int DDSCAPS_SYSTEMMEMORY		= 0x00000800;
	public static final int DDSCAPS_TEXTURE			= 0x00001000;
	public static final int DDSCAPS_3DDEVICE		= 0x00002000;
	public static final int DDSCAPS_VIDEOMEMORY		= 0x00004000;
	public static final int DDSCAPS_VISIBLE			= 0x00008000;
	public static final int DDSCAPS_WRITEONLY		= 0x00010000;
	public static final int DDSCAPS_ZBUFFER			= 0x00020000;
	public static final int DDSCAPS_OWNDC			= 0x00040000;
	public static final int DDSCAPS_LIVEVIDEO		= 0x00080000;
	public static final int DDSCAPS_HWCODEC			= 0x00100000;
	public static final int DDSCAPS_MODEX			= 0x00200000;
	public static final int DDSCAPS_MIPMAP			= 0x00400000;
	public static final int DDSCAPS_RESERVED2		= 0x00800000;
	public static final int DDSCAPS_ALLOCONLOAD		= 0x04000000;
	public static final int DDSCAPS_VIDEOPORT		= 0x08000000;
	public static final int DDSCAPS_LOCALVIDMEM		= 0x10000000;
	public static final int DDSCAPS_NONLOCALVIDMEM		= 0x20000000;
	public static final int DDSCAPS_STANDARDVGAMODE		= 0x40000000;
	/**
	 * This is the top bit again, so the mask is negative as an int and needs the same != 0 test as
	 * DDCAPS_CANBLTSYSMEM.
	 */
	public static final int DDSCAPS_OPTIMIZED		= 0x80000000;
	
	/**
	 * DDFXCAPS_ masks go with ddcaps_dwFXCaps; their values are not listed in ascending order, so
	 * find a bit by its name rather than by its place in the list.
	 */
	public static final int DDFXCAPS_BLTARITHSTRETCHY	= 0x00000020;
	public static final int DDFXCAPS_BLTARITHSTRETCHYN	= 0x00000010;
	public static final int DDFXCAPS_BLTMIRRORLEFTRIGHT	= 0x00000040;
	public static final int DDFXCAPS_BLTMIRRORUPDOWN	= 0x00000080;
	public static final int DDFXCAPS_BLTROTATION		= 0x00000100;
	public static final int DDFXCAPS_BLTROTATION90		= 0x00000200;
	public static final int DDFXCAPS_BLTSHRINKX		= 0x00000400;
	public static final int DDFXCAPS_BLTSHRINKXN		= 0x00000800;
	public static final int DDFXCAPS_BLTSHRINKY		= 0x00001000;
	public static final int DDFXCAPS_BLTSHRINKYN		= 0x00002000;
	public static final int DDFXCAPS_BLTSTRETCHX		= 0x00004000;
	public static final int DDFXCAPS_BLTSTRETCHXN		= 0x00008000;
	public static final int DDFXCAPS_BLTSTRETCHY		= 0x00010000;
	public static final int DDFXCAPS_BLTSTRETCHYN		= 0x00020000;

	public static final int DDFXCAPS_OVERLAYARITHSTRETCHY	= 0x00040000;
	/**
	 * This value, 0x00000008, is lower than every blit mask above even though it is listed among
	 * the overlay masks.
	 */
	public static final int DDFXCAPS_OVERLAYARITHSTRETCHYN	= 0x00000008;
	public static final int DDFXCAPS_OVERLAYSHRINKX		= 0x00080000;
	public static final int DDFXCAPS_OVERLAYSHRINKXN	= 0x00100000;
	public static final int DDFXCAPS_OVERLAYSHRINKY		= 0x00200000;
	public static final int DDFXCAPS_OVERLAYSHRINKYN	= 0x00400000;
	public static final int DDFXCAPS_OVERLAYSTRETCHX	= 0x00800000;
	public static final int DDFXCAPS_OVERLAYSTRETCHXN	= 0x01000000;
	public static final int DDFXCAPS_OVERLAYSTRETCHY	= 0x02000000;
	public static final int DDFXCAPS_OVERLAYSTRETCHYN	= 0x04000000;
	public static final int DDFXCAPS_OVERLAYMIRRORLEFTRIGHT	= 0x08000000;
	public static final int DDFXCAPS_OVERLAYMIRRORUPDOWN	= 0x10000000;
	
	/**
	 * DDPCAPS_ masks go with ddcaps_dwPalCaps.
	 */
	public static final int DDPCAPS_4BIT			= 0x00000001;
	public static final int DDPCAPS_8BITENTRIES		= 0x00000002;
	public static final int DDPCAPS_8BIT			= 0x00000004;
	public static final int DDPCAPS_INITIALIZE		= 0x00000008;
	public static final int DDPCAPS_PRIMARYSURFACE		= 0x00000010;
	public static final int DDPCAPS_PRIMARYSURFACELEFT	= 0x00000020;
	public static final int DDPCAPS_ALLOW256		= 0x00000040;
	public static final int DDPCAPS_VSYNC			= 0x00000080;
	public static final int DDPCAPS_1BIT			= 0x00000100;
	public static final int DDPCAPS_2BIT			= 0x00000200;
	
	/**
	 * DDCKEYCAPS_ masks go with ddcaps_dwCKeyCaps.
	 */
	public static final int DDCKEYCAPS_DESTBLT		= 0x00000001;
	public static final int DDCKEYCAPS_DESTBLTCLRSPACE	= 0x00000002;
	public static final int DDCKEYCAPS_DESTBLTCLRSPACEYUV	= 0x00000004;
	public static final int DDCKEYCAPS_DESTBLTYUV		= 0x00000008;
	public static final int DDCKEYCAPS_DESTOVERLAY		= 0x00000010;
	public static final int DDCKEYCAPS_DESTOVERLAYCLRSPACE	= 0x00000020;
	public static final int DDCKEYCAPS_DESTOVERLAYCLRSPACEYUV	= 0x00000040;
	public static final int DDCKEYCAPS_DESTOVERLAYONEACTIVE	= 0x00000080;
	public static final int DDCKEYCAPS_DESTOVERLAYYUV	= 0x00000100;
	public static final int DDCKEYCAPS_SRCBLT		= 0x00000200;
	public static final int DDCKEYCAPS_SRCBLTCLRSPACE	= 0x00000400;
	public static final int DDCKEYCAPS_SRCBLTCLRSPACEYUV	= 0x00000800;
	public static final int DDCKEYCAPS_SRCBLTYUV		= 0x00001000;
	public static final int DDCKEYCAPS_SRCOVERLAY		= 0x00002000;
	public static final int DDCKEYCAPS_SRCOVERLAYCLRSPACE	= 0x00004000;
	public static final int DDCKEYCAPS_SRCOVERLAYCLRSPACEYUV	= 0x00008000;
	public static final int DDCKEYCAPS_SRCOVERLAYONEACTIVE	= 0x00010000;
	public static final int DDCKEYCAPS_SRCOVERLAYYUV	= 0x00020000;
	public static final int DDCKEYCAPS_NOCOSTOVERLAY	= 0x00040000;
	
	/**
	 * DDFXALPHACAPS_ masks go with ddcaps_dwFXAlphaCaps.
	 */
	public static final int DDFXALPHACAPS_BLTALPHAEDGEBLEND		= 0x00000001;
	public static final int DDFXALPHACAPS_BLTALPHAPIXELS		= 0x00000002;
	public static final int DDFXALPHACAPS_BLTALPHAPIXELSNEG		= 0x00000004;
	public static final int DDFXALPHACAPS_BLTALPHASURFACES		= 0x00000008;
	public static final int DDFXALPHACAPS_BLTALPHASURFACESNEG	= 0x00000010;
	public static final int DDFXALPHACAPS_OVERLAYALPHAEDGEBLEND	= 0x00000020;
	public static final int DDFXALPHACAPS_OVERLAYALPHAPIXELS	= 0x00000040;
	public static final int DDFXALPHACAPS_OVERLAYALPHAPIXELSNEG	= 0x00000080;
	public static final int DDFXALPHACAPS_OVERLAYALPHASURFACES	= 0x00000100;
	public static final int DDFXALPHACAPS_OVERLAYALPHASURFACESNEG	= 0x00000200;
	
}
