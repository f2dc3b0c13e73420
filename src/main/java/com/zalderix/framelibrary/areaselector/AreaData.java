/*
 * Loads the region list from the bundled asset area_json.txt, decodes it as UTF-8 and maps it onto
 * Area with Gson, then filters entries by parent id. Parent id 0 selects provinces, and any other
 * id selects that entry's children. Each public call reads and parses the asset again; nothing is
 * cached.
 */
package com.zalderix.framelibrary.areaselector;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AreaData {

    /**
     * 读取城市列表文件
     * @param context
     */
    private static Area getData(Context context){
        String fileName="area_json.txt";
        String res = "";
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            // Read the entire asset into a local byte buffer.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            // Convert the buffer into a string.
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the asset cannot be read, res stays empty, and Gson.fromJson returns null for empty
        // text.
        Gson gson = new Gson();
        return gson.fromJson(res,Area.class);
    }



    /**
     * 获取省份列表
     * @param context
     */
    public static List<Area.DataBean> getProvinceData(Context context){
        List<Area.DataBean> list = new ArrayList<>();
        Area area=getData(context);
        for (int i=0;i<area.getData().size();i++){
            if (area.getData().get(i).getParent_id()==0){
                list.add(area.getData().get(i));
            }
        }
        return list;
    }

    /**
     * 根据id获取城市
     * @param context
     * @param parentId
     */
    public static List<Area.DataBean> getCityData(Context context, int parentId){
        List<Area.DataBean> list = new ArrayList<>();
        Area area=getData(context);
        for (int i=0;i<area.getData().size();i++){
            if (area.getData().get(i).getParent_id()==parentId){
                list.add(area.getData().get(i));
            }
        }
        return list;
    }
}
