/*
 * Turns an opatch or opatchauto argument array into settings on OPatchEnv and returns the session
 * constant that will run the command. parse picks the command from args[0] and takes the plain
 * words that may follow it: the patch location, the utility name or the prereq name. It then hands
 * the rest to parseOptions, which sends each option to setFlag or setValue. The opatchauto path
 * first fills the static autoOptions list for its command, and parseOptions checks that list only
 * in that mode. Bad input is recorded as a syntax or argument error on OPatchEnv rather than
 * thrown, and option parsing stops at the first one.
 */
package oracle.opatch;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import oracle.opatch.gi.GIPatching;
import oracle.opatch.gi.GIPatchingHelper;
import oracle.opatch.gi.GIPatchingPrereq;

/**
 * Reads the command line into OPatchEnv and answers the session constant of OPatchSession that
 * runs it: null for a bare -help. An unknown command or option sets the syntax error of
 * OPatchEnv, which main reports.
 */
public class CmdLineParser
{
    // options followed by a value
    private static final String[] VALUE_OPTIONS = {
        "-oh", "-invptrloc", "-ph", "-id", "-remote_nodes", "-supplied_nodes", "-connectstring",
        "-sql_script", "-jre", "-jdk", "-property_file", "-retry", "-delay", "-domain", "-ocmrf",
        "-xml", "-source", "-dest", "-query_file", "-database", "-phbasedir", "-phbasefile"
    };

    // options without a value
    private static final String[] FLAG_OPTIONS = {
        "-silent", "-no_relink", "-no_patchgen", "-report", "-local", "-all_nodes", "-run_sql",
        "-auto", "-fmw", "-help", "-h", "-analyze", "-nonrolling", "-norestart",
        "-generatesteps"
    };

    // the options each opatchauto command reads besides -oh, -invPtrLoc and -help
    private static final String[][] AUTO_OPTIONS = {
        {"apply", "-database -analyze -nonrolling -norestart -ocmrf -generatesteps"},
        {"rollback", "-database -analyze -nonrolling -norestart -generatesteps"},
        {"prereq", "-database -ph -phbasedir -phbasefile"},
        {"lspatches", "-database -id -query_file"},
        {"generateapplysteps", "-database"},
        {"generaterollbacksteps", "-database"},
        {"checkstackstatus", "-remote_nodes"}
    };

    // the options the opatchauto command being parsed reads, blank-separated
    private static String autoOptions = "";

    /**
     * args must hold at least one element, since args[0] is read in either path. Returns null for
     * an unknown command or when the first word is an option, as in "opatch -help". Otherwise it
     * returns the matched session, even when a syntax error was recorded.
     */
    public static OPatchSession parse(String[] args)
    {
        if (OPatchEnv.calledByOPatchauto())
        {
            return parseOPatchauto(args);
        }
        // Commands are matched ignoring case here, unlike the opatchauto path, which compares
        // args[0] as typed.
        String command = args[0].toLowerCase();
        OPatchSession session = null;
        // how many words may follow the command before the options
        int words = 0;
        // apply and query take one word, the patch location; prereq takes one, its check name;
        // util takes up to two, the utility and, for napply, its patch location; the remaining
        // commands take none.
        if (command.equals("apply") || command.equals("query"))
        {
            session = command.equals("apply") ? OPatchSession.APPLY : OPatchSession.QUERY;
            words = 1;
        }
        else if (command.equals("rollback"))
        {
            session = OPatchSession.ROLLBACK;
        }
        else if (command.equals("lsinventory") || command.equals("lsinv"))
        {
            session = OPatchSession.LSINVENTORY;
        }
        else if (command.equals("lspatches"))
        {
            session = OPatchSession.LSPATCHES;
        }
        else if (command.equals("compare"))
        {
            session = OPatchSession.COMPARE;
        }
        else if (command.equals("version"))
        {
            session = OPatchSession.VERSION;
        }
        else if (command.equals("fmw"))
        {
            session = OPatchSession.FMW;
        }
        else if (command.equals("util") || command.equals("prereq"))
        {
            session = command.equals("util") ? OPatchSession.UTIL : OPatchSession.PREREQ;
            words = command.equals("util") ? 2 : 1;
        }
        else if (command.equals("napply") || command.equals("nrollback"))
        {
            // napply and nrollback run as util with the utility already chosen, so the word loop
            // below takes its else branch and treats napply's one word as the patch location.
            session = OPatchSession.UTIL;
            OPatchEnv.setUtilOption(command);
            words = command.equals("napply") ? 1 : 0;
        }
        else if (!command.startsWith("-"))
        {
            // A first word starting with "-" falls through with a null session, so a bare option
            // list is still parsed.
            OPatchEnv.setSyntaxError("Unknown command \"" + args[0] + "\".");
            return null;
        }
        // The session type is "" when no command word was given.
        OPatchEnv.setSessionType(session == null ? "" : session.getSessionName());

        // Without a command word, option parsing starts at args[0].
        int i = command.startsWith("-") ? 0 : 1;
        // Stops at the first option or when the allowed word count is used up; extra plain words
        // are left to parseOptions, which rejects them as unknown options.
        for (; i < args.length && words > 0 && !args[i].startsWith("-"); i++, words--)
        {
            // Trace for "util napply /p": words is 2, napply is stored as the utility and words
            // drops to 1, so /p becomes the patch location. For "util X" the extra decrement ends
            // the loop after the utility name.
            if (session == OPatchSession.UTIL && OPatchEnv.getUtilOption().equals(""))
            {
                OPatchEnv.setUtilOption(args[i]);
                if (!args[i].equalsIgnoreCase("napply"))
                {
                    words--;
                }
            }
            else if (session == OPatchSession.PREREQ)
            {
                OPatchEnv.setPrereqOption(args[i]);
            }
            else
            {
                OPatchEnv.setPatchloc(new File(args[i]).getAbsolutePath());
            }
        }
        // On a bad option the session is returned at once; the error is already on OPatchEnv and
        // the checks below are skipped.
        if (!parseOptions(args, i, false))
        {
            return session;
        }

        // With -help these requirements are waived, so help can be shown for an incomplete
        // command.
        if (session == OPatchSession.UTIL && OPatchEnv.getUtilOption().equals("") && !OPatchEnv.isHelp())
        {
            OPatchEnv.setSyntaxError("The util command needs the name of the utility.");
        }
        else if (session == OPatchSession.COMPARE && !OPatchEnv.isHelp()
                 && (OPatchEnv.getXMLCompare_loc1() == null || OPatchEnv.getXMLCompare_loc2() == null))
        {
            OPatchEnv.setSyntaxError("The compare command needs -source <file> and -dest <file>.");
        }
        else if ((session == OPatchSession.ROLLBACK || OPatchEnv.getUtilOption().equalsIgnoreCase("nrollback"))
                 && OPatchEnv.getRollbackPatchid() == null && !OPatchEnv.isHelp())
        {
            // -id is the only source of the rollback id, for both rollback and nrollback.
            OPatchEnv.setSyntaxError("Please give the patch to roll back with -id <id>.");
        }
        return session;
    }

    /**
     * The opatchauto command line: apply, rollback, version, lspatches, the utilities of
     * GIPatchingUtil and prereq with a check of GIPatchingPrereq.
     */
    private static OPatchSession parseOPatchauto(String[] args)
    {
        // Every opatchauto command returns this one session object; apply and rollback also set
        // its operation.
        GIPatchingSession session = OPatchSession.OPATCHAUTO;
        // Matched exactly as typed for help, apply, rollback, version and prereq.
        String command = args[0];
        int i = 1;
        // the bundle location may follow these commands
        boolean location = true;
        if (command.equals("-help") || command.equals("-h"))
        {
            OPatchEnv.setHelp(true);
            return null;
        }
        else if (command.equals("apply") || command.equals("rollback"))
        {
            boolean apply = command.equals("apply");
            OPatchEnv.setSessionType(apply ? "giapply" : "girollback");
            session.setGIPatchingOperation(apply ? GIPatching.GIPatchingOperation.APPLY
                                                 : GIPatching.GIPatchingOperation.ROLLBACK);
        }
        else if (command.equals("version"))
        {
            OPatchEnv.setSessionType("giversion");
            // version takes no bundle location, so a plain word after it reaches parseOptions,
            // which rejects it.
            location = false;
        }
        else if (command.equals("prereq"))
        {
            OPatchEnv.setSessionType("giprereq");
            // The check name is optional and must come right after prereq; an option here means
            // none was given.
            if (i < args.length && !args[i].startsWith("-"))
            {
                // Names matching a method of java.lang.Object, ignoring case, are refused even
                // when isPrereqOptionValid accepts them.
                if (!GIPatchingSession.isPrereqOptionValid(args[i]) || isObjectMethod(args[i]))
                {
                    OPatchEnv.setSyntaxError("Unknown prereq \"" + args[i] + "\".");
                    return session;
                }
                OPatchEnv.setPrereqOption(args[i].toLowerCase());
                i++;
            }
        }
        else if (GIPatchingSession.isGIUtils(command) && !isObjectMethod(command)
                 && !command.equalsIgnoreCase("checkMethod") && !command.equalsIgnoreCase("defaultOption"))
        {
            // Utility names are refused when they match an Object method or are checkMethod or
            // defaultOption, ignoring case; lspatches starts with an empty patch location.
            OPatchEnv.setSessionType("giutil");
            OPatchEnv.setUtilOption(command.toLowerCase());
            if (command.equalsIgnoreCase("lspatches"))
            {
                OPatchEnv.setPatchloc("");
            }
        }
        else
        {
            OPatchEnv.setSyntaxError("Unknown command \"" + command + "\".");
            return null;
        }
        // Reset on each call because autoOptions is static; the blanks at both ends let
        // parseOptions match whole words. For apply the result is " -oh -invptrloc -help -h
        // -database -analyze -nonrolling -norestart -ocmrf -generatesteps ", while a command with
        // no row, such as version, keeps only the four base options.
        autoOptions = " -oh -invptrloc -help -h ";
        for (int j = 0; j < AUTO_OPTIONS.length; j++)
        {
            if (AUTO_OPTIONS[j][0].equalsIgnoreCase(command))
            {
                autoOptions = autoOptions + AUTO_OPTIONS[j][1] + " ";
            }
        }
        // For prereq this is the word after the check name, so "prereq X /bundle" sets both.
        if (location && i < args.length && !args[i].startsWith("-"))
        {
            OPatchEnv.setPatchloc(new File(args[i]).getAbsolutePath());
            i++;
        }
        // -generatesteps turns apply or rollback into the matching steps utility; only the apply
        // and rollback rows of AUTO_OPTIONS accept that flag.
        if (parseOptions(args, i, true) && OPatchEnv.isGenerateSteps())
        {
            OPatchEnv.setUtilOption(OPatchEnv.getSessionType().equals("girollback")
                                    ? "generaterollbacksteps" : "generateapplysteps");
        }
        return session;
    }

    /**
     * Compares against the public methods of java.lang.Object, ignoring case.
     */
    private static boolean isObjectMethod(String name)
    {
        for (Method m : Object.class.getMethods())
        {
            if (m.getName().equalsIgnoreCase(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match; callers pass the option already lowercased.
     */
    private static boolean contains(String[] list, String word)
    {
        for (int i = 0; i < list.length; i++)
        {
            if (list[i].equals(word))
            {
                return true;
            }
        }
        return false;
    }

    /** Reads the options from args[start]; false (and a syntax error) on a bad option. */
    private static boolean parseOptions(String[] args, int start, boolean auto)
    {
        // Plain words that are neither options nor values go to GIPatchingPrereq only in
        // opatchauto prereq; elsewhere they are errors.
        boolean prereq = auto && OPatchEnv.getSessionType().equals("giprereq");
        for (int i = start; i < args.length; i++)
        {
            // Options match ignoring case, while values and prereq arguments keep their case
            // because args[i] is used for them.
            String option = args[i].toLowerCase();
            // In opatchauto mode every option must be in autoOptions; padding with blanks stops
            // "-d" from matching inside "-database".
            if (auto && option.startsWith("-") && autoOptions.indexOf(" " + option + " ") < 0)
            {
                OPatchEnv.setSyntaxError("Unknown option \"" + args[i] + "\".");
                return false;
            }
            // No AUTO_OPTIONS row lists these script options, so in opatchauto mode they are
            // already rejected above.
            if (option.equals("-pre") || option.equals("-post") || option.equals("-init"))
            {
                // the arguments of a script block end at its own end marker
                String end = "-opatch_" + option.substring(1) + "_end";
                String opened = args[i];
                // Skips every word up to the end marker, compared ignoring case: for "-pre a b
                // -opatch_pre_end" i stops on the marker and the loop's i++ moves past it.
                while (i < args.length && !args[i].equalsIgnoreCase(end))
                {
                    i++;
                }
                if (i == args.length)
                {
                    OPatchEnv.setSyntaxError("The option " + opened + " misses its end " + end + ".");
                    return false;
                }
                continue;
            }
            if (contains(VALUE_OPTIONS, option))
            {
                // A value option given as the last word has no value.
                if (i + 1 == args.length)
                {
                    OPatchEnv.setSyntaxError("The option " + args[i] + " needs a value.");
                    return false;
                }
                // The pre-increment takes the value, so the loop does not read it again as an
                // option.
                if (!setValue(option, args[++i], auto))
                {
                    return false;
                }
            }
            else if (contains(FLAG_OPTIONS, option))
            {
                setFlag(option);
                // napply -local <patch dir>: the word after -local is the patch location
                if (option.equals("-local") && OPatchEnv.getUtilOption().equalsIgnoreCase("napply")
                    && i + 1 < args.length && !args[i + 1].startsWith("-"))
                {
                    OPatchEnv.setPatchloc(new File(args[++i]).getAbsolutePath());
                }
            }
            else if (prereq)
            {
                // Passed with its original case.
                GIPatchingPrereq.defaultArgument(args[i]);
            }
            else
            {
                OPatchEnv.setSyntaxError("Unknown option \"" + args[i] + "\".");
                return false;
            }
        }
        return true;
    }

    private static void setFlag(String option)
    {
        if (option.equals("-help") || option.equals("-h"))
        {
            OPatchEnv.setHelp(true);
        }
        else if (option.equals("-silent"))
        {
            OPatchEnv.setSilent(true);
        }
        else if (option.equals("-no_relink"))
        {
            OPatchEnv.setNolink(true);
        }
        else if (option.equals("-no_patchgen"))
        {
            OPatchEnv.setNoPatchgen(true);
        }
        else if (option.equals("-report") || option.equals("-analyze"))
        {
            // -report and -analyze set the same report mode.
            OPatchEnv.setReport(true);
        }
        else if (option.equals("-local"))
        {
            OPatchEnv.setLocal(true);
        }
        else if (option.equals("-all_nodes"))
        {
            OPatchEnv.setAllNode(true);
        }
        else if (option.equals("-run_sql"))
        {
            OPatchEnv.setRunSql(true);
        }
        else if (option.equals("-auto"))
        {
            OPatchEnv.setAuto(true);
        }
        else if (option.equals("-fmw"))
        {
            OPatchEnv.setFmwHelp(true);
        }
        else if (option.equals("-nonrolling"))
        {
            OPatchEnv.setNonrolling(true);
        }
        else if (option.equals("-norestart"))
        {
            OPatchEnv.setNoRestart(true);
        }
        else if (option.equals("-generatesteps"))
        {
            OPatchEnv.setGenerateSteps(true);
        }
    }

    /** Stores the value of an option; false (and an error) when the value is not usable. */
    private static boolean setValue(String option, String value, boolean auto)
    {
        if (option.equals("-oh"))
        {
            // The home is kept both as typed and as an absolute path.
            OPatchEnv.setCmdOracleHome(value);
            OPatchEnv.setOracleHome(new File(value).getAbsolutePath());
        }
        else if (option.equals("-invptrloc"))
        {
            OPatchEnv.setInvPtrLoc(value);
        }
        else if (option.equals("-ph"))
        {
            OPatchEnv.setPatchloc(new File(value).getAbsolutePath());
        }
        else if (option.equals("-id"))
        {
            // The whole value becomes the rollback id while the list is split on commas: -id
            // 101,102 gives the id "101,102" and the IDs 101 and 102.
            OPatchEnv.setRollbackPatchid(value);
            OPatchEnv.setUserSuppliedPatchIDs(value.split(","));
        }
        else if (option.equals("-remote_nodes") || option.equals("-supplied_nodes"))
        {
            // Both options fill the same node list.
            OPatchEnv.setUserSuppliedRemoteNodes(value.split(","));
        }
        else if (option.equals("-connectstring"))
        {
            OPatchEnv.setConnectStrings(value.split(","));
        }
        else if (option.equals("-sql_script"))
        {
            OPatchEnv.setSqlScriptFilePath(value);
        }
        else if (option.equals("-jre"))
        {
            OPatchEnv.setJreLoc(value);
        }
        else if (option.equals("-jdk"))
        {
            OPatchEnv.setJdkLoc(value);
        }
        else if (option.equals("-property_file"))
        {
            OPatchEnv.setPropertyFile(value);
        }
        else if (option.equals("-retry") || option.equals("-delay"))
        {
            int n;
            try
            {
                // Any int is taken, negative ones too; a non-number sets an argument error, not a
                // syntax error.
                n = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                OPatchEnv.setArgumentError(true, "The option " + option + " needs a number, not \"" + value + "\".");
                return false;
            }
            if (option.equals("-retry"))
            {
                OPatchEnv.setRetry(n);
            }
            else
            {
                OPatchEnv.setDelay(n);
            }
        }
        else if (option.equals("-domain"))
        {
            OPatchEnv.setFMWDomainName(value);
        }
        else if (option.equals("-ocmrf"))
        {
            OPatchEnv.setOCMResponseFileLoc(new File(value).getAbsolutePath());
        }
        else if (option.equals("-xml"))
        {
            OPatchEnv.setLsInvXmlFile(new File(value).getAbsolutePath());
        }
        else if (option.equals("-source"))
        {
            // Each of -source and -dest keeps the other's current value, so they may come in
            // either order.
            OPatchEnv.setXMLCompare_locs(new File(value).getAbsolutePath(), OPatchEnv.getXMLCompare_loc2());
        }
        else if (option.equals("-dest"))
        {
            OPatchEnv.setXMLCompare_locs(OPatchEnv.getXMLCompare_loc1(), new File(value).getAbsolutePath());
        }
        else if (option.equals("-query_file"))
        {
            OPatchEnv.setLsp_queryfile(new File(value).getAbsolutePath());
        }
        else if (option.equals("-database") && auto)
        {
            // the databases are named as in oratab; the session works on their homes
            HashMap<String, String> homes = GIPatchingHelper.getDBNameMap();
            // Names are looked up exactly, case included. The home of each found name is added
            // before a later name is checked, so a failure leaves the earlier homes selected.
            String[] names = value.split(",");
            for (int j = 0; j < names.length; j++)
            {
                if (homes.get(names[j]) == null)
                {
                    OPatchEnv.setArgumentError(true, "The database \"" + names[j] + "\" is not in oratab.");
                    return false;
                }
                OPatchEnv.getSelectedDatabases().add(homes.get(names[j]));
            }
        }
        else if (option.equals("-phbasedir") && auto)
        {
            // -phbasedir and -phbasefile, like -database, are taken only in opatchauto mode.
            GIPatchingPrereq.phbasedir(value);
        }
        else if (option.equals("-phbasefile") && auto)
        {
            GIPatchingPrereq.phbasefile(value);
        }
        else
        {
            // Also reached for -database, -phbasedir and -phbasefile outside opatchauto: they are
            // in VALUE_OPTIONS but handled only in that mode.
            OPatchEnv.setSyntaxError("Unknown option \"" + option + "\".");
            return false;
        }
        return true;
    }
}
