/*
 * Builds SVM samples for single hydrogen bonds. generateTripletsForSVMSamples gathers, for each
 * bond along a paired stretch, two residue windows from aminList joined with "~". processSVMLine
 * turns a pair of windows into one labeled sparse feature line: a score matrix pair feature
 * followed by per-residue features of each window.
 */
import java.util.LinkedList;

public class SVMSingleBondGenerator extends AbstractSVMFileGenerator {
	/**
	 * Window 3 spans offsets -2..2, so each sample has 5 residues per side.
	 */
	private int window = 3;


	public SVMSingleBondGenerator(String score_matrix_file_path) {
		super(score_matrix_file_path);
	}


	/**
	 * Feature 1 pairs the middle residues (charAt(2), the centre of a 5-residue window) via the
	 * score matrix. Later features start at index 2.
	 */
	@Override
	public String processSVMLine(int target, String first, String last,String comment) {

		String result = target + " ";

		int featureIndex = 1;

		// simple bond
		double pairScore = getScoreMatrix()[AminoAcidTools.getAminoIndexJava(first.charAt(2))][AminoAcidTools.getAminoIndexJava(last.charAt(2))];
		result += String.valueOf(featureIndex++) + ':'	+ String.valueOf(pairScore) + ' ';
		result += processSingleSample(first, featureIndex);
		// Each residue is given 20 feature slots, so a 5-char first window moves the second
		// window's features to 102.
		featureIndex += first.length() * 20;
		result += processSingleSample(last, featureIndex);
		// An empty comment falls back to the two windows themselves.
		if (!comment.equals(""))
			result += " #" + comment;
		else
			result += " #" + first + ' ' + last;
		
		return result;
	}
	
	
	@Override
	public LinkedList<String> generateTripletsForSVMSamples(int index1, int index2, int dir, int length) {
		LinkedList<String> samplesList = new LinkedList<String>();
	
		for (int i = 0; i < length; i++) {
			// Bonds step by two residues; with index1=10, index2=30, dir=-1, i=1 gives 12 and 28.
			int ind1 = index1 + 2 * i;
			int ind2 = index2  + dir * 2 * i;

			String sample1 = "";
			String sample2 = "";
			
			for (int j = -(window-1); j <= (window - 1); j++) {
				// The second window walks in direction dir, so it is reversed for antiparallel
				// pairs. One residue outside aminList makes the whole call return null, not just
				// skip that bond.
				if ((ind1 + j >= 0) && (ind2 + dir * j >= 0) && (ind1 + j < aminList.size()) && (ind2 + dir * j < aminList.size())) {
					sample1 += aminList.get(ind1 + j).getAminoAcid();
					sample2 += aminList.get(ind2 + dir * j).getAminoAcid();
				} else {
					return null;
				}
			}
			
			// Keeps only pairs whose windows total (3+3-1)*2 = 10 characters for window 3.
			if (sample1.length()+sample2.length()==(window+window-1)*2) {
				samplesList.add(sample1 + "~" + sample2);
			}
		}
		return samplesList;
	}
	
}
