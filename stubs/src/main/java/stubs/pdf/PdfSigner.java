/*
 * Helper of the stand-ins (not a product's code): adds a PDF signature (adbe.pkcs7.detached) to a
 * PDF with iText 2.1.7, the CMS made with BouncyCastle; and reads the signatures of a PDF back.
 */
package stubs.pdf;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.util.io.Streams;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

public final class PdfSigner {

  /** Room for the CMS in the signature dictionary. */
  private static final int CONTENTS_SIZE = 8192;

  private PdfSigner() {
  }

  /** @return the PDF with one more (invisible) signature; earlier signatures stay intact. */
  public static byte[] sign(byte[] pdf, PrivateKey key, X509Certificate certificate, String reason) throws Exception {
    PdfReader reader = new PdfReader(pdf);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    appearance.setCrypto(null, new X509Certificate[] { certificate }, null, null);
    PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName("adbe.pkcs7.detached"));
    dictionary.setReason(reason);
    dictionary.setDate(new PdfDate(Calendar.getInstance()));
    appearance.setCryptoDictionary(dictionary);
    HashMap<PdfName, Integer> exclusions = new HashMap<PdfName, Integer>();
    exclusions.put(PdfName.CONTENTS, Integer.valueOf(CONTENTS_SIZE * 2 + 2));
    appearance.preClose(exclusions);

    byte[] signedBytes = Streams.readAll(appearance.getRangeStream());
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, certificate));
    generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
    byte[] cms = generator.generate(new CMSProcessableByteArray(signedBytes), false).getEncoded();
    byte[] contents = new byte[CONTENTS_SIZE];
    System.arraycopy(cms, 0, contents, 0, cms.length);
    PdfDictionary update = new PdfDictionary();
    update.put(PdfName.CONTENTS, new PdfString(contents).setHexWriting(true));
    appearance.close(update);
    return out.toByteArray();
  }

  /** One signature of a PDF: its CMS, the bytes it signs and whether it covers the whole file. */
  public static final class Signature {
    public final String name;
    public final byte[] cms;
    public final byte[] signedBytes;
    public final boolean coversWholeDocument;

    Signature(String name, byte[] cms, byte[] signedBytes, boolean coversWholeDocument) {
      this.name = name;
      this.cms = cms;
      this.signedBytes = signedBytes;
      this.coversWholeDocument = coversWholeDocument;
    }
  }

  /** @return the signatures of the PDF, in the order they were made (by the bytes they cover). */
  public static List<Signature> signatures(byte[] pdf) throws Exception {
    PdfReader reader = new PdfReader(pdf);
    AcroFields fields = reader.getAcroFields();
    List<Signature> result = new ArrayList<Signature>();
    for (Object name : fields.getSignatureNames()) {
      PdfDictionary dictionary = fields.getSignatureDictionary((String) name);
      byte[] cms = dictionary.getAsString(PdfName.CONTENTS).getOriginalBytes();
      PdfArray range = dictionary.getAsArray(PdfName.BYTERANGE);
      ByteArrayOutputStream signed = new ByteArrayOutputStream();
      long end = 0;
      for (int i = 0; i + 1 < range.size(); i += 2) {
        int start = ((PdfNumber) range.getPdfObject(i)).intValue();
        int length = ((PdfNumber) range.getPdfObject(i + 1)).intValue();
        signed.write(pdf, start, length);
        end = start + length;
      }
      result.add(new Signature((String) name, cms, signed.toByteArray(), end == pdf.length));
    }
    Collections.sort(result, new java.util.Comparator<Signature>() {
      public int compare(Signature a, Signature b) {
        return a.signedBytes.length - b.signedBytes.length;
      }
    });
    return result;
  }

}
