import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
{

  XXLIBOpenDriverServices driver;

 protected Frase mesgBadFile;

/**
 * Failure whose message text is shown to the user.
 */
class ODAException extends Exception
{
  public
ODAException(
  String reason
 ) {
    super(reason);

  }

 public
ODAException(
  Frase reason
 ) {
    super(reason.string());

  }

}


/**
 * The window and dialog arguments are not used.
 */
class Memory extends XXAPDriverAssistDialog.Feature
{
 public
Memory(
 MuiWindow window,
  XXLIBOpenDriverAssistDialog dialog) {
    super();
}
}


/**
 * Memory inputs per Windows variant. A pair is skipped wherever one of its fields is null.
 */
class WinMemory extends Memory
 implements MuiInputee
{


  protected MuiNumInput ni_mem95pixci;
  protected MuiNumInput ni_mem95buffers;

  protected MuiNumInput ni_memMEpixci;
  protected MuiNumInput ni_memMEseg;
  protected MuiNumInput ni_memMEbuffers;

  protected MuiNumInput ni_memNTpixci;
  protected MuiNumInput ni_memNThole;
  protected MuiNumInput ni_memNTseg;
  protected MuiNumInput ni_memNTos;
  protected MuiNumInput ni_memNTsys;
  protected MuiNumInput ni_memNTbuffers;

  protected MuiNumInput ni_memXPpixci;
  protected MuiNumInput ni_memXPhole;
  protected MuiNumInput ni_memXPseg;
  protected MuiNumInput ni_memXPos;
  protected MuiNumInput ni_memXPbuffers;

  protected MuiDoxInput dox_memNTmode;
  protected MuiDoxInput dox_memXPmode;

  protected MuiOnInput on_memNTseg;


 protected void
adjustMemoryWinNT2K(
  Object moi
 ) {
    long im = ((RefLong) (ni_memNTpixci.getTheVar())).get();
    long ia = ((RefLong) (ni_memNTos.getTheVar())).get();
    long sm = ((RefLong) (ni_memNTsys.getTheVar())).get();
    long bh = ((RefLong) (ni_memNThole.getTheVar())).get();

    if (dox_memNTmode
.getTheVar().get() == 108) {
      im = LongX.multdn(im, 1024);
      ia = LongX.multdn(ia, 1024);
      sm = LongX.multdn(sm, 1024);
      bh = LongX.multdn(bh, 1024);
      // memory (in KB) usable for Windows and frame buffers, taking the hole below 4 GB into account
      long avail = sm;
      // Memory usable by Windows and the frame buffers, in KB. With 4 GB (4194304 KB) or more
      // installed, the hole is taken off. Between 4 GB minus the hole and 4 GB, usage is capped at
      // 4 GB minus the hole. Below that, all of it is usable. Example: bh 262144 and sm 4000000
      // give avail 3932160.
      if (sm >= 1024L * 1024L * 4) {
        avail = sm - bh;
      }
      else if (sm >= 1024L * 1024L * 4 - bh) {
        avail = 1024L * 1024L * 4 - bh;
      }
      // The field just edited is kept and the other share is derived from it. A null moi, as on
      // the initial load, keeps the frame memory and recomputes the OS share. An edit to
      // ni_memNTos keeps the OS share instead.
      if (moi == null || moi.equals(ni_memNTpixci) ||
          moi.equals(dox_memNTmode) || moi.equals(ni_memNTsys) ||
          moi.equals(ni_memNThole)) {
        ia = Math.max(0, avail - im);
        im = Math.max(0, avail - ia);
      }
      else if (moi == null || moi.equals(ni_memNTos) || moi.equals(dox_memNTmode)) {
        im = Math.max(0, avail - ia);
        ia = Math.max(0, avail - im);
      }
      // Caps frame memory so Windows keeps at least max(ia, winMinMemoryOS). Example: avail
      // 3932160, ia 100000, minimum 262144 gives im at most 3670016 and ia 262144.
      im = Math.min(im, Math.max(0, avail - Math.min(avail, Math.max(ia, driver.
winMinMemoryOS))));
      ia = Math.max(0, avail - im);

      ni_memNTpixci.setVar(new RefLongVar(im));
      ni_memNTos.setVar(new RefLongVar(ia));

      ni_memNTsys.setVar(new RefLongVar(sm));
      ni_memNThole.setVar(new RefLongVar(bh));
    }


    // In mode 109, im is the unscaled field value.
    if (on_memNTseg
.getTheVar().get() == 1) {
      ni_memNTseg.setVar(new RefLongVar(defaultMemSegWinNT2K(im)));
    }

  }

 protected void
getMemoryWinNT2K(
  MuiErrorContext ctxfsys,
  XXLIBOpenDriverParms drvparms,
  boolean ctxfsys_non0
 ) {
  {

    // origdrvparms holds the defaults. drvparms is reset and re-read, so only stored values count,
    // and an unset im falls back to the default.
    XXLIBOpenDriverParms origdrvparms = (XXLIBOpenDriverParms)drvparms.clone();
    origdrvparms.defaultDriverParms();
    drvparms.resetDriverParms();

    drvparms.readDriverParms();
    if (!drvparms.imset)
      drvparms.im = origdrvparms.im;
    ni_memNTpixci.setVar(new RefLongVar(drvparms.im));
    ni_memNTos.setVar(new RefLongVar(Math.max(drvparms.ia,
                                                 driver.winMinMemoryOS)));
    // A stored ia of 0 selects mode 109, anything else mode 108.
    dox_memNTmode.setVar(new RefIntVar(drvparms.ia == 0 ? 109 : 108));

    ni_memNTseg.setVar(new RefLongVar(drvparms.mbset ? drvparms.mb :
                                               defaultMemSegWinNT2K(drvparms.im)));
    // The default-segment option is on when the stored segment is 0 or equals the default for im.
    if (((RefLong) (ni_memNTseg.getTheVar())).get() !=
        defaultMemSegWinNT2K(drvparms.im) &&
        ((RefLong) (ni_memNTseg.getTheVar())).get() != 0)
      on_memNTseg.setVar(new RefIntVar(0));
    else
      on_memNTseg.setVar(new RefIntVar(1));

     if (ctxfsys_non0) {
      WinPeerMemoryStatus memorystatus = new WinPeerMemoryStatus();
      WinPeer.GlobalMemoryStatus(memorystatus);
      WinPeer.GlobalMemoryStatusEx(memorystatus);

      // Total physical memory in KB. Above 3 GB, the system size is taken in 1 GB units and the
      // hole is at least 256 MB (262144 KB).
      long total = memorystatus.TotalPhys / 1024;
      long sm;
      long bh;
      bh = 0;
      if (total > 3 * 1024L * 1024) {
        sm = LongX.multup(total, 1024 * 1024);
        bh = Math.max(LongX.multup(sm - total, 1024), 256L * 1024);
      }
      else {
        sm = LongX.multup(total, 16 * 1024);
      }

      // Detected sizes never lower the stored ones.
      ni_memNTsys.setVar(new RefLongVar(Math.max(drvparms.sm, sm)));
      ni_memNThole.setVar(
          new RefLongVar(Math.max(drvparms.bh, bh)));
    }
    // A null argument forces the full recompute.
    adjustMemoryWinNT2K(null);

  }
}

 protected boolean
setMemoryWinNT2K(
  MuiErrorContext ctxfws,
  XXLIBOpenDriverParms drvparms
 ) {
    XXLIBOpenDriverParms origdrvparms = (XXLIBOpenDriverParms)drvparms.clone();
    origdrvparms.defaultDriverParms();
    drvparms.resetDriverParms();
    drvparms.readDriverParms();
    drvparms.sm = (int)((RefLong) (ni_memNTsys.getTheVar())).get();
    drvparms.im = (int)((RefLong) (ni_memNTpixci.getTheVar())).get();
    drvparms.ia = (int)((RefLong) (ni_memNTos.getTheVar())).get();
    drvparms.mb = (int)((RefLong) (ni_memNTseg.getTheVar())).get();
    drvparms.bh = (int)((RefLong) (ni_memNThole.getTheVar())).get();
    // Bits 0 and 1 of mu are exclusive. Bit 1 is set when im is at least 65536, otherwise bit 0.
    drvparms.mu &= ~(1 | 2);
    if (drvparms.im >= 1 << 16)
      drvparms.mu |= (1 << 1);
    else
      drvparms.mu |= (1 << 0);
    drvparms.muset = true;

    if (dox_memNTmode
.getTheVar().get() == 109) {
      drvparms.imset = true;
      drvparms.iaset = false;
      drvparms.mbset = false;
      // mb is stored only when it differs from im.
      if (drvparms.mb != drvparms.im) {
drvparms.mbset = true;
}
      if (!drvparms.writeDriverParms(ctxfws)) {
return false;
}
      try
      {
          // A null line removes our entry and restores the plain boot entry.
          editWinNT2KBootIni(ctxfws, null, 0, "PIXCI");
          return true;
      }
      catch (IOException | ODAException e) {
        return false;
      }
    }
    // ia is rounded up and im down in steps of 1024, ahead of the /1024 divisions for the boot
    // entry.
    drvparms.ia = IntX.multup(drvparms.ia, 1024);
    drvparms.im = IntX.multdn(drvparms.im, 1024);
    drvparms.imset = true;
    drvparms.smset = true;
    drvparms.iaset = true;
    drvparms.mbset = true;
    drvparms.bhset = true;
    if (!drvparms.writeDriverParms(ctxfws)) {
return false;
}

    try
    {
          // Example: ia 1048576 and im 2097152 write "[NT=1024M PIXCI=2048M]" and /MAXMEM=1024.
          editWinNT2KBootIni(ctxfws,
                              "[NT=" + Integer.toString(drvparms.ia / 1024) +
                              "M PIXCI=" +
                              Integer.toString(drvparms.im / 1024) + "M]",
                              drvparms.ia / 1024, "PIXCI");
          return true;
    }
    catch (IOException e) {
      ErrLog.post(ctxfws, e);
    }
    catch (ODAException e) {
      ErrLog.post(ctxfws, e);
    }
  // boot.ini could not be updated: fall back to the plain allocation mode
  try
  {
    // Falls back to mode 109 and repeats the write. That path does not recurse again, and it
    // removes our boot entry. This still returns false so the caller learns the requested mode
    // failed.
    dox_memNTmode
.setVar(new RefIntVar(109));
    setMemoryWinNT2K(ctxfws, drvparms);
    return false;
  }
  catch (Exception e) {
    return false;
  }

  }

 protected void
setFrameBuffersFromFrameMemory(
 ) {
    // Each block runs only when both of its fields exist. Sizes in KB are passed as bytes.
    if (ni_mem95pixci != null && ni_mem95buffers != null)
    {
      ni_mem95buffers.setVar(new RefLongVar(
          getFrameBuffers(1024L *
                           ((RefLong) (ni_mem95pixci.getTheVar())).get(),
                     0)));
    }
    if (ni_memMEpixci != null && ni_memMEbuffers != null)
    {
      ni_memMEbuffers.setVar(new RefLongVar(
          getFrameBuffers(1024L * ((RefLong) (ni_memMEpixci.getTheVar())).get(),
                          1024L * ((RefLong) (ni_memMEseg.getTheVar())).get())));
    }
    if (ni_memNTpixci != null && ni_memNTbuffers != null)
    {
      ni_memNTbuffers.setVar(new RefLongVar(
          getFrameBuffers64(
              1024L * ((RefLong) (ni_memNTpixci.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNTseg.getTheVar())).get(),
              dox_memNTmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memNTos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNThole.getTheVar())).get())));
    }
    if (ni_memXPpixci != null && ni_memXPbuffers != null)
    {
      ni_memXPbuffers.setVar(new RefLongVar(
          getFrameBuffers64(
              1024L * ((RefLong) (ni_memXPpixci.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPseg.getTheVar())).get(),
              dox_memXPmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memXPos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPhole.getTheVar())).get())));
    }
  }

 protected void
setFrameMemoryFromFrameBuffers(
 ) {
    if (ni_mem95pixci != null && ni_mem95buffers != null)
    {
      ni_mem95pixci.setVar(new RefLongVar(
          getMemorySize(((RefLong) (ni_mem95buffers.getTheVar())) .get(),
                        0) / (1024L)));
    }
    if (ni_memMEpixci != null && ni_memMEbuffers != null)
    {
      ni_memMEpixci.setVar(new RefLongVar(
          getMemorySize(((RefLong) (ni_memMEbuffers.getTheVar())).get(),
                         1024L * ((RefLong) (ni_memMEseg.getTheVar())).get()) /
          (1024L)));
    }
    // The result comes back in bytes and is stored in KB. Buffer counts are passed unscaled.
    if (ni_memNTpixci != null && ni_memNTbuffers != null)
    {
      ni_memNTpixci.setVar(new RefLongVar(
          getMemorySize64(
              ((RefLong) (ni_memNTbuffers.getTheVar())) .get(),
              1024L * ((RefLong) (ni_memNTseg.getTheVar())).get(),
              dox_memNTmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memNTos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memNThole.getTheVar())).get()) /
          (1024L)));
    }
    if (ni_memXPpixci != null && ni_memXPbuffers != null)
    {
      ni_memXPpixci.setVar(new RefLongVar(
          getMemorySize64(
              ((RefLong) (ni_memXPbuffers.getTheVar())) .get(),
              1024L * ((RefLong) (ni_memXPseg.getTheVar())).get(),
              dox_memXPmode.getTheVar().get() ==
              108,
              1024L * ((RefLong) (ni_memXPos.getTheVar())).get(),
              1024L * ((RefLong) (ni_memXPhole.getTheVar())).get()) /
          (1024L)));
    }
  }



 protected void
editWinNT2KBootIni(
  MuiErrorContext ctxfws,
  String oneline,
  int maxmem_mb,
  String desc
 ) throws IOException,
            ODAException {
    Vector lines = new Vector<>();
    FileInputStream fil = null;

    MoiFile boot = new MoiFile("c:\\boot" + ".ini");
    String os_root = WinPeer.GetWindowsDirectory();
    String line;
    int sy;
    int sz;
    int szx;
    int li;

    try
    {
      fil = new FileInputStream(boot);
      InputStreamReader is = new InputStreamReader(fil);
      LineNumberReader rdr = new LineNumberReader(is);

      for (;;)
      {
        line = rdr.readLine();
        if (!(line != null)) {
          break;
        }
        lines.addElement(line);
      }

    }
    catch (FileNotFoundException e)
    {
      throw (e);
    }
    catch (IOException e)
    {
      throw (e);
    }   finally {
      if (fil != null) {
        fil.close();
    }
  }

    // make sure the boot menu waits, so the original entry can still be chosen
    {
      // The TIMEOUT line is forced to 30 only when adding an entry, and then only if it is 0 or
      // unparsable. It is inserted after [boot loader] if absent. A file without [boot loader] is
      // left as is.
      String s1 = "TIMEOUT=";
      String s3 = "[boot loader]";
      int ti;
      ti = -1;
      for (li = 0; li < lines.size(); li++)
      {
        if (((String) (lines.elementAt(li))).toLowerCase().trim().equals(s3)) {
          ti = li;
          break;
        }
      }
      if (ti >= 0)
      {
        boolean timeout_found = false;
        for (li = ti + 1; li < lines.size(); li++)
        {
          line = (String) (lines.elementAt(li));
          // The next section header ends the [boot loader] section.
          if (line.indexOf("[") == 0) {
            break;
          }
          if (line.toUpperCase().indexOf(s1) == 0)
          {
            if (oneline != null)
{
              int timeout = 0;
              try
              {
                timeout = XXLIBOpenDriverParms.parseParm(line, s1);
              }
              catch (NumberFormatException e) {
              }
              if (timeout == 0)
                lines.setElementAt(line.substring(0, s1.length()) + "30", li);
            }

            timeout_found = true;
            break;
          }
        }

        if (oneline != null && !timeout_found)
          lines.insertElementAt(s1 + "30", ti + 1);
      }
    }

    for (li = 0; li < lines.size(); li++)
    {
      line = (String) (lines.elementAt(li));
      if (line.toLowerCase().trim().equals("[operating systems]")) {
          break;
      }
    }
      // Without an [operating systems] section, the file contents are logged and the method throws
      // before anything is written.
      if (li >= lines.size())
      {
        Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
        throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
      }

    // Drops the drive letter so the path matches entries on any drive. Example: "C:\WINDOWS"
    // becomes "\WINDOWS".
    if (os_root.indexOf("\\") >= 0)
      os_root = os_root.substring(os_root.indexOf("\\"));

    sy = -1;
    sz = -1;
    szx = -1;
    // Only lines naming the Windows directory are classified. sz is our tagged entry with both
    // [NT= and /MAXMEM=, szx is the /BASEVIDEO /SOS entry, and sy is the first other entry. Each
    // keeps its first match.
    for (int li1 = li + 1; li1 < lines.size(); li1++)
    {
      line = ((String) (lines.elementAt(li1))).toUpperCase();
      if (!(line.indexOf(os_root.toUpperCase()) >= 0))
        {
          continue;
        }
        if (line.indexOf("[") == 0) {
              break;
        }
        if (line.toUpperCase().indexOf(" " + desc.toUpperCase() + "=") >= 0 &&
            line.toUpperCase().indexOf("[NT=") >= 0 &&
            line.toUpperCase().indexOf("/MAXMEM=") >= 0) {
          if (sz < 0) {
sz = li1;
}
        }

        else if (line.toUpperCase().indexOf("/BASEVIDEO") >= 0 &&
                   line.toUpperCase().indexOf("/SOS") >= 0)
        {
          if (szx < 0) {
szx = li1;
}
        }
        else if (sy < 0) {
sy = li1;
}
    }

    // strip the previous bracketed entry and /MAXMEM= option from our own line
    line = null;
    // Removes the bracketed group containing desc, plus spaces on both sides, and then the
    // /MAXMEM= option. This turns our old entry back into a plain one.
    if (sz >= 0)
    {
      line = (String) (lines.elementAt(sz));
      int ix2 = line.toUpperCase().indexOf(desc.toUpperCase());
      int six2;
      for (six2 = ix2; six2 >= 0 && line.charAt(six2) != '['; six2--) {
      }
      for (; six2 - 1 >= 0 && line.charAt(six2 - 1) == ' '; six2--) {
      }
      int eix2;
      for (eix2 = ix2; eix2 < line.length() && line.charAt(eix2) != ']'; eix2++) {
      }
      for (; eix2 + 1 < line.length() && line.charAt(eix2 + 1) == ' '; eix2++) {
      }

      if (six2 >= 0 && eix2 < line.length())
        line = line.substring(0, six2) +
               line.substring(eix2 + 1, line.length());

      if (line.toUpperCase().indexOf("/MAXMEM=") > 0)
      {
        int smxx = line.toUpperCase().indexOf("/MAXMEM=");
        int emxx;
        for (emxx = smxx; emxx < line.length() && line.charAt(emxx) != ' '; emxx++) {
        }
        for (; smxx - 1 >= 0 && line.charAt(smxx - 1) == ' '; smxx--) {
        }
        line = line.substring(0, smxx) + " " + line.substring(emxx, line.length());

      }

    }
    // With no new line, our entry is dropped if a plain entry also exists. Otherwise it is kept in
    // its stripped form.
    if (oneline == null)
    {
      if (sy >= 0) {
        if (sz >= 0) {
lines.removeElementAt(sz);
        }
      }
        else if (sz >= 0) {
          lines.setElementAt(line, sz);
        }
      }
    else
    {
      // The new entry is based on our own prior entry if there is one. Otherwise it copies the
      // first plain entry, then the /BASEVIDEO /SOS entry. A copied line is inserted at its
      // source's index, ahead of it, so the source entry stays.
      String found = null;
      int f = sz;
      if (sz >= 0) {
        found = line;
      }
      else {
        f = sy;
        if (sy >= 0) {
          found = (String) (lines.elementAt(sy));
        }
        else {
          f = szx;
          if (szx >= 0) {
            found = (String) (lines.elementAt(szx));
          }
        }
      }

      if (found != null)
      {
        found = found + " /MAXMEM=" + Integer.toString(maxmem_mb);
        // The entry must contain a quoted description, otherwise the method throws before writing.
        int d1 = found.indexOf('"');
        if (d1 < 0)
{
          Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
          throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
}
        int d2 = found.indexOf('"', d1 + 1);
        if (d2 < 0)
{
          Frase msg = new Frase(StringX.deparse(lines, "\n"));
          ErrLog.postFileStory(0, ctxfws,
                             msg,
                             "c:\\boot.ini");
          throw new ODAException(Frase.format(mesgBadFile, new Frase("c:\\boot.ini")));
}
        // The bracketed tag goes inside the closing quote of the description, so it appears in the
        // boot menu text. The /MAXMEM option is appended after the other switches.
        found = found.substring(0, d2) + " " + oneline + found.substring(d2, found.length());
}

if (f == sz) {
lines.setElementAt(found, f);
  }
      else {
lines.insertElementAt(found, f);
  }
    }

    // A copy is saved before the rewrite. Attributes read from c:\boot.bak are applied to the new
    // boot.ini at the end.
    saveSysFile(boot);

    int a = WinPeer.GetFileAttributes("c:\\boot.bak");
    WinPeer.SetFileAttributes("c:\\boot.bak", 0);

    // The renameTo result is not checked. The delete removes boot.ini if it is still present.
    boot.renameTo(new File("c:\\boot.bak"));
    boot.delete();
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(boot);
      for (int i = 0; i < lines.size(); i++)
      {
        byte[] buf;
        // Uses the platform default charset and writes CRLF line ends.
        buf = ((String) (lines.elementAt(i))).getBytes();
        fos.write(buf, 0, buf.length);
        fos.write("\r\n".getBytes(), 0, 2);
      }
    }

    catch (IOException e) {
      throw (e);
    }   finally {
      if (fos != null) {
        fos.close();
      }
    }

          WinPeer.SetFileAttributes(boot.getAbsolutePath(), a);

  }

 protected void
memHelpWinME(
  MuiFrame parent,
  Frase title,
  String link,
  Kpxlib kpx
 ) {
    MoiFrases Mf = new MoiFrases(this.getClass());

    Frase revinfo;
    revinfo = Frase.format(Mf.ftext(
        "The Forceful Frame Buffer allocation allows using large amounts of the machine's memory for frame buffers."));
    // Each paragraph is wrapped to mesgAreaWidth in the large label font.
    Frase[] ris = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);
    revinfo = Frase.format(Mf.ftext(
        "Be careful - the values entered for 'Memory Remaining for Windows' and the 'Memory Requested for Frame Buffers' MUST be valid.  The former must provide reasonable space for Windows, the sum must not be larger than the size of the machine's physically available memory."));
    Frase[] wds = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);
    revinfo = Frase.format(Mf.ftext(
        "Be careful not to change the 'MaxPhysPage' entry in 'SYSTEM.INI', such as by using the Microsoft msconfig.exe utility.  If the 'MaxPhysPage' entry is changed, don't try opening the {0}, without first using this Driver Assistant to change the allocation."),
                              new Frase(kpx.getBoardNameAndNoun()));
    Frase[] tms = Frase.roff(MuiStyle.largeLabelFont(), mesgAreaWidth, revinfo);

    Frase mesg = Frase.build(ris, 1, Frase.build(wds, 1, tms));
    MuiMesgDialog dlg = new MuiMesgDialog(parent,
                                             true , 196608,
                                             title, link,
                                             mesg, MuiStyle.largeLabelFont());
}


}


};
