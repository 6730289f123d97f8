/*
 * Hosts a web page in a WebView and lets it drive native features through WebJsBridge. onCreate
 * checks the network, configures the WebView, picks the URL from an extra or a deep link, and arms
 * a 30-second timeout. The page calls bridge methods, which post message codes handled in
 * onHandleMessage. Those codes pick or take a photo, and show or hide the share grid. A photo
 * returns in onActivityResult and is decoded and run through face detection. It is then pushed
 * into the page with javascript: calls. pageLoading is shared by the page callbacks, the timer and
 * both back paths.
 */
package com.seltezo.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam001.selfie.AppSettings;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.cam001.util.BitmapUtil;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.selfie.camera.CameraActivity;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.share.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Activity(path = "webview")
public class WebActivity extends BaseActivity {
    private final String TAG = WebActivity.class.getSimpleName();
    private WebView webView = null;
    private ImageView backImage;
    private ImageView closeImage;
    private ImageView loadingImage;
    private LinearLayout networkErrorLayout;
    private Animation pushInAnim = null;
    private Animation pushOutAnim = null;
    /**
     * Order matters: index 1 is the optional platform, which the share grid drops when its app is
     * missing.
     */
    private String[] shareTargets = {ShareManager.PLATFORM_FACEBOOK, ShareManager.PLATFORM_OPTIONAL,
            ShareManager.PLATFORM_WHATSAPP, ShareManager.PLATFORM_MESSENGER, ShareManager.PLATFORM_MORE};
    private ImageView playImage;
    WebJsBridge jsBridge = null;
    private GridView shareGrid;
    private ShareGridAdapter shareAdapter;

    /**
     * True from page start until a page finishes or the timeout gives up; while true, back always
     * closes the activity.
     */
    private boolean pageLoading = true;
    /**
     * Stays true until the first page finishes, and lets the timeout tell "never loaded" from
     * "reloading".
     */
    private boolean noPageFinished = true;
    private View topBar = null;
    /**
     * Content from the latest showShare call, used when a grid item is tapped.
     */
    private ShareContent shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_web);

        topBar = findViewById(R.id.web_top_bar_rl);

        shareGrid = (GridView) findViewById(R.id.share_grid_view);
        webView = (WebView) findViewById(R.id.webview_content);
        backImage = (ImageView) findViewById(R.id.web_back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After loading, back first hides the share grid, then steps back in history, and
                // only closes when there is no history.
                if (!pageLoading) {
                    if (shareGrid.getVisibility() == View.VISIBLE) {
                        shareGrid.setVisibility(View.GONE);
                    }
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }

                } else {
                    finish();
                }
            }
        });

        closeImage = (ImageView) findViewById(R.id.web_close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ripple backgrounds exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            closeImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        networkErrorLayout = (LinearLayout) findViewById(R.id.web_network_error);
        loadingImage = (ImageView) findViewById(R.id.loading_image);

        pageLoading = true;

        // With no connection, only the error view is shown and setup stops here, so the WebView
        // loads nothing.
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            pageLoading = false;
            return;
        }

        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage.getDrawable();

        networkErrorLayout.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingDrawable.start();
        pageLoading = true;


        playImage = (ImageView) findViewById(R.id.play_image);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the "Android" bridge.
        webSettings.setJavaScriptEnabled(true);
        // Together these scale the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app views the URL rather than saved here.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new BaseWebViewClient(getApplicationContext()) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                loadingImage.setVisibility(View.VISIBLE);
                loadingDrawable.start();
                pageLoading = true;

                Log.e("xu", "onPageStarted");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                pageLoading = false;
                noPageFinished = false;
                Log.e("xu", "onPageFinished");
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // store, phone or mail links go to the app that opens them
                if (!URLUtil.isNetworkUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Returning true after loading the URL ourselves keeps every web link inside this
                // WebView.
                webView.loadUrl(url);
                Log.e("xu", "shouldOverrideUrlLoading");
                return true;
            }

            // Only logs; the error layout appears only through the 30-second timer.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                //加载网页错误时的处理

                Log.e("xu", "onReceivedError");
            }
        });
        jsBridge = new WebJsBridge(this, handler);
        // The page reaches the bridge's annotated methods as window.Android.
        webView.addJavascriptInterface(jsBridge, "Android");

        // An explicit "load_uri" extra wins over a deep link.
        String loadUri = getIntent().getStringExtra("load_uri");
        boolean topLayout = getIntent().getBooleanExtra("toplayout", false);

        topBar.setVisibility(topLayout ? View.VISIBLE : View.GONE);
        if (loadUri == null) {
            Log.v(TAG, "loadUri:" + loadUri);
            Uri uri = getIntent().getData();
            if (uri != null) {
                // The URL is built as host + topicType + "&" + language, e.g. host "h?t=",
                // topicType "2" and language "en" give "h?t=2&en".
                loadUri = uri.getQueryParameter("host") +
                        uri.getQueryParameter("topicType");
                loadUri = loadUri + "&" + uri.getQueryParameter("language");

                Log.v(TAG, "loadUri:" + loadUri);
            }
        }

        if (loadUri != null) {
            webView.loadUrl(loadUri);
        }

        pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
        pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_out);

        // The push-in start needs the grid already visible, so it is hidden only when push-out
        // ends.
        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareGrid.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tapping the page container dismisses an open share grid.
        findViewById(R.id.load_web_view_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareGrid.getVisibility() == View.VISIBLE) {
                    shareGrid.startAnimation(pushOutAnim);
                }
            }
        });

        //webview加载30s进去赋值

        if (pageLoading) {
            // pageLoading is always true at this point, since the offline path returned earlier.
            // The error view is shown only if no page has finished within 30 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("xu", "postDelayed 30s:" + pageLoading + ">>>>>>>>>>" + noPageFinished);
                    if (pageLoading && noPageFinished) {

                        loadingImage.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        pageLoading = false;
                    }
                }
            }, 30000);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and cameras return nothing to the page.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // Both the camera in message 5 and the gallery in message 2 are started with code 1.
            case 1:
                if (data != null) {
                    // Decoding is bounded by 360 x 480.
                    Bitmap bmp = BitmapUtil.decodeUri(data.getData(), WebActivity.this, 360, 480);
                    // fall back to the saved photo path when the uri can't be decoded
                    if (bmp == null) {
                        // The camera may leave its photo at WebPhotoHolder.photoPath instead of in
                        // the result uri.
                        bmp = BitmapUtil.decodeFile(WebPhotoHolder.photoPath, 360, 480);
                        Log.e("xu", "web Path:" + WebPhotoHolder.photoPath);

                    }
                    if (bmp != null) {
                        Log.e("xu", "bmp.width=" + bmp.getWidth() + ",bmp.height=" + bmp.getHeight());
                        String imageStr = encodeBitmapToBase64(bmp);

                        FaceInfo[] faces = null;
                        // If detection finds no face, reading faces[0] throws and is caught, so
                        // the page gets the image without face data.
                        try {
                            faces = jsBridge.detectFaces(bmp);
                            Rect rect = faces[0].face;//左上右下
                            int[] marks = faces[0].marks;
                            webView.loadUrl("javascript:setFaceInfo('" + rect + "')");
                            webView.loadUrl("javascript:setMarks('" + intArrayToString(marks) + "')");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The image is sent last and regardless of face detection.
                        webView.loadUrl("javascript:setImgUrl('" + imageStr + "')");

                    }

                }
                break;



        }
    }

    /**
     * Compresses the bitmap as JPEG and encodes it as a Base64 string.
     *
     * @param image
     * @return the Base64 string, or null if the bitmap is null or can't be encoded
     */

    public static String encodeBitmapToBase64(Bitmap image) {
        // Compresses the bitmap as JPEG at quality 100, then Base64-encodes the bytes.
        String base64String = null;

        if (image == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;

        try {
            // Compress the image
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            baos.flush();
            baos.close();

            // Encode the compressed image
            base64String = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so closing again here is harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return base64String;
    }

    @Override
    protected void onHandleMessage(Message msg) {

        // Codes match the bridge: 2 picks from the gallery, 3 shows the share grid, 4 hides it, 5
        // opens the camera.
        switch (msg.what) {
            case 2:
                // Clearing the path keeps onActivityResult from falling back to an older photo.
                WebPhotoHolder.photoPath = null;
                GalleryLauncher.open(this, AppSettings.getInstance().getGalleryFolder(), 1);
                break;

            case 3:

                // The grid is built once, on the first showShare, so whether the optional app is
                // installed is checked only then.
                if (shareAdapter == null) {
                    final int extraShareCount = jsBridge.getExtraShareCount();


                    // Five columns when the optional platform is offered, four when it is not.
                    shareGrid.setNumColumns(extraShareCount + 4);
                    shareAdapter = new ShareGridAdapter(getApplicationContext(), extraShareCount == 1 ? shareTargets
                            : new String[]{shareTargets[0], shareTargets[2], shareTargets[3], shareTargets[4]});
                    shareGrid.setAdapter(shareAdapter);
                    shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Without the optional platform, shown position p maps to
                            // shareTargets[p + 1] for p above 0, e.g. position 1 gives index 2,
                            // WhatsApp.
                            ShareManager.getInstance().share(
                                    WebActivity.this,
                                    shareTarget, shareTargets
                                            [extraShareCount == 1 || position == 0 ? position : position + 1]);
                        }
                    });
                }
                // Content is replaced only when the grid is hidden, so a showShare while it is
                // open keeps the earlier content.
                if (shareGrid.getVisibility() == View.GONE) {
                    shareTarget = (ShareContent) msg.obj;
                    shareGrid.setVisibility(View.VISIBLE);
                    shareGrid.startAnimation(pushInAnim);

                }
                break;

            case 4:
                if (shareGrid.getVisibility() == View.VISIBLE) {
                    shareGrid.startAnimation(pushOutAnim);
                }
                break;
            case 5:
                WebPhotoHolder.photoPath = null;
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("from_web", true);
                startActivityForResult(intent, 1);
                break;
        }
        super.onHandleMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back image, except that an open grid is animated out instead of hidden at
        // once.
        if (pageLoading) {
            super.onBackPressed();
        } else {
            if (shareGrid != null && shareGrid.getVisibility() == View.VISIBLE) {
                shareGrid.startAnimation(pushOutAnim);
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Formats an int array as a JSON-style list, e.g. {3, 5, 7} gives "[3,5,7]" and an empty array
     * gives "[]".
     */
    private String intArrayToString(int[] array) {
        String str = "[";
        for (int i = 0; i < array.length; i++) {
            str = str + array[i];
            if (i != array.length - 1) {
                str = str + ",";
            }
        }
        return str + "]";
    }
}
