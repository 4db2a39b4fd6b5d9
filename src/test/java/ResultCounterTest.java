import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            help_resultcounterKP.main(new String[] {dir.getPath(), "t1"});
        } finally {
            System.setOut(out);
        }
        assertEquals(new HashSet<>(Arrays.asList("12 : 2", "9 : 1")), new HashSet<>(Arrays.asList(buffer.toString().trim().split("\\R"))));
    }
}
