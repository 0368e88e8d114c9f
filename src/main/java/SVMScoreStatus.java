/**
 * Marks which bond scores Dynamic treats as known; main uses the first two.
 */
public enum SVMScoreStatus {
	no_bond_scores,         // 0
	bond_scores_known,      // 1
	no_skipped_bond_score, // 2
	skipped_bond_score_known // 3
}
