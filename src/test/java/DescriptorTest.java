import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dynamic's descriptor reading, and the motif and bond scores of an alignment. */
public class DescriptorTest {

	static Dynamic dynamic = new Dynamic();
	static HBondScoreHandler handler = new HBondScoreHandler(false);
	static String residues = "";

	@BeforeAll
	public static void load() throws Exception {
		StringBuilder text = new StringBuilder("B1|C1|B2|A1|B3\nB1 2 9\nC1 1 9 motif\nB2 2 9\nA1 2 100\nB3 2 9\n"
				+ "+ B1 B2, 3\n- B2 B3, 2\n- B1 B3, 1\n*\nC1_m[5]\n");
		for (int i = 0; i < 5; i++) {
			for (int k = 0; k < 20; k++)
				text.append((i * 20 + k) + (k < 19 ? "\t" : "\n"));
		}
		Path descriptor = Files.createTempFile("descriptor", ".desc");
		Files.writeString(descriptor, text);
		String sequence = "example/data/positive/pos1.ss2";
		for (String line : Files.readAllLines(Paths.get(sequence)).subList(2, 51))
			residues += line.charAt(5);
		dynamic.setScoreHandler(handler);
		dynamic.init(sequence, descriptor.toString(), "");
	}

	@Test
	public void descriptorGivesSegmentsLengthsAndBondsInChainOrder() {
		assertArrayEquals(new int[] {2, 0, 2, 1, 2}, Dynamic.segmentType);
		// bonds raise B1 and B2 to 2*3-1 and B3 to 2*2-1, the motif raises C1 to its size; maxima
		// are capped at 49 residues - 5 segments + 1
		assertArrayEquals(new int[] {5, 5, 5, 2, 3}, Dynamic.segmentMinLength);
		assertArrayEquals(new int[] {9, 9, 9, 45, 9}, Dynamic.segmentMaxLength);
		assertArrayEquals(new int[] {0, 5, 0, 0, 0}, Dynamic.segmentLogoSize);
		assertArrayEquals(new boolean[] {true, false, true, false, false}, Dynamic.bondStart);
		assertArrayEquals(new boolean[] {false, false, true, false, true}, Dynamic.bondEnd);
		assertArrayEquals(new boolean[] {false, false, true, false, false}, Dynamic.bondParalel);
		assertArrayEquals(new int[] {0, 0, 3, 0, 2}, Dynamic.bondSize);
		assertArrayEquals(new int[] {-1, -1, 0, -1, 2}, Dynamic.bondStartSeg);
		assertArrayEquals(new int[] {-1, 0, -1, 2, -1}, Dynamic.prevBondStartSeg);
		// B1 -> B3 starts before the end of the previous bond: it is the skipped bond
		assertArrayEquals(new int[] {0, 4, 1}, new int[] {Dynamic.skippedBondStartSeg, Dynamic.skippedBondEndSeg, Dynamic.skippedBondSize});
		assertEquals(false, Dynamic.skippedBondParalel);
	}

	@Test
	public void motifAndBondScores() {
		double motif = 0;
		for (int i = 0; i < 5; i++)
			motif += i * 20 + Dynamic.getAcidCode(residues.charAt(7 + i));
		assertEquals(motif, Dynamic.getLogoScore(1, 7));

		dynamic.setKnown_bond_score(SVMScoreStatus.bond_scores_known);
		for (int o = 0; o < 6; o += 2) {
			handler.setScoreForPositions(10 + o, 30 + o, true, 100 * (10 + o) + 30 + o);
			handler.setScoreForPositions(10 + o, 34 - o, false, 1000 * (10 + o) + 34 - o);
		}
		assertEquals(1030 + 1232 + 1434, dynamic.getBondScore(10, 30, 3, true));
		assertEquals(10034 + 12032 + 14030, dynamic.getBondScore(10, 30, 3, false));
		// a pair not looked up yet is scored by its windows' key, NaN when no score is known
		assertEquals(Double.NaN, dynamic.getBondComponentScore(20, 40, true));
		handler.setZSampleScore(residues.substring(18, 23) + "~" + new StringBuilder(residues.substring(38, 43)).reverse(), 7.5);
		assertEquals(7.5, dynamic.getBondComponentScore(20, 40, false));
	}
}
