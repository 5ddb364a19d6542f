import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

    //  driver services used by the features below
    XXLIBOpenDriverServices driver;

    //  message for a config file that cannot be used
    protected Frase mesgBadFile;

    //  Exceptions.
    class ODAException extends Exception {
        public ODAException (String s) { super (s); }
        /**
         * The message is the Frase's string, so callers get plain text.
         */
        public ODAException (Frase s) { super (s.string()); }
    }

    //  inner class to handle a particular feature
    class  Feature {
        static final int   LOADONLY=1, INSTALLONLY=1, UPDATEONLY=2, NOTADMIN=4, NOTROOT=8;

        //  add your Stuff to the given FRASES, MuiDoxInput, and MuiFlip instances.
        public void addTo (MoiFrases frases, MuiDoxInput input, MuiFlip flip, boolean update) { }

        //  support window commands btns, updates, run
        protected void muiActionHelpBtn (int ctrlId, Object context) { }
        public int   btnsEnabled (int id) { return 0; }
        /**
         * Delegates, so overriding the no-argument form covers both.
         */
        public int   btnsVisible (int id) { return btnsVisible(); }
        public int   btnsVisible (       ) { return 0; }
        public int   statsVisible(int id) { return 0; }
        public void  run (int ctrlId, int row, int col,
            MuiErrorContext context, Component desktop, XCLIBOpenDriverServices driver)
            {  }
    }

    //  base of the memory features
    class  Memory   extends XXAPDriverAssistDialog.Feature  {
        /**
         * Both arguments are ignored.
         */
        public Memory  (MuiWindow muiInfo,  XXLIBOpenDriverAssistDialog driver) {
        }
    }

    class LnxMemory extends Memory implements MuiInputee {

        //  Edits a grub.conf file for this OS version.
        //  cmd 116 only searches for the entry carrying "+ bootTag" and returns its title;
        //  cmd 115 adds a copy of the first entry, tagged and with a mem= kernel option;
        //  otherwise tagged entries are removed (cmd 99 does nothing when none exists).
        //  Each entry looks like:
        //      title  mydistro (2.4.16)
        //          root  (hd0,0)
        //          kernel  /vmlinuz ro root=LABEL=/ mem=1024M
        //          initrd  /initrd-2.4.16.img
        //  The file being edited is first copied to origCfgFilename.
        protected  String  editLinuxGrubConf (MuiErrorContext muierrctx, int cmd, int memSegMB,
                String bootTag, String installCfgFilename,  String origCfgFilename)
              throws IOException,  ODAException,  InterruptedException {
            //  the lines of the file, as Strings
            Vector lines = new Vector() ;
            FileInputStream  fis = null;
            MoiFile    origCfgFile = new MoiFile (installCfgFilename);
            // A title matches this OS version in any of three forms. For version 2.4.16:
            // "(2.4.16)" anywhere, " 2.4.16" at the end, or " 2.4.16 " inside.
            String     titlePrefix = "(" + driver.sysprop_osversion + ")";
            String     titlePrefSuff = " " + driver.sysprop_osversion;
            String     titlePrefin = " " + driver.sysprop_osversion + " ";
            try {
                fis = new FileInputStream (origCfgFile);
                InputStreamReader isr = new InputStreamReader (fis);
                LineNumberReader reader = new LineNumberReader (isr);
                String linex;
                while (true) {
                    linex = reader.readLine();
                    if (linex == null) break;
                    lines.addElement(linex);
                }
            }   catch  (FileNotFoundException s) {
                    throw s;
            }   catch  (IOException s) {
                    throw s;
            }   finally {
                // The stream is closed even when reading fails; exceptions pass through unchanged.
                if (fis != null)  fis.close();
            }

            //  count the entries for this OS version, and those carrying my tag
            int  gots = 0, mustbes = 0;
            for (int jj = 0; jj < lines.size(); /*NOOP*/) {
                // Tabs become spaces only in this local copy, so "title\t" also matches; the
                // stored lines keep their tabs.
                String linex= ((String)lines.elementAt(jj++)).replace('\t', ' ');
                if (!linex.startsWith("title ")) continue;
                if (linex.indexOf (titlePrefix) < 0
                        && !linex.endsWith(titlePrefSuff)
                        && linex.indexOf(titlePrefin) < 0
                   )
                    continue;

                ++gots;
                // The tag counts with or without a space after '+'; the install below writes the
                // "+ " form.
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0) {
                    ++mustbes;
                    // Returns the first tagged title without the "title " keyword; null below when
                    // none is tagged.
                    if (cmd == 116)
                        return  linex.substring("title ".length()).trim();  //  RETURN a whole title line.
                }
            }
            if (cmd == 116)
                return null;

            // Every command other than 116 needs at least one entry for this OS version.
            if (gots == 0) { //  no entry for this OS version
                throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
            }

            // With nothing to remove, the file is neither saved nor rewritten. Returning null
            // tells this apart from the "" returned after a write.
            if (cmd == 99 && mustbes == 0) {
                return null;
            }

            //  positions of the first entry that is kept
            int posSysOne = -1;
            int posLnxOne = -1;     int posTagOne = -1;
            int posEndOne = -1;
            for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                String  linex= ((String)lines.elementAt(jj++)).replace('\t', ' ');
                int posTitl = -1;
                int posBoot = -1;
                int posTag = -1;
                int end = -1;
                if (!linex.startsWith("title ")) continue;
                if (linex.indexOf (titlePrefix) < 0
                        && !linex.endsWith(titlePrefSuff)
                        && linex.indexOf(titlePrefin) < 0
                        )
                    continue;

                posTitl = jj-1;
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0)
                    posTag = jj-1;

                //  find the end of this entry and its kernel line
                for ( ; jj < lines.size(); jj++) {
                    linex= ((String)lines.elementAt(jj)).replace('\t', ' ');
                    if (linex.length() == 0
                            || linex.startsWith("title ")) {
                        // end is the first line after the entry, a blank line or the next title,
                        // and is not part of it.
                        end = jj;
                        break;
                    }
                    if (linex.trim().startsWith("kernel "))
                        posBoot = jj;
                }

                // Tagged entries are removed while at least one matching entry is untagged. When
                // every matching entry is tagged, the first one is kept and stripped of its tag
                // and mem= instead. The decrement makes mustbes differ from gots, so later tagged
                // entries are removed. Either way one entry for this OS version survives and none
                // stays tagged.
                if (posTag >= 0 && mustbes != gots) {
                    //  remove this tagged entry
                    for (int kk = posTitl; kk < jj; kk++) lines.removeElementAt(posTitl); //  remove block
                    // jj is the line ending the entry (blank line or next title), or lines.size(),
                    // and is not removed. After the removal that line sits at posTitl, so scanning
                    // resumes there.
                    jj = posTitl;
                    continue;
                }
                else if (posTag >= 0 && mustbes == gots) {
                    //  remove the tag from the title
                    String  titleSet = ((String)lines.elementAt(posTitl));
                    int mytag = titleSet.indexOf("+"+bootTag);
                    if (mytag >= 0) {
                        // "+abc" is cut out with its '+', and "+ abc" with its '+' and space. The
                        // space before the '+' stays, so "mydistro (2.4.16) + abc" becomes
                        // "mydistro (2.4.16) ".
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+bootTag.length());

                        lines.setElementAt(titleSet, posTitl);
                    }
                    mytag = titleSet.indexOf("+ "+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+1+bootTag.length());

                        lines.setElementAt(titleSet, posTitl);
                    }

                    //  Remove my Lnx-memory on the kernel line if it exists
                    String linel = (String)lines.elementAt(posBoot);
                    // Only the first mem= option is cut, up to the next whitespace or the end of
                    // the line: "ro mem=1024M quiet" becomes "ro  quiet".
                    mytag = linel.indexOf("mem=");
                    if (mytag>= 0) {
                        int endtag = mytag+ "mem=".length();
                        for (   ; endtag < linel.length(); ++endtag)
                            if (Character.isWhitespace (linel.charAt(endtag))) {
                                break;
                            }
                        linel = linel.substring(0,mytag) + linel.substring(endtag);
                        lines.setElementAt(linel, posBoot);
                    }
                    --mustbes;
                }

                //  ------------Record positions------  my tag or not, record them.
                if (posSysOne == -1) {
                    // Removed entries never reach here, so these positions describe the first kept
                    // entry after its own edits.
                    posSysOne = posTitl;
                    posLnxOne = posBoot;
                    posTagOne = posTag;
                    posEndOne = end;
                }
            } //  for-each-line -- install or remove existing  block

            // No tagged entry is left at this point, so installing twice still leaves exactly one
            // tagged entry.
            if (cmd == 115) {
                //  append a copy of the first entry, then tag it and set its memory

                if (posSysOne < 0 || posLnxOne < 0 ) {
                    throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                }
                // -1 means the first entry runs to the end of the file, so the copy is appended
                // there.
                if (posEndOne == -1) posEndOne = lines.size();
                int newPtr  = posEndOne;
                int oldPtr  = posSysOne;
                String  linex;

                // Lines posSysOne up to posEndOne are copied, starting at posEndOne, right after
                // the first entry. Every insert lands at or after posEndOne, so the source lines
                // still being read keep their positions.
                for (; oldPtr < posEndOne; newPtr++) {
                    //  copy the body.
                    linex = (String) lines.elementAt(oldPtr++);
                    lines.insertElementAt (linex, newPtr);
                }
                //  Tag it.
                linex = StringX.trimRightSpace((String)lines.elementAt(posSysOne));
                lines.setElementAt (linex+ " + " + bootTag, posSysOne);

                //  Set the memory
                if (posLnxOne >= 0) {
                    // With memSegMB 1024, "kernel /vmlinuz ro" becomes "kernel /vmlinuz ro
                    // mem=1024M".
                    linex = StringX.trimRightSpace((String)lines.elementAt(posLnxOne));
                    lines.setElementAt (linex+ " mem=" + Integer.toString(memSegMB) + "M", posLnxOne);
                }
                else {  //  add a kernel line
                    lines.insertElementAt ("\tkernel mem=" + Integer.toString(memSegMB) + "M", posSysOne+1);
                }

                //  keep the menu visible: comment out hiddenmenu, and make timeout at least 15
                for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                    linex = (String) lines.elementAt (jj++);
                    // Only the first line starting with hiddenmenu at column 0 is commented out.
                    if (linex.startsWith("hiddenmenu")) {
                        lines.setElementAt
                                ("#" + linex,  jj-1);
                        break;
                    }
                }
                for (int jj = 0; jj < lines.size(); /*NOOP*/ ) {
                    linex = (String) lines.elementAt (jj++);
                    if (linex.startsWith("timeout")) {
                        // Spaces, tabs and '=' after the keyword are skipped, so "timeout=5" and
                        // "timeout 5" both become 15, while "timeout=30" stays. A value that is
                        // not a whole number leaves the line unchanged. Only the first timeout
                        // line is looked at.
                        int posEq = "timeout".length();
                        while (linex.charAt(posEq)==' ' || linex.charAt(posEq)=='\t'
                                || linex.charAt(posEq)=='=')
                            ++posEq;
                        int secs;
                        try {
                            secs = Integer.parseInt (linex.substring(posEq));
                            if (secs < 15)
                                lines.setElementAt
                                    (linex.substring(0,posEq)+"15", jj-1);
                        } catch (NumberFormatException X) { }
                        break;
                    }

                }
            } //  if INSTALL
            saveSysFile (origCfgFile);

            //  write the lines to a temp file, then back up and replace the file with sudo
            String  tmpfile = null;
            try {
                tmpfile = WinPeer.mkstemps (XXAP.getTmpDir()
                        + "/DrivAsstXXXXXX.cfg", 04);

                IOX.writeStringsToFile (tmpfile, lines);

                // Both copies run in one sudo call. The current file is first copied to
                // origCfgFilename, with -p keeping its mode and times. Only then is it overwritten
                // with the new lines, so the backup holds the content from before this edit.
                RuntimeX.execSudo (muierrctx,
                    new String[] { "/bin/cp", "-p", origCfgFile.getAbsolutePath(),
                                  origCfgFilename,
                        ";",  "/bin/cp", tmpfile,      origCfgFile.getAbsolutePath() },
                    null,   true);
            }
            catch (InterruptedException ixx) {
                throw ixx;
            }
            catch (IOException ixx) {
                throw ixx;
            }   finally {
                // The temp file is deleted on success and on failure alike.
                if (tmpfile != null) new MoiFile (tmpfile).delete();  //  in case of exception.
            }
            // "" means the file was rewritten; null above means it was not touched.
            return "";
        } //  editGrub()


        //  Edits /boot/grub/grub.cfg, backing it up to /boot/grub/grub.cfg~
        protected  String  editLinuxGrub2Cfg (MuiErrorContext muierrctx, int cmd, int memSegMB,
         String bootTag )
                throws IOException,  ODAException,  InterruptedException
        {
            return  editLinuxGrub2Cfg (muierrctx, cmd,  memSegMB,  bootTag, "/boot/grub/grub.cfg", "/boot/grub/grub.cfg~");
        }

        /**
         *  Same as editLinuxGrubConf, for a grub2 grub.cfg file, whose entries look like:
         *      menuentry 'Ubuntu, with Linux 2.6.31-22-generic' --class ubuntu {
         *              linux   /boot/vmlinuz-2.6.31-22-generic root=UUID=... ro quiet splash mem=1024M
         *              initrd  /boot/initrd.img-2.6.31-22-generic
         *      }
         *  The tag is placed inside the quoted title of the copy.
         */
        protected  String  editLinuxGrub2Cfg (MuiErrorContext muierrctx, int cmd, int memSegMB,
                String bootTag, String installCfgFilename,  String origCfgFilename)
                throws IOException,  ODAException,  InterruptedException
        {
            //  the lines of the file, as Strings
            Vector lines = new Vector() ;
            FileInputStream  fis = null;
            MoiFile    origCfgFile  = new MoiFile (installCfgFilename);
            // A grub2 title matches when the version is followed by a single quote, a double quote
            // or a space, as in 'Ubuntu, with Linux 2.6.31-22-generic'. The "<= 0" tests below
            // also reject a match at index 0.
            String titlePrefSin = " " + driver.sysprop_osversion + "'";
            String  titlePrefRef = " " + driver.sysprop_osversion + "\"";
            String titlePrefIn = " " + driver.sysprop_osversion + " ";

            try {
                fis = new FileInputStream (origCfgFile);
                InputStreamReader isr = new InputStreamReader (fis);
                LineNumberReader reader = new LineNumberReader (isr);
                String linex;
                while (true) {
                    linex = reader.readLine();
                    if (linex == null) break;
                    lines.addElement  (linex);
                }
            } catch  (FileNotFoundException s) {
                throw s;
            } catch  (IOException s) {
                throw s;
            } finally {
                if (fis != null) fis.close();
            }

            //  count the entries for this OS version, and those carrying my tag
            int  gots          = 0,  mustbes       = 0;
            for (int jj = 0; jj < lines.size();) {
                String  linex = ((String)lines.elementAt(jj++)).replace('\t', ' ');
                // Only a header with "menuentry " and its opening brace on the same line counts as
                // an entry.
                if (!linex.trim().startsWith("menuentry ")) continue;
                if (!linex.trim().endsWith("{")) continue;
                if (   linex.indexOf (titlePrefSin) <= 0
                    && linex.indexOf (titlePrefRef) <= 0
                    && linex.indexOf (titlePrefIn)  <= 0
                   ) continue;
                ++gots;

                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0) {
                    ++mustbes;
                    // Returns the title from inside its quotes; without a closing quote, the text
                    // after menuentry is returned as it stands. "'Ubuntu, with Linux
                    // 2.6.31-22-generic + abc' --class ubuntu {" gives "Ubuntu, with Linux
                    // 2.6.31-22-generic + abc".
                    if (cmd == 116) {
                        //  return the title, without its quotes
                        String theMatch = linex.trim().substring("menuentry ".length()).trim();
                        if (theMatch.length() > 1) {
                            if (theMatch.charAt(0) == '\'' && theMatch.indexOf('\'',1)>0)
                                theMatch = theMatch.substring(1, theMatch.indexOf('\'',1));
                            else if (theMatch.charAt(0) == '\"' && theMatch.indexOf('\"', 1)>0)
                                theMatch = theMatch.substring(1, theMatch.indexOf('\"',1));
                        }

                        return  theMatch.trim();
                    }
                }
            }
            if (cmd == 116) {
                return null;
            }

            if (gots == 0) { //  no entry for this OS version
                throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
            }

            if (cmd == 99  && mustbes == 0)
                return null;

            //  positions of the first entry that is kept
            int  posSysOne      = -1,  posLnxOne       = -1,  posTagOne       = -1;
            int  posEndOne      = -1;
            for (int jj = 0; jj < lines.size(); /*NOOP*/) {
                String linex= ((String)lines.elementAt(jj++)).replace ('\t', ' ');
                int posTitl = -1,  posBoot=-1, posTag=-1, end=-1;
                if (!linex.trim().startsWith("menuentry ")) continue;
                if (!linex.trim().endsWith("{")) continue;
                if (   linex.indexOf(titlePrefSin) <= 0
                    && linex.indexOf(titlePrefRef) <= 0
                    && linex.indexOf(titlePrefIn) <= 0) {
                    continue;
                }

                posTitl = jj-1;
                if (linex.indexOf ("+" + bootTag) >= 0
                        || linex.indexOf ("+ " + bootTag) >= 0)
                    posTag = jj-1;

                //  find the closing brace of this entry and its linux line
                for (; jj < lines.size(); jj++) {
                    linex = ((String)lines.elementAt(jj)).replace('\t', ' ');
                    if (linex.length() == 0
                            || linex.trim().startsWith("}") ) {
                        // end points past the closing brace or blank line, so that line is part of
                        // the entry. In grub.conf, by contrast, the ending line is not.
                        end = jj+1;
                        break;
                    }
                    if (linex.trim().startsWith("linux "))
                        posBoot = jj;
                }

                if (posTag >= 0 && mustbes != gots) {
                    //  remove this tagged entry, with its closing brace
                    for (int k = posTitl; k <=  jj;  k++)
                        lines.removeElementAt (posTitl); //  remove block
                    // The removal bound includes jj, the closing brace or blank line, so the brace
                    // goes with its entry. Scanning resumes at posTitl, where the following line
                    // now sits.
                    jj  = posTitl;
                    continue;
                }
                else if (posTag >= 0 && mustbes == gots) {
                    //  remove the tag from the title
                    String  titleSet = ((String)lines.elementAt(posTitl));
                    int mytag = titleSet.indexOf ("+"+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+bootTag.length());
                        lines.setElementAt (titleSet, posTitl);
                    }
                    mytag = titleSet.indexOf ("+ "+bootTag);
                    if (mytag >= 0) {
                        titleSet = titleSet.substring(0,mytag)
                                + titleSet.substring(mytag+1+1+bootTag.length());
                        lines.setElementAt (titleSet, posTitl);
                    }

                    //  Remove my Lnx-memory on the linux line if it exists
                    String linel = (String) lines.elementAt (posBoot);
                    mytag = linel.indexOf ("mem=");
                    if (mytag >= 0) {
                        int endtag = mytag+ "mem=".length();
                        for (; endtag  < linel.length(); ++endtag)
                            if (Character.isWhitespace(linel.charAt(endtag))) {
                                break;
                            }
                        linel = linel.substring (0,mytag) + linel.substring (endtag);
                        lines.setElementAt (linel, posBoot);
                    }
                    --mustbes;
                }

                //  record my positions.
                if (posSysOne == -1) {
                    posSysOne = posTitl;
                    posLnxOne = posBoot;
                    posTagOne = posTag;
                    posEndOne = end;
                }
            } //  for-each-line  .

            if (cmd == 115) {
                //  append a copy of the first entry, tagged and with its memory set

                if (posSysOne < 0 || posLnxOne < 0 ) {
                    throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                }
                if (posEndOne == -1)  posEndOne = lines.size();
                int newPtr = posEndOne;
                int oldPtr = posSysOne;
                String  linex;
                // Here the tag and memory go on the copy instead. posEndOne lies past the closing
                // brace, so the copy carries its own brace and follows the original's.
                for (; oldPtr < posEndOne; ++newPtr) {
                    //  copy the body.
                    linex = (String) lines.elementAt (oldPtr++);
                    // The tag goes before the second single quote, or failing that the second
                    // double quote. So 'Ubuntu, with Linux 2.6.31-22-generic' becomes 'Ubuntu,
                    // with Linux 2.6.31-22-generic + abc'. Throwing here leaves the file on disk
                    // unchanged, since nothing has been written yet.
                    if (oldPtr-1 == posSysOne) { //  the title: insert my tag before its closing quote
                        int  indx = linex.indexOf('\'');
                        if (indx >= 0) indx = linex.indexOf('\'', indx+1);
                        if (indx  < 0) {
                            indx = linex.indexOf('\"');
                            if (indx >= 0) indx = linex.indexOf('\"', indx+1);
                        }
                        if (indx  < 0)
                            throw new  ODAException (Frase.format (mesgBadFile, new Frase(installCfgFilename)));
                        linex = linex.substring(0, indx) + " + " + bootTag
                                + linex.substring(indx);
                    }

                    // Trailing spaces are trimmed before mem= is appended, and only on the copy.
                    if (oldPtr-1 == posLnxOne) { //  the linux line: set the memory
                        linex = StringX.trimRightSpace (linex);
                        linex = linex + " mem=" + Integer.toString (memSegMB) + "M";
                    }
                    lines.insertElementAt (linex, newPtr);
                }
            } //  if INSTALL
            saveSysFile (origCfgFile);

            //  write the lines to a temp file, then back up and replace the file with sudo
            String  tmpfile = null;
            try {
                tmpfile = WinPeer.mkstemps
                    (XXAP.getTmpDir() + "/DrivAsstXXXXXX.cfg", 04);

                IOX.writeStringsToFile (tmpfile, lines);

                RuntimeX.execSudo (muierrctx,
                    new String[] {
                        "/bin/cp",  "-p",
                        origCfgFile.getAbsolutePath(), origCfgFilename,
                        ";",        "/bin/cp",
                        tmpfile, origCfgFile.getAbsolutePath()
                    }, null, true);
            }
            catch (InterruptedException ixx) {  throw ixx;  }
            catch (IOException ixx) {  throw ixx;  }
            finally {
                if (tmpfile != null)  new MoiFile (tmpfile).delete();
            }
            return "";
        }

        //  default memory segment for the target architecture
        protected  long  defaultMemSegLinux (long memsegDefault) {
            // The argument's value is never used; it is always replaced. Names must match exactly.
            // aarch64, armv7l and any unlisted arch give 4194304, x86_64 gives 524288, and i386
            // gives 16384.
            if (driver.linux_targetarch.equals("aarch64") || driver.linux_targetarch.equals("armv7l"))
                memsegDefault = 4096 * 1024;
            else if (driver.linux_targetarch.equals("x86_64"))
                memsegDefault = 512 * 1024;
            else if (driver.linux_targetarch.equals("i386"))
                memsegDefault = 16 * 1024;
            else
                memsegDefault = 4096 * 1024;
            return memsegDefault;
        }
    }

    //  the "Update" feature: downloads and installs the newest release.
    class Update extends XXAPDriverAssistDialog2.Feature implements MuiInputee {
        //  a MuiBox to present this feature
        protected MuiBoxN       box_newrelease;

        /**
         * Feature is an inner class of XXAPDriverAssistDialog2, so its enclosing instance must be
         * supplied to super(). The cast through Object compiles whatever the types, and throws
         * ClassCastException at run time if this dialog is not an XXAPDriverAssistDialog2.
         */
        public Update (MuiWindow muiInfo) {
            ((XXAPDriverAssistDialog2) (Object) XXLIBOpenDriverAssistDialog.this).super();
            MoiFrases frases = new MoiFrases (this.getClass()); // init frases

            box_newrelease = new MuiBoxN  (frases, "Download & Update Software", new GridBagLayout());

            XXLIBOpenDriverAssistDialog.this.addInfoBox (box_newrelease, frases.fxyz("This option will download and install the newest software release."));

            setMuiDisable();
        }

        //  add your Stuff to the given FRASES, MuiDoxInput, and MuiFlip instances.
        public void addTo  (MoiFrases frases,
                MuiDoxInput input, MuiFlip flip, boolean update
                ) {
            // Control 117 is the id run() checks; the last argument is true only when an update
            // URL is set.
            input.add (frases, "Download & Update Program",
                    117, XXAP.getUpdateURL().length() > 0);
            flip.addFlip (117, box_newrelease);
            if (update) {
                input.updateVar (117);
            }
        }

        protected void setMuiDisable() {
            //  nothing to disable
        }

        //  support window commands, btns, updates, run
        public int   btnsEnabled (int id) { return    1; }
        public int   btnsVisible (int id) {  return btnsVisible(); }
        public int   btnsVisible (       ) {  return 1; }
        public int   statsVisible(int id) {  return 0; }
        private void getMuiInput () {
        }

        @Override
        public void  muiAction (Object ctrlObj, Object a2,Object a3) {
            // Any input change rereads the input and refreshes the disabled state; other actions
            // are ignored.
            if      (ctrlObj instanceof MuiInput)   {
                getMuiInput ();
                setMuiDisable();
                return;
            }
            return;
        }

        public void  run (int ctrlId, int row, int col,
            MuiErrorContext context, Component desktop, XCLIBOpenDriverServices driver)
            {
            if (ctrlId == 117) {
                ((XXAPFrame)XXAP.theMainFrame).installNewRelease
                    (context, XXAP.getUpdateURL(),  XXLIBOpenDriverAssistDialog.this.abort,
                     XXLIBOpenDriverAssistDialog.this.dox_op.getLabel(117, -1));
            }
        }
    }

}
