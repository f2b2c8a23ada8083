/*
 * Declares the encoding type codes, their paired invoke codes and a version number, along with one
 * encode method and one decode method keyed by a code.
 */
package com.fenrorex.app51zxw.model.decode;

/**
 * 加/解密特殊处理方法接口，用于对文件进行解密。
 * 加密方式版本包括 CODE_OLD_TYPE = 101和CODE_ONE_TYPE = 102
 */
public interface FileCodeManager {
    int CODE_OLD_TYPE = 101;
    int CODE_OLD_INVOKE = 1001;
    int CODE_ONE_TYPE = 102;
    int CODE_ONE_INVOKE = 1002;
    int VERSION_CODE_ONE = 1;

    //加密方法
    void fileEncode();
    //解密方法
    String fileDecode(int code);
}
