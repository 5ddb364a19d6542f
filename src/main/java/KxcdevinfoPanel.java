/*
 * Shows a Kxcdevinfo as a single column of labelled number and text inputs. The constructor builds
 * the inputs, adding the numeric model and submodel inputs only when XXAP.okObscureEPIX returns
 * true. It stacks them in a grid bag, then calls setMuiInput to copy values from devinfo and its
 * nested s object into fresh variable holders. setKxcdevinfo swaps the object and reloads.
 * muiAction does nothing, so values only flow from devinfo into the inputs.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

	/**Panel for Kxcdevinfo. */
	class KxcdevinfoPanel
		extends MuiPanel
		implements MuiInputee
	{
		/**The devinfo to display and set. */
		protected Kxcdevinfo devinfo;

		protected MuiTextInput txt_family;
		protected MuiTextInput txt_model;
		protected MuiTextInput txt_submodel;
		/**
		 * ni_model and ni_submodel stay null unless the constructor's check passes; every later
		 * use tests for null first.
		 */
		protected MuiNumInput ni_model;
		protected MuiNumInput ni_submodel;
		protected MuiNumInput ni_customid;
		protected MuiNumInput ni_units;
		protected MuiNumInput ni_physunitid;
		protected MuiNumInput ni_clients;
		/**
		 * The only input backed by a long holder and a byte-size formatter; all other numeric
		 * inputs use int holders.
		 */
		protected MuiNumInput ni_memsize;
		protected MuiNumInput ni_revlevel;
		protected MuiNumInput ni_virq;
		protected MuiNumInput ni_pcibus;
		protected MuiTextInput txt_driverid;
		protected MuiTextInput txt_libraryid;
		protected MuiNumInput ni_pcblevel;
		protected MuiNumInput ni_fpgalevel;
		protected MuiNumInput ni_cam0code;
		protected MuiNumInput ni_cam1code;
		protected MuiNumInput ni_sibid;

		//*------------------------------------------------
		/**
		Construct.
		@param devinfo to display.
		*/
		public KxcdevinfoPanel (
				final Kxcdevinfo devinfo
			) 
		{
			super ();

			this.devinfo = devinfo;

			final MoiFrases frases = new MoiFrases (this.getClass());

			// Gates the two raw numeric model inputs. The model and submodel names are shown
			// either way through the text inputs.
			if (XXAP.okObscureEPIX ())
			{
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
			ni_memsize = new MuiNumInput (
					this, 
					frases, 
					"Memory Size", 
					new RefLongVar (0), 
					new MoiStrLongBytes (2, 14, 4, 1),
					MuiStyle.strWidth/2, 11);
			// Filled from a name lookup on the numeric model in setMuiInput, not from a stored
			// string.
			txt_model = new MuiTextInput (
					this, 
					frases, 
					"Model Name", 
					new RefStringVar (""), 
					MuiStyle.strWidth/2, false, 11);
			txt_submodel = new MuiTextInput (
					this, 
					frases, 
					"Submodel/Preset Name", 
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
			ni_revlevel = new MuiNumInput (
					this, 
					frases, 
					"Rev. Level #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_virq = new MuiNumInput (
					this, 
					frases, 
					"Assigned VIRQ", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_pcibus = new MuiNumInput (
					this, 
					frases, 
					"PCI Bus #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_fpgalevel = new MuiNumInput (
					this, 
					frases, 
					"FPGA Level #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_pcblevel = new MuiNumInput (
					this, 
					frases, 
					"PCB Level #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_cam0code = new MuiNumInput (
					this, 
					frases, 
					"CamManuf Design #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_cam1code = new MuiNumInput (
					this, 
					frases, 
					"CamModel Design #", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);
			ni_sibid = new MuiNumInput (
					this, 
					frases, 
					"Sibling ID", 
					new RefIntVar (0), 
					new MoiStrLong(10),
					MuiStyle.strWidth/2, 11);

			// Every component goes in column 0, so the order of the add calls below is the
			// top-to-bottom display order.
			swingSetLayout (new GridBagLayout ());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_submodel);
			
			// Skipped when the gated inputs were not created, which keeps the remaining rows
			// contiguous.
			if (ni_model != null)
				AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_model);
			if (ni_submodel != null)
				AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_submodel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_revlevel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fpgalevel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcblevel);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cam0code);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cam1code);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sibid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_units);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clients);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_memsize);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_virq);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_physunitid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcibus);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_customid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_driverid);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_libraryid);

			// Must come after every input is built, because setMuiInput dereferences the non-gated
			// inputs without null checks.
			setMuiInput ();
		}

		private void setMuiInput ()
		{
			// Mirrors the constructor's null checks, so a panel built without the gated inputs
			// still loads.
			if (ni_model != null)
				ni_model.setVar (new RefIntVar (devinfo.s.model));
			if (ni_submodel != null)
				ni_submodel.setVar (new RefIntVar (devinfo.s.submodel));
			// The short fields widen to int with their sign, so no masking is done here, unlike
			// the register panel; a stored -1 shows as -1.
			ni_customid.setVar (new RefIntVar (devinfo.s.customid));
			ni_units.setVar (new RefIntVar (devinfo.s.nunits));
			ni_physunitid.setVar (new RefIntVar (devinfo.s.physunitid));
			ni_clients.setVar (new RefIntVar (devinfo.s.nclients));
			// memsize goes into a long holder, matching the long-based formatter given to this
			// input in the constructor.
			ni_memsize.setVar (new RefLongVar (devinfo.s.memsize));
			ni_revlevel.setVar (new RefIntVar (devinfo.revlevel));
			ni_pcblevel.setVar (new RefIntVar (devinfo.pcblevel));
			ni_fpgalevel.setVar (new RefIntVar (devinfo.fpgalevel));
			ni_cam0code.setVar (new RefIntVar (devinfo.cam0code));
			ni_cam1code.setVar (new RefIntVar (devinfo.cam1code));
			ni_sibid.setVar (new RefIntVar (devinfo.sibid));
			ni_virq.setVar (new RefIntVar (devinfo.virq));
			ni_pcibus.setVar (new RefIntVar (devinfo.pcibus));
			// The driver and library strings are wrapped as given; a null field is passed on
			// unchanged.
			txt_driverid.setVar (new RefStringVar (devinfo.s.driverid));
			txt_libraryid.setVar (new RefStringVar (devinfo.s.libraryid));
			// Both names come from lookups rather than stored strings. The submodel name depends
			// on both model and submodel, and the two false flags are passed as fixed arguments.
			txt_model.setVar (new RefStringVar (PIXCI.modelName (devinfo.s.model)));
			txt_submodel.setVar (new RefStringVar (PIXCI.submodelName (
							devinfo.s.model, devinfo.s.submodel, false, false)));
		}


		/**
		Sets devinfo to use and display.
		@param devinfo to display.
		*/
		public void setKxcdevinfo (
				final Kxcdevinfo devinfo
			) 
		{
			// Replaces the shown object and reloads every input; the old object is not changed.
			this.devinfo = devinfo;
			setMuiInput ();
		}

		/**
		Returns devinfo being used.
		@return devinfo used.
		*/
		public Kxcdevinfo getTheKxcdevinfo () {return this.devinfo;}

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
