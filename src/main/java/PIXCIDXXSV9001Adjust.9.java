import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*--------------------------------------------------*/
/*						    */
/*    			CAPTURE DEVICES				    */
/*--------------------------------------------------*/
class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	SerialControlParms serialparms;

	/*--------------------------------------------------*/
	/*		AUTOMATIC GAIN CONTROL			    */
	/*--------------------------------------------------*/
	class AGCPanel extends PIXCIDXXAGCPanel
	{
		protected PIXCIDXXSV9001Adjust adjust;
		protected SiliconVideo9001State cam_state;
		protected SiliconVideo9001Control cam_ctrl;
		protected PIXCIDXXSV9001AGCParms parms;
		protected SerialControlParms serialparms;

		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;
		protected MuiNumInput ni_minexp;
		protected MuiNumInput ni_maxexp;
		protected MuiNumInput ni_minanagain;
		protected MuiNumInput ni_maxanagain;
		protected MuiNumInput ni_mindiggain;
		protected MuiNumInput ni_maxdiggain;
		protected MuiNumInput ni_minclk;
		protected MuiNumInput ni_maxclk;
		protected MuiGOnInput gon_control;
		protected MuiListInput lst_priority;
		protected boolean diggain = false;

		/**
		 * Builds the AGC panel for one camera variant chosen by s. A null parms means the last
		 * stored keeper settings are used. The variant decides whether digital gain gets its own
		 * inputs, checkbox and priority orders.
		 */
		public AGCPanel(PIXCIDXXSV9001Adjust adjust,
			SiliconVideo9001State cam_state, 
			SiliconVideo9001Control cam_ctrl,
			PIXCIDXXSV9001AGCParms parms,
			SerialControlParms serialparms,
			int s)
		{
			// if parms==null a copy is taken from the keeper.
			super(adjust.pxlib,
			    adjust.imageobj, 
			    adjust.imagevorker,
			    cam_ctrl,
			    (parms == null) ?
				(PIXCIDXXSV9001AGCParms)
				PIXCIDXXSV9001AGCParms.getKeeperCopy() :
				parms,
			    2);
			this.adjust = adjust;
			this.cam_state = cam_state;
			this.cam_ctrl = cam_ctrl;
			// The base class may have swapped in the keeper copy when parms was null, so the typed
			// field is read back from super.parms; both then point to the same object the base
			// works on.
			this.parms = (PIXCIDXXSV9001AGCParms)
				super.parms;
			this.serialparms = serialparms;

			// combined digital gain AND analog gain
			// are controlled together unless they're
			// separated.
			if ((PIXCIDXXSV9001Adjust.this.is9T(s) ||
			     PIXCIDXXSV9001Adjust.this.is9P(s)) &&
			     cam_ctrl.combined9T001Gains)
			{
				// With combined gains on these sensors, digital gain is not adjusted on its own,
				// so its bit is cleared. This must run before gon_control is built, because that
				// input starts from parms.control as it is at that moment.
				this.parms.control &= ~this.parms.ADJ_DIGGAIN;
			}

		    	if (PIXCIDXXSV9001Adjust.this.is9T(s) &&
			    cam_ctrl.combined9T001Gains == false)
			{
				// Separate digital gain is offered only when the gains are not combined.
				diggain = true;
			}

			if (PIXCIDXXSV9001Adjust.this.is9N(s) ||
			    PIXCIDXXSV9001Adjust.this.is9J(s)  ||
			    PIXCIDXXSV9001Adjust.this.is9F(s))
			{
				diggain = true;
			}

			MoiFrases fr_AGCADJ = new MoiFrases(getClass());

			lst_priority = new MuiListInput(this,
					new RefIntVar(this.parms.priority),
					fr_AGCADJ,
					"AGC Adjust Priority",
					"AGC Adjust Priority",
					MuiStyle.intWidth,
					true,
					32);

			// The four orders with digital gain cover only some of the six possible permutations.
			if (diggain)
			{
				// Each priority value packs three ADJ_ flags into one int, one per byte. The low
				// byte is adjusted first, bits 8-15 second and bits 16-23 last. Shift binds
				// tighter than |, so each flag lands in its own byte without parentheses.
				lst_priority.addItem(
					fr_AGCADJ,
					"Gain/DigGain/Exp",
					this.parms.ADJ_ANAGAIN | this.parms.ADJ_DIGGAIN << 8 | this.parms.ADJ_EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"DigGain/Gain/Exp",
					this.parms.ADJ_DIGGAIN  | this.parms.ADJ_ANAGAIN << 8 | this.parms.ADJ_EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/DigGain/Gain", 
					this.parms.ADJ_EXPOSURE | this.parms.ADJ_DIGGAIN << 8 | this.parms.ADJ_ANAGAIN << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/Gain/DigGain", 
					this.parms.ADJ_EXPOSURE | this.parms.ADJ_ANAGAIN << 8 | this.parms.ADJ_DIGGAIN << 16);
			}
			else // no diggain
			{
				// Without digital gain the middle byte holds ADJ_PIXELCLK, so pixel clock is
				// always second in both orders. Only the first and last steps differ.
				lst_priority.addItem(
					fr_AGCADJ,
					"Gain/Exp", 
					this.parms.ADJ_ANAGAIN | this.parms.ADJ_PIXELCLK << 8 | this.parms.ADJ_EXPOSURE << 16);
				lst_priority.addItem(
					fr_AGCADJ,
					"Exp/Gain", 
					this.parms.ADJ_EXPOSURE | this.parms.ADJ_PIXELCLK << 8 | this.parms.ADJ_ANAGAIN << 16);
			}
			lst_priority.fixVar();

			lst_priority.setTip(fr_AGCADJ,
	"For an image which is too dark, whether the gain or the exposure should be adjusted first.  The opposite is done for images which are too bright.");

			gon_control = new MuiGOnInput(this,
					new RefIntVar(this.parms.control),
					true,
					131120);
 
			gon_control.addItem(
				fr_AGCADJ,
				"AGC Adjusts Gain",
				"AGC Adjusts Gain",
				this.parms.ADJ_ANAGAIN,
				this.parms.ADJ_ANAGAIN,
				true);

			gon_control.setTip(fr_AGCADJ,
				"AGC will operate by adjusting the camera's gain.",
				this.parms.ADJ_ANAGAIN,
				this.parms.ADJ_ANAGAIN);

			if (diggain)
			{
				gon_control.addItem(
					fr_AGCADJ,
					"AGC Adjusts Dig. Gain",
					"AGC Adjusts Digital Gain",
					this.parms.ADJ_DIGGAIN,
					this.parms.ADJ_DIGGAIN,
					true);

				gon_control.setTip(fr_AGCADJ,
					"AGC will operate by adjusting the camera's digital gain.",
					this.parms.ADJ_DIGGAIN,
					this.parms.ADJ_DIGGAIN);
			}

			gon_control.addItem(
				fr_AGCADJ,
				"AGC Adjusts Exp.",
				"AGC Adjusts Exposure",
				this.parms.ADJ_EXPOSURE,
				this.parms.ADJ_EXPOSURE,
				true);

			gon_control.setTip(fr_AGCADJ,
				"AGC will operate by adjusting the camera's exposure.",
				this.parms.ADJ_EXPOSURE,
				this.parms.ADJ_EXPOSURE);

			ni_minanagain = new MuiNumInput(this,
				fr_AGCADJ,
				"Min Gain",
				"AGC Min Gain", 
				new RefDblVar(this.parms.minanagain),
				new MoiConstraintDbl(0.,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxanagain = new MuiNumInput(this,
				fr_AGCADJ,
				"Max Gain",
				"AGC Max Gain", 
				new RefDblVar(this.parms.maxanagain),
				new MoiConstraintDbl(0.,
						Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxanagain.setTip(fr_AGCADJ,
				"Maximum value of gain set by AGC when the current image is too dark.");
			ni_minanagain.setTip(fr_AGCADJ,
				"Minimum value of gain set by AGC when the current image is too bright.");

			//---------------------------
			// Min/Max for digital gain
			//---------------------------
	    		ni_mindiggain = new MuiNumInput(this,
				fr_AGCADJ,
				"Min Dig. Gain",
				"AGC Min Digital Gain", 
				new RefDblVar(this.parms.mindiggain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxdiggain = new MuiNumInput(this, 
				fr_AGCADJ,
				"Max Dig. Gain",
				"AGC Max Digital Gain", 
				new RefDblVar(this.parms.maxdiggain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl(103,
					1,
					MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				(MuiStyle.intWidth*6)/8,
				1078001696);

			ni_maxdiggain.setTip(fr_AGCADJ,
				"Maximum value of digital gain set by AGC when the current image is too dark.");
			ni_mindiggain.setTip(fr_AGCADJ,
				"Minimum value of digital gain set by AGC when the current image is too bright.");

			//---------------------------
			// Min/Max for exposure
			//---------------------------
			ni_minexp = new MuiNumInput(this,
					fr_AGCADJ,
					"Min Exposure",
					"AGC Min Exposure", 
					new RefDblVar(this.parms.minexp),
					new MoiConstraintDblTime(0,
								Float.MAX_VALUE),
					new MoiStrDblTime(103,
						1,
						MuiStyle.intWidth,
						7,
						2,2),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxexp = new MuiNumInput(this,
					fr_AGCADJ,
					"Max Exposure",
					"AGC Max Exposure", 
					new RefDblVar(this.parms.maxexp),
					new MoiConstraintDblTime(0,
								Float.MAX_VALUE),
					new MoiStrDblTime(103,
						1,
						MuiStyle.intWidth,
						7,
						2,2),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxexp.setTip(fr_AGCADJ,
				"Maximum value of exposure set by AGC when the current image is too dark.");
			ni_minexp.setTip(fr_AGCADJ,
				"Minimum value of exposure set by AGC when the current image is too bright.");

			ni_minclk = new MuiNumInput(this, 
					fr_AGCADJ,
					"Min Clock",
					"AGC Min Pixel Clock", 
					new RefDblVar(this.parms.minclk),
					new MoiConstraintDblFreq(
						this.cam_state.MINCLOCK,this.cam_state.MAXCLOCK),
					new MoiStrDblFreq(103,
					3,
					MuiStyle.intWidth,
					1572864,
					1048576,
					1048576),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);

			ni_maxclk = new MuiNumInput(this,
					fr_AGCADJ,
					"Max Clock",
					"AGC Max Pixel Clock", 
					new RefDblVar(this.parms.maxclk),
					new MoiConstraintDblFreq(this.cam_state.MINCLOCK,
								this.cam_state.MAXCLOCK),
					new MoiStrDblFreq(103,
						3,
						MuiStyle.intWidth,
						1572864,
						1048576,
						1048576),
					new MoiIncDecDbl(1.),
					(MuiStyle.intWidth*6)/8,
					1078001696);
			ni_maxclk.setTip(fr_AGCADJ,
			    "Maximum value of pixel clock set by AGC when the current image is too bright.");
			ni_minclk.setTip(fr_AGCADJ,
			    "Minimum value of gain set by AGC when the current image is too dark.");

			// This syncs parms from every input just built. The guard in getMuiInput checks only
			// ni_minanagain, so all eight inputs plus gon_control and lst_priority must exist
			// before this call.
			getMuiInput(null);

			btn_advanced = new MuiButton(this, fr_AGCADJ,
				"Advanced >>",
				"AGC Advanced",                      
				MuiStyle.intWidth,
				64);
			btn_standard = new MuiButton(this, fr_AGCADJ,
				"<< Standard",
				"AGC Standard", 
				MuiStyle.intWidth,
				64);

			// The advanced view stacks one input per row, each spanning two columns. The digital
			// gain rows are added only when diggain is true.
			MuiPanel scrollpanel = new MuiPanel(
					new GridBagLayout());

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_statistic);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_target);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_hysteresis);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_aoisample);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_accelerator);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_updatetime);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_updatefield);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_minanagain);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxanagain);

			if (diggain)
			{
				AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_mindiggain);

				AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxdiggain);
			}

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_minexp);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_maxexp);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					lst_ignorewhite);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,2,1,GridBagConstraints.CENTER,
					ni_whitetint);

			AwtX.gridBagAdd(scrollpanel,
					1,-1,1,1,GridBagConstraints.CENTER,
					on_showlaststat);

			AwtX.gridBagAdd(scrollpanel,
					0,-1,1,1,GridBagConstraints.CENTER,
					ni_laststat);

			// The mode switch sits alone in the North area, so it stays visible in both flip
			// views.
			MuiBoxN flg_enableparms = new MuiBoxN(fr_AGCADJ, "",
				new GridBagLayout(), 3473408); 
			AwtX.gridBagAdd(flg_enableparms,
				0,-1,1,1,GridBagConstraints.CENTER, on_mode,
				MuiStyle.getScaledVerticalInsets(0,75));

			MuiBoxN noflip_panel = new MuiBoxN(fr_AGCADJ, "",
					new GridBagLayout(), 3473408);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					0,lst_statistic2);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,0,ni_target2);

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					gon_control,
					MuiStyle.getScaledVerticalInsets(50));

			AwtX.gridBagAdd(noflip_panel,
					0,-1,1,1,GridBagConstraints.CENTER,
					0,lst_priority,
					MuiStyle.getScaledVerticalInsets(50));
 
			flp_btn = new MuiFlip();
			flp_btn.add("a", btn_advanced);
			flp_btn.add("s", btn_standard);

			// The name "s" was added first to both flips, matching the standard view shown with
			// the Advanced button.
			flp_parms = new MuiFlip();
			flp_parms.add("s", noflip_panel);
			flp_parms.add("a", new MuiScrollPanel(scrollpanel,
							0, 3));

			swingSetLayout(new BorderLayout()); 
			swingAdd("North",	flg_enableparms);
			swingAdd("Center", 	flp_parms);
			swingAdd("South", new MuiBorderPanel(
				btn_aoi,null,null,null,flp_btn));
			// Sets the initial enabled state from parms.control and the mode before hooks are
			// installed.
			setMuiDisable();

			// The setHooks override below does nothing, so hooks are installed only by these
			// explicit super.setHooks() calls.
			super.setHooks();
		}

		/**
		 * Installs hooks again when the panel is shown, since the override is empty.
		 */
		public void showAndTell()
		{
			super.setHooks();
		}

		@Override
		protected void setHooks() { /* empty */ }

		@Override
		public void dispose()
		{
			// The current settings are stored as the keeper before the base disposes. A later
			// AGCPanel built with null parms then starts from them.
			PIXCIDXXSV9001AGCParms.setKeeper(parms);
			super.dispose();
		}

		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
		}
 
		@Override
    		public void setMuiDisable()
		{
			// Nothing here runs until the inputs exist. The digital gain inputs are updated even
			// when diggain is false and they are not laid out.
			if (ni_minanagain != null)
			{
				//-----------------------------------
				// This AGC has separate AGC
				// settings for gain/exposure
				//-----------------------------------
				lst_priority.setActive(active,
					 0);
				gon_control.setActive(active,
					0);  
				// Each min/max pair is enabled only while the panel is active and its ADJ_ bit is
				// set in parms.control. The pixel clock pair depends on ADJ_PIXELCLK, which no
				// checkbox in gon_control sets.
				ni_minanagain.setActive(
					active ? 
					(parms.control&parms.ADJ_ANAGAIN) != 0 :
					false,
				    0);
				ni_maxanagain.setActive(active ? 
					(parms.control&parms.ADJ_ANAGAIN) != 0 :
					false,
				    0);

				ni_mindiggain.setActive(active ? 
					(parms.control &
					 parms.ADJ_DIGGAIN) != 0 :
					false,
				    0);
				ni_maxdiggain.setActive(active ? 
					(parms.control &
					 parms.ADJ_DIGGAIN) != 0 :
					false,
				    0);

				ni_minexp.setActive(active ? 
					(parms.control&parms.ADJ_EXPOSURE) != 0 :
					false,
				    0);
				ni_maxexp.setActive(active ? 
					(parms.control&parms.ADJ_EXPOSURE) != 0 :
					false,
				    0);
				ni_minclk.setActive(active ? 
					(parms.control&parms.ADJ_PIXELCLK) != 0 :
					false,
				    0);
				ni_maxclk.setActive(active ? 
					(parms.control&parms.ADJ_PIXELCLK) != 0 :
					false,
			  	    0);
			}

			super.setMuiDisable();
		}

		@Override
		protected void getMuiInput(Object key)
		{
			// The first call comes from the base before these inputs exist, so only the base
			// fields are read then.
			if (ni_minanagain != null) // not first call
			{
				// The digital gain and clock fields are read back in every case. When they are
				// hidden they just return the values they were built with.
				parms.minanagain =
				((RefDbl) ni_minanagain.getTheVar()).get();
				parms.maxanagain =
				((RefDbl) ni_maxanagain.getTheVar()).get();
				parms.mindiggain =
				((RefDbl) ni_mindiggain.getTheVar()).get();
				parms.maxdiggain =
				((RefDbl) ni_maxdiggain.getTheVar()).get();
				parms.minexp =
				((RefDbl) ni_minexp.getTheVar()).get();
				parms.maxexp =
				((RefDbl) ni_maxexp.getTheVar()).get();
				parms.minclk =
				((RefDbl) ni_minclk.getTheVar()).get();
				parms.maxclk =
				((RefDbl) ni_maxclk.getTheVar()).get();
				// control and priority are copied last so that setMuiDisable sees the newest flag
				// bits.
				parms.control = gon_control.getTheVar().get();
				parms.priority = lst_priority.getTheVar().get();
			}

			super.getMuiInput(key);
		}

		@Override
    		public void muiAction(Object source,
				Object o1,Object o2)
		{

			// The two flips always show opposite faces. The advanced scroll panel goes with the
			// Standard button, and the short panel goes with the Advanced button.
			if (source.equals(btn_advanced)) 
			{
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
			}
			else if (source.equals(btn_standard)) 
			{
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
			}
			else if (source.equals(on_mode))
			{
				//--------------------------------------------------
				// the MODE was clicked; without an open (or
				// offline) serial channel the AGC is not enabled.
				//--------------------------------------------------
				if (on_mode.getTheVar().get() == 1 &&
				    cam_ctrl.isChannelOpenOrOffline() == false)
				{
					ErrLog.postError(this,
						Frase.format(mesgNeeds232,
						new Frase(serialparms.guiLabel())));
					on_mode.updateVar(0);
				}
				else
				{
					// MODE changed...
					setOnOff(on_mode.getTheVar().get() == 1,true);
					// enable/disable min/max and input fields
					setMuiDisable();  
				}
			}
			else 
			{
				super.muiAction(source, o1, null);
			}

	    	}

    	} // class AGCPanel
 
}
