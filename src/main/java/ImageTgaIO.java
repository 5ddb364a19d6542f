/**
 * Saves images as TGA through Jpxipl.pxio8_tgawrite and gives the "TGA" label and ".tga" suffix.
 * save sets the I/O buffer size from parms, passes the palette image only when
 * fileinfo.bmp_palette is nonzero, stamps the file time when fileDate is 115, and returns the
 * write's status.
 */
class	ImageTgaIO 
	extends 	ImageFormatIO
	implements Cloneable
	{

	public		ImageTgaIO()
		{
		}

    public int	save(
    	ImageFormatParms		imageFormatParms,
    	Jpxabortfunc		abort,
    	Jpximage			imagesave,
    	Jpximage			imagepallette,
    	String				name,
    	long[]				mdytime,
    	Jpximfileinfo		fileinfo
    	)
		throws JpxerrnoException
    	{
    	ImageTgaParms	parms = (ImageTgaParms)imageFormatParms;
		// A bufiodefault of 1 passes 0; otherwise MathX.ilog2a of bufiosize is passed.
		Jpxipl.pxio8_setiobufsize((parms.bufiodefault == 1) ? 0 : MathX.ilog2a(parms.bufiosize));
        int erdat = Jpxipl.pxio8_tgawrite(abort,imagesave,fileinfo.bmp_palette!=0 ? imagepallette : null,name,0,0);
        if      (parms.fileDate == 115)	savestamp(name,mdytime);

		return erdat;
     	}

	public	String	pxio8_savename()	{ return "pxio8_tgawrite"; }
	public String	savelabel( ImageFormatParms imageFormatParms )
		{
		String	label="TGA";

		return label;
		}
	public String	savesuffix( ImageFormatParms imageFormatParms )	{ return ".tga"; }
	}
