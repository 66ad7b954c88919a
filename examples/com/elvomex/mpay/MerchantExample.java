/*
 * Runs both sides of an MPay exchange in memory. Keys and certificates are made for the server and
 * the merchant and saved to a temporary folder, and Merchant is built from those files. Merchant
 * encrypts and signs a request, which the server-side PKI splits and decrypts with its own
 * keystore. The server then encrypts and signs a reply for the merchant's certificate, and
 * Merchant decrypts the reply and verifies the signature, once on the true reply and once on an
 * altered one.
 */
package com.elvomex.mpay;

import com.elvomex.mpay.client.vB.Merchant;
import com.elvomex.mpay.client.vB.MerchantClientReqMessage;
import com.elvomex.mpay.client.vB.MerchantClientRspMessage;
import com.elvomex.mpay.general.util.crypto.PKI;
import com.elvomex.mpay.general.util.crypto.PKIFactory;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The merchant's part and the pay server's part: a request encrypted and signed by the merchant,
 * a reply encrypted and signed by the server. Run: mvn -q -Pexamples test -Dtest=MerchantExample
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("merchant").toFile();
        KeyPair serverPair = TestCerts.keyPair();
        // The server certificate is not saved with a keystore file; serverKs below is used
        // directly by the server's PKI.
        X509Certificate serverCert = TestCerts.selfSigned("mpay server", serverPair, 1);
        KeyStore serverKs = TestCerts.keyStore("server", serverPair, serverCert, "serverpw");
        KeyPair merchantPair = TestCerts.keyPair();
        X509Certificate merchantCert = TestCerts.selfSigned("merchant", merchantPair, 20240601);
        File serverCertFile = TestCerts.save(serverCert, new File(dir, "server.cer"));
        // The alias joins "merchant" with the merchant id 8888 and terminal id 01 that are passed
        // to Merchant below, and the keystore is saved with the same password.
        File merchantKs = TestCerts.save(TestCerts.keyStore("merchant888801", merchantPair, merchantCert, "secret"),
                new File(dir, "merchant.p12"), "secret");

        Merchant merchant = new Merchant("8888", "01", serverCertFile.getPath(), merchantKs.getPath(), "secret");
        System.out.println("certificate serial: " + merchant.getCertserial());
        MerchantClientReqMessage msg = new MerchantClientReqMessage().set("version", "2.0").set("merchantid", "8888")
                .set("merchant_tid", "01").set("ordernum", "ORD-77").set("amt", "99.90").set("currency", "MOP")
                .set("returnurl", "https://shop.example/ok").set("failurl", "https://shop.example/fail");
        // The result is a hex string; the server side below turns it back into bytes before
        // splitting it.
        String encrypted = merchant.encrypt(msg);
        System.out.println("encrypted request: " + encrypted.substring(0, 60) + "... (" + encrypted.length() + " hex chars)");
        System.out.println("request signature: " + merchant.sign(msg).substring(0, 60) + "...");

        // The pay server's part, with its own key.
        PKI server = PKIFactory.create(4);
        // The decoded text holds two parts separated by ",,;": a MIME base64 header and the
        // encrypted message.
        String[] parts = new String(TestCerts.hex2bytes(encrypted)).split(",,;");
        System.out.println("server reads header: " + new String(java.util.Base64.getMimeDecoder().decode(parts[0])));
        // The message was encrypted for the server certificate, so only serverKs, opened with
        // "serverpw", can decrypt it.
        System.out.println("server reads message: " + server.decrypt(parts[1], serverKs, "serverpw", 0));
        String reply = "rspcode=100&ordernum=ORD-77&amt=99.90";
        // The reply is encrypted for merchantCert and hex encoded with Merchant's own byte2hex,
        // which is the form merchant.decrypt reads.
        String encReply = merchant.byte2hex(server.encrypt(reply, merchantCert, 0));
        String sig = merchant.byte2hex(server.genSig(reply, serverKs, "serverpw", 0));

        MerchantClientRspMessage rsp = merchant.decrypt(encReply);
        System.out.println("merchant decrypts reply: " + rsp);
        System.out.println("reply signature valid: " + merchant.verifySig(rsp, sig));
        System.out.println("altered reply signature valid: "
                + merchant.verifySig(new MerchantClientRspMessage(reply.replace("100", "200")), sig));
    }
}
