/*
 * Keeps a local nickname for each object serial number in two index-aligned lists that are loaded
 * from a JSON file in the app's files path. setDevAllObjType and setObjType look up each incoming
 * object's sn, reconcile its name with the stored one through setNickName, and append unknown
 * objects that have a name. When anything changed, they rewrite the whole file. The shared
 * instance is created on the first getInstance call with the application context, and the file is
 * read in the constructor.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.galmevo.airplug.CLibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取对象的本地信息(obj名称)
 */
public class ObjLocalInfoUtil {
	
	
	private static ObjLocalInfoUtil instance_ = null;
	
	public static ObjLocalInfoUtil getInstance(){
		if(instance_ == null){
			instance_ = new ObjLocalInfoUtil(CLibApplication.getAppContext());
		}
		return instance_;
	}
	
	/**
	 * objSn.get(i) and objNickName.get(i) describe the same object; every add and clear is done on
	 * both lists to keep their lengths equal.
	 */
	private ArrayList<Long> objSn = new ArrayList<Long>(20);
	private ArrayList<String> objNickName = new ArrayList<String>(20);
	
	private File jsonFile;
	private static final String OBJLOCAL_JSON_DATA_FILE_NAME = "local_obj_json";
	private static final String OBJLOCAL_SN = "obj_sn";
	private static final String OBJLOCAL_NAME = "obj_name";
	private static final String OBJLOCAL_TYPE_JSON = "obj_local_type_info";
	
	private ObjLocalInfoUtil(Context context){
		FileUtils fileUtils = new FileUtils(context);
		jsonFile = new File(fileUtils.getFILESPATH() +"/" + OBJLOCAL_JSON_DATA_FILE_NAME);
		getLocalDevJsonData();
	}
	
	/**
	 * Expects {"obj_local_type_info":[{"obj_sn":…,"obj_name":…},…]}. A missing file leaves the
	 * lists unchanged, and an empty or unparsable file only prints the JSONException.
	 */
	public void getLocalDevJsonData(){
		if(jsonFile == null || !jsonFile.exists()){
			return;
		}
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		try {
			in = new FileInputStream(jsonFile);
			byte[] b = new byte[1024];
			// 先读出全部字节再解码, 避免多字节字符被拆开
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while((len = in.read(b)) > 0){
				bos.write(b, 0, len);
			}  
			// Decodes once after all bytes are read, so a multi-byte UTF-8 character split across
			// two 1024-byte reads is not corrupted.
			sb.append(bos.toString("UTF-8"));
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}

		try {
			JSONObject retObj = new JSONObject(sb.toString());
			JSONArray devlist = retObj.getJSONArray(OBJLOCAL_TYPE_JSON);

			int allDevNum = devlist.length();
			// Cleared only after the array is found. If an entry fails partway through, for
			// example one without obj_sn, the loop stops and keeps the entries read before it.
			objSn.clear();
			objNickName.clear();
			for(int i = 0 ; i < allDevNum ; i++){
				JSONObject dev = (JSONObject) devlist.get(i);
				objSn.add(dev.getLong(OBJLOCAL_SN));
				readNickName(dev);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds "" when obj_name is absent, so the name list stays aligned with the serial list.
	 */
	private void readNickName(JSONObject dev) throws JSONException{
		if(dev.has(OBJLOCAL_NAME)){
			objNickName.add(dev.getString(OBJLOCAL_NAME));
		}else{
			objNickName.add("");
		}
	}
	
	/**
     *  根据本地保存的昵称更新对象名字
     * @return 是否需要保存名字 
     */
	private boolean setNickName(Obj object,int servsn){
		boolean needSave = true;
		if(object.name == null){
			//没有名字时用序列号
			object.name = String.valueOf(object.sn);
		}
		if (!TextUtils.isEmpty(object.name) && !object.name.equals(String.valueOf(object.sn)))// 名字不是空的, 名字不是序列号
        {
			if(object.name.equals(objNickName.get(servsn))){
				needSave = false;
			}
        }else if(object.status != 2 && object.status != 0){
            // 使用本地保存的昵称
            object.name = objNickName.get(servsn);
            if (TextUtils.isEmpty(object.name))
            {// 同时昵称是空的
            	object.name = String.valueOf(object.sn);
            }
            needSave = false;
		}else{
				if(object.name.equals(objNickName.get(servsn))){
					needSave = false;
				}
		}
		
		if(needSave ){
			objNickName.set(servsn, object.name);
		}
		return needSave;
	}
	/**
	 * Handles a whole device's object array and writes the file at most once, after every object
	 * has been reconciled.
	 */
	public void setDevAllObjType(DevInfo info){
		if(info == null || info.objs == null || info.objs.length == 0){
			return;
		}
		boolean needSaveToJSON = false;
		int serverObjSnSize = objSn.size();
		for(int i = 0 ; i < info.objs.length; i++){
			Obj object = info.objs[i];
			if(object == null){
				continue;
			}
			int servSnPos = 0;
			if(serverObjSnSize > 0){
				for(servSnPos = 0;  servSnPos < serverObjSnSize;  servSnPos++){ 
					boolean bNameSameFlag = false;
					if(objSn.get(servSnPos) == object.sn){ //列表中有, 对比一下名字.
						bNameSameFlag = setNickName(object,servSnPos);
						// Once any object needs saving, needSaveToJSON stays true for the rest of
						// the loop.
						if(!bNameSameFlag && !needSaveToJSON){
							needSaveToJSON = false;
						}else{
							needSaveToJSON = true;
						}
						break;
					}
				}
			}
			// servSnPos ends equal to the size only when no serial matched, including when the
			// list was empty.
			if(servSnPos != serverObjSnSize){
				continue; //找到了, 不加入JSONArray
			}else{
				// Unknown objects without a name are not recorded.
				if(!TextUtils.isEmpty(object.name)){
					objSn.add(object.sn);
					objNickName.add(object.name);
					needSaveToJSON = true;
				}
			}
		}
		if(needSaveToJSON){
			saveDevTypeToJSON();
		}
		
	}
	/**
	 * 判断传入的名字和本地保存的名字是否相同, 不相同则保存
	 * @param object
	 */
	public void setObjType(Obj object){
		// Single-object version. A new named object is appended and saved right away, and a known
		// one is saved only when setNickName reports a change.
		if(object == null){
			return;
		}
		boolean bNeedSave = false;
		boolean bNameSameFlag = false;
		int serverObjSnSize = objSn.size();
		int servSnPos = 0;
		if(serverObjSnSize > 0){
			for(servSnPos = 0;  servSnPos < serverObjSnSize;  servSnPos++){ 
				if(objSn.get(servSnPos) == object.sn){ //列表中有, 对比一下名字.
					bNameSameFlag = setNickName(object,servSnPos);
					if(!bNameSameFlag && !bNeedSave){
						bNeedSave = false;
						break;
					}else{
						bNeedSave = true;
						break;
					}
				}
			}
		}
		if(servSnPos == serverObjSnSize){
			if(!TextUtils.isEmpty(object.name)){
				objSn.add(object.sn);
				objNickName.add(object.name);
				saveDevTypeToJSON();
			}
		}else{
			if(bNeedSave){
				saveDevTypeToJSON();
			}
		}
	}
	
	/**
	 * Rebuilds the whole JSON from the two lists and overwrites the file. A put failure for one
	 * entry still adds that entry, possibly incomplete, to the array.
	 */
	private boolean saveDevTypeToJSON(){
		JSONObject jsonObject = new JSONObject();
		JSONArray obj_localinfo_jarry = new JSONArray();
		int allDevNum = objSn.size();
		for(int i = 0; i < allDevNum; i++){ 
			JSONObject devSn = new JSONObject();
			try {
				devSn.put(OBJLOCAL_SN, objSn.get(i));
				devSn.put(OBJLOCAL_NAME, objNickName.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			obj_localinfo_jarry.put(devSn);
		}
		//最后加入所有devSn的JSONArray.
		try {
			jsonObject.put(OBJLOCAL_TYPE_JSON, obj_localinfo_jarry);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		PrintStream printStream = null;
		try {
			// Opening with FileOutputStream truncates the old contents. PrintStream reports write
			// errors through checkError rather than by throwing, so true means only that the file
			// was opened.
			printStream = new PrintStream(new FileOutputStream(jsonFile));
			printStream.print(jsonObject.toString());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(printStream != null){
				printStream.close();
			}
		}  
		return false;
	}
}
