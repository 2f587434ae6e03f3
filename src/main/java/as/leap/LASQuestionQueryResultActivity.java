package as.leap;

/**
 * The questions found by a search from the FAQ section list; the search text comes in the extra
 * "query", which LASQuestionListActivity reads.
 */
public class LASQuestionQueryResultActivity extends LASQuestionListActivity {
}
