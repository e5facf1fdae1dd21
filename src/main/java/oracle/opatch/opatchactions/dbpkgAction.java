/*
 * Describes one database-package patch step, built from parallel name/value argument lists and
 * holding a package name, package type, SQL file name and SQL directory. The constructor requires
 * all four values and normalizes the directory through PatchObjectUtil. After that, the getters
 * feed conflict checks and path building. A conflict is found by comparing the "name:type" key
 * from filesTouched with the same key of every dbpkgAction in the given one-offs. The SQL script
 * location is built from the patch location, "files", the directory and the file name.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.opatchlogger.OLogger;

public class dbpkgAction extends PatchAction implements ConflictDetectable
{
  /**
   * These fields are set only in the constructor, and sqlFilePath holds the platform-dependent
   * form of the "file_path" argument.
   */
  String pkgName;
  String sqlFileName;
  String pkgType;
  String sqlFilePath;

  public dbpkgAction( PatchComponent pc, 
                      ArrayList argNames, 
                      ArrayList argValues, 
                      Integer lineNumber ) 
    throws NullPointerException, Exception, RuntimeException
  {
    super( pc, lineNumber.intValue() );

    // These locals shadow the fields, so no field is assigned until all four values have passed
    // the null check.
    String pkgName = null;
    String sqlFileName = null;
    String pkgType  = null;
    String sqlFilePath = null;

    // Names and values are paired by index, so lists of different length cannot be matched up.
    if( argNames.size() != argValues.size() )
      throw new RuntimeException( "Unknown arguments passed for " + 
                  "dbpkgAction" );

    for(int i=0 ; i<argNames.size(); i++)
    {
      String arg = (String) argNames.get(i);
      String val = (String) argValues.get(i);

      // Unknown names are ignored, and a repeated name keeps its last value: two "type" entries
      // "A" then "B" leave pkgType as "B".
      if (arg.equals("name"))
        pkgName= val;
      if (arg.equals("file"))
        sqlFileName = val;
      if (arg.equals("type"))
        pkgType = val;
      if (arg.equals("file_path"))
        sqlFilePath= val;
    
    }

    // Each missing value adds its own text to the message, so one exception reports every absent
    // argument.
    if( pkgName == null || sqlFileName == null ||
        pkgType == null || sqlFilePath == null )
    {
      String errMsg = "The dbpkg action is null";
      if( pkgName == null )
        errMsg += "The dbpkg package name is null";
      if( sqlFileName == null )
        errMsg += "The dbpkg sql file name is null";
      if( pkgType == null )
        errMsg += "The dbpkg package type is null";
      if( sqlFilePath == null )
        errMsg += "The dbpkg file path is null";

      throw new NullPointerException( errMsg );
    }

    try{
        this.pkgName = pkgName;
        this.sqlFileName = sqlFileName;
        this.pkgType = pkgType;
        this.sqlFilePath = PatchObjectUtil.getPlatformDependentPath( sqlFilePath );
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
    return "dbpkgAction";
  }

  public String getActionDesc() 
  {
    return "Patch a database package.";
  }

  /**
   * Reports the action as new whatever the home path, patch ID or phase.
   */
  public boolean isNewFile( String oracleHomePath, 
                            String cookedPatchID, 
                            boolean beforeApply ) 
  {
    return true;
  }

  public String getPackageName(){ return pkgName; }
  public String getSqlFileName(){ return sqlFileName; }
  public String getPkgType(){ return pkgType; }
  public String getSqlFilePath(){ return sqlFilePath; }


  public boolean conflictDetectable(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer("dbpkgAction::conflictDetectable()  ");
    boolean detectable = false;
    // Empty strings count as absent here, even though the constructor accepts them; the result is
    // logged before it is returned.
    if ((pkgName != null && !pkgName.equals("")) &&      
        (sqlFileName != null && !sqlFileName.equals("")) &&
        (pkgType != null && !pkgType.equals("")) &&
        (sqlFilePath != null && !sqlFilePath.equals("")))
    {
      detectable = true;
    }
    buff.append(detectable);
    OLogger.debug(buff);
    return detectable;
  }
                                                   
  public String checkConflict(  String oracleHomePath,
                                OneOffEntry[] oneoffs)
  {
    // Only the first element is compared, because filesTouched returns a single "name:type" key.
    String[] pkgThatWillBeTouched = filesTouched(oracleHomePath);
    String conflictingPkg = "";
    // check if pkgThatWillBeTouched is already touched in one of the patches
    // in oneoffs.
    for( int i=0; i<oneoffs.length ; i++ )
    {
      PatchAction[] patchActions = oneoffs[i].getPatchActions();
      for( int j=0; j<patchActions.length ; j++ )
      {
        // Null entries and other action types are skipped. Every match stores this action's own
        // key, so the result is either "" or that key.
        if(patchActions[j] != null && 
           patchActions[j] instanceof dbpkgAction)
        {
           dbpkgAction pkgAction = (dbpkgAction) patchActions[j];
           String [] pkgAlreadyTouched = pkgAction.filesTouched(oracleHomePath);
           boolean isConflict = pkgThatWillBeTouched[0].equals(pkgAlreadyTouched[0]);
           if (isConflict)
             conflictingPkg = pkgThatWillBeTouched[0];
        }
      }
    }
    return conflictingPkg;
  }
                                                   
  public String[] filesTouched(String oracleHomePath)
  {
    // now Apply will touch one package at a time
    StringBuffer finalString = new StringBuffer();
    // Name "PKG" with type "BODY" gives "PKG:BODY", so the same name with a different type does
    // not conflict.
    finalString.append(getPackageName());
    finalString.append(":");
    finalString.append(getPkgType());
    return new String[]{finalString.toString() };
  }

  public String getRelativeSqlFilePath()
  {
    // With sqlFilePath "sql" and sqlFileName "a.sql" on a "/" separator, this gives "sql/a.sql".
    StringBuffer finalPath = new StringBuffer();
    finalPath.append( sqlFilePath );
    finalPath.append( File.separator );
    finalPath.append( sqlFileName );
    
    return finalPath.toString();

  }

  public String getCompleteSqlFilePath(String patchLocation)
  {
    StringBuffer completePath = new StringBuffer();
    // With patchLocation "/p" and the values above, the result is "/p/files/sql/a.sql".
    completePath.append(patchLocation);
    completePath.append( File.separator );
    completePath.append("files");
    completePath.append( File.separator );
    completePath.append( getRelativeSqlFilePath() );
    return completePath.toString();
  }  

}
