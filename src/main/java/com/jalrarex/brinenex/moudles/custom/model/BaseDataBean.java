/*
 * Common base that adds Serializable to BaseBean for data beans.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseBean;

import java.io.Serializable;

public class BaseDataBean extends BaseBean implements Serializable {
}
