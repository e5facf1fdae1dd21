/*
 * Holds the result of an inventory comparison: three lists of OPatchBug wrappers, plus a map from
 * bug ID to the patch IDs that fix it. The protected constructor converts each Bug list from a
 * CompareInventorySession.CompareOutput once and keeps the map as given. toString walks the three
 * lists and looks up each bug's patches through getPatchIDsThatFixBug.
 */
package oracle.opatch.opatchsdk;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.opatch.Bug;
import oracle.opatch.CompareInventorySession;

public class OPatchCompareInventoryOutput
{
  ArrayList<OPatchBug> bugsInSrcNotDest;
  ArrayList<OPatchBug> bugsInDestNotSrc;
  ArrayList<OPatchBug> bugsInSrcAndDest;
  /**
   * Keyed by bug ID and valued with patch IDs; this is the same reference that compOut.getBugMap()
   * returned.
   */
  HashMap<String, ArrayList<String>> bugMap;

  @SuppressWarnings("unused")
  private OPatchCompareInventoryOutput()
  {
  }

  protected OPatchCompareInventoryOutput(CompareInventorySession.CompareOutput compOut)
  {
    this.bugsInSrcNotDest = convertBugToOPatchBug(compOut.getBugsInSrcNotDest());
    this.bugsInDestNotSrc = convertBugToOPatchBug(compOut.getBugsInDestNotSrc());
    this.bugsInSrcAndDest = convertBugToOPatchBug(compOut.getBugsInSrcAndDest());
    this.bugMap = compOut.getBugMap();
  }

  /**
   * Wraps each Bug in an OPatchBug in the original order, so an empty input gives an empty list.
   */
  private static ArrayList<OPatchBug> convertBugToOPatchBug(ArrayList<Bug> bugs)
  {
    ArrayList<OPatchBug> opatchBugs = new ArrayList<OPatchBug> ();
    for(int i = 0; i< bugs.size(); i++)
    {
      opatchBugs.add(new OPatchBug(bugs.get(i)));
    }
    return opatchBugs;
  }

  public ArrayList<OPatchBug> getBugsInSrcNotDest()
  {
    return bugsInSrcNotDest;
  }

  public ArrayList<OPatchBug> getBugsInDestNotSrc()
  {
    return bugsInDestNotSrc;
  }

  public ArrayList<OPatchBug> getBugsInSrcAndDest()
  {
    return bugsInSrcAndDest;
  }
  
  /**
   * A missing key yields a new empty list rather than null, so printBugs can print every bug even
   * when no patch is recorded for it.
   */
  public ArrayList<String> getPatchIDsThatFixBug(String bugID)
  {
    if( this.bugMap.containsKey(bugID))
    {
      return this.bugMap.get(bugID);
    }
    else
    {
      return new ArrayList<String>();
    }
  }

  private String printBugs(ArrayList<OPatchBug> bugs)
  {
    StringBuffer buff = new StringBuffer("");
    for(int i=0 ; i<bugs.size(); i++)
    {
      OPatchBug currentBug = bugs.get(i);
      // Each entry is the bug's own text, then ", patches=" and its patch list, ending in ";".
      buff.append(currentBug + ", patches=" + getPatchIDsThatFixBug(currentBug.getBugID())+ ";");
    }
    
    return buff.toString();
  }
  
  public String toString()
  {
    StringBuffer buff = new StringBuffer("[OPatchCompareInventoryOutput: ");
    buff.append("bugsInSrcNotDest= " ); 
    buff.append(printBugs(this.bugsInSrcNotDest));
    buff.append("\n\n");
    buff.append("bugsInDestNotSrc= " ); 
    buff.append(printBugs(this.bugsInDestNotSrc));
    buff.append("\n\n");
    buff.append("bugsInSrcAndDest= " ); 
    buff.append(printBugs(this.bugsInSrcAndDest));
    
    return buff.toString();
  }
}
