package at.iaik.commons.util;

import asit.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class provides methods for preloading resources, local files, documents,
 * etc. from the disk or classpath. Resources are identified by strings (and
 * classloaders) or file instances. The cache is shared by all components using
 * this class.
 * 
 */
public final class CacheUtil {

	/** The logger for this class. */
	private static Logger log = Logger.getLogger(CacheUtil.class);

	/** The map for cached files. */
	private static Hashtable<String, byte[]> cachedFiles = new Hashtable<String, byte[]>();

	/** The map for cached resources. */
	private static Hashtable<String, byte[]> cachedResources = new Hashtable<String, byte[]>();

	/** The map for cached XML documents. */
	private static Hashtable<String, Document> cachedDocuments = new Hashtable<String, Document>();

	/** The map for cached XSL file templates. */
	private static Hashtable<String, Templates> cachedXSLFileTemplates = new Hashtable<String, Templates>();

	/** The map for cached XSL resource templates. */
	private static Hashtable<String, Templates> cachedXSLResourceTemplates = new Hashtable<String, Templates>();

	/**
	 * Private constructor to avoid instantiation.
	 */
	private CacheUtil() {
	}

	/**
	 * Explicitely puts data into the file cache.
	 * 
	 * @param key
	 *            The absolute file path.
	 * @param data
	 *            The data to be associated with the absolute file path.
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key.
	 */
	public static byte[] setCachedFileData(String key, byte[] data) {
		// Stores the given array itself, so later changes by the caller show in the cache, even
		// though getFileDataInstance hands out copies.
		return cachedFiles.put(key, data);
	}

	/**
	 * Explicitely puts data into the resource cache.
	 * 
	 * @param key
	 *            The (package qualified) resource name.
	 * @param data
	 *            The data to be associated with the resource name.
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key.
	 */
	public static byte[] setCachedResourceData(String key, byte[] data) {
		return cachedResources.put(key, data);
	}

	/**
	 * Explicitely puts document into the cache.
	 * 
	 * @param key
	 *            The (package qualified) resource name.
	 * @param document
	 *            The document to be associated with the resource name.
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key.
	 */
	public static Document setCachedDocument(String key, Document document) {
		return cachedDocuments.put(key, document);
	}

	/**
	 * Explicitely puts XSL template into the file template cache.
	 * 
	 * @param key
	 *            The absolute file path.
	 * @param template
	 *            The XSL template to be associated with the file path.
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key.
	 */
	public static Templates setCachedXSLFileTemplate(String key, Templates template) {
		return cachedXSLFileTemplates.put(key, template);
	}

	/**
	 * Explicitely puts XSL template into the resource template cache.
	 * 
	 * @param key
	 *            The (package qualified) resource name.
	 * @param template
	 *            The XSL template to be associated with the resource name.
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key.
	 */
	public static Templates setCachedXSLResourceTemplate(String key, Templates template) {
		return cachedXSLResourceTemplates.put(key, template);
	}

	/**
	 * Loads a file into the file cache, if not loaded yet.
	 * 
	 * @param absolutePathOfFile
	 *            The absolute file path.
	 */
	public static void preloadFile(String absolutePathOfFile) {
		// A path is loaded at most once while cached. A failed load stores nothing, so the next
		// request tries again.
		if (!cachedFiles.containsKey(absolutePathOfFile)) {
			// the requested file has not been cached yet ==> load it now
			log.debug("loading file \"" + absolutePathOfFile + "\"...");
			// null means the file was missing or unreadable; nothing is cached in that case.
			byte[] fileData = IOUtil.loadBinaryFromFile(new File(absolutePathOfFile));
			if (fileData != null) {
				// cache the loaded data
				cachedFiles.put(absolutePathOfFile, fileData);
				log.debug("file successfully loaded (" + fileData.length + " bytes)");
			} else {
				// file has not been found or could not be read
				log.error("cannot load file \"" + absolutePathOfFile + "\"");
			}
		} else {
			log.debug("file \"" + absolutePathOfFile + "\" already loaded; ignoring preloading request");
		}
	}

	/**
	 * Preloads an XSL template from a file.
	 * 
	 * @param templateFile
	 *            The XSL template.
	 */
	public static void preloadXSLTemplate(File templateFile) {
		String absolutePathOfFile = templateFile.getAbsolutePath();
		// The absolute path is the key, so a relative and an absolute File for the same file share
		// one entry.
		if (!cachedXSLFileTemplates.containsKey(absolutePathOfFile)) {
			// the requested file has not been cached yet ==> load it now
			log.debug("compiling file \"" + absolutePathOfFile + "\"...");

			// Only the two transformer configuration problems are caught and logged. Nothing is
			// cached then, and getXSLTemplate returns null for this file.
			try {
				// prepare transformer
				TransformerFactory transformerFactory = Utils.getTransformerFactory();
				Templates preparedTemplate = transformerFactory.newTemplates(new StreamSource(templateFile));
				log.debug("file successfully compiled");
				// cache the compiled template
				CacheUtil.setCachedXSLFileTemplate(templateFile.getAbsolutePath(), preparedTemplate);
			} catch (TransformerConfigurationException e) {
				// error while preparing the XSL transformation
				log.error(e.getMessage());
			} catch (TransformerFactoryConfigurationError e) {
				// error while preparing the XSL transformation
				log.error(e.getMessage());
			}

		} else {
			log.debug("file \"" + absolutePathOfFile + "\" already compiled; ignoring precompiling request");
		}
	}

	/**
	 * Preloads an XSL template from a resource.
	 * 
	 * @param resource
	 *            The XSL template.
	 * @param classLoader
	 *            The classloader to be used specifying the ressource.
	 */
	public static void preloadXSLTemplate(String resource, ClassLoader classLoader) {
		// Keyed by resource name alone; the class loader is not part of the key, so the first
		// loader to compile a name decides the cached template.
		if (!cachedXSLResourceTemplates.containsKey(resource)) {
			// the requested resource has not been cached yet ==> load it now
			log.debug("compiling resource \"" + resource + "\"...");

			try {
				// prepare transformer
				TransformerFactory transformerFactory = Utils.getTransformerFactory();
				byte[] resourceData = IOUtil.loadBinaryFromResource(resource, classLoader);
				if (resourceData == null) {
					// resource has not been found or could not be read
					log.error("cannot load resource \"" + resource + "\"");
					return;
				}
				Templates preparedTemplate = transformerFactory.newTemplates(new StreamSource(
						new ByteArrayInputStream(resourceData)));
				log.debug("file successfully compiled");
				// cache the compiled template
				CacheUtil.setCachedXSLResourceTemplate(resource, preparedTemplate);
			} catch (TransformerConfigurationException e) {
				// error while preparing the XSL transformation
				log.error(e.getMessage());
			} catch (TransformerFactoryConfigurationError e) {
				// error while preparing the XSL transformation
				log.error(e.getMessage());
			}

		} else {
			log.debug("resource \"" + resource + "\" already compiled; ignoring precompiling request");
		}
	}

	/**
	 * Preloads an XSL template from a resource.
	 * 
	 * @param resource
	 *            The XSL template.
	 */
	public static void preloadXSLTemplate(String resource) {
		// A null class loader is passed on to IOUtil, which then decides how to locate the
		// resource.
		preloadXSLTemplate(resource, null);
	}

	/**
	 * Returns a specific XSL template from a resource.
	 * 
	 * @param resource
	 *            The XSL template be preloaded or is already contained in the
	 *            cache.
	 * @return The specified XSL template.
	 */
	public static synchronized Templates getXSLTemplate(String resource) {
		// If compiling fails no entry is made, so this returns null and tries again on the next
		// call.
		if (!cachedXSLResourceTemplates.containsKey(resource)) {
			// the requested template has not been compiled yet ==> load it now
			preloadXSLTemplate(resource);
		}
		return cachedXSLResourceTemplates.get(resource);
	}

	/**
	 * Returns a specific XSL template from a file.
	 * 
	 * @param templateFile
	 *            The XSL template be preloaded or is already contained in the
	 *            cache.
	 * @return The specified XSL template.
	 */
	public static synchronized Templates getXSLTemplate(File templateFile) {
		String absolutePathOfFile = templateFile.getAbsolutePath();
		if (!cachedXSLFileTemplates.containsKey(absolutePathOfFile)) {
			// the requested template has not been compiled yet ==> load it now
			preloadXSLTemplate(templateFile);
		}
		return cachedXSLFileTemplates.get(absolutePathOfFile);
	}

	/**
	 * Loads a resource into the resource cache, if not loaded yet.
	 * 
	 * @param resource
	 *            The (package qualified) resource name.
	 * @param classLoader
	 *            The classloader to be used specifying the ressource.
	 */
	public static void preloadResource(String resource, ClassLoader classLoader) {
		// Keyed by resource name alone, as with templates; the class loader used on the first
		// successful load decides the cached bytes.
		if (!cachedResources.containsKey(resource)) {
			// the requested resources has not been cached yet ==> load it now
			log.debug("loading resource \"" + resource + "\"...");
			byte[] resourceData = IOUtil.loadBinaryFromResource(resource, classLoader);
			if (resourceData != null) {
				// cache the loaded data
				cachedResources.put(resource, resourceData);
				log.debug("resource successfully loaded (" + resourceData.length + " bytes)");
			} else {
				// resource has not been found or could not be read
				log.error("cannot load resource \"" + resource + "\"");
			}
		} else {
			log.debug("resource \"" + resource + "\" already loaded; ignoring preloading request");
		}
	}

	/**
	 * Reads a resource as XML documents from the classloader.
	 * 
	 * @param resource
	 *            The absolute resource path to be parsed as XML document.
	 * @param classLoader
	 *            The classloader which must be used for loading the resource.
	 */
	public static void preloadDocument(String resource, ClassLoader classLoader) {
		// Same key rule as the other resource caches; a document that cannot be loaded leaves no
		// entry, so a later call retries.
		if (!cachedDocuments.containsKey(resource)) {
			byte[] documentData = IOUtil.loadBinaryFromResource(resource, classLoader);
			// the requested document has not been parsed yet ==> load it now
			log.debug("loading and parsing xml document from resource \"" + resource + "\"...");
			if (documentData != null) {
				// parse XML document now
				Document doc = XMLUtil.parseXML(documentData);
				// cache the parsed XML document
				cachedDocuments.put(resource, doc);
				log.debug("xml document successfully loaded and parsed");
			} else {
				// resource has not been found or could not be read
				log.error("cannot load xml document \"" + resource + "\"");
			}
		} else {
			log.debug("xml document \"" + resource + "\" already loaded; ignoring preloading request");
		}
	}

	/**
	 * Returns the file data for a file specified by the absolute file path.
	 * First, the cache is checked for the desired data. If this is not yet
	 * contained, the file data is loaded first.
	 * 
	 * @param absolutePathOfFile
	 *            The absolute file path to be looked for or loaded.
	 * @return The file data as a byte array for the given absolute file path.
	 */
	public static synchronized byte[] getFileDataInstance(String absolutePathOfFile) {
		if (!cachedFiles.containsKey(absolutePathOfFile)) {
			// the requested file has not been cached yet ==> preload it
			preloadFile(absolutePathOfFile);
		}
		// return clone of the byte sequence
		byte[] fileData = cachedFiles.get(absolutePathOfFile);
		// A copy is returned so callers cannot alter the cached bytes; null when the file could
		// not be loaded.
		return fileData != null ? fileData.clone() : null;
	}

	/**
	 * Returns the resource data for a resource specified by the resource name.
	 * First, the cache is checked for the desired data. If this is not yet
	 * contained, the resource data is loaded first.
	 * 
	 * @param resource
	 *            The (package qualified) resource name to be looked for or
	 *            loaded.
	 * @return The resource data as a byte array for the given resource name.
	 */
	public static synchronized byte[] getResourceDataInstance(String resource) {
		if (!cachedResources.containsKey(resource)) {
			// the requested resource has not been cached yet ==> preload it
			preloadResource(resource, null);
		}
		// return clone of the byte sequence
		byte[] resourceData = cachedResources.get(resource);
		// A copy is returned, as for files; null when the resource could not be loaded.
		return resourceData != null ? resourceData.clone() : null;
	}

	/**
	 * Returns the xml document specified by the (package qualified) resource
	 * name. First, the cache is checked for the desired document. If this is
	 * not yet contained, the document is loaded first.
	 * 
	 * @param resource
	 *            The resource name of the xml document to be looked for or
	 *            loaded.
	 * @return The parsed XML document.
	 */
	public static synchronized Document getDocumentInstance(String resource) {
		if (!cachedDocuments.containsKey(resource)) {
			// the requested document has not been parsed yet ==> load it now
			preloadDocument(resource, null);
		}
		// A deep clone is returned, so callers may change the tree without affecting later
		// readers; null if the resource could not be loaded.
		Document doc = cachedDocuments.get(resource);
		// return clone of the document object
		return doc != null ? (Document) doc.cloneNode(true) : null;
	}

}
