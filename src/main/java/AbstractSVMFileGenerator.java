import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * AbstractSVMFileGenerator serves as a blueprint for this classes to help generate SVM docs for each SVM.
 *
 *
 */
public abstract class AbstractSVMFileGenerator {

	// score matrix
	private static double[][] score_matrix = new double[20][20];

	// chain of peptide
	protected LinkedList<AminoAcid> aminList;

	/**
	 * Set the amino acids in the aminList.
	 *
	 * @param aminList the list of amino acids
	 */
	public void setAminList(LinkedList<AminoAcid> aminList) {
		this.aminList = aminList;
	}

	/**
	 * Get the score matrix.
	 *
	 * @return the score matrix
	 */
	public static double[][] getScoreMatrix() {
		return score_matrix;
	}

	/**
	 * Constructor that loads score matrix from a file given as a parameter.
	 *
	 * @param score_matrix_file_path path to file
	 */
	public AbstractSVMFileGenerator(String score_matrix_file_path) {
		// Each constructor call reloads the static matrix, so the most recent file is what every
		// instance sees.
		File score_matrix_file = new File(score_matrix_file_path);
		loadScoreMatrix(score_matrix_file);
	}

	abstract String processSVMLine(int target, String first, String last, String comment);

	abstract LinkedList<String> generateTripletsForSVMSamples(int index1, int index2, int dir, int length);

	/**
	 * Load score matrix from a file.
	 *
	 * @param file the given file
	 */
	protected static void loadScoreMatrix(File file) {
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			try {
				String line = null;

				// The file needs at least 20 lines, each holding 20 values of the form "(x)". Line
				// j fills column j, so the matrix is the transpose of the file layout.
				for (int j = 0; j < 20; j++) {
					line = input.readLine();

					for (int i = 0; i < 20; i++) {

						// get the first value enclosed in parentheses
						String number = line.substring(1, line.indexOf(")"));

						// replace , by . to be able to create double number
						score_matrix[i][j] = Double.valueOf(number.replace(',', '.'));

						// from the line delete the already saved value
						line = line.substring(line.indexOf(")") + 1);

					}
				}
			} finally {
				// Closing in finally releases the reader even when parsing throws. Only
				// IOException is caught, so a short file or a malformed number propagates.
				input.close();
			}
		} catch (IOException ex) {
			// On a read failure the matrix keeps its previous contents, which are all zeros if
			// nothing was loaded before.
			ex.printStackTrace();
		}
	}

	/**
	 * Build a SVM line from a given sequence, the position is incremented by 20 for every amino acid of the sample.
	 *
	 * @param sample   sequence from which we build the svm line
	 * @param position initial numbering position
	 *
	 * @return the SVM line
	 */
	protected String processSingleSample(String sample, int position) {

		// Each residue emits 20 "index:value" pairs, and only the one at its 1-based index is 1.
		// For "AG" from position 1, A (index 7) sets 7:1 and G (index 8) sets 28:1. An unknown
		// character gives 20 zeros. The output ends with a space.
		String result = "";

		for (int j = 0; j < sample.length(); j++) {

			int aindex = AminoAcidTools.getAminoIndexDelphi(sample.charAt(j));

			// one-hot encoding of the amino acid over 20 features
			for (int i = 1; i < 21; i++) {
				if (aindex != i) {
					result += String.valueOf(position) + ':' + String.valueOf(0) + ' ';
				} else {
					result += String.valueOf(position) + ':' + String.valueOf(1) + ' ';
				}
				position++;
			}
		}

		return result;
	}

}
