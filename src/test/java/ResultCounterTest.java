/*
 * Checks that help_resultcounterKP, given a folder and a tag, prints one "score : count" line for
 * each leading number among matching files. Here 12 is counted twice and 9 once. The file
 * 9-d-t2.txt has another tag and 7-e-t1.d is a directory, so neither counts. Comparing sets
 * ignores line order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import CaseGenerator.CaseGeneratorTest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultCounterTest {

    @Test
    void countsTheTestsFilesByScore(@TempDir File dir) throws Exception {
        for (String name : new String[] {"12-a-t1.txt", "12-b-t1.txt", "9-c-t1.txt", "9-d-t2.txt"}) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "7-e-t1.d").mkdir();
        String out = CaseGeneratorTest.output(() -> help_resultcounterKP.main(new String[] {dir.getPath(), "t1"}));
        assertEquals(new HashSet<>(Arrays.asList("12 : 2", "9 : 1")), new HashSet<>(Arrays.asList(out.trim().split("\\R"))));
    }
}
