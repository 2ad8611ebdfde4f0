/*
 * A command-line tool that reads each matching file in a source folder as an X.509 certificate and
 * writes it to a destination folder under a name built from the certificate, keeping the file's
 * extension. main parses the options declared in the static block and fills in defaults: the
 * current folder as source, the source as destination, and three default patterns. It then
 * registers the security providers and calls process. process checks the folders and lists the
 * matching files once. Each file is then written, skipped because its target exists, or counted as
 * an error and copied to the error folder if one is set. A summary line ends the run.
 */
package at.iaik.commons.shelltools;

import at.iaik.commons.util.CertificateUtil;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * The deprecation suppression covers the static OptionBuilder calls in the option setup below.
 */
@SuppressWarnings({"deprecation","static-access"})
/**
 * Simple utility to rename certificate files to normalized filenames.
 * <p>
 * The target filename is built from the certificate by {@link CertificateUtil#formatX509CertificateName}.
 * <p>
 * The extension of the source file is retained. If the source file does not provide a file extension,
 * <code>.cer</code> is used.
 * <p>
 * The utilities syntax is:
 * 
 * <pre>
 * java at.iaik.commons.shelltools.NormalizeCertificateFilenames [-s &lt;rawCertFolder&gt;] [-d &lt;folder&gt;] [-e &lt;folder&gt;] [-base64] [&lt;wildcard1&gt; [&lt;wildcard2&gt; [&lt;wildcard3&gt;]] ...]]
 *                                                                 
 * -d &lt;folder&gt;                       (optional) destination folder for normalized files, if empty the source folder is used
 * -e &lt;folder&gt;                       (optional) error folder for files that could not be processed
 * -s &lt;folder&gt;                       (optional) source folder for unprocessed certificate files, if empty current is used
 * -base64                                 converts files into base64 format
 * -help                                   print this help text
 * &lt;wildcard1&gt; .. &lt;wildcardN&gt;  the filter pattern for the files to process (if empty default filter patterns "*.cer", "*.der" and "*.crt" are used)
 * </pre>
 * 
 * Example:
 * 
 * <pre>
 * java -cp . at.iaik.commons.shelltools.NormalizeCertificateFilenames -s c:\temp\raw -d c:\temp\renamed -e c:\temp\error *.cer *.x*
 * </pre>
 * 
 * Processes all *.cer and *.x* files contained in folder <code>c:\temp\raw</code> and writes all processed files to
 * folder <code>c:\temp\renamed</code>. Files that could not be processed successfully are stored in folder
 * <code>c:\temp\error</code>.
 * 
 */
public class NormalizeCertificateFilenames {

	// Shared by the static block that fills it, by printHelp and by the parser in main.
	private static Options options = new Options();

	// Line width used when the help text is wrapped.
	private static final int SCREEN_WIDTH = 90;
	
	static {

		// define command line options
        OptionBuilder.withArgName("directory");
        // OptionBuilder keeps static builder state, and each create call uses and resets the
        // settings made since the previous create. So each option's settings must come directly
        // before its own create call.
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("defines the source directory containing the unprocessed files");
		options.addOption(OptionBuilder.create("s"));
        OptionBuilder.withArgName("directory");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("defines a directory for successfully processed files");
		options.addOption(OptionBuilder.create("d"));
        OptionBuilder.withArgName("directory");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("defines a directory for files that could not be processed successfully");
		options.addOption(OptionBuilder.create("e"));
		// These two are flags without arguments, so main checks them with hasOption.
		options.addOption(new Option("help", "print this help text"));
		options.addOption(new Option("base64", "converts file into base64 format"));
	}

	private static void printHelp() {

		// The help text is collected in a StringWriter and printed in one piece at the end.
		HelpFormatter hf = new HelpFormatter();
		StringWriter out = new StringWriter();
		final PrintWriter pOut = new PrintWriter(out);
		out.append("\n");
		final int leftPadding = 3;
		final int descPadding = 5;
		// Prints the usage line and the option table with the given paddings. The null footer
		// prints no footer, and true generates the usage line from the options.
		hf.printHelp(new PrintWriter(out), SCREEN_WIDTH, 
					 "java -jar commons-iaik-x.y.z.jar [wildcards [wildcards2 [wildcards3] ...]]",
				     "",
					 options,
					 leftPadding,
					 descPadding,
					 null, true);

		pOut.println();		 
		// The 9 is the indent for continuation lines when the example wraps.
		hf.printWrapped(pOut, SCREEN_WIDTH, 9, "Example: java -jar commons-iaik-x.y.z.jar -s /mycerts -d /mycerts-renamed -e /mycerts-errors");
		
		hf.printWrapped(pOut, SCREEN_WIDTH, "Iterates over all files located in \"/mycerts\", " +
											"copies them under new name to \"/mycerts-renamed\". " +
											"Files that could not be processed (because they are " +
											"no certificate for instance) are stored in \"/mycerts-errors\".");
		System.out.println(out.toString());
	}

	protected static boolean checkArgs(final String[] args) {

		return true;
	}
	
	protected static void process(File sourceFolder, File destFolder, File errorFolder, boolean base64, final String... wildcards) throws IOException, CertificateException {
		// The source must be an existing directory. Otherwise the method stops before anything is
		// written.
		if ( !sourceFolder.isDirectory() ) {
			throw new IllegalArgumentException("Source folder is not a directory.");
		}
		
		if ( destFolder != null ) {
			// A destination that does not exist yet is accepted. Only an existing non-directory is
			// rejected.
			if ( destFolder.exists() && !destFolder.isDirectory() ) {
				throw new IllegalArgumentException("Destination folder is not a directory.");
			}
		}
		else {
			System.out.println("No destination folder provided. Assuming source folder as destination folder.");
			destFolder = sourceFolder;
		}
		
		if ( errorFolder != null ) {
			if ( errorFolder.exists() && !errorFolder.isDirectory() ) {
				throw new IllegalArgumentException("Error folder is not a directory.");
			}
			
			// File.equals compares paths as text, so the same folder written in two different ways
			// is not detected here.
			if ( errorFolder.equals(sourceFolder) ) {
				System.out.println("Error folder equals source folder. Disabling archieving of erroneous files.");
				errorFolder = null;
			}
		}
		else {
			System.out.println("No error folder provided. Files that could not be processed are not being archived.");
		}

		System.out.println("Source folder     :  " + sourceFolder.getCanonicalPath());
		System.out.println("Search pattern    :  " + ToStringUtil.toString(wildcards, " "));
		System.out.println("Destination folder:  " + (destFolder != null ? destFolder.getCanonicalPath() : "n/a"));
		System.out.println("Error folder      :  " + (errorFolder != null ? errorFolder.getCanonicalPath() : "n/a") + "\n"); 
		System.out.println("Convert to base64 :  " + base64 + "\n"); 
		// A file is accepted if any one of the patterns matches its name, ignoring case.
		FileFilter fileFilter = new WildcardFileFilter(wildcards,IOCase.INSENSITIVE);
		// The list is taken once, so files written into the source folder during the loop are not
		// processed again.
		File[] files = sourceFolder.listFiles(fileFilter);

		// When nothing matches, only this message is printed and the summary line is skipped.
		if ( MiscUtil.isEmpty(files) ) {
			System.out.println("Unable to find any file matching \"" + ToStringUtil.toString(wildcards, " ") + "\".");
		}
		else {
			// Each file increments exactly one counter, so the three counters add up to
			// files.length in the summary.
			int numberOfSuccess = 0;
			int numberOfErrors = 0;
			int numberOfSkips = 0;
				
			for (int i = 0; i < files.length; i++) {

				File sourceFile = files[i];
				String sourceFilename = sourceFile.getName();
				// The extension is the text after the last dot. For example, "a.b.der" keeps
				// "der", while "cert" has none and gets "cer".
				String extension = FilenameUtils.getExtension(sourceFilename);
				
				if( MiscUtil.isEmpty(extension) ) {
					extension = "cer";
				}
				try {
					System.out.println("\nProcessing \"" + sourceFilename + "\".");

					byte[] certData = IOUtil.toByteArray(new BufferedInputStream(new FileInputStream(sourceFile)));
					// Any file that cannot be parsed as a certificate throws here, and the catch
					// block below counts it as an error.
					X509Certificate cert = new X509Certificate(certData);
					
					// The new name depends only on the certificate and the extension, so two files
					// holding the same certificate get the same target name.
					String destFilename = CertificateUtil.formatX509CertificateName(cert) + "." + extension;
					File destFile;
					if(destFolder != null ) {
						destFile = new File(destFolder, destFilename);
					}
					else {
						destFile = new File(destFilename);
					}
					// An existing target is never overwritten. For a second file with the same
					// certificate and extension, the target already exists, so that file is
					// counted as skipped.
					if(!destFile.exists()) {
						if(base64) {
							System.out.println("Base64-converting to \"" + destFilename + "\"."); 
							// Base64 is computed from the certificate's encoding, not from the raw
							// file bytes.
							byte[] base64Data = ConvertUtil.toBase64ByteArray(cert.getEncoded());
							IOUtil.toFile(base64Data, destFile);
						}
						else {
							System.out.println("Saving as \"" + destFilename + "\".");                 			
							// Copies the original bytes unchanged; true keeps the source file's
							// modification date.
							FileUtils.copyFile(sourceFile, destFile, true);                     
						}
						numberOfSuccess++;
					}
					else {
						System.out.println("File \"" + destFilename + "\" already exists. Skipping.");						
						numberOfSkips++;
					}
				} catch (Exception e) {
					
					// Any failure while reading, parsing or writing ends up here, and the loop
					// moves on to the next file.
					System.out.println("Error processing file (" + e.getMessage() + ").");
					numberOfErrors++;

                    
                    if(errorFolder != null) {
                        System.out.println("Copying erroneous file \"" + sourceFilename + "\" to folder \"" + errorFolder.getName() + "\".");
                        
                        try {
                            // The copy keeps the original name and date. A copy failure is only
                            // reported and is not counted separately.
                            FileUtils.copyFileToDirectory(sourceFile, errorFolder, true);
                        }
                        catch( Exception cpe ) {
                            System.out.println("Unable to copy erroneous file (" + cpe.getMessage() + ").");                    
                        }
                    } 
				}
			}
			
			System.out.println("\n" + numberOfSuccess + " file(s) of " + files.length + " successfully processed (" + numberOfSkips + " skipped, " + numberOfErrors + " error(s)).");
		}
	}
	
	public static void main(String[] args) {

		try {

			// Anything that is not an option ends up in getArgs and is used as the wildcard list.
			CommandLineParser parser = new GnuParser();
			CommandLine line = parser.parse(options, args);

			if (line.hasOption("help")) {
				printHelp();
                // With help, the program exits right after the text, and the other options are
                // ignored.
                System.exit(0);
			}

			File sourceFolder;
			// An empty -s value is treated like a missing one, and the current directory is used.
			if( MiscUtil.isNotEmpty(line.getOptionValue("s")) ) {
				sourceFolder = new File(line.getOptionValue("s"));
			}
			else {
				sourceFolder = new File(".");
			}
			
			File destFolder = null;
			if( MiscUtil.isNotEmpty(line.getOptionValue("d")) ) {
				destFolder = new File(line.getOptionValue("d"));
			}
			
			File errorFolder = null;
			if( MiscUtil.isNotEmpty(line.getOptionValue("e")) ) {
				errorFolder = new File(line.getOptionValue("e"));
			}
			
			// These defaults apply only when no wildcard arguments are given at all.
			String[] wildcards = new String[]{"*.cer", "*.der", "*.crt"};
			if( MiscUtil.isNotEmpty(line.getArgs()) ) {
				wildcards = line.getArgs();
			}
						
			// The providers are registered before process runs, so they are available when
			// certificates are parsed.
			IAIK.addAsProvider();
			ECCProvider.addAsProvider();
			
			process(sourceFolder, destFolder, errorFolder, line.hasOption( "base64" ), wildcards);

		}
		catch (Exception ex) {
			// Option parsing errors and the folder checks in process both end here, with only a
			// stack trace printed.
			ex.printStackTrace();
		}
	}
}
