/*
 * Serves an image-render scene to a remote client over binder. getRemoteImageRenderApi unwraps the
 * caller's Context and returns a new IRemoteImageRenderApiImpl, whose methods all share one
 * LockScreenRecorder held in mApi. Recorders are built from the context stored by saveContext, so
 * saveContext must run before doInit or bind for a recorder to get a non-null context. doInit or
 * bind then creates the recorder from a file path, and getRenderView, loadRenderView or bind
 * supply the view. Play, pause, resume, stop, record and teardown calls proceed only while the
 * recorder's paused and stopped flags are both true. Each entry point reports its result code to
 * ImageAnalytics and returns that code or a boolean.
 */
package com.huawei.hms.image.render.dynamic;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.image.render.ErrorCode;
import com.huawei.hms.image.render.aidl.IRemoteCreator;
import com.huawei.hms.image.render.aidl.IRemoteLocalApi;
import com.huawei.hms.image.render.aidl.IRemoteParseCallback;
import com.huawei.hms.image.render.aidl.IRemoteStreamCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ImageAnalytics;
import unnamed.LockScreenRecorder;
import unnamed.Logger;
import unnamed.ParseListener;
import unnamed.RecordListener;
import unnamed.UnlockView;
import unnamed.Util;

/**
 * Binder entry point whose remote method builds a new render API object on every call, so each
 * call gets its own recorder, view and path state.
 */
public class Creator extends IRemoteCreator.Stub {
    public static final String LOG_TAG = "DynamicCreator";

    /**
     * Records the event with stage 0, then flushes all pending events with reportAll. The start
     * time is taken just before recordEvent and the duration right after it, so the reported
     * duration does not time the operation being reported.
     */
    private void uploadResult(String str, int i) {
        long startTime = System.currentTimeMillis();

        ImageAnalytics.getInstance().recordEvent(str, i, startTime,
                System.currentTimeMillis() - startTime, "null", 0, 0);
        ImageAnalytics.getInstance().reportAll();
    }

    /**
     * Same as the two-argument form but passes stage into the event. In this class, state-check
     * rejections use stage 1, and failed play, pause, resume, stop and teardown calls use stage 0.
     */
    private void uploadResult(String str, int i, int stage) {
        long startTime = System.currentTimeMillis();

        ImageAnalytics.getInstance().recordEvent(str, i, startTime,
                System.currentTimeMillis() - startTime, "null", stage, 0);
        ImageAnalytics.getInstance().reportAll();
    }

    /**
     * Only an unwrapped Context is passed on. Any other value gives an implementation with a null
     * client context, and saveContext then falls back to the local context for the package name.
     */
    @Override
    public IRemoteLocalApi getRemoteImageRenderApi(IObjectWrapper iObjectWrapper) {
        Object unwrapContext = ObjectWrapper.unwrap(iObjectWrapper);
        if (unwrapContext instanceof Context) {
            return new IRemoteImageRenderApiImpl((Context) unwrapContext);
        }
        Log.w("DynamicCreator", "getRemotePanoramaApi unwrapContext is null");
        return new IRemoteImageRenderApiImpl(null);
    }

    private int getAppVersionCode() {
        int versionCode = 0;
        try {
            Logger.getInstance().info(LOG_TAG, "版本号" + "1.0.3.302");
            if (TextUtils.isEmpty("1.0.3.302")) {
                return 0;
            }
            String verCode = "1.0.3.302".replace(".", "");
            if (TextUtils.isEmpty("1.0.3.302")) {
                return 0;
            }
            versionCode = Integer.parseInt(verCode);
        } catch (Exception exc) {
            Log.w("HWRender", Logger.getInstance().buildMessage(LOG_TAG,
                    "getAppVersionCode exception " + exc.getMessage()));
        }
        return versionCode;
    }

    /**
     * Holds the per-client state shared by the binder methods: the current recorder, its cached
     * view holder, the unBind token and the source path. Most methods check the recorder's
     * recording state and its paused and stopped flags in a fixed order, so each rejection maps to
     * one code.
     */
    private class IRemoteImageRenderApiImpl extends IRemoteLocalApi.Stub {
        /**
         * Current recorder, null until doInit or bind assigns one. doInit assigns it even when
         * create fails, while bind assigns it only when create returns 0.
         */
        public LockScreenRecorder mApi;

        /**
         * Service-side context set only by saveContext. Every new recorder is constructed with it,
         * so recorders built before saveContext runs get null.
         */
        public Context mLocalContext;

        /**
         * Cached view holder for the current recorder, filled by getRenderView, loadRenderView or
         * bind. doInit and bind reset it to null when they tear down an existing recorder, so the
         * next getRenderView prepares a fresh one.
         */
        public UnlockView.ViewHolder mRenderView;

        /**
         * String form of the hash of the last non-null view returned by getRenderView. unBind
         * succeeds only with this exact value, and the initial empty string can never match
         * because unBind rejects empty input.
         */
        public String mHashCode = "";

        /**
         * Client context from getRemoteImageRenderApi, possibly null. It is used only to choose
         * the package name reported in saveContext.
         */
        public Context mClientContext;

        /**
         * Path of the file the current recorder was created from. doInit compares against it to
         * decide whether the source changed.
         */
        public String mSourcePath;

        /**
         * Tears down the bound scene only when a recorder exists, no recording is running, both
         * flags are true and hashCode equals mHashCode. The checks run in that order, so a
         * recorder that is recording with paused false reports 10070019, not 10010008. Teardown is
         * the recorder's start() call, which gives 0 when it returns true and 40 otherwise.
         */
        @Override
        public int unBind(String hashCode) {
            if (mApi == null) {
                //判断资源是否被创建
                uploadResult("ImageRender_unBind", 10010008, 1);
                return 10010008;
            }
            if (mApi.isRecording()) {
                //判断视频是否被生产
                uploadResult("ImageRender_unBind", 10070019, 1);
                return 10070019;
            }
            if (!mApi.paused) {
                uploadResult("ImageRender_unBind", 10010008, 1);
                return 10010008;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_unBind", 10020006, 1);
                return 10020006;
            }
            if (TextUtils.isEmpty(hashCode) || !hashCode.equals(this.mHashCode)) {
                uploadResult("ImageRender_unBind", 10040001, 1);
                return 10040001;
            }
            if (mApi.start()) {
                uploadResult("ImageRender_unBind", 0);
                return 0;
            } else {
                uploadResult("ImageRender_unBind", 40, 0);
                return 40;
            }
        }

        /**
         * Creates a recorder for filePath, which must be non-null because equals is called on it.
         * A changed path always rebuilds. An unchanged path is refused with 10030001 while the
         * existing recorder's paused flag is true, and otherwise also rebuilds. Each path reports
         * and returns create's code.
         */
        @Override
        public int doInit(String filePath) {
            Log.i("HWRender", Logger.getInstance().buildMessage(LOG_TAG, "ImageRender_doInit"));
            // A running recording blocks re-initialisation before any teardown happens.
            if (mApi != null && mApi.isRecording()) {
                uploadResult("ImageRender_doInit", 10070014, 1);
                return 10070014;
            }
            // Any existing recorder is torn down with start(), the same call unBind uses, before a
            // new one replaces it.
            if (mApi != null) {
                mApi.start();
                // The held view belongs to the recorder just torn down.
                mRenderView = null;
            }
            // mSourcePath starts as "", so the first call with a non-empty path lands here.
            // removeRenderView2 runs against the recorder just torn down and its code is ignored.
            // mSourcePath changes only when create returns 0, so a failed create keeps the old
            // path while mApi already points to the new recorder.
            if (!filePath.equals(mSourcePath)) {
                removeRenderView2();
                mApi = new LockScreenRecorder(mLocalContext);
                int ret = mApi.create(filePath);
                if (ret == 0) {
                    //资源创建成功
                    Logger.getInstance().info(null, "##doInit success");
                    mSourcePath = filePath;
                } else {//资源创建失败
                    Logger.getInstance().info(null, "##doInit failed");
                }
                uploadResult("ImageRender_doInit", ret);
                return ret;
            }
            // Same path with an existing recorder. Its flags are read after the start() call
            // above, and only a false paused flag allows the rebuild. Unlike the changed-path
            // branch, mSourcePath is set before create, whatever create returns.
            if (mApi != null) {
                if (mApi.paused) {
                    uploadResult("ImageRender_doInit", 10030001, 1);
                    return 10030001;
                }
                mSourcePath = filePath;
                mApi = new LockScreenRecorder(mLocalContext);
                int ret = mApi.create(filePath);
                uploadResult("ImageRender_doInit", ret);
                return ret;
            }
            // Reached only with no recorder and a path equal to mSourcePath. mSourcePath changes
            // only alongside an assignment to mApi, so here filePath is the empty string.
            mSourcePath = filePath;
            if (mApi != null) {
                mApi.start();
            }
            mApi = new LockScreenRecorder(mLocalContext);
            int ret = mApi.create(filePath);
            uploadResult("ImageRender_doInit", ret);
            return ret;
        }

        /**
         * With no recorder it returns false with 10010007, even for analytics keys, and with a
         * null key or value it returns false with 36. The three analytics keys update
         * ImageAnalytics and are not sent to the recorder. Every other key, named case or not, is
         * posted to the recorder under the same name. True is returned without reading any result
         * of the routed call.
         */
        @Override
        public boolean setKeyValueInfo(String key, String info) {
            Logger.getInstance().info("Creator", "setKeyValueInfo");

            if (mApi == null) {
                uploadResult("ImageRender_setKeyValueInfo", 10010007, 1);
                return false;
            }
            if (key == null || info == null) {
                uploadResult("ImageRender_setKeyValueInfo", 36, 1);
                return false;
            }

            switch (key) {
                case "APPID":
                    //记录appid到埋点
                    ImageAnalytics.getInstance().setAppId(info);
                    break;
                case "APPVersion":
                    ImageAnalytics.getInstance().setCpAppVersion(info);
                    break;
                case "SDKVersion":
                    ImageAnalytics.getInstance().setVersion(info);
                    break;
                case "musicTime":
                    mApi.postEvent("musicTime", info);
                    break;
                case "musicPlayTime":
                    mApi.postEvent("musicPlayTime", info);
                    break;
                case "ChangeScene":
                    mApi.postEvent("ChangeScene", info);
                    break;
                case "initScene":
                    mApi.postEvent("initScene", info);
                    break;
                default:
                    mApi.postEvent(key, info);
                    break;
            }
            return true;
        }

        /**
         * Returns the cached view, preparing one from the recorder on first use after init or
         * teardown, and stores its hash as the unBind token. With no recorder it reports 10010001
         * and returns a wrapper around null. A holder whose view is null leaves the previous token
         * in place.
         */
        @Override
        public IObjectWrapper getRenderView() {
            if (mApi == null) {
                uploadResult("ImageRender_getRenderView", 10010001, 1);
                return new ObjectWrapper<View>(null);
            }
            if (mRenderView == null) {
                mRenderView = mApi.prepareUnlockView();
            }
            if (mRenderView.view != null) {
                mHashCode = String.valueOf(mRenderView.view.hashCode());
            }
            return new ObjectWrapper<View>(mRenderView.view);
        }

        /**
         * Builds a new view holder, which needs the paused flag true and the stopped flag false;
         * play, pause and record need stopped true instead. createUnlockView gets true only when
         * no callback is given. The holder's own code is returned: -1, -2 and 35 are reported as
         * 42, 41 and 35, and any other code with a null view as 43, all at stage 0. Any other
         * holder goes unreported before reportAll.
         */
        @Override
        public int loadRenderView(IRemoteParseCallback remoteCallback) {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_loadRenderView", 10010001, 1);
                return 10010001;
            }
            if (mApi.stopped) {
                uploadResult("ImageRender_loadRenderView", 10030002, 1);
                return 10030002;
            }
            if (remoteCallback != null) {
                mRenderView = mApi.createUnlockView(false);
            } else {
                mRenderView = mApi.createUnlockView(true);
            }

            // Forwards parse completion to the remote callback when one was given. A
            // RemoteException from the client is logged and swallowed.
            mApi.registerParseCallback(new ParseListener() {
                @Override
                public void onParseEnd() {
                    if (remoteCallback != null) {
                        try {
                            Log.i("HWRender", Logger.getInstance().buildMessage(LOG_TAG,
                                    "call registerParseCallback--" + remoteCallback.hashCode()));
                            remoteCallback.onParseEnd();
                        } catch (RemoteException exception) {
                            Logger.getInstance().info(LOG_TAG, exception.toString());
                        }
                    }
                }
            });

            if (mRenderView.code == -1) {
                uploadResult("ImageRender_loadRenderView", 42, 0);
            } else if (mRenderView.code == -2) {
                uploadResult("ImageRender_loadRenderView", 41, 0);
            } else if (mRenderView.code == 35) {
                uploadResult("ImageRender_loadRenderView", 35, 0);
            } else if (mRenderView.view == null) {
                uploadResult("ImageRender_loadRenderView", 43, 0);
            }
            ImageAnalytics.getInstance().reportAll();
            return mRenderView.code;
        }

        /**
         * Boolean form of pauseAnimation2 with the same checks and codes. No recorder or paused
         * false gives 10010003, stopped false gives 10020002, and a failed pause(cache) is
         * reported as 49.
         */
        @Override
        public boolean pauseAnimation(boolean cache) {
            if (mApi == null) {
                uploadResult("ImageRender_pauseAnimation", 10010003, 1);
                return false;
            }
            if (mApi.paused) {
                if (mApi.stopped) {
                    boolean ret = mApi.pause(cache);
                    if (ret) {
                        uploadResult("ImageRender_pauseAnimation", 0);
                    } else {
                        uploadResult("ImageRender_pauseAnimation", 49, 0);
                    }
                    return ret;
                }
                uploadResult("ImageRender_pauseAnimation", 10020002, 1);
                return false;
            }
            uploadResult("ImageRender_pauseAnimation", 10010003, 1);
            return false;
        }

        /**
         * Boolean form of resumeAnimation2. Its outcomes are reported under the
         * ImageRender_playAnimation event name, sharing 10010002 and 10020001 with play and using
         * 50 for a failed resume.
         */
        @Override
        public boolean resumeAnimation() {
            if (mApi == null) {
                uploadResult("ImageRender_playAnimation", 10010002, 1);
                return false;
            }
            if (mApi.paused) {
                if (mApi.stopped) {
                    boolean ret = mApi.resumeAnimation();
                    if (ret) {
                        uploadResult("ImageRender_playAnimation", 0);
                    } else {
                        uploadResult("ImageRender_playAnimation", 50, 0);
                    }
                    return ret;
                }
                uploadResult("ImageRender_playAnimation", 10020001, 1);
                return false;
            }
            uploadResult("ImageRender_playAnimation", 10010002, 1);
            return false;
        }

        /**
         * Boolean form of playAnimation2. It needs both flags true, reports 10010002 or 10020001
         * otherwise, and reports 38 when play() returns false.
         */
        @Override
        public boolean playAnimation() {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_playAnimation", 10010002, 1);
                return false;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_playAnimation", 10020001, 1);
                return false;
            }
            boolean ret = mApi.play();

            if (ret) {
                uploadResult("ImageRender_playAnimation", 0);
            } else {
                uploadResult("ImageRender_playAnimation", 38, 0);
            }
            return ret;
        }

        /**
         * Boolean form of stopAnimation2, using the same rejection codes as pause, 10010003 and
         * 10020002, and 39 when stop() returns false.
         */
        @Override
        public boolean stopAnimation() {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_stopAnimation", 10010003, 1);
                return false;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_stopAnimation", 10020002, 1);
                return false;
            }

            boolean ret = mApi.stop();
            if (ret) {
                uploadResult("ImageRender_stopAnimation", 0);
            } else {
                uploadResult("ImageRender_stopAnimation", 39, 0);
            }
            return ret;
        }

        /**
         * Posts the key and value straight to the recorder, with no check on the key. The returned
         * wrapper holds null when no recorder exists and otherwise the method's own name.
         */
        @Override
        public IObjectWrapper setKeyBooleanValueInfo(String s, boolean b) {

            if (mApi == null) {
                uploadResult("ImageRender_setKeyValueInfo", 10010007, 1);
                return new ObjectWrapper<Boolean>(null);
            }
            mApi.postEvent(s, b);
            return new ObjectWrapper<String>("setKeyBooleanValueInfo");
        }

        /**
         * Same contract as setKeyBooleanValueInfo for a float value, including the unchecked key.
         */
        @Override
        public IObjectWrapper setKeyFloatValueInfo(String s, float v) {
            if (mApi == null) {
                uploadResult("ImageRender_setKeyValueInfo", 10010007, 1);
                return new ObjectWrapper<Float>(null);
            }
            mApi.postEvent(s, v);
            return new ObjectWrapper<String>("setKeyFloatValueInfo");
        }

        /**
         * The only typed variant that rejects a null or empty key. It reports 36 and returns a
         * wrapper around the empty string, which differs from the null-holding wrapper returned
         * when no recorder exists.
         */
        @Override
        public IObjectWrapper setKeyIntValueInfo(String s, int i) {
            if (mApi == null) {
                uploadResult("ImageRender_setKeyValueInfo", 10010007, 1);
                return new ObjectWrapper<Integer>(null);
            }
            if (TextUtils.isEmpty(s)) {
                uploadResult("ImageRender_setKeyValueInfo", 36, 1);
                return new ObjectWrapper<String>("");
            }
            mApi.postEvent(s, i);
            return new ObjectWrapper<String>("setKeyIntValueInfo");
        }

        /**
         * The list is passed to postEvent as given. Neither the key nor the list is checked for
         * null here.
         */
        @Override
        public IObjectWrapper setKeyListValueInfo(String s, List<String> list) {
            if (mApi == null) {
                uploadResult("ImageRender_setKeyValueInfo", 10010007, 1);
                return new ObjectWrapper<Object>(null);
            }
            mApi.postEvent(s, list);
            return new ObjectWrapper<String>("setKeyListValueInfo");
        }

        /**
         * Boolean form of removeRenderView2, with identical checks and reported codes.
         */
        @Override
        public boolean removeRenderView() {
            if (mApi == null) {
                Log.i("HWRender",
                        Logger.getInstance().buildMessage("##removeRenderView2", "未初始化"));
                uploadResult("ImageRender_removeRenderView", 10010004, 1);
                return false;
            }
            if (mApi.isRecording()) {
                uploadResult("ImageRender_removeRenderView", 10070015, 1);
                return false;
            }
            if (mApi.frameworkWrapper == null) {
                uploadResult("ImageRender_removeRenderView", 10030003, 1);
                return false;
            }
            if (!(mApi.paused && mApi.stopped)) {
                if (!mApi.paused) {
                    Log.i("HWRender",
                            Logger.getInstance().buildMessage("##removeRenderView2", "未初始化"));
                    uploadResult("ImageRender_removeRenderView", 10010004, 1);
                    return false;
                }
                Log.i("HWRender",
                        Logger.getInstance().buildMessage("##removeRenderView2", "未获取视图"));
                uploadResult("ImageRender_removeRenderView", 10020003, 1);
                return false;
            }
            if (mApi.start()) {
                uploadResult("ImageRender_removeRenderView", 0);
                return true;
            } else {
                uploadResult("ImageRender_removeRenderView", 40, 0);
                return false;
            }
        }

        /**
         * Tears down the scene without the hash check that unBind makes. Checks run in order: no
         * recorder 10010004, recording 10070015, null frameworkWrapper 10030003, paused false
         * 10010004, stopped false 10020003. start() then gives 0, or 40 when it returns false.
         */
        @Override
        public int removeRenderView2() {
            if (mApi == null) {
                Log.i("HWRender",
                        Logger.getInstance().buildMessage("##removeRenderView2", "未初始化"));
                uploadResult("ImageRender_removeRenderView", 10010004, 1);
                return 10010004;
            }
            if (mApi.isRecording()) {
                uploadResult("ImageRender_removeRenderView", 10070015, 1);
                return 10070015;
            }
            if (mApi.frameworkWrapper == null) {
                uploadResult("ImageRender_removeRenderView", 10030003, 1);
                return 10030003;
            }
            // Both flags true is the only state that proceeds. When both are false, the paused
            // code 10010004 is the one returned.
            if (!(mApi.paused && mApi.stopped)) {
                if (!mApi.paused) {
                    Log.i("HWRender",
                            Logger.getInstance().buildMessage("##removeRenderView2", "未初始化"));
                    uploadResult("ImageRender_removeRenderView", 10010004, 1);
                    return 10010004;
                }
                Log.i("HWRender",
                        Logger.getInstance().buildMessage("##removeRenderView2", "未获取视图"));
                uploadResult("ImageRender_removeRenderView", 10020003, 1);
                return 10020003;
            }
            if (mApi.start()) {
                uploadResult("ImageRender_removeRenderView", 0);
                return 0;
            } else {
                uploadResult("ImageRender_removeRenderView", 40, 0);
                return 40;
            }
        }

        /**
         * Stores the possibly null client context and starts mSourcePath as "", so the first
         * doInit with a non-empty path takes the changed-path branch. mLocalContext stays null
         * until saveContext.
         */
        public IRemoteImageRenderApiImpl(Context context) {
            this.mClientContext = context;
            this.mSourcePath = "";
        }

        /**
         * Pauses only when both flags are true and passes cache to the recorder unchanged. Returns
         * 0 on success and 49 on a failed pause. It returns 10010003 for no recorder or paused
         * false, and 10020002 for stopped false.
         */
        @Override
        public int pauseAnimation2(boolean cache) {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_pauseAnimation", 10010003, 1);
                return 10010003;
            }
            if (mApi.stopped) {
                boolean ret = mApi.pause(cache);
                if (ret) {
                    uploadResult("ImageRender_pauseAnimation", 0);
                    return 0;
                } else {
                    uploadResult("ImageRender_pauseAnimation", 49, 0);
                    return 49;
                }
            }
            uploadResult("ImageRender_pauseAnimation", 10020002, 1);
            return 10020002;
        }

        /**
         * Stops only when both flags are true. Returns 0, 39 when stop() returns false, 10010003
         * for no recorder or paused false, and 10020002 for stopped false.
         */
        @Override
        public int stopAnimation2() {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_stopAnimation", 10010003, 1);
                return 10010003;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_stopAnimation", 10020002, 1);
                return 10020002;
            }

            boolean ret = mApi.stop();
            if (ret) {
                uploadResult("ImageRender_stopAnimation", 0);
                return 0;
            } else {
                uploadResult("ImageRender_stopAnimation", 39, 0);
                return 39;
            }
        }

        /**
         * Resumes only when both flags are true, reporting under the play event name. Returns 0,
         * 50 when resume fails, 10010002 for no recorder or paused false, and 10020001 for stopped
         * false.
         */
        @Override
        public int resumeAnimation2() {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_playAnimation", 10010002, 1);
                return 10010002;
            }
            if (mApi.stopped) {
                boolean ret = mApi.resumeAnimation();
                if (ret) {
                    uploadResult("ImageRender_playAnimation", 0);
                    return 0;
                } else {
                    uploadResult("ImageRender_playAnimation", 50, 0);
                    return 50;
                }
            }
            uploadResult("ImageRender_playAnimation", 10020001, 1);
            return 10020001;
        }

        /**
         * Plays only when both flags are true. Returns 0, 38 when play() returns false, 10010002
         * for no recorder or paused false, and 10020001 for stopped false.
         */
        @Override
        public int playAnimation2() {
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_playAnimation", 10010002, 1);
                return 10010002;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_playAnimation", 10020001, 1);
                return 10020001;
            }
            boolean ret = mApi.play();
            if (ret) {
                uploadResult("ImageRender_playAnimation", 0);
                return 0;
            } else {
                uploadResult("ImageRender_playAnimation", 38, 0);
                return 38;
            }
        }

        /**
         * Records a client-side event under a name joined from ImageRender_ and eventName, whose
         * null or empty value is first replaced by "". For example, ("auth", 36) first uploads
         * ImageRender_notifyEvent with 36 at stage 1 and then records the joined auth name with 0.
         * An unmatched name, the empty one included, records 32. The final recordEvent is not
         * followed by reportAll here.
         */
        @Override
        public void notifyEvent(String eventName, int resultCode) {
            if (TextUtils.isEmpty(eventName)) {
                eventName = "";
            }
            String event = Util.join("ImageRender_", eventName);
            long startTime = System.currentTimeMillis();
            if (eventName == null) {
                Logger.getInstance().error(null, "Event name is null!");
                return;
            }

            int eventResult;
            switch (eventName) {
                case "auth":
                    if (resultCode == 36) {
                        uploadResult("ImageRender_notifyEvent", 36, 1);
                    } else if (resultCode == 37) {
                        uploadResult("ImageRender_notifyEvent", 37, 1);
                    }
                    eventResult = 0;
                    break;
                case "initRemote":
                    uploadResult("ImageRender_notifyEvent", 33, 0);
                    eventResult = 0;
                    break;
                default:
                    eventResult = 32;
                    break;
            }

            ImageAnalytics.getInstance()
                    .recordEvent(event, eventResult, startTime, System.currentTimeMillis() - startTime, "null", 0, 0);
        }

        /**
         * Stores the service-side context used to build recorders and fills analytics state: the
         * context, a networkType common parameter and the package name. A value that is not a
         * Context leaves mLocalContext unchanged, records 34 without reportAll and returns 34.
         */
        @Override
        public int saveContext(IObjectWrapper iObjectWrapper) {
            Object unwrapContext = ObjectWrapper.unwrap(iObjectWrapper);
            if (!(unwrapContext instanceof Context)) {
                Log.w("DynamicCreator", "getLocalContext is null");
                long startTime = System.currentTimeMillis();
                ImageAnalytics.getInstance().recordEvent("ImageRender_saveContext", 34, startTime,
                        System.currentTimeMillis() - startTime, "null", 0, 0);
                return 34;
            }
            this.mLocalContext = (Context) unwrapContext;

            ImageAnalytics analytics = ImageAnalytics.getInstance();
            analytics.context = mLocalContext;
            // Maps the TelephonyManager network type to a generation label
            String networkType;
            // For example 13 gives 4G and 8 gives 3G. Any value not listed, such as 0 for an
            // unknown type, falls through to Unknown.
            switch (((TelephonyManager) analytics.context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkType()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    networkType = "2G";
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    networkType = "3G";
                    break;
                case 13:
                    networkType = "4G";
                    break;
                default:
                    networkType = "Unknown";
                    break;
            }
            // commonParams is reached through the type, so it is shared by all clients, not kept
            // per client, and the latest saveContext overwrites it.
            ImageAnalytics.AnalyticsEvent.commonParams.put("networkType", networkType);
            Log.i("HWRender", Logger.getInstance().buildMessage("ImageAnalytics", "setContext finish!"));
            // The client context is null when the API was obtained without a Context.
            ImageAnalytics.getInstance().setPackage((mClientContext != null ? mClientContext : mLocalContext).getPackageName());
            return 0;
        }

        /**
         * Binds a new scene in one call. While the current recorder has both flags true it returns
         * 10030004. Otherwise it tears down any existing recorder, then creates a new one and
         * prepares its view. The new recorder, holder and path replace the current state only when
         * create returns 0. On failure mApi still refers to the torn-down recorder and mRenderView
         * is null. Returns create's code, not the holder's.
         */
        @Override
        public int bind(String filePath, IRemoteParseCallback parseCallback) {
            // Taken at entry, so the closing recordEvent carries the time bind actually took.
            long startTime = System.currentTimeMillis();
            if (mApi != null && mApi.paused && mApi.stopped) {
                uploadResult("ImageRender_bind", 10030004, 1);
                return 10030004;
            }
            if (mApi != null) {
                mApi.start();
                mRenderView = null;
            }
            LockScreenRecorder recorder = new LockScreenRecorder(mLocalContext);
            int ret = recorder.create(filePath);
            if (ret == 0) {
                UnlockView.ViewHolder viewHolder = recorder.prepareUnlockView();
                // The bound scene is the one getRenderView hands out and unBind tears down.
                mApi = recorder;
                mRenderView = viewHolder;
                mSourcePath = filePath;

                recorder.registerParseCallback(new ParseListener() {
                    @Override
                    public void onParseEnd() {
                        if (parseCallback != null) {
                            try {
                                Logger.getInstance().info("##mApi.registerParseCallback",
                                        "call registerParseCallback--" + parseCallback.hashCode());
                                parseCallback.onParseEnd();
                            } catch (RemoteException exception) {
                                Logger.getInstance().info(LOG_TAG, exception.toString());
                            }
                        }
                    }
                });
                // Holder problems are reported as -1 to 42 at stage 1, and -2, 35 and a null view
                // to 41, 35 and 43 at stage 0. None of them change the returned code.
                if (viewHolder.code == -1) {
                    uploadResult("ImageRender_bind", 42, 1);
                } else if (viewHolder.code == -2) {
                    uploadResult("ImageRender_bind", 41, 0);
                } else if (viewHolder.code == 35) {
                    uploadResult("ImageRender_bind", 35, 0);
                } else if (viewHolder.view == null) {
                    uploadResult("ImageRender_bind", 43, 0);
                }
            }
            // Recorded with code 0 whatever create returned, and not followed by reportAll.
            ImageAnalytics.getInstance()
                    .recordEvent("ImageRender_bind", 0, startTime, System.currentTimeMillis() - startTime, "null",
                            0, 0);

            return ret;
        }

        /**
         * Starts a recording when both flags are true and forwards the recorder's progress and
         * outcome to the remote callback. The wrapper must hold a JSONObject, because the
         * unwrapped value is cast without a check, and callback must be non-null for the listener
         * methods. The recorder's immediate code, 0 included, goes through uploadErrorCode.
         */
        @Override
        public int startRecord(IObjectWrapper iObjectWrapper, final IRemoteStreamCallback callback) {
            Logger.getInstance().info("Creator", "setKeyValueInfo");

            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_startRecord", 10010005, 1);
                return 10010005;
            }
            if (!mApi.stopped) {
                uploadResult("ImageRender_startRecord", 10020004, 1);
                return 10020004;
            }
            final JSONObject map = (JSONObject) ObjectWrapper.unwrap(iObjectWrapper);
            int ret = mApi.startRecord(map, new RecordListener() {
                @Override
                public void onProgress(int index) {
                    try {
                        Logger.getInstance().info(LOG_TAG, "record progress" + index);
                        callback.onProgress(index);
                    } catch (RemoteException e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage(LOG_TAG, e.getMessage()));
                    }
                }

                @Override
                public void onRecordFailure(int errorCode, String message) {
                    // The failure code is uploaded only after the client call returns. If that
                    // call throws RemoteException, only a warning is logged and nothing is
                    // uploaded.
                    try {
                        callback.onRecordFailure(errorCode, message);
                        uploadErrorCode("ImageRender_startRecord", errorCode);
                    } catch (RemoteException e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage(LOG_TAG, e.getMessage()));
                    }
                }

                @Override
                public void onRecordSuccess(String path, byte[] videoBytes, byte[] thumBytes) {
                    try {
                        // As with failures, the success upload of 0 happens only if forwarding to
                        // the client succeeds.
                        callback.onRecordSuccess(path, videoBytes, thumBytes);
                        uploadResult("ImageRender_startRecord", 0);
                    } catch (RemoteException e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage(LOG_TAG, e.getMessage()));
                    }
                }
            });
            uploadErrorCode("ImageRender_startRecord", ret);
            return ret;
        }


        /**
         * Stops the recording under the same flag rules as startRecord, rejecting with 10010006 or
         * 10020005. The recorder's result map must hold an Integer under "code", since a missing
         * entry fails when it is unboxed to int. That code is reported and returned.
         */
        @Override
        public int stopRecord() {
            Map map = new HashMap<String, Object>();
            if (mApi == null || !mApi.paused) {
                uploadResult("ImageRender_stopRecord", 10010006, 1);
                return 10010006;
            }

            if (!mApi.stopped) {
                uploadResult("ImageRender_stopRecord", 10020005, 1);
                return 10020005;
            }
            map = mApi.stopRecord();
            int ret = (int) map.get("code");
            uploadErrorCode("ImageRender_stopRecord", ret);
            return ret;

        }

        /**
         * The six ErrorCode record start and stop failures are reported at stage 0, like failed
         * recorder calls elsewhere. Every other code, success 0 included, goes at stage 1.
         */
        private void uploadErrorCode(String event, int code) {
            switch (code) {
                case ErrorCode.ERROR_START_RECORD_VIDEO:
                case ErrorCode.ERROR_STOP_RECORD_VIDEO:
                case ErrorCode.ERROR_START_RECORD_GIF:
                case ErrorCode.ERROR_STOP_RECORD_GIF:
                case ErrorCode.ERROR_START_RECORD_VIDEO_GIF:
                case ErrorCode.ERROR_STOP_RECORD_VIDEO_GIF:
                    uploadResult(event, code, 0);
                    break;
                default:
                    uploadResult(event, code, 1);
                    break;
            }
        }

        /**
         * Returns the numeric form of the hard-coded version, 103302, or 0 if parsing fails.
         */
        @Override
        public int getImageRenderVersion() {
            return Creator.this.getAppVersionCode();
        }
    }
}
