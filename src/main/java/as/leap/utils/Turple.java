/*
 * Holds two mutable public values of independent types, set together.
 */
package as.leap.utils;

public class Turple<M, N> {
    public M first;
    public N second;

    public Turple(M f, N s) {
        this.first = f;
        this.second = s;
    }

}
