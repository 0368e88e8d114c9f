/*
 * Runs RunDynamic in a scratch copy of example/ and checks its single result line, its HTML report
 * and the per-run Y and Z caches. A second test uses a descriptor with a bond that is skipped
 * during alignment and checks the extra classifier round and the marks drawn for it.
 * DynamicMainTest also uses checkResultLine.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** RunDynamic's job, started as the README starts it, from a copy of example/. */
public class RunDynamicTest {

	/**
	 * Groups 2 to 4 are the three tab-separated component scores, group 5 is their total and group
	 * 6 is the sequence path after '#'; group 1 may be empty, and every line must end with unit
	 * weights.
	 */
	static final Pattern LINE = Pattern.compile(
			"^(\\S*) (\\S+)\t(\\S+)\t(\\S+)\t= (\\S+) start descriptor: \\d+ end position: \\d+ #(\\S+) weights: 1.0 1.0 1.0$");

	/** Checks the one result line and returns its total score. */
	static double checkResultLine(String text, String sequence) {
		String[] lines = text.split("\n");
		assertEquals(1, lines.length, text);
		Matcher m = LINE.matcher(lines[0]);
		assertTrue(m.matches(), lines[0]);
		assertEquals(sequence, m.group(6));
		double total = Double.parseDouble(m.group(5));
		// The total must equal the sum of its parts to within 1e-9, so 1.5, 2 and -0.5 must give
		// 3.
		assertEquals(Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) + Double.parseDouble(m.group(4)), total, 1e-9);
		return total;
	}

	@Test
	public void alignsWritesResultHtmlAndCaches() throws Exception {
		Path dir = ExampleRun.copyExample();
		String out = ExampleRun.run(dir, null, "RunDynamic", "cplex_feeder.properties", "data/positive/pos1.ss2", "1", "1", "1");
		assertTrue(out.contains("Generating SVM samples for hydrogen bonds."), out);
		// The classifier must be called on pos1's Y sample file for sheet.desc, with model_Y.
		assertTrue(out.contains("svm-predict cache/temp/svm_pos1_sheet.desc_Y model_Y"), out);
		checkResultLine(ExampleRun.read(dir.resolve("results/ex_pos1.ss2_results.txt")), "data/positive/pos1.ss2");
		String html = ExampleRun.read(dir.resolve("results/pos1.sheet.desc.html"));
		assertTrue(html.contains("<h1>sheet.desc on pos1</h1>") && html.contains("Total score: "), html);
		for (String d : new String[] {"Y", "Z"}) {
			String cached = ExampleRun.read(dir.resolve("cache/temp/cachedResults_svm_pos1_sheet.desc_" + d));
			// Each cache line is a key of two five-letter windows joined by '~', then '#' and a
			// score.
			assertTrue(cached.matches("([A-Z]{5}~[A-Z]{5}#-?[0-9.e-]+\n)+"), cached);
		}
		// the sample and classifier files are removed once read
		assertTrue(!Files.exists(dir.resolve("cache/temp/svm_pos1_sheet.desc_Y")));
	}

	@Test
	public void skippedBondGetsItsOwnRound() throws Exception {
		Path dir = ExampleRun.copyExample();
		// The descriptor comes from the test resources, and setProperty makes the copy's
		// properties use it.
		Files.copy(Paths.get("src/test/resources/skipped.desc"), dir.resolve("skipped.desc"));
		ExampleRun.setProperty(dir, "descriptor_file", "skipped.desc");
		String out = ExampleRun.run(dir, null, "RunDynamic", "cplex_feeder.properties", "data/positive/pos1.ss2", "1", "1", "1");
		assertTrue(out.contains("This skippped hydrogen bond will be added after computing of the alignment: - B1 B3, 2"), out);
		// The skipped bond gets its own Z sample file, named with skippedbond_ and the sequence's
		// full file name, and its own filled cache.
		assertTrue(out.contains("svm-predict cache/temp/svm_skippedbond_pos1.ss2_skipped.desc_Z model_Z"), out);
		assertTrue(Files.size(dir.resolve("cache/temp/cachedResults_svm_skippedbond_pos1.ss2_skipped.desc_Z")) > 0);
		checkResultLine(ExampleRun.read(dir.resolve("results/ex_pos1.ss2_results.txt")), "data/positive/pos1.ss2");
		// the skipped bond is drawn as X marks, on none of the residues of B2 -> B3, which ends in B3 too
		String bonds = ExampleRun.read(dir.resolve("results/pos1.skipped.desc.html")).split("bond results")[1];
		// The number of pieces after splitting, minus one, is the number of occurrences: four X
		// cells and four B3 cells after the bond results heading.
		assertEquals(4, bonds.split("X</").length - 1, bonds);
		assertEquals(4, bonds.split("B3</").length - 1, bonds);
	}
}
