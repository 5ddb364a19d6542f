class PIXCIDXXSV9001Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
class AGCPanel
    extends PIXCIDXXAGCPanel
{
    protected				SiliconVideo9001State		cam_state;
    protected				SiliconVideo9001Control	cam_ctrl;
    protected 				PIXCIDXXSV9001AGCParms				parms;

    /**
     * Moves at most one control a step toward tgt, and only when swval is more than diff away; the
     * camera is written only if some value changed.
     */
    public void				run1(double tgt, double swval, double diff, double wt)
    {
	if ( Math.abs(swval-tgt) > diff )
	{
		SiliconVideo9001State	minstate = cam_ctrl.getMinState(cam_state);
		SiliconVideo9001State	maxstate = cam_ctrl.getMaxState(cam_state);
		SiliconVideo9001State	atomstate = cam_ctrl.getAtomState(cam_state);
		SiliconVideo9001State	higainstate = null;
		SiliconVideo9001State	lowgainstate = null;

		atomstate.pixelClkFreq = .5; // fixed step for the pixel clock
		double				clkfreq = cam_state.pixelClkFreq;
		double				analog_gain = cam_state.anagaingang;
		double				digital_gain = cam_state.diggaingang;
		double				exptime = cam_state.exposure;


		// sg is +1 when swval is at or above tgt, -1 below; it sets the step direction and the
		// priority order.
		double sg = swval < tgt ? -1.0 : 1.0 ;

		double 		tratio = tgt > 0.0 ? swval/tgt : 0.0 ;
			double base = 0;

		 // A tgt of 0 or less gives ratio 0, which forces single-step moves below; e.g. swval 150,
		 // tgt 100 gives 1.5.
		 tratio = ( tgt-base  > 0.0 ) ?
				(swval-base) / ( tgt-base ) : 0.0 ;

			// each byte of priority names the next control to adjust;
			// the order is reversed when lowering
			for( int i = 0; i < 3; i++ ) {
			switch(
				( ( sg > 0.0 )
					? parms.priority >> 8*i
						: parms.priority >> 8*(2-i) ) & 255 )
			{
			  case 2: {
			    if( (parms.control & 2) != 0 ) {
					double 		gll = 0.0;
					double 		val = 0.0;

					gll = exptime * ( sg > 0.0 ?
							 tratio-1.0 : 1.0 - tratio);
					val = gll*(wt/2.0);

					double nval = ( tratio != 0.0 && wt != 0.0 && exptime != 0.0
						&& cam_state.expMult == 0
						&& ( !(Math.abs(gll-exptime) >= atomstate.exposure)
						  || !(Math.abs(val-exptime) < atomstate.exposure) ) )

						? (exptime+(val*sg)) : (exptime+(sg*atomstate.exposure));

						// Clamp to the parms range, then to the camera range, so the camera limits
						// win.
						exptime = Math.max(minstate.exposure,
					Math.min(maxstate.exposure,
						Math.max(parms.minexp,
						Math.min(parms.maxexp,nval))));
			    	// The .9999 lets a full step that was rounded in floating point still count; a
			    	// change ends the loop.
			    	if( Math.abs(exptime-cam_state.exposure) >= .9999*atomstate.exposure)
						i = 100;

			    	}
			    	} break;

				case 1:
				{
					if( (parms.control & 1) != 0 ) {

						higainstate =	cam_ctrl.getIncState(cam_state, 1);
						lowgainstate =	cam_ctrl.getDecState(cam_state, 1);
						// gll: total change, proportional to log2 of the ratio
						double 		gll = 0.0,
							val = 0.0 ;

							// E.g. tratio 2 gives 6 and, with wt 1, val 3; tratio 0 gives negative
							// infinity, but nval then takes the next gain state.
							gll = 6.0 * Math.log(tratio) / Math.log(2.0);

							val = gll*(wt/2.0);

						double nval = (tratio == 0.0 || wt == 0.0 || analog_gain <= 1.0) ? (sg > 0.0 ? higainstate.anagaingang : lowgainstate.anagaingang) :
						   ( ( ( gll > cam_state.anagaingang
						 	 && (analog_gain+gll) >= higainstate.anagaingang ||
						  gll < cam_state.anagaingang
						 	 && (analog_gain+gll) <= lowgainstate.anagaingang )
						&& ( val > cam_state.anagaingang
						 	 && (analog_gain+val) < higainstate.anagaingang ||
						  val < cam_state.anagaingang
						 	 && (analog_gain+val) > lowgainstate.anagaingang ) )
										? (sg > 0.0 ? higainstate.anagaingang : lowgainstate.anagaingang) : (analog_gain+val) );

						analog_gain =
							 Math.max(minstate.anagaingang,
							Math.min(maxstate.anagaingang,
							 Math.max(parms.minanagain,
							 Math.min(parms.maxanagain,nval))));


						// 1.000100010001 is 1/.9999, the same tolerance applied when lowering.
						if(	( sg > 0.0
								      && cam_state.anagaingang != maxstate.anagaingang
								   && analog_gain >= .9999*higainstate.anagaingang
								) || sg < 0.0
									&& cam_state.anagaingang != minstate.anagaingang
								  && analog_gain <= 1.000100010001*lowgainstate.anagaingang )
						i = 100;

					}
				}
					break;

				  case 4: {
			    if( (parms.control & 4) != 0 ) {
					double 		gll = 0.0;
					double 		val = 0.0;

					gll = 6.0 * Math.log(tratio) / Math.log(2.0);
					val = gll*(wt/2.0);

					double nval = ( tratio != 0.0 && wt != 0.0 && digital_gain != 0.0
						&& ( !(Math.abs(gll-digital_gain) >= atomstate.diggaingang)
						  || !(Math.abs(val-digital_gain) < atomstate.diggaingang) ) )
							? (digital_gain+val)
							 : (digital_gain+(sg*atomstate.diggaingang));
							digital_gain = Math.max(minstate.diggaingang,
					Math.min(maxstate.diggaingang,
						Math.max(parms.mindiggain,
						Math.min(parms.maxdiggain,nval))));
		    	if(	Math.abs(digital_gain-cam_state.diggaingang) >= .9999*atomstate.diggaingang)
						i = 100;
			    	}

			    	} break;
				case 8:
				{
					if( (parms.control & 8) != 0 ) {

							double 		gll = 0.0;
					double 		val = 0.0;

					// The clock is scaled in period units, 1/clkfreq.
					gll = (1/clkfreq) * ( sg > 0.0 ? tratio-1.0 : 1.0 - tratio);
							val = gll*(wt/2.0);

			double nval = ( tratio != 0.0 && wt != 0.0 &&
				( !(Math.abs(gll-(1/clkfreq) ) >= atomstate.pixelClkFreq) ||
				  !(Math.abs(val-(1/clkfreq) ) < atomstate.pixelClkFreq) ) )
				? clkfreq+1.0/((1/clkfreq)+(1/val)*sg)
				: clkfreq-(sg*atomstate.pixelClkFreq);

			clkfreq =
							 Math.max(minstate.pixelClkFreq,
							Math.min(maxstate.pixelClkFreq,
							 Math.max(parms.minclk,
							 Math.min(parms.maxclk,nval))));

					    if(	Math.abs(clkfreq-cam_state.pixelClkFreq) >= .9999*atomstate.pixelClkFreq)
						i = 100;

			    	}

			    	} break;

				  // A byte that names no control ends the loop.
				  default: i=100;
					 break;
					}
			}

			// Commit only if some control moved by at least one step; with expMult set, any
			// exposure change counts.
			if( (higainstate != null && 
						cam_state.anagaingang < .9999*maxstate.anagaingang
					  && analog_gain >= .9999*higainstate.anagaingang
					) || lowgainstate != null
							&& cam_state.anagaingang > 1.000100010001*minstate.anagaingang
					  && analog_gain <= 1.000100010001*lowgainstate.anagaingang
			 ||	( Math.abs(digital_gain-cam_state.diggaingang) >= .9999*atomstate.diggaingang ||
			 	 Math.abs(clkfreq-cam_state.pixelClkFreq) >= .9999*atomstate.pixelClkFreq ||
					 	 Math.abs(exptime-cam_state.exposure) >= 0.9999*atomstate.exposure ||
			  cam_state.expMult != 0 && exptime != cam_state.exposure	 )
									 )
			{
			 	    cam_state.anagaingang = analog_gain;
								    cam_state.diggaingang = digital_gain;

				 	    cam_state.exposure = exptime;
				cam_state.pixelClkFreq = clkfreq;
								    // All four fields are set before both calls, so each sees the
								    // new values.
								    cam_ctrl.setStateConstraints(cam_ctrl.ni_anagaingang, cam_state);
		    cam_ctrl.setCameraState(cam_state, 102);
			} //if changed
		    }
		}

}
}
