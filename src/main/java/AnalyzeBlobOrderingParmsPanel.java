/*
 * Edits how blobs are ordered, writing every change straight into a shared AnalyzeBlobParms. The
 * Simple card gives each numeric blob measure a condition list (n/a, Low to High, High to Low,
 * stored as 0, 1, -1) and a priority from 1 to 50. The Expert card holds a free-text ordering
 * expression. Each user action copies all inputs back into parms, refreshes which priorities are
 * enabled, then notifies the owner.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class AnalyzeBlobOrderingParmsPanel extends MuiPanel implements MuiInputee
{
	private MuiInputee notifee;
	private AnalyzeBlobParms parms;
	/**
	 * Both arrays are indexed like AnalyzeBlobJpxip8blob2.enumValue. Entries for string measures
	 * stay null, which is why every loop checks for null.
	 */
	private MuiNumInput[] ni_sortPriority = new MuiNumInput[AnalyzeBlobJpxip8blob2.NVALUE];
	private MuiListInput[] lst_sortCond = new MuiListInput[AnalyzeBlobJpxip8blob2.NVALUE];
	private MuiTextInput txt_sortexp;

	public AnalyzeBlobOrderingParmsPanel(MuiInputee notifee, AnalyzeBlobParms parms, String name)
	{
		super();
		MoiFrases fra = new MoiFrases(getClass());

		this.notifee = notifee;
		this.parms = parms;

		// A throwaway blob is created only to learn the value type at each index.
		AnalyzeBlobJpxip8blob2 example = new AnalyzeBlobJpxip8blob2();
		for(int i=0; i<AnalyzeBlobJpxip8blob2.NVALUE; i++)
		{ 
			RefObj rf = example.enumValue(i);
			if (rf instanceof RefInt || rf instanceof RefDbl)
			{
				// Seeded from parms.sortPriority and limited to 1 to 50.
				ni_sortPriority[i] = new MuiNumInput(this, fra, null, AnalyzeBlobJpxip8blob2.enumShortName(i)+" Ordering Priority",
								new RefIntVar(parms.sortPriority[i]),	new MoiConstraintLong(1L, 50L),
								new MoiStrLong(10),
								new MoiIncDecLong(1L),
								MuiStyle.intWidth, 4259840);
				lst_sortCond[i] = new MuiListInput(this, new RefIntVar(parms.sortCondition[i]), fra, 
								AnalyzeBlobJpxip8blob2.enumShortName(i), AnalyzeBlobJpxip8blob2.enumShortName(i)+" Ordering Condition", 
								MuiStyle.intWidth, true, 0);
				lst_sortCond[i].addItem(fra, "n/a", 0);
				lst_sortCond[i].addItem(fra, "Low to High", 1);
				lst_sortCond[i].addItem(fra, "High to Low", -1);
				lst_sortCond[i].fixVar();
			}
		}

		txt_sortexp = new MuiTextInput(this, fra, "Ordering f(...)", new RefStringVar(parms.sortexp), MuiStyle.strWidth,
			                             true, 8);

		// Read the input values into parms
		getMuiInput();

		// Set button activity
		setDisable();

		// A header row comes first, then one row for each index that received inputs. The
		// condition list sits on the left and the priority on the right.
		MuiPanel panel1 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(fra, "Ordering"));
		AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.CENTER, new MuiLabel(fra, "Priority"));

		for(int j=0; j<AnalyzeBlobJpxip8blob2.NVALUE; j++)
		{
			if (ni_sortPriority[j] != null)
			{
				AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sortCond[j]);
				AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.WEST, ni_sortPriority[j]);
			}
		}

		MuiPanel panel2 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel2, 1, -1, 1, 1, GridBagConstraints.CENTER, txt_sortexp);

		MuiCard card = new MuiCard();
		card.addCard(fra, "Simple", new MuiScrollPanel(panel1));
		card.addCard(fra, "Expert", panel2);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, card);
	}

	/**
	 * Overwrites parms.sortPriority, parms.sortCondition and parms.sortexp from the widgets. Slots
	 * without widgets are left untouched.
	 */
	private void getMuiInput()
	{
		for(int ii=0; ii<AnalyzeBlobJpxip8blob2.NVALUE; ii++)
		{
			if (ni_sortPriority[ii] != null) parms.sortPriority[ii] = ((RefInt)ni_sortPriority[ii].getTheVar()).get();
			if (lst_sortCond[ii] != null) parms.sortCondition[ii] = lst_sortCond[ii].getTheVar().get();
		}
		parms.sortexp = ((RefString) txt_sortexp.getTheVar()).get();
	}

	/**
	 * A priority can be edited only when its condition is not 0, so choosing n/a greys it out.
	 */
	private void setDisable()
	{
		for(int ii=0; ii<AnalyzeBlobJpxip8blob2.NVALUE; ii++)
		{
			if (ni_sortPriority[ii] != null) ni_sortPriority[ii].setActive(parms.sortCondition[ii] != 0, 0);
		}
	}

	/**
	 * Reads the inputs before setDisable so the enabling reflects the new condition. The owner is
	 * notified only for MuiInput sources and only when one was supplied, and it receives this
	 * panel and the shared parms.
	 */
	public void muiAction(Object src, Object var, Object extra)
	{
		getMuiInput();
		setDisable();
		if (src instanceof MuiInput && notifee != null) notifee.muiAction(this, parms, null);
	}
}
