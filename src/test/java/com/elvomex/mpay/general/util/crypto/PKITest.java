/*
 * Checks the PKI helpers with keys and certificates made fresh by TestCerts: an RSA round trip of
 * encryption, decryption, signing and verifying against a key store, a certificate's trip through
 * a string and a file, and isCertvalid against a CA certificate, whose outcome the same object
 * keeps as a message read by getValidatecertdetails.
 */
package com.elvomex.mpay.general.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvomex.mpay.TestCerts;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PKITest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void rsaEncryptDecryptSignVerify() throws Exception {
        KeyPair pair = TestCerts.keyPair();
        X509Certificate cert = TestCerts.selfSigned("rsa", pair, 7);
        KeyStore ks = TestCerts.keyStore("rsa", pair, cert, "pw");
        RSAPKI pki = (RSAPKI) PKIFactory.create(PKIFactory.RSA);

        byte[] secret = "order A1, 12.50".getBytes();
        // Both the byte form and the string form must come back unchanged after encrypting against
        // the certificate and decrypting from the key store opened with the password "pw".
        assertArrayEquals(secret, pki.decrypt(pki.encrypt(secret, cert, 0), ks, "pw", 0));
        assertEquals("order A1", pki.decrypt(pki.encrypt("order A1", cert, 0), ks, "pw", 0));

        String sig = pki.genSig("order A1", ks, "pw", 0);
        assertTrue(pki.verifySig("order A1", sig, cert, 0));
        // A signature made for "order A1" must fail for a text that differs in one character.
        assertFalse(pki.verifySig("order A2", sig, cert, 0));
    }

    @Test
    public void certToAndFromStringAndFile() throws Exception {
        X509Certificate cert = TestCerts.selfSigned("file", TestCerts.keyPair(), 8);
        BasePKI pki = new DESPKI();
        // Called through BasePKI, so the string and file helpers are declared on the base type and
        // a DESPKI instance serves for them.
        assertEquals(cert, pki.getCertFromstr(pki.getCertTostr(cert)));
        File file = TestCerts.save(cert, dir.newFile("c.cer"));
        assertEquals(cert, pki.getCertFromfile(file.getPath()));
        assertEquals(Files.readAllBytes(file.toPath()).length, cert.getEncoded().length);
    }

    @Test
    public void isCertvalid() throws Exception {
        KeyPair ca = TestCerts.keyPair();
        X509Certificate caCert = TestCerts.selfSigned("ca", ca, 1);
        KeyPair user = TestCerts.keyPair();
        long now = System.currentTimeMillis();
        BasePKI pki = new RSAPKI();

        X509Certificate valid = TestCerts.cert("user", user.getPublic(), "ca", ca.getPrivate(), 2,
                new Date(now - TestCerts.DAY), new Date(now + TestCerts.DAY));
        assertTrue(pki.isCertvalid(caCert, valid));
        assertEquals("Certicate is valid", pki.getValidatecertdetails());

        X509Certificate expired = TestCerts.cert("user", user.getPublic(), "ca", ca.getPrivate(), 3,
                new Date(now - 10 * TestCerts.DAY), new Date(now - TestCerts.DAY));
        assertFalse(pki.isCertvalid(caCert, expired));
        assertEquals("Certificate expired", pki.getValidatecertdetails());

        // This certificate starts a day from now, and the check rejects it with the same message
        // as the expired one.
        X509Certificate notYetValid = TestCerts.cert("user", user.getPublic(), "ca", ca.getPrivate(), 5,
                new Date(now + TestCerts.DAY), new Date(now + 10 * TestCerts.DAY));
        assertFalse(pki.isCertvalid(caCert, notYetValid));
        assertEquals("Certificate expired", pki.getValidatecertdetails());

        // Signed with the user's own key, not the CA's.
        X509Certificate otherSigner = TestCerts.selfSigned("user", user, 4);
        assertFalse(pki.isCertvalid(caCert, otherSigner));
        assertEquals("Invalid CA", pki.getValidatecertdetails());
    }
}
