/*
 * Looks up charge types, as id and name pairs, in a JSON list shipped as the asset
 * charge_type_json.txt. Every public call goes through getAll, whose getData reopens and parses
 * the asset, so nothing is cached; lookups scan in file order and the first match wins.
 */
package com.bj.wenwen.data;

import android.content.Context;

import com.bj.wenwen.model.ChargeType;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ChargeTypeData {

    private static ChargeType getData(Context context){

        String filename = "charge_type_json.txt";
        // Stays empty if opening or reading fails; Gson parses "" to null, so getAll then throws
        // NullPointerException.
        String res = "";
        try{

            InputStream in = context.getResources().getAssets().open(filename);

            //获取文件的字节数

            int lenght = in.available();

            //创建byte数组

            byte[]  buffer = new byte[lenght];

            //将文件中的数据读到byte数组中

            in.read(buffer);

            in.close();

            res = EncodingUtils.getString(buffer, "UTF-8");

        }catch(Exception e){

            e.printStackTrace();

        }

        Gson gson=new Gson();
        return gson.fromJson(res, ChargeType.class);

    }

    public static List<ChargeType.DataBean> getAll(Context context){

        return getData(context).getData();
    }

    public static int getTypeId(Context context,String name){
        for(ChargeType.DataBean type:getAll(context)){

            if(name.equals(type.getName())){
                return type.getId();
            }

        }
        // -1 when no name matches; a null name throws on the first compare.
        return -1;
    }

    public static String getTypeName(Context context,int id){
        for(ChargeType.DataBean type:getAll(context)){
            if(id==type.getId()){
                return type.getName();
            }

        }
        return "";
    }






}
