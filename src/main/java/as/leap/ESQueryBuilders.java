/*
 * Static entry point that creates a query_string builder from query text.
 */
package as.leap;

public class ESQueryBuilders {
    public static ESQueryStringQueryBuilder queryString(String queryString){
        return new ESQueryStringQueryBuilder(queryString);
    }
}
