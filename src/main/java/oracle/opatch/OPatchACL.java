/*
 * Guards access to shared patching state and operations by checking the caller's runtime type.
 * Each static method takes the calling object first and tests it with instanceof against a fixed
 * set of allowed classes. If the caller is allowed, the method forwards to OPatchEnv, OPatch,
 * Locker, OPatchSession, a session object or a PatchObject; otherwise it throws
 * IllegalAccessException. No fields are held here, so anything one allowed caller stores in
 * OPatchEnv is seen by every later reader. A null caller fails every instanceof test and is
 * refused, except in invokeOLogger, which leaves the decision to OLoggerACL.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

import oracle.opatch.diagtool.OPatchDiag;
import oracle.opatch.gi.GIPatching;
import oracle.opatch.gi.GIPatchingPrereq;
import oracle.opatch.gi.GIPatchingSessionInfo;
import oracle.opatch.gi.GIPatchingUtil;
import oracle.opatch.gi.RunExecutionSteps;
import oracle.opatch.opatchfafmw.checkApplicable;
import oracle.opatch.opatchfafmw.checkInstalledOneOffs;
import oracle.opatch.opatchlogger.FileFormatter;
import oracle.opatch.opatchlogger.MyConsoleHandler;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchlogger.OLoggerACL;
import oracle.opatch.opatchlogger.OLoggerImpl;
import oracle.opatch.opatchlogger.PlainFileFormatter;
import oracle.opatch.opatchprereq.OPatchChecks;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchutil.ApplyRollbackSql;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.opatchutil.NRollback;
import oracle.opatch.opatchutil.OPatchFmwPointer;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.opatchutil.UpdateRemoteNodes;
import oracle.opatch.opatchutil.checkComponents;

/**
 * Static-only gatekeeper: every method pairs one permission test with one delegated call. Widening
 * access means adding an instanceof clause, and the new class must be importable from this
 * package.
 */
public class OPatchACL
{

    /**
     * Only OPatchChecks may replace the remote node list; the array reference goes to OPatchEnv as
     * passed.
     */
    public static void setUserSuppliedRemoteNodes(Object caller, String []allNodes)
	throws IllegalAccessException
    {
	// A refusal-first guard: a rejected caller never reaches the OPatchEnv write below.
	if (!(caller instanceof OPatchChecks)) {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchChecks");
	}
	OPatchEnv.setUserSuppliedRemoteNodes(allNodes);
    }

    public static void setArgumentError(Object o, String str) 
	throws IllegalAccessException 
    {
	// Three session types may raise the argument-error flag. The flag is always set to true
	// together with the message str; nothing in this class ever clears it.
	if ((o instanceof PQSession) ||
	    (o instanceof GIPatchingPrereq) ||
	    (o instanceof OUSession)
	    ) {
	    OPatchEnv.setArgumentError(true, str);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for PQSession, GIPatchingPrereq and OUSession.");
	}
    }

    /**
     * Read-only access to the stored prereq option, limited to GIPatching.
     */
    public static String getPrereqOption(Object caller)
	throws IllegalAccessException
    {
	if (caller instanceof GIPatching) {
	    return OPatchEnv.getPrereqOption();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for GIPatching.");
	}
    }

    /**
     * PrereqAPI and OPatchContext share write access to the retry count; the value is passed
     * through unchecked, so zero or negative values reach OPatchEnv unchanged.
     */
    public static void setRetry(Object o, int retry)
        throws IllegalAccessException
    {
        if ((o instanceof PrereqAPI) ||
            (o instanceof OPatchContext)) {
            OPatchEnv.setRetry( retry );
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for PrereqAPI,OPatchContext");
        }
    }

    /**
     * Same inverted guard as setOracleHome: refuse first, otherwise store the delay as given.
     */
    public static void setDelay(Object o, int delay)
        throws IllegalAccessException
    {
        if ( !(o instanceof OPatchContext) ) {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext");
        } else {
            OPatchEnv.setDelay( delay );
        }
    }

    /**
     * OPatchChecks and OPatchContext may both set the home path, but only an OPatchContext call
     * goes on to reset the inventory location and the environment.
     */
    public static void setOracleHome(Object o, String oracleHomePath)
        throws IllegalAccessException
    {
        if (!(o instanceof OPatchChecks) &&
	  !(o instanceof OPatchContext)) {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchChecks and OPatchContext.");
        }
        // The path is stored before the context-only steps run, so both allowed callers leave
        // OPatchEnv with the new home.
        OPatchEnv.setOracleHome(oracleHomePath);

        // For OPatchContext the inventory location is derived from the same home with a null
        // second argument, and then setupEnvironment runs for that home. An OPatchChecks caller
        // gets neither step.
        if (o instanceof OPatchContext) {
            OPatchEnv.setOUILocation(oracleHomePath, null);
            OPatch.setupEnvironment( oracleHomePath);
        }
    }

    /**
     * Writes onto the supplied MergedPatchObject rather than into OPatchEnv, so the effect is
     * limited to that one object. A null obj fails only after the permission check has passed.
     */
    public static void setProductsList(Object o, MergedPatchObject obj, ArrayList productsList)
        throws IllegalAccessException
    {
        if (!(o instanceof NApply)) {
            throw new IllegalAccessException("Permission denied. Access is available only for NApply.");
        }
        obj.setProductsList(productsList);
    }

    public static void setRunSql(Object o, boolean runSql)
        throws IllegalAccessException
    {
        if (!(o instanceof ApplyRollbackSql)) {
            throw new IllegalAccessException("Permission denied. Access is available only for ApplyRollbackSql.");
        }
        OPatchEnv.setRunSql(runSql);
    }
    
    /**
     * Hands the inventory's home list to OPatchFmwPointer alone; the array returned is whatever
     * the inventory returns.
     */
    public static OPatchSDK.OracleHome[] getOracleHomes(Object o, GenericInventory inv)
        throws IllegalAccessException
    {
        if (!(o instanceof OPatchFmwPointer)) {
            throw new IllegalAccessException("Permission denied. Access available only for OPatchFmwPointer.");
        }
        return inv.getOracleHomes();
    }

    /**
     * Three checker classes may drop the lock for a given home path; any other caller is refused
     * before Locker is touched.
     */
    public static void releaseOUILock(Object o, String homePath)
        throws IllegalAccessException
    {
        if (!(o instanceof checkApplicable) &&
            !(o instanceof checkComponents) &&
            !(o instanceof checkInstalledOneOffs)) {
            throw new IllegalAccessException("Permission denied. Access available only for oracle.opatch.opatchfafmw"+
                " -> checkApplicable, checkInstalledOneOffs & oracle.opatch.opatchutil -> checkComponents");
        }
        Locker.releaseOUILock(homePath);
    }
    /**
     * ApplyRollbackSql and GIPatchingUtil may overwrite the global patch location, and the later
     * of the two writes wins.
     */
    public static void setPatchLocation(Object o, String absPatchLocation)
        throws IllegalAccessException
    {
        if ((!(o instanceof ApplyRollbackSql))&&
            (!(o instanceof GIPatchingUtil))
                ) {
            throw new IllegalAccessException("Permission denied. Access is available for ApplyRollbackSql or GIPatchingUtil.");
        }
        OPatchEnv.setPatchloc(absPatchLocation);
    }

    /**
     * The integer format code is stored without any range check.
     */
    public static void setPatchFormat(Object o, int patchFormat)
        throws IllegalAccessException
    {
        if (!(o instanceof GIPatchingUtil)) {
            throw new IllegalAccessException("Permission denied. Access is available only for GIPatchingUtil.");
        }
        OPatchEnv.setPatchFormat(patchFormat);
    }

    /**
     * Runs a rollback session on behalf of NRollback only. Every argument is passed straight to
     * RollbackSession.process.
     */
    public static void processRollback(Object caller, RollbackSession rSess, String oracleHomePath, 
	String patchStorageDirPath, String opatchLevel, PatchObject patchObj)
	throws IllegalAccessException, RuntimeException, Error
    {
	if (caller instanceof NRollback) {
	    // The catch blocks rethrow the very same object, so callers see exactly what process
	    // threw, with its stack trace unchanged.
	    try {
		rSess.process(oracleHomePath, patchStorageDirPath, opatchLevel, patchObj);
	    } catch (RuntimeException rE) {
		throw rE;
	    } catch (Error Err) {
		throw Err;
	    }
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for NRollback.");
	}
    }

    /**
     * The apply counterpart of processRollback, limited to NApply. The patch action set is handed
     * to ApplySession.process unchanged.
     */
    public static void processApply(Object caller, ApplySession aSess, String patchLoc, 
	String oracleHomePath, PatchObject patchObj, HashSet patchActionSet)
	throws IllegalAccessException, RuntimeException, Error
    {
	if (caller instanceof NApply) {
	    // RuntimeException and Error are rethrown as caught; nothing is wrapped or logged here.
	    try {
		aSess.process(patchLoc, oracleHomePath, patchObj, patchActionSet);
 	    } catch (RuntimeException rE) {
		throw rE;
	    } catch (Error Err) {
		throw Err;
	    }
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for NApply.");
	}
    }

    /**
     * Lists patches for GIPatchingUtil, then decides in a finally block whether to release the
     * home lock.
     */
    public static void processLspatches(Object caller, LsPatchesSession lsPatchesSess, String oracleHomePath)
        throws IllegalAccessException
    {
        if (caller instanceof GIPatchingUtil) {
            try {
            // Any exception from process still runs the finally block. If the release there also
            // throws, that newer exception replaces the original one.
            lsPatchesSess.process(oracleHomePath);
            } finally {
                // The marker path is the patch storage directory plus the platform separator plus
                // "patch_locked". For a storage directory S it is S/patch_locked on Unix-like
                // systems.
                String patchStorageDir = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
                StringBuffer fileNameBuff = new StringBuffer(patchStorageDir);
                fileNameBuff.append(File.separator);
                fileNameBuff.append("patch_locked");
                File lockFile = new File(fileNameBuff.toString());
                // While that marker file exists the lock is kept. It is released only when no
                // marker is present, whether or not process succeeded.
                if(!lockFile.exists())
                {
                    Locker.releaseOUILock( oracleHomePath );
                }
            }
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for GIPatchingUtil.");
        }
    }

    /**
     * This setter and the five below it are reserved for OPatchUtilHelper. Each one stores an
     * action object on the given PatchObject rather than in OPatchEnv.
     */
    public static void setPreReadMeAction(Object caller, PreReadMeAction preReadMeAct, PatchObject patchObj)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setPreReadMeAction(preReadMeAct);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Pre-script action, stored with the same check and target as the pre-readme action.
     */
    public static void setPreScriptAction(Object caller, PreScriptAction  preScriptAct, PatchObject patchObj)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setPreScriptAction(preScriptAct);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Init-phase readme action, stored on the given patch object.
     */
    public static void setInitReadMeAction(Object caller, InitReadMeAction initReadMeAction, PatchObject patchObj)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setInitReadMeAction(initReadMeAction);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Init-phase script action, stored on the given patch object.
     */
    public static void setInitScriptAction(Object caller, InitScriptAction initScriptAction, PatchObject patchObj)
        throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setInitScriptAction(initScriptAction);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Post-phase readme action, stored on the given patch object.
     */
    public static void setPostReadMeAction(Object caller, PostReadMeAction postReadMeAction, PatchObject patchObj)
        throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setPostReadMeAction(postReadMeAction);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Post-phase script action, the last of the six per-patch action setters.
     */
    public static void setPostScriptAction(Object caller, PostScriptAction postScriptAction, PatchObject patchObj)
        throws IllegalAccessException
    {
	if (caller instanceof OPatchUtilHelper) {
	    patchObj.setPostScriptAction(postScriptAction);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchUtilHelper.");
	}
    }

    /**
     * Five apply, rollback and deploy types may switch local mode; the flag is global, so it
     * affects every later reader of OPatchEnv.
     */
    public static void setLocal(Object caller, boolean isLocal)
	throws IllegalAccessException
    {
	if (caller instanceof NApply || caller instanceof NRollback || caller instanceof FMWHandler ||
	    caller instanceof ApplyDeploySession || caller instanceof RollbackDeploySession ) {
	    OPatchEnv.setLocal(isLocal);
	} else {
	    throw new IllegalAccessException("Premission denied. Access is available only for NApply/NRollback/ApplyDeploySession/RollbackDeploySession/FMWHandler.");
	}
    }

    /**
     * Read access is limited to GIPatchingSessionInfo, while writes go through
     * setInvPtrLocSpecified below.
     */
    public static boolean isInvPtrLocSpecified(Object caller)
        throws IllegalAccessException
    {
        if (caller instanceof GIPatchingSessionInfo) {
            return OPatchEnv.isInvPtrLocSpecified();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for GIPatchingSessionInfo.");
        }
    }

    /**
     * Takes no value: each allowed call marks the inventory pointer as specified, and nothing here
     * unmarks it.
     */
    public static void setInvPtrLocSpecified(Object caller)
	throws IllegalAccessException
    {
        if (caller instanceof OPatchChecks || caller instanceof OPatchDiag) {
	    OPatchEnv.setInvPtrLocSpecified();
	} else {
	    throw new IllegalAccessException("Premission denied. Access is available only for OPatchDiag.");
	}
    }

    /**
     * Same two allowed callers as setInvPtrLocSpecified. Callers usually set both, but this class
     * does not enforce any order between them.
     */
    public static void setInvPtrLoc(Object caller, String invPtrLoc)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchChecks || caller instanceof OPatchDiag) {
	    OPatchEnv.setInvPtrLoc(invPtrLoc);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchDiag.");
	}
    }

    /**
     * Runs the environment setup for the given home without storing that path in OPatchEnv, unlike
     * setOracleHome.
     */
    public static void setupEnvironment(Object caller, String orahome)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchChecks || caller instanceof OPatchDiag) {
	    OPatch.setupEnvironment(orahome);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchDiag.");
	}
    }

    /**
     * Only UpdateRemoteNodes may record the local node name.
     */
    public static void setLocalNode(Object caller, String localNode)
	throws IllegalAccessException
    {
	if (caller instanceof UpdateRemoteNodes) {
	    OPatchEnv.setLocalNode(localNode);
	} else {
	    throw new IllegalAccessException("Premission denied. Access is available only for UpdateRemoteNodes");
	}
    }


    /**
     * The all-node flag follows the same NApply/NRollback restriction as setLocal, apart from the
     * deploy and FMW types.
     */
    public static void setAllNode(Object caller, boolean allnode)
	throws IllegalAccessException
    {
	if (caller instanceof NApply || caller instanceof NRollback) {
	    OPatchEnv.setAllNode(allnode);
	} else {
	    throw new IllegalAccessException("Premission denied. Access is available only for NApply/NRollback");
	}
    }

    /**
     * The JRE and JDK setters and getters are all limited to OPatchContext, so it is the only
     * class here that can both write and read these locations.
     */
    public static void setJreLoc(Object caller, String jreLoc)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchContext) {
	    OPatchEnv.setJreLoc(jreLoc);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for  OPatchContext.");
	}
    }

    /**
     * Returns whatever was last stored through setJreLoc.
     */
    public static String getJreLoc(Object caller)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchContext) {
	    return OPatchEnv.getJreLoc();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext");
	}
    }

    /**
     * Stores the JDK location as given, with no validation of the path.
     */
    public static void setJdkLoc(Object caller, String jdkLoc)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchContext) { 
	    OPatchEnv.setJdkLoc(jdkLoc);
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for  OPatchContext.");
	}
    }

    /**
     * Returns whatever was last stored through setJdkLoc.
     */
    public static String getJdkLoc(Object caller)
	throws IllegalAccessException
    {
	if (caller instanceof OPatchContext) {
	    return OPatchEnv.getJdkLoc();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
	}
    }

    /**
     * From here on, the patch accessors are limited to OPatchPatch. This one reads components
     * directly from the patch object, while most of the others read through getPatchInventory().
     */
    public static PatchComponent[] getPatchComponents(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchComponents();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Each call fetches the inventory again, so it reflects the patch object's current inventory
     * rather than a cached copy.
     */
    public static String getFormatCreationDate(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getFormatCreationDate();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Exposes the whole PatchInventory, so OPatchPatch can reach any of the fields the narrower
     * accessors cover.
     */
    public static PatchInventory getPatchInventory(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Asks the patch object itself, not its inventory.
     */
    public static boolean isPortalPatch(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.isPortalPatch();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Returns the minimum tool version string recorded in the patch inventory.
     */
    public static String getMinOPatchVersion(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getMinOPatchVersion();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * The value exposed as the unique identifier is the inventory's PSE number.
     */
    public static String getUniquePatchIdentifier(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPSENumber();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Prerequisite patches of WLSPatch type; the plain string form comes from getPrereqOneOffs
     * below.
     */
    public static WLSPatch[] getWlsPrereqOneOffs(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getWlsPrereqOneOffs();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Prerequisite, corequisite and overlay lists are returned as the inventory's arrays, with no
     * filtering here.
     */
    public static String[] getPrereqOneOffs(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPrereqOneOffs();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Corequisite one-off IDs from the inventory.
     */
    public static String[] getCoreqOneOffs(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getCoreqOneOffs();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Overlay one-off IDs from the inventory.
     */
    public static String[] getOverLayOneOffs(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getOverLayOneOffs();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Reads the instanceShutdownMessage field directly rather than through a getter.
     */
    public static String getInstanceShutdownMessage(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().instanceShutdownMessage;
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Description text from the patch inventory.
     */
    public static String getPatchDescription(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPatchDescription();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Language value from the patch inventory.
     */
    public static String getPatchLanguage(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPatchLanguage();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Patch model string from the patch inventory.
     */
    public static String getPatchModel(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPatchModel();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Prerequisite bug list from the patch inventory.
     */
    public static String[] getPrereqBugList(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().getPrereqBugList();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }


    /**
     * Translatable flag from the patch inventory, the last accessor limited to OPatchPatch.
     */
    public static boolean isTranslatable(Object caller, PatchObject patchObject)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchPatch) {
            return patchObject.getPatchInventory().isTranslatable();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchPatch.");
        }
    }

    /**
     * Records the patch ID to roll back, settable only by OPatchContext.
     */
    public static void setRollbackPatchid(Object caller, String patchid) throws IllegalAccessException
    {
    	if (caller instanceof OPatchContext) {
    	    OPatchEnv.setRollbackPatchid(patchid);
    	} else {
    	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
    	}
    }

    /**
     * OPatchTarget alone decides whether the home is treated as standalone.
     */
    public static void setStandAloneHome(Object caller, boolean standalonehome) throws IllegalAccessException
    {
        if (caller instanceof OPatchTarget) {
            OPatchEnv.setStandAloneHome(standalonehome);
        } else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchTarget.");
	}
    }

    /**
     * OPatchContext and OPatchTarget may both set the user patch ID list; the array goes to
     * OPatchEnv as passed.
     */
    public static void setUserSuppliedPatchIDs(Object caller, String [] list) throws IllegalAccessException
    {
        if (caller instanceof OPatchContext || caller instanceof OPatchTarget) {
            OPatchEnv.setUserSuppliedPatchIDs(list);
        } else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
	}
    }

    /**
     * Silent mode can be set by OPatchContext, NApply or NRollback, and the last writer wins.
     */
    public static void setSilent(Object caller, boolean isSilent) throws IllegalAccessException 
    {
        if ((caller instanceof OPatchContext) || caller instanceof NApply || caller instanceof NRollback) {
            OPatchEnv.setSilent(isSilent);
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
        }
    }

    /**
     * The only method without its own instanceof test. The caller object is handed to OLoggerACL
     * together with the method name and arguments, so any permission decision is made there.
     */
    public static Object invokeOLogger(Object caller, String method, Object [] paramsList)
        throws IllegalAccessException
    {
        return OLoggerACL.invokeOLogger(caller, method, paramsList);

    }

    /**
     * The version comes from OPatchSession, not from OPatchEnv.
     */
    public static String getOPatchVersion(Object caller) throws IllegalAccessException
    {
	if (caller instanceof OPatchContext) {
	    return OPatchSession.getVersion();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
	} 
    }

    /**
     * The release date is a fixed string literal; it is not derived from the version or any build
     * data.
     */
    public static String getOPatchReleaseDate(Object caller) throws IllegalAccessException
    {
        if (caller instanceof OPatchContext) {
            String date = "Nov 30, 2012";
            return date;
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
        }
    }

    /**
     * Level.parse accepts level names or integer strings, so "FINE" is stored as 500. An
     * unrecognised name throws IllegalArgumentException and null throws NullPointerException, in
     * both cases after the permission check has passed.
     */
    public static void setLogFileLevel(Object caller, String level)
        throws IllegalAccessException
    {
        if (caller instanceof OPatchContext) {
            OPatchEnv.setFileLogLevel(Level.parse(level).intValue());
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OPatchContext.");
        }
    }

    /**
     * The console and file level getters are limited to OLoggerImpl. They return the int form that
     * setLogFileLevel stores.
     */
    public static int getConsoleLogLevel(Object caller)
        throws IllegalAccessException
    {
        if (caller instanceof OLoggerImpl) {
            return OPatchEnv.getConsoleLogLevel();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLoggerImpl.");
        }
    }

    /**
     * Returns the file log level last stored, for example 500 after setLogFileLevel("FINE").
     */
    public static int getFileLogLevel(Object caller)
        throws IllegalAccessException
    {
        if (caller instanceof OLoggerImpl) {
            return OPatchEnv.getFileLogLevel();
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLoggerImpl.");
        }
    }

    /**
     * Path resolution for the java log file is left entirely to OPatchEnv for the given home.
     */
    public static String getLogFileForJavaLog(Object caller, String oracleHomePath)
        throws IllegalAccessException
    {
        if (caller instanceof OLoggerImpl) {
            return OPatchEnv.getLogFileForJavaLog(oracleHomePath);
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLoggerImpl.");
        }
    }

    /**
     * Unlike the neighbouring log-path getters, this one accepts both OLogger and OLoggerImpl.
     */
    public static String getLogFileLocation(Object caller, String oraclHomePath)
        throws IllegalAccessException
    {
        if (caller instanceof OLogger || caller instanceof OLoggerImpl) {
            return OPatchEnv.getLogFileLocation(oraclHomePath);
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLogger or OLoggerImpl.");
        }
    }

    /**
     * Only OLogger may ask where the inventory listing output goes.
     */
    public static String getLsInvOutputFileLocation(Object caller, String oraclHomePath)
        throws IllegalAccessException
    {
        if (caller instanceof OLogger) {
            return OPatchEnv.getLsInvOutputFileLocation(oraclHomePath);
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLogger.");
        }
    }

    /**
     * Returns the combined name and location string built by OPatchEnv for the given home.
     */
    public static String getLogFileNameAndLocation(Object caller, String oracleHomePath)
        throws IllegalAccessException
    {
        if (caller instanceof OLoggerImpl) {
            return OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLoggerImpl.");
        }
    }


    /**
     * OLogger, FileFormatter, MyConsoleHandler and PlainFileFormatter may read a state's order.
     * getStateName below excludes OLogger.
     */
    public static int getStateOrder(Object caller, OPatchState state)
        throws IllegalAccessException
    {
        if (caller instanceof OLogger || caller instanceof FileFormatter || caller instanceof MyConsoleHandler || caller instanceof PlainFileFormatter) {
            return state.getStateOrder( );
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for OLogger, FileFormatter, MyConsoleHandler or PlainFileFormatter.");
        }
    }

    /**
     * State names are available to the three formatter and handler types only.
     */
    public static String getStateName(Object caller, OPatchState state)
        throws IllegalAccessException
    {
        if (caller instanceof FileFormatter || caller instanceof MyConsoleHandler || caller instanceof PlainFileFormatter) {
            return state.getStateName( );
        } else {
            throw new IllegalAccessException("Permission denied. Access is available only for FileFormatter.");
        }
    }

    /**
     * Only FileFormatter may request the space padding string; the count is passed on unchecked.
     */
    public static String getSpaceString(Object caller, int numberOfSpaces)
        throws IllegalAccessException
    {
        if (caller instanceof FileFormatter) {
            return OPatchEnv.getSpaceString( numberOfSpaces);
        }else{
            throw new IllegalAccessException("Permission denied. Access is available only for FileFormatter.");
        }
    }

    /**
     * FileFormatter and MyConsoleHandler may check whether the exit was requested by the user.
     */
    public static boolean isExitWithUserReq(Object caller)
        throws IllegalAccessException
    {
        if (caller instanceof FileFormatter || caller instanceof MyConsoleHandler) {
            return OPatchEnv.isExitWithUserReq();
        }else{
            throw new IllegalAccessException("Permission denied. Access is available only for FileFormatter.");
        }
    }

    /**
     * OLogger, GIPatching and RunExecutionSteps may all set the exit code; each write replaces the
     * last.
     */
    public static void setOpatchExitCode(Object caller, int opExitCode)
        throws IllegalAccessException
    {
        if (caller instanceof OLogger || caller instanceof GIPatching || caller instanceof RunExecutionSteps) {
            OPatchEnv.setOpatchExitCode(opExitCode);
        }else{
            throw new IllegalAccessException("Permission denied. Access is available only for OLogger.");
        }
    }


    /**
     * The OCM flag and the response file location are readable only by GIPatching.
     */
    public static boolean isOCMResponseFile(Object caller)
	throws IllegalAccessException
     {
	if (caller instanceof GIPatching) {
	    return OPatchEnv.isOCMResponseFile();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for GIPatching.");
        }
     }

    /**
     * Returns the stored OCM response file location as kept by OPatchEnv.
     */
    public static String getOCMResponseFileLoc(Object caller)
	throws IllegalAccessException
    {
	if (caller instanceof GIPatching) {
	    return OPatchEnv.getOCMResponseFileLoc();
	} else {
	    throw new IllegalAccessException("Permission denied. Access is available only for GIPatching.");
	}
    }

    /**
     * The home given on the command line is readable by the two GI session and utility types.
     */
    public static String getCmdOracleHome(Object caller)
	throws IllegalAccessException
    {
	if (caller instanceof GIPatchingSessionInfo 
	    || caller instanceof GIPatchingUtil) {
     	    return OPatchEnv.getCmdOracleHome();
	} else {
 	    throw new IllegalAccessException("Permission denied. Access is available for GIPatchingSessionInfo or GIPatchingUtil.");
	}
    }
}
