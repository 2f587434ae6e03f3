/*
 * Interface for a response-processing step that parses an encoded response, exposes its result and
 * can chain a following step.
 */
package unnamed;

import as.leap.LASObject;

import org.json.JSONException;

public interface ResultStep {

    public Object parseResponse(ObjectEncoder response) throws JSONException;
    public ResultStep continueWith(ResultStep nextStep);
    public Object getResult();
    public Object processObject(Object result,LASObject lasObject,String data);
}
