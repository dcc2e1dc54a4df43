/*
 * Builds a Retrofit implementation of Emt that reaches the EMT endpoint through an OkHttp client
 * whose TLS setup comes from a keystore bundled as a raw resource. getClient calls
 * getOkHttpClientWithSSL, which calls readKeyStore, and then wraps that client in a RestAdapter.
 * Every getClient call repeats the whole chain, so each client reloads the keystore. SSL and
 * keystore failures are reported with a toast and a debug log instead of being thrown, so callers
 * receive a client either way.
 */
package com.seldabex.madridenbus.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.seldabex.madridenbus.R;
import com.squareup.okhttp.OkHttpClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class EmtApiClient {

	/**
	 * Password given to KeyStore.load when opening the bundled keystore resource.
	 */
	private static final String KEYSTORE_PASSWORD = "YOUR_KEYSTORE_PASSWORD";

	private static final String EMT_SERVER_URL = "https://openbus.emtmadrid.es:9443/emt-proxy-server/last";

	public static Emt getClient(Context context) {
		 
	      OkHttpClient okHttpClient = getOkHttpClientWithSSL(context);         
	      
	      // Setting the emt.server.url system property before this runs replaces the endpoint;
	      // otherwise EMT_SERVER_URL is used. FULL log level makes Retrofit log each request and
	      // response with headers and bodies.
	      RestAdapter restAdapter = new RestAdapter.Builder()
	              .setEndpoint(System.getProperty("emt.server.url", EMT_SERVER_URL))
	              .setClient(new OkClient(okHttpClient))
	              .setLogLevel(RestAdapter.LogLevel.FULL).build();

	      // Retrofit generates the Emt implementation at runtime from its annotations.
	      return restAdapter.create(Emt.class);
	}

	/**
	 * The error's body for a log line. A body that the converter can't read, such as a plain-text
	 * error page, makes getBody throw, and that exception is given in its place.
	 */
	public static Object bodyOf(RetrofitError error) {
		try {
			return error.getBody();
		} catch (RuntimeException e) {
			return e;
		}
	}

	private static OkHttpClient getOkHttpClientWithSSL(Context context) {

		OkHttpClient okHttpClient = new OkHttpClient();

		// Load the keystore
		KeyStore keyStore = readKeyStore(context);

		try {
			// The same keystore feeds both factories: as a trust store it decides which server
			// certificates are accepted, and as a key store it supplies client keys for the
			// handshake.
			SSLContext SSLcontext = SSLContext.getInstance("SSL");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, "keystore_pass".toCharArray());
			SSLcontext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
			okHttpClient.setSslSocketFactory(SSLcontext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();
			Log.d("StopsActivity", "Error in SSL", e);
		} catch (UnrecoverableKeyException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();
			Log.d("StopsActivity", "Error in SSL", e);
		} catch (KeyStoreException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();
			Log.d("StopsActivity", "Error in SSL", e);
		} catch (KeyManagementException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();
			Log.d("StopsActivity", "Error in SSL", e);
		}

		return okHttpClient;
	}	

	private static KeyStore readKeyStore(Context context) {
		KeyStore keyStore = null;

		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();    
			Log.d("StopsActivity", "Error in KeyStore.getInstance", e);
		}

		// The password must match the one the raw keystore was saved with.
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		InputStream inputStream = null;

		try {
			// KeyStore.load checks the store's integrity with the password, so a wrong password
			// surfaces as an IOException and is handled below.
			inputStream = context.getResources().openRawResource(R.raw.keystore);
			keyStore.load(inputStream, password);
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();  
			Log.d("StopsActivity", "File not found in load", e);
		} catch (NoSuchAlgorithmException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();  
			Log.d("StopsActivity", "No such algorithm in load", e);
		} catch (CertificateException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();  
			Log.d("StopsActivity", "Certificate exception in load", e);
		} catch (IOException e) {
			Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show();  
			Log.d("StopsActivity", "IO exception in load", e);
		} finally {
			// Runs whether load succeeded or threw; the stream is null when opening the resource
			// did not complete.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Toast.makeText(context, "Problema con SSL", Toast.LENGTH_LONG).show(); 
					Log.d("StopsActivity", "Error in close", e);
				}
			}
		}

		return keyStore;

	}

}
