package oracle.opatch;

/**
 * An action whose changes can clash with those of installed patches.
 */
public interface ConflictDetectable
{
    /**
     * Answers whether this action takes part in conflict detection for the given home.
     */
    boolean conflictDetectable(String oracleHomePath);

    /** What the action shares with the given installed patches; "" when nothing. */
    String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs);

    /** The files (or other keys) the action changes. */
    String[] filesTouched(String oracleHomePath);
}
