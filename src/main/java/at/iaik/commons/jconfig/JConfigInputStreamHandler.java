/*
 * Loads a jconfig Configuration from the XML input stream given at construction, using a parser
 * that is either looked up by configuration name or passed in. The stream is parsed into a DOM
 * document, the parser builds the configuration from it, and the result's created state is reset
 * before it is returned. Storing is not supported.
 */
package at.iaik.commons.jconfig;

import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.error.ErrorReporter;
import org.jconfig.handler.ConfigurationHandler;
import org.jconfig.parser.ConfigurationParser;
import org.jconfig.parser.ConfigurationParserFactory;
import org.w3c.dom.Document;

public class JConfigInputStreamHandler implements ConfigurationHandler {

  private InputStream inputStream;

  public JConfigInputStreamHandler(InputStream inputStream) {
    // This sets a process-wide system property, so it affects every piece of code that reads it,
    // not only this handler.
    System.setProperty("jconfig.trimValue", "true");
    this.inputStream = inputStream;
  }

  public synchronized Configuration load(String configurationName) throws ConfigurationManagerException {
    ConfigurationParser parser = ConfigurationParserFactory.getParser(configurationName);
    return this.load(configurationName, parser);
  }

  public synchronized Configuration load(String configurationName, ConfigurationParser parser) throws ConfigurationManagerException {
    // A null stream is reported through jconfig's error handler and then thrown as an exception.
    if (inputStream == null){
      ErrorReporter.getErrorHandler().reportError("Cannot load configuration resource \"" + configurationName + "\".");
      throw new ConfigurationManagerException("Cannot load configuration resource \"" + configurationName + "\".");
    }
    Document doc = null;
    try {
      doc = XMLUtil.parseXML(inputStream);
    } catch (XMLException e) {
      // XML parse failures surface as ConfigurationManagerException, carrying the XMLException's
      // message.
      throw new ConfigurationManagerException(e.getMessage());
    }
    Configuration config = parser.parse(doc, configurationName);
    // Resets the created state after parsing. JConfigValidator checks isNew to warn about
    // configurations that were created rather than loaded.
    config.resetCreated();
    return config;
  }

  public void store(Configuration configuration) throws ConfigurationManagerException {
    // Always throws UnsupportedOperationException, not the declared ConfigurationManagerException.
    throw new UnsupportedOperationException("Storing a configuration is not implemented for " + this.getClass().getCanonicalName());
  }


}
