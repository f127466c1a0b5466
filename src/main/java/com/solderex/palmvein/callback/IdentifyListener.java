/*
 * Callback that receives an identification result as a code, its message and a token.
 */
package com.solderex.palmvein.callback;

/**
 * 验证结果回调
 */
public interface IdentifyListener {
    void identifyResult(int code, String codeMsg,String token);


}
