package com.bj.wenwen.data;

import android.content.Context;

import com.bj.wenwen.model.DiseaseType;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Disease type lookups backed by the asset disease_type_json.txt. The ids are the server's disease ids.
 */
public class DiseaseTypeData {

    /**
     * Re-reads and parses the asset on every call, so each caller gets a list of its own.
     */
    private static DiseaseType getData(Context context){

        String filename = "disease_type_json.txt";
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
        return gson.fromJson(res, DiseaseType.class);

    }

    public static List<DiseaseType.DataBean> getAll(Context context){

        return getData(context).getData();
    }

    /**
     * Returns an empty string for an unknown id.
     */
    public static String getTypeName(Context context,int id){
        for(DiseaseType.DataBean type:getAll(context)){
            if(id==type.getId()){
                return type.getName();
            }

        }
        return "";
    }

}
