/*
 * Runs PubKeyManager as a plain JVM test without Robolectric. An empty chain must be refused with
 * IllegalArgumentException, and a self-signed certificate the platform does not trust must be
 * refused with CertificateException. The same certificate is accepted once it sits in the trust
 * store the JVM is pointed at. self() turns the PEM constant into the certificate through the
 * X.509 CertificateFactory.
 */
package com.lorrinor.dcodp2p.request;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class PubKeyManagerTest {

    /** Self-signed, CN=test (openssl req -x509 -newkey ec). */
    private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBdDCCARmgAwIBAgIUfEdRdbsgJyH111eqHGFwa1OdT30wCgYIKoZIzj0EAwIw\n"
            + "DzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTgwMDExMjNaFw0zNjEyMTUwMDExMjNa\n"
            + "MA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQPKmEV\n"
            + "X4GgxABtTOsGRMH4K1+hM5W2CQ4eRF2frZeCYixL4lTAc5kWxS7shOCgxBfMPz1+\n"
            + "odIjVw7sAk8X1Xhto1MwUTAdBgNVHQ4EFgQUv2FhRAWrgQYA9WQCEGHZv5a0Z5kw\n"
            + "HwYDVR0jBBgwFoAUv2FhRAWrgQYA9WQCEGHZv5a0Z5kwDwYDVR0TAQH/BAUwAwEB\n"
            + "/zAKBggqhkjOPQQDAgNJADBGAiEA6v1UgjBZv9W++CP1OKrIiTXbqpC6HqSmmjD1\n"
            + "gYSrGoICIQDrAJGdvjIM/wgt9J6BQ8EOEsiNfguaByKPFVxBWxeUxQ==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void refusesAnEmptyAndAnUntrustedChain() throws Exception {
        PubKeyManager m = new PubKeyManager();
        assertThrows(IllegalArgumentException.class, () -> m.checkServerTrusted(new X509Certificate[0], "ECDHE_ECDSA"));
        X509Certificate self = self();
        assertThrows(CertificateException.class, () -> m.checkServerTrusted(new X509Certificate[]{self}, "ECDHE_ECDSA"));
    }

    /** A platform whose trusted roots hold the same EC certificate accepts it. */
    @Test
    public void acceptsAnEllipticCurveChainThePlatformTrusts() throws Exception {
        X509Certificate self = self();
        // A PKCS12 store loaded with null starts empty, and the certificate becomes its one entry.
        // The store is written to a temp file because the javax.net.ssl.trustStore property names
        // a file.
        KeyStore roots = KeyStore.getInstance("PKCS12");
        roots.load(null, null);
        roots.setCertificateEntry("test", self);
        File file = File.createTempFile("roots", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            roots.store(out, "changeit".toCharArray());
        }
        // The JDK's default trust manager takes its roots from these two properties, so they are
        // set before the manager is constructed.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            new PubKeyManager().checkServerTrusted(new X509Certificate[]{self}, "ECDHE_ECDSA");
        } finally {
            // The properties are cleared and the file deleted in finally, so later tests in the
            // same JVM fall back to the normal trust store even when the check throws.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            file.delete();
        }
    }

    private static X509Certificate self() throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(PEM.getBytes(StandardCharsets.US_ASCII)));
    }
}
