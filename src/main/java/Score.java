/**
 * Combines segment, logo and bond components into one total. The static factors are shared by all
 * instances, and SegmentScore applies its factor when the value is read rather than when it is
 * stored. Comparison treats NaN as lower than any number, so a NaN score never wins.
 */
public class Score {
	/**
	 * Set by RunDynamic.main from the command-line weights; changing them changes the value of
	 * scores that already exist.
	 */
	public static double segmentFactor = 1;
	public static double logoFactor = 1;
	public static double bondFactor = 1;

	public SegmentScore segmentsScore;
	public LogoScore logosScore;
	public BondScore bondsScore;

	/**
	 * Starts at zero so that sums built from it begin from 0 rather than NaN.
	 */
	Score() {
		segmentsScore  = new SegmentScore();
		logosScore     = new LogoScore();
		bondsScore     = new BondScore();
		segmentsScore.setToZero();
		logosScore.setToZero();
		bondsScore.setToZero();
	}

	/**
	 * Keeps the given components themselves; later changes to them show in this Score.
	 */
	Score(SegmentScore sScore, LogoScore lScore, BondScore bScore) {
		segmentsScore = sScore;
		logosScore    = lScore;
		bondsScore    = bScore;
	}


	public double getTotalScore() {
		return segmentsScore.getValue() + bondsScore.getValue() + logosScore.getValue();
	}

	public Score setToNaN() {
		segmentsScore.setToNaN();
		logosScore.setToNaN();
		bondsScore.setToNaN();
		return this;
	}

	/**
	 * A NaN total here returns false; otherwise a NaN other returns true (3 beats NaN). Equal
	 * totals return false.
	 */
	public boolean isGreaterThan(Score s) {
		if (Double.isNaN(this.getTotalScore()))
			return false;
		if (Double.isNaN(s.getTotalScore()))
			return true;
		if (this.getTotalScore() > s.getTotalScore())
			return true;
		return false;
	}

	@Override
	public String toString() {
		String s = "Total score: " + this.getTotalScore() + "\n";
		// The raw value is recovered by dividing by the factor, so a factor of 0 prints NaN or
		// infinity here.
		s += " segments:   " + segmentsScore.getValue() + " = " + segmentsScore.getValue() / segmentFactor + " * " + segmentFactor +"\n";
		s += " logos:      " + logosScore.getValue() + " = " + logosScore.getValue() / logoFactor + " * " + logoFactor +"\n";
		s += " bonds:      " + bondsScore.getValue() + " = " + bondsScore.getValue() / bondFactor + " * " + bondFactor +"\n";
		return s;
	}


	public static Score add(Score s1, Score s2) {
		Score sum = new Score();

		// Each component type's own add makes new objects, so neither s1 nor s2 is changed.
		sum.bondsScore    = BondScore.add(s1.bondsScore, s2.bondsScore);
		sum.logosScore    = LogoScore.add(s1.logosScore, s2.logosScore);
		sum.segmentsScore = SegmentScore.add(s1.segmentsScore, s2.segmentsScore);

		return sum;
	}

	public static Score max(Score s1, Score s2) {
		// Returns s2 on a tie or when both totals are NaN.
		if (s1.isGreaterThan(s2))
			return s1;
		return s2;
	}

	/**
	 * Gives the three weighted components tab-separated, as used in the result line.
	 */
	public String getTotalScoreAsString() {
		return segmentsScore.getValue() + "\t" + logosScore.getValue() + "\t"
		+ bondsScore.getValue();
	}
}
