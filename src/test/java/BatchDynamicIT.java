/*
 * Runs BatchDynamic end to end over a scratch copy of example/, with jar_dynamic pointing at the
 * packaged target/dynamic.jar and stubs/ searched first on PATH for qsub. The first test checks
 * iteration 0's labelled results and ROC points with unit weights. It then checks that the weights
 * written to 1ex_score_weight.txt are printed and reach every iteration-1 result line, and that
 * both merged caches are filled. The second test checks that a cutoff of 5 leaves no feasible
 * alignment for the negative set.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * BatchDynamic's job over a copy of example/: qsub jobs of the packaged jar (stubs/qsub first on
 * PATH) and R. Each iteration takes one poll of two minutes at least.
 */
public class BatchDynamicIT {

	static Path batchExample() throws Exception {
		Path dir = ExampleRun.copyExample();
		// The path must be absolute because the programs run with the scratch copy as their
		// working directory.
		ExampleRun.setProperty(dir, "jar_dynamic", Paths.get("target/dynamic.jar").toAbsolutePath().toString());
		return dir;
	}

	static String runBatch(Path dir, String data) throws Exception {
		return ExampleRun.run(dir, Paths.get("stubs").toAbsolutePath().toString(), "BatchDynamic", "cplex_feeder.properties", data);
	}

	@Test
	public void learnsWeightsOverTwoIterations() throws Exception {
		Path dir = batchExample();
		String out = runBatch(dir, "data");

		String[] results = ExampleRun.read(dir.resolve("0ex_results.txt")).split("\n");
		assertEquals(6, results.length, out);
		for (String line : results) {
			// A line whose sequence path contains #pos must carry label 1 and every other line
			// label 0; iteration 0 always uses unit weights.
			String label = line.contains("#pos") ? "1 " : "0 ";
			assertTrue(line.startsWith(label) && line.endsWith("weights: 1.0 1.0 1.0"), line);
		}
		String[] roc = ExampleRun.read(dir.resolve("0ex_roc_points.txt")).split("\n");
		assertEquals(6, roc.length);
		// The last of the six tab-separated ROC points must be the corner 1.0, 1.0.
		assertEquals("1.0\t1.0", roc[5]);

		// R's glm gives the weights that iteration 1 reads and hands to its jobs
		String weights = ExampleRun.read(dir.resolve("1ex_score_weight.txt")).trim();
		String[] w = weights.split(" ");
		// Four space-separated fields; the last three are the weights checked below, and the first
		// is not checked.
		assertEquals(4, w.length, weights);
		assertTrue(out.contains("////////" + weights), out);
		// Parsing and reprinting each weight gives Double's own text form, so "0.50" becomes
		// "0.5", which is the text the result lines must end with.
		String expected = "weights: " + Double.parseDouble(w[1]) + " " + Double.parseDouble(w[2]) + " " + Double.parseDouble(w[3]);
		String[] iteration1 = ExampleRun.read(dir.resolve("1ex_results.txt")).split("\n");
		assertEquals(6, iteration1.length);
		for (String line : iteration1)
			assertTrue(line.endsWith(expected), line + " / " + expected);
		// A weight file for iteration 2 must also exist, written after iteration 1.
		assertTrue(Files.exists(dir.resolve("2ex_score_weight.txt")));

		// Both merged caches, for directions Y and Z, must be non-empty after the batch.
		for (String d : new String[] {"Y", "Z"})
			assertTrue(Files.size(dir.resolve("cache/cachedResults_svm_ALL_" + d)) > 0);
	}

	@Test
	public void skipsSequencesWithoutAlignment() throws Exception {
		Path dir = batchExample();
		// With a cutoff of 5 and a single iteration, none of the three negative sequences can be
		// aligned.
		ExampleRun.setProperty(dir, "cutoff", "5");
		ExampleRun.setProperty(dir, "iterations", "1");
		String out = runBatch(dir, "data/negative");
		String[] results = ExampleRun.read(dir.resolve("0ex_results.txt")).split("\n");
		assertEquals(3, results.length, out);
		for (String line : results)
			assertTrue(line.matches("neg[123].ss2 - no feasible alignment due to cut off: 5.0"), line);
		// With no alignment there are no ROC points, but the iteration still reports its time.
		assertEquals(0, Files.size(dir.resolve("0ex_roc_points.txt")));
		assertTrue(out.contains("0. iteration took"), out);
	}
}
