package oracle.opatch;

/**
 * An action that changes the home when its patch is applied.
 */
public interface Applicable
{
    /**
     * Runs after the action's backups for restore and rollback were saved.
     */
    void apply(String oracleHomePath, String patchLocation);

    String getApplyDescription(String oracleHomePath);
}
