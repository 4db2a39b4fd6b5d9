package Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConvertGenomeFile {

    /**
     * Converts a old median formated file to new genome file format.
     * @param fin Input file with median format.
     * @param fout Output file which will hold the new format.
     * @throws IOException
     */
    static void convertMedianisToPIVO(File fin, File fout) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fin)));
                BufferedWriter bw = new BufferedWriter(new FileWriter(fout))) {

            // The first line is skipped
            String line = br.readLine();
            // The chromosome type is not reset at a new organism; it carries over until the next
            // "linear" or "circular" line.
            boolean circular = false;
            String organismName = "";

            while (true) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                // Blank lines, such as those between organisms, are skipped.
                if (line.isEmpty()) {
                    continue;
                }
                if (line.charAt(0) == '>') {
                    // A newline goes before every organism except the first, so the output has no
                    // trailing newline.
                    if (!organismName.equals("")){
                        bw.write('\n');
                    }
                    organismName = line.substring(1);
                    bw.write(">" + organismName + " ");
                } else {
                    if (line.equals("linear")) {
                        circular = false;
                    } else if (line.equals("circular")) {
                        circular = true;
                    } else {
                        bw.write(line + " "+ (circular ? '@' : '$') + " ");
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        // The destination comes first and the source second.
        String sourceFileName = args[1];
        String destFileName = args[0];
        System.out.println(destFileName + "<-" + sourceFileName);
        File sourceFile = new File(sourceFileName);
        File destFile = new File(destFileName);
        try {
            convertMedianisToPIVO(sourceFile, destFile);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
