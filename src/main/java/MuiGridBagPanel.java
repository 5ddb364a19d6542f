/*
 * Builds panels that place up to eight components, or any number from an array, in a
 * GridBagLayout, handing each one to AwtX.gridBagAdd in argument order. Shorter constructors fill
 * the missing slots with null and delegate to the eight-slot form, or to the three-slot weighted
 * form, and those skip every null. The plain family passes position values 0 and -1 with 1 and 4.
 * The useRows family picks its position pair from a flag and passes 1 and 1. The weighted forms
 * also pass hw and vw.
 */
import java.awt.Component;
import java.awt.GridBagLayout;

class MuiGridBagPanel extends MuiContainer 
{
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1)
	{
		// The unused slots are null, so the eight-slot constructor below adds only a1.
		this (hgap, vgap, a1, null, null, null, null, null, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2) 
	{
		this (hgap, vgap, a1, a2, null, null, null, null, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3)
	{
		this (hgap, vgap, a1, a2, a3, null, null, null, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4)
	{
		this (hgap, vgap, a1, a2, a3, a4, null, null, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5)
	{
		this (hgap, vgap, a1, a2, a3, a4, a5, null, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6)
	{
		this (hgap, vgap, a1, a2, a3, a4, a5, a6, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7)
	{
		this (hgap, vgap, a1, a2, a3, a4, a5, a6, a7, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7, Component a8)
	{
		// The layout is installed before any gridBagAdd call, so every component added afterwards
		// is arranged by this GridBagLayout.
		setLayout (new GridBagLayout ());
		// Each slot is checked for null and added in order a1 to a8, so a panel given only a1 and
		// a2 ends up with two children, in that order.
		if (a1 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a1);
		}
		if (a2 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a2);
		}
		if (a3 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a3);
		}
		if (a4 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a4);
		}
		if (a5 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a5);
		}
		if (a6 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a6);
		}
		if (a7 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a7);
		}
		if (a8 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hgap, vgap, a8);
		}
	}
/**
 * The array form has no fixed upper limit on the number of components and uses the same constraint
 * values as the eight-slot form.
 */
public
	MuiGridBagPanel (int hgap, int vgap, 
		Component [] as)
	{
		setLayout (new GridBagLayout ());
		// A null array fails at as.length with a NullPointerException, while null entries are
		// skipped, so {b, null, c} yields two children, b then c.
		for (int i = 0; i < as.length; ++i)
		{
			if (as [i] != null)
			{
				AwtX.gridBagAdd (this, 0, -1, 1, 4, 
					hgap, vgap, as [i]);
			}
		}
	}
/**
 * The weighted variants forward hw and vw unchanged for every component, so all children in one
 * panel get the same pair of weights.
 */
public
	MuiGridBagPanel (int hgap, int vgap, 
		double hw, double vw, Component a1)
	{
		this (hgap, vgap, hw, vw, a1, null, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		double hw, double vw, Component a1, Component a2)
	{
		this (hgap, vgap, hw, vw, a1, a2, null);
	}
public
	MuiGridBagPanel (int hgap, int vgap, 
		double hw, double vw, Component a1, Component a2, Component a3)
	{
		setLayout (new GridBagLayout ());
		// Nulls are skipped as in the unweighted form, and in this gridBagAdd overload hw and vw
		// come before the two gaps.
		if (a1 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hw, vw, hgap, vgap, a1);
		}
		if (a2 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hw, vw, hgap, vgap, a2);
		}
		if (a3 != null)
		{
			AwtX.gridBagAdd (this, 0, -1, 1, 4, 
				hw, vw, hgap, vgap, a3);
		}
	}
/**
 * This uses the same null padding as the constructors above, with the flag passed through to the
 * eight-slot useRows form.
 */
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1)
	{
		this (useRows, hgap, vgap, a1, null, null, null, null, null, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2) 
	{
		this (useRows, hgap, vgap, a1, a2, null, null, null, null, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3)
	{
		this (useRows, hgap, vgap, a1, a2, a3, null, null, null, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4)
	{
		this (useRows, hgap, vgap, a1, a2, a3, a4, null, null, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5)
	{
		this (useRows, hgap, vgap, a1, a2, a3, a4, a5, null, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6)
	{
		this (useRows, hgap, vgap, a1, a2, a3, a4, a5, a6, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7)
	{
		this (useRows, hgap, vgap, a1, a2, a3, a4, a5, a6, a7, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7, Component a8)
	{
		setLayout (new GridBagLayout ());
		// The default pair is x 0 and y -1, and useRows swaps it to x -1 and y 0. The pair is
		// fixed before any add, so every component in the panel receives the same two values.
		int x = 0, y = -1;
		if (useRows)
		{
			x = -1;
			y = 0;
		}
		// Unlike the constructors without useRows, these calls pass 1 and 1 rather than 1 and 4
		// after the position pair.
		if (a1 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a1);
		}
		if (a2 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a2);
		}
		if (a3 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a3);
		}
		if (a4 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a4);
		}
		if (a5 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a5);
		}
		if (a6 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a6);
		}
		if (a7 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a7);
		}
		if (a8 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hgap, vgap, a8);
		}
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		Component [] as)
	{
		setLayout (new GridBagLayout ());
		// The flag picks the pair exactly as in the eight-slot form, so an array and the same
		// components passed singly produce identical gridBagAdd calls.
		int x = 0, y = -1;
		if (useRows)
		{
			x = -1;
			y = 0;
		}
		// A null array throws NullPointerException here, and null entries are skipped without
		// leaving a gap.
		for (int i = 0; i < as.length; ++i)
		{
			if (as [i] != null)
			{
				AwtX.gridBagAdd (this,  x, y, 1, 1, 
					hgap, vgap, as [i]);
			}
		}
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		double hw, double vw, Component a1)
	{
		this (useRows, hgap, vgap, hw, vw, a1, null, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		double hw, double vw, Component a1, Component a2)
	{
		this (useRows, hgap, vgap, hw, vw, a1, a2, null);
	}
public
	MuiGridBagPanel (boolean useRows, int hgap, int vgap, 
		double hw, double vw, Component a1, Component a2, Component a3)
	{
		setLayout (new GridBagLayout ());
		// The pair is chosen exactly as in the unweighted forms, and hw and vw are then sent with
		// it for each of up to three components.
		int x = 0, y = -1;
		if (useRows)
		{
			x = -1;
			y = 0;
		}
		if (a1 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hw, vw, hgap, vgap, a1);
		}
		if (a2 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hw, vw, hgap, vgap, a2);
		}
		if (a3 != null)
		{
			AwtX.gridBagAdd (this, x, y, 1, 1, 
				hw, vw, hgap, vgap, a3);
		}
	}
}
