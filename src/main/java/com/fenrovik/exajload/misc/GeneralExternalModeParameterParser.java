/*
 * Scans command-line arguments from the front and recognises leading options for load mode, create
 * and import statements, log level, config file, column delimiter and separator, and pre- and
 * post-SQL. The constructor runs parse once, and the getters only read the results afterwards.
 * Scanning stops at the first argument that matches no option; that argument and every one after
 * it are kept as the non-general parameters. Each value is the text between a fixed prefix and a
 * closing quote. A repeated option overwrites the earlier value, except pre- and post-SQL, which
 * collect in argument order.
 */
package com.fenrovik.exajload.misc;

import com.fenrovik.exajload.externalconn.I_FakeModeConfig;

import java.util.Vector;

public class GeneralExternalModeParameterParser
{
    /**
     * These flags must match exactly, because the length check sends "-exatruncateX" to the
     * unrecognised branch.
     */
    private String PARAM_TRUNCATE = "-exatruncate";
    private String PARAM_DROP = "-exadroptable";

    /**
     * The value lies between the prefix and the suffix, so "-exacreate='CREATE TABLE t(a INT)'"
     * gives "CREATE TABLE t(a INT)". The strict ">" length check rejects an empty value such as
     * "-exacreate=''".
     */
    private String PARAM_CREATE_BEGIN = "-exacreate='";
    private String PARAM_CREATE_END = "'";
    private String PARAM_IMPORT_BEGIN = "-exaimport='";
    private String PARAM_IMPORT_END = "'";

    /**
     * The log-level value must end with a double quote, which is stripped, so
     * "-exaloglevel=DEBUG\"" yields "DEBUG".
     */
    private String PARAM_LOGLEVEL_BEGIN = "-exaloglevel=";
    private String PARAM_LOGLEVEL_END = "\"";

    /**
     * These options use ">=", so an empty value is accepted: "-exaconfig=''" has 13 characters and
     * gives "", while "-exaconfig='" has 12 and falls through.
     */
    private static final String EXALOADER_CONFIG_MAGIC_START = "-exaconfig='";
    private static final String EXALOADER_CONFIG_MAGIC_END = "'";
    
    private static final String EXALOADER_COLDELIMITER_MAGIC_START="-exacoldelimiter='";
    private static final String EXALOADER_COLDELIMITER_MAGIC_END="'";
    
    private static final String EXALOADER_COLSEPARATOR_MAGIC_START="-exacolseparator='";
    private static final String EXALOADER_COLSEPARATOR_MAGIC_END="'";

    private static final String EXALOADER_PRESQL_MAGIC_START="-exapresql='";
    private static final String EXALOADER_PRESQL_MAGIC_END="'";
    
    
    private static final String EXALOADER_POSTSQL_MAGIC_START="-exapostsql='";
    private static final String EXALOADER_POSTSQL_MAGIC_END="'";
    
    
    
    public GeneralExternalModeParameterParser(String[] parameters)
    {
        parse(parameters);
    }

    private void parse(String[] params)
    {
        for (int p = 0; p < params.length; p++)
        {
            String arg = params[p];

            if (arg.startsWith(PARAM_TRUNCATE)
                    && arg.length() == PARAM_TRUNCATE.length())
            {
                Logging.DEBUG("GeneralExternalModeParameterParser found truncate at " + p);
                
                // INSERT is the default, so any other mode here means an earlier -exadroptable
                // already changed it.
                if (m_loadmode != I_FakeModeConfig.LOADMODE.INSERT)
                {
                    Logging.WARN("Parameter "+PARAM_TRUNCATE+" was found but Loadmode was already set." +
                    		" Please check for consistent parameters.");
                }

                m_loadmode = I_FakeModeConfig.LOADMODE.TRUNCATE;
            } 
            else if (arg.startsWith(PARAM_DROP)
                    && arg.length() == PARAM_DROP.length())
            {
                Logging.DEBUG("GeneralExternalModeParameterParser found drop at " + p);
                // This overwrites an earlier TRUNCATE without the warning that the truncate branch
                // gives.
                m_loadmode = I_FakeModeConfig.LOADMODE.REPLACE;
            }
            else if (arg.startsWith(PARAM_CREATE_BEGIN)
                    && arg.endsWith(PARAM_CREATE_END)
                    && arg.length() > PARAM_CREATE_BEGIN.length()
                            + PARAM_CREATE_END.length())
            {
                m_createStmt = arg.substring(
                        PARAM_CREATE_BEGIN.length(),
                        arg.length() - PARAM_CREATE_END.length());

                Logging.DEBUG("GeneralExternalModeParameterParser: Found create Stmt: "+m_createStmt);
            } 
            else if (arg.startsWith(PARAM_IMPORT_BEGIN)
                    && arg.endsWith(PARAM_IMPORT_END)
                    && arg.length() > PARAM_IMPORT_BEGIN.length()
                            + PARAM_IMPORT_END.length())
            {
                Logging.DEBUG("GeneralExternalModeParameterParser found import at " + p);
                m_importStmt = arg.substring(
                        PARAM_IMPORT_BEGIN.length(),
                        arg.length() - PARAM_IMPORT_END.length());
            } 
            else if (arg.startsWith(PARAM_LOGLEVEL_BEGIN)
                    && arg.endsWith(PARAM_LOGLEVEL_END)
                    && arg.length() > PARAM_LOGLEVEL_BEGIN.length()
                            + PARAM_LOGLEVEL_END.length())
            {
                String loglevel = arg
                        .substring(
                                PARAM_LOGLEVEL_BEGIN.length(),
                                arg.length() - PARAM_LOGLEVEL_END.length());
                // parseLoggingLevel returns null for an unknown name, so a bad value also discards
                // any level parsed earlier.
                m_loglevel = Logging.parseLoggingLevel(loglevel);
                if (m_loglevel == null)
                {
                    Logging.WARN("Failed to parse parameter Log level (" + loglevel + ")");
                }
            } 
            else if (arg.startsWith(EXALOADER_CONFIG_MAGIC_START) && arg.endsWith(EXALOADER_CONFIG_MAGIC_END)
                    && arg.length() >= EXALOADER_CONFIG_MAGIC_START.length() + EXALOADER_CONFIG_MAGIC_END.length())
            {
                // startsWith has matched, so startIndex is 0. endsWith puts the last quote at the
                // final character, so for "-exaconfig='a.cfg'" the value runs from index 12 up to
                // 17 and is "a.cfg".
                int startIndex = arg.indexOf(EXALOADER_CONFIG_MAGIC_START);
                Logging.DEBUG("Found Start of config magic at index: " + startIndex);
                Logging.DEBUG("String where data has been searched: " + arg);
                int startIndex2 = startIndex + EXALOADER_CONFIG_MAGIC_START.length();
                int endIndex = arg.lastIndexOf(EXALOADER_CONFIG_MAGIC_END);
                // The assert is checked only when assertions are enabled with -ea.
                assert (endIndex > 0);
                this.m_configFile = arg.substring(startIndex2, endIndex);
                Logging.DEBUG("USING Config File: " + this.m_configFile);
            } 
            else if (arg.startsWith(EXALOADER_COLDELIMITER_MAGIC_START) && arg.endsWith(EXALOADER_COLDELIMITER_MAGIC_END)
                    && arg.length() >= EXALOADER_COLDELIMITER_MAGIC_START.length() + EXALOADER_COLDELIMITER_MAGIC_END.length())
            {
                int startIndex = arg.indexOf(EXALOADER_COLDELIMITER_MAGIC_START);
                Logging.DEBUG("Found Start of coldelimiter magic at index: " + startIndex);
                Logging.DEBUG("String where data has been searched: " + arg);
                int startIndex2 = startIndex + EXALOADER_COLDELIMITER_MAGIC_START.length();
                int endIndex = arg.lastIndexOf(EXALOADER_COLDELIMITER_MAGIC_END);
                assert (endIndex > 0);
                this.m_coldelimiter = arg.substring(startIndex2, endIndex);
                Logging.DEBUG("USING coldelimiter : " + this.m_coldelimiter);
            }
            else if (arg.startsWith(EXALOADER_COLSEPARATOR_MAGIC_START) && arg.endsWith(EXALOADER_COLSEPARATOR_MAGIC_END)
                    && arg.length() >= EXALOADER_COLSEPARATOR_MAGIC_START.length() + EXALOADER_COLSEPARATOR_MAGIC_END.length())
            {
                int startIndex = arg.indexOf(EXALOADER_COLSEPARATOR_MAGIC_START);
                Logging.DEBUG("Found Start of colseparator magic at index: " + startIndex);
                Logging.DEBUG("String where data has been searched: " + arg);
                int startIndex2 = startIndex + EXALOADER_COLSEPARATOR_MAGIC_START.length();
                int endIndex = arg.lastIndexOf(EXALOADER_COLSEPARATOR_MAGIC_END);
                assert (endIndex > 0);
                this.m_colseparator =  arg.substring(startIndex2, endIndex);
                Logging.DEBUG("USING colseparator : " + this.m_colseparator);
            }
            else if (arg.startsWith(EXALOADER_PRESQL_MAGIC_START) && arg.endsWith(EXALOADER_PRESQL_MAGIC_END)
                    && arg.length() >= EXALOADER_PRESQL_MAGIC_START.length() + EXALOADER_PRESQL_MAGIC_END.length())
            {
                int startIndex = arg.indexOf(EXALOADER_PRESQL_MAGIC_START);
                Logging.DEBUG("Found Start of presql magic at index: " + startIndex);
                Logging.DEBUG("String where data has been searched: " + arg);
                int startIndex2 = startIndex + EXALOADER_PRESQL_MAGIC_START.length();
                int endIndex = arg.lastIndexOf(EXALOADER_PRESQL_MAGIC_END);
                assert (endIndex > 0);
                String presql = arg.substring(startIndex2, endIndex);
                Logging.DEBUG("USING presql : " + presql);
                // Every -exapresql option is appended, so the statements keep the order in which
                // they appeared.
                m_preSqls.add(presql);
            }
            else if (arg.startsWith(EXALOADER_POSTSQL_MAGIC_START) && arg.endsWith(EXALOADER_POSTSQL_MAGIC_END)
                    && arg.length() >= EXALOADER_POSTSQL_MAGIC_START.length() + EXALOADER_POSTSQL_MAGIC_END.length())
            {
                int startIndex = arg.indexOf(EXALOADER_POSTSQL_MAGIC_START);
                Logging.DEBUG("Found Start of postsql magic at index: " + startIndex);
                Logging.DEBUG("String where data has been searched: " + arg);
                int startIndex2 = startIndex + EXALOADER_POSTSQL_MAGIC_START.length();
                int endIndex = arg.lastIndexOf(EXALOADER_POSTSQL_MAGIC_END);
                assert (endIndex > 0);
                String postsql = arg.substring(startIndex2, endIndex);
                Logging.DEBUG("USING postsql : " + postsql);
                m_postSqls.add(postsql);
            }
            else
            {
                Logging.DEBUG("Can't identify exa argument at " + p + " with text="+params[p]);
                // For example, for {"-exatruncate", "-x", "y"} the scan stops at p=1 and this
                // array becomes {"-x", "y"}.
                m_nonGeneralParameters = new String[params.length - p];
                for (int i = 0; i < m_nonGeneralParameters.length; i++)
                {
                    m_nonGeneralParameters[i] = params[i + p];
                }
                // Returning here means exa options placed after the first unrecognised argument
                // are not parsed.
                return;
            }
        }
    }

    private String m_createStmt = null;

    public String getCreateStmt()
    {
        return m_createStmt;
    }

    private String m_importStmt = null;

    public String getImportStmt()
    {
        return m_importStmt;
    }

    private String m_logfile = null;

    public String getLogfile()
    {
        return m_logfile;
    }

    /**
     * Stays null until a valid -exaloglevel option is seen, and it is set back to null by an
     * unparsable one.
     */
    private Logging.LogLevel m_loglevel = null;

    public Logging.LogLevel getLoglevel()
    {
        return m_loglevel;
    }

    /**
     * Stays null when every argument is recognised, including the case of an empty array.
     */
    private String[] m_nonGeneralParameters = null; 
    
    public String[] getNonGeneralParameter()
    {
        return m_nonGeneralParameters;
    }
    
    
    private String m_configFile=null; 
    
    public String getConfigFile()
    {
        return m_configFile;
    }
    
    private String m_coldelimiter = null; 
    
    public String getColDelimiter()
    {
        return m_coldelimiter;
    }
    
    private String m_colseparator = null; 
    
    public String getColSeparator()
    {
        return m_colseparator;
    }
    
    
    /**
     * The getter returns this vector itself, so changes a caller makes are visible through the
     * parser.
     */
    Vector<String> m_preSqls=new Vector<String>();
    public Vector<String> getPreSqlStmts()
    {
        return m_preSqls;
    }
    
    /**
     * INSERT is the default when neither -exatruncate nor -exadroptable appears.
     */
    private I_FakeModeConfig.LOADMODE m_loadmode=I_FakeModeConfig.LOADMODE.INSERT;
    
    public I_FakeModeConfig.LOADMODE getLoadmode()
    {
        return m_loadmode;
    }

    Vector<String> m_postSqls=new Vector<String>();
    public Vector<String> getPostSqlStmts()
    {
        return m_postSqls;
    }
}
