package weka.tools.Jama;

/**
 * Matrix used to compare consensus matrices (1.0 where cases i and j share a
 * cluster, 0.0 otherwise). It is Weka's own matrix plus the error between two
 * such matrices.
 */
public class Matrix extends weka.core.matrix.Matrix {

	/** for serialization */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an m-by-n matrix of zeros.
	 *
	 * @param m number of rows
	 * @param n number of columns
	 */
	public Matrix(int m, int n) {
		super(m, n);
	}

	/**
	 * Error of a model's consensus matrix with respect to the real one: the
	 * fraction of cells (of all rows x columns) in which the two matrices differ.
	 * Lower is better; equal errors mean a draw.
	 *
	 * @param real consensus matrix of the real clustering
	 * @param model consensus matrix of the model's clustering (same size)
	 * @return fraction of differing cells, between 0 and 1
	 */
	public static double getError(Matrix real, Matrix model) {
		int nDiff = 0;
		for (int i = 0; i < real.getRowDimension(); i++) {
			for (int j = 0; j < real.getColumnDimension(); j++) {
				if (real.get(i, j) != model.get(i, j)) {
					nDiff++;
				}
			}
		}
		return (double) nDiff / (real.getRowDimension() * real.getColumnDimension());
	}
}
