/*
 * Builds the information panel for BMP, ICO and AVI files from the parsed fields of a
 * Jpximfileinfo. Each row wraps one field, or a value derived from it, in a RefStringVar,
 * RefIntVar or RefDblVar, hands it to a MuiTextInput or MuiNumInput and adds that widget to this
 * panel through AwtX.gridBagAdd. Five rows are always added, and the isavi flag adds seven more
 * for AVI frame, text and version data.
 */
import java.awt.GridBagConstraints;

class ShowFileBMPInfo extends ImageFileInfoPanel
{  public ShowFileBMPInfo(Jpximfileinfo len,boolean recognized,boolean isavi, boolean ico)
   {  super(len,recognized?(isavi?"AVI (Audio-Video Interleaved)":ico?"ICO (Windows Icon)":"BMP (Device Independent Bitmap File)"):null);
      // The title passed to super is null when the file is not recognized; otherwise the AVI flag
      // is checked before the ICO flag, so a call with both set is titled as AVI.
      MoiFrases frases=new MoiFrases(getClass()); 
      // Any nonzero bmp_palette reads as Yes, and zero reads as No; the Compressed row below
      // follows the same rule.
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Color Palete",new RefStringVar((len.bmp_palette!=0)?mesgYes:mesgNo),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Compressed",new RefStringVar((len.bmp_compress!=0)?mesgYes:mesgNo),MuiStyle.strWidth,false,3));
      // When the top byte of bmp_compress is zero, the codec shows as DIB, so 0 or 1 both give
      // "DIB". Otherwise the four bytes from IntX.toBytesLE become a String in the platform
      // default charset.
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Codec",new RefStringVar(((len.bmp_compress&0xFF000000)==0)?"DIB":new String(IntX.toBytesLE(len.bmp_compress,4))),MuiStyle.strWidth,false,
         3));
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"X Pels per Meter",new RefIntVar(len.bmp_biXPelsPerMeter),new MoiStrLong(10,false),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Y Pels per Meter",new RefIntVar(len.bmp_biYPelsPerMeter),new MoiStrLong(10,false),
         MuiStyle.strWidth,3));
      // These rows exist only for AVI; BMP and ICO panels stop after the pixels-per-meter rows.
      if (isavi)
      {  AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
            frases,"Total Frames",new RefIntVar(len.bmp_aviTotalFrames),new MoiStrLong(10,false),
            MuiStyle.strWidth,3));
         // Frame rate is frame count over seconds in double arithmetic, so 750 frames over 30
         // seconds shows 25.00 fps. A zero seconds value gives 0 rather than Infinity or NaN.
         MuiNumInput thisnum=new MuiNumInput(this,frases,"Frame Rate",
            new RefDblVar((len.bmp_framesecs!=0)?((double)len.bmp_framecnt/len.bmp_framesecs):0),
            new MoiStrDbl(102,2,MuiStyle.intWidth),MuiStyle.strWidth,3);
         thisnum.setUnits(frases,"fps");
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,thisnum);
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,"Comments Info",null,new RefStringVar(len.avi_comments),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,"Copyright Info",null,new RefStringVar(len.avi_copyright),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,"Creation Date Info",null,new RefStringVar(len.avi_creationdate),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,"Software Info",null,new RefStringVar(len.avi_software),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
         // A version field of 1000 shows as "1.0" and 2000 as "2.0"; any other value shows an
         // empty string.
         AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,"AVI Specification",null,
            new RefStringVar((len.bmp_aviVersion==1000)?"1.0":(len.bmp_aviVersion==2000)?"2.0":""),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      }
   }

   /**
    * Shorthand for a plain BMP panel, with both the AVI and ICO flags false.
    */
   public ShowFileBMPInfo(Jpximfileinfo len,boolean recognized) {  this(len,recognized,false,false);  }
}
