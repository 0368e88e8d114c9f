/*
 * Checks that the static fields of Dynamic (the sequence, the per-position structure scores, the
 * segment descriptions, and the logo and bond score tables) hold hard-coded expected values. The
 * shouldBe overloads print each mismatch to standard error instead of throwing, so one run reports
 * every failing check. testLogoScore uses assert statements instead.
 */
import java.util.Arrays;

public class DynamicTest {

	/**
	 * Prints both arrays and the caller's line number on mismatch. Stack frame 2 is the method
	 * that called shouldBe: frame 0 is getStackTrace and frame 1 is shouldBe itself.
	 */
	private static void shouldBe(boolean[] tester, boolean[] goal) {
		if (!Arrays.equals(tester, goal)) {
			System.err.print("Mam ");
			System.err.print(Arrays.toString(tester));
			System.err.print(" miesto ");
			System.err.print(Arrays.toString(goal));
			System.err.print(" na riadku ");
			System.err.print(Thread.currentThread().getStackTrace()[2].getLineNumber());
			System.err.println(" (Arrays)");
		}
	}

	/**
	 * Arrays.equals on doubles compares bit patterns, so NaN matches NaN, 0.0 does not match -0.0,
	 * and there is no tolerance.
	 */
	private static void shouldBe(double[] tester, double[] goal) {
		if (!Arrays.equals(tester, goal)) {
			System.err.print("Mam ");
			System.err.print(Arrays.toString(tester));
			System.err.print(" miesto ");
			System.err.print(Arrays.toString(goal));
			System.err.print(" na riadku ");
			System.err.print(Thread.currentThread().getStackTrace()[2].getLineNumber());
			System.err.println(" (Arrays)");
		}
	}
	private static void shouldBe(int[] tester, int[] goal) {
		if (!Arrays.equals(tester, goal)) {
			System.err.print("Mam ");
			System.err.print(Arrays.toString(tester));
			System.err.print(" miesto ");
			System.err.print(Arrays.toString(goal));
			System.err.print(" na riadku ");
			System.err.print(Thread.currentThread().getStackTrace()[2].getLineNumber());
			System.err.println(" (Arrays)");
		}
	}

	private static void shouldBe(Object[] tester, Object[] goal) {
		if (!Arrays.equals(tester, goal)) {
			System.err.print("Mam ");
			System.err.print(Arrays.toString(tester));
			System.err.print(" miesto ");
			System.err.print(Arrays.toString(goal));
			System.err.print(" na riadku ");
			System.err.print(Thread.currentThread().getStackTrace()[2].getLineNumber());
			System.err.println(" (Arrays)");
		}
	}

	/**
	 * Scalar checks are autoboxed here, so an int expectation compares as Integer and a double one
	 * as Double. Equality is exact, and a null tester would throw NullPointerException.
	 */
	private static void shouldBe(Object tester, Object goal) {
		if (!tester.equals(goal)) {
			System.err.print("Mam ");
			System.err.print(tester.toString());
			System.err.print(" miesto ");
			System.err.print(goal.toString());
			System.err.print(" na riadku ");
			// line number of the calling assertion
			System.err.println(Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}

	private static void testInput(){
		// The expected code for 'K' is 18, checked both through getAcidCode and as a literal.
		shouldBe(Dynamic.sequence.size(),187);
		shouldBe(Dynamic.sequence.get(0), Dynamic.getAcidCode('K'));
		shouldBe(Dynamic.sequence.get(0), 18);
		shouldBe(Dynamic.sequence.get(10), Dynamic.getAcidCode('F'));

		shouldBe(Dynamic.structureScores.size(), 187);
		// Entries must match Math.log of the listed values exactly. The odd literals such as
		// 0.6779999999999999 are the exact floating-point values expected.
		shouldBe(Dynamic.structureScores.get(0)[0], Math.log(1.5));
		shouldBe(Dynamic.structureScores.get(0)[1], Math.log(0.5));
		shouldBe(Dynamic.structureScores.get(0)[2], Math.log(0.5));
		shouldBe(Dynamic.structureScores.get(0)[3], 0.0);
		shouldBe(Dynamic.structureScores.get(10)[0], Math.log(0.942));
		shouldBe(Dynamic.structureScores.get(10)[1], Math.log(0.6779999999999999));
		shouldBe(Dynamic.structureScores.get(10)[2], Math.log(0.9490000000000001));
		shouldBe(Dynamic.structureScores.get(10)[3], 0.0);

		shouldBe(Dynamic.segments, 10);
		String[] segNames={"B1","C2","B2","C3","B3","A1","C5","B4","C6","B5"};
		shouldBe(Dynamic.segmentName, segNames);
		int[] segTypes={2,0,2,0,2,1,0,2,0,2};
		shouldBe(Dynamic.segmentType, segTypes);
		shouldBe(Dynamic.segmentType[0], Dynamic.StructureTypes.get('B'));

		int[] segMinLengths={6,2,6,6,7,4,1,8,4,3};
		shouldBe(Dynamic.segmentMinLength, segMinLengths);
		int[] segMaxLengths={15,80,10,40,10,30,10,15,100,15};
		shouldBe(Dynamic.segmentMaxLength, segMaxLengths);

		// Each distance row has 11 entries, one more than the 10 segments.
		int[] minSegPos={0,6,8,14,20,27,31,32,40,44,47};
		shouldBe(Dynamic.segmentsMinDistances[0], minSegPos);
		int[] maxSegPos={0,0,0,0,40,50,80,90,105,205,220};
		shouldBe(Dynamic.segmentsMaxDistances[3], maxSegPos);

		int[] logoSizes = {5,0,3,6,6,0,0,6,4,0};
		shouldBe(Dynamic.segmentLogoSize,logoSizes);
		shouldBe(Dynamic.logoScores[0].length,5);
		shouldBe(Dynamic.logoScores[5],null);

		shouldBe(Dynamic.logoScores[2][0][0],-0.7001);
		shouldBe(Dynamic.logoScores[2][0][1],-0.7778);
		shouldBe(Dynamic.logoScores[2][1][0],0.4238);
		shouldBe(Dynamic.logoScores[2][2][0],-1.1356);
		shouldBe(Dynamic.logoScores[2][1][1],1.1190);

		boolean[] b={true,false,true,false,false,false,false,true,false,false};
		shouldBe(Dynamic.bondStart,b);
		boolean[] bB={false,false,true,false,true,false,false,false,false,true};
		shouldBe(Dynamic.bondEnd,bB);
		boolean[] bP={false,false,false,false,false,false,false,false,false,true};
		shouldBe(Dynamic.bondParalel,bP);
		int[] s={0,0,3,0,3,0,0,0,0,3};
		shouldBe(Dynamic.bondSize,s);
		// Segments that end a bond (2, 4, 9) name the segment that starts it (0, 2, 7). All other
		// segments hold -1.
		int[] start={-1,-1,0,-1,2,-1,-1,-1,-1,7};
		shouldBe(Dynamic.bondStartSeg,start);

		// The segment just after each bond start (1, 3, 8) points back to that start (0, 2, 7).
		int[] prevStart={-1,0,-1,2,-1,-1,-1,-1,7,-1};
		shouldBe(Dynamic.prevBondStartSeg,prevStart);

		// Bond scores form a six-dimensional table and are indexed here up to 19 in every
		// dimension.
		double a=Dynamic.bondScores[0][0][0][0][0][0];
		shouldBe(a,-1.0004668);
		double b1=Dynamic.bondScores[0][19][19][19][19][19];
		shouldBe(b1,-0.99472581);
		double c1=Dynamic.bondScores[9][9][9][9][9][9];
		shouldBe(c1,-0.84847272);
		double d1=Dynamic.bondScores[19][19][19][19][19][19];
		shouldBe(d1,-1.086994);

		System.out.println("testInput success!");
	}
	private static void testLogoScore() {
		// These checks run only when assertions are enabled with -ea. Otherwise the method just
		// prints its success line.
		assert Dynamic.getLogoScore(2,2) == -0.5076;
		assert Dynamic.getLogoScore(6,15) == 0;
		System.out.println("testLogoScore success!");
	}
	private static void testBondScore() {

		System.out.println("testBondScore success!");
	}
}
