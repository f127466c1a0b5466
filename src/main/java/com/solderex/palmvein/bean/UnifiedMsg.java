/*
 * Wraps an algorithm result code with a Chinese and an English message and an optional payload of
 * type T. The one-argument constructor fills the messages from the fixed code table in setMsg,
 * while the three-argument constructor stores them as given. The payload is only set afterwards
 * through setData.
 */
package com.solderex.palmvein.bean;

/**
 * 算法的动态库没有出错时的错误信息,故需要在业务端再一层封装提示的字符信息
 * 静脉算法的提示信息（缓存池、内部错误）
 */
public class UnifiedMsg<T> {
    private T data;
    private final int resultCode;
    private String msg;
    private String msg_en;
    public UnifiedMsg(int code){
        this.resultCode = code;
        // Deriving the text from the code here means a code of 0 leaves both messages null.
        setMsg(code);
    }
    public UnifiedMsg(int code,String msg,String msg_en){
        this.resultCode = code;
        this.msg = msg;
        this.msg_en = msg_en;
    }

    /**
     * Maps a code to a fixed Chinese and English message pair; being public, it can also replace
     * the messages later without changing resultCode.
     */
    public void setMsg(int code){
        switch (code){
            // Success returns without setting text, so getMessageTip and getMessageTip_en both
            // return null.
            case 0:
                return;
            // -3001 and -2010 fall through to share one message; -4008 gives the same text in its
            // own case.
            case -3001:
            case -2010:
                msg = "参数非法";
                msg_en = "Illegal parameter";
                return;
            case -3002:
                msg = "L2正则化失败";
                msg_en = "L2 regularization failed";
                return;
            case -3003:
                msg = "无匹配特征";
                msg_en = "No matching features";
                return;
            case -3004:
                msg = "模型已初始化";
                msg_en = "Model initialized";
                return;
            case -3005:
                msg = "模型未初始化";
                msg_en = "Model not initialized";
                return;
            case -3007:
                msg = "ROI图像长或宽过小";
                msg_en = "The ROI image is too small";
                return;
            case -2011:
                msg = "内存不足";
                msg_en = "Not enough memory";
                return;
            case -4008:
                msg = "参数非法";
                msg_en = "Illegal parameter";
                return;
            case -2035:
                msg = "图像质量差";
                msg_en = "Poor image quality";
                return;
            default:
                // Any code not listed gets the code appended, e.g. -9999 yields the English text
                // Unknown Error：-9999.
                msg = "未知错误码："+code;
                msg_en = "Unknown Error："+code;
        }
    }

    public T getData() {
        return data;
    }

    public String getMessageTip() {
        return msg;
    }
    public String getMessageTip_en() {
        return msg_en;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(T data) {
        this.data = data;
    }
}
