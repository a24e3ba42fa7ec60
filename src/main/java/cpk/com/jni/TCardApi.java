package cpk.com.jni;

import java.util.HashMap;

/**
 * @ClassName: TCardApi
 * @Description: TCard 接口封装
 */
public class TCardApi {
	
	/** @Field @Description: 存储卡路径 */
	private String sdpath = "/mnt/sdcard";
	
	
	/** @Field @Description: 内存中的密钥缓存 */
	private HashMap<String,String> keyMap = new HashMap<String, String>();

	

}
