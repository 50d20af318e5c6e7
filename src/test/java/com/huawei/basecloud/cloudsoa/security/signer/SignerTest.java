/*
 * Checks signing and verification with RSA and EC key pairs through Signer, and that a Signer
 * holding only a public key cannot sign. It also checks that KeyPairUtil rebuilds keys from their
 * encoded forms and reports key attributes, and that CertUtil reads back a self-signed X.509
 * certificate built with the BouncyCastle generator.
 */
package com.huawei.basecloud.cloudsoa.security.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.basecloud.cloudsoa.security.cert.CertUtil;
import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;
import com.huawei.basecloud.cloudsoa.security.exception.KeyPairException;
import com.huawei.basecloud.cloudsoa.security.util.KeyPairUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;

/**
 * S8 and S10: signatures with RSA and EC keys; keys and certificates.
 */
class SignerTest {
    /** S8: sign and verify with RSA and EC keys. */
    @Test
    void signAndVerify() throws Exception {
        // RSA with a 2048-bit modulus and EC on the named curve secp256r1; the loop runs the same
        // checks on both.
        KeyPair[] pairs = {KeyPairUtil.newKeyPair(2048, "RSA"),
            KeyPairUtil.newKeyPair("EC", new ECGenParameterSpec("secp256r1"))};
        for (KeyPair pair : pairs) {
            // Built from the whole pair, this Signer has the private key. The verifier below is
            // built from the public key only.
            Signer signer = new Signer.Builder().withKey(pair).build();
            String signature = signer.sign().from("data").toHex();
            Signer verifier = new Signer.Builder().withKey(pair.getPublic()).build();
            assertTrue(verifier.verify().from("data").expectHex(signature));
            // Changing one letter of the data must make verification fail.
            assertFalse(verifier.verify().from("datA").expectHex(signature));
            // ECDSA signatures differ on each call, so the base64 form is checked by verifying a
            // new signature, not by comparing strings.
            assertTrue(verifier.verify().from("data").expectBase64(signer.sign().from("data").toBase64()));
            // sign() itself throws SignatureException on a Signer without a private key, before
            // any data is given.
            assertThrows(SignatureException.class, () -> verifier.sign());
        }
    }

    /** S10: keys rebuilt from their encodings, key attributes and an X.509 certificate. */
    @Test
    @SuppressWarnings("deprecation")
    void keysAndCertificate() throws Exception {
        KeyPair rsa = KeyPairUtil.newKeyPair(2048, "RSA");
        // getEncoded yields the standard X.509 form for the public key and PKCS#8 for the private
        // key. Both must rebuild a key equal to the original.
        assertEquals(rsa.getPublic(), KeyPairUtil.newPublicKey(rsa.getPublic().getEncoded(), "RSA"));
        assertEquals(rsa.getPrivate(), KeyPairUtil.newPrivateKey(rsa.getPrivate().getEncoded(), "RSA"));
        assertEquals(2048, KeyPairUtil.getPubKeyAttr(rsa.getPublic()).getModulus().bitLength());
        KeyPair ec = KeyPairUtil.newKeyPair("EC", new ECGenParameterSpec("secp256r1"));
        assertEquals("secp256r1", KeyPairUtil.getCurveName((ECPublicKey) ec.getPublic()));
        // Eight zero bytes are not a valid encoding, and the failure surfaces as KeyPairException.
        assertThrows(KeyPairException.class, () -> KeyPairUtil.newPublicKey(new byte[8], "RSA"));

        // This generator is deprecated in BouncyCastle, hence the SuppressWarnings on the method.
        // Issuer and subject are the same name, and the key signs itself.
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=test");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date());
        // The certificate is valid from now until one day later (86400000 ms).
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(rsa.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSA");
        // The "BC" provider must be registered with the JCA at run time, or generate throws.
        byte[] encoded = generator.generate(rsa.getPrivate(), "BC").getEncoded();
        // CertUtil.readCert takes the DER bytes as a base64 string.
        assertEquals(rsa.getPublic(), CertUtil.readCert(Base64Util.encode(encoded)).getPublicKey());
    }
}
