import java.util.Observer;

/**
 * Dialog holding the per-unit CameraUnit panels. The code here only routes each panel's control
 * events into its unit parameters.
 */
class XCLIBOpenDialog extends XXLIBOpenDialog implements MuiInputee, Observer {

	/**
	 * One panel per physical unit. Events from its lists, checkboxes and explanation buttons
	 * arrive through muiAction and are written into unitparms. A model change is also written into
	 * XCLIBOpenParms.keeper.units[physunit].
	 */
	class CameraUnit extends MuiPanel implements MuiInputee {

		/**
		 * The four arrays are indexed by model slot mx, parallel to unitparms.models, with 256
		 * slots each. A null slot means that model has no control, and every loop here skips such
		 * slots or fails to match them.
		 */
		MuiDoxInput dox_videosetup[]= new MuiDoxInput[256];
		MuiListInput lst_submodel[]= new MuiListInput[256];
		MuiListInput lst_subformat[]= new MuiListInput[256];
		MuiListInput lst_model;
		MuiButton btn_explain[]= new MuiButton[256];

		Kpxdevinfo pxdevinfo;
		int physunit;
		XXLIBOpenParms.UnitParms unitparms;
		Camera cam;

		/**
		 * Picks between two behaviours. When true, a submodel or subformat choice leaves the
		 * saved-setup flag alone and the lists are made inactive instead. When false, such a
		 * choice clears the flag.
		 */
		boolean newLastUsedGui= false;
		/**
		 * True when the checkbox is bound to the useSavedSetup field itself, so code sets the
		 * field and then only refreshes the checkbox. False when the value has to be passed in and
		 * read back.
		 */
		boolean doxUsesField= false;

/* Submodel and subformat lists are active only while the saved setup is unused or absent. */
		private void setMuiDisable() {
			// Does nothing in the other mode, so there the lists keep whatever active state was
			// set elsewhere.
			if (newLastUsedGui) {
				for (int mx=0; mx<256; mx++) {

					if (lst_subformat[mx] != null) {
						// A list is active only if the saved setup is not in use or none exists.
						// For example, useSavedSetup 1 with hasSavedSetup 1 makes it inactive,
						// while useSavedSetup 1 with hasSavedSetup 0 leaves it active.
						// unitparms.models[mx] is read for every non-null list, so models needs an
						// entry for each such slot.
						lst_subformat[mx].setActive(   
							unitparms.models[mx].useSavedSetup == 0
							|| unitparms.models[mx].hasSavedSetup == 0
							, 0 );
					}

					if (lst_submodel[mx] != null) {
						lst_submodel[mx].setActive( 
							unitparms.models[mx].useSavedSetup == 0
							|| unitparms.models[mx].hasSavedSetup == 0
							, 0 );
					}

				}
			}
		}

		/**
		 * Dispatch is by which control arg0 is, so arg0 must not be null because every test calls
		 * arg0.equals. arg1 and arg2 are not used, and each handled event returns at once.
		 */
		@Override
		public void muiAction( Object arg0, Object arg1, Object arg2 ) {
			// This test must stay ahead of the generic MuiListInput branch below. That branch only
			// searches the submodel and subformat arrays and would ignore this list.
			if ( arg0.equals(lst_model ) ) {
				// The value is written to both the shared keeper entry and this panel's copy, so
				// both hold the same override.
				XCLIBOpenParms.keeper.units[physunit].modelOverride= unitparms.modelOverride= lst_model.getTheVar().get();
				// Records which model the device reported when the override was made.
				XCLIBOpenParms.keeper.units[physunit].lastModelOverrode= unitparms.lastModelOverrode= pxdevinfo.model;
			  setMuiDisable();
			  return;
			}

/* detailed explanation buttons. */
		  if (arg0.equals(btn_explain[5])) {
		    // Buttons are compared against array slots, and unset slots hold null and never match.
		    // This is the only explanation branch that also refreshes the list active state
		    // afterwards.
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
    		setMuiDisable();
		  	return;

		} else if (arg0.equals(btn_explain[7])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  	return;

		} else if (arg0.equals(btn_explain[59])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
  		  return;

		} else if (arg0.equals(btn_explain[70])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
		    return;

		} else if (arg0.equals(btn_explain[47])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
	  	  return;

		} else if (arg0.equals(btn_explain[53])) {
		  	explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"  );
		    return;

		} else if (arg0.equals(btn_explain[11])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  	return;

		} else if (arg0.equals(btn_explain[30])) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
  		  return;

		} else if( arg0.equals(btn_explain[12]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "pixeLYNX(tm)"  ); 
		  return;

		} else if( arg0.equals(btn_explain[15]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[52]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[55]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[18]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[35]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[40]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[50]) ) {
		    explainEXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[46]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
  		return;

		} else if( arg0.equals(btn_explain[43]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[45]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[34]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[67]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[36]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[14]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[22]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   ); 
		  return;

		} else if( arg0.equals(btn_explain[17]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[20]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[26]) ||  arg0.equals(btn_explain[71]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[28]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[51]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[37]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[42]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[41]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[38]) || arg0.equals(btn_explain[79]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[66]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );

		} else if( arg0.equals(btn_explain[81]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[39]) || arg0.equals(btn_explain[80]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[60]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[77]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[78]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[82]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[83]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[65]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[24]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[31]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[32]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[21]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[29]) || arg0.equals(btn_explain[72]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[33]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[27]) || arg0.equals(btn_explain[69]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[49]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[54]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[56]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[57]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[58]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[61]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[62]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[64]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[63]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[73]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[74]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[76]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[75]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[25]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[23]) || arg0.equals(btn_explain[68]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[48]) ) {
		  	explainEXX( cam.getFrame(), new Frase( cam.getTitle() ), 
		  		cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[16]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "PIXCI\u00ae"   );
		  return;

		} else if( arg0.equals(btn_explain[13]) ) {
		    explainDXX( cam.getFrame(), new Frase(cam.getTitle() ), 
	  	      cam.getScriptTitle(), true, "Hi-Dcam\u00aeII"   );
		  return;

/* end of list of events for detailed explanation button. */

/* submodel or subformat has changed. */
		} else if (arg0 instanceof MuiListInput) {

/* Find which submodel/subformat list. */
			for ( int mx=0;  mx<256; mx++ ) {

/* changed submodel. */
				if( arg0.equals(lst_submodel[mx]) ) {
					// The loop stops at the first slot whose list is arg0, so each list object
					// must sit in only one slot.
					unitparms.models[mx].submodelOverride= lst_submodel[mx].getTheVar().get();

/* indicate video format selected. */
					if (newLastUsedGui) {
						// In this mode the saved-setup flag is left untouched. setMuiDisable after
						// the loop makes the list inactive if the saved setup is in use.
						unitparms.models[mx].submodelLastSubmodelOverrode= pxdevinfo.submodel;

/* video format selected by user: disable use of saved setup. */
					} else {
						// Either way useSavedSetup ends as 0 and the checkbox shows it.
						// dox_videosetup[mx] must exist for every slot that has a list.
						if(doxUsesField) {
							unitparms.models[mx].useSavedSetup= 0;
							dox_videosetup[mx].updateVar( );
						} else {
							// The assignment yields 0, which is the value passed to the checkbox.
							dox_videosetup[mx].updateVar( unitparms.models[mx].useSavedSetup= 0 );
						}

/* indicate video format selected. */
						unitparms.models[mx].submodelLastSubmodelOverrode= pxdevinfo.submodel;
					}

					break;

/* changed subformat. */
				} else if( arg0.equals(lst_subformat[mx]) ) {
					unitparms.models[mx].subformatOverride= lst_subformat[mx].getTheVar().get();

/* indicate video format selected. */
					if (newLastUsedGui) {
						// Stores the device's current submodel, as in the submodel case, not a
						// subformat value.
						unitparms.models[mx].subformatLastSubmodelOverrode= pxdevinfo.submodel;

/* video format selected by user: disable use of saved setup. */
					} else {
						if(doxUsesField) {
							unitparms.models[mx].useSavedSetup= 0;
							dox_videosetup[mx].updateVar( );
						} else {
							dox_videosetup[mx].updateVar( unitparms.models[mx].useSavedSetup= 0 );
						}

/* indicate video format selected. */
						unitparms.models[mx].subformatLastSubmodelOverrode= pxdevinfo.submodel;
					}

					break;
				}
			}
			// Runs even if no slot matched, so the active state is refreshed after any list event.
			setMuiDisable();
			return;

/* some dox_videosetup changed. */
		} else if (arg0 instanceof MuiDoxInput) {
			// With a field-bound checkbox the field already holds the new value, so only the
			// refresh below is needed.
			if(!doxUsesField) {
				for ( int mx=0;  mx<256; mx++ ) {
					if( arg0.equals(dox_videosetup[mx]) ) {
						// Copies the checkbox value so setMuiDisable below sees it.
						unitparms.models[mx].useSavedSetup= dox_videosetup[mx].getTheVar().get();
						break;
					}
				}
			}
			setMuiDisable();
			return;
		}
	}

	}  // end of class CameraUnit

}
