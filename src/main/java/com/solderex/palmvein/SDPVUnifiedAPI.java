/*
 * Singleton facade over a palm-vein SDK that wires together five collaborators: the service engine
 * for traditional features, merging, 1:1 checks and server templates; the AI engine for ROI
 * detection; the deep-recognition engine for deep features and fusion; the device API for capture
 * and hardware control; and IndexPoolManager as the local 1:N template pool. Callers must run
 * initService before any feature work, initDevice before capture or hardware queries, and
 * initCachePool before enroll, identifyFeature or pool edits, because each path checks its own
 * flag. Enrollment is spread over repeated enroll calls, which share tmplIndex, tmpl_merge,
 * tmpl_index, roiTotal and enrollPicture until ten captures are fused into a 22528-byte template.
 */
package com.solderex.palmvein;

import android.content.Context;

import com.solderex.palmvein.bean.EnrollPicture;
import com.solderex.palmvein.bean.EnrollResult;
import com.solderex.palmvein.bean.ExtractBean;
import com.solderex.palmvein.bean.PalmIndex;
import com.solderex.palmvein.bean.TraceBean;
import com.solderex.palmvein.bean.UnifiedMsg;
import com.solderex.palmvein.callback.IdentifyListener;
import com.solderex.palmvein.callback.PalmEnroll;
import com.solderex.palmvein.callback.TraceListener;
import com.solderex.palmvein.device.SDPVDeviceAPI;
import com.solderex.palmvein.device.bean.CaptureResult;
import com.solderex.palmvein.device.bean.DeviceMsg;
import com.solderex.palmvein.service.DMindConstant;
import com.solderex.palmvein.service.PVM310PalmRecognition;
import com.solderex.palmvein.service.SDPVServiceConstant;
import com.solderex.palmvein.service.SDPVServiceAPI;
import com.solderex.palmvein.service.ai.SDPVServiceAIAPI;
import com.solderex.palmvein.service.bean.DetectRoiResult;
import com.solderex.palmvein.service.bean.ExtractFeatureResult;
import com.solderex.palmvein.service.bean.MergeFeatureResult;
import com.solderex.palmvein.service.bean.ServiceMsg;
import com.solderex.palmveinusb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 掌静脉SDK统一接口<br />
 * 设备连接、采图、ROI检测、特征提取、模板融合、1:1比对、1:N比对及缓存池管理
 */
public class SDPVUnifiedAPI {

    /**
     * SDK版本号
     */
    private static final String VERSION_NAME = "2.3.2.322.4_20251128";

    /**
     * One-element in/out length for getPalmInfo: it is set to a byte count before each call and
     * read back afterwards as the number of bytes to copy out of the output buffer.
     */
    protected int[] palmInfoSize = new int[1];
    /**
     * Traditional features of the current enrollment, one FEATURE_LEN slot per accepted capture at
     * tmplIndex * FEATURE_LEN; jointTmpl allocates it lazily at 40960 bytes.
     */
    protected byte[] tmpl_merge;
    /**
     * Deep features of only the first four accepted captures, which enroll fuses with
     * PVM310FeatFusTemplSortFunc once ten captures are in.
     */
    protected byte[] tmpl_index;
    /**
     * Enrollment ROI images laid out by jointRoi at tmplIndex * IMAGE_ROI_LEN; its length also
     * sizes the scratch buffer in getFeatureForService for up to ten images.
     */
    protected byte[] roiTotal;                 //模板融合需要的roi
    /**
     * Shared output of getPalmInfo for enroll and for getFeatureForService with ten or fewer
     * images, so each call overwrites it and callers copy the result out before returning.
     */
    protected byte[] palmInfoTemp;              //getPalmInfo 的输出缓冲区

    /**
     * 算法核心库是否已经初始化
     */
    protected boolean isServiceInit = false;


    /**
     * 设备是否已经连接
     */
    protected boolean isDeviceConnect = false;


    /**
     * Traditional feature extraction, template merging, 1:1 identify, template checks and
     * getPalmInfo all go through this engine.
     */
    protected SDPVServiceAPI mSDPVServiceAPI;

    protected SDPVDeviceAPI mSDPVDeviceAPI;

    /**
     * Supplies ROI detection for detectRoi and traceImage; started in initService after the
     * service engine.
     */
    protected SDPVServiceAIAPI mSDPVServiceAIAPI; // ai服务

    /**
     * Deep-feature extraction and fusion; initService starts it with PVM310InitFunc(4) and
     * terminateService releases it.
     */
    protected PVM310PalmRecognition detect;

    /**
     * Receives enrollment progress, tips, failures and the finished result; null is allowed and
     * every call on it is guarded.
     */
    protected PalmEnroll enrollListener;

    private Context mContext;

    private TraceListener mTraceListener;

    /**
     * Count of captures accepted into the current enrollment, 0 to 10; set back to 0 by
     * setEnrollListener, by an attack result in traceImage while enrolling, and right after the
     * tenth capture is fused.
     */
    protected int tmplIndex;

    private String deviceName;

    /**
     * Set once by either initCachePool overload; no method in this class sets it back to false.
     */
    protected boolean isCachePoolInit = false;

    /**
     * ROI images accepted in the current enrollment, in order; enroll passes this list object into
     * EnrollResult and clears it when a new enrollment starts at tmplIndex 0.
     */
    private final List<byte[]> enrollPicture = new ArrayList<>(10);

    private long timestamp;

    /**
     * volatile so the double-checked locking in getInstance publishes the instance only after its
     * constructor has finished.
     */
    private static volatile SDPVUnifiedAPI control;
    /**
     * NotifyCaptureState sets this back to 0 when a capture fails.
     */
    public int front_image = 0;
    public int liveAttNum = 0;
    public final static int LIVE_ATTACK_NUM = 3;

    /**
     * Creates the engines without initializing them; initService and initDevice do that later, and
     * the two 163840-byte buffers are allocated once for the singleton's lifetime.
     */
    private SDPVUnifiedAPI() {
        this.mSDPVServiceAPI = new SDPVServiceAPI();
        this.mSDPVDeviceAPI = new SDPVDeviceAPI();
        this.mSDPVServiceAIAPI = new SDPVServiceAIAPI();
        this.detect = new PVM310PalmRecognition();
        if (null == roiTotal) {
            roiTotal = new byte[163840];
            //性能优化，减少不必要的重复创建
        }
        if (null == palmInfoTemp) {
            palmInfoTemp = new byte[163840];
            //性能优化，减少不必要的重复创建
        }

    }

    /**
     * 单例模式(双重检查加锁)
     *
     * @return SDPVUnifiedAPI - 实例
     */
    public static SDPVUnifiedAPI getInstance() {
        // The unsynchronized check skips locking on every call after the instance exists.
        if (control == null) {
            synchronized (SDPVUnifiedAPI.class) {
                // Rechecked under the lock so two threads that both saw null cannot each create an
                // instance.
                if (control == null) {
                    control = new SDPVUnifiedAPI();
                }
            }
        }
        return control;
    }

    /**
     * 初始化算法核心库
     *
     * @param license 授权文件
     * @return 返回操作结果码
     */
    public ServiceMsg<String> initService(final String license) {
        // Once all three engines are up, later calls return a new success message without touching
        // them again.
        if (isServiceInit) {
            return new ServiceMsg<>(0);
        } else {
            // Engines start in order service, AI, deep; result code -4003 is accepted like 0 at
            // the first two steps, and a failure at one step stops the later ones.
            ServiceMsg<String> sm_service = mSDPVServiceAPI.initialize(license);
            if (sm_service.getResultCode() == 0 || sm_service.getResultCode() == -4003) {
                ServiceMsg tipMsg_ai = mSDPVServiceAIAPI.initialize(license);
                // When the AI step fails, its code is written into the service message, so the
                // caller gets the failing step's code in that one message object.
                if ((tipMsg_ai.getResultCode()) == 0 || (tipMsg_ai.getResultCode()) == -4003) {
                    // The deep engine accepts 0 or -3004 as success; any other code terminates the
                    // AI engine and replaces the returned code, leaving isServiceInit false so a
                    // later call retries.
                    int code = detect.PVM310InitFunc(4);
                    if (code == 0 || code == -3004) {
                        isServiceInit = true;
                    } else {
                        mSDPVServiceAIAPI.terminate();
                        sm_service.changeResult(code);
                    }
                } else {
                    sm_service.changeResult(tipMsg_ai.getResultCode());
                }
            }
            // If the service step itself failed, its message is returned unchanged and neither
            // later engine was started.
            return sm_service;
        }
    }

    /**
     * 用于连接设备
     *
     * @return DeviceMsg - 0:连接成功, 其他:连接错误
     */
    public DeviceMsg<String> initDevice(Context contextx) {
        // The context is kept even when already connected, because identifyFeature uses it to load
        // localized messages.
        this.mContext = contextx;
        if (isDeviceConnect) {
            return new DeviceMsg<>(0);
        }
        // Only a result code of 0 marks the device connected; any other code leaves the flag false
        // so the next call tries again.
        DeviceMsg<String> tipMsg_device = mSDPVDeviceAPI.initialize(contextx);
        if (tipMsg_device.getResultCode() == 0) {
            isDeviceConnect = true;
        }
        return tipMsg_device;
    }

    /**
     * 初始化缓存池
     *
     * @param mContext 上下文
     * @param chopType 芯片型号
     */
    public void initCachePool(Context mContext, ChipType chopType) {
        // The first call fixes the chip type; later calls with another type are ignored because
        // the flag is already set.
        if (!isCachePoolInit) {
            // The pool is handed the application-wide context rather than the caller's context.
            IndexPoolManager.getInstance().initCachePool(mContext.getApplicationContext(), chopType);
            isCachePoolInit = true;
        }
    }

    /**
     * 根据当前机器的cpu核数初始化缓存池
     *
     * @param mContext 上下文
     */
    public void initCachePool(Context mContext) {
        if (!isCachePoolInit) {
            ChipType type = ChipType.DEFAULT;
            // Core count picks the chip type: 8 cores gives RK3399, 4 cores gives DEFAULT.
            if (Runtime.getRuntime().availableProcessors() >= 6) {
                type = ChipType.RK3399;
            }
            IndexPoolManager.getInstance().initCachePool(mContext.getApplicationContext(), type);
            isCachePoolInit = true;
        }
    }

    /**
     * @deprecated 空实现, 勿使用
     */
    @Deprecated
    public int initModel() {
        return 0;
    }

    /**
     * @deprecated 空实现, 勿使用
     */
    @Deprecated
    public void releaseModel() {
    }


    /**
     * 断开设备
     */
    public void terminateDevice() {
        // Disconnecting clears the flag so the next initDevice reconnects instead of returning
        // early.
        if (isDeviceConnect) {
            mSDPVDeviceAPI.terminate();
            isDeviceConnect = false;
        }
    }

    /**
     * 释放核心库
     */
    public void terminateService() {
        // All three engines are released together, and the flag is cleared so initService can
        // start them again.
        if (isServiceInit) {
            mSDPVServiceAPI.terminate();
            mSDPVServiceAIAPI.terminate();
            detect.PVM310ReleaseFunc();

            isServiceInit = false;
        }
    }


    /**
     * 采集图像，供外部注册录入使用
     *
     * @return DeviceMsg<CaptureResult> result - 返回操作结果码、提示信息及采集结果
     */
    public DeviceMsg<CaptureResult> captureImageEx() {
        DeviceMsg<CaptureResult> result;
        // Without a connection the device is not touched and -4012 is returned, the same code the
        // other gated device calls use.
        if (isDeviceConnect) {
            result = mSDPVDeviceAPI.captureImageEx();
        } else {
            result = new DeviceMsg<CaptureResult>(-4012);
        }
        return result;
    }


    /**
     * 采集图像，供外部注册录入使用
     *
     * @return DeviceMsg - 操作结果码及图像数据
     */
    public DeviceMsg<byte[]> captureImage() {
        DeviceMsg<byte[]> result;
        if (isDeviceConnect) {
            result = mSDPVDeviceAPI.captureImage();
        } else {
            result = new DeviceMsg<byte[]>(-4012);
        }
        return result;
    }

    /**
     * 控制指示灯
     *
     * @param mode   灯光模式
     * @param time   灯光持续时间
     * @return 操作结果码, 设备未连接时为 -4012
     */
    public DeviceMsg<String> lightLed(int mode, long time) {
        DeviceMsg<String> result;
        if (isDeviceConnect) {
            result = mSDPVDeviceAPI.lightLed(mode, time);
        } else {
            result = new DeviceMsg<>(-4012);
        }
        return result;
    }

    /**
     * 蒙版处理
     *
     * @param leftOrRightImage 全图数据
     * @return 蒙版后数据
     */
    public DeviceMsg<byte[]> maskImage(final byte[] leftOrRightImage) {
        // Unlike capture and version queries, masking is passed to the device API without checking
        // isDeviceConnect.
        return mSDPVDeviceAPI.maskImage(leftOrRightImage);
    }

    /**
     * 获取固件版本
     *
     * @return DeviceMsg - 0:查询成功, 返回固件版本。
     */
    public DeviceMsg<String> getFirmwareVersion() {
        DeviceMsg<String> result;
        if (isDeviceConnect) {
            result = mSDPVDeviceAPI.getFirmwareVersion();
        } else {
            result = new DeviceMsg<>(-4012);
        }
        return result;
    }

    /**
     * 获取序列号
     *
     * @return DeviceMsg - 0:查询成功, 返回当前设备序列号。
     */
    public DeviceMsg<String> getSerialNumber() {
        DeviceMsg<String> result;
        if (isDeviceConnect) {
            result = mSDPVDeviceAPI.getSerialNumber();
        } else {
            result = new DeviceMsg<>(-4012);
        }
        return result;
    }


    /**
     * 检测图像roi
     * <p><b>本接口供外部注册录入使用</b></p>
     *
     * @param bufferData 红外图像数据，大小 320*800
     * @return DetectRoiResult - 操作结果码及ROI
     */
    public ServiceMsg<DetectRoiResult> detectRoi(byte[] bufferData) {
        // Only an exact 256000-byte frame (320 * 800 as documented) is passed on; any other length
        // is rejected before the AI engine sees it.
        if (bufferData.length != 256000) {
            return new ServiceMsg<>(SDPVServiceConstant.RETURN_SERVICE_ERROR_ARGUMENT_INVALID);
        }
        return mSDPVServiceAIAPI.detectRoi(bufferData);
    }

    /**
     * 通知采图状态, 采图失败时重置 front_image
     *
     * @param state 采图状态
     */
    public void NotifyCaptureState(CaptureState state) {
        // Only FAIL has an effect here; SUCCESS leaves front_image unchanged.
        if (state == CaptureState.FAIL) {
            front_image = 0;
        }
    }

    /**
     * 检测图像roi, 成功时通知跟踪回调; 录入过程中未检测到roi则录入失败并重置
     *
     * @param bufferData 红外图像数据
     * @return DetectRoiResult - 操作结果码及ROI
     */
    public ServiceMsg<DetectRoiResult> traceImage(byte[] bufferData) {
        // Unlike detectRoi, this path passes the frame on without a length check.
        ServiceMsg<DetectRoiResult> traceMsg = mSDPVServiceAIAPI.detectRoi(bufferData);
        ServiceMsg<TraceBean> serciceMsg = new ServiceMsg<>(traceMsg.getResultCode());


        // An attack result while an enrollment is in progress aborts it: progress and the picture
        // list are reset and the listener gets a poor-quality failure code rather than the attack
        // code; the feature buffers keep old bytes but are rewritten from slot 0.
        if ((traceMsg.getResultCode() == SDPVServiceConstant.RETURN_SERVICE_DETECT_ATTACTING) && enrollListener != null && tmplIndex != 0) {
            tmplIndex = 0;
            enrollPicture.clear();
            enrollListener.enrollFail(new UnifiedMsg<Void>(SDPVServiceConstant.RETURN_SERVICE_ERROR_IMAGE_QUALITY_POOR));
        }

        // The trace listener is only told about successful detections; failures reach the caller
        // only through the return value.
        if ((traceMsg.getResultCode() == 0) && mTraceListener != null) {

            // TraceBean carries the ROI rectangle, the full input frame and the cropped ROI image.
            serciceMsg.setData(new TraceBean(traceMsg.getData().getRoiRect(), bufferData, traceMsg.getData().getImageRoi()));

            mTraceListener.TraceResult(serciceMsg);
        }
        // The raw detection message is returned, not the TraceBean message built for the listener.
        return traceMsg;
    }

    /**
     * 根据roi提取特征
     *
     * @param traceImage 传入ROI图 - 128x128
     * @return UnifiedMsg<ExtractBean> - 特征 - 分为深度学习特征和传统特征
     */
    public UnifiedMsg<ExtractBean> getFeature(byte[] traceImage) {
        // Traditional extraction runs first; if it fails, its code and both message tips are
        // returned and deep extraction is skipped.
        ServiceMsg<ExtractFeatureResult> traMsg = mSDPVServiceAPI.extractFeature(traceImage);
        if (traMsg.getResultCode() != 0) {
            return new UnifiedMsg<ExtractBean>(traMsg.getResultCode(), traMsg.getMessageTip(), traMsg.getMessageTip_en());
        }
        byte[] deepLeadExtract = new byte[DMindConstant.FEATURE_LEN];
        // Deep extraction reads the ROI as a 128x128 image and fills a FEATURE_LEN buffer; a
        // nonzero code is returned with no data.
        int code = detect.PVM310ExtractFeatSortFunc(traceImage, 128, 128, deepLeadExtract, deepLeadExtract.length);
        UnifiedMsg<ExtractBean> sif = null;
        if (code == 0) {
            sif = new UnifiedMsg<ExtractBean>(0);
            // ExtractBean is given the deep feature first and the traditional feature second.
            sif.setData(new ExtractBean(deepLeadExtract, traMsg.getData().getFeature()));
        } else {
            sif = new UnifiedMsg<>(code);
        }
        return sif;
    }

    /**
     * 提取深度特征及传统特征，每张图合并为 512+4096 字节
     *
     * @param data roi图像集，第一个元素不参与提取，至少4个元素
     * @return UnifiedMsg - 操作结果码、提示信息、特征数据
     */
    public UnifiedMsg<byte[]> getPalmVeinFeature(List<byte[]> data) {
        // At least four entries are required because the first is skipped, leaving three or more
        // to extract.
        if (data == null || data.size() < 4) {
            return new UnifiedMsg<byte[]>(-4008);
        }
        int size = data.size();
        // One record per image after the first, each a deep feature followed by a traditional
        // feature; for example 5 images give 4 records.
        byte[] templete = new byte[(size - 1) * (DMindConstant.FEATURE_LEN + SDPVServiceConstant.FEATURE_LEN)];
        int roiTotalInex = 0;
        // Extraction starts at index 1, so the first list entry is never read.
        for (int i = 1; i < data.size(); i++) {
            ServiceMsg<ExtractFeatureResult> traMsg = mSDPVServiceAPI.extractFeature(data.get(i));
            // Any failed image aborts the whole call with that code, and no partial feature data
            // is returned.
            if (traMsg.getResultCode() != 0) {
                return new UnifiedMsg<byte[]>(traMsg.getResultCode(), traMsg.getMessageTip(), traMsg.getMessageTip_en());
            }

            byte[] deepLeadExtract = new byte[DMindConstant.FEATURE_LEN];
            int rest = detect.PVM310ExtractFeatSortFunc(data.get(i), 128, 128, deepLeadExtract, deepLeadExtract.length);
            if (rest != 0) {
                return new UnifiedMsg<byte[]>(rest);
            }
            // roiTotalInex counts records written, so record k starts at k times the combined deep
            // plus traditional length.
            int templateIndex = roiTotalInex * (DMindConstant.FEATURE_LEN + SDPVServiceConstant.FEATURE_LEN);
            System.arraycopy(deepLeadExtract, 0, templete, templateIndex, DMindConstant.FEATURE_LEN);
            System.arraycopy(traMsg.getData().getFeature(), 0, templete, templateIndex + DMindConstant.FEATURE_LEN, SDPVServiceConstant.FEATURE_LEN);
            roiTotalInex = roiTotalInex + 1;
        }
        UnifiedMsg<byte[]> ret = new UnifiedMsg<byte[]>(0);
        ret.setData(templete);
        return ret;
    }


    /**
     * 校验roi图像集的特征后, 通过 getPalmInfo 生成服务端模板
     *
     * @param data roi图像集，第一个元素不参与处理，至少2个元素
     * @return UnifiedMsg - 操作结果码、提示信息、模板数据
     */
    public UnifiedMsg<byte[]> getFeatureForService(List<byte[]> data) {
        // At least two entries are needed so one image remains after the skipped first.
        if (data == null || data.size() < 2) {
            return new UnifiedMsg<byte[]>(-4008);
        }

        byte[] tmp_roicut = null;
        byte[] dst = null;
        int size = data.size() - 1;
        // Ten or fewer images reuse the shared palmInfoTemp as output; more images get fresh
        // buffers of size * IMAGE_ROI_LEN bytes for both input and output.
        if (size <= 10) {
            tmp_roicut = new byte[roiTotal.length];
            dst = palmInfoTemp;
        } else {
            int length = (size) * SDPVServiceConstant.IMAGE_ROI_LEN;
            tmp_roicut = new byte[length];
            dst = new byte[length];
        }


        for (int i = 1; i < data.size(); i++) {
            // Both extractions run only as a quality gate; their features are discarded and only
            // the raw ROI bytes go on to getPalmInfo.
            ServiceMsg<ExtractFeatureResult> traMsg = mSDPVServiceAPI.extractFeature(data.get(i));
            if (traMsg.getResultCode() != 0) {
                return new UnifiedMsg<byte[]>(traMsg.getResultCode(), traMsg.getMessageTip(), traMsg.getMessageTip_en());
            }

            byte[] deepLeadExtract = new byte[DMindConstant.FEATURE_LEN];
            int rest = detect.PVM310ExtractFeatSortFunc(data.get(i), 128, 128, deepLeadExtract, deepLeadExtract.length);
            if (rest != 0) {
                return new UnifiedMsg<byte[]>(rest);
            }
            // Image i is copied into slot i - 1, so the second list entry lands at offset 0.
            System.arraycopy(data.get(i), 0, tmp_roicut, (i - 1) * SDPVServiceConstant.IMAGE_ROI_LEN, data.get(i).length);
        }
        // The length is set to size * IMAGE_ROI_LEN before the call, and getPalmInfo reports in it
        // how many bytes it wrote.
        palmInfoSize[0] = size * SDPVServiceConstant.IMAGE_ROI_LEN;
        ServiceMsg<Void> getPalmInfo = mSDPVServiceAPI.getPalmInfo(tmp_roicut, size, 128, 128, dst, palmInfoSize);
        if (getPalmInfo.getResultCode() != 0) {
            return new UnifiedMsg<byte[]>(getPalmInfo.getResultCode());
        }
        UnifiedMsg<byte[]> msg = new UnifiedMsg<byte[]>(getPalmInfo.getResultCode());
        // The output is copied out because dst may be the shared palmInfoTemp, which the next
        // enroll or call would overwrite.
        byte[] tmp_featureData = new byte[palmInfoSize[0]];
        System.arraycopy(dst, 0, tmp_featureData, 0, palmInfoSize[0]);
        msg.setData(tmp_featureData);
        return msg;
    }

    /**
     * 1:N底库中比对特征
     *
     * @param traceImage roi图像数据，用于特征提取
     * @param listener   搜索1:N 结果回调接口  - 此1:N 为比对本地缓存池
     */
    public void identifyFeature(byte[] traceImage, IdentifyListener listener) {
        String msg_data_pool, msg_initialize, msg_imgerror;
        // Messages are read from resources when initDevice has stored a context, otherwise
        // built-in Chinese strings are used.
        if (mContext != null) {
            msg_data_pool = mContext.getString(R.string.empty_database);
            msg_initialize = mContext.getString(R.string.cache_pool_not_initialized);
            msg_imgerror = mContext.getString(R.string.poor_image_quality);
        } else {
            msg_data_pool = "底库数据为空";
            msg_initialize = "缓存池未初始化";
            msg_imgerror = "图像质量差";
        }
        // Checks run in order pool initialized, pool non-empty, feature extraction; each failure
        // is reported once through the listener and the method returns.
        if (!isCachePoolInit) {
            listener.identifyResult(-4020, msg_initialize, null);
            return;
        }
        int count = getPalmsCount();
        if (count == 0) {
            listener.identifyResult(-4023, msg_data_pool, null);
            return;
        }
        UnifiedMsg<ExtractBean> uni = getFeature(traceImage);
        if (uni.getResultCode() == 0) {
            //多线程比对
            IndexPoolManager.getInstance().MultiplyThreadVerify(uni.getData().getDeepLearnExtract(), uni.getData().getTraditionExtract(), listener);
        } else {
            // Any extraction failure is reported with the poor-image message, whatever the
            // underlying code.
            listener.identifyResult(uni.getResultCode(), msg_imgerror, null);
        }
    }


    /**
     * 1:1比对<br>
     *
     * @param traceImage roi图像数据，用于特征提取
     * @param palmTmpl   22528字节的掌静脉模板
     * @return 结果码 0代表比对通过, 其余都为比对失败
     */
    public UnifiedMsg<Void> identifyFeature1_1(byte[] traceImage, byte[] palmTmpl) {
        // A 22528-byte template holds the deep part at offset 0 and the traditional part at offset
        // DMindConstant.TMPL_LEN, the layout enroll builds; only the traditional part is used for
        // 1:1.
        if (palmTmpl.length != 22528) {
            return new UnifiedMsg<Void>(-4021, "掌静脉模板长度非法", "Illegal template length");
        }
        byte[] tmp_traditionTmpl = new byte[SDPVServiceConstant.TMPL_LEN];
        System.arraycopy(palmTmpl, DMindConstant.TMPL_LEN, tmp_traditionTmpl, 0, SDPVServiceConstant.TMPL_LEN);

        UnifiedMsg<ExtractBean> uni = getFeature(traceImage);
        if (uni.getResultCode() == 0) {
            // Only the probe's traditional feature is compared with the template's traditional
            // part; the deep feature from getFeature is not used here.
            ServiceMsg<?> code = mSDPVServiceAPI.identifyFeature(uni.getData().getTraditionExtract(), tmp_traditionTmpl, 1);
            return new UnifiedMsg<>(code.getResultCode(), code.messageTip, code.getMessageTip_en());
        } else {
            return new UnifiedMsg<Void>(uni.getResultCode(), "特征提取失败", "Feature extraction failed");
        }
    }

    /**
     * 设置录入监听器，并清空原始的录入内容<br>
     *
     * @param enrollListener 录入监听器
     */
    public void setEnrollListener(PalmEnroll enrollListener) {
        // Progress and pictures are reset before the new listener is stored, so it always starts
        // from an empty enrollment.
        this.tmplIndex = 0;
        enrollPicture.clear();
        this.enrollListener = enrollListener;
    }

    /**
     * Stores one capture's features at slot tmplIndex and advances it; jointRoi must run before
     * this call so the ROI and features share the same slot index.
     */
    private void jointTmpl(byte[] temple_trad, byte[] temple_dep) {
        if (tmpl_merge == null) {
            tmpl_merge = new byte[40960];
            tmpl_index = new byte[DMindConstant.TMPL_LEN];
        }
        // Past ten captures the features are dropped and tmplIndex stays at 10.
        if (tmplIndex >= 10) {
            return;
        }
        // Only captures 0 to 3 keep their deep feature, matching the four deep features fused at
        // completion.
        if (tmplIndex < 4) {
            System.arraycopy(temple_dep, 0, tmpl_index, tmplIndex * DMindConstant.FEATURE_LEN, temple_dep.length);
        }
        System.arraycopy(temple_trad, 0, tmpl_merge, tmplIndex * SDPVServiceConstant.FEATURE_LEN, temple_trad.length);
        tmplIndex++;
    }

    /**
     * Uses the current tmplIndex before jointTmpl advances it, so the first capture goes to offset
     * 0 of roiTotal.
     */
    private void jointRoi(byte[] data) {
        int roiTotalInex = tmplIndex * SDPVServiceConstant.IMAGE_ROI_LEN;
        System.arraycopy(data, 0, roiTotal, roiTotalInex, data.length);
    }

    /**
     * 录入
     *
     * @param picture 包含索引参数
     * @param ration  未使用
     * @see #enroll(EnrollPicture)
     * @deprecated 使用 {@link #enroll(EnrollPicture)}
     */
    @Deprecated
    public void enroll(EnrollPicture picture, int ration) {
        // The ration argument is ignored.
        enroll(picture);
    }

    /**
     * 录入
     *
     * @param picture 录入相关图像所有参数
     */
    public void enroll(EnrollPicture picture) {
        // Enrollment needs the cache pool initialized; otherwise the listener gets -4020 and
        // nothing changes.
        if (!isCachePoolInit) {
            if (enrollListener != null) {
                enrollListener.enrollFail(new UnifiedMsg<Void>(-4020, "缓存池未初始化", "Cache pool not initialized"));
            }
            return;
        }
        // The full image is only null-checked; features come from the ROI alone.
        if (picture == null || picture.getImage() == null || picture.getImage_roi() == null) {
            if (enrollListener != null) {
                enrollListener.enrollFail(new UnifiedMsg<Void>(-4008));
            }
            return;
        }
        // A new enrollment starts from an empty picture list.
        if (tmplIndex == 0) {
            enrollPicture.clear();
        }
        // Extraction failures leave tmplIndex unchanged, so the user can retry the same step.
        UnifiedMsg<ExtractBean> feature = getFeature(picture.getImage_roi());
        if (feature.getResultCode() == 0) {
            //保存图像
            jointRoi(picture.getImage_roi());
            //保存深度特征及传统特征
            jointTmpl(feature.getData().getTraditionExtract(), feature.getData().getDeepLearnExtract());
            //保存roi
            enrollPicture.add(picture.getImage_roi());
            //通知进度
            if (enrollListener != null) {
                // Progress is reported after the increment, so the first accepted capture reports
                // 1 along with the caller's picture index.
                enrollListener.enrollTimes(tmplIndex, picture.getIndex());
            }
        } else {
            if (enrollListener != null) {
                // Only the tip text reaches the listener on extraction failure, and no enrollFail
                // is raised.
                enrollListener.enrollTips(feature.getMessageTip());
            }
            return;
        }

        // At ten accepted captures the traditional features are merged and the four deep features
        // fused.
        if (tmplIndex == 10) {
            //融合掌静脉模板
            ServiceMsg<MergeFeatureResult> mergeService = mSDPVServiceAPI.mergeFeature(tmpl_merge, 1, 10);
            // This local shadows the field: the field holds the four deep inputs, the local
            // receives the fused output.
            byte[] tmpl_index = new byte[DMindConstant.TMPL_LEN];
            int tmp = detect.PVM310FeatFusTemplSortFunc(this.tmpl_index, 4, tmpl_index);
            // Progress is reset before the results are checked, so any failure below restarts
            // enrollment from zero.
            tmplIndex = 0;

            if (mergeService.getResultCode() != 0 || tmp != 0) {
                if (enrollListener != null) {
                    // A merge failure is reported in preference to a fusion failure; the fusion
                    // code is used only when merging succeeded.
                    if (mergeService.getResultCode() == 0) {
                        enrollListener.enrollFail(new UnifiedMsg<>(tmp));
                    } else {
                        enrollListener.enrollFail(new UnifiedMsg<>(mergeService.getResultCode(), mergeService.messageTip, mergeService.getMessageTip_en()));
                    }
                }
                return;
            }
            // Final template: fused deep template at offset 0, merged traditional template right
            // after it, the same split insertPalm and identifyFeature1_1 read back.
            byte[] tempArray = new byte[22528];
            System.arraycopy(tmpl_index, 0, tempArray, 0, DMindConstant.TMPL_LEN);
            System.arraycopy(mergeService.getData().getTmpl(), 0, tempArray, DMindConstant.TMPL_LEN, mergeService.getData().getTmpl().length);

            EnrollResult result = new EnrollResult(tempArray, enrollPicture);
            // Set to 163840, the full length of palmInfoTemp, before getPalmInfo writes into it.
            palmInfoSize[0] = 163840;
            // All ten stored ROI images in roiTotal feed the server template.
            ServiceMsg<Void> getPalmInfo = mSDPVServiceAPI.getPalmInfo(roiTotal, 10, 128, 128, palmInfoTemp, palmInfoSize);
            // enrollComplete is sent only when the server template is built too; otherwise the
            // listener gets a failure even though the 22528-byte template was produced.
            if (getPalmInfo.getResultCode() == 0) {
                byte[] tmp_featureData = new byte[palmInfoSize[0]];
                System.arraycopy(palmInfoTemp, 0, tmp_featureData, 0, palmInfoSize[0]);
                result.setServiceTmpl(tmp_featureData);
                if (enrollListener != null) {
                    enrollListener.enrollComplete(result);
                }
            } else {
                if (enrollListener != null) {
                    enrollListener.enrollFail(new UnifiedMsg<Void>(getPalmInfo.getResultCode(), getPalmInfo.getMessageTip(), getPalmInfo.getMessageTip_en()));
                }
            }

        }
    }


    /**
     * 固件升级
     *
     * @param path 本地固件路径
     * @return result 结果码
     */
    public DeviceMsg<String> SDUpgradeFirmware(String path) {
        // A missing file returns -4005 without contacting the device.
        File file = new File(path);
        if (!file.exists()) {
            return new DeviceMsg<>(-4005);
        }

        DeviceMsg<String> progress = mSDPVDeviceAPI.upgradeFirmware(file);
        if (progress.getResultCode() == 0) {
            // After a successful upgrade the device is disconnected, so initDevice must be called
            // again.
            terminateDevice();
        }
        return progress;
    }


    /**
     * 验证掌静脉模板合法性
     *
     * @param templete 单个掌静脉模板
     * @return result 结果码 0为合法, 其余为非法模板
     */
    public ServiceMsg<Void> checkTmpl(byte[] templete) {
        // The array must be at least TMPL_LEN bytes and shorter than 40960; the length passed to
        // checkTmpl is always TMPL_LEN.
        if (templete == null || templete.length < SDPVServiceConstant.TMPL_LEN || templete.length >= 40960) {
            return new ServiceMsg<Void>(SDPVServiceConstant.RETURN_SERVICE_ERROR_TMPL_INVALID);
        }
        return getService().checkTmpl(templete, SDPVServiceConstant.TMPL_LEN);
    }


    /**
     * 保存模板
     *
     * @param palmData 22528字节的模板
     * @return 0 : 操作成功  其它失败
     * @see #isCachePoolInit
     */
    public UnifiedMsg<String> insertPalm(final byte[] palmData) {
        // A null token lets the pool choose the token returned in the result.
        return insertPalm(palmData, null);
    }

    /**
     * 保存模板
     *
     * @param palmData 22528字节的模板
     * @param token    标识, 可为null, 非null时长度需小于128
     * @return 0 : 操作成功  其它失败
     * @see #isCachePoolInit
     */
    public UnifiedMsg<String> insertPalm(final byte[] palmData, String token) {
        // Checks run in order pool initialized, template non-null, exact length, valid traditional
        // part, then token.
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        if (palmData == null) {
            return new UnifiedMsg<>(-4021, "插入模板不可为空", "Insert template cannot be empty");
        }
        if (palmData.length != 22528) {
            return new UnifiedMsg<>(-4021, "插入模板长度非法", "Illegal insertion template length");
        }
        byte[] tmp_palmTemple = new byte[SDPVServiceConstant.TMPL_LEN];
        // Only the traditional part at offset DMindConstant.TMPL_LEN is validated by checkTmpl.
        System.arraycopy(palmData, DMindConstant.TMPL_LEN, tmp_palmTemple, 0, SDPVServiceConstant.TMPL_LEN);
        ServiceMsg<Void> checkResult = getService().checkTmpl(tmp_palmTemple, SDPVServiceConstant.TMPL_LEN);
        if (checkResult.getResultCode() != 0) {
            return new UnifiedMsg<>(-4021, "插入模板非法", "Illegal insertion template");
        }
        // A null token lets the pool generate one; a given token must be 1 to 127 characters.
        if (token == null) {
            token = IndexPoolManager.getInstance().insertPalm(palmData);
        } else if (token.isEmpty() || token.length() >= 128) {
            return new UnifiedMsg<>(-4008, "输入Token长度非法", "Illegal Token length entered");
        } else {
            token = IndexPoolManager.getInstance().insertPalm(palmData, token);
        }
        // A null token back from the pool means the insert failed and is reported as -4010.
        if (token == null) {
            return new UnifiedMsg<>(-4010, "插入数据失败", "Failed inserting data");
        } else {
            UnifiedMsg<String> result = new UnifiedMsg<>(0);
            result.setData(token);
            return result;
        }
    }

    /**
     * 更新缓存池中指定token的模板
     *
     * @param token      标识
     * @param palmTemple 待插入模板
     * @return 是否处理成功
     * @see #isCachePoolInit
     */
    public UnifiedMsg<Void> updatePalm(String token, final byte[] palmTemple) {
        // The token is checked before the template, unlike insertPalm.
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        if (token == null || token.isEmpty() || token.length() >= 128) {
            return new UnifiedMsg<>(-4008, "输入token长度非法", "Illegal token length");
        }
        if (palmTemple == null) {
            return new UnifiedMsg<>(-4021, "插入模板不可为空", "Insert template cannot be empty");
        }
        if (palmTemple.length != 22528) {
            return new UnifiedMsg<>(-4021, "插入模板长度非法", "Illegal insertion template length");
        }
        // The template is split at DMindConstant.TMPL_LEN into its deep part and traditional part,
        // and PalmIndex carries both with the token.
        byte[] tmp_index = new byte[DMindConstant.TMPL_LEN];
        byte[] tmp_palmTemple = new byte[SDPVServiceConstant.TMPL_LEN];
        System.arraycopy(palmTemple, 0, tmp_index, 0, DMindConstant.TMPL_LEN);
        System.arraycopy(palmTemple, DMindConstant.TMPL_LEN, tmp_palmTemple, 0, SDPVServiceConstant.TMPL_LEN);

        ServiceMsg<Void> checkResult = getService().checkTmpl(tmp_palmTemple, SDPVServiceConstant.TMPL_LEN);
        if (checkResult.getResultCode() != 0) {
            return new UnifiedMsg<>(-4021, "插入模板非法", "Illegal insertion template");
        }

        PalmIndex info = new PalmIndex();
        info.setToken(token);
        info.setIndexData(tmp_index);
        info.setPalmTemple(tmp_palmTemple);
        boolean result = IndexPoolManager.getInstance().updatePalm(info);
        // A false result from the pool is reported as -4022.
        return result ? new UnifiedMsg<>(0) : new UnifiedMsg<>(-4022);

    }

    /**
     * 删除token标识所对应的掌静脉模板
     *
     * @param token 非空且长度小于128
     * @return 是否删除成功
     * @see #isCachePoolInit
     */
    public UnifiedMsg<Void> removePalm(String token) {
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        if (token == null || token.isEmpty() || token.length() >= 128) {
            return new UnifiedMsg<>(-4008, "输入token长度非法", "Illegal token length");
        }
        // An empty pool yields -4023 before removal is tried, so -1 only means the token was not
        // removed from a non-empty pool.
        if (getPalmsCount() == 0) {
            return new UnifiedMsg<>(-4023, "底库数据为空", "empty database");
        } else {
            boolean result = IndexPoolManager.getInstance().removePalm(token);
            if (result) {
                return new UnifiedMsg<>(0, "删除成功", "Deleted successfully");
            } else {
                return new UnifiedMsg<>(-1, "删除失败", "Delete failed");
            }
        }
    }

    /**
     * 根据token标识，查询出掌静脉模板
     *
     * @param token 非空且长度小于128
     * @return UnifiedMsg
     * @see #isCachePoolInit
     */
    public UnifiedMsg<byte[]> queryPalm(String token) {
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        // The empty-pool check comes before token validation, so an invalid token on an empty pool
        // gets -4023 rather than -4008.
        if (getPalmsCount() == 0) {
            return new UnifiedMsg<>(-4023, "底库数据为空", "empty database");
        } else {
            if (token == null || token.isEmpty() || token.length() >= 128) {
                return new UnifiedMsg<>(-4008, "输入token长度非法", "Illegal token length");
            } else {
                byte[] palmTemple = IndexPoolManager.getInstance().queryPalmData(token);
                // A null lookup result is reported as -4022.
                if (palmTemple != null) {
                    UnifiedMsg<byte[]> msg = new UnifiedMsg<>(0);
                    msg.setData(palmTemple);
                    return msg;
                } else {
                    return new UnifiedMsg<>(-4022, "查询无此Token索引", "Query does not have this Token index");
                }
            }
        }
    }

    /**
     * 查询缓存池中所有模板的token
     *
     * @return UnifiedMsg
     * @see #isCachePoolInit
     */
    public UnifiedMsg<String[]> queryPalmTokens() {
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        // An empty pool returns -4023 and no array.
        if (getPalmsCount() == 0) {
            return new UnifiedMsg<>(-4023, "底库数据为空", "empty database");
        } else {
            UnifiedMsg<String[]> msg = new UnifiedMsg<>(0);
            msg.setData(IndexPoolManager.getInstance().queryPalmIds());
            return msg;
        }
    }


    /**
     * 清空缓存
     *
     * @return 0 : 操作成功  -4020: 缓存池未初始化
     * @see #isCachePoolInit
     */
    public UnifiedMsg<Void> clearCachePool() {
        if (!isCachePoolInit) {
            return new UnifiedMsg<>(-4020, "缓存池未初始化", "Cache pool not initialized");
        }
        // Empties the pool but leaves isCachePoolInit set, so the pool stays usable.
        IndexPoolManager.getInstance().cleanPalm();
        return new UnifiedMsg<>(0);
    }

    /**
     * 获取缓存池中模板条数
     *
     * @return 缓存池中模板条数
     */
    public int getPalmsCount() {
        // Reads the pool count directly, without checking isCachePoolInit.
        return IndexPoolManager.getInstance().getTotalCount();
    }

    /**
     * 版本控制
     *
     * @return SDK版本号
     */
    public static String getSDKVersion() {
        // Static, so it works before getInstance is called.
        return VERSION_NAME;
    }

    /**
     * ai服务</br>
     * 详细只参阅:{@link SDPVServiceAIAPI}
     */
    public SDPVServiceAIAPI getAIServiceAPI() {
        // Calls made through this engine directly do not check or update the initialization flags
        // kept by this class.
        return mSDPVServiceAIAPI;
    }

    /**
     * 深度学习服务</br>
     * 详细只参阅:{@link PVM310PalmRecognition}
     */
    public PVM310PalmRecognition getDeepDetect() {
        return detect;
    }

    /**
     * 硬件设备控制</br>
     * 详细只参阅:{@link SDPVDeviceAPI}
     */
    public SDPVDeviceAPI getDevice() {
        return mSDPVDeviceAPI;
    }

    /**
     * 核心功能控制</br>
     * 详细只参阅:{@link SDPVServiceAPI}
     */
    public SDPVServiceAPI getService() {
        // checkTmpl, insertPalm and updatePalm use this accessor for template validation.
        return mSDPVServiceAPI;
    }


    /**
     * 硬件是否已经连接
     */
    public boolean isDeviceConnect() {
        return isDeviceConnect;
    }

    /**
     * 缓存池是否已经初始化
     */
    public boolean hasCacheInit() {
        return isCachePoolInit;
    }

    /**
     * 设置跟踪回调, traceImage 检测成功时回调
     */
    public void setTraceLister(TraceListener traceLister) {
        // Passing null stops the success callbacks from traceImage.
        this.mTraceListener = traceLister;
    }

    // 芯片类型, 无参 initCachePool 在CPU核数>=6时使用RK3399, 否则使用DEFAULT
    public enum ChipType {
        RK3288, RK3399, DEFAULT, RK3568
    }

    // 采图状态, success, fail
    public enum CaptureState {
        FAIL, SUCCESS
    }


}
