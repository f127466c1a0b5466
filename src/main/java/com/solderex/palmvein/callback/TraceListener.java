/*
 * Implementations receive trace outcomes through one method as a ServiceMsg wrapping a TraceBean.
 */
package com.solderex.palmvein.callback;

import com.solderex.palmvein.bean.TraceBean;
import com.solderex.palmvein.service.bean.ServiceMsg;

/**
 * 追踪结果回调
 */
public interface TraceListener {
    void TraceResult(ServiceMsg<TraceBean> data);

}
