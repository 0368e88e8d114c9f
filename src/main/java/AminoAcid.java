/**
 * AminoAcid represents a node/element in a sequence of amino acids. Each element has a value to be chosen from (20 values) and
 * 3 flags representing state of secondary structure.
 *
 *
 */
public class AminoAcid {

	// one of the 20 amino acids
	private char amino;

	// flags for 3 states of secondary structure
	private double[] secStruct;

	/**
	 * Constructor parsing received arguments and storing them.
	 *
	 * @param amino    means one of the 20 amino acids
	 * @param coil     contains the flag C (without the 0-1 contraint)
	 * @param helix    contains the flag H
	 * @param extended contains the flag E
	 */
	public AminoAcid(char amino, double coil, double helix, double extended) {
		// Order is 0 coil, 1 helix, 2 extended. getType and the getters rely on it. Values are not
		// range-checked.
		this.amino = amino;
		secStruct = new double[3];
		secStruct[0] = coil;
		secStruct[1] = helix;
		secStruct[2] = extended;
	}


	public char getAminoAcid() {
		return amino;
	}

	/**
	 * Given a number, this method returns the secondary structure flag chosen. The number is interpreted as follows:
	 * <p>
	 * 0 - coil, 1 - helix, 2 - extended
	 *
	 * @param what what structure flag does the method retrieve
	 *
	 * @return what secondary structure do we chose
	 */
	public double getType(int what) {
		// what must be 0 to 2, otherwise ArrayIndexOutOfBoundsException.
		return secStruct[what];
	}

	public double getCoil() {
		return secStruct[0];
	}

	public double getHelix() {
		return secStruct[1];
	}

	public double getExtended() {
		return secStruct[2];
	}

}
