/* Stand-in for the host platform: the outcome of a permission call. */
package kd.bos.permission.model;

public class PermResult {
    private final boolean ok;

    public PermResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
