package com.solderex.palmvein.callback;

import com.solderex.palmvein.bean.EnrollResult;
import com.solderex.palmvein.bean.UnifiedMsg;

/**
 * 注册回调
 */
public interface PalmEnroll {


    /**
     * 设备状态提示
     */
    void enrollTips(String tips);


    /**
     * 注册次数提示
     *
     * @param enrollTimes  注册成功次数
     * @param allEnrollTimes 总注册次数
     */
    void enrollTimes(int enrollTimes,int allEnrollTimes);

    /**
     * 注册完成
     */
    void enrollComplete(EnrollResult template);

    /**
     * 注册失败
     */
    void enrollFail(UnifiedMsg<Void> enrollFail);

}
