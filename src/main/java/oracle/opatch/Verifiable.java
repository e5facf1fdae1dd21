package oracle.opatch;

import java.io.IOException;

/**
 * An action that can tell whether the home holds what its patch brings.
 */
public interface Verifiable
{
    boolean verify(String oracleHomePath, String patchLocation) throws IOException;
}
