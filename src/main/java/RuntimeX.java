/*
 * Runs external programs, logs their command lines and output lines to MuiSystem.theErrorLog, and
 * gains super-user rights when needed. On Linux the elevated path writes a temporary shell script
 * that runs each command under sudo inside a terminal window. On Windows it goes through
 * WinPeer.ShellExecuteEx with the "runas" verb. An option bit mask picks which streams are logged,
 * whether command[0] is resolved to a system directory, and whether elevation is forced,
 * forbidden, or decided by effective uid or by UAC and admin-group membership;
 * setExecProxyDefaults supplies the proxy bits when a call sets none. Registry changes first try
 * execRegistry, which runs reg.exe elevated or returns -1 so the caller uses the direct WinPeer
 * registry API instead.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

class RuntimeX
{
   public static final int LOG_CMND     = 0x0004;
   public static final int LOG_STDOUT   = 0x0001;
   public static final int LOG_STDERR   = 0x0002;
   public static final int LOG_ALL      = 0x0007;  // LOG_CMND | LOG_STDOUT | LOG_STDERR
   /**
    * Has the same value as BINPREFIX, so setting this one bit makes exec resolve command[0] in the
    * Windows system directories on Windows and under /bin or /usr/bin on Linux.
    */
   public static final int SYSPREFIX    = 0x0008;  // Windows/Linux -- prefix command with {system32-dir} or /[usr]/bin/
   public static final int BINPREFIX    = 0x0008;  // Linux -- prefix command with /bin/ or /usr/bin/
   public static final int OFFLINE      = 0x0014;
   public static final int DELETEARG0   = 0x8000;  // Linux/Windows -- delete the command file once it has been launched
   public static final int SCRIPTARG0   = 0x4000;
   public static final int PROXY_ALWAYS = 0x1000;  // Linux/Windows -- use super-user proxy for command execution
   public static final int PROXY_NEVER  = 0x2000;  // Linux/Windows -- enforce normal mode for command execution
   /**
    * Being zero, it leaves both PROXY bits clear, and that is the condition under which the exec
    * methods merge in execProxyDefaultOptions.
    */
   public static final int PROXY_AUTO   = 0x0000;  // Linux/Windows -- automatically determine super-user proxy use
   public static final int PROXY_BITS   = 0x3000;  // Linux/Windows -- combines PROXY_ALWAYS and PROXY_NEVER

   /**
    * Logs stdout and stderr always, and the command line only when log_cmnd is true; no
    * environment override and the current working directory.
    */
   public static int exec(MuiErrorContext context, String[] command, boolean log_cmnd)
      throws IOException, InterruptedException
   {
      return exec(context, command, null, null, log_cmnd);
   }
   /**
    * Maps the boolean to LOG_CMND and always adds LOG_STDOUT and LOG_STDERR before delegating to
    * the option-mask overload.
    */
   public static int exec(MuiErrorContext context, String[] command, String[] env, File directory, boolean log_cmnd)
      throws IOException, InterruptedException
   {
      return exec(context, command, env, directory,
        (log_cmnd ? LOG_CMND : 0) | LOG_STDOUT | LOG_STDERR
      );
   }
   /**
    * Runs one command in the calling thread, posts each output line as "command[0]: line"
    * according to the LOG bits, and returns the process exit code. An empty command is rejected
    * before anything is launched. Note that command[0] in the caller's array is overwritten when a
    * prefix option applies.
    */
   public static int exec(MuiErrorContext context, String[] command, String[] env, File directory, int options)
      throws IOException, InterruptedException
   {
      if (command.length == 0)
      {
         throw new IllegalArgumentException();
      }
      if (WinPeer.isWindows() && (options & SYSPREFIX) != 0)
      {
         command[0] = sysprefix(command[0]);
      }
      if (WinPeer.isLinux() && (options & BINPREFIX) != 0)
      {
         command[0] = binprefix(command[0], null);
      }
      // The command line is logged after prefixing, so the log shows the resolved path.
      if ((options & LOG_CMND) != 0)
      {
         MuiSystem.theErrorLog.postLog(context, quoteArgsToString(command, 0));
      }
      DataInputStream stdout = null;
      DataInputStream stderr = null;
      try
      {
         Process process = Runtime.getRuntime().exec(command, env, directory);
         stdout = new DataInputStream(process.getInputStream());
         stderr = new DataInputStream(process.getErrorStream());
         String p;
         // readLine returns null only at end of stream, so stderr is read only once stdout has
         // ended; the loop stops when both streams are exhausted. Lines are read and discarded
         // even when their LOG bit is clear.
         do
         {
            if ((p = stdout.readLine()) != null)
            {
               if ((options & LOG_STDOUT) != 0)
               {
                  MuiSystem.theErrorLog.postLog(context, command[0] + ": " + p);
               }
            }
            else
            if ((p = stderr.readLine()) != null)
            {
               if ((options & LOG_STDERR) != 0)
               {
                  MuiSystem.theErrorLog.postLog(context, command[0] + ": " + p);
               }
            }
         }
         while (p != null);
         // Waiting happens only after both streams are drained, so the returned code is the real
         // exit status.
         return process.waitFor();
      }
      finally
      {
         if (stdout != null)
         {
            stdout.close();
         }
         if (stderr != null)
         {
            stderr.close();
         }
      }
   }
   /**
    * Splits command at each ";" element and runs every segment through exec, returning the exit
    * code of the last segment only. Example: {"a","x",";","b","y"} gives {"a","x"} at index 2
    * (length 2-0+0) and {"b","y"} at index 4 (length 4-3+1). An empty array runs nothing and
    * returns 0.
    */
   public static int execN(MuiErrorContext context, String[] command, String[] env, File directory, int options)
      throws IOException, InterruptedException
   {
      int result = 0;
      int commandOrig = 0;
      for (int commandEnd = 0; commandEnd < command.length; commandEnd++)
      {
         if (command[commandEnd].equals(";") || commandEnd == command.length - 1)
         {
            // For a ";" the separator itself is excluded; for the final element one is added so
            // that element is included.
            String[] cmndSubString = new String[commandEnd - commandOrig + (commandEnd == command.length - 1 ? 1 : 0)];
            System.arraycopy(command, commandOrig, cmndSubString, 0, cmndSubString.length);
            result = exec(context, cmndSubString, env, directory, options);
            // The next segment starts just past the separator.
            commandOrig = commandEnd + 1;
         }
      }
      return result;
   }
   // Returns the command's stdout; stderr is logged when LOG_STDERR is set.
   public static String execStdin(MuiErrorContext context, String[] command, boolean log_cmnd, boolean log_stderr)
      throws IOException, InterruptedException
   {
      // Unlike exec, stdout is never added to the log here because it becomes the return value;
      // only LOG_CMND and LOG_STDERR can be set.
      return execStdin(context, command, (log_cmnd ? LOG_CMND : 0) | (log_stderr ? LOG_STDERR : 0));
   }
   /**
    * Runs one command and returns everything it wrote to stdout, each line followed by "\n", so
    * two output lines "a" and "b" yield "a\nb\n". stderr lines are logged only under LOG_STDERR.
    * The exit code is waited for but not returned.
    */
   public static String execStdin(MuiErrorContext context, String[] command, int options)
      throws IOException, InterruptedException
   {
      StringBuffer result = new StringBuffer();
      if (command.length == 0)
      {
         throw new IllegalArgumentException();
      }
      if (WinPeer.isWindows() && (options & SYSPREFIX) != 0)
      {
         command[0] = sysprefix(command[0]);
      }
      if (WinPeer.isLinux() && (options & BINPREFIX) != 0)
      {
         command[0] = binprefix(command[0], null);
      }
      // A command path containing a space is wrapped in double quotes before launch and logging.
      if (command[0].indexOf(' ') >= 0)
      {
         command[0] = "\"" + command[0] + "\"";
      }
      if ((options & LOG_CMND) != 0)
      {
         MuiSystem.theErrorLog.postLog(context, quoteArgsToString(command, 0));
      }
      DataInputStream cmnd_stdout = null;
      DataInputStream cmnd_stderr = null;
      try
      {
         // This call passes no environment or working directory, so the child inherits both from
         // the current process.
         Process process = Runtime.getRuntime().exec(command);
         cmnd_stdout = new DataInputStream(process.getInputStream());
         cmnd_stderr = new DataInputStream(process.getErrorStream());
         String v;
         // All of stdout is collected before any stderr line is read.
         do
         {
            if ((v = cmnd_stdout.readLine()) != null)
            {
               result.append(v); result.append("\n");
            }
         }
         while (v != null);
         String e;
         do
         {
            if ((e = cmnd_stderr.readLine()) != null)
            {
               if ((options & LOG_STDERR) != 0)
               {
                  MuiSystem.theErrorLog.postLog(context, command[0] + ": " + e);
               }
            }
         }
         while (e != null);
         // The exit status is discarded; callers get only the text.
         process.waitFor();
      }
      finally
      {
         if (cmnd_stdout != null)
         {
            cmnd_stdout.close();
         }
         if (cmnd_stderr != null)
         {
            cmnd_stderr.close();
         }
      }
      return result.toString();
   }
   /**
    * Runs the ";"-separated commands under sudo inside a terminal window and returns the exit
    * status of the last one. It writes assist.sh into a fresh temp directory, redirects each
    * command's output into stdout.tmp and stderr.tmp, and records $? into exit.tmp. Those files
    * are read back after the terminal exits, then all files and the directory are deleted.
    */
   private static int execSudoTerm(MuiErrorContext context, String temp_dir, String prompt, String command[], File directory, int options)
      throws IOException, InterruptedException
   {
      String tmpdir   = null;
      String tmpfile1 = null;
      String tmpfile2 = null;
      String tmpfile3 = null;
      String tmpfile4 = null;
      try
      {
         tmpdir = MoiFile.getUniqueTempDirectory(MuiSystem.theDefaultTempDirectory);
         // A null directory is turned into an IOException so no script is written.
         if (tmpdir == null)
         {
            throw new IOException("Can't create temp file (getUniqueTempDirectory)");
         }
         tmpfile1 = tmpdir + "/" + "assist.sh";
         tmpfile2 = tmpdir + "/" + "stdout.tmp";
         tmpfile3 = tmpdir + "/" + "stderr.tmp";
         tmpfile4 = tmpdir + "/" + "exit.tmp";
         String script = "#!/bin/bash\n";
         if (prompt != null)
         {
            script += "echo " + prompt + "\n";
         }
         String filebuf = "";
         // The inner while consumes a segment up to ";", and the for-loop increment then skips the
         // ";". Example: {"cp","a","b",";","rm","c"} yields sudo cp "a" "b" and sudo rm "c".
         for (int i = 0; i < command.length; i++)
         {
            // The segment's first element stays unquoted, while every following argument is
            // wrapped in double quotes.
            String cmd = binprefix("sudo", "/usr/bin") + " " + command[i++];
            while (i < command.length && command[i].equals(";") == false)
            {
               cmd += " \"" + command[i++] + "\"";
            }
            if ((options & LOG_CMND) != 0)
            {
               MuiSystem.theErrorLog.postLog(context, cmd);
            }
            // Appending with >> and 2>> lets all segments share one pair of output files.
            filebuf += cmd + " >> " + tmpfile2 + " 2>> " + tmpfile3 + "\n";
            if (prompt != null)
            {
               script += "echo [ " + cmd + " ]\n";
            }
         }
         if (prompt != null)
         {
            script += "echo [ via " + tmpfile1 + " ]\n";
            script += "echo \n";
         }
         script += filebuf;
         // $? here is the status of the last command line only, so an earlier failing segment does
         // not change the returned code.
         script += "echo $? > " + tmpfile4 + "\n";
         IOX.writeStringToFile(tmpfile1, script + "exit\n");
         // The script is made owner-only executable before a terminal is asked to run it.
         RuntimeX.exec(null, new String[] { "/bin/chmod", "700", tmpfile1 }, null, null, 0);
         String[] gnome = new String[] {
            "/usr/bin/gnome-terminal", "--wait", "--",
            "/bin/sh", "-c", tmpfile1
         };
         String[] xterm = new String[] {
            "/usr/bin/xterm", "-e",
            "/bin/sh", "-c", tmpfile1
         };
         String[] lxterm = new String[] {
            "/usr/bin/lxterm", "-e",
            "/bin/sh", "-c", tmpfile1
         };
         // Terminals are tried in the order lxterm, xterm, gnome-terminal. exec waits for the
         // terminal process, and gnome-terminal gets --wait so it does not return before the
         // script finishes.
         if ((new MoiFile("/usr/bin/lxterm")).exists())
         {
            RuntimeX.exec(context, lxterm, null, directory, false);
         }
         else
         if ((new MoiFile("/usr/bin/xterm")).exists())
         {
            RuntimeX.exec(context, xterm, null, directory, false);
         }
         else
         if ((new MoiFile("/usr/bin/gnome-terminal")).exists())
         {
            RuntimeX.exec(context, gnome, null, directory, false);
         }
         else
         {
            throw new IOException(StringX.format(MuiFileInput.mesgFileNotExist, "/usr/bin/xterm"));
         }
         try
         {
            if ((options & LOG_STDOUT) != 0)
            {
               Vector strs = IOX.readFileToStrings(tmpfile2);
               for (int i = 0; i < strs.size(); i++)
               {
                  MuiSystem.theErrorLog.postLog(context, command[0] + ": " + strs.elementAt(i));
               }
            }
            if ((options & LOG_STDERR) != 0)
            {
               Vector strs = IOX.readFileToStrings(tmpfile3);
               for (int i = 0; i < strs.size(); i++)
               {
                  MuiSystem.theErrorLog.postLog(context, command[0] + ": " + strs.elementAt(i));
               }
            }
            // exit.tmp holds the number followed by a newline; the newline is stripped before
            // parsing.
            return Integer.parseInt(StringX.removeChar(IOX.readFileToString(tmpfile4), '\n'));
         }
         catch(IOException exception)
         {
            // A missing output file or an unparseable exit code both surface as an IOException
            // naming the sudo command.
            throw new IOException(binprefix("sudo", "/usr/bin") + " " + command[0]);
         }
         catch(NumberFormatException exception)
         {
            throw new IOException(binprefix("sudo", "/usr/bin") + " " + command[0]);
         }
      }
      finally
      {
         // Each file is deleted before the directory, since a directory with files left in it
         // would stay.
         if (tmpfile1 != null) { (new MoiFile(tmpfile1)).delete(); }
         if (tmpfile2 != null) { (new MoiFile(tmpfile2)).delete(); }
         if (tmpfile3 != null) { (new MoiFile(tmpfile3)).delete(); }
         if (tmpfile4 != null) { (new MoiFile(tmpfile4)).delete(); }
         if (tmpdir   != null) { (new MoiFile(tmpdir  )).delete(); }
      }
   }
   /**
    * Proxy bits applied whenever a call passes neither PROXY_ALWAYS nor PROXY_NEVER; set once
    * through setExecProxyDefaults.
    */
   private static int execProxyDefaultOptions = 0;
   public static void setExecProxyDefaults(int options)
   {
      execProxyDefaultOptions = options;
   }
   public static int execSudo(MuiErrorContext context, String[] cmd_args, File working_directory, boolean log_sudo_cmds)
      throws IOException, InterruptedException
   {
      return execSudo(context, cmd_args, working_directory, (log_sudo_cmds ? LOG_CMND : 0) | LOG_STDOUT | LOG_STDERR);
   }
   /**
    * Elevates through execSudoTerm when not root and a usable terminal exists, or when
    * PROXY_ALWAYS is set; PROXY_NEVER overrides both. Otherwise the ";"-separated commands run
    * directly through execN in working_directory.
    */
   public static int execSudo(MuiErrorContext context, String[] cmd_args, File working_directory, int options)
      throws IOException, InterruptedException
   {
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      if (((WinPeer.geteuid() != 0 && execSudoMight()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         if (WinPeer.geteuid() != 0)
         {
            MuiSystem.theErrorLog.postLog(context, "Not super-user; opening 'terminal', executing 'sudo' and script.");
         }
         else
         {
            MuiSystem.theErrorLog.postLog(context, "Opening 'terminal', executing 'sudo' and script.");
         }
         String title = MuiSystem.theErrorLog.contextToTitle(context);
         // The prompt is echoed by the script only when the context yields a non-empty title; a
         // null prompt suppresses all echo lines.
         String mesg = ((title != null && title.length() != 0) ? (title + " requires super-user access ...") : null);
         return execSudoTerm(context, MuiSystem.theDefaultTempDirectory, mesg, cmd_args, working_directory, options);
      }
      return execN(context, cmd_args, null, working_directory, options);
   }
   /**
    * Tells whether a terminal for the sudo script exists: xterm is enough for any user,
    * gnome-terminal only when the effective uid is not 0.
    */
   public static boolean execSudoMight()
   {
      if ((new MoiFile("/usr/bin/xterm")).exists())
      {
         return true;
      }
      if ((new MoiFile("/usr/bin/gnome-terminal")).exists() && WinPeer.geteuid() != 0)
      {
         return true;
      }
      return false;
   }
   public static int execSudoCopy(MuiErrorContext context, String src_path, String dst_path)
      throws IOException, InterruptedException
   {
      // No working directory, with stdout and stderr logged and the command line not logged.
      return execSudo(context, new String[] { "/bin/cp", src_path, dst_path }, null, false);
   }
   /**
    * On Windows, elevates with ShellExecuteEx "runas" when UAC is on and the user is not in the
    * local Administrators group, or when PROXY_ALWAYS is set, with PROXY_NEVER overriding. The
    * elevated path returns the value ShellExecuteEx stored in hProcHndlResult; the plain path
    * returns the exit code from exec.
    */
   public static int execRunas(MuiErrorContext context, String[] cmd_args, File working_directory, int options)
      throws IOException, InterruptedException
   {
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      if (((WinPeer.hasWinUAC() && !WinPeer.IsMemberAdminLocalGroup()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         String tmp1 = null;
         String tmp2 = null;
         String tmp3 = null;
         String tmp4 = null;
         try
         {
            String args = "";
            // Arguments from index 1 are joined with a trailing space each; null entries are
            // dropped, and empty or space-containing ones are double-quoted, so
            // {"x","a","",null,"b c"} gives a "" "b c" followed by a space.
            for (int i = 1; i < cmd_args.length; i++)
            {
               if (cmd_args[i] == null)
               {
               }
               else
               if (cmd_args[i].indexOf(' ') < 0 && cmd_args[i].length() != 0)
               {
                  args += cmd_args[i] + " ";
               }
               else
               {
                  args += "\"" + cmd_args[i] + "\" ";
               }
            }
            String path = cmd_args[0];
            if ((options & SYSPREFIX) != 0)
            {
               path = RuntimeX.sysprefix(path);
            }
            if (path.indexOf(' ') >= 0)
            {
               path = "\"" + path + "\"";
            }
            if ((options & LOG_CMND) != 0)
            {
               MuiSystem.theErrorLog.postLog(context, "runas " + path + " " + args);
            }
            int[] hProcHndlResult = new int[] { 0 };
            if ( ! WinPeer.ShellExecuteEx(
                  0L, "runas", path, args,
                  working_directory != null ? working_directory.getAbsolutePath() : null,
                  hProcHndlResult
            ))
            {
               // A refused or failed launch becomes an IOException carrying the unprefixed command
               // name.
               throw new IOException(cmd_args[0]);
            }
            return hProcHndlResult[0];
         }
         finally
         {
            if (tmp2 != null) { (new MoiFile(tmp2)).delete(); }
            if (tmp3 != null) { (new MoiFile(tmp3)).delete(); }
            if (tmp4 != null) { (new MoiFile(tmp4)).delete(); }
            if (tmp1 != null) { (new MoiFile(tmp1)).delete(); }
         }
      }
      if ((options & SYSPREFIX) != 0)
      {
         // The array is cloned so the caller's command[0] is not replaced by the resolved path.
         cmd_args = cmd_args.clone();
         cmd_args[0] = RuntimeX.sysprefix(cmd_args[0]);
         // command[0] is resolved to the system directory, not the working directory.
         //   Command arguments are not affected.
         options &= ~SYSPREFIX;
      }
      return exec(context, cmd_args, null, working_directory, options);
   }
   /**
    * Runs the command through cmd.exe /D /C with stdout and stderr redirected into temp files, and
    * optionally stdin from stdin_path, elevated by the same rule as execRunas. It then logs stderr
    * under LOG_STDERR and returns the stdout file's contents. If the stdout file cannot be read,
    * the result is the empty string.
    */
   public static String execRunasStdin(MuiErrorContext context, String[] cmd_args, File working_directory, String stdin_path, int options)
      throws IOException, InterruptedException
   {
      String result = "";
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      boolean elevate = false;
      if (((WinPeer.hasWinUAC() && !WinPeer.IsMemberAdminLocalGroup()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         elevate = true;
      }
      String tmp1 = null;
      String tmp2 = null;
      String tmp3 = null;
      try
      {
         tmp1 = MoiFile.getUniqueTempDirectory(MuiSystem.theDefaultTempDirectory);
         if (tmp1 == null)
         {
            throw new IOException("Can't create temp file (getUniqueTempDirectory)");
         }
         tmp2 = tmp1 + "\\" + "stdout.tmp";
         tmp3 = tmp1 + "\\" + "stderr.tmp";
         // cmd.exe is resolved in the system directories so redirection is done by the shell,
         // which ShellExecuteEx alone does not provide.
         String winzshell = RuntimeX.sysprefix("cmd.exe");
         String args = "";
         for (int i = 1; i < cmd_args.length; i++)
         {
            if (cmd_args[i] == null)
            {
            }
            else
            if (cmd_args[i].indexOf(' ') < 0 && cmd_args[i].length() != 0)
            {
               args += cmd_args[i] + " ";
            }
            else
            {
               args += "\"" + cmd_args[i] + "\" ";
            }
         }
         String path = cmd_args[0];
         if ((options & SYSPREFIX) != 0)
         {
            path = RuntimeX.sysprefix(path);
         }
         if (path.indexOf(' ') >= 0)
         {
            path = "\"" + path + "\"";
         }
         if ((options & LOG_CMND) != 0)
         {
            MuiSystem.theErrorLog.postLog(context, (elevate ? "runas " : "") + path + " " + args);
         }
         int[] hProcHndlResult = new int[] { 0 };
         // The redirection operators are placed inside the cmd /C string, so they apply to the
         // child command and not to cmd.exe's own launch.
         WinPeer.ShellExecuteEx(
            0L, (elevate ? "runas" : "open"), winzshell,
            "/D /C  " + path + "  " + args + "  >  " + tmp2 + "  2>  " + tmp3 + (stdin_path != null ? ("  <  " + stdin_path) : ""),
            (working_directory != null ? working_directory.getAbsolutePath() : null),
            hProcHndlResult
         );
         // An unreadable stderr file is ignored, so a missing log never stops the stdout result
         // from being returned.
         if ((options & LOG_STDERR) != 0)
         {
            try
            {
               Vector strs = IOX.readFileToStrings(tmp3);
               for (int i = 0; i < strs.size(); i++)
               {
                  MuiSystem.theErrorLog.postLog(context, cmd_args[0] + ": " + strs.elementAt(i));
               }
            }
            catch(IOException exception)
            {
            }
         }
         try
         {
            result = IOX.readFileToString(tmp2);
         }
         catch(IOException exception)
         {
         }
         return result;
      }
      finally
      {
         (new MoiFile(tmp2)).delete();
         (new MoiFile(tmp3)).delete();
         (new MoiFile(tmp1)).delete();
      }
   }
   /**
    * Tries elevated reg.exe first; only when execRegistry returns a negative value (no elevation
    * applies) is the value written directly through WinPeer with its own command and failure
    * logging.
    */
   public static int execRegSetValueString(
      MuiErrorContext context, String hkey_string, String subkey, int access, String value_name, String value_string, int options
   ) throws IOException, InterruptedException
   {
      int result = execRegistry(
         context, hkey_string, subkey, access, value_name, value_string, REG_SZ, "ADD", "set", options
      );
      if (result < 0)
      {
         regLogCmnd(context, hkey_string, subkey, access, value_name, value_string, REG_SZ, "ADD", "set", options);
         result = WinPeer.RegSetValueString(
            hkey_string, subkey, access, value_name, value_string
         );
         regLogErr(context, hkey_string, subkey, access, value_name, value_string, REG_SZ, "ADD", "set", options, result);
      }
      return result;
   }
   public static int execRegSetValueDword(
      MuiErrorContext context, String hkey_string, String subkey, int access, String value_name, int value_dword, int options
   ) throws IOException, InterruptedException
   {
      // The DWORD is widened as unsigned for reg.exe's /d argument, so -1 becomes "4294967295",
      // while the direct call still receives the original int.
      String value_string = Long.toString(value_dword & 0x0FFFFFFFFL, 10);  // DWORD as unsigned value
      int result = execRegistry(
         context, hkey_string, subkey, access, value_name, value_string, REG_DWORD, "ADD", "set", options
      );
      if (result < 0)
      {
         regLogCmnd(context, hkey_string, subkey, access, value_name, value_string, REG_DWORD, "ADD", "set", options);
         result = WinPeer.RegSetValueDword(
            hkey_string, subkey, access, value_name, value_dword
         );
         regLogErr(context, hkey_string, subkey, access, value_name, value_string, REG_DWORD, "ADD", "set", options, result);
      }
      return result;
   }
   /**
    * Same two-step pattern as the setters: reg.exe DELETE when elevated, otherwise
    * WinPeer.RegDeleteValue with logging.
    */
   public static int execRegDeleteValue(
      MuiErrorContext context, String hkey_string, String subkey, int access, String value_name, int options
   ) throws IOException, InterruptedException
   {
      int result = execRegistry(
         context, hkey_string, subkey, access, value_name, null, 0, "DELETE", "delete", options
      );
      if (result < 0)
      {
         regLogCmnd(context, hkey_string, subkey, access, value_name, null, 0, "DELETE", "delete", options);
         result = WinPeer.RegDeleteValue(hkey_string, subkey, access, value_name);
         regLogErr(context, hkey_string, subkey, access, value_name, null, 0, "DELETE", "delete", options, result);
      }
      return result;
   }
   /**
    * With no value name or data, execRegistry builds just reg.exe ADD key /f, which creates the
    * key.
    */
   public static int execRegCreateKey(
      MuiErrorContext context, String hkey_string, String subkey, int access, int options
   ) throws IOException, InterruptedException
   {
      int result = execRegistry(
         context, hkey_string, subkey, access, null, null, 0, "ADD", "create", options
      );
      if (result < 0)
      {
         regLogCmnd(context, hkey_string, subkey, access, null, null, 0, "ADD", "create", options);
         result = WinPeer.RegCreateKey(hkey_string, subkey, access);
         regLogErr(context, hkey_string, subkey, access, null, null, 0, "ADD", "create", options, result);
      }
      return result;
   }
   public static int execRegDeleteKey(
      MuiErrorContext context, String hkey_string, String subkey, int access, int options
   ) throws IOException, InterruptedException
   {
      int result = execRegistry(
         context, hkey_string, subkey, access, null, null, 0, "DELETE", "delete", options
      );
      if (result < 0)
      {
         regLogCmnd(context, hkey_string, subkey, access, null, null, 0, "DELETE", "delete", options);
         result = WinPeer.RegDeleteKey(hkey_string, subkey, access);
         regLogErr(context, hkey_string, subkey, access, null, null, 0, "DELETE", "delete", options, result);
      }
      return result;
   }
   /**
    * Deletes a key and everything below it depth-first: subkeys are enumerated by increasing index
    * until RegEnumSubKey returns null, each is deleted recursively, and the key itself last.
    */
   public static int execRegDeleteKeyTree(
      MuiErrorContext context, String hkey_string, String subkey, int access, int options
   ) throws IOException, InterruptedException
   {
      int result = 0;
      Vector names = new Vector();
      // Names are collected in full before any deletion, so the index enumeration walks an
      // unchanged key.
      for (int i = 0; true; i++)
      {
         String sub_subkey = WinPeer.RegEnumSubKey(hkey_string, subkey, access, i);
         if (sub_subkey == null)
         {
            break;
         }
         names.addElement(sub_subkey);
      }
      for (int i = 0; i < names.size(); i++)
      {
         String sub_subkey = (String)names.elementAt(i);
         // Results are combined with Math.min starting at 0, so the return value is the smallest
         // of 0 and every deletion result.
         result = Math.min(result, execRegDeleteKeyTree(context, hkey_string, subkey + "\\" + sub_subkey, access, options));
      }
      result = Math.min(result, execRegDeleteKey(context, hkey_string, subkey, access, options));
      return result;
   }
   private static final int REG_SZ    = 1;
   private static final int REG_DWORD = 4;
   /**
    * Logs the registry operation under LOG_CMND. value_type and verb_proc are accepted but not
    * used in the message.
    */
   private static void regLogCmnd(
      MuiErrorContext context,
      String hkey_string, String subkey, int access, String value_name, String value_string, int value_type,
      String verb_proc, String verb_prog, int options
   )
   {
      if ((options & LOG_CMND) != 0)
      {
         // The 32-bit registry view of SOFTWARE lives under Wow6432Node.
         if ((access & 0x00000200) != 0 && subkey.toUpperCase().startsWith("SOFTWARE\\"))
         {
            // The insertion keeps the caller's casing: "Software\Foo" with access bit 0x200 is
            // logged as "Software\Wow6432Node\Foo"; the real registry call still gets the original
            // subkey.
            int indx = "SOFTWARE\\".length();
            subkey = subkey.substring(0, indx) + "Wow6432Node\\" + subkey.substring(indx);
         }
         MuiSystem.theErrorLog.postLog(context,
            "Registry " + verb_prog + " " + hkey_string + "\\" + subkey + (value_name != null ? ("\\" + value_name) : "")
            + (value_string != null ? (" \"" + value_string + "\" ") : "") + "."
         );
      }
   }
   private static void regLogErr(
      MuiErrorContext context,
      String hkey_string, String subkey, int access, String value_name, String value_string, int value_type,
      String verb_proc, String verb_prog, int options, int result
   )
   {
      // Nothing is logged for a zero result or when LOG_STDERR is clear.
      if ((options & LOG_STDERR) != 0 && result != 0)
      {
         MuiSystem.theErrorLog.postLog(context, "Registry " + verb_prog + " failed.");
      }
   }
   /**
    * Returns -1 when elevation does not apply, which tells every caller to use the direct WinPeer
    * call. Otherwise it returns 0 when the elevated reg.exe run reports 0, or 1010. The null
    * entries in the argument array are dropped by execRunas's argument loop, so absent value name,
    * type or data add nothing to the command line.
    */
   private static int execRegistry(
      MuiErrorContext context,
      String hkey_string, String subkey, int access, String value_name, String value_string, int value_type,
      String verb_proc, String verb_prog, int options
   )
      throws IOException, InterruptedException
   {
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      if (((WinPeer.hasWinUAC() && !WinPeer.IsMemberAdminLocalGroup()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         if (execRunas(null,
              new String[]
              {
                 "reg.exe",
                 verb_proc,
                 hkey_string + "\\" + subkey,
                 (value_name != null ? "/v" : null),
                 (value_name != null ? value_name : null),
                 (value_string != null ? "/t" : null),
                 (value_string != null ? (value_type == RuntimeX.REG_SZ ? "REG_SZ" : "REG_DWORD") : null),
                 (value_string != null ? "/d" : null),
                 (value_string != null ? value_string : null),
                 "/f",
                 ((access & 0x00000100) != 0 ? "/reg:64" : ((access & 0x00000200) != 0 ? "/reg:32" : null)),
              },
              null, (options | SYSPREFIX)
           ) == 0
         )
         {
            return 0;
         }
         return 1010;  // elevated reg.exe failed
      }
      return -1;
   }
   /**
    * Starts argv on Windows through a temporary .bat file that runs the command, optionally
    * deletes argv[0], then deletes itself. The file is handed to ShellExecuteEx with "runas" when
    * elevation applies, otherwise "open". The exit code is never read.
    */
   public static void launchRunas(MuiErrorContext context, String[] argv, File cwd, int options, String title)
      throws IOException
   {
      boolean runas = false;
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      if (((WinPeer.hasWinUAC() && !WinPeer.IsMemberAdminLocalGroup()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         runas = true;
      }
      // With DELETEARG0 set, argv[0] has its slashes turned into backslashes in the caller's array
      // before the directory checks below.
      if ((options & DELETEARG0) != 0)
      {
         // Refuse to delete a command that lives in the system or Windows directory.
         argv[0] = argv[0].replace('/','\\');
         String sys32 = WinPeer.GetSystemDirectory();
         String wndir = WinPeer.GetWindowsDirectory();
         if (sys32 != null)
         {
            // The comparisons are case-insensitive and require a backslash after the directory, so
            // only files inside it match, not siblings with a longer name.
            if (argv[0].toUpperCase().startsWith(sys32.toUpperCase() + "\\"))
            {
               throw new IllegalArgumentException();
            }
            String s64 = sys32 + "\\Sysnative";
            if (argv[0].toUpperCase().startsWith(s64.toUpperCase() + "\\"))
            {
               throw new IllegalArgumentException();
            }
         }
         if (wndir != null && argv[0].toUpperCase().startsWith(wndir.toUpperCase() + "\\"))
         {
            throw new IllegalArgumentException();
         }
         // SYSPREFIX would resolve the command into a system directory, so it cannot be combined
         // with DELETEARG0.
         if ((options & SYSPREFIX) != 0)
         {
            throw new IllegalArgumentException();
         }
      }
      String tmp2 = null;
      String tmp1 = argv[0];
      try
      {
         String cmnd_arg = quoteArgsToString(argv, 1);
         String cmnd = argv[0];
         if ((options & SYSPREFIX) != 0)
         {
            cmnd = sysprefix(cmnd);
         }
         cmnd = quoteArg(cmnd);
         // title is the temp-file prefix, and File.createTempFile rejects prefixes shorter than
         // three characters.
         tmp2 = File.createTempFile(title, ".bat").getAbsolutePath();
         String script = cmnd + " " + cmnd_arg + "\n";
         if ((options & DELETEARG0) != 0)
         {
            script += "del " + cmnd + "\n";
         }
         // The batch file's last steps delete the batch file itself and exit, so a successful
         // launch leaves no script behind.
         IOX.writeStringToFile(tmp2, script + "del " + tmp2 + "\n" + "exit\n");
         if ((options & LOG_CMND) != 0)
         {
            MuiSystem.theErrorLog.postLog(context, (runas ? "runas " : "cmd /c ") + cmnd);
         }
         if ( ! WinPeer.ShellExecuteEx(
               0L, (runas ? "runas" : "open"), tmp2, "",
               cwd != null ? cwd.getAbsolutePath() : null, null
         ))
         {
            throw new IOException(argv[0]);
         }
         // Clearing both names after a successful launch stops the finally block from deleting
         // files the running script still needs.
         tmp2 = null; tmp1 = null;
      }
      finally
      {
         // On a failed launch the script cleans up nothing, so remove its files here.
         if (tmp2 != null)
         {
            (new MoiFile(tmp2)).delete();
         }
         if ((options & DELETEARG0) != 0 && tmp1 != null)
         {
            (new MoiFile(argv[0])).delete();
         }
      }
   }
   /**
    * Linux counterpart of launchRunas: writes a /bin/sh script that echoes the command, makes
    * argv[0] executable, runs it (prefixed with sudo when elevation applies), optionally removes
    * argv[0], and removes itself. The script is then started in xterm or gnome-terminal without
    * waiting for it.
    */
   public static void launchSudo(MuiErrorContext context, String[] argv, File cwd, int options, String title)
      throws IOException, InterruptedException
   {
      boolean sudo = false;
      if ((options & PROXY_BITS) == 0)
      {
         options |= execProxyDefaultOptions;
      }
      if (((WinPeer.geteuid() != 0 && execSudoMight()) || (options & PROXY_ALWAYS) != 0) && (options & PROXY_NEVER) == 0)
      {
         sudo = true;
      }
      if ((options & DELETEARG0) != 0)
      {
         // DELETEARG0 is refused for anything under /bin/ or /usr/bin/, so the script's rm never
         // targets those directories.
         if (argv[0].startsWith("/bin/") || argv[0].startsWith("/usr/bin/"))
         {
            throw new IllegalArgumentException();
         }
      }
      String tmp = null;
      String tmp1 = argv[0];
      try
      {
         // argv[0] is included and quoted like the rest, so a path with a space stays one word in
         // the script.
         String cmdarg = quoteArgsToString(argv, 0);
         String cmnd = cmdarg;
         if (sudo)
         {
            cmnd = binprefix("sudo", "/usr/bin") + " " + cmdarg;
         }
         tmp = File.createTempFile(title, ".sh").getAbsolutePath();
         String script = "#!/bin/sh\n";
         String preamble = MuiSystem.theErrorLog.contextToTitle(context);
         String prompt = ((preamble != null && preamble.length() != 0) ? (preamble + " requires super-user access ...") : null);
         if (prompt != null && sudo)
         {
            script += "echo " + prompt + "\n";
         }
         script += "echo [ " + cmdarg + " ]\n";
         script += "echo [ via " + tmp + " ]\n";
         script += "echo \n";
         // chmod 755 runs from the script, inside the terminal, before the command itself.
         script += "/bin/chmod 755 " + argv[0] + "\n";
         script += cmnd + "\n";
         if ((options & DELETEARG0) != 0)
         {
            script += "/bin/rm " + argv[0] + "\n";
         }
         script += "/bin/rm " + tmp + "\n";
         IOX.writeStringToFile(tmp, script + "exit\n");
         RuntimeX.exec(null, new String[] { "/bin/chmod", "700", tmp }, null, null, 0);
         if ((options & LOG_CMND) != 0)
         {
            MuiSystem.theErrorLog.postLog(context, cmnd);
         }
         String[] gnome = new String[] {
            "/usr/bin/gnome-terminal", "--wait", "--",
            "/bin/sh", "-c", tmp
         };
         String[] xterm = new String[] {
            "/usr/bin/xterm", "-e",
            "/bin/sh", "-c", tmp
         };
         Process process = null;
         // Here xterm is preferred over gnome-terminal, and Runtime.exec returns once the terminal
         // is started.
         if ((new MoiFile("/usr/bin/xterm")).exists())
         {
            process = Runtime.getRuntime().exec(xterm, null, cwd);
         }
         else
         if ((new MoiFile("/usr/bin/gnome-terminal")).exists())
         {
            process = Runtime.getRuntime().exec(gnome, null, cwd);
         }
         else
         {
            throw new IOException(StringX.format(MuiFileInput.mesgFileNotExist, "/usr/bin/xterm"));
         }
         if (process == null)
         {
            throw new IOException(argv[0]);
         }
         tmp = null; tmp1 = null;
      }
      finally
      {
         // On a failed launch the script cleans up nothing, so remove its files here.
         if (tmp != null)
         {
            (new MoiFile(tmp)).delete();
         }
         if ((options & DELETEARG0) != 0 && tmp1 != null)
         {
            (new MoiFile(argv[0])).delete();
         }
      }
   }
   /**
    * Returns the value unchanged when it is non-empty and either has no space or already starts
    * with a double quote; otherwise it wraps it in quotes, so "" becomes "\"\"" and "a b" becomes
    * "\"a b\"". null stays null.
    */
   private static String quoteArg(String value)
   {
      if (value == null)
      {
         return null;
      }
      else
      if (value.length() != 0 && (value.indexOf(' ') < 0 || value.charAt(0) == '"'))
      {
         return value;
      }
      else
      {
         return "\"" + value + "\"";
      }
   }
   /**
    * Joins argv from index argv_i with single spaces after quoteArg, skipping null entries;
    * {"a","b c",null,"d"} from 0 gives a "b c" d, and an index past the end gives "".
    */
   private static String quoteArgsToString(String[] argv, int argv_i)
   {
      String s = "";
      for (int i = argv_i; i < argv.length; i++)
      {
         if (argv[i] == null)
         {
         }
         else
         {
            s += (s.length() > 0 ? " " : "") + quoteArg(argv[i]);
         }
      }
      return s;
   }
   /**
    * Looks for program in the system directory, then the Windows directory, then the system
    * directory's Sysnative folder, and returns the first path that exists; if none exists it
    * throws an IOException instead of returning a bare name.
    */
   private static String sysprefix(String program)
      throws IOException
   {
      String sys32 = WinPeer.GetSystemDirectory();
      if (sys32 != null && (new File(sys32 + "\\" + program)).exists())
      {
         return sys32 + "\\" + program;
      }
      String wndir = WinPeer.GetWindowsDirectory();
      if (wndir != null && (new File(wndir + "\\" + program)).exists())
      {
         return wndir + "\\" + program;
      }
      String s64 = (sys32 != null ? (sys32 + "\\Sysnative") : null);
      if (s64 != null  && (new File(s64 + "\\" + program)).exists())
      {
         return s64 + "\\" + program;
      }
      throw new IOException("Can't find {system}\\" + program + ".");
   }
   /**
    * Returns /bin/program or else /usr/bin/program, whichever exists first. path is used only in
    * the error message.
    */
   private static String binprefix(String program, String path)
      throws IOException
   {
      if ((new File("/bin/" + program)).exists())
      {
         return "/bin/" + program;
      }
      else
      if ((new File("/usr/bin/" + program)).exists())
      {
         return "/usr/bin/" + program;
      }
      String dirpath = (path != null ? path + "/" : "");
      throw new IOException("Can't find " + dirpath + program + ".");
   }
   /**
    * Prepends a shell invocation to cmnd: "/bin/sh -c" on Linux, "cmd.exe /D /C" with cmd.exe
    * resolved by sysprefix on Windows. On any other platform the array is returned unchanged.
    */
   private static String[] scriptPrefix(String[] cmnd)
      throws IOException
   {
      if (WinPeer.isLinux())
      {
         String[] result = new String[cmnd.length + 2];
         System.arraycopy(cmnd, 0, result, 2, cmnd.length);
         result[0] = "/bin/sh";
         result[1] = "-c";
         return result;
      }
      else
      if (WinPeer.isWindows())
      {
         String[] result = new String[cmnd.length + 3];
         System.arraycopy(cmnd, 0, result, 3, cmnd.length);
         result[0] = sysprefix("cmd.exe");
         result[1] = "/D";
         result[2] = "/C";
         return result;  // Start as "cmd /D /C ..."
      }
      else
      {
         return cmnd;
      }
   }
}
