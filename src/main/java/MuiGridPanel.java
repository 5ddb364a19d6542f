/*
 * Lays out up to eight components in a java.awt.GridLayout of the given rows and columns, adding
 * each non-null argument in order. Shorter constructors pad with null and delegate to the
 * eight-slot form.
 */
import java.awt.Component;
import java.awt.GridLayout;

class MuiGridPanel extends MuiContainer 
{
public
	MuiGridPanel (int rows, int cols, 
		Component a1)
	{
		this (rows, cols, a1, null, null, null, null, null, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2)
	{
		this (rows, cols, a1, a2, null, null, null, null, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3)
	{
		this (rows, cols, a1, a2, a3, null, null, null, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3, Component a4)
	{
		this (rows, cols, a1, a2, a3, a4, null, null, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3, Component a4, Component a5)
	{
		this (rows, cols, a1, a2, a3, a4, a5, null, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6)
	{
		this (rows, cols, a1, a2, a3, a4, a5, a6, null, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7)
	{
		this (rows, cols, a1, a2, a3, a4, a5, a6, a7, null);
	}
public
	MuiGridPanel (int rows, int cols, 
		Component a1, Component a2, Component a3, Component a4, Component a5, Component a6, Component a7, Component a8)
	{
		// GridLayout rejects rows and cols that are both zero with IllegalArgumentException. When
		// rows is nonzero, cols is ignored, so rows 2 and cols 0 with five children give (5 + 2 -
		// 1) / 2 = 3 columns.
		setLayout (new GridLayout (rows, cols));
		// A null slot adds no child and leaves no empty cell, so later components move up: a1,
		// null, a3 fills the first two cells.
		if (a1 != null)
		{
			add (a1);
		}
		if (a2 != null)
		{
			add (a2);
		}
		if (a3 != null)
		{
			add (a3);
		}
		if (a4 != null)
		{
			add (a4);
		}
		if (a5 != null)
		{
			add (a5);
		}
		if (a6 != null)
		{
			add (a6);
		}
		if (a7 != null)
		{
			add (a7);
		}
		if (a8 != null)
		{
			add (a8);
		}
	}
}
