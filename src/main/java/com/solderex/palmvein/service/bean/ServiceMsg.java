/*
 * Wraps an integer result code, a generic payload, and a Chinese and an English message derived
 * from that code. The constructor and changeResult both pass the code through setMessage. The
 * three values therefore stay consistent only while callers change the code through changeResult
 * rather than by writing the public field. Code 0 means success, and each listed negative code
 * maps to a fixed pair of texts.
 */
package com.solderex.palmvein.service.bean;

public class ServiceMsg<T> {
    /**
     * Chinese text for resultCode. Like the other fields it is public, so a direct write bypasses
     * setMessage.
     */
    public String messageTip;
    public String messageTip_en;
    public int resultCode;
    /**
     * Payload. No constructor sets it, so it stays null until setData is called.
     */
    public T data;

    public ServiceMsg(int resultCode) {
        this.resultCode = resultCode;
        setMessage(resultCode);
    }

    /**
     * Looks the code up in a fixed table and sets both message fields together. For example, -2032
     * gives the pair for a palm placed too low, while 12 falls through to the default branch.
     */
    private void setMessage(int resultCode) {
        switch (resultCode) {
            case -4006:
                messageTip = "算法未初始化";
                messageTip_en = "Algorithm not initialized";
                break;
            case -2022:
                messageTip = "模板无效";
                messageTip_en = "Template is not valid";
                break;
            // Several codes share one text: -4008 and -2010 both report an illegal parameter.
            case -4008:
            case -2010:
                messageTip = "参数非法";
                messageTip_en = "Illegal parameter";
                break;
            case -2023:
                messageTip = "特征无效";
                messageTip_en = "Feature is not valid";
                break;
            case -2042:
                messageTip = "特征相似度太低";
                messageTip_en = "Feature similarity is too low";
                break;
            case -2041:
                messageTip = "特征相似度太高";
                messageTip_en = "Feature similarity is too high";
                break;
            case -2030:
                messageTip = "手掌位置未找到";
                messageTip_en = "Palm position not found";
                break;
            case -2031:
                messageTip = "手掌位置放置未居中";
                messageTip_en = "Palm position not centered";
                break;
            case -2032:
                messageTip = "手掌位置放置太低";
                messageTip_en = "Place palm too low";
                break;
            case -2033:
                messageTip = "手掌位置放置太高";
                messageTip_en = "Place palm too high";
                break;
            case -2034:
                messageTip = "手指未自然张开";
                messageTip_en = "Fingers do not open naturally";
                break;
            case -2037:
                messageTip = "图像太暗";
                messageTip_en = "Image is too dark";
                break;
            case -2036:
                messageTip = "图像太亮";
                messageTip_en = "Image is too bright";
                break;
            // -20110 and -2035 fall through to the same poor-image-quality pair.
            case -20110:
            case -2035:
                messageTip = "图像质量差";
                messageTip_en = "Poor image quality";
                break;
            case -2020:
                messageTip = "许可证未找到";
                messageTip_en = "License not found";
                break;
            case -2021:
                messageTip = "许可证无效";
                messageTip_en = "License is invalid";
                break;
            case -2011:
                messageTip = "内存不足";
                messageTip_en = "Not enough memory";
                break;
            case -2050:
                messageTip = "未找到匹配的模板";
                messageTip_en = "No matching template found";
                break;
            case -4003:
                messageTip = "未释放算法资源";
                messageTip_en = "Algorithm resources are not released";
                break;
            case -4005:
                messageTip = "证书文件不存在";
                messageTip_en = "License file does not exist";
                break;
            case -4002:
                messageTip = "底库数据异常";
                messageTip_en = "Exception in database data";
                break;
            case 0:
                messageTip = "成功";
                messageTip_en = "Success";
                break;
            // Any code not listed above, including every positive code, gets a text that embeds
            // the number. For example, -1 yields "Unknown Error：-1".
            default:
                messageTip = "未知错误码：" + resultCode;
                messageTip_en = "Unknown Error：" + resultCode;
        }
    }

    /**
     * Use this rather than assigning resultCode directly, which would leave the old messages in
     * place.
     */
    public void changeResult(int result) {
        this.resultCode = result;
        setMessage(result);
    }

    @Override
    public String toString() {
        // Only the Chinese message appears here. Data is printed through its own toString, or as
        // "null" when unset.
        return "ServiceMsg{" +
                "messageTip='" + messageTip + '\'' +
                ", resultCode=" + resultCode +
                ", data=" + data +
                '}';
    }

    public T getData() {
        return data;
    }

    public String getMessageTip() {
        return messageTip;
    }

    public String getMessageTip_en() {
        return messageTip_en;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(T data) {
        this.data = data;
    }
}
