/*
 * Wraps the platform's default X.509 trust manager so that certificate checks are handed to it.
 * The constructor initialises a TrustManagerFactory with the default algorithm and a null
 * KeyStore, which loads the system trust store, and keeps the first X509TrustManager it yields.
 * Each check method then forwards to that manager, or throws CertificateException if none was
 * found.
 */
package com.evrovan.udp.httprequest.secure;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MyX509TrustManager implements X509TrustManager
{
    X509TrustManager mDefaultManager = null;
    
    /**
     * If getting or initialising the factory throws, the exception is caught and ignored, and
     * mDefaultManager stays null, so both check methods later throw CertificateException.
     */
    MyX509TrustManager()
    {
        TrustManagerFactory factory = null;
        try
        {
            factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            factory.init((KeyStore) null);
            
            // The first X509TrustManager found is kept, and the break stops any later one from
            // replacing it.
            for (TrustManager manager : factory.getTrustManagers()) 
            {
                if (manager instanceof X509TrustManager) 
                {
                    mDefaultManager = (X509TrustManager) manager;
                    break;
                }
            }
        }
        catch ( NoSuchAlgorithmException | KeyStoreException e ) 
        {
            
        }
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // Returns null rather than an empty array when no default manager was found.
        return (mDefaultManager != null ? mDefaultManager.getAcceptedIssuers() : null );
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
    {
      if( mDefaultManager == null)
      {
        throw new CertificateException( "No default X509TrustManager available" );
      }
      mDefaultManager.checkServerTrusted( chain, authType );  
    }

    @Override
    public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
    {

        if( mDefaultManager == null)
        {
          throw new CertificateException( "No default X509TrustManager available" );
        }
        mDefaultManager.checkClientTrusted( chain, authType );        
    }
    
}
