/*
 * Builds the TIFF or BigTIFF information panel from Jpximfileinfo fields and the zero-based
 * subfile index. The version, sample format, compression and resolution-unit codes pass through
 * four static lookup methods that each return a localized MoiFrases label and fall back to
 * "Unknown". Resolutions are stored as numerator and denominator pairs and shown as their
 * quotient. Each lookup method is also called once at class load by its own static block, with the
 * results discarded.
 */
import java.awt.GridBagConstraints;

class ShowFileTIFFInfo extends ImageFileInfoPanel
{  public ShowFileTIFFInfo(Jpximfileinfo len,int subfile,boolean recognized,int display_mode)
   {  super(len,recognized?((len.tiff_version==43?"Big":"")+"TIFF (Tagged Image File Format)"):null);
      // A tiff_version of 43 prefixes the title with "Big"; any other version gives the plain TIFF
      // title.
      MoiFrases frases=new MoiFrases(getClass()); 
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Version",new RefStringVar(versionName(len.tiff_version)),
         MuiStyle.strWidth,false,3));
      // Only the first tiff_sampleformat entry is shown, so the array must hold at least one
      // element.
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Pixie Format",new RefStringVar(sampleformatName(len.tiff_sampleformat[0])),
         MuiStyle.strWidth,false,3));
      // The subfile index is zero-based, and the row adds one, so subfile 0 shows as 1.
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Subfile",new RefIntVar(subfile+1),new MoiStrLong(10,false),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Subfiles",new RefIntVar(len.tiff_subfiles),new MoiStrLong(10,false),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Color Palete",new RefStringVar((len.tiff_palette!=0)?mesgYes:mesgNo),
         MuiStyle.strWidth,false,3));
      // The descriptive rows go in column 0, or in column 1 when display_mode is 2; the rows above
      // always use column 0.
      int n=0;
      if (display_mode==2) ++n;
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Creation Date",null,new RefStringVar(len.tiff_datetime),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Created By",null,new RefStringVar(len.tiff_software),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Description",null,new RefStringVar(len.tiff_description),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Copyright",null,new RefStringVar(len.tiff_copyright),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Compression",null,new RefStringVar(compressionName(len.tiff_compression)),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      // Each resolution array holds a numerator at index 0 and a denominator at index 1, and both
      // indexes must exist. For example, 300/1 shows 300.0 and 72/2 shows 36.0, while a zero
      // denominator shows 0 instead of dividing.
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Horizontal Resolution",
         new RefDblVar((len.tiff_xresolution[1]==0)?0:((double)len.tiff_xresolution[0]/len.tiff_xresolution[1])),
         new MoiStrDbl(102,6,MuiStyle.strWidth),MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Vertical Resolution",
         new RefDblVar((len.tiff_yresolution[1]==0)?0:((double)len.tiff_yresolution[0]/len.tiff_yresolution[1])),
         new MoiStrDbl(102,6,MuiStyle.strWidth),MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Resolution Units",null,new RefStringVar(resunitName(len.tiff_resolutionunit)),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
   }

   /**
    * Compression codes as they are matched in compressionName; COMPRESSION_UNKNOWN shares the
    * default branch.
    */
   private final static int COMPRESSION_NONE=1;
   private final static int COMPRESSION_CCITT3=2;
   private final static int COMPRESSION_CCITT4=3;
   private final static int COMPRESSION_LZW=4;
   private final static int COMPRESSION_LZWABS=5;
   private final static int COMPRESSION_LZWREL=517;

   private final static int COMPRESSION_JPEG=6;
   private final static int COMPRESSION_PACKBITS=32773;
   private final static int COMPRESSION_EPICLSTD=32885;
   private final static int COMPRESSION_EPICLREL=33397;

   private final static int COMPRESSION_UNKNOWN=-1;

   /**
    * Runs at class load, calling compressionName once for each declared code and discarding every
    * label.
    */
   static
   {  compressionName(COMPRESSION_NONE);
      compressionName(COMPRESSION_CCITT3);
      compressionName(COMPRESSION_CCITT4);
      compressionName(COMPRESSION_LZW);
      compressionName(COMPRESSION_LZWABS);
      compressionName(COMPRESSION_LZWREL);
      compressionName(COMPRESSION_JPEG);
      compressionName(COMPRESSION_PACKBITS);
      compressionName(COMPRESSION_EPICLSTD);
      compressionName(COMPRESSION_EPICLREL);
      compressionName(COMPRESSION_UNKNOWN);
   }

   /**
    * Maps a compression code to a label through frases.units. For example, 32773 gives "Pack Bits"
    * and 6 gives "JPEG", and any unlisted code, such as 7, falls to "Unknown".
    */
   static String compressionName(int compression)
   {  MoiFrases frases=new MoiFrases("ShowFileTIFFInfo");
      String outval;
      switch (compression)
      {  case COMPRESSION_NONE:     outval=frases.units("None");                     break;
         case COMPRESSION_CCITT3:   outval=frases.units("G31D");                     break;
         case COMPRESSION_CCITT4:   outval=frases.units("CCITT Fax Group 3");        break;
         case COMPRESSION_LZW:      outval=frases.units("CCITT Fax Group 4");        break;
         case COMPRESSION_LZWABS:   outval=frases.units("LZW w/out Predictor");      break;
         case COMPRESSION_LZWREL:   outval=frases.units("LZW w. Horiz. Predictor");  break;
         case COMPRESSION_JPEG:     outval=frases.units("JPEG");                     break;
         case COMPRESSION_PACKBITS: outval=frases.units("Pack Bits");                break;
         case COMPRESSION_EPICLSTD: outval=frases.units("EPIX Lossless");            break;
         case COMPRESSION_EPICLREL: outval=frases.units("EPIX Lossless w. Horiz. Predictor");break;
         case COMPRESSION_UNKNOWN:
         default:                   outval=frases.units("Unknown");                  break;
      }
      return outval;
   }

   /**
    * TIFF unit codes start at 1, unlike the JPEG panel's codes that start at 0, so each class
    * keeps its own constants and lookup.
    */
   private final static int RESUNIT_DIMENSIONLESS=1;
   private final static int RESUNIT_INCH=2;
   private final static int RESUNIT_CENTIMETER=3;
   private final static int RESUNIT_UNKNOWN=-1;

   /**
    * Calls resunitName once for each declared unit code at class load and discards the results.
    */
   static
   {  resunitName(RESUNIT_DIMENSIONLESS);
      resunitName(RESUNIT_INCH);
      resunitName(RESUNIT_CENTIMETER);
      resunitName(RESUNIT_UNKNOWN);
   }

   /**
    * For example, 2 gives "Inches", while 0 or any code above 3 gives "Unknown".
    */
   static String resunitName(int resunit)
   {  MoiFrases frases=new MoiFrases("ShowFileTIFFInfo");
      String outval;
      switch (resunit)
      {  case RESUNIT_DIMENSIONLESS:
            outval=frases.units("Dimensionless Ratio");
            break;
         case RESUNIT_INCH:
            outval=frases.units("Inches");
            break;
         case RESUNIT_CENTIMETER:
            outval=frases.units("Centimeters");
            break;
         case RESUNIT_UNKNOWN:
         default:
            outval=frases.units("Unknown");
            break;
      }
      return outval;
   }

// Pixie format signed or unsigned
   private final static int PIXIEFORMAT_UNSIGNED=1;
   /**
    * Declared beside PIXIEFORMAT_UNSIGNED as the codes that sampleformatName matches.
    */
   private final static int PIXIEFORMAT_SIGNED=2;
   private final static int PIXIEFORMAT_FLOAT=3;
   private final static int PIXIEFORMAT_UNKNOWN=-1;

   /**
    * Calls sampleformatName once at class load for each declared code, including -1.
    */
   static
   {  sampleformatName(PIXIEFORMAT_UNSIGNED);
      sampleformatName(PIXIEFORMAT_SIGNED);
      sampleformatName(PIXIEFORMAT_FLOAT);
      sampleformatName(PIXIEFORMAT_UNKNOWN);
   }

   /**
    * For example, 3 gives "Floating Point", and any code other than 1, 2 or 3 gives "Unknown".
    */
   static String sampleformatName(int sampleformat)
   {  MoiFrases frases=new MoiFrases("ShowFileTIFFInfo");
      String outval;
      switch (sampleformat)
      {  case PIXIEFORMAT_UNSIGNED:
            outval=frases.units("Unsigned Integer");
            break;
         case PIXIEFORMAT_SIGNED:
            outval=frases.units("Signed Integer");
            break;
         case PIXIEFORMAT_FLOAT:
            outval=frases.units("Floating Point");
            break;
         case PIXIEFORMAT_UNKNOWN:
         default:
            outval=frases.units("Unknown");
            break;
      }
      return outval;
   }

   /**
    * The version code 42 selects the TIFF label and 43 the BigTiff label.
    */
   private final static int VERSION_TIFF42=42;
   private final static int VERSION_TIFF43=43;
   private final static int VERSION_UNKNOWN=-1;

   static
   {  versionName(VERSION_TIFF42);
      versionName(VERSION_TIFF43);
      versionName(VERSION_UNKNOWN);
   }

   /**
    * For example, 43 gives "BigTiff (43)", and any other value gives "Unknown".
    */
   static String versionName(int version)
   {  MoiFrases frases=new MoiFrases("ShowFileTIFFInfo");
      String outval;
      switch (version)
      {  case VERSION_TIFF42:  outval=frases.units("TIFF (42)");     break;
         case VERSION_TIFF43:  outval=frases.units("BigTiff (43)");  break;
         case VERSION_UNKNOWN:
         default:              outval=frases.units("Unknown");       break;
      }
      return outval;
   }
}
