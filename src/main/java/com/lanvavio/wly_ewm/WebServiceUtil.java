/*
 * Finds shops in two ways and returns them as MKPoiInfo lists. The search-by-point, search-by-city
 * and search-by-name queries each build a SoapObject and call getInfo, which posts it to a .NET
 * SOAP service, and splitInfo turns the returned string into shop entries. GetShopsByAddr first
 * asks the TCP data server for shop names with order 10017, then makes one GetShopsByName call per
 * name. The rest are independent helpers that download images over HTTP and write a bitmap to a
 * PNG file.
 */
package com.lanvavio.wly_ewm;

import android.graphics.Bitmap;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {
	// 定义距离大小
	private static final int DISTANCE = 10;
	
	/**
	 * SOAP endpoint on port 8999 of the same wly.server host that the socket queries use.
	 */
	private static String url =
			"http://" + System.getProperty("wly.server", "203.0.113.10") + ":8999/WineService/Service1.asmx";
			
	/**
	 * Used as the SOAP namespace and, joined with "/" and the method name, as the SOAPAction in
	 * getInfo.
	 */
	private static String namespace = "http://localhost/WebService1";

	/**
	 * Webservice 通过地理位置获取专卖店
	 * @param pointX
	 * @param pointY
	 * @param type
	 * @param distance
	 * @return
	 */
	public static ArrayList<MKPoiInfo> GetShopsByMyPoint(double pointX,
			double pointY, int type, double distance){
		SoapObject rpc = new SoapObject(namespace, "GetShopsByMyPoint");
		// Numbers go over as strings, so a pointX of 116.4 is sent as "116.4".
		rpc.addProperty("strPointX", "" + pointX);
		rpc.addProperty("strPointY", "" + pointY);
		rpc.addProperty("strType", "" + type);
		rpc.addProperty("strDistance", DISTANCE + "");
		
		// getInfo returns "" on failure, and splitInfo("") yields an empty list because the single
		// empty record has fewer than 8 fields.
		String	s = getInfo(rpc,"GetShopsByMyPoint");
					
		ArrayList<MKPoiInfo> list = splitInfo(s);
		
		return list;
	}
	
	/**
	 * Webservice 通过城市名称获取专卖店
	 * @param cityName
	 * @param type
	 * @return
	 */
	public static ArrayList<MKPoiInfo> GetShopsByCity(String cityName, int type){
		SoapObject rpc = new SoapObject(namespace, "GetShopsByCity");
		rpc.addProperty("cityName", cityName);
		rpc.addProperty("strType", "" + type);
		
		String	s = getInfo(rpc,"GetShopsByCity");				
		
		ArrayList<MKPoiInfo> list = splitInfo(s);
		
		return list;
	}
	
	/**
	 * Webservice 通过专卖店名称获取专卖店
	 * @param shopName
	 * @param type
	 * @return
	 */
	public static ArrayList<MKPoiInfo> GetShopsByName(String shopName, int type){
		SoapObject rpc = new SoapObject(namespace, "GetShopsByName");
		rpc.addProperty("shopName", shopName);
		rpc.addProperty("strType", "" + type);

		String	s = getInfo(rpc,"GetShopsByName");			
		
		ArrayList<MKPoiInfo> list = splitInfo(s);
		
		return list;
	}
	
	/**
	 * Socket 通过街道信息获取专卖店
	 * @param addr
	 * @param type
	 * @return
	 */
	public static ArrayList<MKPoiInfo> GetShopsByAddr(String addr, int type){
		ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
    	
	    //连接socket，获取专卖店名称列表
		String order = "10017" + "/" + " " + "/" + " " + "/" + addr + "/";
    	
        String str = getInfoFromServer(order);
        ArrayList<String> nameList = new ArrayList<String>();
        
        // A null reply or exactly "€$€" means no names, so the method returns an empty list
        // without any SOAP calls.
        if(str != null && !"€$€".equals(str)){
	        // Records are split on '&' and fields on '$'. Only the first field of records with at
	        // least 5 fields is kept, so "A$b$c$d$e&B$x" yields ["A"].
	        String[] ss = str.split("\\&");
	        for(String s : ss){
	        	if(s==null)
	        		continue;
	        	
	        	String[] sss = s.split("\\$");
	        	if(sss == null || sss.length < 5)
	        		continue;
	        	
	        	nameList.add(sss[0]);
	        }
        }
        
        //通过websevice获取名称服务列表里的网店信息
        if(nameList.size()>0){
	        // One SOAP round trip per name; results are appended in name order, and a shop matched
	        // by two names appears twice.
	        for(String name : nameList){
	        	ArrayList<MKPoiInfo> l_Shops = GetShopsByName(name, type);
	        	list.addAll(l_Shops);
	        }

        }
        
		return list;
	}
	
	/**
	 * 通过WebService获取信息
	 * @param rpc
	 * @param method
	 * @return
	 */
	public static String getInfo(SoapObject rpc,String method){
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true;
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		// 等价于envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		String s = "";
		try {
			ht.call(namespace+"/"+method, envelope);
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			s = result.toString();
		} catch (Exception e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 解析服务器返回的字符串
	 * @param str
	 * @return
	 */
    public static ArrayList<MKPoiInfo> splitInfo(String str){
    	ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
    	
    	if(str != null ){
        	String[] ss = str.split("\\$\\$");
        	for(String s : ss){
        		if(s==null || "0".equals(s) || "-1".equals(s))
        			continue;

        		String[] sss = s.split("\\^");
        		if(sss == null || sss.length < 8)
        			continue;
        		
        		MKPoiInfo poiInfo = new MKPoiInfo();
        		poiInfo.name = sss[0];		//专卖店名称
        		poiInfo.address = sss[1];	//地址
        		poiInfo.city = sss[2];		//城市名称
        		poiInfo.phoneNum = sss[4];	//电话
        		
        		// Field 6 is latitude and field 5 longitude, both scaled to microdegrees and
        		// truncated, so 39.9151234 becomes 39915123. A non-numeric value throws
        		// NumberFormatException out of the whole call.
        		int lat = (int)(Double.parseDouble(sss[6]) * 1e6);
        		int lng = (int)(Double.parseDouble(sss[5]) * 1e6);
        		GeoPoint poiPt = new GeoPoint(lat, lng);
        		poiInfo.pt = poiPt;	//经纬度

        		list.add(poiInfo);
        	}
        }
    	
    	return list;
    }

	/**
	 * 向数据中心请求数据，获得网店信息
	 * @param order
	 * @return
	 */
	private static String getInfoFromServer(String order){
		String reStr = "";
		
	    String HOST = System.getProperty("wly.server", "203.0.113.10");
	    int PORT = 5703;
		
		Socket socket = null;
		try {
			socket = new Socket(HOST, PORT);
            socket.setTcpNoDelay(true);
            
            BufferedReader in = new BufferedReader(new InputStreamReader(socket .getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            
            if(socket.isConnected()){
                if(!socket.isOutputShutdown()){
                	out.println(order);
                	out.flush();      
                    	
                	char[] buffer = new char[1024];
                    // Reads up to 1024 chars, until the server closes the connection, and keeps
                    // only the chars read.
                    int len = 0, n;
                    while (len < 1024 && (n = in.read(buffer, len, 1024 - len)) > 0) {
                    	len += n;
                    }
                    reStr = new String(buffer, 0, len);
                    
                }
            }
		              
            in.close();
            out.close();            	     
            socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			DataService.close(socket);
		}
		
		return reStr;
	}
	
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // The stream is fetched before the status check, so HttpURLConnection throws here for
        // statuses of 400 or more; other non-200 codes return null.
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            return readStream(inStream);
        }
        return null;
    }
    
public static InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            // The caller gets the live connection stream and must close it; non-200 returns null.
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Reads to end of stream in 1 KB chunks and closes the stream it was given.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
    
    //保存文件
	public static void saveFile(Bitmap bm, String ALBUM_PATH, 
			String fileName) throws Exception {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) 
		{
			// mkdir creates only the last directory level, and ALBUM_PATH is joined to fileName
			// without a separator, so it must end with one.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		// Written under another name and renamed once whole, so a screen that finds the file
		// (the cache check is its existence) never decodes it half written.
		File partFile = new File(ALBUM_PATH + fileName + ".part");
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
				partFile));
		// The 90 quality hint has no effect for PNG, which is lossless.
		bm.compress(Bitmap.CompressFormat.PNG, 90, bos);	    
		bos.flush();
		bos.close();
		partFile.renameTo(myCaptureFile);
	}
}
