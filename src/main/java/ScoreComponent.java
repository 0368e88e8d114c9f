/**
 * Holds one score value with NaN meaning unset; NaN loses every comparison, and add sums raw
 * values.
 */
class ScoreComponent {
	/**
	 * NaN until assigned; any sum with a NaN stays NaN.
	 */
	protected double value = Double.NaN;

	ScoreComponent(double value) {
		this.value = value;
	}

	ScoreComponent() {
	}

	public boolean isGreaterThan(ScoreComponent sc) {
		if (Double.isNaN(this.value))
			return false;
		if (Double.isNaN(sc.value))
			return true;
		if (this.getValue() > sc.getValue())
			return true;
		return false;
	}


	public double getValue() {
		return this.value;
	}

	public ScoreComponent setToZero() {
		this.value = 0;
		return this;
	}

	public ScoreComponent setToNaN() {
		this.value = Double.NaN;
		return this;
	}

	protected static ScoreComponent add(ScoreComponent s1, ScoreComponent s2) {
		return new ScoreComponent(s1.getValue() + s2.getValue());
	}

}
