public class Bond {
    public BondScore score = new BondScore();
    /**
     * -1 marks an unset start or end.
     */
    public int start = -1;
    public int end   = -1;                                 //pointy na zaciatok a koniec rebricky = n,m
}
