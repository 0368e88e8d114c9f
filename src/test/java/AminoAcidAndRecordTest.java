/*
 * Checks that result records order by score alone and that the two amino acid index lookups agree:
 * the Delphi lookup counts from 1 and gives 0 for an unknown letter, the Java lookup counts from 0
 * and gives -1, and getAminoAcid turns a Java index back into its letter.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ROC order of BatchDynamic's results, and the amino acid index mappings. */
public class AminoAcidAndRecordTest {

	@Test
	public void resultRecordsSortByScoreOnly() {
		List<ResultRecord> records = new ArrayList<ResultRecord>(Arrays.asList(
				new ResultRecord(1, 0.5), new ResultRecord(0, 2), new ResultRecord(1, -1)));
		Collections.sort(records);
		assertEquals(Arrays.asList(-1.0, 0.5, 2.0), records.stream().map(r -> r.score).toList());
		// Equal scores compare as 0 even though the first values differ (1 and 0), so sorting
		// never looks at that field.
		assertEquals(0, new ResultRecord(1, 3).compareTo(new ResultRecord(0, 3)));
	}

	@Test
	public void aminoIndexesFromOneForDelphiAndZeroForJava() {
		assertEquals(1, AminoAcidTools.getAminoIndexDelphi('I'));
		assertEquals(20, AminoAcidTools.getAminoIndexDelphi('R'));
		assertEquals(0, AminoAcidTools.getAminoIndexDelphi('x'));
		assertEquals(0, AminoAcidTools.getAminoIndexJava('I'));
		assertEquals(19, AminoAcidTools.getAminoIndexJava('R'));
		// The lookup is case-sensitive: lowercase 'i' is not found and gives -1.
		assertEquals(-1, AminoAcidTools.getAminoIndexJava('i'));
		assertEquals('K', AminoAcidTools.getAminoAcid(AminoAcidTools.getAminoIndexJava('K')));
	}
}
