package oracle.opatch;

/**
 * An action that can tell whether the home holds what its patch brings.
 */
public interface Verifiable
{
}
