package com.jalrarex.brinenex.moudles.custom.protocol;

/**
 * The reply envelope of the ZNM server: {"code": 1, "msg": "...", "data": ...}. code 1 means
 * success; otherwise msg says why. Subclasses declare data with its own type.
 */
public class BaseProtocolBean extends BaseBean {

    public int code;

    public String msg;
}
