/*
 * Shows a Kfwdevinfo as a single column of labelled inputs. The constructor builds every input
 * with a placeholder variable and lays them out. It then calls setMuiInput, which gives each input
 * a new variable holding the current value from devinfo or its s; setKfwdevinfo swaps the object
 * and repeats that step. Nothing is written back to devinfo: muiAction is empty and the variables
 * hold the values, not the fields, so edits stay in the panel. Model and submodel names are looked
 * up from the numeric codes rather than stored.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

	/**Panel for Kfwdevinfo. */
	class KfwdevinfoPanel
		extends MuiPanel
		implements MuiInputee
	{
		/**The devinfo to display and set. */
		protected Kfwdevinfo devinfo;

		protected MuiTextInput txt_model;
		protected MuiTextInput txt_submodel;
		protected MuiNumInput ni_model;
		protected MuiNumInput ni_submodel;
		protected MuiNumInput ni_customid;
		protected MuiNumInput ni_units;
		protected MuiNumInput ni_physunitid;
		protected MuiNumInput ni_clients;
		protected MuiNumInput ni_memsize;
		protected MuiTextInput txt_driverid;
		protected MuiTextInput txt_libraryid;
		protected MuiTextInput txt_devicevendor;
		protected MuiTextInput txt_devicemodel;

		//*------------------------------------------------
		/**
		Construct.
		@param devinfo to display.
		*/
		public KfwdevinfoPanel (
				final Kfwdevinfo devinfo
			) 
		{
			super ();

			this.devinfo = devinfo;

			final MoiFrases frases = new MoiFrases (this.getClass());

			// As in KxcdevinfoPanel, the model and submodel number inputs exist only when
			// XXAP.okObscureEPIX() is true, and stay null otherwise.
			if (XXAP.okObscureEPIX ())
			{
				// The 0 here is a placeholder that setMuiInput replaces before the constructor
				// returns.
				ni_model = new MuiNumInput (
						this, 
						frases, 
						"Model #", 
						new RefIntVar (0), 
						new MoiStrLong(10),
						MuiStyle.strWidth/2, 11);
				ni_submodel = new MuiNumInput (
						this, 
						frases, 
						"Submodel #", 
						new RefIntVar (0), 
						new MoiStrLong(10),
						MuiStyle.strWidth/2, 11);
			}
			ni_customid = new MuiNumInput (
					this, 
					frases, 
					"Custom ID", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_units = new MuiNumInput (
					this, 
					frases, 
					"# of Units", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_clients = new MuiNumInput (
					this, 
					frases, 
					"# of Clients", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_physunitid = new MuiNumInput (
					this, 
					frases, 
					"Physical Unit Index", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			// A long variable, matching the RefLongVar that setMuiInput gives memsize; the other
			// counts use int variables.
			ni_memsize = new MuiNumInput (
					this, 
					frases, 
					"Memory Size", 
					new RefLongVar (0), 
					new MoiStrLongBytes (2, 14, 4, 1),
					MuiStyle.strWidth/2, 11);
			// The text inputs start empty and are filled by setMuiInput in the same way as the
			// numbers.
			txt_model = new MuiTextInput (
					this, 
					frases, 
					"Model Name", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_submodel = new MuiTextInput (
					this, 
					frases, 
					"Submodel Name", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_devicevendor = new MuiTextInput (
					this, 
					frases, 
					"Camera Vendor", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_devicemodel = new MuiTextInput (
					this, 
					frases, 
					"Camera Model", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_driverid = new MuiTextInput (
					this, 
					frases, 
					"Driver ID", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_libraryid = new MuiTextInput (
					this, 
					frases, 
					"Library ID", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);

			// Every field goes in column 0, added in the order of these calls.
			swingSetLayout (new GridBagLayout ());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_submodel);
			// These checks skip the inputs that were never built, so the column has two fewer rows
			// when okObscureEPIX is false.
			if (ni_model != null)
				AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_model);
			if (ni_submodel != null)
				AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_submodel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_devicevendor);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_devicemodel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_units);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clients);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_memsize);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_physunitid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_customid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_driverid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_libraryid);

			// Must come after every input is constructed, since setMuiInput calls setVar on each
			// one.
			setMuiInput ();
		}

		/**
		 * Each setVar gets a fresh variable, so values from an earlier devinfo never linger in an
		 * input.
		 */
		private void setMuiInput ()
		{
			// The same null tests as in the layout, for the same optional inputs.
			if (ni_model != null)
				ni_model.setVar (new RefIntVar (devinfo.s.model));
			if (ni_submodel != null)
				ni_submodel.setVar (new RefIntVar (devinfo.s.submodel));
			ni_customid.setVar (new RefIntVar (devinfo.s.customid));
			ni_units.setVar (new RefIntVar (devinfo.s.nunits));
			ni_physunitid.setVar (new RefIntVar (devinfo.s.physunitid));
			ni_clients.setVar (new RefIntVar (devinfo.s.nclients));
			ni_memsize.setVar (new RefLongVar (devinfo.s.memsize));
			txt_driverid.setVar (new RefStringVar (devinfo.s.driverid));
			txt_libraryid.setVar (new RefStringVar (devinfo.s.libraryid));
			txt_devicevendor.setVar (new RefStringVar (devinfo.devicevendor));
			txt_devicemodel.setVar (new RefStringVar (devinfo.devicemodel));
			// The text fields are derived from the codes in s through FWLIB, so they match the
			// numbers even when the model inputs are absent.
			txt_model.setVar (new RefStringVar (FWLIB.modelName (devinfo.s.model)));
			txt_submodel.setVar (new RefStringVar (FWLIB.submodelName (
							devinfo.s.model, devinfo.s.submodel, false)));
		}


		/**
		Sets devinfo to use and display.
		@param devinfo to display.
		*/
		public void setKfwdevinfo (
				final Kfwdevinfo devinfo
			) 
		{
			// devinfo must not be null, since setMuiInput reads its fields right away; the
			// previous object is simply dropped.
			this.devinfo = devinfo;
			setMuiInput ();
		}

		/**
		Returns devinfo being used.
		@return devinfo used.
		*/
		public Kfwdevinfo getTheKfwdevinfo () {return this.devinfo;}

		/**
		User input action; ignored.
		@param who Object making notice.
		@param what what happened.
		@param how additional info.
		*/
		@Override
		public void muiAction (
				final Object who,
				final Object what,	
				final Object how
			)
		{ 
		}
		
	}
