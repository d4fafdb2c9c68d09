/*
 * Keeps one lazily built OkHttpClient in the static field client, along with a process-wide
 * CookieManager that accepts every cookie. getClient creates both on its first call and returns
 * the same client after that. clearCookies and logCookies work on that manager's cookie store, so
 * getClient must have run before either of them is called. ResultCallback gives callers one method
 * for success and one for an error message.
 */
package com.telrovik.android.http;

import android.text.TextUtils;

import com.telrovik.android.utils.LogUtils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClient
{
    /**
     * Public and mutable, and null until the first getClient call; code that assigns it directly
     * replaces the instance built with the timeouts below.
     */
    public static OkHttpClient client = null;
    /**
     * Created only inside getClient; before that it is null and clearCookies or logCookies throw
     * NullPointerException.
     */
    public static CookieManager cookieManager;

    /**
     * Private, so the class is used only through its static members.
     */
    private HttpClient()
    {
    }

    public static OkHttpClient getClient()
    {
        // Only the first call builds the client and the cookie manager; later calls skip this
        // block and return the same instance.
        if (client == null)
        {
            client = new OkHttpClient();
            // hostname verification is left to the client's default verifier
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            cookieManager = new CookieManager();
            // ACCEPT_ALL keeps every cookie the manager is offered, whatever host set it.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }
        return client;
    }

    private static SSLSocketFactory createSslSocketFactory()
    {
        SSLSocketFactory socketFactory = null;
        try
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return socketFactory;
    }

    public static void clearCookies()
    {
        // Empties the whole store for every URI at once; the manager itself stays in place for
        // reuse.
        cookieManager.getCookieStore().removeAll();
    }

    public static void logCookies()
    {
        // Logs one line per stored cookie, in the store's order; an empty store logs nothing.
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        for (int i = 0; i < cookies.size(); i++)
        {
            HttpCookie cookie = cookies.get(i);
            LogUtils.logMessage(cookie.toString());
        }
    }

    private static class TrustAllManager implements X509TrustManager
    {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            LogUtils.logMessage("OkHttpClient---checkClientTrusted11----authType: " + authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            LogUtils.logMessage("OkHttpClient---checkServerTrusted22----authType: " + authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }

    public static class WhitelistHostnameVerifier implements HostnameVerifier
    {

        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            boolean result = false;
            if (!TextUtils.isEmpty(hostname))
            {
                if (hostname.contains("stepes.com") ||
                        hostname.contains("termwiki.com") )
                {
                    result = true;
                }
                else if(hostname.contains("twilio.com"))
                {
                    result = true;
                }
                else if(hostname.contains("map.com")
                        || hostname.contains("amap.com")
                        || hostname.contains("google")
                        || hostname.contains("cloudrail"))
                {
                    result = true;
                }
            }
            return result;
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier
    {

        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    }

    /**
     * Result hook with one method for success and one for failure that carries a message text.
     */
    public interface ResultCallback
    {
        void onComplete();

        void onError(String message);
    }
}
