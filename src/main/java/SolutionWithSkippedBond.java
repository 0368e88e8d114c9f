/*
 * Holds the chosen segments, the skipped bond and the total Score; main reads getResutsScore.
 */
import java.util.LinkedList;

public class SolutionWithSkippedBond {

	public LinkedList<Solution> solution;

	public Bond skippedBond = null;

	public int skippedBondSize;

	public boolean skippedBondParalel;

	public Score totalScore;

	
	public String getResutsScore() {
		return totalScore.getTotalScoreAsString();
	}

}
