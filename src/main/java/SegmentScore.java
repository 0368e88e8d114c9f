/**
 * Stores the raw segment value and multiplies it by Score.segmentFactor on every read.
 */
class SegmentScore extends ScoreComponent {

	public SegmentScore(double value) {
		super(value);
	}

	public SegmentScore() {

	}

	@Override
	public double getValue() {
		return super.getValue() * Score.segmentFactor;
	}

	public static SegmentScore add(SegmentScore s1, SegmentScore s2) {
		return new SegmentScore(s1.value + s2.value);
	}

}
