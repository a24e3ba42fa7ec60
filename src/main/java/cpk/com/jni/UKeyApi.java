package cpk.com.jni;

/**
 * @ClassName: UKeyApi
 * @Description: UKey 接口封装
 */
public class UKeyApi {
	
}
