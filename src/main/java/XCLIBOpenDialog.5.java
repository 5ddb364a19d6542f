import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog implements MuiInputee, Observer {

	private XXLIBOpenParms.ModelParms getModelParms( int device, XCLIBOpenParms parms, int insub ) throws IllegalArgumentException {
		// Only insub is range-checked, against the 256 models per unit; an out-of-range device
		// fails on the array index itself.
		if ( insub < 0 || insub >= 256 )
			throw new IllegalArgumentException();
		return parms.units[device].models[insub];
	}


	class Info extends MuiDialog implements Observer, MuiInputee {
		MuiStdBtn btn_std;

		public Info( MuiFrame f, MuiInputee anc ) {
			super( f, anc, Kxclib.xclibsOffline.getBoardName() + " " + "Board Info", false, 100 );
			MoiFrases mr = new MoiFrases(getClass());
			setNameTitleSpc( Kxclib.xclibsOffline.getBoardName(), mr, "Board Info" );
			swingSetLayout( new BorderLayout() );
			int ord = 0;
			// A single unit needs no card switcher.
			if ( Kxclib.nClientsUnits() == 1 ) {
				swingAdd( "North", new XCUnitInfoPanel( Kxclib.xcliblist[0], 0 ) );
			} else {
				MuiCard card = new MuiCard();
				for ( int ic=0; ic<Kxclib.nClients(); ic++ )
					for ( int iu=0; iu<Kxclib.xcliblist[ic].nUnits(); iu++ )
						card.addCard( mr,
							Kxclib.xcliblist[ic].getBoardUnitNoun() + " " + Integer.toString(ord++),
								new MuiBox1( null,
									new XCUnitInfoPanel( Kxclib.xcliblist[ic], iu ) ) );
				swingAdd( "North", card );
			}
			if ( XXAP.guiExplicitCloseButton() ) {
				btn_std = new MuiStdBtn( this, 256, 64 );
				swingAdd( "South", new MuiFlowPanel( btn_std ) ); }
			pack(); AwtX.moveMe(this,10); setVisible(true); AwtX.moveMe(this,10);
			// Only the first entry of xcliblist is observed; dispose removes the same observer.
			Kpxlib xclib = Kxclib.xcliblist[0];
			if ( xclib != null ) xclib.addObserver( this ); }
		@Override	// from Component
		public void dispose() {
			Kpxlib xclib = Kxclib.xcliblist[0];
			if ( xclib != null ) xclib.deleteObserver( this );
			super.dispose(); }
		@Override	// interface Observer
		public void update( Observable o, Object data ) {
			// A String notice starting with "close" from that entry closes this dialog along with
			// it.
			if ( o == Kxclib.xcliblist[0] && data instanceof String && ((String)data).startsWith("close") )
				dispose(); }
		@Override
		public void muiAction( Object that, Object code, Object aux ) {
			if ( that.equals( btn_std ) && code instanceof Integer )
				switch ( (Integer)code ) {
					case	256:
						dispose(); break; } } }


	class Camera extends MuiDialog implements MuiInputee {
		MuiStdBtn btn_std;
		XCLIBOpenParms parms;
		boolean autoopen;
		boolean autolive;
		boolean autoclear;
		boolean popup;
		XCLIBOpenDialog xcod;

		/**
		 * Indexed by unit number; the save loop also assumes 16 units, so selection bits above 15
		 * would index past this array.
		 */
		CameraUnit[] pan_unit = new CameraUnit[ 16 ];

		public Camera( MuiFrame f, MuiInputee anc, XCLIBOpenDialog o, boolean autoopen, boolean popup, boolean autolive, boolean autoclear )
				throws JpxdevfaultException, JpxerrnoException {
			super( f, anc, Kxclib.xclibsOffline.getBoardName() + " " + "Open Camera & Format", false, 100 );
			MoiFrases mr = new MoiFrases(getClass());
			setNameTitleSpc( Kxclib.xclibsOffline.getBoardName(), mr, "Open Camera & Format" );
			// Edits go to this copy and reach the keeper only when the values are copied back in
			// muiAction.
			parms = (XCLIBOpenParms) XCLIBOpenParms.getKeeperCopy();
			this.autoopen = autoopen;
			this.autolive = autolive;
			this.autoclear = autoclear;
			xcod = o;
			this.popup = popup;
			int multiunits = 0;		// camera selected units, bitmap
			if ( parms.multipleSlctAll != 0 )
				multiunits = multipleDeviceSelections( null, new Kxclib(), parms, null, false, null );
			else if ( parms.multipleUnits >= 0 )
				multiunits = parms.multipleUnits;
			else
				multiunits = getPhysUnitMap();
			// An empty selection falls back to unit 0 alone, so at least one panel is always
			// built.
			if ( multiunits == 0 )
				multiunits = 1;
			int nRows = 0;
			if ( parms.multipleMode != 1 ) {
				Kpxdevinfo kpxdevinfo;
				// Both arrays are sized to the number of selected units, not to 16.
				int[] details = new int[ IntX.bitcount(multiunits) ];
				int[] gang = new int[ IntX.bitcount(multiunits) ];
				int cnt[] = { 0 };
				boolean firstGang[] = { false };
				int row = 0;		// index of the next selected unit
				// Walks the selection bitmap from bit 0 upward, so details holds one model per
				// selected unit in unit order; for multiunits 0b1010, row 0 is unit 1 and row 1 is
				// unit 3.
				for ( int b=0, m=multiunits; m!=0; m>>=1, b++ )
					if ( (m&1)!=0 ) {
						kpxdevinfo = getPXDevInfo( 0, multiunits, row );
						details[row++] = kpxdevinfo.model;
					}
				mapCommonUnits( details, gang, cnt, firstGang );
				// One panel is built per nonzero gang entry, but nRows counts every unit in that
				// gang, so a single gang of two units still gets the card layout.
				for ( int b=0; b<gang.length; b++ )
					if ( gang[b] != 0 ) {
						// The gang's first member decides which pan_unit slot holds the shared
						// panel.
						int unit = IntX.lsbIndex(multiunits,IntX.lsbIndex(gang[b]));
						pan_unit[unit] = new CameraUnit( this, mr, unit, 0, parms.units[unit],
							Kxclib.xclibsOffline.getBoardUnitNoun() + " " + Integer.toString(unit) + ":" );
						nRows += IntX.bitcount(gang[b]); }
			} else {
				for ( int b=0, m=multiunits; m!=0; m>>=1, b++ )
					if ( (m&1)!=0 ) {
						pan_unit[b] = new CameraUnit( this, mr, b, 0, parms.units[b], Kxclib.xclibsOffline.getBoardUnitNoun()+" "+Integer.toString(b)+":" );
						nRows++;
					} }

			btn_std = new MuiStdBtn( this, 10 );
			swingSetLayout( new BorderLayout() );
			// A lone panel is shown directly; several go into a card, one card per unit.
			if ( nRows == 1 ) {
				for ( int u=0; u<pan_unit.length; u++ )
					if ( pan_unit[u] != null ) {
						swingAdd( "North", pan_unit[u] );
						break; } }
			else {
				MuiCard card = new MuiCard();
				for ( int u=0; u<pan_unit.length; u++ )
					if ( pan_unit[u] != null )
						card.addCard( mr, Kxclib.xclibsOffline.getBoardUnitNoun() + " " + Integer.toString(u),
								new MuiBox1( null, pan_unit[u] ) );
				swingAdd( "North", card ); }
			swingAdd( "South", btn_std );
			pack(); AwtX.moveMe(this,10); setVisible(true); AwtX.moveMe(this,10); }
		@Override
		public void muiAction( Object that, Object code, Object aux ) {
			if ( that.equals( btn_std ) && code instanceof Integer )
				switch ( (Integer)code ) {
					case	2:
						dispose(); break;
					case	8:
						// Every unit's 256 model entries are copied back before the dialog is
						// disposed.
						synchronized( this ) {
							for ( int device=0; device<16; device++ )
								for ( int insub=0; insub<256; insub++ )
									JavaX.classPublicFieldCopy(
										parms.units[device].models[insub], XCLIBOpenParms.keeper.units[device].models[insub] ); }
						dispose();
						// When auto-opening, the tool task is set only if doOpen succeeds; the
						// parent dialog is shown again only when not auto-opening and popup was
						// requested.
						synchronized( this ) {
							if ( autoopen )
								if ( doOpen( getFrame(), null, autoopen, autolive, true, autoclear ) )
									XXAPFrame.setToolTask(true);
							if ( ! autoopen && popup )
								xcod.setVisible(true); }
						break; } } 
		}

	private void explainEXX( MuiFrame f, Frase anc, String eid, boolean showDialog, String explain ) {
		MoiFrases rsc = new MoiFrases(getClass());
		Frase explanation =
			rsc.ftext("The {0} frame grabber includes an eeprom which can be preset to specify the default camera and format.  The eeprom of this {0} frame grabber has not been pre-programmed to select a specific camera or format; a camera and/or format from the list must be chosen.");
		// The explanation has {0} filled from explain, then is either shown in a dialog wrapped to
		// half the screen work width or posted to the error log.
		if ( showDialog )
			new MuiMesgDialog( f, anc, eid,
					Frase.roff( MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, Frase.format( explanation, new Frase(explain) ) ), MuiStyle.largeLabelFont() );
		else
			ErrLog.postStory( 0, this, "", Frase.format( explanation, new Frase(explain) ) ); }
	private void explainDXX( MuiFrame f, Frase anc, String eid, boolean showDialog, String explain ) {
		MoiFrases rsc = new MoiFrases(getClass());
		Frase explanation =
			rsc.ftext("This {0} frame grabber is a multi-camera demonstration board and is intended only for demonstration purposes.\n"+
			"\n"+
			"This {0} frame grabber is intended for use by camera manufacturers, dealers, or representatives who demonstrate"+
			" multiple cameras of a single manufacturer and whom are intimately familiar with the differences and cross-compatibility"+
			" of the various cameras.\n"+
			"\n"+
			"This {0} frame grabber does not have a camera specific identification code.  A list of user-selectable camera choices"+
			" is presented; one camera must be chosen.  Any 'Last used Video Setup' is ignored; a default Video Setup"+
			" is always used, as per the chosen camera."+
			"  This {0} frame grabber may not work with all listed choices, or may not provide of all features that are otherwise supported.\n"+
			"\n"+
			"The commercial version of the {0} frame grabber features an identification code which indicates the specific camera(s) supported."+
			"  The identification code allows software to be automatically configured for that frame grabber.");
		// Same choice of dialog or log as in explainEXX.
		if ( showDialog )
			new MuiMesgDialog( f, anc, eid,
					Frase.roff( MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, Frase.format( explanation, new Frase(explain) ) ), MuiStyle.largeLabelFont() );
		else
			ErrLog.postStory( 0, this, "", Frase.format( explanation, new Frase(explain) ) ); }


	class CameraUnit extends MuiPanel implements MuiInputee {
		MuiDoxInput[] dox_videosetup = new MuiDoxInput[256];
		MuiLabel[] lab_fmtstatus = new MuiLabel[256];
		MuiListInput[] lst_submodel = new MuiListInput[256];
		MuiListInput[] lst_subformat = new MuiListInput[256];
		MuiTextInput[] txt_realsubmodel = new MuiTextInput[256];
		MuiButton[] btn_explain = new MuiButton[256];
		MuiNumInput[] ni_realsubmodel = new MuiNumInput[256];
		MuiTextInput txt_realmodel;
		MuiListInput lst_model;
		Kpxdevinfo pxdevinfo;
		int physunit;
		XXLIBOpenParms.UnitParms unitparms;
		Camera cam;
		boolean showAllModels = XXAP.okObscureEPIX();
		Frase mesgSlctMan2;
		Frase mesgSlctMan3;
		Frase mesgSlctAuto1c;
		Frase mesgSlctAuto2c;
		Frase mesgSlctAuto3c;
		Frase mesgSlctAuto3d;
		Frase mesgSlctAuto1cv;
		Frase mesgSlctAuto2cv;
		boolean newLastUsedGui = false;
		boolean newGuiDox3 = false;
		boolean doxUsesField = false;
		private static final int SETUPSELECT = 2;
		private static final int SETUPEEPROM = 3;
		private static final int STYLE_SUBMODEL = 1;
		private static final int STYLE_PRESET = 3;
		private static final int UNDEF_UNKNOWN = 117;	// 'u' Unknown
		private static final int UNDEF_DEFAULT = 100;	// 'd' Default

}

}
