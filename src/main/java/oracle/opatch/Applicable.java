package oracle.opatch;

/**
 * An action that changes the home when its patch is applied.
 */
public interface Applicable
{
    boolean applicable(String oracleHomePath, String patchLocation);

    void apply(String oracleHomePath, String patchLocation);

    String getApplicableDesc(String oracleHomePath, String owningComponent);

    String getApplyDescription(String oracleHomePath);
}
