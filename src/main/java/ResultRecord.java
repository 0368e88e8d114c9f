/**
 * Pairs a target with a score, and orders records by score alone, ascending. Comparing with any
 * other type throws ClassCastException.
 */
public class ResultRecord implements Comparable{
    double target;
    double score;
    ResultRecord(double tg, double sc){
        target = tg;
        score = sc;
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof ResultRecord))throw new ClassCastException("Invalid object");
        double o_score = ((ResultRecord)o).score;

        if(score > o_score) return 1;
        else if(score < o_score) return -1;
        else return 0; // equal
    }
}
