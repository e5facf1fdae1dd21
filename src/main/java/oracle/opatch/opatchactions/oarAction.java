/*
 * Describes a patch step that deploys an archive, built from parallel name/value argument lists
 * that carry the archive path, application name, version, compatibility flag and an optional
 * patch-files location. filesTouched opens the archive under that location as a zip. It lists each
 * non-directory entry name, dropping any name that contains a pattern read from the
 * exclude_files.xml resource beside this class. checkConflict passes that list to
 * ConflictHandler.isFileConflict against the given one-offs and, on a conflict, returns the whole
 * list joined by commas. Failures while reading the archive or the exclude list are rethrown as
 * RuntimeException with the original message and stack trace.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class oarAction 
  extends PatchAction
  implements ConflictDetectable 
{
  /**
   * Holds the platform-dependent form of the "file" argument, which filesTouched resolves under
   * patchFilesLocation.
   */
  String pathOfOAR;

  String application;
  String version;

  /**
   * Set only from the PATCH_FILES_LOCATION_TAG argument, which the constructor does not require.
   */
  String patchFilesLocation;
  /**
   * True only when the "compatible" argument is exactly "true"; "TRUE" or "yes" give false.
   */
  boolean compatible;
  /**
   * getResourceAsStream resolves this name relative to this class's package. Its "file" elements,
   * through their "name" attribute, supply the exclusion patterns.
   */
  static final String EXCLUDE_FILES_XML = "exclude_files.xml";
  static final String XML_CONST_FILE = "file";
  static final String XML_CONST_NAME = "name";

  public oarAction( PatchComponent pc, 
                    ArrayList argNames, 
                    ArrayList argValues, 
                    Integer lineNumber ) 
    throws NullPointerException, Exception, RuntimeException
  {
    super( pc, lineNumber.intValue() );

    String filePath = null;
    String appName = null;
    String appVersion = null;
    String compatibleStr = null;

    // Names and values are paired by index, so lists of different length are rejected.
    if( argNames.size() != argValues.size() )
      throw new RuntimeException( "Unknown arguments passed for " + 
                  "oarAction" );

    for(int i=0; i<argNames.size(); i++)
    {
      String arg = (String) argNames.get(i);
      String val = (String) argValues.get(i);

      // The else-if chain takes one match per pair; unknown names are ignored, and a repeated name
      // keeps its last value.
      if( arg.equals("file") )
        filePath = val;
      else if( arg.equals("application") )
        appName = val;
      else if( arg.equals("version") )
        appVersion = val;
      else if (arg.equals("compatible"))
        compatibleStr = val;
      else if( arg.equals("PATCH_FILES_LOCATION_TAG"))
        patchFilesLocation = val;
        
    }

    // file, application, version and compatible are required. The message names each missing one.
    if( filePath == null || appName == null || 
        appVersion == null || compatibleStr== null)
    {
      String errMsg = "";
      if (filePath == null )
        errMsg += "The OAR file name value is null";
      if (appName == null )
        errMsg += "The OAR application name is null";
      if (appVersion == null)
        errMsg += "The OAR application version is null";
      if (compatibleStr == null)
        errMsg += "The OAR Compatibility flag is null";

      throw new NullPointerException( errMsg );
    }

    // init class instances
    try{
        this.pathOfOAR = PatchObjectUtil.getPlatformDependentPath(filePath);
        this.application = appName;
        this.version = appVersion;
        this.compatible = compatibleStr.equals("true");
    }
    catch( Exception e )
    {
      throw e;
    }
  }

  // define abstract methods
  public String getChildPath() {
    return "";
  }

  public String getParentFilePath(String oracleHomePath) 
  {
    return "";
  }

  public String getActionName() 
  {
    return "oarAction";
  }

  public String getActionDesc() 
  {
    return "Deploy an OAR or sparse OAR to MAS.";
  }

  /**
   * Treats the action as new whatever the home path, patch ID or phase.
   */
  public boolean isNewFile( String oracleHomePath, 
                            String cookedPatchID, 
                            boolean beforeApply ) 
  {
    return true;
  }

  public String getPathOfOAR(){ return pathOfOAR; }

  /**
   * Get application name
   */
  public String getApplication()
  {
    return application;
  }

  /**
   * Get application version
   */
  public String getVersion()
  {
    return version;
  }

  /**
   * Check for backward compatibility
   */
  public boolean isCompatible()
  {
    return compatible;
  }
  public boolean conflictDetectable(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer("oarAction::conflictDetectable()  ");
    boolean detectable = false;
    // The compatibility flag and patchFilesLocation play no part here, and empty strings count as
    // absent even though the constructor accepts them.
    if (pathOfOAR != null && !pathOfOAR.equals("") && 
        application != null && !application.equals("") && 
        version != null && !version.equals(""))
    {
      detectable = true;
    }
    buff.append(detectable);
    OLogger.debug(buff);
    return detectable;
  }

  public String[] filesTouched(String oracleHomePath) throws RuntimeException
  {
    try
    {
      // The exclusion list loads first, so a missing or malformed resource fails before the
      // archive is opened.
      String [] excludedFiles = getExcludedFiles();
      ArrayList filesTouched = new ArrayList(); 
      String fullPathOfOAR = patchFilesLocation + File.separator + pathOfOAR;
      ZipFile zf = new ZipFile(fullPathOfOAR); 
      for(Enumeration zipEntries=zf.entries(); zipEntries.hasMoreElements(); )
      {
        ZipEntry ze = (ZipEntry)zipEntries.nextElement();
        // Directory entries are never reported; only file entries count as touched.
        if(!ze.isDirectory())
        {
          String fileName= ze.getName();
          boolean filter = false;
          for(int i=0; i< excludedFiles.length; i++)
          { 
            // A pattern matches as a substring anywhere in the entry name, so "x.txt" also drops
            // "dir/x.txt" and "ax.txt.bak".
            if(fileName.indexOf(excludedFiles[i])!= -1)
            { 
              filter = true;
              break;
            }
          }
          if(!filter)
          { 
            filesTouched.add(fileName);
          }
        }
      }
      zf.close();
      // The array keeps the order in which the zip enumerates its entries.
      String[] filesTouchedArray=new String[filesTouched.size()];
      filesTouched.toArray(filesTouchedArray);
      return filesTouchedArray;
    }
    catch(Exception e)
    {
      OLogger.debug(
        new StringBuffer("oarAction::getFilesTouched() returns exception"));
      // The method declares only RuntimeException, so checked failures such as IOException are
      // wrapped; copying the stack trace keeps the original failure point in logs.
      RuntimeException re= new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw(re); 
    }
  }

  public String checkConflict( String oracleHomePath,  
                               OneOffEntry[] oneoffs )
    throws RuntimeException
  {
    // This call sits outside the try, so archive or exclusion-list failures come straight from
    // filesTouched.
    String [] filesPath = filesTouched(oracleHomePath);
    try
    {
      // On a conflict, the returned text names every touched file, not only the clashing ones:
      // entries a, b and c give "a,b,c".
      if(ConflictHandler.isFileConflict(oracleHomePath, 
                                        oneoffs, 
                                        filesPath))
      {
        StringBuffer buff = new StringBuffer();
        for(int fileIter=0; fileIter< filesPath.length; fileIter++)
        {
          buff.append(filesPath[fileIter]);
          // A comma goes between entries but not after the last one.
          if(fileIter+1!= filesPath.length)
          {
            buff.append(",");
          } 
        }
        return buff.toString();
      }
      else
      {
        return "";
      }
    }
    catch(RuntimeException e)
    {
      throw(e);
    }
  }
  

  private String[] getExcludedFiles() throws RuntimeException
  {
     ArrayList excludedList = new ArrayList();
     InputStream is = null;
     try {  
           // The stream is closed in finally, after parsing or on failure.
           is = this.getClass().
                            getResourceAsStream(EXCLUDE_FILES_XML);
           StringBuffer buff = new StringBuffer();
           // if we cannot find the file, throw an exception right away.
           if (is == null) { 
               buff = new StringBuffer("Cannot load file \"");
               buff.append(EXCLUDE_FILES_XML);
               buff.append("\".");
               throw new Exception(buff.toString());
           }
           DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
           DocumentBuilder builder = factory.newDocumentBuilder();
           Document doc = builder.parse(is);
           Element root = doc.getDocumentElement(); 
           NodeList fileElements = root.getElementsByTagName(XML_CONST_FILE);
           for (int i=0; i < fileElements.getLength(); i++) {
               Element fileElement = (Element) fileElements.item(i);
               // DOM getAttribute returns "" for a missing attribute, and indexOf finds "" in
               // every name, so such an element would exclude every entry.
               String fileName = fileElement.getAttribute(XML_CONST_NAME);
               excludedList.add(fileName);
           }
           String[] fileNames = new String[excludedList.size()];
           excludedList.toArray(fileNames);
           return fileNames;

     }catch (Exception e) {
         OLogger.debug(new StringBuffer(
           "oarAction::getExcludedFiles() returns exception"));
         RuntimeException re= new RuntimeException(e.getMessage());
         re.setStackTrace(e.getStackTrace());
         throw(re);
     } finally {
         // Close failures are swallowed, so they cannot replace the returned list or an exception
         // already being thrown.
         try {
             if (is != null)
                 is.close();
         } catch (Exception e) {
         }
     }
  }
}
