/*
 * Reads the cities matched to a name. Unlike the other replies it does not extend
 * `BaseProtocolBean`, because `code` arrives as text here.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按城市名匹配到的可定制城市 (place/cfbCitys). 这里 code 是文本, "1" 为成功.
 */
public class SynCity implements Serializable {

    /**
     * Compare this as text, for example `"1".equals(code)`. An int comparison does not apply.
     */
    public String code;
    public String msg;
    /**
     * Items use the destination picker's type, so matches can be added to the picker directly.
     */
    public ArrayList<DestinationBean.DestinationItemBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<DestinationBean.DestinationItemBean> getData() {
        return data;
    }
}
