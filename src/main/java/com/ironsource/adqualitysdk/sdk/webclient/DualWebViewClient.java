package com.ironsource.adqualitysdk.sdk.webclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

/**
 * A {@link WebViewClient} that wraps another WebViewClient.
 *
 * Every callback goes to the wrapped client first, then to the delegate, or to the default
 * behaviour when there is no delegate.
 */
public final class DualWebViewClient extends WebViewClient implements BridgeObject, BridgeMethodHandler {
    public static final String TAG = StringFog.decrypt("", "");

    public final WebViewClient delegate;
    public final WebViewClient wrappedClient;
    public static final String PRIMARY_KEY = StringFog.decrypt("", "");
    public static final String SECONDARY_KEY = StringFog.decrypt("", "");

    public DualWebViewClient(final WebViewClient delegate,
                             final WebViewClient wrappedClient) {
        super();
        this.delegate = delegate;
        this.wrappedClient = wrappedClient;
    }

    @Override
    public final void doUpdateVisitedHistory(final WebView view, final String url,
                                               final boolean isReload) {
        try {
            wrappedClient.doUpdateVisitedHistory(view, url, isReload);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onFormResubmission(final WebView view, final Message dontResend,
                                           final Message resend) {
        try {
            wrappedClient.onFormResubmission(view, dontResend, resend);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }
        try {
            if (null != delegate) {
                delegate.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        } catch (final Error e) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), e, false);
        }
    }

    @Override
    public final void onPageCommitVisible(final WebView view, final String url) {
        try {
            wrappedClient.onPageCommitVisible(view, url);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onPageCommitVisible(view, url);
        } else {
            super.onPageCommitVisible(view, url);
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        try {
            wrappedClient.onPageFinished(view, url);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public final void onReceivedClientCertRequest(final WebView view,
                                                    final ClientCertRequest request) {
        try {
            wrappedClient.onReceivedClientCertRequest(view, request);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }
        try {
            if (null != delegate) {
                delegate.onReceivedClientCertRequest(view, request);
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        } catch (Throwable e) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), e, false);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(final WebView view,
                                                  final HttpAuthHandler handler,
                                                  final String host,
                                                  final String realm) {
        try {
            wrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final void onReceivedHttpError(final WebView view, final WebResourceRequest request,
                                            final WebResourceResponse errorResponse) {
        try {
            wrappedClient.onReceivedHttpError(view, request, errorResponse);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        } else {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public final void onReceivedLoginRequest(final WebView view, final String realm,
                                               final String account, final String args) {
        try {
            wrappedClient.onReceivedLoginRequest(view, realm, account, args);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                           final SslError error) {
        try {
            wrappedClient.onReceivedSslError(view, handler, error);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final boolean onRenderProcessGone(final WebView view,
                                               final RenderProcessGoneDetail detail) {
        try {
            wrappedClient.onRenderProcessGone(view, detail);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            return delegate.onRenderProcessGone(view, detail);
        } else {
            return true; //!< Indicate the client responded to this event
        }
    }

    @Override
    public final void onScaleChanged(final WebView view, final float oldScale,
                                       final float newScale) {
        try {
            wrappedClient.onScaleChanged(view, oldScale, newScale);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public final void onTooManyRedirects(final WebView view, final Message cancelMsg,
                                           final Message continueMsg) {
        try {
            wrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        try {
            wrappedClient.onUnhandledKeyEvent(view, event);
        } catch (Throwable th) {
            DebugLog.log(TAG, StringFog.decrypt("", ""), th, false);
        }

        if (null != delegate) {
            delegate.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    public void handleLoadResource(WebView webView, String url) {
        try {
            wrappedClient.onLoadResource(webView, url);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            delegate.onLoadResource(webView, url);
        }else{
            super.onLoadResource(webView, url);
        }
    }

    public void handlePageStarted(WebView webView, String url, Bitmap favicon) {
        try {
            wrappedClient.onPageStarted(webView, url, favicon);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            delegate.onPageStarted(webView, url, favicon);
        }else{
            super.onPageStarted(webView, url, favicon);
        }
    }

    public void handleReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        try {
            wrappedClient.onReceivedError(webView, errorCode, description, failingUrl);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            delegate.onReceivedError(webView, errorCode, description, failingUrl);
        }else{
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    public WebResourceResponse handleInterceptUrl(WebView view, String url) {
        try {
            wrappedClient.shouldInterceptRequest(view, url);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            return delegate.shouldInterceptRequest(view, url);
        }

        return super.shouldInterceptRequest(view, url);
    }

    public boolean handleOverrideUrl(WebView webView, String url) {
        return handleUrlLoading(webView, url, false);
    }

    public void handleReceivedResourceError(WebView webView, WebResourceRequest webResourceRequest,
                                            WebResourceError webResourceError) {
        try {
            wrappedClient.onReceivedError(webView, webResourceRequest, webResourceError);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            delegate.onReceivedError(webView, webResourceRequest, webResourceError);
        }else{
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    public WebResourceResponse handleInterceptResourceRequest(WebView view, WebResourceRequest request) {
        try {
            wrappedClient.shouldInterceptRequest(view, request);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            return delegate.shouldInterceptRequest(view, request);
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        try {
            wrappedClient.shouldOverrideKeyEvent(webView, keyEvent);
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if(null != delegate){
            return delegate.shouldOverrideKeyEvent(webView, keyEvent);
        }

        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    // Once the wrapped client (or the caller) claims the URL, nested wrappers are told too and the load is overridden.
    public final boolean handleUrlLoading(WebView view, String url, boolean invokeWrapped) {
        try {
            if (wrappedClient.shouldOverrideUrlLoading(view, url)
                    || invokeWrapped) {

                if (delegate instanceof DualWebViewClient) {
                    ((DualWebViewClient) delegate).handleUrlLoading(view, url, true);
                }

                return true;
            }
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if (null != delegate && !delegate.getClass().equals(WebViewClient.class)) {
            try {
                return delegate.shouldOverrideUrlLoading(view, url);
            }catch (Throwable throwable){
                DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    public boolean handleOverrideRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return handleRequestLoading(webView, webResourceRequest, false);
    }

    public final boolean handleRequestLoading(WebView view, WebResourceRequest request, boolean invokeWrapped){
        try {
            if (wrappedClient.shouldOverrideUrlLoading(view, request)
                    || invokeWrapped) {
                if (delegate instanceof DualWebViewClient) {
                    ((DualWebViewClient) delegate).handleRequestLoading(view, request, true);
                }

                return true;
            }
        }catch (Throwable throwable){
            DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
        }

        if (null != delegate) {
            try {
                return delegate.shouldOverrideUrlLoading(view, request);
            }catch (Throwable throwable){
                DebugLog.log(TAG, StringFog.decrypt("", ""), throwable, false);
            }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final Object invokeBridgeMethod(BridgeRequest request, String methodName, ArrayList args, ResponseCallback originalResponseCallback, CompletionHandler completionHandler) {
        try {
            if (methodName.equals(PRIMARY_KEY)) {
                return delegate;
            } else if (methodName.equals(SECONDARY_KEY)) {
                return wrappedClient;
            }
            new BridgeInvoker(request, completionHandler, TAG, methodName).invoke(request.getCallbackId());
        } catch (Exception e) {
            ErrorReporter.report(request.getCallbackId(), StringDecryptor.decrypt("0w==\n", "9F7ioFp+XI8=\n", ConcatDecryptor.decrypt("", "", new StringBuilder(), methodName)), e, null);
        }
        return null;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->onLoadResource(Landroid/webkit/WebView;Ljava/lang/String;)V");
        CreativeInfoManager.onResourceLoaded("com.supersonicads", webView, url);
        handleLoadResource(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
        BrandSafetyUtils.onWebViewPageStarted("com.supersonicads", webView, url);
        handlePageStarted(webView, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.supersonicads", webView, errorCode, description, failingUrl);
        handleReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                      WebResourceError webResourceError) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->onReceivedError(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.supersonicads", webView, webResourceRequest, webResourceError);
        handleReceivedResourceError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;");
        return CreativeInfoManager.onWebViewResponseWithHeaders("com.supersonicads", view, request,
                handleInterceptResourceRequest(view, request));
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        return CreativeInfoManager.onWebViewResponse("com.supersonicads", view, url,
                handleInterceptUrl(view, url));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
        boolean overridden = handleOverrideRequest(webView, webResourceRequest);
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.supersonicads", webView, webResourceRequest,
                overridden);
        return overridden;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/S;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
        boolean overridden = handleOverrideUrl(webView, url);
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.supersonicads", webView, url,
                overridden);
        return overridden;
    }
}
