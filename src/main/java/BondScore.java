class BondScore extends ScoreComponent
{
    public BondScore(double value) { super(value); }
    public BondScore() { }
    
    
    /**
     * Scaled when read, so a later change to bondFactor affects existing scores.
     */
    @Override
    public double getValue() { return super.getValue()*Score.bondFactor; }
    
    public static BondScore add(BondScore s1, BondScore s2)
    {
        // Sums the raw values, so the factor is applied only once, when read.
        return new BondScore(s1.value+s2.value); //priamo pristupuje k atributu value (v danej triede nie v potomkovi ScoreComponent.value)
    }
}
