/*
 * Tests Merchant against a pay server side played by a PKI of type 4, which PKIFactory makes as
 * DES with an RSA-encrypted key. setUp makes both parties' keys and certificates once, and writes
 * the server certificate and the merchant keystore to files that the Merchant constructor reads.
 * Each test checks one direction: the merchant encrypts or signs for the server, or the server
 * encrypts or signs for the merchant. Those checks cover encryption, signing, decryption, the
 * certificate serial and the constructor's error codes.
 */
package com.elvomex.mpay.client.vB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvomex.mpay.TestCerts;
import com.elvomex.mpay.general.merchant.MerchantException;
import com.elvomex.mpay.general.util.crypto.PKI;
import com.elvomex.mpay.general.util.crypto.PKIFactory;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MerchantTest {
    /**
     * As a class rule the folder lives through all tests, so the files made in setUp stay readable
     * until the class ends.
     */
    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();

    static KeyStore serverKs;
    static X509Certificate merchantCert;
    static File serverCertFile;
    static File merchantKsFile;
    static Merchant merchant;
    /** The pay server's side, with its own key. */
    static PKI server = PKIFactory.create(4);

    @BeforeClass
    public static void setUp() throws Exception {
        KeyPair serverPair = TestCerts.keyPair();
        // Serial 1 for the server and 12345 for the merchant keep the two certificates apart, and
        // certSerial checks the merchant's.
        X509Certificate serverCert = TestCerts.selfSigned("mpay server", serverPair, 1);
        // The server keystore stays in memory, because only the test's server PKI uses it.
        serverKs = TestCerts.keyStore("server", serverPair, serverCert, "serverpw");
        serverCertFile = TestCerts.save(serverCert, dir.newFile("server.cer"));
        KeyPair merchantPair = TestCerts.keyPair();
        merchantCert = TestCerts.selfSigned("merchant", merchantPair, 12345);
        // The merchant keystore file is protected with "secret", the same password given to the
        // Merchant constructor below.
        merchantKsFile = TestCerts.save(TestCerts.keyStore("merchant001001", merchantPair, merchantCert, "secret"),
                dir.newFile("merchant.p12"), "secret");
        merchant = new Merchant("0010", "01", serverCertFile.getPath(), merchantKsFile.getPath(), "secret");
    }

    static MerchantClientReqMessage request() {
        // Fields keep the order they are set, so toString starts
        // "version=2.0&merchantid=0010&merchant_tid=01".
        return new MerchantClientReqMessage().set("version", "2.0").set("merchantid", "0010")
                .set("merchant_tid", "01").set("ordernum", "A1").set("amt", "12.50")
                .set("returnurl", "https://shop.test/ok").set("failurl", "https://shop.test/fail");
    }

    @Test
    public void encryptGivesHeaderAndMessageThatTheServerReads() throws Exception {
        MerchantClientReqMessage msg = request();
        // The test expects encrypt to return hex text which, decoded, holds a header and the
        // encrypted message separated by ",,;".
        String[] parts = new String(TestCerts.hex2bytes(merchant.encrypt(msg))).split(",,;");
        // The test expects the header, after MIME base64 decoding, to be version, merchant id and
        // terminal id followed by the hex of both URLs, joined by ';'.
        assertEquals("2.0;0010;01;" + merchant.byte2hex("https://shop.test/ok") + ";" + merchant.byte2hex("https://shop.test/fail"),
                new String(Base64.getMimeDecoder().decode(parts[0])));
        // Only the server's keystore and password can open the message part, and the result must
        // be the request's exact name=value text.
        assertEquals(msg.toString(), server.decrypt(parts[1], serverKs, "serverpw", 0));
    }

    @Test
    public void signAndVerifySig() throws Exception {
        MerchantClientReqMessage msg = request();
        // The test treats sign as returning hex, and the server verifies the decoded text with the
        // merchant's certificate.
        String sig = new String(TestCerts.hex2bytes(merchant.sign(msg)));
        assertTrue(server.verifySig(msg.toString(), sig, merchantCert, 0));

        String reply = "rspcode=100&ordernum=A1";
        String serverSig = merchant.byte2hex(server.genSig(reply, serverKs, "serverpw", 0));
        assertTrue(merchant.verifySig(new MerchantClientRspMessage(reply), serverSig));
        // Changing ordernum from A1 to A2 must fail verification under the same signature.
        assertFalse(merchant.verifySig(new MerchantClientRspMessage("rspcode=100&ordernum=A2"), serverSig));
    }

    @Test
    public void decryptReadsTheServersReply() throws Exception {
        String reply = "rspcode=100&ordernum=A1&amt=12.50";
        // The server encrypts to the merchant's certificate, and the body is passed to decrypt as
        // hex.
        String body = merchant.byte2hex(server.encrypt(reply, merchantCert, 0));
        assertEquals(reply, merchant.decrypt(body).toString());
    }

    @Test
    public void certSerial() {
        assertEquals("12345", merchant.getCertserial());
    }

    @Test
    public void constructorErrors() throws Exception {
        try {
            // A cert path that does not exist must fail with error code 197 and the message shown.
            new Merchant("0010", "01", new File(dir.getRoot(), "none.cer").getPath(), merchantKsFile.getPath(), "secret");
            fail();
        } catch (MerchantException e) {
            assertEquals(197, e.getErrorcode());
            assertTrue(e.getMessage().startsWith("Server cert file can not be found"));
        }
        try {
            // The wrong keystore password must fail with error code 196.
            new Merchant("0010", "01", serverCertFile.getPath(), merchantKsFile.getPath(), "wrong");
            fail();
        } catch (MerchantException e) {
            assertEquals(196, e.getErrorcode());
        }
    }
}
