package as.leap;

/**
 * Wraps one node and also forwards every call to an optional next node, even while the wrapped
 * node is disabled.
 */
public class LogNodeDecorator implements LogNode{

  private boolean enabled = true;
  private LogNode next;
  private LogNode primary;

  public LogNodeDecorator(LogNode logNode) {
    this.primary = logNode;
  }

  @Override
  public void println(int priority, String tag, String msg, Throwable tr) {

    if (enabled) { primary.println(priority, tag, msg, tr);}
    if (this.next != null) { this.next.println(priority, tag, msg, tr);}
  }

  /**
   * Sets the next node in the linked list.
   *
   * @param next the node that also receives every log call
   */
  public void setNext(LogNode next) {
    this.next = next;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
