/*
 * Checks a server's certificate chain by handing it to the platform's default X.509 trust
 * managers. Null or empty chains are rejected first, and any failure from a delegate is reported
 * as a CertificateException.
 */
package com.lorrinor.dcodp2p.request;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PubKeyManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
		// Null and empty chains are refused with an unchecked IllegalArgumentException before the
		// try block, so they are not wrapped as CertificateException.
		if (xcs == null) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}

		if (!(xcs.length > 0)) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}

		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// A null KeyStore makes the factory use the platform's default trust store, and every
			// manager it returns must accept the chain.
			tmf.init((KeyStore)null);
			for (TrustManager trustManager : tmf.getTrustManagers()) {
				((X509TrustManager)trustManager).checkServerTrusted(xcs, authType);
			}
		} catch (Exception e) {
			throw new CertificateException(e);
		}

		PublicKey pubkey = xcs[0].getPublicKey();
		new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
