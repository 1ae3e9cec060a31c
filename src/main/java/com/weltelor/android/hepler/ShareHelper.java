/*
 * Shares a ShareInfo either through the WeChat SDK, to a chat or to Moments, or through the system
 * share chooser. ShareWindow inflates a dialog with seven buttons that all use one listener. That
 * listener dismisses the dialog and maps the tapped button to a PLATFORM for share(). The WeChat
 * path is asynchronous: share() returns before anything reaches WeChat, because the request waits
 * for the thumbnail callback.
 */
package com.weltelor.android.hepler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Random;

public class ShareHelper {


    public enum PLATFORM {
        WECHAT, EMOJI, MOMENT, QQ, QZONE, WEIBO, OTHER
    }

    /**
     * Only WECHAT and MOMENT reach the SDK, both through the application's shared IWXAPI. They
     * differ only in the scene constant, which also decides how shareToWechat builds the title.
     */
    public static void share(Context context, ShareInfo data, PLATFORM targetPlatform) {
        switch (targetPlatform) {
            case WECHAT:
                shareToWechat(context, WaApplication.getINSTANCE().getWechatApi(), SendMessageToWX.Req.WXSceneSession, data);
                break;
            case MOMENT:
                shareToWechat(context, WaApplication.getINSTANCE().getWechatApi(), SendMessageToWX.Req.WXSceneTimeline, data);
                break;
            case OTHER:
            default:
                // QQ, QZone, Weibo and emoji have no SDK of their own here: the system's share
                // sheet offers their apps
                shareToDefault(context, data);
                break;
        }
    }

    private static void shareToDefault(Context context, ShareInfo vo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, vo.title);
        // The three fields are joined with single spaces, so title "T", content "C" and url "U"
        // send "T C U"; a null field is written as "null".
        intent.putExtra(Intent.EXTRA_TEXT, vo.title + " " + vo.content + " " + vo.url);
        // The share title is also the chooser's title; the user picks any app that accepts plain
        // text.
        context.startActivity(Intent.createChooser(intent, vo.title));
    }


    private static void shareToWechat(Context context, final IWXAPI api, final int scene, ShareInfo vo) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = vo.url;

        final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);

        // For Moments the content is folded into the title, so title "A" and content "B" give "A -
        // B". For a chat the title stays alone, and both scenes still carry the content as the
        // description.
        if (SendMessageToWX.Req.WXSceneTimeline == scene) {
            mediaMessage.title = vo.title + " - " + vo.content;
        } else if (scene == SendMessageToWX.Req.WXSceneSession) {
            mediaMessage.title = vo.title;
        }
        mediaMessage.description = vo.content;
        // Captures mediaMessage, scene and api so the request can be built once the thumbnail
        // bytes exist; Observable.just delivers the bytes to it at once when subscribed.
        final Consumer<byte[]> sendToWechat = new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                mediaMessage.thumbData = bytes;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Combines the scene number with a random int, so repeated shares in the same
                // scene get different transaction tags in practice.
                req.transaction = scene + ".webage" + new Random().nextInt();
                req.message = mediaMessage;
                req.scene = scene;
                api.sendReq(req);
            }
        };

        // Load the thumbnail first, then send the share request with its PNG bytes
        Glide.with(WaApplication.getINSTANCE()).asBitmap().apply(new RequestOptions().override(96, 96)
        ).load(vo.image).into(new SimpleTarget<Bitmap>() {
            // Runs only after vo.image has loaded at 96x96 through the application context, so the
            // load is not tied to the calling Activity. If the load fails, this never runs and no
            // share request is sent.
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the bytes produced.
                resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Observable.just(baos.toByteArray()).subscribe(sendToWechat);
            }
        });

    }

    /**
     * Serializable so it can travel in an Intent or a Bundle; the empty constructor leaves every
     * field null or 0 for the caller to fill in.
     */
    public static class ShareInfo implements Serializable{

        public String gifUrl;
        public int topic_id;
        public String title;
        public String content;
        public String url;
        public String image;

        public ShareInfo(){

        }

        public ShareInfo(String title, String content, String url, String image){
            this.title = title;
            this.content = content;
            this.url = url;
            this.image = image;
        }
    }

    /**
     * Builds the share dialog without showing it, so callers can adjust getDialog() or getView()
     * before calling show().
     */
    public static class ShareWindow {

        View mShareView;

        public View getView() {
            return mShareView;
        }

        private AlertDialog dialog;

        public ShareWindow(Activity activity, ShareInfo shareInfo) {

            // Inflated with no parent, because the AlertDialog becomes its container through
            // setView.
            mShareView = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);

            View wechat = mShareView.findViewById(R.id.share_wechat);
            View emoji = mShareView.findViewById(R.id.share_wechat_emoji);
            View moment = mShareView.findViewById(R.id.share_moment);
            View qq = mShareView.findViewById(R.id.share_qq);
            View qzone = mShareView.findViewById(R.id.share_qzone);
            View weibo = mShareView.findViewById(R.id.share_weibo);
            View sms = mShareView.findViewById(R.id.share_sms);


            // One listener instance serves all seven buttons and tells them apart by view id.
            ShareByBeanListener shareByBeanListener = new ShareByBeanListener(shareInfo);

            wechat.setOnClickListener(shareByBeanListener);
            emoji.setOnClickListener(shareByBeanListener);
            moment.setOnClickListener(shareByBeanListener);
            qq.setOnClickListener(shareByBeanListener);
            qzone.setOnClickListener(shareByBeanListener);
            weibo.setOnClickListener(shareByBeanListener);
            sms.setOnClickListener(shareByBeanListener);

            dialog = new AlertDialog.Builder(activity)
                    .setView(mShareView)
                    .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            // Touching outside the dialog closes it, the same as the negative button.
            dialog.setCanceledOnTouchOutside(true);
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public void show(){
            dialog.show();
        }

        class ShareByBeanListener implements View.OnClickListener {

            private ShareInfo shareInfo;

            ShareByBeanListener(ShareInfo shareInfo) {
                this.shareInfo = shareInfo;
            }

            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone before the chooser or WeChat opens.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.share_weibo:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.WEIBO);
                        break;
                    case R.id.share_qzone:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.QZONE);
                        break;
                    case R.id.share_qq:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.QQ);
                        break;
                    case R.id.share_moment:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.MOMENT);
                        break;
                    case R.id.share_wechat_emoji:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.EMOJI);
                        break;
                    case R.id.share_wechat:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.WECHAT);
                        break;
                    // The SMS button has no platform of its own; OTHER sends it to the system
                    // chooser.
                    case R.id.share_sms:
                        ShareHelper.share(v.getContext(), shareInfo, PLATFORM.OTHER);
                        break;
                }

            }
        }
    }

}
