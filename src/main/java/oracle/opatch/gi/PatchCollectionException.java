/*
 * Checked exception built from a message, a cause or both; the message-taking constructors also
 * copy the message into errorMsg.
 */
package oracle.opatch.gi;

public class PatchCollectionException extends Exception {

	String errorMsg = "";
	
	public PatchCollectionException(String message)
    {
         super(message); 
         errorMsg = message;
    }

    /**
     * errorMsg keeps its empty default here, even if the cause has a message.
     */
    public PatchCollectionException(Throwable t)
    {
       super(t);
    }
    
    public PatchCollectionException(String message,Throwable t)
    {
       super(message, t);
       errorMsg = message;
    }
}
