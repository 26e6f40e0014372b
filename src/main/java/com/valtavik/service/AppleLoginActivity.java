/*
 * Runs Sign in with Apple inside a full-screen WebView and reports the outcome to the Unity object
 * AndroidAppleAuthManager. onCreate builds the authorization address from the client_id extra and
 * loads it. LoginWebViewClient shows a progress dialog while pages load, ends the login on errors
 * from the authorization page, and intercepts the redirect back to the app's sign-in address. From
 * that redirect it sends OnCancel, OnFail or OnSuccess with the id_token, then finishes the
 * activity. onDestroy then sends OnClose, so each result message is followed by OnClose.
 */
package com.valtavik.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;

import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class AppleLoginActivity extends Activity {
  private ProgressDialog progressDialog;
  private WebView         webView;

  static void sendCancel() {
    HWUtils.UnitySendMessage("AndroidAppleAuthManager", "OnCancel", "");
  }

  static void sendClose() {
    Log.d("[AppleLoginActivity] OnClose");
    HWUtils.UnitySendMessage("AndroidAppleAuthManager", "OnClose", "");
  }

  static void sendFail(String errorDescription) {
    HWUtils.UnitySendMessage("AndroidAppleAuthManager", "OnFail", errorDescription);
  }

  static void sendSuccess(String id_token) {
    HWUtils.UnitySendMessage("AndroidAppleAuthManager", "OnSuccess", id_token);
  }

  /**
   * Asks for both a code and an id_token returned in the URL fragment, which is where
   * shouldOverrideUrlLoading looks for the token. A null client_id makes URLEncoder.encode throw,
   * so the failure is sent to Unity as OnFail and an empty string is returned.
   */
  String buildAuthUrl(String client_id) {
    try {
      String redirect_uri = URLEncoder.encode("https://app.example/apple_sign_in", "UTF-8");
      return "https://appleid.apple.com/auth/authorize?response_type=code+id_token&response_mode=fragment&client_id=" +
             URLEncoder.encode(client_id, "UTF-8") + "&redirect_uri=" + redirect_uri;
    } catch (Exception e) {
      sendFail("failed to build url : " + e.getMessage());
      return "";
    }
  }

  void setupWebView() {
    webView = new WebView(this);
    webView.setWebViewClient(new LoginWebViewClient());
    webView.setWebChromeClient(new WebChromeClient());
    webView.getSettings().setJavaScriptEnabled(true);
    setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressDialog = new ProgressDialog(this);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage("Loading...");

    Intent intent     = getIntent();
    String client_id  = intent.getStringExtra("client_id");
    String loadingUrl = buildAuthUrl(client_id);

    Log.d("[AppleLoginActivity] Activity has created. Web view url = " + loadingUrl);
    setupWebView();
    webView.loadUrl(loadingUrl);
  }

  @Override
  protected void onDestroy() {
    // Sent on every teardown, including after success, failure or cancel, and when the user leaves
    // before finishing sign-in.
    sendClose();
    super.onDestroy();
  }

  class LoginWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      try {
        progressDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressDialog.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // The query string is cut off so that any request to the authorization path matches,
      // whatever its parameters.
      if (failingUrl
              .split("\\?")[0]
              .equals("https://appleid.apple.com/auth/authorize"))
      {
        // Only errors on the authorization page itself end the login.
        sendFail("page error : " + description);
        finish();
      }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      if (request.getUrl()
                 .toString()
                 .split("\\?")[0]
                 .equals("https://appleid.apple.com/auth/authorize"))
      {
        sendFail("http error : " + errorResponse.getStatusCode());
        finish();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
      // Any other address is left to the WebView to load normally; the sign-in redirect is
      // consumed here and never loaded.
      if (!url.startsWith("https://app.example/apple_sign_in")) return false;

      try {
        Log.d("[AppleLoginActivity] Process redirect url. Url = " + url);
        Uri url_uri = Uri.parse(url);
        // Errors arrive as a query parameter; user_canceled_authorize becomes OnCancel and any
        // other error code is passed to OnFail unchanged.
        String error = url_uri.getQueryParameter("error");
        if (error != null) {
          if (error.equalsIgnoreCase("user_canceled_authorize")) {
            sendCancel();
          } else {
            sendFail(error);
          }
        } else {
          String fragment = url_uri.getFragment();
          boolean found = false;
          if (fragment != null) {
            // For a fragment such as code=abc&id_token=xyz the items are code=abc and
            // id_token=xyz; the second matches the key, case-insensitively, and xyz is sent as the
            // token. An id_token item with no '=' makes the index 1 lookup throw, which the catch
            // below reports as OnFail.
            for (String item : fragment.split("&")) {
              String[] prop_and_value = item.split("=");
              if (prop_and_value[0].equalsIgnoreCase("id_token")) {
                found = true;
                sendSuccess(prop_and_value[1]);
                break;
              }
            }
          }

          if (!found) {
            sendFail("id_token not found : " + url);
          }
        }
      } catch (Exception e) {
        sendFail("failed to process redirect url : " + e.getMessage());
      }

      // Reached on every redirect path, including failures, so the activity closes and onDestroy
      // sends OnClose.
      finish();

      return true;
    }
  }
}
