/**
 * Records one segment placement; every position starts at -1 and the score starts at NaN, so an
 * unfilled Solution loses every isGreaterThan comparison.
 */
public class Solution {
	public int seg = -1;

	/**
	 * RunDynamic reports segEnd of the first and the last segment as the alignment's start and
	 * end.
	 */
	public int segEnd = -1;

	public int prevBondSegStartDistanceFromSegEnd = -1;

	public int prevBondSegLength = -1;

	public int usedByPreviousBondEndingStartOffset = -1;

	public int logoStart = -1;

	public int bondBeginingStart = -1;

	public int bondEndingStart = -1;

	public Score score = new Score().setToNaN();


	/**
	 * Returns this so it can be chained; the Score is shared, not copied.
	 */
	public Solution setScore( Score score ) {
		this.score = score;
		return this;
	}

	@Override
	public String toString() {
		String s = "";
		s += "seg:" + this.seg + "\n";
		s += "segEnd:" + this.segEnd + "\n";
		s += "prevBondSegStartDistanceFromSegEnd:"
				+ this.prevBondSegStartDistanceFromSegEnd + "\n";
		s += "prevBondSegLength:" + this.prevBondSegLength + "\n";
		s += "usedByPreviousBondEndingStartOffset:"
				+ this.usedByPreviousBondEndingStartOffset + "\n";
		s += "logoStart:" + this.logoStart + "\n";
		s += "bondBeginingStart:" + this.bondBeginingStart + "\n";
		s += "bondEndingStart:" + this.bondEndingStart + "\n";

		s += "score:" + "\n" + score;

		return s;
	}
}
