package at.iaik.commons.util;

import at.iaik.commons.data.BPK;
import at.iaik.commons.data.WBPK;
import at.iaik.commons.internal.InternalErrorException;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for BPKs (bereichsspezifische Personenkennzeichen - sector
 * specific person identifier numbers) and 'Verschleierte bPK' (veil sector
 * specific person identifier numbers).
 * 
 * @see BPK
 * @see WBPK
 */
public final class BpkUtil {
    /**
     * Delivery sector.
     */
    public static final String SECTOR_DELIVERY = "ZU";

    /**
     * Base64 encoded public key (SN01) used for the delivery sector.
     */
    public static final String PUBLIC_KEY_ZUSEKOPF_SN01_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfGFFEzWl1kSbzmk4pWVeftyD2aWTVQ8xSIwb6ECLdFTy4zE9LI6a87zlPbOOzvvdO+Nv1VCvT+WqD9HOCtPwealwwRKS2cHI9aqYyozqDOIGBRIz7MDBKuqaTwCvonFe0MUBxVWDDTmqhDIjkN0uDQidQtqqjzupEzuQ59lVpBQIDAQAB";

    /**
     * @param data
     *            map the provided string/data to 'raw bytes' and hash it using
     *            the SHA-1 algorithm and then encode the result as base64. Note
     *            that the strings uses 'ISO-8859-1' as charset.
     * @return the base64 encoded SHA-1 of {@code data}.
     * @throws NoSuchAlgorithmException
     *             iff SHA-1 is not available
     * @throws UnsupportedEncodingException
     *             iff the 'ISO-8859-1' charset is not supported.
     */
    private static String calcDigest(final String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // A new MessageDigest is obtained on every call, so no digest state is shared between
        // threads.
        MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
        // Changing the charset would change every bPK and WBPK already issued. SHA-1 gives 20
        // bytes, which Base64 turns into 28 characters ending in one '='.
        byte[] digestBytes = sha1.digest(data.getBytes("ISO-8859-1"));
        // Base64 output is ASCII, so decoding it with the platform default charset gives the same
        // text.
        return new String(Util.Base64Encode(digestBytes));
    }

    /**
     * Calculates the bPK (bereichsspezifische Personenkennzeichen - 'sector
     * specific person identifier number') for the provided person identifier
     * ({@code baseID}) and {@code sector}.
     * 
     * @param baseID
     *            the base ID of an Austrian citizen.
     * @param sector
     *            the sector such as {@code SECTOR_DELIVERY}.
     * @return a bPK of the person represented by {@code baseID} within
     *         {@code sector}
     */
    public static String calcBPK(final String baseID, final String sector) {
        MiscUtil.assertNotEmpty(baseID, "BaseID");
        MiscUtil.assertNotEmpty(sector, "Sector");

        String prefix = "urn:publicid:gv.at:cdid+";
        // For baseID "X" and sector "ZU" the hashed text is "X+urn:publicid:gv.at:cdid+ZU".
        String data = baseID + "+" + prefix + sector;
        String hash = null;
        try {
            hash = calcDigest(data);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            // The method declares no checked exceptions, so InternalErrorException must be
            // unchecked; callers get no compile-time hint of this failure.
            throw new InternalErrorException(noSuchAlgorithmException);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new InternalErrorException(unsupportedEncodingException);
        }
        return hash;

    }

    /**
     * Calculates a bPK for the provided {@code baseID} and {@code sector} and
     * creates a corresponding {@link BPK} instance.
     * 
     * @param baseID
     *            the base ID.
     * @param sector
     *            the sector to create a bPK for.
     * @return the bPK (bereichsspezifische Personenkennzeichen - sector
     *         specific person identifier number).
     */
    public static BPK createBPK(final String baseID, final String sector) {
        // BPK takes the sector first and the value second; WBPK below takes them in the opposite
        // order.
        return new BPK(sector, calcBPK(baseID, sector));
    }

    /**
     * Calculates the ZBPK, the bPK of the delivery sector.
     * 
     * @param baseID
     *            the base ID of an Austrian citizen.
     * @return the bPK (bereichsspezifische Personenkennzeichen - sector
     *         specific person identifier number).
     */
    public static String calcZBPK(final String baseID) {
        return calcBPK(baseID, SECTOR_DELIVERY);
    }

    /**
     * Creates a {@link BPK} instance for the provided {@code baseID}
     * representing someone's delivery sector bPK.
     * 
     * @param baseID
     *            the base ID to create the BPK for.
     * @return the bPK (bereichsspezifische Personenkennzeichen - sector
     *         specific person identifier number).
     */
    public static BPK createZBPK(final String baseID) {
        return new BPK(SECTOR_DELIVERY, calcZBPK(baseID));
    }

    /**
     * Creates a WBPK ('Verschleiertes BPK' - 'veil bpk - suitable to be stored
     * within an LDAP directory).
     * 
     * @param baseID
     *            the base ID of an Austrian citizen.
     * @param nameQualifier
     *            the name qualifier for which context the WBPK is generated.
     * @return a WBPK of the person represented by {@code baseID} within
     *         {@code nameQualifier}.
     */
    public static String calcWBPK(final String baseID, final String nameQualifier) {
        MiscUtil.assertNotEmpty(baseID, "BaseID");
        MiscUtil.assertNotEmpty(nameQualifier, "Name qualifier");

        // Unlike calcBPK, no URN prefix is added: "X" with qualifier "Q" hashes "X+Q".
        String data = baseID + "+" + nameQualifier;
        String wbpk = null;
        try {
            wbpk = calcDigest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalErrorException(e);
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
        }
        return wbpk;
    }

    /**
     * Calculates the WBPK for the provided person identifier ({@code baseID})
     * and the provided {@code nameQualifier}.
     * 
     * @param baseID
     *            the base ID of an Austrian citizen.
     * @param nameQualifier
     *            the name qualifier for which context the WBPK is generated.
     * @return a WBPK of the person represented by {@code baseID} within
     *         {@code nameQualifier}.
     */
    public static WBPK createWBPK(final String baseID, final String nameQualifier) {
        return new WBPK(calcWBPK(baseID, nameQualifier), nameQualifier);
    }

    /**
     * Encrypts the provided bits/octets/bytes ({@code bytes}) using the
     * provided {@code publicKey}.
     * 
     * The provided bytes are encrypted using the RSA algorithm (the RSA public
     * key type) with RSAES_OAEP padding.
     * 
     * @param bytes
     *            the bytes to encrypt.
     * @param publicKey
     *            the keying material to use for encryption.
     * @return the encrypted {@code bytes} (using {@code publicKey}).
     */
    private static byte[] encrypt(final byte[] bytes, final java.security.PublicKey publicKey) {
        try {
            // A new Cipher is created per call, so no cipher state is shared between threads.
            Cipher cipher = Cipher.getInstance(AlgorithmID.rsaesOAEP.getImplementationName());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // RSA limits the plaintext to the key's modulus size minus the OAEP overhead. Longer
            // input raises IllegalBlockSizeException, which is wrapped below like every other
            // failure.
            return cipher.doFinal(bytes);
        } catch (InvalidKeyException e) {
            throw new InternalErrorException(e);
        } catch (IllegalBlockSizeException e) {
            throw new InternalErrorException(e);
        } catch (BadPaddingException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchPaddingException e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Decrypts the provided ({@code encryptedBytes}) using the private key
     * ({@code privateKey}).
     * 
     * Note that the provided {@code encryptedBytes} have been encrypted using
     * the RSA algorithm (the RSA private key type) with RSAES_OAEP padding.
     * 
     * @param encryptedBytes
     *            the encrypted bytes.
     * @param privateKey
     *            the keying material to use for decryption.
     * @return the unencrypted bytes.
     */
    private static byte[] decrypt(final byte[] encryptedBytes, final java.security.PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmID.rsaesOAEP.getImplementationName());
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // A wrong key or an altered ciphertext typically surfaces here as BadPaddingException,
            // and callers see it only as InternalErrorException.
            return cipher.doFinal(encryptedBytes);
        } catch (InvalidKeyException e) {
            throw new InternalErrorException(e);
        } catch (IllegalBlockSizeException e) {
            throw new InternalErrorException(e);
        } catch (BadPaddingException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchPaddingException e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Encrypt the provided bPK ({@code bpk}) using the provided public key
     * ({@code publicKey}).
     * 
     * The bytes are padded by a default pattern of the form: 'V1::' +
     * 'urn:publicid:gv.at:cdid+' + bpk.getSector() + '::' + bpk.getBpk() + '::'
     * + current date formatted as 'yyyy-MM-ddTHH:mm:ss'.
     * 
     * @param bpk
     *            the bPK to encrypt.
     * @param publicKey
     *            the keying material to use.
     * @return the base64 encoded {@code bpk} (encrypted using {@code publicKey}
     *         using default padding {@code" V1::urn:publicid:gv.at:cdid+ " ...
     *         + "::" + ... + "::" + "date"NOTE: no new line characters}.
     * 
     */
    public static String encryptBPK(final BPK bpk, final PublicKey publicKey) {
        MiscUtil.assertNotNull(bpk, "BPK");
        MiscUtil.assertNotNull(publicKey, "publicKey");

        // This uses the version prefix "V1::", while calcVZBPK and encryptBPK(String, ...) use
        // "Ver:1::". decryptBPK does not read the version, so it accepts both.
        String bPK = "V1::urn:publicid:gv.at:cdid+" + bpk.getSector() + "::" + bpk.getBpk() + "::" + DateTimeUtil.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
        try {
            byte[] data = bPK.getBytes("ISO-8859-1");
            byte[] encryptedData = encrypt(data, publicKey);
            // Only CRLF pairs are removed, giving a single-line Base64 string.
            return new String(Util.Base64Encode(encryptedData)).replaceAll("\r\n", "");
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Decrypt the provided "encryptedBpk" using the provided private key
     * ({@code privateKey}).
     * 
     * 
     * @param encryptedBpk
     *            the bPK to decrypt.
     * @param privateKey
     *            the keying material to use.
     * @return the decoded bPK (bereichsspezifische Personenkennzeichen - sector
     *         specific person identifier number).
     */
    public static BPK decryptBPK(final String encryptedBpk, final PrivateKey privateKey) {
        MiscUtil.assertNotEmpty(encryptedBpk, "Encrypted BPK");
        MiscUtil.assertNotNull(privateKey, "Private key");
        try {
            byte[] data = encryptedBpk.getBytes("ISO-8859-1");
            byte[] decodeBase64Data = Util.Base64Decode(data);
            byte[] decryptedData = decrypt(decodeBase64Data, privateKey);
            String resultedString = new String(decryptedData, "ISO-8859-1");
            /*
             * The decrypted data has the format
             * "Version::urn...+Sector::BPK::DateTime". The sector begins after
             * the first '+' and ends at the next "::". The bPK follows up to
             * the next "::" separator.
             */
            String tmp = resultedString.substring(resultedString.indexOf('+') + 1);
            // Example: "Ver:1::urn:publicid:gv.at:cdid+ZU::Q1w=::T" yields sector "ZU". This
            // relies on the first '+' being the one after "cdid". A '+' inside the bPK is harmless
            // because it comes later.
            String sector = tmp.substring(0, tmp.indexOf("::"));
            tmp = tmp.substring(tmp.indexOf("::") + 2);
            // The remainder becomes "Q1w=::T", so the bPK is "Q1w=" and the timestamp is dropped
            // unread. Without a "::" here, indexOf returns -1 and substring throws an unwrapped
            // StringIndexOutOfBoundsException.
            String bPK = tmp.substring(0, tmp.indexOf("::"));
            return new BPK(sector, bPK);
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
        } catch (Base64Exception e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Encrypt the bPK of the provided {@code baseID} using the provided public
     * key ({@code publicKey}).
     * 
     * @param baseID
     *            the person's base ID.
     * @param publicKey
     *            the keying material to use for encryption.
     * @return the bPK (bereichsspezifische Personenkennzeichen - sector
     *         specific person identifier number) encrypted using
     *         {@code publicKey}.
     */
    public static String calcVZBPK(final String baseID, final PublicKey publicKey) {
        MiscUtil.assertNotEmpty(baseID, "BaseID");
        MiscUtil.assertNotNull(publicKey, "Public key");
        // The bPK is always the delivery-sector one, matching the hard-coded "+ZU" in the
        // plaintext below.
        String bpk = calcZBPK(baseID);

        String textualVeilBpk = "Ver:1::" + "urn:publicid:gv.at:cdid+ZU::" + bpk + "::"
                + DateTimeUtil.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss");

        try {
            byte[] data = textualVeilBpk.getBytes("ISO-8859-1");
            byte[] encryptedData = encrypt(data, publicKey);
            return new String(Util.Base64Encode(encryptedData)).replaceAll("\r\n", "");
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Encrypt the delivery sector bPK (and return the result as a
     * String/VZBPK) using the built-in base64 encoded delivery sector public
     * key.
     * 
     * @param baseID
     *            the base ID of an Austrian citizen.
     * @return a ZBPK (delivery sector bPK) of the person represented by
     *         {@code baseID} encrypted using the delivery sector public key.
     * @see #PUBLIC_KEY_ZUSEKOPF_SN01_BASE64
     */
    public static String calcVZBPK(final String baseID) {
        MiscUtil.assertNotEmpty(baseID, "BaseID");
        // Get the public key (from String)
        RSAPublicKey pk;
        try {
            // The built-in key is decoded again on every call; nothing is cached.
            pk = new RSAPublicKey(Util.Base64Decode(PUBLIC_KEY_ZUSEKOPF_SN01_BASE64.getBytes("ISO-8859-1")));
        } catch (InvalidKeyException e) {
            throw new InternalErrorException(e);
        } catch (Base64Exception e) {
            throw new InternalErrorException(e);
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException(e);
        }
        return calcVZBPK(baseID, pk);
    }

    /**
     * Calculate a VZBPK. This takes the base ID and the associated
     * recipient/sector informations, generates the bPk and encrypt-only it with
     * the recipient's public key.
     * 
     * @param baseID
     *            The base ID of the citizen.
     * @param bpkContext
     *            The sector to use the bPK for.
     * @param recipientPublicKey
     *            Public Key of the recipient/sector.
     * @return The VZBPK as a String.
     */
    @SuppressWarnings("deprecation")
    public static String calcVzbpk(final String baseID, final String bpkContext, final byte[] recipientPublicKey) {
        // The hashed bPK is always the delivery-sector one. bpkContext only goes into the
        // encrypted plaintext, not into the hash.
        String zbpk = calcZBPK(baseID);
        return encryptBPK(zbpk, bpkContext, new Date(), recipientPublicKey);
    }

    /**
     * Calculates the check digit from the numerical portion of a commercial
     * register number.<br>
     * Check digit scheme (Gewichtungsschlüssel):
     * 
     * <pre>
     *   Register digit|   Value|     Weight|     a Weight x Value|   Sum up all individual calculated values to get sum value (a)
     *   --------------+--------+-----------+--------------------+
     *               1 |       |          6 | 
     *               2 |       |          4 | 
     *               3 |       |         14 | 
     *               4 |       |         15 | 
     *               5 |       |         10 | 
     *               6 |       |          1 | 
     *                 |        |            |    a
     * 
     *    a = Sum value of a).
     * 
     *    Calculate following value:
     *    b = a % 17 (a mod 17 - remainder of a / 17, e.g. 3 % 2 = 1)
     * 
     * 
     * The calculated value gives access to the check digit of the register number.
     *    
     *   b                | 0| 1| 2| 3| 4| 5| 6| 7| 8| 9|10|11|12|13|14|15|16
     *    ----------------|--|--|--|--|--|--|--|--|--|--|--|--|--|--|--|--|--
     *   check digit (cd) | a| b| d| f| g| h| i| k| m| p| s| t| v| w| x| y| z
     * </pre>
     * 
     * The check digit as calculated by this is suitable for commercial
     * registered companies in Austria.
     * 
     * @param commercialRegisterDigits
     *            the numerical portion ('digits') of the commercial register
     *            number. Must be at most 6 digits long and every character must
     *            be a digit ({@code /\d{1,6}/}).
     * @return the calculated check digit in the range {@code [abdfghikmpstvwxyz]} ({@code /[abdfghikmpstvwxyz]/}).
     * @throws IllegalArgumentException
     *             when the commercial register number ({@code commercialRegisterDigits}) does not consist of at most six digits.                    
     * @throws NullPointerException
     *             when the provided commercial register number ({@code commercialRegisterDigits}) is {@code null}.
     */
    public static char calcCheckDigitFromCommercialRegisterNumber(final String commercialRegisterDigits) {
        /*
         * Weights for commercial register digit positions (1 to 6). Used to calculate check digit.
         */
        final int[] WEIGHT = new int[] { 6, 4, 14, 15, 10, 1 };

        /*
         * Array holding the values of position b (see documentation).
         */
        final char[] CHECKDIGIT = { 'a', 'b', 'd', 'f', 'g', 'h', 'i', 'k', 'm', 'p', 's', 't', 'v', 'w', 'x', 'y', 'z' };

        // This explicit check gives a message. StringUtils.leftPad returns null for null input,
        // and the later matches call would then fail without one.
        if (commercialRegisterDigits == null) {
            throw new NullPointerException("Commercial register number missing.");
        }

        // Shorter input is padded on the left, so "123" becomes "000123". Input longer than 6
        // characters stays as it is and fails the pattern below. "" becomes "000000" and yields
        // 'a'.
        String crn = StringUtils.leftPad(commercialRegisterDigits, 6, '0');
        // Java's \d matches only ASCII digits here, so each charAt minus '0' is in 0..9.
        if (!crn.matches("\\d{6}")) {
            throw new IllegalArgumentException("Invalid commercial register number provided.");
        }

        int sum = 0;

        /*
         * Calculate the sum of all digits.
         */
        for (int i = 0; i < crn.length(); i++) {
            // Get numeric value of this digit.
            int digit = crn.charAt(i) - '0';

            // For "000123" the sum is 15*1 + 10*2 + 1*3 = 38. The sum can reach at most 9 * 50 =
            // 450, so it cannot overflow.
            sum += WEIGHT[i] * digit;
        }

        // Calculate b value.
        int b = sum % 17;

        // Since b is in 0..16, it always indexes one of the 17 entries. For 38, b = 38 % 17 = 4,
        // giving 'g'.
        return CHECKDIGIT[b];
    }

    /**
     * Checks/verifies the provided commercial register number
     * ({@code commercialRegisterNumber}). A commercial register number
     * consists of a numerical portion (without leading '0's) which is at most 6
     * digits long followed by a 'check character'.
     * 
     * @param commercialRegisterNumber
     *            the commercial register number to check.
     * @return {@code true} iff the provided {@code commercialRegisterNumber} is
     *         valid.
     */
    public static boolean checkCommercialRegisterNumber(final String commercialRegisterNumber) {
        // Unlike the calculation above, null yields false instead of an exception.
        if (commercialRegisterNumber == null) {
            return false;
        }

        // Ensure that we have at least 7 characters (for checking).
        String crn = StringUtils.leftPad(commercialRegisterNumber, 7, '0');

        // Padding to 7 turns "123g" into "000123g". Input longer than 7 characters, an upper-case
        // check letter, or "" (which pads to all zeros) fails. The letter set equals CHECKDIGIT's.
        if (!crn.matches("\\d{6}[abdfghikmpstvwxzy]")) {
            return false;
        }

        // digitsPortion is exactly 6 digits, so the calculation adds no further padding.
        String digitsPortion = crn.substring(0, crn.length() - 1);
        char checkDigit = crn.charAt(crn.length() - 1);
        return calcCheckDigitFromCommercialRegisterNumber(digitsPortion) == checkDigit;
    }

    /**
     * Encrypt the provided bPK ({@code bpk}) using the provided
     * {@code context} and the provided public key ({@code publicKeyBytes}).
     * 
     * The bytes are padded by a default pattern of the form: 'Ver:' + 1 + '::'
     * + 'urn:publicid:gv.at:cdid+' + context + '::' + bpk + '::' + date
     * formatted as 'yyyy-MM-ddTHH:mm:ss'.
     * 
     * @param bpk
     *            the bPK to encrypt.
     * @param context
     *            the context to set for this bPK.
     * @param date
     *            the date to set for this bPK.
     * @param publicKeyBytes
     *            the public key to use for encryption (of {@code bpk}).
     * @return the encrypted {@code bpk} (encrypted using {@code publicKeyBytes}) using default padding {@code" Ver:1::urn:publicid:gv.at:cdid+ " ... + "::" + ... + "::" + "date"} and with any new line characters removed.
     */
    @SuppressWarnings("deprecation")
    public static String encryptBPK(final String bpk, final String context, final Date date, final byte[] publicKeyBytes) {
        // This prefix differs from the "V1" written by encryptBPK(BPK, PublicKey).
        String bpkVersion = "Ver:1";
        String textualBpk = bpkVersion + "::" + "urn:publicid:gv.at:cdid+" + context + "::" + bpk + "::" 
                + DateTimeUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");

        // getBytes() uses the platform default charset, not ISO-8859-1 as elsewhere. The bytes
        // agree only for ASCII text.
        byte[] unencryptedBytes = textualBpk.getBytes();
        byte[] encryptedBytes = null;
        
        try {
            // Get the public key (from binary encoded bytes)
            RSAPublicKey pk = new RSAPublicKey(publicKeyBytes);

            // Encrypt
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEP", "IAIK");
            // The "IAIK" provider must be registered. Otherwise NoSuchProviderException is wrapped
            // as InternalErrorException.
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            encryptedBytes = cipher.doFinal(unencryptedBytes);
        } catch (InvalidKeyException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchProviderException e) {
            throw new InternalErrorException(e);
        } catch (NoSuchPaddingException e) {
            throw new InternalErrorException(e);
        } catch (IllegalArgumentException e) {
            throw new InternalErrorException(e);
        } catch (IllegalBlockSizeException e) {
            throw new InternalErrorException(e);
        } catch (BadPaddingException e) {
            throw new InternalErrorException(e);
        }

        // return the absolute bPK String
        return new String(Util.Base64Encode(encryptedBytes)).replaceAll("\r\n", "");
    }

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private BpkUtil() {
        // prevent instances
    }
}
