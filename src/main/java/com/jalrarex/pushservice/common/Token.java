package com.jalrarex.pushservice.common;

/**
 * platform uses the same numbers as PushFactory's XIAOMI, HUAWEI and GCM.
 */
public class Token {
  public   static final int  XIAOMI=1;
  public   static final int  HUAWEI=2;
  public   static final int  GCM=3;
  public int platform;
  public  String token;
  public String user_id;
//  token	string ,推送id
//  user_id	string ,使用推送过服务的用户或者匿名用户

}
