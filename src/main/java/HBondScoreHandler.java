/*
 * Scores candidate hydrogen bonds in two directions, parallel (Y, direction 1) and antiparallel
 * (Z, any other direction value). Each direction keeps two kinds of state: a score table and a
 * flag table indexed by position pair, and a map from sample key to classifier score.
 * getSVMResultsForFile runs an external classifier on a sample file. createNewSVMResults then
 * pairs each keyed sample with one result line, fills the map and writes a key#score cache file.
 * createAllSvmFileHelper later folds those cache files into one ALL file per direction through
 * processNewSVMResults and mergeNewSVMFiles. initializeLookupTables must run before any table
 * getter or setter.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class HBondScoreHandler {

        public int window = 5;

        /**
         * Sample key to classifier score, Y for parallel and Z for antiparallel samples. Result
         * readers and merges fill them, and only clearSeenSamples empties them. Hashtable rejects
         * null keys and values, so a lookup returning null always means the key is absent.
         */
        private Map<String,Double> seen_samples_Y = new Hashtable<String,Double>();
        private Map<String,Double> seen_samples_Z = new Hashtable<String,Double>();

        /**
         * Score per ordered position pair [index1][index2], Y parallel and Z antiparallel. The
         * arrays are null until initializeLookupTables sizes them, and negative infinity there
         * means no score has been set.
         */
        private double[][] lookup_Y;
        private double[][] lookup_Z;

        /**
         * Per-pair flags read by getYFlag and getZFlag, all false after initializeLookupTables.
         * They are package-private, so classes in the same package can set them directly.
         */
        boolean[][] flag_Y;
        boolean[][] flag_Z;

        /**
         * Property keys naming each direction's cache root; per-run sample, result and cache files
         * are placed in its temp subfolder.
         */
        private static String SVM_CACHED_FOLDER_Y = "svm_cached_folder_Y";
        private static String SVM_CACHED_FOLDER_Z = "svm_cached_folder_Z";

        /**
         * getSVMResultsForFile launches the classifier and reads results only for a direction
         * whose flag is true.
         */
        private Boolean generated_Y = false;
        private Boolean generated_Z = false;

        private AbstractSVMFileGenerator svmFileGenerator;

        /**
         * When true, classifier command lines and the names of processed files are printed.
         */
        private Boolean verbose = false;

        public HBondScoreHandler(Boolean verbose){
                this.verbose = verbose;
        }


        /**
         * Allocates square tables for a sequence of the given length, so valid indices run from 0
         * to sequence_length-1, and discards any earlier scores and flags. With length 0 every
         * later lookup throws ArrayIndexOutOfBoundsException.
         */
        public void initializeLookupTables(int sequence_length) {
                
                this.lookup_Y = new double[sequence_length][sequence_length];                
                this.lookup_Z = new double[sequence_length][sequence_length];

                // Negative infinity marks a pair with no score yet, so any real score set later is
                // greater than the empty value.
                for (int i=0;i<sequence_length;i++)
                        for (int j=0;j<sequence_length;j++) {
                                lookup_Z[i][j] = Double.NEGATIVE_INFINITY;
                                lookup_Y[i][j] = Double.NEGATIVE_INFINITY;
                        }
                
                this.flag_Y = new boolean[sequence_length][sequence_length];                
                this.flag_Z = new boolean[sequence_length][sequence_length];
                for (int i=0;i<sequence_length;i++)
                        for (int j=0;j<sequence_length;j++) {
                                flag_Z[i][j] = false;
                                flag_Y[i][j] = false;
                        }
                
        }

        /**
         * A true paralel selects the Y table, otherwise Z. Example: after setScoreForPositions(2,
         * 7, true, 0.4), this returns 0.4 for (2, 7, true), but still negative infinity for (7, 2,
         * true) because pairs are ordered.
         */
        public double getScoreForPositions(int index1, int index2, boolean paralel) {
                return paralel ? lookup_Y[index1][index2] : lookup_Z[index1][index2];
        }


        /**
         * Both flag getters throw NullPointerException if initializeLookupTables has not yet
         * created the arrays.
         */
        public boolean getYFlag(int index1, int index2) {
                return flag_Y[index1][index2];
        }
        public boolean getZFlag(int index1, int index2) {
                return flag_Z[index1][index2];
        }


        /**
         * Overwrites without comparing to the old value; (i, j) and (j, i) are separate entries.
         */
        public void setScoreForPositions(int index1, int index2, boolean paralel, double value) {
                if (paralel) 
                        lookup_Y[index1][index2] = value;
                else lookup_Z[index1][index2] = value;
        }


        public Boolean getGenerated_Z() {
            return generated_Z;
        }


        public void setGenerated_Z(Boolean generated) {
            this.generated_Z = generated;
        }


        public Boolean getGenerated_Y() {
                return generated_Y;
        }


        public void setGenerated_Y(Boolean generated) {
                this.generated_Y = generated;
        }


        public void setSvmFileGenerator(AbstractSVMFileGenerator svmFileGenerator) {
                this.svmFileGenerator = svmFileGenerator;
        }


        public AbstractSVMFileGenerator getSvmFileGenerator() {
                return svmFileGenerator;
        }

        /**
         * Runs the external classifier on the sample files of each direction whose generated flag
         * is set, then loads the scores into the Y/Z maps. A properties file that cannot be read
         * is reported and nothing is run.
         */
        public void getSVMResultsForFile(String cplex_properties_file, String source_filename) {
                
                Process p_Y = null;
                Process p_Z = null;
                Properties prop = new Properties();              
                
                try (FileInputStream in = new FileInputStream(cplex_properties_file)) {
                        prop.load(in);
                } catch (FileNotFoundException e) { e.printStackTrace(); return; } catch (IOException e) { e.printStackTrace(); return; }
                
                // The descriptor name is part of every file name below, so runs with different
                // descriptors for the same source use different file names.
                String descriptor = prop.getProperty("descriptor_file") ;
                
                // A missing property becomes the text "null" in the path, because string
                // concatenation turns a null reference into "null".
                String result_folder_Y = prop.getProperty(SVM_CACHED_FOLDER_Y) + "/temp";
                String result_folder_Z = prop.getProperty(SVM_CACHED_FOLDER_Z) + "/temp";

                // Example: source "seq1", descriptor "d.txt" and svm_cached_folder_Y "/c" give
                // sample file /c/temp/svm_seq1_d.txt_Y and result file
                // /c/temp/svm_seq1_d.txt_Y.res. After reading, they also give the cache file
                // /c/temp/cachedResults_svm_seq1_d.txt_Y.
                String file_core_name = "svm_" + source_filename + "_" + descriptor;

                String svm_samples_prefix_Y = result_folder_Y + "/" + file_core_name;
                String svm_samples_prefix_Z = result_folder_Z + "/" + file_core_name;

                // This name plus ".res" must equal the output path passed to the classifier,
                // because the reading step below opens svm_samples_Y + ".res".
                String svm_samples_Y = svm_samples_prefix_Y + "_Y";
                String svm_samples_Z = svm_samples_prefix_Z + "_Z";
                
                // Start both computations and wait for them to finish
                try {
                        if(generated_Y){
                                // The command is split on whitespace, so a path containing spaces
                                // becomes several arguments. Argument order is classifier, sample
                                // file, model, output file. The classifier's own output is
                                // discarded, so it can never fill a pipe and block.
                                String line =   prop.getProperty("svm_classify_path") + " " + svm_samples_Y + " " +
                                prop.getProperty("svm_model_path_Y") + " " + result_folder_Y + "/" + file_core_name + "_Y.res";
                        
                                // start returns without waiting for the classifier. A command that
                                // cannot be launched throws IOException here.
                                p_Y = new ProcessBuilder(line.split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                                if(verbose) System.out.println(line);
                        
                        }
                        
                        if(generated_Z){
                                // Same argument order as the Y command, with the antiparallel
                                // model and the Z paths.
                                String line =  prop.getProperty("svm_classify_path") + " " + svm_samples_Z + " " +
                                prop.getProperty("svm_model_path_Z") + " " + result_folder_Z + "/" + file_core_name + "_Z.res";
                        
                                p_Z = new ProcessBuilder(line.split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                                if(verbose) System.out.println(line);
                        }

                        // Both processes are started before either is waited on, so they run at
                        // the same time. An IOException while starting Y skips starting Z and both
                        // waits. An interrupt leaves the files unread and the interrupt set.
                        if(generated_Y) p_Y.waitFor();
                        if(generated_Z) p_Z.waitFor();

                } catch (IOException ex) {
                        // After a launch failure, execution continues and reads whatever result
                        // files already exist.
                        ex.printStackTrace();
                } catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); return; }
                
                boolean delete_svm_files = false;
                
                // These File objects are built even when generated_Y is false, so the deletes
                // below run for the Y files regardless of the flag.
                File svm_output_file = new File(svm_samples_Y);
                File svm_result_file = new File(svm_samples_Y + ".res");

                //read parallel samples
                if(generated_Y){   
                        System.out.println("*****");
                        System.out.println("svm parallel sample file: "+ svm_samples_Y);
                        System.out.println("svm parallel result file: "+ svm_samples_Y+".res");

                        // A missing result file, for example after a launch or classifier failure,
                        // is reported and leaves the Y map unchanged.
                        if(svm_result_file.exists()){
                                // Direction 1 selects the Y map. The cache file is written into
                                // the temp folder beside the sample file.
                                this.createNewSVMResults(svm_result_file, svm_output_file, 1 ,delete_svm_files);
                                                
                                // new_result is the cache file just written in temp. An existing
                                // file of the same name in the cache root itself is reported as a
                                // collision; nothing is moved or overwritten.
                                File new_result = new File(prop.getProperty(SVM_CACHED_FOLDER_Y) + "/temp/cachedResults_" + svm_output_file.getName());
                                File new_output = new File(prop.getProperty(SVM_CACHED_FOLDER_Y) + "/cachedResults_" + svm_output_file.getName());
                                if (new_output.exists())
                                        System.out.println("Svm results collision " + new_result.getName());                                
                        }else
                                System.err.println("no svm result " + svm_result_file.getAbsolutePath());
                }
                // Sample and result files are removed whether or not they were read, so the
                // cachedResults file, if one was written, is the only lasting output in temp.
                svm_output_file.delete();
                svm_result_file.delete();

                //read antiparallel samples
                svm_output_file = new File(svm_samples_Z);
                svm_result_file = new File(svm_samples_Z + ".res");
                if(generated_Z){
                        System.out.println("*****");
                        System.out.println("svm antiparallel sample file: "+ svm_samples_Z);
                        System.out.println("svm antiparallel result file: "+ svm_samples_Z+".res");

                        if(svm_result_file.exists()){
                        // -1 selects the Z map; any value other than 1 would do the same.
                        this.createNewSVMResults(svm_result_file, svm_output_file, -1 ,delete_svm_files);

                        File new_result = new File(prop.getProperty(SVM_CACHED_FOLDER_Z) +"/temp/cachedResults_" + svm_output_file.getName());
                        File new_output = new File(prop.getProperty(SVM_CACHED_FOLDER_Z) + "/cachedResults_" + svm_output_file.getName());
                        if(new_output.exists()) 
                                System.out.println("Svm results collision " + new_result.getName());
                        }else
                                System.err.println("no svm result " + svm_result_file.getAbsolutePath());

                        System.out.println("*****");
                }
                svm_output_file.delete();
                svm_result_file.delete();
        }


        /**
         * Clears both directions together, so loading one direction through createAllSvmFileHelper
         * also drops the other direction's samples.
         */
        public void clearSeenSamples() {
                seen_samples_Y.clear();
                seen_samples_Z.clear();
        }

        /**
         * Returns null for an unknown key; contains_YSample answers the same question without a
         * null check.
         */
        public Double getYSampleScore(String sampleKey) {
                return seen_samples_Y.get(sampleKey);
        }

        public Double getZSampleScore(String sampleKey) {
                return seen_samples_Z.get(sampleKey);
        }


        /**
         * Replaces any earlier score for the key. A null key or value makes Hashtable throw
         * NullPointerException.
         */
        public void setZSampleScore(String key, Double value) {
                seen_samples_Z.put(key,value);
        }

        public void setYSampleScore(String key, Double value) {
                seen_samples_Y.put(key,value);
        }


        public boolean contains_YSample(String key) {
            return seen_samples_Y.containsKey(key);
        }


        public boolean contains_ZSample(String key) {
            return seen_samples_Z.containsKey(key);
        }

        /**
         * Loads a cache file of key#score lines, the layout written by createNewSVMResults and
         * mergeNewSVMFiles, into the Y map when direction is 1 and the Z map otherwise. A file
         * that does not exist is skipped without a message, leaving the maps unchanged. This lets
         * a merge start with no ALL file yet.
         */
        public void processNewSVMResults(File result_File, int direction) {
                
                DataInputStream in_svmresults;
                BufferedReader brSvmResultsInput;
                String strLine;

                if(result_File.exists()){
                        try (FileInputStream f_svmresults_stream = new FileInputStream(result_File)) {
                                if(verbose) System.out.println("Processed files: " + result_File.getName() + " " + result_File.getName());

                                in_svmresults = new DataInputStream(f_svmresults_stream);
                                brSvmResultsInput = new BufferedReader(new InputStreamReader(in_svmresults));

                                String key = null;
                                int counter = 0;
                                while ((strLine = brSvmResultsInput.readLine()) != null) {                              
                                        if(strLine.contains("#")){

                                                // przetvaranie sample key
                                                key = strLine.substring(0, strLine.indexOf("#"));
                                                // The key is everything before the first '#',
                                                // untrimmed, and the score is everything after it;
                                                // "k1#-0.83" gives key "k1" and score -0.83.
                                                String valueString = strLine.substring(strLine.indexOf("#")+1); 

                                                // parseDouble ignores surrounding whitespace. A
                                                // score it cannot parse throws
                                                // NumberFormatException, which is not caught here;
                                                // the load ends with earlier lines already stored,
                                                // and the stream is still closed.
                                                Double value = Double.parseDouble(valueString); 
                                                
                                                if(direction == 1){  // parallel sampling
                                                    // A later line with the same key overwrites the
                                                    // earlier score.
                                                    this.setYSampleScore(key, value);
                                                }else{ // antiparallel sampling
                                                    this.setZSampleScore(key, value);
                                                }
                                                counter++;
                                        }else{
                                                // A line without '#' is reported and skipped, and it
                                                // is not counted.
                                                System.err.println("ERROR key for sample not found: " + strLine);
                                        }
                                }
                                System.out.println("Processed and cached " + counter + " evaluated svm samples.");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
        }

        /**
         * Pairs a classifier sample file with its result file: the n-th sample line containing '#'
         * takes the n-th line of the result file as its score. Lines without '#' consume no result
         * line. Each pair goes into the direction's map and into cachedResults_<sample file name>
         * beside the sample file; FileWriter truncates that file on each call.
         */
        public void createNewSVMResults(File result_File, File svm_File, int direction, Boolean delete_temp_files) {
            
            DataInputStream in_svmfile;
            BufferedReader brSvmFileInput;
            String strLine; 

            DataInputStream in_svmresults;
            BufferedReader brSvmResultsInput;
            PrintWriter out = null;

            // The streams and the cache writer are closed however the pairing ends.
            try (FileInputStream f_svmfile_stream = new FileInputStream(svm_File);
                    FileInputStream f_svmresults_stream = new FileInputStream(result_File)) {
                if(verbose) System.out.println("Processed files: " + svm_File.getName() + " " + result_File.getName());
                
                // Get the object of DataInputStream
                in_svmfile = new DataInputStream(f_svmfile_stream);
                brSvmFileInput = new BufferedReader(new InputStreamReader(in_svmfile));                
            
                // Get the object of DataInputStream
                in_svmresults = new DataInputStream(f_svmresults_stream);
                brSvmResultsInput = new BufferedReader(new InputStreamReader(in_svmresults));
                
                Double value;
                String path = svm_File.getPath();
                int counter = 0;
                
                // The folder is taken as the sample path up to its last '/', so the path must
                // contain one.
                FileWriter outFile = new FileWriter(path.substring(0,path.lastIndexOf("/")) + "/cachedResults_" + svm_File.getName()) ;
                out = new PrintWriter(outFile);
                
                if(verbose) System.out.println("Results of svm samples stored in: " + path.substring(0,path.lastIndexOf("/")) + "/cachedResults_" + svm_File.getName());

                                
                while ((strLine = brSvmFileInput.readLine()) != null) {                              
                        if(strLine.contains("#")){

                                // przetvaranie sample key
                                String  key = strLine.substring(strLine.indexOf("#") +1).trim();					
                                // Here the key is the text after the first '#', trimmed, which is
                                // the reverse of the key#score layout of cache files. Example:
                                // sample line "1 1:0.5 #k1" with result line "0.72" writes
                                // "k1#0.72" and stores k1 = 0.72.
                                String valueString = brSvmResultsInput.readLine();
                                // The line is written and flushed before parsing, so a score that
                                // fails to parse is already in the cache file when the exception
                                // leaves the method. If the result file has run out, valueString
                                // is null, "key#null" is written, and parseDouble throws
                                // NullPointerException.
                                out.print(key + "#" + valueString + "\n");
                                out.flush();
                                
                                value = Double.parseDouble(valueString); 
                                
                                if(direction == 1){  // parallel sampling
                                    this.setYSampleScore(key, value);
                                }else{ // antiparallel sampling
                                    this.setZSampleScore(key, value);
                                }
                                counter++;
                        }
                }
                // The count includes repeated keys, which overwrite each other in the map but
                // appear once per occurrence in the cache file.
                System.out.println("Processed and cached " + counter + " evaluated svm samples.");
                
                if((strLine = brSvmFileInput.readLine()) != null)   
                        System.err.print("TU");
                
            } catch (FileNotFoundException e) { e.printStackTrace();
            } catch (IOException e) { e.printStackTrace();
            } finally {
                // Closing the PrintWriter also closes the FileWriter under it, on success and on
                // exception alike.
                if (out != null) out.close();
            }
        }

        /**
         * Pairs samples with scores exactly as createNewSVMResults does, but writes no cache file
         * and returns the number of keyed samples stored. After an IOException it returns the
         * count reached so far. Both input files are deleted only when delete_temp_files is true
         * and the whole sample file was read.
         */
        public int processSVMResults(File result_File, File svm_File, int direction, Boolean delete_temp_files) {
            
            DataInputStream in_svmfile;
            BufferedReader  brSvmFileInput;
            String strLine;  

            DataInputStream in_svmresults;
            BufferedReader  brSvmResultsInput;
                    
            Double value;
            int counter = 0;
            //--------- RESULTS ----------
            //Open the svm file and the svm results file; both are closed however reading ends
            try (FileInputStream f_svmfile_stream = new FileInputStream(svm_File);
                    FileInputStream f_svmresults_stream = new FileInputStream(result_File)) {
                    // Get the object of DataInputStream
                    in_svmfile = new DataInputStream(f_svmfile_stream);
                    brSvmFileInput = new BufferedReader(new InputStreamReader(in_svmfile));                
            
                    // Get the object of DataInputStream
                    in_svmresults = new DataInputStream(f_svmresults_stream);
                    brSvmResultsInput = new BufferedReader(new InputStreamReader(in_svmresults));
                
                    // while there are evaluated samples
                    while ((strLine = brSvmFileInput.readLine()) != null) {                              
                            if(strLine.contains("#")){

                                // process sample key
                                String  key = strLine.substring(strLine.indexOf("#") +1).trim();				
                                
                                // read the score
                                String valueString = brSvmResultsInput.readLine();
                                value = Double.parseDouble(valueString); 
                                
                                if(direction == 1){  // parallel sampling
                                    this.setYSampleScore(key, value);
                                }else{ // antiparallel sampling
                                    this.setZSampleScore(key, value);
                                }
                                counter++;
                            }
                    }

                    // check for error of setting of svm files
                    if((strLine = brSvmFileInput.readLine()) != null)   
                        System.err.print("TU");
                    
                    //Close the input stream
                    f_svmfile_stream.close();
                    f_svmresults_stream.close();

                    if(delete_temp_files){    
                        svm_File.delete();
                        result_File.delete();
                    } 
                    return counter;
            } catch (FileNotFoundException e) { e.printStackTrace();
            } catch (IOException e) { e.printStackTrace();
            }
            
            return counter;
        }
        

        /**
         * Builds or extends outputSvmFolder/cachedResults_svm_ALL_Y for direction 1, or _Z
         * otherwise, from the per-run cache files in inputFolder. The existing ALL file is loaded
         * into the cleared maps first, so the merge can skip keys already stored there instead of
         * appending them again.
         */
        public void createAllSvmFileHelper(int direction, File inputFolder, String outputSvmFolder) {
            File allFile = new File(outputSvmFolder + "/cachedResults_svm_ALL" + (direction == 1 ? "_Y" : "_Z"));
            
            this.clearSeenSamples();
            this.processNewSVMResults(allFile, direction);

            // listFiles returns null when inputFolder is not a directory or cannot be read, and
            // then nothing is merged.
            File[] listOfFiles = inputFolder.listFiles();   
            
            if(listOfFiles != null){
                for(int i = 0; i < listOfFiles.length; i++) {
                        // Example for direction 1: cachedResults_svm_seq1_d_Y is merged, while
                        // svm_seq1_d_Y, its .res file and any _Z cache file are left alone.
                        if( listOfFiles[i].getName().startsWith("cachedResults_svm") && 
                                        listOfFiles[i].getName().endsWith(direction == 1 ? "_Y" : "_Z")) {
                            this.mergeNewSVMFiles(allFile, listOfFiles[i], direction);
                        }
                }
            }
        }

        /**
         * Appends to allFile each key#score line of file whose key is not yet in the direction's
         * map, records that key, then deletes file after a complete pass. The map is updated as
         * lines are appended, so a key repeated in the same file is written once and the first
         * score wins. Example: the map holds k1, and file has k1#0.7, k2#-1.2 and k2#0.3; only
         * k2#-1.2 is appended, and counter ends at 1.
         */
        public void mergeNewSVMFiles(File allFile, File file, int direction) {
            
            DataInputStream in_svmresults;          
            BufferedReader  brSvmResultsInput;
            
            // Both are closed however the merge ends, so the lines appended before an unparsable
            // score reach allFile, and the source file stays.
            try (InputStream f_svmresults_stream = new FileInputStream(file);
                    BufferedWriter writer = new BufferedWriter(new FileWriter(allFile, true))) {
                    in_svmresults = new DataInputStream(f_svmresults_stream);
                    brSvmResultsInput = new BufferedReader(new InputStreamReader(in_svmresults));
                    
                    System.out.println("Merge to file: " + allFile.getAbsolutePath());
                    System.out.println("Source file for merging: " + file.getName());
                    Double value;
                    String strLine;
                    String key = null;
                    int counter = 0;
                    
                    while ((strLine = brSvmResultsInput.readLine()) != null) {                              
                            if(strLine.contains("#")){

                                // przetvaranie sample key
                                key = strLine.substring(0, strLine.indexOf("#"));
                                                        
                                // The original score text is appended, not the parsed double, so
                                // its formatting is kept in allFile.
                                String valueString = strLine.substring(strLine.indexOf("#")+1); 

                                // Parsing comes before the key check, so an unparsable score ends
                                // the merge even on a line whose key would have been skipped.
                                value = Double.parseDouble(valueString); 
                                
                                if(direction == 1){  // paralelne vzorky
                                    if(!this.contains_YSample(key)){
                                            this.setYSampleScore(key, value);
                                            writer.append(key + "#" + valueString);
                                            writer.newLine();
                                            counter ++;
                                    }
                                }else{ // antiparalelne vzorky
                                        if(!this.contains_ZSample(key)){
                                                this.setZSampleScore(key, value);
                                                writer.append(key + "#" + valueString);
                                                writer.newLine();
                                                counter ++;
                                    }
                                }
                            }else{
                                // A line without '#' is reported, and it is neither copied nor
                                // counted.
                                System.err.println("Neobsahuje kluc: " + strLine);
                            }
                    }
                    // counter holds the number of lines appended, not lines read.
                    System.out.println("Merged keys" + counter);
                    // Both are closed before the source file is deleted. The later automatic close
                    // of the try-with-resources has no further effect.
                    f_svmresults_stream.close();
                    writer.close();

                    // delete source file
                    file.delete();
                    
            } catch (FileNotFoundException e) { e.printStackTrace();
            } catch (NumberFormatException e) { e.printStackTrace();
            } catch (IOException e) { e.printStackTrace(); }
        }
    }
