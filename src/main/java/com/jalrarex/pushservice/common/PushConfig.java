/*
 * Static registry that picks a push platform at startup. init stores the callback and seeds a
 * default NOMARL entity if the list is empty. It then compares each entity's KEY with the device
 * brand and hands the type of the last match, or NOMARL, to PushFactory. Entities must be added
 * before init to take part. One shared static Token holds the current token.
 */
package com.jalrarex.pushservice.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sxu.permission.CheckPermission;

import java.util.ArrayList;
import java.util.List;

public class PushConfig {
     public static PushCallBack pushCallBack;
     public static boolean OPEN_GCM;
     public   static List<Entity> list =new ArrayList<Entity>();
        private   static Token TOKEN = new  Token();


     public static void init(Application app, PushCallBack back){
             pushCallBack=back;
          // The default is added only when the list is empty, so entities added earlier replace
          // it.
          if( list.size()==0){
            list.add(new Entity(PushFactory.NOMARL,"MI","YOUR_MI_APP_ID","YOUR_MI_APP_KEY"));
          }
          Entity matchedEntity = null;
          Entity  normalEntity = null;
          initPhoneDeviceID(app,null);
          String phoneType = Build.BRAND;
          Log.w("phoneType >>",phoneType);
          for(Entity entity:list){
              if(entity.type == PushFactory.NOMARL){
                  normalEntity=entity;
              }
              // This is a case-sensitive substring match. A later match overwrites an earlier one,
              // so list order decides which type is used.
              if( phoneType.indexOf(entity.KEY)>=0){
                  matchedEntity=entity;
              }
          }
          // Uses the NOMARL type when no KEY occurs in the brand.
          PushFactory.getPushInterface(app,(matchedEntity !=null? matchedEntity.type: PushFactory.NOMARL));
     }


    @CheckPermission(permissions = {"android.permission.READ_PHONE_STATE"})
    private static void initPhoneDeviceID(Context context, final String RequestPermissionCallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                tm.getDeviceId();
        } catch (Exception e) {
        }
    }


    public static void addRegistEntity(int type,String KEY ,String APP_ID,String APP_KEY){
         list.add(new Entity(type,KEY ,APP_ID,APP_KEY));

    }

    public static void addRegistEntity(Entity entity){
         list.add(entity);
    }

    public   static Token getTOKEN() {
        return TOKEN;
    }

    /**
     * The fields of the single shared Token are overwritten in place, so a reference obtained from
     * getTOKEN sees the change.
     */
    public   static void setTOKEN(int type,String TOKEN) {
        PushConfig.TOKEN.platform = type;
        PushConfig.TOKEN.token = TOKEN;;
    }
}
