/*
 * Turns the inventory's installed patches and components into the model types Patch and
 * OUIComponent, kept in three public lists that JAXB binds as the "patches", "components" and
 * "patchsets" wrapper elements under an InventoryInstance root, next to an OracleHome record. The
 * path constructor fills the OracleHome fields, loads the generic inventory for that path and
 * hands its arrays to populate(), which appends to the lists without clearing them. A component
 * whose install type is 4 goes into both the component and patchset lists as the same object. The
 * remaining methods read those lists back, as HashMaps keyed by id, as the live lists, or as
 * patchsets sorted by id.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import model.common.FlexibleDataType;
import model.common.OUIComponent;
import model.common.OracleHome;
import model.common.Patch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * This class brings the patches/comps together and create a oracleHome
 */

@XmlRootElement(name = "InventoryInstance")
public class InventoryInstance {

    /**
     * Public and initialised here so JAXB can read and write it directly and the array constructor
     * has a non-null home object.
     */
    public OracleHome oracleHome = new OracleHome();

    @XmlElementWrapper(name = "patches")
    public List patch = new ArrayList();

    @XmlElementWrapper(name = "components")
    public List component = new ArrayList();

    @XmlElementWrapper(name = "patchsets")
    public List patchset = new ArrayList();


    // empty constructor is used for unmarshalling
    public InventoryInstance(){
        // The lists are already created by the field initialisers; reassigning them still leaves
        // an unmarshalled instance with empty, non-null lists.
        patch = new ArrayList();
        component = new ArrayList();
        patchset = new ArrayList();
        oracleHome = new OracleHome();
    }

    public InventoryInstance(List installedPatches,
                             List installedComponents,
                             List installedPatchsets,
                             OracleHome OH){
        // The given lists are stored as they are, so later additions through populate() or changes
        // by the caller show in both places.
        this.patch = installedPatches;
        this.component = installedComponents;
        this.patchset = installedPatchsets;
        this.oracleHome = OH;
    }
   
    public InventoryInstance(OneOffEntry[] installedPatches,
                             InstalledComponent[] installedComponents){
        // The field initialisers have already created empty lists, which populate() appends to;
        // oracleHome stays an empty OracleHome with no path.
        populate(installedPatches, installedComponents);
    }  

    // This api is to construct the inventoryInstance from a path, populate it and 
    // return it
    public InventoryInstance(String oracleHomePath){
        // Any Exception, including the RuntimeException thrown when the inventory fails to load,
        // reaches the caller as a RuntimeException with the same message and the original as
        // cause.
        try{
        oracleHome = new OracleHome();
        oracleHome.setPath(oracleHomePath);        
        int modelCode = PatchingModel.returnModelCode(oracleHomePath);

        // Model code 1 maps to "oneoff" and 2 to "snowball"; any other value is recorded as
        // "invalid" rather than rejected.
        if (modelCode == 1) {
                oracleHome.setPatchingModel("oneoff");
        } else if (modelCode == 2) {
                oracleHome.setPatchingModel("snowball");
        } else {
                oracleHome.setPatchingModel("invalid");
        }
        // The central inventory location is resolved from the inventory pointer location.
        oracleHome.setInventoryLocation(OPatchEnv.getCentralInvLoc(OPatchEnv.getInvPtrLoc()));
        
        GenericInventory genericInventory;
		try {
			genericInventory = PrereqSession.getGenericInventory(oracleHomePath);
		} catch (Throwable e) {
			// Any failure to load the inventory, including an Error, is rethrown as a
			// RuntimeException with its cause, which the outer catch passes to the caller.
			throw new RuntimeException("Problem loading generic inventory in isAutoRollbackable() function.", e);
		}
		OneOffEntry [] installedPatches = genericInventory.getInstalledPatches();
		InstalledComponent [] installedComponents = genericInventory.getInstalledComponents();	

                // Reached only when the inventory loaded, so the OracleHome fields above are
                // already set when the lists are filled.
                populate(installedPatches, installedComponents);
        } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Appends to the existing lists, so calling it twice on the same instance lists every patch
     * and component twice.
     */
    public void populate(OneOffEntry[] installedPatches,
                             InstalledComponent[] installedComponents){
        //Translate..
        //Components
        OUIComponent instance;
        Patch patchInstance;


        for (int k = 0; k < installedComponents.length; k++){
            instance = new OUIComponent();
            instance.setId(installedComponents[k].getID());
            instance.setName(installedComponents[k].getName());
            // Only the first version string is carried over; after a merge in InstalledComponent
            // that is the lowest version.
            instance.setVersion(installedComponents[k].getVersion());
            instance.setDescription(installedComponents[k].getDesc());

            // The two languages, legacy and new representation is different.
            Vector languages = installedComponents[k].getLanguages();
            List<String> instanceLangs = new ArrayList<String>();            
            // Each element is cast to Locale and reduced to its language code, so a Locale for
            // English in the US is stored as "en".
            for (int i=0;i<languages.size();i++){
                instanceLangs.add(((Locale)languages.get(i)).getLanguage());
            }
            instance.setInstalledLanguage(instanceLangs);

            component.add(instance);

            // Type 4 marks a patchset; the same OUIComponent object is also in the component list,
            // so changing it through one list changes it in both.
            if (installedComponents[k].getCompInstallID().getCompType() == 4){
                //4 is for patchset
                patchset.add(instance);
            }
        }
        
        for (int k = 0; k < installedPatches.length; k++){
            patchInstance = new Patch();

            //SQL Patch and DB Startup
            boolean isSqlPatch = installedPatches[k].isSqlPatch ();
            patchInstance.setSqlPatch (isSqlPatch);
            // The database startup mode is set only for SQL patches and stays unset on the Patch
            // otherwise.
            if (isSqlPatch) {
             patchInstance.setSqlPatchDatabaseStartupMode (
                  installedPatches[k].getSqlPatchDatabaseStartupMode ());
            }

            // The unique patch id comes from the PSE number, separate from the patch id set below.
            patchInstance.setUniquePatchID(installedPatches[k].getPSENumber());
            patchInstance.setAppliedDate(installedPatches[k].getAppliedDate());
            patchInstance.setPatchLanguage(installedPatches[k].getPatchLanguage());
            patchInstance.setCreationDate(installedPatches[k].getCreationDate());

            patchInstance.setRollbackable(installedPatches[k].isRollbackable());
            patchInstance.setPatchID(installedPatches[k].getID());
            patchInstance.setPatchDescription(installedPatches[k].getPatchDesc());
            patchInstance.setMinimumOPatchVersion(installedPatches[k].getMinOPatchVersion());
            patchInstance.setPatchType(installedPatches[k].getPatchType());
            //Patch action
            PatchAction[] patchActions = installedPatches[k].getPatchActions();
            ArrayList<String> actionsList = new ArrayList<String>();
            for (int i=0;i<patchActions.length;i++){
                // Each action keeps only its raw entry text.
                actionsList.add(patchActions[i].getRawActionEntry());
            }
            patchInstance.setPatchAction(actionsList);
            // Constituent data is copied only for composite patches.
            if (installedPatches[k].getIsComposite()){
                patchInstance.setConstituent(installedPatches[k].getConstituentActiveField());
            }

            //getting all bugs
            List<FlexibleDataType> bugsList = new ArrayList<FlexibleDataType>();
            Bug[] bugsFixed = installedPatches[k].getBugsFixed();
            for (int j = 0; j < bugsFixed.length; j++){
                FlexibleDataType currentEntry = new FlexibleDataType();
                currentEntry.setDescription(bugsFixed[j].getDesc());
                currentEntry.setId(bugsFixed[j].getBugID());
                bugsList.add(currentEntry);
            }
            patchInstance.setBug(bugsList);

            //prereq patches
            List<String> prereqPatches = new ArrayList<String>();
            //prereq
            String[] prereqOneoffs = installedPatches[k].getPrereqPatchIDs();
            // Arrays.asList gives a fixed-size list backed by the returned array, so adding to or
            // removing from the stored prereq list throws UnsupportedOperationException; the same
            // holds for the prereq bug, overlay, coreq and executable lists below.
            prereqPatches = Arrays.asList(prereqOneoffs);
            patchInstance.setPrereqPatch(prereqPatches);

            //prereq wls
            List<String> wlsPrereqPatches = new ArrayList<String>();                    
            WLSPatch[] wlsPrereqOneoffs = installedPatches[k].getWlsPrereqPatchIDs();
            for (int j=0;j<wlsPrereqOneoffs.length;j++){
            // Only each WebLogic prerequisite's patch id is kept.
            wlsPrereqPatches.add(wlsPrereqOneoffs[j].getPatchID());
            }
            patchInstance.setWlsPrereqPatch(wlsPrereqPatches);

            //prereq bugs
            List<String> prereqBugs = new ArrayList<String>();
            String[] prereqBugIDs = installedPatches[k].getPrereqBugList();
            prereqBugs = Arrays.asList(prereqBugIDs);
            patchInstance.setPrereqBug(prereqBugs);

            //overlay patches
            List<String> overlayPatches = new ArrayList<String>();     
            String[] overlayOneoffs = installedPatches[k].getOverLayPatchIDs();
            overlayPatches = Arrays.asList(overlayOneoffs);
            patchInstance.setOverlayPatch(overlayPatches);

            //coreq patches
            List<String> coreqPatches = new ArrayList<String>();         
            String[] coreqOneoffs = installedPatches[k].getCoreqPatchIDs();
            coreqPatches = Arrays.asList(coreqOneoffs);
            patchInstance.setCoreqPatch(coreqPatches);

            //executable
            List<String> executables = new ArrayList<String>();  
            String[] patchExecutables = installedPatches[k].getExecutables();
            executables = Arrays.asList(patchExecutables);
            patchInstance.setExecutable(executables);

            //files
            List<String> filesModified = new ArrayList<String>();
            String[][] filesTouched = installedPatches[k].getFilesTouched();
            for (int j=0;j<filesTouched.length;j++){
                // Only the first element of each row of the files-touched table goes into the file
                // list.
                filesModified.add(filesTouched[j][0]);
            }
            patchInstance.setFile(filesModified);

            //required components
            List<FlexibleDataType> requiredComps = new ArrayList<FlexibleDataType>();
            PatchComponent[] requiredComponents = installedPatches[k].getRequiredComponents();
            // Required components keep only their id and version; optional components below are
            // copied the same way.
            for (int j=0;j<requiredComponents.length;j++){
                FlexibleDataType currentEntry = new FlexibleDataType();
                currentEntry.setId(requiredComponents[j].getID());
                currentEntry.setVersion(requiredComponents[j].getVersion());
                requiredComps.add(currentEntry);
            }
            patchInstance.setRequiredComponent(requiredComps);

            //optional components
            List<FlexibleDataType> optionalComps = new ArrayList<FlexibleDataType>();
            PatchComponent[] optionalComponents = installedPatches[k].getOptionalComponents();        
            for (int j=0;j<optionalComponents.length;j++){
                FlexibleDataType currentEntry = new FlexibleDataType();
                currentEntry.setId(optionalComponents[j].getID());
                currentEntry.setVersion(optionalComponents[j].getVersion());
                optionalComps.add(currentEntry);
            }
            patchInstance.setOptionalComponent(optionalComps);

            //platforms
            List<FlexibleDataType> platforms = new ArrayList<FlexibleDataType>();
            Platform[] patchPlatforms = installedPatches[k].getSupportedPlatforms();        
            for (int j=0;j<patchPlatforms.length;j++){
                FlexibleDataType currentEntry = new FlexibleDataType();
                // Platforms keep their description and id.
                currentEntry.setDescription(patchPlatforms[j].getDesc());
                currentEntry.setId(patchPlatforms[j].getID());
                platforms.add(currentEntry);
            }
            patchInstance.setOsPlatform(platforms);

            //add finally
            patch.add(patchInstance);         
        }
    }

    public void printPatches(){
        // Only a null patch list prints this message; an empty list prints nothing.
        if (this.patch == null){
            OLogger.println("The InventoryInstance is null");
            return;
        }
        
        for (int i=0;i<this.patch.size();i++){
            OLogger.println("patch id is: " + ((Patch)this.patch.get(i)).getPatchID());
        }
    }

    public HashMap getPatchesHashMap(){
        HashMap hashMapPatches = new HashMap();
        if (this.patch == null){
            return hashMapPatches;
        }        
        Patch p;

        for (int i=0;i <this.patch.size();i++){
            p = (Patch)this.patch.get(i);
            // Patches that share an id collapse to one entry, the one latest in the list.
            hashMapPatches.put(p.getPatchID(), p);
        }
        return hashMapPatches;
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller change this instance.
     */
    public List getPatchesList(){
        if (this.patch == null){
            return (new ArrayList());
        }
        return patch;
    }


    public HashMap getComponentsHashMap(){
        HashMap hashMapComponents = new HashMap();
        if (this.component == null){
            return hashMapComponents;
        }
        OUIComponent c;

        for (int i=0;i<this.component.size();i++){
            c = (OUIComponent)this.component.get(i);
            // Components that share an id collapse to one entry, the one latest in the list.
            hashMapComponents.put(c.getId(), c);
        }
        return hashMapComponents;
    }

    public List getComponentsList(){
        if (this.component == null){
            return (new ArrayList());
        }
        return component;
    }


    /**
     * A HashMap keyed by id, with no order; use getPatchSetsListInOrder() for sorted results.
     */
    public HashMap getPatchSetsHashMap(){
        HashMap hashMapPatchsets = new HashMap();
        if (this.patchset == null){
            return hashMapPatchsets;
        }

        OUIComponent c;
        // Later patchsets with the same id replace earlier ones in the map.
        for (int i=0;i<this.patchset.size();i++){
            c = (OUIComponent)this.patchset.get(i);
            hashMapPatchsets.put(c.getId(), c);
        }
        return hashMapPatchsets;        
    } 

    /**
     * Builds the sorted list by inserting each patchset in turn, so the work grows with the square
     * of the count; this instance's patchset list is not reordered.
     */
    public List getPatchSetsListInOrder(){

        List sortedPatchsets = new ArrayList();
        if (this.patchset == null){
            return sortedPatchsets;
        }

        for (int i=0;i<this.patchset.size();i++){
            insertIntoList((OUIComponent)this.patchset.get(i), sortedPatchsets);
        }
        return sortedPatchsets;        
    }  
    
    // Inserts the component into the list, keeping it sorted by id
    public static void insertIntoList(OUIComponent comp, List list){
        OUIComponent currentEntry;

        // An empty list takes the component directly, with nothing to compare against.
        if (list.size() == 0){
            list.add(comp);
            return;
        }

        for (int i=0;i<list.size();i++){
          currentEntry = (OUIComponent)list.get(i);
          if((comp.getId().compareTo(currentEntry.getId())) < 0){
              list.add(i, comp);
              return;
          }
        }        
        // No existing id is greater, so the component goes at the end.
        list.add(comp);
    }
}
