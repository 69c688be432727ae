/*
 * Contract for data access objects whose running work can be cancelled.
 */
package to_common;

public interface TO_DAO {
    public void cancel() throws Exception;
}
