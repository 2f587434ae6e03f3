/*
 * Mutable holder for a result and an error step; success means only that no error is set, so a
 * fresh Outcome with neither field set reports success.
 */
package unnamed;

public class Outcome {
    private Object result;
    private ResultStep error;

    public void setError(ResultStep error){
        this.error = error;
    }

    public void setResult(Object result){
        this.result = result;
    }

    public Object getResult(){
        return result;
    }

    public ResultStep getError(){
        return error;
    }

    public boolean isSucceeded(){
        return error == null;
    }

    public boolean hasError(){
        return !isSucceeded();
    }
}
