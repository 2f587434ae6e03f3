package as.leap;

/**
 * A unit of SDK work: prepare it, then execute it.
 */
public interface ITask {

    /**
     * Runs first: execute follows prepare on the same task.
     */
    void prepare();

    void execute();
}
