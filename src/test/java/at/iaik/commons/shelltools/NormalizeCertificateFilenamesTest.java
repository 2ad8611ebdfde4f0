/*
 * Runs NormalizeCertificateFilenames.main on a temporary folder that holds one DER certificate and
 * one file that is not a certificate. It checks the renamed copy and the copy in the error folder,
 * then a second run that writes Base64 into a new folder.
 */
package at.iaik.commons.shelltools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import at.iaik.commons.TestCrypto;

import org.junit.Test;

public class NormalizeCertificateFilenamesTest {

  @Test
  public void copiesCertificatesUnderNormalizedNames() throws Exception {
    File root = Files.createTempDirectory("certs").toFile();
    File source = new File(root, "in");
    File dest = new File(root, "out");
    File errors = new File(root, "err");
    source.mkdir();
    dest.mkdir();
    errors.mkdir();
    KeyPair keys = TestCrypto.keyPair();
    // Serial 255 makes the expected name end in its hex form, ff, after the subject and issuer
    // common names with spaces turned into underscores.
    X509Certificate cert = TestCrypto.certificate("CN=Max Muster,C=AT", keys, "CN=Test CA,C=AT", keys.getPrivate(), 255);
    Files.write(new File(source, "a.cer").toPath(), cert.getEncoded());
    Files.write(new File(source, "broken.der").toPath(), "no certificate".getBytes());

    // -s, -d and -e give the source, destination and error folders; the file that cannot be parsed
    // must end up only in the error folder.
    NormalizeCertificateFilenames.main(new String[] { "-s", source.getPath(), "-d", dest.getPath(), "-e",
        errors.getPath() });

    File normalized = new File(dest, "Max_Muster_Test_CA_ff.cer");
    assertArrayEquals(cert.getEncoded(), Files.readAllBytes(normalized.toPath()));
    assertTrue(new File(errors, "broken.der").exists());
    assertEquals(1, dest.list().length);

    // the Base64 copy goes into a folder that does not exist yet
    File base64 = new File(root, "base64");
    // -base64 writes the certificate Base64-encoded with the last argument *.cer, and the output
    // must decode back to the DER bytes.
    NormalizeCertificateFilenames.main(new String[] { "-s", source.getPath(), "-d", base64.getPath(), "-base64",
        "*.cer" });
    assertArrayEquals(cert.getEncoded(),
        Base64.getDecoder().decode(Files.readAllBytes(new File(base64, "Max_Muster_Test_CA_ff.cer").toPath())));
  }
}
