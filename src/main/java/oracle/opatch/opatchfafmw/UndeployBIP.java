/*
 * Undeploys the BIP entries held by the context by passing the Oracle home, the exploded patch
 * root, the entries' paths relative to the Oracle home, the patch ID and the interview properties
 * to OpatchEntryPoint.undeploy. The relative paths are gathered into an array and logged before
 * the call. Null properties are only noted in the log and passed on as null. An undeploy failure
 * is logged and rethrown as RuntimeException.
 */
package oracle.opatch.opatchfafmw;

import java.io.File;
import java.util.Properties;

import oracle.as.biapps.patch.framework.opatch.OpatchEntryPoint;

/**
 * This class undeploys the BIP archives and web catalog archives.
 *
 */
final class UndeployBIP implements Operation {

    public void run(FMWContext c) {

        boolean isError = false;
        try {

            String oh = c.getOracleHome();
            String patchLoc = c.getPatchLocation();
            String patchID = c.getPatchID();
            // The array is sized from the collection, and count tracks the next slot, so after the
            // loop it equals the number of entries visited.
            String[] copyListRelativeToOracleHome = new String[c.getBIP().size()];
            String BIHome = "";
            int count = 0;
            Logger.logi("[BIP] BIP UnDeploy List: ");
            for (BIP bi : c.getBIP()) {
                copyListRelativeToOracleHome[count] = bi.getRelativePath();
                BIHome = bi.getBIHome();
                Logger.logi(bi.toString());
                count++;
            }

            for (int i = 0; i < count; i++) {
                Logger.logi("Copy path relative to OH: " + copyListRelativeToOracleHome[i]);
            }

            if (Logger.debug) {
                Logger.debug("[BIP] Oracle home : " + oh);
                Logger.debug("[BIP] Patch archive root : " + patchLoc);
                Logger.debug("[BIP] Patch ID : " + patchID);
            }

            Properties p = c.getInterviewProperties();
            // A null value is not treated as an error.
            if (p == null) {
                Logger.logi("[BIP] Since property object is null, there are no interview elements defined in automation.xml");
            }

            File oracleHome = new File(oh);
            File explodedPatchArchiveRoot = new File(patchLoc);

            try {
                // An undeploy failure is logged, sets isError and is rethrown, so the caller sees
                // it.
                OpatchEntryPoint.undeploy(oracleHome, explodedPatchArchiveRoot, copyListRelativeToOracleHome, patchID, p);

            } catch (Exception e) {
                Logger.logi("[BIP UNDEPLOY ERROR] " + e.getMessage());
            	Logger.loge(e);
                isError = true;
                throw new RuntimeException(e);
            }
            return;
        } catch (Throwable e) {
            // Any Throwable, including the wrapped undeploy failure, is rethrown unchanged.
            throw e;
        }
    }
}
