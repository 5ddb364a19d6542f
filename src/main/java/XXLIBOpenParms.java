import java.io.Serializable;

/**
* Save/Restore of XXLIBOpen Multiple Mode.
*/ 
class XXLIBOpenParms extends MuiParms
implements Cloneable
{

//////////////
////////////// Static Configuration.
//////////////

static final int NUNIT = 16;
static final int NMODEL = 256;

	///////////////
	/// Encapsulates settings that are associated with
	/// a unit model.
	class ModelParms
	implements Cloneable, Serializable
	{

		/**
		 * Values for useSavedSetup. The constructor picks SETUPLASTUSED (1) when
		 * XXAP.loadSettings() is true, else SETUPDEFAULT (0).
		 */
		static final int SETUPDEFAULT = 0;
		static final int SETUPLASTUSED = 1;

		public int 	model	= 0;

		public int 	useSavedSetup				= 0; //{SETUPDEFAULT | SETUPLASTUSED}

			public int 		submodelOverride		= 0;
			public int 		subformatOverride		= 0;
	
		/// Following used to track
			public int 		submodelLastSubmodelOverrode = 0;
			public int 		subformatLastSubmodelOverrode = 0;

		/// Saved setup is for this model.
		public int				hasSavedSetup			= 0;
	

//////////////
////////////// Constructor and Cloning.
//////////////

		public ModelParms() {
			// setParmsSaveee applies this again to every restored copy, so a saved value never
			// outlives the current loadSettings choice.
			useSavedSetup = XXAP.loadSettings()? 1: 0;
		}
		/**
		 * All fields are primitives, so the inherited field copy holds everything. The class is
		 * Cloneable, so the catch cannot run.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException cantreach) {
				throw new InternalError();
			}
		}
	}

	///////////////
	/// Encapsulates XXLIBOpen settings that are associated with
	/// a framegrabber unit.
	class UnitParms 
	implements Cloneable, Serializable
	{
		////////////////////
		// For last used
		
		// Did a valid setup of same model load properly?
			public int 	savedSetupWasForModel 		= 0;
			public int 	savedSetupWasForSubmodel 	= 0;
			public int 	savedSetupWasForConfModel 	= 0;
			public int 	savedSetupWasForConfSubmodel = 0;
			public long	savedSetupWasLength 		= 0;
			public int	savedSetupWasCRC16 			= 0;

		public int 	modelOverride		= 0;

		// Following used to track
			public int 		lastModelOverrode		= 0;

		// Saved settings for each model this unit may use.
		ModelParms models[] = new ModelParms[NMODEL];

//////////////
////////////// Constructor and Cloning.
//////////////

		public UnitParms() {
			// Each entry is tagged with its own index, so models[i].model == i for all NMODEL
			// (256) slots.
			for (int i = 0; i < models.length; i++) {
				models[i] = new ModelParms();
				models[i].model = i;
			}
		}
		public Object clone() {
			try {
				UnitParms thiscopy = (UnitParms)super.clone();
				thiscopy.models = new ModelParms[models.length];
				for (int i = 0; i < models.length; i++) {
					thiscopy.models[i] = (ModelParms)models[i].clone();
				}
				return thiscopy;
			} catch (CloneNotSupportedException cantreach) {
				throw new InternalError();
			}
		}

	}

	/** Multiple mode.
	* Mode which application is started in.
	*/
	public int multipleMode		= 1; 
	/** Save state of two buttons mode of Open dialog. 
	*/
	public int multipleSave		= 0; 
	/** Last state of save of Select All of Open dialog. 
	*/
	public int multipleSlctAll	= 0; 
	/** Last state of save Units of Open dialog. 
	*/
	public int multipleUnits	= -1; 
	/// Encapsulates framegrabber unit settings. 
	UnitParms units[] = new UnitParms[NUNIT];

//////////////
////////////// Constructor and Cloning.
//////////////

	public XXLIBOpenParms() {
		for (int i = 0; i < units.length; i++) {
			units[i] = new UnitParms();
		}
		if (XXAP.isWatchGuardStyle()) {
			// For this style only the starting mode default differs: 2 instead of 1.
			multipleMode	= 2;
		}
	}

	public Object clone() {
		XXLIBOpenParms thiscopy = (XXLIBOpenParms)super.clone();
		thiscopy.units = new UnitParms[units.length];
		for (int i = 0; i < units.length; i++) {
			thiscopy.units[i] = (UnitParms)units[i].clone();
		}
		return thiscopy;
	}

//////////////
////////////// MuiParms.
//////////////

	// The retained parameters.
	static XXLIBOpenParms keeper = new XXLIBOpenParms();

	static {
		// The static field initializer above runs first, so keeper is non-null when it is handed
		// over for listing and loading.
		MuiParms.parmsListAndLoad(keeper);	
	}
	
	/** Return the retained parameters.
	*/
	public Object getParmsSaveee() {
		return keeper;
	}

	/** Set the retained parameters. Parameters of an incompatible
	* layout are replaced by defaults.
	* <p>
	* <br>Arguments:
	* <br>iparms - 	An Object obtained from an earlier call to
	* 				MuiParms.getParmsSaveee.
	*/
	public void setParmsSaveee(Object iparms) {
		keeper = (XXLIBOpenParms)iparms;
		// Only the length of units and the model count of unit 0 are compared. If either differs
		// from NUNIT (16) or NMODEL (256), fresh defaults are used instead.
		if ((keeper.units.length != NUNIT) ||
		    (keeper.units[0].models.length != NMODEL)) {
			keeper = new XXLIBOpenParms();
		} else {
			for (int i = 0; i < keeper.units.length; i++) {
				// Model overrides never carry over from a restored session. Every unit starts
				// again at 0.
				keeper.units[i].modelOverride = 0;
			}
			// Saved useSavedSetup values are overwritten with the current setting: 1 when
			// loadSettings() holds, else 0.
			int setup = XXAP.loadSettings()? 1: 0;
			for (int unit = 0; unit < units.length; unit++) {
				for (int model = 0; model < units[unit].models.length; model++) {
					keeper.units[unit].models[model].useSavedSetup = setup;
				}
			}
		}
	}

	/** Set keeper default. 
	*/
	public static void setKeeper(XXLIBOpenParms iparms) {
		keeper = iparms;
	}
	/** Return copy of keeper. 
	*/
	public static XXLIBOpenParms getKeeperCopy() {
		// Callers get a clone rather than keeper itself. setKeeper, by contrast, stores the given
		// reference as is.
		return (XXLIBOpenParms)keeper.clone();
	}

}
