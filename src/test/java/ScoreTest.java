/*
 * Checks Score and its segment, logo and bond parts: the static factors weigh each part when its
 * value is read, Score.add sums the unweighted values, NaN scores lose every comparison, and
 * Score.max returns its second argument on a tie.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Score and its components: the weights, sums and comparisons the alignment rests on. */
public class ScoreTest {

	/**
	 * The factors are static and shared by every score, so they are reset after each test to keep
	 * later tests at 1.
	 */
	@AfterEach
	public void resetFactors() {
		Score.segmentFactor = 1;
		Score.logoFactor = 1;
		Score.bondFactor = 1;
	}

	@Test
	public void factorsApplyWhenReadAndAddSumsRawValues() {
		BondScore bond = new BondScore(2);
		Score score = new Score(new SegmentScore(1), new LogoScore(3), bond);
		Score.bondFactor = 3;
		Score.segmentFactor = 10;
		Score.logoFactor = 0.5;
		// The raw 2 times bondFactor 3 gives 6; the factor was set after construction, so it
		// applies when the value is read.
		assertEquals(6, bond.getValue());
		assertEquals(10 + 1.5 + 6, score.getTotalScore());
		// The sum holds the raw parts 1 + 1, 3 + 3 and 2 + 2, so reading them with the factors
		// gives 20, 3 and 12.
		Score sum = Score.add(score, score);
		assertEquals(12, sum.bondsScore.getValue());
		assertEquals(20, sum.segmentsScore.getValue());
		assertEquals(3, sum.logosScore.getValue());
	}

	@Test
	public void nanLosesEveryComparisonAndMaxPrefersSecondOnTies() {
		Score nan = new Score().setToNaN();
		Score one = new Score(new SegmentScore(1), new LogoScore(0), new BondScore(0));
		Score otherOne = new Score(new SegmentScore(0), new LogoScore(0), new BondScore(1));
		assertFalse(nan.isGreaterThan(one));
		assertTrue(one.isGreaterThan(nan));
		assertFalse(nan.isGreaterThan(new Score().setToNaN()));
		// An empty BondScore is not greater than -5, yet -5 is greater than it.
		assertFalse(new BondScore().isGreaterThan(new BondScore(-5)));
		assertTrue(new BondScore(-5).isGreaterThan(new BondScore()));
		// Both scores total 1, so max returns whichever is passed second; against NaN the real
		// score wins.
		assertSame(otherOne, Score.max(one, otherOne));
		assertSame(one, Score.max(otherOne, one));
		assertSame(one, Score.max(one, nan));
	}
}
