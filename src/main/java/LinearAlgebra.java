/*===========================================================================*\
|                   *  L i n e a r A l g e b r a . j a v a  *                 |
\*===========================================================================*/

/**
 * Matrix helpers for the color correction matrices.
 * <p>
 * As with the numeric recipe functions of MuiPeer, matrices and vectors are indexed from 1:
 * an n x n matrix uses rows and columns 1..n of a double[n+1][n+1] array, and row and column 0
 * are not used. The white balance matrices are double[5][5], using 1..3 for R, G, B and 4 for
 * the offset.
 */
class LinearAlgebra
{
	/** Smallest pivot used in place of an exact zero, so a singular matrix still factors. */
	static final double TINY = 1.0e-20;

	/**
	 * Copy matrix src into dst, element by element. dst must be at least as large as src.
	 */
	public static void copy(double[][] src, double[][] dst)
	{
		// Copies row by row, including the unused row 0 and column 0. A dst row shorter than its
		// src row makes System.arraycopy throw IndexOutOfBoundsException.
		for (int i = 0; i < src.length; i++)
			System.arraycopy(src[i], 0, dst[i], 0, src[i].length);
	}

	/**
	 * Matrix product c = a * b over indices 1..n, where n is a.length-1. c may be the same array
	 * as a or b.
	 */
	public static void multiply(double[][] a, double[][] b, double[][] c)
	{
		// n comes from a alone, so a double[5][5] gives n = 4; b and c must have rows and columns
		// up to n.
		int n = a.length - 1;
		// Sums go into t first, so when c is the same array as a or b, no input entry is
		// overwritten while it is still being read. Row 0 and column 0 of c are never touched.
		double[][] t = new double[n + 1][n + 1];
		for (int i = 1; i <= n; i++)
			for (int j = 1; j <= n; j++) {
				double sum = 0.0;
				for (int k = 1; k <= n; k++)
					sum += a[i][k] * b[k][j];
				t[i][j] = sum;
			}
		for (int i = 1; i <= n; i++)
			for (int j = 1; j <= n; j++)
				c[i][j] = t[i][j];
	}

	/**
	 * LU decomposition with partial pivoting (Crout's method), in place.
	 * <p>
	 * a[1..n][1..n] is replaced by its L and U factors, of the row permuted matrix. indx[1..n]
	 * receives the row permutation and parity[0] is +1 or -1 for an even or odd number of row
	 * interchanges. vv[1..n] is workspace. These are the forms that ludinv takes.
	 *
	 * @return 0, or -1 if a row of a is all zero (singular; a is left unchanged).
	 */
	public static int ludcmp(double[][] a, int n, int[] indx, int[] parity, double[] vv)
	{
		parity[0] = 1;
		// Implicit scaling of each row by its largest element.
		for (int i = 1; i <= n; i++) {
			double big = 0.0;
			for (int j = 1; j <= n; j++)
				big = Math.max(big, Math.abs(a[i][j]));
			// Only vv has been written at this point.
			if (big == 0.0)
				return -1;
			// Storing the reciprocal lets pivot selection multiply instead of divide; a row whose
			// largest magnitude is 4 gets 0.25.
			vv[i] = 1.0 / big;
		}
		for (int j = 1; j <= n; j++) {
			// Entries above the diagonal of column j become U entries, built from the columns to
			// the left that are already finished.
			for (int i = 1; i < j; i++) {
				double sum = a[i][j];
				for (int k = 1; k < i; k++)
					sum -= a[i][k] * a[k][j];
				a[i][j] = sum;
			}
			// Find the largest scaled pivot in column j.
			double big = 0.0;
			int imax = j;
			for (int i = j; i <= n; i++) {
				double sum = a[i][j];
				for (int k = 1; k < j; k++)
					sum -= a[i][k] * a[k][j];
				a[i][j] = sum;
				double dum = vv[i] * Math.abs(sum);
				// The >= picks the later row when scaled candidates tie.
				if (dum >= big) {
					big = dum;
					imax = i;
				}
			}
			if (j != imax) {
				// Rows are exchanged by swapping row references, so the caller's row arrays change
				// places inside a. vv[j] is not needed again, so only vv[imax] is updated.
				double[] row = a[imax];
				a[imax] = a[j];
				a[j] = row;
				parity[0] = -parity[0];
				vv[imax] = vv[j];
			}
			// lubksb replays these swaps, in the same order, on the right-hand side.
			indx[j] = imax;
			// With TINY as the pivot, the divisions here and in lubksb stay finite, but the
			// inverse of a singular matrix then holds very large entries.
			if (a[j][j] == 0.0)
				a[j][j] = TINY;
			// The last column has no entries below the diagonal to scale.
			if (j != n) {
				double dum = 1.0 / a[j][j];
				for (int i = j + 1; i <= n; i++)
					a[i][j] *= dum;
			}
		}
		return 0;
	}

	/**
	 * Inverse of a matrix from its LU decomposition by ludcmp: ai[1..n][1..n] receives the inverse,
	 * solving one column of the identity at a time. col[1..n] is workspace.
	 *
	 * @return 0.
	 */
	public static int ludinv(double[][] a, int n, int[] indx, double[][] ai, double[] col)
	{
		for (int j = 1; j <= n; j++) {
			for (int i = 1; i <= n; i++)
				col[i] = 0.0;
			// Column j of the inverse solves a x = e_j; for n = 3 and j = 2, col starts as (0, 1,
			// 0).
			col[j] = 1.0;
			lubksb(a, n, indx, col);
			for (int i = 1; i <= n; i++)
				ai[i][j] = col[i];
		}
		return 0;
	}

	/**
	 * Solve a * x = b by forward and back substitution, given the LU decomposition of a from
	 * ludcmp; b[1..n] is replaced by x.
	 */
	static void lubksb(double[][] a, int n, int[] indx, double[] b)
	{
		// ii stays 0 while the leading sums are zero, which skips terms that would only subtract
		// zero. Once a nonzero sum is seen, ii holds its row.
		int ii = 0;
		for (int i = 1; i <= n; i++) {
			// b is unscrambled as the loop goes: the permuted entry is taken, and the current
			// entry is put in its place.
			int ip = indx[i];
			double sum = b[ip];
			b[ip] = b[i];
			if (ii != 0) {
				for (int j = ii; j < i; j++)
					sum -= a[i][j] * b[j];
			} else if (sum != 0.0) {
				ii = i;
			}
			b[i] = sum;
		}
		// Back substitution runs from row n upward, dividing by U's diagonal, which ludcmp keeps
		// nonzero.
		for (int i = n; i >= 1; i--) {
			double sum = b[i];
			for (int j = i + 1; j <= n; j++)
				sum -= a[i][j] * b[j];
			b[i] = sum / a[i][i];
		}
	}
}
