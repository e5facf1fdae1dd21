package oracle.opatch;

public interface Restorable
{

    void restore(String a0, String a1, boolean a2, boolean a3, String a4);
}
