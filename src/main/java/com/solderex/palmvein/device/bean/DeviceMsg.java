/*
 * Wraps a device result code with a Chinese and an English message derived from it, plus an
 * optional payload of type T. The constructor maps each known code to a fixed pair of texts, and
 * any other code yields texts that embed the raw number. The constructor never sets the payload,
 * so it stays null until setData is called.
 */
package com.solderex.palmvein.device.bean;

public class DeviceMsg<T> {
    T data;
    public String messageTip;
    public String messageTip_en;
    /**
     * Zero means success; every failure code the constructor recognizes is negative.
     */
    public int resultCode;

    public DeviceMsg(int resultCode) {
        this.resultCode = resultCode;
        // The known codes fall into two ranges: -10xx for parameter, memory, connection and
        // operation errors, and -40xx for device node, privilege, firmware and system errors.
        switch (resultCode) {
            case 0:
                messageTip = "成功";
                messageTip_en = "Success";
                break;
            case -1020:
                messageTip = "设备未找到";
                messageTip_en = "Device not found";
                break;
            case -1021:
                messageTip = "设备被占用";
                messageTip_en = "Device is occupied";
                break;
            case -1022:
                messageTip = "通信失败";
                messageTip_en = "Communication failure";
                break;
            case -1010:
                messageTip = "参数非法";
                messageTip_en = "Illegal parameter";
                break;
            case -1011:
                messageTip = "内存不足";
                messageTip_en = "Not enough memory";
                break;
            case -1040:
                messageTip = "操作被取消";
                messageTip_en = "Operation was canceled";
                break;
            case -1030:
                messageTip = "设备不支持的操作";
                messageTip_en = "Operations not supported by the device";
                break;
            case -1031:
                messageTip = "设备未触发";
                messageTip_en = "Device not triggered";
                break;
            case -4007:
                messageTip = "节点权限请求错误";
                messageTip_en = "Error in node permission request";
                break;
            case -4004:
                messageTip = "设备无Root权限";
                messageTip_en = "Device does not have Root privileges";
                break;
            case -4003:
                messageTip = "未释放设备资源";
                messageTip_en = "Device resources are not released";
                break;
            case -4001:
                messageTip = "未找到设备节点";
                messageTip_en = "Device node not found";
                break;
            case -4005:
                messageTip = "固件文件不存在";
                messageTip_en = "Firmware file does not exist";
                break;
            case -4010:
                messageTip = "系统未知错误";
                messageTip_en = "System unknown error";
                break;
            default:
                // An unlisted code such as -2010 still shows its number, giving the English text
                // "Unknown device error code:-2010" with no space after the colon.
                messageTip = "未知设备错误码：" + resultCode;
                messageTip_en = "Unknown device error code:" + resultCode;
        }
    }

    @Override
    public String toString() {
        // Only the Chinese tip and the code are printed; the English tip and the payload are left
        // out.
        return "DeviceMsg{" +
                "messageTip='" + messageTip + '\'' +
                ", resultCode=" + resultCode +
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
