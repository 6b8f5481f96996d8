/*
 * Shows a share panel for a title, text, image path and link passed in the launching intent, with
 * a preview of the image and one button per enabled share platform. onCreate reads the intent
 * extras into fields first, then inflates the layout and wires the buttons, so the preview and
 * every later share request use those same four fields. A tapped platform button carries its share
 * type as a tag, which onClick parses and doShare routes to the matching helper from the AGSHelper
 * singleton or, for Facebook, to a separate activity. The save button copies the image into the
 * system media store on a background thread, guarded by the isSaved flag. Weibo and QQ results
 * come back through onNewIntent, onResponse and onActivityResult.
 */
package com.norlavex.socialization.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.facebook.FacebookPortraitActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;
import java.io.OutputStream;

public class AGSShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
    /**
     * Set to this in getData; the save thread and its Runnables use it as the context and to post
     * toasts to the UI thread.
     */
    private Activity me;
    private ImageButton btnDoShare;
    private ImageButton btnWXShare, btnWBShare, btnFBShare, btnLNShare, btnTWShare, btnNVShare, ibQQShare;
    private ImageButton ibClose, ibSave;
    /**
     * Resource ids looked up by name in initViews; onClick compares the tapped view's id with
     * them, because these two buttons are not given a tag here.
     */
    private int ibCloseId, ibSaveId;

    /**
     * The share type last parsed from a button tag in onClick; it is written only there and passed
     * straight on to doShare.
     */
    private int focusIndex = 0;
    /**
     * getData stores title as read from the intent, while it turns empty or "null" values of
     * content, fileAddress and contentUrl into real null.
     */
    private String title = "";
    private String content = "";
    private String fileAddress = "";
    private String contentUrl = "";

    /**
     * True from the moment a save starts until that save fails; getData resets it to false on each
     * onCreate.
     */
    private boolean isSaved = false;

    private ImageView imgOverView;

    //-------------------------------------------------------------------------------------------------
    //override functions

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        // getData must run before initViews, because initViews reads fileAddress to choose the
        // preview image.
        this.getData();
        this.setContentView(com.norlavex.support.utils.ResUtil.getLayoutId(this, "egls_ags_share_layout"));
        this.initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation when the activity
        // leaves the foreground.
        this.overridePendingTransition(0, 0);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Tencent helper so a QQ share started from doShare
        // can receive its outcome; no request code is filtered here.
        AGSHelper.getInstance().getTencentHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Hands the new intent to the Weibo helper with this activity as the
        // IWeiboHandler.Response, which is how onResponse below gets called.
        AGSHelper.getInstance().getWeiBoHelper().onNewIntent(intent, this);
    }

    public void onClick(View view) {
        // A non-empty tag marks a platform button: initViews sets each tag to an int share type,
        // which is boxed, so toString gives its decimal text and parseInt restores it; a tag of
        // Integer 5 becomes "5" and then 5.
        if (view.getTag() != null && view.getTag().toString().length() > 0) {
            focusIndex = Integer.parseInt(view.getTag().toString());
            doShare(focusIndex);
        } else {
            //close
            if(view.getId() == ibCloseId) {
                // Closing only finishes this activity; the shown code sends no share callback for
                // it.
                this.finish();
            }

            //save
            else if(view.getId() == ibSaveId) {
                // onClick already runs on the UI thread, so runOnUiThread here runs the toast at
                // once.
                if(isSaved) {
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Toast.makeText(me, AGSShareActivity.this.getString(com.norlavex.support.utils.ResUtil.getStringId(me, "egls_ags_share_save_image_done")), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    // The flag is set before the thread starts, so a second tap while saving only shows
                    // the "already saved" toast; a failed save clears it again.
                    isSaved = true;

                    // The save work runs off the UI thread because it decodes the image and writes
                    // a full JPEG.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                File appDir = new File(Environment.getExternalStorageDirectory(), "SHARE_IMAGE_EGLS");
                                if (!appDir.exists()) {
                                    appDir.mkdir();
                                }

                                // One timestamp t in milliseconds names the file and fills the
                                // date columns; DATE_TAKEN takes milliseconds while DATE_ADDED and
                                // DATE_MODIFIED take seconds, so t = 12345 gives "12345.jpg",
                                // DATE_TAKEN 12345 and dateTaken 12.
                                long t = System.currentTimeMillis();
                                String fileName = t + ".jpg";
                                File file = new File(appDir, fileName);

                                // When decodeFile cannot decode fileAddress it returns null; the
                                // getWidth call below then throws and the catch block reports
                                // failure.
                                Bitmap bitmap = BitmapFactory.decodeFile(fileAddress);

                                /**
                                 * add the picture to the system album
                                 */
                                long dateTaken = t / 1000;
                                ContentValues values = new ContentValues();
                                ContentResolver cr = me.getContentResolver();

                                //the path (from Android 10 the media store picks it and refuses one given)
                                if (Build.VERSION.SDK_INT < 29) values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                                // title
                                values.put(MediaStore.Images.Media.TITLE, file.getName());
                                // file name
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                                //time
                                values.put(MediaStore.Images.Media.DATE_TAKEN, t);
                                values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken);
                                values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken);
                                //type
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // width
                                values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
                                //height
                                values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());

                                // insert creates the media store row first and returns its content
                                // Uri; the JPEG bytes are then written through that Uri, and
                                // try-with-resources closes the stream even if compress throws.
                                Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                try (OutputStream outStream = cr.openOutputStream(uri)) {
                                    // Quality 100 is the highest JPEG setting, so the image is
                                    // re-encoded with the least loss.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                    outStream.flush();
                                }

                                // update file size in the database
                                values.clear();
                                // Runs after the stream has closed; the size is read from file,
                                // the path built above, which the store is told to use through the
                                // DATA column only below SDK 29.
                                values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                                cr.update(uri, values, null, null);

                                // Toasts are posted back to the UI thread because this code runs
                                // on the worker thread.
                                me.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(me, AGSShareActivity.this.getString(com.norlavex.support.utils.ResUtil.getStringId(me, "egls_ags_share_save_image_success")), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception in the steps above lands here, including a null
                                // bitmap or a failed insert or write; clearing isSaved lets the
                                // next tap try again before the failure toast is shown.
                                e.printStackTrace();
                                isSaved = false;

                                me.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(me, AGSShareActivity.this.getString(com.norlavex.support.utils.ResUtil.getStringId(me, "egls_ags_share_save_image_fail")), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };

                    // start returns at once, so onClick finishes before the save completes.
                    t.start();
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------------------
    //private members

    /**
     * get the nav data from intent
     */
    private void getData() {
        // me is set here, so getData must run before anything that uses it, such as the save
        // thread.
        me = this;
        isSaved = false;
        title = this.getIntent().getStringExtra("title");

        content = this.getIntent().getStringExtra("content");
        // An absent, empty or literal "null" extra all become null, so later checks need only test
        // for null; an extra of "null" gives content == null.
        if (content == null || content.length() == 0 || content.equals("null")) content = null;

        fileAddress = this.getIntent().getStringExtra("fileAddress");
        if (fileAddress == null || fileAddress.length() == 0 || fileAddress.equals("null")) fileAddress = null;

        contentUrl = this.getIntent().getStringExtra("contentUrl");
        if (contentUrl == null || contentUrl.length() == 0 || contentUrl.equals("null")) contentUrl = null;
    }

    /**
     * init ui widgets in the current activity window
     */
    private void initViews() {
        // Views are found by resource name through ResUtil; each name must match an id in the
        // inflated layout, or findViewById returns null and the setOnClickListener call after it
        // throws.
        this.ibCloseId = com.norlavex.support.utils.ResUtil.getId(this, "ibClose");
        this.ibClose = this.findViewById(ibCloseId);
        this.ibClose.setOnClickListener(this);

        this.ibSaveId = com.norlavex.support.utils.ResUtil.getId(this, "ibSave");
        this.ibSave = this.findViewById(ibSaveId);
        this.ibSave.setOnClickListener(this);

        //share button
        this.btnDoShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibDoShare"));
        this.btnDoShare.setOnClickListener(this);

        // Each platform button below follows one pattern: its tag is the AGSGlobal share type that
        // doShare switches on, and it is shown only when AGSHelper reports that share as open and,
        // for Weibo, Facebook, Twitter, Naver and QQ, also that the platform helper is ready;
        // hidden buttons use GONE so they take no space.
        this.btnWXShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibWXShare"));
        this.btnWXShare.setTag(AGSGlobal.AGS_TYPE_SHARE_WECHAT);
        this.btnWXShare.setOnClickListener(this);
        // WeChat visibility depends only on the open flag, with no readiness check, as does LINE
        // below.
        if (AGSHelper.getInstance().isOpenWechatShare()) {
            this.btnWXShare.setVisibility(View.VISIBLE);
        } else {
            this.btnWXShare.setVisibility(View.GONE);
        }

        this.btnWBShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibWBShare"));
        this.btnWBShare.setTag(AGSGlobal.AGS_TYPE_SHARE_WEIBO);
        this.btnWBShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenWeiboShare() && AGSHelper.getInstance().getWeiBoHelper().isReady()) {
            this.btnWBShare.setVisibility(View.VISIBLE);
        } else {
            this.btnWBShare.setVisibility(View.GONE);
        }

        this.btnFBShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibFBShare"));
        this.btnFBShare.setTag(AGSGlobal.AGS_TYPE_SHARE_FACEBOOK);
        this.btnFBShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenFacebookShare() && AGSHelper.getInstance().getFacebookHelper().isReady()) {
            this.btnFBShare.setVisibility(View.VISIBLE);
        } else {
            this.btnFBShare.setVisibility(View.GONE);
        }

        this.btnLNShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibLNShare"));
        this.btnLNShare.setTag(AGSGlobal.AGS_TYPE_SHARE_LINE);
        this.btnLNShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenLINEShare()) {
            this.btnLNShare.setVisibility(View.VISIBLE);
        } else {
            this.btnLNShare.setVisibility(View.GONE);
        }

        this.btnTWShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibTWShare"));
        this.btnTWShare.setTag(AGSGlobal.AGS_TYPE_SHARE_TWITTER);
        this.btnTWShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenTwitterShare() && AGSHelper.getInstance().getTwitterHelper().isReady()) {
            this.btnTWShare.setVisibility(View.VISIBLE);
        } else {
            this.btnTWShare.setVisibility(View.GONE);
        }

        this.btnNVShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibNVShare"));
        this.btnNVShare.setTag(AGSGlobal.AGS_TYPE_SHARE_NAVER);
        this.btnNVShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenNaverCafeShare() && AGSHelper.getInstance().getNaverHelper().isReady()) {
            this.btnNVShare.setVisibility(View.VISIBLE);
        } else {
            this.btnNVShare.setVisibility(View.GONE);
        }

        this.ibQQShare = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "ibQQShare"));
        this.ibQQShare.setTag(AGSGlobal.AGS_TYPE_SHARE_QQ);
        this.ibQQShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenQQShare() && AGSHelper.getInstance().getTencentHelper().isReady()) {
            this.ibQQShare.setVisibility(View.VISIBLE);
        } else {
            this.ibQQShare.setVisibility(View.GONE);
        }

        // The preview decodes fileAddress when it names an existing regular file, and otherwise
        // falls back to the bundled egls_ass_overview drawable; the two fallback branches do the
        // same work.
        this.imgOverView = this.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "imgOverView"));
        if (fileAddress != null && fileAddress.length() > 0) {
            File f = new File(fileAddress);
            if (f.exists() && f.isFile()) {
                // The same Bitmap is used both as the view's background and as its image.
                Bitmap bitmap = BitmapFactory.decodeFile(fileAddress);

                // setBackground exists from API 16; older versions use setBackgroundDrawable, and
                // only the newer path builds the BitmapDrawable with the app's resources, which
                // sets its density.
                if (Build.VERSION.SDK_INT >= 16) {
                    imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
                } else {
                    imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
                imgOverView.setVisibility(View.VISIBLE);
                imgOverView.setImageBitmap(bitmap);
                imgOverView.invalidate();
            } else {
                // Reached when fileAddress is set but does not name an existing regular file.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), com.norlavex.support.utils.ResUtil.getDrawableId(this, "egls_ass_overview"));

                if (Build.VERSION.SDK_INT >= 16) {
                    imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
                } else {
                    imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
                imgOverView.setVisibility(View.VISIBLE);
                imgOverView.setImageBitmap(bitmap);
                imgOverView.invalidate();
            }
        } else {
            // Reached when getData left fileAddress null.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), com.norlavex.support.utils.ResUtil.getDrawableId(this, "egls_ass_overview"));

            if (Build.VERSION.SDK_INT >= 16) {
                imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
            } else {
                imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            imgOverView.setVisibility(View.VISIBLE);
            imgOverView.setImageBitmap(bitmap);
            imgOverView.invalidate();
        }
    }

    /**
     * Routes a share type from a button tag to its platform; every path passes title, content,
     * fileAddress and contentUrl as read by getData, and an unknown type falls to default and does
     * nothing.
     */
    private void doShare(int _index) {
        switch (_index) {
            //WeChat: friend/timeline
            case AGSGlobal.AGS_TYPE_SHARE_WECHAT:
                // The dialog is shown before setContentView on its window, since AlertDialog
                // installs its own content when first shown and would replace a layout set
                // earlier.
                AlertDialog selectDialog = new AlertDialog.Builder(this).create();
                selectDialog.show();
                Window window = selectDialog.getWindow();
                window.setContentView(com.norlavex.support.utils.ResUtil.getLayoutId(this, "egls_ags_wechat_mode_layout"));
                window.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "btn_egls_wx_pyq")).setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {

                        // This button passes true as the last argument and the one below passes
                        // false; both dismiss the dialog once the request is made.
                        AGSHelper.getInstance().getWeChatHelper().requestShare(AGSShareActivity.this, title, content, fileAddress, contentUrl, true);
                        selectDialog.dismiss();
                    }
                });

                window.findViewById(com.norlavex.support.utils.ResUtil.getId(this, "btn_egls_wx_txl")).setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        AGSHelper.getInstance().getWeChatHelper().requestShare(AGSShareActivity.this, title, content, fileAddress, contentUrl, false);
                        selectDialog.dismiss();
                    }
                });

                break;

            //weibo
            case AGSGlobal.AGS_TYPE_SHARE_WEIBO:
                // The Weibo result arrives later through onNewIntent and onResponse, not as a
                // return value here.
                AGSHelper.getInstance().getWeiBoHelper().requestShare(this, title, content, fileAddress, contentUrl);
                break;

            //QQ
            case AGSGlobal.AGS_TYPE_SHARE_QQ:
                // The QQ result arrives later through the onActivityResult forwarding above.
                AGSHelper.getInstance().getTencentHelper().requestShare(this, title, content, fileAddress, contentUrl);
                break;

            //Facebook
            case AGSGlobal.AGS_TYPE_SHARE_FACEBOOK:

                // Facebook sharing goes to a separate activity, and the extras use other keys:
                // title becomes contentTitle, content becomes contentText, fileAddress becomes
                // contentImage, and contentUrl keeps its key; null fields are passed on as null
                // extras.
                Intent intent = new Intent(this, FacebookPortraitActivity.class);
                intent.putExtra("contentTitle", title);
                intent.putExtra("contentText", content);
                intent.putExtra("contentImage", fileAddress);
                intent.putExtra("contentUrl", contentUrl);

                this.startActivity(intent);

                break;

            //LINE
            case AGSGlobal.AGS_TYPE_SHARE_LINE:
                // LINE, Twitter and Naver each get this activity plus the same four fields.
                AGSHelper.getInstance().getLINEHelper().requestShare(this, title, content, fileAddress, contentUrl);
                break;

            //twitter
            case AGSGlobal.AGS_TYPE_SHARE_TWITTER:
                AGSHelper.getInstance().getTwitterHelper().requestShare(this, title, content, fileAddress, contentUrl);
                break;

            //naver
            case AGSGlobal.AGS_TYPE_SHARE_NAVER:
                AGSHelper.getInstance().getNaverHelper().requestShare(this, title, content, fileAddress, contentUrl);
                break;

            default:
        }
    }

    //==========================================================================
    //IWeiboHandler iml
    //==========================================================================

    @Override
    public void onResponse(BaseResponse response) {
        // A null response is ignored; otherwise errCode is logged and then mapped 0 to success, 1
        // to cancel and 2 to error, each reported under the Weibo share type with errMsg as the
        // message, while any other code is only logged.
        if (response != null) {
            AGSTester.printDebug("[IWeiboHandler.Response - onResponse():" + "errCode = " + response.errCode + "]");
            switch (response.errCode) {
                //success
                case 0:
                    // onAGSShareCallback is a static field on AGSHelper and is checked in each
                    // case, so nothing is reported when no callback is registered.
                    if (AGSHelper.onAGSShareCallback != null) {
                        // The share type matches the Weibo index used in doShare. The result
                        // passes errCode on unchanged.
                        AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WEIBO, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, response.errMsg);
                    }

                    break;
                //cancel
                case 1:
                    if (AGSHelper.onAGSShareCallback != null) {
                        AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WEIBO, AGSGlobal.AGS_RESULT_SHARE_CANCEL, response.errMsg);
                    }
                    break;
                //fail
                case 2:
                    if (AGSHelper.onAGSShareCallback != null) {
                        AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_WEIBO, AGSGlobal.AGS_RESULT_SHARE_ERROR, response.errMsg);
                    }
                    break;
            }
        }
    }
}
