/*
 * Builds RSA key pairs, X.509 certificates, PKCS12 keystores and their files at run time, so the
 * tests need no fixed key material. keyPair feeds cert or selfSigned, whose certificate goes with
 * the same pair into keyStore. Either result can then be written to disk by the matching save.
 */
package com.elvomex.mpay;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Key pairs, certificates and keystores made at run time for the merchant library's tests and example. */
public final class TestCerts {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    public static final long DAY = 24L * 3600 * 1000;

    private TestCerts() {}

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Every key pair made here is RSA with a 2048-bit modulus.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate for subjectKey, signed by issuerKey, valid from notBefore to notAfter. */
    public static X509Certificate cert(String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey,
            long serial, Date notBefore, Date notAfter) throws Exception {
        // Subject and issuer are both given as bare common names. The certificate is signed with
        // SHA256withRSA under issuerKey, so passing a subject's own private key makes it
        // self-signed.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer),
                BigInteger.valueOf(serial), notBefore, notAfter, new X500Name("CN=" + subject), subjectKey);
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /** A self-signed certificate valid from yesterday for a year. */
    public static X509Certificate selfSigned(String name, KeyPair pair, long serial) throws Exception {
        long now = System.currentTimeMillis();
        // Starting a day back keeps the certificate valid even if clocks differ slightly. It ends
        // 365 days after now.
        return cert(name, pair.getPublic(), name, pair.getPrivate(), serial, new Date(now - DAY), new Date(now + 365 * DAY));
    }

    public static KeyStore keyStore(String alias, KeyPair pair, X509Certificate cert, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before any entry is set, and loading from null makes it empty.
        ks.load(null, null);
        // The private key is stored under alias with the given password, and its chain is the
        // single certificate.
        ks.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(), new Certificate[] {cert});
        return ks;
    }

    public static File save(KeyStore ks, File file, String password) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is protected with the given password, which a reader must use to load it
            // again.
            ks.store(out, password.toCharArray());
        }
        return file;
    }

    public static File save(X509Certificate cert, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The certificate is written in its DER encoding, with no PEM header.
            out.write(cert.getEncoded());
        }
        return file;
    }

    public static byte[] hex2bytes(String hex) {
        // Two hex characters make one byte, so an odd length drops the last character.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Parsing in base 16 then casting keeps the low 8 bits, so "4a" gives 74 and "ff"
            // gives -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
