/*
 * Sets up a RoboSpice Retrofit service that calls the remote API named in ProfileConstants through
 * the AFLAuth interface, over HTTPS that trusts only a CA certificate bundled in the app's assets.
 * createRestAdapterBuilder loads that certificate and puts it into a fresh key store. It builds
 * trust managers and a TLS context from that store, then installs the context's socket factory on
 * an OkHttp client that the Retrofit adapter uses. If any certificate, key store or I/O step
 * throws, the exception is logged and the method returns null instead of a builder.
 */
package com.talvolin.connekt.binnenvaart.service;

import android.content.res.AssetManager;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.ProfileConstants;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Base RetrofitSpiceService class for the application.
 * Specifies a global thread count for all subclasses.
 * Provides custom ApiInterface for AFLAuth.
 */
public class AFLRetrofitSpiceService extends RetrofitGsonSpiceService {

    private static final String TAG = AFLRetrofitSpiceService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering AFLAuth after super.onCreate() lets requests run by this service get a
        // Retrofit proxy for that interface.
        addRetrofitInterface(AFLAuth.class);
    }

    @Override
    public int getThreadCount() {
        // At most three requests of this service run at the same time.
        return 3;
    }

    @Override
    protected String getServerUrl() {
        // The base URL is read from ProfileConstants on each call instead of being fixed in this
        // class.
        return ProfileConstants.getRemoteApiUrl();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Starting from the parent's builder keeps whatever the parent configures; only the HTTP
        // client is replaced below.
        RestAdapter.Builder builder = super.createRestAdapterBuilder();

        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            //read certificate from asset
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput;
            Certificate ca;
            AssetManager am = getAssets();
            // If the asset is missing, open throws FileNotFoundException, which the matching catch
            // below logs.
            caInput = am.open("binnenvaart.cer");
            try {
                ca = cf.generateCertificate(caInput);
                // The cast holds because the factory was created for X.509.
                Log.d(TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closing in finally releases the stream even when parsing the certificate fails.
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store; without this call, setCertificateEntry
            // throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // These trust managers accept only server chains that lead to the single "ca" entry.
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // leaves the default in place.
            context.init(null, tmf.getTrustManagers(), null);

            okHttpClient.setSslSocketFactory(context.getSocketFactory());

            // Every Retrofit request from this builder now goes through the OkHttp client with the
            // pinned trust.
            builder.setClient(new OkClient(okHttpClient));

            return builder;
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (KeyManagementException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Reached only after one of the catches above, so the caller gets no builder.
        return null;
    }
}
