/*
 * Reads newsvm.properties from the working directory. For parallel and then antiparallel samples,
 * it passes <cache root>/temp and the cache root to one shared handler, which builds the
 * cachedResults_svm_ALL file. convertSVMCachedResults instead walks a folder tree and turns each
 * sample file that has a .res beside it into a cache file.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

// Merges the cached svm results into the combined result files
public class ROCTest {

        /**
         * One handler with verbose output serves both directions. createAllSvmFileHelper clears
         * its maps before each direction.
         */
        private static HBondScoreHandler scoreHandler = new HBondScoreHandler(true);
        private static Properties prop = new Properties();
        private static String MAIN_PROPERTIES = "newsvm.properties";

        /**
         * Example for direction 1: svm_seq1_d_Y with svm_seq1_d_Y.res beside it yields
         * cachedResults_svm_seq1_d_Y in the same folder; the .res file and cachedResults files
         * fail the name test. Folders whose name contains "temp" are not entered.
         */
        public static void convertSVMCachedResults(File aFile, int direction) {
                
                String suffix = direction == 1 ? "_Y" : "_Z";
                if(aFile.isFile() &&  aFile.getName().endsWith(suffix) && aFile.getName().startsWith("svm_")) {
                        String sequenceFile = aFile.getName();
                        System.out.println("Svm cached result: " + sequenceFile);
                
                        File result_File = new File(aFile.getAbsolutePath() + ".res");

                        if(result_File.exists())
                                scoreHandler.createNewSVMResults(result_File, aFile, direction, false);

                } else if (aFile.isDirectory() && !aFile.getName().contains("temp")) {
                    File[] listOfFiles = aFile.listFiles();   
                    // listFiles returns null for a folder that cannot be listed, which is reported
                    // instead of being walked.
                    if(listOfFiles!=null) {
                            for (int i = 0; i < listOfFiles.length; i++) {
                                    convertSVMCachedResults(listOfFiles[i], direction);
                            }
                    }else
                            System.out.println(" [ACCESS DENIED]");
                }
        }

        /**
         * Merges from each <cached folder>/temp and writes the ALL files one level up, keeping
         * input and output folders apart. If newsvm.properties cannot be read, nothing is merged.
         */
        public static void main(String[] args) {
                try {
                        System.out.println(MAIN_PROPERTIES);
                        try (FileInputStream in = new FileInputStream(MAIN_PROPERTIES)) { prop.load(in); }
                } catch (FileNotFoundException e) { e.printStackTrace(); return;
                } catch (IOException e) { e.printStackTrace(); return; }
                
                // get cache folder directories
                File svm_cached_folder_Y = new File(prop.getProperty(PropertiesConstants.SVM_CACHED_FOLDER_Y) + "/temp");
                File svm_cached_folder_Z = new File(prop.getProperty(PropertiesConstants.SVM_CACHED_FOLDER_Z) + "/temp");
                
                // generate all results
                scoreHandler.createAllSvmFileHelper(1,svm_cached_folder_Y, prop.getProperty(PropertiesConstants.SVM_CACHED_FOLDER_Y));
                scoreHandler.createAllSvmFileHelper(-1,svm_cached_folder_Z, prop.getProperty(PropertiesConstants.SVM_CACHED_FOLDER_Z));

        }
}
