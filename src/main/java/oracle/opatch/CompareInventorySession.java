/*
 * Loads two inventory snapshots from XML files with JAXB, confirms both list the same patchsets in
 * the same order, then sorts the bugs fixed by each side's patches into source-only,
 * destination-only and shared groups. The groups are either returned as a CompareOutput or printed
 * as a fixed-width table. The bugMap field is shared state: initDiffMaps resets it,
 * getInstanceBugs fills it for both instances in turn, and categorizeBugs and printBugs read it.
 * So initDiffMaps must run before getInstanceBugs, and both instances must be scanned before
 * printing.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import model.common.FlexibleDataType;
import model.common.OUIComponent;
import model.common.Patch;

import oracle.opatch.opatchlogger.OLogger;

public class CompareInventorySession extends OPatchSession
{    
  
  /**
   * Result holder for one comparison: three bug lists plus the bug-to-patches map that was used to
   * build them.
   */
  public class CompareOutput
  { 
    //This class is used to return the three lists of categorized bugs after comparison.
    ArrayList<Bug> bugsInSrcNotDest;
    ArrayList<Bug> bugsInDestNotSrc;
    ArrayList<Bug> bugsInSrcAndDest;
    /**
     * Maps each bug ID to the IDs of the patches, from either home, that fix it.
     */
    HashMap<String,ArrayList<String>> bugMap;
    
    public CompareOutput(ArrayList<Bug> bugsInSrcNotDest, ArrayList<Bug> bugsInDestNotSrc, ArrayList<Bug> bugsInSrcAndDest, HashMap bugMap)
    {
      this.bugsInSrcNotDest = bugsInSrcNotDest;
      this.bugsInDestNotSrc = bugsInDestNotSrc;
      this.bugsInSrcAndDest = bugsInSrcAndDest;
      // Keeps the map object the session filled; a later initDiffMaps gives the session a new map,
      // so this reference still points to the old one.
      this.bugMap           = bugMap;
    }
      
    public ArrayList<Bug> getBugsInSrcNotDest()
    {
      return bugsInSrcNotDest;
    }
    
    public ArrayList<Bug> getBugsInDestNotSrc()
    {
      return bugsInDestNotSrc;
    }
      
    public ArrayList<Bug> getBugsInSrcAndDest()
    {
      return bugsInSrcAndDest;
    }
      
    public HashMap<String,ArrayList<String>> getBugMap()
    {
      return bugMap;
    }
  }
  
  
  public CompareInventorySession(String name, boolean readOnly)
  {
    super(name, readOnly);
  }
  
  /**
   * Four left-aligned columns of widths 20, 12, 25 and 12; a longer value is not cut, it pushes
   * the later columns right.
   */
  String outputFormat = "%-20s%-12s%-25s%-12s";
  String divider      = "________________________________________________________________________________";
  
  /**
   * Bug ID to list of patch IDs, built up across both instances of the current comparison.
   */
  HashMap bugMap;    
  
  public void initDiffMaps()
  {   
    // Replaced at the start of each comparison so patch IDs from an earlier pair do not carry
    // over.
    bugMap  = new HashMap<String,ArrayList<String>>();
  }
  
  public CompareOutput process(String fileName1, String fileName2)
  {   
    // Every type the XML may hold is registered, so the unmarshaller can build the root
    // InventoryInstance and its nested patches and components.
    Class allClasses[] = new Class[3];
    allClasses[0] = model.common.Patch.class;
    allClasses[1] = model.common.OUIComponent.class;
    allClasses[2] = oracle.opatch.InventoryInstance.class;
    InventoryInstance firstInstance  = null;
    InventoryInstance secondInstance = null;
    try {
      JAXBContext jc = JAXBContext.newInstance(allClasses);
      Unmarshaller u = jc.createUnmarshaller();
      // Both files go through the same unmarshaller; if either fails to parse, the JAXBException
      // is replaced by a RuntimeException carrying only the OUI-68001 text.
      firstInstance  = (InventoryInstance) u.unmarshal(new File(fileName1));
      secondInstance = (InventoryInstance) u.unmarshal(new File(fileName2));
    }
    catch(JAXBException e)
    {
      throw new RuntimeException(OLogger.getString("OUI-68001"));
    } 
    return calculateDiff(firstInstance, secondInstance);
  }
  
  public void process()
  {
    Class allClasses[] = new Class[3];
    allClasses[0] = model.common.Patch.class;
    allClasses[1] = model.common.OUIComponent.class;
    allClasses[2] = oracle.opatch.InventoryInstance.class;
    
    InventoryInstance firstInstance  = null;
    InventoryInstance secondInstance = null;
    try
    {
      JAXBContext jc = JAXBContext.newInstance(allClasses);
      Unmarshaller u = jc.createUnmarshaller();
      // The file locations come from OPatchEnv rather than from arguments; otherwise this matches
      // process(String, String).
      firstInstance  = (InventoryInstance) u.unmarshal(new File(OPatchEnv.getXMLCompare_loc1()));
      secondInstance = (InventoryInstance) u.unmarshal(new File(OPatchEnv.getXMLCompare_loc2()));
    }
    catch (JAXBException e)
    {
      throw new RuntimeException(OLogger.getString("OUI-68001"));
    } 
    // The result is written to standard output.
    PrintStream p = new PrintStream(System.out);
    calculateDiffAndPrint(firstInstance, secondInstance, p);
  }
   
  
  public void calculateDiffAndPrint(InventoryInstance firstInstance, InventoryInstance secondInstance, PrintStream p)
  {
    try
    {
      initDiffMaps();
      // This overload prints both patchset lists when they differ, before the message below.
      boolean isPatchSetsEqual = patchsetsCompare(firstInstance, secondInstance, p);
      if(isPatchSetsEqual)
      {
        HashMap firstInstanceBugs    = getInstanceBugs(firstInstance);
        HashMap secondInstanceBugs  = getInstanceBugs(secondInstance);
        printBugTable(firstInstanceBugs, secondInstanceBugs, p);
      } else
      {
        p.printf("Destination Oracle Home does not have the same patchset version installed as the Source Oracle Home. The patching level of the two homes cannot be compared.\n");
      }
    } catch(Exception e)
    {
      // Any failure while comparing or printing is reported only as the OUI-68002 text; the
      // original exception is not attached.
      throw new RuntimeException(OLogger.getString("OUI-68002"));
    }
  }
  
  public CompareOutput calculateDiff(InventoryInstance firstInstance, InventoryInstance secondInstance)
  {
    try
    {
      initDiffMaps();
      boolean isPatchSetsEqual = patchsetsCompare(firstInstance, secondInstance);
      if(!isPatchSetsEqual)
      {
        // Thrown inside the try, so the catch below adds the OUI-68002 text to this message.
        throw new OPatchException("Patchsets of source and destination OH do not match. Cannot compare the two homes.");
      }
      HashMap firstInstanceBugs   = getInstanceBugs(firstInstance);
      HashMap secondInstanceBugs  = getInstanceBugs(secondInstance);
      return categorizeBugs(firstInstanceBugs, secondInstanceBugs);
    } catch(Exception e)
    {
      // Example: a patchset mismatch gives the mismatch sentence, a newline, then the OUI-68002
      // text.
      String exceptionMsg = e.getMessage() + "\n" + OLogger.getString("OUI-68002");
      throw new RuntimeException(exceptionMsg);
    }
  }
  
  public boolean patchsetsCompare(InventoryInstance ii, InventoryInstance ii2, PrintStream p)
  {
    List patchsets    = ii.getPatchSetsListInOrder();
    List patchsets2   = ii2.getPatchSetsListInOrder();
    // Sizes are checked first so the loop below never indexes past the end of the shorter list.
    if(patchsets.size() != patchsets2.size())
    {
      printPatchSets(patchsets, patchsets2, p);
      return false;
    }
    for(int i = 0; i < patchsets.size(); i++)
    {
      OUIComponent curPatchset1  = ((OUIComponent)patchsets.get(i));
      OUIComponent curPatchset2  = ((OUIComponent)patchsets2.get(i));
      // Patchsets are compared position by position on both id and name, so the same patchsets
      // listed in a different order count as unequal.
      if(!curPatchset1.getId().equals(curPatchset2.getId()) || !curPatchset1.getName().equals(curPatchset2.getName()))
      {
        printPatchSets(patchsets, patchsets2, p);
        return false;
      }
    }
    return true;
  }
  
  /**
   * Same test as the overload above, without printing anything.
   */
  public boolean patchsetsCompare(InventoryInstance ii, InventoryInstance ii2)
  {
    List patchsets    = ii.getPatchSetsListInOrder();
    List patchsets2   = ii2.getPatchSetsListInOrder();
    if(patchsets.size() != patchsets2.size())
    {
      return false;
    }
    for(int i = 0; i < patchsets.size(); i++)
    {
      OUIComponent curPatchset1  = ((OUIComponent)patchsets.get(i));
      OUIComponent curPatchset2  = ((OUIComponent)patchsets2.get(i));
      if(!curPatchset1.getId().equals(curPatchset2.getId()) || !curPatchset1.getName().equals(curPatchset2.getName()))
      {
        return false;
      }
    }
    return true;
  }
  
  public void printPatchSets(List patchsets, List patchsets2, PrintStream p)
  {
    p.printf("The source Oracle Home has the following patchsets: \n");
    String outputString = "";
    for(int i = 0; i < patchsets.size(); i++)
    {
      OUIComponent curPatchset1  = ((OUIComponent)patchsets.get(i));
      // Each id is preceded by a comma and substring(1) drops the first one; ids A and B give
      // ",A,B", which prints as "A,B". An empty list prints only the header line.
      outputString += ",";
      outputString += curPatchset1.getId();
    }
    if(outputString.length() > 0)
    {
      p.printf(outputString.substring(1) + "\n");
    }
    p.printf("The destination Oracle Home has the following patchsets: \n");
    outputString = "";
    for(int i = 0; i < patchsets2.size(); i++)
    {
      OUIComponent curPatchset2  = ((OUIComponent)patchsets2.get(i));
      outputString += ",";
      outputString += curPatchset2.getId();
    }
    if(outputString.length() > 0)
    {
      p.printf(outputString.substring(1) + "\n");
    }
  }
    
   
  public HashMap getInstanceBugs(InventoryInstance ii)
  {
    List patchList  = ii.getPatchesList();
    // Keyed by bug ID; when two patches in one home fix the same bug, the later Bug object
    // replaces the earlier one here, but both patch IDs are kept in bugMap.
    HashMap output  = new HashMap();   
    for(int i = 0; i < patchList.size(); i++)
    {
      Patch p = ((Patch)patchList.get(i));
      String patchID = p.getPatchID();
      List<FlexibleDataType> patchBugs = p.getBug();
      for(int j = 0; j < patchBugs.size(); j++)      
      {
        FlexibleDataType currentBug = patchBugs.get(j);
        Bug newBug  = new Bug(currentBug.getId(), currentBug.getDescription());
        output.put(newBug.getBugID(), newBug);
        // bugMap is not cleared between the two calls, so a bug fixed by patch P in the source and
        // Q in the destination ends up mapped to [P, Q].
        if(bugMap.containsKey(newBug.getBugID()))
        {
          ArrayList currentEntry  = (ArrayList)bugMap.get(newBug.getBugID());
          boolean isFound = false;
          for(int k = 0; k < currentEntry.size(); k++)
          {
            // The same patch ID is never added twice for a bug, even if it appears in both homes.
            if(currentEntry.get(k).equals(patchID))
            {
              isFound = true;
            }
          }
          if(!isFound)
          {
            currentEntry.add(patchID);
            bugMap.put(newBug.getBugID(), currentEntry);
          }          
          
        }
        else
        {
          ArrayList newList = new ArrayList<String>();
          newList.add(patchID);
          bugMap.put(newBug.getBugID(), newList);
        }
      }
    }
    return output;
  }
   
  public void printBugTable(HashMap bugTable1, HashMap bugTable2, PrintStream p)
  {
    CompareOutput output  = categorizeBugs(bugTable1, bugTable2);
    printBugTable(output, p);
  }
  
  public CompareOutput categorizeBugs(HashMap bugTable1, HashMap bugTable2)
  {
    ArrayList<Bug> sourceButNotDest  = new ArrayList<Bug>();
    ArrayList<Bug> destButNotSource  = new ArrayList<Bug>();
    ArrayList<Bug> both              = new ArrayList<Bug>();
    // The source bugs are scanned first; a shared bug is recorded using the source's Bug object.
    Collection firstCollection = bugTable1.values();
    Iterator firstTableIterator = firstCollection.iterator();     
    while(firstTableIterator.hasNext())
    {
      Bug currentBug          = (Bug)firstTableIterator.next();
      if(bugTable2.containsKey(currentBug.getBugID()))
      {   
        both.add(currentBug);
        // Remove shared bugs so only destination-only bugs remain in bugTable2
        bugTable2.remove(currentBug.getBugID());
      } else
      {
        sourceButNotDest.add(currentBug);
      }
    }
    // Only destination-only bugs are left after the removals above.
    Collection secondCollection = bugTable2.values();
    Iterator secondTableIterator = secondCollection.iterator();
    while(secondTableIterator.hasNext())
    {
      destButNotSource.add((Bug)secondTableIterator.next());        
    }        
    return new CompareOutput(sourceButNotDest, destButNotSource, both, bugMap);        
  }
   
  public void printBugTable(CompareOutput output, PrintStream p)
  {
    ArrayList<Bug> sourceNotDestination  = output.getBugsInSrcNotDest();
    ArrayList<Bug> destinationNotSource  = output.getBugsInDestNotSrc();
    ArrayList<Bug> inBoth  = output.getBugsInSrcAndDest();
    p.printf(outputFormat, "Bug Present In", "Bug ID", "Bug Description ", "Patch(es) that Fix Bug");
     
    p.printf("\n");
    p.printf(divider + "\n");
    // Groups print in a fixed order: source only, destination only, then shared.
    printBugs(p, sourceNotDestination, "ONLY_IN_SOURCE");
    printBugs(p, destinationNotSource, "ONLY_IN_DEST");
    printBugs(p, inBoth, "SOURCE_AND_DEST");       
  }
  
  public void printBugs(PrintStream p, ArrayList<Bug> bugsList, String title)
  {   
    for(int i = 0; i < bugsList.size(); i++)
    {
      Bug currentEntry  = bugsList.get(i);
      // Every listed bug was added to bugMap by getInstanceBugs with at least one patch ID, so the
      // substring(1) below always has a leading comma to drop.
      ArrayList patchList       = (ArrayList<String>)bugMap.get(currentEntry.getBugID());
      String patches            = "";
      for(int d = 0; d < patchList.size(); d++)
      {
        patches += ",";
        patches += patchList.get(d);
      }
      patches = patches.substring(1);
      
      // Descriptions are cut into 20-character pieces, which fit inside the 25-wide column with
      // spaces to spare; the first piece shares the row with the bug ID and patches.
      ArrayList descriptionLines = formatOutput(currentEntry.getDesc(), 20);
      p.printf(outputFormat, title, currentEntry.getBugID(), descriptionLines.get(0), patches);
      p.printf("\n");
      for(int k = 1;  k < descriptionLines.size(); k++)
      {
        // Further pieces go on their own rows, with the other columns left blank.
        p.printf(outputFormat, "", "", descriptionLines.get(k), "");
        p.printf("\n");
      }
      p.printf("\n");
    }
    
    // A group with no bugs prints neither rows nor a closing divider.
    if(bugsList.size() > 0)
    {
      p.printf(divider + "\n");
    }
  }
  
  public ArrayList formatOutput(String longString, int numChars)
  {
    int startIndex = 0;
    ArrayList listOfStrings = new ArrayList<String>();
    // Example with 20 characters per piece: a 45-character string gives pieces 0–20, 20–40 and
    // 40–45; a 40-character string gives two full pieces. An empty string still yields one empty
    // piece, so get(0) in printBugs always has an element.
    while(startIndex + numChars < longString.length())
    {
      listOfStrings.add(longString.substring(startIndex, startIndex + numChars));
      startIndex = startIndex + numChars;
    }
    listOfStrings.add(longString.substring(startIndex));
    return listOfStrings;
  }
  
  @Override
  public boolean helpPresent()
  {
    return true;
  }
  
  @Override
  public void displayHelp()
  {
    StringBuffer helpM=new StringBuffer("\n");
    String helpFile = "compare_help.txt";
    BufferedReader br = null;
    try 
    {
      // The file name is resolved relative to this class's package on the classpath.
      InputStream is=getClass().getResourceAsStream(helpFile);
      br = new BufferedReader(new InputStreamReader(is));
      String thisLine;
      
      while((thisLine = br.readLine()) != null)
      {
        helpM.append(thisLine);
        helpM.append("\n");
      }
      OLogger.println(helpM.toString());
    } catch (Exception e) 
    {
      // Any failure while reading, including a missing resource, prints the OUI-67108 message with
      // the file name instead of the help text.
      String msg = OLogger.getString("OUI-67108", new Object[]{helpFile});
      OLogger.println(msg);
    } finally
    {
      try
      {
        // The reader is closed whether or not reading succeeded, and any error while closing is
        // ignored.
        if (br != null)
          br.close();
      } catch (Exception e)
      {
      }
    }
  }
}
