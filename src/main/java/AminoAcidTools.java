/**
 * Provides basic support for AminoAcid:
 * <p>
 * - prior probabilities for coil, Alpha and Beta secondary structure state
 * <p> - converts between amino acid character and index (index from delphi and java)
 */

public class AminoAcidTools {

	/**
	 * Array of amino acids.
	 */
	private static char[] aminoacids = {'I', 'L', 'V', 'F', 'M', 'C', 'A', 'G', 'P', 'T', 'S', 'Y', 'W', 'E', 'N', 'H', 'Q', 'D', 'K', 'R'};

	// fixed counts of each secondary structure component, used for the priors
	private static final long ahelix_count = 2217461;
	private static final long bsheet_count = 1067913;
	private static final long coil_count = 2500046;
	/**
	 * Equals the sum of the three counts (2217461 + 1067913 + 2500046), so the three priors sum to
	 * 1. The helix prior is about 0.383.
	 */
	private static final long all_count = 5785420;


	/**
	 * Return the prior probability of alpha helix.
	 *
	 * @return probability of alpha helix
	 */
	public static double getAhelixPrior() {
		return (double) ahelix_count / (double) all_count;

	}

	/**
	 * Return the prior probability of beta sheet.
	 *
	 * @return probability of beta sheet
	 */
	public static double getBsheetPrior() {
		return (double) bsheet_count / (double) all_count;
	}

	/**
	 * Return the prior probability of coil.
	 *
	 * @return probability of coil
	 */
	public static double getCoilPrior() {
		return (double) coil_count / (double) all_count;
	}

	/**
	 * Return the character of the specified amino acid.
	 *
	 * @param i the index of amino acid
	 *
	 * @return character of the specified amino acid
	 */
	public static char getAminoAcid(int i) {
		// i must be 0 to 19.
		return aminoacids[i];
	}


	/**
	 * Get the amino acid index (delphi solution -> starting from 1) of the given character.
	 *
	 * @param a character to be transformed into index
	 *
	 * @return index of the amino acid
	 */
	public static byte getAminoIndexDelphi(char a) {
		byte b = -1;

		// -1 is the not-found sentinel, and the loop stops at the first match. Matching is
		// case-sensitive.
		for (byte i = 0; (i < 20) && (b == -1); i++) {
			if (aminoacids[i] == a) {
				b = i;
			}
		}

		// Returns 1 to 20 for known residues ('I' gives 1, 'R' gives 20) and 0 for any other
		// character.
		return (byte) (b + 1);
	}

	/**
	 * Return the amino acid index (Java solution -> starting from 0) of the given character.
	 *
	 * @param a character to be transformed into index
	 *
	 * @return index of the amino acid
	 */
	public static byte getAminoIndexJava(char a) {
		byte b = -1;

		for (byte i = 0; (i < 20) && (b == -1); i++) {
			if (aminoacids[i] == a) {
				b = i;
			}
		}

		// Returns -1 for an unknown character, so callers must check before using it as an array
		// index.
		return b;
	}


}
