/*
 * Checks SVMSingleBondGenerator and its base: loading a 20 by 20 score matrix into a static table,
 * one-hot sample features, a full sample line with its pair score and comment, and the
 * five-residue windows cut around candidate bond positions.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** The score matrix and the SVM sample lines and windows written for candidate bonds. */
public class SVMGeneratorTest {

	@Test
	public void scoreMatrixLineFillsColumnWithCommaDecimals() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int j = 0; j < 20; j++) {
			for (int i = 0; i < 20; i++)
				text.append("(" + j + "," + i + ")");
			text.append("\n");
		}
		Path file = Files.createTempFile("matrix", ".txt");
		Files.writeString(file, text);
		// The constructor loads the matrix into the static table read back through
		// AbstractSVMFileGenerator.
		new SVMSingleBondGenerator(file.toString());
		assertEquals(3.5, AbstractSVMFileGenerator.getScoreMatrix()[5][3]);
		assertEquals(19.0, AbstractSVMFileGenerator.getScoreMatrix()[0][19]);
	}

	@Test
	public void sampleLineNumbersFeaturesAndKeepsComment() {
		SVMSingleBondGenerator generator = new SVMSingleBondGenerator("example/score_matrix.txt");
		// one-hot: A is the 7th amino acid, G the 8th; an unknown letter gives zeros
		String ag = generator.processSingleSample("AGX", 1);
		assertEquals(60, ag.split(" ").length);
		assertEquals(Arrays.asList("7:1", "28:1"), Arrays.stream(ag.split(" ")).filter(f -> f.endsWith(":1")).toList());

		String line = generator.processSVMLine(0, "IIVII", "LLILL", "IIVII~LLILL");
		// the pair score is the matrix entry of the two middle residues (V, I: 1,0 in the example)
		assertEquals("0 1:1.0 ", line.substring(0, 8));
		assertEquals(Arrays.asList("2:1", "22:1", "44:1", "62:1", "82:1", "103:1", "123:1", "142:1", "163:1", "183:1"),
				Arrays.stream(line.split(" ")).filter(f -> f.endsWith(":1")).toList());
		// The line ends with the last feature, 201:0, then an empty field and the comment after
		// '#'.
		assertEquals("201:0  #IIVII~LLILL", line.substring(line.indexOf("201:")));
		String noComment = generator.processSVMLine(1, "IIVII", "LLILL", "");
		// With an empty comment, the two windows follow '#' joined by a space instead of '~'; the
		// label here is 1.
		assertEquals(" #IIVII LLILL", noComment.substring(noComment.indexOf(" #")));
	}

	@Test
	public void bondWindowsFollowDirectionAndStopAtEnds() {
		SVMSingleBondGenerator generator = new SVMSingleBondGenerator("example/score_matrix.txt");
		LinkedList<AminoAcid> chain = new LinkedList<AminoAcid>();
		for (char c : "ILVFMCAGPTSYWENHQDKR".toCharArray())
			chain.add(new AminoAcid(c, 0.2, 0.3, 0.5));
		generator.setAminList(chain);
		// Each window is five residues centred on a position: centres 2 and 10 give ILVFM and
		// PTSYW. The second pair moves the first centre to 4 and the second to 12 with direction
		// 1. With direction -1 it moves the second centre back to 8, and the second window is read
		// reversed.
		assertEquals(Arrays.asList("ILVFM~PTSYW", "VFMCA~SYWEN"), generator.generateTripletsForSVMSamples(2, 10, 1, 2));
		assertEquals(Arrays.asList("ILVFM~WYSTP", "VFMCA~STPGA"), generator.generateTripletsForSVMSamples(2, 10, -1, 2));
		// A window running off either end of the 20-residue chain, centred at 1 or at 18, makes
		// the whole call return null.
		assertNull(generator.generateTripletsForSVMSamples(1, 10, 1, 1));
		assertNull(generator.generateTripletsForSVMSamples(2, 16, 1, 2));
	}
}
