/*
 * Holds one push registration: a type code, a KEY matched against the device brand, and an app ID
 * and key.
 */
package com.jalrarex.pushservice.common;

public class Entity{
     public  int type;
     public String APP_ID;
     public String APP_KEY;
     public String KEY ;

     public Entity(int type,String KEY ,String APP_ID,String APP_KEY){
     this.type = type;
     this.APP_ID=APP_ID;
     this.APP_KEY =APP_KEY;
     this.KEY = KEY;
     }

     public Entity(){}
}
