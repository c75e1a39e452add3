/*
 * Reads an XML file into a DOM tree and copies the text of known tags into fields, which callers
 * read through the getters once construction succeeds. The constructor does all the work. It
 * parses the file with external entities and DTD loading turned off, then looks up each tag by
 * name, anywhere in the document, in a fixed order. For each tag it stores the value, keeps a
 * default, or throws EXAConfigParserException. Server, user and password must each appear exactly
 * once with a single child node; the other single-value tags are optional but may not repeat, and
 * exapresql may repeat.
 */
package com.fenrovik.exajload.config;

import com.fenrovik.exajload.externalconn.FactoryCreator;
import com.fenrovik.exajload.misc.Logging;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EXAConfigParser {

	public String getExaJdbc() {
		return exaJdbc;
	}

	public String getExaLogDir() {
		return exaLogDir;
	}

	public String getExaSchema() {
		return exaSchema;
	}

	public String getExaTableName() {
		return exaTableName;
	}

	public String getExaUser() {
		return exaUser;
	}

	public String getExaPass() {
		return exaPass;
	}

	public String getExahost() {
		return exahost;
	}

	public int getExaport() {
		return exaport;
	}

	/**
	 * Returns the internal vector itself, not a copy, so changes made by one caller are seen by
	 * every later caller.
	 */
	public Vector<String> getExaPreSqls() {
		return exaPreSqls;
	}

	/**
	 * Stays null when the externalmode tag is absent or lacks a single child node, since the field
	 * has no initializer.
	 */
	public FactoryCreator.FAKEMODE getFakeMode() {
		return fakeMode;
	}

	private String exaUser = null;
	private String exaPass = null;
	private String exahost = null;
	/**
	 * Always set by the constructor, either to the parsed tag value or to 8563 when the tag is
	 * missing or empty.
	 */
	private int exaport;
	
	public Logging.LogLevel getExaLogLevel() {
		return exaLogLevel;
	}

	/**
	 * These initial values are what the getters return when the matching optional tag is absent,
	 * empty, or has more than one child node; a repeated tag throws instead.
	 */
	private String exaSchema = "";
	private String exaTableName = "";
	private Logging.LogLevel exaLogLevel = Logging.LogLevel.LOGLEVEL_NONE;
	private String exaLogDir = "";
	private String exaJdbc = "exa";
	private Vector<String> exaPreSqls = new Vector<String>();
	private FactoryCreator.FAKEMODE fakeMode;

	final private String SERVER_TAGNAME	= "exaserver";
	final private String PORT_TAGNAME	= "exaport";
	final private String USER_TAGNAME	= "exauser";
	final private String PASS_TAGNAME	= "exapassword";
	final private String SCHEMA_TAGNAME	= "exaschema";
	final private String TABLE_TAGNAME	= "exatable";
	final private String LOGDIR_TAGNAME	= "exalogdir";
	final private String LOGLEVEL_TAGNAME	= "exaloglevel";
	final private String JDBC_TAGNAME	= "exajdbc";
	final private String EXTERNALMODE_TAGNAME = "externalmode";
	final private String PRESQL_TAGNAME = "exapresql";
	
	final private String EXTERNALMODE_VALUE_ORA = "COGNOS_ORA";
	final private String EXTERNALMODE_VALUE_SYBASE_IQ = "COGNOS_SYBASE_IQ";
	
	public EXAConfigParser(String exaConfigFileName) throws EXAConfigParserException
	{
		Document doc = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                              
		// Turning these features off stops the parser from fetching external entities or DTDs
		// named in the file; a parser that does not support one of them throws here, and the file
		// is rejected by the catch below.
		try {
			/* do not resolve external entities or DTDs from the config file */
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse( new File(exaConfigFileName) );

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or I/O failure, including a missing file, is wrapped so callers only
			// handle EXAConfigParserException; the stack trace still goes to standard error first.
			throw new EXAConfigParserException("Failed to read config file. " + e.getMessage());
		} 
		// Merges adjacent text nodes, so a plain value such as <exauser>sys</exauser> is one text
		// child and passes the single-child checks below.
		doc.normalize();

		NodeList elements = null;
		
		elements = doc.getElementsByTagName(SERVER_TAGNAME);
		// The || short-circuits, so item(0) is only read when exactly one element exists. An empty
		// element like <exaserver/> has zero children and fails the check, and so does text mixed
		// with a nested element or a comment.
		if ( (1 != elements.getLength()) || (elements.item(0).getChildNodes().getLength() != 1) )
			throw new EXAConfigParserException("Found an invalid Number of " + SERVER_TAGNAME + " elements. count=" + elements.getLength());
		// The value is taken verbatim, without trimming, so surrounding spaces or newlines inside
		// the tag become part of the host name.
		exahost = elements.item(0).getChildNodes().item(0).getNodeValue();

		elements = doc.getElementsByTagName(PORT_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			// Only a repeated tag is an error here; zero tags, or one tag without a single child,
			// falls through to the default port.
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + PORT_TAGNAME +" elements. count=" + elements.getLength());
			else
				exaport = 8563;
		} else {
			Logging.DEBUG(PORT_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
			// unchecked and leaves the constructor unwrapped.
			exaport = Integer.parseInt(elements.item(0).getChildNodes().item(0).getNodeValue());
		}

		elements = doc.getElementsByTagName(USER_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
			throw new EXAConfigParserException("Found an invalid Number of " + USER_TAGNAME +" elements. count=" + elements.getLength());
		exaUser = elements.item(0).getChildNodes().item(0).getNodeValue();

		elements = doc.getElementsByTagName(PASS_TAGNAME);
		if ( (1 != elements.getLength()) || ((elements.item(0).getChildNodes().getLength() != 1))  )
			throw new EXAConfigParserException("Found an invalid Number of " + PASS_TAGNAME +" elements. count=" + elements.getLength());
		exaPass = elements.item(0).getChildNodes().item(0).getNodeValue();

		// The optional tags from here on share one pattern: more than one element throws, a
		// missing or empty element keeps the field's initial value, and otherwise the single text
		// child is stored.
		elements = doc.getElementsByTagName(SCHEMA_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + SCHEMA_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(SCHEMA_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			exaSchema = elements.item(0).getChildNodes().item(0).getNodeValue();
		}
		
		elements = doc.getElementsByTagName(TABLE_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + TABLE_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(TABLE_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			exaTableName = elements.item(0).getChildNodes().item(0).getNodeValue();
		}
				

		elements = doc.getElementsByTagName(LOGDIR_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + LOGDIR_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(LOGDIR_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			exaLogDir = elements.item(0).getChildNodes().item(0).getNodeValue();
		}

		elements = doc.getElementsByTagName(EXTERNALMODE_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + EXTERNALMODE_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(EXTERNALMODE_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			String value = elements.item(0).getChildNodes().item(0).getNodeValue();
			// Matched ignoring case, so cognos_ora selects the Oracle mode; any other text throws.
			if (value.equalsIgnoreCase(EXTERNALMODE_VALUE_ORA))
				fakeMode = FactoryCreator.FAKEMODE.FAKEMODE_COGNOS_ORACLE;
			else 
				if (value.equalsIgnoreCase(EXTERNALMODE_VALUE_SYBASE_IQ))
					fakeMode = FactoryCreator.FAKEMODE.FAKEMODE_COGNOS_SYBASE_IQ;
				else
					throw new EXAConfigParserException("Found an unknown loader Mode (" + value + ")" );
		}

		elements = doc.getElementsByTagName(JDBC_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + JDBC_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(JDBC_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			exaJdbc = elements.item(0).getChildNodes().item(0).getNodeValue();
		}

		elements = doc.getElementsByTagName(LOGLEVEL_TAGNAME);
		if ( (elements.getLength() != 1) || (elements.item(0).getChildNodes().getLength() != 1)  )
		{
			if (elements.getLength() > 1)
				throw new EXAConfigParserException("Found an invalid number of " + LOGLEVEL_TAGNAME + " elements. count=" + elements.getLength());
		} else {
			Logging.DEBUG(LOGLEVEL_TAGNAME + "=" + elements.item(0).getChildNodes().item(0).getNodeValue() );
			String value = elements.item(0).getChildNodes().item(0).getNodeValue();
			// A null result from the level parser is treated as an unknown level name and
			// rejected.
			exaLogLevel = Logging.parseLoggingLevel(value);
			if (null == exaLogLevel )
				throw new EXAConfigParserException("Found an unknown logging Mode (" + value + ")" );
		}

		elements = doc.getElementsByTagName(PRESQL_TAGNAME);
		// Collects the exapresql elements in document order, so the vector order matches the order
		// of the tags in the file; with no such tags the vector stays empty.
		for (int i=0; i< elements.getLength(); i++)
		{
			if ( (elements.item(i).getChildNodes().getLength() == 1)  )
			{
				Logging.DEBUG(PRESQL_TAGNAME + "[" + i + "]"  + "=" + elements.item(i).getChildNodes().item(0).getNodeValue() );
				String value = elements.item(i).getChildNodes().item(0).getNodeValue();
				exaPreSqls.add(value);
			} else {
				/* skip exapresql elements that don't hold exactly one child node. */
			}
		}
		
	}
	
	/**
	 * A non-static inner class, so each instance is bound to an enclosing EXAConfigParser; the
	 * constructor can create it directly because it runs inside one.
	 */
	public class EXAConfigParserException extends Exception
	{
		private static final long serialVersionUID = 2064458468571659429L;
		public EXAConfigParserException(String string) 
		{
			super(string);
		}
	}

}
