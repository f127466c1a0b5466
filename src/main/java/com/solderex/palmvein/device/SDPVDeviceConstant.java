package com.solderex.palmvein.device;

/**
 * 设备常量值
 */
public final class SDPVDeviceConstant {

    /**
     * 返回-0
     */
    public static final int RETURN_DEVICE_SUCCESS = 0;

    /**
     * 返回-1000 其他
     */
    public static final int RETURN_DEVICE_OTHERS = -1000;

    /**
     * 返回-1010 参数无效
     */
    public static final int RETURN_DEVICE_ERROR_ARGUMENT_INVALID = -1010;

    /**
     * 返回-1011 内存不足
     */
    public static final int RETURN_DEVICE_ERROR_MEMORY_INSUFFICIENT = -1011;

    /**
     * 返回-1020 未找到设备
     */
    public static final int RETURN_DEVICE_ERROR_DEVICE_NOT_FOUND = -1020;

    /**
     * 返回-1021 设备占用
     */
    public static final int RETURN_DEVICE_ERROR_DEVICE_OCCUPIED = -1021;

    /**
     * 返回-1022 通信失败
     */
    public static final int RETURN_DEVICE_ERROR_COMMUNICATION_FAILED = -1022;

    /**
     * 返回-1030 不支持操作
     */
    public static final int RETURN_DEVICE_ERROR_DEVICE_OPERATION_UNSUPPORT = -1030;

    /**
     * 返回-1031 设备不触发
     */
    public static final int RETURN_DEVICE_ERROR_DEVICE_NOT_TRIGGERED = -1031;

    /**
     * 返回-1040 操作被取消
     */
    public static final int RETURN_DEVICE_ERROR_OPERATION_CANCELED = -1040;

    /**
     * 返回-2030 未找到手掌位置
     */
    public static final int RETURN_DEVICE_ERROR_PALM_POSITION_NOT_FOUND = -2030;

    /**
     * 返回-2032 手掌位置过低
     */
    public static final int RETURN_DEVICE_ERROR_PALM_POSITION_TOO_LOW = -2032;

    /**
     * 返回-2033 手掌位置过高
     */
    public static final int RETURN_DEVICE_ERROR_PALM_POSITION_TOO_HIGHT = -2033;

    /**
     * 返回-2035 图像质量差
     */
    public static final int RETURN_DEVICE_ERROR_IMAGE_QUALITY_POOR = -2035;


    /**
     * 返回-2050 模板不匹配
     */
    public static final int RETURN_DEVICE_ERROR_TMPL_NO_MATCHED = -2050;

    /**
     * 返回-2051 模板ID未找到
     */
    public static final int RETURN_DEVICE_ERROR_TMPL_ID_NOT_FOUND = -2051;

    /**
     * 返回-2052 模板ID重复
     */
    public static final int RETURN_DEVICE_ERROR_TMPL_ID_DUPLICATE = -2052;

    /**
     * 返回-2053 模板已满
     */
    public static final int RETURN_DEVICE_ERROR_TMPL_FULL = -2053;

    /**
     * 返回-2054 模板为空
     */
    public static final int RETURN_DEVICE_ERROR_TMPL_EMPTY = -2054;

    /**
     * 版本信息长度
     */
    public static final int VERSION_VALUE_SIZE = 17;

    /**
     * 参数长度
     */
    public static final int PARAM_VALUE_SIZE = 17;

    /**
     * 图片宽
     */
    public static final int IMAGE_WIDTH = 400;

    /**
     * 图片高
     */
    public static final int IMAGE_HEIGHT = 640;
}
