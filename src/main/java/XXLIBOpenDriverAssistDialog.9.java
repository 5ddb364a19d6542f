import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.IOException;
import java.util.Vector;

/** XXLIBOpenDriverAssistDialog implements the dialog window.
*/

class XXLIBOpenDriverAssistDialog
   extends XXAPDriverAssistDialog
{
   ///////////////////////////////////////////////////////////////////

   /** Driver interface class. */
   XXLIBOpenDriverServices
               driver;

   /** Imaging library, supplies the board name. */
   protected Kpxlib pxlib;

   /**
    * These are the prompt parts for WinDriverSetup. The ...0 phrases are used alone when runas is
    * not used, and the ...Q phrases append the question.
    */
   protected Frase mesgSetupInstallNow0;
   protected Frase mesgSetupInstallNowQ;
   protected Frase mesgSetupInstallInsQ;
   protected Frase mesgSetupNewer0;
   protected Frase mesgSetupNewerQ;

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>Feature</code> handles feature specific actions.
   </summary>
   */
   
   class Feature
   {
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal/> Add a named input to <i>flip</i>.

			@param		dox
								The parent <i>DoxInput</i>.
			@param		flip
								The parent <i>Flip</i>.
      @param      update
                     If <b>true</b>, the new name will be the active option.
      */

      public void
      addTo
      ( MoiFrases frases,
        MuiDoxInput dox,
        MuiFlip flip,
        boolean update )
      {
      }

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		static final int
			LOADONLY				    =	0x0001,
			INSTALLONLY			    =	0x0001,
			UPDATEONLY			    =	0x0002,
			NOTADMIN				    =	0x0004,
			NOTROOT				    =	0x0008
			;
			
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal> Performs an operation. </internal>
      */

      public void
      run
      ( int operation,
        int flags,
        int options,
        MuiErrorContext ec,
        Component parent,
        XCLIBOpenDriverServices driver )
      {

      } // end of run(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Adjusts the button state.
		@param		op
					Desired button to adjust.
		@returns		An updated button mask.
      */

      public int
      btnsEnabled
      ( int op )
      {
			return 0x0000;

      } // end of btnsEnabled(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** @returns
					Specifies buttons to be displayed. Each button found in the mask
					selects a button to be displayed.
      */

      public int
      btnsVisible
      ( int op )
      {
			// The base form delegates to the no-argument form, so a subclass overriding only that
			// form affects both.
			return btnsVisible();
		}
		
      public int
      btnsVisible
      ()
      {
			return 0;
		}
		
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** @returns
					Specifies which statistic panels to display.
		</returns>
      */

		public int
		statsVisible
		( int op )
		{
			return 0x0000;
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Responds to a button action indicating a <b>Help</b> button
			has been pressed.
			</internal>
		@param		op
					The current requested operation.
		@param		src
					The object origianting the action.
		*/
		
		protected void
		muiActionHelpBtn
		( int op,
		  @SuppressWarnings("unused") Object src )
		{
		} // end of muiActionHelpBtn(...)


	} // end of Feature

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>LnxDriver</code> handles the Linux specific components of the
      GUI interface for PIXCI® frame grabbers.
   */
   
   class LnxDriver
      extends LinuxDrivers
		implements MuiInputee
   {
      /** <internal/> Driver installation type. */
      protected MuiDoxInput dox_drv1LoadMode;
      /** <internal/> Precompiled driver. */
      protected MuiLostInput lst_drv1LNXselectObj;       
      /** <internal/> Driver source. */
      protected MuiLostInput lst_drv1LNXselectSrc;       
      protected MuiLostInput lst_drv1LNXbuiltSrc;       
      protected MuiTextInput txt_drv1LNXkernel;       
      protected MuiOnInput on_drv1LNXautoload;       
      protected MuiBoxN box_loaddriver;
      protected MuiBoxN box_unloaddriver;
      protected MuiBoxN box_unload848drivers;
      protected MuiOnInput on_cleanbt848;
		/**
		 * Bit 0x0001 (Feature.LOADONLY) removes button 0x0004 in btnsVisible.
		 */
		protected int flags;
      protected MuiOnInput on_logbusinfo;
      protected Frase mesgAMDIommu;
      private final boolean oldPixciGui = false;

      ///////////////////////////////////////////////////////////////////

      /*
      @param		flags
                     0x0000_0001 1: Only Installation.
      */
      
      public
      LnxDriver
      ( MuiWindow en,
		  int flags )
      {
			super();

			this.flags = flags;

			MoiFrases frases = new MoiFrases( this.getClass() );

			PropertiesX properties = null;
			Object pixci848 = null;
			XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
			parms.readDriverParms();

			// runLoad posts this as advice after a successful install on affected AMD systems.
			mesgAMDIommu
				= frases.ferror
					( "Image/video capture might result in black images (pixel values of zero)"
					+ " but with proper frame rate and without reported errors.\n"
					+ "AMD processors may require a MMU option for DMA data transfer to work correctly\n"
					+ "Append \"iommu=soft\" to the kernel boot command line." );

	      ////////////////////////////////////////////////////////////////
	      // Kernel Version.
	      ////////////////////////////////////////////////////////////////

			txt_drv1LNXkernel
				= new MuiTextInput
					( this,
						frases,
						"Current Kernel Version",
						"Linux: Current Kernel Version",
						new RefStringVar( driver.sysprop_osversion ),
						MuiStyle.strWidth / 2,
						false,
						32771 );

	      ////////////////////////////////////////////////////////////////

			lst_drv1LNXselectObj
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Select Precompiled Driver for Kernel",
						"Linux: Select Precompiled Driver for Kernel",
						MuiStyle.strWidth / 2,
						true,
						48 );
			// The list is built for operation 8305, the code run() handles as load.
			build_drvLNXSelectObj
				( frases,
					lst_drv1LNXselectObj,
					null,
					8305 );

	      ////////////////////////////////////////////////////////////////

			lst_drv1LNXselectSrc
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Compile w. Binary Blob from Kernel",
						"Linux: Compile w. Binary Blob from Kernel",
						MuiStyle.strWidth / 2,
						true,
						48 );
			lst_drv1LNXbuiltSrc
				= new MuiLostInput
					( this,
						new RefObjVar( null ),
						frases,
						"Binary Blob Built Date",
						"Linux: Binary Blob Built Date",
						MuiStyle.strWidth / 2,
						true,
						-2147450832 );
			build_drvLNXSelectSrc
				( frases,
					lst_drv1LNXselectSrc,
					lst_drv1LNXbuiltSrc,
					"src_",
					driver.linux_mejversion,
					8307,
					driver.linux_targetarch,
					"pixcipub.c" );

	      ////////////////////////////////////////////////////////////////

			dox_drv1LoadMode
				= new MuiDoxInput
					( this,
						new RefIntVar( 115 ),
						-1,
						true,
						0 );
			// Item 111 installs a precompiled driver and item 115 compiles one. The mode variable
			// starts at 115.
			dox_drv1LoadMode.addItem
				( frases,
					"Install Precompiled Driver",
					"Linux: Install Precompiled Driver",
					111,
					true);
			dox_drv1LoadMode.addItem
				( frases,
					"Compile & Install Driver",
					"Linux: Compile & Install Driver",
					115,
					true );

	      ////////////////////////////////////////////////////////////////

			int btttvrmmod = 0;
			if( properties != null )
			{
				String bt848rmmod_s = properties.get("driver.bt848.rmmod", "0");
				btttvrmmod = bt848rmmod_s.equals("1") ? 1 : 0;
			}
			// parms is always non-null here, so the stored driver parameter decides the checkbox's
			// initial state.
			if( parms != null )
			{
				btttvrmmod = parms.bt848rmmod;
			}
			on_cleanbt848
				= new MuiOnInput
					( this,
						new RefIntVar( btttvrmmod ),
						-1,
						1,
						frases,
						"Unload Conflicting Multimedia Drivers",
						"Linux: Unload conflicting multimedia drivers",
						true,
						true,
						48 );
			on_cleanbt848.setTip
				( frases,
					"Use this option to unload multimedia drivers that may cause conflicts with PIXCI®"
					+" SV2,"
					+" SV3,"
					+" SV4,"
					+" SV5,"
					+" SV5A,"
					+" SV5B,"
					+" SV5L,"
					+" or SV6"
					+" frame grabbers." );
					
	      ////////////////////////////////////////////////////////////////

			on_logbusinfo
				= new MuiOnInput
					( this,
						new RefIntVar( 0 ),
						1,
						1,
						frases,
						"Log PCI Bus & Driver Status",
						true,
						true,
						48 );

   		// This call must come after every input is built, because updateSelectObj reads the
   		// load-mode and list inputs.
   		setMuiDisable();
   		
	      ////////////////////////////////////////////////////////////////
	      //
	      ////////////////////////////////////////////////////////////////

         int gridy= 0;

			// pxlib must already be set, because its board name goes into the box title.
			box_loaddriver
				= new MuiBoxN
					( frases,
						"Install " + pxlib.getBoardName() + " Driver",
						new GridBagLayout() );

			// addText returns the row where the following components continue.
			gridy = addText
				( box_loaddriver,
					Frase.format
						( frases.fxyz( "Use this option after viewing a message such as '{0}' or '{1}'." ),
							new Frase( "Device access denied: /dev/pixci" ),
							new Frase( "Device not installed: pixci" ) )
					.cat( Frase.ss(),
						mesgFormat0123( mesgLinuxSUNote ) )
					);

         AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					dox_drv1LoadMode,
	            MuiStyle.getScaledVerticalInsets( 100 ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXselectObj,
	            MuiStyle.getScaledVerticalInsets( 100 ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXselectSrc );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					lst_drv1LNXbuiltSrc );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++, 1,
					1,
					GridBagConstraints.EAST,
					txt_drv1LNXkernel );

			gridy += 3;  // skip three rows

			// This empty label occupies one row as spacing before the checkboxes.
			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					new Label( "" ) );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					on_cleanbt848 );

			AwtX.gridBagAdd
				( box_loaddriver,
					0,
					gridy++,
					1,
					1,
					GridBagConstraints.EAST,
					on_logbusinfo );

		}
		
		///////////////////////////////////////////////////////////////////
		
		/** <internal>Adds Installation name to provided <i>Flip</i>.
		@param		dox
						The parent <i>DoxInput</i>.
		@param		flip
						The parent <i>Flip</i>.
		*/
		
	   @Override
		public void
		addTo
		( MoiFrases frases,
		  MuiDoxInput dox,
		  MuiFlip flip,
		  boolean update )
		{
			// Each box is offered only if it exists. Its flip page and dox item share one id, so
			// choosing the item shows the matching page. On update, only the install page is
			// selected.
			if( box_loaddriver != null )
			{
				flip.addFlip( 0x2071, box_loaddriver );
	         dox.addItem
					( frases,
						"Install "+pxlib.getBoardName()+" Driver",
						0x2071,
						true );
				if( update )
					dox.updateVar( 0x2071 );
			}

			if( box_unloaddriver != null )
			{
				flip.addFlip( 0x2072, box_unloaddriver );
	         dox.addItem
					( frases,
						"Uninstall "+pxlib.getBoardName()+" Driver",
						0x2072,
						true );
			}

			if( box_unload848drivers != null )
			{
				flip.addFlip( 0x2074, box_unload848drivers );
	         dox.addItem
					( frases,
						"Unload Multimedia Drivers",
						0x2074,
						true );
			}

		} // End of addTo(...)

		///////////////////////////////////////////////////////////////////
		
      /** <internal>Adjusts the button state to match GUI state.
		@param		btns
					Mask of known buttons and their state.
		@returns		Updated button mask.
		*/

		private int
		updateSelectObj
		( int btns )
		{
			boolean selectObj = true;
			if( lst_drv1LNXselectObj != null )
				if( (String)lst_drv1LNXselectObj.getTheVar().get() == null )
					selectObj = false;

			boolean selectSrc = true;
			if( lst_drv1LNXselectSrc != null )
				if( (String)lst_drv1LNXselectSrc.getTheVar().get() == null )
					selectSrc = false;

			// A list that does not exist counts as selected. Bits 0x0001 and 0x0002 are cleared
			// only when both lists exist and both hold null.
			if( !selectObj && !selectSrc )
			{
				btns &= ~(0x0001);    // Disable Modify buttons.
				btns &= ~(0x0002);    // Disable Modify buttons.
			}

			// Each mode item stays enabled only while its list has a selection. fixVar is skipped
			// when both items are disabled.
			dox_drv1LoadMode.setActive1( selectObj, 111 );
			dox_drv1LoadMode.setActive1( selectSrc, 115 );
									
			if( selectObj || selectSrc )
				dox_drv1LoadMode.fixVar();
				
			// Only the list matching the current mode is made active (111 for precompiled, 115 for
			// compile). The built-date list is never editable and follows the source list's
			// selection.
			lst_drv1LNXselectObj.setActive( dox_drv1LoadMode.getTheVar().get() == 111, 0 );
			lst_drv1LNXselectSrc.setActive( dox_drv1LoadMode.getTheVar().get() == 115, 0 );
			lst_drv1LNXbuiltSrc.setActive( false, dox_drv1LoadMode.getTheVar().get() == 115 ? 3 : 0 );
			lst_drv1LNXbuiltSrc.setVar( lst_drv1LNXselectSrc.getTheVar().clone() );
			
			return btns;
			
		} // updateSelectObj(..)
		
		///////////////////////////////////////////////////////////////////
		
		/** <internal>Adjusts the dynamic contents of GUI components. */
			
		protected void
		setMuiDisable
      ()
		{
			updateSelectObj( 0 );
			
		} // End of setMuiDisable()

		///////////////////////////////////////////////////////////////////
		
      /** <internal>Adjusts the input component state.
		@param		btn
					Desired button to adjust.
		@returns		An updated button mask.
      */

		@Override
		public int
		btnsEnabled
		( int btn )
		{
			// Enabled buttons are the visible ones, minus the bits that updateSelectObj clears.
			return updateSelectObj( btnsVisible( btn ) );
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** @returns
					Specifies buttons to be displayed. Each button found in the mask
					selects a button to be displayed.
      */

		@Override
		public int
      btnsVisible
      ( int btn )
      {
			return btnsVisible();
		}

		///////////////////////////////////////////////////////////////////
		
		@Override
		public int
		btnsVisible
		()
		{
			// 0x0008 and 0x0002 are always shown, and 0x0004 is added only when flags lacks bit
			// 0x0001. For example, flags 1 gives 0x000A and flags 0 gives 0x000E.
			return 0x0008
				| ( ((flags&Feature.LOADONLY)!=0) ?  (0x0002)
									  : (0x0002)
										 |(0x0004) )
				;

		} // End of btnsVisible()

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** @returns
					Specifies which statistic panels to display.
		</returns>
      */

		@Override
		public int
		statsVisible
		( int btn )
		{
			int btns = 0;
			btns |= 0x0020;

			// Masking with 0x0002 keeps only that bit, so the result is zero exactly when
			// updateSelectObj cleared it, meaning neither a precompiled driver nor a source has a
			// selection. That case adds panel 0x0080. The call also updates the load-mode widgets
			// as a side effect.
			int btnsenb = updateSelectObj( btnsVisible( btn ) & 0x0002 );

			if( btnsenb == 0x0000 )
				btns |= 0x0080;

			if( driver.isLinuxVirtualMachine() )
				btns |= 0x0200;

			return btns;
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      private void
      getMuiInput
      ()
      {
      }

      ///////////////////////////////////////////////////////////////////
      // $implements-start muiInputee
      ///////////////////////////////////////////////////////////////////

		@Override
		public void
		muiAction
		( Object src,
		  Object arg1,
		  Object arg2 )
		{
			// Only events from input components refresh the widget state. Events from other
			// sources are ignored.
			if( src instanceof MuiInput )
         {
				getMuiInput();

				setMuiDisable();

			} // end if( src instanceof MuiInput)

		} // end of muiAction(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal> Performs the requested driver operation.
      </internal>
		@param		btn
						The requested operation.
		@param		parent
						The parent component.
		@param		driver
						Driver services to use.
      */

   	@Override
      public void
      run
      ( int btn,
        int options,
        int boot,
      	MuiErrorContext ec,
      	Component parent,
        XXAPDriverServices driver )
		{
			// An operation code that matches no branch leaves ok true, so no error dialog follows.
			boolean ok = true;

			if( btn == 8305
			&&	options != 4 )
			{
				ok = runLoad( btn, ec, parent, (XCLIBOpenDriverServices)driver );

			} // end if( btn == 8305 )

			// Java binds && tighter than ||, so this reads btn == 8306 || (btn == 8305 && options
			// == 4). Operation 8305 with options 4 unloads instead of loading, and the test above
			// excludes exactly that case, so for 8305 only one of the two branches runs.
			if( btn == 8306
			||	btn == 8305
			&&	options == 4 )
			{
				ok = runUnload( btn, ec, parent, (XCLIBOpenDriverServices)driver );

			} // end if( btn == 8306 )

			if( btn == 8308 )
			{
				ok = runUnload848( btn, ec, parent, (XCLIBOpenDriverServices)driver, true );

			} // end if( btn == 8308 )

			// PCI status is logged after every operation, whether it succeeded or not.
			if( on_logbusinfo.getTheVar().get() > 0 )
			{
				logPCIStatus( ec, parent, (XCLIBOpenDriverServices)driver );
			}

			// The error dialog appears only for a modal dialog, after a failure, with errors in
			// runErrorLog, and only when ErrLog has not already shown itself modally above parent.
			if( isModal()
			&&	!ok
			&&	runErrorLog.size() > 0
			&&	!ErrLog.showAsModalUntilHidAbove( parent ) )
			{
				String[] mesgs = new String[ runErrorLog.size() ];
				runErrorLog.copyInto( mesgs );
				new MuiMesgDialog
					( getFrame(),
					  true,
					  196608,
					  new Frase(   getFrame().getTitle()
									 + MuiDialog.xTcs()
									 + MuiDialog.xMesgErrorExcla ),
					  getFrame().getScriptTitle()
						+ MuiDialog.eTcs()
						+ MuiDialog.eMesgErrorExcla,
					  Frase.toFrases( mesgs ),
					  getFont() );
			}

		} // end of run(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Driver load.
		*/

		protected boolean
		runLoad
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			boolean ok = true;

			boolean btttvrmmod = on_cleanbt848.getTheVar().get() == 1;

			// The multimedia drivers are unloaded without saving parameters, because the block
			// below writes the checkbox state anyway, whether it is 0 or 1.
			if( btttvrmmod )
			{
				runUnload848( btn, ec, parent, driver, false );
			}

			XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
			parms.readDriverParms();
			// The bt848 and bttv names always get the same value, and both set flags are marked
			// true.
			parms.bt848rmmod
				= parms.btttvrmmod
				= ( btttvrmmod ) ? 1 : 0;
			parms.btttvrmmodset
				= parms.bt848rmmodset
				= true;
			// A failed parameter write does not stop the install, but it makes runLoad return
			// false.
			boolean writeparms = parms.writeDriverParms( ec );

			MuiWaitCursor waitcursor = null;
			try
			{
				// Mode 111 installs the selected precompiled driver. Any other mode compiles the
				// selected source first, if compiling is possible.
				if( dox_drv1LoadMode.getTheVar().get() == 111 )
				{
					ok = driver.installDriverLinux3( ec, true, (String)lst_drv1LNXselectObj.getTheVar().get() );
				}
				else
				{
					if( !driver.canCompileDriversLinux() )
					{
						ok = false;
						ErrLog.postErrorECS
							( 0,
							  ec,
							  Frase.format
								( mesgLnxCantCompile,
								  new Frase(pxlib.getBoardName()) ) );
					}
					else
					{
						driver.compileDriverLinux( ec, true, (String)lst_drv1LNXselectSrc.getTheVar().get() );
						// The precompiled list is rebuilt after compiling. The install call that
						// follows takes no selection of its own.
						build_drvLNXSelectObj( new MoiFrases( this.getClass() ), lst_drv1LNXselectObj, null, 8305 );
						ok = driver.installDriverLinux2( ec, true );
					}
				}
			}
			catch( NumberFormatException ne )
			{
				ErrLog.post( ec, ne );
				return false;
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				return false;
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				return false;
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			// The advice is posted only after a successful install and parameter write. It also
			// requires x86_64 with a 5.x or 6.x kernel and a system detected as AMD without
			// iommu=soft.
			if( writeparms && ok
			&&	driver.linux_targetarch.equals("x86_64")
			&&	(  driver.linux_majversion.equals("5.x")
				 ||	driver.linux_majversion.equals("6.x") )
			&&	driver.isLinuxAMDWoutIommuSoft() )
			{
				ErrLog.postAdviseECS( 0, ec, mesgAMDIommu );
			}

			return writeparms && ok;

		} // end of runLoad(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Driver unload.
		*/

		protected boolean
		runUnload
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			boolean ok = true;

			MuiWaitCursor waitcursor = null;
			try
			{
				ok = driver.uninstallDriverLinux2( ec, true ) && ok;
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			return ok;

		} // end of runUnload(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Performs Multimedia Driver unload.
		@param		saveparms
						<b>true</b> to save uninstallation choice.
		*/

		protected boolean
		runUnload848
		( int btn,
		  MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver,
		  boolean saveparms )
		{
			boolean ok = true;
			boolean ok1 = true;
			boolean ok2 = true;
			boolean ok3 = true;

			MuiWaitCursor waitcursor = null;
			try
			{
				// Both unloads share one try block, so an exception from bt878 skips bttv. The
				// exception clears ok, while ok1 and ok2 keep whatever values they already had.
				ok1 = driver.unloadDriverLinux( ec, true, "bt878" );
				ok2 = driver.unloadDriverLinux( ec, true, "bttv" );
			}
			catch( IOException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
				// Fall thru
			}
			catch( InterruptedException ie )
			{
				ErrLog.post( ec, ie );
				ok = false;
				// Fall thru
			}
			finally
			{
				if( waitcursor != null )
					waitcursor.dispose();
			}

			// Only the explicit unload operation passes true. It records 1 for both driver names
			// so the choice is stored.
			if( saveparms )
			{
				XCLIBOpenDriverParms parms = new XCLIBOpenDriverParms( true );
				parms.readDriverParms();
				parms.bt848rmmod
					= parms.btttvrmmod
					= 1;
				parms.bt848rmmodset
					= parms.btttvrmmodset
					= true;
				ok3 = parms.writeDriverParms( ec );
			}

			// The result is true only if both unloads, the exception check and the optional
			// parameter write all succeeded.
			return ok1 && ok2 && ok && ok3;

		} // end of runUnload848(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** <internal>Acquire and log PCI bus status.
		*/

		private void
		logPCIStatus
		( MuiErrorContext ec,
		  Component parent,
		  XCLIBOpenDriverServices driver )
		{
			// Acquire PCI bus typical status data

			try
			{
            Vector pcireports
					= driver.lspciInfoPCI
						( ec,
						  "-v",
						  XCLIBOpenDriverServices.fgPciID2List,
						  "165A" );
				// A null result logs nothing. Otherwise the entries are joined with newlines into
				// one story, and the toArray cast expects every element to be a String.
				if( pcireports != null )
				{
					String[] pcireports_sa = (String[])pcireports.toArray( new String[0]);
					ErrLog.postStory( ec, "lspci: ", new Frase(StringX.deparse(pcireports_sa,"\n")) );

				} // end if( pcireports != null )
			}
			finally
			{
			}

		} // end of logPCIStatus(...)

	} // end of LnxDriver

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>WinDriverSetup</code> handles the Windows component installation
      setup interface
   */
   
   class WinDriverSetup
      extends WinDriver
		implements MuiInputee
   {
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      protected MuiPanel pan_mesg;
      /**
       * This preset is kept when none of the branches below assigns one, for example on a system
       * that is not Windows and has no driver installed.
       */
      protected int opPreset = 0x0030;
      
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////
      
      /*
      @param		flags
                     0x0000_0001 1: Only Installation.
      @param		flags2
									Additional flags:
			Bit Mask			Description
         0x0000_0400    Skip the test for an already installed driver.
      */
      
      public
      WinDriverSetup
      ( MuiWindow en,
		  int flags,
		  int flags2 )
      {
			super( en,
                flags );

			// Bit 0x0400 of flags2 skips both early exits, so the prompt panel is always built.
			if( (flags2&0x0400) == 0 )
			{
				if( XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverNameInstalled()
				&&  XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverDateInstalled() )
				{
					// When the current driver name and date are both installed, no message panel
					// is built. pan_mesg stays null, so addTo adds no flip page and only selects
					// 0x0058.
					opPreset = 0x0058;
					return;
				}

				// 32-bit code under WOW64 on a 64-bit XP system gets the same preset and no panel.
				if( XXLIBOpenDriverAssistDialog.this.driver.isWindows
				&&  XXLIBOpenDriverAssistDialog.this.driver.isWinXPx64
				&&  WinPeer.isWow64() )
				{
					// Operating 32 bit code on Windows 64 bit

					opPreset = 0x0058;
					return;
				}
			}

			MoiFrases frases = new MoiFrases( this.getClass() );

			Frase f1 = null;
			Frase f2 = null;
			
			if( !XXLIBOpenDriverAssistDialog.this.driver.isCurrentDriverNameInstalled() ) // not installed
			{
				if( XXLIBOpenDriverAssistDialog.this.driver.isWindows )
				{
					// Prompt to install.

					f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallInsQ;
					opPreset = 0x2092;

					// The listed versions get the install-now prompt. Any other Windows version
					// keeps mesgSetupInstallInsQ.
					if (XXLIBOpenDriverAssistDialog.this.driver.isWinNT
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin2K
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinXP
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinXPx64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinVS
							|| XXLIBOpenDriverAssistDialog.this.driver.isWinVSx64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin7
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin7x64
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin81011
							|| XXLIBOpenDriverAssistDialog.this.driver.isWin81011x64)
					{
						f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNow0.cat
							( Frase.ss(),
							  XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNowQ );
						if( (flags&4) != 0 )
						{
							// Need Elevated Permissions
							f2 = XXLIBOpenDriverAssistDialog.this.mesgWinAdminErr;
							// Without runas, only the statement part of the message is shown, with
							// no question. Preset 0x2095 then hides all buttons.
							if( !XXLIBOpenDriverAssistDialog.this.driver.useExecRunas )
							{
								f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupInstallNow0;
								opPreset = 0x2095;
							}
						}
					} // end if( te Install Now)
				}
			}
			else // installed
			{
				// A driver is installed. Prompt to replace.

				f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupNewer0.cat
					( Frase.ss(),
					  XXLIBOpenDriverAssistDialog.this.mesgSetupNewerQ );

				// A driver is already installed, so the replace prompt and preset 0x2091 are used
				// unless runas is unavailable.
				opPreset = 0x2091;
				
				if( (flags&4) != 0 )
				{
					// Need Elevated Permissions
					f2 = XXLIBOpenDriverAssistDialog.this.mesgWinAdminErr;
					if( !XXLIBOpenDriverAssistDialog.this.driver.useExecRunas )
					{
						f1 = XXLIBOpenDriverAssistDialog.this.mesgSetupNewer0;
						opPreset = 0x2095;
					}
				}
			}
			
			pan_mesg = new MuiPanel( new GridBagLayout() );

			// f2, when set, is drawn below f1 in the warning color.
			addText( pan_mesg, MuiStyle.largeLabelFont(), MuiStyle.foreColor , mesgFormat0123( f1 ) );

			if( f2 != null )
				addText( pan_mesg, MuiStyle.largeLabelFont(), MuiStyle.warnhighlightColor, mesgFormat0123( f2 ) );

      } // end of WinDriverSetup(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Adjusts the button state.
		@param		op
					Desired button to adjust.
		@returns		An updated button mask.
      */

      @Override
      public int
      btnsEnabled
      ( int op )
      {
			// Every visible button is enabled.
			return btnsVisible( op );

      } // end of btnsEnabled(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** @returns
					Specifies buttons to be displayed. Each button found in the mask
					selects a button to be displayed.
      */

      @Override
      public int
      btnsVisible
      ( int op )
      {
			// 0x2095 is the preset chosen when elevated permissions are needed but runas is not
			// used. It shows no buttons at all, only the message.
			if( op == 0x2095 )
			{
				return 0x0000;
			}
			else
			{
	   	   return 0x0001;
			}
			
		} // end of btnsVisible(...)
		
      @Override
      public int
      btnsVisible
      ()
      {
         return 0x0001;
         
      } // end of btnsVisible()

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		/** @returns
					Specifies which statistic panels to display.
		</returns>
      */

		@Override
		public int
		statsVisible
		( int op )
		{
			return 0x0000;
		}

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** <internal>Adds name of this feature to provided <i>Flip</i>.
		@param		dox
						The parent <i>DoxInput</i>.
		@param		flip
						The parent <i>Flip</i>.
		@param		more
						Additional opaque data.
		*/
		
		@Override
		public void
		addTo
		( MoiFrases frases,
		  MuiDoxInput dox,
		  MuiFlip flip,
		  boolean update,
		  MuiPanel[] more )
		{
			// No flip page is added when the constructor returned early, but update still selects
			// opPreset.
			if( pan_mesg != null )
				flip.addFlip
					( opPreset,
						new MuiBox1( null, "", pan_mesg ) );
			if( update )
				dox.updateVar( opPreset );
			// more must have at least one element. A null or empty array throws here.
			more[0] = null;

		} // End of addTo(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      /** Installs driver.
		@param		op
					The requested operation.
		@param		driver
					Device driver services to use.
      */

		@Override
		public void
		run
		( int op,
      	int flags,
      	int options,
      	MuiErrorContext ec,
      	Component parent,
         XXAPDriverServices driver )
      {
			super.run( op, flags, options, ec, parent, driver );

      } // end of run(...)

      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

	} // end of WinDriverSetup

   ///////////////////////////////////////////////////////////////////
   //
   ///////////////////////////////////////////////////////////////////

   /** <code>WinDriver</code> handles the Windows component installation
      interface.
   */
   
   class WinDriver
      extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
   {
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

      protected MuiBoxN box_installdriver;
      protected MuiBoxN box_remclndriver;
      protected MuiBoxN box_removedriver;
      protected MuiBoxN box_newerdriver;
      protected MuiOnInput on_logbusinfo;
		protected int flags;
		
      ///////////////////////////////////////////////////////////////////
      //
      ///////////////////////////////////////////////////////////////////

		protected boolean driverUseExecRunas = false;

   } // end of WinDriver
   
} // end of XXLIBOpenDriverAssistDialog
