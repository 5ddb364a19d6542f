/*
 * Shows the license agreement as wrapped text in a dialog and acts on the user's choice to agree,
 * cancel or save a copy. buildText wraps every paragraph and joins them into one array of lines.
 * The constructor shows those lines as stacked labels in a scroll panel, and writetext wraps the
 * same text again with a monospaced font to write it as a plain text file. muiAction handles the
 * buttons: Agree stores licenseCode in the program properties, Cancel ends the process, and Save
 * asks for a file name and calls writetext.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

class XXAPLicenseDialog extends MuiDialog implements MuiInputee {
	
	/**
	 * muiAction compares its source object against these references to tell which button was
	 * pressed.
	 */
	private MuiButton btn_agree = null;
	private MuiButton btn_cancel = null;
	private MuiButton btn_print = null;
	private MuiButton btn_save = null;
	
	/**
	 * Set once in the constructor and read only when the user agrees, when it is stored under the
	 * "save.id.license" property as it was passed in.
	 */
	private String licenseCode = null;

	/**
	 * Returns the whole agreement as an array of display lines, each wrapped to fit width pixels
	 * in the given font. The dialog and the saved file both use this text, so a change here
	 * changes both.
	 */
	private String [] buildText(Font largefont, int width) {
		String tlist[] = null;
		
		// paragraphs are chained from the last one back to the first;
		// the middle argument is the spacing placed before the following text
		tlist = AwtX.buildText( largefont, width,
			"5. Restricted Rights. Use, duplication or disclosure by the United States government is subject to the restrictions as set forth in the Rights in Technical Data and Computer Software Clauses in DFARS 252.227-7013(c) (1) (ii) and FAR 52.227-19(c) (2) as applicable.");
		// Each outer call wraps one more paragraph and joins it with the lines built so far. The
		// last paragraph, wrapped alone above, starts the chain.
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"4. Export Regulations.  The JavaRTE, including technical data, is subject to U.S. export control laws, including the U.S. Export Administration Act and its associated regulations, and may be subject to export or import regulations in other countries. Licensee agrees to comply strictly with all such regulations and acknowledges that it has the responsibility to obtain licenses to export, re-export, or import JavaRTE. The JavaRTE may not be downloaded, or otherwise exported or re-exported (i) into, or to a national or resident of, Cuba, Iraq, Iran, North Korea, Libya, Sudan, Syria or any country to which the U.S. has embargoed goods; or (ii) to anyone on the U.S. Treasury Department's list of Specially Designated Nations or the U.S. Commerce Department's Table of Denial Orders."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"3. Limitation of Liability.  SUN AND ITS LICENSORS SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE OR ANY THIRD PARTY AS A RESULT OF USING OR DISTRIBUTING SOFTWARE. IN NO EVENT WILL SUN OR ITS LICENSORS BE LIABLE FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE SOFTWARE, EVEN IF SUN HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"2. Disclaimer of Warranty.  The JavaRTE is provided \"AS IS,\" without a warranty of any kind. ALL EXPRESS OR IMPLIED REPRESENTATIONS AND WARRANTIES, INCLUDING ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE OR NON-INFRINGEMENT, ARE HEREBY EXCLUDED."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"1. Restrictions.  The JavaRTE is confidential copyrighted information of Sun and title to all copies is retained by Sun and/or its licensors. Licensee shall not decompile, disassemble, decrypt, extract, or otherwise reverse engineer the JavaRTE. The JavaRTE is not designed or intended for use in online control of aircraft, air traffic, aircraft navigation or aircraft communications; or in the design, construction, operation or maintenance of any nuclear facility.  Licensee warrants that it will not use or redistribute the JavaRTE for such purposes. "),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"(b) Packaged with a JavaRTE licensed from Sun Microsystems, Inc., subject to the following terms and restrictions.  Read this License carefully before using the JavaRTE; by using the JavaRTE you agree to the terms and conditions of this License."),
			1, tlist);
		// A spacing of 0 here and in the next call puts nothing between these paragraphs and the
		// text after them. The numbered terms use 1.
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"(a) Packaged without a JRE and dependent for operation on a JRE previously installed on the target computer.  The following Java(tm) RunTime Environment License Agreement does not explicitly apply to the installation or use of this program, although the same or similar agreement may already apply to the previously installed JRE."),
			0, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"This program utilizes the Java(tm) RunTime Environment (\"JavaRTE\" or \"JRE\") and is provided in one of two packages:"),
			0, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"       Java(tm) RunTime Environment License Agreement"),
			1, tlist);
		// A spacing of 2 puts more room between the governing-law line and the runtime agreement
		// heading after it than the 1 used elsewhere.
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   This agreement is governed by the laws of the State of Illinois."),
			2, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   PROOF OF PURCHASE.  The original SOFTWARE diskette(s) or other distribution media, original documentation, and copy of purchase order are ALWAYS required to receive remedies under the limited warranty, or to be eligible for any software updates which Examplesoft, Ltd. may make available."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   EXPORT.  Laws and regulations of the United States may restrict the export or re-export of the SOFTWARE.  You agree not to export or re-export the SOFTWARE in any form without appropriate United States and foreign government approval."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   RESTRICTED RIGHTS.  Use, duplication, or disclosure by the government is subject to restrictions as set forth in subparagraph (c)(1)(ii) of the Rights in Technical Data and Computer Software clause DFARS 252.227-7013. "),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   LIMITATION OF LIABILITY.  In no event shall Examplesoft, Ltd. nor anyone else who has been involved in the creation, production, or delivery of SOFTWARE, be liable for any damages whatsoever, (including, without limitation, incidental, consequential, compensatory, exemplary, or other pecuniary loss) arising out of the use or inability to use this Examplesoft , Ltd. product, even if Examplesoft, Ltd. or any representative of Examplesoft, Ltd. has been advised of the possibility of such damages.  Some states do not allow the exclusion or limitation of liability for consequential or incidental damages, and the above limitation may not apply to you."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   NO OTHER WARRANTIES.   Examplesoft, Ltd. disclaims all other warranties, either express or implied, including but not limited to implied warranties of merchantability and fitness for a particular purpose, with respect to the SOFTWARE.  This limited warranty gives you specific legal rights.  You may have other rights which vary from state to state."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   The entire liability of Examplesoft, Ltd. and your exclusive remedy, upon return to Examplesoft, Ltd. of the SOFTWARE, documentation, and verification of purchase, shall be at the option of Examplesoft, Ltd. either (a) return of the price paid for SOFTWARE, or (b) replacement of all or part of the SOFTWARE.  The above warranty applies to any replacement for the remainder of the original warranty period or 30 days, whichever is longer."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   LIMITED WARRANTY.  Examplesoft, Ltd. warrants that purchased SOFTWARE will perform substantially in accordance with the accompanying documentation for a period of 90 days from the date of receipt.  You must report all defects within the warranty period to be eligible for remedies.  Any implied warranties on the SOFTWARE are limited to 90 days.  Some states do not allow limitations on duration of an implied warranty, so the above limitation may not apply to you.  Gratis SOFTWARE or gratis SOFTWARE updates are provided solely on an `as-is' basis, without warranty."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   OWNERSHIP.  The SOFTWARE is copyrighted by and property of Examplesoft, Ltd. and its suppliers.  Examplesoft, Ltd. and its suppliers retain title and ownership of all copies of the SOFTWARE.  No title or ownership rights in the SOFTWARE are transferred to the purchaser.  You agree to hold the SOFTWARE in confidence and to take all reasonable steps to prevent unauthorized disclosure. Except as stated above, this License does not grant you any rights to patents, copyrights, trade secrets, registered or unregistered trademarks, or any rights, franchises, or licenses with respect to the SOFTWARE.  You may not disassemble, decompile, or reverse engineer the SOFTWARE, in whole or in part."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   TRANSFERS.  You may permanently transfer your license to use the SOFTWARE, provided that (a) the recipient agrees to all terms and conditions of this agreement, and (b) you destroy all copies of the SOFTWARE in your possession.  Any remedies available under the limited warranty, below, are available only to the original licensee."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   MULTIPLE USE LICENSE.  Examplesoft, Ltd. grants to you a nonexclusive license to use SOFTWARE which is explicitly sold for, and identified as, a `multiple-use' or `source' license on multiple user interfaces and computers which are at a common physical site and operated by a single corporate division or government agency.  SOFTWARE licensed for a given number of `units', may not be simultaneously used on more  than the specified number of user interfaces or computers.  You may not sell, assign, or rent any copies of the SOFTWARE.  You may make a reasonable number of copies of the SOFTWARE disks as required by the site.  You may not copy the accompanying documentation. Technical  support  from  Examplesoft, Ltd. is provided only to a single site representative."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"   SINGLE USE LICENSE.  Examplesoft, Ltd. grants to you a nonexclusive license to use the SOFTWARE through a single user interface connected to a single computer.  You may not network the SOFTWARE or otherwise have it installed and available for use on more than one computer or user interface You may not sell, assign, rent, or distribute any copies of the SOFTWARE.  You may make one copy of the SOFTWARE solely for backup purposes, or transfer the software to a single hard disk provided that you keep the original solely for backup purposes.  You may not copy the accompanying documentation."),
			1, tlist);
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"       (04 Feb 2014)"),
			1, tlist);
		// This call is built last, so its heading comes first in the returned array. Its spacing
		// of 0 keeps the date line right under it.
		tlist = AwtX.buildText( AwtX.buildText( largefont, width,
			"       EXAMPLESOFT(R) IMAGING SOFTWARE LICENSE AGREEMENT"),
			0, tlist);
		
		return( tlist );
	}
	
	/**
	 * The constructor builds the dialog and shows it by calling setVisible(true) at the end, so
	 * constructing it is enough to display it. Every field that muiAction reads is assigned before
	 * that call.
	 */
	public XXAPLicenseDialog(
		MuiFrame titleframe, String title, 
		Font largefont, 
		String licenseCode
		){

		super(titleframe, title, true, 105);
	
		// This must be stored before the dialog is shown, because the Agree handler reads it.
		this.licenseCode = licenseCode;
		
		MuiPanel panel = null;
		
		
		// In GridLayout(0,1), zero rows means any number of rows in a single column. The two
		// instruction labels stack vertically.
		panel = new MuiPanel( new GridLayout( 0,1) );
			
	    panel.add( new Label( "Please read all of the following License Agreement,", Label.CENTER) ); 
	    panel.add( new Label( "and indicate whether you agree to the license terms.", Label.CENTER) ); 
	    
	    // Lines are wrapped to three quarters of the screen work width. For example, a work width
	    // of 1600 px gives lines of at most 1200 px.
	    String tlist[] = buildText( MuiStyle.largeMesgFont(), (MuiAWT.getScreenWorkWidth() * 3) / 4 );
			
		MuiPanel textpanel = new MuiInsetPanel( new Insets(8,8,8,8) );

		// Each wrapped line gets its own row of equal height, so the panel grows by one row for
		// each entry in tlist.
		textpanel.swingSetLayout( new GridLayout( 0,1) );
		
		// This empty label, and the one after the loop, leaves a blank row above and below the
		// text.
		textpanel.swingAdd( new Label("") );
		
		for( int ii = 0; ii < tlist.length; ii++) {
			textpanel.swingAdd( new Label( tlist[ii], Label.LEFT) ); }
		
		textpanel.swingAdd( new Label("") );
		
	    // The dialog itself is passed as the handler, so clicks on these buttons arrive at
	    // muiAction.
	    btn_agree = new MuiButton( this, null, "Agree" );
	    btn_cancel = new MuiButton(  this, null, "Cancel");
	    btn_save = new MuiButton( this, null, "Save" );
	    
		swingSetLayout( new BorderLayout() );
		
		swingAdd( "North", panel);
				
		// The text panel goes into a scroll panel whose height is capped at three quarters of the
		// screen work height. For example, a work height of 800 px gives 600 px.
		swingAdd( "Center",
				new MuiScrollPanel(
					textpanel, 
					0,
					new Dimension( -1, (MuiAWT.getScreenWorkHeight() * 3) / 4 ) ) );

	    swingAdd( "South", new MuiFlowPanel(btn_agree, btn_cancel, btn_save) );
		
		// pack sizes the dialog from its children's preferred sizes. This must happen before it is
		// moved and shown, so the position uses the final size.
		pack();
		AwtX.moveMe(this, 10);
		setVisible(true);
	}	

	/**
	 * obj is the source of the action and is checked against each button. arg and extra are not
	 * read. Any other source falls through to the final return and does nothing.
	 */
	@Override
	public void muiAction(Object obj, Object arg, Object extra) {
		
		if( obj.equals(btn_agree) ) {
			// The order matters here. The code is stored, then the properties are saved and
			// listeners are notified, and only after that is the dialog closed.
			XXAP.putPropS( "save.id.license", licenseCode);
			XXAP.saveProps(false);
			XXAP.notifyProps();
			this.dispose();
			return; }
		else if( obj.equals(btn_cancel) ) {
			// The dialog is closed before the shutdown begins, so it does not stay on screen
			// during the wait.
			this.dispose();
			// If a shutdown handler is registered, it is sent "Shutdown" and given 15 seconds
			// (15*1000 ms) to finish before the process exits. An interrupted sleep just exits
			// sooner. With no handler, the process exits at once.
			if( MuiSystem.theShutdown != null ) {
				MuiSystem.theShutdown.muiAction(null,"Shutdown",null);
				try { Thread.sleep(15*1000); } catch(InterruptedException exIE) {}
				JavaX.safeExit(0); }
			else {
				JavaX.safeExit(0); }
			return; }
		else if( obj.equals(btn_save) ) {
			String filename = MuiFileDialog.askFileName(
					getFrame(), getFrame().getTitle(),
					MuiSystem.theDefaultDirectory,
					1, ".txt,*.*");
		
			// An empty name writes nothing. Any other name goes to writetext, which reports its
			// own file errors.
			if( filename.length() > 0 ) {
				writetext( filename, false /* not compact pagination */);
			}
		}
		return;
	}
	

	/**
	 * Wraps the agreement again to a fixed width and writes one entry of tlist per line. When
	 * compact is true, each line ends with the bytes '\n' then '\r' and a form feed follows the
	 * last line. Otherwise each line ends with the platform line separator, and this dialog only
	 * calls it that way.
	 */
	private void writetext(String filename, boolean compact) {
		
		final Font mono12 = new Font("Courier", Font.PLAIN, 12);
		FontMetrics fm = getFontMetrics(mono12);

		// Courier is monospaced, so 72 space widths is about 72 characters per line. For example,
		// a 7 px space gives a wrap width of 504 px.
		String tlist[] = buildText(mono12, 
				fm.charWidth(' ') * 72);
		
		Properties props = System.getProperties();
		// The line separator is usually "\r\n" on Windows and "\n" elsewhere. If the property is
		// missing, "\n" is used.
		String lineSep = props.getProperty("line.separator");

		if( lineSep == null ) {
			lineSep = "\n"; }

		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(filename);
			int ii;
			byte []bytes;
			
			for( ii = 0; ii < tlist.length; ii++) {
				// getBytes() encodes with the platform default charset, so the file's bytes depend
				// on the machine that writes it.
				bytes = tlist[ii].getBytes();
				fos.write( bytes, 0, bytes.length);
				if( compact ) {
					fos.write('\n');
					fos.write('\r');
					continue; }
				fos.write( lineSep.getBytes(), 0, lineSep.getBytes().length); }
			
			if( compact ) {
				/* form feed */
				fos.write('\f'); }
		}
		catch(FileNotFoundException exCreate) {
			// FileNotFoundException is caught before IOException because it is a subclass of it.
			// It is thrown when the file cannot be opened for writing. Other write errors go to
			// the second handler.
			ErrLog.postFileCreate( this, exCreate, filename); }
		catch(IOException exRW) {
			ErrLog.postFile( this, exRW, filename); }
		finally {
			// The stream is closed in finally, so the file handle is released even after a write
			// error. An exception from close itself is ignored.
			try {
				if( fos != null)  { fos.close(); }
			} catch( IOException exIO ) { };
		};
	}
}
