/*
 * Runs RunDynamic on pos1, merges its caches with ROCTest, then runs RunDynamic again with the
 * same arguments. The merged Y file must hold exactly the first run's Y lines, the per-run file
 * must be gone and the Z merge must be non-empty. The second run must load both ALL files before
 * aligning, call no classifier and write an identical result file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** RunDynamic, ROCTest's merge, and RunDynamic again, which loads the merge at setup. */
public class MergedCacheTest {

	@Test
	public void secondRunUsesMergedCache() throws Exception {
		Path dir = ExampleRun.copyExample();
		String[] args = {"cplex_feeder.properties", "data/positive/pos1.ss2", "1", "1", "1"};
		ExampleRun.run(dir, null, "RunDynamic", args);
		Path result = dir.resolve("results/ex_pos1.ss2_results.txt");
		String first = ExampleRun.read(result);

		Path cachedY = dir.resolve("cache/temp/cachedResults_svm_pos1_sheet.desc_Y");
		String scoresY = ExampleRun.read(cachedY);
		ExampleRun.run(dir, null, "ROCTest");
		// The lines are compared as sets, so their order and any repeats don't matter.
		assertEquals(new HashSet<String>(Arrays.asList(scoresY.split("\n"))),
				new HashSet<String>(Arrays.asList(ExampleRun.read(dir.resolve("cache/cachedResults_svm_ALL_Y")).split("\n"))));
		assertTrue(Files.size(dir.resolve("cache/cachedResults_svm_ALL_Z")) > 0);
		assertFalse(Files.exists(cachedY));

		String out = ExampleRun.run(dir, null, "RunDynamic", args);
		// Only the output before the first ********BEGIN counts as setup.
		String setup = out.substring(0, out.indexOf("********BEGIN"));
		assertTrue(setup.contains("Svm cached result: cachedResults_svm_ALL_Y")
				&& setup.contains("Svm cached result: cachedResults_svm_ALL_Z")
				&& setup.contains("Processed and cached"), setup);
		// No svm-predict line means every bond score came from the merged cache.
		assertFalse(out.contains("svm-predict"), out);
		assertEquals(first, ExampleRun.read(result));
	}
}
