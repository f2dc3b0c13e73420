/*
 * Looks up record types, each with an id, a name and a unit, in the JSON asset
 * record_type_json.txt. All public methods call getAll, whose getData reopens and parses the asset
 * on every call, then scan the list in file order and return the first match. Lookups by name and
 * by id come in pairs, and a miss gives -1 for an id or "" for a name or unit.
 */
package com.bj.wenwen.data;

import android.content.Context;

import com.bj.wenwen.model.RecordType;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class RecordTypeData {

    private static RecordType getData(Context context){

        String filename = "record_type_json.txt";
        // If the asset can't be read this stays empty, Gson returns null for it, and getAll fails
        // with NullPointerException.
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
        return gson.fromJson(res, RecordType.class);

    }

    public static List<RecordType.DataBean> getAll(Context context){

        return getData(context).getData();
    }

    public static int getTypeId(Context context,String name){
        for(RecordType.DataBean type:getAll(context)){

            if(name.equals(type.getName())){
                return type.getId();
            }

        }
        return -1;
    }

    public static String getTypeName(Context context,int id){
        for(RecordType.DataBean type:getAll(context)){
            if(id==type.getId()){
                return type.getName();
            }

        }
        return "";
    }

    public static String getUnit(Context context,String name){
        for(RecordType.DataBean type:getAll(context)){
            if(name.equals(type.getName())){
                return type.getUnit();
            }
        }
        return "";
    }

    /**
     * Overload taking the id; an int argument picks this one, a String the name version above.
     */
    public static String getUnit(Context context,int id){
        for(RecordType.DataBean type:getAll(context)){
            if(id==type.getId()){
                return type.getUnit();
            }
        }
        return "";
    }



}
