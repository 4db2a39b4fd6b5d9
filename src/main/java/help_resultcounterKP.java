/*
 * Tallies, per leading integer score, the files in the folder given as the first argument whose
 * name carries the test label given as the second, then prints each score with its count.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class help_resultcounterKP {
    public static void main(String[] args) {
        String folderName = args[0];
        String test = args[1];
        File folder = new File(folderName);
        File[] listOfFiles = folder.listFiles();
        // Count the same results
        HashMap<Integer, Integer> scores = new HashMap<Integer, Integer>();
        for(File file : listOfFiles) {
            String fN = file.getName();
            // The label sits between the last '-' and the last '.', and the score before the first
            // '-', so "12-x-run3.txt" with test "run3" counts toward score 12.
            if(file.isFile() && fN.substring(fN.lastIndexOf("-")+1, fN.lastIndexOf(".")).equals(test)) {
                int score = Integer.parseInt(fN.substring(0,fN.indexOf("-")));
                // A new score is seeded with 0 so the shared increment below records its first
                // file as 1.
                if (!scores.containsKey(score)) {
                    scores.put(score, 0);
                }
                scores.put(score, scores.get(score)+1);
            }
        }
        // Print results
        for(Map.Entry<Integer, Integer> entry : scores.entrySet()) {
            System.out.println(entry.getKey() + " : " + entry.getValue());
        }
    }
}
