/*
 * Runs RunDynamic on neg1 and then ROCTest to build the merged cache, then runs Dynamic directly
 * on sheet.desc with that cache folder. It checks that the printout names seven segments, an
 * aligned motif and bonds starting in segments 0 and 2. It also checks that the printed total
 * equals the one on RunDynamic's result line, and that too few arguments gives an error message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Dynamic's entry point: prints the alignment with the merged cache's bond scores. */
public class DynamicMainTest {

	@Test
	public void printsAlignmentFromMergedCache() throws Exception {
		Path dir = ExampleRun.copyExample();
		ExampleRun.run(dir, null, "RunDynamic", "cplex_feeder.properties", "data/negative/neg1.ss2", "1", "1", "1");
		double total = RunDynamicTest.checkResultLine(ExampleRun.read(dir.resolve("results/ex_neg1.ss2_results.txt")), "data/negative/neg1.ss2");
		// ROCTest merges the per-run cache files into cache/, where Dynamic reads them.
		ExampleRun.run(dir, null, "ROCTest");

		String out = ExampleRun.run(dir, null, "Dynamic", "sheet.desc", "data/negative/neg1.ss2", "cache/");
		for (int i = 0; i < 7; i++)
			assertTrue(out.contains("segment " + i + " begins at position "), out);
		assertTrue(out.contains("  has sequence motif aligned at position "), out);
		assertTrue(out.contains("This bond starts in segment 0 at position ")
				&& out.contains("This bond starts in segment 2 at position "), out);
		// The total must match the score read from RunDynamic's result line to within 1e-9.
		assertEquals(total, Double.parseDouble(out.split("Total score: ")[1].split("\n")[0]), 1e-9);

		// With only the descriptor given, Dynamic prints its argument error instead of aligning.
		assertTrue(ExampleRun.run(dir, null, "Dynamic", "sheet.desc").contains("Not enought arguments!"));
	}
}
