/*
 * Implementations receive, through one method, a ServiceMsg carrying an IdentifyFeatureResult.
 */
package com.solderex.palmvein.callback;

import com.solderex.palmvein.service.bean.IdentifyFeatureResult;
import com.solderex.palmvein.service.bean.ServiceMsg;

/**
 * 识别结果回调
 */
public interface IdentifyCallback {
    void identifyResult(ServiceMsg<IdentifyFeatureResult> result);

}
