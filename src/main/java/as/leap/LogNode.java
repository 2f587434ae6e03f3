package as.leap;

/**
 * A LogNode represents one node in a chain of log handlers.
 */
public interface LogNode {

  /**
   * Instructs the LogNode to print the log data provided. Other LogNodes can
   * be chained to the end of the LogNode as desired.
   *
   * @param priority Log level of the data being logged.  Verbose, Error, etc.
   * @param tag      Tag for the log data, can be used to organize log statements.
   * @param msg      The actual message to be logged.
   * @param tr       If an exception was thrown, this can be sent along for the logging
   *                 facilities
   *                 to extract and print useful information.
   */
  public void println(int priority, String tag, String msg, Throwable tr);

}
