/**
 * Holds the property-file keys used by the program, such as the descriptor file, the classifier
 * class name, the result and cache folders and the iteration settings, plus an enum of scoring
 * states. The cache-folder and descriptor keys are the same strings HBondScoreHandler reads
 * through its own constants.
 */
public class PropertiesConstants {

    public static final String MEMORY_ALLOCATED = "memory_allocated";    
    public static final String DESCRIPTOR = "descriptor_file";
    public static final String SVM_GENERATOR = "svm_generator_classname";
    public static final String SCORE_MATRIX = "score_matrix_file";
    public static final String IDENTIFIER_PREFIX = "identifier_prefix";

    public static final String RESULT_FOLDER = "result_folder";
    public static final String SVM_CACHED_FOLDER_Y = "svm_cached_folder_Y";
    public static final String SVM_CACHED_FOLDER_Z = "svm_cached_folder_Z";
    public static final String JAR_DYNAMIC = "jar_dynamic";

    public static final String INCLUDE_FILE_MASK = "include_file_mask";
    public static final String EXCLUDE_FILE_MASK = "exclude_file_mask";

    public static final String ITERATIONS = "iterations";
    public static final String CUTOFF = "cutoff";
    public static final String VERBOSE  = "verbose";

    public static enum SVMScoreStatus {
        no_bond_scores, bond_scores_known, no_skipped_bond_score,  skipped_bond_score_known,
    }  
}
