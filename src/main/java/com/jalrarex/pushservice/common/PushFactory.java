/*
 * Logs which push platform a type code selects and returns null for every code. GCM and unknown
 * codes fall through the switch without logging.
 */
package com.jalrarex.pushservice.common;

import android.content.Context;
import android.util.Log;

public class PushFactory {
   public static final int  NOMARL=0;
   public static final int  XIAOMI=1;
   public static final int  HUAWEI=2;
   public static final int  GCM=3;
   public static PushInterface  getPushInterface(Context app,int type){
         switch (type){

            // NOMARL logs the same XIAOMI message as the XIAOMI case.
            case NOMARL:
              Log.w("push service >>","type:"+"XIAOMI"+",plamform XIAOMI");
                 break;
            case XIAOMI:
                Log.w("push service >>","type:"+"XIAOMI"+",plamform XIAOMI");
                break;
             case HUAWEI:
                 Log.w("push service >>","type:"+"HUAWEI"+",plamform HUAWEI");
                 break;
        }

         return null;
    }



}
