/**
 * Score component whose value is weighted by {@link Score#logoFactor}.
 * @see Score
 */
class LogoScore extends ScoreComponent {
    /**
     * @param value Value of the score (unweighted)
     */
    public LogoScore(double value) {
        super(value);
    }

    public LogoScore() {
        super();
    }

    @Override
    public double getValue(){
        // The weight is applied on each read, so changing Score.logoFactor affects existing
        // scores.
        return super.getValue()*Score.logoFactor;
    }

    public static LogoScore add(LogoScore s1,LogoScore s2){
        return new LogoScore(s1.value+s2.value);
    }
}
