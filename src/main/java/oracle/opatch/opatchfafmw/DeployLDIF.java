/*
 * Loads an LDIF file into the LDAP server described by the context. It takes the host, port, bind
 * DN and password from the context's LDAP information and the file path from its LDIF entry. Load
 * failures are caught and logged, then reported through a resource-bundle error that carries the
 * LDIF name; they are not rethrown.
 */
package oracle.opatch.opatchfafmw;

import javax.naming.NamingException;

import oracle.jldif.util.LDIFLoadTool;
import oracle.jldif.util.UtilException;
import oracle.opatch.opatchfafmw.rb.RB;

final class DeployLDIF
implements Operation {
    @Override
    public void run(FMWContext context) {
        String ldifPath;
        String name;
        boolean isError = false;
        String errorMsg = "";
        name = "";
        try {
            LDAP ldap = context.getLDAPInformation();
            String ldapHost = ldap.getHostName();
            int ldapPort = ldap.getPort();
            String ldapBindDN = ldap.getBindDN();
            String password = ldap.getPassword();
            ldap.isSSLMode();
            LDIF ldiff = context.getLDiff();
            Logger.logi(ldap.toString());
            ldifPath = ldiff.getPath();
            name = ldiff.getName();
            Logger.logi(ldiff.toString());
            try {
                LDIFLoadTool ltool = new LDIFLoadTool();
                ltool.loadLdifFile(ldapHost, ldapPort, ldapBindDN, password, ldifPath, false);
            }
            catch (NamingException ne) {
                Logger.loge(ne);
                isError = true;
                errorMsg = ne.getMessage();
            }
            catch (UtilException ue) {
                Logger.loge(ue);
                isError = true;
                errorMsg = ue.getMessage();
            }
            catch (Throwable t) {
                RuntimeException fe = new RuntimeException(t.getMessage());
                fe.setStackTrace(t.getStackTrace());
                Logger.loge(fe);
                isError = true;
                errorMsg = fe.getMessage();
            }
        }
        finally {
            // isError is set only by the load handlers, so a failure while reading the context
            // propagates without this report.
            if (isError) {
                Logger.error(RB.Entry.ERROR_IN_DEPLOYING_LDIF_DATA_FILE, name, errorMsg);
            }
        }
    }
}
