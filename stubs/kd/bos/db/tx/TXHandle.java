/* Stand-in for the host platform: a transaction handle; the in-memory store has nothing to roll back. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
